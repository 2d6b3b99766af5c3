/*
 * Sends receipts, item lists and stored images to a Bluetooth thermal printer by writing ESC/POS
 * command bytes and encoded text to an RFCOMM socket. Callers first load data with setPrintData or
 * setPrintDataAlt and pick a mode with setDescription, enableDailyMode or reset, then call a print
 * method. Each print method checks that Bluetooth is on and a printer address is stored, opens or
 * reuses the socket through connect2, and writes header, items and summary in that order, or sends
 * a JPEG from app storage when image mode is on. Paper width comes from preferences and decides
 * how images are centred or shrunk. The socket and its streams stay open between jobs until
 * disconnect or closeSocket runs.
 */
package app.util;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Build;
import android.util.Log;

import androidx.core.content.ContextCompat;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;
import com.galdanix.griyopos.R;
import com.galdanix.griyopos.model.StoreProfile;
import com.galdanix.griyopos.model.SearchState;
import com.journeyapps.barcodescanner.BarcodeEncoder;

import dao.SettingDao;
import app.prefs.AppPreferences;
import app.prefs.ImageEncoder;
import app.prefs.ThermalPrinter;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Apart from closing, no field is volatile and no method is synchronized, so the connection and
 * the pending receipt data are plain mutable state shared by every method.
 */
public class BluetoothPrinter {
    Context context;
    /**
     * Refreshed by every isBluetoothEnabled call; connect2 relies on that call having set it
     * before it resolves the printer address.
     */
    BluetoothAdapter adapter;
    /**
     * A non-null socket makes connect2 treat the printer as connected and skip reconnecting;
     * closeSocket and a failed connect2 set it back to null.
     */
    BluetoothSocket socket;
    BluetoothDevice device;
    /**
     * Streams of the current socket. Every print method writes through output, so it is usable
     * only after connect2 has returned true.
     */
    OutputStream output;
    InputStream input;
    volatile boolean closing;
    /**
     * barcodeText feeds the barcode or QR line, header is the text printed in manual mode, and
     * footer receives the same JSON string that fills items.
     */
    private String barcodeText, header, footer, extraInfo, qrText;
    /**
     * Encoding name for String.getBytes. printReceipt, printReceiptType, printFullReceipt and
     * printItemList load it from preferences before printItems or printTextHeader read it.
     */
    private String charset;
    /**
     * Receipt lines decoded from JSON by the setPrintData methods. It starts empty, so printItems
     * writes only its two closing feeds if nothing was set.
     */
    private List<SearchState> items = new ArrayList<SearchState>();
    /**
     * When true, the header prints only the daily report title and the summary stops before the
     * bottom logo and footer.
     */
    private boolean dailyReport = false;
    /**
     * 0 for a normal receipt; printReceiptType stores its argument here. Value 1 skips the header
     * and footer, any value above 0 skips the barcode line, and 1 or 2 pick Receipt_2.jpg or
     * Receipt_3.jpg in image mode.
     */
    private int receiptType = 0;
    private String label = "";
    /**
     * Set by setDescription. It makes printReceipt print only the header text, bypass image mode
     * and skip the cash drawer.
     */
    private boolean manualMode = false;
    /**
     * Gates printBarcodeLine. printReceipt sets it from whether barcodeText is empty,
     * printFullReceipt and printCustomerImage clear it, and printReceiptType leaves the previous
     * value.
     */
    private boolean printPhoto = false;

    public BluetoothPrinter(Context context) {
        this.context = context;
    }

    public void setLabel(String text) {
        label = text;
    }

    /**
     * Clears only the two mode flags; receiptType, printPhoto and the stored data stay as the last
     * print left them.
     */
    public void reset() {
        dailyReport = false;
        manualMode = false;
    }



    /**
     * The data string must be a JSON array of SearchState objects, decoded with a Gson TypeToken
     * so the list keeps its element type; the same string is also kept in footer.
     */
    public void setPrintData(String code, String head, String data) {
        barcodeText = code;
        header = head;
        footer = data;
        extraInfo = extraInfo;
        items = new Gson().fromJson(data,
                new TypeToken<List<SearchState>>() {
                }.getType());
    }


    /**
     * Same parsing as setPrintData, but the code goes to qrText and barcodeText is left unchanged,
     * so printBarcodeLine keeps using whatever barcodeText held before.
     */
    public void setPrintDataAlt(String code, String head, String data) {
        qrText = code;
        header = head;
        footer = data;
        items = new Gson().fromJson(data,
                new TypeToken<List<SearchState>>() {
                }.getType());
    }

    /**
     * Widens the bitmap by leftMargin pixels on the left and keeps its height. For a
     * 200-pixel-wide barcode on 384-pixel paper the caller passes 92, giving a 292-pixel image
     * whose code starts at x 92.
     */
    public Bitmap addLeftMargin(Bitmap bm, int leftMargin) {
        // Create a new bitmap with extra width (left margin)
        Bitmap result = Bitmap.createBitmap(bm.getWidth() + leftMargin, bm.getHeight(), Bitmap.Config.ARGB_8888);

        // Create canvas to draw into new bitmap
        Canvas canvas = new Canvas(result);
        // A new ARGB bitmap starts transparent, so filling it white makes the margin plain white
        // pixels rather than transparent ones.
        canvas.drawColor(Color.WHITE); // White background

        // Draw original bitmap with offset on x
        canvas.drawBitmap(bm, leftMargin, 0f, null);

        return result;
    }

    /**
     * Closes output, then input, then the socket, nulling each, so the next connect2 call opens a
     * new link. Any exception ends the method silently.
     */
    public void disconnect() {
        try {
            closing = true;
            if (output != null) {
                output.close();
                output = null;
            }
            if (input != null) {
                input.close();
                input = null;
            }
            closeSocket();
        } catch (Exception e) {
        }
    }


    /**
     * Nulling the socket is what makes connect2 reconnect on its next call; output and input keep
     * their old references here.
     */
    public void closeSocket() {
        try {
            if (socket != null) {
                socket.close();
                socket = null;
            }
        } catch (Exception e) {
        }
    }


