/*
 * Checks how VNvg turns hardware keys into navigation, driving the real shell that ShellHost.home
 * builds over a fresh database. One test sends Ctrl-held key presses and asserts which tagged
 * fragment then shows in the shell's frame. The other turns on the external-barcode setting,
 * stores two products and opens the product list. It then types one barcode digit by digit and
 * ends with Enter, expecting the search box to hold the code and the list to keep a single row.
 */
package com.galdanix.griyopos.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.KeyEvent;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.galdanix.griyopos.R;
import com.galdanix.griyopos.model.Item;

import app.dao.ItemDao;
import app.util.FreshDatabase;
import dao.SettingDao;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/**
 * VNvg's keyboard routes: a Ctrl shortcut on the dashboard opens its screen, and an external
 * scanner's keys up to Enter reach the product list as its search.
 */
@RunWith(RobolectricTestRunner.class)
public class ShortcutsTest {

    private Context context;

    @Before
    public void setUp() {
        context = FreshDatabase.context();
    }

    /** Ctrl held while the key goes down and up. */
    private static void ctrl(VNvg home, int keyCode) {
        // Ctrl goes down before the key and comes up after it, so both of the key's events arrive
        // while Ctrl is held.
        home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_CTRL_LEFT));
        home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
        home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_CTRL_LEFT));
        // Runs the fragment transactions the shortcut posted before the caller looks them up.
        ShadowLooper.idleMainLooper();
    }

    private static Fragment shown(VNvg home, String tag) {
        Fragment fragment = home.getSupportFragmentManager().findFragmentByTag(tag);
        // The tag doubles as the assertion message, so a failure names the screen that is missing
        // or hidden.
        assertTrue(tag, fragment != null && fragment.isVisible());
        return fragment;
    }

    @Test
    public void ctrlShortcutsOpenTheTransactionListAndGoHome() {
        VNvg home = ShellHost.home();

        // T leaves the dashboard and H brings it back, so both directions are checked.
        ctrl(home, KeyEvent.KEYCODE_T);
        shown(home, "ID_TRANSAKSI");

        ctrl(home, KeyEvent.KEYCODE_H);
        shown(home, "ID_DASHBOARD");
    }

    @Test
    public void scannedCodeEndedByEnterSearchesTheProductList() {
        // Written before ShellHost.home, so the setting is already stored when the shell starts.
        new SettingDao(context).setTrxUseExtBarcode("1");
        VNvg home = ShellHost.home();
        // The two barcodes differ only in their last digit, so one remaining row means the whole
        // code was matched.
        for (String[] product : new String[][]{{"Kopi", "8991001"}, {"Gula", "8991002"}}) {
            Item item = new Item();
            item.setNama(product[0]);
            item.setHarga("8000");
            item.setBarcode(product[1]);
            new ItemDao(context).insertItem(item);
        }
        home.onOpenItem();
        ShadowLooper.idleMainLooper();
        ProductListFragment list = (ProductListFragment) shown(home, "ID_LIST_PRODUCT");

        for (char digit : "8991002".toCharArray()) {
            // Digit key codes are consecutive, so '8' gives KEYCODE_0 + 8, which is KEYCODE_8.
            // Only down events are sent.
            home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_0 + digit - '0'));
        }
        home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        ShadowLooper.idleMainLooper();

        assertEquals("8991002", ((EditText) list.requireView().findViewById(R.id.etSearch)).getText().toString());
        RecyclerView rows = list.requireView().findViewById(R.id.rvListItem);
        assertEquals(1, rows.getAdapter().getItemCount());
    }
}
