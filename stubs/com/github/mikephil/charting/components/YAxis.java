// Stand-in for MPAndroidChart's com.github.mikephil.charting.components.YAxis (MPAndroidChart is not served
// by Maven Central).
package com.github.mikephil.charting.components;

/** A value (y) axis; the stand-in charts draw only the left one. */
public class YAxis extends AxisBase {
}
