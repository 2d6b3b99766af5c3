package app.util;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.lang.ref.WeakReference;

/**
 * Shows and hides the soft keyboard. The calls that pass only a context hide the keyboard of the
 * focused view of an activity, or else of the view it was last shown for.
 */
public class KeyboardUtils {

    private static WeakReference<View> lastShown = new WeakReference<>(null);

    public static void showKeyboard(Context context, View view) {
        view.requestFocus();
        lastShown = new WeakReference<>(view);
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    public static void show(Context context, View view) {
        showKeyboard(context, view);
    }

    public static void hideKeyboard(Context context, View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null && view != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public static void hide(Context context, View view) {
        hideKeyboard(context, view);
    }

    public static void hideKeyboard(Context context) {
        View view = null;
        if (context instanceof Activity) {
            view = ((Activity) context).getCurrentFocus();
        }
        if (view == null) {
            view = lastShown.get();
        }
        hideKeyboard(context, view);
    }

    public static void closeKeyboard(Context context) {
        hideKeyboard(context);
    }
}
