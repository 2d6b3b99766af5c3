// Stand-in for MPAndroidChart's com.github.mikephil.charting.charts.HorizontalBarChart (MPAndroidChart is
// not served by Maven Central). The bar chart turned on its side: x runs upwards, values to the right.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.util.AttributeSet;

/** Horizontal bar chart. */
public class HorizontalBarChart extends BarChart {

    public HorizontalBarChart(Context context) {
        super(context);
    }

    public HorizontalBarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected boolean isHorizontal() {
        return true;
    }
}
