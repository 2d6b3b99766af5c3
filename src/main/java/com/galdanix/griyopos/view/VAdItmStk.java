/*
 * Shows one item's details and stock, lets permitted users raise or lower its stock through a
 * dialog, and prints a price label with the item's name, prices and barcode. onCreate loads the
 * item and the user's permissions and wires the buttons. It then either connects the App-wide
 * Bluetooth printer (printer type "1") or asks for USB access, and usbPermissionReceiver opens the
 * connection that USB printing later uses. Printing renders the on-screen label layout to a bitmap
 * and saves it as Price.jpg. A background task then prints that file over Bluetooth, or a worker
 * thread reads it back, turns it into ESC/POS 24-dot stripes and bulk-writes them to the USB
 * endpoint. Stock changes go through StockStore, and the activity then restarts with the same
 * intent so every view reloads.
 */
package com.galdanix.griyopos.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.PendingIntent;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.galdanix.griyopos.R;
import com.galdanix.griyopos.model.HargaLain;
import com.galdanix.griyopos.model.Item;
import com.galdanix.griyopos.model.ItemMaterial;
import com.galdanix.griyopos.model.ItemUnitDetail;
import com.galdanix.griyopos.model.StockPurchase;
import com.galdanix.griyopos.model.User;
import com.galdanix.griyopos.model.UserPermission;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;
import com.journeyapps.barcodescanner.BarcodeEncoder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.BitSet;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import app.dao.ItemDao;
import dao.SettingDao;
import app.dao.StockStore;
import app.dao.UserDao;
import app.prefs.AppPreferences;
import app.prefs.NetworkUtil;
import app.prefs.StoragePaths;
import app.util.BluetoothPrinter;
import app.util.EscPosCommands;
import app.util.KeyboardUtils;
import app.util.LocaleFormatter;
import app.util.MediaStoreHelper;
import app.util.NumberUtils;
import app.util.PermissionHelper;

public class VAdItmStk extends AppCompatActivity {
    /**
     * Passed as the force flag to claimInterface, so the kernel driver is detached from the
     * printer interface if needed; connectAndPrint claims and prints only while this is non-null.
     */
    private static Boolean claimForce = true;
    HashMap<String, UsbDevice> deviceMap;
    Iterator<UsbDevice> deviceIterator;
    int deviceProtocol;
    /**
     * Application object that holds the shared billingHelper Bluetooth printer, so the connection
     * made in onCreate stays reachable after this activity restarts.
     */
    App app;
    ///////////////////////////////LAYOUT////////////////////////////////
    LinearLayout printLayout, stockLayout, barcodeLayout;
    TextView namaView, kodeView, hargaJualView, unitView, stockView;
    Button plusButton, minusButton, printButton;
    ImageView barcodeImage, barcodeImage2;
    TextView hargaPrintView, hargaLainPrintView, namaPrintView, barcodePrintView, barcodePrintView2, notStockView;
    /**
     * Pixel text size of tvBarcodePrint as first inflated. It is read before bindItemLabel changes
     * any sizes, so repeated label binds add their offsets to the same base instead of
     * compounding.
     */
    private float labelFontSize;
    ImageView itemImage;
    ///////////////////////////////REPOSITORY////////////////////////////////
    ItemDao itemRepository;
    StockStore stockRepository;
    SettingDao settingsRepository;
    ///////////////////////////////VARIABLE////////////////////////////////
    Item currentItem;
    private LocaleFormatter currencyFormatter;
    private double currentStock;
    private List<ItemMaterial> itemPrices = new ArrayList<>();
    private List<StockPurchase> itemStockList = new ArrayList<>();
    private List<ItemUnitDetail> itemDetails = new ArrayList<>();
    String itemId = "";
    String operation = "";
    String itemType = "";
    String itemGroupId = "";
    boolean printRequested = false;
    /**
     * Becomes true at the end of onCreate; onPlusClick and onMinusClick check it before setting
     * stockChanged.
     */
    boolean initialized = false;
    boolean stockChanged = false;
    /////////////////////////////////////////////////////////////////
    private boolean premiumEnabled = false;
    /**
     * Set on a Ctrl key press and cleared on the next key release; dispatchKeyEvent uses it to
     * detect Ctrl+Z.
     */
    private boolean ctrlKeyDown = false;

    private UsbManager usbManager;
    private UsbDevice usbDevice;
    private UsbInterface usbInterface;
    /**
     * Opened by usbPermissionReceiver once the user grants access; until then it is null and
     * connectAndPrint refuses to print.
     */
    private UsbDeviceConnection connection;
    /**
     * Endpoint 1 of interface 0, chosen in usbPermissionReceiver; all raster bytes are
     * bulk-written to it.
     */
    private UsbEndpoint usbEndpoint;
    private PendingIntent permissionIntent;

    private FrameLayout nativeFrame;
    ///////////////////////////////////////////////////////////////////////////////////
    //ESC-POS
    ///////////////////////////////////////////////////////////////////////////////////

    private static byte[] concatBytes(byte[] array1, byte... array2) {
        // Allocates one array for both lengths and copies array1, then array2 after it, e.g.
        // {0x1B} and {0x33, 24} give {0x1B, 0x33, 24}.
        byte[] result = new byte[array1.length + array2.length];
        System.arraycopy(array1, 0, result, 0, array1.length);
        System.arraycopy(array2, 0, result, array1.length, array2.length);
        return result;
    }

