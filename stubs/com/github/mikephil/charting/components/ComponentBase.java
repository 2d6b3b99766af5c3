// Stand-in for MPAndroidChart's com.github.mikephil.charting.components.ComponentBase (MPAndroidChart is
// not served by Maven Central). Settings shared by axes, legend and description.
package com.github.mikephil.charting.components;

/** Base of the chart components: on/off and text size (dp). */
public abstract class ComponentBase {

    private boolean enabled = true;
    private float textSize = 10f;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setTextSize(float size) {
        textSize = size;
    }

    public float getTextSize() {
        return textSize;
    }

    /** Accepted and not kept: the stand-in places no component by offsets. */
    public void setXOffset(float xOffset) {
    }

    /** Accepted and not kept: the stand-in places no component by offsets. */
    public void setYOffset(float yOffset) {
    }
}
