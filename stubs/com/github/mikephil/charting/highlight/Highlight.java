// Stand-in for MPAndroidChart's com.github.mikephil.charting.highlight.Highlight (MPAndroidChart is not
// served by Maven Central). The stand-in charts highlight nothing; the type is there for
// Chart.highlightValues(Highlight[]).
package com.github.mikephil.charting.highlight;

/** A highlighted value of a chart. */
public class Highlight {
}
