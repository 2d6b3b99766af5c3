// Stand-in for MPAndroidChart's com.github.mikephil.charting.components.Legend (MPAndroidChart is not
// served by Maven Central). The stand-in charts draw no legend, so its layout settings are accepted and
// not kept.
package com.github.mikephil.charting.components;

/** The chart legend. */
public class Legend extends ComponentBase {

    public void setDrawInside(boolean enabled) {
    }

    public void setHorizontalAlignment(LegendHorizontalAlignment value) {
    }

    public void setVerticalAlignment(LegendVerticalAlignment value) {
    }

    public void setOrientation(LegendOrientation value) {
    }

    public void setXEntrySpace(float space) {
    }

    public void setYEntrySpace(float space) {
    }

    public enum LegendHorizontalAlignment {
        RIGHT
    }

    public enum LegendVerticalAlignment {
        TOP, BOTTOM
    }

    public enum LegendOrientation {
        VERTICAL
    }
}
