/*
 * onCreate reads the paper setting into width and then lets buildLines pick one builder from the
 * extras, so width must be set before anything is built. Every builder appends to the shared lines
 * list through add, line, pair and dash. While they run, addTransaction and addCustomer also set
 * barcode and sharePhone, which print and share read later. The one list feeds three outputs:
 * getReceiptText joins it into screen and share text, print turns it into Gson JSON for the
 * printer on a worker thread, and the for_result path returns that JSON. Coming back from the
 * receipt settings clears the list and builds it again.
 */
package com.galdanix.griyopos.view;

import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;

import com.galdanix.griyopos.R;
import com.galdanix.griyopos.model.Payment;
import com.galdanix.griyopos.model.Pelanggan;
import com.galdanix.griyopos.model.SearchState;
import com.galdanix.griyopos.model.StoreProfile;
import com.galdanix.griyopos.model.TransactionRecord;
import com.galdanix.griyopos.model.TransaksiDetail;
import com.google.gson.Gson;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

import app.dao.CustomerDao;
import app.dao.PaymentStore;
import app.dao.TransactionRepository;
import app.dao.TransaksiDetailDao;
import app.dao.TransaksiTeknisiDao;
import app.dao.UnitDao;
import app.dao.UserDao;
import app.prefs.AppPreferences;
import app.prefs.DiscountCalculator;
import app.util.BluetoothPrinter;
import app.util.LocaleFormatter;
import app.util.MediaStoreHelper;
import app.util.NumberUtils;
import dao.SettingDao;

/**
 * Receipt screen. It builds the receipt of one transaction ("id_transaksi"), of a customer's unpaid
 * transactions ("id_pelanggan") or of one day ("periode", with "rekap" "1" for the recap) as the
 * SearchState lines that BluetoothPrinter prints, shows them as text, prints them, saves them as
 * Receipt.jpg and shares them as text. With "for_result" "1" the lines go back to the caller as
 * JSON under "result"; a transaction opened without "langsung_print" is printed at once.
 */
public class VRcpt extends AppCompatActivity {
    /**
     * The receipt in order. Each SearchState is one printed piece: keyword holds the text, offset
     * is 1 for double-width text, and hasMore says a line break follows.
     */
    protected List<SearchState> lines = new ArrayList<>();
    /**
     * Source of every receipt switch, most of them compared with "1"; any other value counts as
     * off.
     */
    protected SettingDao settings;
    protected LocaleFormatter formatter;
    /** Characters per line: 32 on 58 mm paper, 48 on 80 mm. */
    protected int width = 32;
    /** The code printed as barcode or QR code under the receipt. */
    protected String barcode = "";
    /** Phone the receipt is shared to, the customer's. */
    protected String sharePhone = "";
    /**
     * Set only for the "periode" extras. It swaps the store header for the daily-report title,
     * drops the footer, switches the printer into daily mode and names customers in the day's
     * list.
     */
    boolean dailyReport = false;
    TextView receiptText;
    View receiptView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before setContentView and any getString, so the layout, the title and every label
        // below come out in the saved language.
        applyLocale();
        setContentView(R.layout.receipt);
        setTitle(getString(R.string.receipt));
        receiptText = findViewById(R.id.tvReceipt);
        receiptView = findViewById(R.id.llReceipt);
        settings = new SettingDao(getApplicationContext());
        formatter = new LocaleFormatter(getApplicationContext());
        // Must come before buildLines, because dash and pair read width when each line is made.
        // Any paper value other than "80" keeps 32 columns.
        if (AppPreferences.getInstance(getApplicationContext()).getPrinterPaper().equals("80")) {
            width = 48;
        }

        buildLines();
        receiptText.setText(getReceiptText());

        Intent intent = getIntent();
        // This path returns before the buttons are wired and before the automatic print, so a
        // caller that only wants the lines never triggers the printer.
        if ("1".equals(intent.getStringExtra("for_result"))) {
            Intent result = new Intent();
            result.putExtra("result", new Gson().toJson(lines));
            setResult(RESULT_OK, result);
            finish();
            return;
        }

