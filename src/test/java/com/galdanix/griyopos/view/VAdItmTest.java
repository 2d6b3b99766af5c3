/*
 * Drives the product screen VAdItm under Robolectric, opened in update mode for one saved product.
 * setUp stores an admin session, grants the Bluetooth-connect and media-image permissions, turns
 * the default Bluetooth adapter on, stores the printer settings and inserts the product whose id
 * open() passes to the screen. The print test routes the screen's MediaStore insert into a real
 * file and runs the print task on its own thread. It then reads the printer socket until the
 * paper-cut sequence and checks the bytes and the saved label picture. Two other tests check that
 * a cashier permission hides the buy price and that printing stops when there is no network.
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
import android.net.ConnectivityManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;

import com.galdanix.griyopos.R;
import com.galdanix.griyopos.model.Item;
import com.galdanix.griyopos.model.User;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.dao.ItemDao;
import app.dao.UserDao;
import app.prefs.AppPreferences;
import app.util.BluetoothPrinter;
import app.util.EscPosCommands;
import app.util.FreshDatabase;
import app.util.MediaStoreHelper;
import dao.SettingDao;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/** J22: a price label of a saved product printed to the Bluetooth printer from the product screen. */
@RunWith(RobolectricTestRunner.class)
public class VAdItmTest {

    /**
     * Built fresh in setUp; every DAO, preference and intent below uses it.
     */
    private Context context;
    /**
     * Id of the product inserted in setUp, passed to the screen by open().
     */
    private String itemId;