    /**
     * Builds a CODE_128 image 200 by 100 pixels from the last seven characters of the text,
     * centred for the current paper by a white left margin. Returns null when encoding or drawing
     * throws.
     */
    public Bitmap createBarcode(String barcodeText) {

        // Left-pad with zeros and keep the last seven characters
        barcodeText = ("0000000" + barcodeText).substring(barcodeText.length());

        BarcodeFormat barcodeFormat = BarcodeFormat.CODE_128;
        MultiFormatWriter barcodeWriter = new MultiFormatWriter();
        try {
            BitMatrix bitMatrix = barcodeWriter.encode(barcodeText, barcodeFormat, 200, 100);
            BarcodeEncoder barcodeEncoder = new BarcodeEncoder();
            Bitmap bitmap = barcodeEncoder.createBitmap(bitMatrix);
            // Printable width used for centring: 384 pixels, or 576 when the paper setting is
            // "80".
            int pw = Integer.valueOf("384");
            if (AppPreferences.getInstance(context).getPrinterPaper().contentEquals("80")) {
                pw = 576;
            }
            // Integer division splits the spare width; a 200-pixel bitmap on 384-pixel paper gives
            // an offset of 92.
            int leftOffset = (pw - bitmap.getWidth()) / 2;
            Bitmap result = addLeftMargin(bitmap, leftOffset);
            return result;
        } catch (Exception e) {
            return null;
        }
    }


    /**
     * Same padding and centring as createBarcode, but encodes a 200 by 200 QR code and prints the
     * stack trace before returning null on failure.
     */
    public Bitmap createQrCode(String barcodeText) {

        // Left-pad with zeros and keep the last seven characters
        barcodeText = ("0000000" + barcodeText).substring(barcodeText.length());

        BarcodeFormat barcodeFormat = BarcodeFormat.QR_CODE;
        MultiFormatWriter barcodeWriter = new MultiFormatWriter();
        try {
            BitMatrix bitMatrix = barcodeWriter.encode(barcodeText, barcodeFormat, 200, 200);
            BarcodeEncoder barcodeEncoder = new BarcodeEncoder();
            Bitmap bitmap = barcodeEncoder.createBitmap(bitMatrix);
            int pw = Integer.valueOf("384");
            if (AppPreferences.getInstance(context).getPrinterPaper().contentEquals("80")) {
                pw = 576;
            }
            int leftOffset = (pw - bitmap.getWidth()) / 2;
            Bitmap result = addLeftMargin(bitmap, leftOffset);
            return result;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }


    /**
     * Fetches the default adapter on each call and stores it in adapter; on a device without
     * Bluetooth getDefaultAdapter gives null, which is reported as disabled.
     */
    public boolean isBluetoothEnabled() {
        adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter != null) {
            return adapter.isEnabled();
        }

        return false;
    }

    /**
     * True when a printer address is stored under the "address" print field; connect2 passes that
     * same value to getRemoteDevice.
     */
    boolean hasAddress() {
        String address = AppPreferences.getInstance(context).getPrintField("address");
        if (NumberUtils.isEmpty(address)) {
            return false;
        }
        return true;
    }


    /**
     * Pulses the cash drawer only when Bluetooth, address and connection checks pass, the drawer
     * option is on and a pending open request is flagged as "1". The flag is cleared only after
     * the pulse is written, so a failed write leaves the request pending for the next call.
     */
    public boolean kickDrawer() {

        if (!isBluetoothEnabled()) {
            return false;
        }

        if (!hasAddress()) {
            return false;
        }

        if (!connect2()) {
            return false;
        }

        if (AppPreferences.getInstance(context).isCashDrawerOn() == false) {
            return false;
        }

        if (AppPreferences.getInstance(context).getNeedOpenDrawer().equals("1") == false) {
            return false;
        }

        try {
            output.write(EscPosCommands.CASH_DRAWER_PULSE);
            AppPreferences.getInstance(context).clearNeedOpenDrawer();
            return true;
        } catch (Exception e) {
            Log.e("drwr", e.getMessage());

        }

        return false;

    }

