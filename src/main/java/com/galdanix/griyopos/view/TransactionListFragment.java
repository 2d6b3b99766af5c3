package com.galdanix.griyopos.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.galdanix.griyopos.R;
import com.galdanix.griyopos.model.Selection;
import com.galdanix.griyopos.model.TransaksiDetail;
import com.galdanix.griyopos.model.TransactionRecord;

import app.adapter.FilterChipAdapter;
import app.adapter.TransactionAdapter;
import dao.SettingDao;
import app.dao.StoreTable;
import app.dao.TransactionRepository;
import app.dao.TransaksiDetailDao;
import app.prefs.AppPreferences;
import app.prefs.DiscountCalculator;
import app.prefs.ExcelSheetWriter;
import app.prefs.KeyMixer;
import app.prefs.NetworkUtil;
import app.prefs.SecurePrefs;
import app.prefs.StoragePaths;
import app.util.AesCipher;
import app.util.DateRanges;
import app.util.LocaleFormatter;
import app.util.MediaStoreHelper;
import app.util.NumberUtils;
import com.google.gson.Gson;
import androidx.activity.result.contract.ActivityResultContracts.StartActivityForResult;
import com.github.kevinsawicki.http.HttpRequest;
import com.google.gson.reflect.TypeToken;
import com.journeyapps.barcodescanner.ScanOptions;
import com.journeyapps.barcodescanner.ScanContract;
import com.journeyapps.barcodescanner.ScanIntentResult;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists transactions newest first, one page at a time, with a bottom-sheet filter, barcode lookup
 * by transaction id and Excel export for a chosen period. Filter choices live in the
 * AppPreferences trx-filter keys rather than in fields, and buildFilterSql reads them back on
 * every load.
 */
public class TransactionListFragment extends  Fragment {
    private TransactionAdapter adapter;
    private RecyclerView transactionList;
    private ImageView emptyImage;
    private TextView emptyLabel;
    private ProgressBar loadingBar;
    private TextView filterActiveLabel;
    private FloatingActionButton addButton;
    private SettingDao settings;
    private TransactionRepository transactionRepo;
    /**
     * The adapter holds this same list, so it is cleared and refilled in place and never
     * reassigned.
     */
    private List<TransactionRecord> transactions = new ArrayList<>();

    private BottomSheetDialog filterSheet;
    private View filterView;

    /**
     * One Selection per job status enabled in settings. Its saved key is "status_" plus its
     * position plus one, not its id. For example, with only statuses 2 and 4 enabled, the status-4
     * chip is saved under "status_2".
     */
    private List<Selection> statusFilters = new ArrayList<>();
    private String startDate = "";
    private String endDate = "";

    private String adUnit  = "";
    private int pageNumber = 1;
    private int offset = 0;
    private int limit = 20;

    /**
     * Set when a load returns no rows, which stops the scroll listener from asking for more. Only
     * resetPage clears it.
     */
    private boolean reachedEnd = false;

    private String selectedTrxId = "";
    private int clicked = 0;
    private int itemPosition = 0;

    String expLabel = "", expPeriod = "", periodeStat = "", withDetails = "";

    private long startTime;
    private View mainView;

    int jmlSelectedProgress;
    private boolean isPremium = false, showAppAdmob = false;

    int jmlSelectedPayment;

    private final int requestCodeFirst = 1001;
    private final int requestCodeSecond = 1002;
    private final int requestCodeThird = 1003;

    /**
     * Flips the chip in place. The choice reaches preferences only when Apply runs applyFilters,
     * so closing the sheet discards it.
     */
    private static void toggleStatusFilter(Selection statusID, int position){
        boolean state = statusID.isSelected();
        statusID.setSelected(!state);
    }

    /**
     * The page is reset so the reload starts at row 0. loadTransactions queries synchronously, so
     * the spinner can be turned off right after it returns.
     */
    private void onSwipeRefresh(SwipeRefreshLayout container) {
        resetPage();
        loadTransactions(1);
        container.setRefreshing(false);
    }

    /**
     * Tapping the "filter on" label drops every stored filter. Clearing statusFilters leaves no
     * selected status, so buildFilterSql adds no status clause.
     */
    private void onResetFilterClick(View v) {
        resetPage();
        AppPreferences.getInstance(getActivity()).clearTrxFilter();
        statusFilters.clear();
        loadTransactions(1);
        adapter.notifyDataSetChanged();
    }

