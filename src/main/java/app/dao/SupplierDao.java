/*
 * Reads and writes supplier rows in toko_pemasok through the database handle inherited from
 * BaseDao, turning each result row into a Supplier by passing every column name and string value
 * to setProperty. Listing and searching skip rows with is_delete set, while lookups by id or
 * latest do not filter them. findWithDebt combines toko_utang with payments recorded in
 * toko_biaya_transaksi to list suppliers with an unpaid balance. insertSupplier and updateSupplier
 * each record a TableChangeLog through logActivity after writing.
 */
package app.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteException;

import app.util.DateRanges;

import com.galdanix.griyopos.model.Supplier;
import com.galdanix.griyopos.model.TableChangeLog;

import java.util.ArrayList;
import java.util.List;

public class SupplierDao extends BaseDao {
    public SupplierDao(Context context) {
        super(context);
        tableName = "toko_pemasok";
        idColumn = "id_pemasok";
    }

    /**
     * Overwritten by each read method, so it holds only the SQL of the latest call.
     */
    String lastQuery;

    /**
     * Drains and then closes the cursor; an empty result gives an empty list.
     */
    private List<Supplier> toSupplierList(Cursor cursor) {
        List<Supplier> list = new ArrayList<>();
        while (cursor.moveToNext()) {
            list.add(toSupplier(cursor));
        }
        cursor.close();
        return list;
    }

    /**
     * Copies the current row without moving the cursor; a NULL column arrives as a null string.
     */
    private Supplier toSupplier(Cursor cursor) {
        Supplier supplier = new Supplier();
        for(int i =0; i<cursor.getColumnCount();i++) {
            String col = cursor.getColumnName(i);
            String val = cursor.getString(i);
            supplier.setProperty(col,val);
        }
        return supplier;
    }

    /**
     * Returns every non-deleted supplier sorted by name, without paging.
     */
    public List<Supplier> findAll() {
        lastQuery = "SELECT * FROM " + tableName +" WHERE is_delete=0 ORDER BY nama";
        Cursor cursor = database.rawQuery(lastQuery, null);
        return toSupplierList(cursor);
    }

    public List<Supplier> searchSuppliers(String search,int limit,int offset) {
        // Single quotes are doubled to keep the text inside the literals. % and _ still act as wildcards.
        String q = search.replace("'", "''");
        lastQuery = "SELECT * FROM " + tableName +" WHERE is_delete=0 AND "+
                "(nama LIKE '%"+q+"%' OR alamat LIKE '%"+q+"%' OR nohp LIKE '%"+q+"%' ) ";
        // Limit and offset page the sorted result; limit 10 offset 20 gives rows 21 to 30.
        lastQuery += " ORDER BY nama limit "+limit+" offset "+offset;

        Cursor cursor = database.rawQuery(lastQuery, null);
        return toSupplierList(cursor);
    }

    /**
     * The debt is the summed non-deleted utang per supplier minus the summed non-deleted payments
     * whose id_pembelian is 0 or empty, with a missing payment sum counted as 0. The inner join
     * keeps only suppliers with utang rows, and the WHERE keeps positive balances: utang 500 with
     * payments 200 lists the supplier with 300, while payments of 500 drop it. Supplier rows are
     * not filtered by is_delete here.
     */
    public List<Supplier> findWithDebt() {
        lastQuery = "SELECT t.*, u.utang-(case when b.bayar is null then 0 else b.bayar end) as utang FROM " + tableName+
                " t " +
                " JOIN (SELECT "+idColumn+", sum(utang) as utang FROM toko_utang WHERE is_delete=0 GROUP BY "+idColumn+") u" +
                " ON t."+idColumn+"=u."+idColumn+" " +
                " LEFT JOIN (SELECT "+idColumn+", sum(biaya) as bayar FROM toko_biaya_transaksi " +
                "WHERE is_delete=0 AND (id_pembelian=0 OR id_pembelian='') " +
                "GROUP BY "+idColumn+") b ON t."+idColumn+"=b."+idColumn+" " +
                " WHERE u.utang-(case when b.bayar is null then 0 else b.bayar end) > 0 " +
                " ORDER BY t.nama";
        Cursor cursor = database.rawQuery(lastQuery, null);
        return toSupplierList(cursor);
    }

    /**
     * Returns an empty Supplier rather than null when the id is absent.
     */
    public Supplier findById(String id) {
        Supplier supplier = new Supplier();
        lastQuery = "SELECT * FROM " + tableName + " WHERE "+idColumn+"=?";

        Cursor cursor = database.rawQuery(lastQuery, new String[]{id});
        while (cursor.moveToNext()) {
            supplier = toSupplier(cursor);
        }
        cursor.close();
        return supplier;
    }

    public Supplier findLatest() {
        Supplier supplier = new Supplier();
        lastQuery = "SELECT * FROM " + tableName + " ORDER BY "+idColumn+" DESC LIMIT 1";

        Cursor cursor = database.rawQuery(lastQuery, null);
        while (cursor.moveToNext()) {
            supplier = toSupplier(cursor);
        }
        cursor.close();
        return supplier;
    }

    /**
     * Stores a new supplier with c set to the current seconds; a -1 from insert gives false, and
     * the log key is taken afterwards from maxId.
     */
    public boolean insertSupplier(Supplier supplier) {
        try {
            ContentValues values = new ContentValues();
            values.put("nama", supplier.getName());
            values.put("alamat", supplier.getAddress());
            values.put("nohp", supplier.getPhone());
            values.put("keterangan", supplier.getDescription());

            values.put("c", DateRanges.nowSeconds());

            if (database.insert(tableName, null, values) == -1) {
                return false;
            }

            TableChangeLog log = new TableChangeLog();
            log.setPkTable(maxId());
            log.setTableName(tableName);
            log.setDescription("new supplier: "+supplier.getName());

            logActivity(log);

            return true;

        }catch (SQLException e) {
            return false;
        }
    }

    /**
     * Rewrites the row matching getIdSupplier, writing getCreatedBy into c, stamping lu with the
     * current seconds and setting ns to 1. The affected-row count is not checked, so only an
     * SQLiteException yields false.
     */
    public boolean updateSupplier(Supplier supplier) {
        try {
            ContentValues values = new ContentValues();
            values.put("nama", supplier.getName());
            values.put("alamat", supplier.getAddress());
            values.put("nohp", supplier.getPhone());
            values.put("keterangan", supplier.getDescription());

            values.put("c", supplier.getCreatedBy());
            values.put("lu", DateRanges.nowSeconds());

            values.put("ns", 1);

            database.update(tableName, values, idColumn+" = ?", new String[]{String.valueOf(supplier.getIdSupplier())});

            TableChangeLog log = new TableChangeLog();
            log.setPkTable(supplier.getIdSupplier());
            log.setTableName(tableName);
            log.setDescription("update supplier: "+supplier.getName());

            logActivity(log);

            return true;

        } catch (SQLiteException e) {
            return false;
        }
    }
}