    /**
     * Prints a normal receipt. Returns 1 when Bluetooth is off, no address is stored or the link
     * cannot open, 0 after the job is sent, and 9 when a write throws. In image mode, unless
     * manual mode is set, the stored receipt image replaces the text layout and 0 is returned even
     * if that path throws.
     */
    public int printReceipt() {

        if (!isBluetoothEnabled()) {
            return 1;
        }


        if (!hasAddress()) {
            return 1;
        }

        if (!connect2()) {
            return 1;
        }

        // The barcode line is printed only when there is barcode text to encode.
        printPhoto = true;
        if (NumberUtils.isEmpty(barcodeText)) {
            printPhoto = false;
        }

        // Clears any type left by printReceiptType so the full header, barcode and footer print
        // and Receipt.jpg is the image used.
        receiptType = 0;

        if (AppPreferences.getInstance(context).isImageModeOn() && manualMode == false) {
            try {
                printReceiptImage();
                output.write(EscPosCommands.CUT_PAPER_FEED);
                // The cut is written before the drawer pulse; kickDrawer reuses the open socket
                // and pulses only when a drawer open is pending.
                kickDrawer();
                AppPreferences.getInstance(context).resetPrt();
            } catch (Exception e) {
            }
            return 0;
        }


        try {

            String lang = AppPreferences.getInstance(context).getPrintLang();
            // Loaded into the field because printItems and printTextHeader encode text with it.
            charset = AppPreferences.getInstance(context).getPrintCharset();

            output.write(EscPosCommands.RESET_PRINTER);


            // CN and JP wrap the whole layout in the same mode on and off commands; the other
            // languages select a code page first and send no closing command.
            if (lang.contentEquals("CN")) {

                output.write(EscPosCommands.CHINESE_MODE_ON);
                if (manualMode) {
                    printTextHeader();
                } else {
                    printHeader();
                    // Items start left-aligned; each item's page field can still switch alignment,
                    // and the summary then starts centred.
                    output.write(EscPosCommands.ALIGN_LEFT);
                    printItems();
                    output.write(EscPosCommands.ALIGN_CENTER);
                    printSummary();
                }
                output.write(EscPosCommands.CHINESE_MODE_OFF);
            } else if (lang.contentEquals("JP")) {
                output.write(EscPosCommands.CHINESE_MODE_ON);
                if (manualMode) {
                    printTextHeader();
                } else {
                    printHeader();
                    output.write(EscPosCommands.ALIGN_LEFT);
                    printItems();
                    output.write(EscPosCommands.ALIGN_CENTER);
                    printSummary();
                }
                output.write(EscPosCommands.CHINESE_MODE_OFF);
            } else if (lang.contentEquals("WE")) {


                output.write(EscPosCommands.CODE_PAGE_16);
                if (manualMode) {
                    printTextHeader();
                } else {

                    printHeader();
                    output.write(EscPosCommands.ALIGN_LEFT);
                    printItems();
                    output.write(EscPosCommands.ALIGN_CENTER);
                    printSummary();

                }

            } else if (lang.contentEquals("RU")) {


                output.write(EscPosCommands.CODE_PAGE_17);
                if (manualMode) {
                    printTextHeader();
                } else {

                    printHeader();
                    output.write(EscPosCommands.ALIGN_LEFT);
                    printItems();
                    output.write(EscPosCommands.ALIGN_CENTER);
                    printSummary();

                }

            } else if (lang.contentEquals("TH")) {


                output.write(EscPosCommands.CODE_PAGE_96);
                if (manualMode) {
                    printTextHeader();
                } else {

                    printHeader();
                    output.write(EscPosCommands.ALIGN_LEFT);
                    printItems();
                    output.write(EscPosCommands.ALIGN_CENTER);
                    printSummary();

                }

            } else if (lang.contentEquals("AR")) {


                output.write(EscPosCommands.CODE_PAGE_63);
                if (manualMode) {
                    printTextHeader();
                } else {

                    printHeader();
                    // Arabic items start right-aligned instead of left.
                    output.write(EscPosCommands.ALIGN_RIGHT);
                    printItems();
                    output.write(EscPosCommands.ALIGN_CENTER);
                    printSummary();

                }

            } else if (lang.contentEquals("CUSTOM")) {


                // CUSTOM sends the user's own setup bytes: commas and dots are stripped, the text
                // is split on whitespace, and each token is written as one byte. For "27, 116" the
                // string becomes "27 116" and two bytes, 27 and 116, are sent.
                String data = "";
                data = AppPreferences.getInstance(context).getPrintCommand();
                data = data.replace(",", "");
                data = data.replace(".", "");
                String[] dt = data.split("\\s+");
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                for (String dd : dt) {
                    // ByteArrayOutputStream.write keeps only the low eight bits, so a token of 300
                    // becomes byte 44.
                    bos.write(NumberUtils.parseIntSafe(dd));
                }
                byte[] sendData = bos.toByteArray();
                output.write(sendData);

                if (manualMode) {
                    printTextHeader();
                } else {

                    printHeader();
                    output.write(EscPosCommands.ALIGN_LEFT);
                    printItems();
                    output.write(EscPosCommands.ALIGN_CENTER);
                    printSummary();

                }

            } else {
                if (manualMode) {
                    printTextHeader();
                } else {

                    printHeader();
                    output.write(EscPosCommands.ALIGN_LEFT);
                    printItems();
                    output.write(EscPosCommands.ALIGN_CENTER);
                    printSummary();

                }
            }
            // One more feed before the cut, after whatever trailing feeds the summary wrote.
            output.write(EscPosCommands.LINE_FEED);

            output.write(EscPosCommands.CUT_PAPER_FEED);
            // Manual text prints never open the drawer.
            if (manualMode == false) {
                kickDrawer();
            }
            AppPreferences.getInstance(context).resetPrt();
            return 0;
        } catch (Exception e) {
            Log.e("error bt write", e.getMessage());

        }
        // Reached only when a write in the text path threw; every other path has already returned.
        return 9;
    }



    /**
     * Repeats the connection checks itself (connect2 returns at once when a socket is already
     * held), then prints the image chosen by receiptType through ThermalPrinter.printBitmap and
     * feeds paper. No cut is sent here; the callers write it.
     */
    public boolean printReceiptImage() {


        if (!isBluetoothEnabled()) {
            return false;
        }

        if (!hasAddress()) {
            return false;
        }

        if (!connect2()) {
            return false;
        }

        try {
            Bitmap bitmap = loadReceiptImage();


            // A missing image prints nothing and sends no feeds.
            if (bitmap != null) {
                ThermalPrinter.printBitmap(bitmap, output);
                // Trailing feeds depend on the long-margin option: setting "1" gives three feeds,
                // "2" two, "3" one, and "4" or any other value none; without the option four feeds
                // are sent.
                boolean cek = AppPreferences.getInstance(context).isPrt2Long();
                if (cek) {
                    String lines = AppPreferences.getInstance(context).getPrt2LongMargin();
                    switch (lines) {
                        case "1":
                            output.write(EscPosCommands.LINE_FEED);
                            output.write(EscPosCommands.LINE_FEED);
                            output.write(EscPosCommands.LINE_FEED);
                            break;
                        case "2":
                            output.write(EscPosCommands.LINE_FEED);
                            output.write(EscPosCommands.LINE_FEED);
                            break;
                        case "3":
                            output.write(EscPosCommands.LINE_FEED);
                            break;
                        case "4":
                            break;
                    }
                } else {

                    output.write(EscPosCommands.LINE_FEED);
                    output.write(EscPosCommands.LINE_FEED);
                    output.write(EscPosCommands.LINE_FEED);
                    output.write(EscPosCommands.LINE_FEED);
                }

            }

        } catch (Exception e) {
            e.printStackTrace();
            Log.e("img", e.getMessage());
        }

        return false;
    }

    /**
     * Prints only the item lines, with no reset, header, summary or cut. Returns 1 on connection
     * failure, otherwise the 0 or 9 from printItems.
     */
    public int printItemList() {
        if (!isBluetoothEnabled()) {
            return 1;
        }


        if (!hasAddress()) {
            return 1;
        }
        if (!connect2()) {
            return 1;
        }

        // Must be set before printItems, which encodes every keyword with the charset field.
        charset = AppPreferences.getInstance(context).getPrintCharset();
        return printItems();
    }


