// Stand-in for MPAndroidChart's com.github.mikephil.charting.components.XAxis (MPAndroidChart is not served
// by Maven Central).
package com.github.mikephil.charting.components;

/** The category (x) axis; the stand-in charts draw its labels along the bottom (left for horizontal bars). */
public class XAxis extends AxisBase {

    /** Accepted and not kept: the stand-in always draws the x labels at the bottom. */
    public void setPosition(XAxisPosition position) {
    }

    /** Accepted and not kept: the stand-in does not shift the outer labels. */
    public void setAvoidFirstLastClipping(boolean enabled) {
    }

    public enum XAxisPosition {
        BOTTOM
    }
}
