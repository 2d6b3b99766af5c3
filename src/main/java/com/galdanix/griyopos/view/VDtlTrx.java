/*
 * Shows one sales transaction and lets staff change it. onCreate runs loadTransaction, which reads
 * the transaction record, its detail rows and its payments from the DAOs, fills the views and sets
 * shared flags such as hasBalance, transactionTotal and statusCode. Settings and user permissions
 * then decide which rows, links and menu actions are visible. User actions go through dialogs, a
 * reusable bottom sheet and launched activities, and each writes through TransactionRepository or
 * another DAO. Most of them then call setResult(RESULT_OK) and restartActivity, so the screen is
 * rebuilt from the database instead of patching views in place. Date and time pickers share
 * selectedDate, pickedHour and pickedMinute with the dialogs that save them.
 */
package com.galdanix.griyopos.view;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.chip.Chip;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.galdanix.griyopos.model.Payment;
import com.galdanix.griyopos.model.Pelanggan;
import com.galdanix.griyopos.model.PointLog;
import com.galdanix.griyopos.model.StatusColor;
import com.galdanix.griyopos.model.StockVarian;
import com.galdanix.griyopos.model.Technician;
import com.galdanix.griyopos.model.TechnicianAssignment;
import com.galdanix.griyopos.model.TransaksiDetail;
import com.galdanix.griyopos.model.TransactionRecord;
import com.galdanix.griyopos.model.User;
import com.galdanix.griyopos.model.UserPermission;

import app.adapter.PaymentAdapter;
import app.adapter.TransactionDetailAdapter;
import app.dao.CashFlowDao;
import app.dao.CustomerDao;
import app.dao.TransaksiReturDao;
import dao.SettingDao;
import app.dao.PaymentStore;
import app.dao.PointLogDao;
import app.dao.StockDao;
import app.dao.StockStore;
import app.dao.TransactionRepository;
import app.dao.TransaksiDetailDao;
import app.dao.TransaksiTeknisiDao;
import app.dao.UserDao;
import app.prefs.AppPreferences;
import app.prefs.DiscountCalculator;
import app.prefs.SecurePrefs;
import app.prefs.StoragePaths;
import app.util.CurrencyTextWatcher;
import app.util.DateRanges;
import app.util.DrawableColor;
import app.util.KeyboardUtils;
import app.util.LocaleFormatter;
import app.util.NumberUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

/**
 * One activity instance shows exactly one transaction id. Moving to another id, or saving any
 * change, finishes this instance and starts a fresh one through restartActivity or reloadWithId,
 * so fields are never reset by hand between transactions.
 */
public class VDtlTrx extends AppCompatActivity {
    /**
     * Replaced with a new list inside loadTransaction, so detailAdapter has to be built after
     * loadTransaction runs or it would keep the empty list created here.
     */
    List<TransaksiDetail> details = new ArrayList<>();
    /**
     * Like details, this is reassigned in loadTransaction, and paymentAdapter is built afterwards
     * so it receives the loaded list.
     */
    List<Payment> payments = new ArrayList<>();
    /**
     * Stays null until loadTransaction assigns it. onCreate reads it directly right after the
     * load, and almost every click handler checks its cancel flag before acting.
     */
    TransactionRecord transaction;
    /**
     * Comes from the "id_transaksi" intent extra, with "x" used when that extra is empty.
     * previousTransaction and nextTransaction parse it with Integer.parseInt, so paging needs a
     * numeric id.
     */
    String transactionId = "";
    String customerId = "";
    String statusCode = "";
    /**
     * Written by the date pickers in the pattern their caller passes in: "yyyy-MM-dd" for the
     * transaction or payment date, and "yyyy-MM-dd HH:mm" for the finish date. The save handlers
     * read it back.
     */
    String selectedDate = "";
    /**
     * Holds "1" to "4" after a status chip is tapped. showStatusDialog resets it to "" each time
     * the dialog opens.
     */
    String selectedChipStatus = "";
    /**
     * The after-payment session value from AppPreferences. Only the exact value "1" triggers the
     * automatic receipt at the end of onCreate.
     */
    String autoPrintMode = "";
    /**
     * Together with pickedMinute, this is set by showTimePickerFor. Only showFinishDateDialog
     * resets both to 0, so the transaction-date dialog reuses whatever an earlier picker in this
     * instance left here.
     */
    int pickedHour = 0;
    int pickedMinute = 0;
    /**
     * Set to true in loadTransaction when the transaction is not fully paid or has no detail rows.
     * It gates the edit, discount, tax and delivery actions. It is false for the
     * deleted-transaction placeholder.
     */
    boolean hasBalance = false;
    /**
     * True when the caller supplied any "from_list_trx" extra. In that case the receipt screen is
     * asked to go back home afterwards.
     */
    boolean fromList = false;
    double capital;
    /**
     * The item subtotal from TransactionRepository.getTransactionTotal. It is shown as the
     * subtotal and also sent to the discount screen as the base amount.
     */
    double transactionTotal = 0;
    /**
     * Read from AppPreferences.canAccessAll before loadTransaction runs, because loadTransaction
     * uses it to hide the transaction code and, under a time check, the subtotal and total
     * amounts.
     */
    private boolean hasFullAccess = false;
    /**
     * True when SecurePrefs holds a non-empty token under the key used in onCreate.
     * loadTransaction reads it to drop the first detail row.
     */
    private boolean isTrial = false;
    /**
     * Set when a Ctrl key goes down and cleared on the next key-up of any key, so a shortcut only
     * fires when its letter is released while this flag is still set.
     */
    private boolean ctrlPressed = false;
    private boolean pendingFlag = false;
    /**
     * Like allowCancel and allowExtra, this starts true and is cleared in onCreate only for
     * non-admin users whose stored permission value is not exactly "1".
     */
    private boolean allowReturn = true;
    private boolean allowCancel = true;
    private boolean allowExtra = true;

    /**
     * Built and inflated once in onCreate and shown again on every open. showMoreDetailSheet
     * re-applies visibility and listeners each time it opens the sheet.
     */
    BottomSheetDialog moreSheet;
    View moreView;
    TransactionDetailAdapter detailAdapter;
    PaymentAdapter paymentAdapter;
    TransactionRepository transactionDb;
    PaymentStore paymentDb;
    SettingDao settingsDb;
    CustomerDao pointDb;
    App app;
    private LocaleFormatter formatter;

    TextView note2Text;
    TextView discountNoteText;
    TextView deadlineText;
    TextView leftText;
    TextView rightText;
    TextView paidText;
    TextView remainingText;
    TextView editNoteText;
    TextView cashierText;
    TextView statusText;
    TextView customerNameText;
    TextView orderNoteText;
    TextView internalNoteText;
    TextView noteText;
    TextView queueNumberText;
    TextView paymentDetailText;
    TextView transactionIdText;
    TextView transactionCodeText;
    TextView dateText;
    TextView subtotalText;
    TextView deliveryText;
    TextView taxText;
    TextView totalTopText;
    TextView vatText;
    TextView newItemText;
    TextView editDiscountText;
    TextView editTaxText;
    TextView editDeliveryText;
    TextView totalText;
    TextView discountText;
    TextView profitText;
    TextView adminFeeText;
    TextView optionText;
    TextView tableText;
    TextView technicianText;
    TextView pointText;
    TextView recalculateProfitText;

    RecyclerView detailRecycler;
    RecyclerView paymentRecycler;

    LinearLayout orderNoteLayout;
    LinearLayout internalNoteLayout;
    LinearLayout summaryLayout;
    LinearLayout deliveryTaxLayout;
    LinearLayout extraDiscountLayout;
    LinearLayout taxLayout;
    LinearLayout totalLayout;
    LinearLayout queueLayout;
    LinearLayout deliveryLayout;
    LinearLayout subtotalLayout;
    LinearLayout adminFeeLayout;
    LinearLayout navLayout;
    LinearLayout technicianLayout;
    LinearLayout pointLayout;
    LinearLayout tableLayout;
    View subtotalLine;

    ConstraintLayout dataContainer;
    NestedScrollView mainScrollView;
    ProgressDialog progressDialog;
    private View freeVideoView;
    private TextView timerText;
    private MaterialButton watchVideoButton;
    private TextView videoLongText;

