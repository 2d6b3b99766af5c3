// Stand-in for MPAndroidChart's com.github.mikephil.charting.formatter.ValueFormatter (MPAndroidChart is not
// served by Maven Central). Turns a value into the text of a value or axis label.
package com.github.mikephil.charting.formatter;

/** Label text of a value; subclasses override getFormattedValue. */
public abstract class ValueFormatter {

    public String getFormattedValue(float value) {
        return String.valueOf(value);
    }
}
