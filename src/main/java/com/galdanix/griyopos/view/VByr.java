/*
 * Runs the payment screen for a sale. It reads the total and the transaction data from the
 * launching intent. The cashier enters the paid amount by typing or with nominal shortcut buttons,
 * and picks cash or a non-cash payment type. Pay and pay-later clicks go through
 * showPaymentConfirm, which may skip its dialog depending on a setting, and then into
 * handlePayButton. For "NEW_PAY", saveTransaction writes the transaction, detail rows, stock
 * moves, points and profit in one database transaction, and calls savePayment when paying now. For
 * "NEXT_PAY", savePayment alone adds a payment to an existing transaction. Shared fields such as
 * total, amountPaid and paymentMethod carry state between these steps, and preference flags set at
 * the end drive printing, cash drawer and navigation.
 */
package com.galdanix.griyopos.view;

import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.switchmaterial.SwitchMaterial;
import com.google.android.material.textview.MaterialTextView;
import com.galdanix.griyopos.R;
import com.galdanix.griyopos.model.CashFlow;
import com.galdanix.griyopos.model.Item;
import com.galdanix.griyopos.model.Payment;
import com.galdanix.griyopos.model.PaymentType;
import com.galdanix.griyopos.model.Pelanggan;
import com.galdanix.griyopos.model.PointLog;
import com.galdanix.griyopos.model.TableChangeLog;
import com.galdanix.griyopos.model.TechnicianAssignment;
import com.galdanix.griyopos.model.TransaksiDetail;
import com.galdanix.griyopos.model.TransactionRecord;

import app.adapter.NominalAdapter;
import app.dao.CashFlowDao;
import app.dao.CustomerDao;
import dao.SettingDao;
import app.dao.PaymentStore;
import app.dao.PaymentTypeDao;
import app.dao.PointLogDao;
import app.dao.StockDao;
import app.dao.StockStore;
import app.dao.TransaksiDetailDao;
import app.dao.TransaksiTeknisiDao;
import app.dao.TransactionRepository;
import app.prefs.AppPreferences;
import app.prefs.DiscountCalculator;
import app.prefs.SecurePrefs;
import app.util.CurrencyTextWatcher;
import app.util.DateRanges;
import app.util.LocaleFormatter;
import app.util.NumberUtils;