    /**
     * Draws the label layout at its current pixel size into an ARGB bitmap; Bitmap.createBitmap
     * throws if the layout has zero width or height, which printPrice catches and reports.
     */
    private Bitmap createPrintBitmap() {

        Bitmap bitmap = Bitmap.createBitmap(printLayout.getWidth(), printLayout.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        printLayout.draw(canvas);

        return bitmap;
    }

    /**
     * Flattens the bitmap to one bit per pixel in row-major order (index = row * width + column),
     * setting the bit for dark pixels. Brightness is 0.3R + 0.59G + 0.11B with alpha ignored; pure
     * red gives 76, below 127, so it prints black, while white gives 255 and stays blank.
     */
    private static BitSet toMonochromeBits(Bitmap bitmap) {
        BitSet bits = new BitSet(bitmap.getWidth() * bitmap.getHeight());
        int index = 0;
        for (int i = 0; i < bitmap.getHeight(); i++) {
            for (int j = 0; j < bitmap.getWidth(); j++) {
                int color = bitmap.getPixel(j, i);
                int R = (color & 0x00ff0000) >> 16;
                int G = (color & 0x0000ff00) >> 8;
                int B = color & 0x000000ff;
                int YUV = (int) (R * 0.3 + G * 0.59 + B * 0.11);
                bits.set(index, YUV < 127);
                index++;
            }
        }
        return bits;
    }

    /**
     * Reads Price.jpg back and narrows it to the printer's dot width: 576 for "80" paper,
     * otherwise 384. Wider images are scaled keeping the aspect ratio, e.g. 1000x500 on 80 mm
     * becomes 576x288 through 576 * 500 / 1000; narrower ones keep their size. A missing file or
     * any failure returns null, which callers treat as nothing to print or delete.
     */
    private Bitmap loadPriceBitmap() {
        Bitmap bitmap;
        try {
            File file = MediaStoreHelper.getStorageFile(MediaStoreHelper.getEmptyPath() + "Price.jpg");
            if (file.exists()) {
                Bitmap bImage = BitmapFactory.decodeFile(file.getAbsolutePath());
                int targetWidth;
                if(AppPreferences.getInstance(this).getPrinterPaper().contentEquals("80")){
                    targetWidth = 576;
                }else{
                    targetWidth = 384;
                }

                int width=bImage.getWidth();
                int height=bImage.getHeight();
                int newheight;
                int newwidth;
                if(width>targetWidth){
                    newheight=(targetWidth)*height/width;
                    newwidth=targetWidth;
                }else{
                    newheight=height;
                    newwidth=width;
                }
                bitmap =  Bitmap.createScaledBitmap(bImage, newwidth, newheight, false);
            }

            else{
                bitmap = null;
            }
        } catch (Exception ex) {
            bitmap = null;
        }
        return bitmap;
    }

    /**
     * Loads the photo Product_<id>.jpg. An item without an id uses the id after
     * itemRepository.maxId(), e.g. max 41 gives Product_42.jpg, the same name deleteImage builds.
     * A missing file returns null; any exception also shows a toast and returns null.
     */
    private Bitmap loadProductBitmap() {
        Bitmap bitmap;
        try {
            String itemCode = itemId;
            if(NumberUtils.isEmpty(itemCode)) {
                itemCode = String.valueOf(NumberUtils.parseIntSafe(itemRepository.maxId()) + 1);
            }

            File file = MediaStoreHelper.getStorageFile(MediaStoreHelper.getEmptyPath() + "Product_" + itemCode + ".jpg");
            if (file.exists()) {
                bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
            }else{
                bitmap = null;
            }
        } catch (Exception ex) {
            bitmap = null;
            Toast.makeText(getApplicationContext(), "Error File " + ex.getMessage(), Toast.LENGTH_SHORT).show();
        }
        return bitmap;
    }

    /**
     * Picks a USB device and asks the user for access to it; the answer arrives asynchronously in
     * usbPermissionReceiver, which opens the connection, so nothing is usable when this returns.
     */
    private void requestUsbPermission() {

        usbManager = (UsbManager) getSystemService(Context.USB_SERVICE);

        ///////////////////////////////////////////////////////////
        ////////////PRINTER//////////////////////////////
        ///////////////////////////////////////////////////////////
        //  Fill device list.
        deviceMap = usbManager.getDeviceList();
        // Iterate.
        deviceIterator = deviceMap.values().iterator();

        while (deviceIterator.hasNext()) {
            try {
                UsbDevice usbDeviceTmp = deviceIterator.next();
                //  If needed, get device protocol.
                deviceProtocol = usbDeviceTmp.getDeviceProtocol();
                // Each pass overwrites usbDevice, so with several devices attached the one the
                // map's iterator yields last is the one requested.
                usbDevice = usbDeviceTmp;

            } catch (Exception ex) {
                Toast.makeText(this, ex.getMessage(), Toast.LENGTH_SHORT).show();

            }
        }

        // With no device attached no receiver is registered and connection stays null, so a USB
        // print reports that the printer is not connected.
        if (usbDevice != null) {

            try {
                // The PendingIntent must be mutable so the system can add the device and
                // permission extras to the broadcast it sends back; the package keeps it inside
                // this app.
                permissionIntent = PendingIntent.getBroadcast(this, 0, new Intent("com.galdanix.griyopos.USB_PERMISSION").setPackage(getPackageName()), PendingIntent.FLAG_MUTABLE);

                IntentFilter filter = new IntentFilter("com.galdanix.griyopos.USB_PERMISSION");
                // From Android 13 a receiver for a non-system broadcast needs an export flag;
                // RECEIVER_NOT_EXPORTED limits it to broadcasts from this app.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    registerReceiver(usbPermissionReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
                } else {
                    registerReceiver(usbPermissionReceiver, filter);
                }
                // Shows the system prompt, or answers at once if access is already held; either
                // way the result comes back through permissionIntent to usbPermissionReceiver.
                usbManager.requestPermission(usbDevice, permissionIntent);
            } catch (Exception ex) {

            }
        }

    }


