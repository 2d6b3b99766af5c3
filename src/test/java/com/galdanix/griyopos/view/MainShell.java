package com.galdanix.griyopos.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import androidx.fragment.app.Fragment;

import com.galdanix.griyopos.R;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

/**
 * Host for the sale and product fragments: the app started through its splash into VNvg, and a
 * fragment put into VNvg's frame with the tag and arguments its caller uses.
 */
final class MainShell {

    private MainShell() {
    }

    static VNvg start() {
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

    /** The screen a launcher of the host started for a result, checked against the expected class. */
    static Intent started(VNvg home, Class<?> screen) {
        ShadowActivity.IntentForResult next = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(screen.getName(), next.intent.getComponent().getClassName());
        return next.intent;
    }
}
