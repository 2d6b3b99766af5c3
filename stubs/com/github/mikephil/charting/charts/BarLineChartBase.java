// Stand-in for MPAndroidChart's com.github.mikephil.charting.charts.BarLineChartBase (MPAndroidChart is not
// served by Maven Central). Charts on x/y axes: works out the value ranges, draws the x axis and the left
// y axis with their formatters, lets the subclass draw the data, then the value labels.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;

/** Base of the bar and line charts. */
public abstract class BarLineChartBase<T extends ChartData<? extends IDataSet<? extends Entry>>> extends Chart<T> {

    private static final int MAX_X_LABELS = 60;

    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis();
    /**
     * Handed out for callers to configure, but drawAxes never draws it in this stub;
     * MPAndroidChart draws the right axis whenever it is enabled, which it is by default.
     */
    private final YAxis axisRight = new YAxis();
    /** Content area offsets in px (left, top, right, bottom), or null for the default ones. */
    private float[] viewPortOffsets;

    protected float contentLeft;
    protected float contentTop;
    protected float contentRight;
    protected float contentBottom;
    protected float xMin;
    protected float xMax;
    protected float yMin;
    protected float yMax;

    public BarLineChartBase(Context context) {
        super(context);
    }

    public BarLineChartBase(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    public void setViewPortOffsets(float left, float top, float right, float bottom) {
        viewPortOffsets = new float[]{left, top, right, bottom};
        invalidate();
    }

    /** Accepted and not kept: the stand-in does not zoom. */
    public void setPinchZoom(boolean enabled) {
    }

    /** Accepted and not kept: the stand-in does not zoom. */
    public void setScaleYEnabled(boolean enabled) {
    }

    /** Accepted and not kept: the stand-in draws no grid background. */
    public void setDrawGridBackground(boolean enabled) {
    }

    /** True when x runs upwards and values run to the right. */
    protected boolean isHorizontal() {
        return false;
    }

    /** Room left on either side of the outermost x values. */
    protected float xSpace() {
        return 0f;
    }

    protected abstract void drawData(Canvas canvas);

    /** Pixel position of (x, y). */
    protected float[] toPixels(float x, float y) {
        float fx = (x - xMin) / (xMax - xMin);
        float fy = (y - yMin) / (yMax - yMin);
        float width = contentRight - contentLeft;
        float height = contentBottom - contentTop;
        if (isHorizontal()) {
            return new float[]{contentLeft + fy * width, contentBottom - fx * height};
        }
        return new float[]{contentLeft + fx * width, contentBottom - fy * height};
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mData == null || mData.getEntryCount() == 0) {
            return;
        }
        calculateBounds();
        drawAxes(canvas);
        drawData(canvas);
        drawValues(canvas);
    }

    private void calculateBounds() {
        if (viewPortOffsets != null) {
            contentLeft = viewPortOffsets[0];
            contentTop = viewPortOffsets[1];
            contentRight = getWidth() - viewPortOffsets[2];
            contentBottom = getHeight() - viewPortOffsets[3];
        } else {
            // Fixed dp margins plus the extra offsets, whereas MPAndroidChart sizes its default
            // offsets from the axis labels and the legend.
            contentLeft = getPaddingLeft() + dp(40f + extraOffsets[0]);
            contentTop = getPaddingTop() + dp(8f + extraOffsets[1]);
            contentRight = getWidth() - getPaddingRight() - dp(8f + extraOffsets[2]);
            contentBottom = getHeight() - getPaddingBottom() - dp(24f + extraOffsets[3]);
        }

        float minX = Float.MAX_VALUE;
        float maxX = -Float.MAX_VALUE;
        float minY = 0f;
        float maxY = 0f;
        for (IDataSet<? extends Entry> set : mData.getDataSets()) {
            for (int i = 0; i < set.getEntryCount(); i++) {
                Entry entry = set.getEntryForIndex(i);
                minX = Math.min(minX, entry.getX());
                maxX = Math.max(maxX, entry.getX());
                minY = Math.min(minY, entry.getY());
                maxY = Math.max(maxY, entry.getY());
            }
        }
        xMin = minX - xSpace();
        xMax = maxX + xSpace();
        if (xMax <= xMin) {
            xMin -= 0.5f;
            xMax += 0.5f;
        }
        yMin = axisLeft.isAxisMinCustom() ? axisLeft.getAxisMinimum() : minY;
        yMax = axisLeft.isAxisMaxCustom() ? axisLeft.getAxisMaximum() : maxY + (maxY - minY) * 0.1f;
        if (yMax <= yMin) {
            yMax = yMin + 1f;
        }
    }

