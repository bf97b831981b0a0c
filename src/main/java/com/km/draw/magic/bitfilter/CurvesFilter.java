/*
 * Turns ToneCurve objects into per-channel lookup tables: one curve drives red, green and blue
 * alike, while three curves drive them separately. It starts with three default curves. setCurves
 * swaps in the caller's array, rejecting null or any other length, and marks the tables stale so
 * that initTables rebuilds them.
 */
package com.km.draw.magic.bitfilter;

public class CurvesFilter extends LookupTableFilter {

    private ToneCurve[] curves = new ToneCurve[1];

    public CurvesFilter() {
        curves = new ToneCurve[3];
        curves[0] = new ToneCurve();
        curves[1] = new ToneCurve();
        curves[2] = new ToneCurve();
    }

    @Override
    protected void initTables() {
        tablesReady = true;
        if (curves.length == 1) {
            // All three channels share a single array here, so writing one entry changes every
            // channel.
            redLut = greenLut = blueLut = curves[0].buildLookupTable();
        } else {
            redLut = curves[0].buildLookupTable();
            greenLut = curves[1].buildLookupTable();
            blueLut = curves[2].buildLookupTable();
        }
    }

    public void setCurves(ToneCurve[] curves) {
        if (curves == null || (curves.length != 1 && curves.length != 3)) {
            throw new IllegalArgumentException("Curves must be length 1 or 3");
        }
        this.curves = curves;
        tablesReady = false;
    }

    @Override
    public String toString() {
        return "Colors/Curves...";
    }
}
