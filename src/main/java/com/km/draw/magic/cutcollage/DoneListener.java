/*
 * Callback with no arguments, fired when an operation has finished.
 */
package com.km.draw.magic.cutcollage;

public interface DoneListener {
    public void onDone();
}