    @Before
    public void setUp() {
        context = FreshDatabase.context();
        User admin = new User();
        admin.setUserId("1");
        admin.setIsAdmin("1");
        // An admin session is in place before the screen opens, so the admin case is the default
        // and only the cashier test replaces it.
        AppPreferences.getInstance(context).saveUser(admin);
        // Granted before any screen opens, so each test starts with both permissions already held.
        shadowOf((Application) context).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT,
                Manifest.permission.READ_MEDIA_IMAGES);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        // Printer type and the saved printer name and address are stored ahead of time; the print
        // test needs them to reach a Bluetooth printer.
        new SettingDao(context).setPrinterType("1");
        AppPreferences.getInstance(context).setPrintNameAddress("RPP02N", "00:11:22:33:AA:BB");
        Item item = new Item();
        item.setNama("Kopi Susu");
        item.setHarga("8000");
        item.setIs_stok("1");
        ItemDao items = new ItemDao(context);
        items.insertItem(item);
        // In the fresh database the highest id is the row just inserted.
        itemId = items.maxId();
    }

    @After
    public void tearDown() {
        // Undoes the executor override made in the print test, so later tests run AsyncTasks the
        // default paused way again.
        ShadowPausedAsyncTask.reset();
    }

    private VAdItm open() {
        Intent intent = new Intent(context, VAdItm.class);
        // "UPDATE" with "id_obj" makes the screen edit the saved product instead of a blank one.
        intent.putExtra("operasi", "UPDATE");
        intent.putExtra("id_obj", itemId);
        // setup() runs the activity through create, start and resume, so its views exist when the
        // test clicks them.
        return Robolectric.buildActivity(VAdItm.class, intent).setup().get();
    }

    private static InputStream printerSink() throws Exception {
        // The socket is read from a private field by name through reflection; renaming that field
        // in BluetoothPrinter breaks every caller here.
        Field field = BluetoothPrinter.class.getDeclaredField("socket");
        field.setAccessible(true);
        // The shadow socket's output sink is an InputStream of every byte the app has written to
        // the printer connection.
        return shadowOf((BluetoothSocket) field.get(((App) RuntimeEnvironment.getApplication()).billingHelper)).getOutputStreamSink();
    }

    /** Reads what reaches the printer, as the printer would, until the paper cut or a time-out. */
    private static byte[] printed(InputStream sink) throws Exception {
        // Polls for up to 20 seconds. Each chunk that is available is appended, and the loop stops
        // as soon as the collected bytes end with the cut command. On a time-out it returns
        // whatever arrived, so the tail check in the test then fails.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] cut = EscPosCommands.CUT_PAPER_FEED;
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            int available = sink.available();
            if (available > 0) {
                byte[] chunk = new byte[available];
                // read may return fewer bytes than available, so only the count it returns is
                // written.
                bytes.write(chunk, 0, sink.read(chunk));
                byte[] all = bytes.toByteArray();
                // Compares the last cut.length bytes. For example, with 10 bytes collected and a
                // 3-byte cut, it compares bytes 7 to 9.
                if (all.length >= cut.length && Arrays.equals(cut, Arrays.copyOfRange(all, all.length - cut.length, all.length))) break;
            } else {
                // Short pause so the loop does not spin while the print thread is still writing.
                Thread.sleep(10);
            }
        }
        return bytes.toByteArray();
    }

    /** Whether most of the saved label (Price.jpg) is white paper rather than a solid black block. */
    static boolean mostlyWhite(File jpg) {
        // Only the red channel is tested; a pixel with red above 127 counts as white paper.
        Bitmap label = BitmapFactory.decodeFile(jpg.getPath());
        int white = 0;
        for (int y = 0; y < label.getHeight(); y++)
            for (int x = 0; x < label.getWidth(); x++)
                if (Color.red(label.getPixel(x, y)) > 127) white++;
        // Doubling avoids a division. A 100 by 50 label has 5000 pixels and needs at least 2501
        // white ones.
        return white * 2 > label.getWidth() * label.getHeight();
    }

    /** Takes any picture the app inserts; the bytes go to the stream registered for its row. */
    private static class MediaStoreOfTheDevice extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) { return null; }
        @Override public String getType(Uri uri) { return null; }
        /**
         * Appends "1" to the given Uri, which is exactly the Uri the test registers an output
         * stream for. That match is what sends the JPEG bytes into the file.
         */
        @Override public Uri insert(Uri uri, ContentValues values) { return Uri.withAppendedPath(uri, "1"); }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    @Test
    public void theLabelGoesToTheBluetoothPrinterAsARasterImage() throws Exception {
        VAdItm activity = open();
        // The device's media store: the JPEG the screen inserts lands at the path it reads back.
        File label = MediaStoreHelper.getStorageFile("Price.jpg");
        // The folder must exist before FileOutputStream can create the file.
        label.getParentFile().mkdirs();
        // Replaces the media store authority, so inserts land in MediaStoreOfTheDevice instead of
        // being dropped.
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, new MediaStoreOfTheDevice());
        // Writes the app makes to the inserted row go straight into the file that mostlyWhite
        // later decodes.
        shadowOf(context.getContentResolver()).registerOutputStream(
                Uri.withAppendedPath(MediaStoreHelper.getImagesUri(), "1"), new FileOutputStream(label));

        // The print task runs off the main thread, while the printer takes the bytes.
        ExecutorService background = Executors.newSingleThreadExecutor();
        // The print task runs on this single thread while the test thread polls the sink. Without
        // this override, a paused AsyncTask would wait for the looper that the polling thread is
        // blocking.
        ShadowPausedAsyncTask.overrideExecutor(background);
        activity.findViewById(R.id.btnPrint).performClick();
        byte[] printed = printed(printerSink());
        // Shut down only after the cut has arrived, so the print task is not cut short.
        background.shutdown();

        assertTrue(printed.length > 8);
        // 0x1D 0x76 is the ESC/POS "GS v" raster-image command, so the label is sent as an image
        // rather than as text.
        assertEquals(0x1D, printed[0]);
        assertEquals(0x76, printed[1]);
        assertTrue(Arrays.equals(EscPosCommands.CUT_PAPER_FEED,
                Arrays.copyOfRange(printed, printed.length - EscPosCommands.CUT_PAPER_FEED.length, printed.length)));
        // Catches a label that rendered as a solid black block even though the bytes were well
        // formed.
        assertTrue(mostlyWhite(label));
    }

    @Test
    public void aCashierWhoseBuyPriceIsHiddenDoesNotSeeIt() {
        User cashier = new User();
        cashier.setUsername("kasir");
        cashier.setIsAdmin("0");
        // The JSON permission string lets this cashier edit products but sets hide_buy_price.
        cashier.setPermission("{\"allow_edit_produk\":\"1\",\"hide_buy_price\":\"1\"}");
        UserDao users = new UserDao(context);
        users.insert(cashier);
        // The cashier is read back by username so the session holds the row as the database stored
        // it, replacing the admin from setUp.
        AppPreferences.getInstance(context).saveUser(users.findByUsername("kasir"));

        VAdItm activity = open();

        assertFalse(activity.findViewById(R.id.etHargaDasar).isShown());
        // The name field is still shown, which proves the form itself is visible and only the
        // buy-price field is hidden.
        assertTrue(activity.findViewById(R.id.etNama).isShown());
    }

    @Test
    public void offlineAndWithoutPremiumNothingIsPrinted() throws Exception {
        // A null network info means the connectivity manager reports no active network.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        VAdItm activity = open();
        activity.findViewById(R.id.btnPrint).performClick();
        // Runs the posted main-thread work so the toast exists before it is read.
        ShadowLooper.idleMainLooper();

        assertEquals(context.getString(R.string.tidak_ada_internet_premium), ShadowToast.getTextOfLatestToast());
        // Nothing reached the printer socket.
        assertEquals(0, printerSink().available());
    }
}
