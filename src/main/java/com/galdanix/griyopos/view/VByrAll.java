/*
 * Lets a cashier settle every unpaid transaction of one customer with a single entered amount.
 * onCreate takes the customer id from the launching intent, loads that customer's debt total and
 * unpaid records, fills the amount field with the total, and wires up the amount field,
 * quick-amount chips, non-cash switch and pay button. Pressing pay opens a confirmation dialog
 * that copies the typed amount into remainingAmount. Confirming walks billItems in order, and
 * payItem spends that remaining amount item by item until it runs out, then the activity returns
 * RESULT_OK and finishes. paymentType holds the chosen type id, with "1" treated as cash.
 */
package com.galdanix.griyopos.view;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.switchmaterial.SwitchMaterial;
import com.google.android.material.textview.MaterialTextView;
import com.galdanix.griyopos.R;
import com.galdanix.griyopos.model.CashFlow;
import com.galdanix.griyopos.model.Payment;
import com.galdanix.griyopos.model.Pelanggan;
import com.galdanix.griyopos.model.PaymentType;
import com.galdanix.griyopos.model.TableChangeLog;
import com.galdanix.griyopos.model.TransactionRecord;

import app.adapter.NominalAdapter;
import app.dao.CashFlowDao;
import app.dao.CustomerDao;
import dao.SettingDao;
import app.dao.PaymentStore;
import app.dao.PaymentTypeDao;
import app.dao.TransaksiDetailDao;
import app.dao.TransactionRepository;
import app.prefs.AppPreferences;
import app.prefs.SecurePrefs;
import app.util.CurrencyTextWatcher;
import app.util.DateRanges;
import app.util.LocaleFormatter;
import app.util.NumberUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class VByrAll extends AppCompatActivity {

    MaterialTextView totalText;
    EditText amountInput;
    MaterialTextView amountFormatText;
    SwitchMaterial nonCashSwitch;
    EditText noteInput;
    LinearLayout nonCashContainer;
    TextView changeValueText;
    TextView changeLabel;
    RecyclerView nominalRecycler;

    MaterialButton paymentTypeButton;

    MaterialButton payButton;
    /**
     * Set once in onCreate from the customer's debt. It is read at click time by the change
     * display, the prefill, the total label click and the 0 chip.
     */
    double totalDue = 0;
    /**
     * paymentType starts as "1" (cash) and is replaced only by a pick in the non-cash dialog or
     * reset when the switch is turned off. amountPaid is the cleaned input, captured in
     * showPayConfirm.
     */
    String paymentType = "1", amountPaid = "0";
    private List<TransactionRecord> billItems = new ArrayList<>();
    Pelanggan customer;
    String customerId;
    List<Integer> nominalList = new ArrayList<>();
    NominalAdapter nominalAdapter;
    CustomerDao customerRepository;
    TransactionRepository transactionStore;
    TransaksiDetailDao receiptStore;
    PaymentStore billingStore;
    LocaleFormatter amountFormatter;
    SettingDao settingsStore;
    /**
     * When true, the next plus chip replaces the amount instead of adding to it. It starts true so
     * the first chip tap overrides the prefilled total, and tapping the 0 chip sets it back to
     * true.
     */
    boolean replaceAmount = true;
    /**
     * keyPending is armed by a Ctrl key-down and consumed by the next key-up in dispatchKeyEvent.
     * nonCashEnabled comes from canAccessAll in onCreate.
     */
    private boolean nonCashEnabled = false, keyPending = false;
    /**
     * The spending budget for one confirmation. showPayConfirm sets it from the input, and payItem
     * lowers it as each item is paid.
     */
    private double remainingAmount = 0;

    /**
     * Items are paid in the order getUnpaidByCustomer returned them, and the loop stops once the
     * budget is used up. If anything throws, an "Error" toast appears and the activity stays open.
     * Items handled before the failure have already passed through their own begin/end transaction
     * pair.
     */
    private void payAllItems(View view) {
        try {
            for (TransactionRecord billItem : billItems) {
                if (remainingAmount <= 0) {
                    break;
                }
                payItem(billItem);
            }
            setResult(Activity.RESULT_OK);
            finish();
        }catch (Exception e){
            Toast.makeText(this,"Error",Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The amount owed is totalPrice minus paid, capped at the remaining budget. For example, with
     * 150 left and an item of 100 with 20 paid, it pays 80 and leaves 70. A next item owing 100
     * then gets 70, the budget reaches 0, and payAllItems stops.
     */
    private void payItem(TransactionRecord billItem) {
        if (remainingAmount <= 0) {
            return;
        }

        // Each item gets its own transaction. markTransactionSuccessful runs whenever the try
        // block finishes without throwing, including when addPayment returns false, and the
        // finally block always calls endTransaction.
        billingStore.beginTransaction();
        final String transactionId = billItem.getTransactionId();
        double payAmount = NumberUtils.parseDoubleSafe(billItem.getTotalPrice()) - NumberUtils.parseDoubleSafe(billItem.getPaid());

        if (remainingAmount < payAmount) {
            payAmount = remainingAmount;
        }
        remainingAmount -= payAmount;

        Payment payment = new Payment();
        payment.setTransactionId(transactionId);
        // The stored payment records the capped amount as both price and paid, not the item's full
        // balance.
        payment.setPaid(String.valueOf(payAmount));
        payment.setPrice(String.valueOf(payAmount));
        payment.setPaymentTypeId(paymentType);
        payment.setNote(noteInput.getText().toString());
        try {
            if (billingStore.addPayment(payment)) {
                // Update total dibayar
                String updateSql = "update toko_transaksi set dibayar = dibayar + " + payAmount + "  where id_transaksi=" + transactionId;
                // Adds payAmount to the current dibayar value instead of overwriting it, so
                // partial payments made across several visits add up.
                transactionStore.execSql(updateSql);

                // Log aktivitas
                TableChangeLog log = new TableChangeLog();
                log.setPkTable(transactionId);
                log.setTableName("transaksi");
                log.setDescription("payment");
                transactionStore.logActivity(log);

                // set cash flow
                String paymentId = billingStore.maxId();
                CashFlowDao cashFlowDao = new CashFlowDao(getApplicationContext());
                CashFlow cashFlow = new CashFlow();
                cashFlow.setTransactionId(transactionId);
                cashFlow.setPaymentId(paymentId);
                cashFlow.setPaymentTypeId(paymentType);
                // A cash payment goes in the tunai column and asks for the cash drawer to be
                // opened. Every other type id goes in the nonTunai column.
                if (paymentType.equals("1")) { // tunai
                    cashFlow.setTunai(String.valueOf(payAmount));
                    AppPreferences.getInstance(getApplicationContext()).setNeedOpenDrawer();
                } else {
                    cashFlow.setNonTunai(String.valueOf(payAmount));
                }

                cashFlowDao.insertCashFlow(cashFlow);
                // These flags are set again for every item paid, not just once per confirmation.
                // The print request is raised only when the print-direct preference is "1".
                AppPreferences.getInstance(getApplicationContext()).setSessionAfterBayar();
                //cek apakah langsung cetak struk setelah menerima pembayaran
                if (AppPreferences.getInstance(getApplicationContext()).getPrintDirect().contentEquals("1")) {
                    AppPreferences.getInstance(getApplicationContext()).setNeedPrtAfterBayar();
                }
            }
            billingStore.markTransactionSuccessful();
        } finally {
            billingStore.endTransaction();
        }
    }

    /**
     * Registered as a field initializer so registration happens before the activity starts, as the
     * Activity Result API requires. Whatever result comes back, onResultReturned restarts the
     * activity so changed payment settings are reloaded.
     */
    ActivityResultLauncher<Intent> resultLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            this::onResultReturned);

    private void onResultReturned(ActivityResult result) {
        restartActivity();
    }

    private static void dismissDialog(DialogInterface dialog,int which) {
        dialog.dismiss();
    }

    /**
     * Runs on any dismissal (cancel, back, or the pay button). This undoes the disable in
     * onPayClick, so a double tap cannot open two confirmations.
     */
    private void enablePayButton(DialogInterface dialogInterface) {
        payButton.setEnabled(true);
    }

    private void confirmPayment(View view, DialogInterface dialogInterface, int i) {
        payAllItems(view);
    }

    /**
     * Turning the switch on caps the amount at totalDue, so a non-cash payment never shows change,
     * and opens the payment type dialog at once. Turning it off returns to cash. The button label
     * is reset either way.
     */
    private void onNonCashToggled(CompoundButton buttonView, boolean isChecked) {
        paymentTypeButton.setText(getString(R.string.jenis_pembayaran));
        if (isChecked) {
            nonCashContainer.setVisibility(View.VISIBLE);
            double amount = NumberUtils.parseDoubleSafe(amountFormatter.cleanNumberString(amountInput.getText().toString()));
            if (amount > totalDue) {
                amountInput.setText(amountFormatter.formatDecimal(totalDue));
            }
            paymentTypeButton.callOnClick();
        } else {
            nonCashContainer.setVisibility(View.GONE);
            paymentType = "1"; // Default ke Tunai
        }
    }

    private void onPaymentTypeClick(View view) {
        showNonCashDialog();
    }

    private void onTotalClick(View view) {
        amountInput.setText(amountFormatter.formatDecimal(totalDue));
    }

    /**
     * The button is disabled before the dialog opens. The confirmation dialog's dismiss listener
     * turns it back on.
     */
    private void onPayClick(View view){
        try {
            payButton.setEnabled(false);
            showPayConfirm(payButton);
        }catch (Exception e){

        }
    }

    /**
     * The adapter item at the tapped position supplies both the label shown on the button and the
     * id stored in paymentType.
     */
    private void onPaymentMethodSelected(ArrayAdapter adapter, DialogInterface dialog, int which) {
        String paymentName = ((PaymentType) adapter.getItem(which)).getName();
        paymentType = ((PaymentType) adapter.getItem(which)).getId();
        paymentTypeButton.setText(paymentName);
        dialog.dismiss();
        setResult(Activity.RESULT_OK);
    }

    // Tampilkan selisih dari uang yang dibayarkan dan total tagihan
    private void showChange(double currentValue) {
        // Example with totalDue 75: an input of 100 gives 25, labelled as change in black. An
        // input of 60 gives -15, which is flipped to 15 and labelled as short in the accent
        // colour. An input of exactly 75 blanks both labels.
        double change = currentValue - totalDue;
        if (change == 0) {
            changeLabel.setText("");
            changeValueText.setText("");
            return;
        }
        if(change > 0){
            changeLabel.setText(getString(R.string.kembalian));
            changeLabel.setTextColor(getColor(R.color.font_black_primary));
            changeValueText.setTextColor(getColor(R.color.font_black_primary));
        }else{
            changeLabel.setText(getString(R.string.kurang));
            changeLabel.setTextColor(getColor(R.color.colorAccent));
            changeValueText.setTextColor(getColor(R.color.colorAccent));
            change = change * (-1);
        }
        changeValueText.setText(amountFormatter.formatNumber(change));
    }

    private void applyLocale() {
        // The stored language code becomes the process default Locale and is pushed into both the
        // activity's and the application's resources. onCreate calls this before setContentView so
        // the layout inflates in that language.
        String languageCode = AppPreferences.getInstance(getApplicationContext()).getLang();
        Configuration config = getResources().getConfiguration();
        Locale locale = new Locale(languageCode);
        Locale.setDefault(locale);
        config.locale = locale;
        getResources().updateConfiguration(config, getResources().getDisplayMetrics());

        Context context = getApplicationContext();
        Resources resources = context.getResources();
        resources.updateConfiguration(config, resources.getDisplayMetrics());
    }

    private void setupNominalList() {
        // Chips are shown only when the pay-use-nominal setting is "1"; otherwise the row is
        // hidden and no adapter is set.
        if (!settingsStore.getPayUseNominal().equals("1")) {
            nominalRecycler.setVisibility(View.GONE);
            return;
        }
        String nominalType = settingsStore.getPayNominalVal();
        // The setting picks one denomination set, with "1" holding the largest notes and "5" the
        // smallest. A value that is not an integer makes Integer.parseInt throw before any chip is
        // added. Any other integer adds only the final 0 chip.
        if (Integer.parseInt(nominalType) == 5) {
            nominalList.add(100);
            nominalList.add(50);
            nominalList.add(20);
            nominalList.add(10);
            nominalList.add(5);
            nominalList.add(2);
            nominalList.add(1);
        }
        if(nominalType.equals("4")) {
            nominalList.add(1000);
            nominalList.add(500);
            nominalList.add(100);
            nominalList.add(50);
            nominalList.add(20);
            nominalList.add(10);
        }
        if(nominalType.equals("3")) {
            nominalList.add(10000);
            nominalList.add(5000);
            nominalList.add(1000);
            nominalList.add(500);
            nominalList.add(100);
            nominalList.add(50);
        }
        if(nominalType.equals("2")) {
            nominalList.add(100000);
            nominalList.add(50000);
            nominalList.add(20000);
            nominalList.add(10000);
            nominalList.add(5000);
            nominalList.add(1000);
        }
        if(nominalType.equals("1")) {
            nominalList.add(1000000);
            nominalList.add(500000);
            nominalList.add(100000);
            nominalList.add(50000);
            nominalList.add(20000);
            nominalList.add(10000);
            nominalList.add(5000);
            nominalList.add(1000);
        }
        // The trailing 0 chip stands for "exact total" in both click handlers below.
        nominalList.add(0);

        // minusItem, plusItem
        nominalAdapter = new NominalAdapter(getApplicationContext(), nominalList, new NominalAdapter.NominalClickListener() {
            @Override
            public void onPlusClick(Integer eInteger, int position) {
                try {
                    double sum;
                    if (eInteger == 0) {
                        sum = totalDue;
                        replaceAmount = true;
                    } else if (replaceAmount) {
                        sum = eInteger;
                        replaceAmount = false;
                    } else {
                        sum = NumberUtils.parseDoubleSafe(amountFormatter.cleanNumberString(amountInput.getText().toString())) + eInteger;
                        replaceAmount = false;
                    }
                    amountInput.setText(NumberUtils.toPlainString(sum));
                    // setText from code happens while the field may be unfocused, and the field's
                    // own watcher ignores that case, so the change is shown directly here.
                    showChange(sum);
                } catch (Exception e) {
                }
            }

            @Override
            public void onMinusClick(Integer eInteger, int position) {
                try {
                    double sum;
                    if (eInteger == 0) {
                        sum = totalDue;
                        replaceAmount = true;
                    } else {
                        sum = NumberUtils.parseDoubleSafe(amountFormatter.cleanNumberString(amountInput.getText().toString())) - eInteger;
                        if (sum < 0) {
                            sum = 0;
                        }
                        replaceAmount = false;
                    }
                    amountInput.setText(NumberUtils.toPlainString(sum));
                    showChange(sum);
                } catch (Exception e) {
                }
            }
        });

        // The chips scroll horizontally in one row.
        LinearLayoutManager layoutManager = new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.HORIZONTAL, false);
        nominalRecycler.setLayoutManager(layoutManager);
        nominalRecycler.setAdapter(nominalAdapter);
    }

    // Tampilkan Metode pembayaran non tunai
    private void showNonCashDialog() {
        // The list is reloaded from findAllForSale each time the dialog opens. Cancel only closes
        // it and leaves paymentType unchanged.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.pay_non_cash);
        builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });
        ArrayList<PaymentType> objects = new ArrayList<>();
        objects.addAll(new PaymentTypeDao(getApplicationContext()).findAllForSale());
        ArrayAdapter arrayAdapter = new PaymentMethodAdapter(this, objects);

        builder.setAdapter(arrayAdapter, (dialog, which) -> onPaymentMethodSelected(arrayAdapter, dialog, which));
        builder.show();
    }

    // Tampilkan dialog konfirmasi sebelum menyimpan transaksi
    private void showPayConfirm(View view){
        // With the non-cash switch on but paymentType still "1", the user is asked to choose a
        // method and no confirmation is offered.
        if(view.getId() == R.id.btnBayar && nonCashSwitch.isChecked() && paymentType.equals("1")){
            String message = getResources().getString(R.string.choose_payment_method);
            new AlertDialog.Builder(this)
                    .setMessage(message)
                    .setNegativeButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                        }
                    })
                    .show();
        }else{
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            View customTitleView = getLayoutInflater().inflate(R.layout.dialog_confirm,null);
            TextView title = customTitleView.findViewById(R.id.tvTitle);
            TextView text = customTitleView.findViewById(R.id.tvKeterangan);
            String ket="";
            title.setCompoundDrawablesWithIntrinsicBounds(getDrawable(R.drawable.ic_cash_100_white),
                    null,
                    null,
                    null);

            builder.setView(customTitleView);
            // The budget is fixed from the field's text at the moment the dialog opens. That value
            // is what payAllItems later spends.
            amountPaid = amountFormatter.cleanNumberString(amountInput.getText().toString());
            remainingAmount = NumberUtils.parseDoubleSafe(amountPaid);

            double diff = remainingAmount - totalDue;

            boolean kurbay = false;
            // The 0.001 tolerance absorbs floating-point error. For example, a total of 100 with
            // 99.9995 entered is not treated as short.
            if(totalDue - remainingAmount > 0.001){
                kurbay = true;
            }

            // A short payment swaps in the alert icon and omits the closing question, but the pay
            // button is still offered. Confirming then spreads the smaller amount over items in
            // order.
            if(kurbay) {
                ket += getResources().getString(R.string.pay_amount_is_less) + "\n";
                title.setCompoundDrawablesWithIntrinsicBounds(getDrawable(R.drawable.alert_octagon_white),
                        null,
                        null,
                        null);
            }
            // The change line appears only when the amount is over the total by more than the
            // tolerance.
            if(diff > 0.001) {
                ket += getResources().getString(R.string.kembalian) + "  " + amountFormatter.formatNumber(diff) + "\n";
            }

            String question = getResources().getString(R.string.bayar_semua)+"?";
            builder.setNegativeButton(android.R.string.cancel, (dialog, which) -> dismissDialog(dialog, which));
            builder.setOnDismissListener(dialog -> enablePayButton(dialog));
            title.setText(getString(R.string.pembayaran));
            // The question goes after a blank line when a change line is present, or stands alone
            // when it is not.
            if(kurbay == false){
                if(!ket.equals("")) ket += "\n"+question;
                else ket += question;
            }
            text.setText(ket);
            builder.setPositiveButton(R.string.bayar2, (dialog, which) -> confirmPayment(view, dialog, which));
            builder.show();
        }
    }

    /**
     * Caches each row's text view in a holder stored as the view's tag, so recycled rows skip
     * findViewById.
     */
    public class PaymentMethodAdapter extends ArrayAdapter<PaymentType> {
        private final Context context;
        private final ArrayList<PaymentType> items;

        public PaymentMethodAdapter(Context context, ArrayList<PaymentType> items) {
            super(context, R.layout.item_dialog, items);
            this.context = context;
            this.items = items;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            PaymentType item = getItem(position);
            ItemViewHolder holder;

            if (convertView == null) {

                // inflate the layout
                convertView = LayoutInflater.from(context).inflate(R.layout.item_dialog, parent, false);
                holder = new ItemViewHolder();
                holder.text = convertView.findViewById(R.id.tvText1);

                // store the holder with the view.
                convertView.setTag(holder);
            }else{
                holder = (PaymentMethodAdapter.ItemViewHolder) convertView.getTag();
            }

            // object item based on the position
            holder.text.setText(""+items.get(position).getName());

            return convertView;
        }

        public class ItemViewHolder{
            TextView text;
        }
    }

    //Restart activity
    public void restartActivity(){
        // Reuses the launching intent, so the restarted screen gets the same id_pelanggan extra.
        // Transitions are suppressed on both sides of finish so the restart does not animate.
        Intent intent= getIntent();
        overridePendingTransition(0,0);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        finish();
        overridePendingTransition(0,0);
        startActivity(intent);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event){
        try{
            //action up sebgai pemicu
            if(event.getAction() == KeyEvent.ACTION_UP && keyPending){
                keyPending = false;
                if (event.getKeyCode()==KeyEvent.KEYCODE_G) {
                    payButton.callOnClick();
                    return true;
                }else if (event.getKeyCode()==KeyEvent.KEYCODE_Z) {
                    this.onBackPressed();
                    return true;
                }

                // Any other key released while armed is passed on normally, and the shortcut stays
                // disarmed.
                return super.dispatchKeyEvent(event);
            }
            // Ctrl ditekan: tombol berikutnya menjadi shortcut
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                if (event.getKeyCode() == KeyEvent.KEYCODE_CTRL_LEFT ||
                        event.getKeyCode() == KeyEvent.KEYCODE_CTRL_RIGHT
                ) {
                    keyPending = true;
                }
            }
        }catch(Exception e){

        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        applyLocale();

        setContentView(R.layout.pembayaran_all);

        totalText = findViewById(R.id.tvTotalTransaksi);
        amountInput = findViewById(R.id.etAmountPay);
        amountFormatText = findViewById(R.id.tvAmountPayFormat);
        nonCashSwitch = findViewById(R.id.swBayarNonTunai);
        noteInput = findViewById(R.id.etKeterangan);
        nonCashContainer = findViewById(R.id.llNonTunaiContainer);
        paymentTypeButton = findViewById(R.id.btnJenisBayar);
        payButton = findViewById(R.id.btnBayar);
        changeValueText = findViewById(R.id.tvKembalian);
        changeLabel = findViewById(R.id.lblKembalian);
        nominalRecycler = findViewById(R.id.rvNominal);

        payButton.setEnabled(true);

        setTitle(getString(R.string.bayar_semua));

        // Settings must be loaded before the non-cash check and setupNominalList, both of which
        // read it.
        settingsStore = new SettingDao(getApplicationContext());

        // menentukan apakah kolom metode pembayaran tunai/non tunai ditampilkan
        if(!settingsStore.getPayAllowNonCash().contentEquals("1")){
            nonCashSwitch.setVisibility(View.GONE);
        }

        customerRepository=new CustomerDao(this);
        transactionStore=new TransactionRepository(this);
        receiptStore=new TransaksiDetailDao(this);
        billingStore =new PaymentStore(this);
        nonCashEnabled = AppPreferences.getInstance(getApplicationContext()).canAccessAll();
        amountFormatter = new LocaleFormatter(this);

        Intent intent =getIntent();

        // The chip handlers read totalDue only when clicked, so it can be loaded after this call.
        setupNominalList();

        changeLabel.setText("");
        changeValueText.setText("");
        customerId=intent.getStringExtra("id_pelanggan");

        customer=customerRepository.findById(customerId);

        totalDue = transactionStore.getCustomerDebt(customerId);

        totalText.setText(amountFormatter.formatCurrency(totalDue));
        billItems.addAll(transactionStore.getUnpaidByCustomer(customerId));

        // When canAccessAll is true and token time index 3 is earlier than now, the switch is
        // forced visible (overriding the setting check above) and the pay button is hidden.
        if(nonCashEnabled == true && SecurePrefs.getInstance(getApplicationContext()).getTokenTimeByIndex(3) < DateRanges.nowSeconds()){
            nonCashSwitch.setVisibility(View.VISIBLE);
            payButton.setVisibility(View.GONE);
        }
        nonCashContainer.setVisibility(View.GONE);

        nonCashSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> onNonCashToggled(buttonView, isChecked));

        paymentTypeButton.setOnClickListener(v -> onPaymentTypeClick(v));

        totalText.setOnClickListener(v -> onTotalClick(v));

        //format
        CurrencyTextWatcher currencyTextWatcher = new CurrencyTextWatcher(getApplicationContext(), amountInput,2);
        amountInput.addTextChangedListener(currencyTextWatcher);

        amountInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
            @Override
            public void afterTextChanged(Editable s) {
                // Skips edits made by code while the field is unfocused, such as chip taps and
                // prefill. Those paths update the change display themselves.
                if(!amountInput.isFocused()){
                    return;
                }
                String clean = amountFormatter.cleanNumberString(s.toString());
                // Text that is not numeric after cleaning blanks the change display instead of
                // showing a stale value.
                if(NumberUtils.isNumeric(clean)){
                    double currentValue  = NumberUtils.parseDoubleSafe(clean);
                    showChange(currentValue);
                }else{
                    changeValueText.setText("");
                    changeLabel.setText("");
                }
            }
        });

        // Prefills the exact debt so that pressing pay straight away settles everything with no
        // change.
        amountInput.setText(amountFormatter.formatDecimal(totalDue));

        payButton.setOnClickListener(v -> onPayClick(v));

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_setting_only, menu);
        // The settings entry is hidden unless the user is an admin ("1").
        if (!AppPreferences.getInstance(getApplicationContext()).loadUser().getIsAdmin().equals("1")) {
            menu.findItem(R.id.action_setting).setVisible(false);
        }
        // The up arrow is handled in onOptionsItemSelected as a back press.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The settings screen is launched through resultLauncher, so returning from it restarts
        // this activity with fresh settings.
        if(id == android.R.id.home){
            onBackPressed();
        } else if (id == R.id.action_setting) {
            Intent Intent = new Intent(VByrAll.this , PaymentSettingActivity.class);
            resultLauncher.launch(Intent);
        }

        return super.onOptionsItemSelected(item);
    }
}