    /**
     * The cart and the post-payment session are cleared so the new transaction starts empty. The
     * back stack entry returns here on Back.
     */
    private void onAddClick(View v) {
        AppPreferences.getInstance(getActivity()).clearCart();
        AppPreferences.getInstance(getActivity()).clearSessionAfterBayar();
        TransactionAddFragment addFragment = new TransactionAddFragment();
        getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.frameMenu, addFragment, "ID_TAMBAH_TRANSAKSI").addToBackStack(null).commit();
    }

    /**
     * Every checkbox is written as "1" or "0" rather than left unset. An empty value for lunas or
     * not_lunas is shown as checked by showFilterDialog, so an explicit "0" is the only way to
     * keep them unchecked.
     */
    private void applyFilters(CheckBox lunas,CheckBox notLunas,CheckBox tunai,CheckBox nonTunai,CheckBox vip,
                              CheckBox diskon,CheckBox batal,CheckBox catatan,CheckBox deadline,CheckBox delivery,
                              CheckBox retur,EditText idTrx,EditText keyword, View v){

        // Reset before the reload so the filtered list starts from the first row, not the current
        // scroll offset.
        resetPage();

        int i = 0;
        if(statusFilters.size()>0) {
            while (i < statusFilters.size()) {
                // The key follows the chip's position, matching what buildStatusFilters reads
                // back.
                String prefName = "status_"+(i + 1);
                if (statusFilters.get(i).isSelected()) {
                    AppPreferences.getInstance(getActivity()).setTrxFilter(prefName, "1");
                } else {
                    AppPreferences.getInstance(getActivity()).setTrxFilter(prefName, "0");
                }
                i++;
            }
        }

        if (lunas.isChecked()) {
            AppPreferences.getInstance(getActivity()).setTrxFilter("lunas", "1");
        } else {
            AppPreferences.getInstance(getActivity()).setTrxFilter("lunas", "0");
        }

        if (notLunas.isChecked()) {
            AppPreferences.getInstance(getActivity()).setTrxFilter("not_lunas", "1");
        } else {
            AppPreferences.getInstance(getActivity()).setTrxFilter("not_lunas", "0");
        }

        if (tunai.isChecked()) {
            AppPreferences.getInstance(getActivity()).setTrxFilter("tunai", "1");
        } else {
            AppPreferences.getInstance(getActivity()).setTrxFilter("tunai", "0");
        }

        if (nonTunai.isChecked()) {
            AppPreferences.getInstance(getActivity()).setTrxFilter("non_tunai", "1");
        } else {
            AppPreferences.getInstance(getActivity()).setTrxFilter("non_tunai", "0");
        }

        if (vip.isChecked()) {
            AppPreferences.getInstance(getActivity()).setTrxFilter("vip", "1");
        } else {
            AppPreferences.getInstance(getActivity()).setTrxFilter("vip", "0");
        }

        if (diskon.isChecked()) {
            AppPreferences.getInstance(getActivity()).setTrxFilter("diskon", "1");
        } else {
            AppPreferences.getInstance(getActivity()).setTrxFilter("diskon", "0");
        }

        if (batal.isChecked()) {
            AppPreferences.getInstance(getActivity()).setTrxFilter("batal", "1");
        } else {
            AppPreferences.getInstance(getActivity()).setTrxFilter("batal", "0");
        }

        if (catatan.isChecked()) {
            AppPreferences.getInstance(getActivity()).setTrxFilter("catatan", "1");
        } else {
            AppPreferences.getInstance(getActivity()).setTrxFilter("catatan", "0");
        }

        if (deadline.isChecked()) {
            AppPreferences.getInstance(getActivity()).setTrxFilter("deadline", "1");
        } else {
            AppPreferences.getInstance(getActivity()).setTrxFilter("deadline", "0");
        }

        if (delivery.isChecked()) {
            AppPreferences.getInstance(getActivity()).setTrxFilter("delivery", "1");
        } else {
            AppPreferences.getInstance(getActivity()).setTrxFilter("delivery", "0");
        }

        if (retur.isChecked()) {
            AppPreferences.getInstance(getActivity()).setTrxFilter("retur", "1");
        } else {
            AppPreferences.getInstance(getActivity()).setTrxFilter("retur", "0");
        }

        // Stored as typed. Quotes are doubled later in buildFilterSql, not here.
        AppPreferences.getInstance(getActivity()).setTrxFilter("idtrx", idTrx.getText().toString());

        AppPreferences.getInstance(getActivity()).setTrxFilter("keyword", keyword.getText().toString());

        // Reload before dismissing, so the sheet closes over the new result.
        loadTransactions(1);
        adapter.notifyDataSetChanged();
        filterSheet.dismiss();
    }

    /**
     * Clears all stored filters, including the saved dates, and puts the placeholder text back on
     * the date labels.
     */
    private void resetFilters(TextView startDateLabel,TextView endDateLabel, View v){
        resetPage();
        AppPreferences.getInstance(getActivity()).clearTrxFilter();
        statusFilters.clear();
        startDateLabel.setText(getString(R.string.tgl_mulai));
        endDateLabel.setText(getString(R.string.tgl_akhir));
        loadTransactions(1);
        adapter.notifyDataSetChanged();
        filterSheet.dismiss();
    }

    /**
     * Only the sheet state is dropped. Stored preferences are untouched and nothing is reloaded,
     * so the next showFilterDialog rebuilds the chips from what was last applied.
     */
    private void cancelFilters(TextView startDateLabel,TextView endDateLabel, View v){
        statusFilters = buildStatusFilters(0);
        startDateLabel.setText(getString(R.string.tgl_mulai));
        endDateLabel.setText(getString(R.string.tgl_akhir));
        filterSheet.dismiss();
    }

    /**
     * Advances one page and appends it (mode 2). If the page turns out empty, loadTransactions
     * steps offset and pageNumber back again.
     */
    private void loadNextPage() {
        offset+=limit;
        pageNumber++;
        if(isPremium && !NumberUtils.isEmpty(AppPreferences.getInstance(getActivity()).getPrcSix())) {
            offset = 1; pageNumber = 1;
        }
        loadTransactions(2);
        adapter.notifyDataSetChanged();
    }

    /**
     * key is "start" or "end". The picker opens on the stored yyyy-MM-dd value, or on today when
     * none is stored. If the stored text does not parse, the year, month and day stay 0.
     */
    private void showDatePicker(String key) {
        int pYear = 0, pMonth = 0, pDay = 0;
        // Display uses "d MMM yyyy". Storage uses zero-padded "yyyy-MM-dd", because buildFilterSql
        // compares t.c_date as text and only that form sorts the same as the dates.
        SimpleDateFormat sdf = new SimpleDateFormat("d MMM yyyy",Locale.US);
        SimpleDateFormat sdf_ub = new SimpleDateFormat("yyyy-MM-dd",Locale.US);

        if(key.equals("start")) {
            if(!NumberUtils.isEmpty(startDate)) {
                try {
                    Date d = sdf_ub.parse(startDate);
                    Calendar cal = Calendar.getInstance();
                    cal.setTime(d);
                    pYear = cal.get(Calendar.YEAR); pMonth = cal.get(Calendar.MONTH); pDay = cal.get(Calendar.DAY_OF_MONTH);

                } catch (ParseException e) {
                    e.printStackTrace();
                }
            } else {
                pYear = Calendar.getInstance().get(Calendar.YEAR); pMonth = Calendar.getInstance().get(Calendar.MONTH); pDay = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
            }
        } else if(key.equals("end")) {
            if(!NumberUtils.isEmpty(endDate)) {
                try {
                    Date d = sdf_ub.parse(endDate);
                    Calendar cal = Calendar.getInstance();
                    cal.setTime(d);
                    pYear = cal.get(Calendar.YEAR); pMonth = cal.get(Calendar.MONTH); pDay = cal.get(Calendar.DAY_OF_MONTH);

                } catch (ParseException e) {
                    e.printStackTrace();
                }
            } else {
                pYear = Calendar.getInstance().get(Calendar.YEAR); pMonth = Calendar.getInstance().get(Calendar.MONTH); pDay = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
            }
        }

        final TextView startDateLabel = filterView.findViewById(R.id.tvTglStart);
        final TextView endDateLabel = filterView.findViewById(R.id.tvTglEnd);

        final DatePickerDialog pickerDialog = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener(){

            @Override
            public void onDateSet(DatePicker view, int year, int month, int date) {
                Calendar c = Calendar.getInstance();
                // DatePicker months are 0-based like Calendar, so they pass straight through.
                c.set(year, month, date);

                if(key.equals("start")) {
                    startDateLabel.setText(sdf.format(c.getTime()));
                    startDate = sdf_ub.format(c.getTime());
                    // The chosen date is saved as soon as it is picked, without waiting for Apply.
                    AppPreferences.getInstance(getActivity()).setTrxFilter("start_date", startDate);
                } else if(key.equals("end")) {
                    endDateLabel.setText(sdf.format(c.getTime()));
                    endDate = sdf_ub.format(c.getTime());
                    AppPreferences.getInstance(getActivity()).setTrxFilter("end_date", endDate);
                }
            }
        }, pYear, pMonth, pDay);

        pickerDialog.show();
    }

    /**
     * Builds each transaction's infoDetails as one "name:qtyunit" line per detail row, using a
     * single query for all ids. The field is reset to "" first, so calling this twice does not
     * duplicate lines. When a variant unit is present, the variant quantity is used: name "Tea",
     * unit "cup", qty "2" gives "Tea:2cup", while an empty unit gives "Tea:3" from the plain
     * quantity.
     */
    private void attachDetailItems(List<TransactionRecord> transactions) {
        TransaksiDetailDao detailDao = new TransaksiDetailDao(getActivity());
        List<String> trxIds = new ArrayList<>();

        for (TransactionRecord trx : transactions) {
            trxIds.add(trx.getTransactionId());
            trx.setInfoDetails("");
        }

        if (trxIds.size() > 0) {
            // Ids are joined with commas, for example "12,15,20".
            List<TransaksiDetail> details = detailDao.listByTransaksiIds(TextUtils.join(",", trxIds));

            for (int i = 0; i < details.size(); i++) {
                TransaksiDetail item = details.get(i);
                for (TransactionRecord trx : transactions) {
                    if (trx.getTransactionId().contentEquals(item.getId_transaksi())) {
                        String satuan = item.getSatuan_var();
                        String jumlah = item.getJumlah();
                        if (!satuan.equals("")) {
                            jumlah = item.getJumlah_var();
                        }
                        String namaItem = item.getNama_item();
                        String infoDetails = trx.getInfoDetails();
                        if (infoDetails == null) infoDetails = "";
                        infoDetails += namaItem + ":" + jumlah + satuan + "\n";
                        trx.setInfoDetails(infoDetails);
                    }
                }
            }
        }
    }

    /**
     * filterView is inflated once in onViewCreated and reused, so every control is reset here from
     * stored preferences before the sheet is shown.
     */
    private void showFilterDialog() {
        final EditText filterIDTRX = filterView.findViewById(R.id.etIDTrx);
        final EditText filterKeyword = filterView.findViewById(R.id.etKeyword);
        final TextView filterTglStart = filterView.findViewById(R.id.tvTglStart);
        final TextView filterTglEnd = filterView.findViewById(R.id.tvTglEnd);
        final RecyclerView filterCompSize = filterView.findViewById(R.id.rvFilterStatus);
        final CheckBox cbLunas = filterView.findViewById(R.id.cbLunas);
        final CheckBox cbNotLunas = filterView.findViewById(R.id.cbNotLunas);
        final CheckBox cbTunai = filterView.findViewById(R.id.cbTunai);
        final CheckBox cbNonTunai = filterView.findViewById(R.id.cbNonTunai);
        final CheckBox cbVip = filterView.findViewById(R.id.cbVIP);
        final CheckBox cbDiskon = filterView.findViewById(R.id.cbDiskon);
        final CheckBox cbBatal = filterView.findViewById(R.id.cbOnlyBatal);
        final CheckBox cbCatatan = filterView.findViewById(R.id.cbOnlyCatatan);
        final CheckBox cbDeadline = filterView.findViewById(R.id.cbOnlyDeadline);
        final CheckBox cbDelivery = filterView.findViewById(R.id.cbOnlyDelivery);
        final CheckBox cbRetur = filterView.findViewById(R.id.cbOnlyRetur);
        Button applyBtn = filterView.findViewById(R.id.btnApply);
        Button resetBtn = filterView.findViewById(R.id.btnReset);
        Button closeBtn = filterView.findViewById(R.id.btnClose);

        FilterChipAdapter sizeAdapter;

        // Status chips are shown only when job progress tracking is switched on.
        if(settings.getTrxUseProgress().contentEquals("1")){
            filterCompSize.setVisibility(View.VISIBLE);
        }else{
            filterCompSize.setVisibility(View.GONE);
        }

        // Rebuilt on every open, so the chips follow the current settings and the saved status
        // keys.
        statusFilters = buildStatusFilters(0);

        sizeAdapter = new  FilterChipAdapter(getActivity(), statusFilters, (statusID, position) -> toggleStatusFilter(statusID, position));

        filterIDTRX.setText("");
        if(!AppPreferences.getInstance(getActivity()).getTrxFilter("idtrx").contentEquals("")){
            filterIDTRX.setText(AppPreferences.getInstance(getActivity()).getTrxFilter("idtrx"));
        }

        filterKeyword.setText("");
        if(!AppPreferences.getInstance(getActivity()).getTrxFilter("keyword").contentEquals("")){
            filterKeyword.setText(AppPreferences.getInstance(getActivity()).getTrxFilter("keyword"));
        }

        cbLunas.setChecked(false);
        // Paid and not-paid count as checked when never saved (empty). All other boxes default to
        // unchecked.
        if(AppPreferences.getInstance(getActivity()).getTrxFilter("lunas").contentEquals("") || AppPreferences.getInstance(getActivity()).getTrxFilter("lunas").contentEquals("1")){
            cbLunas.setChecked(true);
        }

        cbNotLunas.setChecked(false);
        if(AppPreferences.getInstance(getActivity()).getTrxFilter("not_lunas").contentEquals("") || AppPreferences.getInstance(getActivity()).getTrxFilter("not_lunas").contentEquals("1")){
            cbNotLunas.setChecked(true);
        }

        cbTunai.setChecked(false);
        if(AppPreferences.getInstance(getActivity()).getTrxFilter("tunai").contentEquals("1")){
            cbTunai.setChecked(true);
        }

        cbNonTunai.setChecked(false);
        if(AppPreferences.getInstance(getActivity()).getTrxFilter("non_tunai").contentEquals("1")){
            cbNonTunai.setChecked(true);
        }

        cbVip.setChecked(false);
        if(AppPreferences.getInstance(getActivity()).getTrxFilter("vip").contentEquals("1")){
            cbVip.setChecked(true);
        }

        cbDiskon.setChecked(false);
        if(AppPreferences.getInstance(getActivity()).getTrxFilter("diskon").contentEquals("1")){
            cbDiskon.setChecked(true);
        }

        cbBatal.setChecked(false);
        if(AppPreferences.getInstance(getActivity()).getTrxFilter("batal").contentEquals("1")){
            cbBatal.setChecked(true);
        }

        cbCatatan.setChecked(false);
        if(AppPreferences.getInstance(getActivity()).getTrxFilter("catatan").contentEquals("1")){
            cbCatatan.setChecked(true);
        }

        cbDeadline.setChecked(false);
        if(AppPreferences.getInstance(getActivity()).getTrxFilter("deadline").contentEquals("1")){
            cbDeadline.setChecked(true);
        }

        cbDelivery.setChecked(false);
        if(AppPreferences.getInstance(getActivity()).getTrxFilter("delivery").contentEquals("1")){
            cbDelivery.setChecked(true);
        }

        cbRetur.setChecked(false);
        if(AppPreferences.getInstance(getActivity()).getTrxFilter("retur").contentEquals("1")){
            cbRetur.setChecked(true);
        }

        filterCompSize.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        filterCompSize.setAdapter(sizeAdapter);

        filterTglStart.setOnClickListener(v -> showDatePicker("start"));

        filterTglEnd.setOnClickListener(v -> showDatePicker("end"));

        applyBtn.setOnClickListener(v-> applyFilters(cbLunas,cbNotLunas,cbTunai,cbNonTunai,cbVip,cbDiskon,cbBatal,cbCatatan,cbDeadline,cbDelivery,cbRetur,filterIDTRX,filterKeyword, v));

        resetBtn.setOnClickListener(v-> resetFilters(filterTglStart,filterTglEnd, v));

        closeBtn.setOnClickListener(v-> cancelFilters(filterTglStart,filterTglEnd, v));

        filterSheet.show();
    }

    // Checks that the sync host answers with HTTP 200
    private static boolean checkInternet(String url) {
        // Any exception counts as unreachable. Only whether url contains "lion" matters: the
        // request always goes to one of two fixed hosts, with a 2000 ms connect timeout.
        boolean result = false;
        try{

            if(!url.contains("lion")) {
                url = "https://lion.pos-sync.example".replace("lion", "tiger");
            } else {
                url = "https://lion.pos-sync.example";
            }

            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();

            conn.setRequestProperty("User-Agent", "mobile");
            conn.setRequestProperty("Connection", "close");
            conn.setConnectTimeout(2000);
            conn.connect();

            if(conn.getResponseCode() == 200){
                result = true;
            }

        }catch(Exception e){}
        return result;
    }

    /**
     * Skipped when no shop name is set or the device is offline. All failures are swallowed.
     */
    private void syncServerData() {
        if (new StoreTable(getActivity()).getFirst().getStoreName().equals("")) return;

        try {

            // For premium users, a token equal to the aux value saved by an earlier sync clears
            // the jn2 flag and the token and resets settings.
            if(isPremium) {
                try {
                    String t = SecurePrefs.getInstance(getActivity()).getAuxValue();
                    if (SecurePrefs.getInstance(getActivity()).getTokenSiji().equals(t)) {
                        AppPreferences.getInstance(getActivity()).setJn2(false);
                        SecurePrefs.getInstance(getActivity()).setTokenSiji(null);
                        settings.resetDefaults();
                    }
                } catch (Exception e) { }
            }

            if (!NetworkUtil.isOnline(requireActivity())) {
                return;
            }

            // The cipher is created once and cached on the activity. It must exist before the
            // lookups below, which use it to turn the fixed strings into form field names and
            // values.
            if (((VNvg) requireActivity()).cipher == null) {
                ((VNvg) requireActivity()).cipher = AesCipher.create(SecurePrefs.getInstance(getActivity()).getFieldP(), SecurePrefs.getInstance(getActivity()).getFieldS(), new byte[16]);
            }

            AesCipher encrypt = ((VNvg) requireActivity()).cipher;
            String kpw = "lstsrv";

            String url = KeyMixer.wrapWithDeviceInfo(kpw, getActivity());

            String deviceId = AppPreferences.getInstance(getActivity()).getAndroidId();

            Map<String, String> postData = new HashMap<>();

            String k = AppPreferences.getInstance(getActivity()).getSecureKey();

            postData.put(AppPreferences.getInstance(getActivity()).getCachedValue(encrypt, "AMXkaOAzM3GU3/o013d1tw=="), deviceId);
            postData.put(AppPreferences.getInstance(getActivity()).getCachedValue(encrypt, "UQI7zO4CvgqgCDXMsINe3Q=="), SecurePrefs.getInstance(getActivity()).getSecureValue());
            postData.put(AppPreferences.getInstance(getActivity()).getCachedValue(encrypt, "uJsUYY8XfP74ylLcW1yu/Q=="), k);
            postData.put(AppPreferences.getInstance(getActivity()).getCachedValue(encrypt, "3ajyjXnF8xfFTelIos4xyQ=="), AppPreferences.getInstance(getActivity()).getCachedValue(encrypt, "43vAnpGI0RAJcqiLbIXAeA=="));
            postData.put(AppPreferences.getInstance(getActivity()).getCachedValue(encrypt, "zoqTPQUUvT+v/DdHPcQBRQ=="), String.valueOf(startTime));
            postData.put(AppPreferences.getInstance(getActivity()).getCachedValue(encrypt, "BPY9P8Xmmmsfj5Orcs4lVQ=="), String.valueOf(115));

            String scannedToken = SecurePrefs.getInstance(getActivity()).getTokenSiji();

            postData.put(AppPreferences.getInstance(getActivity()).getCachedValue(encrypt, "Dm0J6VfHMfP4NZIsMpR0oQ=="), scannedToken);

            // The check time is stamped before the task starts, so the gate in onViewCreated holds
            // even when the request fails.
            AppPreferences.getInstance(getActivity()).updateSrCheck();

            ServerSyncTask syncTask = new ServerSyncTask(getActivity(), url, postData);
            syncTask.execute();

            AppPreferences.getInstance(getActivity()).markAdShown();

        } catch(Exception e){
        }
    }

    /**
     * The background step is empty. onPostExecute runs on the main thread after work already
     * queued there, which is where the drawer gets closed. requireActivity throws once the
     * fragment is detached, and that is ignored.
     */
    @SuppressLint("StaticFieldLeak")
    private class CloseDrawerTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... voids) {
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            try{
                ((VNvg) requireActivity()).drawerLayout.closeDrawer(Gravity.START, true);
            }catch (Exception e){}
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
    }

    /**
     * Fills the App cache from SecurePrefs once per process. An empty cachedName means not loaded
     * yet, and "1" marks it loaded. The reads run off the main thread.
     */
    @SuppressLint("StaticFieldLeak")
    private class LoadAppDataTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... voids) {
            try {
                App myApp = (App) getActivity().getApplication();
                if(myApp.cachedName.equals("")){
                    myApp.cachedName = "1";
                    myApp.cachedUrl = SecurePrefs.getInstance(getActivity()).getTokenByIndex(1);
                    myApp.cachedToken = SecurePrefs.getInstance(getActivity()).getTokenByIndex(2);
                    myApp.startTime = SecurePrefs.getInstance(getActivity()).getTokenTimeByIndex(3);
                    myApp.cachedStoreId = SecurePrefs.getInstance(getActivity()).getTokenByIndex(4);
                    myApp.cachedUserId = SecurePrefs.getInstance(getActivity()).getTokenByIndex(5);
                    myApp.cachedPlan = SecurePrefs.getInstance(getActivity()).getTokenByIndex(6);
                    myApp.cachedEmail = SecurePrefs.getInstance(getActivity()).getTokenByIndex(7);
                    myApp.cachedPhone = SecurePrefs.getInstance(getActivity()).getTokenByIndex(8);
                }

                // For premium users, missing prc values are filled from the stored tokens.
                if(isPremium) {
                    if (NumberUtils.isEmpty(AppPreferences.getInstance(getActivity()).getPrcId())) {
                        AppPreferences.getInstance(getActivity()).setPrcId(SecurePrefs.getInstance(getActivity()).getTokenSiji());
                    }

                    if (AppPreferences.getInstance(getActivity()).getPrcSix().equals("1")) {
                        AppPreferences.getInstance(getActivity()).setPrcSix(SecurePrefs.getInstance(getActivity()).getTokenEnem());
                    }
                }
            } catch (Exception e) { }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
    }

    /**
     * Arguments carrying both "id_transaksi" and "new" open that transaction's detail straight
     * away. detailLauncher is a field initializer, so it is already registered here, as
     * registerForActivityResult requires.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if(getArguments() != null) {
            String id_transaksi = getArguments().getString("id_transaksi");
            String fromCart = getArguments().getString("new");
            if(!NumberUtils.isEmpty(id_transaksi) && !NumberUtils.isEmpty(fromCart)) {
                Intent intent = new Intent(getActivity(), VDtlTrx.class);
                intent.putExtra("id_transaksi", id_transaksi);
                intent.putExtra("new", "1");
                detailLauncher.launch(intent);
            }
        }

        settings = ((VNvg) requireActivity()).prefs;

        if(settings == null) settings = new SettingDao(getActivity());

        transactionRepo = new TransactionRepository(getActivity());

        isPremium = AppPreferences.getInstance(getActivity()).canAccessAll();

        // The row-count setting must parse as an integer, or parseInt throws. loadTransactions
        // also divides by limit.
        limit = Integer.parseInt(settings.getListTrxNumRowLoad());

        // Mirrors the progress setting into AppPreferences as "1" or "".
        if (settings.getTrxUseProgress().equals("1")) {
            AppPreferences.getInstance(getActivity()).setTrxUserProgress("1");
        } else {
            AppPreferences.getInstance(getActivity()).setTrxUserProgress("");
        }
        //add option menu to fragment
        setHasOptionsMenu(true);
    }

    /**
     * The settings item is shown only to role "1", and barcode only when receipt QR codes are
     * enabled. Excel is shown only to role "1" with full access, and then settings moves to the
     * bar if there is room (SHOW_AS_ACTION_IF_ROOM is 1).
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        super.onCreateOptionsMenu(menu, menuInflater);
        menuInflater.inflate(R.menu.menu_setting_etc, menu);

        menu.findItem(R.id.action_filter).setVisible(true);
        if(!AppPreferences.getInstance(getActivity()).loadUser().getIsAdmin().equals("1")){
            menu.findItem(R.id.action_setting).setVisible(false);
        }

        menu.findItem(R.id.action_barcode).setVisible(false);
        if(!NumberUtils.isEmpty(settings.getReceiptShowQrcode())) {
            menu.findItem(R.id.action_barcode).setVisible(true);
        }

        menu.findItem(R.id.action_excel).setVisible(false);
        if(AppPreferences.getInstance(getActivity()).loadUser().getIsAdmin().equals("1")) {

            if(AppPreferences.getInstance(getActivity()).canAccessAll()) {
                menu.findItem(R.id.action_excel).setVisible(true);
                menu.findItem(R.id.action_setting).setShowAsAction(1);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intent intent;
        int id = item.getItemId();

        switch (id) {
            case R.id.action_barcode:
                ScanOptions options = new ScanOptions();
                options.setTorchEnabled(AppPreferences.getInstance(getActivity()).isTrchOn());
                if(settings.getTrxUseFrontCamera().equals("1")) {
                    // Camera id 1 is used when the front-camera setting is "1". Otherwise the
                    // scanner's default camera is used.
                    options.setCameraId(1);
                }
                options.setPrompt("Scan Barcode");
                options.setDesiredBarcodeFormats(ScanOptions.ALL_CODE_TYPES);
                options.setBeepEnabled(true);
                options.setOrientationLocked(true);

                barcodeLauncher.launch(options);

                break;

            case R.id.action_filter:
                showFilterDialog();
                break;

            case R.id.action_excel:
                intent = new Intent(getActivity(), VFltrPeriod.class);
                intent.putExtra("title", getString(R.string.excel));
                excelLauncher.launch(intent);
                break;

            case R.id.action_setting:
                intent = new Intent(getActivity(), VStgLTrx.class);
                settingsLauncher.launch(intent);
                break;
            default:
                break;
        }
        // Every handled item still falls through to super and returns its result.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.recycler_view_list, container, false);

        AppPreferences.getInstance(getActivity()).setFragmentAction("ID_TRANSAKSI");

        SwipeRefreshLayout swipeContainer = view.findViewById(R.id.swipeRefresh);
        transactionList = view.findViewById(R.id.rvListItem);

        filterActiveLabel = view.findViewById(R.id.tvFilterON);

        emptyLabel = view.findViewById(R.id.tvNoItem);
        emptyImage = view.findViewById(R.id.imgNoItem);
        loadingBar = view.findViewById(R.id.pbLoading);
        addButton = view.findViewById(R.id.fabAdd);

        addButton.setImageResource(R.drawable.ic_add_shopping_cart_black_24dp);
        // -1 as an ARGB int is 0xFFFFFFFF, opaque white.
        addButton.setColorFilter(-1);

        // Setup refresh listener which triggers new data loading
        swipeContainer.setOnRefreshListener(() -> onSwipeRefresh(swipeContainer));

        filterActiveLabel.setOnClickListener(v -> onResetFilterClick(v));

        ((VNvg) requireActivity()).titleView.setText(R.string.transactions);

        ((VNvg) requireActivity()).showInterstitialAd();

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mainView = view;
        ((VNvg) requireActivity()).runAdmobBanner(view);

        startTime = DateRanges.nowSeconds();
        adapter = new TransactionAdapter(getActivity(), transactions, new TransactionAdapter.TransactionClickListener() {
            @Override
            public void onTransactionSelected(TransactionRecord record, int position) {
                selectedTrxId = record.getTransactionId();
                itemPosition = position;

                // Counts detail opens. When an interstitial is loaded this handler does not open
                // the detail itself; when none is, it opens it at once.
                clicked++;
                // Non-premium users see an interstitial every third open
                if(!isPremium && clicked >= 3) {
                    clicked = 0;
                    ((VNvg) requireActivity()).showInterstitialIfLoaded();
                    ((VNvg) requireActivity()).showInterstitialAd();
                    if (((VNvg) requireActivity()).interstitialAd == null) {
                        openSelectedDetail();
                    }
                } else {
                    openSelectedDetail();
                }
            }
        });

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(transactionList.getContext(), DividerItemDecoration.VERTICAL);

        transactionList.setLayoutManager(layoutManager);
        transactionList.setAdapter(adapter);
        transactionList.addItemDecoration(dividerItemDecoration);

        transactionList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Asks for the next page on any scroll state change while the last row is visible,
                // unless the end has been reached.
                if (layoutManager.findLastVisibleItemPosition() == transactions.size()-1 && !reachedEnd) {
                    loadNextPage();
                }
            }
        });

        try {
            // Assigns adUnit inside the condition. showAppAdmob becomes true only for premium
            // users whose stored value for that key is empty.
            if (isPremium && NumberUtils.isEmpty(adUnit = SecurePrefs.getInstance(getActivity()).getTokenByKey("3940256099544942/KuSwC/1540978133"))) {
                showAppAdmob = true;
            }
        }catch (Exception e){}

        filterSheet = new BottomSheetDialog(requireActivity());
        filterView = getLayoutInflater().inflate(R.layout.dialog_filter_transaksi, null);
        filterSheet.setContentView(filterView);

        statusFilters = buildStatusFilters(0);

        loadTransactions(1);

        addButton.setVisibility(View.VISIBLE);

        addButton.setOnClickListener(v -> onAddClick(v));

        new CloseDrawerTask().execute();
        new LoadAppDataTask().execute();

        try {
            // Sync runs only when startTime (seconds) is more than 12345 past the stored
            // last-check value.
            if((startTime - AppPreferences.getInstance(getActivity()).getLastSrCheck()) > 12345L) {
                syncServerData();
            }
        } catch (Exception e) {}

        try{
            // LoadAppDataTask runs asynchronously, so cachedName may still be "" on the first
            // open, and this check is then skipped.
            if(transactions.size() > 5) {
                App myApp = (App) getActivity().getApplication();
                if (myApp.cachedName.equals("1")) {
                    if(isPremium) {
                        if (NumberUtils.isEmpty(myApp.cachedStoreId)) {
                            resetPage();
                            startActivity(new Intent(getActivity(), VDtlR.class));
                        }
                    }
                }
            }
        }catch (Exception e){}
    }

    /**
     * Resets paging only. Callers clear the list through loadTransactions(1).
     */
    private void resetPage(){
        pageNumber = 1;
        offset = 0;
        reachedEnd = false;
    }

    @Override
    public void onResume() {
        super.onResume();

        ((VNvg) requireActivity()).showInterstitialAd();

        ((VNvg) requireActivity()).runAdmobBanner(mainView);

        // The flag is cleared before the fragment is replaced, so the video screen opens once per
        // flag.
        if (AppPreferences.getInstance(getActivity()).getSessionToVid().equals("1")) {
            AppPreferences.getInstance(getActivity()).clearSessionToVid();
            WatchVideoFragment addFragment = new WatchVideoFragment();
            getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.frameMenu, addFragment, "ID_TRANSAKSI").addToBackStack(null).commit();

        } else if (!NumberUtils.isEmpty(AppPreferences.getInstance(getActivity()).getSessionToVidIdTrx())) {

            Intent intent = new Intent(getActivity(), VDtlTrx.class);
            intent.putExtra("from_list_trx", "1");
            intent.putExtra("id_transaksi", AppPreferences.getInstance(getActivity()).getSessionToVidIdTrx());

            detailLauncher.launch(intent);
        }
    }

    /**
     * Consumes the stored barcode string, clearing it first so it is handled once. "TRX_123"
     * becomes "123". The id filter stays set afterwards, and the detail opens directly only when
     * exactly one row matches.
     */
    public void handleScannedTrx(){
        String scannedCode = AppPreferences.getInstance(getActivity()).getBrcdStr();

        AppPreferences.getInstance(getActivity()).setBrcdStr("");

        if(NumberUtils.isEmpty(scannedCode)){
            return;
        }

        scannedCode = scannedCode.replace("TRX_", "");

        AppPreferences.getInstance(getActivity()).setTrxFilter("idtrx",scannedCode);
        loadTransactions(1);

        if(transactions.size() == 1) {
            selectedTrxId = AppPreferences.getInstance(getActivity()).getTrxFilter("idtrx");
            openSelectedDetail();
        }
    }

    /**
     * selectedTrxId must be set before this is called. The premium checks may start VPrc first,
     * but the detail is still launched after them. Any exception is shown as a toast.
     */
    public void openSelectedDetail() {
        try {
            Intent intent = new Intent(getActivity(), VDtlTrx.class);
            intent.putExtra("from_list_trx", "1");

            if (isPremium && showAppAdmob && transactions.size() > 20) {
                Intent intentApp = new Intent(getActivity(), VPrc.class);
                startActivity(intentApp);
            }

            if (AppPreferences.getInstance(getActivity()).canAccessAll()) {

                if (AppPreferences.getInstance(getActivity()).isLocalGepaEnabled()) {

                    if (transactions.size() > 20 && DateRanges.nowSeconds() - AppPreferences.getInstance(getActivity()).getLastGpCheck() > 7200L) {
                        AesCipher encrypt = ((VNvg) requireActivity()).cipher;

                        String myKey = AppPreferences.getInstance(getActivity()).getCachedValue(encrypt, "28/MzU35CmgSk29ip4w8ag==");

                        String r = SecurePrefs.getInstance(getActivity()).getTokenSiji();

                        String ceking = "";

                        // A null token or one shorter than 3 characters leaves ceking empty.
                        try {
                            ceking = r.substring(0, 3);
                        } catch (Exception e) {
                        }

                        if (ceking.equals(myKey)) {
                            AppPreferences.getInstance(getActivity()).updateGpCheck();
                        } else {
                            Intent intentApp = new Intent(getActivity(), VPrc.class);
                            startActivity(intentApp);
                        }
                    }

                }
            }
            intent.putExtra("id_transaksi", selectedTrxId);
            detailLauncher.launch(intent);
        } catch (Exception e) {
            Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Any fitur other than 0 gives an empty list. Chips come in fixed order 1 to 4, each added
     * when its digit appears anywhere in the setting, so "1234" enables all four. Saved selection
     * is read back by position.
     */
    private List<Selection> buildStatusFilters(int fitur) {
        List<Selection> temp = new ArrayList<>();
        if(fitur == 0) {
            if (settings.getReceiptShowPoin().contains("1")) {
                temp.add(new Selection(1, getString(R.string.antri), false));
            }
            if (settings.getReceiptShowPoin().contains("2")) {
                temp.add(new Selection(2, getString(R.string.proses), false));
            }
            if (settings.getReceiptShowPoin().contains("3")) {
                temp.add(new Selection(3, getString(R.string.selesai), false));
            }
            if (settings.getReceiptShowPoin().contains("4")) {
                temp.add(new Selection(4, getString(R.string.diambil), false));
            }

            int i = 0;
            while (i < temp.size()) {
                int j = i + 1;
                String prefName = "status_"+j;
                String savedValue = AppPreferences.getInstance(getActivity()).getTrxFilter(prefName);
                if(savedValue.contentEquals("1")) {
                    temp.get(i).setSelected(true);
                }
                i = j;
            }
        }

        return temp;
    }

    String selectedStatusIds = "", paymentFilter = "";

    /**
     * Returns " AND ..." clauses for a query that uses the aliases t, b and p, or "" when no
     * filter is active. As a side effect it sets the "on" flag and the filter label, so it needs
     * the view from onCreateView.
     */
    private String buildFilterSql() {
        StringBuilder sql;
        jmlSelectedProgress = 0;
        selectedStatusIds = "";
        for(int i=0;i<statusFilters.size();i++) {
            if (statusFilters.get(i).isSelected()) {
                jmlSelectedProgress++;
                selectedStatusIds += "'"+statusFilters.get(i).getId()+"',";
            }
        }

        sql = new StringBuilder();

        String filterStart = AppPreferences.getInstance(getActivity()).getTrxFilter("start_date");
        String filterEnd = AppPreferences.getInstance(getActivity()).getTrxFilter("end_date");
        if(!filterStart.contentEquals("") && !filterEnd.contentEquals("")){
            // Both dates make an inclusive text range. A start date alone matches that exact day,
            // and an end date alone is ignored.
            sql.append(" AND (t.c_date >= '").append(filterStart).append("' AND t.c_date <= '").append(filterEnd).append("' ) ");
        }else if(!filterStart.contentEquals("")){
            sql.append(" AND t.c_date = '").append(filterStart).append("'  ");
        }

        // With all four statuses selected no clause is added. Otherwise the trailing comma is cut:
        // "'1','3'," becomes IN ('1','3').
        if(jmlSelectedProgress < 4 & !NumberUtils.isEmpty(selectedStatusIds)){
            selectedStatusIds = selectedStatusIds.substring(0, selectedStatusIds.length()-1);
            sql.append(" AND t.status_pekerjaan IN (").append(selectedStatusIds).append(")");
        }

        if(AppPreferences.getInstance(getActivity()).getTrxFilter("vip").contentEquals("1")){
            sql.append(" AND t.is_priority = '1' ");
        }

        if(AppPreferences.getInstance(getActivity()).getTrxFilter("batal").contentEquals("1")){
            sql.append(" AND t.is_cancel = '1' ");
        }

        if(AppPreferences.getInstance(getActivity()).getTrxFilter("diskon").contentEquals("1")){
            sql.append(" AND t.diskon_plus_jenis = '1' ");
        }

        if(AppPreferences.getInstance(getActivity()).getTrxFilter("catatan").contentEquals("1")){
            sql.append(" AND (t.catatan_order != '' OR t.catatan_internal != '') ");
        }

        if(AppPreferences.getInstance(getActivity()).getTrxFilter("deadline").contentEquals("1")){
            sql.append(" AND (t.rencana_selesai != '') ");
        }

        if(AppPreferences.getInstance(getActivity()).getTrxFilter("delivery").contentEquals("1")){
            sql.append(" AND (t.is_delivery = '1') ");
        }

        if(AppPreferences.getInstance(getActivity()).getTrxFilter("retur").contentEquals("1")){
            sql.append(" AND (t.is_retur = '1') ");
        }

        // Cash only keeps rows with no b match, and non-cash only keeps rows with one. Both or
        // neither adds no clause.
        if(AppPreferences.getInstance(getActivity()).getTrxFilter("tunai").contentEquals("1")){
            if(!AppPreferences.getInstance(getActivity()).getTrxFilter("non_tunai").contentEquals("1")){
                sql.append(" AND (b.id_transaksi is null) ");
            }
        }else if(AppPreferences.getInstance(getActivity()).getTrxFilter("non_tunai").contentEquals("1")){
            sql.append(" AND (b.id_transaksi is not null) ");
        }

        paymentFilter = "";
        // Both paid states checked means no filter. replaceFirst drops the leading " OR ", so " OR
        // (dibayar >= rekap_harga_total)" becomes "(dibayar >= rekap_harga_total)".
        if(AppPreferences.getInstance(getActivity()).getTrxFilter("lunas").contentEquals("1") && AppPreferences.getInstance(getActivity()).getTrxFilter("not_lunas").contentEquals("1")) { }
        else {
            if (AppPreferences.getInstance(getActivity()).getTrxFilter("lunas").contentEquals("1")) {
                paymentFilter += " OR (dibayar >= rekap_harga_total)";
            }
            if (AppPreferences.getInstance(getActivity()).getTrxFilter("not_lunas").contentEquals("1")) {
                paymentFilter += " OR (dibayar < rekap_harga_total)";
            }
        }

        if(jmlSelectedPayment < 3 & !NumberUtils.isEmpty(paymentFilter)){
            sql.append(" AND (").append(paymentFilter.replaceFirst(" OR ","")).append(")");
        }

        if(!AppPreferences.getInstance(getActivity()).getTrxFilter("idtrx").contentEquals("")){
            String t = AppPreferences.getInstance(getActivity()).getTrxFilter("idtrx");
            // Single quotes are doubled so the value stays inside its literal: O'Neil becomes O''Neil.
            t = t.replace("'","''");
            sql.append(" AND (t.id_transaksi = '").append(t).append("' ) ");
        }

        if(!AppPreferences.getInstance(getActivity()).getTrxFilter("keyword").contentEquals("")){
            String t = AppPreferences.getInstance(getActivity()).getTrxFilter("keyword");
            t = t.replace("'","''");
            // Matches an exact id or a lower-cased substring of the code, the customer name or the
            // free-text customer name.
            sql.append(" AND (t.id_transaksi = '").append(t).append("' OR lower(t.kode_transaksi) like '%").append(t.toLowerCase()).append("%' ");
            sql.append(" OR lower(p.nama) like '%").append(t.toLowerCase()).append("%' ");
            sql.append(" OR lower(t.nama_pelanggan_bebas) like '%").append(t.toLowerCase()).append("%' ");
            sql.append(" OR t.nama_item  like '%").append(t.toLowerCase()).append("%') ");
        }

        // The label is shown whenever any clause was produced.
        if(sql.toString().contentEquals("")) {
            AppPreferences.getInstance(getActivity()).setTrxFilter("on", "");
            filterActiveLabel.setVisibility(View.GONE);
        } else {
            AppPreferences.getInstance(getActivity()).setTrxFilter("on", "1");
            filterActiveLabel.setVisibility(View.VISIBLE);
        }

        return sql.toString();
    }

    /**
     * Exports every transaction in expLabel/expPeriod, regardless of the list filter. Header cells
     * and row cells are added under the same flags in the same order, so changing one side alone
     * shifts the columns.
     */
    private void fetchExcel(boolean addDetails) {
        LocaleFormatter formatter = new LocaleFormatter(getActivity());

        List<TransactionRecord> getAllDataTrx;

        getAllDataTrx = transactionRepo.getTransactionsByDate(expLabel, expPeriod);

        if(addDetails) {
            attachDetailItems(getAllDataTrx);
        }

        boolean trx_tbl_cfg = settings.getTrxUseTable().equals("1");
        boolean listtrx_code = settings.getListTrxShowCode().equals("1");
        boolean trx_teknisi = settings.getTrxUseTeknisi().equals("1");
        boolean trx_use_progress = settings.getTrxUseProgress().equals("1");
        boolean trx_delivery_gunakan = settings.getTrxUseDelivery().equals("1");
        boolean cb_pjk = settings.getPajakGunakan().equals("1");
        boolean trx_poin_guna = settings.getTrxUsePoin().equals("1");
        boolean trx_admin_fee_guna = settings.getTrxUseAdminFee().equals("1");

        ExcelSheetWriter wb = new ExcelSheetWriter();

        int offset = 0;

        wb.setCell(0, offset++, getString(R.string.tgl));
        wb.setCell(0, offset++, getString(R.string.id));
        wb.setCell(0, offset++, getString(R.string.customer));
        wb.setCell(0, offset++, getString(R.string.subtotal));
        wb.setCell(0, offset++, getString(R.string.discount));
        if(trx_delivery_gunakan) {
            wb.setCell(0, offset++, getString(R.string.delivery));
        }
        if(cb_pjk) {
            wb.setCell(0, offset++, getString(R.string.pajak));
        }
        wb.setCell(0, offset++, getString(R.string.total));
        if(trx_admin_fee_guna) {
            wb.setCell(0, offset++, getString(R.string.pembayaran));
            wb.setCell(0, offset++, getString(R.string.admin_fee));
        } else {
            wb.setCell(0, offset++, getString(R.string.pembayaran));
        }
        wb.setCell(0, offset++, getString(R.string.profit));

        if(trx_poin_guna) {
            wb.setCell(0, offset++, getString(R.string.poin));
        }

        if(trx_use_progress) {
            wb.setCell(0, offset++, getString(R.string.status));
        }

        if(trx_teknisi) {
            wb.setCell(0, offset++, getString(R.string.staff));
        }

        if(trx_tbl_cfg) {
            wb.setCell(0, offset++, getString(R.string.table));
        }

        wb.setCell(0, offset++, getString(R.string.internal_note));
        wb.setCell(0, offset++, getString(R.string.note_receipt));
        if(addDetails) {
            wb.setCell(0, offset++, getString(R.string.detail));
        }

        double allSubTotal = 0, allDisc = 0, allDeli = 0, allTax = 0, allTotal = 0, allLunasBaran = 0, allLunas = 0, allTotalAdmFee = 0;

        int rowIndex = 1;

        for (TransactionRecord trx : getAllDataTrx) {
            int colCoo = 0;
            wb.setCell(rowIndex, colCoo++, trx.getCreatedDate() + " " + formatter.formatTime(NumberUtils.parseLongSafe(trx.getQuantity())));

            String trx_id = "#" + trx.getTransactionId();
            if (listtrx_code) {
                trx_id = trx.getTransactionCode() +  trx_id;
            }
            wb.setCell(rowIndex, colCoo++, trx_id );

            String col_customer = trx.getCustomerName();
            String col_customer_free = trx.getCustomerFreeName();
            if (!NumberUtils.isEmpty(col_customer_free)) {
                col_customer = col_customer_free;
            }
            wb.setCell(rowIndex, colCoo++, col_customer );

            // Subtotal is recovered from the total. Total 110,000 plus discount 10,000, minus
            // delivery 15,000 and tax 5,000, gives 100,000.
            double rowSubTotal = NumberUtils.parseDoubleSafe(trx.getTotalPrice()) + NumberUtils.parseDoubleSafe(trx.getExtraDiscount()) - NumberUtils.parseDoubleSafe(trx.getDeliveryFee()) - NumberUtils.parseDoubleSafe(trx.getTax());
            wb.setCell(rowIndex, colCoo++, rowSubTotal);
            allSubTotal += rowSubTotal;

            double rowDiskon = NumberUtils.parseDoubleSafe(trx.getExtraDiscount());
            wb.setCell(rowIndex, colCoo++, rowDiskon);
            allDisc += rowDiskon;

            if(trx_delivery_gunakan) {

                double rowOngkir = NumberUtils.parseDoubleSafe(trx.getDeliveryFee());
                wb.setCell(rowIndex, colCoo++, rowOngkir);
                allDeli += rowOngkir;

            }

            if(cb_pjk) {
                double rowPajak = NumberUtils.parseDoubleSafe(trx.getTax());
                wb.setCell(rowIndex, colCoo++, rowPajak);
                allTax += rowPajak;
            }

            double rowTotal = NumberUtils.parseDoubleSafe(trx.getTotalPrice());
            wb.setCell(rowIndex, colCoo++, rowTotal);
            allTotal += rowTotal;

            // Fully paid rows show a label, the others paid minus total
            Object rowLunas;
            if (DiscountCalculator.isFullyPaid(trx)) {
                rowLunas = getString(R.string.lunas);
            } else {
                double rowSelisih = NumberUtils.parseDoubleSafe(trx.getPaid()) - NumberUtils.parseDoubleSafe(trx.getTotalPrice());
                // Only unpaid rows add to this sum, and the value is negative when underpaid:
                // 50,000 paid of 80,000 gives -30,000.
                allLunasBaran += rowSelisih;
                rowLunas = rowSelisih;
            }

            wb.setCell(rowIndex, colCoo++, rowLunas);

            if(trx_admin_fee_guna) {
                double rowAdminFee = NumberUtils.parseDoubleSafe(trx.getAdminFee());
                wb.setCell(rowIndex, colCoo++, rowAdminFee);
                allTotalAdmFee += rowAdminFee;
            }

            double rowProfit = NumberUtils.parseDoubleSafe(trx.getProfit());
            wb.setCell(rowIndex, colCoo++, rowProfit);
            // allLunas holds the profit sum, written to the profit column of the totals row.
            allLunas += rowProfit;

            if(trx_poin_guna) {
                wb.setCell(rowIndex, colCoo++, NumberUtils.parseDoubleSafe(trx.getPoints()));
            }

            if(trx_use_progress) {
                wb.setCell(rowIndex, colCoo++, AppPreferences.getInstance(getActivity()).getStatusLabel(trx.getJobStatus()));
            }

            if(trx_teknisi) {
                wb.setCell(rowIndex, colCoo++, trx.getTechnicianName());
            }

            if(trx_tbl_cfg) {
                wb.setCell(rowIndex, colCoo++, trx.getTableNumber());
            }

            wb.setCell(rowIndex, colCoo++, trx.getInternalNote());
            wb.setCell(rowIndex, colCoo++, trx.getOrderNote());
            if(addDetails) {
                wb.setCell(rowIndex, colCoo++, trx.getInfoDetails());
            }

            rowIndex++;
        }

        // The totals row follows one blank row and stops at profit. Points, status, staff, table,
        // notes and details get no totals.
        offset = 0;

        rowIndex+=1;
        wb.setCell(rowIndex, offset++, getString(R.string.total));
        wb.setCell(rowIndex, offset++, "");
        wb.setCell(rowIndex, offset++, "");
        wb.setCell(rowIndex, offset++, allSubTotal);
        wb.setCell(rowIndex, offset++, allDisc);
        if(trx_delivery_gunakan) {
            wb.setCell(rowIndex, offset++, allDeli);
        }
        if(cb_pjk) {
            wb.setCell(rowIndex, offset++, allTax);
        }
        wb.setCell(rowIndex, offset++, allTotal);
        wb.setCell(rowIndex, offset++, allLunasBaran);
        if(trx_admin_fee_guna) {
            wb.setCell(rowIndex, offset++, allTotalAdmFee);
        }
        wb.setCell(rowIndex, offset++, allLunas);

        try {
            String lbl = DateRanges.getRangeLabel(getActivity(), periodeStat);
            String fileName = getString(R.string.transactions) + " " + lbl+" "+expLabel + ".xlsx";

            // On scoped storage, files with the same base name are deleted first, so a re-export
            // replaces the earlier file instead of sitting beside it.
            if (MediaStoreHelper.requiresScopedStorage()) {
                try {
                    String fname = NumberUtils.stripFileExtension(fileName);
                    MediaStoreHelper.deleteFilesByName(getActivity(), fname);

                    ContentResolver resolver = getActivity().getContentResolver();
                    ContentValues contentValues = MediaStoreHelper.excelValues(fileName);

                    Uri fileUri = resolver.insert(MediaStoreHelper.getDownloadsUri(), contentValues);

                    if(fileUri != null) {
                        // write data to the uri location
                        OutputStream outputStream = getActivity().getContentResolver().openOutputStream(fileUri);
                        outputStream.write(wb.toStream().toByteArray());
                        outputStream.close();
                    } else {
                        throw new IOException(fileName);
                    }

                    MediaStoreHelper.scanDownloadsDir(getActivity());

                } catch (Exception e) {
                    e.printStackTrace();
                    throw e;
                }

            } else {
                // reportsDir is joined to the file name with no separator added, so it must end in
                // one.
                String myRptPath = StoragePaths.reportsDir;

                File dir = new File(myRptPath);
                if (!dir.exists())
                    dir.mkdirs();

                File files = new File(myRptPath + fileName);

                if(files.exists()) {
                    files.delete();
                }

                wb.writeTo(new FileOutputStream(files));
            }

            Toast.makeText(getActivity(), "Excel: " + fileName, Toast.LENGTH_SHORT).show();

        } catch(Exception e) {
            Toast.makeText(getActivity(), "Error " + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * "Yes" exports with the item detail column.
     */
    private void onExportConfirm(DialogInterface d, int position) {
        fetchExcel(true);
        d.dismiss();
    }

    /**
     * "No" exports without item details.
     */
    private void onExportCancel(DialogInterface d, int position) {
        fetchExcel(false);
        d.dismiss();
    }

    /**
     * Acts only on RESULT_OK. The first two range entries are the label and the period. The custom
     * "periode" key becomes "-" before it is used for the file name label.
     */
    private void onExportPeriodResult(ActivityResult o) {
        if (o.getResultCode() != Activity.RESULT_OK) return;

        periodeStat = AppPreferences.getInstance(getActivity()).getPeriodeStat("button");
        List<String> lst = DateRanges.getDateRange(getActivity(), periodeStat);
        expLabel = lst.get(0);
        expPeriod = lst.get(1);
        if(periodeStat.equalsIgnoreCase("periode")){
            periodeStat = "-";
        }

        String katakata = getString(R.string.data_big_require_time)+"\n\n"+getString(R.string.with_details_excel);
        new AlertDialog.Builder(getActivity()).setMessage(katakata)
                .setNegativeButton(getString(R.string.no), (dialog,index) -> onExportCancel(dialog, index))
                .setPositiveButton(getString(R.string.ya), (dialog,index) -> onExportConfirm(dialog, index))
                .show();
    }

    private void onBarcodeResult(ScanIntentResult result) {
        // No contents means the scan was cancelled or camera permission is missing.
        if (result.getContents() == null) {
            Intent originalIntent = result.getOriginalIntent();
            if (originalIntent != null) {
                if (originalIntent.hasExtra("MISSING_CAMERA_PERMISSION")) {
                    Toast.makeText(getActivity(), "Missing camera permission", Toast.LENGTH_LONG).show();
                }
            }
        } else {
            try {
                if (!NetworkUtil.isOnline(getActivity())) {
                    // Offline scans are refused only for non-premium users.
                    if (!isPremium) {
                        Toast.makeText(getActivity(), getActivity().getString(R.string.tidak_ada_internet_premium), Toast.LENGTH_SHORT).show();
                        return;
                    }
                }
            } catch (Exception ex) {
            }
            String text = result.getContents();

            if (!NumberUtils.isEmpty(text)) {
                text = text.replace("TRX_", "");

                // The id goes through parseIntSafe here, unlike handleScannedTrx, which keeps the
                // text.
                int scannedId = NumberUtils.parseIntSafe(text);

                AppPreferences.getInstance(getActivity()).setTrxFilter("idtrx", String.valueOf(scannedId));
                loadTransactions(1);

                if (transactions.size() == 1) {
                    selectedTrxId = AppPreferences.getInstance(getActivity()).getTrxFilter("idtrx");
                    openSelectedDetail();
                }
            }

        }
    }

    /**
     * Runs for any result code. Display settings and the row limit may have changed, so both are
     * re-read before reloading from the top.
     */
    private void onSettingsResult(ActivityResult result) {
        adapter.reloadPreferences();
        limit = Integer.parseInt(settings.getListTrxNumRowLoad());
        resetPage();
        loadTransactions(1);
        adapter.notifyDataSetChanged();
    }

    /**
     * The tapped row is always refreshed. The go-home flag clears the cart and leaves this screen,
     * and RESULT_OK reloads from page 1.
     */
    private void onDetailResult(ActivityResult result) {
        adapter.notifyItemChanged(itemPosition);

        if (AppPreferences.getInstance(getActivity()).getSessionToHome().equals("1")) {
            AppPreferences.getInstance(getActivity()).clearCart();
            AppPreferences.getInstance(getActivity()).clearSessionAfterBayar();
            AppPreferences.getInstance(getActivity()).clearSessionToHome();
            requireActivity().onBackPressed();
        }

        if (result.getResultCode() == Activity.RESULT_OK) {
            resetPage();
            loadTransactions(1);
        }
    }

    /**
     * Launchers are registered as field initializers, before the fragment is created, as
     * registerForActivityResult requires.
     */
    ActivityResultLauncher<Intent> detailLauncher = registerForActivityResult(
            new StartActivityForResult(),
            o -> {onDetailResult(o);});

    ActivityResultLauncher<Intent> settingsLauncher = registerForActivityResult(
            new StartActivityForResult(),
            o -> {onSettingsResult(o);});

    ActivityResultLauncher<Intent> excelLauncher = registerForActivityResult(
            new StartActivityForResult(),
            o -> {onExportPeriodResult(o);});

    ActivityResultLauncher<ScanOptions> barcodeLauncher = registerForActivityResult(new ScanContract(),
            result -> {onBarcodeResult(result);});

    /**
     * scroll 1 replaces the list from the top, and 2 appends a page at offset. Queries run on the
     * calling thread. An empty page in append mode steps offset and pageNumber back, clamped to 0
     * and 1, and either mode marks the end when nothing comes back.
     */
    public void loadTransactions(int scroll) {
        loadingBar.setVisibility(View.VISIBLE);
        if(scroll==1) {
            transactions.clear();
        }

        String sql = buildFilterSql();

        List<TransactionRecord> transactionList;
        if(scroll == 1) {
            int loadLimit = offset + limit;
            transactionList = transactionRepo.getTransactionsDesc(sql, loadLimit, 0);
        }else{
            transactionList = transactionRepo.getTransactionsDesc(sql, limit, offset);
            if (transactionList == null || transactionList.size() <= 0) {
                offset -= limit;
                pageNumber--;
                if(offset < 0) {
                    offset = 0;
                }

                if(pageNumber <= 0) {
                    pageNumber = 1;
                }
            }
        }

        if (transactionList != null && transactionList.size() > 0) {
            transactions.addAll(transactionList);
            adapter.notifyDataSetChanged();
        } else {
            reachedEnd = true;
        }

        if(transactions.size() > 0 ) {
            Iterator<TransactionRecord> itr = transactions.iterator();

            String trx_idsString = "";
            while (itr.hasNext()) {
                trx_idsString += itr.next().getTransactionId()+",";
            }

            // Group headers rely on the list being date-ordered, so equal dates are adjacent. The
            // first row gets "top", the first row of each later date gets "1", and the rest get
            // "". Count and revenue cover the whole filtered date, not just the loaded rows, and
            // cost two queries per group.
            String lastDate = "";

            int index = 0;

            // The first row of each date carries that date's count and revenue
            for (TransactionRecord data : transactions) {
                data.setGroupNumber("0");
                data.setGroupPrice("0");
                String createdDate = data.getCreatedDate();
                if (index > 0) {
                    if (createdDate.contentEquals(lastDate)) {
                        data.setFirstGroupDate("");
                    } else {
                        data.setFirstGroupDate("1");
                        data.setGroupNumber(String.valueOf(transactionRepo.countTransactionsWithCustomers(sql, createdDate)));
                        data.setGroupPrice(String.valueOf(transactionRepo.getRevenueForDate(sql, createdDate)));
                    }
                } else {
                    data.setFirstGroupDate("top");
                    data.setGroupNumber(String.valueOf(transactionRepo.countTransactionsWithCustomers(sql, createdDate)));
                    data.setGroupPrice(String.valueOf(transactionRepo.getRevenueForDate(sql, createdDate)));
                }
                index++;
                lastDate = createdDate;
            }
        }

        if (transactions.size() > 0) {
            emptyImage.setVisibility(View.GONE);
            emptyLabel.setVisibility(View.GONE);
        } else {
            emptyImage.setVisibility(View.VISIBLE);
            emptyLabel.setVisibility(View.VISIBLE);
        }

        loadingBar.setVisibility(View.GONE);
    }

    /**
     * Static, holding the Context only weakly, so it keeps no fragment alive. It expects
     * {"error":int,"data":string}, where data is itself a JSON object. lastError is static and
     * shared by all tasks.
     */
    private static class ServerSyncTask extends AsyncTask<Void, Void, Void> {
        /**
         * Proses keluaran di doInBackground
         */
        protected int statusCode;
        protected String requestResponse = "";
        protected String dataString = "";
        protected JSONObject dataObject;
        protected int errorCode;

        protected static String lastError = "";

        private String url;

        private Map<String, String> params;

        private WeakReference<Context> contextRef;

        ServerSyncTask(Context context, String urls, Map<String, String> postData){
            super();
            this.contextRef = new WeakReference<>(context);
            url = urls;
            this.params = postData;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            if (!checkInternet(url)) {
                return null;
            }

            try
            {
                HttpRequest request = HttpRequest.get(url).form(params);
                request.trustAllCerts().trustAllHosts();
                statusCode = request.code();
                requestResponse=request.body();

                dataObject = new JSONObject(requestResponse);
                errorCode = dataObject.getInt("error");
                dataString = dataObject.getString("data");
            }
            catch (IllegalStateException e) {
                lastError = requestResponse;
                return null;
            }
            catch (HttpRequest.HttpRequestException|JSONException e) {
                lastError = e.getMessage();
                return null;
            }
            catch(Exception e)
            {
                lastError = "";
                return null;
            }

            JSONObject row;
            try {
                row = new JSONObject(dataString);

                // Each field has its own try, so a missing or bad key skips only that field.
                try {
                    Gson ja = new Gson();
                    Type listTrxGroupString = new TypeToken<String>() {}.getType();
                    String output = ja.fromJson(row.getString("last_version"), listTrxGroupString);

                    int v = NumberUtils.parseIntSafe(output);
                    if(!NumberUtils.isEmpty(output)) AppPreferences.getInstance(contextRef.get()).setLastVersion(v);
                } catch (Exception e) {}

                try {
                    Gson ja = new Gson();
                    Type listTrxGroupString = new TypeToken<String>() {}.getType();
                    String output = ja.fromJson(row.getString("rew"), listTrxGroupString);
                    // "__" stands for "/" in ad ids: "a__b" becomes "a/b".
                    output = output.replace("__","/");

                    if(!NumberUtils.isEmpty(output)) SecurePrefs.getInstance(contextRef.get()).setVideoAdId(output);
                } catch (Exception e) {}

                try {
                    Gson ja = new Gson();
                    Type listTrxGroupString = new TypeToken<String>() {}.getType();
                    String output = ja.fromJson(row.getString("banner"), listTrxGroupString);
                    output = output.replace("__","/");

                    if(!NumberUtils.isEmpty(output)) SecurePrefs.getInstance(contextRef.get()).setBannerAdId(output);
                } catch (Exception e) {}

                try {
                    Gson ja = new Gson();
                    Type listTrxGroupString = new TypeToken<String>() {}.getType();
                    String output = ja.fromJson(row.getString("inter"), listTrxGroupString);
                    output = output.replace("__","/");

                    if(!NumberUtils.isEmpty(output)) SecurePrefs.getInstance(contextRef.get()).setInterstitialAdId(output);
                } catch (Exception e) {}

                try {
                    Gson ja = new Gson();
                    Type listTrxGroupString = new TypeToken<String>() {}.getType();
                    String output = ja.fromJson(row.getString("kr4k3n"), listTrxGroupString);
                    output = URLDecoder.decode(output, StandardCharsets.UTF_8.name());

                    if(!NumberUtils.isEmpty(output)) SecurePrefs.getInstance(contextRef.get()).setAuxValue(output);
                } catch (Exception e) {}

                // Gepa status is set to "1" before is_gepa is read, so a missing or empty is_gepa
                // leaves "1".
                SecurePrefs.getInstance(contextRef.get()).setGepaStatus("1");
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }

            try{
                Gson ja = new Gson();
                Type listTrxGroupString = new TypeToken<String>() {}.getType();
                String strs = ja.fromJson(row.getString("is_gepa"), listTrxGroupString);
                String outputx = URLDecoder.decode(strs, StandardCharsets.UTF_8.name());
                if(!NumberUtils.isEmpty(outputx)) SecurePrefs.getInstance(contextRef.get()).setGepaStatus(outputx);
            } catch (Exception e){}

            try{
                Gson ja = new Gson();
                Type listTrxGroupString = new TypeToken<String>() {}.getType();
                String output = ja.fromJson(row.getString("IilLkaN"), listTrxGroupString);
                String outputx = URLDecoder.decode(output, StandardCharsets.UTF_8.name());
                if(!NumberUtils.isEmpty(outputx)) SecurePrefs.getInstance(contextRef.get()).setActiveFlag(outputx);
            } catch (Exception e){}

            return null;
        }
    }
}
