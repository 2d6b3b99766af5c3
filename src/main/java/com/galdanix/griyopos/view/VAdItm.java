/*
 * Creates or edits one sale item: name, code, sell and buy price, profit, stock, unit, group,
 * barcode, discount, points flag and image, and prints a price label for it. onCreate finds the
 * views, applies settings and user permissions, loads a stored item through loadItem and
 * updatePrice, then bindListeners wires the controls; initialized turns on last, so only later
 * edits set dirty. saveItem builds an Item with buildItem and writes it through ItemDao and
 * StockStore. Sub-screens return through the launchers and either refresh one field or restart the
 * activity. Labels are drawn from the preview to Price.jpg and sent by Bluetooth or as USB raster
 * stripes.
 */
package com.galdanix.griyopos.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.IntentSender;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ImageDecoder;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.hardware.Camera;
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
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputLayout;
import com.galdanix.griyopos.R;
import com.galdanix.griyopos.model.HargaLain;
import com.galdanix.griyopos.model.Item;
import com.galdanix.griyopos.model.ItemGroup;
import com.galdanix.griyopos.model.ItemMaterial;
import com.galdanix.griyopos.model.ItemUnitDetail;
import com.galdanix.griyopos.model.MeasurementUnit;
import com.galdanix.griyopos.model.StockPurchase;
import com.galdanix.griyopos.model.User;
import com.galdanix.griyopos.model.UserPermission;

import app.adapter.UnitConversionAdapter2;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;
import androidx.activity.result.contract.ActivityResultContracts.StartActivityForResult;
import app.dao.GroupItemDao;
import app.dao.ItemDao;
import app.dao.ItemMaterialDao;
import dao.SettingDao;
import app.dao.StockStore;
import app.dao.UnitDao;
import app.dao.UnitVariantDao;
import app.dao.UserDao;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.journeyapps.barcodescanner.BarcodeEncoder;
import com.journeyapps.barcodescanner.ScanContract;
import com.journeyapps.barcodescanner.ScanOptions;
import com.journeyapps.barcodescanner.ScanIntentResult;
import app.prefs.AppPreferences;
import app.prefs.NetworkUtil;
import app.prefs.StoragePaths;
import app.util.BluetoothPrinter;
import app.util.CurrencyTextWatcher;
import app.util.EscPosCommands;
import app.util.KeyboardUtils;
import app.util.LocaleFormatter;
import app.util.MediaStoreHelper;
import app.util.NumberUtils;
import app.util.PermissionHelper;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.BitSet;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

public class VAdItm extends AppCompatActivity {
    /**
     * The price inputs hold locale-formatted text, so every calculation reads them through
     * formatter.cleanNumberString first and never parses the raw field text.
     */
    EditText nameInput, codeInput, sellPriceInput, basePriceInput, perNumPriceInput, profitInput, perNumProfitInput, stockInput,
            unitInput, groupInput, materialInput, discountInput, barcodeInput, descriptionInput, fixedProfitInput;
    RadioButton percentRadio, amountRadio;
    CheckBox allowPriceCheck, notStockCheck, fixedProfitCheck, notActiveCheck, poinCheck;
    /**
     * printNameText, printPriceText, printExtraPriceText and printBarcodeText are the label
     * preview that updateBarcodePreview fills from currentItem, not from the form.
     */
    TextView stockText, unitText, groupText, discountTypeText, extraPriceText, materialCountText,
            printNameText, printPriceText, printExtraPriceText, printBarcodeText;
    /**
     * Pixel text size that printBarcodeText has right after inflation; updateBarcodePreview adds
     * fixed offsets to it for every label text, so it is read once in onCreate before any size is
     * changed.
     */
    private float labelFontSize;
    MaterialButton materialButton;
    TextInputLayout basePriceLayout, codeLayout, stockLayout, perNumPriceLayout;
    LinearLayout saveLayout, perNumLayout, statLayout, printLayout, notActiveLayout, priceLayout,
            stockItemLayout, materialLayout, unitLayout, groupLayout, barcodeLayout, skuLayout, stockSectionLayout,
            unitVarLayout, fixedProfitLayout, resizeLayout, poinLayout;
    Button stockMinusButton, stockPlusButton, stockDetailButton,
            statButton, statButton2, logsButton, discountButton, barcodeButton, priceButton, groupButton, unitButton,
            unitVariantButton, rotateButton, saveButton, printButton, deleteImageButton, saveStayButton, resizeButton;
    ImageView itemImage, barcodeImage;
    RadioGroup discountTypeGroup;
    RecyclerView unitVarList;
    private FrameLayout nativeFrame;
    UnitConversionAdapter2 unitAdapter;
    int deviceProtocol;
    ItemDao itemDao;
    StockStore stockStore;
    SettingDao settings;
    App app;
    private UserPermission userPermission;
    private LocaleFormatter formatter;
    /**
     * Lists owned by this activity and refilled in place: itemMaterials by loadMaterials,
     * stockPurchases by updatePrice and the stock buttons, unitDetails by reloadUnitDetails, which
     * keeps the list object the unit adapter holds.
     */
    private List<ItemMaterial> itemMaterials = new ArrayList<>();
    private List<StockPurchase> stockPurchases = new ArrayList<>();
    private List<ItemUnitDetail> unitDetails = new ArrayList<>();
    /**
     * itemId is empty for a new item until saveItem inserts it; itemType and groupId hold the ids
     * of the chosen unit and group, and an empty string means none chosen. operation comes from
     * the "operasi" extra.
     */
    String itemId = "", operation = "", itemType = "", groupId = "";
    /**
     * stockChanged tells saveItem to write the stock through setStockQuantity and is cleared
     * after; initialized turns true at the end of onCreate; dirty makes onBackPressed offer to
     * save.
     */
    boolean stockChanged, initialized, dirty;
    /**
     * The item as last read from ItemDao; buildItem and saveItem copy from it the values the form
     * does not edit, such as the stored base price and the per-number fields.
     */
    Item currentItem;

    /**
     * maxBuyPrice is the highest of at most the first three in-stock purchase prices and is what
     * profit uses when several purchases exist; baseBuyPrice is the single buy price otherwise and
     * feeds updatePerNumPrice and the unit adapter; totalStock is the running total the stock
     * dialog adjusts.
     */
    private double maxBuyPrice = 0, baseBuyPrice = 0, totalStock;
    private boolean premiumEnabled = false;
    /**
     * Cleaned number strings from the price fields; buildItem reads sellPriceValue and
     * buyPriceValue rather than the fields, so saveItem refreshes them first.
     */
    private String sellPriceValue = "0", buyPriceValue = "0", fixedProfitValue = "0";
    /**
     * True between a Ctrl key-down and the next key-up; see dispatchKeyEvent.
     */
    private boolean ctrlKeyDown;
    /**
     * Passed as the force argument to claimInterface in connectAndPrint; a null value stops
     * printing with a toast.
     */
    private static Boolean printerReady = true;

    /**
     * Printer USB state filled by usbPermissionReceiver once permission is granted: the device's
     * first interface, its endpoint at index 1 and an open connection. connectAndPrint checks the
     * interface and connection for null before printing.
     */
    private UsbDeviceConnection usbConnection;
    private UsbEndpoint usbEndpoint;
    private UsbInterface usbInterface;

    /**
     * Set in requestUsbPermission; usbDevice ends as the last device the map's iteration returns.
     */
    private UsbManager usbManager;
    private UsbDevice usbDevice;
    HashMap<String, UsbDevice> deviceMap;

    Iterator<UsbDevice> deviceIterator;

    /**
     * The broadcast the system sends back when the user answers the USB permission request.
     */
    private PendingIntent permissionIntent;

    /**
     * Serves sub-screens whose changes can touch many fields (stock detail, stock adjust,
     * discounts, product settings); any return, whatever the result code, reloads everything by
     * restarting the activity.
     */
    ActivityResultLauncher<Intent> refreshLauncher = registerForActivityResult(
            new StartActivityForResult(),
            result -> {
                onRefreshResult(result);
            }
    );

    /**
     * Returns from VItmMtrl; only the material names are reloaded.
     */
    ActivityResultLauncher<Intent> materialLauncher = registerForActivityResult(
            new StartActivityForResult(),
            result -> {
                onMaterialResult(result);
            }
    );

    /**
     * Shared by the unit picker VSlct and the unit variant screen VUntVar; both results go to
     * onUnitResult.
     */
    ActivityResultLauncher<Intent> pickerLauncher = registerForActivityResult(
            new StartActivityForResult(),
            result -> {
                onUnitResult(result);
            }
    );

    /**
     * Serves the group picker started by onMaterialPickClick; its result is parsed as an ItemGroup
     * in onGroupResult.
     */
    ActivityResultLauncher<Intent> materialPickerLauncher = registerForActivityResult(
            new StartActivityForResult(),
            result -> {
                onGroupResult(result);
            }
    );

    /**
     * Returns from VHrgLain; onHargaLainResult rereads the extra price names from the database.
     */
    ActivityResultLauncher<Intent> priceLauncher = registerForActivityResult(
            new StartActivityForResult(),
            result -> {
                onHargaLainResult(result);
            }
    );

    /**
     * Its handler rescans the pictures directory and reloads the product image.
     */
    ActivityResultLauncher<Intent> extraLauncher = registerForActivityResult(
            new StartActivityForResult(),
            result -> {
                onDetailResult(result);
            }
    );

    /**
     * Receives the content chosen in openImagePicker; onImagePicked asks for confirmation before
     * replacing the product image.
     */
    ActivityResultLauncher<Intent> imagePickerLauncher = registerForActivityResult(
            new StartActivityForResult(),
            result -> {
                onImagePicked(result);
            }
    );

    /**
     * Barcode scanner started by onScanClick; onScanResult writes the scanned text into the
     * barcode field.
     */
    ActivityResultLauncher<ScanOptions> scanLauncher = registerForActivityResult(
            new ScanContract(),
            result -> {
                onScanResult(result);
            }
    );

    /**
     * Completes the USB setup begun in requestUsbPermission: on a granted answer it opens the
     * device carried in the broadcast and stores the interface, endpoint and connection that
     * connectAndPrint needs; a denial only shows a toast and leaves those fields as they were.
     */
    final BroadcastReceiver usbPermissionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.galdanix.griyopos.USB_PERMISSION".equals(action)) {
                // Synchronizes on the receiver object itself, so two permission broadcasts are
                // handled one after the other.
                synchronized (this) {
                    UsbDevice device = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
                    if (intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false)) {
                        if (device != null) {
                            // Interface 0 and its endpoint at index 1 are taken as the printer's
                            // output path.
                            usbInterface = device.getInterface(0);
                            usbEndpoint = usbInterface.getEndpoint(1);
                            usbConnection = usbManager.openDevice(device);
                        }
                    } else {
                        Toast.makeText(context, "PERMISSION DENIED FOR THIS DEVICE", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }
    };

    // One bit per pixel, set when the pixel's luminance is dark.
    private static BitSet toMonochromeBits(Bitmap bmp) {
        // Bit index is y * width + x, row by row; in a 384-wide image pixel (5, 2) is bit 773.
        // Bits never set stay false, meaning white.
        BitSet bits = new BitSet(bmp.getWidth() * bmp.getHeight());
        int index = 0;
        for (int y = 0; y < bmp.getHeight(); y++) {
            for (int x = 0; x < bmp.getWidth(); x++) {
                int pixel = bmp.getPixel(x, y);
                int r = (pixel & 0x00ff0000) >> 16;
                int g = (pixel & 0x0000ff00) >> 8;
                int b = pixel & 0x000000ff;
                // Weights 0.3, 0.59 and 0.11 add to 1, so a gray pixel keeps its value: r = g = b
                // = 120 gives 120 and is dark, 130 is not. The cutoff is below 127.
                int gray = (int) (0.3 * r + 0.59 * g + 0.11 * b);
                bits.set(index++, gray < 127);
            }
        }
        return bits;
    }

    /**
     * Refreshes the preview, snapshots the print layout, replaces the previous Price.jpg and hands
     * off to the Bluetooth task or the USB path; the USB path prints the saved file rather than
     * this in-memory bitmap. If rendering fails the message is shown and nothing is saved or
     * printed.
     */
    private void printPrice() {
        updateBarcodePreview();
        Bitmap bitmap;
        try {
            bitmap = renderPrintLayout();
        } catch (Exception ex) {
            Toast.makeText(this, ex.getMessage(), Toast.LENGTH_SHORT).show();
            return;
        }

        // Removes the old Price.jpg through deleteImage before the new one is written; deleteImage
        // returns early when no old image can be loaded.
        deleteImage("2");

        String fileName = MediaStoreHelper.getEmptyPath() + "Price" + ".jpg";
        File file = MediaStoreHelper.getStorageFile(fileName);
        try {
            if (MediaStoreHelper.requiresScopedStorage()) {
                try {
                    ContentResolver resolver = getContentResolver();
                    Uri collection = MediaStoreHelper.getImagesUri();

                    ContentValues values = MediaStoreHelper.jpgValues(fileName);
                    // The entry is inserted as pending, written, then marked not pending, so other
                    // readers of MediaStore do not see it half written.
                    values.put(MediaStore.Images.Media.IS_PENDING, true);

                    Uri uri = resolver.insert(collection, values);
                    if (uri != null) {
                        OutputStream os = getContentResolver().openOutputStream(uri);
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, os);
                        os.close();

                        values.put(MediaStore.Images.Media.IS_PENDING, false);
                        resolver.update(uri, values, null, null);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                // On shared storage the old file is removed and the JPEG is written at quality 100
                // to the same path loadPriceBitmap reads.
                if (file.exists()) {
                    file.delete();
                }
                FileOutputStream fileOutputStream = new FileOutputStream(file);
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream);
                fileOutputStream.flush();
                fileOutputStream.close();
            }
        } catch (Exception ignored) {
        }

        // Printer type "1" uses the Bluetooth helper on a background task; any other value prints
        // over USB with the connection opened by usbPermissionReceiver.
        if (settings.getPrinterType().equals("1")) {
            new PrinterResetTask().execute();
        } else {
            connectAndPrint(usbConnection, usbInterface);
        }
    }

