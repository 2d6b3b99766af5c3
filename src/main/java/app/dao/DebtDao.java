/*
 * Tracks debts owed to suppliers in toko_utang and works out each supplier's outstanding balance
 * by subtracting that supplier's expenses in toko_biaya_transaksi that are not tied to a purchase.
 * getSupplierDebts lists suppliers from grouped debts, then replaces each figure with
 * getSupplierBalance and re-sorts; getDebtHistory merges both tables into one timeline. Only
 * inserts write a change-log row naming the supplier.
 */
package app.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteException;

import app.util.DateRanges;
import app.util.NumberUtils;

import com.galdanix.griyopos.model.Debt;
import com.galdanix.griyopos.model.Supplier;
import com.galdanix.griyopos.model.TableChangeLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class DebtDao extends BaseDao {
    String lastSql;

    public DebtDao(Context context) {
        super(context);
        tableName = "toko_utang";
        idColumn = "id_utang";
    }

    private List<Debt> toDebtList(Cursor cursor) {
        List<Debt> debts = new ArrayList<>();
        while (cursor.moveToNext()) {
            Debt debt = toDebt(cursor);
            debts.add(debt);
        }
        cursor.close();
        return debts;
    }

    /**
     * Every column, including joined aliases such as nama_pemasok or is_utang, is passed to
     * setProperty as a string.
     */
    private Debt toDebt(Cursor cursor) {
        Debt debt = new Debt();
        int c = cursor.getColumnCount();
        for (int i = 0; i < c; i++) {
            String col = cursor.getColumnName(i);
            debt.setProperty(col, cursor.getString(i));
        }
        return debt;
    }

    public List<Debt> getSupplierDebts() {
        lastSql = "SELECT t.id_pemasok, p.nama as nama_pemasok, sum(utang) as utang, max(c_date) as tgl_terakhir FROM " + tableName + " t "
                + " JOIN toko_pemasok p ON t.id_pemasok=p.id_pemasok "
                + " WHERE t.is_delete=0 GROUP BY t.id_pemasok, p.nama ORDER BY utang DESC";
        Cursor cursor = database.rawQuery(lastSql, null);
        List<Debt> debts = toDebtList(cursor);

        // The grouped sum is overwritten with the net balance, e.g. debts of 1000 with 300 in
        // unlinked expenses become 700; getSupplierBalance also replaces lastSql.
        for (int i = 0; i < debts.size(); i++) {
            double balance = getSupplierBalance(debts.get(i).getIdSupplier());
            debts.get(i).setDebt(String.valueOf(balance));
        }
        // Re-sorted by the net balance, largest first, because the SQL order used the raw debt
        // sum.
        Collections.sort(debts, new Comparator<Debt>() {
            @Override
            public int compare(Debt o1, Debt o2) {
                return Double.compare(NumberUtils.parseDoubleSafe(o2.getDebt()), NumberUtils.parseDoubleSafe(o1.getDebt()));
            }
        });
        return debts;
    }

    /**
     * Returns an empty Debt when nothing matches, including a debt whose supplier row is absent,
     * since the join is inner.
     */
    public Debt getDebt(String id) {
        Debt debt = new Debt();
        lastSql = "SELECT t.*, p.nama as nama_pemasok FROM " + tableName + " t "
                + " JOIN toko_pemasok p ON t.id_pemasok=p.id_pemasok"
                + " WHERE " + idColumn + "=?";
        Cursor cursor = database.rawQuery(lastSql, new String[]{id});
        while (cursor.moveToNext()) {
            debt = toDebt(cursor);
        }
        cursor.close();
        return debt;
    }

    /**
     * Debts are tagged is_utang 1 and expenses 0, with an expense's tgl_tagihan serving as its
     * date; the supplier id is bound twice, once per branch.
     */
    public List<Debt> getDebtHistory(String id) {
        lastSql = "SELECT * FROM ( ";
        lastSql += "SELECT t.id_utang, t.c_date, t.utang, p.nama as nama_pemasok, t.keterangan, 1 as is_utang, t.c FROM " + tableName + " t "
                + " JOIN toko_pemasok p ON t.id_pemasok=p.id_pemasok "
                + " WHERE p.id_pemasok=? AND t.is_delete=0 ";
        lastSql += " UNION ";
        lastSql += " SELECT t.id_biaya_transaksi as id_utang, t.tgl_tagihan as c_date, t.biaya as utang, p.nama as nama_pemasok, "
                + " t.keterangan, 0 as is_utang, t.c "
                + " FROM toko_biaya_transaksi t "
                + " JOIN toko_pemasok p ON t.id_pemasok=p.id_pemasok "
                + " WHERE p.id_pemasok=? AND t.is_delete=0 AND (t.id_pembelian=0 OR t.id_pembelian='') ";
        lastSql += " ) t ";

        // Newest date first, with creation seconds breaking ties within a day.
        lastSql += " ORDER BY t.c_date DESC, t.c DESC";
        Cursor cursor = database.rawQuery(lastSql, new String[]{id, id});
        return toDebtList(cursor);
    }

    public double getSupplierBalance(String idSupplier) {
        lastSql = "SELECT id_pemasok, sum(utang) FROM " + tableName + " WHERE is_delete=0 AND id_pemasok=? GROUP BY id_pemasok";
        Cursor cursor = database.rawQuery(lastSql, new String[]{idSupplier});
        double utang = 0, biaya = 0, balance = 0;
        while (cursor.moveToNext()) {
            utang = cursor.getDouble(1);
        }
        cursor.close();

        // Only expenses with no purchase link, id_pembelian 0 or empty, count against the debt,
        // matching the filter in getDebtHistory.
        lastSql = "SELECT id_pemasok, sum(biaya) FROM toko_biaya_transaksi "
                + " WHERE is_delete=0 AND id_pemasok=? AND (id_pembelian=0 OR id_pembelian='')"
                + " GROUP BY id_pemasok";
        cursor = database.rawQuery(lastSql, new String[]{idSupplier});

        while (cursor.moveToNext()) {
            biaya = cursor.getDouble(1);
        }
        cursor.close();
        balance = utang - biaya;
        // Clamped at zero, so debts of 200 and expenses of 250 report 0 rather than -50.
        if (balance < 0) {
            balance = 0;
        }

        return balance;
    }

    /**
     * The change log row refers to the new debt through maxId read right after the insert, and
     * names the supplier. Returns false when the insert fails or an SQLException is thrown.
     */
    public boolean insertDebt(Debt debt) {
        try {
            ContentValues values = new ContentValues();
            values.put("id_pemasok", debt.getIdSupplier());
            values.put("id_pembelian", debt.getIdPurchase());
            values.put("utang", debt.getDebt());
            values.put("keterangan", debt.getDescription());
            values.put("c_date", debt.getCreatedDate());
            values.put("c", DateRanges.nowSeconds());

            // SQLiteDatabase.insert reports failure as -1 rather than throwing, so that case is
            // checked here.
            if (database.insert(tableName, null, values) == -1) {
                return false;
            }

            SupplierDao supplierDao = new SupplierDao(context);
            Supplier supplier = supplierDao.findById(debt.getIdSupplier());

            TableChangeLog log = new TableChangeLog();
            log.setPkTable(maxId());
            log.setTableName(tableName);
            log.setDescription("debt : " + supplier.getName());
            logActivity(log);

            return true;
        } catch (SQLException sqle) {
        }
        return false;
    }

    /**
     * Leaves id_pembelian as inserted and writes no change-log row; an SQLiteException gives
     * false.
     */
    public boolean updateDebt(Debt debt) {
        try {
            ContentValues values = new ContentValues();
            values.put("id_pemasok", debt.getIdSupplier());
            values.put("utang", debt.getDebt());
            values.put("keterangan", debt.getDescription());
            values.put("c_date", debt.getCreatedDate());
            values.put("ns", 1);
            values.put("lu", DateRanges.nowSeconds());
            database.update(tableName, values, idColumn + " = ?", new String[]{String.valueOf(debt.getIdDebt())});
            return true;
        } catch (SQLiteException sqle) {
        }
        return false;
    }

}
