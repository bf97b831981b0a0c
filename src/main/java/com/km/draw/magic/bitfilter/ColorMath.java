package com.km.draw.magic.bitfilter;

public class ColorMath {

    /**
     * Clamps a channel value to 0..255.
     */
    public static int clamp(int c) {
        if (c < 0) {
            return 0;
        }
        return c > 255 ? 255 : c;
    }
}