    /**
     * Reads Price.jpg and fits it to the printer's dot width: 384, or 576 when the paper setting
     * is "80". Wider images are scaled down keeping their aspect ratio; narrower ones keep their
     * size. Returns null when the file is missing or anything fails.
     */
    private Bitmap loadPriceBitmap() {
        try {
            String fileName = MediaStoreHelper.getEmptyPath() + "Price" + ".jpg";
            File file = MediaStoreHelper.getStorageFile(fileName);

            if (!file.exists()) return null;

            Bitmap bitmap =
                    BitmapFactory.decodeFile(file.getAbsolutePath());

            int printerDotWidth = 384;
            if (AppPreferences.getInstance(this).getPrinterPaper().contentEquals("80")) {
                printerDotWidth = 576;
            }

            int originalWidth = bitmap.getWidth();
            int originalHeight = bitmap.getHeight();

            int printerWidth = printerDotWidth;
            int printerHeight = originalHeight;

            // Example: a 1000 × 500 label on 384 dots becomes 384 × (384 × 500 / 1000) = 384 ×
            // 192; a 300 × 200 image stays 300 × 200.
            if (originalWidth > printerWidth) {
                printerHeight = (printerWidth * originalHeight) / originalWidth;
            } else {
                printerWidth = originalWidth;
            }

            bitmap = Bitmap.createScaledBitmap(
                    bitmap, printerWidth, printerHeight, false);

            return bitmap;

        } catch (Exception ex) {
            return null;
        }
    }

    // Sends the bitmap as ESC/POS 24-dot raster stripes.
    private void printBitmap(Bitmap bitmap, UsbDeviceConnection connection, UsbEndpoint usbEndpoint) {
        // ESC_STAR begins every image stripe, ESC plus one byte forms the two spacing commands
        // below, and LF advances after each stripe.
        final byte[] ESC_STAR = {0x1B, 0x2A};
        final byte[] ESC = {0x1B, 0x33};
        final byte[] LF = {10};
        try {
            BitSet dots = toMonochromeBits(bitmap);
            // Stripe header: ESC_STAR, a mode byte, then the width in dots as low byte and high
            // byte. Example: width 384 = 0x180 gives 0x80 then 0x01.
            final byte[] header = concatBytes(ESC_STAR,
                    (byte) 0x21,
                    (byte) (0x00ff & bitmap.getWidth()),
                    (byte) ((0xff00 & bitmap.getWidth()) >> 8));

            // Spacing 24 is used while the image prints, matching the 24 rows each stripe covers,
            // and 30 after it.
            final byte[] lineSpace24 = concatBytes(ESC, (byte) 24);
            final byte[] lineSpace30 = concatBytes(ESC, (byte) 30);

            // Sent once before the stripes, ahead of the spacing command.
            sendBytes(connection, usbEndpoint, new byte[]{0x1B, 0x40});
            sendBytes(connection, usbEndpoint, lineSpace24);

            // offset is the first pixel row of the current stripe and grows by 24; a 192-row image
            // takes 8 stripes, and a 200-row one takes 9, with the last stripe's rows past the
            // image read as white.
            int offset = 0;
            while (offset < bitmap.getHeight()) {
                sendBytes(connection, usbEndpoint, header);
                // Three bytes per column, each holding 8 vertically stacked dots; a 384-wide
                // stripe is 1152 bytes.
                byte[] rows = new byte[bitmap.getWidth() * 3];
                int rowIndex = 0;
                for (int col = 0; col < bitmap.getWidth(); col++) {

                    for (int kk = 0; kk < 3; kk++) {
                        byte slice = 0;
                        for (int vertical = 0; vertical < 8; vertical++) {
                            int xx = col;
                            // offset / 8 is 0, 3, 6 … for stripes 0, 1, 2 …, so yy picks the
                            // stripe's three 8-row bands and y runs from offset to offset + 23.
                            // Example: offset 24, kk 1, vertical 5 gives y = (1 + 3) × 8 + 5 = 37.
                            int yy = kk + offset / 8;
                            int y = yy * 8 + vertical;
                            int pos = y * bitmap.getWidth() + xx;

                            boolean isBlack = false;
                            // BitSet.length() is one past the highest set bit, so any position
                            // after the last dark pixel, including rows below the image, counts as
                            // white without being read.
                            if (pos < dots.length()) {
                                isBlack = dots.get(pos);
                            }

                            int kkByte = isBlack ? 1 : 0;
                            // The top dot of each band goes to the most significant bit: vertical
                            // 0 sets 0x80, vertical 7 sets 0x01.
                            slice |= (byte) (kkByte << (7 - vertical));
                        }
                        rows[rowIndex + kk] = slice;
                    }
                    rowIndex += 3;
                }

                sendBytes(connection, usbEndpoint, rows);
                offset += 24;
                sendBytes(connection, usbEndpoint, LF);
            }

            sendBytes(connection, usbEndpoint, lineSpace30);

            // Feed before the cut: with the long-margin option on, setting "3" gives one line
            // feed, "2" two and "1" three, and any other value none; with the option off four line
            // feeds are sent.
            if (AppPreferences.getInstance(this).isPrt2Long()) {
                String selected = AppPreferences.getInstance(this).getPrt2LongMargin();
                int lines = -1;
                switch (selected) {
                    case "3":
                        lines = 0;
                        break;
                    case "2":
                        lines = 1;
                        break;
                    case "1":
                        lines = 2;
                        break;
                }
                switch (lines) {
                    case 2:
                        sendBytes(connection, usbEndpoint, EscPosCommands.LINE_FEED);
                        sendBytes(connection, usbEndpoint, EscPosCommands.LINE_FEED);
                        sendBytes(connection, usbEndpoint, EscPosCommands.LINE_FEED);
                        break;
                    case 1:
                        sendBytes(connection, usbEndpoint, EscPosCommands.LINE_FEED);
                        sendBytes(connection, usbEndpoint, EscPosCommands.LINE_FEED);
                        break;
                    case 0:
                        sendBytes(connection, usbEndpoint, EscPosCommands.LINE_FEED);
                        break;
                }
            } else {
                sendBytes(connection, usbEndpoint, EscPosCommands.LINE_FEED);
                sendBytes(connection, usbEndpoint, EscPosCommands.LINE_FEED);
                sendBytes(connection, usbEndpoint, EscPosCommands.LINE_FEED);
                sendBytes(connection, usbEndpoint, EscPosCommands.LINE_FEED);
            }
            // The paper cut is sent last, after the feeds.
            sendBytes(connection, usbEndpoint, EscPosCommands.CUT_PAPER_FEED);

        } catch (Exception ex) {
        }
    }

    /**
     * Loads Product_<id>.jpg. For a new item the id is predicted as maxId + 1, the same rule every
     * image method here uses, so an image chosen before the first save is named for the id the
     * item will get; a highest id of 41 gives Product_42.jpg. Returns null when the file is
     * missing; other failures toast and return null.
     */
    private Bitmap loadProductBitmap() {
        try {
            String id = itemId;
            if (NumberUtils.isEmpty(id)) {
                id = String.valueOf(NumberUtils.parseIntSafe(itemDao.maxId()) + 1);
            }
            String fileName = MediaStoreHelper.getEmptyPath() + "Product" + "_" + id + ".jpg";
            File file = MediaStoreHelper.getStorageFile(fileName);

            if (!file.exists()) return null;

            Bitmap bitmap =
                    BitmapFactory.decodeFile(file.getAbsolutePath());

            return bitmap;

        } catch (Exception ex) {
            Toast.makeText(getApplicationContext(), "Error File " + ex.getMessage(), Toast.LENGTH_SHORT).show();
            return null;
        }
    }

