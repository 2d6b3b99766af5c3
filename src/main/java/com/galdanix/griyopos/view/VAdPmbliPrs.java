/*
 * Shows a stored purchase for review and lets the user either record a payment against it or
 * commit it to the books. onCreate loads the purchase named by the "id_pembelian" intent extra,
 * looks up its supplier, fills the summary views and turns the purchase's reference JSON into the
 * item list shown in the RecyclerView. The pay dialog rewrites the paid amount and cash flag
 * through updateCashPaid. The process dialog calls savePembelian, which writes per-item stock
 * rows, an expense and cash-flow entry for any paid amount and a debt for any unpaid remainder,
 * then marks the purchase processed and returns RESULT_OK. The status field is set once in
 * onCreate and gates both the pay button and item stock recording.
 */
package com.galdanix.griyopos.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.galdanix.griyopos.R;
import app.adapter.ItemBeliAdapter;
import app.dao.CashFlowDao;
import app.dao.DebtDao;
import app.dao.ExpenseDao;
import app.dao.ItemDao;
import dao.SettingDao;
import app.dao.PurchaseStore;
import app.dao.StockDao;
import app.dao.StockStore;
import app.dao.SupplierDao;
import app.prefs.AppPreferences;
import app.prefs.SecurePrefs;
import app.util.AesCipher;
import app.util.CurrencyTextWatcher;
import app.util.KeyboardUtils;
import app.util.LocaleFormatter;
import app.util.NumberUtils;
import com.galdanix.griyopos.model.CashFlow;
import com.galdanix.griyopos.model.Debt;
import com.galdanix.griyopos.model.ExpenseBill;
import com.galdanix.griyopos.model.Item;
import com.galdanix.griyopos.model.ItemBeli;
import com.galdanix.griyopos.model.MaterialStock;
import com.galdanix.griyopos.model.Purchase2;
import com.galdanix.griyopos.model.StockPurchase;
import com.galdanix.griyopos.model.Supplier;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class VAdPmbliPrs extends AppCompatActivity {

    TextView tanggalTxtV;
    TextView pemasokTxtV;
    TextView keteranganTxtV;
    TextView totalTxtV;
    TextView terbayarTxtV;
    TextView hutangTxtV;
    TextView stsTxtV;
    Button bayarBtn;
    Button prosesBtn;
    RecyclerView listItemRcVw;
    ItemBeliAdapter aItem;

    /**
     * Holds the items parsed from the purchase reference; it starts empty and is replaced by the
     * Gson result, which is checked for null before the adapter is built.
     */
    List<ItemBeli> items = new ArrayList<>();
    Purchase2 pembelian;
    Supplier supplier;
    PurchaseStore pembelianDao;
    LocaleFormatter localeFormatter;
    private SettingDao itemDao;
    /**
     * Is 1 normally and 3 when the token check in onCreate fails while the local preference is
     * enabled; any value at or above statusLimit hides the pay button and stops item stock rows
     * being written in savePembelian.
     */
    private int status;
    private int statusLimit = 2;
    public AesCipher cipher;

    String idPembelian = "";
    String tanggal = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Runs before setContentView so the layout and every getString call use the language
        // chosen in preferences.
        applyLocale();

        setContentView(R.layout.pembelian_proses);

        tanggalTxtV = findViewById(R.id.tvTgl);
        pemasokTxtV = findViewById(R.id.tvPemasok);
        keteranganTxtV = findViewById(R.id.tvKeterangan);
        totalTxtV = findViewById(R.id.tvTotal);
        terbayarTxtV = findViewById(R.id.tvDibayar);
        hutangTxtV = findViewById(R.id.tvUtang);
        stsTxtV = findViewById(R.id.tvTunaiNonTunai);
        bayarBtn = findViewById(R.id.btnBayar);
        prosesBtn = findViewById(R.id.btnProses);
        listItemRcVw = findViewById(R.id.rvListItem);
        setTitle(getString(R.string.proses));
        pembelianDao = new PurchaseStore(this);
        itemDao = new SettingDao(getApplicationContext());
        localeFormatter = new LocaleFormatter(getApplicationContext());

        // Any failure here, such as a missing purchase or supplier, is only logged, so the views
        // keep their layout defaults and items may stay the empty list.
        try {
            idPembelian = getIntent().getStringExtra("id_pembelian");

            pembelian = pembelianDao.findById(idPembelian);
            SupplierDao sDao = new SupplierDao(getApplicationContext());
            supplier = sDao.findById(pembelian.getIdSupplier());

            pemasokTxtV.setText(supplier.getName());

            keteranganTxtV.setText(pembelian.getDescription());
            if(NumberUtils.isEmpty(pembelian.getDescription())){
                keteranganTxtV.setVisibility(View.GONE);
            }
            tanggal = pembelian.getCreatedDate();
            tanggalTxtV.setText(localeFormatter.parseLocalDate(tanggal));
            // Total is shown as currency, while paid and remainder are plain numbers; e.g. total
            // "150000" and paid "50000" show a remainder of 100000.
            totalTxtV.setText(localeFormatter.formatCurrency(NumberUtils.parseDoubleSafe(pembelian.getTotal())));
            terbayarTxtV.setText(localeFormatter.formatNumber(NumberUtils.parseDoubleSafe(pembelian.getPaid())));
            hutangTxtV.setText(localeFormatter.formatNumber(NumberUtils.parseDoubleSafe(pembelian.getTotal()) - NumberUtils.parseDoubleSafe(pembelian.getPaid())));

            // Only the string "1" counts as cash; any other value is shown as non-cash.
            if(pembelian.getIsCashFlow().equals("1")){
                stsTxtV.setText(getString(R.string.cash));
            }else{
                stsTxtV.setText(getString(R.string.non_cash));
            }

            Gson serializer = new Gson();
            TypeToken<List<ItemBeli>> typeToken = new TypeToken<List<ItemBeli>>() {};
            // Gson returns null for a null or empty reference, which is why items is checked again
            // below.
            items = serializer.fromJson(pembelian.getReference(), typeToken.getType());

        }catch (Exception e){
            Log.e("err",e.getMessage());
        }

        // Status starts at 1, and any exception in this block leaves it there; for example, a
        // token shorter than three characters makes substring throw and skips the check.
        try {
            status = 1;
            cipher = AesCipher.create(
                    SecurePrefs.getInstance(getApplicationContext()).getFieldP(),
                    SecurePrefs.getInstance(getApplicationContext()).getFieldS(),
                    new byte[16]
            );
            String token = SecurePrefs.getInstance(getApplicationContext()).getTokenSiji();
            // The value read back through the cipher is compared with the first three characters
            // of the stored token.
            String salt = AppPreferences.getInstance(getApplicationContext()).getCachedValue(
                    cipher,
                    "28/MzU35CmgSk29ip4w8ag=="
            );

            // a token that doesn't match the stored value limits what can be recorded
            if(!token.substring(0,3).equals(salt)){
                // A mismatch alone does not change status; only with this preference enabled does
                // status become 3, which reaches statusLimit 2.
                if(AppPreferences.getInstance(getApplicationContext()).isLocalGepaEnabled()) {
                    status = 3;
                }
            }
        }catch (Exception ignored){
        }

        if(items == null){
            items = new ArrayList<>();
        }

        prosesBtn.setOnClickListener(this::onProsesClick);
        bayarBtn.setOnClickListener(this::onBayarClick);

        aItem = new ItemBeliAdapter(
                getApplicationContext(),
                items,
                itemDao,
                new ItemBeliAdapter.ItemBeliClickListener() {
                    @Override
                    public void onItemClick(ItemBeli item, int position) {
                        // KLIK DATA
                    }
                });

        RecyclerView.LayoutManager lm = new LinearLayoutManager(getApplicationContext());
        listItemRcVw.setLayoutManager(lm);
        listItemRcVw.setAdapter(aItem);
        listItemRcVw.addItemDecoration(new DividerItemDecoration(getApplicationContext(), DividerItemDecoration.VERTICAL));
        aItem.notifyDataSetChanged();

        // Only the pay button is hidden; processing stays available, and savePembelian then skips
        // item stock rows for the same reason.
        if(status >= statusLimit){
            bayarBtn.setVisibility(View.GONE);
        }
    }

    @SuppressLint("RestrictedApi")
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // No menu is inflated; returning true only makes the up arrow in the action bar active.
        getSupportActionBar().setDisplayShowHomeEnabled( true );
        getSupportActionBar().setDisplayHomeAsUpEnabled( true );

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch(item.getItemId()){

            // The up arrow behaves like the back button.
            case android.R.id.home:
                onBackPressed();
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    private void onProsesClick(View v) {
        showProsesDialog();
    }

    private void onBayarClick(View v) {
        showBayarDialog();
    }

    /**
     * Reuses the payment layout with the amount field and cash row hidden, leaving a plain
     * confirmation. When paid is below total, it shows the paid amount so the user sees that the
     * remainder will become debt.
     */
    private void showProsesDialog() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);

        View view = getLayoutInflater().inflate(R.layout.dialog_bayar_pembelian, null);
        TextView tvTitle = (TextView) view.findViewById( R.id.tvTitle);
        TextInputLayout tilPrice = (TextInputLayout) view.findViewById( R.id.tilPrice);
        EditText etPrice = (EditText) view.findViewById( R.id.etPrice);
        LinearLayout llTunai = (LinearLayout) view.findViewById( R.id.llTunai);
        llTunai.setVisibility(View.GONE);
        tilPrice.setVisibility(View.GONE);
        etPrice.setVisibility(View.GONE);
        tvTitle.setCompoundDrawablesWithIntrinsicBounds(
                getDrawable(R.drawable.ic_cash_100_white), null, null, null);
        tvTitle.setText(getString(R.string.proses));

        if(NumberUtils.parseDoubleSafe(pembelian.getPaid()) < NumberUtils.parseDoubleSafe(pembelian.getTotal())){
            TextView textView2 = (TextView) view.findViewById( R.id.tvKeteranganBayar);
            textView2.setVisibility(View.VISIBLE);
            textView2.setText(getString(R.string.dibayar)+": "+
                    localeFormatter.formatCurrency(
                            NumberUtils.parseDoubleSafe(pembelian.getPaid())
                    ));
        }

        builder.setNegativeButton( android.R.string.cancel, null );
        // OK leads to savePembelian, which ends the activity on its own.
        builder.setPositiveButton(android.R.string.ok, this::confirmProses );
        builder.setView(view);
        builder.show();
    }

    /**
     * Builds the payment editor on the shared dialog layout, with the cash checkbox preset from
     * the stored flag and a live shortfall readout under the amount.
     */
    private void showBayarDialog() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);

        View view = getLayoutInflater().inflate(R.layout.dialog_bayar_pembelian, null);

        TextView tvTitle = (TextView) view.findViewById( R.id.tvTitle);
        TextView tvKet = (TextView) view.findViewById( R.id.tvKeterangan);
        TextView tvKurang = (TextView) view.findViewById( R.id.tvKurang);
        TextView tvLabelKurang = (TextView) view.findViewById( R.id.tvLabelKurang);
        TextView tvOK = (TextView) view.findViewById( R.id.tvOK);
        TextView tvReset = (TextView) view.findViewById( R.id.tvReset);
        tvKet.setVisibility(View.GONE);
        EditText etPrice = (EditText) view.findViewById( R.id.etPrice);
        tvTitle.setCompoundDrawablesWithIntrinsicBounds(
                getDrawable(R.drawable.archive_arrow_down_white), null, null, null);
        tvTitle.setText(getString(R.string.pembayaran));
        CheckBox chkTunai = (CheckBox) view.findViewById( R.id.chkTunai);
        chkTunai.setChecked( pembelian.getIsCashFlow().equals("1"));
        // The currency watcher formats the typed text, and the second watcher recomputes the
        // shortfall from the cleaned number. E.g. total 150000 with 100000 typed shows 50000,
        // while 150000 or more hides both the label and the value.
        etPrice.addTextChangedListener(new CurrencyTextWatcher(getApplicationContext(), etPrice, 2));
        etPrice.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                double dibayar = NumberUtils.parseDoubleSafe(localeFormatter.cleanNumberString(s.toString()));
                double utang = NumberUtils.parseDoubleSafe(pembelian.getTotal()) - dibayar;
                tvKurang.setText(localeFormatter.formatNumber(utang));
                int vis = View.VISIBLE;
                if(utang <= 0){
                    vis = View.GONE;
                }
                tvKurang.setVisibility(vis);
                tvLabelKurang.setVisibility(vis);
            }
        });
        tvOK.setOnClickListener((v)->{fillFullPayment(etPrice,v);});
        tvReset.setOnClickListener((v)->{clearPayment(etPrice,v);});
        // Set after both watchers are attached, so the stored paid amount is formatted and the
        // shortfall appears as soon as the dialog opens.
        etPrice.setText(pembelian.getPaid());
        builder.setNegativeButton( android.R.string.cancel, (d,w)->{cancelBayar(etPrice,d,w);} );
        builder.setPositiveButton(android.R.string.ok, (d,w)->{confirmBayar(etPrice,chkTunai,d,w);} );
        builder.setView(view);
        builder.show();
    }

    /**
     * Fills in the full total, which drives the shortfall to zero and hides it.
     */
    private void fillFullPayment(EditText et, View v) {
        et.setText(localeFormatter.formatNumberString(pembelian.getTotal()));
    }

    private static void clearPayment(EditText et, View v) {
        et.setText("0");
    }
    /**
     * Hides the keyboard before dismissing so it does not stay open over the activity.
     */
    private void cancelBayar(EditText etInputBayar,DialogInterface dialog, int which) {
        KeyboardUtils.hideKeyboard(this.getApplicationContext(), etInputBayar);
        dialog.dismiss();
    }

    /**
     * Reads the typed amount, treating an empty field as "0". An overpayment is clamped to the
     * total: 200000 typed against a total of 150000 leaves a remainder of 0 and stores the total
     * string "150000" as paid. The summary views, the cash flag and the stored record are then
     * updated. An exception skips the remaining steps, but the dialog is still dismissed.
     */
    private void confirmBayar(EditText etInputBayar,CheckBox checkBox,DialogInterface dialog, int which) {
        try {
            String inputString = "0";
            double inputdouble = 0;
            if(!NumberUtils.isEmpty(etInputBayar.getText().toString())){
                inputString = etInputBayar.getText().toString();
            }
            inputString = localeFormatter.cleanNumberString(inputString);
            inputdouble = NumberUtils.parseDoubleSafe(inputString);
            double utangkembalian = NumberUtils.parseDoubleSafe(pembelian.getTotal()) - inputdouble;
            if(utangkembalian < 0){
                utangkembalian = 0;
                inputString = pembelian.getTotal();
            }
            terbayarTxtV.setText(
                    localeFormatter.formatNumber(NumberUtils.parseDoubleSafe(inputString))
            );
            hutangTxtV.setText(
                    localeFormatter.formatNumber(utangkembalian)
            );
            if(checkBox.isChecked()) {
                pembelian.setIsCashFlow("1");
            }else{
                pembelian.setIsCashFlow("0");
            }
            pembelian.setPaid(inputString);
            // Persists the new paid amount and cash flag to the purchase record, so a later
            // processing step reads these values.
            pembelianDao.updateCashPaid(pembelian);
            if(pembelian.getIsCashFlow().equals("1")) {
                stsTxtV.setText(getString(R.string.cash));
            }else{
                stsTxtV.setText(getString(R.string.non_cash));
            }
            KeyboardUtils.hideKeyboard(this.getApplicationContext(), etInputBayar);
        }catch (Exception e){}
        dialog.dismiss();
    }

    private void confirmProses(DialogInterface dialog, int which) {
        savePembelian();
        dialog.dismiss();
    }

    /**
     * Commits the purchase. Items whose jenis is "1" get a stock-purchase row, written only while
     * status is below statusLimit, and always get their sale and base prices updated. Every other
     * kind gets a material-stock row. A paid amount then becomes an expense plus a cash-flow
     * entry, and any unpaid remainder becomes a debt, before the purchase is marked processed.
     */
    private void savePembelian() {
        StockStore sDao = new StockStore(getApplicationContext());
        StockDao msDao = new StockDao(getApplicationContext());
        ItemDao iDao = new ItemDao(getApplicationContext());

        double total = 0;
        double biayakirim = 0;
        for (int j = 0; j < items.size(); j++) {
            ItemBeli itemb = items.get(j);
            total += NumberUtils.parseDoubleSafe(itemb.getHarga_beli_total());
            biayakirim += NumberUtils.parseDoubleSafe(itemb.getDelivery());
            if(itemb.getJenis().equals("1")) {
                StockPurchase s = new StockPurchase();
                s.setItemId(itemb.getId_item());
                s.setPurchaseId(pembelian.getIdPurchase());
                s.setPurchaseDate(pembelian.getCreatedDate());
                s.setBuyPrice(itemb.getHarga_beli());
                s.setStock(itemb.getJumlah());
                s.setSupplierId(pembelian.getIdSupplier());
                s.setNote(getString(R.string.pembelian));
                s.setExpiryDate(itemb.getKedaluwarsa());
                if(status < statusLimit) {
                    sDao.insertItem(s); // rekam stok item
                }
                Item item = new Item();
                item.setId_item(itemb.getId_item());
                item.setHarga(itemb.getHarga_jual());
                item.setHarga_dasar(itemb.getHarga_beli());
                // Price updates run whatever the status, so hidden-status runs still change item
                // prices.
                iDao.updatePrice(item);
                iDao.updateBasePrice(item);
            }else{//rekam bahan baku
                MaterialStock s = new MaterialStock();
                s.setMaterialId(itemb.getId_item());
                s.setPurchaseId(pembelian.getIdPurchase());
                s.setPurchaseDate(pembelian.getCreatedDate());
                s.setBuyPrice(itemb.getHarga_beli());
                s.setStock(itemb.getJumlah());
                s.setSupplierId(pembelian.getIdSupplier());
                s.setNote(getString(R.string.pembelian));
                s.setExpiryDate(itemb.getKedaluwarsa());
                msDao.insertStock(s); // rekam stok bahan baku
            }
        }
        // Writes an expense only when something was paid; a purchase with nothing paid records
        // only a debt.
        if(NumberUtils.parseDoubleSafe(pembelian.getPaid()) > 0) {
            ExpenseDao pDao = new ExpenseDao(getApplicationContext());
            ExpenseBill p = new ExpenseBill();
            p.setCost(pembelian.getPaid());
            p.setPurchaseId(pembelian.getIdPurchase());
            // "0" for the expense item marks this expense as coming from a purchase rather than
            // from an expense category.
            p.setExpenseItemId("0");
            p.setDescription(pembelian.getDescription());
            p.setBillDate(pembelian.getCreatedDate());
            p.setIsCashFund(pembelian.getIsCashFlow());
            p.setSupplierId(pembelian.getIdSupplier());
            pDao.insertExpense(p);

            // Reads the highest expense id right after the insert, so the cash-flow entry is
            // linked to the expense just written.
            String pengeluaranId = pDao.maxId();

            CashFlowDao ck = new CashFlowDao(getApplicationContext());

            CashFlow c = new CashFlow();
            c.setExpenseId(pengeluaranId);
            c.setInOut("out");
            // The paid amount goes wholly into the cash or the non-cash column, chosen by the
            // flag; the other column gets "0".
            if (pembelian.getIsCashFlow().equals("1")) {
                c.setTunai(pembelian.getPaid());
                c.setNonTunai("0");
            } else {
                c.setTunai("0");
                c.setNonTunai(pembelian.getPaid());
            }
            ck.insertCashFlow(c);
        }

        // hutang
        double hutang = NumberUtils.parseDoubleSafe(pembelian.getTotal()) - NumberUtils.parseDoubleSafe(pembelian.getPaid());
        // A debt is written only for a positive remainder, stored through Double.toString; e.g.
        // total 150000 and paid 50000 give "50000.0".
        if( hutang > 0) {
            Debt d = new Debt();
            // Uses the supplier loaded in onCreate rather than the purchase's own supplier id
            // field.
            d.setIdSupplier(supplier.getIdSupplier());
            d.setIdPurchase(pembelian.getIdPurchase());
            d.setDebt(Double.toString(hutang));
            d.setDescription(pembelian.getDescription());
            d.setCreatedDate(pembelian.getCreatedDate());
            DebtDao hDao = new DebtDao(getApplicationContext());
            hDao.insertDebt(d);
        }

        // Marked processed only after every stock, expense and debt write above has run.
        pembelian.setIsProcessed("1");
        pembelianDao.markProcessed(pembelian);

        setResult( RESULT_OK, null );
        finish();
    }

    /**
     * Sets the JVM default locale from the stored language and updates both the activity and the
     * application resources, so text loaded through either context follows the chosen language.
     */
    private void applyLocale(){
        String lang = AppPreferences.getInstance(this.getApplicationContext()).getLang();
        Configuration config = getResources().getConfiguration();
        Locale locale = new Locale(lang);
        Locale.setDefault(locale);
        config.locale = locale;
        getResources().updateConfiguration(config, getResources().getDisplayMetrics());
        Context context = getApplicationContext();
        Resources resources = context.getResources();
        resources.updateConfiguration(config, resources.getDisplayMetrics());
    }
}