    /**
     * Prints Price.jpg with the same trailing feed rules as the receipt image and then cuts.
     * Returns 0 when printed, 1 when not connected or no image was loaded, 9 when a write throws.
     */
    public int printPriceImage() {

        if (!isBluetoothEnabled()) {
            return 1;
        }


        if (!hasAddress()) {
            return 1;
        }
        if (!connect2()) {
            return 1;
        }

        try {
            Bitmap bitmap = loadPriceImage();
            if (bitmap != null) {
                ThermalPrinter.printBitmap(bitmap, output);
                boolean cek = AppPreferences.getInstance(context).isPrt2Long();
                if (cek) {
                    String lines = AppPreferences.getInstance(context).getPrt2LongMargin();
                    switch (lines) {
                        case "1":
                            output.write(EscPosCommands.LINE_FEED);
                            output.write(EscPosCommands.LINE_FEED);
                            output.write(EscPosCommands.LINE_FEED);
                            break;
                        case "2":
                            output.write(EscPosCommands.LINE_FEED);
                            output.write(EscPosCommands.LINE_FEED);
                            break;
                        case "3":
                            output.write(EscPosCommands.LINE_FEED);
                            break;
                        case "4":
                            break;
                    }
                } else {

                    output.write(EscPosCommands.LINE_FEED);
                    output.write(EscPosCommands.LINE_FEED);
                    output.write(EscPosCommands.LINE_FEED);
                    output.write(EscPosCommands.LINE_FEED);
                }


                byte[] cm = (EscPosCommands.CUT_PAPER_FEED);
                output.write(cm);
                return 0;
            }
            return 1;

        } catch (Exception e) {
            e.printStackTrace();
        }

        return 9;
    }

    /**
     * Writes the logo image and then either the daily report title or the store name, address,
     * city and phone, each non-empty field on its own line. Skipped entirely for receiptType 1.
     */
    private void printHeader() {

        if (receiptType == 1) {
            return;
        }

        StoreProfile si = AppPreferences.getInstance(context).getStoreInfo();
        byte[] cc;
        // A local charset is read fresh here, so the header does not depend on the field having
        // been loaded.
        String charset = AppPreferences.getInstance(context).getPrintCharset();
        // The logo is written before the centring command; its placement comes from the margin
        // added by loadLogoImage.
        printLogoPhoto();
        SettingDao ms = new SettingDao(context);


        try {
            output.write(EscPosCommands.ALIGN_CENTER);
            // Daily reports print only the title and return, so store details are left out.
            if (dailyReport) {
                output.write(EscPosCommands.LINE_FEED);
                // A store-name size setting of "1" selects double width for the title; any other
                // value keeps normal size.
                if (ms.getReceiptStoreBig().equals("1")) {
                    cc = (EscPosCommands.CHAR_SIZE_DOUBLE_WIDTH);
                } else {
                    cc = (EscPosCommands.CHAR_SIZE_NORMAL);
                }
                output.write(cc);
                output.write(context.getString(R.string.report_daily).getBytes(charset));
                output.write(EscPosCommands.LINE_FEED);
                output.write(EscPosCommands.LINE_FEED);
                return;
            }
        } catch (Exception e) {

        }


        // Being a separate try block, this runs when the daily-report block threw before its
        // return, so store details print in that case.
        try {
            output.write(EscPosCommands.ALIGN_CENTER);
            if (!NumberUtils.isEmpty(si.getStoreName())) {
                if (ms.getReceiptStoreBig().equals("1")) {
                    cc = (EscPosCommands.CHAR_SIZE_DOUBLE_WIDTH);
                } else {
                    cc = (EscPosCommands.CHAR_SIZE_NORMAL);
                }
                output.write(cc);
                output.write(si.getStoreName().getBytes(charset));
                output.write(EscPosCommands.LINE_FEED);
            }
            // Size goes back to normal after the name so address, city and phone never print
            // double width.
            cc = (EscPosCommands.CHAR_SIZE_NORMAL);
            output.write(cc);
            if (!NumberUtils.isEmpty(si.getAddress())) {
                output.write(si.getAddress().getBytes(charset));
                output.write(EscPosCommands.LINE_FEED);
            }
            if (!NumberUtils.isEmpty(si.getCity())) {
                output.write(si.getCity().getBytes(charset));
                output.write(EscPosCommands.LINE_FEED);
            }
            if (!NumberUtils.isEmpty(si.getPhone())) {
                output.write(si.getPhone().getBytes(charset));
                output.write(EscPosCommands.LINE_FEED);
            }
            // A blank line separates the header from the items.
            output.write(EscPosCommands.LINE_FEED);
        } catch (Exception e) {

        }
    }


    /**
     * Writes each SearchState as styled text, sending its size and alignment commands before its
     * keyword. Returns 0 after the two closing feeds, or 9 as soon as any write or item access
     * throws, leaving the rest of the list unprinted.
     */
    private int printItems() {

        byte[] cc, qq;
        SettingDao ms = new SettingDao(context);
        try {
            // Starts at normal size so a size left by the header does not carry into the first
            // item.
            qq = EscPosCommands.CHAR_SIZE_NORMAL;
            output.write(qq);
            for (int i = 0; i < items.size(); i++) {
                SearchState ss = items.get(i);
                // The offset field holds the text size. Size 0 means normal text. Any other size is
                // double width only when the big-total setting is "1".
                if (ss.getOffset() == 0) {
                    cc = (EscPosCommands.CHAR_SIZE_NORMAL);
                    output.write(cc);
                } else {
                    if (ms.getReceiptTotalBig().equals("1")) {
                        cc = (EscPosCommands.CHAR_SIZE_DOUBLE_WIDTH);
                    } else {
                        cc = (EscPosCommands.CHAR_SIZE_NORMAL);
                    }
                    output.write(cc);
                }

                // The page field holds the alignment. Alignment 1 is left and 2 is right. Any other
                // value keeps whatever alignment is already active.
                if (ss.getPage() == 1) {
                    qq = (EscPosCommands.ALIGN_LEFT);
                    output.write(qq);
                } else if (ss.getPage() == 2) {
                    qq = (EscPosCommands.ALIGN_RIGHT);
                    output.write(qq);
                }

                // An empty keyword writes no text, but its size, alignment and line break still
                // apply, so such items work as spacing or style-only entries.
                if (!ss.getKeyword().equals("")) {
                    output.write(ss.getKeyword().getBytes(charset));
                }
                // Text is not broken automatically. Only items flagged for a line break (hasMore)
                // end their line.
                if (ss.isHasMore()) {
                    qq = (EscPosCommands.LINE_FEED);
                    output.write(qq);
                }
            }
            output.write(EscPosCommands.LINE_FEED);
            output.write(EscPosCommands.LINE_FEED);
            return 0;
        } catch (Exception e) {

        }

        return 9;
    }


