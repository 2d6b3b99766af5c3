/*
 * Shows one customer record for creating, viewing or editing, and lets the user redeem or adjust
 * the customer's points, open related transactions and statistics, and print a customer card.
 * onCreate reads the "operasi" and "id_pelanggan" extras, loads the record through CustomerDao,
 * fills the form and the hidden print layout, wires the click handlers and then either connects
 * the Bluetooth printer held on App or looks for a USB device. Saving goes through validateInput
 * and buildPelanggan, then an insert or update, and finishes with RESULT_OK. Printing draws the
 * print layout into a bitmap and stores it as Customer.jpg. It then hands printing to
 * App.billingHelper on a background task, or reloads the file and streams it over a claimed USB
 * bulk endpoint whose connection, interface and endpoint fields are filled by the permission
 * receiver. Point changes write through CustomerDao and PointLogDao and then restart the activity
 * to reload the screen.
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
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.text.InputType;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.switchmaterial.SwitchMaterial;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;
import com.galdanix.griyopos.R;
import com.galdanix.griyopos.model.DiscountModel;
import com.galdanix.griyopos.model.Pelanggan;
import com.galdanix.griyopos.model.Poin;
import com.galdanix.griyopos.model.PointLog;
import com.journeyapps.barcodescanner.BarcodeEncoder;
import com.journeyapps.barcodescanner.ScanContract;
import com.journeyapps.barcodescanner.ScanIntentResult;
import com.journeyapps.barcodescanner.ScanOptions;

import app.dao.CustomerDao;
import dao.SettingDao;
import app.dao.PointLogDao;
import app.dao.TransactionRepository;
import app.prefs.AppPreferences;
import app.prefs.NetworkUtil;
import app.prefs.SecurePrefs;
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
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.BitSet;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

public class VAdPlgn extends AppCompatActivity {
    /**
     * Passed as the force flag to claimInterface; it is static, so it is shared by every instance
     * of this screen. claimAndPrint stops with a message when it is null.
     */
    private static Boolean claimEnabled = true;

    App app;
    /**
     * USB printer state: findUsbPrinter fills usbManager and usbDevice, and the permission
     * receiver fills usbInterface, usbEndpoint and usbConnection once access is granted. Until
     * then the last three are null and claimAndPrint refuses to print.
     */
    private UsbManager usbManager;
    private UsbDevice usbDevice;
    private UsbDeviceConnection usbConnection;
    private UsbInterface usbInterface;
    private UsbEndpoint usbEndpoint;
    private PendingIntent permissionIntent;
    HashMap<String, UsbDevice> deviceMap;
    Iterator<UsbDevice> deviceIterator;
    int deviceProtocol;

    TextInputEditText nameInput, addressInput, phoneInput, noteInput, discountInput;
    EditText barcodeInput;
    TextView noticeText;
    MaterialButton saveButton, saveContactButton, statButton, statButton2, printButton;
    SwitchMaterial discountSwitch;
    LinearLayout statLayout, discountLayout, poinLayout, poinLayout2, printLayout;
    TextView poinText, editPoinText, tukarPoinText, logPoinText;
    RadioButton totalRadio , percentRadio;
    CheckBox poinCheckBox;
    Button barcodeButton;
    ImageView barcodeImage;
    TextView namaPrintText, alamatPrintText, phonePrintText, barcodePrintText ;
    private float labelFontSize;

    CustomerDao pelangganStore;
    SettingDao appSettings;
    /**
     * Empty for a new customer and the record id otherwise; id "1" is a predefined customer that
     * cannot be edited, deleted or used for redemption.
     */
    String pelangganId = "";
    Pelanggan pelanggan;
    /**
     * One of "CREATE", "UPDATE", "VIEW_FROM_TRX" or empty, taken from the "operasi" extra;
     * anything other than "CREATE" is treated as an existing record.
     */
    String operation = "";
    LocaleFormatter discountFormatter;
    String pendingText = "";
    /**
     * Number of unpaid transactions for this customer, counted in onCreate; openTrxList reads it
     * to choose between the detail screen and the list.
     */
    int unpaidCount = 0;
    /**
     * Set by actions that the field comparison in onBackPressed cannot see, such as scanning,
     * clearing the barcode or toggling the discount switch.
     */
    boolean hasChanges = false;
    boolean initialized = false;
    /**
     * Result of canAccessAll; it lets the online checks be skipped and enables the discount
     * feature.
     */
    private boolean premium = false;

    private boolean ctrlPressed = false;

    /**
     * Tracks Ctrl in a flag because a key event does not carry the state of another key here.
     * Trace: Ctrl down sets the flag, Z down passes through, and Z up finds the flag set, clears
     * it and goes back. If Ctrl is released before Z, the Ctrl up event clears the flag first and
     * the Z up is not handled. The first key up after Ctrl clears the flag whatever key it is.
     * Exceptions are swallowed so a key event never stops dispatch.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent keyEvent) {
        try {
            if (keyEvent.getAction() == KeyEvent.ACTION_UP  && ctrlPressed) {
                ctrlPressed = false;
                switch (keyEvent.getKeyCode()) {
                    // Ctrl+Z closes the screen
                    case KeyEvent.KEYCODE_Z:
                        onBackPressed();
                        return  true;
                }
            }else{
                if (keyEvent.getAction() == KeyEvent.ACTION_DOWN
                        && (keyEvent.getKeyCode() == 113 || keyEvent.getKeyCode() == 114)
                ) { // 113 left ctrl, 114 right ctrl
                    ctrlPressed = true;
                }
            }
        }catch (Exception ignore){}
        // All other events, and Z events outside the Ctrl sequence, reach the normal dispatcher.
        return super.dispatchKeyEvent(keyEvent);
    }

    /**
     * Removes the previously saved Customer.jpg so a fresh capture can be written under the same
     * name. It returns at once when loadCustomerPhoto cannot read a photo, so when no file exists
     * nothing is deleted and no result is set.
     */
    private void deleteCustomerPhoto() {
        String fileName = MediaStoreHelper.getEmptyPath() + "Customer.jpg";

        Bitmap originalBitmap = loadCustomerPhoto();
        if (originalBitmap == null) return;

        try {
            // On scoped storage the file is a MediaStore entry and must be found by URI; otherwise
            // it is a plain file path.
            if (MediaStoreHelper.requiresScopedStorage()) {
                ContentResolver resolver = getContentResolver();

                Uri mediaUri = MediaStoreHelper.findImageUri(getApplicationContext(), fileName);
                if (mediaUri == null) return;

                try {
                    // A direct delete works for entries this app owns; when it throws, the user is
                    // asked to approve the deletion instead.
                    resolver.delete(mediaUri, null, null);
                    MediaStoreHelper.scanPicturesDir(getApplicationContext());
                    setResult(Activity.RESULT_OK);
                    return;
                } catch (Exception securityException) {
                    List<Uri> uriList = new ArrayList<>();
                    uriList.add(mediaUri);
                    // createDeleteRequest builds a system confirmation; it is launched with
                    // request code 9 and the outcome arrives asynchronously, after this method has
                    // returned.
                    PendingIntent deleteRequest = MediaStore.createDeleteRequest(resolver, uriList);

                    try {
                        startIntentSenderForResult(deleteRequest.getIntentSender(), 9, new Intent(), 0, 0, 0);

                    } catch (IntentSender.SendIntentException sendException) {
                        sendException.printStackTrace();
                    }
                }

            } else {
                // delete directly
                File carsFolder = new File(StoragePaths.imagesDir);
                // Ensures the images folder exists before the file path under it is checked.
                if (!carsFolder.exists()) carsFolder.mkdirs();

                File file = new File(StoragePaths.imagesDir + fileName);
                if (file.exists()) {
                    file.delete();
                }
            }
            setResult(Activity.RESULT_OK);
        } catch (Exception e) {
            Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Returns a new array holding bytes followed by values, used to append argument bytes to a
     * printer command. Example: {0x1B, 0x33} plus 24 gives {0x1B, 0x33, 0x18}.
     */
    private static byte[] concatBytes(byte[] bytes, byte... values) {
        byte[] result = new byte[bytes.length + values.length];
        System.arraycopy(bytes, 0, result, 0, bytes.length);
        System.arraycopy(values, 0, result, bytes.length, values.length);
        return result;
    }

    /**
     * Renders printLayout as it currently stands into an ARGB bitmap of the same pixel size. The
     * layout must already be measured; a zero width or height makes createBitmap throw, which the
     * caller catches and reports.
     */
    private Bitmap captureReceipt() {
        Bitmap captureBitmap;
        captureBitmap = Bitmap.createBitmap(printLayout.getWidth(),
                printLayout.getHeight(),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(captureBitmap);
        printLayout.draw(canvas);
        return captureBitmap;
    }

    /**
     * Turns a bitmap into one bit per pixel in row-major order, index = y * width + x, where a set
     * bit means a dark dot. Brightness is 0.3R + 0.59G + 0.11B. For example grey (120,120,120)
     * gives 120, below 127, so it prints, while (128,128,128) gives 128 and stays blank. Alpha is
     * ignored, so a fully transparent black pixel counts as dark.
     */
    private static BitSet bitmapToBits(Bitmap bitmap) {
        final int pixelThreshold = 127;
        int length = bitmap.getWidth() * bitmap.getHeight();
        BitSet bitSet = new BitSet(length);
        int index = 0;
        for (int y = 0; y < bitmap.getHeight(); y++) {
            for (int x = 0; x < bitmap.getWidth(); x++) {
                int pixel = bitmap.getPixel(x, y);
                int red = (pixel & 0x00FF0000) >> 16;
                int green = (pixel & 0x0000FF00) >> 8;
                int blue = (pixel & 0x000000FF);
                double pixelValue = (0.3 * red) + (0.59 * green) + (0.11 * blue);
                boolean bitValue = pixelValue < pixelThreshold;
                bitSet.set(index++, bitValue);
            }
        }
        return bitSet;
    }

    /**
     * Runs the Bluetooth print of the saved image off the main thread; printing itself is blocking
     * I/O.
     */
    @SuppressLint("StaticFieldLeak")
    private class PrinterResetTask extends AsyncTask<Void, Void, Void> {

        /**
         * Does nothing beyond the base implementation.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        /**
         * Any exception from the printer helper is swallowed, so a failed print shows nothing to
         * the user.
         */
        @Override
        protected Void doInBackground(Void... params) {
            try {
                // A failed print of Customer.jpg (a result above 0) is retried once on a new helper
                // that replaces the old one on the App object.
                if (app.billingHelper.printCustomerImage() > 0) {
                    app.billingHelper.disconnect();
                    app.billingHelper = new BluetoothPrinter(getApplicationContext());
                    app.billingHelper.printCustomerImage();
                }
            } catch (Exception e) {
            }
            return null;
        }
        /**
         * Does nothing beyond the base implementation.
         */
        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
        }
    }

    /**
     * Reads Customer.jpg and scales it to fit the paper width in dots: 576 for the "80" paper
     * setting and 384 otherwise, keeping the aspect ratio. Example: a 1000x500 image on "80" paper
     * becomes 576 wide and 500*576/1000 = 288 high, using integer division. A 300x200 image on
     * other paper stays 300x200, because narrower images are never enlarged. It returns null when
     * the file is missing or cannot be decoded.
     */
    private Bitmap loadCustomerPhoto() {
        Bitmap originalBitmap;
        Bitmap scaledBitmap = null;

        try {
            File file = MediaStoreHelper.getStorageFile(MediaStoreHelper.getEmptyPath() + "Customer.jpg");
            if (file.exists()) {
                originalBitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
                int newWidth ;
                if (AppPreferences.getInstance(this).getPrinterPaper().contentEquals("80")) {
                    newWidth =  576;
                }else{
                    newWidth =  384;
                }

                int newHeight = originalBitmap.getHeight();
                int nWidth = originalBitmap.getWidth();
                if(nWidth > newWidth){
                    newHeight = newHeight * newWidth / nWidth;
                }else{
                    newWidth = nWidth;
                }

                scaledBitmap = Bitmap.createScaledBitmap(originalBitmap, newWidth, newHeight, false);
            }
        } catch (Exception e) { }

        return scaledBitmap;
    }

    // Activity result launchers
    ActivityResultLauncher<Intent> trxLauncher =
            registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
                // The three launchers are registered in field initialisers, which run before the
                // activity starts; the Activity Result API does not allow registration after that
                // point. This one receives the return from the transaction screens opened by
                // openTrxList.
                onTrxResult(result);
            });

    ActivityResultLauncher<Intent> selectLauncher =
            registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
                // Receives the reward chosen in the picker opened by openSlctPicker.
                onPoinSelected(result);
            });

    ActivityResultLauncher<ScanOptions> scanLauncher =
            registerForActivityResult(new ScanContract(), result -> {
                // Receives the result of the scan started by startBarcodeScan.
                onBarcodeScanned(result);
            });

    /**
     * Asks for confirmation before deleting; the predefined customer "1" is rejected before any
     * dialog appears.
     */
    private void confirmDelete() {
        if (pelangganId != null && pelangganId.equals("1")) {
            Toast.makeText(getApplicationContext(), R.string.user_predefined_no_edit, Toast.LENGTH_SHORT).show();
            return;
        }

        String message = getResources().getString(R.string.are_you_sure_delete);
        new AlertDialog.Builder(this)
            .setMessage(message)
            .setIcon(android.R.drawable.ic_dialog_alert)
            .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            })
            .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // Deletes by the id loaded in onCreate, then returns RESULT_OK so the calling
                    // screen can refresh.
                    pelangganStore.deleteById(pelangganId);
                    setResult(Activity.RESULT_OK);
                    finish();
                }
            })
            .show();
    }

    /**
     * Walks every attached USB device and keeps the last one the iterator returns, so with several
     * devices the choice follows the map's iteration order. It then asks the user for access.
     * Printing over USB only becomes possible after usbPermissionReceiver gets the grant.
     */
    private void findUsbPrinter() {
        usbManager = (UsbManager) getSystemService(Context.USB_SERVICE);
        deviceMap = usbManager.getDeviceList();
        deviceIterator = deviceMap.values().iterator();
        while (deviceIterator.hasNext()) {
            try{
                UsbDevice device = deviceIterator.next();
                deviceProtocol = device.getDeviceProtocol();
                usbDevice=device;
            }catch (Exception ex){
                Toast.makeText(this, ex.getMessage(), Toast.LENGTH_SHORT).show();
            }
        }

        if (usbDevice != null) {
            try{
                // The permission intent is explicit to this package and FLAG_MUTABLE because the
                // system adds the device and grant extras to it before broadcasting.
                Intent usbPermission = new Intent("com.galdanix.griyopos.USB_PERMISSION");
                usbPermission.setPackage(getPackageName());
                permissionIntent = PendingIntent.getBroadcast(this, 0, usbPermission, PendingIntent.FLAG_MUTABLE);

                IntentFilter intentFilter = new IntentFilter("com.galdanix.griyopos.USB_PERMISSION");
                // From Android 13 a runtime receiver must declare whether it is exported; this one
                // only needs the app's own broadcast.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    registerReceiver(usbPermissionReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
                } else {
                    registerReceiver(usbPermissionReceiver, intentFilter);
                }
                usbManager.requestPermission(usbDevice, permissionIntent);
            }catch (Exception ex){
            }
        }
    }

    /**
     * Handles the answer to the USB permission request. On a grant it takes interface 0 and
     * endpoint index 1 of the granted device and opens a connection. These three fields are what
     * claimAndPrint and printBitmap use; a denial leaves them null and shows a toast.
     */
    final BroadcastReceiver usbPermissionReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.galdanix.griyopos.USB_PERMISSION".equals(action)) {
                synchronized (this) {
                    // This local variable hides the usbDevice field; the fields set below come
                    // from the device carried in the broadcast.
                    UsbDevice usbDevice = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
                    if (intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false)) {
                        if(usbDevice != null){
                            usbInterface = usbDevice.getInterface(0);
                            usbEndpoint = usbInterface.getEndpoint(1);
                            usbConnection = usbManager.openDevice(usbDevice);
                        }
                    } else {
                        Toast.makeText(context, "PERMISSION DENIED FOR THIS DEVICE", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }
    };

    /**
     * The result code is ignored: whatever happened on the transaction screens, the screen reloads
     * so the unpaid notice and points reflect the current data.
     */
    private void onTrxResult(ActivityResult result) {
            setResult(Activity.RESULT_OK);
            restartActivity();
        }

    /**
     * The picker returns the chosen reward as JSON in the "result" extra. A missing extra or
     * unparsable JSON is swallowed and no dialog is shown. RESULT_OK is set even when the picker
     * was cancelled.
     */
    private void onPoinSelected(ActivityResult result) {
        if (result.getResultCode() == Activity.RESULT_OK) {
            try {
                String data = result.getData().getStringExtra("result");
                TypeToken<Poin> poinTypeReferance = new TypeToken<Poin>() {
                };
                Poin poin = new Gson().fromJson(data, poinTypeReferance.getType());
                showTukarPoinDialog(poin);
            }catch (Exception ignore){}
        }
        setResult(Activity.RESULT_OK);
    }

    private void onBarcodeScanned(ScanIntentResult result) {
        // Null contents means the scan ended without a code; a toast appears only when the scanner
        // reports missing camera permission, and a plain cancel is silent.
        if (result.getContents() == null) {
            Intent originalIntent = result.getOriginalIntent();
            if (originalIntent != null && originalIntent.hasExtra("MISSING_CAMERA_PERMISSION")) {
                Toast.makeText(
                        this,
                        "Missing camera permission",
                        Toast.LENGTH_LONG
                ).show();
            }
        } else {
            String barcodeText =result.getContents();
            barcodeInput.setText(barcodeText);
        }
    }

    // Click handlers
    private void togglePoinLayout(View v) {
        // Shows the extra points section only while points are enabled for this customer.
        poinLayout2.setVisibility(poinCheckBox.isChecked() ? View.VISIBLE : View.GONE);
    }

    private void openTrxList(View v) {
        // With exactly one unpaid transaction, its detail screen opens directly; otherwise the
        // customer's transaction list opens.
        if (unpaidCount == 1) {
            // Fetches the id of that single unpaid transaction; it is passed on as a string in the
            // "id_transaksi" extra.
            int raceHorseId = new TransactionRepository(getApplicationContext()).getFirstUnpaidTransactionId(pelangganId);
            Intent detailIntent = new Intent(this, VDtlTrx.class);
            detailIntent.putExtra("id_transaksi", String.valueOf(raceHorseId));
            trxLauncher.launch(detailIntent);
        } else {
            Intent list = new Intent(this, VPlgnTrx.class);
            list.putExtra("id_pelanggan", String.valueOf(pelangganId));
            trxLauncher.launch(list);
        }
    }

    /**
     * Opens the selection screen with the fixed extras it expects; the chosen item comes back
     * through selectLauncher to onPoinSelected.
     */
    private void openSlctPicker(View v) {
        Intent slctPicker = new Intent(this, VSlct.class)
            .putExtra("pencarian", 11)
            .putExtra("mode", 1)
        ;
        selectLauncher.launch(slctPicker);
    }

    /**
     * A plain start with no result, because viewing the log changes nothing here.
     */
    private void openPoinLog(View v) {
        Intent poin = new Intent(this, VLLogPoin.class);
        poin.putExtra("id_pelanggan", pelangganId);
        startActivity(poin);
    }

    /**
     * Marks the form changed before scanning, so backing out afterwards asks to save even when the
     * scan is cancelled.
     */
    private void startBarcodeScan(View v) {
        hasChanges = true;
        ScanOptions options = new ScanOptions();
        options.setBeepEnabled(AppPreferences.getInstance(getApplicationContext()).isTrchOn());
        // Setting "1" selects camera id 1 instead of the scanner's default camera.
        if (appSettings.getTrxUseFrontCamera().equals("1")) {
            options.setCameraId(1);
        }
        options.setPrompt("Scan Barcode");
        options.setDesiredBarcodeFormats(ScanOptions.ALL_CODE_TYPES);
        options.setOrientationLocked(true);
        options.setBarcodeImageEnabled(true);
        scanLauncher.launch(options);
    }

    private void savePelanggan(View v) {
        saveCustomer();
    }

    /**
     * Opens the system contact editor prefilled with the name plus " - Shop Register" and the
     * phone as a mobile number; nothing is stored until the user confirms there.
     */
    private void saveContact(View v) {
        Intent localIntent = new Intent(Intent.ACTION_INSERT);
        localIntent.setType("vnd.android.cursor.dir/raw_contact");

        localIntent.putExtra(ContactsContract.Intents.Insert.NAME, nameInput.getText().toString() + " - Shop Register")
                .putExtra(ContactsContract.Intents.Insert.PHONE, phoneInput.getText().toString())
                .putExtra(ContactsContract.Intents.Insert.PHONE_TYPE,
                        ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE
                )
        ;

        startActivity(localIntent);
    }

    /**
     * Blocks the statistics page only when the device is offline and the account is not premium.
     * If the online check throws, the page still opens.
     */
    private void openStat(View v) {
        try{
            boolean isOnline = NetworkUtil.isOnline(getApplicationContext());
            if(!isOnline && !premium ){
                String txt = getApplicationContext().getString(R.string.tidak_ada_internet_premium);
                Toast.makeText(getApplicationContext(), txt, Toast.LENGTH_SHORT).show();
                return;
            }
        }catch (Exception ex){
        }

        openStatPage();
    }

    /**
     * Same gate as openStat, for the second statistics page.
     */
    private void openStat2(View v) {
        try{
            boolean isOnline = NetworkUtil.isOnline(getApplicationContext());
            if(!isOnline && !premium ){
                String txt = getApplicationContext().getString(R.string.tidak_ada_internet_premium);
                Toast.makeText(getApplicationContext(), txt, Toast.LENGTH_SHORT).show();
                return;
            }
        }catch (Exception ex){
        }

        openStatPage2();
    }

    /**
     * Gates printing like the statistics pages, then prepares the chosen printer type. With type
     * "1" and Bluetooth off, it only asks to enable Bluetooth and this tap prints nothing. On
     * Android 12 and later that request is skipped silently without BLUETOOTH_CONNECT. Otherwise
     * storage permission is requested and the print runs only if it is already granted, so a
     * first-time grant needs a second tap.
     */
    private void printReceipt(View v) {
        try{
            boolean isOnline = NetworkUtil.isOnline(getApplicationContext());
            if(!isOnline && !premium ){
                String txt = getApplicationContext().getString(R.string.tidak_ada_internet_premium);
                Toast.makeText(getApplicationContext(), txt, Toast.LENGTH_SHORT).show();
                return;
            }
        }catch (Exception ex){
        }

        if(appSettings.getPrinterType().equals("1") && !app.billingHelper.isBluetoothEnabled()){
            Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED)
                    return;
            }
            startActivity(intent);
        } else {
            PermissionHelper.requestStoragePermission(this);
            if (PermissionHelper.hasStoragePermission(this)) {
                saveCustomerPhotoAndPrint();
            }
        }
    }

    /**
     * The layout follows the switch state, and the change flag is set because the switch state
     * alone is not compared on back.
     */
    private void toggleDiscount(View v) {
        discountLayout.setVisibility(discountSwitch.isChecked() ? View.VISIBLE : View.GONE);
        hasChanges = true;
    }

    private void onEditPoinClick(View v) {
        showEditPoinDialog();
    }

    private void showKeyboard(EditText et) {
        KeyboardUtils.showKeyboard(getApplicationContext(),et);
    }

    /**
     * Sends a bitmap to a USB printer as bit-image bands of 24 dot rows. The sequence is a 0x1B
     * 0x40 reset, the 0x1B 0x33 command with the band height, and then per band the 0x1B 0x2A
     * header, the column bytes and a line feed. After the last band 0x1B 0x33 is sent again with
     * 0x1E, followed by feeds and a cut. Every write blocks, so it is called from a worker thread.
     * Any exception ends the print silently.
     */
    private void printBitmap(Bitmap bitmap, UsbDeviceConnection connection, UsbEndpoint endPoint){
        final byte[] selectBitImageModeCommand = new byte[]{0x1B, 0x2A};
        final byte[] initializePrinterCommand = new byte[]{0x1B, 0x33};
        final byte[] feedCommand = new byte[]{0x0a};
        final int bandLineCount = 24;
        try {
            BitSet bits = bitmapToBits(bitmap);

            int offset = 0;
            // The header carries the mode byte and the bitmap width as low byte then high byte.
            // Example: 576 = 0x0240 gives 0x40 then 0x02.
            byte[] selectBitImageModeCommandType = concatBytes(selectBitImageModeCommand, (byte) 0x21,
                    (byte) (0x00FF & bitmap.getWidth()), (byte) ((0xFF00 & bitmap.getWidth()) >> 8));
            byte[] initializePrinterCommandType = concatBytes(initializePrinterCommand, (byte) bandLineCount);
            byte[] initializePrinterCommandTypeDefault = concatBytes(initializePrinterCommand, (byte) 0x1E);

            writeBulk(connection, endPoint, new byte[]{0x1B, 0x40});
            writeBulk(connection, endPoint, initializePrinterCommandType);

            // send the image in bands of 24 dot rows, 3 bytes per column
            while (offset < bitmap.getHeight()) {
                writeBulk(connection, endPoint, selectBitImageModeCommandType);
                byte[] imageBandByteArray = new byte[bitmap.getWidth() * 3];
                int k = 0;
                for (int x = 0; x < bitmap.getWidth(); x++) {
                    for (int col = 0; col < 3; col++) {
                        byte slice = 0;
                        for (int bit = 0; bit < 8; bit++) {
                            // offset is a multiple of 24, so offset / 8 is the first 8-row group
                            // of the band and col picks one of its three groups. Example: offset
                            // 24, col 1, bit 2 gives y = (3 + 1) * 8 + 2 = 34. The top pixel of
                            // each group lands in the high bit.
                            final int y = (offset / 8 + col) * 8 + bit;
                            final int i = y * bitmap.getWidth() + x;
                            final boolean v;
                            // Indices at or beyond the highest set bit read as false. This covers
                            // the rows past the image bottom in the last band, which print blank.
                            if (i < bits.length()) v = bits.get(i);
                            else v = false;
                            // Each bit position is added once, so the addition acts like an OR;
                            // bit 7 wraps to a negative byte, which still carries the right bit
                            // pattern.
                            slice += (byte) ((v ? 1 : 0) << (7 - bit));
                        }
                        imageBandByteArray[k + col] = slice;
                    }
                    k += 3;
                }
                writeBulk(connection, endPoint, imageBandByteArray);
                offset += bandLineCount;
                writeBulk(connection, endPoint, feedCommand);
            }
            writeBulk(connection, endPoint, initializePrinterCommandTypeDefault);

            // The margin setting picks how many feeds go before the cut: "1" gives three, "2"
            // gives two, "3" gives one, and any other value gives none. Without the long option
            // four feeds are always sent.
            if(AppPreferences.getInstance(VAdPlgn.this).isPrt2Long()) {
                String longPrintPref = AppPreferences.getInstance(VAdPlgn.this).getPrt2LongMargin();
                int callValue = switch (longPrintPref) {
                    case "1" -> 2;
                    case "2" -> 1;
                    case "3" -> 0;
                    default -> -1;
                };

                switch (callValue) {
                    case 0:
                        writeBulk(connection, endPoint, EscPosCommands.LINE_FEED);
                        break;
                    case 1:
                        writeBulk(connection, endPoint, EscPosCommands.LINE_FEED);
                        writeBulk(connection, endPoint, EscPosCommands.LINE_FEED);
                        break;
                    case 2:
                        writeBulk(connection, endPoint, EscPosCommands.LINE_FEED);
                        writeBulk(connection, endPoint, EscPosCommands.LINE_FEED);
                        writeBulk(connection, endPoint, EscPosCommands.LINE_FEED);
                        break;
                }
            }else{
                writeBulk(connection, endPoint, EscPosCommands.LINE_FEED);
                writeBulk(connection, endPoint, EscPosCommands.LINE_FEED);
                writeBulk(connection, endPoint, EscPosCommands.LINE_FEED);
                writeBulk(connection, endPoint, EscPosCommands.LINE_FEED);
            }

            writeBulk(connection, endPoint, EscPosCommands.CUT_PAPER_FEED);

        } catch (Exception e) {
        }
    }

    /**
     * Writes the current customer onto the print layout, captures it, replaces Customer.jpg with
     * the capture and then starts the print for the configured printer type. The layout is filled
     * first so the capture shows this record. The old file is deleted first so the new image is
     * stored under the name loadCustomerPhoto reads. A failed capture stops before anything is
     * deleted.
     */
    private void saveCustomerPhotoAndPrint() {
        fillPrintLayout(); // fill layout with data

        Bitmap captureBitmap;
        try{
            captureBitmap = captureReceipt();
        } catch (Exception ex){
            Toast.makeText(this, ex.getMessage(), Toast.LENGTH_SHORT).show();
            return;
        }

        deleteCustomerPhoto();

        // save the captured layout as Customer.jpg
        String fileName = "Customer.jpg";
        fileName = MediaStoreHelper.getEmptyPath() + fileName;
        File storageFile = MediaStoreHelper.getStorageFile(fileName);
        if(MediaStoreHelper.requiresScopedStorage()){
            try {
                ContentResolver resolver = getContentResolver();
                ContentValues values = MediaStoreHelper.jpgValues(fileName);

                // Marks the entry pending while bytes are written so the half-written image is not
                // exposed; clearing the flag below publishes it.
                values.put(MediaStore.Audio.Media.IS_PENDING, true);
                Uri uri = resolver.insert(MediaStoreHelper.getImagesUri(), values);

                if (uri != null) {
                    OutputStream outputStream = getContentResolver().openOutputStream(uri);
                    captureBitmap.compress(Bitmap.CompressFormat.JPEG,100,outputStream);
                    outputStream.close();

                    values.put(MediaStore.Audio.Media.IS_PENDING, false);
                    resolver.update(uri, values, null, null);
                }

            }catch (Exception ex){
                ex.printStackTrace();
            }
        }else{
            try {
                // On legacy storage the old file is removed and a new one written in place; write
                // errors are swallowed, so the print may use a stale or missing file.
                if (storageFile.exists()) {
                    storageFile.delete();
                }

                FileOutputStream outputStream = new FileOutputStream(storageFile);
                captureBitmap.compress(Bitmap.CompressFormat.JPEG,100,outputStream);
                outputStream.flush();
                outputStream.close();
            } catch (Exception ignored) {}
        }
        // Printer type "1" prints the saved card on the shared Bluetooth printer.
        // Every other type prints over USB.
        if(appSettings.getPrinterType().equals("1")){
            // PrinterResetTask prints through the shared Bluetooth helper on App in the
            // background.
            new PrinterResetTask().execute();
        }else{
            // Uses whatever USB connection and interface the permission receiver has stored; they
            // are null until access has been granted.
            claimAndPrint(usbConnection, usbInterface);
        }
    }

    /**
     * Checks that a USB interface and connection exist, claims the interface and prints on a new
     * thread, because the bulk writes block until the printer accepts the data. The image is
     * reloaded from storage scaled to the paper width, so its width in dots matches the printer.
     * Each failed check gets a message with one, two or three dots to tell the cases apart.
     */
    private void claimAndPrint(UsbDeviceConnection usbDeviceConnection, UsbInterface usbInterface) {
        String message = null;
        if (usbInterface == null) {
            message = "Printer not connected.";
            Toast.makeText(this,message,Toast.LENGTH_SHORT).show();
            return;
        }

        UsbDeviceConnection connection = usbDeviceConnection;
        if (connection == null) {
            message = "Printer not connected..";
            Toast.makeText(this,message,Toast.LENGTH_SHORT).show();
            return;
        }

        if (claimEnabled == null) {
            message = "Printer not connected...";
            Toast.makeText(this,message,Toast.LENGTH_SHORT).show();
            return;
        }

        connection.claimInterface(usbInterface, claimEnabled);

        new Thread(new Runnable() {
            @Override
            public void run() {
                Bitmap b = loadCustomerPhoto();
                if(b != null){
                    // The endpoint is read from the field set by the permission receiver, not
                    // passed in by the caller.
                    printBitmap(b, connection, usbEndpoint);
                }
            }
        }).start();

    }

    /**
     * Copies the loaded customer into the views that captureReceipt draws. It does nothing for a
     * new customer, because pelanggan is only loaded for existing records. It is called from
     * onCreate and again before each capture.
     */
    private void fillPrintLayout() {
        if(pelanggan == null)return;

            // BARCODE
        if(!pelanggan.getBarcode().equals("")) {
            barcodePrintText.setVisibility(View.VISIBLE);
            barcodeImage.setMaxHeight(0);
            String eban = pelanggan.getBarcode();
            barcodePrintText.setText(eban);
            BarcodeFormat barcodeFormat = BarcodeFormat.EAN_13;
            // The symbology depends on length: 13 gives EAN-13, 12 gives UPC-A, 10 gives ITF, 14
            // or 16 give Code 128, and 7, 8, 9, 11 or 15 give Codabar. Any other length keeps the
            // EAN-13 default. Example: "ABC123" has 6 characters and keeps the default, but the
            // letter check below changes it to Code 128.
            switch (eban.length()) {
                case 13 -> barcodeFormat = BarcodeFormat.EAN_13;
                case 14 -> barcodeFormat = BarcodeFormat.CODE_128;
                case 12 -> barcodeFormat = BarcodeFormat.UPC_A;
                case 16 -> barcodeFormat = BarcodeFormat.CODE_128;
                case 10 -> barcodeFormat = BarcodeFormat.ITF;

                case 7,8,9,11,15 -> barcodeFormat = BarcodeFormat.CODABAR;
            }

            if (eban.matches(".*[a-zA-Z]+.*")) {
                barcodeFormat = BarcodeFormat.CODE_128;
            }

            MultiFormatWriter writer = new MultiFormatWriter();
            try {
                // If the value cannot be encoded in the chosen symbology the exception is
                // swallowed and the image view keeps its previous content.
                BitMatrix bitMatrix = writer.encode(eban, barcodeFormat, 600, 200);
                BarcodeEncoder barcodeEncoder = new BarcodeEncoder();
                Bitmap bitmap = barcodeEncoder.createBitmap(bitMatrix);
                barcodeImage.setImageBitmap(bitmap);
            } catch (Exception F) {
            }
        }else{
            barcodePrintText.setVisibility(View.GONE);
            barcodeImage.setVisibility(View.GONE);
        }

        String nama = pelanggan.getNama();
        // All three sizes are pixel offsets from barcodePrintText's layout size. For example,
        // with the "80" paper setting and a 30 px base, the name becomes 36 px, the address and
        // phone become 33 px, and the barcode text stays 30 px.
        float defaultFontSizePx = labelFontSize;
        float increaseAmount;
        float increaseAmount_lain;
        float increaseAmount_barcode;

        if(AppPreferences.getInstance(this).getPrinterPaper().contentEquals("80")){
            increaseAmount = 6;
            increaseAmount_lain = 3;
            increaseAmount_barcode = 0;
        }else{
            increaseAmount = 14;
            increaseAmount_lain = 10;
            increaseAmount_barcode=4 ;
        }

        float newFontSizeSp = defaultFontSizePx + increaseAmount;
        namaPrintText.setTextSize(TypedValue.COMPLEX_UNIT_PX, newFontSizeSp);

        newFontSizeSp = defaultFontSizePx + increaseAmount_lain;
        alamatPrintText.setTextSize(TypedValue.COMPLEX_UNIT_PX, newFontSizeSp);
        phonePrintText.setTextSize(TypedValue.COMPLEX_UNIT_PX, newFontSizeSp);

        newFontSizeSp = defaultFontSizePx + increaseAmount_barcode;
        barcodePrintText.setTextSize(TypedValue.COMPLEX_UNIT_PX, newFontSizeSp);

        namaPrintText.setText(nama.trim());
        alamatPrintText.setText(pelanggan.getAlamat());
        phonePrintText.setText(pelanggan.getNohp());
        barcodePrintText.setText(pelanggan.getBarcode());

        // Empty address, phone or barcode views are hidden so the printed card carries no blank
        // lines.
        if (NumberUtils.isEmpty(pelanggan.getAlamat().trim())) {alamatPrintText.setVisibility(View.GONE);}
        if (NumberUtils.isEmpty(pelanggan.getNohp().trim())) {phonePrintText.setVisibility(View.GONE);}
        if (NumberUtils.isEmpty(pelanggan.getBarcode().trim())) {barcodeImage.setVisibility(View.GONE);barcodePrintText.setVisibility(View.GONE);}
    }

    /**
     * Applies the saved language to both the activity and the application resources. Strings
     * fetched through getApplicationContext, used in toasts here, then appear in the same
     * language. It runs before setContentView so the layout inflates with it.
     */
    private void applyLocale() {
        String languageToLoad = AppPreferences.getInstance(getApplicationContext()).getLang();
        Configuration config = getResources().getConfiguration();

        Locale locale = new Locale(languageToLoad);
        Locale.setDefault(locale);
        config.locale = locale;

        getResources().updateConfiguration(config, getResources().getDisplayMetrics());
        Resources resources = getApplicationContext().getResources();
        resources.updateConfiguration(config, resources.getDisplayMetrics());
    }

    /**
     * Opens the first statistics page only when the token cached on App matches the stored one and
     * a customer id exists; otherwise it returns without a message.
     */
    private void openStatPage(){
        String nCloroToken = ((App)getApplication()).cachedToken;
        String appCloroToken = SecurePrefs.getInstance(getApplicationContext()).getTokenLoro();

        if(!nCloroToken.equals(appCloroToken))return;
        if(!NumberUtils.isEmpty(pelangganId)) {
            Intent detailPdgkJoki = new Intent(this, VPlgnStat.class);
            detailPdgkJoki.putExtra("id_pelanggan", pelangganId);
            startActivity(detailPdgkJoki);
        }
    }

    /**
     * Opens the second statistics page only when a stored token exists and a customer id is set;
     * an empty token returns silently.
     */
    private void openStatPage2(){
        String token = SecurePrefs.getInstance(getApplicationContext()).getTokenWolu();
        if(token.equals(""))return;

        if(!NumberUtils.isEmpty(pelangganId)) {
            Intent detailPdgkJoki = new Intent(this, VPlgnStat2.class);
            detailPdgkJoki.putExtra("id_pelanggan", pelangganId);
            startActivity(detailPdgkJoki);
        }
    }

    /**
     * Saves the form. A validation failure returns and keeps the screen open. For "CREATE" the
     * stored record from findLatest goes back as JSON in the "pelanggan" extra of the launching
     * intent. Other operations update the record under pelangganId. The last finish closes the
     * screen even when the insert or update returned false, in which case no result is set here.
     */
    private void saveCustomer(){
        if(!validateInput()){
            return;
        }

        Intent intent;
        if(operation.equals("CREATE")){
            if(pelangganStore.insertCustomer(buildPelanggan())){
                    intent = getIntent();
                    Pelanggan p = pelangganStore.findLatest();
                    intent.putExtra("pelanggan", new Gson().toJson(p));
                    setResult(Activity.RESULT_OK, intent);
                    finish();
            }
        }else{//UPDATE
            Pelanggan pelanggan = buildPelanggan();
            pelanggan.setId_pelanggan(pelangganId);
            if(pelangganStore.updateCustomer(pelanggan)){
                setResult(Activity.RESULT_OK);
                finish();
            }
        }

        finish();
    }

    /**
     * Sends one buffer in a single bulk transfer on the caller's thread; the transfer's return
     * value is not checked.
     */
    private void writeBulk(
        UsbDeviceConnection connection,
        UsbEndpoint endPoint,
        byte[] buffer
    ) {
        connection.bulkTransfer(endPoint, buffer, buffer.length, 0);
    }

    /**
     * Builds an unsaved Pelanggan from the form with no id or points; saveCustomer adds the id for
     * updates. use_poin is "1" or "0". A disabled discount stores an empty is_diskon rather than
     * "0". An enabled one stores JSON with type "T" for a total amount or "P" for a percent, plus
     * the cleaned digits. An exception in the points or discount part leaves those fields unset.
     */
    public Pelanggan buildPelanggan() {
        Pelanggan pelanggan = new Pelanggan();
        pelanggan.setNama(nameInput.getText().toString());
        pelanggan.setAlamat(addressInput.getText().toString());
        pelanggan.setNohp(phoneInput.getText().toString());
        pelanggan.setBarcode(barcodeInput.getText().toString());
        pelanggan.setKeterangan(noteInput.getText().toString());

        try {
            if(poinCheckBox.isChecked()) {
                pelanggan.setUse_poin("1");
            }else{
                pelanggan.setUse_poin("0");
            }

            if(discountSwitch.isChecked()) {
                String cleanDigits = discountFormatter.cleanNumberString(discountInput.getText().toString());
                pelanggan.setIs_diskon("1");

                DiscountModel diskon = new DiscountModel();
                diskon.setType(totalRadio.isChecked()? "T" : "P");
                diskon.setValue(cleanDigits);

                pelanggan.setDiskon(new Gson().toJson(diskon));
            }else{
                pelanggan.setIs_diskon("");
            }
        }catch (Exception ignore){}

        return pelanggan;
    }
    /**
     * Relaunches with the same intent, so the "operasi" and "id_pelanggan" extras survive and
     * onCreate reloads fresh data. The transition overrides and the no-animation flag keep the
     * swap from showing an animation.
     */
    public void restartActivity() {
        Intent intent = getIntent();
        overridePendingTransition(0, 0);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        finish();
        overridePendingTransition(0, 0);
        startActivity(intent);
    }

    /**
     * Lets an admin set the point total directly, behind a second confirmation. The screen
     * restarts once the new value is saved.
     */
    public void showEditPoinDialog(){
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        LayoutInflater inflater = getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.dialog_keterangan, null);

        TextView title = (TextView) dialogView.findViewById(R.id.tvTitle);
        EditText input = (EditText) dialogView.findViewById(R.id.etKeterangan);
        TextInputLayout inputLayout = (TextInputLayout) dialogView.findViewById(R.id.tilKeterangan);

        inputLayout.setHint(getResources().getString(R.string.poin));
        // Prefills with the loaded total; pelanggan must be set, which holds because the edit link
        // is hidden for new customers.
        input.setText(pelanggan.getPoin());
        input.setTextSize(20);
        input.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        input.setInputType(InputType.TYPE_CLASS_NUMBER);

        title.setText(getString(R.string.poin_total));

        dialogBuilder.setView(dialogView);
        dialogBuilder
            .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    KeyboardUtils.hideKeyboard(getApplicationContext());
                    dialog.dismiss();
                }
            })
            .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    KeyboardUtils.hideKeyboard(getApplicationContext(), input);

                    // Closes the input dialog before asking for confirmation; the input view stays
                    // readable because savePoin holds a reference to it.
                    dismissDialog(dialog, which);

                    String message = getResources().getString(R.string.are_you_sure_change_poin);
                    new AlertDialog.Builder(VAdPlgn.this)
                        .setMessage(message)
                        .setNegativeButton(android.R.string.cancel, (di1, i2) -> dismissDialog(di1, i2))
                        .setPositiveButton(android.R.string.ok, (di1, i2) -> savePoin(input, di1, i2))
                        .show();
                }

                private static void dismissDialog(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }

                // Logs the difference from the currently stored total, not from the value shown.
                // Example: stored 50 and entered 80 give a log of +30 with final 80. Clearing the
                // field gives 0 and a log of -50. A number beyond int range makes parseInt throw,
                // and nothing here catches it.
                private void savePoin(EditText input, DialogInterface dialog, int which) {
                    String poinText = input.getText().toString();
                    // A cleared field sets the points to 0.
                    if (poinText.isEmpty()) poinText = "0";
                    int addPoin = Integer.parseInt(poinText) - Integer.parseInt(
                        pelangganStore.getPoin(pelangganId)
                    );

                    pelangganStore.setPoin(pelangganId, poinText);
                    PointLogDao pointLogDao = new PointLogDao(
                        getApplicationContext()
                    );
                    PointLog pointLog = new PointLog();

                    pointLog.setCustomerId(pelangganId);
                    pointLog.setUserId(
                        AppPreferences.getInstance(getApplicationContext()).loadUser().getUserId()
                    );
                    pointLog.setPoints(String.valueOf(addPoin));
                    pointLog.setFinalPoints(poinText);
                    pointLog.setDescription("update points manually");
                    pointLogDao.insert(pointLog);
                    dialog.dismiss();
                    setResult(Activity.RESULT_OK);
                    restartActivity();
                }
            })
            .show();
        // The short delay lets the dialog attach its window before the keyboard is requested.
        input.postDelayed(() -> showKeyboard(input), 100);
    }

    /**
     * Confirms redemption of the chosen reward and deducts its points if the customer holds
     * enough. Example: owning 100 and redeeming 30 subtracts 30, logs "-30" with the stored total
     * as final, and restarts. Owning 20 only shows the not-enough message and changes nothing.
     */
    public void showTukarPoinDialog(Poin pointTukar){
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        LayoutInflater inflater = getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.dialog_tukar_poin, null);

        TextView title = (TextView) dialogView.findViewById(R.id.tvGift);
        TextView menit = (TextView) dialogView.findViewById(R.id.tvPoin);

        menit.setText(pointTukar.getPoin());
        title.setText(pointTukar.getNama());

        dialogBuilder.setView(dialogView);
        dialogBuilder
            .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            })
            .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    int rescheduleLength =
                        Integer.parseInt(pointTukar.getPoin())
                    ;

                    // The balance is re-read from storage at confirmation time rather than taken
                    // from the screen.
                    int poinOwned = Integer.parseInt(
                        pelangganStore.getPoin(pelangganId)
                    );
                    if (poinOwned < rescheduleLength) {
                        String message = getResources().getString(R.string.not_enough_point);
                        new AlertDialog.Builder(VAdPlgn.this)
                            .setMessage(message)
                            .setNegativeButton(android.R.string.cancel, (di1, i2) -> dismissDialog(di1, i2))
                            .show();
                    } else {
                        pelangganStore.subtractPoin(pelangganId, rescheduleLength);

                        // The final total is read back after subtracting, so the log shows what
                        // was actually stored.
                        String finalTotalPointText = pelangganStore.getPoin(pelangganId);
                        PointLogDao pointLogDao = new PointLogDao(
                            getApplicationContext()
                        );
                        PointLog pointLog = new PointLog();

                        pointLog.setCustomerId(pelangganId);
                        pointLog.setPointId(pointTukar.getId_poin());
                        pointLog.setPoints(String.format("-%s", rescheduleLength));
                        pointLog.setFinalPoints(finalTotalPointText);
                        pointLog.setDescription(pointTukar.getNama());
                        pointLogDao.insert(pointLog);
                        restartActivity();
                    }
                }

                private static void dismissDialog(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            })
            .show();
    }

    /**
     * Binds views, reads the operation, loads an existing record into the form and the print
     * layout, wires the handlers and connects a printer. Any operation other than "CREATE" needs
     * an "id_pelanggan" extra, because the id is used without a null check. The screen restricts
     * itself for the predefined customer "1", for non-admin users and for non-premium accounts.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        applyLocale();
        setContentView(R.layout.pelanggan_add);

        nameInput = (TextInputEditText) findViewById(R.id.etNama);
        addressInput = (TextInputEditText) findViewById(R.id.etAlamat);
        phoneInput = (TextInputEditText) findViewById(R.id.etNoHP);
        noteInput = (TextInputEditText) findViewById(R.id.etKeterangan);
        discountInput = (TextInputEditText) findViewById(R.id.etDiskon);
        barcodeInput = (EditText) findViewById(R.id.etBarcode);
        barcodeButton = (Button) findViewById(R.id.btnBarcode);
        noticeText = (TextView) findViewById(R.id.tvNotice);
        saveButton = (MaterialButton) findViewById(R.id.btnSave);
        saveContactButton = (MaterialButton) findViewById(R.id.btnSaveContact);
        statButton = (MaterialButton) findViewById(R.id.btnStat);
        statButton2 = (MaterialButton) findViewById(R.id.btnStat2);
        printButton = (MaterialButton) findViewById(R.id.btnPrint);
        discountSwitch = (SwitchMaterial) findViewById(R.id.swDiskon);
        statLayout = (LinearLayout) findViewById(R.id.llStat);
        discountLayout = (LinearLayout) findViewById(R.id.llDiskon);
        poinLayout = (LinearLayout) findViewById(R.id.llPoin);
        poinLayout2 = (LinearLayout) findViewById(R.id.llPoin2);
        poinText = (TextView) findViewById(R.id.tvPoin);
        editPoinText = (TextView) findViewById(R.id.tvEditPoin);
        tukarPoinText = (TextView) findViewById(R.id.tvTukarPoin);
        logPoinText = (TextView) findViewById(R.id.tvLogPoin);
        totalRadio = (RadioButton) findViewById(R.id.rbTotal);
        percentRadio = (RadioButton) findViewById(R.id.rbPersen);
        poinCheckBox = (CheckBox) findViewById(R.id.cbIsPoin);

        printLayout = (LinearLayout) findViewById(R.id.llPrint);
        namaPrintText = (TextView) findViewById(R.id.tvNamaPrint);
        alamatPrintText = (TextView) findViewById(R.id.tvAlamatPrint);
        phonePrintText = (TextView) findViewById(R.id.tvPhonePrint);
        barcodePrintText = (TextView) findViewById(R.id.tvBarcodePrint);
        // Captured before fillPrintLayout changes any size, so it is the base that all print sizes
        // are offset from.
        labelFontSize = barcodePrintText.getTextSize();
        barcodeImage = (ImageView) findViewById(R.id.imgBarcode);

        discountLayout.setVisibility(View.GONE);
        setTitle(getString(R.string.customer));

        app = (App) getApplication();
        appSettings = new SettingDao(this);
        pelangganStore = new CustomerDao(this);
        discountFormatter = new LocaleFormatter(this);

        premium = AppPreferences
                .getInstance(getApplicationContext())
                .canAccessAll();

        // A missing extra becomes empty, which then behaves like an existing record.
        operation = getIntent().getStringExtra("operasi");
        if (operation == null) {operation = "";}

        CurrencyTextWatcher discountTextWatcher = new CurrencyTextWatcher(getApplicationContext(), discountInput, 2);

        discountInput.addTextChangedListener(discountTextWatcher);
        noticeText.setVisibility(View.GONE);

        if (!operation.equals("CREATE")) {
            pelangganId = getIntent().getStringExtra("id_pelanggan");
            pelanggan = pelangganStore.findById(pelangganId);
            if(pelangganId.equals("1")) {
                saveButton.setEnabled(false);
            }

            nameInput.setText(pelanggan.getNama());
            addressInput.setText(pelanggan.getAlamat());
            phoneInput.setText(pelanggan.getNohp());
            barcodeInput.setText(pelanggan.getBarcode());
            noteInput.setText(pelanggan.getKeterangan());
            poinText.setText(pelanggan.getPoin());

            poinCheckBox.setChecked(false);
            if (pelanggan.getUse_poin().equals("1")){
                poinCheckBox.setChecked(true);
            } else {
                poinLayout2.setVisibility(View.GONE);
            }

            try{
                // The stored discount is shown only when it is enabled and the account is premium;
                // a missing or malformed discount JSON is ignored and leaves the section hidden.
                if(pelanggan.getIs_diskon().equals("1") && premium) {
                    discountSwitch.setChecked(true);
                    discountLayout.setVisibility(View.VISIBLE);
                    TypeToken<DiscountModel> diskonTypeReferance =
                            new TypeToken<DiscountModel>() {};

                    DiscountModel diskon = new Gson().fromJson(pelanggan.getDiskon(), diskonTypeReferance.getType());
                    if (diskon.getType().equals("T")) {
                        totalRadio.setChecked(true);
                    } else if (diskon.getType().equals("P")) {
                        percentRadio.setChecked(true);
                    }
                    discountInput.setText(discountFormatter.formatNumberString(diskon.getValue()));
                }
            }catch (Exception ignore){}

            if (pelangganId.equals("1")) {
                tukarPoinText.setVisibility(View.GONE);
            }

            String role = AppPreferences.getInstance(getApplicationContext()).loadUser().getIsAdmin();
            if (!role.equals("1")) {
                editPoinText.setVisibility(View.GONE);
            }

            // A positive count shows a tappable notice that leads to openTrxList.
            unpaidCount = new TransactionRepository(getApplicationContext()).countUnpaidForCustomer(pelangganId);
            if (unpaidCount > 0) {
                noticeText.setVisibility(View.VISIBLE);
                String pesan = unpaidCount + " " + getString(R.string.transaksi_belum_lunas_notice);
                noticeText.setText(pesan);
            } else{
                noticeText.setVisibility(View.GONE);
            }

            fillPrintLayout();
        }else{
            // A new record has no statistics, points history or balance yet, so those controls are
            // hidden.
            statLayout.setVisibility(View.GONE);
            editPoinText.setVisibility(View.GONE);
            tukarPoinText.setVisibility(View.GONE);
            logPoinText.setVisibility(View.GONE);
        }

        // The whole points section depends on the shop-wide setting, whatever the customer's own
        // flag is.
        if (!appSettings.getTrxUsePoin().equals("1")) {
            poinLayout.setVisibility(View.GONE);
        }

        poinCheckBox.setOnClickListener(v -> togglePoinLayout(v));
        noticeText.setOnClickListener(v -> openTrxList(v));
        barcodeInput.setOnTouchListener(new View.OnTouchListener() {
            final int DRAWABLE_RIGHT = 2;

            // Treats a tap on the right compound drawable as a clear button. Index 2 of
            // getCompoundDrawables is the right one. Example: a 600 px wide field with a 48 px
            // drawable clears on taps at x of 552 or more. It returns false in every case so the
            // EditText still handles the touch normally.
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (barcodeInput.getCompoundDrawables()[DRAWABLE_RIGHT] == null) {
                        return false;
                    }

                    int drawableWidth = barcodeInput.getCompoundDrawables()[DRAWABLE_RIGHT].getBounds().width();
                    int drawableLeftEdge = barcodeInput.getWidth() - drawableWidth;

                    // Check if the touch X coordinate is within the drawable's bounds
                    if (event.getX() >= drawableLeftEdge) {
                        barcodeInput.setText("");
                        barcodeInput.clearFocus();
                        hasChanges = true;
                        return false;
                    }
                }
                return false;
            }
        });

        barcodeButton.setOnClickListener(v -> startBarcodeScan(v));
        saveButton.setOnClickListener(v -> savePelanggan(v));
        saveContactButton.setOnClickListener(v -> saveContact(v));
        statButton.setOnClickListener(v -> openStat(v));
        statButton2.setOnClickListener(v -> openStat2(v));
        printButton.setOnClickListener(v -> printReceipt(v));
        // The discount switch stays disabled unless the account is premium.
        discountSwitch.setEnabled(false);

        if(premium){
            discountSwitch.setEnabled(true);
        }

        discountSwitch.setOnClickListener(v -> toggleDiscount(v));
        editPoinText.setOnClickListener(v -> onEditPoinClick(v));
        tukarPoinText.setOnClickListener(v -> openSlctPicker(v));
        logPoinText.setOnClickListener(v -> openPoinLog(v));

        // Opened from a transaction, the core fields are read-only and save is hidden.
        if(operation.equals("VIEW_FROM_TRX")){
            nameInput.setEnabled(false);
            addressInput.setEnabled(false);
            phoneInput.setEnabled(false);
            noteInput.setEnabled(false);
            discountSwitch.setEnabled(false);
            discountInput.setEnabled(false);
            percentRadio.setEnabled(false);
            totalRadio.setEnabled(false);

            saveButton.setVisibility(View.GONE);
        }

        // Printer type "1" uses the Bluetooth helper on App, which is created once and shared
        // across screens; other types start the USB search and permission request.
        if (appSettings.getPrinterType().equals("1")) {
            if (app.billingHelper == null){
                app.billingHelper = new BluetoothPrinter(getApplicationContext());
            }
            app.billingHelper.connect2();
        }else{
            findUsbPrinter();
        }
        initialized = true;
    }

    /**
     * Edit and delete actions appear only for "UPDATE" and "VIEW_FROM_TRX", and delete is hidden
     * when viewing from a transaction. The up button is shown in every mode.
     */
    @Override
    @SuppressLint("RestrictedApi")
    public boolean onCreateOptionsMenu(Menu menu) {
        if (operation.equals("UPDATE") || operation.equals("VIEW_FROM_TRX")) {
            getMenuInflater().inflate(R.menu.menu_edit, menu);
            if(operation.equals("VIEW_FROM_TRX")){
                menu.findItem(R.id.action_delete).setVisible(false);
            }
        }

        getSupportActionBar().setDisplayHomeAsUpEnabled(true); // show back button
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        return true;
    }

    /**
     * Decides whether leaving should offer to save. Choosing yes calls saveCustomer, which may
     * stay open on a validation error. Choosing no closes without saving.
     */
    @Override
    public void onBackPressed() {
        String name = nameInput.getText().toString();
        String address = addressInput.getText().toString();
        String phone = phoneInput.getText().toString();
        String keterangan = noteInput.getText().toString();
        String diskon = discountInput.getText().toString();

        // For an existing customer, any field or the points checkbox that differs from the loaded
        // record marks a change, and a null field counts as a change. For a new customer, any
        // non-empty field does. hasChanges may already be true from scanning, the discount switch
        // or clearing the barcode.
        if(pelanggan != null) {
            try {
                if (!this.pelanggan.getNama().equals(name)) {
                    hasChanges = true;
                }
                if (!this.pelanggan.getAlamat().equals(address)) {
                    hasChanges = true;
                }
                if (!this.pelanggan.getNohp().equals(phone)) {
                    hasChanges = true;
                }
                if (!this.pelanggan.getKeterangan().equals(keterangan)) {
                    hasChanges = true;
                }
                if (!this.pelanggan.getDiskon().equals(diskon)) {
                    hasChanges = true;
                }
                if (!this.pelanggan.getBarcode().equals(barcodeInput.getText().toString())) {
                    hasChanges = true;
                }
                if (this.pelanggan.getUse_poin().equals("1") != poinCheckBox.isChecked()) {
                    hasChanges = true;
                }
            } catch (Exception e) {
                hasChanges = true;
            }
        }else{
            if (!name.equals("")) {
                hasChanges = true;
            }
            if (!address.equals("")) {
                hasChanges = true;
            }
            if (!phone.equals("")) {
                hasChanges = true;
            }
            if (!keterangan.equals("")) {
                hasChanges = true;
            }
            if (!diskon.equals("")) {
                hasChanges = true;
            }
            if (!barcodeInput.getText().toString().equals("")) {
                hasChanges = true;
            }
        }

        if (hasChanges) {
            String message = getResources().getString(R.string.do_you_want_save);
            new AlertDialog.Builder(this)
                .setMessage(message)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        finish();
                    }
                })
                .setPositiveButton(R.string.ya, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        saveCustomer();
                    }
                })
                .show();
        } else {
            finish();
        }
    }

    /**
     * Up behaves like back, so unsaved changes are also checked there.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
            case R.id.action_delete:
                confirmDelete();
                break;
        }
        return super.onOptionsItemSelected(menuItem);
    }

    /**
     * Blocks saving the predefined customer "1" and requires a non-empty name, with an error shown
     * on that field.
     */
    public boolean validateInput(){
        if (pelangganId != null && pelangganId.equals("1")) {
            Toast.makeText(getApplicationContext(), R.string.user_predefined_no_edit, Toast.LENGTH_SHORT).show();
            return false;
        }

        if (NumberUtils.isEmpty(nameInput.getText().toString())) {
            nameInput.setError(getString(R.string.fill_this_field));
            return false;
        }

        return true;
    }

    protected void onDestroy() {
        super.onDestroy();
        // Closing the printer connection also releases its claimed interface.
        if (usbConnection != null) usbConnection.close();
    }
}