    /**
     * USB print path. The interface and connection both come from usbPermissionReceiver, so until
     * permission is granted this only shows a toast. The interface is claimed on the calling
     * thread; the file is loaded and sent on a new thread, keeping the bulk transfers off the UI
     * thread.
     */
    private void connectAndPrint(UsbDeviceConnection connection, UsbInterface usbInterface) {
        if (usbInterface == null) {
            Toast.makeText(this, "Printer not connected.", Toast.LENGTH_SHORT).show();
            return;
        }

        if (connection == null) {
            Toast.makeText(this, "Printer not connected..", Toast.LENGTH_SHORT).show();
            return;
        }

        if (printerReady != null) {
            connection.claimInterface(usbInterface, printerReady);
        } else {
            Toast.makeText(this, "Printer not connected...", Toast.LENGTH_SHORT).show();
            return;
        }

        // The thread reads the usbEndpoint field when it runs, not when it is created.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = loadPriceBitmap();
                if (bitmap != null) {
                    printBitmap(bitmap, connection, usbEndpoint);
                }
            }
        }).start();
    }

    // Scales the longer side to 512 and crops a centered square.
    private Bitmap cropSquare(Bitmap source) {
        // Example, landscape 1024 × 768: scaledHeight = 768 × 512 / 1024 = 384, scaled to 512 ×
        // 384, then a 384 × 384 square from x 64. Portrait 768 × 1024: scaled to 384 × 512, square
        // from y 64. Any exception returns null.
        try {
            int targetSize = 512;
            int width = source.getWidth();
            int height = source.getHeight();
            int scaledWidth = targetSize;
            int scaledHeight;
            int cropSize;
            int offsetX;
            int offsetY;

            if (width > height) {
                scaledHeight = (height * targetSize) / width;
                offsetX = (targetSize - scaledHeight) / 2;
                cropSize = scaledHeight;
                offsetY = 0;
            } else {
                cropSize = (width * targetSize) / height;
                offsetY = (targetSize - cropSize) / 2;
                offsetX = 0;
                scaledHeight = targetSize;
                scaledWidth = cropSize;
            }

            Bitmap resizedBitmap = Bitmap.createScaledBitmap(source, scaledWidth, scaledHeight, false);

            Matrix matrix = new Matrix();
            // Identity scale, so createBitmap only cuts the square out.
            matrix.setScale(1f, 1f);
            Bitmap croppedBitmap = Bitmap.createBitmap(resizedBitmap, offsetX, offsetY, cropSize, cropSize, matrix, false);

            return croppedBitmap;
        } catch (Exception ex) {
            return null;
        }
    }

    /**
     * Asks before deleting the whole item; on yes onDeleteItemConfirmed removes it by id, reports
     * RESULT_OK and closes the screen.
     */
    private void confirmDeleteItem() {
        String q = getResources().getString(R.string.are_you_sure_delete);
        new AlertDialog.Builder(this)
                .setMessage(q)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setNegativeButton(android.R.string.no, (d, w) -> dismissConfirm(d, w))
                .setPositiveButton(android.R.string.yes, this::onDeleteItemConfirmed)
                .show();
    }

    private void onDeleteItemConfirmed(DialogInterface d, int w) {
        itemDao.deleteById(itemId);
        setResult(RESULT_OK);
        finish();
    }

    /**
     * Looks up attached USB devices and asks permission for one of them. The loop overwrites
     * usbDevice each time, so the device requested is the last one the iteration returns. The
     * answer arrives in usbPermissionReceiver, registered here just before the request; any
     * failure in this setup is ignored and leaves the USB fields unset.
     */
    private void requestUsbPermission() {
        usbManager = (UsbManager) getSystemService(Context.USB_SERVICE);
        deviceMap = usbManager.getDeviceList();
        deviceIterator = deviceMap.values().iterator();
        while (deviceIterator.hasNext()) {
            try {
                usbDevice = deviceIterator.next();
                deviceProtocol = usbDevice.getDeviceProtocol();
            } catch (Exception ex) {
                Toast.makeText(this, ex.getMessage(), Toast.LENGTH_SHORT).show();
            }
        }
        if (usbDevice != null) {
            try {
                // FLAG_MUTABLE lets the system add EXTRA_DEVICE and EXTRA_PERMISSION_GRANTED to
                // the broadcast; the package keeps it inside this app.
                permissionIntent = PendingIntent.getBroadcast(
                        this,
                        0,
                        new Intent("com.galdanix.griyopos.USB_PERMISSION").setPackage(getPackageName()),
                        PendingIntent.FLAG_MUTABLE);
                IntentFilter filter = new IntentFilter("com.galdanix.griyopos.USB_PERMISSION");
                // On API 33 and above the receiver is registered with RECEIVER_NOT_EXPORTED, so
                // only the system and this app can reach it.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    registerReceiver(usbPermissionReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
                } else {
                    registerReceiver(usbPermissionReceiver, filter);
                }
                usbManager.requestPermission(usbDevice, permissionIntent);
            } catch (Exception ignored) {
            }
        }

    }

    /**
     * Rewrites the product file as a cropped square when it is over 100 KB (see compressIfLarge),
     * then refreshes and restarts, so loadItem recomputes whether the resize option is shown.
     */
    private void resizeProductImage() {
        try {
            Bitmap productImage = loadProductBitmap();
            if (productImage == null) return;

            String id = itemId;
            if (NumberUtils.isEmpty(id)) {
                id = String.valueOf(NumberUtils.parseIntSafe(itemDao.maxId()) + 1);
            }
            String fileName = MediaStoreHelper.getEmptyPath() + "Product" + "_" + id + ".jpg";
            String folderPath = StoragePaths.imagesDir;
            File temp = new File(folderPath);
            if (!temp.exists()) {
                temp.mkdirs();
            }
            File file = new File(folderPath + fileName);
            compressIfLarge(file);

            refreshItemImage();
            Toast.makeText(this, "Resize OK", Toast.LENGTH_SHORT).show();
            restartActivity();
        } catch (Exception ignored) {
        }
    }

    /**
     * Decides whether loadItem shows the resize option: true when the product file is at least 300
     * KB, e.g. 307200 bytes / 1024 = 300. No image, or any error, gives false.
     */
    private boolean isLargeImage() {
        try {
            Bitmap productImage = loadProductBitmap();
            if (productImage == null) return false;

            String id = itemId;
            if (NumberUtils.isEmpty(id)) {
                id = String.valueOf(NumberUtils.parseIntSafe(itemDao.maxId()) + 1);
            }
            String fileName = MediaStoreHelper.getEmptyPath() + "Product" + "_" + id + ".jpg";
            String folderPath = StoragePaths.imagesDir;
            File temp = new File(folderPath);
            if (!temp.exists()) {
                temp.mkdirs();
            }
            long fileSize = new File(folderPath + fileName).length() / 1024;
            if (fileSize >= 300)
                return true;
        } catch (Exception ignored) {
        }
        return false;
    }

    /**
     * Rotates the product image by 90 degrees and writes it back under the same name. On scoped
     * storage the MediaStore entry is overwritten in place; if that write throws, the system
     * consent screen is started and the image stays as it was. On shared storage the old file is
     * deleted and the rotated bitmap saved.
     */
    private void rotateImage() {
        try {
            Bitmap bitmap = loadProductBitmap();
            if (bitmap == null) return;

            String id = itemId;
            if (NumberUtils.isEmpty(id)) {
                id = String.valueOf(NumberUtils.parseIntSafe(itemDao.maxId()) + 1);
            }
            String fileName = MediaStoreHelper.getEmptyPath() + "Product" + "_" + id + ".jpg";

            if (MediaStoreHelper.requiresScopedStorage()) {
                ContentResolver resolver = getContentResolver();

                Uri images = MediaStoreHelper.findImageUri(getApplicationContext(), fileName);
                if (images == null) return;

                Bitmap sourceBitmap = ImageDecoder.decodeBitmap(ImageDecoder.createSource(resolver, images));
                ContentResolver updateResolver = getContentResolver();

                try {
                    Matrix matrix = new Matrix();
                    matrix.postRotate(90);
                    Bitmap rotatedBitmap = Bitmap.createBitmap(sourceBitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);

                    OutputStream outputStream;
                    outputStream = getContentResolver().openOutputStream(images);
                    rotatedBitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);

                    ContentValues values = MediaStoreHelper.jpgValues(fileName);
                    values.put(MediaStore.Images.Media.IS_PENDING, false);
                    outputStream.close();
                    updateResolver.update(images, values, null, null);

                    MediaStoreHelper.scanPicturesDir(getApplicationContext());
                    refreshItemImage();
                    return;
                } catch (Exception e) {
                    List<Uri> uris = new ArrayList<>();
                    uris.add(images);
                    // A refused write becomes the system write-consent screen, started with
                    // request code 9; the rotation is not repeated automatically.
                    PendingIntent p = MediaStore.createWriteRequest(updateResolver, uris);
                    try {
                        startIntentSenderForResult(p.getIntentSender(), 9, new Intent(), 0, 0, 0);
                    } catch (IntentSender.SendIntentException sx) {
                        sx.printStackTrace();
                    }
                }
            } else {
                String folderPath = StoragePaths.imagesDir;
                File temp = new File(folderPath);
                if (!temp.exists()) {
                    temp.mkdirs();
                }
                File file = new File(folderPath + fileName);
                if (file.exists()) {
                    file.delete();
                }

                Matrix matrix = new Matrix();
                matrix.postRotate(90);
                Bitmap rotatedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                OutputStream fileOutputStream = new FileOutputStream(file);
                rotatedBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream);
                fileOutputStream.flush();
                fileOutputStream.close();
            }

            refreshItemImage();

        } catch (Exception ex) {
            Toast.makeText(getApplicationContext(), ex.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Fills the per-number row only for items with use_num on. The stored harga_jual_num is shown
     * as is; its profit is (harga_jual_num / jumlah_num − buy price) × jumlah_num, which equals
     * harga_jual_num minus the buy cost of jumlah_num units. Example: 10000 for 3 at a buy price
     * of 3000 gives 10000 − 9000 = 1000.
     */
    private void updatePerNumPrice() {
        try {
            if (currentItem == null) return;
            if (currentItem.isUse_num_available()) {
                perNumLayout.setVisibility(View.VISIBLE);
                perNumPriceLayout.setHint(getString(R.string.sell_price_per) + " " + currentItem.getJumlah_num());
                try {
                    double num_price = NumberUtils.parseDoubleSafe(currentItem.getHarga_jual_num());
                    double num = NumberUtils.parseDoubleSafe(currentItem.getJumlah_num());
                    String formattedPrice = formatter.formatNumber(num_price);
                    perNumPriceInput.setText(formattedPrice);
                    // With several purchases buyPriceValue holds the joined price text from
                    // updatePrice, so the numeric baseBuyPrice is used instead.
                    if (stockPurchases.size() <= 1) {
                        double price = num_price / num;
                        double profit = (price - NumberUtils.parseDoubleSafe(buyPriceValue)) * num;
                        String profitNum = formatter.formatNumber(profit);
                        perNumProfitInput.setText(profitNum);
                    }
                    else {
                        double price = num_price / num;
                        double profit = (price - baseBuyPrice) * num;
                        String profitNum = formatter.formatNumber(profit);
                        perNumProfitInput.setText(profitNum);
                    }
                } catch (Exception e) {
                    perNumPriceInput.setText("");
                    perNumProfitInput.setText("");
                }
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Deletes the product image for flag "1" or Price.jpg for any other flag. The flag is compared
     * with ==, which matches when the caller passes the literal "1"; equal string literals are the
     * same interned object, so confirmDeleteImage("1") takes the product branch.
     */
    private void deleteImage(String flag) {
        String fileName;
        Bitmap img;
        if (flag == "1") {
            String id = itemId;
            if (NumberUtils.isEmpty(id)) {
                id = String.valueOf(NumberUtils.parseIntSafe(itemDao.maxId()) + 1);
            }
            fileName = MediaStoreHelper.getEmptyPath() + "Product" + "_" + id + ".jpg";
            img = loadProductBitmap();
        } else {
            fileName = MediaStoreHelper.getEmptyPath() + "Price" + ".jpg";
            img = loadPriceBitmap();
        }
        // Nothing is deleted when the image cannot be loaded, so a missing or undecodable file
        // stays in place.
        if (img == null) return;

        try {
            if (MediaStoreHelper.requiresScopedStorage()) {
                ContentResolver resolver = getContentResolver();

                Uri images = MediaStoreHelper.findImageUri(getApplicationContext(), fileName);
                if (images == null) return;

                try {
                    // When the direct delete throws, the system delete-consent screen is started
                    // instead, with request code 9.
                    resolver.delete(images, null, null);

                    MediaStoreHelper.scanPicturesDir(getApplicationContext());
                    refreshItemImage();
                    setResult(RESULT_OK);
                    return;
                } catch (Exception e) {
                    List<Uri> uris = new ArrayList<>();
                    uris.add(images);
                    PendingIntent p = MediaStore.createDeleteRequest(resolver, uris);
                    try {
                        startIntentSenderForResult(p.getIntentSender(), 9, new Intent(), 0, 0, 0);
                    } catch (IntentSender.SendIntentException sx) {
                        sx.printStackTrace();
                    }
                }
            } else {
                String folderPath = StoragePaths.imagesDir;
                File temp = new File(folderPath);

                if (!temp.exists())
                    temp.mkdirs();

                File file = new File(folderPath + fileName);
                if (file.exists()) {
                    file.delete();
                }
            }

            refreshItemImage();
            setResult(RESULT_OK);
        } catch (Exception ex) {
            Toast.makeText(getApplicationContext(), ex.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Copies a stored item into the form for UPDATE. Unit and group names are looked up only when
     * their ids are set. updatePrice runs after the buy price is written and replaces it with its
     * own value. The allow-change-price branch also fills extra price names and fixed profit. It
     * ends by checking the image size, drawing the label preview and listing materials.
     */
    private void loadItem() {
        Item p = itemDao.findByIdWithStockInfo(itemId);
        this.currentItem = p;
        totalStock = stockStore.getTotalStock(itemId);

        itemType = p.getJenis_item();
        groupId = p.getId_group_item();
        if (!itemType.equals("")) {
            MeasurementUnit u = new UnitDao(getApplicationContext()).findById(itemType);
            unitInput.setText(u.getName());
        }

        if (!groupId.equals("")) {
            ItemGroup g = new GroupItemDao(getApplicationContext()).findById(groupId);
            groupInput.setText(g.getName());
        }

        codeInput.setText(p.getKode());
        nameInput.setText(p.getNama());
        sellPriceInput.setText(formatter.formatNumberString(p.getHarga()));
        descriptionInput.setText(p.getKeterangan());
        basePriceInput.setText(formatter.formatNumberString(p.getHarga_kulakan()));

        stockPurchases = stockStore.getInStock(itemId);

        updatePrice();

        discountInput.setText(String.valueOf(p.getDiskon()));
        barcodeInput.setText(String.valueOf(p.getBarcode()));
        stockText.setText(String.valueOf(p.getStok_kulakan()));

        allowPriceCheck.setChecked(false);
        fixedProfitCheck.setChecked(false);
        priceButton.setEnabled(false);
        if (p.getIs_allow_change_price().equals("1")) {
            allowPriceCheck.setChecked(true);
            priceLayout.setVisibility(View.VISIBLE);
            if (premiumEnabled) {
                priceButton.setEnabled(true);
                try {
                    // harga_lain holds JSON for a list of HargaLain; only the names are shown,
                    // joined with " | ". A parse failure leaves the text as it was.
                    Type type = new TypeToken<List<HargaLain>>() {
                    }.getType();
                    String prices = "";
                    List<HargaLain> hargaLainList = (new Gson()).fromJson(p.getHarga_lain(), type);
                    for (int i = 0; i < hargaLainList.size(); i++) {
                        prices += hargaLainList.get(i).getNama();
                        if (i < hargaLainList.size() - 1)
                            prices += " | ";
                    }
                    extraPriceText.setText(prices);
                } catch (Exception e) {
                }
            }
            fixedProfitInput.setVisibility(View.GONE);
            if (p.getIs_fixed_profit().equals("1")) {
                fixedProfitCheck.setChecked(true);
                fixedProfitInput.setVisibility(View.VISIBLE);
                fixedProfitInput.setText(p.getFixed_profit());
            }

            // Admins skip this by short-circuit, which matters because onCreate creates
            // userPermission only for non-admins.
            if (!(AppPreferences.getInstance(getApplicationContext()).loadUser().getIsAdmin()
                    .equals("1")) && userPermission.getHide_buy_price().equals("1")) {
                priceLayout.setVisibility(View.GONE);
            }
        }

        // Defaults first, then the item's flags: not-stock is checked unless is_stok is "1", and
        // unit variants hide for non-stock items.
        notStockCheck.setChecked(true);
        stockItemLayout.setVisibility(View.GONE);
        stockLayout.setVisibility(View.GONE);
        if (p.getIs_stok().equals("1")) {
            notStockCheck.setChecked(false);
            stockItemLayout.setVisibility(View.VISIBLE);
        } else {
            unitVarLayout.setVisibility(View.GONE);
        }

        if (p.getJenis_diskon() != null) {
            if (p.getJenis_diskon().equals("%")) {
                percentRadio.setChecked(true);
                amountRadio.setChecked(false);
            } else {
                percentRadio.setChecked(false);
                amountRadio.setChecked(true);
            }
        }

        notActiveCheck.setChecked(false);
        if (p.getIs_not_aktif().equals("1")) {
            notActiveCheck.setChecked(true);
        }

        poinCheck.setChecked(false);
        if (p.getUse_poin().equals("1")) {
            poinCheck.setChecked(true);
        }

        if (isLargeImage()) resizeLayout.setVisibility(View.VISIBLE);
        updateBarcodePreview();
        loadMaterials();
    }

    /**
     * Chooses the buy price shown and used for profit from the in-stock purchases. With several,
     * the field lists the first three prices, turns read-only and opens stock detail on a tap, and
     * maxBuyPrice becomes the highest of those three. One purchase shows its price. With none, or
     * for a non-stock item, harga_dasar is used, or the latest in-stock purchase price when
     * harga_dasar is empty.
     */
    private void updatePrice() {
        try {
            stockPurchases = stockStore.getInStock(itemId);
            if (currentItem.getIs_stok().equals("1")) {
                if (stockPurchases.size() > 1) {
                    buyPriceValue = "";
                    // Example: prices 5000, 5500, 5200 and 6000 show the first three joined by "
                    // |  " and give maxBuyPrice 5500; the loop stops after index 2, so 6000 is not
                    // considered.
                    for (int i = 0; i < stockPurchases.size(); i++) {
                        double b = NumberUtils.parseDoubleSafe(stockPurchases.get(i).getBuyPrice());
                        if (maxBuyPrice < b) {
                            maxBuyPrice = b;
                        }
                        if (i > 0)
                            buyPriceValue += "  |  ";
                        String bp = formatter.formatNumber(b);
                        buyPriceValue += bp;
                        baseBuyPrice = maxBuyPrice;
                        if (i >= 2)
                            break;
                    }
                    basePriceInput.setText(buyPriceValue);
                    // Non-focusable is also the signal buildItem and saveItem read through
                    // isFocusable() to keep the joined price text out of the saved buy price.
                    basePriceInput.setFocusable(false);
                    basePriceInput.setClickable(false);
                    basePriceInput.setOnClickListener(v -> onBasePriceClick(v));
                    stockMinusButton.setBackgroundColor(Color.GRAY);
                    stockPlusButton.setBackgroundColor(Color.GRAY);
                } else if (stockPurchases.size() == 1) {
                    basePriceInput.setText(formatter.formatNumberString(stockPurchases.get(0).getBuyPrice()));
                    baseBuyPrice = NumberUtils.parseDoubleSafe(stockPurchases.get(0).getBuyPrice());
                } else {
                    baseBuyPrice = NumberUtils.parseDoubleSafe(NumberUtils.isEmpty(currentItem.getHarga_dasar()) ? stockStore.getLatestInStock(itemId).getBuyPrice() : currentItem.getHarga_dasar());
                    basePriceInput.setText(formatter.formatDecimal(baseBuyPrice));
                }
            } else {
                baseBuyPrice = NumberUtils.parseDoubleSafe(NumberUtils.isEmpty(currentItem.getHarga_dasar()) ? stockStore.getLatestInStock(itemId).getBuyPrice() : currentItem.getHarga_dasar());
                buyPriceValue = formatter.formatNumber(baseBuyPrice);
                basePriceInput.setText(formatter.formatDecimal(baseBuyPrice));
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Builds the label preview from currentItem, the saved values rather than the form: barcode
     * image and text, name with the optional code, price and extra prices, sized for the paper
     * width. Returns at once when no item is loaded.
     */
    private void updateBarcodePreview() {
        if (currentItem == null) return;
        if (!currentItem.getBarcode().equals("")) {
            printBarcodeText.setVisibility(View.VISIBLE);
            barcodeImage.setMaxHeight(0);
            String code = currentItem.getBarcode();
            printBarcodeText.setText(code);
            // Format by length: 14 or 16 gives CODE_128; 7, 8, 9, 11 or 15 gives CODABAR; 12 gives
            // UPC_A; 10 gives ITF; any other length EAN_13. Any letter forces CODE_128. Example: a
            // 10-digit code is ITF, "AB123" is CODE_128.
            BarcodeFormat checkBc = BarcodeFormat.EAN_13;
            switch (code.length()) {
                case 16:
                case 14:
                    checkBc = BarcodeFormat.CODE_128;
                    break;
                case 15:
                case 11:
                case 9:
                case 8:
                case 7:
                    checkBc = BarcodeFormat.CODABAR;
                    break;
                case 12:
                    checkBc = BarcodeFormat.UPC_A;
                    break;
                case 10:
                    checkBc = BarcodeFormat.ITF;
                    break;
            }

            if (code.matches(".*[a-zA-Z]+.*")) {
                checkBc = BarcodeFormat.CODE_128;
            }

            MultiFormatWriter barcodeWriter = new MultiFormatWriter();
            try {
                // A 600 × 200 matrix; if the code does not fit the chosen format the exception is
                // swallowed and the image view keeps its previous bitmap.
                BitMatrix bitMatrix = barcodeWriter.encode(code, checkBc, 600, 200);
                BarcodeEncoder barcodeEncoder = new BarcodeEncoder();
                Bitmap bitmap = barcodeEncoder.createBitmap(bitMatrix);
                barcodeImage.setImageBitmap(bitmap);

            } catch (Exception e) {
            }

        } else {
            printBarcodeText.setVisibility(View.GONE);
            barcodeImage.setVisibility(View.GONE);
        }

        String iName = currentItem.getNama();
        if (settings.getItemUseCode().equals("1") && !NumberUtils.isEmpty(currentItem.getKode())) {
            iName += " - " + currentItem.getKode();
        }
        // Pixel offsets over labelFontSize: +14, +10 and +4 normally, +6, +3 and +0 for paper
        // "80". With a 30 px base: name 44, price 40, extra and barcode 34; on paper "80" 36, 33
        // and 30.
        float size = labelFontSize;
        float size2 = 14;
        float size3 = 10;
        float size4 = 4;
        if (AppPreferences.getInstance(this).getPrinterPaper().contentEquals("80")) {
            size2 = 6;
            size3 = 3;
            size4 = 0;
        }
        printNameText.setTextSize(TypedValue.COMPLEX_UNIT_PX, size + size2);
        printPriceText.setTextSize(TypedValue.COMPLEX_UNIT_PX, size + size3);
        printExtraPriceText.setTextSize(TypedValue.COMPLEX_UNIT_PX, size + size4);
        printBarcodeText.setTextSize(TypedValue.COMPLEX_UNIT_PX, size + size4);

        printNameText.setText(iName.trim());
        printPriceText.setText(formatter.formatCurrency(NumberUtils.parseDoubleSafe(currentItem.getHarga())));
        printExtraPriceText.setVisibility(View.VISIBLE);
        if (currentItem.getIs_allow_change_price().equals("1")) {
            if (premiumEnabled) {
                try {
                    Type type = new TypeToken<List<HargaLain>>() {
                    }.getType();
                    String prices = "";
                    List<HargaLain> hargaLainList = (new Gson()).fromJson(currentItem.getHarga_lain(), type);
                    for (int i = 0; i < hargaLainList.size(); i++) {
                        HargaLain h = hargaLainList.get(i);
                        prices += h.getNama() + ":" + formatter.formatCurrency(NumberUtils.parseDoubleSafe(h.getHarga()));
                        if (i < hargaLainList.size() - 1)
                            prices += "  ";
                        // Set on every pass, so the final text is the full join after the last
                        // entry; an empty list leaves the previous text.
                        printExtraPriceText.setText(prices);
                    }
                } catch (Exception e) {
                }
            }
        } else {
            printExtraPriceText.setVisibility(View.GONE);
        }
    }

    /**
     * Builds the unit variant list for a saved item only. The adapter keeps the unitDetails list
     * object, which reloadUnitDetails clears and refills in place, so notifyDataSetChanged after a
     * delete shows the change. baseBuyPrice is passed at creation, so onCreate runs loadItem
     * before this.
     */
    private void setupUnitList() {
        try {
            if (NumberUtils.isEmpty(itemId)) return;
            reloadUnitDetails();
            unitAdapter = new UnitConversionAdapter2(
                    this,
                    unitDetails,
                    baseBuyPrice,
                    new UnitConversionAdapter2.UnitConversionListener() {
                        private void dismissDeleteDialog(DialogInterface d, int w) {
                            d.dismiss();
                        }

                        private void deleteUnitVariant(ItemUnitDetail detail, DialogInterface d, int w) {
                            // Deletes the variant row, then refills the shared list and notifies
                            // the adapter.
                            new UnitVariantDao(getApplicationContext()).deleteById(detail.getIdItemUnit());
                            d.dismiss();
                            reloadUnitDetails();
                            unitAdapter.notifyDataSetChanged();
                        }

                        @Override
                        public void onDeleteClick(ItemUnitDetail detail) {
                            String q = getResources().getString(R.string.are_you_sure_delete);
                            new AlertDialog.Builder(VAdItm.this)
                                    .setMessage(q)
                                    .setNegativeButton(android.R.string.no, (d, w) -> dismissDeleteDialog(d, w))
                                    .setPositiveButton(android.R.string.yes, (d, w) -> this.deleteUnitVariant(detail, d, w))
                                    .show();
                        }

                        @Override
                        public void onRowClick(ItemUnitDetail detail) {
                        }
                    }
            );
            LinearLayoutManager lm = new LinearLayoutManager(this);
            unitVarList.setLayoutManager(lm);
            unitVarList.setAdapter(unitAdapter);
            unitVarList.addItemDecoration(new DividerItemDecoration(this, lm.getOrientation()));
        } catch (Exception ignored) {
        }
    }

    private void confirmDeleteImage(String flag) {
        String q = getResources().getString(R.string.are_you_sure_delete_image);
        new AlertDialog.Builder(this)
                .setMessage(q)
                .setNegativeButton(android.R.string.no, (d, w) -> dismissDialog(d, w))
                .setPositiveButton(android.R.string.yes, (d, w) -> this.onDeleteImageConfirmed(flag, d, w))
                .show();
    }

    private void onDeleteImageConfirmed(String flag, DialogInterface d, int w) {
        deleteImage(flag);
    }

    /**
     * Copies the chosen image into Product_<id>.jpg. On shared storage the bytes are copied
     * unchanged in 1 KB chunks and squared by compressIfLarge only when over 100 KB. On scoped
     * storage entries with that name are removed first, and the image is always decoded, cut
     * square by cropSquare and saved as a quality-100 JPEG through a pending insert.
     */
    private void replaceImage(Intent data, DialogInterface d, int w) {
        Uri pickedImageUri = data.getData();
        String id = itemId;
        if (NumberUtils.isEmpty(id)) {
            id = String.valueOf(NumberUtils.parseIntSafe(itemDao.maxId()) + 1);
        }
        String fileName = MediaStoreHelper.getEmptyPath() + "Product" + "_" + id + ".jpg";
        try {
            InputStream in = getContentResolver().openInputStream(pickedImageUri);

            String folderPath = StoragePaths.imagesDir;
            try {

                if (!MediaStoreHelper.requiresScopedStorage()) {
                    File folder = new File(folderPath);
                    if (!folder.exists()) {
                        folder.mkdirs();
                    }
                    File file = new File(folderPath + fileName);
                    if (file.exists()) {
                        file.delete();
                    }
                    OutputStream out = new FileOutputStream(file);

                    byte[] buf = new byte[1024];
                    int len;
                    while ((len = in.read(buf)) > 0) {
                        out.write(buf, 0, len);
                    }
                    out.flush();
                    out.close();

                    compressIfLarge(file);

                } else {
                    try {
                        ContentResolver resolver = getContentResolver();

                        // Remove any existing image with the same name; ask the user when direct delete is refused.
                        Cursor cursor = MediaStoreHelper.findImageFile(getApplicationContext(), fileName);
                        if (cursor != null) {
                            int idCol = cursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns._ID);
                            int nameCol = cursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.DISPLAY_NAME);
                            while (cursor.moveToNext()) {
                                long existingId = cursor.getLong(idCol);
                                cursor.getString(nameCol);
                                Uri existingUri = ContentUris.withAppendedId(MediaStoreHelper.getImagesUri(), existingId);

                                // code stays true only when the delete threw, which is the case
                                // that needs the consent screen.
                                boolean code = true;
                                try {
                                    resolver.delete(existingUri, null, null);
                                    code = false;
                                } catch (Exception e) {
                                }
                                if (code) {
                                    List<Uri> uris = new ArrayList<>();
                                    uris.add(existingUri);
                                    PendingIntent p = MediaStore.createDeleteRequest(resolver, uris);
                                    try {
                                        startIntentSenderForResult(p.getIntentSender(), 9, new Intent(), 0, 0, 0);
                                    } catch (IntentSender.SendIntentException sx) {
                                        sx.printStackTrace();
                                    }
                                }
                            }
                        }

                        ContentResolver insertResolver = getContentResolver();
                        ContentValues values = MediaStoreHelper.jpgValues(fileName);
                        values.put(MediaStore.Images.Media.IS_PENDING, true);

                        Uri uri = insertResolver.insert(MediaStoreHelper.getImagesUri(), values);
                        if (uri != null) {
                            OutputStream outputStream;
                            outputStream = getContentResolver().openOutputStream(uri);

                            Bitmap bitmap = cropSquare(ImageDecoder.decodeBitmap(ImageDecoder.createSource(insertResolver, pickedImageUri)));
                            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
                            outputStream.close();

                            values.put(MediaStore.Images.Media.IS_PENDING, false);
                            insertResolver.update(uri, values, null, null);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }

                in.close();
                refreshItemImage();
                setResult(RESULT_OK);
            } catch (FileNotFoundException e) {
                Toast.makeText(getApplicationContext(), "File not found. Retry", Toast.LENGTH_SHORT).show();
                e.printStackTrace();
            } catch (Exception ex) {
                Toast.makeText(getApplicationContext(), "Error. Retry", Toast.LENGTH_SHORT).show();
                ex.printStackTrace();
            }

        } catch (Exception e) {
            Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Opens VItmStat for a saved item only.
     */
    private void openStatistics() {
        if (!NumberUtils.isEmpty(itemId)) {
            Intent i = new Intent(this, VItmStat.class);
            i.putExtra("id_item", itemId);
            startActivity(i);
        }
    }

    private void onSaveStayClick(View v) {
        // Nothing is saved or restarted while a required field is empty.
        if (!saveItem()) return;
        // A new item restarts as UPDATE with its new id.
        if (operation.equals("CREATE")) {
            restartWithUpdate(itemId);
        } else {
            restartActivity();
        }
        Toast.makeText(getApplicationContext(), getApplicationContext().getString(R.string.data_tersimpan), Toast.LENGTH_SHORT).show();
        setResult(RESULT_OK);
    }

    /**
     * Shows the price options when allow-change-price is checked. The extra price button works
     * only with premium access, and non-admins who must not see buy prices never see this section.
     */
    private void onAllowPriceClick(View v) {
        if (allowPriceCheck.isChecked()) {
            priceLayout.setVisibility(View.VISIBLE);
        } else {
            priceLayout.setVisibility(View.GONE);
        }
        priceButton.setEnabled(false);
        if (premiumEnabled) {
            priceButton.setEnabled(true);
        }
        if (!(AppPreferences.getInstance(getApplicationContext()).loadUser().getIsAdmin()
                .equals("1")) && userPermission.getHide_buy_price().equals("1")) {
            priceLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Checking fixed profit mirrors the fixed profit text into the profit field; unchecking hides
     * it and recomputes profit from the prices.
     */
    private void onFixedProfitClick(View v) {
        if (fixedProfitCheck.isChecked()) {
            fixedProfitInput.setVisibility(View.VISIBLE);
            try {
                profitInput.setText(fixedProfitInput.getText());
            } catch (Exception e) {
            }
        } else {
            fixedProfitInput.setVisibility(View.GONE);
            updateProfit();
        }
    }

    /**
     * Writes the stock flag through ItemDao at once. For a saved item the form is also saved and
     * the activity restarted; the view changes below still run on the finishing instance, so they
     * shape the screen only for a new item. The flag set on currentItem is what updateProfit and
     * buildItem read for the price paths.
     */
    private void onNotStockClick(View v) {
        if (initialized) dirty = true;
        if (notStockCheck.isChecked()) {
            itemDao.setStockEnabled(currentItem, false);
            if (!NumberUtils.isEmpty(itemId)) {
                saveItem();
                Toast.makeText(getApplicationContext(), getApplicationContext().getString(R.string.data_tersimpan), Toast.LENGTH_SHORT).show();
                restartActivity();
            }
            stockItemLayout.setVisibility(View.GONE);
            stockLayout.setVisibility(View.GONE);
            unitVariantButton.setEnabled(false);
            unitVarLayout.setVisibility(View.GONE);
            currentItem.setIs_stok("0");
        } else {
            itemDao.setStockEnabled(currentItem, true);
            if (!NumberUtils.isEmpty(itemId)) {
                saveItem();
                Toast.makeText(getApplicationContext(), getApplicationContext().getString(R.string.data_tersimpan), Toast.LENGTH_SHORT).show();
                restartActivity();
            }
            currentItem.setIs_stok("1");

            // Unit variants need premium access; a new item shows the initial stock input, a saved
            // one the stock row with its buttons.
            if (premiumEnabled) {
                unitVariantButton.setEnabled(true);
            }
            if (NumberUtils.isEmpty(itemId)) {
                stockLayout.setVisibility(View.VISIBLE);
                stockItemLayout.setVisibility(View.GONE);
            } else {
                stockLayout.setVisibility(View.GONE);
                stockItemLayout.setVisibility(View.VISIBLE);
            }
            if (settings.getItemUseUnit().equals("1") && settings.getItemUseStock().equals("1"))
                unitVarLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Asks for a quantity to add ("plus") or remove (any other flag) and shows the resulting total
     * while typing, never below zero. With no item the typed number becomes the stock text as is.
     * Otherwise totalStock is adjusted and stockChanged set, so the next saveItem writes it.
     * Example: totalStock 10, remove 15, result 0.
     */
    public void showStockDialog(Item item, String flag) {
        dirty = true;
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

        View dialogView = getLayoutInflater().inflate(R.layout.dialog_input_stock, null);
        EditText etJumlah = (EditText) dialogView.findViewById(R.id.etJumlah);
        TextView tvTotalStock = (TextView) dialogView.findViewById(R.id.tvTotalStock);
        etJumlah.setText("0");

        String dialogTitle;
        if (flag.equals("plus")) {
            dialogTitle = getString(R.string.increase_stock);
            etJumlah.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.font_black_primary));
        } else {
            dialogTitle = getString(R.string.decrease_stock);
            etJumlah.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.colorAccent));
        }

        // The preview starts from the stock text on screen, clamped at zero.
        double tot = Math.max(0, NumberUtils.parseDoubleSafe(stockText.getText().toString()));
        tvTotalStock.setText(NumberUtils.roundToString(tot, 3));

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
                    double total = NumberUtils.parseDoubleSafe(etJumlah.getText().toString());
                    double tot = NumberUtils.parseDoubleSafe(stockText.getText().toString());

                    if (flag.equals("plus")) {
                        tot = tot + total;
                    } else {
                        tot = tot - total;
                    }
                    tot = Math.max(0, tot);
                    tvTotalStock.setText(NumberUtils.roundToString(tot, 3));
                } catch (Exception ignored) {
                }
            }
        });

        alertDialogBuilder.setView(dialogView);
        alertDialogBuilder.setTitle(dialogTitle);

        alertDialogBuilder.setNegativeButton(android.R.string.cancel, (d, w) -> hideKeyboardOnCancel(etJumlah, d, w));
        alertDialogBuilder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // An empty entry counts as 0.
                if (etJumlah.getText().toString().contentEquals(""))
                    etJumlah.setText("0");

                if (item == null) {
                    stockText.setText(etJumlah.getText().toString());
                } else {
                    try {
                        if (flag.equals("plus")) {
                            totalStock = totalStock + NumberUtils.parseDoubleSafe(etJumlah.getText().toString());
                        } else {
                            totalStock = totalStock - NumberUtils.parseDoubleSafe(etJumlah.getText().toString());
                            totalStock = Math.max(0, totalStock);
                        }
                        stockChanged = true;
                        item.setStok(NumberUtils.roundToString(totalStock, 3));
                        stockText.setText(NumberUtils.roundToString(totalStock, 3));
                    } catch (Exception ignored) {
                    }
                    KeyboardUtils.hideKeyboard(getApplicationContext(), etJumlah);
                }
                dialog.dismiss();
            }
        }).show();
        // Delayed 100 ms so the keyboard opens after the dialog is on screen.
        etJumlah.postDelayed(() -> showKeyboardInput(etJumlah), 100);
    }

    /**
     * Opens VLStkPrd for this item; any return restarts the activity through refreshLauncher.
     * RESULT_OK is set so the caller refreshes even if this screen is then left without saving.
     */
    private void onStockDetailClick(View v) {
        if (initialized) dirty = true;
        Intent intent = new Intent(this, VLStkPrd.class);
        intent.putExtra("id", itemId);
        intent.putExtra("from_master", "1");
        refreshLauncher.launch(intent);
        setResult(RESULT_OK);
    }

    /**
     * Offline users without premium access are stopped with a toast; online or premium users open
     * VItmStat2 for a saved item. A failing connectivity check lets the user through.
     */
    private void onStat2Click(View view) {
        try {
            if (!NetworkUtil.isOnline(getApplicationContext()) && !premiumEnabled) {
                Toast.makeText(getApplicationContext(), getApplicationContext().getString(R.string.tidak_ada_internet_premium), Toast.LENGTH_SHORT).show();
                return;
            }
        } catch (Exception e) {
        }
        if (!NumberUtils.isEmpty(itemId)) {
            Intent i = new Intent(this, VItmStat2.class);
            i.putExtra("id_item", itemId);
            startActivity(i);
        }
    }

    /**
     * Non-admins who must not see buy prices go to VAdItmStk for a saved item instead of the
     * dialog. Otherwise several in-stock purchases, or a latest purchase holding 0.1 or less while
     * the total is above zero, open the stock detail screen. Example: total 8 and latest batch 0
     * open the detail; total 0 opens the dialog.
     */
    private void onPlusClick(View v) {
        if (!(AppPreferences.getInstance(getApplicationContext()).loadUser().getIsAdmin().equals("1"))
                && userPermission.getHide_buy_price().equals("1") && !NumberUtils.isEmpty(itemId)) {
            Intent intent = new Intent(this, VAdItmStk.class);
            intent.putExtra("id_obj", itemId);
            refreshLauncher.launch(intent);
            return;
        }

        if (initialized) dirty = true;
        if (!NumberUtils.isEmpty(itemId)) {
            stockPurchases = stockStore.getInStock(itemId);
            if (stockPurchases.size() > 1) {
                stockDetailButton.callOnClick();
                return;
            }
            // getLatestByItem gives the newest purchase row; its remaining stock decides whether
            // the simple dialog is offered.
            double in = NumberUtils.parseDoubleSafe(stockStore.getLatestByItem(itemId).getStock());
            double sum = stockStore.getTotalStock(itemId);
            if (sum > 0 && in <= 0.1) {
                stockDetailButton.callOnClick();
                return;
            }
        }

        showStockDialog(currentItem, "plus");
    }

    /**
     * An unsaved item is saved first so VItmMtrl gets an id; failed validation stops here. Once
     * itemId is set, later saves update rather than insert.
     */
    private void onMaterialClick(View v) {
        if (!operation.equals("UPDATE") && !saveItem()) return;
        dirty = true;
        Intent i = new Intent(this, VItmMtrl.class);
        i.putExtra("id_item", itemId);
        materialLauncher.launch(i);
    }

    /**
     * Flips the saved torch setting and starts a scan, which reads that setting in onScanClick;
     * returning true consumes the long press so no click follows.
     */
    private boolean onScanLongClick(View v) {
        AppPreferences.getInstance(getApplicationContext()).toggleTrch();
        barcodeButton.callOnClick();
        return true;
    }

    /**
     * VSlct with mode 1 and pencarian 4 returns a unit as JSON in the "result" extra, read by
     * onUnitResult.
     */
    private void onPickerClick(View v) {
        dirty = true;
        Intent a = new Intent(this, VSlct.class);
        a.putExtra("mode", 1);
        a.putExtra("pencarian", 4);
        pickerLauncher.launch(a);
    }

    private void onMaterialPickClick(View v) {
        dirty = true;
        Intent a = new Intent(this, VSlct.class);
        a.putExtra("mode", 1);
        a.putExtra("pencarian", 5);
        materialPickerLauncher.launch(a);
    }

    /**
     * Saves first, which gives a new item its id when validation passes; without a chosen unit the
     * variant screen is refused with a toast.
     */
    private void onUnitVariantClick(View v) {
        saveItem();
        if (!NumberUtils.isEmpty(itemId)) {
            if (NumberUtils.isEmpty(itemType)) {
                Toast.makeText(getApplicationContext(), getString(R.string.unit_required), Toast.LENGTH_SHORT).show();
                return;
            }
            Intent a = new Intent(this, VUntVar.class);
            a.putExtra("id_item", itemId);
            pickerLauncher.launch(a);
        }
    }

    /**
     * Any result, including a cancel, restarts the activity so everything is reread from the
     * database.
     */
    private void onRefreshResult(ActivityResult res) {
        restartActivity();
    }

    private void onStatClick(View v) {
        try {
            if (!NetworkUtil.isOnline(getApplicationContext()) && !premiumEnabled) {
                Toast.makeText(getApplicationContext(), getApplicationContext().getString(R.string.tidak_ada_internet_premium), Toast.LENGTH_SHORT).show();
                return;
            }
        } catch (Exception e) {
        }

        openStatistics();
    }

    private void onLogsClick(View v) {
        if (!NumberUtils.isEmpty(itemId)) {
            Intent i = new Intent(this, VLLogItem.class);
            i.putExtra("id_item", itemId);
            startActivity(i);
        }
    }

    /**
     * Saves before opening VItmDskn; a new item without an id does nothing.
     */
    private void onDiscountClick(View v) {
        if (!NumberUtils.isEmpty(itemId)) {
            saveItem();
            Intent i = new Intent(this, VItmDskn.class);
            i.putExtra("id_item", itemId);
            refreshLauncher.launch(i);
        }
    }

    /**
     * The request and the check run back to back, so when permission is not yet held nothing
     * happens on this tap.
     */
    private void onRotateClick(View v) {
        PermissionHelper.requestStoragePermission(this);
        if (PermissionHelper.hasStoragePermission(this)) {
            rotateImage();
        }
    }

    private void onResizeClick(View v) {
        PermissionHelper.requestStoragePermission(this);
        if (PermissionHelper.hasStoragePermission(this)) {
            resizeProductImage();
        }
    }

    /**
     * Wires every listener. It reads currentItem and stockPurchases, so it runs after currentItem
     * is loaded; the watchers set dirty only once initialized is true, so text set during onCreate
     * does not count as an edit.
     */
    @SuppressLint("ClickableViewAccessibility")
    private void bindListeners() {
        stockPurchases = stockStore.getInStock(itemId);

        // Added first, so it runs before the watcher that recomputes profit.
        CurrencyTextWatcher wt = new CurrencyTextWatcher(
                getApplicationContext(),
                sellPriceInput,
                2
        );
        sellPriceInput.addTextChangedListener(wt);
        sellPriceInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (initialized) {
                    dirty = true;
                }
                updateProfit();
            }
        });

        // With several purchases on a stock item the field holds the read-only price list from
        // updatePrice, so it gets neither the currency watcher nor profit recalculation.
        if (!(stockPurchases.size() > 1 && currentItem.getIs_stok().equals("1"))) {
            CurrencyTextWatcher wb = new CurrencyTextWatcher(
                    getApplicationContext(),
                    basePriceInput,
                    2
            );

            basePriceInput.addTextChangedListener(wb);

            basePriceInput.addTextChangedListener(new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    if (initialized) {
                        dirty = true;
                    }
                    updateProfit();
                }
            });
        }

        CurrencyTextWatcher wf = new CurrencyTextWatcher(
                getApplicationContext(),
                fixedProfitInput,
                2
        );
        fixedProfitInput.addTextChangedListener(wf);
        fixedProfitInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                try {
                    // Mirrors each edit of the fixed profit into the profit field.
                    profitInput.setText(fixedProfitInput.getText());
                    if (initialized) {
                        dirty = true;
                    }
                } catch (Exception ignored) {
                }
            }
        });

        nameInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (initialized) {
                    dirty = true;
                }
            }
        });

        saveButton.setOnClickListener(view -> onSaveClick(view));
        saveStayButton.setOnClickListener(view -> onSaveStayClick(view));
        logsButton.setOnClickListener(view -> onLogsClick(view));
        statButton.setOnClickListener(view -> onStatClick(view));
        statButton2.setOnClickListener(view -> onStat2Click(view));
        discountButton.setOnClickListener(view -> onDiscountClick(view));
        printButton.setOnClickListener(view -> onPrintClick(view));
        priceButton.setOnClickListener(view -> onPriceClick(view));
        perNumPriceInput.setOnClickListener(view -> onPerNumPriceClick(view));
        perNumProfitInput.setOnClickListener(view -> onPerNumProfitClick(view));
        allowPriceCheck.setOnClickListener(view -> onAllowPriceClick(view));
        fixedProfitCheck.setOnClickListener(view -> onFixedProfitClick(view));
        notStockCheck.setOnClickListener(view -> onNotStockClick(view));
        stockDetailButton.setOnClickListener(view -> onStockDetailClick(view));
        stockPlusButton.setOnClickListener(view -> onPlusClick(view));
        stockMinusButton.setOnClickListener(view -> onMinusClick(view));
        materialButton.setOnClickListener(view -> onMaterialClick(view));
        barcodeButton.setOnClickListener(view -> onScanClick(view));
        barcodeButton.setOnLongClickListener(view -> onScanLongClick(view));
        unitButton.setOnClickListener(view -> onPickerClick(view));
        unitVariantButton.setOnClickListener(view -> onUnitVariantClick(view));
        groupButton.setOnClickListener(view -> onMaterialPickClick(view));
        itemImage.setOnClickListener(view -> onLogoClick(view));
        rotateButton.setOnClickListener(view -> onRotateClick(view));
        deleteImageButton.setOnClickListener(view -> onDeleteImageClick(view));
        resizeButton.setOnClickListener(view -> onResizeClick(view));

        // Drops a trailing newline sent by barcode scanners.
        barcodeInput.addTextChangedListener(new TextWatcher() {
            // c guards re-entry: setText below fires this watcher again, which then returns at
            // once. Example: "12345\n" becomes "12345" with the cursor at the end.
            boolean c = false;

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (c) return;
                c = true;
                String input = s.toString();
                if (input.length() > 0 && input.charAt(s.length() - 1) == '\n') {
                    String clnStr = input.substring(0, input.length() - 1);
                    barcodeInput.setText(clnStr);
                    barcodeInput.setSelection(barcodeInput.length());
                }
                c = false;
            }
        });

        // Tapping the right-hand drawable clears the field.
        barcodeInput.setOnTouchListener(new View.OnTouchListener() {
            // Index 2 of getCompoundDrawables is the right-hand drawable; a touch counts when it
            // ends within the drawable's width of the right edge, e.g. at x 552 or more on a 600
            // px field with a 48 px icon.
            final int c = 2;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (barcodeInput.getCompoundDrawables()[c] == null) {
                        return false;
                    }
                    if (event.getX() >= (barcodeInput.getWidth() - barcodeInput.getCompoundDrawables()[c].getBounds().width())
                    ) {
                        barcodeInput.setText("");
                        barcodeInput.clearFocus();
                        dirty = true;
                    }
                }
                // Returning false lets the field handle the touch normally as well.
                return false;
            }
        });

        unitInput.setOnTouchListener(new View.OnTouchListener() {
            final int c = 2;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (unitInput.getCompoundDrawables()[c] == null) {
                        return false;
                    }
                    if (event.getX() >= (unitInput.getWidth() - unitInput.getCompoundDrawables()[c].getBounds().width())
                    ) {
                        // Clears the unit id along with its text, so buildItem saves no unit.
                        itemType = "";
                        unitInput.setText("");
                        unitInput.clearFocus();
                        dirty = true;
                    }
                }
                return false;
            }
        });

        groupInput.setOnTouchListener(new View.OnTouchListener() {
            final int c = 2;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (groupInput.getCompoundDrawables()[c] == null) {
                        return false;
                    }
                    if (event.getX() >= (groupInput.getWidth() - groupInput.getCompoundDrawables()[c].getBounds().width())
                    ) {
                        // Clears the group id too, so the item is saved without a group.
                        groupId = "";
                        groupInput.setText("");
                        groupInput.clearFocus();
                        dirty = true;
                    }
                }
                return false;
            }
        });

        watchKeyboard(visible -> {
            setSaveVisible(visible);
        });
    }

    // Reports soft keyboard visibility from the change in visible window height.
    private void watchKeyboard(TransactionAddFragment.KeyboardVisibilityListener listener) {
        try {
            final View content = ((ViewGroup) this.findViewById(android.R.id.content)).getChildAt(0);
            if (null == content) return;

            ViewTreeObserver.OnGlobalLayoutListener globalLayoutListener
                    = new ViewTreeObserver.OnGlobalLayoutListener() {
                // Threshold is 148 dp (48 + 100), converted to pixels on every layout. Example at
                // density 2: 296 px; a 2000 px root with a 1500 px visible frame hides 500 px, so
                // the keyboard counts as shown.
                private final int n = 100;
                private final int o = 48 + n;
                private final Rect p = new Rect();
                private boolean c;

                @Override
                public void onGlobalLayout() {
                    int px = (int) TypedValue.applyDimension(
                            TypedValue.COMPLEX_UNIT_DIP,
                            o,
                            content.getResources().getDisplayMetrics());

                    content.getWindowVisibleDisplayFrame(p);
                    final boolean b = (content.getRootView().getHeight() - (p.bottom - p.top)) >= px;
                    // c holds the last reported state, so the listener fires only on a change, not
                    // on every layout pass.
                    if (b == c) return;
                    c = b;
                    listener.onVisibilityChanged(b);
                }
            };

            content.getViewTreeObserver().addOnGlobalLayoutListener(globalLayoutListener);
        } catch (Exception ignored) {
        }
    }

    /**
     * An unsaved item is saved first; if validation fails, or no id results, the extra price
     * screen is not opened.
     */
    private void onPriceClick(View v) {
        if (NumberUtils.isEmpty(itemId) && !saveItem()) return;
        if (NumberUtils.isEmpty(itemId)) return;
        Intent i = new Intent(this, VHrgLain.class);
        i.putExtra("id_item", itemId);
        priceLauncher.launch(i);
        setResult(RESULT_OK);
    }

    /**
     * Tapping the image picks a new one once storage permission is held.
     */
    private void onLogoClick(View v) {
        PermissionHelper.requestStoragePermission(this);
        if (PermissionHelper.hasStoragePermission(this)) {
            openImagePicker();
        }
    }

    /**
     * Hides the save bar at once when the keyboard appears and fades it back when it goes.
     */
    private void setSaveVisible(boolean visible) {
        try {
            if (visible) {
                saveLayout.setVisibility(View.GONE);
            } else {
                setVisibilityAnimated(saveLayout, View.VISIBLE);
            }
        } catch (Exception ignored) {
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closing the printer connection also releases its claimed interface.
        if (usbConnection != null) usbConnection.close();
    }

    /**
     * Marks the form dirty before scanning, since a result replaces the barcode text. The front
     * camera is used when the transaction setting asks for it; the torch follows the saved
     * preference.
     */
    private void onScanClick(View v) {
        dirty = true;
        ScanOptions options = new ScanOptions();
        options.setTorchEnabled(AppPreferences.getInstance(getApplicationContext()).isTrchOn());
        if (settings.getTrxUseFrontCamera().equals("1")) {
            options.setCameraId(Camera.CameraInfo.CAMERA_FACING_FRONT);
        }
        options.setPrompt("Scan Barcode");
        options.setDesiredBarcodeFormats(ScanOptions.ALL_CODE_TYPES);
        options.setBeepEnabled(true);
        options.setBarcodeImageEnabled(true);
        scanLauncher.launch(options);
    }

    /**
     * Reads the picked unit from the "result" JSON; a missing extra or bad JSON is ignored and the
     * unit stays as it was.
     */
    private void onUnitResult(ActivityResult res) {
        if (res.getResultCode() == RESULT_OK) {
            try {
                Intent a = res.getData();
                String result = a.getStringExtra("result");
                Type type = new TypeToken<MeasurementUnit>() {
                }.getType();
                MeasurementUnit u = (new Gson()).fromJson(result, type);
                itemType = u.getUnitId();
                unitInput.setText(u.getName());
            } catch (Exception ignored) {
            }
        }
    }

    private void onMaterialResult(ActivityResult res) {
        loadMaterials();
    }

    private void onDetailResult(ActivityResult res) {
        try {
            MediaStoreHelper.scanPicturesDir(getApplicationContext());
            refreshItemImage();
            setResult(RESULT_OK);
        } catch (Exception ignored) {
        }
    }

    /**
     * Only the returned data is checked, not the result code; the user must still confirm the
     * replacement.
     */
    private void onImagePicked(ActivityResult res) {
        final Intent imageReturnedIntent = res.getData();
        if (imageReturnedIntent != null) {
            AlertDialog.Builder dlg = new AlertDialog.Builder(this);
            dlg.setNegativeButton(android.R.string.cancel, null);
            dlg.setMessage(R.string.product_image_will_change);
            dlg.setPositiveButton(android.R.string.ok, (d, w) -> this.replaceImage(imageReturnedIntent, d, w));
            dlg.show();
        }
    }

    /**
     * Rereads the item so the names reflect what VHrgLain saved.
     */
    private void onHargaLainResult(ActivityResult res) {
        if (res.getResultCode() == RESULT_OK) {
            try {
                Item p = itemDao.findByIdWithStockInfo(itemId);

                Type type = new TypeToken<List<HargaLain>>() {
                }.getType();
                String prices = "";
                List<HargaLain> hargaLainList = (new Gson()).fromJson(p.getHarga_lain(), type);
                for (int i = 0; i < hargaLainList.size(); i++) {
                    prices += hargaLainList.get(i).getNama();
                    if (i < hargaLainList.size() - 1)
                        prices += " | ";
                }
                extraPriceText.setText(prices);
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Same pattern as onUnitResult for an ItemGroup, setting groupId and the group name.
     */
    private void onGroupResult(ActivityResult res) {
        if (res.getResultCode() == RESULT_OK) {
            try {
                Intent a = res.getData();
                String result = a.getStringExtra("result");
                Type type = new TypeToken<ItemGroup>() {
                }.getType();
                ItemGroup g = (new Gson()).fromJson(result, type);
                groupId = g.getId();
                groupInput.setText(g.getName());
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Attached only by updatePrice while the field is read-only, so a tap on the price list opens
     * the stock detail.
     */
    private void onBasePriceClick(View v) {
        stockDetailButton.callOnClick();
    }

    /**
     * Closes only when saveItem passes validation; otherwise the empty field keeps its error.
     */
    private void onSaveClick(View v) {
        if (saveItem()) {
            setResult(RESULT_OK);
            finish();
        }
    }

    /**
     * Validates, then inserts or updates the item and its stock. RESULT_OK is set before
     * validation. A new item is inserted and gets a first purchase with the initial stock and buy
     * price. An existing item keeps its per-number fields, gets a purchase row when it has none,
     * writes stock when stockChanged and the buy price only when that field is editable or the
     * item is not stocked. Returns false only on failed validation.
     */
    private boolean saveItem() {
        sellPriceValue = formatter.cleanNumberString(sellPriceInput.getText().toString());
        buyPriceValue = formatter.cleanNumberString(basePriceInput.getText().toString());
        setResult(RESULT_OK);
        if (validateRequired()) {
            Item p = buildItem();

            if (NumberUtils.isEmpty(itemId)) {
                if (!settings.getItemUseStock().equals("1")) {
                    p.setIs_stok("0");
                }
                if (itemDao.insertItem(p)) {
                    // The new id is read as maxId(), the value the image methods predicted as
                    // maxId + 1 before the insert, so an image picked earlier is already named for
                    // this item when the insert takes the next id.
                    String id = itemDao.maxId();
                    itemId = id;
                    currentItem = itemDao.findByIdWithStockInfo(id);

                    StockPurchase sFirst = new StockPurchase();
                    sFirst.setItemId(id);
                    sFirst.setStock(stockInput.getText().toString());
                    sFirst.setBuyPrice(buyPriceValue);
                    stockStore.insertItem(sFirst);
                }
            } else {
                p.setId_item(itemId);
                p.setJumlah_num(currentItem.getJumlah_num());
                p.setHarga_jual_num(currentItem.getHarga_jual_num());
                p.setIs_use_num(currentItem.getIs_use_num());

                if (itemDao.updateItem(p)) {
                    String stok = stockText.getText().toString();

                    // A visible stock input means the initial-stock field is in use, so its value
                    // replaces the stock text and is always written.
                    if (stockLayout.getVisibility() == View.VISIBLE) {
                        stok = stockInput.getText().toString();
                        if (NumberUtils.isEmpty(stok)) stok = "0";
                        stockChanged = true;
                    }

                    StockPurchase sFirst = new StockPurchase();
                    sFirst.setItemId(itemId);
                    sFirst.setStock(stok);
                    // Same rule as buildItem: a read-only price field means several purchases,
                    // whose prices are left untouched.
                    if (basePriceInput.isFocusable() || !currentItem.getIs_stok().equals("1")) {
                        sFirst.setBuyPrice(buyPriceValue);
                    }

                    stockStore.insertIfAbsent(sFirst);

                    if (stockChanged) {
                        stockStore.setStockQuantity(itemId, stok);
                        stockChanged = false;
                    }

                    if (basePriceInput.isFocusable() || !currentItem.getIs_stok().equals("1")) {
                        stockStore.updatePurchasePrice(itemId, buyPriceValue);
                    }
                }
            }
            return true;
        }
        return false;
    }

    private void onDeleteImageClick(View v) {
        PermissionHelper.requestStoragePermission(this);
        if (PermissionHelper.hasStoragePermission(this)) {
            confirmDeleteImage("1");
        }
    }

    /**
     * Offline users without premium cannot print. For Bluetooth printing with Bluetooth off, the
     * system enable request is started instead; on API 31 and above it is skipped without
     * BLUETOOTH_CONNECT. Otherwise printing needs storage permission because the label passes
     * through Price.jpg.
     */
    private void onPrintClick(View v) {
        try {
            if (!NetworkUtil.isOnline(getApplicationContext()) && !premiumEnabled) {
                Toast.makeText(getApplicationContext(), getApplicationContext().getString(R.string.tidak_ada_internet_premium), Toast.LENGTH_SHORT).show();
                return;
            }
        } catch (Exception ignored) {
        }

        if (settings.getPrinterType().equals("1") && !app.billingHelper.isBluetoothEnabled()) {
            Intent enableBluetooth = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            if (Build.VERSION.SDK_INT >= 31 && ContextCompat.checkSelfPermission(this, "android.permission.BLUETOOTH_CONNECT") != 0) {
                return;
            }
            startActivity(enableBluetooth);
        } else {
            PermissionHelper.requestStoragePermission(this);
            if (PermissionHelper.hasStoragePermission(this)) {
                printPrice();
            }
        }
    }

    /**
     * Tapping either per-number field acts as a tap on the discount button.
     */
    private void onPerNumPriceClick(View v) {
        discountButton.callOnClick();
    }

    private void onPerNumProfitClick(View v) {
        discountButton.callOnClick();
    }

    /**
     * Same routing as onPlusClick, ending in the remove-stock dialog.
     */
    private void onMinusClick(View v) {
        if (!(AppPreferences.getInstance(getApplicationContext()).loadUser().getIsAdmin().equals("1"))
                && userPermission.getHide_buy_price().equals("1") && !NumberUtils.isEmpty(itemId)) {
            Intent intent = new Intent(this, VAdItmStk.class);
            intent.putExtra("id_obj", itemId);
            refreshLauncher.launch(intent);
            return;
        }

        if (initialized) dirty = true;
        if (!NumberUtils.isEmpty(itemId)) {
            stockPurchases = stockStore.getInStock(itemId);
            if (stockPurchases.size() > 1) {
                stockDetailButton.callOnClick();
                return;
            }
            double in = NumberUtils.parseDoubleSafe(stockStore.getLatestByItem(itemId).getStock());
            double sum = stockStore.getTotalStock(itemId);
            if (sum > 0 && in <= 0.1) {
                stockDetailButton.callOnClick();
                return;
            }
        }

        showStockDialog(currentItem, "minus");
    }

    /**
     * Cancels a running fade and clears its end listener first, so an older fade-out cannot hide
     * the view after it is shown again. Showing sets VISIBLE at once and animates alpha to 1;
     * hiding fades to 0 and applies the visibility only when the fade ends.
     */
    private void setVisibilityAnimated(View v, final int visibility) {
        v.animate().cancel();
        v.animate().setListener(null);
        if (visibility == View.VISIBLE) {
            v.animate().alpha(1f).start();
            v.setVisibility(View.VISIBLE);
        } else {
            v.animate()
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            v.setVisibility(visibility);
                        }
                    })
                    .alpha(0f)
                    .start();
        }
    }

    /**
     * Any content type is offered; the choice goes to onImagePicked.
     */
    void openImagePicker() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("*/*");
        try {
            imagePickerLauncher.launch(Intent.createChooser(intent, "Logo"));
        } catch (Exception ignored) {
        }
    }

    /**
     * Joins a command prefix with trailing bytes, e.g. {0x1B, 0x33} and 24 give a three-byte
     * command.
     */
    private static byte[] concatBytes(byte[] a, byte... b) {
        byte[] result = new byte[a.length + b.length];
        System.arraycopy(a, 0, result, 0, a.length);
        System.arraycopy(b, 0, result, a.length, b.length);
        return result;
    }

    /**
     * Sends the whole array in one bulk transfer on the given endpoint; every printer command in
     * printBitmap passes through here.
     */
    private void sendBytes(UsbDeviceConnection connection, UsbEndpoint endpoint, byte[] data) {
        connection.bulkTransfer(endpoint, data, data.length, 0);
    }

    private static void dismissConfirm(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    private static void dismissDialog(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    /**
     * Re-encodes as a cropped square only when the file exceeds 100 KB; 102400 bytes gives 100 and
     * is kept, 103424 gives 101 and is rewritten in place at quality 100.
     */
    private void compressIfLarge(File file) {
        if (!file.exists()) return;
        try {
            long fileSize = new File(file.getAbsolutePath()).length();
            if ((fileSize / 1024) > 100) {
                Bitmap finalBitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
                finalBitmap = cropSquare(finalBitmap);
                FileOutputStream out = new FileOutputStream(file);
                finalBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                out.flush();
                out.close();
            }
        } catch (Exception e) {
            Toast.makeText(getApplicationContext(), "Error File", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Refills the shared list in place and hides the list view when it is empty.
     */
    private void reloadUnitDetails() {
        unitDetails.clear();
        unitDetails.addAll(new UnitVariantDao(this).findByItem(itemId));
        unitVarList.setVisibility(unitDetails.size() > 0 ? View.VISIBLE : View.GONE);
    }

    /**
     * With the fixed-profit setting and box both on, profit is the fixed profit text. Otherwise a
     * non-numeric sell price gives "0", several in-stock purchases use sell − maxBuyPrice, and
     * anything else uses sell − the field's buy price, e.g. 7500 − 5000 = 2500. The per-number row
     * is refreshed last because it reads buyPriceValue set here.
     */
    private void updateProfit() {
        try {

            sellPriceValue = formatter.cleanNumberString(sellPriceInput.getText().toString());

            if (settings.getItemUseLabaTetap().equals("1") && fixedProfitCheck.isChecked()) {
                buyPriceValue = formatter.cleanNumberString(basePriceInput.getText().toString());
                fixedProfitValue = formatter.cleanNumberString(fixedProfitInput.getText().toString());
                profitInput.setText(fixedProfitValue);
            } else {
                double selPrice = 0;
                try {
                    selPrice = NumberUtils.parseDoubleSafe(sellPriceValue);
                } catch (Exception e) {
                }

                if (!NumberUtils.isNumeric(sellPriceValue)) {
                    profitInput.setText("0");
                    return;
                }

                if (stockPurchases.size() > 1 && currentItem.getIs_stok().equals("1")) {
                    double profit = selPrice - maxBuyPrice;
                    String proStr = formatter.formatNumber(profit);
                    profitInput.setText(proStr);
                } else {
                    buyPriceValue = formatter.cleanNumberString(basePriceInput.getText().toString());
                    double buyPrice = 0;

                    try {
                        buyPrice = NumberUtils.parseDoubleSafe(buyPriceValue);
                    } catch (Exception e) {
                    }
                    double profit = selPrice - buyPrice;
                    String proStr = formatter.formatNumber(profit);
                    profitInput.setText(proStr);
                }
                updatePerNumPrice();
            }
        } catch (Exception e) {
            profitInput.setText("0");
        }
    }

    private void hideKeyboardOnCancel(EditText etJumlah, DialogInterface d, int w) {
        KeyboardUtils.hideKeyboard(getApplicationContext(), etJumlah);
        d.dismiss();
    }

    /**
     * Applies the saved language to the default locale and to both activity and application
     * resources; onCreate calls it before setContentView so the inflated layout uses it.
     */
    private void applyLocale() {
        String language = AppPreferences.getInstance(getApplicationContext()).getLang();
        Configuration configuration = getResources().getConfiguration();
        Locale locale = new Locale(language);
        Locale.setDefault(locale);
        configuration.locale = locale;
        getResources().updateConfiguration(configuration, getResources().getDisplayMetrics());
        Resources resources = getApplicationContext().getResources();
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }

    /**
     * Draws printLayout at its current on-screen size; an unmeasured layout has zero size,
     * Bitmap.createBitmap then throws, and printPrice reports it in a toast.
     */
    private Bitmap renderPrintLayout() {
        Bitmap bitmap = Bitmap.createBitmap(
                printLayout.getWidth(),
                printLayout.getHeight(),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        printLayout.draw(canvas);
        return bitmap;
    }

    /**
     * Lists the item's material names joined by ", "; any failure, such as no loaded item, leaves
     * the field as it was.
     */
    private void loadMaterials() {
        try {
            itemMaterials.clear();
            itemMaterials.addAll(new ItemMaterialDao(getApplicationContext()).listByItem(this.currentItem.getId_item()));
            StringBuilder names = new StringBuilder();
            for (int i = 0; i < itemMaterials.size(); i++) {
                ItemMaterial m = itemMaterials.get(i);
                if (i > 0) names.append(", ");
                names.append(m.getMaterialName());
            }
            materialInput.setText(names.toString());
        } catch (Exception ignored) {
        }
    }

    private void showKeyboardInput(EditText edInput) {
        KeyboardUtils.showKeyboard(getApplicationContext(), edInput);
    }

    /**
     * Null contents mean the scan was cancelled; a toast appears only when the scanner reports a
     * missing camera permission.
     */
    private void onScanResult(ScanIntentResult result) {
        if (result.getContents() == null) {
            Intent originalIntent = result.getOriginalIntent();
            if (originalIntent != null && originalIntent.hasExtra("MISSING_CAMERA_PERMISSION")) {
                Toast.makeText(this, "Missing camera permission", Toast.LENGTH_LONG).show();
            }
        } else {
            String barcodeResult = result.getContents();
            barcodeInput.setText(barcodeResult);
        }
    }

    /**
     * Builds an Item from the form for saveItem. Prices come from sellPriceValue and
     * buyPriceValue, not the fields, so those are refreshed first. Stock is always "0" here;
     * quantities go through StockStore. If anything throws, such as no discount radio being
     * checked, the remaining fields stay unset and the partial Item is still returned.
     */
    public Item buildItem() {
        Item p = new Item();

        try {
            fixedProfitValue = formatter.cleanNumberString(fixedProfitInput.getText().toString());

            p.setKode(codeInput.getText().toString());
            p.setNama(nameInput.getText().toString());
            p.setHarga(sellPriceValue);
            // Keeps the stored base price unless the buy price field is editable or the item is
            // not stocked.
            p.setHarga_dasar(currentItem.getHarga_dasar());
            if (basePriceInput.isFocusable() || !currentItem.getIs_stok().equals("1")) {
                p.setHarga_dasar(buyPriceValue);
            }
            p.setKeterangan(descriptionInput.getText().toString());
            p.setStok("0");
            p.setExtra_item("");
            p.setBarcode(barcodeInput.getText().toString());
            p.setJenis_item(itemType);
            p.setId_group_item(groupId);
            p.setDiskon(discountInput.getText().toString());

            // Uses the label text of the checked radio as the discount type; loadItem treats "%"
            // as percent and any other value as amount.
            String jenisDiskon = ((RadioButton) findViewById(discountTypeGroup.getCheckedRadioButtonId())).getText().toString();
            p.setJenis_diskon(jenisDiskon);

            if (allowPriceCheck.isChecked()) {
                p.setIs_allow_change_price("1");
                if (fixedProfitCheck.isChecked()) {
                    p.setIs_fixed_profit("1");
                    p.setFixed_profit(fixedProfitValue);
                }
            } else {
                p.setIs_allow_change_price("0");
                p.setIs_fixed_profit("0");
                p.setFixed_profit("0");
            }

            if (notStockCheck.isChecked()) {
                p.setIs_stok("0");
            } else {
                p.setIs_stok("1");
            }

            if (notActiveCheck.isChecked()) {
                p.setIs_not_aktif("1");
            } else {
                p.setIs_not_aktif("0");
            }

            if (poinCheck.isChecked()) {
                p.setUse_poin("1");
            } else {
                p.setUse_poin("0");
            }
        } catch (Exception e) {
        }

        return p;
    }

    /**
     * Reopens with the same intent and no animation, reloading everything from the database. A new
     * item that has been saved since reopens as UPDATE with its id.
     */
    public void restartActivity() {
        Intent intent = getIntent();
        if (!NumberUtils.isEmpty(itemId)) {
            intent.putExtra("operasi", "UPDATE");
            intent.putExtra("id_obj", itemId);
        }
        overridePendingTransition(0, 0);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        finish();
        overridePendingTransition(0, 0);
        startActivity(intent);
    }

    /**
     * Like restartActivity but always reopens as UPDATE for the given id; used after the first
     * save of a new item.
     */
    public void restartWithUpdate(String id) {
        Intent intent = getIntent();
        overridePendingTransition(0, 0);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        intent.putExtra("operasi", "UPDATE");
        intent.putExtra("id_obj", id);
        finish();
        overridePendingTransition(0, 0);
        startActivity(intent);
    }

    /**
     * Checks the name, then the sell price; only the first empty one gets the error, so with both
     * empty only the name is marked.
     */
    public boolean validateRequired() {
        boolean isValid = true;
        TextView errorText = null;
        if (NumberUtils.isEmpty(nameInput.getText().toString())) {
            errorText = nameInput;
            isValid = false;
        } else if (NumberUtils.isEmpty(sellPriceInput.getText().toString())) {
            errorText = sellPriceInput;
            isValid = false;
        }

        if (!isValid) {
            errorText.setError(getString(R.string.fill_this_field));
        }
        return isValid;
    }

    /**
     * Shows the product image, or a gray gift placeholder when none loads.
     */
    void refreshItemImage() {
        try {
            Bitmap productImage = loadProductBitmap();
            if (productImage != null) {
                itemImage.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                itemImage.setImageBitmap(productImage);
                itemImage.setColorFilter(null);
            } else {
                itemImage.setImageResource(R.drawable.gift_outline);
                itemImage.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                itemImage.setColorFilter(Color.GRAY);
            }
        } catch (Exception ignored) {
        }
    }

    // Ctrl followed by Z acts as back.
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Example: Ctrl down, Z down, Z up triggers back. If Ctrl is released first, its own
        // key-up clears the flag and Z does nothing; any other key-up after Ctrl also clears it
        // and is passed on normally.
        try {
            if (event.getAction() == KeyEvent.ACTION_UP) {
                if (ctrlKeyDown) {
                    ctrlKeyDown = false;
                    if (event.getKeyCode() == 54) {
                        onBackPressed();
                        return true;
                    }
                    return super.dispatchKeyEvent(event);
                }
            }
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                if (event.getKeyCode() == KeyEvent.KEYCODE_CTRL_LEFT || event.getKeyCode() == KeyEvent.KEYCODE_CTRL_RIGHT) {
                    ctrlKeyDown = true;
                }
            }
        } catch (Exception ex) {
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public void onBackPressed() {
        // With unsaved changes the user chooses: no closes without saving, yes saves and closes.
        if (dirty) {
            String q = getResources().getString(R.string.do_you_want_save);
            new AlertDialog.Builder(this)
                    .setMessage(q)
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            finish();
                        }
                    })
                    .setPositiveButton(R.string.ya, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Stays open, with the empty field marked, when validation fails.
                            if (!saveItem()) return;
                            setResult(RESULT_OK);
                            finish();
                        }
                    })
                    .show();
        } else {
            finish();
        }
    }

    @SuppressLint("StaticFieldLeak")
    private class PrinterResetTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                // A failed print of Price.jpg (a result above 0) is retried once on a new helper with
                // a fresh connection.
                if (app.billingHelper.printPriceImage() > 0) {
                    app.billingHelper.disconnect();
                    app.billingHelper = new BluetoothPrinter(getApplicationContext());
                    app.billingHelper.printPriceImage();
                }
            } catch (Exception ignored) {
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
        }
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters: locale before inflation, views before permission handling hides some,
        // DAOs before currentItem is read and bindListeners runs, loadItem before the unit list
        // uses baseBuyPrice, and initialized last so text set during setup does not mark the form
        // dirty.
        super.onCreate(savedInstanceState);
        applyLocale();
        setContentView(R.layout.item_add);
        nativeFrame = (FrameLayout) findViewById(R.id.native_frame);

        statLayout = (LinearLayout) findViewById(R.id.llStat);
        perNumLayout = (LinearLayout) findViewById(R.id.llPricePerNum);
        printLayout = (LinearLayout) findViewById(R.id.llPrintHarga);
        skuLayout = (LinearLayout) findViewById(R.id.llSku);
        notActiveLayout = (LinearLayout) findViewById(R.id.llIsNotAktif);
        saveLayout = (LinearLayout) findViewById(R.id.llSave);

        nameInput = (EditText) findViewById(R.id.etNama);
        codeInput = (EditText) findViewById(R.id.etKode);
        sellPriceInput = (EditText) findViewById(R.id.etHargaJual);
        basePriceInput = (EditText) findViewById(R.id.etHargaDasar);
        perNumPriceInput = (EditText) findViewById(R.id.etHargaJualNum);
        profitInput = (EditText) findViewById(R.id.etProfit);
        perNumProfitInput = (EditText) findViewById(R.id.etLabaPerNum);
        stockInput = (EditText) findViewById(R.id.etStock);
        unitInput = (EditText) findViewById(R.id.etUnit);
        groupInput = (EditText) findViewById(R.id.etGroup);
        materialInput = (EditText) findViewById(R.id.etMaterial);
        stockText = (TextView) findViewById(R.id.tvStock);
        unitText = (TextView) findViewById(R.id.tvUnit);
        groupText = (TextView) findViewById(R.id.tvGroup);
        extraPriceText = (TextView) findViewById(R.id.tvHargaLain);
        materialButton = (MaterialButton) findViewById(R.id.btnMaterial);
        materialCountText = (TextView) findViewById(R.id.etNumMaterial);

        discountInput = (EditText) findViewById(R.id.etDiskon);
        barcodeInput = (EditText) findViewById(R.id.etBarcode);
        descriptionInput = (EditText) findViewById(R.id.etKeterangan);
        discountTypeText = (TextView) findViewById(R.id.tvJenisDiskon);
        discountTypeGroup = (RadioGroup) findViewById(R.id.rgJenisDiskon);
        percentRadio = (RadioButton) findViewById(R.id.rbPersen);
        amountRadio = (RadioButton) findViewById(R.id.rbHarga);
        allowPriceCheck = (CheckBox) findViewById(R.id.cbIsAllowChangePrice);
        notStockCheck = (CheckBox) findViewById(R.id.cbNotStockItem);
        fixedProfitCheck = (CheckBox) findViewById(R.id.cbIsFixedProfit);
        notActiveCheck = (CheckBox) findViewById(R.id.cbIsNotAktif);
        poinCheck = (CheckBox) findViewById(R.id.cbIsPoin);
        fixedProfitInput = (EditText) findViewById(R.id.etFixedProfit);

        basePriceLayout = findViewById(R.id.tilHargaDasar);
        codeLayout = findViewById(R.id.tilKode);
        stockLayout = findViewById(R.id.tilStock);
        perNumPriceLayout = findViewById(R.id.tilHargaPerNum);

        statButton = (Button) findViewById(R.id.btnStat);
        statButton2 = (Button) findViewById(R.id.btnStat2);
        logsButton = (Button) findViewById(R.id.btnLogs);
        discountButton = (Button) findViewById(R.id.btnDiskon);
        barcodeButton = (Button) findViewById(R.id.btnBarcode);
        priceButton = (Button) findViewById(R.id.btnHarga);
        groupButton = (Button) findViewById(R.id.btnGroup);
        unitButton = (Button) findViewById(R.id.btnUnit);
        unitVariantButton = (Button) findViewById(R.id.btnUnitVariant);
        unitLayout = (LinearLayout) findViewById(R.id.llUnit);
        groupLayout = (LinearLayout) findViewById(R.id.llGroup);
        barcodeLayout = (LinearLayout) findViewById(R.id.llBarcode);
        stockSectionLayout = (LinearLayout) findViewById(R.id.llStock);
        stockItemLayout = (LinearLayout) findViewById(R.id.llStockItem);
        materialLayout = (LinearLayout) findViewById(R.id.llMaterial);
        unitVarLayout = (LinearLayout) findViewById(R.id.llUnitVar);
        unitVarList = (RecyclerView) findViewById(R.id.rvUnitVar);
        priceLayout = (LinearLayout) findViewById(R.id.llHarga);
        fixedProfitLayout = (LinearLayout) findViewById(R.id.llLabaTetap);
        resizeLayout = (LinearLayout) findViewById(R.id.llResize);
        poinLayout = (LinearLayout) findViewById(R.id.llPoin);

        stockMinusButton = (Button) findViewById(R.id.btnStockMinus);
        stockPlusButton = (Button) findViewById(R.id.btnStockPlus);
        stockDetailButton = (Button) findViewById(R.id.btnStockDetail);

        itemImage = (ImageView) findViewById(R.id.imgItem);
        rotateButton = (Button) findViewById(R.id.btnRotate);
        deleteImageButton = (Button) findViewById(R.id.btnDeleteImage);
        saveButton = (Button) findViewById(R.id.btnSave);
        saveStayButton = (Button) findViewById(R.id.btnSaveStay);
        resizeButton = (Button) findViewById(R.id.btnResizeImage);

        barcodeImage = (ImageView) findViewById(R.id.imgBarcode);
        printPriceText = (TextView) findViewById(R.id.tvHargaPrint);
        printExtraPriceText = (TextView) findViewById(R.id.tvHargaLainPrint);
        printNameText = (TextView) findViewById(R.id.tvNamaPrint);
        printBarcodeText = (TextView) findViewById(R.id.tvBarcodePrint);
        labelFontSize = printBarcodeText.getTextSize();
        printButton = (Button) findViewById(R.id.btnPrint);

        priceLayout.setVisibility(View.GONE);
        fixedProfitInput.setVisibility(View.GONE);

        setTitle(getString(R.string.item));
        formatter = new LocaleFormatter(getApplicationContext());

        premiumEnabled = AppPreferences.getInstance(getApplicationContext()).canAccessAll();
        // Non-admins get their permission JSON, falling back to a default object when it is
        // absent. Without edit rights the activity finishes, though the rest of onCreate still
        // runs.
        if (!(AppPreferences.getInstance(getApplicationContext()).loadUser().getIsAdmin()
                .equals("1"))) {
            UserDao uDao = new UserDao(getApplicationContext());
            User u = uDao.findById(AppPreferences.getInstance(getApplicationContext()).loadUser().getUserId());
            userPermission = new Gson().fromJson(u.getPermission(), new TypeToken<UserPermission>() {
            }.getType());
            if (userPermission == null) {
                userPermission = new UserPermission();
            }
            if (!userPermission.getAllow_edit_produk().equals("1")) {
                Toast.makeText(getApplicationContext(), getString(R.string.no_access_feature), Toast.LENGTH_SHORT).show();
                finish();
            }
            if (!userPermission.getAllow_increase_stock().equals("1")) {
                stockPlusButton.setVisibility(View.GONE);
            }
            if (!userPermission.getAllow_decrease_stock().equals("1")) {
                stockMinusButton.setVisibility(View.GONE);
            }
            // Users who must not see buy prices lose the buy price, profit, per-number row and
            // stock detail.
            if (userPermission.getHide_buy_price().equals("1")) {
                basePriceLayout.setVisibility(View.GONE);
                profitInput.setVisibility(View.GONE);
                perNumLayout.setVisibility(View.GONE);
                stockDetailButton.setVisibility(View.GONE);
            }
        }

        app = (App) getApplication();
        stockStore = new StockStore(getApplicationContext());
        settings = new SettingDao(getApplicationContext());
        itemDao = new ItemDao(getApplicationContext());
        operation = getIntent().getStringExtra("operasi");
        // A missing id becomes an empty string, which marks a new item throughout the class.
        itemId = Objects.toString(getIntent().getStringExtra("id_obj"), "");
        try {
            // A barcode passed in the intent turns the barcode settings on permanently and
            // prefills the field.
            String code = getIntent().getStringExtra("barcode");
            if (!NumberUtils.isEmpty(code)) {
                settings.setItemUseBarcode("1");
                settings.setTrxUseExtBarcode("1");
                barcodeInput.setText(code);
            }
        } catch (Exception ignored) {
        }

        if (!settings.getItemUseCode().contentEquals("1")) {
            codeLayout.setVisibility(View.GONE);
        }
        if (!settings.getItemUseBarcode().contentEquals("1")) {
            barcodeLayout.setVisibility(View.GONE);
        }
        if (!settings.getItemUseGroup().equals("1")) {
            groupLayout.setVisibility(View.GONE);
        }
        if (!settings.getItemUseStock().equals("1")) {
            stockSectionLayout.setVisibility(View.GONE);
        }
        if (!settings.getItemUseMaterial().equals("1")) {
            materialLayout.setVisibility(View.GONE);
        }
        if (!settings.getItemUseLabaTetap().equals("1")) {
            fixedProfitLayout.setVisibility(View.GONE);
        }
        // Unit variants show only when both the unit and stock settings are on.
        unitVarLayout.setVisibility(View.GONE);
        if (settings.getItemUseUnit().equals("1") && settings.getItemUseStock().equals("1"))
            unitVarLayout.setVisibility(View.VISIBLE);

        if (NumberUtils.isEmpty(itemId)) {
            statLayout.setVisibility(View.GONE);
            stockLayout.setVisibility(View.VISIBLE);
            stockItemLayout.setVisibility(View.GONE);
        } else {
            statLayout.setVisibility(View.VISIBLE);
            stockLayout.setVisibility(View.GONE);
            stockItemLayout.setVisibility(View.VISIBLE);
        }

        perNumLayout.setVisibility(View.GONE);
        resizeLayout.setVisibility(View.GONE);
        // Read even for a new item with an empty id; bindListeners reads currentItem right after.
        currentItem = itemDao.findByIdWithStockInfo(itemId);

        bindListeners();
        poinLayout.setVisibility(View.GONE);
        if (settings.getTrxUsePoin().equals("1")) {
            poinLayout.setVisibility(View.VISIBLE);
        }

        notActiveLayout.setVisibility(View.GONE);
        // Only UPDATE loads the stored item and shows the not-active box.
        if (operation.equals("UPDATE")) {
            notActiveLayout.setVisibility(View.VISIBLE);
            loadItem();
            updatePerNumPrice();
        }

        refreshItemImage();

        unitVariantButton.setEnabled(false);
        if (premiumEnabled) {
            unitVariantButton.setEnabled(true);
        }

        if (settings.getItemUseUnit().equals("1")) {
            setupUnitList();
        } else {
            unitLayout.setVisibility(View.GONE);
        }

        discountButton.setEnabled(false);
        if (premiumEnabled) {
            discountButton.setEnabled(true);
        }

        // Profit is computed once, then both price fields are rewritten from the cleaned values it
        // stored, still before initialized is set.
        updateProfit();
        basePriceInput.setText(formatter.formatNumberString(buyPriceValue));
        sellPriceInput.setText(formatter.formatNumberString(sellPriceValue));

        // Bluetooth printers reuse the helper on App and create one only when absent; otherwise
        // USB permission is requested now so the connection is ready before printing.
        if (settings.getPrinterType().equals("1")) {
            if (app.billingHelper == null) {
                app.billingHelper = new BluetoothPrinter(getApplicationContext());
            }
            app.billingHelper.connect2();
        } else {
            requestUsbPermission();
        }

        initialized = true;
    }

    @Override
    @SuppressLint("RestrictedApi")
    public boolean onCreateOptionsMenu(Menu menu) {
        // Delete and settings appear only for saved items; settings is hidden from non-admins.
        if (operation.equals("UPDATE")) {
            getMenuInflater().inflate(R.menu.menu_setting_etc, menu);
            MenuItem si = menu.findItem(R.id.action_delete);
            si.setVisible(true);
            if (!(AppPreferences.getInstance(getApplicationContext()).loadUser().getIsAdmin()
                    .equals("1"))) {
                menu.findItem(R.id.action_setting).setVisible(false);
            }
        }

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        int selectedId = menuItem.getItemId();
        // The up arrow goes through onBackPressed so unsaved changes are still offered for saving.
        if (selectedId == android.R.id.home) {
            onBackPressed();
        } else if (selectedId == R.id.action_delete) {
            confirmDeleteItem();
        } else if (selectedId == R.id.action_setting) {
            // Returning from VStgPrd restarts the activity so changed settings are read again in
            // onCreate.
            Intent intent = new Intent(this, VStgPrd.class);
            refreshLauncher.launch(intent);
        }
        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 3 && grantResults.length > 0) {
            int result = grantResults[0];
        }
    }
}
