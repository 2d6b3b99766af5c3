/*
 * Debug screen that dumps rows from the local SQLite database into a scrolling list. onCreate
 * binds the views, shows the server and device identifiers, opens the writable database into the
 * static db, builds the list adapter and then attaches twelve click listeners. Each handler runs a
 * fixed select through a show method, which stores the cursor in the static c and passes it to
 * showCursor. showCursor turns every row into one text entry in lines, closes the cursor and tells
 * the adapter to redraw, and the handler then makes the list visible. An optional debug_text
 * intent extra is shown in its own text view.
 */
package com.galdanix.griyopos.view;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textview.MaterialTextView;
import com.galdanix.griyopos.R;

import java.util.ArrayList;

import app.adapter.StringListAdapter;
import app.prefs.AppPreferences;
import app.prefs.SecurePrefs;
import app.util.DatabaseHelper;

public class VTmp extends AppCompatActivity {

    /**
     * Shared handle set in onCreate from DatabaseHelper.getWritableDb; every query method reads
     * through it, so none of them may run before onCreate has assigned it.
     */
    public static SQLiteDatabase db;

    /**
     * Holds the most recent query cursor; each show method overwrites it and showCursor closes it
     * after reading, so between queries it points at a closed cursor.
     */
    public static Cursor c;

    Button btnTables, btnDaftarItem, btnDaftarUnit, btnDaftarPelanggan, btnDaftarTransaksi, btnDaftarTransaksiDetail, btnDaftarPembayaran, btnDaftarMisc, btnDaftarUser, btnTrxNS, btnPembelian, btnPengeluaran, btnQuick, btnCatalog, btnToko;

    MaterialTextView tvServer;

    RecyclerView rvListTemporary;
    EditText etQuery, etQuery2;
    TextView tvDebugData;
    Button btnRunQuery, btnRunQuery2;
    LinearLayout llQuery1, llQuery2;

    private StringListAdapter adapter;
    /**
     * Entries the list displays: one title entry followed by one entry per row, rebuilt from
     * scratch on every query.
     */
    private ArrayList<String> lines = new ArrayList<>();

    private void showCatalogTable() {
        String query = "select * from toko_catalog";
        c = db.rawQuery(query, null);
        showCursor(c, "toko_catalog");
    }

    private void showItemTable() {
        String query = "select * from toko_item order by id_item";
        c = db.rawQuery(query, null);
        showCursor(c, "ITEM");
    }

    private void showMiscTable() {
        String query = "select * from toko_misc";
        c = db.rawQuery(query, null);
        showCursor(c, "MISC");
    }

    private void showPaymentTable() {
        String query = "select * from toko_pembayaran order by id_pembayaran desc";
        c = db.rawQuery(query, null);
        // Newest payments come first, by descending id_pembayaran.
        showCursor(c, "PEMBAYARAN");
    }

    private void showPurchaseTable() {
        String query = "select * from toko_pembelian";
        c = db.rawQuery(query, null);
        showCursor(c, "PEMBELIAN");
    }

    private void showExpenseTable() {
        String query = "select * from toko_biaya_transaksi";
        c = db.rawQuery(query, null);
        showCursor(c, "PENGELUARAN");
    }

    private void showQuickTemplateTable() {
        String query = "select * from toko_template_transaksi";
        c = db.rawQuery(query, null);
        showCursor(c, "quick");
    }

    private void showTableList() {
        // sqlite_master has one row for each table, index, view and trigger, with its name and its
        // CREATE statement, so this lists the database's structure rather than its data.
        String query = "select * from sqlite_master";
        c = db.rawQuery(query, null);
        showCursor(c, "TABLES");
    }

    private void showTransactionHeaders() {
        String query = "select * from toko_transaksi order by id_transaksi desc";
        c = db.rawQuery(query, null);
        showCursor(c, "TRANSAKSI HEADER");
    }

