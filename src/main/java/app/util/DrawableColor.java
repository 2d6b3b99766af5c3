/*
 * Recolours a Drawable in place through the colour setter matching its concrete type.
 */
package app.util;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.ShapeDrawable;

public class DrawableColor {

    /**
     * Color.parseColor throws IllegalArgumentException on an unknown colour, but only the three
     * handled types reach it; any other Drawable is left unchanged without error.
     */
    public static void setDrawableColor(Drawable drawable, String color) {
        if (drawable instanceof ShapeDrawable) {
            ((ShapeDrawable)drawable).getPaint().setColor(Color.parseColor(color));
        } else if (drawable instanceof GradientDrawable) {
            ((GradientDrawable)drawable).setColor(Color.parseColor(color));
        } else if (drawable instanceof ColorDrawable) {
            ((ColorDrawable)drawable).setColor(Color.parseColor(color));
        }
    }
}
