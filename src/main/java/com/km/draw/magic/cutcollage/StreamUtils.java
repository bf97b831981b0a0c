package com.km.draw.magic.cutcollage;

import java.io.Closeable;
import java.io.IOException;

/**
 * Stream helpers for the cut screens.
 */
public class StreamUtils {

    /**
     * Closes c, if any, ignoring a failure to close.
     */
    static void close(Closeable c) {
        if (c == null) return;
        try {
            c.close();
        } catch (IOException ignored) {
        }
    }
}