    /**
     * Every launcher is registered while the activity's fields are initialised, which is before
     * onStart as the Activity Result API requires. Both this launcher and editLauncher simply
     * reload the screen, whatever result comes back.
     */
    ActivityResultLauncher<Intent> customerLauncher =
            registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> handleLauncherDone(result));
    ActivityResultLauncher<Intent> editLauncher =
            registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> handleLauncherDone(result));
    /**
     * The payment result handler ignores the result code, so the screen reloads even when the
     * payment screen was backed out of.
     */
    ActivityResultLauncher<Intent> paymentLauncher =
            registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> onPaymentResult(result));
    ActivityResultLauncher<Intent> returnLauncher =
            registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> onSalesReturnResult(result));
    ActivityResultLauncher<Intent> discountLauncher =
            registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> onDiscountResult(result));
    ActivityResultLauncher<Intent> customerPickLauncher =
            registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> onCustomerPicked(result));
    ActivityResultLauncher<Intent> technicianLauncher =
            registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> onTechnicianPicked(result));

    /**
     * Reloads with RESULT_OK after any return from the payment screen, so the caller refreshes
     * too.
     */
    void onPaymentResult(ActivityResult result) {
        setResult(RESULT_OK);
        restartActivity(1002);
    }

    /**
     * Only a successful return is confirmed with a toast and a reload. A cancelled return screen
     * leaves this screen as it was.
     */
    void onSalesReturnResult(ActivityResult result) {
        if (result.getResultCode() == RESULT_OK) {
            Toast.makeText(this, getString(com.galdanix.griyopos.R.string.sales_return_ok), Toast.LENGTH_SHORT).show();
            setResult(RESULT_OK);
            restartActivity(0);
        }
    }

    @Override
    @SuppressLint({"ClickableViewAccessibility", "InflateParams"})
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // The locale is applied before setContentView so that the inflated layout and the
        // getString calls in this method use the chosen language.
        applyLocale();
        // Clears the transaction id that onWatchVideo stores before leaving, so that marker does
        // not outlive the next opening of this screen.
        AppPreferences.getInstance(getApplicationContext()).clearSessionToVidIdTrx();
        setContentView(com.galdanix.griyopos.R.layout.transaksi_detail);
        app = (App)getApplication();

        dataContainer = findViewById(com.galdanix.griyopos.R.id.clDataContainer);
        mainScrollView = findViewById(com.galdanix.griyopos.R.id.nsvMain);
        statusText = findViewById(com.galdanix.griyopos.R.id.tvCurrentStatus);
        editNoteText = findViewById(com.galdanix.griyopos.R.id.tvEditNote);
        cashierText = findViewById(com.galdanix.griyopos.R.id.tvKasir);
        summaryLayout = findViewById(com.galdanix.griyopos.R.id.llSummary);
        internalNoteLayout = findViewById(com.galdanix.griyopos.R.id.llCatatanInternal);
        orderNoteLayout = findViewById(com.galdanix.griyopos.R.id.llCatatanOrder);
        deliveryLayout = findViewById(com.galdanix.griyopos.R.id.llDelivery);
        deliveryTaxLayout = findViewById(com.galdanix.griyopos.R.id.llDeliveryDiscTax);
        extraDiscountLayout = findViewById(com.galdanix.griyopos.R.id.llDiskonEkstra);
        taxLayout = findViewById(com.galdanix.griyopos.R.id.llPajak);
        subtotalLayout = findViewById(com.galdanix.griyopos.R.id.llSubtotal);
        totalLayout = findViewById(com.galdanix.griyopos.R.id.llTotal);
        tableLayout = findViewById(com.galdanix.griyopos.R.id.llTable);
        navLayout = findViewById(com.galdanix.griyopos.R.id.llNav);
        technicianLayout = findViewById(com.galdanix.griyopos.R.id.llTeknisi);
        pointLayout = findViewById(com.galdanix.griyopos.R.id.llPoin);
        adminFeeLayout = findViewById(com.galdanix.griyopos.R.id.llAdminFee);
        queueLayout = findViewById(com.galdanix.griyopos.R.id.llQueue);
        subtotalLine = findViewById(com.galdanix.griyopos.R.id.lineSubtotal);
        technicianText = findViewById(com.galdanix.griyopos.R.id.tvTeknisi);
        optionText = findViewById(com.galdanix.griyopos.R.id.tvOpsi);
        pointText = findViewById(com.galdanix.griyopos.R.id.tvPoin);
        adminFeeText = findViewById(com.galdanix.griyopos.R.id.tvAdminFee);
        tableText = findViewById(com.galdanix.griyopos.R.id.tvTable);
        noteText = findViewById(com.galdanix.griyopos.R.id.tvNote);
        note2Text = findViewById(com.galdanix.griyopos.R.id.tvNote2);
        totalTopText = findViewById(com.galdanix.griyopos.R.id.tvTotalTop);
        transactionIdText = findViewById(com.galdanix.griyopos.R.id.tvIdTransaksi);
        transactionCodeText = findViewById(com.galdanix.griyopos.R.id.tvKodeTransaksi);
        dateText = findViewById(com.galdanix.griyopos.R.id.tvTglTransaksi);
        customerNameText = findViewById(com.galdanix.griyopos.R.id.tvNamaPelanggan);
        orderNoteText = findViewById(com.galdanix.griyopos.R.id.tvCatatanOrder);
        internalNoteText = findViewById(com.galdanix.griyopos.R.id.tvCatatanInternal);
        discountText = findViewById(com.galdanix.griyopos.R.id.tvDiskon);
        discountNoteText = findViewById(com.galdanix.griyopos.R.id.tvDiskonPlusNote);
        deadlineText = findViewById(com.galdanix.griyopos.R.id.tvDeadline);
        subtotalText = findViewById(com.galdanix.griyopos.R.id.tvSubtotal);
        deliveryText = findViewById(com.galdanix.griyopos.R.id.tvDelivery);
        taxText = findViewById(com.galdanix.griyopos.R.id.tvPajak);
        totalText = findViewById(com.galdanix.griyopos.R.id.tvTotal);
        profitText = findViewById(com.galdanix.griyopos.R.id.tvProfit);
        vatText = findViewById(com.galdanix.griyopos.R.id.tvPajakVAT);
        paidText = findViewById(com.galdanix.griyopos.R.id.tvDibayar);
        remainingText = findViewById(com.galdanix.griyopos.R.id.tvKurang);
        queueNumberText = findViewById(com.galdanix.griyopos.R.id.tvNumQueue);
        paymentDetailText = findViewById(com.galdanix.griyopos.R.id.tvDetilPembayaran);
        newItemText = findViewById(com.galdanix.griyopos.R.id.tvNewItem);
        editDiscountText = findViewById(com.galdanix.griyopos.R.id.tvEditDiskon);
        editTaxText = findViewById(com.galdanix.griyopos.R.id.tvEditPajak);
        editDeliveryText = findViewById(com.galdanix.griyopos.R.id.tvEditDelivery);
        detailRecycler = findViewById(com.galdanix.griyopos.R.id.rvDetailTrans);
        paymentRecycler = findViewById(com.galdanix.griyopos.R.id.rvPembayaran);
        leftText = findViewById(com.galdanix.griyopos.R.id.tvLeft);
        rightText = findViewById(com.galdanix.griyopos.R.id.tvRight);
        recalculateProfitText = findViewById(com.galdanix.griyopos.R.id.tvRecalculateProfit);
        // This has to be read before loadTransaction below, because that method reads
        // hasFullAccess while it fills the views.
        hasFullAccess = AppPreferences.getInstance(getApplicationContext()).canAccessAll();

        BottomNavigationView bottomNav=findViewById(com.galdanix.griyopos.R.id.bottom_navigation);
        bottomNav.setItemIconTintList(ColorStateList.valueOf(ContextCompat.getColor(getApplicationContext(), com.galdanix.griyopos.R.color.colorPrimary)));
        bottomNav.setItemTextColor(ColorStateList.valueOf(ContextCompat.getColor(getApplicationContext(), com.galdanix.griyopos.R.color.colorPrimary)));

        // The formatter and all four DAOs must exist before loadTransaction, which uses each of
        // them. Creating them after the load would throw inside its catch-all and leave the views
        // blank.
        formatter = new LocaleFormatter(getApplicationContext());
        transactionDb = new TransactionRepository(getApplicationContext());
        paymentDb = new PaymentStore(getApplicationContext());
        settingsDb = new SettingDao(getApplicationContext());
        pointDb = new CustomerDao(getApplicationContext());

        transactionId = getIntent().getStringExtra("id_transaksi");
        autoPrintMode = AppPreferences.getInstance(getApplicationContext()).getSessionAfterBayar();
        // Only the presence of the extra matters here. Its value is never read.
        if(getIntent().getStringExtra("from_list_trx") != null){
            fromList = true;
        }

        // A non-empty token under this key puts the screen in trial mode. loadTransaction then
        // drops the first detail row from the shown list.
        if(!NumberUtils.isEmpty(SecurePrefs.getInstance(getApplicationContext()).getTokenByKey("7496190485638202/QW5HD/029184321"))){
            isTrial = true;
        }

        // Each optional row is hidden first and shown only when its setting is exactly "1". Any
        // other stored value, including an empty one, keeps it hidden.
        pointLayout.setVisibility(View.GONE);
        if(settingsDb.getTrxUsePoin().equals("1")){
            pointLayout.setVisibility(View.VISIBLE);
        }
        adminFeeLayout.setVisibility(View.GONE);
        if(settingsDb.getTrxUseAdminFee().equals("1")){
            adminFeeLayout.setVisibility(View.VISIBLE);
        }
        // The admin fee row is clickable for everyone, but onAdminFeeClick returns early for
        // anyone who is not an admin.
        adminFeeLayout.setOnClickListener(v -> onAdminFeeClick(v));
        totalText.setOnLongClickListener(v -> onTotalLongClick(v));
        recalculateProfitText.setOnClickListener(v -> reloadTransaction(v));

        optionText.setVisibility(View.GONE);
        if(settingsDb.getTrxUseOption().equals("1")){
            optionText.setVisibility(View.VISIBLE);
        }
        optionText.setOnClickListener(v -> confirmOptionChange(v));

        // An empty id is swapped for "x" so that the lookup still runs. A lookup that returns a
        // record with an empty id turns into the deleted-transaction placeholder inside
        // loadTransaction.
        if (NumberUtils.isEmpty(transactionId)) { transactionId = "x"; }
        loadTransaction(transactionId);
        // transaction is set by this point only if loadTransaction got far enough to assign it.
        // The placeholder shows as id "0".
        setTitle(getString(com.galdanix.griyopos.R.string.transaction) + " #" + transaction.getTransactionId());

        // The bottom navigation bar stays visible only for an admin who also has full access.
        // Either condition failing hides it.
        if(!hasFullAccess || !AppPreferences.getInstance(getApplicationContext()).loadUser().getIsAdmin().equals("1")){
            navLayout.setVisibility(View.GONE);
        }

        // Admins skip this block and keep all three permissions. For other users the stored
        // permission JSON is parsed with Gson, and a null result falls back to a default
        // UserPermission before each flag is checked against "1".
        if(!AppPreferences.getInstance(getApplicationContext()).loadUser().getIsAdmin().equals("1")){
            UserDao userDao = new UserDao(getApplicationContext());
            User user = userDao.findById(AppPreferences.getInstance(getApplicationContext()).loadUser().getUserId());
            UserPermission userPermission = new Gson().fromJson(user.getPermission(), new TypeToken<UserPermission>(){}.getType());
            if(userPermission == null){
                userPermission = new UserPermission();
            }
            if(!userPermission.getAllow_cancel_trx().equals("1")){
                allowCancel = false;
            }
            if(!userPermission.getAllow_retur().equals("1")){
                allowReturn = false;
            }
            if(!userPermission.getAllow_extra_trx().equals("1")){
                allowExtra = false;
            }
        }

        // The adapter is created after loadTransaction so it holds the list that was loaded. Taps
        // on a row of a cancelled transaction are ignored.
        detailAdapter = new TransactionDetailAdapter(this, details, new TransactionDetailAdapter.TransactionDetailListener() {
            @Override
            public void onDetailSelected(TransaksiDetail item, int position) {
                if(transaction.getIsCancel().equals("1")){
                    return;
                }
                showDetailActions(item);
            }
        });
        // Payment rows open their detail dialog only when the transaction is not cancelled.
        // showPaymentDetail repeats that check and also checks allowCancel.
        paymentAdapter = new PaymentAdapter(this, payments, new PaymentAdapter.PaymentClickListener() {
            @Override
            public void onItemClick(Payment item, int position) {
                if(!transaction.getIsCancel().equals("1")){
                    showPaymentDetail(item);
                }
            }
        });

        LinearLayoutManager detailLayoutManager = new LinearLayoutManager(this);
        DividerItemDecoration detailDivider = new DividerItemDecoration(detailRecycler.getContext(), LinearLayoutManager.VERTICAL);
        detailRecycler.setLayoutManager(detailLayoutManager);
        detailRecycler.addItemDecoration(detailDivider);
        detailRecycler.setAdapter(detailAdapter);

        LinearLayoutManager paymentLayoutManager = new LinearLayoutManager(this);
        DividerItemDecoration paymentDivider = new DividerItemDecoration(paymentRecycler.getContext(), LinearLayoutManager.VERTICAL);
        paymentRecycler.setLayoutManager(paymentLayoutManager);
        paymentRecycler.addItemDecoration(paymentDivider);
        paymentRecycler.setAdapter(paymentAdapter);

        progressDialog = new ProgressDialog(this);
        moreSheet = new BottomSheetDialog(this);
        // Inflated with a null parent because the bottom sheet becomes the parent through
        // setContentView.
        moreView = getLayoutInflater().inflate(com.galdanix.griyopos.R.layout.dialog_more_detail_transaksi, null);
        moreSheet.setContentView(moreView);

        statusText.setOnClickListener(v -> openStatusDialog(v));
        customerNameText.setOnClickListener(v -> openCustomer(v));

        // The payments heading is hidden when there are no payments. The list itself stays visible
        // but has nothing to show.
        paymentRecycler.setVisibility(View.VISIBLE);
        if(payments.size()==0){
            paymentDetailText.setVisibility(View.GONE);
        }
        bottomNav.setOnNavigationItemSelectedListener(item -> handleBottomNav(item));

        // showStatusBadge has already run inside loadTransaction. This hides the badge again when
        // progress tracking is off or the label came out empty, whatever visibility the badge was
        // left with.
        if(!settingsDb.getTrxUseProgress().equals("1") || NumberUtils.isEmpty(statusText.getText().toString())){
            statusText.setVisibility(View.GONE);
        }

        // With tables enabled, the number is read defensively. Any exception from the getter
        // leaves "-" in place.
        if(!settingsDb.getTrxUseTable().equals("1")){
            tableLayout.setVisibility(View.GONE);
        }else{
            String table = "-";
            try{ table = transaction.getTableNumber(); }catch(Exception ex){}
            tableText.setText(table);
        }

        // Called on every open, so a Receipt.jpg left from a previous transaction is gone before
        // the receipt screen is used.
        ensureReceiptDir();
        deliveryLayout.setOnClickListener(v -> onPickDelivery(v));
        editDeliveryText.setOnClickListener(v -> onDeliveryFeeClick(v));
        newItemText.setOnClickListener(v -> onAddItem(v));

        // The three edit links start hidden. newItemText is hidden when extra items are not
        // allowed, but the unpaid-balance branch below runs after that and shows it again along
        // with discount and delivery.
        editDiscountText.setVisibility(View.GONE);
        editDeliveryText.setVisibility(View.GONE);
        editTaxText.setVisibility(View.GONE);
        if(!allowExtra){
            newItemText.setVisibility(View.GONE);
        }
        // Editing links appear only while money is still owed on a live transaction. The tax link
        // also needs the tax setting to be enabled.
        if(hasBalance && !transaction.getIsCancel().equals("1")){
            newItemText.setVisibility(View.VISIBLE);
            editDiscountText.setVisibility(View.VISIBLE);
            editDeliveryText.setVisibility(View.VISIBLE);
            if(settingsDb.getPajakGunakan().equals("1")){
                editTaxText.setVisibility(View.VISIBLE);
            }
        }
        // This check runs last, so forbidding tax removal hides the tax toggle even after the
        // block above showed it.
        if(!settingsDb.getPajakAllowRemove().equals("1")){
            editTaxText.setVisibility(View.GONE);
        }
        editDiscountText.setOnClickListener(v -> onDiscount(v));
        editTaxText.setOnClickListener(v -> onTax(v));

        // The right arrow goes to the previous, lower id and the left arrow goes to the next,
        // higher id. Both reload through reloadWithId.
        rightText.setOnClickListener(v -> previousTransaction(v));
        leftText.setOnClickListener(v -> nextTransaction(v));

        runAdmobBanner(findViewById(android.R.id.content).getRootView());

        // The automatic path after a payment needs both the session flag and either
        // print-after-payment or an enabled cash drawer that asks to open. The receipt screen
        // opens with back_home only for direct printing or the drawer. Customer totals are
        // refreshed in either case.
        if(autoPrintMode != null && autoPrintMode.equals("1")){
            boolean drawerRequested = AppPreferences.getInstance(getApplicationContext()).isCashDrawerOn() && AppPreferences.getInstance(getApplicationContext()).getNeedOpenDrawer().equals("1");
            if(AppPreferences.getInstance(getApplicationContext()).getNeedPrtAfterBayar().equals("1") || drawerRequested){
                pointDb.refreshTotals(transaction.getCustomerId());
                if(AppPreferences.getInstance(getApplicationContext()).getPrintDirect().equals("1") || drawerRequested){
                    Intent out = new Intent(getApplicationContext(), VRcpt.class);
                    out.putExtra("id_transaksi", transactionId);
                    out.putExtra("back_home", "1");
                    startActivity(out);
                }
            }
        }
    }

    /**
     * The settings item is hidden for non-admins, and the up arrow is enabled for everyone.
     */
    @SuppressLint("RestrictedApi")
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(com.galdanix.griyopos.R.menu.menu_setting_only, menu);
        if(!AppPreferences.getInstance(getApplicationContext()).loadUser().getIsAdmin().equals("1")){
            menu.findItem(com.galdanix.griyopos.R.id.action_setting).setVisible(false);
        }
        ActionBar actionBar = getSupportActionBar();
        Objects.requireNonNull(actionBar).setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        return true;
    }

    /**
     * Settings opens through customerLauncher, so coming back from settings reloads this screen.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) { onBackPressed(); }
        else if (id == com.galdanix.griyopos.R.id.action_setting) {
            Intent intent = new Intent(this, VStgTrx.class);
            customerLauncher.launch(intent);
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * A "to home" session flag makes every screen that resumes here leave with RESULT_OK, which
     * unwinds the stack back to the home screen.
     */
    @Override
    public void onResume() {
        super.onResume();
        runAdmobBanner(findViewById(android.R.id.content).getRootView());
        if(AppPreferences.getInstance(getApplicationContext()).getSessionToHome().equals("1")){
            setResult(RESULT_OK);
            onBackPressed();
        }
    }

    /**
     * Users with full access or ad access get the banner frame hidden. Everyone else gets
     * App.loadBanner. Any lookup failure is swallowed, so a layout without the banner views shows
     * nothing.
     */
    public void runAdmobBanner(View view) {
        if(hasFullAccess || AppPreferences.getInstance(getApplicationContext()).canAccessAd()){
            try{
                FrameLayout bannerFrame = view.findViewById(com.galdanix.griyopos.R.id.banner_frame); bannerFrame.setVisibility(View.GONE);
            }catch(Exception e){}
            return;
        }
        try{
            FrameLayout bannerFrame = findViewById(com.galdanix.griyopos.R.id.banner_frame);
            LinearLayout bannerBg = view.findViewById(com.galdanix.griyopos.R.id.llFrameBg);
            ((App)this.getApplication()).loadBanner(bannerFrame, bannerBg);
        }catch(Exception e){}
    }

    /**
     * The configuration is applied to both the activity's resources and the application's
     * resources, so strings loaded through either context use the same language.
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
     * Always returns false, so the bottom bar never keeps an item selected. Every action is
     * refused with a toast when the transaction is cancelled.
     */
    boolean handleBottomNav(MenuItem item) {
        String transState = transaction.getIsCancel();
        if(transState.equals("1")){
            Toast.makeText(this, com.galdanix.griyopos.R.string.transaksi_dibatalkan, Toast.LENGTH_SHORT).show();
            return false;
        }

        switch (item.getItemId()) {
            case com.galdanix.griyopos.R.id.action_more: showMoreDetailSheet(); break;
            case com.galdanix.griyopos.R.id.action_receipt:
                Intent out = new Intent(getApplicationContext(), VRcpt.class);
                out.putExtra("id_transaksi", transactionId);
                out.putExtra("langsung_print", "");
                if(fromList){
                    out.putExtra("back_home", "1");
                }
                startActivity(out);
                break;
            case com.galdanix.griyopos.R.id.action_delete: showCancelTrxDialog(); break;
            case com.galdanix.griyopos.R.id.action_bayar:
                // A fully paid transaction gets a toast instead of the payment screen.
                if(DiscountCalculator.isFullyPaid(getApplicationContext(), transaction)){
                    Toast.makeText(this, com.galdanix.griyopos.R.string.transaksi_lunas, Toast.LENGTH_SHORT).show();
                    break;
                }
                // The payment screen receives only what is still owed. For example, a total of
                // 150000 with 100000 already paid sends 50000 as totalTrans.
                double paymentTotal = NumberUtils.parseDoubleSafe(transaction.getTotalPrice());
                double paidAlready = paymentDb.sumByTransaction(transactionId);
                double paymentRemaining = paymentTotal - paidAlready;
                Intent payIntent = new Intent(this, VByr.class);
                payIntent.putExtra("tipeTrans", "NEXT_PAY");
                payIntent.putExtra("idTransaksi", transactionId);
                payIntent.putExtra("totalTrans", paymentRemaining);
                setResult(RESULT_OK);
                paymentLauncher.launch(payIntent);
                break;
        }
        return false;
    }

    /**
     * context is "TRX" to move the transaction date, or "BYR" to move one payment together with
     * its cash-flow entry. The cash totals are refreshed in both cases.
     */
    void applyTrxDateChange(String context, String paymentId, DialogInterface dialog, int which) {
        CashFlowDao cashFlowDao = new CashFlowDao(getApplicationContext());
        if(context.equals("TRX")){
            transactionDb.changeTransactionDate(transactionId, selectedDate, pickedHour, pickedMinute);
        }else if(context.equals("BYR")){
            paymentDb.changePaymentDate(transactionId, paymentId, selectedDate, pickedHour, pickedMinute);
            cashFlowDao.updateCashDate(transactionId, paymentId, selectedDate, pickedHour, pickedMinute);
        }
        cashFlowDao.refreshTotals();

        // The daily item recap is rebuilt for both the old creation date and the new date, so the
        // day losing the transaction and the day gaining it are both recounted. transaction still
        // holds the old date at this point, because the reload comes after.
        AppPreferences.getInstance(getApplicationContext()).clearArrDs();
        transactionDb.rebuildDailyItemRecap(transaction.getCreatedDate());
        transactionDb.rebuildDailyItemRecap(selectedDate);
        setResult(RESULT_OK);
        restartActivity(0);
        dialog.dismiss();
    }

    /**
     * Opens on the current time in 24-hour mode. The chosen values go into pickedHour and
     * pickedMinute, and the field shows them without zero padding, so 9:05 shows as "9:5".
     */
    void showTimePickerFor(EditText target, View view) {
        final Calendar c = Calendar.getInstance();
        int h = c.get(Calendar.HOUR_OF_DAY);
        int m = c.get(Calendar.MINUTE);
        TimePickerDialog timePickerDialog = new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int h, int mi) {
                pickedHour = h;
                pickedMinute = mi;
                target.setText(h + ":" + mi);
            }
        }, h, m, true);
        timePickerDialog.setTitle(com.galdanix.griyopos.R.string.time);
        timePickerDialog.show();
    }

    /**
     * Moves the transaction and, when points are enabled, its points from the old customer to the
     * new one. The points value must parse as an int.
     */
    void changeCustomer(Pelanggan selected, DialogInterface dialog, int which) {
        setResult(RESULT_OK);
        transactionDb.changeCustomer(transactionId, selected.getId_pelanggan());
        if (settingsDb.getTrxUsePoin().equals("1")) {
            pointDb.subtractPoin(transaction.getCustomerId(), Integer.parseInt(transaction.getPoints()));
            pointDb.addPoin(selected.getId_pelanggan(), Integer.parseInt(transaction.getPoints()));

            PointLogDao pointLogDb = new PointLogDao(getApplicationContext());
            PointLog log1 = new PointLog();
            log1.setCustomerId(transaction.getCustomerId());
            log1.setTransactionId(transaction.getTransactionId());
            log1.setPoints("-" + transaction.getPoints());
            log1.setFinalPoints(pointDb.getPoin(transaction.getCustomerId()));
            log1.setDescription("change customer");
            pointLogDb.insert(log1);

            PointLog log2 = new PointLog();
            log2.setCustomerId(selected.getId_pelanggan());
            log2.setTransactionId(transaction.getTransactionId());
            log2.setPoints(transaction.getPoints());
            log2.setFinalPoints(pointDb.getPoin(selected.getId_pelanggan()));
            log2.setDescription("change customer");
            pointLogDb.insert(log2);
        }
        setResult(RESULT_OK);
        restartActivity(0);
    }

    /**
     * The picker returns the chosen customer as JSON in the "result" extra. A missing extra or bad
     * JSON is swallowed, so nothing is asked or changed.
     */
    void onCustomerPicked(ActivityResult result) {
        if(result.getResultCode() != RESULT_OK){ return; }
        try {
            Intent data = result.getData();
            String picked = data.getStringExtra("result");
            Pelanggan customer = new Gson().fromJson(picked, new TypeToken<Pelanggan>(){}.getType());
            String confirmText = getResources().getString(com.galdanix.griyopos.R.string.are_you_sure_change_pelanggan);
            if(settingsDb.getTrxUsePoin().equals("1")){
                confirmText += "\n" + getString(com.galdanix.griyopos.R.string.poin_moved);
            }
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
            View dialogConfirm = getLayoutInflater().inflate(com.galdanix.griyopos.R.layout.dialog_confirm, null);
            TextView titleView = dialogConfirm.findViewById(com.galdanix.griyopos.R.id.tvTitle);
            TextView contentView = dialogConfirm.findViewById(com.galdanix.griyopos.R.id.tvKeterangan);
            titleView.setCompoundDrawablesWithIntrinsicBounds(getDrawable(com.galdanix.griyopos.R.drawable.ic_hail), null, null, null);
            titleView.setText(getString(com.galdanix.griyopos.R.string.customer));
            contentView.setText(confirmText);
            alertDialog.setView(dialogConfirm);
            alertDialog.setNegativeButton(android.R.string.cancel, null);
            alertDialog.setPositiveButton(android.R.string.ok, (dialog, which) -> changeCustomer(customer, dialog, which));
            alertDialog.show();
        } catch (Exception e) {}
    }

    /**
     * Assigns the technician parsed from the picker's JSON straight away, without a confirmation
     * step, then reloads. Parse failures are ignored silently.
     */
    void onTechnicianPicked(ActivityResult result) {
        if(result.getResultCode() != RESULT_OK){ return; }
        try {
            Intent data = result.getData();
            String picked = data.getStringExtra("result");
            Technician staff = new Gson().fromJson(picked, new TypeToken<Technician>(){}.getType());
            new TransaksiTeknisiDao(getApplicationContext()).assignStaff(transactionId, staff.getId());
            setResult(RESULT_OK);
            restartActivity(0);
        } catch (Exception e) {}
    }

    /**
     * Moving a job from status "1" to status "2" takes it out of the queue, so the remaining
     * active jobs are renumbered after the status is written.
     */
    void changeStatus(String statusCode) {
        int adjust = 0;
        if(transaction.getJobStatus().contentEquals("1") && statusCode.contentEquals("2")) { adjust = 1; }
        transactionDb.updateJobStatus(transactionId, statusCode);
        this.statusCode = statusCode;
        if(adjust == 1) { renumberActiveJobs(); }

        transactionDb.updateJobStatus(transactionId, statusCode);
        setResult(RESULT_OK);
        restartActivity(0);
    }

    /**
     * Only admins can open the admin fee dialog. Other users' clicks do nothing.
     */
    void onAdminFeeClick(View v){
        String userLevel = AppPreferences.getInstance(getApplicationContext()).loadUser().getIsAdmin();
        if(!userLevel.equals("1")){ return; }
        showAdminFeeDialog();
    }

    /**
     * Works only while a balance is owed. Removing delivery asks for confirmation first, while
     * adding it happens at once. Either way the totals are recalculated after the flag changes, so
     * the stored total includes or drops the delivery fee.
     */
    private void onDeliveryFeeClick(View v){
        if(hasBalance){
            if(transaction.getIsDelivery().equals("1")){
                String removeMsg = getResources().getString(com.galdanix.griyopos.R.string.are_you_sure_remove_delivery);
                new AlertDialog.Builder(this)
                        .setMessage(removeMsg)
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setNegativeButton(com.galdanix.griyopos.R.string.tidak, (dialog, which) -> dialog.dismiss())
                        .setPositiveButton(com.galdanix.griyopos.R.string.ya, (dialog, which) -> {
                            transactionDb.updateDeliveryFlag(transactionId, "0");
                            transactionDb.recalculateTransaction(transactionId);
                            restartActivity(0);
                            dialog.dismiss();
                        }).show();
            }else{
                transactionDb.updateDeliveryFlag(transactionId, "1");
                transactionDb.recalculateTransaction(transactionId);
                restartActivity(0);
            }
        }
    }

    /**
     * This and the next three chip handlers only recolour the chips and remember the chosen code,
     * "1" to "4". Nothing is saved until OK in showStatusDialog.
     */
    void changeQueue(List<Chip> allChips, Chip target, View view) {
        resetChipColors(allChips);
        setChipColor(target, com.galdanix.griyopos.R.color.colorAntri);
        selectedChipStatus = "1";
    }

    void changeProgress(List<Chip> allChips, Chip target, View view) {
        resetChipColors(allChips);
        setChipColor(target, com.galdanix.griyopos.R.color.colorProses);
        selectedChipStatus = "2";
    }

    void changeDone(List<Chip> allChips, Chip target, View view) {
        resetChipColors(allChips);
        setChipColor(target, com.galdanix.griyopos.R.color.colorSelesai);
        selectedChipStatus = "3";
    }

    /**
     * The "picked up" chip is recoloured with the done colour here. The initial highlight in
     * showStatusDialog uses the picked-up colour instead.
     */
    void changePicked(List<Chip> allChips, Chip target, View view) {
        resetChipColors(allChips);
        setChipColor(target, com.galdanix.griyopos.R.color.colorSelesai);
        selectedChipStatus = "4";
    }

    /**
     * Puts every chip back to the grey unselected look before one chip is highlighted.
     */
    private void resetChipColors(List<Chip> allChips) {
        for (Chip chip : allChips) {
            chip.setChipBackgroundColor(ColorStateList.valueOf(ContextCompat.getColor(getApplicationContext(), com.galdanix.griyopos.R.color.blue_grey_100)));
            chip.setTextColor(ContextCompat.getColor(getApplicationContext(), com.galdanix.griyopos.R.color.blue_grey_500));
        }
    }

    private void setChipColor(Chip chip, int colorRes) {
        chip.setChipBackgroundColor(ColorStateList.valueOf(ContextCompat.getColor(getApplicationContext(), colorRes)));
        chip.setTextColor(ContextCompat.getColor(getApplicationContext(), com.galdanix.griyopos.R.color.pure_white));
    }

    void onPickDelivery(View view) {
        if(hasBalance){
            showDeliveryFeeInputDialog();
        }
    }

    /**
     * A cancelled transaction hides the link and stops. A fully paid one asks before opening the
     * edit screen, since adding an item creates a new balance.
     */
    void onAddItem(View view) {
        String transState = transaction.getIsCancel();
        if(transState.equals("1")){
            newItemText.setVisibility(View.GONE);
            return;
        }
        boolean paidAlready = DiscountCalculator.isFullyPaid(getApplicationContext(), transaction);
        if(paidAlready){
            String addMsg = getResources().getString(com.galdanix.griyopos.R.string.transaksi_lunas_add_item);
            new AlertDialog.Builder(this)
                    .setMessage(addMsg)
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setNegativeButton(com.galdanix.griyopos.R.string.tidak, (dialog, which) -> dialog.dismiss())
                    .setPositiveButton(com.galdanix.griyopos.R.string.ya, (dialog, which) -> {
                        openEditTrx();
                    }).show();
        }else{
            openEditTrx();
        }
    }

    /**
     * Opens the discount screen in mode 2, with the item subtotal as the base and the current
     * extra discount prefilled. The result comes back through onDiscountResult.
     */
    void onDiscount(View view) {
        if(hasBalance){
            Intent discountIntent = new Intent(this, VAdDskn.class);
            discountIntent.putExtra("mode", 2);
            discountIntent.putExtra("total", transactionTotal);
            discountIntent.putExtra("diskon", NumberUtils.parseDoubleSafe(transaction.getExtraDiscount()));
            discountLauncher.launch(discountIntent);
        }
    }

    /**
     * Toggles tax on or off. A stored tax of zero is written as String.valueOf(1.0), which is
     * "1.0", and any other value is written as "0.0". recalculateTransaction then recomputes the
     * totals from that.
     */
    void onTax(View view) {
        if(hasBalance){
            double taxVal = NumberUtils.parseDoubleSafe(transaction.getTax()) == 0 ? 1 : 0;
            transactionDb.updateTax(transactionId, String.valueOf(taxVal));
            transactionDb.recalculateTransaction(transactionId);
            setResult(RESULT_OK);
            restartActivity(0);
        }
    }

    /**
     * Numbers the active jobs 1, 2, 3 and so on in the order getActiveJobs returns them. For
     * example, three jobs left in the queue get 1, 2 and 3.
     */
    void renumberActiveJobs() {
        List<TransactionRecord> activeLeft = transactionDb.getActiveJobs();
        int ord = 1;
        for (TransactionRecord job : activeLeft) {
            transactionDb.updateProgressStatus(job.getTransactionId(), ord);
            ord++;
        }
    }

    /**
     * After confirmation the payment is cancelled with "-" as its note. Both the confirm dialog
     * and the payment detail dialog are closed before the reload.
     */
    void askCancelPayment(Payment selected, AlertDialog dialogRef, View view) {
        String confirmMsg = getResources().getString(com.galdanix.griyopos.R.string.are_you_sure_cancel_payment);
        new AlertDialog.Builder(this)
                .setMessage(confirmMsg)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setNegativeButton(com.galdanix.griyopos.R.string.tidak, (dialog, which) -> dialog.dismiss())
                .setPositiveButton(com.galdanix.griyopos.R.string.ya, (dialog, which) -> {
                    paymentDb.cancelPayment(selected.getPaymentId(),"-");
                    dialog.dismiss();
                    dialogRef.dismiss();
                    setResult(RESULT_OK);
                    restartActivity(0);
                }).show();
    }

    /**
     * Payment dates can be changed with full access or date access. Other users are offered the
     * free-video dialog instead.
     */
    void changePaymentDate(AlertDialog dialogRef, Payment selected, View view) {
        dialogRef.dismiss();
        boolean allowEdit = hasFullAccess;
        if(AppPreferences.getInstance(getApplicationContext()).canAccessTgl()){
            allowEdit = true;
        }
        if(allowEdit){
            showChangeDateDialog("BYR", selected.getPaymentId());
            return;
        }
        showFreeVideoDialog();
    }

    /**
     * Nothing opens for a cancelled transaction, or when the user may not cancel. Non-admins see
     * the dialog without the change-date button.
     */
    void showPaymentDetail(Payment payment) {
        if(transaction.getIsCancel().equals("1")){
            return;
        }
        if(!allowCancel){
            return;
        }
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        View view = getLayoutInflater().inflate(com.galdanix.griyopos.R.layout.dialog_detail_pembayaran, null);
        alertDialog.setView(view);
        alertDialog.setNegativeButton(com.galdanix.griyopos.R.string.close, (dialog, which) -> dialog.dismiss());
        AlertDialog detailDialog = alertDialog.create();
        TextView title = view.findViewById(com.galdanix.griyopos.R.id.tvTitle);
        TextView noteView = view.findViewById(com.galdanix.griyopos.R.id.tvNote);
        TextView timeView = view.findViewById(com.galdanix.griyopos.R.id.tvWaktu);
        TextView typeView = view.findViewById(com.galdanix.griyopos.R.id.tvJenisBayar);
        TextView descriptionView = view.findViewById(com.galdanix.griyopos.R.id.tvKeterangan);
        TextView priceView = view.findViewById(com.galdanix.griyopos.R.id.tvHarga);
        TextView paidView = view.findViewById(com.galdanix.griyopos.R.id.tvDibayar);
        TextView balanceView = view.findViewById(com.galdanix.griyopos.R.id.tvSisa);
        MaterialButton changeDateButton = view.findViewById(com.galdanix.griyopos.R.id.btnGantiTgl);
        MaterialButton cancelButton = view.findViewById(com.galdanix.griyopos.R.id.btnCancel);
        if(!AppPreferences.getInstance(getApplicationContext()).loadUser().getIsAdmin().equals("1")){
            changeDateButton.setVisibility(View.GONE);
        }
        title.setText(getString(com.galdanix.griyopos.R.string.pembayaran));
        // The payment's createdBy value is parsed as a long epoch and shown as the payment time.
        timeView.setText(formatter.formatDateTimeEpoch(NumberUtils.parseLongSafe(payment.getCreatedBy())));
        typeView.setText(payment.getPaymentType());
        descriptionView.setText(payment.getNote());
        priceView.setText(getString(com.galdanix.griyopos.R.string.total) + " " + formatter.formatCurrency(Double.valueOf(NumberUtils.parseDoubleSafe(payment.getPrice()))));
        paidView.setText(formatter.formatCurrency(Double.valueOf(NumberUtils.parseDoubleSafe(payment.getPaid()))));
        // The sign of the change decides the label. For example, -20000 shows as a shortage of
        // 20000 in the accent colour, 5000 shows as change of 5000, and 0 shows as fully paid in
        // green.
        double balance = NumberUtils.parseDoubleSafe(payment.getChange());
        balanceView.setText("");
        if(balance < 0){
            balanceView.setText(getString(com.galdanix.griyopos.R.string.kurang) + " " + formatter.formatCurrency(Double.valueOf(balance * -1)));
            balanceView.setTextColor(getResources().getColor(com.galdanix.griyopos.R.color.colorAccent, null));
        }else if(balance > 0){
            balanceView.setText(getString(com.galdanix.griyopos.R.string.kembalian) + " " + formatter.formatCurrency(Double.valueOf(balance)));
        }else{
            balanceView.setText(getString(com.galdanix.griyopos.R.string.lunas));
            balanceView.setTextColor(getResources().getColor(com.galdanix.griyopos.R.color.green_900, null));
        }
        // A return id other than "0" marks a payment that came from a return. Cancelled
        // payments and return payments both lose the cancel and change-date buttons. A positive
        // return id shows the returned item's name, and the id must parse as an int.
        if(payment.getIsCanceled().equals("1") || !payment.getReturnId().equals("0")){
            descriptionView.setText(getString(com.galdanix.griyopos.R.string.payment_cancelled));
            descriptionView.setTextColor(getResources().getColor(com.galdanix.griyopos.R.color.colorAccent, null));
            if(!payment.getReturnId().equals("0")){
                priceView.setText("");
                balanceView.setText("");
                typeView.setText(getString(com.galdanix.griyopos.R.string.retur));
                typeView.setTextColor(getResources().getColor(com.galdanix.griyopos.R.color.colorAccent, null));
                paidView.setTextColor(getResources().getColor(com.galdanix.griyopos.R.color.colorAccent, null));
                int itemId = Integer.parseInt(payment.getReturnId());
                descriptionView.setText("");
                if(itemId > 0){
                    descriptionView.setText(new TransaksiReturDao(getApplicationContext()).findById(String.valueOf(itemId)).getNama_item());
                }
            }
            balanceView.setVisibility(View.GONE);
            cancelButton.setVisibility(View.GONE);
            changeDateButton.setVisibility(View.GONE);
        }
        // Listeners are attached even when the buttons were hidden above. Hidden buttons cannot be
        // tapped, so cancelled payments and return payments cannot be cancelled or re-dated.
        cancelButton.setOnClickListener(v -> askCancelPayment(payment, detailDialog, v));
        changeDateButton.setOnClickListener(v -> changePaymentDate(detailDialog, payment, v));
        detailDialog.show();
    }

    /**
     * Up to three actions are offered for a detail row: edit needs an unpaid balance, return needs
     * the return setting plus permission, and note needs full access. When all three are hidden,
     * nothing opens.
     */
    void showDetailActions(TransaksiDetail detail) {
        if(transaction.getIsCancel().equals("1")){
            return;
        }
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        View view = getLayoutInflater().inflate(com.galdanix.griyopos.R.layout.dialog_edit_retur, null);
        TextView editView = view.findViewById(com.galdanix.griyopos.R.id.tvEdit);
        TextView returnView = view.findViewById(com.galdanix.griyopos.R.id.tvRetur);
        TextView noteView = view.findViewById(com.galdanix.griyopos.R.id.tvNoteDtl);
        noteView.setVisibility(View.VISIBLE);
        if(!AppPreferences.getInstance(getApplicationContext()).canAccessAll()){
            noteView.setVisibility(View.GONE);
        }
        editView.setVisibility(View.VISIBLE);
        if(!hasBalance){
            editView.setVisibility(View.GONE);
        }
        if(!hasBalance && !settingsDb.getTrxUseRetur().equals("1")){
            editView.setVisibility(View.GONE);
        }
        returnView.setVisibility(View.VISIBLE);
        if(!settingsDb.getTrxUseRetur().equals("1")){
            returnView.setVisibility(View.GONE);
        }
        if(!allowReturn){
            returnView.setVisibility(View.GONE);
        }
        if(editView.getVisibility() == View.GONE && returnView.getVisibility() == View.GONE && noteView.getVisibility() == View.GONE){
            return;
        }
        // With returns disabled, editing is the only action, so open it directly.
        if(hasBalance && !settingsDb.getTrxUseRetur().equals("1")){
            // Passes both the transaction id and the detail id so the edit screen opens on this
            // one row. The result comes back through editLauncher, which reloads.
            Intent intent = new Intent(this, VEditTrx.class);
            intent.putExtra("id_transaksi", detail.getId_transaksi());
            intent.putExtra("id_transaksi_detail", detail.getId_transaksi_detail());
            editLauncher.launch(intent);
            return;
        }
        editView.setOnClickListener(v -> openEditDetail(detail, v));
        returnView.setOnClickListener(v -> openReturnDetail(detail, v));
        noteView.setOnClickListener(v -> openNoteDetail(detail, v));
        alertDialog.setView(view);
        alertDialog.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).show();
    }

    /**
     * The sheet view is reused between openings, so visibility is set on both branches for each
     * setting-driven row. Cancel, date and code rows are only ever hidden here, which is safe
     * because each new instance inflates a fresh sheet.
     */
    void showMoreDetailSheet() {
        View imgClose = moreView.findViewById(com.galdanix.griyopos.R.id.imgClose);
        View trCustomer = moreView.findViewById(com.galdanix.griyopos.R.id.trGantiPelanggan);
        View trStatus = moreView.findViewById(com.galdanix.griyopos.R.id.trGantiStatus);
        View trCancel = moreView.findViewById(com.galdanix.griyopos.R.id.trBatal);
        View trDate = moreView.findViewById(com.galdanix.griyopos.R.id.trGantiTgl);
        View trDone = moreView.findViewById(com.galdanix.griyopos.R.id.trGantiTglSelesai);
        View trInternal = moreView.findViewById(com.galdanix.griyopos.R.id.trCatatan);
        View trOrder = moreView.findViewById(com.galdanix.griyopos.R.id.trCatatanStruk);
        View trTable = moreView.findViewById(com.galdanix.griyopos.R.id.trGantiMeja);
        View trCode = moreView.findViewById(com.galdanix.griyopos.R.id.trGantiKodeTrx);
        View trTechnician = moreView.findViewById(com.galdanix.griyopos.R.id.trGantiTeknisi);
        if(!allowCancel){
            trCancel.setVisibility(View.GONE);
        }
        // The transaction-code row needs both full access and admin rights. Either check alone
        // hides it.
        if(!hasFullAccess){
            trCode.setVisibility(View.GONE);
        }
        if(!AppPreferences.getInstance(getApplicationContext()).loadUser().getIsAdmin().equals("1")){
            trDate.setVisibility(View.GONE);
            trCode.setVisibility(View.GONE);
        }
        if(settingsDb.getTrxUseDeadline().equals("1")){
            trDone.setVisibility(View.VISIBLE);
        }else{
            trDone.setVisibility(View.GONE);
        }
        if(settingsDb.getTrxUseProgress().equals("1")){
            trStatus.setVisibility(View.VISIBLE);
        }else{
            trStatus.setVisibility(View.GONE);
        }
        if(settingsDb.getTrxUseTable().contentEquals("1")){
            trTable.setVisibility(View.VISIBLE);
        }else{
            trTable.setVisibility(View.GONE);
        }
        if(settingsDb.getTrxUseTeknisi().contentEquals("1")){
            trTechnician.setVisibility(View.VISIBLE);
        }else{
            trTechnician.setVisibility(View.GONE);
        }
        trCustomer.setOnClickListener(v -> openCustomerSearch(v));
        trStatus.setOnClickListener(v -> openStatusFromMore(v));
        trTechnician.setOnClickListener(v -> openTechnicianSearch(v));
        trTable.setOnClickListener(v -> openTableChooserFromMore(v));
        trCode.setOnClickListener(v -> openTrxCodeFromMore(v));
        trCancel.setOnClickListener(v -> openCancelFromMore(v));
        trDate.setOnClickListener(v -> openTrxDateChange(v));
        trDone.setOnClickListener(v -> openFinishDateChange(v));
        trInternal.setOnClickListener(v -> openInternalNote(v));
        trOrder.setOnClickListener(v -> openReceiptNote(v));
        imgClose.setOnClickListener(v -> dismissMoreSheet(v));
        moreSheet.show();
    }

    /**
     * Shared by the customer, settings, edit and note launchers. Whatever the result, the screen
     * reloads and the caller is told to refresh.
     */
    void handleLauncherDone(ActivityResult result) {
        setResult(RESULT_OK);
        restartActivity(0);
    }

    /**
     * Detail id "0" tells the edit screen to add a new item instead of editing an existing row.
     */
    void openEditTrx() {
        Intent intent = new Intent(this, VEditTrx.class);
        intent.putExtra("id_transaksi", transactionId);
        intent.putExtra("id_transaksi_detail", "0");
        editLauncher.launch(intent);
    }

    /**
     * The currency watcher is attached before the current fee is written, so the prefilled value
     * is formatted too. The typed text is cleaned back to a plain number before it is stored, and
     * the total is recalculated.
     */
    void showDeliveryFeeInputDialog() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        View dialog = getLayoutInflater().inflate(com.galdanix.griyopos.R.layout.dialog_ongkir, null);
        EditText editDelivery = dialog.findViewById(com.galdanix.griyopos.R.id.etDelivery);
        editDelivery.addTextChangedListener(new CurrencyTextWatcher(getApplicationContext(), editDelivery, 2));
        editDelivery.setText(formatter.formatNumberString(transaction.getDeliveryFee()));
        alertDialog.setView(dialog);
        alertDialog.setNegativeButton(android.R.string.cancel, null);
        alertDialog.setPositiveButton(android.R.string.ok, (dialog2, which) -> {
            transactionDb.updateDelivery(transactionId, formatter.cleanNumberString(editDelivery.getText().toString()));
            transactionDb.recalculateTransaction(transactionId);
            restartActivity(0);
        });
        alertDialog.show();
        // Keyboard focus is delayed 100 ms so that the dialog window exists before the keyboard is
        // requested. selectAll lets typing replace the old fee.
        editDelivery.postDelayed(() -> {
            KeyboardUtils.showKeyboard(getApplicationContext(), editDelivery);
            editDelivery.selectAll();
        }, 100);
    }

    /**
     * Long-pressing the total flips the show-calculate setting between "1" and "" and reloads,
     * which shows or hides the recalculate link for admins.
     */
    boolean onTotalLongClick(View v){
        settingsDb.setTrxShowCalculate((settingsDb.getTrxShowCalculate().equals("1") ? "" : "1"));
        restartActivity(0);
        return true;
    }

    /**
     * The whole body sits in one try block, so any exception stops the filling silently and leaves
     * the remaining views as they were. Optional rows are hidden first and then shown only when
     * the data calls for them.
     */
    private void loadTransaction(String id){
        try{
            extraDiscountLayout.setVisibility(View.GONE);
            subtotalLayout.setVisibility(View.GONE);
            subtotalLine.setVisibility(View.GONE);
            taxLayout.setVisibility(View.GONE);
            deadlineText.setVisibility(View.GONE);
            noteText.setVisibility(View.GONE);
            note2Text.setVisibility(View.GONE);
            remainingText.setVisibility(View.GONE);
            paidText.setVisibility(View.GONE);
            vatText.setVisibility(View.GONE);
            queueLayout.setVisibility(View.GONE);
            recalculateProfitText.setVisibility(View.GONE);

            // The recalculate link needs both the setting and admin rights.
            if(settingsDb.getTrxShowCalculate().equals("1")){
                recalculateProfitText.setVisibility(View.VISIBLE);
            }
            if(!AppPreferences.getInstance(getApplicationContext()).loadUser().getIsAdmin().equals("1")){
                recalculateProfitText.setVisibility(View.GONE);
            }

            try{
                transaction = transactionDb.getTransactionDetail(id);
                // A record with an empty id becomes a placeholder with id "0", marked cancelled,
                // and carrying the deleted-transaction note. Totals, date, navigation and add-item
                // are hidden, and hasBalance is false.
                if(NumberUtils.isEmpty(transaction.getTransactionId())){
                    transaction = new TransactionRecord(); transaction.setTransactionId("0");
                    transaction.setIsCancel("1");
                    transaction.setCancelNote(getString(com.galdanix.griyopos.R.string.transaction_deleted));

                    editNoteText.setVisibility(View.GONE);
                    totalTopText.setVisibility(View.GONE);
                    totalText.setVisibility(View.GONE);
                    remainingText.setVisibility(View.GONE);
                    totalText.setVisibility(View.GONE);
                    dateText.setVisibility(View.GONE);
                    profitText.setVisibility(View.GONE);
                    navLayout.setVisibility(View.GONE);
                    newItemText.setVisibility(View.GONE);
                    newItemText.setEnabled(false);
                    hasBalance = false;
                }
            }catch(Exception e){}

            // Cancelled transactions show the cancelled notice. The reason line appears only when
            // the note is not empty.
            if(transaction.getIsCancel().equals("1")){
                noteText.setVisibility(View.VISIBLE);
                if(!transaction.getCancelNote().equals("")){
                    note2Text.setVisibility(View.VISIBLE);
                    note2Text.setText(transaction.getCancelNote());
                }
            }

            // New list objects are assigned here, which is why onCreate builds the adapters only
            // after this method returns.
            details = new TransaksiDetailDao(this).listByTransaksi(id);
            payments = new PaymentStore(this).listByTransaction(id);
            statusCode = transaction.getJobStatus();
            // In trial mode the first detail row is removed from the shown list.
            if(isTrial){ details.remove(0); }

            if(!transaction.getIsDelivery().equals("1")){
                deliveryLayout.setVisibility(View.GONE);
            }

            // A trailing " 00:00" is stripped before formatting, so a deadline set at midnight
            // shows as a date only.
            if(!transaction.getPlannedFinish().equals("")){
                deadlineText.setVisibility(View.VISIBLE);
                String dueDate = transaction.getPlannedFinish().replace(" 00:00", "");
                deadlineText.setText(formatter.formatDateTime(dueDate));
            }

            // Option "1" and option "2" show their configured labels. Any other value hides the
            // option chip.
            if(transaction.getOption().equals("1")){
                optionText.setText(AppPreferences.getInstance(getApplicationContext()).getTextLabel("opsi1"));
            }else if(!transaction.getOption().equals("2")){
                optionText.setVisibility(View.GONE);
            }else{
                optionText.setText(AppPreferences.getInstance(getApplicationContext()).getTextLabel("opsi2"));
            }
            // statusCode is copied from the record just above, so the badge shows the stored job
            // status.
            showStatusBadge(statusCode);

            String idLabel = "#"+id;
            transactionIdText.setText(idLabel);
            String trxCode = transaction.getTransactionCode();
            transactionCodeText.setText(trxCode);
            // The transaction code is shown only with full access.
            if(!hasFullAccess){
                transactionCodeText.setVisibility(View.GONE);
            }
            customerId = transaction.getCustomerId();
            customerNameText.setText(transaction.getCustomerName());
            // Customer id "1" is shown as no customer, in the accent colour. A free-typed name on
            // the transaction replaces that label when it is present.
            if(customerId.contentEquals("1")){
                customerNameText.setText(getString(com.galdanix.griyopos.R.string.no_customer));
                customerNameText.setTextColor(ContextCompat.getColor(getApplicationContext(), com.galdanix.griyopos.R.color.colorAccent));
                if(!NumberUtils.isEmpty(transaction.getCustomerFreeName())){
                    customerNameText.setText(transaction.getCustomerFreeName());
                }
            }
            orderNoteText.setText(transaction.getOrderNote());
            if(transaction.getOrderNote().contentEquals("")){
                orderNoteLayout.setVisibility(View.GONE);
            }

            internalNoteText.setText(transaction.getInternalNote());
            if (transaction.getInternalNote().contentEquals("")) {
                internalNoteLayout.setVisibility(View.GONE);
            }

            if (settingsDb.getTrxUseQueue().equals("1")) {
                queueLayout.setVisibility(View.VISIBLE);
                String qNumber = transaction.getQueueNumber();
                // Queue number "0" means no number has been given and is shown as "-".
                if (qNumber.equals("0")) {
                    qNumber = "-";
                }
                queueNumberText.setText(qNumber);
            }

            double deliveryFee = NumberUtils.parseDoubleSafe(transaction.getDeliveryFee());
            capital = NumberUtils.parseDoubleSafe(transaction.getInitialTotal());
            // Read from TransactionRepository.getTransactionTotal rather than the record, and kept
            // in the field for onDiscount.
            transactionTotal = transactionDb.getTransactionTotal(transactionId);

            // Must run after transaction is loaded, because the move depends on the record's
            // delivery-calc flag.
            updateDeliveryLayout();

            double discountExtra = NumberUtils.parseDoubleSafe(transaction.getExtraDiscount());
            double taxNominal = NumberUtils.parseDoubleSafe(transaction.getTax());
            double grandTotal = NumberUtils.parseDoubleSafe(transaction.getTotalPrice());
            NumberUtils.parseDoubleSafe(transaction.getTaxVat());

            String strTransactionTotal = formatter.formatNumber(transactionTotal);
            String strDiscountExtra = "- " + formatter.formatNumber(discountExtra);
            String strTaxNominal = formatter.formatNumber(taxNominal);

            subtotalText.setText(strTransactionTotal);
            discountText.setText(strDiscountExtra);
            taxText.setText(strTaxNominal);

            // A positive admin fee shows the row even when the admin fee setting is off.
            double adminFeeNominal = NumberUtils.parseDoubleSafe(transaction.getAdminFee());
            if(adminFeeNominal > 0){
                adminFeeLayout.setVisibility(View.VISIBLE);
            }

            adminFeeText.setText(formatter.formatCurrency(adminFeeNominal));
            // If full access is set but the purchase time held in App is earlier than now in seconds, the
            // subtotal amount is hidden. The grand total gets the same check further down.
            if(hasFullAccess && app.startTime < DateRanges.nowSeconds()){ subtotalText.setVisibility(View.GONE); }
            deliveryText.setText(formatter.formatNumber(Double.valueOf(deliveryFee)));

            // The subtotal row and its divider appear only when something sits between the
            // subtotal and the total: an extra discount, tax or a delivery fee.
            if(discountExtra > 0 || taxNominal > 0 || deliveryFee > 0){
                subtotalLayout.setVisibility(View.VISIBLE);
                subtotalLine.setVisibility(View.VISIBLE);
            }
            if(discountExtra > 0){
                extraDiscountLayout.setVisibility(View.VISIBLE);
                // The discount label joins the localized word with the stored note, such as a
                // percentage written by onDiscountResult.
                String discountNote = getString(com.galdanix.griyopos.R.string.discount) + " " + transaction.getDiscountNote();
                discountNoteText.setText(discountNote);
            }
            if(taxNominal > 0){ taxLayout.setVisibility(View.VISIBLE); }

            String strGrandTotal = formatter.formatCurrency(grandTotal);
            totalText.setText(strGrandTotal);
            double profit = NumberUtils.parseDoubleSafe(transaction.getProfit());
            profitText.setVisibility(View.GONE);
            // Profit is shown only to admins with the show-profit setting. A negative value is
            // shown as a loss of its absolute amount in the accent colour, so -5000 reads as a
            // loss of 5000.
            if(AppPreferences.getInstance(getApplicationContext()).loadUser().getIsAdmin().equals("1") && settingsDb.getTrxShowProfit().equals("1")){
                profitText.setVisibility(View.VISIBLE);
                profitText.setTextColor(ContextCompat.getColor(getApplicationContext(), com.galdanix.griyopos.R.color.green_900));
                String profitLabel = getString(com.galdanix.griyopos.R.string.profit);
                if(profit < 0){ profit = profit * -1; profitLabel = getString(com.galdanix.griyopos.R.string.rugi); profitText.setTextColor(ContextCompat.getColor(getApplicationContext(), com.galdanix.griyopos.R.color.colorAccent)); }
                String strProfit = profitLabel + " " + formatter.formatCurrency(profit);
                profitText.setText(strProfit);
            }
            totalTopText.setText(formatter.formatCurrency(Double.valueOf(grandTotal)));

            // A transaction that is not fully paid shows paid and remaining amounts and sets
            // hasBalance. For example, a total of 150000 with 100000 paid shows 100000 paid and
            // 50000 remaining.
            if(DiscountCalculator.isFullyPaid(getApplicationContext(), transaction)){
                paidText.setVisibility(View.VISIBLE);
                paidText.setText(getString(com.galdanix.griyopos.R.string.lunas).toUpperCase());
                paidText.setTextColor(Color.parseColor(StatusColor.getStatusColor("4")));
            }else{
                double paid = paymentDb.sumByTransaction(transactionId);
                remainingText.setVisibility(View.VISIBLE);
                paidText.setVisibility(View.VISIBLE);
                String paidStr = getString(com.galdanix.griyopos.R.string.dibayar) + " " + formatter.formatCurrency(paid);
                String remainingStr = getString(com.galdanix.griyopos.R.string.kurang) + " " + formatter.formatCurrency(grandTotal - paid);
                paidText.setText(paidStr);
                remainingText.setText(remainingStr);
                hasBalance = true;
            }
            // Runs after the paid check, so a transaction with no payment rows always shows not
            // paid yet and hides the remaining amount, whatever the paid check decided.
            if(payments.size() == 0){
                paidText.setVisibility(View.VISIBLE);
                paidText.setText(getString(com.galdanix.griyopos.R.string.not_paid_yet).toUpperCase());
                paidText.setTextColor(ContextCompat.getColor(getApplicationContext(), com.galdanix.griyopos.R.color.colorAccent));
                remainingText.setVisibility(View.GONE);
            }

            // The quantity field is parsed as a long epoch and shown as the transaction date.
            String txDate = formatter.formatDateTimeEpoch(NumberUtils.parseLongSafe(transaction.getQuantity()));
            dateText.setText(txDate);
            if(!hasBalance){
                editNoteText.setVisibility(View.GONE);
            }

            // An empty creator or "0" falls back to user "1" for the cashier label.
            String txCreator = transaction.getCreatedBy();
            if(NumberUtils.isEmpty(txCreator) || txCreator.equals("0")){
                txCreator = "1";
            }
            UserDao userDao = new UserDao(getApplicationContext());
            User user = userDao.findById(txCreator);
            String cashierLabel = "- " + user.getName();
            cashierText.setText(cashierLabel);

            // With no detail rows the transaction can still get items: hasBalance is forced to
            // true and add-item is shown, while discount, delivery and tax editing are hidden.
            if(details.size() == 0){
                hasBalance = true;
                newItemText.setVisibility(View.VISIBLE);
                editDiscountText.setVisibility(View.GONE);
                editDeliveryText.setVisibility(View.GONE);
                editTaxText.setVisibility(View.GONE);
            }

            if(hasFullAccess && app.startTime < DateRanges.nowSeconds()){ totalText.setVisibility(View.GONE); }

            // The technician row is shown only when an assignment with a non-empty name exists for
            // this transaction.
            technicianLayout.setVisibility(View.GONE);
            TransaksiTeknisiDao technicianAssignDb = new TransaksiTeknisiDao(getApplicationContext());
            TechnicianAssignment technician = technicianAssignDb.findByTransaksi(id);
            if (!NumberUtils.isEmpty(technician.getTechnicianName())) {
                technicianLayout.setVisibility(View.VISIBLE);
                technicianText.setText(technician.getTechnicianName());
            }

            pointText.setText(transaction.getPoints());
        }catch(Exception e){}
    }

    /**
     * Adds the progress value to the status label. Status "1" shows it as a queue position, so "3"
     * becomes " #3". Any other status shows it as a percentage, so "40" becomes " 40%". An empty
     * progress adds nothing.
     */
    @SuppressLint("SetTextI18n")
    void showStatusBadge(String statusCode){
        String percentage = transaction.getJobProgress();
        if(!percentage.equals("")){
            if(statusCode.equals("1")){
                percentage = " #" + percentage;
            }else{
                percentage = " " + percentage + "%";
            }
        }
        statusText.setText(AppPreferences.getInstance(getApplicationContext()).getStatusLabel(statusCode) + percentage);
        statusText.setTextColor(Color.parseColor(StatusColor.getStatusTextColor(statusCode)));
        DrawableColor.setDrawableColor(statusText.getBackground(), StatusColor.getStatusColor(statusCode));
        // With progress tracking off, the method returns without touching visibility. onCreate
        // then hides the badge.
        if(NumberUtils.isEmpty(statusText.getText().toString())){
            statusText.setVisibility(View.GONE);
        }else{
            if(!settingsDb.getTrxUseProgress().contentEquals("1")){
                return;
            }
            statusText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Only chips whose digit appears in the progress setting string are shown. For example, "134"
     * shows queue, done and picked-up. The current status is highlighted, and selectedChipStatus
     * starts empty so that OK alone changes nothing.
     */
    void showStatusDialog() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        View dialog = getLayoutInflater().inflate(com.galdanix.griyopos.R.layout.dialog_status_transaksi, null);
        Chip chipQueue = dialog.findViewById(com.galdanix.griyopos.R.id.cAntri); chipQueue.setText(AppPreferences.getInstance(this).getStatusLabel("1"));
        Chip chipProcess = dialog.findViewById(com.galdanix.griyopos.R.id.cProses); chipProcess.setText(AppPreferences.getInstance(this).getStatusLabel("2"));
        Chip chipDone = dialog.findViewById(com.galdanix.griyopos.R.id.cSelesai); chipDone.setText(AppPreferences.getInstance(this).getStatusLabel("3"));
        Chip chipPicked = dialog.findViewById(com.galdanix.griyopos.R.id.cDiambil); chipPicked.setText(AppPreferences.getInstance(this).getStatusLabel("4"));
        List<Chip> allChips=new ArrayList<>();
        allChips.add(chipQueue); allChips.add(chipProcess);
        allChips.add(chipDone); allChips.add(chipPicked);
        chipQueue.setVisibility(View.GONE); chipProcess.setVisibility(View.GONE);
        chipDone.setVisibility(View.GONE); chipPicked.setVisibility(View.GONE);
        if(settingsDb.getTrxStrProgress().contains("1")) { chipQueue.setVisibility(View.VISIBLE); }
        if(settingsDb.getTrxStrProgress().contains("2")) { chipProcess.setVisibility(View.VISIBLE); }
        if(settingsDb.getTrxStrProgress().contains("3")) { chipDone.setVisibility(View.VISIBLE); }
        if(settingsDb.getTrxStrProgress().contains("4")) { chipPicked.setVisibility(View.VISIBLE); }
        resetChipColors(allChips);
        selectedChipStatus = "";
        if(transaction.getJobStatus().contentEquals("1")) {
            setChipColor(chipQueue, com.galdanix.griyopos.R.color.colorAntri);
        }else if(transaction.getJobStatus().contentEquals("2")) {
            setChipColor(chipProcess, com.galdanix.griyopos.R.color.colorProses);
        }else if(transaction.getJobStatus().contentEquals("3")) {
            setChipColor(chipDone, com.galdanix.griyopos.R.color.colorSelesai);
        }else if(transaction.getJobStatus().contentEquals("4")) {
            setChipColor(chipPicked, com.galdanix.griyopos.R.color.colorDiambil);
        }
        chipQueue.setOnClickListener(v -> changeQueue(allChips, chipQueue, v));
        chipProcess.setOnClickListener(v -> changeProgress(allChips, chipProcess, v));
        chipDone.setOnClickListener(v -> changeDone(allChips, chipDone, v));
        chipPicked.setOnClickListener(v -> changePicked(allChips, chipPicked, v));

        alertDialog.setView(dialog);
        alertDialog.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // OK without tapping a chip in this dialog leaves the status as it is.
                if (!NumberUtils.isEmpty(selectedChipStatus)) changeStatus(selectedChipStatus);
                dialog.dismiss();
            }
        }).show();
    }

    /**
     * Offers table numbers built from the max-table setting, which must parse as an int. A tap
     * saves immediately and reloads, so the dialog has only a cancel button.
     */
    void showTableNumberDialog() {
        GridView gridView = new GridView(this);
        gridView.setColumnWidth(GridView.AUTO_FIT);
        gridView.setNumColumns(3);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(gridView);
        builder.setNegativeButton(android.R.string.cancel, (dialog, which) -> dialog.dismiss());
        AlertDialog alertDialog = builder.create();
        alertDialog.setTitle(getString(com.galdanix.griyopos.R.string.table));
        ArrayList<String> dataList = NumberUtils.buildNumberOptions(Integer.parseInt(settingsDb.getTrxMaxTable()));
        TableGridAdapter myAdapter=new TableGridAdapter(this, dataList);
        gridView.setAdapter(myAdapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String pickedValue = myAdapter.getItem(position);
                transactionDb.updateTableNumber(transactionId, pickedValue);
                setResult(RESULT_OK);
                restartActivity(0);
            }
        });
        alertDialog.show();
    }

    /**
     * Steps down one id with a floor of 1, so from id 1 it reloads id 1 again.
     */
    private void previousTransaction(View v){
        int current = Integer.parseInt(transactionId);
        int prev = current - 1;
        if(prev < 1){ prev = 1; }
        transactionId = String.valueOf(prev);
        reloadWithId(transactionId);
    }

    /**
     * The transaction date can be changed with full access or date access. Otherwise the
     * free-video dialog is offered.
     */
    private void openTrxDateChange(View view){
        moreSheet.dismiss();
        boolean allowEdit = hasFullAccess;
        boolean allowSetting = AppPreferences.getInstance(getApplicationContext()).canAccessTgl();
        if(allowSetting){
            allowEdit = true;
        }
        if(allowEdit){
            showChangeDateDialog("TRX", transactionId);
        }else{
            showFreeVideoDialog();
        }
    }

    private void openFinishDateChange(View view){
        moreSheet.dismiss();
        showFinishDateDialog();
    }

    /**
     * Steps up one id, capped at the repository's max id. For example, with max 120 the step from
     * 120 stays on 120.
     */
    private void nextTransaction(View v){
        int current = Integer.parseInt(transactionId);
        int next = current + 1;
        int max = Integer.parseInt(transactionDb.maxId());
        if(next > max){ next = max; }
        transactionId = String.valueOf(next);
        reloadWithId(transactionId);
    }

    /**
     * Recomputes the stored totals for this transaction and reloads so the new figures are shown.
     */
    private void reloadTransaction(View v){
        transactionDb.recalculateTransaction(transactionId);
        restartActivity(0);
    }

    private void openInternalNote(View view){
        moreSheet.dismiss();
        showInternalNoteDialog();
    }

    /**
     * Creates the images directory when it does not exist and deletes any earlier Receipt.jpg. The
     * file path is joined directly, so imagesDir must end with a separator.
     */
    private void ensureReceiptDir(){
        String dirPath = StoragePaths.imagesDir;
        File dir = new File(dirPath);
        if(!dir.exists()){ dir.mkdirs(); }
        File file = new File(dirPath + "Receipt.jpg");
        if(file.exists()){ file.delete(); }
    }

    private void openReceiptNote(View view){
        moreSheet.dismiss();
        showReceiptNoteDialog();
    }

    /**
     * After confirmation, option "1" becomes "2", and any other value, including "2", becomes "1".
     */
    private void confirmOptionChange(View view){
        String warningMsg = getResources().getString(com.galdanix.griyopos.R.string.opsi_will_be_changed);
        new AlertDialog.Builder(this)
                .setMessage(warningMsg)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setNegativeButton(com.galdanix.griyopos.R.string.tidak, (dialog, which) -> dialog.dismiss())
                .setPositiveButton(com.galdanix.griyopos.R.string.ya, (dialog, which) -> {
                    String newOption = "1";
                    if(transaction.getOption().equals("1")){ newOption = "2"; }
                    transactionDb.updateOptions(transactionId, newOption);
                    restartActivity(0);
                    dialog.dismiss();
                }).show();
    }

    private void openStatusFromMore(View view){
        moreSheet.dismiss();
        showStatusDialog();
    }

    /**
     * Opens the selection screen in customer search mode. The picked customer returns through
     * onCustomerPicked, which asks for confirmation.
     */
    private void openCustomerSearch(View view){
        moreSheet.dismiss();
        Intent intent = new Intent(getApplicationContext(), VSlct.class);
        intent.putExtra("pencarian", 1);
        intent.putExtra("mode", 1);
        customerPickLauncher.launch(intent);
    }

    /**
     * Same selection screen with the technician search value. The result goes to
     * onTechnicianPicked.
     */
    private void openTechnicianSearch(View view){
        moreSheet.dismiss();
        Intent intent = new Intent(this, VSlct.class);
        intent.putExtra("pencarian", 10);
        intent.putExtra("mode", 1);
        technicianLauncher.launch(intent);
    }

    private void openTrxCodeFromMore(View view){
        moreSheet.dismiss();
        showTrxCodeDialog();
    }

    private void openCancelFromMore(View view){
        moreSheet.dismiss();
        showCancelTrxDialog();
    }

    private void dismissMoreSheet(View view){
        moreSheet.dismiss();
    }

    private void openTableChooserFromMore(View view){
        moreSheet.dismiss();
        showTableNumberDialog();
    }

    /**
     * Re-checks balance and cancel state at click time before opening the edit screen for this
     * row.
     */
    private void openEditDetail(TransaksiDetail item, View view){
        if(hasBalance && !transaction.getIsCancel().equals("1")){
            Intent intent = new Intent(this, VEditTrx.class);
            intent.putExtra("id_transaksi", item.getId_transaksi());
            intent.putExtra("id_transaksi_detail", item.getId_transaksi_detail());
            editLauncher.launch(intent);
        }
    }

    /**
     * Return results come back through onSalesReturnResult, which reloads only on success.
     */
    private void openReturnDetail(TransaksiDetail item, View view){
        Intent intent = new Intent(this, VRetTrxDtl.class);
        intent.putExtra("id_transaksi", item.getId_transaksi());
        intent.putExtra("id_transaksi_detail", item.getId_transaksi_detail());
        returnLauncher.launch(intent);
    }

    private void openNoteDetail(TransaksiDetail item, View view){
        Intent intent = new Intent(this, VNoteTrxDtl.class);
        intent.putExtra("id_transaksi", item.getId_transaksi());
        intent.putExtra("id_transaksi_detail", item.getId_transaksi_detail());
        editLauncher.launch(intent);
    }

    /**
     * For the no-customer id "1", the free name is edited in place. Any other customer opens the
     * customer screen in view-from-transaction mode.
     */
    private void openCustomer(View view){
        String transState = transaction.getIsCancel();
        if(transState.equals("1")){ return; }
        if(transaction.getCustomerId().equals("1")){
            showCustomerNameDialog();
        }else{
            Intent intent = new Intent(getApplicationContext(), VAdPlgn.class);
            intent.putExtra("id_pelanggan", transaction.getCustomerId());
            intent.putExtra("operasi", "VIEW_FROM_TRX");
            customerLauncher.launch(intent);
        }
    }

    private void openStatusDialog(View view){
        if (transaction.getIsCancel().equals("1")) { return; }
        showStatusDialog();
    }

    /**
     * pickedHour and pickedMinute are reset to 0, so a date chosen without a time saves as
     * midnight. The save waits for a second confirmation, and an empty date field returns from
     * that confirmation without saving.
     */
    void showFinishDateDialog() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        View dialog = getLayoutInflater().inflate(com.galdanix.griyopos.R.layout.dialog_ganti_tgl, null);
        TextView title = dialog.findViewById(com.galdanix.griyopos.R.id.tvTitle);
        title.setText(getString(com.galdanix.griyopos.R.string.tgl_selesai));
        EditText editDate = dialog.findViewById(com.galdanix.griyopos.R.id.etTgl);
        EditText editTime = dialog.findViewById(com.galdanix.griyopos.R.id.etWaktu);
        final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US);
        int y = Calendar.getInstance().get(Calendar.YEAR);
        int m = Calendar.getInstance().get(Calendar.MONTH);
        int d = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
        pickedMinute = 0;
        pickedHour = 0;
        editDate.setOnClickListener(v->showDatePicker(sdf, editDate, y, m, d, v));
        editTime.setOnClickListener(v->showTimePickerFor(editTime, v));
        alertDialog.setView(dialog);
        alertDialog.setNegativeButton(com.galdanix.griyopos.R.string.no, (dialog1, which) -> dialog1.dismiss());
        alertDialog.setPositiveButton(com.galdanix.griyopos.R.string.ya, (dialog1, which) -> {
            String confirmChg = getResources().getString(com.galdanix.griyopos.R.string.are_you_sure_change_date_finish);
            new AlertDialog.Builder(this)
                    .setMessage(confirmChg)
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setNegativeButton(com.galdanix.griyopos.R.string.tidak, (dialog2, which2) -> dialog2.dismiss())
                    .setPositiveButton(com.galdanix.griyopos.R.string.ya, (dialog2, which2) -> {
                        if(NumberUtils.isEmpty(editDate.getText().toString())){
                            return;
                        }
                        // selectedDate was written by showDatePicker with the "yyyy-MM-dd HH:mm"
                        // pattern. The picked hour and minute are combined with it, and the result
                        // is stored as an ISO date-time built from epoch seconds.
                        Date dueDate = formatter.parseDateTime(selectedDate, pickedHour, pickedMinute);
                        String dueText = formatter.formatIsoDateTime(dueDate.getTime() / 1000);
                        transactionDb.updateFinishDate(transactionId, dueText);
                        setResult(RESULT_OK);
                        restartActivity(0);
                        dialog2.dismiss();
                    }).show();
            dialog1.dismiss();
        });
        alertDialog.show();
    }

    /**
     * Builds the date from the picker's zero-based month, which Calendar.set also expects. It
     * stores the date in selectedDate using the caller's pattern and shows it in local format.
     */
    void showTrxDatePicker(SimpleDateFormat sdf, EditText editText, int y, int m, int d, View view) {
        DatePickerDialog datePickerDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int yr, int mt, int dy) {
                Calendar newDate = Calendar.getInstance();
                newDate.set(yr, mt, dy);
                selectedDate = sdf.format(newDate.getTime());
                editText.setText(formatter.parseLocalDate(selectedDate));
            }
        }, y, m, d);
        datePickerDialog.show();
    }

    /**
     * Shared by the transaction-date and payment-date flows. context and id are passed through to
     * applyTrxDateChange after a second confirmation.
     */
    void showChangeDateDialog(String context, String id) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        View dialog = getLayoutInflater().inflate(com.galdanix.griyopos.R.layout.dialog_ganti_tgl, null);
        TextView title = dialog.findViewById(com.galdanix.griyopos.R.id.tvTitle);
        title.setText(getString(com.galdanix.griyopos.R.string.change_date));
        EditText editDate = dialog.findViewById(com.galdanix.griyopos.R.id.etTgl);
        EditText editTime = dialog.findViewById(com.galdanix.griyopos.R.id.etWaktu);
        final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        int y = Calendar.getInstance().get(Calendar.YEAR);
        int m = Calendar.getInstance().get(Calendar.MONTH);
        int d = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
        editDate.setOnClickListener(v->showTrxDatePicker(sdf, editDate, y, m, d, v));
        editTime.setOnClickListener(v->showTimePickerFor(editTime, v));
        alertDialog.setView(dialog);
        alertDialog.setNegativeButton(com.galdanix.griyopos.R.string.no, (dialog1, which) -> dialog1.dismiss());
        alertDialog.setPositiveButton(com.galdanix.griyopos.R.string.ya, (dialog1, which) -> {
            // Without a date picked in this dialog nothing is changed.
            if (NumberUtils.isEmpty(editDate.getText().toString())) return;
            String confirmChg = getResources().getString(com.galdanix.griyopos.R.string.are_you_sure_change_date_trx);
            new AlertDialog.Builder(this)
                    .setMessage(confirmChg)
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setNegativeButton(com.galdanix.griyopos.R.string.tidak, (dialog2, which2) -> dialog2.dismiss())
                    .setPositiveButton(com.galdanix.griyopos.R.string.ya, (dialog2, which2) -> applyTrxDateChange(context, id, dialog2, which2)).show();
            dialog1.dismiss();
        });
        alertDialog.show();
    }

    /**
     * Edits the free-typed name used when the transaction has no registered customer. The text is
     * saved as typed, including an empty string.
     */
    void showCustomerNameDialog() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        View dialog = getLayoutInflater().inflate(com.galdanix.griyopos.R.layout.dialog_keterangan, null);
        TextView title = dialog.findViewById(com.galdanix.griyopos.R.id.tvTitle);
        EditText editNote = dialog.findViewById(com.galdanix.griyopos.R.id.etKeterangan);
        TextInputLayout inputLayout = dialog.findViewById(com.galdanix.griyopos.R.id.tilKeterangan);
        inputLayout.setHint(getResources().getString(com.galdanix.griyopos.R.string.free_name));
        editNote.setText(transaction.getCustomerFreeName());
        title.setText(getString(com.galdanix.griyopos.R.string.no_customer));
        alertDialog.setView(dialog);
        alertDialog.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                KeyboardUtils.closeKeyboard(getApplicationContext());
                dialog.dismiss();
            }
        }).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                customerNameText.setTextColor(ContextCompat.getColor(getApplicationContext(), com.galdanix.griyopos.R.color.colorAccent));
                String newCustomerName = editNote.getText().toString();
                transactionDb.updateCustomerName(transactionId, newCustomerName);
                customerNameText.setText(newCustomerName);
                KeyboardUtils.closeKeyboard(getApplicationContext());
                dialog.dismiss();
                setResult(RESULT_OK);
                restartActivity(0);
            }
        }).show();
        editNote.postDelayed(() -> {
            KeyboardUtils.showKeyboard(getApplicationContext(), editNote);
        }, 100);
    }

    /**
     * Saves through updateInternalNote, which reloads the screen. The keyboard is hidden before
     * the dialog closes.
     */
    void showInternalNoteDialog() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        View dialog = getLayoutInflater().inflate(com.galdanix.griyopos.R.layout.dialog_catatan, null);
        TextView title = dialog.findViewById(com.galdanix.griyopos.R.id.tvTitle);
        title.setText(getString(com.galdanix.griyopos.R.string.internal_note));
        title.setCompoundDrawablesWithIntrinsicBounds(getDrawable(com.galdanix.griyopos.R.drawable.message_text_outline_white), null, null, null);
        EditText editNote = dialog.findViewById(com.galdanix.griyopos.R.id.etCatatan);
        editNote.setText(transaction.getInternalNote());
        alertDialog.setView(dialog);
        alertDialog.setNegativeButton(android.R.string.cancel, (dialog1, which) -> {
            KeyboardUtils.hideKeyboard(getApplicationContext(), editNote);
            dialog1.dismiss();
        });
        alertDialog.setPositiveButton(android.R.string.ok, (dialog1, which) -> {
            updateInternalNote(editNote.getText().toString());
            setResult(RESULT_OK);
            KeyboardUtils.hideKeyboard(getApplicationContext(), editNote);
            dialog1.dismiss();
        });
        alertDialog.show();
        editNote.postDelayed(() -> {
            KeyboardUtils.showKeyboard(getApplicationContext(), editNote);
            editNote.selectAll();
        }, 100);
    }

    /**
     * Edits the order note, the text shown in the order-note row.
     */
    void showReceiptNoteDialog() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        View dialog = getLayoutInflater().inflate(com.galdanix.griyopos.R.layout.dialog_catatan, null);
        TextView title = dialog.findViewById(com.galdanix.griyopos.R.id.tvTitle);
        title.setText(getString(com.galdanix.griyopos.R.string.note_receipt));
        title.setCompoundDrawablesWithIntrinsicBounds(getDrawable(com.galdanix.griyopos.R.drawable.ic_receipt_white_24dp), null, null, null);
        EditText editNote = dialog.findViewById(com.galdanix.griyopos.R.id.etCatatan);
        editNote.setText(transaction.getOrderNote());
        alertDialog.setView(dialog);
        alertDialog.setNegativeButton(android.R.string.cancel, (dialog1, which) -> {
            KeyboardUtils.hideKeyboard(getApplicationContext(), editNote);
            dialog1.dismiss();
        });
        alertDialog.setPositiveButton(android.R.string.ok, (dialog1, which) -> {
            saveReceiptNote(editNote.getText().toString());
            KeyboardUtils.hideKeyboard(getApplicationContext(), editNote);
            dialog1.dismiss();
        });
        alertDialog.show();
        editNote.postDelayed(() -> {
            KeyboardUtils.showKeyboard(getApplicationContext(), editNote);
            editNote.selectAll();
        }, 100);
    }

    /**
     * In fixed-fee mode the percentage shortcuts are hidden. The amount entered on OK is also
     * saved as the fixed fee setting, so it becomes the default for later use.
     */
    void showAdminFeeDialog(){
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        View view = getLayoutInflater().inflate(com.galdanix.griyopos.R.layout.dialog_admin_fee, null);
        TextView title = view.findViewById(com.galdanix.griyopos.R.id.tvTitle);
        EditText editAdminFee = view.findViewById(com.galdanix.griyopos.R.id.etKeterangan);
        TextView adminFee1 = view.findViewById(com.galdanix.griyopos.R.id.tvAdminFee1);
        TextView adminFee2 = view.findViewById(com.galdanix.griyopos.R.id.tvAdminFee2);
        TextView adminFee3 = view.findViewById(com.galdanix.griyopos.R.id.tvAdminFee3);
        LinearLayout layoutPersen = view.findViewById(com.galdanix.griyopos.R.id.llAdminFeePersen);
        TextInputLayout inputLayout = view.findViewById(com.galdanix.griyopos.R.id.tilKeterangan);
        inputLayout.setHint(getResources().getString(com.galdanix.griyopos.R.string.nominal));
        title.setText(getString(com.galdanix.griyopos.R.string.admin_fee));
        adminFee1.setText(settingsDb.getTrxAdminFee1() + "%");
        adminFee2.setText(settingsDb.getTrxAdminFee2() + "%");
        adminFee3.setText(settingsDb.getTrxAdminFee3() + "%");
        if(settingsDb.getTrxUseAdminFeeFix().equals("1")) {
            layoutPersen.setVisibility(View.GONE);
        }

        adminFee1.setOnClickListener(v->applyAdminFeeRate1(editAdminFee, v));
        adminFee2.setOnClickListener(v->applyAdminFeeRate2(editAdminFee, v));
        adminFee3.setOnClickListener(v->applyAdminFeeRate3(editAdminFee, v));

        // The watcher is attached before the current fee is written, so the prefilled amount is
        // formatted like typed input.
        editAdminFee.addTextChangedListener(new CurrencyTextWatcher(getApplicationContext(), editAdminFee, 2));
        editAdminFee.setText(formatter.formatNumberString(transaction.getAdminFee()));

        alertDialog.setView(view);
        alertDialog.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                KeyboardUtils.hideKeyboard(getApplicationContext(), editAdminFee);
                dialog.dismiss();
            }
        });
        alertDialog.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String newAdminFee = formatter.cleanNumberString(editAdminFee.getText().toString());
                if(settingsDb.getTrxUseAdminFeeFix().equals("1")) {
                    settingsDb.setTrxAdminFeeFix(newAdminFee);
                }
                // The fee is stored as a cleaned plain number and the totals are recalculated
                // before the reload.
                transactionDb.updateAdminFee(transaction.getTransactionId(), newAdminFee);
                transactionDb.recalculateTransaction(transaction.getTransactionId());
                KeyboardUtils.hideKeyboard(getApplicationContext(), editAdminFee);
                dialog.dismiss();
                setResult(RESULT_OK);
                restartActivity(0);
            }
        }).show();
        editAdminFee.postDelayed(() -> {
            focusEditTextAndSelect(editAdminFee);
        }, 100);
    }

    /**
     * Saves the typed code as it stands, including an empty string, through saveTrxCode.
     */
    void showTrxCodeDialog() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        View view = getLayoutInflater().inflate(com.galdanix.griyopos.R.layout.dialog_text, null);
        TextView title = view.findViewById(com.galdanix.griyopos.R.id.tvTitle);
        title.setText(getString(com.galdanix.griyopos.R.string.change_trx_code));
        title.setCompoundDrawablesWithIntrinsicBounds(getDrawable(com.galdanix.griyopos.R.drawable.format_text), null, null, null);
        EditText editText = view.findViewById(com.galdanix.griyopos.R.id.etText);
        editText.setText(transaction.getTransactionCode());
        alertDialog.setView(view);
        alertDialog.setNegativeButton(android.R.string.cancel, (dialog1, which) -> {
            KeyboardUtils.hideKeyboard(getApplicationContext(), editText);
            dialog1.dismiss();
        });
        alertDialog.setPositiveButton(android.R.string.ok, (dialog1, which) -> {
            saveTrxCode(editText.getText().toString());
            setResult(RESULT_OK);
            KeyboardUtils.hideKeyboard(getApplicationContext(), editText);
            dialog1.dismiss();
        });
        alertDialog.show();
        editText.postDelayed(() -> {
            KeyboardUtils.showKeyboard(getApplicationContext(), editText);
            editText.selectAll();
        }, 100);
    }

    /**
     * Same logic as showTrxDatePicker. The finish-date dialog calls it with a pattern that
     * includes time, so selectedDate carries " 00:00".
     */
    void showDatePicker(SimpleDateFormat sdf, EditText editText, int y, int m, int d, View view) {
        DatePickerDialog datePickerDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int yr, int mt, int dy) {
                Calendar newDate = Calendar.getInstance();
                newDate.set(yr, mt, dy);
                selectedDate = sdf.format(newDate.getTime());
                editText.setText(formatter.parseLocalDate(selectedDate));
            }
        }, y, m, d);
        datePickerDialog.show();
    }

    /**
     * The reason typed here is passed on to a second confirmation dialog. Nothing is written until
     * that second dialog is accepted.
     */
    void showCancelTrxDialog() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        View view = getLayoutInflater().inflate(com.galdanix.griyopos.R.layout.dialog_batal_transaksi, null);
        TextView title = view.findViewById(com.galdanix.griyopos.R.id.tvTitle);
        title.setText(getString(com.galdanix.griyopos.R.string.batalkan_transaksi));
        title.setCompoundDrawablesWithIntrinsicBounds(getDrawable(com.galdanix.griyopos.R.drawable.ic_close_white_24dp), null, null, null);
        EditText editNote = view.findViewById(com.galdanix.griyopos.R.id.etAlasan);
        alertDialog.setView(view);
        alertDialog.setNegativeButton(com.galdanix.griyopos.R.string.no, (dialog1, which) -> dialog1.dismiss());
        alertDialog.setPositiveButton(com.galdanix.griyopos.R.string.ya, (dialog1, which) -> {
            askCancelTransaction(editNote.getText().toString());
            dialog1.dismiss();
        });
        alertDialog.show();
    }

    /**
     * A red-titled confirmation. Only the positive button runs cancelTransaction with the reason.
     */
    void askCancelTransaction(String reason) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        View view = getLayoutInflater().inflate(com.galdanix.griyopos.R.layout.dialog_confirm, null);
        TextView title = view.findViewById(com.galdanix.griyopos.R.id.tvTitle);
        TextView message = view.findViewById(com.galdanix.griyopos.R.id.tvKeterangan);
        title.setCompoundDrawablesWithIntrinsicBounds(getDrawable(com.galdanix.griyopos.R.drawable.ic_close_white_24dp), null, null, null);
        title.setBackgroundColor(getColor(com.galdanix.griyopos.R.color.colorAccent));
        title.setText(getString(com.galdanix.griyopos.R.string.batalkan_transaksi));
        message.setText(getString(com.galdanix.griyopos.R.string.are_you_sure_cancel_trx));
        alertDialog.setView(view);
        alertDialog.setNegativeButton(com.galdanix.griyopos.R.string.no, null);
        alertDialog.setPositiveButton(com.galdanix.griyopos.R.string.ya, (dialog1, which) -> {
            cancelTransaction(reason);
        });
        alertDialog.show();
    }

    /**
     * beginTransaction, markTransactionSuccessful and endTransaction bracket every write. The
     * success mark is reached only when the cancel, point, stock and recap steps all complete. The
     * screen reloads whether or not they did.
     */
    void cancelTransaction(String reason) {
        try {
            transactionDb.beginTransaction();
            transactionDb.cancelTransaction(transactionId, reason);

            // When points are enabled, the transaction's points are taken back from its customer
            // and logged with a leading "-". The points value must parse as an int.
            if(settingsDb.getTrxUsePoin().equals("1")){
                pointDb.subtractPoin(transaction.getCustomerId(), Integer.parseInt(transaction.getPoints()));

                PointLogDao pointLogDb = new PointLogDao(getApplicationContext());
                PointLog log1 = new PointLog();
                log1.setCustomerId(transaction.getCustomerId());
                log1.setTransactionId(transaction.getTransactionId());
                log1.setPoints("-" + transaction.getPoints());
                log1.setFinalPoints(pointDb.getPoin(transaction.getCustomerId()));
                pointLogDb.insert(log1);
            }

            StockStore stockStoreDb = new StockStore(getApplicationContext());
            StockDao stockDb = new StockDao(getApplicationContext());
            for (int i = 0; i < details.size(); i++) {
                TransaksiDetail record = details.get(i);
                // A unit variant id of "0" means the row has a single stock entry, restored by its
                // quantity. Any other id means the row's stock is a JSON list of variants, each
                // restored by its own quantity.
                if(record.getId_unit_var().equals("0")){
                    stockStoreDb.addStockForRecordLogged(record.getId_item(), record.getId_stok(), NumberUtils.parseDoubleSafe(record.getJumlah()), transactionId);
                }else{
                    List<StockVarian> unitVariants = new Gson().fromJson(record.getStok_var(), new TypeToken<List<StockVarian>>(){}.getType());
                    for(int j = 0; j < unitVariants.size(); j++){
                        StockVarian variant = unitVariants.get(j);
                        stockStoreDb.addStockForRecordLogged(record.getId_item(), variant.getId_stok(), NumberUtils.parseDoubleSafe(variant.getJumlah()), transactionId);
                    }
                }
                // Runs once per detail row after that row's stock additions.
                stockDb.restoreTransactionStock(transactionId, record.getId_transaksi_detail());
            }
            AppPreferences.getInstance(getApplicationContext()).clearArrDs();
            transactionDb.markTransactionSuccessful();
        } catch (Exception e) {
            Log.e("erroring", e.getMessage());
        } finally {
            transactionDb.endTransaction();
        }
        setResult(RESULT_OK);
        restartActivity(0);
    }

    /**
     * Grid adapter for the table-number dialog. Cells are recycled through ViewHolder tags, so
     * each cell inflates its layout only once.
     */
    public static class TableGridAdapter extends ArrayAdapter<String> {
        ArrayList<String> items;
        Context context;

        TableGridAdapter(Context context, ArrayList<String> items) {
            super(context, com.galdanix.griyopos.R.layout.item_dialog, items);
            this.context = context;
            this.items = items;
        }

        @Override
        public String getItem(int position) {
            return items.get(position);
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public long getItemId(int pos) {
            return pos;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if(convertView == null){
                LayoutInflater viewInflater = LayoutInflater.from(context);
                convertView = viewInflater.inflate(com.galdanix.griyopos.R.layout.item_grid_dialog, parent, false);
                holder = new ViewHolder();
                holder.label = convertView.findViewById(com.galdanix.griyopos.R.id.tvText1);
                convertView.setTag(holder);
            }else{
                holder = (ViewHolder) convertView.getTag();
            }
            // An out-of-range position shows an empty cell instead of throwing.
            String value = "";
            try{
                value = items.get(position);
            }catch(Exception e){}
            holder.label.setText(value);
            return convertView;
        }

        public static class ViewHolder {
            TextView label;
        }
    }

    /**
     * Called 100 ms after the admin fee dialog is shown, so the field exists when focus and
     * selection are requested.
     */
    void focusEditTextAndSelect(EditText editText) {
        KeyboardUtils.showKeyboard(getApplicationContext(), editText);
        editText.selectAll();
    }

    /**
     * The base is the total minus the delivery fee. For example, 110000 with a 10000 fee gives
     * 100000. Rate slot 1 is applied and only the field is filled; nothing is saved until OK.
     */
    void applyAdminFeeRate1(EditText editAdminFee, View view) {
        double basePrice = NumberUtils.parseDoubleSafe(transaction.getTotalPrice()) - NumberUtils.parseDoubleSafe(transaction.getDeliveryFee());
        double calculated = DiscountCalculator.calculateAdminFee(settingsDb, basePrice, 1);
        editAdminFee.setText(formatter.formatDecimal(calculated));
    }

    /**
     * Same base as the first rate, using rate slot 2.
     */
    void applyAdminFeeRate2(EditText editAdminFee, View view) {
        double basePrice = NumberUtils.parseDoubleSafe(transaction.getTotalPrice()) - NumberUtils.parseDoubleSafe(transaction.getDeliveryFee());
        double calculated = DiscountCalculator.calculateAdminFee(settingsDb, basePrice, 2);
        editAdminFee.setText(formatter.formatDecimal(calculated));
    }

    /**
     * Same base as the first rate, using rate slot 3.
     */
    void applyAdminFeeRate3(EditText editAdminFee, View view) {
        double basePrice = NumberUtils.parseDoubleSafe(transaction.getTotalPrice()) - NumberUtils.parseDoubleSafe(transaction.getDeliveryFee());
        double calculated = DiscountCalculator.calculateAdminFee(settingsDb, basePrice, 3);
        editAdminFee.setText(formatter.formatDecimal(calculated));
    }

    /**
     * Writes the note, reports a change to the caller and reloads. showInternalNoteDialog calls
     * setResult again afterwards, which leaves the same result.
     */
    void updateInternalNote(String note) {
        transactionDb.updateInternalNote(transactionId, note);
        setResult(RESULT_OK);
        restartActivity(0);
    }

    /**
     * Stores the new code as given, then reloads.
     */
    void saveTrxCode(String newCode) {
        transactionDb.updateTransactionCode(transactionId, newCode);
        setResult(RESULT_OK);
        restartActivity(0);
    }

    /**
     * Stores the order note, then reloads.
     */
    void saveReceiptNote(String note) {
        transactionDb.updateReceiptNote(transactionId, note);
        setResult(RESULT_OK);
        restartActivity(0);
    }

    /**
     * With delivery-calc set to "1", the delivery row is moved from the summary block into the
     * discount and tax block. A fresh activity inflates a new layout, so the move happens once per
     * instance.
     */
    private void updateDeliveryLayout(){
        if(transaction.getDeliveryCalc().equals("1")){
            summaryLayout.removeView(deliveryLayout);
            deliveryTaxLayout.addView(deliveryLayout);
        }
    }

    /**
     * Reuses the current intent, so the same id_transaksi extra loads the same transaction again.
     * finish comes before startActivity, and animations are suppressed so the reload looks in
     * place.
     */
    public void restartActivity(int code) {
        Intent intent = getIntent();
        overridePendingTransition(0, 0);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        finish();

        overridePendingTransition(0, 0);
        startActivity(intent);
    }

    /**
     * Puts the new id into the current intent before restarting, so every other extra, such as
     * from_list_trx, is kept.
     */
    public void reloadWithId(String id){
        Intent intent = getIntent();
        overridePendingTransition(0, 0);
        intent.putExtra("id_transaksi", id);
        finish();

        overridePendingTransition(0, 0);
        startActivity(intent);
    }

    /**
     * After a payment session, the caller is told RESULT_OK before this screen closes.
     */
    @Override
    public void onBackPressed() {
        if(AppPreferences.getInstance(getApplicationContext()).getSessionAfterBayar().equals("1")){
            setResult(RESULT_OK);
            finish();
        }
        super.onBackPressed();
    }

    /**
     * Reads the amount, percent and type from the discount screen. A percent type stores a note
     * such as "10%". A positive amount sets discount type "1", while zero keeps the current type.
     * A missing type extra throws, and the catch drops the whole save.
     */
    void onDiscountResult(ActivityResult result) {
        if(result.getResultCode() == RESULT_OK){
            try{
                Intent data = result.getData();
                double newDiscount = data.getDoubleExtra("nominalDiskon", 0);
                double newPercent = data.getDoubleExtra("persenDiskon", 0);
                String discountNote = "";
                if(data.getStringExtra("jenisDiskon").equals("%")){
                    discountNote = NumberUtils.toPlainString(newPercent) + "%";
                }
                String discountType = transaction.getDiscountType();
                if(newDiscount > 0){
                    discountType = "1";
                }
                transactionDb.updateDiscountPlus(transactionId, String.valueOf(newDiscount), discountType, discountNote);
                transactionDb.recalculateTransaction(transactionId);
                setResult(RESULT_OK);
                restartActivity(0);

            }catch(Exception e){}
        }
    }

    /**
     * Ctrl+Z goes back and Ctrl+P opens the receipt. For example, Ctrl down, then P released sends
     * the receipt. Releasing Ctrl first clears the flag on that key-up, so the P is ignored.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        try{
            if ((event.getAction() == KeyEvent.ACTION_UP) && ctrlPressed) {
                ctrlPressed = false;

                if (event.getKeyCode() == KeyEvent.KEYCODE_Z) {
                    onBackPressed();
                    return true;
                }else if (event.getKeyCode() == KeyEvent.KEYCODE_P) {
                    Intent out = new Intent(getApplicationContext(), VRcpt.class);
                    out.putExtra("id_transaksi", transactionId);
                    out.putExtra("langsung_print", "");
                    if(fromList){
                        out.putExtra("back_home", "1");
                    }
                    startActivity(out);
                    return true;
                }
            } else if (event.getAction() == KeyEvent.ACTION_DOWN && (event.getKeyCode() == KeyEvent.KEYCODE_CTRL_LEFT || event.getKeyCode() == KeyEvent.KEYCODE_CTRL_RIGHT)) {
                ctrlPressed = true;
            }
        }catch(Exception e){}

        return super.dispatchKeyEvent(event);
    }

    /**
     * Returns at once when date access is already granted. Otherwise it offers watching a video or
     * buying, with buttons set fresh each time.
     */
    void showFreeVideoDialog(){
        boolean trialSetting = AppPreferences.getInstance(getApplicationContext()).canAccessTgl();
        if(trialSetting){ return; }
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) { dialog.dismiss(); }
        });
        freeVideoView = getLayoutInflater().inflate(com.galdanix.griyopos.R.layout.dialog_free_video, null);
        AlertDialog freeVideoDialog = alertDialog.create();
        watchVideoButton = freeVideoView.findViewById(com.galdanix.griyopos.R.id.btnVideo);
        videoLongText = freeVideoView.findViewById(com.galdanix.griyopos.R.id.tvVideoTooLong);
        timerText = freeVideoView.findViewById(com.galdanix.griyopos.R.id.timer);
        videoLongText.setVisibility(View.GONE);
        timerText.setVisibility(View.GONE);
        watchVideoButton.setEnabled(true);
        watchVideoButton.setText(getString(com.galdanix.griyopos.R.string.watch_video));
        watchVideoButton.setOnClickListener(v -> onWatchVideo(freeVideoDialog, v));

        freeVideoDialog.setView(freeVideoView);
        freeVideoDialog.show();
        MaterialButton btnBuyVideo = freeVideoView.findViewById(com.galdanix.griyopos.R.id.btnBuy);
        btnBuyVideo.setOnClickListener(v -> onBuyVideo(freeVideoDialog, v));
    }

    /**
     * Stores the video session and this transaction id in preferences, then leaves the screen.
     * onCreate clears the stored id on the next open.
     */
    void onWatchVideo(AlertDialog dialog, View v){
        try{
            dialog.dismiss();
            AppPreferences.getInstance(getApplicationContext()).setSessionToVid();
            AppPreferences.getInstance(getApplicationContext()).setSessionToVidIdTrx(transactionId);
            onBackPressed();
        }catch(Exception e){}
    }

    /**
     * Closes the dialog and opens the purchase screen without a result launcher, so this screen
     * does not reload when the user returns.
     */
    void onBuyVideo(AlertDialog dialog, View v){
        dialog.dismiss();
        Intent intent = new Intent(getApplicationContext(), VPrc.class);
        startActivity(intent);
    }
}
