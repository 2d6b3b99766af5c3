// Stand-in for MPAndroidChart's com.github.mikephil.charting.components.Description (MPAndroidChart is not
// served by Maven Central). The stand-in charts draw no description.
package com.github.mikephil.charting.components;

/** The chart's description text component. */
public class Description extends ComponentBase {
}
