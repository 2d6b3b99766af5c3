/*
 * Maintenance screen whose buttons repair stored data or reset local state. Four buttons first
 * open a yes/no dialog; choosing yes runs one routine that writes through a DAO's database or the
 * preference stores, shows a toast and finishes the activity. The cashier routine seeds a kas row
 * in toko_misc and refreshes totals. The profit routine fills missing harga_pokok values from item
 * base prices. The discount routine marks transactions that have discounted detail rows, and the
 * session routine clears the token, filters, cart and flags. The fifth button only writes a random
 * code into a test text view.
 */
package com.galdanix.griyopos.view;

import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.galdanix.griyopos.R;

import app.dao.BaseDao;
import app.dao.CashFlowDao;
import app.dao.ItemDao;
import app.dao.StoreTable;
import app.dao.TransactionRepository;
import app.dao.TransaksiDetailDao;
import app.prefs.AppPreferences;
import app.prefs.SecurePrefs;
import app.util.DateRanges;
import app.util.NumberUtils;

import java.util.ArrayList;
import java.util.List;

public class VTrblSht extends AppCompatActivity {

    String storeName;

    Button btnResetSessions, btnHitungKas, btnRekapDaily, btnHitungDiskon, btnHitungProfit;
    StoreTable dbHelper;
    TextView tvTest;


    /**
     * Makes sure a kas row exists in toko_misc, then lets CashFlowDao rebuild its totals.
     */
    private void recalculateCashier() {
        CashFlowDao cashFlowDao
                = new CashFlowDao(getApplicationContext());

        try {
            // Any exception from this insert is swallowed, so the refresh below runs whether or
            // not the row was added.
            cashFlowDao.execSql("insert into toko_misc values ('kas', '0')");
        } catch (Exception ignore) {
        }

        cashFlowDao.refreshTotals();

        Toast.makeText(this, "Cashier has been recalculated", Toast.LENGTH_SHORT).show();
        // The activity closes after the toast, so the user returns to the previous screen.
        finish();
    }

    /**
     * Only detail rows whose harga_pokok is 0 or null are touched; rows that already hold a cost
     * are left as they are.
     */
    private void recalculateProfits() {
        BaseDao baseDao = new TransaksiDetailDao(getApplicationContext());
        ItemDao itemDao = new ItemDao(getApplicationContext());

        SQLiteDatabase db = baseDao.getDatabase();

        String query = "SELECT id_transaksi_detail, id_item  FROM toko_transaksi_detail WHERE harga_pokok=0 or harga_pokok is null ORDER BY id_transaksi_detail";
        // Rows are read in ascending detail id, and the cursor is closed before the updates run
        // on the same database handle.
        Cursor cursor = db.rawQuery(query, null);
        List<String[]> rows = new ArrayList<>();
        while (cursor.moveToNext()) {
            rows.add(new String[]{cursor.getString(0), cursor.getString(1)});
        }
        cursor.close();
        for (String[] row : rows) {
            String idTransaksiDetail = row[0];
            String idItem = row[1];

            // For example, detail 7 of an item whose harga_dasar is 1500 produces "UPDATE
            // toko_transaksi_detail SET harga_pokok=1500 WHERE id_transaksi_detail=7"; the price
            // is written into the SQL as a number.
            query = "UPDATE toko_transaksi_detail SET harga_pokok=" + itemDao.findByIdWithStockInfo(idItem).getHarga_dasar() + " WHERE id_transaksi_detail=" + idTransaksiDetail;
            db.execSQL(query);
        }

        Toast.makeText(this, "Profits has been recalculated", Toast.LENGTH_SHORT).show();
        finish();
    }

    private void showTestResult(View v) {
        // The code is only displayed; nothing is stored or sent.
        String code = DateRanges.randomCode(1);
        tvTest.setText(code);
    }

