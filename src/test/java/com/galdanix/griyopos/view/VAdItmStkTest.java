/*
 * Runs the stock screen VAdItmStk for one product made in setUp. Stock tracking is switched on,
 * the item Sabun is saved with stock on, and a batch of 5 at a buy price of 3000 is stored for it.
 * A user is saved and logged in before each screen opens, since the stock buttons are expected to
 * follow that user's rights. A stock change goes through a dialog where a quantity is typed,
 * followed by two confirmations. The label tests set the printer type, grant the media permission
 * and print.
 */
package com.galdanix.griyopos.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.galdanix.griyopos.R;
import com.galdanix.griyopos.model.Item;
import com.galdanix.griyopos.model.StockPurchase;
import com.galdanix.griyopos.model.User;
import com.galdanix.griyopos.model.UserPermission;
import com.google.gson.Gson;

import app.dao.ItemDao;
import app.dao.ItemLogDao;
import app.dao.StockStore;
import app.dao.UserDao;
import app.prefs.AppPreferences;
import app.util.FreshDatabase;
import app.util.MediaStoreHelper;
import dao.SettingDao;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** J25: stock in/out of a product on the stock screen, started from the stock list with "id_obj"; J22 its price label. */
@RunWith(RobolectricTestRunner.class)
public class VAdItmStkTest {

    private Context context;
    private String itemId;

    @Before
    public void setUp() {
        context = FreshDatabase.context();
        new SettingDao(context).setItemUseStock("1");
        Item item = new Item();
        item.setNama("Sabun");
        item.setHarga("5000");
        item.setBarcode("SBN001");
        item.setIs_stok("1");
        ItemDao items = new ItemDao(context);
        items.insertItem(item);
        // maxId right after the insert gives this item's id, since nothing is saved in between.
        itemId = items.maxId();
        StockPurchase batch = new StockPurchase();
        batch.setItemId(itemId);
        batch.setBuyPrice("3000");
        batch.setStock("5");
        // The starting batch of 5, from which every stock total below counts.
        new StockStore(context).insertItem(batch);
    }

    /**
     * Saves a user, then stores it as the current user with the id the insert produced. isAdmin
     * and permission carry the rights the screen is expected to check.
     */
    private void logIn(String isAdmin, String permission) {
        User user = new User();
        user.setUsername("kasir");
        user.setIsAdmin(isAdmin);
        user.setPermission(permission);
        new UserDao(context).insert(user);
        // The user object gets its database id before it goes into preferences, so both refer to
        // the same row.
        user.setUserId(new UserDao(context).maxId());
        AppPreferences.getInstance(context).saveUser(user);
    }

    private VAdItmStk open() {
        Intent intent = new Intent(context, VAdItmStk.class);
        intent.putExtra("id_obj", itemId);
        return Robolectric.buildActivity(VAdItmStk.class, intent).setup().get();
    }

    private AlertDialog latestDialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /**
     * Two yes answers in a row. Each is followed by idling so the next dialog is shown before it
     * is taken.
     */
    private void confirm() {
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void stockInAndOutChangeTheBatchAndAreLogged() {
        logIn("1", "");
        VAdItmStk activity = open();
        activity.findViewById(R.id.btnStockPlus).performClick();
        ((EditText) latestDialog().findViewById(R.id.etJumlah)).setText("3");
        confirm();
        // 5 from the batch plus 3 in gives 8, and the screen is expected to close afterwards.
        assertEquals(8.0, new StockStore(context).getTotalStock(itemId), 0.001);
        assertTrue(activity.isFinishing());

        // The screen is opened again because the first one finished.
        activity = open();
        activity.findViewById(R.id.btnStockMinus).performClick();
        ((EditText) latestDialog().findViewById(R.id.etJumlah)).setText("2");
        confirm();
        // 8 minus 2 out gives 6.
        assertEquals(6.0, new StockStore(context).getTotalStock(itemId), 0.001);
        // Three log rows are expected for the item, one more than the in and the out made here.
        assertEquals(3, new ItemLogDao(context).findPage(itemId, 10, 0).size());
    }

    @Test
    public void aCashierWithoutStockRightsGetsNoStockButtons() {
        UserPermission permission = new UserPermission();
        permission.setAllow_increase_stock("0");
        permission.setAllow_decrease_stock("0");
        // Both stock rights are "0" in a UserPermission, stored as JSON on a non-admin user.
        logIn("0", new Gson().toJson(permission));
        VAdItmStk activity = open();
        assertEquals(View.GONE, activity.findViewById(R.id.btnStockPlus).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.btnStockMinus).getVisibility());
        // The stock stays at the batch's 5.
        assertEquals(5.0, new StockStore(context).getTotalStock(itemId), 0.001);
    }

    @Test
    public void printingTheLabelAgainKeepsItsFontSizes() {
        logIn("1", "");
        new SettingDao(context).setPrinterType("2");
        shadowOf((Application) context).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        VAdItmStk activity = open();
        activity.findViewById(R.id.btnPrint).performClick();
        // The name's text size is taken after the first print. A second print must leave it
        // unchanged.
        float size = ((TextView) activity.findViewById(R.id.tvNamaPrint)).getTextSize();
        activity.findViewById(R.id.btnPrint).performClick();
        assertEquals(size, ((TextView) activity.findViewById(R.id.tvNamaPrint)).getTextSize(), 0.01);
    }

    @Test
    public void thePriceLabelIsSavedOnWhite() throws Exception {
        logIn("1", "");
        new SettingDao(context).setPrinterType("2");
        shadowOf((Application) context).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        // Writes to one media image URI are routed into a file on disk, under a stub media
        // provider, so the saved label can be read back.
        File label = MediaStoreHelper.getStorageFile("Price.jpg");
        label.getParentFile().mkdirs();
        Robolectric.setupContentProvider(MemberCardTest.PicturesStore.class, "media");
        shadowOf(context.getContentResolver()).registerOutputStream(
                Uri.parse("content://media/external/images/media/7"), new FileOutputStream(label));

        open().findViewById(R.id.btnPrint).performClick();

        // VAdItmTest.mostlyWhite inspects the written image, and the label is expected to sit on a
        // white background.
        assertTrue(VAdItmTest.mostlyWhite(label));
    }
}
