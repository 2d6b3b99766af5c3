// Stand-in for MPAndroidChart's com.github.mikephil.charting.charts.BarChart (MPAndroidChart is not served
// by Maven Central). Draws each entry as a solid bar in its data set's colour.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;

/** Vertical bar chart. */
public class BarChart extends BarLineChartBase<BarData> {

    private static final float BAR_HALF_WIDTH = 0.4f;

    public BarChart(Context context) {
        super(context);
    }

    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Accepted and not kept: the stand-in always leaves half a step beside the outer bars. */
    public void setFitBars(boolean enabled) {
    }

    @Override
    protected float xSpace() {
        return 0.5f;
    }

    @Override
    protected void drawData(Canvas canvas) {
        paint.setStyle(Paint.Style.FILL);
        float base = Math.max(yMin, Math.min(yMax, 0f));
        for (IBarDataSet set : mData.getDataSets()) {
            for (int i = 0; i < set.getEntryCount(); i++) {
                BarEntry entry = set.getEntryForIndex(i);
                float[] from = toPixels(entry.getX() - BAR_HALF_WIDTH, base);
                float[] to = toPixels(entry.getX() + BAR_HALF_WIDTH, entry.getY());
                paint.setColor(set.getColor(i));
                canvas.drawRect(Math.min(from[0], to[0]), Math.min(from[1], to[1]),
                        Math.max(from[0], to[0]), Math.max(from[1], to[1]), paint);
            }
        }
    }
}
