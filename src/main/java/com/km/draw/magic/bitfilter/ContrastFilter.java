/*
 * Maps each channel through a straight line: it scales by gain, then stretches about 0.5 by
 * contrast. With gain 1 and contrast 2, 0.75 goes to 1.0 and 0.25 goes to 0. Both setters clear
 * tablesReady to mark cached tables stale.
 */
package com.km.draw.magic.bitfilter;

public class ContrastFilter extends LookupTableFilter {

    private float gain = 1.0F;
    private float contrast = 1.0F;

    @Override
    protected float curve(float x) {
        return contrast * (x * gain - 0.5F) + 0.5F;
    }

    public void setGain(float gain) {
        this.gain = gain;
        tablesReady = false;
    }

    public void setContrast(float contrast) {
        this.contrast = contrast;
        tablesReady = false;
    }

    @Override
    public String toString() {
        return "Colors/Contrast...";
    }
}