    /**
     * Writes the barcode line, then either stops early with a short feed (receiptType 1, daily
     * report, or an empty footer) or prints the bottom logo, the footer text and its trailing
     * feeds.
     */
    private void printSummary() {

        byte[] cc;
        String charset = AppPreferences.getInstance(context).getPrintCharset();
        SettingDao ms = new SettingDao(context);
        try {

            printBarcodeLine();
            // Paper margin setting read once and used by every feed choice below.
            String dl = AppPreferences.getInstance(context).getPrt2LongMargin();

            // Early exits feed one line for margin "1" in long mode, none for other margin values,
            // and two lines outside long mode.
            if (receiptType == 1) {
                boolean cek = AppPreferences.getInstance(context).isPrt2Long();
                if (cek) {
                    switch (dl) {
                        case "1":
                            output.write(EscPosCommands.LINE_FEED);
                            break;
                        case "2":
                            break;
                        case "3":
                            break;
                        case "4":
                            break;
                    }
                } else {
                    output.write(EscPosCommands.LINE_FEED);
                    output.write(EscPosCommands.LINE_FEED);
                }
                return;
            }


            if (dailyReport) {
                boolean cek = AppPreferences.getInstance(context).isPrt2Long();
                if (cek) {
                    switch (dl) {
                        case "1":
                            output.write(EscPosCommands.LINE_FEED);
                            break;
                        case "2":
                            break;
                        case "3":
                            break;
                        case "4":
                            break;
                    }
                } else {
                    output.write(EscPosCommands.LINE_FEED);
                    output.write(EscPosCommands.LINE_FEED);
                }
                return;
            }

            // The bottom logo prints only past the early exits, so type 1 receipts and daily
            // reports never include it.
            printBwLogo();
            // Footer alignment: setting "1" centres it, anything else left-aligns.
            if (ms.getReceiptFooterCenter().equals("1")) {
                cc = (EscPosCommands.ALIGN_CENTER);
            } else {
                cc = (EscPosCommands.ALIGN_LEFT);
            }
            output.write(cc);
            String fx = ms.getPrinterFooter();

            // With the printed-date option the footer gains a new line of the form
            // label:date-time, the time taken in epoch seconds and formatted by LocaleFormatter.
            if (ms.getReceiptShowPrintedDate().equals("1")) {
                LocaleFormatter lf = new LocaleFormatter(context);
                long time = DateRanges.nowSeconds();
                fx += "\n";
                fx += AppPreferences.getInstance(context).getTextLabel("printed");
                fx += ":";
                fx += lf.formatDateTimeEpoch(time);
            }
            // This branch runs only when there is no footer text and the date option is off, since
            // the date line makes fx non-empty.
            if (NumberUtils.isEmpty(fx)) {
                boolean cek = AppPreferences.getInstance(context).isPrt2Long();
                if (cek) {
                    switch (dl) {
                        case "1":
                            output.write(EscPosCommands.LINE_FEED);
                            break;
                        case "2":
                            break;
                        case "3":
                            break;
                        case "4":
                            break;
                    }
                } else {
                    output.write(EscPosCommands.LINE_FEED);
                    output.write(EscPosCommands.LINE_FEED);
                }
                return;
            }


            output.write(fx.getBytes(charset));
            boolean cek = AppPreferences.getInstance(context).isPrt2Long();
            if (cek) {
                // Maps the margin setting to feeds: "1" gives 3, "2" gives 2, "3" gives 1, "4"
                // gives 0; any other setting stays -1, reaches the default and sends none.
                int lines = -1;
                switch (dl) {
                    case "1":
                        lines = 3;
                        break;
                    case "2":
                        lines = 2;
                        break;
                    case "3":
                        lines = 1;
                        break;
                    case "4":
                        lines = 0;
                        break;
                }
                switch (lines) {

                    case 3:
                        output.write(EscPosCommands.LINE_FEED);
                        output.write(EscPosCommands.LINE_FEED);
                        output.write(EscPosCommands.LINE_FEED);
                        break;
                    case 2:
                        output.write(EscPosCommands.LINE_FEED);
                        output.write(EscPosCommands.LINE_FEED);

                        break;
                    case 1:
                        output.write(EscPosCommands.LINE_FEED);

                        break;

                    case 0:

                        break;
                    default:

                        break;
                }
            } else {
                // Without long mode the footer is followed by four feeds.
                output.write(EscPosCommands.LINE_FEED);
                output.write(EscPosCommands.LINE_FEED);
                output.write(EscPosCommands.LINE_FEED);
                output.write(EscPosCommands.LINE_FEED);
            }
        } catch (Exception e) {

        }
    }


    /**
     * Loads Price.jpg from app storage and, when it is wider than the paper, scales it down
     * keeping the aspect ratio. Returns null when the file is absent or loading throws.
     */
    private Bitmap loadPriceImage() {
        try {
            File fileExists = MediaStoreHelper.getStorageFile(MediaStoreHelper.getEmptyPath() + "Price.jpg");

            if (!fileExists.exists()) {
                return null;
            }

            String fname = fileExists.getAbsolutePath();
            Bitmap bm = BitmapFactory.decodeFile(fname);
            int pw = Integer.valueOf("384");
            if (AppPreferences.getInstance(context).getPrinterPaper().contentEquals("80")) {
                pw = 576;
            }

            int wi = Integer.valueOf(bm.getWidth());
            int hi = Integer.valueOf(bm.getHeight());
            if (wi > pw) {
                // Height is scaled before width is overwritten; a 768 by 1000 image on 384-pixel
                // paper becomes 384 by 500.
                hi = (hi * pw) / wi;
                wi = pw;
            }

            // Filtering is off, so scaling picks nearest pixels instead of blending them; images
            // already within the width keep their size.
            bm = Bitmap.createScaledBitmap(bm, wi, hi, false);
            return bm;
        } catch (Exception e) {

        }

        return null;
    }