        findViewById(R.id.btnPrint).setOnClickListener(v -> print(false));
        findViewById(R.id.btnImage).setOnClickListener(v -> saveImage());
        findViewById(R.id.btnShare).setOnClickListener(v -> share());
        // The root view is passed so the banner frame can be found inside it.
        runAdmobBanner(findViewById(android.R.id.content).getRootView());

        // Opened right after a payment: the receipt is printed, or only the cash drawer opened,
        // and the screen closes.
        if (intent.getStringExtra("id_transaksi") != null && intent.getStringExtra("langsung_print") == null) {
            print(true);
        }
    }

    /**
     * Fills lines from the intent's extras.
     */
    protected void buildLines() {
        // The extras are checked in a fixed order: a transaction id wins over a customer id, which
        // wins over a period. With none of them, lines stays empty and the text shows only the
        // store header.
        Intent intent = getIntent();
        String transactionId = intent.getStringExtra("id_transaksi");
        String customerId = intent.getStringExtra("id_pelanggan");
        String period = intent.getStringExtra("periode");
        if (transactionId != null) {
            addTransaction(new TransactionRepository(getApplicationContext()).getTransactionDetail(transactionId), true);
        } else if (customerId != null) {
            addCustomerReceipt(customerId);
        } else if (period != null) {
            // Set before the builders run, because addTransaction checks it to decide whether a
            // day's list names the customer.
            dailyReport = true;
            if ("1".equals(intent.getStringExtra("rekap"))) {
                addDailyRecap(period);
            } else {
                addDailyTransactions(period);
            }
        }
    }

    /**
     * One transaction: its code, date, cashier and customer details (full only; a day's list
     * names the customer), the items, the totals, the payments and whether it is paid.
     */
    void addTransaction(TransactionRecord trx, boolean full) {
        String id = trx.getTransactionId();
        // The barcode falls back to the id when the code is empty, so transaction "15" with no
        // code prints "15" as its barcode.
        barcode = NumberUtils.isEmpty(trx.getTransactionCode()) ? id : trx.getTransactionCode();
        // Values "1" to "3" choose the code line. Any other value prints no code line.
        switch (settings.getReceiptShowTrxCode()) {
            case "1": line("#" + id); break;
            case "2": line(trx.getTransactionCode()); break;
            case "3": line("#" + id + " " + trx.getTransactionCode()); break;
        }
        // The transaction time is read from getQuantity, parsed as a long, and formatted as a
        // short or long date according to the short-date setting.
        long time = NumberUtils.parseLongSafe(trx.getQuantity());
        line(settings.getReceiptUseShortdate().equals("1") ? formatter.formatDateTimeSeparated(time) : formatter.formatDateTimeEpoch(time));

        if (full) {
            if (settings.getReceiptShowKasir().equals("1")) {
                // A creator of "0" is shown as user "1".
                String cashierId = trx.getCreatedBy().equals("0") ? "1" : trx.getCreatedBy();
                pair(getString(R.string.cashier), new UserDao(getApplicationContext()).findById(cashierId).getName(), false);
            }
            addCustomer(trx);
            if (settings.getReceiptShowTable().equals("1") && !NumberUtils.isEmpty(trx.getTableNumber())) {
                pair(getString(R.string.table), trx.getTableNumber(), false);
            }
            // Only options "1" and "2" print a line. The text comes from the labels "opsi1" or
            // "opsi2".
            if (settings.getReceiptShowOpsi().equals("1") && (trx.getOption().equals("1") || trx.getOption().equals("2"))) {
                line(AppPreferences.getInstance(getApplicationContext()).getTextLabel("opsi" + trx.getOption()));
            }
            if (settings.getReceiptShowTeknisi().equals("1")) {
                String technician = new TransaksiTeknisiDao(getApplicationContext()).findByTransaksi(id).getTechnicianName();
                if (!NumberUtils.isEmpty(technician)) pair(getString(R.string.staff2), technician, false);
            }
        } else if (dailyReport && !trx.getCustomerId().equals("1")) {
            line(trx.getCustomerName());
        }
        dash();

        // The item numbers start at 1. The total counts each line's quantity as addDetail returns
        // it, so a variant line adds its variant quantity.
        List<TransaksiDetail> details = new TransaksiDetailDao(getApplicationContext()).listByTransaksi(id);
        double quantity = 0;
        for (int i = 0; i < details.size(); i++) {
            quantity += addDetail(details.get(i), i + 1);
        }
        dash();
        if (settings.getReceiptShowTotalItem().equals("1")) {
            pair(getString(R.string.qty), NumberUtils.toPlainString(quantity), false);
        }
        if (settings.getReceiptShowNumberProduct().equals("1")) {
            pair(getString(R.string.product_number), String.valueOf(details.size()), false);
        }

        double discount = NumberUtils.parseDoubleSafe(trx.getExtraDiscount());
        double tax = NumberUtils.parseDoubleSafe(trx.getTax());
        double delivery = trx.getIsDelivery().equals("1") ? NumberUtils.parseDoubleSafe(trx.getDeliveryFee()) : 0;
        double adminFee = NumberUtils.parseDoubleSafe(trx.getAdminFee());
        double total = NumberUtils.parseDoubleSafe(trx.getTotalPrice());
        // The subtotal appears only when something changes the total. It comes from the
        // repository, not from the item lines above.
        if (discount > 0 || tax > 0 || delivery > 0 || adminFee > 0) {
            pair(getString(R.string.subtotal), money(new TransactionRepository(getApplicationContext()).getTransactionTotal(id)), false);
        }
        // trim drops the trailing space when the note is empty, leaving just the discount label.
        if (discount > 0) pair((getString(R.string.discount) + " " + trx.getDiscountNote()).trim(), "-" + money(discount), false);
        if (tax > 0) pair(getString(R.string.pajak), money(tax), false);
        if (delivery > 0) pair(getString(R.string.delivery), money(delivery), false);
        if (adminFee > 0) pair(getString(R.string.admin_fee), money(adminFee), false);
        pair(getString(R.string.total), money(total), settings.getReceiptTotalBig().equals("1"));

        PaymentStore paymentStore = new PaymentStore(getApplicationContext());
        boolean paymentBig = settings.getReceiptPaymentBig().equals("1");
        // One pair per active payment. With pay time on, the label gains the time parsed from
        // getCreatedBy, for example the type followed by a date.
        for (Payment payment : paymentStore.listActiveByTransaction(id)) {
            String label = payment.getPaymentType();
            if (settings.getReceiptShowPayTime().equals("1")) {
                label += " " + formatter.formatDateTimeEpoch(NumberUtils.parseLongSafe(payment.getCreatedBy()));
            }
            pair(label, money(NumberUtils.parseDoubleSafe(payment.getPaid())), paymentBig);
            double change = NumberUtils.parseDoubleSafe(payment.getChange());
            // Change is printed right under the payment it belongs to, and only when it is above
            // zero.
            if (change > 0) pair(getString(R.string.kembalian), money(change), settings.getReceiptKembalianBig().equals("1"));
        }
        if (settings.getReceiptShowRetur().equals("1")) {
            for (Payment payment : paymentStore.listReturnsByTransaction(id)) {
                pair(getString(R.string.retur), money(NumberUtils.parseDoubleSafe(payment.getPaid())), false);
            }
        }

        boolean statusBig = settings.getReceiptPaymentStatusBig().equals("1");
        // When the transaction is not fully paid, the payments are summed. No payment prints the
        // not-paid banner; a part payment prints what is left, so a total of 100000 with 40000
        // paid shows 60000.
        if (DiscountCalculator.isFullyPaid(getApplicationContext(), trx)) {
            if (!settings.getReceiptHidePaid().equals("1")) add(getString(R.string.lunas).toUpperCase(), statusBig, true);
        } else if (!settings.getReceiptHideNotPaid().equals("1")) {
            double paid = paymentStore.sumByTransaction(id);
            if (paid <= 0) {
                add(getString(R.string.not_paid_yet).toUpperCase(), statusBig, true);
            } else {
                pair(getString(R.string.kurang), money(total - paid), statusBig);
            }
        }

        // Lines in a customer's list or a day's list stop here. Points, finish date, note and
        // signatures belong to a single full receipt.
        if (!full) return;
        if (settings.getReceiptShowPoin().equals("1") && !trx.getCustomerId().equals("1")) {
            pair(getString(R.string.poin_total), new CustomerDao(getApplicationContext()).getPoin(trx.getCustomerId()), false);
        }
        if (settings.getReceiptShowFinishDate().equals("1") && !NumberUtils.isEmpty(trx.getPlannedFinish())) {
            // A planned finish that ends in " 00:00" loses that part before formatting, so a date
            // at midnight prints without a time.
            pair(getString(R.string.tgl_selesai), formatter.formatDateTime(trx.getPlannedFinish().replace(" 00:00", "")), false);
        }
        if (!NumberUtils.isEmpty(trx.getOrderNote())) {
            line("");
            line(trx.getOrderNote());
        }
        // Setting "1" gives one signature column and "2" gives two; any other value gives none.
        if (settings.getReceiptShowSignature().equals("1") || settings.getReceiptShowSignature().equals("2")) {
            addSignatures(settings.getReceiptShowSignature().equals("2"));
        }
    }

    /**
     * The customer's name, unless it is the walk-in customer "1" without a free name, then the
     * address and phone when the settings ask for them.
     */
    void addCustomer(TransactionRecord trx) {
        boolean big = settings.getReceiptCustomerBig().equals("1");
        // The walk-in customer "1" leaves sharePhone unchanged and shows only a free name when one
        // was typed.
        if (trx.getCustomerId().equals("1")) {
            if (!NumberUtils.isEmpty(trx.getCustomerFreeName())) pair(getString(R.string.customer), trx.getCustomerFreeName(), big);
            return;
        }
        Pelanggan customer = new CustomerDao(getApplicationContext()).findById(trx.getCustomerId());
        // Stored so that share addresses the receipt to this customer.
        sharePhone = customer.getNohp();
        pair(getString(R.string.customer), customer.getNama(), big);
        if (settings.getReceiptShowAlamat().equals("1") && !NumberUtils.isEmpty(customer.getAlamat())) line(customer.getAlamat());
        if (settings.getReceiptShowPhone().equals("1") && !NumberUtils.isEmpty(customer.getNohp())) line(customer.getNohp());
    }

    /**
     * One item line: its name, then quantity times price with the line amount, its discount and
     * its note. A variant line counts in its variant unit. Returns the quantity.
     */
    double addDetail(TransaksiDetail detail, int number) {
        // An item is a variant line when id_unit_var is set and is not "0". Then its quantity,
        // price and unit all come from the variant fields.
        boolean variant = !NumberUtils.isEmpty(detail.getId_unit_var()) && !detail.getId_unit_var().equals("0");
        double quantity = NumberUtils.parseDoubleSafe(variant ? detail.getJumlah_var() : detail.getJumlah());
        double price = NumberUtils.parseDoubleSafe(variant ? detail.getHarga_var() : detail.getHarga());
        double discount = NumberUtils.parseDoubleSafe(detail.getDiskon());
        // The amount adds the line's discount back to its recap price, so the line shows the price
        // before the discount and the discount line below subtracts it. A recap of 18000 with a
        // 2000 discount shows 20000, then -2000.
        double amount = NumberUtils.parseDoubleSafe(detail.getRekap_harga_detail()) + discount;

        String name = settings.getReceiptShowListNumber().equals("1") ? number + ". " + detail.getNama_item() : detail.getNama_item();
        String count = NumberUtils.toPlainString(quantity) + unit(detail, variant) + " x " + money(price);
        // In one-line mode the item is just quantity and name on the left with the amount on the
        // right. The list number, unit and unit price are not shown.
        if (settings.getReceiptOneLineAll().equals("1")) {
            pair(NumberUtils.toPlainString(quantity) + " " + detail.getNama_item(), money(amount), settings.getReceiptItemNameBig().equals("1"));
        } else {
            add(name, settings.getReceiptItemNameBig().equals("1"), true);
            pair(count, money(amount), settings.getReceiptItemPriceBig().equals("1"));
        }
        if (discount > 0) {
            pair((getString(R.string.discount) + " " + detail.getDiskon_note()).trim(), "-" + money(discount), false);
        }
        if (!NumberUtils.isEmpty(detail.getItem_note())) line(detail.getItem_note());
        return quantity;
    }

    /**
     * Unit shown after a quantity: "1" none, "2" only for decimal units, "3" every unit.
     */
    String unit(TransaksiDetail detail, boolean variant) {
        String mode = settings.getReceiptShowUnit();
        String unit = variant ? detail.getSatuan_var() : detail.getSatuan();
        // An empty unit or mode "1" shows no unit.
        if (NumberUtils.isEmpty(unit) || mode.equals("1")) return "";
        // Mode "2" always shows variant units. A base unit is looked up through UnitDao by the
        // item's getJenis_item and shown only when isDecimal is "1".
        if (mode.equals("2") && !variant
                && !new UnitDao(getApplicationContext()).findById(detail.getJenis_item()).getIsDecimal().equals("1")) {
            return "";
        }
        // With unit space on, "2kg" becomes "2 kg".
        return (settings.getReceiptUnitSpace().equals("1") ? " " : "") + unit;
    }

    /**
     * Two columns label the customer and cashier sides. Otherwise one signature label is shown,
     * then two blank lines for signing and placeholder brackets for the names.
     */
    void addSignatures(boolean two) {
        line("");
        if (two) {
            pair(getString(R.string.customer), getString(R.string.cashier), false);
        } else {
            line(getString(R.string.signature));
        }
        line("");
        line("");
        pair("(........)", two ? "(........)" : "", false);
    }

    /**
     * The unpaid transactions of one customer, each with its items and what is left to pay, then
     * the customer's whole debt.
     */
    void addCustomerReceipt(String customerId) {
        TransactionRepository repository = new TransactionRepository(getApplicationContext());
        Pelanggan customer = new CustomerDao(getApplicationContext()).findById(customerId);
        sharePhone = customer.getNohp();
        add(customer.getNama(), settings.getReceiptCustomerBig().equals("1"), true);
        List<TransactionRecord> unpaid = repository.getUnpaidByCustomer(customerId);
        // A null list prints no transactions but still prints the customer's total debt below.
        if (unpaid != null) {
            for (TransactionRecord trx : unpaid) {
                dash();
                addTransaction(trx, false);
            }
        }
        // Each addTransaction call overwrote barcode with its own code, so it is cleared here and
        // the summary prints without a barcode.
        barcode = "";
        dash();
        pair(getString(R.string.piutang), money(repository.getCustomerDebt(customerId)), settings.getReceiptTotalBig().equals("1"));
    }

    /**
     * Every transaction of the day with its items and totals.
     */
    void addDailyTransactions(String date) {
        // The header shows the period string as formatted by parseLocalDate.
        line(formatter.parseLocalDate(date));
        List<TransactionRecord> transactions = new TransactionRepository(getApplicationContext()).getTransactionsByDate(date, date);
        if (transactions != null) {
            for (TransactionRecord trx : transactions) {
                dash();
                addTransaction(trx, false);
            }
        }
        barcode = "";
    }

    /**
     * The day in one block: number of transactions, the quantity sold of each item, sales, money
     * received and what is still owed.
     */
    void addDailyRecap(String date) {
        TransactionRepository repository = new TransactionRepository(getApplicationContext());
        line(formatter.parseLocalDate(date));
        dash();
        List<TransactionRecord> transactions = repository.getTransactionsByDate(date, date);
        // The id list starts with "0" so every id can be added with a leading comma, for example
        // ids 4 and 7 give "0,4,7". It stays "0" when the day has no transactions.
        String ids = "0";
        if (transactions != null) {
            for (TransactionRecord trx : transactions) ids += "," + trx.getTransactionId();
        }
        // The transaction count comes from its own query, not from the size of the list above.
        pair(getString(R.string.transactions), String.valueOf(repository.countTransactionsInRange(date, date)), false);
        // Items are merged by name in first-seen order, using the base getJumlah even for variant
        // lines. Two "Tea" lines of 2 and 3 print one row, Tea 5.
        Map<String, Double> sold = new LinkedHashMap<>();
        for (TransaksiDetail detail : new TransaksiDetailDao(getApplicationContext()).listByTransaksiIds(ids)) {
            Double quantity = sold.get(detail.getNama_item());
            sold.put(detail.getNama_item(), (quantity == null ? 0 : quantity) + NumberUtils.parseDoubleSafe(detail.getJumlah()));
        }
        dash();
        for (Map.Entry<String, Double> entry : sold.entrySet()) {
            pair(entry.getKey(), NumberUtils.toPlainString(entry.getValue()), false);
        }
        dash();
        // Sales, money received and debt each come from their own query for that single date.
        pair(getString(R.string.penjualan), money(repository.getTotalRevenue(date, date)), settings.getReceiptTotalBig().equals("1"));
        pair(getString(R.string.dibayar), money(new PaymentStore(getApplicationContext()).sumByDateRange(date, date)), false);
        pair(getString(R.string.piutang), money(repository.getDebtForDate(date)), false);
    }

    /**
     * Amount with the currency placed as the receipt settings say.
     */
    protected String money(double amount) {
        // With the currency on the left and spaced, this gives currency, space, number; with
        // currency right and no space, the number is followed directly by the currency.
        String number = formatter.formatNumber(amount);
        if (settings.getReceiptHideCurrency().equals("1")) return number;
        String space = settings.getReceiptCurrencyNoSpace().equals("1") ? "" : " ";
        return settings.getReceiptCurrencyRight().equals("1") ? number + space + formatter.currency : formatter.currency + space + number;
    }

    /**
     * Adds one receipt line. Big text is printed double width, so it fits half as many characters.
     */
    protected void add(String text, boolean big, boolean newLine) {
        SearchState state = new SearchState();
        state.setKeyword(text == null ? "" : text);
        // Every piece is given page 1.
        state.setOffset(big ? 1 : 0);
        state.setPage(1);
        state.setHasMore(newLine);
        lines.add(state);
    }

    protected void line(String text) {
        add(text, false, true);
    }

    protected void dash() {
        // The rule is exactly one line wide: 32 or 48 dashes.
        line(repeat("-", width));
    }

    /**
     * Left text and right text on one line, the right one flush with the edge; when both do not
     * fit, the right text goes flush right on a line of its own.
     */
    protected void pair(String left, String right, boolean big) {
        // Big text takes two columns per character, so 32 columns leave 16.
        int columns = big ? width / 2 : width;
        // The +1 keeps at least one space between the texts. "Total" (5) and a 10-character amount
        // need 16: on 32 columns they share one line with 17 spaces; big, on 16 columns, they
        // still fit with 1 space.
        if (left.length() + right.length() + 1 > columns) {
            add(left, big, true);
            // Math.max keeps a right text longer than the line from asking for a negative number
            // of spaces.
            add(repeat(" ", Math.max(0, columns - right.length())) + right, big, true);
        } else {
            add(left + repeat(" ", columns - left.length() - right.length()) + right, big, true);
        }
    }

    /**
     * A count of zero or less returns an empty string.
     */
    static String repeat(String text, int count) {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < count; i++) builder.append(text);
        return builder.toString();
    }

    /**
     * The whole receipt as text: the store lines the printer prints above the lines, the lines,
     * and the footer the printer prints below them.
     */
    String getReceiptText() {
        StringBuilder text = new StringBuilder();
        if (dailyReport) {
            text.append(getString(R.string.report_daily)).append("\n");
        } else {
            StoreProfile store = AppPreferences.getInstance(getApplicationContext()).getStoreInfo();
            for (String value : new String[]{store.getStoreName(), store.getAddress(), store.getCity(), store.getPhone()}) {
                if (!NumberUtils.isEmpty(value)) text.append(value).append("\n");
            }
        }
        // A blank line separates the header from the receipt lines.
        text.append("\n");
        for (SearchState state : lines) {
            text.append(state.getKeyword());
            // A piece without hasMore runs on into the next one on the same line.
            if (state.isHasMore()) text.append("\n");
        }
        if (!dailyReport && !NumberUtils.isEmpty(settings.getPrinterFooter())) {
            text.append("\n").append(settings.getPrinterFooter()).append("\n");
        }
        return text.toString();
    }

    /**
     * Prints on the Bluetooth printer in the background, twice when the printer setting asks for
     * it. A first failure is retried once with a fresh connection. When auto is set (right after a
     * payment) only the cash drawer is opened unless direct printing is on, and the screen closes.
     */
    void print(boolean auto) {
        App app = (App) getApplication();
        // A manual print always prints. An automatic one prints only when direct printing is "1".
        boolean printReceipt = !auto || AppPreferences.getInstance(getApplicationContext()).getPrintDirect().equals("1");
        // The lines are turned into JSON before the thread starts, so a rebuild from the settings
        // screen does not change a print that is already running.
        String data = new Gson().toJson(lines);
        new Thread(() -> {
            int result = 0;
            try {
                // The printer object lives on App and is shared between screens. It is created
                // only when none exists yet.
                if (app.billingHelper == null) app.billingHelper = new BluetoothPrinter(getApplicationContext());
                if (printReceipt) {
                    // A result above zero is treated as a failure here.
                    result = printOnce(app, data);
                    if (result > 0) {
                        // The retry drops the old connection and uses a new BluetoothPrinter,
                        // which then stays on App for later prints.
                        app.billingHelper.disconnect();
                        app.billingHelper = new BluetoothPrinter(getApplicationContext());
                        result = printOnce(app, data);
                    }
                    // The second copy goes out only after a successful first print, and its own
                    // result is ignored.
                    if (result == 0 && AppPreferences.getInstance(getApplicationContext()).getPrintTwice().equals("1")) {
                        printOnce(app, data);
                    }
                } else {
                    app.billingHelper.kickDrawer();
                }
            } catch (Exception e) {
                // Any exception in printing or opening the drawer counts as a failure for the
                // toast below.
                result = 9;
            }
            final boolean failed = result > 0;
            // The toast and closing the screen must run on the UI thread. With auto, the screen
            // closes whether or not the print worked.
            runOnUiThread(() -> {
                if (failed) Toast.makeText(getApplicationContext(), getString(R.string.printer_not_ready), Toast.LENGTH_SHORT).show();
                if (auto) onBackPressed();
            });
        }).start();
    }

    int printOnce(App app, String data) {
        // Reset clears the previous attempt's state before daily mode and the data are set again,
        // so a retry starts fresh.
        app.billingHelper.reset();
        if (dailyReport) app.billingHelper.enableDailyMode();
        app.billingHelper.setPrintData(barcode, "", data);
        return app.billingHelper.printReceipt();
    }

    /**
     * Draws the receipt view into Receipt.jpg: through MediaStore under scoped storage, otherwise
     * in the images folder. The printer's image mode prints this file.
     */
    void saveImage() {
        try {
            // Math.max avoids a zero size, which createBitmap refuses, for a view that has not
            // been laid out yet.
            Bitmap bitmap = Bitmap.createBitmap(Math.max(1, receiptView.getWidth()), Math.max(1, receiptView.getHeight()), Bitmap.Config.ARGB_8888);
            receiptView.draw(new Canvas(bitmap));
            String name = "Receipt.jpg";
            if (MediaStoreHelper.requiresScopedStorage()) {
                ContentResolver resolver = getContentResolver();
                // The old image is deleted first so the new one keeps the name Receipt.jpg.
                Uri old = MediaStoreHelper.findImageUri(getApplicationContext(), name);
                if (old != null) resolver.delete(old, null, null);
                ContentValues values = MediaStoreHelper.jpgValues(MediaStoreHelper.getEmptyPath() + name);
                Uri uri = resolver.insert(MediaStoreHelper.getImagesUri(), values);
                if (uri != null) {
                    OutputStream outputStream = resolver.openOutputStream(uri);
                    // The image is written as a JPEG at quality 100. When the insert returns no
                    // uri, nothing is written but the saved toast still shows.
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
                    outputStream.close();
                }
            } else {
                File file = MediaStoreHelper.getStorageFile(MediaStoreHelper.getEmptyPath() + name);
                // The old file is removed so the new image replaces it under the same name.
                if (file.exists()) file.delete();
                FileOutputStream fos = new FileOutputStream(file);
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                fos.flush();
                fos.close();
            }
            Toast.makeText(this, getString(R.string.receipt_image_saved), Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Sends the receipt text to the WhatsApp app chosen in the receipt settings, to the
     * customer's number when there is one; without that app, to any app that takes text.
     */
    void share() {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, getReceiptText());
        // The "jid" extra addresses the chat to the customer's number followed by
        // "@s.whatsapp.net". It is left out when no customer phone was set.
        if (!NumberUtils.isEmpty(sharePhone)) intent.putExtra("jid", sharePhone + "@s.whatsapp.net");
        intent.setPackage(settings.getWaJenis());
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            intent.setPackage(null);
            startActivity(Intent.createChooser(intent, getString(R.string.share)));
        }
    }

    /**
     * Leaving with "back_home" "1" sends the screens below back home.
     */
    @Override
    public void onBackPressed() {
        // back_home is checked on every exit, including the up arrow and the automatic close after
        // printing.
        if ("1".equals(getIntent().getStringExtra("back_home"))) {
            AppPreferences.getInstance(getApplicationContext()).setSessionToHome();
        }
        super.onBackPressed();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // requireNonNull throws if the screen has no action bar.
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
        getMenuInflater().inflate(R.menu.menu_setting_only, menu);
        // Only an admin user (isAdmin "1") sees the settings item.
        if (!AppPreferences.getInstance(getApplicationContext()).loadUser().getIsAdmin().equals("1")) {
            menu.findItem(R.id.action_setting).setVisible(false);
        }
        return super.onCreateOptionsMenu(menu);
    }

    /** Back from the receipt settings: the receipt is laid out again with them. */
    private final ActivityResultLauncher<Intent> settingsLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(), result -> {
                // The list must be cleared first or the rebuild would append a second copy. The
                // rebuild runs on any return from the settings screen, cancelled or not.
                lines.clear();
                buildLines();
                receiptText.setText(getReceiptText());
            });

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The up arrow goes through onBackPressed so the back_home rule applies to it as well.
            onBackPressed();
        } else if (item.getItemId() == R.id.action_setting) {
            settingsLauncher.launch(new Intent(this, VStgRcpt.class));
        }
        return super.onOptionsItemSelected(item);
    }

    private void applyLocale() {
        String language = AppPreferences.getInstance(getApplicationContext()).getLang();
        Configuration configuration = getResources().getConfiguration();
        // The locale is built from the saved language and set as the default for the process.
        Locale locale = new Locale(language);
        Locale.setDefault(locale);
        configuration.locale = locale;
        getResources().updateConfiguration(configuration, getResources().getDisplayMetrics());
        // Both the activity's and the application's resources are updated, so getString gives the
        // chosen language through either context.
        Resources resources = getApplicationContext().getResources();
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }

    public void runAdmobBanner(View view) {
        // Users with full access or ad access get the banner frame hidden. Everyone else gets a
        // banner loaded through App.loadBanner.
        if (AppPreferences.getInstance(getApplicationContext()).canAccessAll() || AppPreferences.getInstance(getApplicationContext()).canAccessAd()) {
            try {
                view.findViewById(R.id.banner_frame).setVisibility(View.GONE);
            } catch (Exception e) {
            }
            return;
        }
        try {
            FrameLayout bannerFrame = findViewById(R.id.banner_frame);
            LinearLayout bannerBg = view.findViewById(R.id.llFrameBg);
            ((App) getApplication()).loadBanner(bannerFrame, bannerBg);
        } catch (Exception e) {
        }
    }
}
