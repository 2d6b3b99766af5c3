// Stand-in for MPAndroidChart's com.github.mikephil.charting.data.PieDataSet (MPAndroidChart is not served
// by Maven Central).
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.interfaces.datasets.IPieDataSet;

import java.util.List;

/** The slices of a pie chart. */
public class PieDataSet extends DataSet<PieEntry> implements IPieDataSet {

    public PieDataSet(List<PieEntry> entries, String label) {
        super(entries, label);
    }

    /** Accepted and not kept: the stand-in draws the slices edge to edge. */
    public void setSliceSpace(float spaceDp) {
    }

    /** Accepted and not kept: the stand-in highlights no slice. */
    public void setSelectionShift(float shift) {
    }
}
