/*
 * Reads and writes purchase rows in toko_pembelian through the database handle inherited from
 * BaseDao, turning each cursor row into a Purchase2 by copying every column as a string. Queries
 * page through rows with is_delete=0, fetch one row by id or the highest id, and total or count a
 * month's purchases by matching the first seven characters of c_date. The insert and update
 * methods fill ContentValues and stamp lu with DateRanges.nowSeconds(). Every write except
 * updateCashPaid records a TableChangeLog through logActivity once its SQL has run.
 */
package app.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteException;

import app.prefs.AppPreferences;
import app.util.DateRanges;
import app.util.NumberUtils;

import com.galdanix.griyopos.model.Purchase2;
import com.galdanix.griyopos.model.TableChangeLog;
import com.galdanix.griyopos.model.User;

import java.util.ArrayList;
import java.util.List;

public class PurchaseStore extends BaseDao{
    /**
     * SQL text of the latest findPage, findById or findLast call; sumTotalByMonth and countByMonth
     * leave it unchanged.
     */
    String lastQuery;

    /**
     * Sets the table and key column names that the queries below splice into their SQL.
     */
    public PurchaseStore(Context context) {
        super(context);

        tableName = "toko_pembelian";
        idColumn = "id_pembelian";
    }

    /**
     * Reads the cursor to its end and then closes it, so callers must not reuse it. An empty
     * cursor gives an empty list.
     */
    private List<Purchase2> readAll(Cursor c) {
        List<Purchase2> result = new ArrayList<>();
        while(c.moveToNext()) {
            Purchase2 item = fromCursor(c);

            result.add(item);
        }
        c.close();
        return result;
    }

    /**
     * Passes each column to setProperty under its result name, so an alias such as nama_pemasok
     * from findPage arrives under that alias. Every value is read with getString, whatever its
     * stored type.
     */
    private Purchase2 fromCursor(Cursor c) {
        Purchase2 purchase = new Purchase2();
        int x = 0;
        while(x < c.getColumnCount())
        {
            purchase.setProperty(c.getColumnName(x), c.getString(x));
            x++;
        }
        return purchase;
    }

    /**
     * The filter is appended verbatim after "WHERE t.is_delete=0 ", so it has to begin with a
     * connective such as AND. Rows come newest c_date first, and ties go to the higher id. For
     * example, limit 20 with offset 40 returns rows 41 to 60 of that order. The LEFT JOIN keeps
     * purchases with no matching supplier row, and their nama_pemasok is then null.
     */
    public List<Purchase2> findPage(String filter, int limit, int offset) {
        String query = "SELECT t.*, p.nama as nama_pemasok FROM "+tableName+" t LEFT JOIN toko_pemasok p ON t.id_pemasok=p.id_pemasok " +
                " WHERE t.is_delete=0 ";
        if(!NumberUtils.isEmpty(filter)) query+=filter;
        query+=" ORDER BY t.c_date desc, t.id_pembelian desc " +
                "limit "+limit+" offset "+offset;
        lastQuery = query;
        Cursor c = database.rawQuery(query,null);
        return readAll(c);
    }

    /**
     * Has no is_delete filter, so rows flagged as deleted are returned too. When no row matches,
     * the empty Purchase2 built at the start comes back instead of null.
     */
    public Purchase2 findById(String id) {
        Purchase2 purchase = new Purchase2();
        String query = "SELECT * FROM "+tableName+" WHERE "+idColumn+"=?";
        lastQuery = query;
        Cursor c = database.rawQuery(query,new String[]{String.valueOf(id)});

        while(c.moveToNext()) {
            purchase = fromCursor(c);
        }
        c.close();
        return purchase;
    }

    /**
     * yearmonth must be in the same form as the first seven characters of c_date. The aggregate
     * yields a single row, and the primitive total is autoboxed into the returned Double.
     */
    public Double sumTotalByMonth(String yearmonth) {
        String query = "SELECT sum(total) FROM toko_pembelian WHERE is_delete=0 AND " +
                "substr(c_date,1,7)=?";
        Cursor c = database.rawQuery(query,new String[]{String.valueOf(yearmonth)});
        double total = 0;
        while(c.moveToNext()) {
            total = c.getDouble(0);
        }
        c.close();
        return total;
    }

    /**
     * Picks the row with the highest id, whether or not it is flagged deleted. An empty table
     * yields an empty Purchase2.
     */
    public Purchase2 findLast() {
        Purchase2 purchase = new Purchase2();
        String query = "SELECT * FROM "+tableName+" ORDER BY "+idColumn+" DESC LIMIT 1";
        lastQuery = query;
        Cursor c = database.rawQuery(query,null);

        while(c.moveToNext()) {
            purchase = fromCursor(c);
        }
        c.close();
        return purchase;
    }

    /**
     * Uses the same month matching as sumTotalByMonth, counting only rows with is_delete=0.
     */
    public int countByMonth(String yearmonth) {
        String query = "SELECT count(*) as num FROM toko_pembelian WHERE is_delete=0 AND " +
                "substr(c_date,1,7)=?";
        Cursor c = database.rawQuery(query,new String[]{String.valueOf(yearmonth)});
        int total = 0;
        while(c.moveToNext()) {
            total = c.getInt(0);
        }
        c.close();
        return total;
    }

