package com.km.draw.magic.cutcollage.effects;

/**
 * LEFT mirrors left to right (a horizontal flip), TOP mirrors top to bottom (a vertical flip).
 */
public enum FlipDirection {
    LEFT, TOP
}