    /**
     * Choosing no only dismisses the dialog; choosing yes runs recalculateDiscounts, which
     * finishes the activity when it is done.
     */
    private void confirmDiscountRecalc(View v) {
        new AlertDialog.Builder(this)
                .setMessage("Data will be recalculated. Continue?")
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        recalculateDiscounts();
                    }
                })
                .show();
    }

    /**
     * Same dialog shape as the discount confirmation, but choosing yes runs the cashier
     * recalculation.
     */
    private void confirmCashierRecalc(View v) {
        new AlertDialog.Builder(this)
                .setMessage("Data will be recalculated. Continue?")
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        recalculateCashier();
                    }
                })
                .show();
    }

    /**
     * Choosing yes clears local session state through resetSessions; choosing no changes nothing.
     */
    private void confirmSessionReset(View v) {
        new AlertDialog.Builder(this)
                .setMessage("Sessions of temporary data will be reset. Continue?")
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        resetSessions();
                    }
                })
                .show();
    }

    /**
     * Returning true consumes the long press, so the click listener does not fire after it and no
     * reset dialog opens.
     */
    private boolean onResetLongClick(View v) {
        return true;
    }

    /**
     * Choosing yes starts the profit backfill, which updates rows in a loop while the dialog's
     * callback waits for it to finish.
     */
    private void confirmProfitRecalc(View v) {
        new AlertDialog.Builder(this)
                .setMessage("Profit will be recalculated. Continue?")
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        recalculateProfits();
                    }
                })
                .show();
    }

    /**
     * Clears the stored token and the jn2 flag, then the transaction filter, item filter,
     * statistics period and cart, before resetting the named keys.
     */
    private void resetSessions() {
        SecurePrefs.getInstance(getApplicationContext()).setTokenSiji(null);
        AppPreferences.getInstance(getApplicationContext()).setJn2(false);
        AppPreferences.getInstance(getApplicationContext()).clearTrxFilter();
        AppPreferences.getInstance(getApplicationContext()).clearItemFilter();
        AppPreferences.getInstance(getApplicationContext()).clearPeriodeStat();
        AppPreferences.getInstance(getApplicationContext()).clearCart();

        // Nine named keys are reset one by one through resetKey.
        AppPreferences.getInstance(getApplicationContext()).resetKey("f_sales_stat");
        AppPreferences.getInstance(getApplicationContext()).resetKey("n_ad");
        AppPreferences.getInstance(getApplicationContext()).resetKey("f_bak_res");
        AppPreferences.getInstance(getApplicationContext()).resetKey("f_quick_add");
        AppPreferences.getInstance(getApplicationContext()).resetKey("f_item_log");
        AppPreferences.getInstance(getApplicationContext()).resetKey("f_item_stat");
        AppPreferences.getInstance(getApplicationContext()).resetKey("f_plgn_stat");
        AppPreferences.getInstance(getApplicationContext()).resetKey("f_mtrl");
        AppPreferences.getInstance(getApplicationContext()).resetKey("f_wa");

        Toast.makeText(this, "Sessions Reset", Toast.LENGTH_SHORT).show();
        finish();
    }

    /**
     * Runs two passes over the transaction tables, each reading with a cursor and writing through
     * baseDao.execSql, and closes each cursor before the next query starts.
     */
    private void recalculateDiscounts() {
        String query;
        String idTransaksi;
        String diskonPlusJenis;
        double diskonDouble;

        BaseDao baseDao = new TransactionRepository(getApplicationContext());
        SQLiteDatabase db = baseDao.getDatabase();

        // Reads only transactions that are neither deleted nor cancelled, oldest first by c_date.
        query = "SELECT id_transaksi, diskon_plus_jenis FROM toko_transaksi WHERE is_delete=" + 0 + " and is_cancel=" + 0 + " ORDER BY c_date";
        Cursor cursor = db.rawQuery(query, null);
        while (cursor.moveToNext()) {
            idTransaksi = cursor.getString(0);
            diskonPlusJenis = cursor.getString(1);

            if (diskonPlusJenis.equals("1")) {
                query = "update toko_transaksi set diskon_plus_jenis='1'  where id_transaksi=" + idTransaksi;
                baseDao.execSql(query);
            }
        }
        cursor.close();

        // This pass has no filter, so it reads every detail row, including rows of deleted or
        // cancelled transactions.
        query = "SELECT id_transaksi, diskon FROM toko_transaksi_detail ORDER BY id_transaksi";
        cursor = db.rawQuery(query, null);
        while (cursor.moveToNext()) {
            idTransaksi = cursor.getString(0);

            diskonDouble = NumberUtils.parseDoubleSafe(cursor.getString(1));

            // For example, a detail row with diskon "2500" parses to 2500 and marks its
            // transaction with '1', while "0" leaves it unchanged; several discounted rows for one
            // transaction repeat the same update with no further change.
            if (diskonDouble > 0) {
                query = "update toko_transaksi set diskon_plus_jenis='1'  where id_transaksi=" + idTransaksi;
                baseDao.execSql(query);
            }
        }
        cursor.close();

        Toast.makeText(this, "Empty data of discount has been recalculated ", Toast.LENGTH_SHORT).show();
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.troubleshoot);
        btnResetSessions = findViewById(R.id.btnResetSessions);
        btnHitungKas = findViewById(R.id.btnHitungKas);
        btnRekapDaily = findViewById(R.id.btnRekapDaily);
        btnHitungDiskon = findViewById(R.id.btnHitungDiskon);
        btnHitungProfit = findViewById(R.id.btnHitungProfit);
        tvTest = findViewById(R.id.tvTest);

        setTitle(getString(R.string.troubleshoot));

        // ** ambil nama toko dari prefs **//
        storeName = AppPreferences.getInstance(getApplicationContext()).getStoreInfo().getStoreName();

        dbHelper = new StoreTable(getApplicationContext());

        // btnRekapDaily is wired to the random-code test.
        btnRekapDaily.setOnClickListener(this::showTestResult);
        btnHitungDiskon.setOnClickListener(this::confirmDiscountRecalc);
        btnHitungKas.setOnClickListener(this::confirmCashierRecalc);
        btnResetSessions.setOnClickListener(this::confirmSessionReset);
        // The long-click listener only swallows the press, so a long press on this button does
        // nothing.
        btnResetSessions.setOnLongClickListener(this::onResetLongClick);
        btnHitungProfit.setOnClickListener(this::confirmProfitRecalc);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Enables the up arrow in the action bar; the menu contents come from the superclass.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle home button
        if (item.getItemId() == android.R.id.home) {
            // The up arrow acts like the back key, and the item is still passed to super
            // afterwards.
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }
}