    /**
     * Handles the USB permission answer. On a grant it takes interface 0 and its endpoint 1 from
     * the granted device and opens a connection, filling the fields that connectAndPrint and
     * printBitmap use; on a denial it only shows a toast.
     */
    final BroadcastReceiver usbPermissionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.galdanix.griyopos.USB_PERMISSION".equals(action)) {
                synchronized (this) {
                    // "device" and "permission" are the string values of UsbManager.EXTRA_DEVICE
                    // and EXTRA_PERMISSION_GRANTED; a missing permission extra counts as denied.
                    UsbDevice device = intent.getParcelableExtra((String) "device");

                    if (intent.getBooleanExtra("permission", false)) {
                        // A grant that carries no device leaves the interface, endpoint and
                        // connection null.
                        if (device != null) {
                            usbInterface = device.getInterface(0);
                            usbEndpoint = usbInterface.getEndpoint(1);

                            connection = usbManager.openDevice(device);

                        }
                    } else {
                        Toast.makeText(context, "PERMISSION DENIED FOR THIS DEVICE", Toast.LENGTH_SHORT)
                                .show();
                    }
                }
            }
        }
    };

    // A ResultLauncher object whose callback method is invoked when the "other" activity returns.
    ActivityResultLauncher<Intent> resultLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
            result -> onResultReturned(result)
    );

    /**
     * Whatever the launched activity returns, the screen is rebuilt by restarting with the same
     * intent so the item reloads.
     */
    private void onResultReturned(ActivityResult result) {
        restartActivity();
    }

    /**
     * Print button flow. Offline printing is blocked unless premium; Bluetooth printers must have
     * Bluetooth on; storage permission is then requested, and printing runs only if it is held. An
     * exception from the connectivity check is swallowed and printing continues.
     */
    private void onPrintClick(View v) {
        try{
            if(!NetworkUtil.isConnected(getApplicationContext()) && !premiumEnabled) {
                Toast.makeText(getApplicationContext(), getApplicationContext().getString(R.string.tidak_ada_internet_premium), Toast.LENGTH_SHORT).show();
                return;
            }
        }catch (Exception e){}

        // Printer type "1" is the Bluetooth printer in app.billingHelper; any other value uses the
        // USB connection.
        if(settingsRepository.getPrinterType().equals("1")) {
            // With Bluetooth off, the user is asked to enable it and this click ends, so printing
            // needs another tap. On Android 12 and later the request is launched only if
            // BLUETOOTH_CONNECT is already granted; otherwise nothing visible happens.
            if(!app.billingHelper.isBluetoothEnabled()){
                Intent turnOn = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.BLUETOOTH_CONNECT) == PackageManager.PERMISSION_GRANTED) {
                        startActivity(turnOn);
                    }
                } else {
                    startActivity(turnOn);
                }
                return;
            }
        }

        // printPrice runs only when hasStoragePermission is true immediately after the request
        // call.
        PermissionHelper.requestStoragePermission(this);
        if (PermissionHelper.hasStoragePermission(this)){
            printPrice();
        }
    }

    /**
     * Opens the increase-stock dialog for the loaded item; stockChanged is set here only once
     * onCreate has finished.
     */
    private void onPlusClick(View v){
        if(initialized)
            stockChanged = true;

        showStockDialog(currentItem, "plus");
    }

    /**
     * Same as onPlusClick, but opens the decrease-stock dialog.
     */
    private void onMinusClick(View v){
        if(initialized)
            stockChanged = true;

        showStockDialog(currentItem, "minus");
    }

    //////////////////////////////////////////////////////////////////////////////
    // Event handler konfirmasi stok: tutup keyboard dan dismiss dialog
    private void onStockCancel(EditText editText, DialogInterface dialogInterface, int which) {
        KeyboardUtils.hideKeyboard(getApplicationContext(), editText);
        dialogInterface.dismiss();
    }

    private void showKeyboard(EditText editText) {
        KeyboardUtils.showKeyboard(getApplicationContext(), editText);
    }

    ////////////////////////////////////////////////////////////////////////////
    // Fungsi print
    ////////////////////////////////////////////////////////////////////////////
    private void printPrice() {
        // Refreshes the label views from currentItem before the layout is captured, so the bitmap
        // shows the current name, price and barcode.
        bindItemLabel();
        Bitmap bitmap;
        try {
            bitmap = createPrintBitmap();
        } catch (Exception ex) {
            Toast.makeText(this, ex.getMessage(), Toast.LENGTH_SHORT).show();
            return;
        }
        // Removes any earlier Price.jpg before this label is saved under that name.
        deleteImage("2");
        String nama = "Price.jpg";
        File file = MediaStoreHelper.getStorageFile(MediaStoreHelper.getEmptyPath() + nama);

        try {
            // Price.jpg hands the label from rendering to printing: both printer paths read this
            // file, not the bitmap in memory.
            if(MediaStoreHelper.requiresScopedStorage()) {
                try {
                    ContentResolver resolver = getContentResolver();
                    ContentValues values = MediaStoreHelper.jpgValues(MediaStoreHelper.getEmptyPath() + nama);
                    // IS_PENDING hides the entry from other apps while the JPEG is written; it is
                    // cleared after the stream closes so the finished image becomes visible.
                    values.put(MediaStore.Images.Media.IS_PENDING, true);

                    Uri uri = resolver.insert(MediaStoreHelper.getImagesUri(), values);
                    if (uri != null) {
                        OutputStream outputStream = getContentResolver().openOutputStream(uri);
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
                        outputStream.close();

                        values.put(MediaStore.Images.Media.IS_PENDING, false);
                        resolver.update(uri, values, null, null);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }else{
                // On older storage the file is rewritten in place. Failures in either branch are
                // swallowed, and printing still goes ahead with whatever file exists.
                if (file.exists()) file.delete();
                FileOutputStream fos = new FileOutputStream(file);
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                fos.flush();
                fos.close();
            }
        } catch (Exception e) {

        }

        // Bluetooth printing runs in a background task; USB printing uses the connection and
        // interface opened by usbPermissionReceiver, which are null if access was never granted.
        if(settingsRepository.getPrinterType().equals("1")){
            new ResetCacheTask().execute();
        }else {
            connectAndPrint(connection, usbInterface);
        }

    }

    /**
     * Non-static inner task so it can reach app.billingHelper; the lint warning about holding the
     * activity is suppressed.
     */
    @SuppressLint("StaticFieldLeak")
    private class ResetCacheTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                    // This runs on a background thread. A failed print of Price.jpg (a result above 0)
                    // is retried once on a new app.billingHelper; otherwise it is left as is.
                    if (app.billingHelper.printPriceImage() > 0) {
                        app.billingHelper.disconnect();
                        app.billingHelper = new BluetoothPrinter(getApplicationContext());
                        app.billingHelper.printPriceImage();
                    }
            } catch (Exception ex) {

            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

        }
    }

    /**
     * Sends the bitmap as ESC/POS bit-image stripes 24 dots high. Each stripe starts with ESC *
     * plus mode 0x21 and width bytes nL = width % 256, nH = width / 256 (width 384 gives 128 and
     * 1). It then carries 3 bytes per column, top dot in the high bit, and a line feed. Line
     * spacing is 24 dots so stripes join without gaps, then back to 30 before the feeds and cut.
     * Any exception silently ends the job, possibly mid-label.
     */
    private void printBitmap(Bitmap bitmap, UsbDeviceConnection connection, UsbEndpoint ep) {
        byte[] ESC_CHAR = {0x1B};
        byte[] SELECT_BIT_IMAGE_MODE = concatBytes(ESC_CHAR, new byte[]{0x2A});
        byte[] SET_LINE_SPACE_24 = concatBytes(ESC_CHAR, new byte[]{0x33, 24});
        byte[] SET_LINE_SPACE_30 = concatBytes(ESC_CHAR, new byte[]{0x33, 30});
        byte[] LINE_FEED = {0x0A};
        try {

            BitSet dots = toMonochromeBits(bitmap);
            byte[] slice = concatBytes(SELECT_BIT_IMAGE_MODE, new byte[]{
                    0x21,
                    (byte) (bitmap.getWidth() % 256),
                    (byte) (bitmap.getWidth() / 256)
            });
            // ESC @ resets the printer to its defaults before the image.
            bulkWrite(connection, ep, new byte[]{0x1B, 0x40});
            bulkWrite(connection, ep, SET_LINE_SPACE_24);
            // y steps by 24, so each pass sends one stripe; a 100-dot-high image takes five
            // stripes (y = 0, 24, 48, 72, 96), the last mostly blank.
            for (int y = 0; y < bitmap.getHeight(); y += 24) {
                bulkWrite(connection, ep, slice);
                byte[] row = new byte[3 * bitmap.getWidth()];
                int index = 0;
                for (int x = 0; x < bitmap.getWidth(); ++x) {

                    for (int k = 0; k < 3; ++k) {
                        byte v = 0;
                        for (int b = 0; b < 8; b++) {
                            // Byte k of a column covers dot rows (y/8 + k) * 8 to +7, and bit b is
                            // the row offset b within it; for the stripe at y = 24, k = 0..2 reads
                            // rows 24 to 47.
                            int yv = y / 8 + k;
                            int i = (yv * 8 + b) * bitmap.getWidth() + x;
                            // Indexes past the image, which occur in the last stripe when the
                            // height is not a multiple of 24, fall at or beyond BitSet.length()
                            // and read as white.
                            boolean v0 = i < dots.length() && dots.get(i);
                            v |= (byte) ((v0 ? 1 : 0) << (7 - b));
                        }
                        row[index + k] = v;
                    }
                    index += 3;
                }
                bulkWrite(connection, ep, row);
                bulkWrite(connection, ep, LINE_FEED);
            }

            bulkWrite(connection, ep, SET_LINE_SPACE_30);

            // Long-label mode feeds 3, 2, 1 or no lines for margin settings "1", "2", "3" or
            // anything else; normal mode feeds four lines before the cut.
            if(AppPreferences.getInstance(this).isPrt2Long()) {
                // Feed extra lines according to the configured margin
                String tabMargin = AppPreferences.getInstance(this).getPrt2LongMargin();
                switch (tabMargin) {
                    case "1":
                        bulkWrite(connection, ep, EscPosCommands.LINE_FEED);
                        bulkWrite(connection, ep, EscPosCommands.LINE_FEED);
                        bulkWrite(connection, ep, EscPosCommands.LINE_FEED);
                        break;
                    case "2":
                        bulkWrite(connection, ep, EscPosCommands.LINE_FEED);
                        bulkWrite(connection, ep, EscPosCommands.LINE_FEED);
                        break;
                    case "3":
                        bulkWrite(connection, ep, EscPosCommands.LINE_FEED);
                        break;
                    default:
                }
            }else{
                bulkWrite(connection, ep, EscPosCommands.LINE_FEED);
                bulkWrite(connection, ep, EscPosCommands.LINE_FEED);
                bulkWrite(connection, ep, EscPosCommands.LINE_FEED);
                bulkWrite(connection, ep, EscPosCommands.LINE_FEED);
            }
            bulkWrite(connection, ep, EscPosCommands.CUT_PAPER_FEED);

        } catch (Exception ex) {

        }
    }

    /**
     * Checks that the interface and connection exist; the three toasts differ only in their
     * trailing dots, which shows which check failed. It then claims the interface and prints on a
     * new thread, because bulkWrite waits with no timeout. The endpoint comes from the usbEndpoint
     * field, and the image is re-read from Price.jpg; if that returns null nothing is sent.
     */
    private void connectAndPrint(UsbDeviceConnection connection, UsbInterface usbInterface) {

        if (usbInterface == null) {
            Toast.makeText(this, "Printer not connected.", Toast.LENGTH_SHORT).show();
        } else if (connection == null) {
            Toast.makeText(this, "Printer not connected..", Toast.LENGTH_SHORT).show();
        } else if (claimForce != null) {
            connection.claimInterface(usbInterface, claimForce);

            new Thread(new Runnable() {
                @Override
                public void run() {
                    Bitmap offset = loadPriceBitmap();
                    if(offset != null){
                        printBitmap(offset, connection, usbEndpoint);
                    }
                }
            }).start();
        } else {
            Toast.makeText(this, "Printer not connected...", Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Loads the item with its stock info and fills the detail views. Items whose is_stok is not
     * "1" hide the stock block; tracked ones hide the not-stocked note. The shown stock, which the
     * stock dialog later reads back, comes from the item's stok_kulakan; the label is bound only
     * when the barcode is not blank.
     */
    private void loadItem() {
        Item item = itemRepository.findByIdWithStockInfo(itemId);
        currentItem = item;
        currentStock = stockRepository.getTotalStock(itemId);
        itemType = item.getJenis_item();
        itemGroupId = item.getId_group_item();

        if (currentItem.getIs_stok().equals("1")) {
            notStockView.setVisibility(android.view.View.GONE);
        }else{
            stockLayout.setVisibility(android.view.View.GONE);
        }

        // A unit abbreviation such as "kg" appears as " (kg) " beside the name; an empty one hides
        // the view.
        if (item.getUnit_singkatan().equals("")) {
            unitView.setVisibility(android.view.View.GONE);
        } else {
            unitView.setText(" (" + item.getUnit_singkatan() + ") ");
        }

        kodeView.setText(item.getKode());
        namaView.setText(item.getNama());
        hargaJualView.setText(currencyFormatter.formatCurrency(NumberUtils.parseDoubleSafe(item.getHarga())));
        stockView.setText(String.valueOf(item.getStok_kulakan()));
        itemStockList = stockRepository.getInStock(itemId);

        if(item.getBarcode().trim().equals("")){
            barcodeLayout.setVisibility(View.GONE);
        }else{
            bindItemLabel();
        }

        if (NumberUtils.isEmpty(item.getKode())) {
            kodeView.setVisibility(android.view.View.GONE);
        }
    }

    /**
     * Fills the off-screen print label from currentItem: barcode images and text, the name with an
     * optional code, the price with pixel sizes scaled for paper width, and optional alternative
     * prices. Does nothing before an item is loaded.
     */
    private void bindItemLabel() {
        if(currentItem == null) return;

        barcodePrintView2.setVisibility(View.GONE);
        barcodeImage2.setMaxHeight(8);

        if(!currentItem.getBarcode().equals("")) {
            barcodePrintView.setVisibility(View.VISIBLE);
            barcodeImage.setMaxHeight(0);

            barcodePrintView2.setVisibility(View.VISIBLE);
            barcodeImage2.setMaxHeight(0);

            String barcodeText = currentItem.getBarcode();
            barcodePrintView.setText(barcodeText);
            barcodePrintView2.setText(barcodeText);

            // The format follows the text length, EAN_13 unless listed: 7 to 9, 11 or 15
            // characters give CODABAR, 10 gives ITF, 12 gives UPC_A, 14 or 16 give CODE_128. Any
            // letter forces CODE_128, so "AB12" encodes as CODE_128 while "1234567890123" stays
            // EAN_13.
            BarcodeFormat barcodeformat = BarcodeFormat.EAN_13;
            switch(barcodeText.length()){
                case 7:
                case 8:
                case 9:
                    barcodeformat = BarcodeFormat.CODABAR;
                    break;
                case 10:
                    barcodeformat = BarcodeFormat.ITF;
                    break;
                case 11:
                case 15:
                    barcodeformat = BarcodeFormat.CODABAR;
                    break;
                case 12:
                    barcodeformat = BarcodeFormat.UPC_A;
                    break;
                case 14:
                case 16:
                    barcodeformat = BarcodeFormat.CODE_128;
                    break;
            }
            if(barcodeText.matches(".*[a-zA-Z]+.*")){
                barcodeformat = BarcodeFormat.CODE_128;
            }

            MultiFormatWriter writer = new MultiFormatWriter();
            try {
                // Encodes at 600x200 and shows the same bitmap in both image views. Text the
                // chosen format rejects, e.g. a 5-digit text that falls to the EAN_13 default,
                // throws and leaves the previous images in place.
                BitMatrix bitMatrix = writer.encode(barcodeText, barcodeformat, 600, 200);
                BarcodeEncoder barcodeEncoder = new BarcodeEncoder();
                Bitmap barcodeBitmap = barcodeEncoder.createBitmap(bitMatrix);
                barcodeImage.setImageBitmap(barcodeBitmap);
                barcodeImage2.setImageBitmap(barcodeBitmap);
            } catch (Exception e) {

            }

        }else{
            barcodePrintView.setVisibility(View.GONE);
            barcodeImage.setVisibility(View.GONE);
        }

        String itemName = currentItem.getNama() ;

        // With the use-code setting at "1" and a non-empty code, the name reads e.g. "Sugar -
        // S01".
        if( settingsRepository.getItemUseCode().equals("1")) {
            if(!NumberUtils.isEmpty(currentItem.getKode()))
                itemName = itemName + " - " + currentItem.getKode();
        }

        // All four print sizes are pixel offsets added to barcodePrintView's text size as the
        // layout gives it.
        float fontSize = labelFontSize;
        float deltaNamaHarga;
        float deltaHargaLain;
        float deltaBarcode;
        // With a 30 px base, 80 mm paper gives name 36, price 33, and other prices and barcode
        // text 30; other paper gives 44, 40, 34 and 34.
        if(AppPreferences.getInstance(this).getPrinterPaper().contentEquals("80")){
            deltaNamaHarga = 6;
            deltaHargaLain = 3;
            deltaBarcode = 0;
        }else{
            deltaNamaHarga = 14;
            deltaHargaLain = 10;
            deltaBarcode = 4;
        }
        namaPrintView.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize + deltaNamaHarga);
        hargaPrintView.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize + deltaHargaLain);
        hargaLainPrintView.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize + deltaBarcode);
        barcodePrintView.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize + deltaBarcode);
        namaPrintView.setText(itemName.trim());

        hargaPrintView.setText(currencyFormatter.formatCurrency(NumberUtils.parseDoubleSafe(currentItem.getHarga())));

        hargaLainPrintView.setVisibility(View.VISIBLE);
        // Alternative prices are built only for items that allow price changes and only with
        // premium access; without premium the view stays visible with its current text.
        if(currentItem.getIs_allow_change_price().equals("1")) {
            if (premiumEnabled) {
                try {
                    Gson gson = new Gson();
                    String rawData = currentItem.getHarga_lain();
                    Type collType = new TypeToken<List<HargaLain>>() {
                    }.getType();
                    // harga_lain holds a JSON array of HargaLain. The label joins name:price pairs
                    // with two spaces, e.g. "A:1,000  B:900", and is rewritten after each pair. An
                    // empty array leaves the text untouched; null or malformed JSON lands in the
                    // catch with the same result.
                    List<HargaLain> list = gson.fromJson(rawData, collType);
                    String label = "";
                    for (int i = 0; i < list.size(); i++) {
                        HargaLain item1 = list.get(i);
                        label += item1.getNama() + ":" + currencyFormatter.formatCurrency(NumberUtils.parseDoubleSafe(item1.getHarga()));
                        if (i < list.size() - 1) {
                            label += "  ";
                        }
                        hargaLainPrintView.setText(label);
                    }
                } catch (Exception ex) {

                }
            }
        }else {
            hargaLainPrintView.setVisibility(View.GONE);
        }
    }


    /**
     * Reads the in-stock purchase list again, then attaches the print, plus and minus handlers.
     */
    @SuppressLint("ClickableViewAccessibility")
    private void setupListeners() {
        itemStockList = stockRepository.getInStock(itemId);
        printButton.setOnClickListener(v -> onPrintClick(v));
        plusButton.setOnClickListener(v -> onPlusClick(v));
        minusButton.setOnClickListener(v -> onMinusClick(v));
    }

    /**
     * Applies the saved language to the activity's resources, the application's resources and the
     * JVM default locale. Strings fetched through getApplicationContext() then match the activity,
     * and running it before setContentView makes the layout inflate in that language.
     */
    private void applyLocale() {
        String languageToLoad = AppPreferences.getInstance(getApplicationContext()).getLang();
        android.content.res.Configuration config = getResources().getConfiguration();
        Locale locale = new Locale(languageToLoad);
        Locale.setDefault(locale);
        config.locale = locale;
        getResources().updateConfiguration(config, getResources().getDisplayMetrics());

        Resources res = getApplicationContext().getResources();
        DisplayMetrics dm = res.getDisplayMetrics();
        res.updateConfiguration(config, dm);
    }

    /**
     * Startup order matters: locale before the layout, views before labelFontSize is read,
     * repositories before loadItem, and printer setup last.
     */
    @SuppressLint("ClickableViewAccessibility")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        applyLocale();
        setContentView(R.layout.item_view_stock);


        nativeFrame = findViewById(R.id.native_frame);
        printLayout = findViewById(R.id.llPrintHarga);
        stockLayout = findViewById(R.id.llStockItem);
        barcodeLayout = findViewById(R.id.llBarcode);
        namaView = findViewById(R.id.tvNama);
        kodeView = findViewById(R.id.tvKode);
        hargaJualView = findViewById(R.id.tvHargaJual);
        unitView = findViewById(R.id.tvUnit);
        stockView = findViewById(R.id.tvStock);
        notStockView = findViewById(R.id.tvNotStock);
        barcodeImage = findViewById(R.id.imgBarcode);
        barcodeImage2 = findViewById(R.id.imgBarcode2);
        hargaPrintView = findViewById(R.id.tvHargaPrint);
        hargaLainPrintView = findViewById(R.id.tvHargaLainPrint);
        namaPrintView = findViewById(R.id.tvNamaPrint);
        barcodePrintView = findViewById(R.id.tvBarcodePrint);
        labelFontSize = barcodePrintView.getTextSize();
        barcodePrintView2 = findViewById(R.id.tvBarcodePrint2);
        itemImage  = findViewById(R.id.imgItem);
        printButton= findViewById(R.id.btnPrint);
        plusButton = findViewById(R.id.btnStockPlus);
        minusButton= findViewById(R.id.btnStockMinus);
        setTitle(getString(R.string.item) + " - " + getString(R.string.stock));

        currencyFormatter = new LocaleFormatter(getApplicationContext());
        premiumEnabled = AppPreferences.getInstance(getApplicationContext()).canAccessAll();
        // Hide increase/decrease stock buttons based on user permission
        if(!AppPreferences.getInstance(getApplicationContext()).loadUser().getIsAdmin().equals("1")){
            User userModel = new UserDao(getApplicationContext()).findById(AppPreferences.getInstance(getApplicationContext()).loadUser().getUserId());
            Gson gson = new Gson();
            Type itemType = new TypeToken<UserPermission>(){}.getType();
            UserPermission userPermissionModel = gson.fromJson(userModel.getPermission(), itemType);
            if(userPermissionModel == null)
                userPermissionModel = new UserPermission();

            if(!userPermissionModel.getAllow_increase_stock().equals("1")) {
                plusButton.setVisibility(View.GONE);
            }

            if(!userPermissionModel.getAllow_decrease_stock().equals("1")) {

                minusButton.setVisibility(View.GONE);
            }
        }

        app = ((App)getApplication());
        stockRepository = new StockStore(getApplicationContext());

        settingsRepository = new SettingDao(getApplicationContext());
        itemRepository = new ItemDao(getApplicationContext());

        operation = getIntent().getStringExtra("operasi");
        itemId = getIntent().getStringExtra("id_obj");
        try {
            // A non-empty "barcode" extra turns on the item-barcode and external-barcode settings
            // in SettingDao; failures are ignored.
            if (!NumberUtils.isEmpty(getIntent().getStringExtra("barcode"))) {
                settingsRepository.setItemUseBarcode("1");
                settingsRepository.setTrxUseExtBarcode("1");
            }
        }catch (Exception ex){}

        // Fetched here and again inside loadItem, which also reads the stock totals and fills the
        // views.
        currentItem = itemRepository.findByIdWithStockInfo(itemId);
        loadItem();
        setupListeners();

        refreshItemImage();

        // Bluetooth printers reuse the App-wide helper, creating it on first use, and connect now;
        // for USB only permission is requested here, and the connection opens later in
        // usbPermissionReceiver.
        if(settingsRepository.getPrinterType().equals("1")){

            if(app.billingHelper == null)
                app.billingHelper = new BluetoothPrinter(getApplicationContext());

            app.billingHelper.connect2();
        }else {
            requestUsbPermission();
        }
        // Mark initialization complete to allow interactions to set stockChanged.
        initialized = true;
    }


    /**
     * Timeout 0 makes bulkTransfer wait until the transfer completes, which is why USB printing
     * runs off the main thread.
     */
    private void bulkWrite(UsbDeviceConnection connection, UsbEndpoint ep, byte[] bytes) {
        connection.bulkTransfer(ep, bytes, bytes.length, 0);
    }

    /**
     * Deletes the product photo for argument "1", or Price.jpg for any other argument, but only if
     * that image currently loads. Under scoped storage the MediaStore entry is deleted directly;
     * if that throws, the user is asked to confirm through createDeleteRequest with request code
     * 9. Otherwise the file under StoragePaths.imagesDir is removed. On success the photo view is
     * refreshed and RESULT_OK is set.
     */
    private void deleteImage(String imageType){
        String filename;
        Bitmap bitmap;
        if(imageType == "1"){
            String itemCode = itemId;
            if(NumberUtils.isEmpty(itemCode)) {
                itemCode = String.valueOf(NumberUtils.parseIntSafe(itemRepository.maxId()) + 1);
            }
            filename = MediaStoreHelper.getEmptyPath() + "Product_" + itemCode + ".jpg";
            bitmap = loadProductBitmap();
        } else{
            filename = MediaStoreHelper.getEmptyPath() + "Price.jpg";
            bitmap = loadPriceBitmap();
        }

        if(bitmap == null)
            return;

        try {
            if (MediaStoreHelper.requiresScopedStorage()) {
                ContentResolver resolver = getContentResolver();
                // Without a matching MediaStore entry nothing is deleted and no result is set.
                Uri uri = MediaStoreHelper.findImageUri(getApplicationContext(), filename);
                if (uri == null)
                    return;

                try{
                    resolver.delete(uri, null, null);
                    MediaStoreHelper.scanPicturesDir(getApplicationContext());
                    refreshItemImage();
                    setResult(Activity.RESULT_OK);
                    return;
                }catch (Exception ex) {

                    List<Uri> uriList = new ArrayList<>();
                    uriList.add(uri);
                    PendingIntent pendingIntent = MediaStore.createDeleteRequest(resolver, uriList);
                    try {
                        startIntentSenderForResult(pendingIntent.getIntentSender(), 9, new Intent(), 0, 0, 0);
                    } catch (IntentSender.SendIntentException e) {
                        e.printStackTrace();
                    }
                }
            }else{
                String path = StoragePaths.imagesDir;
                File directory = new File(path);
                if (!directory.exists())
                    directory.mkdirs();
                File file = new File(path + filename);
                if (file.exists()) file.delete();
            }

            refreshItemImage();

            setResult(Activity.RESULT_OK);
        } catch (Exception ex) {
            Toast.makeText(getApplicationContext(), ex.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Finishes and relaunches with the same intent, keeping the operasi and id_obj extras.
     * Transitions are disabled so it looks like an in-place refresh of the item.
     */
    public void restartActivity(){
        Intent restartIntent = getIntent();
        overridePendingTransition(0, 0);
        restartIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        finish();

        overridePendingTransition(0, 0);
        startActivity(restartIntent);
    }

    /**
     * Shows the item photo when Product_<id>.jpg loads, otherwise a grey-tinted placeholder icon;
     * an exception leaves the image as it was.
     */
    void refreshItemImage(){
        try {
            Bitmap bitmap = loadProductBitmap();
            if(bitmap != null) {
                itemImage.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                itemImage.setImageBitmap(bitmap);
                itemImage.setColorFilter(null); // Clear any color filter
            }else{
                itemImage.setImageResource(R.drawable.gift_outline);
                itemImage.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                itemImage.setColorFilter(Color.GRAY); // Apply color filter to the image
            }
        } catch (Exception ex) {

        }
    }

    /**
     * Asks for a quantity to add (tipe "plus") or remove (any other value). The preview starts
     * from the number in stockView, clamped to 0, and an empty entry counts as 0. With an item, OK
     * opens a yes/no confirmation, and yes writes the change and restarts; with a null item the
     * number is copied into stockView instead.
     */
    public void showStockDialog(Item item, String tipe) {
        // mark that the user initiated a stock change dialog
        stockChanged = true;
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        String title;
        View viewInflated = getLayoutInflater().inflate(R.layout.dialog_input_stock, null);
        final EditText etJumlah = (EditText) viewInflated.findViewById(R.id.etJumlah);
        final TextView tvTotalStock = (TextView) viewInflated.findViewById(R.id.tvTotalStock);
        etJumlah.setText("0");
        if(tipe.equals("plus")) {
            title = getString(R.string.increase_stock);
            etJumlah.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.font_black_primary));
        }else {
            title = getString(R.string.decrease_stock);
            etJumlah.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.colorAccent));
        }
        double totalStock = NumberUtils.parseDoubleSafe(stockView.getText().toString());
        if(totalStock < 0){
            totalStock = 0;
        }
        tvTotalStock.setText(NumberUtils.roundToString(totalStock, 3));

        etJumlah.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                try {
                    double customValue = NumberUtils.parseDoubleSafe(etJumlah.getText().toString());
                    double totalStock = NumberUtils.parseDoubleSafe(stockView.getText().toString());
                    // Preview only: with 10 shown, input 5 gives 15 for plus, while input 12 for
                    // minus gives -2, shown as 0.
                    if (tipe.equals("plus")) {
                        totalStock += customValue;
                    } else {
                        totalStock -= customValue;
                    }
                    if (totalStock < 0) {
                        totalStock = 0;
                    }
                    tvTotalStock.setText(NumberUtils.roundToString(totalStock, 3));
                }catch (Exception ex){

                }
            }
        });
        alert.setView(viewInflated);
        alert.setTitle(title);
        alert.setNegativeButton(android.R.string.cancel, (dialog, which) -> onStockCancel(etJumlah, dialog, which));

        alert.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {


            @Override
            public void onClick(DialogInterface dialog, int which) {
                if(etJumlah.getText().toString().contentEquals("")){
                        etJumlah.setText("0");
                }
                if(item == null) {
                    stockView.setText(etJumlah.getText().toString());
                }else{
                        AlertDialog.Builder confirm = new AlertDialog.Builder(VAdItmStk.this);
                        confirm.setMessage(getResources().getString(R.string.are_you_sure_update_data));
                        confirm.setIcon(android.R.drawable.ic_dialog_alert);
                        confirm.setNegativeButton(R.string.tidak, (d, w) -> onCancel(d, w));
                        confirm.setPositiveButton(R.string.ya, (d, w) -> applyStockChange(etJumlah, tipe, d, w));
                        confirm.show();

                        KeyboardUtils.hideKeyboard(getApplicationContext(), etJumlah);
                }

                dialog.dismiss();
            }

            // Writes through a fresh StockStore: plus adds the amount, minus deducts it with
            // deductStockLifo. RESULT_OK is set for the caller, then the activity restarts so
            // every view shows the new stock.
            private void applyStockChange(EditText etJumlah, String tipe, DialogInterface d, int s){
                        StockStore stockRepository = new StockStore(getApplicationContext());

                        double amount = NumberUtils.parseDoubleSafe(etJumlah.getText().toString());
                        if(tipe.equals("plus")) {
                            stockRepository.addStock(itemId, amount);
                        }else {
                            stockRepository.deductStockLifo(itemId, amount);
                        }
                        setResult(RESULT_OK);
                        restartActivity();
                        d.dismiss();
            }

            private static void onCancel(DialogInterface d, int s) {
                d.dismiss();
            }

        }).show();

        // Delayed by 100 ms so the dialog is on screen and etJumlah can take focus before the
        // keyboard is requested.
        etJumlah.postDelayed(() -> showKeyboard(etJumlah), 100);
    }


    /**
     * Ctrl+Z acts as Back. A Ctrl press arms ctrlKeyDown and the next key release disarms it; if
     * that release is Z, onBackPressed runs and the event is consumed. Ctrl must still be held
     * when Z is released, because releasing Ctrl first clears the flag on Ctrl's own key-up.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        try {

            if (event.getAction() == KeyEvent.ACTION_UP && ctrlKeyDown) {
                ctrlKeyDown = false;
                if (event.getKeyCode() == KeyEvent.KEYCODE_Z) {
                    onBackPressed();
                    return true;
                }
                return super.dispatchKeyEvent(event);
            }

            if (event.getAction() == KeyEvent.ACTION_DOWN &&
                    (event.getKeyCode() == KeyEvent.KEYCODE_CTRL_LEFT || event.getKeyCode() == KeyEvent.KEYCODE_CTRL_RIGHT)) {
                ctrlKeyDown = true;
                return super.dispatchKeyEvent(event);
            }


        } catch (Exception ex) {

        }
        return super.dispatchKeyEvent(event);
    }

    ///////////////////////////////////////////////////////////////////////////////
    //MENU////////////////////////////////////////
    ///////////////////////////////////////////////////////////////////////////////

    @Override
    @SuppressLint("RestrictedApi")
    public boolean onCreateOptionsMenu(Menu menu) {
        // Shows the Up arrow in the action bar; no menu items are inflated.
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closing the printer connection also releases its claimed interface.
        if (connection != null) connection.close();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item){
        // The Up arrow behaves like Back; the event is still passed to the superclass.
        switch (item.getItemId()){
            case android.R.id.home:
                onBackPressed();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Request code 3 is matched, and both of its outcomes return without further action.
        switch (requestCode) {
            case 3:
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                } else {
                }
                return;
        }
    }


}
