package com.htc.lockscreen.drag;

import android.view.animation.Interpolator;

/**
 * Key spline easing: the cubic Bezier curve from (0, 0) to (1, 1) with the two control points
 * (x1, y1) and (x2, y2), as in a CSS cubic-bezier(). For an input time t it finds the curve
 * parameter whose x is t and returns that point's y.
 */
public class KeySplineInterpolator implements Interpolator {
    private static final float EPSILON = 1e-5f;
    private static final int NEWTON_STEPS = 8;
    private static final int BISECTION_STEPS = 30;

    private final float mX1;
    private final float mY1;
    private final float mX2;
    private final float mY2;

    public KeySplineInterpolator(float x1, float y1, float x2, float y2) {
        // x of the control points must stay within [0, 1] so that x(t) is monotonic.
        mX1 = clamp(x1);
        mY1 = y1;
        mX2 = clamp(x2);
        mY2 = y2;
    }

    private static float clamp(float v) {
        return v < 0f ? 0f : (v > 1f ? 1f : v);
    }

    /** One coordinate of the curve at parameter t, for control values c1 and c2. */
    private static float bezier(float t, float c1, float c2) {
        float u = 1f - t;
        return 3f * u * u * t * c1 + 3f * u * t * t * c2 + t * t * t;
    }

    private static float bezierSlope(float t, float c1, float c2) {
        float u = 1f - t;
        return 3f * u * u * c1 + 6f * u * t * (c2 - c1) + 3f * t * t * (1f - c2);
    }

    /** The curve parameter whose x equals the given time. */
    private float solveT(float x) {
        float t = x;
        for (int i = 0; i < NEWTON_STEPS; i++) {
            float err = bezier(t, mX1, mX2) - x;
            if (Math.abs(err) < EPSILON) {
                return t;
            }
            float slope = bezierSlope(t, mX1, mX2);
            if (Math.abs(slope) < 1e-6f) {
                break;
            }
            t -= err / slope;
        }

        // Newton did not settle (flat spot); fall back to bisection, which always converges.
        float lo = 0f;
        float hi = 1f;
        t = x;
        for (int i = 0; i < BISECTION_STEPS; i++) {
            float v = bezier(t, mX1, mX2);
            if (Math.abs(v - x) < EPSILON) {
                break;
            }
            if (v < x) {
                lo = t;
            } else {
                hi = t;
            }
            t = (lo + hi) / 2f;
        }
        return t;
    }

    @Override
    public float getInterpolation(float input) {
        if (input <= 0f) {
            return 0f;
        }
        if (input >= 1f) {
            return 1f;
        }
        return bezier(solveT(input), mY1, mY2);
    }
}
