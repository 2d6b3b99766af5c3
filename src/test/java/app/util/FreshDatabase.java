package app.util;

import android.content.Context;

import java.lang.reflect.Field;

import org.robolectric.RuntimeEnvironment;

/**
 * Test helper: DatabaseHelper keeps its helper and handle in static fields, which outlive the
 * application of an earlier test; this forgets them so that each test opens its own fresh database.
 */
public final class FreshDatabase {

    private FreshDatabase() {
    }

    public static Context context() {
        try {
            for (String name : new String[]{"instance", "database"}) {
                Field field = DatabaseHelper.class.getDeclaredField(name);
                field.setAccessible(true);
                field.set(null, null);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        return RuntimeEnvironment.getApplication();
    }
}
