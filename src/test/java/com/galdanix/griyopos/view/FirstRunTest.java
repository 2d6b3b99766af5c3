/*
 * Robolectric tests of the first start. launch() builds SplashActivity and returns the intent it
 * started, and LoginTest reuses it for its own launches. The tests read the store, users,
 * customers, suppliers, payment types and general log straight from the database, then build VNvg
 * from the returned intent to check the dashboard. A second launch after the stored user is
 * cleared must not seed anything again.
 */
package com.galdanix.griyopos.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.galdanix.griyopos.R;
import com.galdanix.griyopos.model.TableChangeLog;
import com.galdanix.griyopos.model.User;

import app.dao.CustomerDao;
import app.dao.GeneralLogDao;
import app.dao.PaymentTypeDao;
import app.dao.StoreTable;
import app.dao.SupplierDao;
import app.dao.UserDao;
import app.prefs.AppPreferences;
import app.util.FreshDatabase;
import app.util.Security;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** J01: the first start creates the shop, the admin and the seed rows and lands on the dashboard. */
@RunWith(RobolectricTestRunner.class)
public class FirstRunTest {

    private Context context;

    @Before
    public void setUp() {
        context = FreshDatabase.context();
    }

    /**
     * Static so that other test classes can run the same start without an instance of this class.
     */
    static Intent launch() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        return shadowOf(splash).getNextStartedActivity();
    }

    static boolean hasLog(Context context, String description) {
        // Checks only one page: at most 100 entries, requested with an empty first argument. A
        // matching entry outside that page is reported as absent.
        for (TableChangeLog log : new GeneralLogDao(context).findPage("", 100, 0)) {
            if (description.equals(log.getDescription())) return true;
        }
        return false;
    }

    @Test
    public void firstStartCreatesTheShopAndOpensTheDashboard() {
        Intent next = launch();

        assertEquals(VNvg.class.getName(), next.getComponent().getClassName());
        assertEquals("My Store", new StoreTable(context).getFirst().getStoreName());
        User admin = new UserDao(context).findByUsername("admin");
        // The admin password is stored as the MD5 of the empty string, so the admin signs in with
        // an empty password.
        assertEquals(Security.md5(""), admin.getPassword());
        assertEquals("admin", AppPreferences.getInstance(context).loadUser().getUsername());
        assertTrue(AppPreferences.getInstance(context).isLoggedIn());
        // First start seeds five customers, two suppliers and seven payment types.
        assertEquals(5, new CustomerDao(context).count2());
        assertEquals(2, new SupplierDao(context).findAll().size());
        assertEquals(7, new PaymentTypeDao(context).findAll().size());
        assertTrue(hasLog(context, "first login"));

        VNvg home = Robolectric.buildActivity(VNvg.class, next).setup().get();
        ShadowLooper.idleMainLooper();
        assertEquals("My Store", ((TextView) home.findViewById(R.id.tvNamaToko)).getText().toString());
        // The dashboard is looked up by its tag and must be both a DashboardFragment and visible.
        Fragment dashboard = home.getSupportFragmentManager().findFragmentByTag("ID_DASHBOARD");
        assertTrue(dashboard instanceof DashboardFragment);
        assertTrue(dashboard.isVisible());
    }

    @Test
    public void aSecondStartAddsNoSecondShop() {
        launch();
        // The stored user is cleared so that the second launch has to establish the user again; it
        // comes back as user id "1".
        AppPreferences.getInstance(context).clearUser();

        Intent next = launch();

        assertEquals(VNvg.class.getName(), next.getComponent().getClassName());
        // Still one store and five customers, so the second start did not seed a second time.
        assertEquals(1, new StoreTable(context).count2());
        assertEquals(5, new CustomerDao(context).count2());
        assertEquals("1", AppPreferences.getInstance(context).loadUser().getUserId());
    }
}
