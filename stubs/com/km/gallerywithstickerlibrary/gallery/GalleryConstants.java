// Replacement for the maker's gallery library (not available): the extra keys that
// PhotoPickScreen passes to GalleryTabActivity.
package com.km.gallerywithstickerlibrary.gallery;

public class GalleryConstants {
    public static final String AG_TITLE = GalleryExtras.EXTRA_TITLE;
    public static final String AG_SHOW_STORE = "show_store";
    public static final String AG_STORE_ICON = "store_icon";
    public static final String AG_ONLY_MY_CREATION = "only_my_creation";
}
