/*
 * Prints a customer's member card from the customer screen, with Bluetooth and the media store
 * faked. setUp grants the permissions and stores a printer name and address. It also registers
 * PicturesStore for the media authority and routes writes to its returned URI into a local file,
 * so the saved card image can be measured. The first test reads the bytes the printer's socket
 * receives until the cut-paper command arrives. The second shows that with Bluetooth off the
 * screen asks to enable it and saves nothing.
 */
package com.galdanix.griyopos.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothSocket;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;

import com.galdanix.griyopos.R;
import com.galdanix.griyopos.model.Pelanggan;

import app.dao.CustomerDao;
import app.prefs.AppPreferences;
import app.util.BluetoothPrinter;
import app.util.EscPosCommands;
import app.util.FreshDatabase;
import app.util.MediaStoreHelper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** J41: a member card printed from the customer screen (VAdPlgn's print button) on a Bluetooth printer. */
@RunWith(RobolectricTestRunner.class)
public class MemberCardTest {

    private static final Uri SAVED_CARD = Uri.parse("content://media/external/images/media/7");
    /**
     * ISO-8859-1 maps each byte to exactly one char, so endsWith on output decoded the same way
     * finds the cut command byte for byte.
     */
    private static final String CUT = new String(EscPosCommands.CUT_PAPER_FEED, StandardCharsets.ISO_8859_1);

    /** Stands for the device's media store: it accepts the saved card under Pictures. */
    public static class PicturesStore extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] p, String s, String[] a, String o) { return null; }
        @Override public String getType(Uri uri) { return null; }
        /**
         * Every insert returns SAVED_CARD, the URI whose output stream setUp sends to the card
         * file.
         */
        @Override public Uri insert(Uri uri, ContentValues values) { return SAVED_CARD; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String s, String[] a) { return 1; }
    }

    private Context context;
    private File card;

    @Before
    public void setUp() throws Exception {
        context = FreshDatabase.context();
        shadowOf((Application) context).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT,
                Manifest.permission.READ_MEDIA_IMAGES);
        AppPreferences.getInstance(context).setPrintNameAddress("RPP02N", "00:11:22:33:AA:BB");
        Robolectric.setupContentProvider(PicturesStore.class, "media");
        card = MediaStoreHelper.getStorageFile("Customer.jpg");
        card.getParentFile().mkdirs();
        // Any card file left by an earlier test is removed, so exists() and length() describe only
        // this test's save.
        card.delete();
        // Streams the app opens on SAVED_CARD write into the card file; if the file cannot be
        // opened, the error surfaces as an IllegalStateException.
        shadowOf(context.getContentResolver()).registerOutputStreamSupplier(SAVED_CARD, () -> {
            try {
                return new FileOutputStream(card);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
    }

    private VAdPlgn openCustomer() {
        CustomerDao dao = new CustomerDao(context);
        Pelanggan customer = new Pelanggan();
        customer.setNama("Budi Santoso");
        customer.setAlamat("Jl. Mawar 5");
        customer.setNohp("0812000111");
        customer.setBarcode("MBR001");
        dao.insertCustomer(customer);
        Intent intent = new Intent(context, VAdPlgn.class);
        intent.putExtra("operasi", "UPDATE");
        // Opening the screen in update mode with the saved customer's id loads that customer.
        intent.putExtra("id_pelanggan", dao.findLatest().getId_pelanggan());
        return Robolectric.buildActivity(VAdPlgn.class, intent).setup().get();
    }

    @Test
    public void theCardIsSavedAndItsImageSentToThePrinter() throws Exception {
        // Bluetooth is enabled before the screen opens; the other test leaves it off.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        VAdPlgn activity = openCustomer();
        // The printer's socket field is private, so it is read by reflection from the billing
        // helper; its output sink yields what the app writes to the printer.
        Field field = BluetoothPrinter.class.getDeclaredField("socket");
        field.setAccessible(true);
        InputStream sink = shadowOf((BluetoothSocket) field.get(activity.app.billingHelper)).getOutputStreamSink();

        activity.findViewById(R.id.btnPrint).performClick();
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // Output arrives over time, so the sink is drained in a loop until the output ends with
        // the cut command or 20 seconds pass. available() is checked before each read so the read
        // never blocks, and an empty sink waits 10 ms.
        long deadline = System.currentTimeMillis() + 20000;
        while (!printed.toString("ISO-8859-1").endsWith(CUT) && System.currentTimeMillis() < deadline) {
            if (sink.available() > 0) {
                byte[] chunk = new byte[sink.available()];
                printed.write(chunk, 0, sink.read(chunk));
            } else {
                Thread.sleep(10);
            }
        }
        // Anything the print posted to the main thread runs here, before the checks.
        ShadowLooper.idleMainLooper();

        assertTrue(card.length() > 0);
        // The card carries its barcode at a size, not squeezed to nothing.
        assertTrue(activity.findViewById(R.id.imgBarcode).getHeight() > 0);
        assertTrue(printed.size() > 100);
        assertTrue(printed.toString("ISO-8859-1").endsWith(CUT));
    }

    @Test
    public void withBluetoothOffTheUserIsAskedToTurnItOnAndNothingIsPrinted() {
        VAdPlgn activity = openCustomer();

        activity.findViewById(R.id.btnPrint).performClick();

        // With the adapter still off, the print button starts the enable-Bluetooth request instead
        // of printing, and no card file is written.
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, shadowOf(activity).getNextStartedActivity().getAction());
        assertFalse(card.exists());
    }
}
