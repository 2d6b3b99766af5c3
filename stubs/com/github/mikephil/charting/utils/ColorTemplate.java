// Stand-in for MPAndroidChart's com.github.mikephil.charting.utils.ColorTemplate (MPAndroidChart is not
// served by Maven Central). Palettes of the stand-in's own choosing under the library's names.
package com.github.mikephil.charting.utils;

import android.graphics.Color;

/** Ready-made colour palettes for data sets. */
public class ColorTemplate {

    public static final int[] COLORFUL_COLORS = {
            Color.rgb(220, 60, 60), Color.rgb(240, 140, 40), Color.rgb(240, 200, 50),
            Color.rgb(80, 170, 80), Color.rgb(60, 120, 200)
    };

    public static final int[] JOYFUL_COLORS = {
            Color.rgb(250, 110, 150), Color.rgb(255, 170, 60), Color.rgb(250, 220, 90),
            Color.rgb(120, 200, 140), Color.rgb(90, 170, 230)
    };

    public static final int[] LIBERTY_COLORS = {
            Color.rgb(200, 225, 240), Color.rgb(150, 200, 225), Color.rgb(110, 170, 200),
            Color.rgb(70, 140, 180), Color.rgb(40, 100, 150)
    };

    public static final int[] PASTEL_COLORS = {
            Color.rgb(190, 170, 220), Color.rgb(170, 210, 190), Color.rgb(240, 200, 170),
            Color.rgb(200, 220, 150), Color.rgb(170, 190, 230)
    };

    public static final int[] VORDIPLOM_COLORS = {
            Color.rgb(190, 240, 170), Color.rgb(250, 250, 160), Color.rgb(250, 210, 150),
            Color.rgb(150, 220, 250), Color.rgb(250, 160, 170)
    };

    /** Android's holo blue. */
    public static int getHoloBlue() {
        return Color.rgb(51, 181, 229);
    }
}