    /**
     * Loads LogoPrint.jpg and centres it with a white left margin instead of scaling. It has no
     * try block, so errors reach the catch in printLogoPhoto.
     */
    private Bitmap loadLogoImage() {


        File fileExists = MediaStoreHelper.getStorageFile(MediaStoreHelper.getEmptyPath() + "LogoPrint.jpg");

        if (!fileExists.exists()) {
            return null;
        }

        String fname = fileExists.getAbsolutePath();
        Bitmap bm = BitmapFactory.decodeFile(fname);
        int pw = Integer.valueOf("384");
        if (AppPreferences.getInstance(context).getPrinterPaper().contentEquals("80")) {
            pw = 576;
        }

        // A 184-pixel-wide logo on 384-pixel paper gets a 100-pixel margin.
        int leftOffset = (pw - bm.getWidth()) / 2;
        bm = addLeftMargin(bm, leftOffset);

        return bm;
    }


    /**
     * Same centring as loadLogoImage, for LogoBwh.jpg, which printBwLogo prints below the items.
     */
    private Bitmap loadBwLogoImage() {


        File fileExists = MediaStoreHelper.getStorageFile(MediaStoreHelper.getEmptyPath() + "LogoBwh.jpg");
        if (!fileExists.exists()) {
            return null;
        }
        String fname = fileExists.getAbsolutePath();
        Bitmap bm = BitmapFactory.decodeFile(fname);
        int pw = Integer.valueOf("384");
        if (AppPreferences.getInstance(context).getPrinterPaper().contentEquals("80")) {
            pw = 576;
        }
        int leftOffset = (pw - bm.getWidth()) / 2;
        bm = addLeftMargin(bm, leftOffset);
        return bm;
    }


    /**
     * Same load-and-shrink rules as loadPriceImage, applied to Customer.jpg.
     */
    private Bitmap loadCustomerImage() {
        try {
            File fileExists = MediaStoreHelper.getStorageFile(MediaStoreHelper.getEmptyPath() + "Customer.jpg");

            if (!fileExists.exists()) {
                return null;
            }
            String fname = fileExists.getAbsolutePath();
            Bitmap bm = BitmapFactory.decodeFile(fname);
            int pw = Integer.valueOf("384");
            if (AppPreferences.getInstance(context).getPrinterPaper().contentEquals("80")) {
                pw = 576;
            }
            int wi = Integer.valueOf(bm.getWidth());
            int hi = Integer.valueOf(bm.getHeight());
            if (wi > pw) {
                hi = (hi * pw) / wi;
                wi = pw;
            }
            bm = Bitmap.createScaledBitmap(bm, wi, hi, false);
            return bm;
        } catch (Exception e) {

        }

        return null;
    }

    /**
     * Picks the receipt image by receiptType: Receipt_2.jpg for 1, Receipt_3.jpg for 2 and
     * Receipt.jpg for any other value, then applies the same shrink-to-width rule as the other
     * loaders.
     */
    private Bitmap loadReceiptImage() {
        try {

            String fileName = "Receipt.jpg";

            if (receiptType == 1) {
                fileName = "Receipt_2.jpg";
            } else if (receiptType == 2) {
                fileName = "Receipt_3.jpg";
            }

            File fileExists = MediaStoreHelper.getStorageFile(MediaStoreHelper.getEmptyPath() + fileName);

            if (!fileExists.exists()) {
                return null;
            }

            String fname = fileExists.getAbsolutePath();
            Bitmap bm = BitmapFactory.decodeFile(fname);
            int pw = Integer.valueOf("384");
            if (AppPreferences.getInstance(context).getPrinterPaper().contentEquals("80")) {
                pw = 576;
            }
            int wi = Integer.valueOf(bm.getWidth());
            int hi = Integer.valueOf(bm.getHeight());
            if (wi > pw) {
                hi = (hi * pw) / wi;
                wi = pw;
            }
            bm = Bitmap.createScaledBitmap(bm, wi, hi, false);
            return bm;
        } catch (Exception e) {

        }

        return null;
    }

    /**
     * The whole body of a manual-mode print: the header text at normal size followed by three
     * feeds. Uses the charset field, so a print entry point must load it first.
     */
    private void printTextHeader() {
        byte[] cc;


        try {
            cc = (EscPosCommands.CHAR_SIZE_NORMAL);
            output.write(cc);
            output.write(header.getBytes(charset));
            output.write(EscPosCommands.LINE_FEED);
            output.write(EscPosCommands.LINE_FEED);
            output.write(EscPosCommands.LINE_FEED);
        } catch (Exception e) {
            Log.e("err", e.getMessage());
        }

    }