    private void showTransactionDetails() {
        // Transactions run newest first, and the detail rows within one transaction run by
        // ascending detail id.
        String query = "select * from toko_transaksi_detail order by id_transaksi desc, id_transaksi_detail";
        c = db.rawQuery(query, null);
        showCursor(c, "TRANSAKSI DETAIL");
    }

    private void showUserTable() {
        String query = "select * from toko_user order by id_user";
        c = db.rawQuery(query, null);
        showCursor(c, "USER");
    }

    /**
     * Each click handler below takes the same two steps: refill lines from a query, then make the
     * list visible; nothing in this class hides the list again.
     */
    private void onTablesClick(View v) {
        showTableList();
        rvListTemporary.setVisibility(View.VISIBLE);
    }

    private void onTransactionsClick(View v) {
        showTransactionHeaders();
        rvListTemporary.setVisibility(View.VISIBLE);
    }

    private void onQuickClick(View v) {
        showQuickTemplateTable();
        rvListTemporary.setVisibility(View.VISIBLE);
    }

    private void onCatalogClick(View v) {
        showCatalogTable();
        rvListTemporary.setVisibility(View.VISIBLE);
    }

    private void onPaymentsClick(View v) {
        showPaymentTable();
        rvListTemporary.setVisibility(View.VISIBLE);
    }

    private void onTransactionDetailsClick(View v) {
        showTransactionDetails();
        rvListTemporary.setVisibility(View.VISIBLE);
    }

    private void onMiscClick(View v) {
        showMiscTable();
        rvListTemporary.setVisibility(View.VISIBLE);
    }

    private void onPurchaseClick(View v) {
        showPurchaseTable();
        rvListTemporary.setVisibility(View.VISIBLE);
    }

    private void onExpenseClick(View v) {
        showExpenseTable();
        rvListTemporary.setVisibility(View.VISIBLE);
    }

    private void onItemClick(View v) {
        showItemTable();
        rvListTemporary.setVisibility(View.VISIBLE);
    }

    /**
     * Goes through the generic showTable, so the title entry shows the raw table name instead of a
     * label.
     */
    private void onTokoUnitClick(View v) {
        showTable("toko_unit_varian");
        rvListTemporary.setVisibility(View.VISIBLE);
    }

    private void onUserClick(View v) {
        showUserTable();
        rvListTemporary.setVisibility(View.VISIBLE);
    }

    private void showTable(String table) {
        // The name is joined into the SQL text as it is; the one caller passes the fixed name
        // toko_unit_varian.
        String query = "select * from " + table;
        c = db.rawQuery(query, null);
        showCursor(c, table);
    }

    /**
     * Renders any cursor as text entries, whatever its columns are, and takes ownership of the
     * cursor, which is closed before returning.
     */
    private void showCursor(Cursor c, String title) {
        lines.clear();
        String temp = "";
        int totalColumn = c.getColumnCount();

        temp = "---- " + title + " ----\n";
        lines.add(temp);

        // A new rawQuery cursor starts before the first row, so moveToNext visits every row once;
        // an empty result leaves only the title entry.
        while (c.moveToNext()) {
            temp = "";
            for (int i = 0; i < totalColumn; i++) {
                // For example, a row with id_user 1 and nama a becomes "id_user:1\nnama:a"; the
                // newline is skipped after the last column, so no entry ends with a trailing
                // newline.
                temp = temp + c.getColumnName(i) + ":" + c.getString(i);
                if (i < totalColumn - 1) temp = temp + "\n";
            }
            lines.add(temp);
        }
        // The cursor is closed here rather than by the caller, although the static c still refers
        // to it afterwards.
        c.close();

        // Called once after the whole list is rebuilt, so the RecyclerView redraws every entry in
        // a single pass.
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.temporary);
        btnToko = findViewById(R.id.btnToko);

