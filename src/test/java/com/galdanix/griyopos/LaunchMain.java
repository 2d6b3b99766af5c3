/*
 * Runs the app's entry activity under Robolectric with native graphics and follows the activities
 * each screen starts. It then prints the last screen's view tree and saves that screen as a PNG.
 * main() only wraps the launch() test in JUnitCore and turns its result into an exit code. The
 * device id is written before any activity starts, and loadable substitutes the first built
 * activity when the chosen one can't be loaded.
 */
package com.galdanix.griyopos;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import java.io.File;
import java.io.FileOutputStream;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

/**
 * Starts the app the way a launcher would: the MAIN/LAUNCHER activity from AndroidManifest.xml
 * (or -Dlaunch.activity=fully.qualified.Name), prints its view tree and writes a screenshot to
 * target/launch/<Activity>.png.  Not part of the normal test run (name doesn't match surefire's
 * includes).  Run it with either
 *   mvn -B test -Dtest=LaunchMain                 (surefire, same argLine as the tests)
 *   mvn -B test-compile exec:exec@launch          (plain JVM: main() below runs JUnitCore)
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchMain {

    public static void main(String[] args) {
        // Runs launch() through the Robolectric runner named on the class, so the Android
        // environment exists just as in a surefire run.
        Result r = JUnitCore.runClasses(LaunchMain.class);
        for (Failure f : r.getFailures()) System.err.println(f.getTrace());
        System.out.println(r.wasSuccessful() ? "LAUNCH OK" : "LAUNCH FAILED");
        // Exit code 1 on any failure lets a calling build step fail.
        System.exit(r.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void launch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // the device's part: a device always has an id
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        String name = System.getProperty("launch.activity");
        Intent intent;
        // With no property set, the launcher intent for the package gives both the intent and the
        // class name.
        if (name == null || name.isEmpty()) {
            intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            if (intent == null) throw new IllegalStateException("no MAIN/LAUNCHER activity in the manifest");
            name = intent.getComponent().getClassName();
        } else {
            // setClassName with the application as its context targets the activity in the app's
            // own package.
            intent = new Intent().setClassName(app, name);
        }
        Class<? extends Activity> cls = loadable(app, name);
        // When loadable substituted another activity, the intent is rebuilt for it so that it
        // matches the class being started.
        if (!cls.getName().equals(name)) intent = new Intent().setClassName(app, cls.getName());
        // setup() takes the activity through create, start and resume. idleMainLooper then runs
        // the tasks it posted, such as starting another screen.
        Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
        ShadowLooper.idleMainLooper();
        // follow the activities that each screen starts, as the system would
        for (int hops = 0; hops < 5; hops++) {
            Intent next = org.robolectric.Shadows.shadowOf(activity).getNextStartedActivity();
            // The loop stops once a screen starts nothing, or starts an intent with no explicit
            // component; at most 5 hops are followed.
            if (next == null || next.getComponent() == null) break;
            System.out.println("Started:     " + activity.getClass().getName() + " -> " + next.getComponent().getClassName());
            @SuppressWarnings("unchecked")
            Class<? extends Activity> nextCls = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
            cls = nextCls;
            activity = Robolectric.buildActivity(cls, next).setup().get();
            ShadowLooper.idleMainLooper();
        }
        System.out.println("Application: " + app.getClass().getName());
        System.out.println("Started:     " + activity.getClass().getName() + " title=\"" + activity.getTitle() + "\"");
        // The decor view is the window's root, so the dump and the screenshot include the whole
        // window, not only the content.
        View root = activity.getWindow().getDecorView();
        dump(root, "  ");

        // The root is measured and laid out at exactly 1080 × 1920 so that the drawing fills a
        // bitmap of the same size.
        int w = 1080, h = 1920;
        root.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, w, h);
        Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        // Drawing real pixels into the bitmap relies on the NATIVE graphics mode set on the class.
        root.draw(new Canvas(bmp));
        File out = new File("target/launch/" + cls.getSimpleName() + ".png");
        // mkdirs creates target/launch on the first run; opening the file would fail without it.
        out.getParentFile().mkdirs();
        try (FileOutputStream fos = new FileOutputStream(out)) {
            // PNG is lossless, so the quality value of 100 doesn't change the output.
            bmp.compress(Bitmap.CompressFormat.PNG, 100, fos);
        }
        System.out.println("Screenshot:  " + out.getAbsolutePath());
    }

    /** The named activity; while it is not in the build yet, the first declared activity that is. */
    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> loadable(Application app, String name) throws Exception {
        try {
            return (Class<? extends Activity>) Class.forName(name);
        } catch (ClassNotFoundException e) {
            // The name didn't load, so the activities the manifest declares are tried in the order
            // the package manager returns them.
            android.content.pm.ActivityInfo[] all = app.getPackageManager()
                    .getPackageInfo(app.getPackageName(), android.content.pm.PackageManager.GET_ACTIVITIES).activities;
            for (android.content.pm.ActivityInfo a : all) {
                try {
                    Class<?> c = Class.forName(a.name);
                    System.out.println(name + " is not built yet; starting " + a.name);
                    return (Class<? extends Activity>) c;
                } catch (ClassNotFoundException ignored) { }
            }
            // If none of the declared activities loads either, the original ClassNotFoundException
            // is rethrown.
            throw e;
        }
    }

    /**
     * Prints one line per view: its class name, its resource id name if it has one, and quoted
     * text for TextView and its subclasses. Each level is indented two more spaces.
     */
    private static void dump(View v, String indent) {
        String id = "";
        if (v.getId() != View.NO_ID) {
            // Ids made at runtime have no resource entry and throw here; such views print without
            // an id.
            try { id = " @" + v.getResources().getResourceEntryName(v.getId()); } catch (RuntimeException ignored) { }
        }
        String text = v instanceof TextView ? " \"" + ((TextView) v).getText() + "\"" : "";
        System.out.println(indent + v.getClass().getName() + id + text);
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) dump(g.getChildAt(i), indent + "  ");
        }
    }
}
