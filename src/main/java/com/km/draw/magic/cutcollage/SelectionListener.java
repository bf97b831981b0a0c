package com.km.draw.magic.cutcollage;

/**
 * Callback with the index of the chosen item.
 */
public interface SelectionListener {
    void onSelected(int position);

}
