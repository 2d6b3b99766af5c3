/*
 * Settings screen for the receipt printer. The user picks Bluetooth or USB, finds a device, and
 * sets paper size, print language or code page, and print options; each choice is written to the
 * preference stores as it is made. Printer type comes from SettingDao, where "1" means Bluetooth
 * and anything else means USB, and onCreate builds only that type's device list. The USB
 * connection fields are filled by the permission broadcast receiver and used by the test and
 * drawer buttons, while Bluetooth actions go through the shared app.billingHelper. Changing
 * printer type restarts the activity so that onCreate rebuilds the screen for the new type.
 */
package com.galdanix.griyopos.view;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.switchmaterial.SwitchMaterial;
import com.galdanix.griyopos.R;
import com.galdanix.griyopos.utils.BtBrdcstRcvr;
import com.galdanix.griyopos.model.Option;

import app.adapter.BluetoothDeviceAdapter;
import app.adapter.BluetoothDeviceAdapter2;
import dao.SettingDao;
import app.prefs.AppPreferences;
import app.util.BluetoothPrinter;
import app.util.EscPosCommands;
import app.util.NumberUtils;
import app.util.PermissionHelper;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

/**
 * View fields are bound once in onCreate; the rest hold device-list and connection state shared by
 * the click handlers, broadcast receivers and background threads below.
 */
public class VStgPrt extends AppCompatActivity {

    ProgressBar               progressBar;
    RecyclerView              recyclerView;
    RadioGroup                printerTypeGroup;
    RadioButton               bluetoothRadio;
    RadioButton               usbRadio;
    RadioGroup                paperSizeGroup;
    RadioButton               radio58;
    RadioButton               radio80;
    RadioGroup                langGroup;
    RadioButton               radioLatin;
    RadioButton               radioWestEurope;
    RadioButton               radioJapan;
    RadioButton               radioChina;
    RadioButton               radioRussia;
    RadioButton               radioArabic;
    RadioButton               radioCustom;
    RadioButton               radioGrade1, radioGrade2, radioGrade3, radioGrade4;
    SwitchMaterial            switchDirectPrint;
    SwitchMaterial            switchPrintTwice;
    SwitchMaterial            switchCashDrawer;
    SwitchMaterial            switchRtl;
    SwitchMaterial            switchFooterLong;
    SwitchMaterial            switchAsImage;
    EditText                  commandEdit;
    EditText                  charsetEdit;
    EditText                  testEdit;
    Button                    btnTest;
    Button                    btnRefresh;
    Button                    btnCommand;
    Button                    btnCashDrawer;
    LinearLayout              llCustom;
    LinearLayout              llCashDrawer;
    LinearLayout              llMarginBottom;
    LinearLayout              llLang;
    LinearLayout              llDevices;
    /**
     * Read on every action that branches by printer type; getPrinterType() equal to "1" selects
     * the Bluetooth path, any other value the USB path.
     */
    SettingDao printerPrefs;
    /**
     * Application object whose billingHelper is the shared Bluetooth printer helper; onCreate
     * creates it when missing and device selection replaces it.
     */
    App app;
    // Passed as the force flag when claiming the USB interface
    private static Boolean claimFlag            = true;

    /**
     * Assigned by initBluetooth and again in onCreate; stays null on hardware without Bluetooth,
     * in which case no scan is started.
     */
    BluetoothAdapter bluetoothAdapter;
    /**
     * Set to true by cancelOperation during cleanup; volatile so a write on one thread is seen by
     * readers on another.
     */
    volatile boolean cancelled;
    /**
     * Backing list for btDeviceAdapter; cleared at the start of each scan and grown by the
     * discovery receiver, which skips devices already listed.
     */
    List<BluetoothDevice> bluetoothDevices = new ArrayList<>();
    BluetoothDeviceAdapter btDeviceAdapter;
    BluetoothDeviceAdapter2 usbDeviceAdapter;
    /**
     * Receiver for discovery results; startBluetoothScan assigns a new one on each scan and
     * cleanup unregisters the current one.
     */
    BroadcastReceiver btReceiver;
    HashMap<String, UsbDevice> usbDeviceMap;

    /**
     * Backing list for usbDeviceAdapter; rebuilt from the system device list on each USB refresh.
     */
    List<UsbDevice> usbDevices = new ArrayList<>();
    Iterator<UsbDevice> usbDeviceIterator;
    int usbDeviceProtocol;
    private UsbManager usbManager;
    private PendingIntent permissionIntent;
    /**
     * Whichever device the map iteration yields last; permission is requested for it automatically
     * so a lone printer connects without a tap.
     */
    private UsbDevice lastUsbDevice;
    /**
     * Opened by usbPermissionReceiver once permission is granted and closed in onDestroy; both USB
     * print paths require it to be non-null.
     */
    private UsbDeviceConnection usbConnection;
    private UsbInterface usbInterface;
    private UsbEndpoint usbEndpoint;
    private int deviceIndex = 0;

    /**
     * Shows each Option's name as one item_dialog row in the code page dialog, reusing rows
     * through a tagged ViewHolder.
     */
    public static class LanguageAdapter extends ArrayAdapter<Option> {
        private final Context context;
        private final ArrayList<Option> items;

        LanguageAdapter(Context context, ArrayList<Option> items) {
            super(context, R.layout.item_dialog, items);
            this.context = context;
            this.items = items;
        }

