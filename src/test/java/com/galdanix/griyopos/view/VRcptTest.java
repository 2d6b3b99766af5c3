/*
 * Robolectric tests of the receipt screen for one sale. setUp inserts a store row, two items and a
 * customer, then records a sale: 2 coffees and 1 bread, discount 3000, paid 20000. The tests check
 * the receipt text line by line with assertLine, and that the receipt settings opened from the
 * menu change the receipt when their result returns. They also check that printing sends the
 * receipt to the Bluetooth printer, read back through readPrinted, and that printing without a
 * printer shows the not-ready toast.
 */
package com.galdanix.griyopos.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothSocket;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.galdanix.griyopos.R;

import app.dao.TransactionRepository;
import app.prefs.AppPreferences;
import app.util.BluetoothPrinter;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** J18: the receipt of a sale, opened from VDtlTrx's receipt action, shown and printed. */
@RunWith(RobolectricTestRunner.class)
public class VRcptTest {

    private Context context;
    private String sale;

    @Before
    public void setUp() {
        context = SellingFixture.start();
        ContentValues store = new ContentValues();
        store.put("nama_toko", "Toko Griyo");
        store.put("alamat", "Jl. Mawar 1");
        // Store name and address are the first two receipt lines, so the row must exist before the
        // sale is opened.
        new TransactionRepository(context).getDatabase().insert("toko", null, store);
        String coffee = SellingFixture.addItem(context, "Kopi", "5000", "3000", 10);
        String bread = SellingFixture.addItem(context, "Roti", "8000", "6000", 10);
        String customer = SellingFixture.addCustomer(context, "Budi", "0812");
        // Coffee 2 x 5000 = 10000 and bread 1 x 8000 give a subtotal of 18000. Less the 3000
        // discount that is 15000, and 20000 paid leaves 5000 change.
        sale = SellingFixture.sell(context, customer, new String[]{coffee, bread}, new double[]{2, 1}, 3000, 20000);
    }

    private ActivityController<VRcpt> start() {
        Intent intent = new Intent(context, VRcpt.class);
        intent.putExtra("id_transaksi", sale);
        intent.putExtra("langsung_print", "");
        return Robolectric.buildActivity(VRcpt.class, intent).setup();
    }

    private VRcpt open() {
        return start().get();
    }

    private static void assertLine(String text, String left, String right) {
        // A line passes when a newline, the left text, one or more spaces and the right text end
        // with a newline. Pattern.quote keeps the dots and "x" literal, and (?s) lets ".*" cross
        // lines.
        assertTrue(left + " ... " + right, text.matches("(?s).*\\n" + java.util.regex.Pattern.quote(left) + " +" + java.util.regex.Pattern.quote(right) + "\\n.*"));
    }

    @Test
    public void theReceiptListsTheItemsTheDiscountTheTotalAndThePayment() {
        String text = ((TextView) open().findViewById(R.id.tvReceipt)).getText().toString();

        // The receipt opens with the store name, address, a blank line and "#" plus the sale id.
        assertTrue(text.startsWith("Toko Griyo\nJl. Mawar 1\n\n#" + sale + "\n"));
        assertLine(text, "Customer", "Budi");
        assertLine(text, "2 x Rp5.000", "Rp10.000");
        assertLine(text, "1 x Rp8.000", "Rp8.000");
        assertLine(text, "Subtotal", "Rp18.000");
        // The discount is shown as a negative amount.
        assertLine(text, "Discount", "-Rp3.000");
        assertLine(text, "Total", "Rp15.000");
        assertLine(text, "Change", "Rp5.000");
        assertTrue(text.contains("\nKopi\n") && text.contains("\nRoti\n") && text.endsWith("PAID\n"));
    }

    /** J65: the receipt settings are reached from the receipt's menu, and the receipt follows them. */
    @Test
    public void receiptSettingsOpenFromItsMenuAndApplyOnReturn() {
        ActivityController<VRcpt> receipt = start();
        // The menu item starts the settings screen without a result request, so
        // getNextStartedActivity finds it.
        shadowOf(receipt.get()).clickMenuItem(R.id.action_setting);
        Intent next = shadowOf(receipt.get()).getNextStartedActivity();
        assertEquals(VStgRcpt.class.getName(), next.getComponent().getClassName());
        VStgRcpt settings = Robolectric.buildActivity(VStgRcpt.class, next).setup().get();
        // Toggling the currency switch and pressing back saves the setting. The receipt then shows
        // amounts without the "Rp" prefix.
        settings.findViewById(R.id.swShowCurrency).performClick();
        settings.onBackPressed();

        // Passing the settings intent back as RESULT_OK is what makes the receipt rebuild its
        // text.
        shadowOf(receipt.get()).receiveResult(next, Activity.RESULT_OK, null);
        // The Total line now ends in "15.000" right after the spaces, so the prefix is gone.
        assertLine(((TextView) receipt.get().findViewById(R.id.tvReceipt)).getText().toString(), "Total", "15.000");
    }

    @Test
    public void printingSendsTheReceiptToTheBluetoothPrinter() throws Exception {
        Application app = (Application) context;
        // Bluetooth is enabled, the connect permission granted and a printer address saved before
        // opening, so the print button tries a real connection.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        AppPreferences.getInstance(context).setPrintNameAddress("Printer", "00:11:22:33:44:55");
        VRcpt activity = open();

        activity.findViewById(R.id.btnPrint).performClick();

        String printed = readPrinted((App) app);
        assertTrue(printed.contains("Toko Griyo"));
        assertTrue(printed.contains("Kopi"));
        assertTrue(printed.contains("Rp15.000"));
    }

    @Test
    public void printingWithoutAPrinterSaysSo() throws Exception {
        VRcpt activity = open();

        activity.findViewById(R.id.btnPrint).performClick();

        // The printer is handled off the main thread. The loop waits up to 100 x 50 ms for a
        // toast, idling the main looper each time so the posted toast can show.
        for (int i = 0; i < 100 && ShadowToast.getTextOfLatestToast() == null; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(context.getString(R.string.printer_not_ready), ShadowToast.getTextOfLatestToast());
    }

    /** What the printer thread writes to the Bluetooth socket, up to the paper cut. */
    private static String readPrinted(App app) throws Exception {
        Field socketField = BluetoothPrinter.class.getDeclaredField("socket");
        socketField.setAccessible(true);
        BluetoothSocket socket = null;
        // The printer object and its socket appear only after the print thread connects. The loop
        // waits up to 200 x 50 ms for the socket field to be set.
        for (int i = 0; i < 200 && socket == null; i++) {
            Thread.sleep(50);
            // The printer is reached through the app's billingHelper field, and its private socket
            // field is read by reflection.
            if (app.billingHelper != null) socket = (BluetoothSocket) socketField.get(app.billingHelper);
        }
        InputStream sink = shadowOf(socket).getOutputStreamSink();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        String text = "";
        int next;
        // Bytes are read one at a time until the marker the doc comment calls the paper cut
        // appears. This way the read neither stops early nor blocks waiting for bytes that never
        // come.
        while (!text.contains("\u001dVB") && (next = sink.read()) >= 0) {
            bytes.write(next);
            // The text is decoded again as UTF-8 after each byte, so a character of several bytes
            // only appears once it is complete.
            text = new String(bytes.toByteArray(), StandardCharsets.UTF_8);
        }
        return text;
    }
}
