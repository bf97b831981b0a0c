package com.km.draw.magic.cutcollage;

/**
 * One saved picture in a grid: its label and its file.
 */
public class GalleryItem {
    private final String title;
    private final String path;

    public GalleryItem(String title, String path) {
        this.title = title;
        this.path = path;
    }

    public String getTitle() {
        return title;
    }

    public String getPath() {
        return path;
    }
}
