package com.galdanix.griyopos.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.galdanix.griyopos.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

/**
 * Test host for the shell's fragments: the first start through the splash, then VNvg, with a
 * fragment put into its frame with the tag its caller (drawer, dashboard, menus) uses.
 */
final class ShellHost {

    private ShellHost() {
    }

    /** First start through the splash, then the main screen it opens, on a device with an id. */
    static VNvg home() {
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent next = shadowOf(splash).getNextStartedActivity();
        // Robolectric keeps every start in a second list too, where the launchers' starts are read.
        shadowOf(splash).getNextStartedActivityForResult();
        VNvg home = Robolectric.buildActivity(VNvg.class, next).setup().get();
        ShadowLooper.idleMainLooper();
        return home;
    }

    static <F extends Fragment> F show(VNvg home, F fragment, String tag) {
        home.getSupportFragmentManager().beginTransaction()
                .replace(R.id.frameMenu, fragment, tag)
                .addToBackStack(null)
                .commit();
        ShadowLooper.idleMainLooper();
        return fragment;
    }

    /** The row at a position, after laying the list out. */
    static View row(RecyclerView list, int position) {
        ShadowLooper.idleMainLooper();
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        list.layout(0, 0, 1080, list.getMeasuredHeight());
        return list.getLayoutManager().findViewByPosition(position);
    }

    /** The row whose text view of the given id shows the name. */
    static View rowNamed(RecyclerView list, int textId, String name) {
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            View row = row(list, i);
            if (name.equals(((TextView) row.findViewById(textId)).getText().toString())) return row;
        }
        throw new AssertionError("no row " + name);
    }

    /** The screen a fragment's result launcher started, checked against the expected class. */
    static Intent started(Activity home, Class<?> screen) {
        ShadowActivity.IntentForResult next = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(screen.getName(), next.intent.getComponent().getClassName());
        return next.intent;
    }

    /** Hands a result back to the launcher that started the screen. */
    static void finish(Activity home, Intent started, int resultCode) {
        shadowOf(home).receiveResult(started, resultCode, new Intent());
        ShadowLooper.idleMainLooper();
    }
}
