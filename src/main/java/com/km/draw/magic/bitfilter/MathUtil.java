/*
 * Small numeric helpers: a spline evaluator over a knot array, plus clamps for float and int
 * values.
 */
package com.km.draw.magic.bitfilter;

public class MathUtil {
	
	/**
	     * Interpolate a spline function through a series of knots in the range [0,1].
	     * 
	     *  参数1: t: 0.0到1.0的值 
	     *  参数2: numKnots: 内插中使用的节点数量
	     *  参数3: knots: 内插中使用的节点
	     *  
	     */
	    public static float splineInterpolate(float t, int numKnots, float[] knots) {
	        // Each span needs four consecutive knots, so n knots give n-3 spans and fewer than
	        // four knots are rejected.
	        int nSpans = numKnots - 3;
	        float c0, c1, c2, c3;
	     
	       // t为1.0时也选中一个样条曲线分级.
	        if (nSpans < 1) {
	            throw new IllegalArgumentException("Too few knots in spline");
	        }
	      
	        // With 6 knots there are 3 spans; t=0.5 scales to 1.5, which picks span 1 at local t
	        // 0.5 and uses knots 1 to 4.
	        t = MathUtil.clampFloat(t, 0, 1) * nSpans;
	        int span = (int) t;
	        // t=1 would scale to span nSpans, one past the last; capping it at numKnots-4
	        // evaluates the last span at local t 1 instead.
	        if (span > numKnots - 4) {
	            span = numKnots - 4;
	        }
	        t = t - span;
	        c0 = knots[span];
	        c1 = knots[span + 1];
	        c2 = knots[span + 2];
	        c3 = knots[span + 3];

	        // Use Horner's Rule for evaluating the function.
	        float cubic = c1 * 1.5f + c0 * -.5f + c2 * -1.5f + c3 * .5f;
	        float quadratic = c0 * 1.0f + c1 * -2.5f + c2 * 2.0f + c3 * -.5f;
	        float linear = c0 * -.5f + c1 * 0.0f + c2 * .5f + c3 * 0.0f;
	        float constant = c0 * 0.0f + c1 * 1.0f + c2 * 0.0f + c3 * 0.0f;
	        // These are Catmull-Rom coefficients: the result equals c1 at local t 0 and c2 at
	        // local t 1, so the curve passes through the inner knots.
	        return ((cubic * t + quadratic) * t + linear) * t + constant;
	    }
	    
	    /**
	     * Returns min when x is below it, max when x is above it, and otherwise x unchanged; 1.3
	     * in [0,1] gives 1.
	     */
	    public static float clampFloat(float x, float min, float max) {
	        if (x < min) {
	            x = min;
	        } else if (x > max) {
	            x = max;
	        }
	        return x;
	    }

	    public static int clampInt(int x, int min, int max) {
	        if (x < min) {
	            x = min;
	        } else if (x > max) {
	            x = max;
	        }
	        return x;
	    }


}