    /**
     * Removes the purchase row outright, after first deleting the rows in other tables that carry
     * its id. Returns false if any statement throws.
     */
    public boolean deleteCascade(String id) {
        try {
            Object[] args = new Object[]{id};

            String query = "DELETE FROM toko_stok_item WHERE id_pembelian = ?";
            database.execSQL(query, args);

            query = "DELETE FROM toko_stok_material WHERE id_pembelian = ?";
            database.execSQL(query, args);

            // This must run before toko_biaya_transaksi is cleared, because its subquery finds the
            // cash-flow rows through those transaction-cost rows.
            query = "DELETE FROM toko_cash_flow WHERE id_pengeluaran in (SELECT id_pengeluaran FROM toko_biaya_transaksi WHERE id_pembelian = ?)";
            database.execSQL(query, args);

            query = "DELETE FROM toko_biaya_transaksi WHERE id_pembelian = ?";
            database.execSQL(query, args);

            query = "DELETE FROM toko_utang WHERE id_pembelian = ?";
            database.execSQL(query, args);

            query = "DELETE FROM " + tableName + " WHERE " + idColumn + " = ?";
            database.execSQL(query, args);

            // Reached only after all six deletes have succeeded.
            TableChangeLog log = new TableChangeLog();
            log.setPkTable(id);
            log.setTableName(tableName);
            log.setDescription("purchase deleted ");
            logActivity(log);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Always stores is_uang_kas as "1" and sets both c and lu to the current time. c_by comes from
     * the user saved in AppPreferences. Returns false only when a SQLException is thrown.
     */
    public boolean insert(Purchase2 pembelian) {
        //insert item
        try {
            User user = AppPreferences.getInstance(context).loadUser();
            ContentValues values = new ContentValues();
            values.put("id_pemasok", pembelian.getIdSupplier());
            values.put("c_date", pembelian.getCreatedDate());
            values.put("total", pembelian.getTotal());
            values.put("dibayar", pembelian.getPaid());
            values.put("keterangan", pembelian.getDescription());
            values.put("is_uang_kas", "1");
            values.put("biaya_lain", pembelian.getExtraCost());
            values.put("col1", pembelian.getReference());

            values.put("c", DateRanges.nowSeconds());
            values.put("c_by", user.getUserId());
            values.put("lu", DateRanges.nowSeconds());

            database.insert(tableName,null,values);

            TableChangeLog log = new TableChangeLog();
            // Takes the log key from maxId() rather than from the row id that database.insert
            // returns.
            log.setPkTable(maxId());
            log.setTableName(tableName);
            log.setDescription("new purchase: " + pembelian.getDescription());
            logActivity(log);
        } catch(SQLException e) {
            return false;
        }

        return true;
    }

    /**
     * Overwrites every editable column of the row matched by getIdPurchase(), sets ns to 1 and
     * puts the current user in c_by. Returns false only on SQLiteException.
     */
    public boolean update(Purchase2 pembelian) {
        try {
            User user = AppPreferences.getInstance(context).loadUser();
            ContentValues values = new ContentValues();
            values.put("id_pemasok", pembelian.getIdSupplier());
            values.put("c_date", pembelian.getCreatedDate());
            values.put("total", pembelian.getTotal());
            values.put("dibayar", pembelian.getPaid());
            values.put("keterangan", pembelian.getDescription());
            values.put("biaya_lain", pembelian.getExtraCost());
            values.put("col1", pembelian.getReference());

            values.put("c", pembelian.getCreatedBy());
            values.put("lu", DateRanges.nowSeconds());
            values.put("ns", 1);
            values.put("c_by", user.getUserId());

            database.update(tableName, values, idColumn + " = ?", new String[]{String.valueOf(pembelian.getIdPurchase())});

            TableChangeLog log = new TableChangeLog();
            log.setPkTable(pembelian.getIdPurchase());
            log.setTableName(tableName);
            log.setDescription("update purchase: " + pembelian.getDescription());
            logActivity(log);
        } catch (SQLiteException e) {
            return false;
        }
        return true;
    }

    /**
     * Changes only is_uang_kas, dibayar, ns and lu, writes no change log and returns nothing to
     * the caller.
     */
    public void updateCashPaid(Purchase2 pembelian) {
        try {
            ContentValues values = new ContentValues();
            values.put("is_uang_kas", pembelian.getIsCashFlow());
            values.put("dibayar", pembelian.getPaid());
            values.put("ns", 1);

            values.put("lu", DateRanges.nowSeconds());

            database.update(tableName, values, idColumn + " = ?", new String[]{String.valueOf(pembelian.getIdPurchase())});

        } catch (SQLiteException e) {
        }
    }

    /**
     * Sets is_proses to 1 and ns to 1 on the row matched by getIdPurchase(), then logs the change
     * with the purchase description.
     */
    public void markProcessed(Purchase2 purchase) {
        try {
            ContentValues values = new ContentValues();
            values.put("is_proses", 1);
            values.put("ns", 1);

            values.put("lu", DateRanges.nowSeconds());

            database.update(tableName, values, idColumn + " = ?", new String[]{String.valueOf(purchase.getIdPurchase())});

            TableChangeLog log = new TableChangeLog();
            log.setPkTable(purchase.getIdPurchase());
            log.setTableName(tableName);
            log.setDescription("purchase processed: " + purchase.getDescription());
            logActivity(log);

        } catch (SQLiteException e) {
        }
    }
}