import androidx.activity.result.contract.ActivityResultContracts.StartActivityForResult;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class VByr extends AppCompatActivity {
    // DAO
    CustomerDao pelangganDao;
    /**
     * Repository for the toko_transaksi rows; its beginTransaction, markTransactionSuccessful and
     * endTransaction calls frame all of saveTransaction's writes.
     */
    TransactionRepository transaksiDao;
    TransaksiDetailDao detailDao;
    /**
     * Payment store used by savePayment, which opens its own begin/mark/end transaction on it;
     * from saveTransaction that happens while transaksiDao's transaction is still open.
     */
    PaymentStore transactionDb;
    /**
     * Formatter whose cleanNumberString turns displayed text into a plain number string;
     * comparisons against amountPaid are done on these cleaned strings, not on doubles.
     */
    LocaleFormatter numberFormatter;
    /**
     * Settings source; each feature flag read here is treated as on only when its value equals
     * "1".
     */
    SettingDao settings;

    // UI
    MaterialTextView totalText;
    EditText amountInput;
    MaterialTextView amountFormatText;
    RecyclerView nominalList;
    SwitchMaterial nonCashSwitch;
    EditText noteInput;
    LinearLayout nonCashContainer;
    LinearLayout poinContainer;
    TextView poinText;
    TextView changeText;
    TextView changeLabel;
    MaterialButton paymentTypeButton;
    MaterialButton payLaterButton;
    MaterialButton payButton;
    ImageView mascotImage;

    // Data transaksi
    String idTransaksi;
    /**
     * Holds the "tipeTrans" extra after onCreate; only "NEW_PAY" and "NEXT_PAY" lead
     * handlePayButton to save anything, and any other value makes it do nothing.
     */
    String transactionType = "";
    String completionDate = "";
    String note = "";
    String internalNote = "";
    String idPelanggan;
    /**
     * Sale total from the "totalTrans" extra; the change, underpayment and cap-to-total checks all
     * compare against it.
     */
    double total = 0.0;
    double discount = 0.0;
    double tax = 0.0;
    double deliveryFee = 0.0;
    double adminFee = 0.0;
    int progressStatus = 0;
    /**
     * Payment type id; "1" is taken as cash throughout. It routes savePayment to the cash column
     * and the drawer-open flag, and it blocks a non-cash payment until another type is chosen.
     */
    String paymentMethod = "1"; // default: Cash
    /**
     * Plain number string of the amount handed over, refreshed from the input by
     * showPaymentConfirm before any save; savePayment may overwrite it with total when there is
     * change.
     */
    String amountPaid = "0";
    String table = "";
    String option = "0";
    String technician = "";
    String freeCustomerName = "";
    /**
     * Cart lines deserialized from the "listProduk" JSON extra; set only for "NEW_PAY", and
     * saveTransaction iterates it once per line.
     */
    List<Item> items;
    Pelanggan pelanggan;
    /**
     * Amounts for the shortcut buttons, filled by setupNominalButtons from onCreate; a second call
     * would append the same values again. The final 0 entry means "set to the exact total".
     */
    List<Integer> nominalValues = new ArrayList<>();
    NominalAdapter nominalAdapter;

    /**
     * When true, the next plus tap replaces the amount instead of adding to it. It starts true so
     * the first tap replaces the prefilled total, the 0 button sets it back, and any other button
     * clears it.
     */
    boolean nominalReset = true;
    /**
     * Raw strings from the intent; deliveryCalc is passed through String.valueOf when saved, so a
     * missing extra is stored as the text "null".
     */
    String isDelivery, deliveryCalc;
    /**
     * Points earned by this sale from the "poin" extra; they are added to the customer and logged
     * only when the points setting is on.
     */
    int points;
    /**
     * Percent behind the extra discount; it is written as a discount note only when the cart's
     * "diskon_jenis" value is "%" and it is above zero.
     */
    double discountPercent;
    /**
     * Copied from canAccessAll in onCreate, and cleared again there when token time index 3 is
     * already past; it gates queue numbering in saveTransaction.
     */
    private boolean isLimited = false;
    /**
     * Set by a Ctrl key-down and consumed by the very next key-up, so a shortcut fires only while
     * Ctrl is still held.
     */
    private boolean hotkeyPending = false;

    // Launchers
    ActivityResultLauncher<Intent> settingsLauncher =
            registerForActivityResult(new StartActivityForResult(), this::onPaymentMethodResult);

    /**
     * Opens the transaction detail screen from openTransactionDetail; its callback,
     * onSettingResult, goes back when the after-pay session flag is "1". The sibling
     * settingsLauncher above opens PaymentSettingActivity, and its onPaymentMethodResult callback
     * restarts this screen so changed settings take effect.
     */
    ActivityResultLauncher<Intent> detailLauncher =
            registerForActivityResult(new StartActivityForResult(), this::onSettingResult);

    /**
     * Builds and shows the confirm dialog for the pay or pay-later button. Underpayment is judged
     * from the current input, and the result is either a blocked message, a dialog with an OK that
     * calls handlePayButton, or an immediate handlePayButton call when the no-confirm setting is
     * on.
     */
    private void showPaymentConfirm(View sender) {
        // Paying with the non-cash switch on while the method is still cash id "1" means no
        // non-cash type was picked; the dialog asks for one, and its dismiss listener re-enables
        // the buttons the click handler disabled.
        if (sender.getId() == R.id.btnBayar && nonCashSwitch.isChecked()) {
            if (paymentMethod.equals("1")) {
                String message = getResources().getString(R.string.choose_payment_method);
                new AlertDialog.Builder(this).setMessage(message)
                        .setNegativeButton(android.R.string.ok, ((dialog, which) -> dialog.dismiss()))
                        .setOnDismissListener(this::enableButtons).show();
                return;
            }
        }

        // Custom layout dialog; its icon switches to the alert icon below when the amount is
        // short.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        LayoutInflater inflater = getLayoutInflater();
        View dialogLayout = inflater.inflate(R.layout.dialog_confirm, null);
        TextView titleView = dialogLayout.findViewById(R.id.tvTitle);
        TextView messageView = dialogLayout.findViewById(R.id.tvKeterangan);
        Drawable drawable = getDrawable(R.drawable.ic_cash_100_white);
        titleView.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
        builder.setView(dialogLayout);

        // The only place amountPaid is taken from the input before saving; savePayment and
        // saveTransaction read this field instead of the text box.
        amountPaid = numberFormatter.cleanNumberString(amountInput.getText().toString());
        double payAmount = NumberUtils.parseDoubleSafe(amountPaid);
        double change = payAmount - total;
        // A 0.001 tolerance keeps floating error from counting as short. Example: total 10000 and
        // paid 9000 gives 1000 > 0.001, so underpaid; total 10000 and paid 10000 gives 0, so not
        // underpaid.
        boolean underpaid = (total - payAmount) > 0.001;
        String message = "";
        if (underpaid) {
            message = getResources().getString(R.string.pay_amount_is_less) + "\n";
            titleView.setCompoundDrawablesWithIntrinsicBounds(getDrawable(R.drawable.alert_octagon_white), null, null, null);
        }

        String totalFormatted = numberFormatter.formatNumber(total);
        // The change line appears only when the input differs from the formatted total and change
        // exceeds 0.001. Example: total 10000 and paid 15000 gives change 5000 in the message;
        // paid exactly 10000 gives no message.
        if (!numberFormatter.cleanNumberString(totalFormatted).equals(amountPaid)) {
            if (change > 0.001) {
                message = getResources().getString(R.string.kembalian) + "  " + numberFormatter.formatNumber(change) + "\n";
            }
        }

        boolean showDetailBtn = true;
        String title;
        switch (sender.getId()) {
            case R.id.btnBayar:
                title = getResources().getString(R.string.pay_now) + "?";
                break;
            // Pay later drops the message and clears showDetailBtn, so a short amount never turns
            // the dialog into the blocking message below.
            case R.id.btnBayarNanti:
                title = getResources().getString(R.string.pay_later) + "?";
                showDetailBtn = false;
                message = "";
                break;
            default:
                title = "";
        }

        builder.setNegativeButton(android.R.string.cancel, VByr::dismissDialog);
        builder.setOnDismissListener(this::enableButtons);
        titleView.setText(getString(R.string.pembayaran));

        // On the pay button, when short and the allow-less setting is off, the message replaces
        // the title and blockPay stops the no-confirm shortcut. Otherwise the message, if any, is
        // placed above the question.
        boolean blockPay = false;
        if (underpaid) {
            if (!settings.getPayAllowLess().equals("1") && showDetailBtn) {
                title = message;
                blockPay = true;
            } else if (!message.equals("")) {
                title = message + "\n" + title;
            }
        } else if (!message.equals("")) {
            title = message + "\n" + title;
        }
        messageView.setText(title);

        // Reduces to "allow-less on, or not underpaid"; without an OK button the dialog can only
        // be cancelled.
        if (settings.getPayAllowLess().equals("1") || (!settings.getPayAllowLess().equals("1") && !underpaid)) {
            builder.setPositiveButton(android.R.string.ok, (dialog, which) -> confirmPay(sender, dialog, which));
        }

        // With no-confirm on, the save runs without a dialog, so the dismiss listener never fires
        // and the buttons stay disabled from the click.
        if (settings.getPayNoConfirm().equals("1") && !blockPay) {
            handlePayButton(sender);
        } else {
            builder.show();
        }
    }

    /**
     * Finishes this screen in both branches. It only flags a return home when direct printing is
     * off and the back-home setting is on; otherwise it launches the detail screen for idTrx.
     */
    private void openTransactionDetail(String idTrx) {
        if (!AppPreferences.getInstance(getApplicationContext()).getPrintDirect().equals("1")
                && settings.getPayBackHome().equals("1")) {
            AppPreferences.getInstance(getApplicationContext()).setSessionToHome();
        } else {
            Intent intent = new Intent(getApplicationContext(), VDtlTrx.class);
            intent.putExtra("id_transaksi", idTrx);
            detailLauncher.launch(intent);
        }
        finish();
    }

    /**
     * Records one payment row plus its cash-flow row in the payment store's transaction. isSet is
     * true from saveTransaction, whose record already carries the paid amount; it is false for
     * "NEXT_PAY", where dibayar is raised here by SQL.
     */
    private void savePayment(String txId, boolean isSet) {
        transactionDb.beginTransaction();
        Payment p = new Payment();
        p.setTransactionId(txId);
        p.setPaid(amountPaid);
        p.setPrice(String.valueOf(total));
        p.setPaymentTypeId(paymentMethod);
        p.setNote(noteInput.getText().toString());
        // Change is clamped to zero. Example: total 10000 and paid 8000 gives -2000, stored as 0.
        double paidAmount = NumberUtils.parseDoubleSafe(amountPaid);
        double change = paidAmount - total;
        change = (change < 0.0) ? 0.0 : change;

        // An input equal to the formatted total counts as an exact payment, so any fractional
        // difference from the double subtraction is stored as no change.
        if (numberFormatter.cleanNumberString(numberFormatter.formatNumber(total)).equals(amountPaid)) {
            change = 0.0;
        }

        p.setChange(String.valueOf(change));
        // After the payment row keeps the handed-over amount, amountPaid becomes total when there
        // is change. Example: total 10000 and paid 15000 stores paid "15000" and change "5000",
        // then uses "10000.0" for dibayar and the cash-flow row.
        amountPaid = change > 0 ? String.valueOf(total) : amountPaid;

        try {
            if (transactionDb.addPayment(p)) {
                if (!isSet) {
                    // Both values go in as quoted literals through sqlEscapeString, and the amount
                    // is added to the existing dibayar rather than replacing it.
                    String sql = "update toko_transaksi set dibayar = dibayar + " + DatabaseUtils.sqlEscapeString(amountPaid)
                            + "  where id_transaksi=" + DatabaseUtils.sqlEscapeString(txId);
                    transaksiDao.execSql(sql);
                    // A change-log row marks the transaction as touched by a payment, written only
                    // in the "NEXT_PAY" path.
                    TableChangeLog log = new TableChangeLog();
                    log.setPkTable(txId);
                    log.setTableName("transaksi");
                    log.setDescription("payment");
                    transaksiDao.logActivity(log);
                }

                // The newest payment id is read right after the insert, inside the same
                // transaction, to link the cash-flow row to it.
                String paymentId = transactionDb.maxId();
                CashFlowDao cashDao = new CashFlowDao(getApplicationContext());
                CashFlow cash = new CashFlow();

                cash.setTransactionId(txId);
                cash.setPaymentId(paymentId);
                cash.setPaymentTypeId(paymentMethod);

                // Cash ("1") goes to the tunai column and also asks for the cash drawer to open;
                // every other type goes to the non-tunai column.
                if (paymentMethod.equals("1")) {
                    cash.setTunai(amountPaid);
                    AppPreferences.getInstance(getApplicationContext()).setNeedOpenDrawer();
                } else {
                    cash.setNonTunai(amountPaid);
                }

                cashDao.insertCashFlow(cash);

                // AfterBayar Session
                AppPreferences.getInstance(getApplicationContext()).setSessionAfterBayar();

                // Print Mode
                boolean needPrint = AppPreferences.getInstance(getApplicationContext()).getPrintDirect().contentEquals("1");

                // Direct print mode leaves a flag so printing happens after payment.
                if (needPrint) {
                    AppPreferences.getInstance(getApplicationContext()).setNeedPrtAfterBayar();
                }

            }

            // Follow-up writes depend on addPayment returning true; endTransaction in finally
            // closes the transaction even when a write throws.
            transactionDb.markTransactionSuccessful();

        } finally {
            transactionDb.endTransaction();
        }
    }

    /**
     * Saves a new sale. isPay "T" also records a payment, and "N" saves it unpaid. One database
     * transaction on transaksiDao covers the record, points, detail rows, stock, profit and recap.
     * The finally block then sets session and print flags and, when a row was created, updates the
     * customer and opens the detail screen.
     */
    private void saveTransaction(String isPay) {
        CustomerDao customerDao;
        StockStore stockStore;
        StockDao prodDao;
        int nextQ;
        TransactionRecord txn;
        boolean isArticleName;
        String discFlag = "";
        String idTrx = "";
        String tNama = "";
        double lr = 0;
        double totalAwal = 0;

        try {
            customerDao = new CustomerDao(this);
            stockStore = new StockStore(this);
            prodDao = new StockDao(this);
            // The queue number is read before inserting and advanced only after a successful
            // insert, so a failed insert leaves it unused.
            nextQ = NumberUtils.parseIntSafe(settings.getTrxNextQueue());

            txn = new TransactionRecord();
            txn.setCustomerId(pelanggan.getId_pelanggan());
            txn.setTotalPrice(String.valueOf(total));
            txn.setExtraDiscount(String.valueOf(discount));
            if (AppPreferences.getInstance(getApplicationContext()).getCartValue("diskon_jenis").equals("%")) {
                if (discountPercent > 0) {
                    txn.setDiscountNote(NumberUtils.toPlainString(discountPercent) + "%");
                }
            }
            txn.setTax(String.valueOf(tax));
            txn.setPlannedFinish(completionDate);
            txn.setOrderNote(note);
            txn.setInternalNote(internalNote);
            txn.setJobStatus(String.valueOf(progressStatus));
            txn.setIsDelivery(isDelivery);
            txn.setDeliveryFee(String.valueOf(deliveryFee));
            txn.setDeliveryCalc(String.valueOf(deliveryCalc));
            txn.setTableNumber(table);
            txn.setOption(option);
            txn.setCustomerFreeName(freeCustomerName);
            txn.setAdminFee(String.valueOf(adminFee));

            // Queue
            if (settings.getTrxUseQueue().equals("1") && isLimited) {
                txn.setQueueNumber(String.valueOf(nextQ));
            }

            transaksiDao.beginTransaction();

            // Paid Berapa
            if (isPay.equals("N")) {
                txn.setPaid("0");
            } else {
                txn.setPaid(amountPaid);
            }

            txn.setPoints(String.valueOf(points));
            try {
                // If insertTransaction returns false, idTrx stays empty, nothing else is written,
                // and the finally block skips the customer update and detail screen.
                if (transaksiDao.insertTransaction(txn)) {
                    idTrx = transaksiDao.maxId();

                    if (settings.getTrxUseQueue().equals("1") && isLimited) {
                        settings.setTrxNextQueue(String.valueOf(nextQ + 1));
                    }

                    // The point log stores the customer's balance read after addPoin, so it
                    // already includes this sale's points.
                    if (settings.getTrxUsePoin().equals("1")) {
                        customerDao.addPoin(pelanggan.getId_pelanggan(), points);
                        PointLogDao plDao = new PointLogDao(getApplicationContext());
                        PointLog pl = new PointLog();

                        pl.setCustomerId(pelanggan.getId_pelanggan());
                        pl.setTransactionId(idTrx);
                        pl.setPoints(String.valueOf(points));
                        pl.setFinalPoints(customerDao.getPoin(pelanggan.getId_pelanggan()));
                        plDao.insert(pl);
                    }

                    // discFlag becomes "1" for an extra discount here, and later for any item
                    // discount or an item reaching its numeric quantity threshold; it is saved as
                    // diskon_plus_jenis.
                    discFlag = NumberUtils.parseDoubleSafe(txn.getExtraDiscount()) > 0 ? "1" : "";
                    for (int i = 0; i < items.size(); i++) {
                        Item product = items.get(i);
                        double prodPrice = NumberUtils.parseDoubleSafe(product.getHarga());
                        double capital = NumberUtils.parseDoubleSafe(product.getHarga_kulakan());
                        // Cost falls back to the base price when the purchase price is zero or
                        // less. Example: harga_kulakan "0" and harga_dasar "7000" gives capital
                        // 7000.
                        capital = capital <= 0 ? NumberUtils.parseDoubleSafe(product.getHarga_dasar()) : capital;

                        isArticleName = product.getIs_varian().equals("1");
                        TransaksiDetail dtl = new TransaksiDetail();
                        dtl.setId_transaksi(idTrx);
                        dtl.setId_pelanggan(pelanggan.getId_pelanggan());
                        dtl.setId_item(product.getId_item());
                        dtl.setNama_item(product.getNama());
                        dtl.setJenis_item(product.getJenis_item());
                        dtl.setItem_note(product.getItem_note());
                        dtl.setHarga_pokok(NumberUtils.toPlainString(capital));
                        dtl.setHarga(product.getHarga());
                        double qty = product.getJumlah();
                        double discAmt = NumberUtils.parseDoubleSafe(product.getDiskon());

                        // Harga Perbaikan FixedProfit
                        boolean fixedprofit = product.getIs_fixed_profit().equals("1");
                        // For fixed-profit items with the material setting on, the stored cost is
                        // sale price minus fixed profit. Example: price 15000 and fixed profit
                        // 4000 gives harga_pokok 11000.
                        if (fixedprofit) {
                            boolean matareUseMaterial = settings.getItemUseMaterial().equals("1");
                            if (matareUseMaterial) {
                                double fixedProfit = NumberUtils.parseDoubleSafe(product.getFixed_profit());
                                double pokokJual = NumberUtils.parseDoubleSafe(product.getHarga());
                                double pokokAsli = pokokJual - fixedProfit;
                                dtl.setHarga_pokok(String.valueOf(pokokAsli));
                            }
                        }

                        double subtotal = 0;
                        double multiplier = qty;
                        if (isArticleName) {
                            dtl.setId_unit_var(product.getId_unit_varian());

                            // Variant lines are converted to base units. Example: jumlah_varian
                            // 12, price 60000, qty 2 and variant cost 48000 give multiplier 24,
                            // prodPrice 5000, capital 48000/24 = 2000 and subtotal 120000.
                            multiplier = NumberUtils.parseDoubleSafe(product.getJumlah_varian()) * qty;
                            double capitalVar = NumberUtils.parseDoubleSafe(product.getHarga_kulakan_varian());
                            prodPrice = NumberUtils.parseDoubleSafe(product.getHarga()) / NumberUtils.parseDoubleSafe(product.getJumlah_varian());
                            capital = capitalVar / multiplier;

                            dtl.setHarga_pokok(NumberUtils.toPlainString(capital));
                            dtl.setHarga(NumberUtils.toPlainString(prodPrice));
                            dtl.setHarga_pokok_var(NumberUtils.toPlainString(capitalVar));
                            dtl.setHarga_var(product.getHarga());
                            dtl.setJumlah_var(NumberUtils.toPlainString(product.getJumlah()));

                            // The variant's stock list is kept as JSON in stok_var for the detail
                            // row.
                            Gson ser = new Gson();
                            String stockJson = ser.toJson(product.getListStockVarian());
                            dtl.setStok_var(stockJson);

                            subtotal = NumberUtils.parseDoubleSafe(product.getHarga()) * qty;
                        }

                        // jumlah is saved in base units, so for variants it is multiplier (24 in
                        // the example above), not the variant count.
                        dtl.setJumlah(String.valueOf(multiplier));

                        if (!isArticleName) {
                            // Non-variant subtotals come from DiscountCalculator, using the line's
                            // numeric tier quantity and tier price.
                            subtotal = DiscountCalculator.calculateItemTotal(product, qty, prodPrice,
                                    NumberUtils.parseDoubleSafe(product.getJumlah_num()),
                                    NumberUtils.parseDoubleSafe(product.getHarga_jual_num()));

                            // Apakah Item List ada numerikal
                            if (product.isUse_num_available()) {
                                // Reaching the tier quantity marks the sale as discounted even
                                // when discAmt is zero.
                                if (qty >= NumberUtils.parseDoubleSafe(product.getJumlah_num())) {
                                    discFlag = "1";
                                }
                            }
                        }

                        dtl.setDiskon(String.valueOf(discAmt));

                        // Discount note format by type: "%" with diskon_persen 10 gives "10%", "@"
                        // with diskon_per_item 500 gives "@500", and any other type gives an empty
                        // note.
                        if (product.getJenis_diskon().equals("%")) {
                            double discPct = NumberUtils.parseDoubleSafe(product.getDiskon_persen());
                            dtl.setDiskon_note(NumberUtils.toPlainString(discPct) + "%");
                        } else if (product.getJenis_diskon().equals("@")) {
                            double discNom = NumberUtils.parseDoubleSafe(product.getDiskon_per_item());
                            dtl.setDiskon_note("@" + NumberUtils.toPlainString(discNom));
                        } else {
                            dtl.setDiskon_note("");
                        }
                        dtl.setDiskon_num(String.valueOf(product.getDiskon_num()));

                        // Records how many units fall into full tier groups. Example: qty 7 with
                        // jumlah_num 3 gives floor(7/3) = 2, times 3 = 6.
                        if (!product.getDiskon_num().equals("0")) {
                            double numDiscCount = Math.floor(qty / NumberUtils.parseDoubleSafe(product.getJumlah_num()))
                                    * NumberUtils.parseDoubleSafe(product.getJumlah_num());

                            dtl.setDiskon_num_note(NumberUtils.toPlainString(numDiscCount));
                        }

                        dtl.setJenis_diskon(product.getJenis_diskon());
                        dtl.setId_stok(product.getId_stok());

                        // Line totals after discount add up into rekap_harga_awal, and each item
                        // name is appended in lower case with a trailing space into nama_item.
                        double netSubtotal = subtotal - discAmt;
                        totalAwal += netSubtotal;
                        tNama += (product.getNama()).toLowerCase() + " ";
                        dtl.setRekap_harga_detail(String.valueOf(netSubtotal));

                        detailDao.addDetail(dtl);
                        // The newest detail id, read right after addDetail, links the stock
                        // allocation and variant stock records to this line.
                        String detailId = detailDao.maxId();

                        // Kalau Ada Diskon Cual diskon_plus
                        if (discAmt > 0) {
                            discFlag = "1";
                        }

                        // Hitung LabaRugi
                        if (!isArticleName) {
                            boolean itemUseFixedProfit = product.getIs_fixed_profit().equals("1");

                            if (itemUseFixedProfit) {
                                boolean matareUseMaterial = settings.getItemUseMaterial().equals("1");

                                if (matareUseMaterial) {
                                    // Pakai Item is_fixed_profit
                                    double fixedProfitPerPcs = NumberUtils.parseDoubleSafe(product.getFixed_profit());
                                    lr = lr + ((qty * fixedProfitPerPcs) - discAmt);
                                } else {
                                    // Normal
                                    lr = lr + (subtotal - (qty * capital) - discAmt);
                                }
                            } else {
                                // Normal
                                lr = lr + (subtotal - (qty * capital) - discAmt);
                            }

                            // Pengurangan Stok ikut sistem stok gabungan atau urut
                            if (!settings.getItemUseStockGabung().equals("1")) {
                                stockStore.deductStock(product.getId_item(), product.getId_stok(), multiplier, idTrx);
                            } else {
                                stockStore.consumeStockFifo(product.getId_item(), multiplier, idTrx);
                            }

                            prodDao.allocateStock(product.getId_item(), multiplier, idTrx, detailId);
                        } else {
                            // Harga Pokok Varian
                            double hpp = NumberUtils.parseDoubleSafe(product.getHarga_kulakan_varian());
                            lr = lr + (subtotal - hpp - discAmt);

                            // Pengurangan Stok Khusus Varian
                            DiscountCalculator.reconcileVarianStock(this, product.getListStockVarian(), product, idTrx, detailId);

                            // Rekaman Stok Varian untuk Riwayat Stok
                            DiscountCalculator.applyVarianStock(this, product.getListStockVarian(), product, idTrx, detailId);
                        }
                    }

                    // Order-level adjustments: the extra discount and admin fee come off profit,
                    // and a positive delivery fee is added to the initial total.
                    lr = lr - NumberUtils.parseDoubleSafe(txn.getExtraDiscount());
                    totalAwal = deliveryFee > 0 ? totalAwal + deliveryFee : totalAwal;
                    lr = lr - adminFee;

                    ContentValues cv = new ContentValues();
                    // The code comes from the numeric transaction id, and "lu" gets the current
                    // time in seconds.
                    cv.put("kode_transaksi", DateRanges.randomCode(Integer.parseInt(idTrx)));
                    cv.put("rekap_harga_awal", totalAwal);
                    cv.put("nama_item", (tNama));
                    cv.put("laba_rugi", lr);
                    cv.put("diskon_plus_jenis", discFlag);
                    cv.put("lu", DateRanges.nowSeconds());

                    String where = "id_transaksi=" + idTrx;
                    transaksiDao.updateRows("toko_transaksi", cv, where);

                    // Rekam Pembayaran
                    if (isPay.equals("T")) {
                        savePayment(idTrx,true);
                    }

                    // Disiapkan buat Simpan Teknisi TrxTeknisi
                    if (settings.getTrxUseTeknisi().equals("1")) {
                        boolean hasTeknis = !NumberUtils.isEmpty(technician);
                        if (hasTeknis) {
                            TechnicianAssignment tTcn = new TechnicianAssignment();
                            tTcn.setTransactionId(idTrx);
                            tTcn.setTechnicianId(technician);
                            tTcn.setIsMain("1");

                            TransaksiTeknisiDao tTknsDao = new TransaksiTeknisiDao(getApplicationContext());
                            tTknsDao.addTeknisi(tTcn);
                        }

                    }

                    // The per-day item recap is rebuilt for today's ISO date inside the same
                    // transaction.
                    String today = numberFormatter.formatIsoDate(DateRanges.nowSeconds()); // Rekap Artikel Per Hari
                    transaksiDao.rebuildDailyItemRecap(today);

                    // Commit is marked only after every write above; clearing the cart and
                    // refreshing progress follow before endTransaction.
                    transaksiDao.markTransactionSuccessful();

                    // Reset del data di memori
                    AppPreferences.getInstance(getApplicationContext()).clearCart();

                    if (progressStatus == 1) {
                        // Progress On
                        transaksiDao.refreshProgressCount(idTrx);
                    }
                }
            } finally {
                // Runs whether the insert succeeded, failed or threw SQLException, so the
                // after-pay and print flags are set in every case.
                transaksiDao.endTransaction();

                // AfterBayar Session
                AppPreferences.getInstance(getApplicationContext()).setSessionAfterBayar();

                // Print Mode
                boolean needPrint = AppPreferences.getInstance(getApplicationContext()).getPrintDirect().contentEquals("1");

                if (needPrint) {
                    AppPreferences.getInstance(getApplicationContext()).setNeedPrtAfterBayar();
                }

                // Only when a row was created: the stored record is reloaded to update the
                // customer's last transaction quantity and id, and then the detail screen is
                // opened, which finishes this activity.
                if (!NumberUtils.isEmpty(idTrx)) {
                    TransactionRecord finalTrx = transaksiDao.getTransactionById(idTrx);
                    Pelanggan cust2 = customerDao.findById(finalTrx.getCustomerId());

                    cust2.setLast_t(finalTrx.getQuantity());
                    cust2.setLast_id_t(finalTrx.getTransactionId());

                    customerDao.updateLastTransaction(cust2);

                    AppPreferences.getInstance(getApplicationContext()).clearArrDs();

                    // Open Detail Trx
                    openTransactionDetail(idTrx);
                }
            }

            // Info Transaksi Berhasil
            Toast.makeText(this, getResources().getString(R.string.transaction_success), Toast.LENGTH_SHORT).show();
        } catch (SQLException e) {
            // Info Gagal
            Toast.makeText(this, getResources().getString(R.string.transaction_fail), Toast.LENGTH_SHORT).show();
        }
    }

    private static void dismissDialog(DialogInterface dialog, int which) { dialog.dismiss(); }
    /**
     * Dismiss listener for every dialog here; it undoes the setEnabled(false) done by the click
     * handlers.
     */
    private void enableButtons(DialogInterface dialog) { payButton.setEnabled(true); payLaterButton.setEnabled(true); }
    private void confirmPay(View sender, DialogInterface dialog, int which) { handlePayButton(sender); }

    /**
     * Result of the payment settings screen; restarting reloads all settings-driven visibility and
     * the nominal buttons.
     */
    private void onPaymentMethodResult(ActivityResult result) {
        restartActivity();
    }

    /**
     * Result of the detail screen; leaves this screen only when a payment set the after-pay
     * session to "1".
     */
    private void onSettingResult(ActivityResult result) {
        String sesiBayar = AppPreferences.getInstance(getApplicationContext()).getSessionAfterBayar();
        if (sesiBayar.equals("1")) {
            onBackPressed();
        }
    }

    /**
     * Switching to non-cash caps the amount at total and opens the type picker at once. Switching
     * back restores cash id "1" and resets the button label.
     */
    private void onNonCashToggled(CompoundButton buttonView, boolean isChecked) {
        paymentTypeButton.setText(getString(R.string.jenis_pembayaran));
        if (isChecked) {
            nonCashContainer.setVisibility(View.VISIBLE);

            double cleaned = NumberUtils.parseDoubleSafe(numberFormatter.cleanNumberString(amountInput.getText().toString()));
            if (cleaned > total) {
                amountInput.setText(numberFormatter.formatDecimal(total));
            }
            paymentTypeButton.callOnClick();
        } else {
            nonCashContainer.setVisibility(View.GONE);
            paymentMethod = "1";
        }
    }

    private void onPaymentTypeClicked(View v) { showNonCashDialog(); }

    /**
     * Disabling first blocks double taps until a dialog is dismissed; exceptions from building the
     * dialog are swallowed.
     */
    private void onPayLaterClicked(View v) {
        try {
            payLaterButton.setEnabled(false);
            showPaymentConfirm(payLaterButton);
        } catch (Exception e) {
        }
    }

    private void onPayClicked(View v) {
        try {
            payButton.setEnabled(false);
            showPaymentConfirm(payButton);
        } catch (Exception e) {
        }
    }

    /**
     * Stores the chosen type's id for savePayment and shows its name on the button.
     */
    private void selectPaymentMethod(ArrayAdapter<PaymentType> adapter, DialogInterface dialog, int which) {
        String name = adapter.getItem(which).getName();
        paymentMethod = adapter.getItem(which).getId();
        paymentTypeButton.setText(name);
        dialog.dismiss();
        setResult(RESULT_OK);
    }

    /**
     * "NEW_PAY" maps the pay button to "T" and pay later to "N". "NEXT_PAY" accepts only the pay
     * button, adds the payment to dibayar, returns RESULT_OK and closes.
     */
    private void handlePayButton(View sender) {
        if (transactionType.contentEquals("NEW_PAY")) {
            String payKey;
            switch (sender.getId()) {
                case R.id.btnBayar: payKey = "T"; break;
                case R.id.btnBayarNanti: payKey = "N"; break;
                default: return;
            }
            saveTransaction(payKey);
        } else if (transactionType.contentEquals("NEXT_PAY") && sender.getId() == R.id.btnBayar) {
            savePayment(idTransaksi,false);
            setResult(RESULT_OK);
            finish();
        }
    }

    /** Updates the change display based on the entered amount. */
    private void updateChange(double enteredAmount) {
        // Exact comparison: only an amount equal to total clears the display. Example: total 10000
        // and 12000 shows change 2000 in black; 8000 shows a shortfall of 2000 in the accent
        // colour.
        double diff = enteredAmount - total;

        if (diff == 0.0) {
            changeLabel.setText("");
            changeText.setText("");
        } else {
            if (diff > 0) {
                changeLabel.setText(getString(R.string.kembalian));
                changeLabel.setTextColor(getColor(R.color.font_black_primary));
                changeText.setTextColor(getColor(R.color.font_black_primary));
            } else {
                changeLabel.setText(getString(R.string.kurang));
                changeLabel.setTextColor(getColor(R.color.colorAccent));
                changeText.setTextColor(getColor(R.color.colorAccent));
                diff = -diff;
            }
            changeText.setText(numberFormatter.formatNumber(diff));
        }
    }

    /** Applies the selected language to the app. */
    private void applyLocale() {
        // Sets the default locale and updates both activity and application resources; onCreate
        // calls it before setContentView so the layout inflates in that language.
        String languageCode = AppPreferences.getInstance(getApplicationContext()).getLang();
        Configuration config = getResources().getConfiguration();
        Locale locale = new Locale(languageCode);
        Locale.setDefault(locale);
        config.locale = locale;
        getResources().updateConfiguration(config, getResources().getDisplayMetrics());

        Resources appResources = getApplicationContext().getResources();
        appResources.updateConfiguration(config, appResources.getDisplayMetrics());
    }

    /** Sets up the nominal shortcut buttons based on settings. */
    private void setupNominalButtons() {
        // Shortcut buttons exist only when the nominal setting is on. Setting "1" gives the
        // largest amounts and "5" the smallest, and 0 is always appended last for the exact total.
        if (!settings.getPayUseNominal().equals("1")) {
            nominalList.setVisibility(View.GONE);
            return;
        }

        String nominalVal = settings.getPayNominalVal();
        int mode = Integer.parseInt(nominalVal);

        if (mode == 5) {
            nominalValues.add(100);
            nominalValues.add(50);
            nominalValues.add(20);
            nominalValues.add(10);
            nominalValues.add(5);
            nominalValues.add(2);
            nominalValues.add(1);
        }
        if (nominalVal.equals("4")) {
            nominalValues.add(1000);
            nominalValues.add(500);
            nominalValues.add(100);
            nominalValues.add(50);
            nominalValues.add(20);
            nominalValues.add(10);
        }
        if (nominalVal.equals("3")) {
            nominalValues.add(10000);
            nominalValues.add(5000);
            nominalValues.add(1000);
            nominalValues.add(500);
            nominalValues.add(100);
            nominalValues.add(50);
        }
        if (nominalVal.equals("2")) {
            nominalValues.add(100000);
            nominalValues.add(50000);
            nominalValues.add(20000);
            nominalValues.add(10000);
            nominalValues.add(5000);
            nominalValues.add(1000);
        }
        if (nominalVal.equals("1")) {
            nominalValues.add(1000000);
            nominalValues.add(500000);
            nominalValues.add(100000);
            nominalValues.add(50000);
            nominalValues.add(20000);
            nominalValues.add(10000);
            nominalValues.add(5000);
            nominalValues.add(1000);
        }

        nominalValues.add(0);

        nominalAdapter = new NominalAdapter(getApplicationContext(), nominalValues, new NominalAdapter.NominalClickListener() {
            @Override
            public void onPlusClick(Integer value, int position) {
                // Example: prefilled total 10000 with reset on; tapping 50000 gives 50000, then
                // 20000 gives 70000, and tapping 0 gives 10000 and sets reset again.
                try {
                    double newAmount;
                    if (value == 0) {
                        newAmount = total;
                        nominalReset = true;
                    } else {
                        if (nominalReset) {
                            newAmount = value;
                        } else {
                            double current = NumberUtils.parseDoubleSafe(numberFormatter.cleanNumberString(amountInput.getText().toString()));
                            newAmount = current + value;
                        }
                        nominalReset = false;
                    }
                    // The input is not focused here, so the text watcher skips it; updateChange is
                    // called directly instead.
                    amountInput.setText(NumberUtils.toPlainString(newAmount));
                    updateChange(newAmount);
                } catch (Exception e) {
                }
            }

            @Override
            public void onMinusClick(Integer value, int position) {
                // Subtracts from the current input and clamps at zero. Example: 70000 minus 100000
                // gives 0.
                try {
                    double newAmount;
                    if (value == 0) {
                        newAmount = total;
                        nominalReset = true;
                    } else {
                        double current = NumberUtils.parseDoubleSafe(numberFormatter.cleanNumberString(amountInput.getText().toString()));
                        newAmount = current - value;
                        newAmount = newAmount < 0 ? 0 : newAmount;
                        nominalReset = false;
                    }
                    amountInput.setText(NumberUtils.toPlainString(newAmount));
                    updateChange(newAmount);
                } catch (Exception e) {
                }
            }
        });

        LinearLayoutManager llm = new LinearLayoutManager(getApplicationContext(), RecyclerView.HORIZONTAL, false);
        nominalList.setLayoutManager(llm);
        nominalList.setAdapter(nominalAdapter);
    }

    /** Displays the non-cash payment type selection dialog. */
    private void showNonCashDialog() {
        // Loads the sale payment types each time it opens, and selecting one goes to
        // selectPaymentMethod.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.pay_non_cash);
        builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) { dialog.dismiss(); }
        });
        ArrayList<PaymentType> methods = new ArrayList<>();
        PaymentTypeDao methodDao = new PaymentTypeDao(getApplicationContext());
        methods.addAll(methodDao.findAllForSale());

        ArrayAdapter<PaymentType> adapter = new PaymentMethodAdapter(this, methods);
        builder.setAdapter(adapter, (dialog, which) -> selectPaymentMethod(adapter, dialog, which));
        builder.show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters: locale before inflation, settings before setupNominalButtons, and the
        // formatter before the intent values are displayed.
        super.onCreate(savedInstanceState);
        applyLocale();
        setContentView(R.layout.pembayaran);

        // Bind views
        totalText = findViewById(R.id.tvTotalTransaksi);
        amountInput = findViewById(R.id.etAmountPay);
        amountFormatText = findViewById(R.id.tvAmountPayFormat);
        nominalList = findViewById(R.id.rvNominal);
        nonCashSwitch = findViewById(R.id.swBayarNonTunai);
        noteInput = findViewById(R.id.etKeterangan);
        nonCashContainer = findViewById(R.id.llNonTunaiContainer);
        paymentTypeButton = findViewById(R.id.btnJenisBayar);
        payLaterButton = findViewById(R.id.btnBayarNanti);
        payButton = findViewById(R.id.btnBayar);
        mascotImage = findViewById(R.id.imgDarumaMerem);
        changeText = findViewById(R.id.tvKembalian);
        changeLabel = findViewById(R.id.lblKembalian);
        poinContainer = findViewById(R.id.llPoin);
        poinText = findViewById(R.id.tvPoin);
        payButton.setEnabled(true);
        payLaterButton.setEnabled(true);

        setTitle(getString(R.string.pembayaran));

        settings = new SettingDao(getApplicationContext());

        mascotImage.setVisibility(View.GONE);
        // The mascot image is shown only when the printer-supported preference is set.
        if (AppPreferences.getInstance(getApplicationContext()).isPrinterSupported()) {
            mascotImage.setVisibility(View.VISIBLE);
        }

        if (!settings.getPayAllowLater().contentEquals("1")) {
            payLaterButton.setVisibility(View.GONE);
        }

        if (!settings.getPayAllowNonCash().contentEquals("1")) {
            nonCashSwitch.setVisibility(View.GONE);
        }

        setupNominalButtons();

        // Initialize DAOs
        pelangganDao = new CustomerDao(this);
        transaksiDao = new TransactionRepository(this);
        detailDao = new TransaksiDetailDao(this);
        transactionDb = new PaymentStore(this);
        // isLimited may be reset below by the token time check.
        isLimited = AppPreferences.getInstance(getApplicationContext()).canAccessAll();
        numberFormatter = new LocaleFormatter(this);

        // Get intent data
        Intent intent = getIntent();
        // "NEW_PAY" also needs the cart extras and customer id below; "NEXT_PAY" needs only
        // "idTransaksi".
        transactionType = intent.getStringExtra("tipeTrans");
        total = intent.getDoubleExtra("totalTrans", 0);
        freeCustomerName = intent.getStringExtra("pelanggan_bebas");

        changeLabel.setText("");
        changeText.setText("");

        poinContainer.setVisibility(View.GONE);

        if (transactionType.contentEquals("NEW_PAY")) {
            progressStatus = intent.getIntExtra("stat_progress", 0);
            discount = intent.getDoubleExtra("diskon", 0);
            discountPercent = intent.getDoubleExtra("diskon_persen", 0);
            tax = intent.getDoubleExtra("pajak", 0);
            deliveryFee = intent.getDoubleExtra("delivery", 0);
            isDelivery = intent.getStringExtra("is_delivery");
            deliveryCalc = intent.getStringExtra("delivery_calc");
            note = intent.getStringExtra("catatan");
            internalNote = intent.getStringExtra("internal_note");
            table = intent.getStringExtra("meja");
            technician = intent.getStringExtra("teknisi");
            option = intent.getStringExtra("opsi");
            completionDate = intent.getStringExtra("tglSelesai");
            idPelanggan = intent.getStringExtra("idPelanggan");
            adminFee = intent.getDoubleExtra("admin_fee", 0);
            points = intent.getIntExtra("poin", 0);

            Gson serializer = new Gson();
            String itemsJson = getIntent().getStringExtra("listProduk");
            // The JSON list keeps the item fields saveTransaction reads, including variant stock
            // lists.
            items = (List<Item>) serializer.fromJson(itemsJson, new TypeToken<List<Item>>() {}.getType());

            pelanggan = pelangganDao.findById(idPelanggan);

            if (settings.getTrxUsePoin().equals("1")) {
                poinText.setText(String.valueOf(points));
            }
        } else if (transactionType.contentEquals("NEXT_PAY")) {
            poinContainer.setVisibility(View.GONE);
            idTransaksi = intent.getStringExtra("idTransaksi");
            payLaterButton.setVisibility(View.GONE);
        }

        totalText.setText(numberFormatter.formatCurrency(total));

        // When token time index 3 is earlier than now, the screen switches to showing the non-cash
        // switch and pay later, hides pay, and stops queue numbering.
        if (isLimited) {
            boolean expired = SecurePrefs.getInstance(getApplicationContext()).getTokenTimeByIndex(3) < DateRanges.nowSeconds();
            if (expired) {
                nonCashSwitch.setVisibility(View.VISIBLE);
                payButton.setVisibility(View.GONE);
                payLaterButton.setVisibility(View.VISIBLE);
                isLimited = false;
            }
        }

        // Listeners
        nonCashContainer.setVisibility(View.GONE);
        // The container stays hidden until the switch is turned on.
        nonCashSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> onNonCashToggled(buttonView, isChecked));

        paymentTypeButton.setOnClickListener(v -> onPaymentTypeClicked(v));

        CurrencyTextWatcher watcher = new CurrencyTextWatcher(getApplicationContext(), amountInput, 2);
        amountInput.addTextChangedListener(watcher);

        amountInput.addTextChangedListener(new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable amountEditable) {
                // Only typing by the user updates the change display here; programmatic updates
                // call updateChange themselves.
                if (!amountInput.isFocused()) return;

                String enteredAmount = numberFormatter.cleanNumberString(amountEditable.toString());

                // An input equal to the formatted total clears the change display instead of
                // showing zero.
                if (numberFormatter.cleanNumberString(numberFormatter.formatNumber(total)).equals(enteredAmount)) {
                    changeText.setText("");
                    changeLabel.setText("");
                    return;
                }

                if (NumberUtils.isNumeric(enteredAmount)) {
                    double amountNumber = NumberUtils.parseDoubleSafe(enteredAmount);

                    updateChange(amountNumber);
                } else {
                    changeText.setText("");
                    changeLabel.setText("");
                }
            }
        });

        // The amount starts at the full total, so pressing pay at once is an exact payment.
        amountInput.setText(numberFormatter.formatDecimal(total));
        payLaterButton.setOnClickListener(v -> onPayLaterClicked(v));
        payButton.setOnClickListener(v -> onPayClicked(v));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        MenuInflater menuInflater = getMenuInflater();
        // The settings entry is hidden unless the logged-in user's admin flag is "1".
        menuInflater.inflate(R.menu.menu_setting_only, menu);

        String hakAkses = AppPreferences.getInstance(getApplicationContext()).loadUser().getIsAdmin();
        if (!hakAkses.equals("1")) {
            MenuItem item = menu.findItem(R.id.action_setting);
            item.setVisible(false);
        }

        // Action bar Muncul dan bisa di-Click
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

      return super.onCreateOptionsMenu(menu);
    }

    /**
     * Relaunches with the same intent and extras, suppressing animations on both finish and start.
     */
    public void restartActivity() {
        Intent intent = getIntent();
        overridePendingTransition(0, 0);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        finish();
        overridePendingTransition(0, 0);
        startActivity(intent);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent e) {
        try {
            if (e.getAction() == KeyEvent.ACTION_UP && hotkeyPending) {
                hotkeyPending = false;
                int keyUp = e.getKeyCode();

                // bayar
                if (keyUp == KeyEvent.KEYCODE_G) {
                    payButton.callOnClick();
                    return true;
                }

                // bayar nanti
                if (keyUp == KeyEvent.KEYCODE_L) {
                    if (payLaterButton.getVisibility() == View.VISIBLE) {
                        payLaterButton.callOnClick();
                        return true;
                    }
                }

                // kembali
                if (keyUp == KeyEvent.KEYCODE_Z) {
                    onBackPressed();
                    return true;
                }

                return super.dispatchKeyEvent(e);
            }

            if (e.getAction() == KeyEvent.ACTION_DOWN ) {
                int keyDown = e.getKeyCode();
                // Ctrl memulai pintasan bayar | bayar_nanti
                if (keyDown == KeyEvent.KEYCODE_CTRL_LEFT || keyDown == KeyEvent.KEYCODE_CTRL_RIGHT) {
                    hotkeyPending = true;
                }

                return super.dispatchKeyEvent(e);
            }

            return super.dispatchKeyEvent(e);
        } catch (Exception e1) {
            return super.dispatchKeyEvent(e);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Settings opens through settingsLauncher so its result restarts this screen; the home
        // arrow acts as back.
        int id = item.getItemId();

        switch (id) {
            case R.id.action_setting:
                Intent configIntent = new Intent(this, PaymentSettingActivity.class);
                settingsLauncher.launch(configIntent);
                break;
            case android.R.id.home:
                onBackPressed();
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() { super.onDestroy(); }

    /**
     * List adapter for the non-cash picker; each row shows the type's name in item_dialog's
     * tvText1, reusing views through ViewHolder tags.
     */
    public class PaymentMethodAdapter extends ArrayAdapter<PaymentType> {
        private final Context context;
        private final ArrayList<PaymentType> methods;

        public PaymentMethodAdapter(Context context, ArrayList<PaymentType> methods) {
            super(context, R.layout.item_dialog, methods);
            this.context = context;
            this.methods = methods;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            PaymentType method = getItem(position);
            ViewHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.item_dialog, parent, false);
                holder = new ViewHolder();
                holder.label = convertView.findViewById(R.id.tvText1);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // The empty-string concatenation turns a null name into the text "null".
            holder.label.setText("" + methods.get(position).getName());
            return convertView;
        }

        public class ViewHolder {
            TextView label;
        }
    }
}
