/*
 * Holds one popup entry's id, title and icon; QuickActionPopup reads these to build the entry view
 * and report the id on click. The no-argument form has id -1 and no title or icon.
 */
package com.km.draw.magic.ui;

import android.graphics.drawable.Drawable;

public class ActionItem {

    private String title;

    private Drawable icon;

    private int id = -1;
    private boolean selected;

    public ActionItem(int id, String title, Drawable icon) {
        this.title = title;
        this.icon = icon;
        this.id = id;
    }

    public ActionItem() {
        this(-1, null, null);
    }


    public String getTitle() {
        return title;
    }

    public Drawable getIcon() {
        return icon;
    }

    public int getId() {
        return id;
    }

    public boolean isSelected() {
        return selected;
    }


}
