// Stand-in for MPAndroidChart's com.github.mikephil.charting.animation.Easing (MPAndroidChart is not served
// by Maven Central). The stand-in charts do not animate; the curve is there for the callers to hand over.
package com.github.mikephil.charting.animation;

import android.animation.TimeInterpolator;

/** Easing curves of chart animations. */
public class Easing {

    /** An easing curve: maps elapsed fraction to progress. */
    public interface EasingFunction extends TimeInterpolator {
    }

    /** Quadratic ease in, then ease out. */
    public static final EasingFunction EaseInOutQuad = input -> input < 0.5f
            ? 2f * input * input
            : 1f - 2f * (1f - input) * (1f - input);
}
