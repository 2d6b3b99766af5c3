/*
 * Robolectric tests of the printer setup screen. setUp grants the location and Bluetooth
 * permissions, enables the adapter and the GPS provider, and makes AsyncTasks run inline. The
 * first test broadcasts a found device and picks it from the list, saving its name and address. It
 * then runs a test print and a cash drawer kick, reading the bytes written to the printer's socket
 * with written. The other tests cover a test print with a USB printer type that is not connected,
 * and a refresh on a device with no Bluetooth.
 */
package com.galdanix.griyopos.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.galdanix.griyopos.R;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;

import app.prefs.AppPreferences;
import app.util.BluetoothPrinter;
import app.util.EscPosCommands;
import app.util.FreshDatabase;
import dao.SettingDao;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/** J64: printer setup (settings "Printer"): pick a Bluetooth printer, test print, open the drawer. */
@RunWith(RobolectricTestRunner.class)
public class VStgPrtTest {

    private static final String ADDRESS = "00:11:22:33:AA:BB";
    private Context context;

    @Before
    public void setUp() {
        context = FreshDatabase.context();
        // Scanning needs location and scan permissions, and connecting needs the connect
        // permission. All are granted so neither step stops at a permission request.
        shadowOf((Application) context).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.BLUETOOTH_SCAN,
                Manifest.permission.BLUETOOTH_CONNECT);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // Running each AsyncTask on the calling thread lets the test print finish within one
        // looper idle.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @After
    public void tearDown() {
        // The executor override is cleared after each test so it does not carry into other tests.
        ShadowPausedAsyncTask.reset();
    }

    private VStgPrt open() {
        return Robolectric.buildActivity(VStgPrt.class, new Intent(context, VStgPrt.class)).setup().get();
    }

    /** What the printer has written to its Bluetooth socket so far. */
    static String written(BluetoothPrinter printer) throws Exception {
        Field field = BluetoothPrinter.class.getDeclaredField("socket");
        field.setAccessible(true);
        InputStream sink = shadowOf((BluetoothSocket) field.get(printer)).getOutputStreamSink();
        // Only the bytes available now are read, so each call returns what was written since the
        // previous read.
        byte[] bytes = new byte[sink.available()];
        sink.read(bytes);
        // ISO-8859-1 maps each byte to one character, so raw ESC/POS command bytes compare exactly
        // against EscPosCommands.
        return new String(bytes, StandardCharsets.ISO_8859_1);
    }

    @Test
    public void foundPrinterIsChosenAndTestPrintAndDrawerKickReachIt() throws Exception {
        VStgPrt activity = open();
        BluetoothDevice printer = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(ADDRESS);
        shadowOf(printer).setName("RPP02N");
        // An ACTION_FOUND broadcast with the device stands in for a scan result; idling lets the
        // receiver add it to the list.
        activity.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, printer));
        ShadowLooper.idleMainLooper();

        RecyclerView list = activity.findViewById(R.id.rvPrinter);
        // The list must be measured and laid out before its first view holder exists to click.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED);
        list.layout(0, 0, 480, list.getMeasuredHeight());
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.clDataContainer).performClick();
        // Clicking the found printer saves its address and name to the print settings.
        assertEquals(ADDRESS, AppPreferences.getInstance(context).getPrintField("address"));
        assertEquals("RPP02N", AppPreferences.getInstance(context).getPrintField("name"));

        activity.findViewById(R.id.btnTest).performClick();
        ShadowLooper.idleMainLooper();
        String printed = written(activity.app.billingHelper);
        // The test print starts with the printer reset command and includes the demo store text.
        assertTrue(printed, printed.startsWith(new String(EscPosCommands.RESET_PRINTER, StandardCharsets.ISO_8859_1)));
        // The printer is reached through the app's billingHelper field, the same object the
        // receipt screen prints with.
        assertTrue(printed, printed.contains("Demo Store\nThank you - Terima kasih\n"));

        // Turning the switch on shows the cash drawer controls, and its button becomes reachable.
        activity.findViewById(R.id.swCashDrawer).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.llCashDrawer).getVisibility());
        activity.findViewById(R.id.btnCashDrawer).performClick();
        ShadowLooper.idleMainLooper();
        // The earlier read consumed the test print, so this read holds only the drawer pulse.
        assertEquals(new String(EscPosCommands.CASH_DRAWER_PULSE, StandardCharsets.ISO_8859_1), written(activity.app.billingHelper));
    }

    @Test
    public void testPrintOnAnUnconnectedUsbPrinterSaysSo() {
        // The printer type is stored as "2" before opening, so the test print goes down the path
        // that reports an unconnected printer.
        new SettingDao(context).setPrinterType("2");
        VStgPrt activity = open();
        activity.findViewById(R.id.btnTest).performClick();
        assertEquals("Printer not connected.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void refreshingOnADeviceWithoutBluetoothStartsNoScan() {
        // With Bluetooth reported as unsupported, refresh starts no scan and the loading spinner
        // stays hidden.
        ShadowBluetoothAdapter.setIsBluetoothSupported(false);
        VStgPrt activity = open();
        activity.findViewById(R.id.btnRefresh).performClick();
        assertEquals(View.GONE, activity.findViewById(R.id.pbLoading).getVisibility());
    }
}
