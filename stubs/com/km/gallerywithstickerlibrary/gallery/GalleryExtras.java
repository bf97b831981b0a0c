// Replacement for the maker's gallery library (not available): the extra keys that the collage
// home passes to GalleryTabActivity.
package com.km.gallerywithstickerlibrary.gallery;

public class GalleryExtras {
    public static final String EXTRA_TITLE = "title";
    public static final String EXTRA_SHOW_GALLERY = "show_gallery";
    public static final String EXTRA_SHOW_CAMERA = "show_camera";
    public static final String EXTRA_SEARCH_ICON = "search_icon";
    public static final String EXTRA_SUBTAB_BACKGROUND = "subtab_background";
    public static final String EXTRA_SHOW_STICKERS = "show_stickers";
}