    private void drawAxes(Canvas canvas) {
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(dp(1f));
        if (xAxis.isEnabled()) {
            float[] positions;
            if (xAxis.isForceLabelsEnabled() && xAxis.getLabelCount() > 1) {
                positions = spread(xMin, xMax, xAxis.getLabelCount());
            } else {
                // The stub spaces x labels one granularity step apart, or 1 apart, up to 60
                // labels, rather than deriving an interval from the label count as MPAndroidChart
                // does.
                float step = xAxis.isGranularityEnabled() ? Math.max(xAxis.getGranularity(), 1e-3f) : 1f;
                float first = (float) Math.ceil(xMin / step) * step;
                int count = Math.max(0, Math.min(MAX_X_LABELS, (int) Math.floor((xMax - first) / step) + 1));
                positions = new float[count];
                for (int i = 0; i < count; i++) {
                    positions[i] = first + i * step;
                }
            }
            drawAxis(canvas, xAxis, positions, true);
        }
        if (axisLeft.isEnabled()) {
            int count = Math.max(2, axisLeft.getLabelCount());
            float step = (yMax - yMin) / (count - 1);
            if (axisLeft.isGranularityEnabled() && step < axisLeft.getGranularity()) {
                count = Math.max(2, (int) ((yMax - yMin) / axisLeft.getGranularity()) + 1);
            }
            drawAxis(canvas, axisLeft, spread(yMin, yMax, count), false);
        }
    }

    private static float[] spread(float from, float to, int count) {
        float[] values = new float[count];
        for (int i = 0; i < count; i++) {
            values[i] = from + (to - from) * i / (count - 1);
        }
        return values;
    }

    /** Grid lines, axis line and labels of one axis; x is the category axis, else the value axis. */
    private void drawAxis(Canvas canvas, AxisBase axis, float[] values, boolean x) {
        boolean alongBottom = x != isHorizontal();
        paint.setColor(Color.LTGRAY);
        paint.setStyle(Paint.Style.STROKE);
        for (float value : values) {
            float[] point = x ? toPixels(value, yMin) : toPixels(xMin, value);
            if (axis.isDrawGridLinesEnabled()) {
                if (alongBottom) {
                    canvas.drawLine(point[0], contentTop, point[0], contentBottom, paint);
                } else {
                    canvas.drawLine(contentLeft, point[1], contentRight, point[1], paint);
                }
            }
        }
        paint.setColor(Color.DKGRAY);
        if (axis.isDrawAxisLineEnabled()) {
            if (alongBottom) {
                canvas.drawLine(contentLeft, contentBottom, contentRight, contentBottom, paint);
            } else {
                canvas.drawLine(contentLeft, contentTop, contentLeft, contentBottom, paint);
            }
        }
        if (!axis.isDrawLabelsEnabled()) {
            return;
        }
        paint.setStyle(Paint.Style.FILL);
        paint.setTextSize(dp(axis.getTextSize()));
        paint.setTextAlign(alongBottom ? Paint.Align.CENTER : Paint.Align.RIGHT);
        for (float value : values) {
            String text = axis.getValueFormatter().getFormattedValue(value);
            if (text == null || text.isEmpty()) {
                continue;
            }
            float[] point = x ? toPixels(value, yMin) : toPixels(xMin, value);
            String[] lines = text.split("\n");
            for (int i = 0; i < lines.length; i++) {
                if (alongBottom) {
                    canvas.drawText(lines[i], point[0], contentBottom + paint.getTextSize() * (i + 1.2f), paint);
                } else {
                    canvas.drawText(lines[i], contentLeft - dp(4f),
                            point[1] + paint.getTextSize() * (i + 0.35f), paint);
                }
            }
        }
    }

    private void drawValues(Canvas canvas) {
        paint.setStyle(Paint.Style.FILL);
        paint.setTextAlign(isHorizontal() ? Paint.Align.LEFT : Paint.Align.CENTER);
        for (IDataSet<? extends Entry> set : mData.getDataSets()) {
            if (!set.isDrawValuesEnabled()) {
                continue;
            }
            paint.setColor(set.getValueTextColor());
            paint.setTextSize(dp(set.getValueTextSize()));
            for (int i = 0; i < set.getEntryCount(); i++) {
                Entry entry = set.getEntryForIndex(i);
                String text = set.getValueFormatter().getFormattedValue(entry.getY());
                if (text == null || text.isEmpty()) {
                    continue;
                }
                float[] point = toPixels(entry.getX(), entry.getY());
                if (isHorizontal()) {
                    canvas.drawText(text, point[0] + dp(2f), point[1] + paint.getTextSize() / 3f, paint);
                } else {
                    canvas.drawText(text, point[0], point[1] - dp(2f), paint);
                }
            }
        }
    }
}
