/*
 * Reads and writes customer rows in toko_pelanggan through the database handle, table name and id
 * column inherited from BaseDao. Each query turns cursor rows into Pelanggan objects by handing
 * every column name and its string value to setField. Inserts and full updates also pass a
 * TableChangeLog to logActivity, while point, total and last-transaction updates do not. Adding
 * and subtracting points first go through canUsePoin, which refuses id "1" and any customer whose
 * use_poin is not "1". Most methods store their SQL in lastQuery before running it.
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

import com.galdanix.griyopos.model.Pelanggan;
import com.galdanix.griyopos.model.TableChangeLog;

import java.util.ArrayList;
import java.util.List;

public class CustomerDao extends BaseDao {
    /**
     * Sets the table and id column that every query in this class builds its SQL from.
     */
    public CustomerDao(Context context) {
        super(context);
        this.tableName = "toko_pelanggan";
        this.idColumn = "id_pelanggan";
    }

    /**
     * Each method that assigns this overwrites it, so it holds only the SQL of the latest such
     * call.
     */
    String lastQuery;

    /**
     * Copies the cursor's current row into a new Pelanggan without moving the cursor; a NULL
     * column arrives as a null string.
     */
    private Pelanggan toCustomer(Cursor cl) {
        Pelanggan cs = new Pelanggan();

        for(int i = 0; i<cl.getColumnCount();i++) {
            String cName = cl.getColumnName(i);
            String cVal = cl.getString(i);

            cs.setField(cName, cVal);
        }

        return cs;
    }

    /**
     * Drains the cursor from its current position and then closes it, so callers must not use it
     * again; an empty result gives an empty list.
     */
    private List<Pelanggan> toCustomerList(Cursor cl) {
        List<Pelanggan> customerList = new ArrayList<>();
        while (cl.moveToNext()) {
            customerList.add(toCustomer(cl));
        }
        cl.close();
        return customerList;
    }

    /**
     * Overwrites the editable fields of the row whose id matches getId_pelanggan, writes back the
     * stored created value into c, stamps lu with the current seconds and sets ns to 1, then logs
     * the change. The row count from update is not checked, so true comes back whenever no
     * SQLiteException is thrown.
     */
    public boolean updateCustomer(Pelanggan cs) {
        try {
            ContentValues values = new ContentValues();
            values.put("nama", cs.getNama());
            values.put("alamat", cs.getAlamat());
            values.put("nohp", cs.getNohp());
            values.put("keterangan", cs.getKeterangan());
            values.put("is_diskon", cs.getIs_diskon());
            values.put("diskon", cs.getDiskon());
            values.put("use_poin", cs.getUse_poin());
            values.put("barcode", cs.getBarcode());
            values.put("is_delete", cs.getIs_delete());

            values.put("c", cs.getCreated());
            values.put("lu", DateRanges.nowSeconds());
            values.put("ns", 1);

            database.update(tableName, values, idColumn+" = ?", new String[]{String.valueOf(cs.getId_pelanggan())});

            TableChangeLog log = new TableChangeLog();
            log.setPkTable(cs.getId_pelanggan());
            log.setTableName(tableName);
            log.setDescription("update customer: "+cs.getNama());

            logActivity(log);

            return true;

        } catch (SQLiteException e) {
            return false;
        }

    }

    /**
     * Replaces the points value outright, without the canUsePoin check that addPoin and
     * subtractPoin apply; an SQLException is caught and ignored, so the caller gets no result
     * either way.
     */
    public void setPoin(String id, String poin) {
        try {

            lastQuery = "UPDATE "+tableName+
                    " set poin = ? WHERE "+idColumn+"=?";

            database.execSQL(lastQuery, new Object[]{poin, id});

        }catch (SQLException e) {

        }
    }

    /**
     * Recounts the customer's transactions that are neither deleted nor cancelled, storing the
     * count in num_t and the summed rekap_harga_total in price_t. For example, totals of 10000,
     * 25000 and 5000 give num_t=3 and price_t=40000.0. With no matching transactions, the count is
     * 0 and the SQL sum is NULL, which getDouble reads as 0, so both totals reset to zero.
     */
    public void refreshTotals(String id_pelanggan) {

        String sql = "select count(1), sum(rekap_harga_total) from toko_transaksi " +
                " where is_delete=0 AND is_cancel=0 and "+idColumn+"=?";

        Cursor cl = database.rawQuery(sql,new String[]{id_pelanggan});
        int num = 0;
        double price = 0;
        while (cl.moveToNext()) {
            num = cl.getInt(0);
            price = cl.getDouble(1);
        }
        cl.close();

        // The numbers go straight into the SQL text, so price appears in its double form, such as
        // 40000.0.
        String u = "update "+tableName+" set num_t="+num+", price_t="+price+" where "+idColumn+"=?";

        try {
            database.execSQL(u, new Object[]{id_pelanggan});
        } catch (SQLException e) {

        }
    }

    /**
     * Writes last_t and last_id_t only when each is non-empty, so an empty value leaves the stored
     * column unchanged.
     */
    public boolean updateLastTransaction(Pelanggan cs) {
        try {
            ContentValues values = new ContentValues();
            if (!cs.getLast_t().contentEquals("")) {
                values.put("last_t", cs.getLast_t());
            }
            if (!cs.getLast_id_t().contentEquals("")) {
                values.put("last_id_t", cs.getLast_id_t());
            }

            database.update(tableName, values, idColumn+" = ?", new String[]{String.valueOf(cs.getId_pelanggan())});

            return true;

        } catch (SQLiteException e) {
            return false;
        }

    }

    /**
     * The increment is done in SQL against the current column value rather than a value read
     * earlier; nothing is changed when canUsePoin returns false.
     */
    public void addPoin(String id,int poin) {
        try {
            if (!canUsePoin(id)) return;

            lastQuery = "UPDATE "+tableName+
                    " set poin = poin + "+poin+" WHERE "+idColumn+"=?";

            database.execSQL(lastQuery, new Object[]{id});

        }catch (SQLException e) {

        }
    }

    /**
     * Returns one page of non-deleted customers whose name, address, phone or barcode contains q.
     */
    public List<Pelanggan> searchCustomers(String q, int limit, int offset) {
        // Single quotes are doubled so the text stays inside the SQL literals. A % or _ in the search
        // text still acts as a LIKE wildcard.
        q = q.replace("'", "''");

        lastQuery = "SELECT * FROM " + tableName +
                " WHERE is_delete=0 AND (nama LIKE '%"
                + q + "%' OR alamat LIKE '%"+q+"%' OR nohp LIKE '" +
                "%"+q+"%'  OR barcode LIKE '"+"%"+q+"%') ";

        // Sorting by name before limit and offset keeps pages stable; limit 20 offset 40 returns
        // the third page of 20.
        lastQuery += " ORDER BY nama limit "+limit+" offset "+offset;
        Cursor cl = database.rawQuery(lastQuery, null);
        return toCustomerList(cl);
    }

    /**
     * Adds each customer's outstanding amount as piutang. For each non-deleted, non-cancelled
     * transaction, this is the total minus the amount paid, with the payment capped at the total
     * so an overpayment never lowers the debt. Totals 100 paid 150 and 200 paid 50 give 0 + 150 =
     * 150.
     */
    public List<Pelanggan> searchCustomersWithDebt(String q, int limit, int offset) {
        q = q.replace("'", "''");

        lastQuery = "SELECT p.*, t.piutang FROM " + tableName + " p ";

        // When the with_piutang customer filter is "1", the inner join keeps only customers with
        // transactions. Otherwise the left join keeps every customer, with piutang null for those
        // without transactions.
        lastQuery += AppPreferences.getInstance(context).getCustomerFilter("with_piutang").equals("1")? " JOIN " : " LEFT JOIN ";

        lastQuery += " (SELECT "+idColumn+", sum(rekap_harga_total - (case when dibayar>rekap_harga_total then rekap_harga_total else dibayar end) ) as piutang " +
                "FROM toko_transaksi WHERE is_delete=0 AND is_cancel=0 GROUP BY "+idColumn+") t " +
                " ON t."+idColumn+"=p."+idColumn+"  WHERE p.is_delete=0 AND " +
                "(p.nama LIKE '%"
                + q + "%'  OR p.alamat LIKE '" +
                "%"+q+"%' OR p.nohp LIKE '%"+q+"%' OR barcode LIKE '"+"%"+q+"%') ";

        if (AppPreferences.getInstance(context).getCustomerFilter("with_piutang").equals("1")) {
            // Debts at or below 0.001, such as leftovers from floating-point subtraction, count as
            // settled and are dropped.
            lastQuery += " AND t.piutang > 0.001 ";
        }

        lastQuery += " ORDER BY p.nama limit "+limit+" offset "+offset;
        Cursor cl = database.rawQuery(lastQuery, null);
        return toCustomerList(cl);
    }

    /**
     * Returns an empty Pelanggan rather than null when no row has the id.
     */
    public Pelanggan findById(String id) {
        Pelanggan cs = new Pelanggan();
        lastQuery = "SELECT * FROM " + tableName+ " WHERE "+idColumn+"=?";

        Cursor cl = database.rawQuery(lastQuery, new String[]{id});
        while (cl.moveToNext()) {
            cs = toCustomer(cl);
        }
        cl.close();
        return cs;
    }

    /**
     * Takes the row with the highest id; an empty table yields an empty Pelanggan.
     */
    public Pelanggan findLatest() {
        Pelanggan cs = new Pelanggan();
        lastQuery = "SELECT * FROM " + tableName+ " ORDER BY "+idColumn+" DESC LIMIT 1";

        Cursor cl = database.rawQuery(lastQuery, null);
        while (cl.moveToNext()) {
            cs = toCustomer(cl);
        }
        cl.close();
        return cs;
    }

    /**
     * Returns the points as text, or "0" when no row matches; a NULL poin column comes back as
     * null.
     */
    public String getPoin(String id) {
        lastQuery = "SELECT poin FROM " + tableName + " WHERE "+idColumn+" =?";

        Cursor cl = database.rawQuery(lastQuery, new String[]{id});
        String poin = "0";

        while (cl.moveToNext()) {
            poin = cl.getString(0);
        }
        cl.close();
        return poin;
    }

    /**
     * Stores a new customer with c set to the current seconds; insert signals failure with -1,
     * which gives false. The log key is taken afterwards from the inherited maxId.
     */
    public boolean insertCustomer(Pelanggan cs) {
        try {
            ContentValues values = new ContentValues();
            values.put("nama", cs.getNama());
            values.put("alamat", cs.getAlamat());
            values.put("nohp", cs.getNohp());
            values.put("keterangan", cs.getKeterangan());
            values.put("is_diskon", cs.getIs_diskon());
            values.put("diskon", cs.getDiskon());
            values.put("use_poin", cs.getUse_poin());
            values.put("barcode", cs.getBarcode());

            values.put("c", DateRanges.nowSeconds());

            if (database.insert(tableName, null, values) == -1) return false;

            TableChangeLog log = new TableChangeLog();
            log.setPkTable(maxId());
            log.setTableName(tableName);
            log.setDescription("new customer: "+cs.getNama());

            logActivity(log);

            return true;

        } catch (SQLException e) {
            return false;
        }

    }

    /**
     * Compares the lowercased, trimmed argument with lower(nama) and returns 0 when nothing
     * matches; deleted customers are included.
     */
    public int getIdByName(String name) {
        name = name.toLowerCase().trim();
        name = name.replace("'", "''");

        int id = 0;

        String query = "SELECT "+idColumn+" FROM " + tableName + " WHERE lower(nama) = '" + name + "' LIMIT 1  ";
        Cursor cl = database.rawQuery(query, null);

        while (cl.moveToNext()) {
            id = cl.getInt(0);
        }

        cl.close();

        return id;
    }

    /**
     * Unlike getIdByName, this does not trim the argument, so " bob" does not match "bob"; deleted
     * rows still count as existing.
     */
    public boolean existsByName(String name) {
        name = name.toLowerCase();
        name = name.replace("'", "''");

        lastQuery = "SELECT 1 FROM "+tableName+" WHERE lower(nama)='"+name+"'";

        Cursor cl = database.rawQuery(lastQuery, null);

        if (cl.moveToNext()) {
            cl.close();
            return true;
        } else {
            cl.close();
            return false;
        }
    }

    /**
     * Refuses id "1" before any query. Otherwise it returns true only when use_poin reads exactly
     * "1"; a missing row keeps "0" and any other value gives false.
     */
    public boolean canUsePoin(String id) {
        if (id.equals("1")) return false;

        lastQuery = "SELECT use_poin FROM " + tableName + " WHERE "+idColumn+" =?";

        Cursor cl = database.rawQuery(lastQuery, new String[]{id});

        String used = "0";

        while (cl.moveToNext()) {
            used = cl.getString(0);
        }

        cl.close();

        if (NumberUtils.isEmpty(used)) return false;

        if (!used.equals("1")) return false;

        return true;
    }

    /**
     * Mirrors addPoin: it applies the same canUsePoin check, then subtracts in SQL from the
     * current column value.
     */
    public void subtractPoin(String id,int poin) {
        try {

            if (!canUsePoin(id)) return;

            lastQuery = "UPDATE "+tableName+
                    " set poin = poin - "+poin+" WHERE "+idColumn+"=?";

            database.execSQL(lastQuery, new Object[]{id});

        }catch (SQLException e) {

        }
    }
}