        @Override
        public View getView (int position, View convertView, ViewGroup parent) {
            try {
                // Get data item for this position
                Option text = getItem(position);

                // Check if existing view is being reused, otherwise inflate the view
                if (convertView == null) {
                    LayoutInflater inflater = LayoutInflater.from(context);
                    convertView = inflater.inflate(R.layout.item_dialog, parent, false);
                    ViewHolder viewHolder = new ViewHolder();
                    viewHolder.textView = convertView.findViewById(R.id.tvText1);
                    convertView.setTag(viewHolder);
                }

                ViewHolder holder = (ViewHolder) convertView.getTag();
                // Defaults to an empty string, so a failed lookup still overwrites a reused row's
                // old text rather than leaving it in place.
                String itemText = "";
                try {
                    itemText = items.get(position).getName();
                } catch (Exception e) {
                    //
                }
                holder.textView.setText(itemText);
            }catch (Exception e){
                //
            }

            return convertView;
        }

        // Holds the row's text view between reuses
        public static class ViewHolder {
            TextView textView;
        }

    }

    @SuppressLint("StaticFieldLeak")
    private class TestPrintTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... p) {
            try {

                // Used when the saved language code matches no case below (for example "LT"), and
                // for CUSTOM when the test field is empty.
                String text = "Thank you - Terima kasih";

                // Sample text is chosen from the saved print language code so the output exercises
                // that code page.
                switch (AppPreferences.getInstance(getApplicationContext()).getPrintLang()){
                    case "CN":
                        text = "非常感谢你";
                        break;
                    case "TH":
                        text = "ขอบคุณมาก";
                        break;
                    case "RU":
                        text = "большое спасибо вам";
                        break;
                    case "WE":
                        text = "Muchas Gracias. Tendré que ir a España";
                        break;
                    case "VT":
                        text = "Cảm ơn bạn rất nhiều";
                        break;
                    case "JP":
                        text = "どうもありがとうございました";
                        break;
                    case "AR":
                        text = "شكرا جزيلا لك";
                        break;
                    case "CUSTOM":
                        // Current command and charset fields are saved before printing so the
                        // helper prints with what is typed now, not with the last saved values.
                        AppPreferences.getInstance(getApplicationContext()).setPrintCommand(commandEdit.getText().toString());
                        AppPreferences.getInstance(getApplicationContext()).setPrintCharset(charsetEdit.getText().toString());

                        if (!NumberUtils.isEmpty(testEdit.getText().toString())) {
                            text = testEdit.getText().toString();
                        }
                        break;
                }

                // Header line, sample text, then a trailing newline; printReceipt prints whatever
                // description was set just before it.
                app.billingHelper.setDescription("Demo Store\n" + text + "\n");
                app.billingHelper.printReceipt();

            } catch (Exception e) {
                //
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
        }

    }
    /**
     * Offers a shortcut to the system location settings; the positive button opens them, the
     * negative one only cancels the dialog.
     */
    private void showLocationPrompt () {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getString(R.string.location_printer_enable))
                .setPositiveButton(R.string.ya, this::openLocationSettings)
                .setNegativeButton(R.string.no, VStgPrt::cancelDialog);

        AlertDialog alert = builder.create();
        alert.show();
    }
    private void openLocationSettings (DialogInterface dialog, int id) {
        dialog.dismiss();
        startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
    }
    private static void cancelDialog (DialogInterface dialog, int id) {
        dialog.cancel();
    }
    /**
     * Called from both onBackPressed and onDestroy; on the second call unregisterReceiver throws
     * for the already removed receiver, and the catch absorbs it.
     */
    private void cleanup () {
        try {
            if(app.billingHelper != null)
                cancelOperation();

            if(btReceiver != null)
                unregisterReceiver(btReceiver);

        }catch (Exception e){
            //
        }
    }
    /**
     * Handles the app's own USB permission action from the PendingIntent built in
     * setupUsbPrinters; it only reacts when the action string matches exactly.
     */
    final BroadcastReceiver usbPermissionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.galdanix.griyopos.USB_PERMISSION".equals(action)) {
                // Locks on the receiver instance so two permission results cannot replace the
                // connection fields at the same time.
                synchronized (this) {
                    try {
                        UsbDevice device = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
                        if (intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false)) {
                            if (device != null) {
                                // Opens interface 0 and takes endpoint index 1 of that interface.
                                // Both print paths send their bytes to this endpoint. A null
                                // device leaves the earlier connection fields untouched. An
                                // earlier connection is closed before the new one opens.
                                usbInterface = device.getInterface(0);
                                usbEndpoint = usbInterface.getEndpoint(1);
                                if (usbConnection != null) usbConnection.close();
                                usbConnection = usbManager.openDevice(device);
                            }
                        } else {
                            // A denied request leaves any existing connection fields as they were.
                            Toast.makeText(context, "PERMISSION DENIED FOR THIS DEVICE", Toast.LENGTH_SHORT).show();
                        }
                    }catch (Exception e){
                        //
                    }
                }
            }
        }
    };
    /**
     * Lists every attached USB device into the adapter, asks permission for one of them at once,
     * and lets a row tap ask for another; all failures are swallowed.
     */
    private void setupUsbPrinters () {

        try {

            // The device panel is hidden on the USB path and shown only in onCreate's Bluetooth
            // branch.
            llDevices.setVisibility(View.GONE);

            // Get the printers which are connected
            usbDevices.clear();
            usbManager = (UsbManager) getSystemService(Context.USB_SERVICE);
            usbDeviceMap = usbManager.getDeviceList();
            usbDeviceIterator = usbDeviceMap.values().iterator();

            while (usbDeviceIterator.hasNext()) {

                try {
                    UsbDevice device = usbDeviceIterator.next();
                    // Each loop pass overwrites these fields, so after the loop they describe the
                    // final device iterated; a failing device shows its message and the loop
                    // continues.
                    usbDeviceProtocol = device.getDeviceProtocol();
                    lastUsbDevice = device;
                    usbDevices.add(device);
                } catch (Exception e) {
                    Toast.makeText(VStgPrt.this, e.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }

            // Permission is requested only after at least one device has been seen.
            if (lastUsbDevice != null) {
                Toast.makeText(VStgPrt.this, "USB connected", Toast.LENGTH_SHORT).show();
                // FLAG_MUTABLE lets the system add the device and grant extras to this broadcast
                // before it is delivered; the package keeps it inside this app.
                permissionIntent = PendingIntent.getBroadcast(VStgPrt.this, 0, new Intent("com.galdanix.griyopos.USB_PERMISSION").setPackage(getPackageName()), 0  | PendingIntent.FLAG_MUTABLE);
                IntentFilter filter = new IntentFilter("com.galdanix.griyopos.USB_PERMISSION");
                // From API 33 a runtime receiver must state whether it is exported; here it is not
                // exported, matching the package-scoped intent.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    registerReceiver(usbPermissionReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
                } else {
                    registerReceiver(usbPermissionReceiver, filter);
                }
                // The answer arrives asynchronously in usbPermissionReceiver, which opens the
                // connection.
                usbManager.requestPermission(lastUsbDevice, permissionIntent);
            }

            // Selecting a USB row stores the device name and serial number in the same fields the
            // Bluetooth path uses for name and address, and asks permission for that device, so
            // the connection is opened to the selected printer.
            usbDeviceAdapter = new BluetoothDeviceAdapter2(this, usbDevices, new BluetoothDeviceAdapter2.DeviceListener() {
                @Override
                public void onDeviceClick(UsbDevice device, ProgressBar progressBar, int position) {

                    AppPreferences.getInstance(VStgPrt.this).setPrintNameAddress(device.getDeviceName(), device.getSerialNumber());
                    usbManager.requestPermission(device, permissionIntent);
                    progressBar.setVisibility(View.GONE);
                    usbDeviceAdapter.notifyDataSetChanged();

                    Toast.makeText(VStgPrt.this, "Printer Selected", Toast.LENGTH_SHORT).show();

                }
            });

        }catch (Exception e){
            //
        }
    }
    /**
     * Opens the code page picker for the custom language fields.
     */
    private void onLanguageClick (final View view) {
        showLanguageDialog();
    }
    /**
     * Bluetooth ("1") prints the language-aware sample through TestPrintTask; USB sends a fixed
     * raw message over the open endpoint.
     */
    private void onTestPrintClick (View v) {
        if (printerPrefs.getPrinterType().equals("1"))
            runTestPrint();
        else
            printUsbTest(usbConnection, usbInterface);
    }
    /**
     * Any checked button other than radio58 is saved as "80".
     */
    private void onPaperSizeChanged (RadioGroup radioGroup, int i) {
        RadioButton rb = (RadioButton) findViewById(paperSizeGroup.getCheckedRadioButtonId());

        if (rb.getId() == radio58.getId()) {
            AppPreferences.getInstance(getApplicationContext()).setPrinterPaper("58");
        } else {
            AppPreferences.getInstance(getApplicationContext()).setPrinterPaper("80");
        }
    }
    /**
     * Saves the new type, forces the image-mode switch to match it, then restarts the activity;
     * the switch listener is already attached, so setChecked here also runs onAsImageChanged.
     */
    private void onPrinterTypeChanged (RadioGroup group, int i) {
        RadioButton rb = (RadioButton) findViewById(printerTypeGroup.getCheckedRadioButtonId());

        if (rb.getId() == bluetoothRadio.getId()) {
            printerPrefs.setPrinterType("1");
            switchAsImage.setEnabled(true);
            switchAsImage.setChecked(false);
        } else {
            // The permission answer for request code 10002 is not acted on in
            // onRequestPermissionsResult, which handles only code 100.
            if (!PermissionHelper.hasStoragePermission(this)) {
                ActivityCompat.requestPermissions(this, PermissionHelper.getStoragePermissions(), 10002);
            }
            printerPrefs.setPrinterType("2");
            // USB printing is tied to image mode: the switch is turned on and then locked.
            switchAsImage.setChecked(true);
            switchAsImage.setEnabled(false);
        }

        // Restarting reruns onCreate, which builds the device list for the newly saved type.
        restartActivity();
    }
    /**
     * Resets the custom panel to hidden and its command button to disabled, then saves the
     * language code for the checked button; only CUSTOM shows the panel again and refills it from
     * saved values.
     */
    private void onLanguageChanged (RadioGroup radioGroup, int checkedId) {
        // checkedId is the RadioButton selected
        btnCommand.setEnabled(false);
        llCustom.setVisibility(View.GONE);
        RadioButton rb = (RadioButton) findViewById(langGroup.getCheckedRadioButtonId());

        if (rb.getId() == radioLatin.getId()) {
            AppPreferences.getInstance(getApplicationContext()).setPrintLang("LT");
        } else if (rb.getId() == radioWestEurope.getId()) {
            AppPreferences.getInstance(getApplicationContext()).setPrintLang("WE");
        } else if (rb.getId() == radioJapan.getId()) {
            AppPreferences.getInstance(getApplicationContext()).setPrintLang("JP");
        } else if (rb.getId() == radioChina.getId()) {
            AppPreferences.getInstance(getApplicationContext()).setPrintLang("CN");
        } else if (rb.getId() == radioRussia.getId()) {
            AppPreferences.getInstance(getApplicationContext()).setPrintLang("RU");
        } else if (rb.getId() == radioArabic.getId()) {
            AppPreferences.getInstance(getApplicationContext()).setPrintLang("AR");
        } else if (rb.getId() == radioCustom.getId()) {
            llCustom.setVisibility(View.VISIBLE);
            btnCommand.setEnabled(true);
            AppPreferences.getInstance(getApplicationContext()).setPrintLang("CUSTOM");
            commandEdit.setText(AppPreferences.getInstance(getApplicationContext()).getPrintCommand());
            charsetEdit.setText(AppPreferences.getInstance(getApplicationContext()).getPrintCharset());
        }
    }
    /**
     * Raises the need-open-drawer flag first, then sends the drawer kick through the Bluetooth
     * helper on a background task or as a raw USB pulse.
     */
    private void onCashDrawerClick (View v) {

        AppPreferences.getInstance(getApplicationContext()).setNeedOpenDrawer();

        if (printerPrefs.getPrinterType().equals("1")) {

            new CashDrawerTask().execute();

        }else{

            printUsbCommand(usbConnection, usbInterface);

        }

    }
    /**
     * Reruns discovery for the current printer type, which is how the user retries after granting
     * a permission or turning Bluetooth on.
     */
    private void onRefreshClick (View v) {
        if (printerPrefs.getPrinterType().equals("1")) {
            initBluetooth();
        } else {
            setupUsbPrinters();
        }
    }
    /**
     * Options are stored as "1" for on and an empty string for off; onCreate restores them by
     * comparing with "1".
     */
    private void onPrintTwiceChanged (CompoundButton v, boolean on) {
        AppPreferences.getInstance(getApplicationContext()).setPrintTwice(on ? "1" : "");
    }
    private void onDirectPrintChanged (CompoundButton v, boolean on) {
        AppPreferences.getInstance(getApplicationContext()).setPrintDirect(on ? "1" : "");
    }
    private void onRtlChanged (CompoundButton v, boolean on) {
        AppPreferences.getInstance(getApplicationContext()).setPrintRtl(on ? "1" : "");
    }
    /**
     * The cash drawer button panel is visible exactly while this switch is on.
     */
    private void onCashDrawerChanged (CompoundButton v, boolean on) {
        if (on) {
            llCashDrawer.setVisibility(View.VISIBLE);
            AppPreferences.getInstance(getApplicationContext()).setCashDrawer("1");
        } else {
            llCashDrawer.setVisibility(View.GONE);
            AppPreferences.getInstance(getApplicationContext()).setCashDrawer("");
        }
    }
    /**
     * The bottom margin choices are shown only while the long footer option is on; the chosen
     * grade is saved in onBackPressed.
     */
    private void onFooterLongChanged (CompoundButton v, boolean on) {
        if (on) {
            AppPreferences.getInstance(getApplicationContext()).setPrt2Long("1");
            llMarginBottom.setVisibility(View.VISIBLE);
        } else {
            AppPreferences.getInstance(getApplicationContext()).setPrt2Long("");
            llMarginBottom.setVisibility(View.GONE);
        }
    }
    /**
     * Image mode hides the language panel and asks for storage permission if it is missing;
     * turning it off shows the panel again.
     */
    private void onAsImageChanged (CompoundButton v, boolean on) {
        if (on) {
            AppPreferences.getInstance(getApplicationContext()).setBtImageMode("1");
            llLang.setVisibility(View.GONE);
            if (!PermissionHelper.hasStoragePermission(this)) {
                requestPermissions(new String[]{
                                Manifest.permission.READ_EXTERNAL_STORAGE,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        10002);
            }
        } else {
            AppPreferences.getInstance(getApplicationContext()).setBtImageMode("");
            llLang.setVisibility(View.VISIBLE);
        }
    }
    private static void dismissDialog (DialogInterface dialog, int id) {
        dialog.dismiss();
    }
    /**
     * The id is the picked row's position; the option's note goes into the command field and its
     * description into the charset field, and both are saved at once. The dialog is dismissed even
     * if this fails.
     */
    private void onLanguageSelected (ArrayAdapter adapter, DialogInterface dialog, int id) {
        try{

        Option item = (Option) adapter.getItem(id);
            commandEdit.setText(item.getNote());
            charsetEdit.setText(item.getDescription());

            AppPreferences.getInstance(getApplicationContext()).setPrintCommand(commandEdit.getText().toString());
            AppPreferences.getInstance(getApplicationContext()).setPrintCharset(charsetEdit.getText().toString());

        }catch (Exception e){}

        dialog.dismiss();
    }
    /**
     * Two null checks decide the toast: a missing interface gives a message ending in one dot, a
     * missing connection one ending in two dots, so the message tells which check failed. On
     * success the interface is claimed and the pulse is sent without a toast.
     */
    private void printUsbCommand (final UsbDeviceConnection connection, final UsbInterface usbIf) {

        Toast toast;

        if (usbIf == null) {

            // This means the printer is not connected..

            toast = Toast.makeText(VStgPrt.this, "Printer not connected.", Toast.LENGTH_SHORT);

        } else if (connection == null) {

            // This means the printer is not connected..

            toast = Toast.makeText(VStgPrt.this, "Printer not connected..", Toast.LENGTH_SHORT);

        } else {
            if (claimFlag != null) {

                connection.claimInterface(usbIf, claimFlag);
                Thread thread = new Thread(new Runnable() {
                    public void run() {

                        // bulkTransfer blocks, so it runs on its own thread; a timeout of 0 means
                        // it waits with no time limit.
                        usbConnection.bulkTransfer(usbEndpoint, EscPosCommands.CASH_DRAWER_PULSE, EscPosCommands.CASH_DRAWER_PULSE.length, 0);

                    }
                });
                thread.start();
                return;

            } else {

                toast = Toast.makeText(VStgPrt.this, "Printer not connected.", Toast.LENGTH_SHORT);

            }
        }
        toast.show();
    }
    @SuppressLint("StaticFieldLeak")
    private class CashDrawerTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... p) {

            try {

                app.billingHelper.kickDrawer();

            }catch (Exception e){
                //
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
        }

    }

    /**
     * Starts pairing through a reflective call to createBond and refreshes the list; the row's
     * progress bar is hidden whether or not the call succeeded.
     */
    private void bondDevice (BluetoothDevice device, ProgressBar progressBar) {
        try {
            Method method = device.getClass().getMethod("createBond");
            method.invoke(device);
            btDeviceAdapter.notifyDataSetChanged();
        } catch (Exception e) {
            //
        }

        progressBar.setVisibility(View.GONE);
    }
    /**
     * Applies the saved app language to the default locale and to both the activity's and the
     * application's resources; onCreate calls it before setContentView so the layout inflates with
     * strings in that language.
     */
    private void applyLocale () {
        String lang = AppPreferences.getInstance(getApplicationContext()).getLang();
        Configuration config = getResources().getConfiguration();
        Locale locale = new Locale(lang);
        Locale.setDefault(locale);
        config.locale = locale;
        getResources().updateConfiguration(config, getResources().getDisplayMetrics());
        Context appContext = getApplicationContext();
        android.content.res.Resources res = appContext.getResources();
        res.updateConfiguration(config, res.getDisplayMetrics());
    }
    /**
     * Offers a fixed list of 17 code page presets. Each Option carries a key, a display name, a
     * command string and a charset name; a click is handled by onLanguageSelected.
     */
    private void showLanguageDialog () {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.language);
        builder.setIcon(R.drawable.ic_translate_black);
        builder.setNegativeButton(android.R.string.cancel, VStgPrt::dismissDialog);

        ArrayList<Option> list = new ArrayList<>();
        Option deva = new Option("deva", "Devanagari", "27, 116, 66", "x-iscii-de");
        Option benga = new Option("bangla", "Bangla", "27, 116, 67", "x-iscii-be");
        Option tamil = new Option("tamil", "Tamil", "27, 116, 68", "x-iscii-ta");
        Option telugu = new Option("telugu", "Telugu", "27, 116, 69", "x-iscii-te");
        Option arab1 = new Option("arab1", "Arabic 1", "27, 116, 32", "Cp720");
        Option arab2 = new Option("arab2", "Arabic 2", "27, 116, 37", "Cp864");
        Option arab3 = new Option("arab3", "Arabic 3", "27, 116, 50", "Cp1256");
        Option arab4 = new Option("arab4", "Arabic 4", "27, 116, 63", "Cp864");
        Option arab5 = new Option("arab5", "Arabic 5", "27, 116, 92", "Cp1256");
        Option turki1 = new Option("turki1", "Turkish 1", "27, 116, 12", "Cp853");
        Option turki2 = new Option("turki2", "Turkish 2", "27, 116, 13", "Cp857");
        Option turki3 = new Option("turki3", "Turkish 3", "27, 116, 48", "Cp1254");
        Option viet1 = new Option("viet1", "Vietnamese 1", "27, 116, 52", "Cp1258");
        Option viet2 = new Option("viet2", "Vietnamese 2", "27, 116, 94", "Cp1258");
        Option cyrillic1 = new Option("cyrillic1", "Cyrillic 1", "27, 116, 17", "Cp866");
        Option cyrillic2 = new Option("cyrillic2", "Cyrillic 2", "27, 116, 34", "Cp855");
        Option cyrillic3 = new Option("cyrillic3", "Cyrillic 3", "27, 116, 46", "Cp1251");

        // The add order, not the declaration order above, sets the order shown: Arabic, Indic
        // scripts, Cyrillic, Turkish, then Vietnamese.
        list.add(arab1);
        list.add(arab2);
        list.add(arab3);
        list.add(arab4);
        list.add(arab5);
        list.add(benga);
        list.add(deva);
        list.add(tamil);
        list.add(telugu);
        list.add(cyrillic1);
        list.add(cyrillic2);
        list.add(cyrillic3);
        list.add(turki1);
        list.add(turki2);
        list.add(turki3);
        list.add(viet1);
        list.add(viet2);

        // A raw ArrayAdapter is used so the click lambda can look up the item by position.
        final ArrayAdapter adapter = new VStgPrt.LanguageAdapter(this, list);
        builder.setAdapter(adapter, (dialog, id) -> onLanguageSelected(adapter, dialog, id));

        builder.show();
    }
    /**
     * Bluetooth test print entry point; the work itself runs in TestPrintTask.
     */
    private void runTestPrint () {
        try {
            new TestPrintTask().execute();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends a fixed sample over the USB endpoint regardless of the language settings. It uses the
     * same null checks and toasts as printUsbCommand.
     */
    private void printUsbTest (final UsbDeviceConnection connection, final UsbInterface usbIf) {
        Toast toast;
        // getBytes() without a charset uses the platform default, which on Android is UTF-8.
        final byte[] message = "Demo Store\nThank you - Terima Kasih".getBytes();

        if (usbIf == null) {

            // This means the printer is not connected..

            toast = Toast.makeText(VStgPrt.this, "Printer not connected.", Toast.LENGTH_SHORT);

        } else if (connection == null) {

            // This means the printer is not connected..

            toast = Toast.makeText(VStgPrt.this, "Printer not connected..", Toast.LENGTH_SHORT);

        } else {
            if (claimFlag != null) {

                connection.claimInterface(usbIf, claimFlag);
                // All five transfers run in sequence on one thread: normal size command, message,
                // then three line feeds that advance the paper past the text.
                Thread thread = new Thread(new Runnable() {
                    public void run() {

                        final UsbDeviceConnection con = connection;
                        usbConnection.bulkTransfer(usbEndpoint, EscPosCommands.CHAR_SIZE_NORMAL, EscPosCommands.CHAR_SIZE_NORMAL.length, 0);
                        con.bulkTransfer(usbEndpoint, message, message.length, 0);
                        usbConnection.bulkTransfer(usbEndpoint, EscPosCommands.LINE_FEED, EscPosCommands.LINE_FEED.length, 0);
                        usbConnection.bulkTransfer(usbEndpoint, EscPosCommands.LINE_FEED, EscPosCommands.LINE_FEED.length, 0);
                        usbConnection.bulkTransfer(usbEndpoint, EscPosCommands.LINE_FEED, EscPosCommands.LINE_FEED.length, 0);

                    }
                });
                thread.start();
                return;

            } else {

                toast = Toast.makeText(VStgPrt.this, "Printer not connected.", Toast.LENGTH_SHORT);

            }
        }
        toast.show();
    }

    /**
     * getDefaultAdapter returns null when the device has no Bluetooth, and then no scan starts.
     */
    void initBluetooth () {
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

        if (bluetoothAdapter != null) {
            startBluetoothScan();
        }
    }

    /**
     * Only raises the flag; the helper object itself is left as it is.
     */
    void cancelOperation () {
        try {
            cancelled = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Below Android 10 it returns without checking. From Android 10 it prompts when the GPS
     * provider is off; the prompt does not stop the scan that follows.
     */
    public void checkGpsEnabled () {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            return;
        }

        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

        if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER))
            showLocationPrompt();
    }
    /**
     * Reuses the launching intent and turns off transitions on both finish and start, so the
     * rebuild looks like an in-place refresh.
     */
    public void restartActivity () {
        Intent intent = getIntent();
        overridePendingTransition(0, 0);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        finish();
        overridePendingTransition(0, 0);
        startActivity(intent);
    }
    /**
     * Each missing prerequisite requests it and returns, in this order: location permission, then
     * on API 31+ scan and connect permissions, then Bluetooth being on. Only a location grant
     * restarts the scan automatically (code 100); after the others the user presses refresh.
     */
    void startBluetoothScan () {

        if (!PermissionHelper.hasLocationPermission(VStgPrt.this)) {
            requestPermissions(
                    new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION},
                    100);
            return;
        }
        
        // BLUETOOTH_SCAN and BLUETOOTH_CONNECT exist only from API 31, so older versions skip
        // these checks.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            if (ContextCompat.checkSelfPermission(VStgPrt.this, Manifest.permission.BLUETOOTH_SCAN) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(
                        new String[]{Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_SCAN},
                        10003);
                return;
            }

            if (ContextCompat.checkSelfPermission(VStgPrt.this, Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(
                        new String[]{Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_CONNECT},
                        10004);
                return;
            }
        }
        
        // Assumes a non-null adapter. onCreate and the refresh button only reach here through
        // initBluetooth when one exists.
        if (!bluetoothAdapter.isEnabled()) {
            Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivity(enableBtIntent);
            return;
        }

        checkGpsEnabled();

        // Discovery starts before the list is cleared and the receiver is registered; results are
        // added as ACTION_FOUND broadcasts arrive.
        bluetoothAdapter.startDiscovery();
        progressBar.setVisibility(View.VISIBLE);
        bluetoothDevices.clear();

        btReceiver = new BtBrdcstRcvr(new BtBrdcstRcvr.DeviceFoundListener() {
            @Override
            public void onDeviceFound (BluetoothDevice device, Intent intent) {

                // The device is read from the broadcast's extra; contains relies on
                // BluetoothDevice equality by address, so a device reported several times is
                // listed once.
                BluetoothDevice device1 = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                if (!bluetoothDevices.contains(device1)) {
                    bluetoothDevices.add(device1);
                }

                btDeviceAdapter.notifyDataSetChanged();
            }
        });
        try {
            IntentFilter filter = new IntentFilter();
            filter.addAction(BluetoothDevice.ACTION_FOUND);
            registerReceiver(btReceiver, filter);
        } catch (Exception e) {
            //
        }
    }

    @Override
    public void onBackPressed() {
        if (AppPreferences.getInstance(getApplicationContext()).getPrintLang().contentEquals("CUSTOM")) {
            AppPreferences.getInstance(getApplicationContext()).setPrintCommand(commandEdit.getText().toString());
            AppPreferences.getInstance(getApplicationContext()).setPrintCharset(charsetEdit.getText().toString());
        }

        if (switchFooterLong.isChecked()) {
            String margin;

            // The first checked grade wins; with none checked the margin is saved as "2".
            if (radioGrade1.isChecked()) {
                margin = "1";
            } else if (radioGrade2.isChecked()) {
                margin = "2";
            } else if (radioGrade3.isChecked()) {
                margin = "3";
            } else if (radioGrade4.isChecked()) {
                margin = "4";
            } else {
                margin = "2";
            }

            AppPreferences.getInstance(getApplicationContext()).setPrt2LongMargin(margin);
        }

        cleanup();
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters here: locale before layout, view binding before any visibility change, and
        // the printer type read before the device list is built.
        super.onCreate(savedInstanceState);

        applyLocale();

        setContentView(R.layout.setting_print);

        progressBar = findViewById(R.id.pbLoading);
        recyclerView = findViewById(R.id.rvPrinter);
        printerTypeGroup = findViewById(R.id.rgPrinter);
        bluetoothRadio = findViewById(R.id.rbBluetooth);
        usbRadio = findViewById(R.id.rbUSB);
        paperSizeGroup = findViewById(R.id.rgKertas);
        radio58 = findViewById(R.id.rb58);
        radio80 = findViewById(R.id.rb80);
        langGroup = findViewById(R.id.rgLang);
        radioLatin = findViewById(R.id.rbLat);
        radioWestEurope = findViewById(R.id.rbWE);
        radioJapan = findViewById(R.id.rbJP);
        radioChina = findViewById(R.id.rbCN);
        radioRussia = findViewById(R.id.rbRU);
        radioArabic = findViewById(R.id.rbAR);
        radioCustom = findViewById(R.id.rbCustom);
        radioGrade1 = findViewById(R.id.rbG1);
        radioGrade2 = findViewById(R.id.rbG2);
        radioGrade3 = findViewById(R.id.rbG3);
        radioGrade4 = findViewById(R.id.rbG4);
        switchDirectPrint = findViewById(R.id.swLangsungPrint);
        switchPrintTwice = findViewById(R.id.swPrintTwice);
        switchCashDrawer = findViewById(R.id.swCashDrawer);
        switchRtl = findViewById(R.id.swRTL);
        switchFooterLong = findViewById(R.id.swFooterLong);
        switchAsImage = findViewById(R.id.swAsImage);
        commandEdit = findViewById(R.id.etCommand);
        charsetEdit = findViewById(R.id.etCharset);
        testEdit = findViewById(R.id.etTest);
        btnTest = findViewById(R.id.btnTest);
        btnRefresh = findViewById(R.id.btnRefresh);
        btnCommand = findViewById(R.id.btnCmd);
        btnCashDrawer = findViewById(R.id.btnCashDrawer);
        llCustom = findViewById(R.id.llCustom);
        llCashDrawer = findViewById(R.id.llCashDrawer);
        llMarginBottom = findViewById(R.id.llMarginBottom);
        llLang = findViewById(R.id.llLang);
        llDevices = findViewById(R.id.llDevices);

        llCustom.setVisibility(View.GONE);
        llCashDrawer.setVisibility(View.GONE);
        llMarginBottom.setVisibility(View.GONE);

        setTitle(getString(R.string.printer));

        progressBar.setVisibility(View.GONE);

        printerPrefs = new SettingDao(getApplicationContext());
        app = (App) getApplication();

        // Bluetooth branch: shows the device panel, makes sure a printer helper exists, starts
        // discovery and builds the list adapter.
        if (printerPrefs.getPrinterType().equals("1")) {

            llDevices.setVisibility(View.VISIBLE);

            if (app.billingHelper == null) {
                app.billingHelper = new BluetoothPrinter(this.getApplicationContext());
            }

            // Discovery results arrive as broadcasts on the main thread, so they are handled after
            // onCreate has assigned btDeviceAdapter below.
            initBluetooth();

            bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            btDeviceAdapter = new BluetoothDeviceAdapter(this, bluetoothDevices, new BluetoothDeviceAdapter.OnDeviceClickListener() {
                @Override
                public void onDeviceSelected (BluetoothDevice device, ProgressBar progressBar, int position) {

                    // On API 31+ a tap is ignored until BLUETOOTH_CONNECT is granted, because
                    // getName and the other device calls below need it.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                        if (ContextCompat.checkSelfPermission(VStgPrt.this, Manifest.permission.BLUETOOTH_CONNECT)
                                != PackageManager.PERMISSION_GRANTED) {
                            return;
                        }
                    }

                    // Saves the device name and address, starts bonding, and swaps
                    // app.billingHelper for a fresh instance created after the new address is
                    // stored.
                    AppPreferences.getInstance(VStgPrt.this).setPrintNameAddress(device.getName(), device.getAddress());
                    progressBar.setVisibility(View.VISIBLE);
                    bondDevice(device, progressBar);
                    app.billingHelper.disconnect();

                    app.billingHelper = new BluetoothPrinter(getApplicationContext());
                    Toast.makeText(VStgPrt.this, "Printer Selected", Toast.LENGTH_SHORT).show();
                }
            });
        } else {
            // USB Printer
            setupUsbPrinters();
        }

        try{

            LinearLayoutManager layoutManager = new LinearLayoutManager(this);
            recyclerView.setLayoutManager(layoutManager);
            // The adapter matches the printer type chosen above; the other adapter was never built
            // in this run.
            recyclerView.setAdapter(printerPrefs.getPrinterType().equals("1") ? btDeviceAdapter : usbDeviceAdapter);
            recyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));

            // This second layout manager replaces the one set a few lines earlier and adds a
            // progress check after each layout pass.
            recyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.VERTICAL, false){
                @Override
                public void onLayoutCompleted(RecyclerView.State state) {
                    super.onLayoutCompleted(state);

                    try {
                        // Visible items run from index to findLastVisibleItemPosition() inclusive;
                        // for example, positions 3 to 7 give 5.
                        int index = findFirstVisibleItemPosition();
                        // Inclusive span from index to findLastVisibleItemPosition(); for example, 3 to 7 gives 5. The
                        // progress bar shows only while the adapter holds more items than that.
                        int endHas = (findLastVisibleItemPosition() - index) + 1;

                        if(printerPrefs.getPrinterType().equals("1")){
                            // The progress bar shows only while the adapter holds more rows than
                            // are visible; with 7 items and 5 visible it shows, with 5 and 5 it
                            // hides.
                            progressBar.setVisibility(btDeviceAdapter.getItemCount() > endHas ? View.VISIBLE : View.GONE);
                        }else{
                            progressBar.setVisibility(usbDeviceAdapter.getItemCount() > endHas ? View.VISIBLE : View.GONE);
                        }
                    }catch (Exception e){
                        //
                    }
                }
            });

        }catch (Exception e){
            //
        }
        // Listeners are attached here, after the views are bound. Which saved states get replayed
        // through them depends on whether each listener is attached before or after its restore
        // step below.
        btnCommand.setOnClickListener(this::onLanguageClick);
        btnTest.setOnClickListener(this::onTestPrintClick);
        btnCashDrawer.setOnClickListener(this::onCashDrawerClick);
        btnRefresh.setOnClickListener(this::onRefreshClick);

        switchPrintTwice.setOnCheckedChangeListener(this::onPrintTwiceChanged);
        switchDirectPrint.setOnCheckedChangeListener(this::onDirectPrintChanged);
        switchRtl.setOnCheckedChangeListener(this::onRtlChanged);
        switchCashDrawer.setOnCheckedChangeListener(this::onCashDrawerChanged);
        switchFooterLong.setOnCheckedChangeListener(this::onFooterLongChanged);
        switchAsImage.setOnCheckedChangeListener(this::onAsImageChanged);

        paperSizeGroup.setOnCheckedChangeListener(this::onPaperSizeChanged);

        // The type radio is restored before its listener is attached, so this does not trigger a
        // save and restart.
        if (printerPrefs.getPrinterType().equals("1")) {
            bluetoothRadio.setChecked(true);
        } else {
            usbRadio.setChecked(true);
            // The image switch listener is already attached, so this also saves image mode on and
            // hides the language panel.
            switchAsImage.setChecked(true);
            switchAsImage.setEnabled(false);
        }

        printerTypeGroup.setOnCheckedChangeListener(this::onPrinterTypeChanged);

        // A saved paper value other than "58" or "80" leaves both buttons unchecked.
        if (AppPreferences.getInstance(getApplicationContext()).getPrinterPaper().equals("58")) {
            radio58.setChecked(true);
        } else if (AppPreferences.getInstance(getApplicationContext()).getPrinterPaper().equals("80")) {
            radio80.setChecked(true);
        }

        // The language listener is attached before the restore below, so checking a button here
        // runs onLanguageChanged and saves the same code again.
        langGroup.setOnCheckedChangeListener(this::onLanguageChanged);

        if (AppPreferences.getInstance(getApplicationContext()).getPrintLang().contentEquals("LT")) {
            radioLatin.setChecked(true);
        } else if (AppPreferences.getInstance(getApplicationContext()).getPrintLang().contentEquals("WE")) {
            radioWestEurope.setChecked(true);
        } else if (AppPreferences.getInstance(getApplicationContext()).getPrintLang().contentEquals("JP")) {
            radioJapan.setChecked(true);
        } else if (AppPreferences.getInstance(getApplicationContext()).getPrintLang().contentEquals("CN")) {
            radioChina.setChecked(true);
        } else if (AppPreferences.getInstance(getApplicationContext()).getPrintLang().contentEquals("RU")) {
            radioRussia.setChecked(true);
        } else if (AppPreferences.getInstance(getApplicationContext()).getPrintLang().contentEquals("AR")) {
            radioArabic.setChecked(true);
        } else if (AppPreferences.getInstance(getApplicationContext()).getPrintLang().contentEquals("CUSTOM")) {
            llCustom.setVisibility(View.VISIBLE);
            radioCustom.setChecked(true);
            charsetEdit.setText(AppPreferences.getInstance(getApplicationContext()).getPrintCharset());
            commandEdit.setText(AppPreferences.getInstance(getApplicationContext()).getPrintCommand());
        }

        if (AppPreferences.getInstance(getApplicationContext()).getPrintDirect().contentEquals("1")) {
            switchDirectPrint.setChecked(true);
        }

        if (AppPreferences.getInstance(getApplicationContext()).getPrintTwice().contentEquals("1")) {
            switchPrintTwice.setChecked(true);
        }

        // The RTL switch is restored only when the custom language is selected, even if RTL was
        // saved as on.
        if (AppPreferences.getInstance(getApplicationContext()).isPrintRtl() && radioCustom.isChecked()) {
            switchRtl.setChecked(true);
        }

        if (AppPreferences.getInstance(getApplicationContext()).isCashDrawerOn()) {
            switchCashDrawer.setChecked(true);
        }

        // The language panel is visible by default and hidden only when image mode is restored as
        // on.
        llLang.setVisibility(View.VISIBLE);
        if (AppPreferences.getInstance(getApplicationContext()).isImageModeOn()) {
            switchAsImage.setChecked(true);
            llLang.setVisibility(View.GONE);
        }

        if (AppPreferences.getInstance(getApplicationContext()).isPrt2Long()) {
            switchFooterLong.setChecked(true);
            llMarginBottom.setVisibility(View.VISIBLE);

            // A saved margin outside "1" to "4" leaves no grade checked, and onBackPressed then
            // saves "2".
            switch (AppPreferences.getInstance(getApplicationContext()).getPrt2LongMargin()) {
                case "1":
                    radioGrade1.setChecked(true);
                    break;
                case "2":
                    radioGrade2.setChecked(true);
                    break;
                case "3":
                    radioGrade3.setChecked(true);
                    break;
                case "4":
                    radioGrade4.setChecked(true);
                    break;
            }
        }
    }
    @Override
    public boolean onCreateOptionsMenu (Menu menu) {

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        return super.onCreateOptionsMenu(menu);
    }
    @Override
    protected void onDestroy () {
        super.onDestroy();
        cleanup();
        // Closing the printer connection also releases its claimed interface.
        if (usbConnection != null) usbConnection.close();
    }
    @Override
    public boolean onOptionsItemSelected (MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            if (AppPreferences.getInstance(getApplicationContext()).getPrintLang().contentEquals("CUSTOM")) {
                AppPreferences.getInstance(getApplicationContext()).setPrintCommand(commandEdit.getText().toString());
                AppPreferences.getInstance(getApplicationContext()).setPrintCharset(charsetEdit.getText().toString());
            }
        }
        return super.onOptionsItemSelected(item);
    }
    @Override
    protected void onPause () {
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult (int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        switch (requestCode) {
            case 100:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    startBluetoothScan();
                }
                break;
        }
    }

}