    /**
     * Opens the RFCOMM link only when no socket is held. Once a socket is stored it is reused
     * without any check, so disconnect() or closeSocket() must null it before a fresh connection can be
     * made.
     */
    public boolean connect2() {

        // The checks repeat here so connect2 also works when called directly, and
        // isBluetoothEnabled refreshes adapter before getRemoteDevice uses it.
        if (socket == null) {
            try {

                if (isBluetoothEnabled() == false) {
                    return false;
                }
                if (hasAddress() == false) {

                    return false;
                }

                String address = AppPreferences.getInstance(context).getPrintField("address");
                device = adapter.getRemoteDevice(address);
                // Serial Port Profile UUID
                UUID uuid = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

                // From API level 31 the BLUETOOTH_CONNECT runtime permission is required; without
                // it the method returns false before any socket is created.
                if ((Build.VERSION.SDK_INT >= 31) && (ContextCompat.checkSelfPermission(context, Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED)) {

                    return false;
                }
                socket = device.createInsecureRfcommSocketToServiceRecord(uuid);
                // connect blocks until the printer answers or the attempt fails; the streams are
                // taken only after it succeeds.
                socket.connect();

                output = socket.getOutputStream();
                input = socket.getInputStream();
                return true;
            } catch (Exception e) {
                // Clearing a half-open socket lets the next call retry from scratch.
                closeSocket();
            }

            return false;
        } else {
            return true;
        }

    }


    /**
     * Encodes the centred logo with ImageEncoder and writes it followed by one feed; a missing
     * file only logs.
     */
    public void printLogoPhoto() {

        try {
            Bitmap bitmap = loadLogoImage();
            if (bitmap != null) {
                byte[] command = ImageEncoder.encode(bitmap);
                output.write(command);
                output.write(EscPosCommands.LINE_FEED);
            } else {
                Log.e("Print Photo error", "the file isn't exists");
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("PrintTools", "the file isn't exists");
        }
    }


    /**
     * Prints the second logo only when canAccessAll is true. Left alignment is set before the
     * image because the white margin from the loader already centres it.
     */
    public void printBwLogo() {
        try {
            if (AppPreferences.getInstance(context).canAccessAll() == false) {
                return;
            }
            Bitmap bitmap = loadBwLogoImage();
            if (bitmap != null) {
                byte[] command = ImageEncoder.encode(bitmap);
                output.write(EscPosCommands.ALIGN_LEFT);
                output.write(command);
                output.write(EscPosCommands.LINE_FEED);
            } else {
                Log.e("Print Photo error", "the file isn't exists");

            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("PrintTools", "the file isn't exists");

        }
    }

    /**
     * Prints the receipt code as an image when printPhoto is set, the QR setting is non-empty and
     * receiptType is 0. Setting "1" selects a QR code; any other non-empty value selects CODE_128.
     */
    public void printBarcodeLine() {
        if (printPhoto == false) {
            return;
        }
        try {
            SettingDao ms = new SettingDao(context);
            if (NumberUtils.isEmpty(ms.getReceiptShowQrcode())) {
                return;
            }
            if (receiptType > 0) {
                return;
            }
            Bitmap bitmap;
            if (ms.getReceiptShowQrcode().equals("1")) {
                bitmap = createQrCode(barcodeText);
            } else {
                bitmap = createBarcode(barcodeText);
            }

            if (bitmap != null) {
                output.write(EscPosCommands.ALIGN_LEFT);
                byte[] command = ImageEncoder.encode(bitmap);
                output.write(command);
                output.write(EscPosCommands.LINE_FEED);
            } else {
                Log.e("Print Photo error", "the file isn't exists");

            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("PrintTools", "the file isn't exists");

        }
    }

    /**
     * Switches to manual mode: printReceipt then prints only this text, skipping image mode and
     * the drawer. Daily mode is cleared.
     */
    public void setDescription(String description) {
        header = description;
        manualMode = true;
        dailyReport = false;
    }

    /**
     * Daily mode and manual mode exclude each other; clearing manual mode here lets the header and
     * summary paths run.
     */
    public void enableDailyMode() {
        dailyReport = true;
        manualMode = false;
    }

    /**
     * Prints with the given type, which stays in receiptType until another print resets it.
     * Returns false on connection failure or a write error, true otherwise. Unlike printReceipt it
     * ignores manual mode in the text path, leaves printPhoto as it was, and never opens the
     * drawer after a text print.
     */
    public boolean printReceiptType(int receiptShortage) {
        if (!isBluetoothEnabled()) {
            return false;
        }


        if (!hasAddress()) {
            return false;
        }

        if (!connect2()) {
            return false;
        }


        receiptType = receiptShortage;

        // Image mode still kicks the drawer, unlike the text path below.
        if (AppPreferences.getInstance(context).isImageModeOn() && manualMode == false) {
            try {
                printReceiptImage();
                output.write(EscPosCommands.CUT_PAPER_FEED);
                kickDrawer();
                AppPreferences.getInstance(context).resetPrt();
            } catch (Exception e) {
            }
            return true;
        }


        try {

            String lang = AppPreferences.getInstance(context).getPrintLang();
            charset = AppPreferences.getInstance(context).getPrintCharset();

            output.write(EscPosCommands.RESET_PRINTER);


            if (lang.contentEquals("CN")) {

                output.write(EscPosCommands.CHINESE_MODE_ON);


                printHeader();
                output.write(EscPosCommands.ALIGN_LEFT);
                printItems();
                output.write(EscPosCommands.ALIGN_CENTER);
                printSummary();

                output.write(EscPosCommands.CHINESE_MODE_OFF);
            } else if (lang.contentEquals("JP")) {
                output.write(EscPosCommands.CHINESE_MODE_ON);


                printHeader();
                output.write(EscPosCommands.ALIGN_LEFT);
                printItems();
                output.write(EscPosCommands.ALIGN_CENTER);
                printSummary();

                output.write(EscPosCommands.CHINESE_MODE_OFF);
            } else {
                if (lang.contentEquals("WE")) {


                    output.write(EscPosCommands.CODE_PAGE_16);


                    printHeader();
                    output.write(EscPosCommands.ALIGN_LEFT);
                    printItems();
                    output.write(EscPosCommands.ALIGN_CENTER);


                } else if (lang.contentEquals("RU")) {


                    output.write(EscPosCommands.CODE_PAGE_17);


                    printHeader();
                    output.write(EscPosCommands.ALIGN_LEFT);
                    printItems();
                    output.write(EscPosCommands.ALIGN_CENTER);


                } else if (lang.contentEquals("TH")) {


                    output.write(EscPosCommands.CODE_PAGE_96);


                    printHeader();
                    output.write(EscPosCommands.ALIGN_LEFT);
                    printItems();
                    output.write(EscPosCommands.ALIGN_CENTER);


                } else if (lang.contentEquals("AR")) {


                    output.write(EscPosCommands.CODE_PAGE_63);


                    printHeader();
                    output.write(EscPosCommands.ALIGN_RIGHT);
                    printItems();
                    output.write(EscPosCommands.ALIGN_CENTER);


                } else if (lang.contentEquals("CUSTOM")) {


                    String data = "";
                    data = AppPreferences.getInstance(context).getPrintCommand();
                    data = data.replace(",", "");
                    data = data.replace(".", "");
                    String[] dt = data.split("\\s+");
                    ByteArrayOutputStream bos = new ByteArrayOutputStream();
                    for (String dd : dt) {
                        bos.write(NumberUtils.parseIntSafe(dd));
                    }
                    byte[] sendData = bos.toByteArray();
                    output.write(sendData);


                    printHeader();
                    output.write(EscPosCommands.ALIGN_LEFT);
                    printItems();
                    output.write(EscPosCommands.ALIGN_CENTER);


                } else {


                    printHeader();
                    output.write(EscPosCommands.ALIGN_LEFT);
                    printItems();
                    output.write(EscPosCommands.ALIGN_CENTER);


                }
                // For every language except CN and JP, the summary is written once here after the
                // branch-specific header and items.
                printSummary();
            }
            output.write(EscPosCommands.LINE_FEED);

            output.write(EscPosCommands.CUT_PAPER_FEED);

            AppPreferences.getInstance(context).resetPrt();
            return true;
        } catch (Exception e) {

        }
        return false;
    }


    /**
     * Prints Customer.jpg with the image feed rules and a cut, returning 0, 1 or 9 like
     * printPriceImage. It also clears printPhoto, so a following printReceiptType call, which does
     * not set that flag, skips the barcode line.
     */
    public int printCustomerImage() {

        if (!isBluetoothEnabled()) {
            return 1;
        }


        if (!hasAddress()) {
            return 1;
        }
        if (!connect2()) {
            return 1;
        }

        printPhoto = false;
        try {

            Bitmap bitmap = loadCustomerImage();

            if (bitmap != null) {
                ThermalPrinter.printBitmap(bitmap, output);
                boolean cek = AppPreferences.getInstance(context).isPrt2Long();
                if (cek) {
                    String lines = AppPreferences.getInstance(context).getPrt2LongMargin();
                    switch (lines) {
                        case "1":
                            output.write(EscPosCommands.LINE_FEED);
                            output.write(EscPosCommands.LINE_FEED);
                            output.write(EscPosCommands.LINE_FEED);
                            break;
                        case "2":
                            output.write(EscPosCommands.LINE_FEED);
                            output.write(EscPosCommands.LINE_FEED);
                            break;
                        case "3":
                            output.write(EscPosCommands.LINE_FEED);
                            break;
                        case "4":
                            break;
                    }
                } else {

                    output.write(EscPosCommands.LINE_FEED);
                    output.write(EscPosCommands.LINE_FEED);
                    output.write(EscPosCommands.LINE_FEED);
                    output.write(EscPosCommands.LINE_FEED);
                }

                byte[] cm = (EscPosCommands.CUT_PAPER_FEED);
                output.write(cm);
                return 0;
            }
            return 1;

        } catch (Exception e) {
            e.printStackTrace();
        }

        return 9;
    }

    /**
     * Works like printReceiptType with type 0, but clears printPhoto so no barcode or QR line
     * prints, and kicks the drawer after a text print unless manual mode is set. Returns 1, 0 or 9
     * as printReceipt does.
     */
    public int printFullReceipt() {
        if (!isBluetoothEnabled()) {
            return 1;
        }


        if (!hasAddress()) {
            return 1;
        }

        if (!connect2()) {
            return 1;
        }

        printPhoto = false;

        receiptType = 0;

        if (AppPreferences.getInstance(context).isImageModeOn() && manualMode == false) {
            try {
                printReceiptImage();
                output.write(EscPosCommands.CUT_PAPER_FEED);
                kickDrawer();
                AppPreferences.getInstance(context).resetPrt();
            } catch (Exception e) {
            }
            return 0;
        }


        try {

            String lang = AppPreferences.getInstance(context).getPrintLang();
            charset = AppPreferences.getInstance(context).getPrintCharset();

            output.write(EscPosCommands.RESET_PRINTER);


            if (lang.contentEquals("CN")) {

                output.write(EscPosCommands.CHINESE_MODE_ON);


                printHeader();
                output.write(EscPosCommands.ALIGN_LEFT);
                printItems();
                output.write(EscPosCommands.ALIGN_CENTER);
                printSummary();

                output.write(EscPosCommands.CHINESE_MODE_OFF);
            } else if (lang.contentEquals("JP")) {
                output.write(EscPosCommands.CHINESE_MODE_ON);


                printHeader();
                output.write(EscPosCommands.ALIGN_LEFT);
                printItems();
                output.write(EscPosCommands.ALIGN_CENTER);
                printSummary();

                output.write(EscPosCommands.CHINESE_MODE_OFF);
            } else {
                if (lang.contentEquals("WE")) {


                    output.write(EscPosCommands.CODE_PAGE_16);


                    printHeader();
                    output.write(EscPosCommands.ALIGN_LEFT);
                    printItems();
                    output.write(EscPosCommands.ALIGN_CENTER);


                } else if (lang.contentEquals("RU")) {


                    output.write(EscPosCommands.CODE_PAGE_17);


                    printHeader();
                    output.write(EscPosCommands.ALIGN_LEFT);
                    printItems();
                    output.write(EscPosCommands.ALIGN_CENTER);


                } else if (lang.contentEquals("TH")) {


                    output.write(EscPosCommands.CODE_PAGE_96);


                    printHeader();
                    output.write(EscPosCommands.ALIGN_LEFT);
                    printItems();
                    output.write(EscPosCommands.ALIGN_CENTER);


                } else if (lang.contentEquals("AR")) {


                    output.write(EscPosCommands.CODE_PAGE_63);


                    printHeader();
                    output.write(EscPosCommands.ALIGN_RIGHT);
                    printItems();
                    output.write(EscPosCommands.ALIGN_CENTER);


                } else if (lang.contentEquals("CUSTOM")) {


                    String data = "";
                    data = AppPreferences.getInstance(context).getPrintCommand();
                    data = data.replace(",", "");
                    data = data.replace(".", "");
                    String[] dt = data.split("\\s+");
                    ByteArrayOutputStream bos = new ByteArrayOutputStream();
                    for (String dd : dt) {
                        bos.write(NumberUtils.parseIntSafe(dd));
                    }
                    byte[] sendData = bos.toByteArray();
                    output.write(sendData);


                    printHeader();
                    output.write(EscPosCommands.ALIGN_LEFT);
                    printItems();
                    output.write(EscPosCommands.ALIGN_CENTER);


                } else {


                    printHeader();
                    output.write(EscPosCommands.ALIGN_LEFT);
                    printItems();
                    output.write(EscPosCommands.ALIGN_CENTER);


                }
                printSummary();
            }
            output.write(EscPosCommands.LINE_FEED);

            output.write(EscPosCommands.CUT_PAPER_FEED);
            if (manualMode == false) {
                kickDrawer();
            }
            AppPreferences.getInstance(context).resetPrt();
            return 0;
        } catch (Exception e) {
            Log.e("error bt write", e.getMessage());

        }
        return 9;
    }
}
