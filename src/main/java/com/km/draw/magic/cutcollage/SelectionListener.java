package com.km.draw.magic.cutcollage;

/**
 * Callback with the id of the chosen item.
 */
public interface SelectionListener {
    void onSelected(int id);

}
