/*
 * Checks DatabaseHelper's schema in two ways. A fresh database must contain every table and column
 * listed in the dao-tables.txt test resource. A version-36 database built by hand must upgrade to
 * version 46, keep its rows and gain the newer columns and tables. Both cases read columns through
 * columnsOf and end by checking CashFlowDao balances.
 */
package app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DatabaseHelperTest {

    private Context context;

    @Before
    public void setUp() {
        context = FreshDatabase.context();
    }

    @Test
    public void freshDatabaseHasEveryTableAndColumnTheDaosUse() throws Exception {
        // Opening the writable database runs the create path on the fresh file.
        SQLiteDatabase db = DatabaseHelper.getWritableDbFor(context);
        StringBuilder missing = new StringBuilder();
        try (BufferedReader list = new BufferedReader(new InputStreamReader(
                getClass().getClassLoader().getResourceAsStream("dao-tables.txt"), StandardCharsets.UTF_8))) {
            String line;
            // Each line has the form "table:col1,col2"; a line without a colon would throw at
            // parts[1].
            while ((line = list.readLine()) != null) {
                String[] parts = line.split(":");
                Set<String> columns = columnsOf(db, parts[0].trim());
                for (String column : parts[1].split(",")) {
                    // Gaps are collected as "table.column " instead of failing on the first one,
                    // so a single failure lists them all.
                    if (!columns.contains(column.trim())) missing.append(parts[0]).append('.').append(column.trim()).append(' ');
                }
            }
        }
        assertEquals("", missing.toString());
        assertEquals(46, db.getVersion());
        // On an empty database both balances read "0".
        assertEquals("0", new app.dao.CashFlowDao(context).getKasBalance());
        assertEquals("0", new app.dao.CashFlowDao(context).getNonKasBalance());
    }

    @Test
    public void upgradeFromAnOlderVersionKeepsTheRowsAndAddsTheNewColumns() {
        // The older database is built directly in the app's "db" file before the helper touches
        // it.
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(context.getDatabasePath("db"), null);
        old.execSQL("CREATE TABLE toko_misc (id_misc TEXT PRIMARY KEY, nama TEXT)");
        old.execSQL("CREATE TABLE toko_pelanggan (id_pelanggan INTEGER PRIMARY KEY AUTOINCREMENT, nama TEXT, alamat TEXT, nohp TEXT, keterangan TEXT, c INTEGER, lu INTEGER, ns INTEGER DEFAULT 0, is_delete INTEGER DEFAULT 0)");
        old.execSQL("CREATE TABLE toko_transaksi (id_transaksi INTEGER PRIMARY KEY AUTOINCREMENT, kode_transaksi TEXT, id_pelanggan INTEGER, rekap_harga_awal DOUBLE DEFAULT 0, rekap_harga_total DOUBLE DEFAULT 0, dibayar DOUBLE DEFAULT 0, is_cancel INTEGER DEFAULT 0, c_date TEXT, c INTEGER, lu INTEGER, ns INTEGER DEFAULT 0, is_delete INTEGER DEFAULT 0)");
        // The kas balance of 250 is seeded in toko_misc, so the upgrade must carry it over to
        // where CashFlowDao reads it.
        old.execSQL("INSERT INTO toko_misc VALUES ('kas', '250')");
        old.execSQL("INSERT INTO toko_pelanggan (nama) VALUES ('Ani')");
        old.execSQL("INSERT INTO toko_transaksi (id_pelanggan, rekap_harga_total) VALUES (1, 5000)");
        // Version 36 makes the helper take its upgrade path instead of creating the schema.
        old.setVersion(36);
        // The file is closed so that the helper opens it itself and sees the stored version.
        old.close();

        SQLiteDatabase db = DatabaseHelper.getWritableDbFor(context);

        assertEquals(46, db.getVersion());
        assertTrue(columnsOf(db, "toko_transaksi").containsAll(java.util.Arrays.asList(
                "diskon_plus_note", "delivery", "laba_rugi", "admin_fee", "is_retur", "poin",
                "nama_pelanggan_bebas", "service_charge", "num_queue")));
        assertTrue(columnsOf(db, "toko_pelanggan").containsAll(java.util.Arrays.asList("poin", "use_poin", "barcode")));
        // toko_cash_flow didn't exist in the old file, so the upgrade must create it with
        // id_jenis_bayar.
        assertTrue(columnsOf(db, "toko_cash_flow").contains("id_jenis_bayar"));
        // The customer inserted before the upgrade is still found by id 1.
        assertEquals("Ani", new app.dao.CustomerDao(context).findById("1").getNama());
        assertEquals("250", new app.dao.CashFlowDao(context).getKasBalance());
        // Nothing non-kas was seeded, so that balance reads "0".
        assertEquals("0", new app.dao.CashFlowDao(context).getNonKasBalance());
    }

    private static Set<String> columnsOf(SQLiteDatabase db, String table) {
        Set<String> columns = new HashSet<>();
        try (Cursor cursor = db.rawQuery("PRAGMA table_info(" + table + ")", null)) {
            while (cursor.moveToNext()) columns.add(cursor.getString(1));
        }
        return columns;
    }
}
