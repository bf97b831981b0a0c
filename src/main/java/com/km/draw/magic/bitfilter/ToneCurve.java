/*
 * Holds control points in 0..1 and turns them into a 256-entry table that maps 8-bit input to
 * output through MathUtil.splineInterpolate.
 */
package com.km.draw.magic.bitfilter;

public class ToneCurve {

    public float[] inputPoints = { 0, 1 };
    public float[] outputPoints = { 0, 1 };

    protected int[] buildLookupTable() {
        int n = inputPoints.length;
        float cX[] = new float[n + 2];
        float cY[] = new float[n + 2];

        System.arraycopy(inputPoints, 0, cX, 1, n);
        System.arraycopy(outputPoints, 0, cY, 1, n);

        // The first and last points are repeated once at each end, which pads both arrays to n +
        // 2.
        cX[0] = cX[1];
        cY[0] = cY[1];

        cX[n + 1] = cX[n];
        cY[n + 1] = cY[n];

        int[] lut = new int[256];

        final int STEPS = 256 * 4;

        // Takes 1024 samples for x in 0..1023/1024 and rounds each to 0..255, so nx = 0.5 gives tx
        // = 128. A later sample with the same tx overwrites an earlier one, and any slot no sample
        // reaches stays 0.
        for (int i = 0; i < STEPS; i++) {
            float x = (float) i / STEPS;
            float nx = MathUtil.splineInterpolate(x, cX.length, cX);
            float ny = MathUtil.splineInterpolate(x, cY.length, cY);

            int tx = (int) (nx * 0xFF + 0.5F);
            int ty = (int) (ny * 0xFF + 0.5F);

            tx = MathUtil.clampInt(tx, 0, 0xFF);
            ty = MathUtil.clampInt(ty, 0, 0xFF);

            lut[tx] = ty;
        }

        return lut;
    }
}