        btnTables = findViewById(R.id.btnTables);
        btnDaftarItem = findViewById(R.id.btnDaftarItem);
        btnDaftarUnit = findViewById(R.id.btnDaftarUnit);
        btnDaftarPelanggan = findViewById(R.id.btnDaftarPelanggan);
        btnDaftarTransaksi = findViewById(R.id.btnDaftarTransaksi);
        btnDaftarTransaksiDetail = findViewById(R.id.btnDaftarTransaksiDetail);
        btnDaftarPembayaran = findViewById(R.id.btnDaftarPembayaran);
        btnDaftarMisc = findViewById(R.id.btnDaftarMisc);
        btnDaftarUser = findViewById(R.id.btnDaftarUser);
        btnTrxNS = findViewById(R.id.btnTrxNS);
        btnPembelian = findViewById(R.id.btnPembelian);
        btnPengeluaran = findViewById(R.id.btnPengeluaran);
        btnCatalog = findViewById(R.id.btnCatalog);
        btnQuick = findViewById(R.id.btnQuick);
        tvServer = findViewById(R.id.tvServer);
        rvListTemporary = findViewById(R.id.rvListTemporary);
        etQuery = findViewById(R.id.etQuery);
        etQuery2 = findViewById(R.id.etQuery2);
        tvDebugData = findViewById(R.id.tvDebugData);
        btnRunQuery = findViewById(R.id.btnRunQuery);
        btnRunQuery2 = findViewById(R.id.btnRunQuery2);
        llQuery1 = findViewById(R.id.llQuery1);
        llQuery2 = findViewById(R.id.llQuery2);

        String textServer;
        // Header text becomes "#<serverId> - <serverUrl>\n<androidId>\nDB:46", combining both
        // preference stores with a fixed number.
        textServer = SecurePrefs.getInstance(getApplicationContext()).getServerId() + " - " + SecurePrefs.getInstance(getApplicationContext()).getServerUrl();
        textServer += "\n" + AppPreferences.getInstance(getApplicationContext()).getAndroidId();
        textServer += "\nDB:" + 46;

        tvServer.setText("#" + textServer);

        // This must run before any listener is attached, because every handler queries db.
        db = DatabaseHelper.getWritableDb();

        // The adapter is created before the list uses it and before any click, because showCursor
        // calls notifyDataSetChanged on it.
        adapter = new StringListAdapter(lines);

        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(rvListTemporary.getContext(), DividerItemDecoration.VERTICAL);
        rvListTemporary.setLayoutManager(mLayoutManager);
        rvListTemporary.addItemDecoration(dividerItemDecoration);
        rvListTemporary.setAdapter(adapter);

        // Optional text from the launching screen; when the extra is absent, the view keeps the
        // visibility set in its layout.
        String debugData = getIntent().getStringExtra("debug_text");

        if (debugData != null) {
            tvDebugData.setText(debugData);
            tvDebugData.setVisibility(View.VISIBLE);
        }

        btnTables.setOnClickListener(this::onTablesClick);
        btnDaftarTransaksi.setOnClickListener(this::onTransactionsClick);
        // btnTrxNS opens the payment table, not a transaction list.
        btnTrxNS.setOnClickListener(this::onPaymentsClick);
        btnDaftarTransaksiDetail.setOnClickListener(this::onTransactionDetailsClick);
        btnDaftarMisc.setOnClickListener(this::onMiscClick);
        btnPembelian.setOnClickListener(this::onPurchaseClick);
        btnPengeluaran.setOnClickListener(this::onExpenseClick);
        btnDaftarItem.setOnClickListener(this::onItemClick);
        // btnToko opens the unit variant table through showTable.
        btnToko.setOnClickListener(this::onTokoUnitClick);
        btnDaftarUser.setOnClickListener(this::onUserClick);
        btnQuick.setOnClickListener(this::onQuickClick);
        btnCatalog.setOnClickListener(this::onCatalogClick);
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
            // The up arrow acts like the back key; the call still falls through to super
            // afterwards.
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

}
