/*
 * Robolectric tests of product import, reached from VNvg's product list. openImport opens the list
 * and passes the import menu item to the fragment directly, then returns the ImportProductFragment
 * shown under ID_IMPORT_PRODUCT. On a fresh install, the upload button shows a gate dialog instead
 * of starting anything for a result; the gate's buy button opens VPrc and no item is stored. A
 * cashier who is not an admin but has product edit rights gets the list menu with import hidden.
 */
package com.galdanix.griyopos.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;

import androidx.appcompat.app.AlertDialog;

import com.galdanix.griyopos.R;
import com.galdanix.griyopos.model.User;
import com.galdanix.griyopos.model.UserPermission;
import com.google.gson.Gson;

import app.dao.ItemDao;
import app.dao.UserDao;
import app.prefs.AppPreferences;
import app.util.FreshDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** J24: importing products from a CSV file, opened from the product list's menu; closed on a fresh install. */
@RunWith(RobolectricTestRunner.class)
public class ImportProductFragmentTest {

    private Context context;
    private VNvg home;

    @Before
    public void setUp() {
        context = FreshDatabase.context();
        // The media permission is granted up front for every test, before the shell is built.
        shadowOf((Application) context).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        home = ShellHost.home();
    }

    private ImportProductFragment openImport() {
        home.onOpenItem();
        ShadowLooper.idleMainLooper();
        ProductListFragment list = (ProductListFragment) home.getSupportFragmentManager().findFragmentByTag("ID_LIST_PRODUCT");
        // A RoboMenuItem carrying the import id stands in for a toolbar tap; the fragment
        // transaction it triggers completes on the idle that follows.
        list.onOptionsItemSelected(new RoboMenuItem(R.id.action_import));
        ShadowLooper.idleMainLooper();
        return (ImportProductFragment) home.getSupportFragmentManager().findFragmentByTag("ID_IMPORT_PRODUCT");
    }

    @Test
    public void onAFreshInstallTheUploadShowsTheRewardGateAndImportsNothing() {
        ImportProductFragment screen = openImport();
        screen.requireView().findViewById(R.id.tvUpload).performClick();
        ShadowLooper.idleMainLooper();

        AlertDialog gate = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(gate.isShowing());
        // Nothing was started for a result from the upload click.
        assertNull(shadowOf(home).getNextStartedActivityForResult());
        gate.findViewById(R.id.btnBuy).performClick();
        assertEquals(VPrc.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        // maxId returns "0", so the item table is still empty.
        assertEquals("0", new ItemDao(context).maxId());
    }

    @Test
    public void aCashierWithProductRightsFindsNoImportInTheListMenu() {
        UserPermission rights = new UserPermission();
        rights.setAllow_edit_produk("1");
        User cashier = new User();
        cashier.setUsername("kasir");
        cashier.setIsAdmin("0");
        // The rights are stored as JSON produced by Gson, with only product editing allowed.
        cashier.setPermission(new Gson().toJson(rights));
        new UserDao(context).insert(cashier);
        // The id is read back from the database after the insert, so the signed-in user matches
        // the stored row.
        cashier.setUserId(new UserDao(context).maxId());
        AppPreferences.getInstance(context).saveUser(cashier);

        home.onOpenItem();
        ShadowLooper.idleMainLooper();
        ProductListFragment list = (ProductListFragment) home.getSupportFragmentManager().findFragmentByTag("ID_LIST_PRODUCT");
        RoboMenu menu = new RoboMenu(context);
        // The options menu is built directly with the activity's inflater; the import item exists
        // in it but is not visible.
        list.onCreateOptionsMenu(menu, home.getMenuInflater());
        assertFalse(menu.findItem(R.id.action_import).isVisible());
    }
}
