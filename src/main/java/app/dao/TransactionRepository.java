/*
 * Reads and writes sales transactions in toko_transaksi and builds report figures from them, using
 * the inherited database handle and SQL assembled as strings. Writers change single columns of one
 * row; most stamp lu with the current epoch seconds, and several record a TableChangeLog through
 * logActivity. recalculateTransaction is the central consistency step. It re-derives line totals,
 * extra discount, tax, delivery, profit, amount paid and loyalty points from detail, payment and
 * setting rows, and writes them back into the header columns that most of the sums here read.
 * Queries skip soft-deleted rows, and reports also skip cancelled ones. A transaction counts as
 * unpaid when rekap_harga_total - dibayar is at least 0.0001. Report methods pack their figures
 * into TransactionRecord2 setters chosen per method, so callers must follow each method's slot
 * assignment.
 */
package app.dao;

import dao.SettingDao;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.text.TextUtils;
import android.widget.Toast;

import app.prefs.AppPreferences;
import app.prefs.DiscountCalculator;
import app.util.DateRanges;
import app.util.LocaleFormatter;
import app.util.NumberUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.galdanix.griyopos.model.CartItem;
import com.galdanix.griyopos.model.Item;
import com.galdanix.griyopos.model.ItemPriceRecord;
import com.galdanix.griyopos.model.PointLog;
import com.galdanix.griyopos.model.TableChangeLog;
import com.galdanix.griyopos.model.TransaksiDetail;
import com.galdanix.griyopos.model.TransactionRecord;
import com.galdanix.griyopos.model.TransactionRecord2;
import com.galdanix.griyopos.model.User;
import com.galdanix.griyopos.model.UserPermission;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Extends BaseDao, which supplies database, context, tableName, idColumn, defaultCount, execSql,
 * maxId and logActivity as used below. The constructor points tableName and idColumn at
 * toko_transaksi and id_transaksi. Every update(tableName, values, idColumn + "=" + id) call here
 * therefore targets one row by primary key, with the id string placed unquoted into the WHERE
 * text.
 */
public class TransactionRepository extends BaseDao {
    /**
     * Full row of the signed-in user. The constructor loads it only for non-admin users; for
     * admins it stays null.
     */
    private User User;
    /**
     * Access rights parsed from the user's permission JSON. It is null for admins, and only the
     * non-admin branch of queryTransactions reads it.
     */
    private UserPermission permission;
    /**
     * Holds the SQL text most recently built by the methods that assign it. Each of those methods
     * overwrites it before running its query.
     */
    String lastQuery;

    /** Orders by total, highest first. */
    private static int compareByRevenueDesc(TransactionRecord2 a, TransactionRecord2 b) {
        // The arguments go to Double.compare in reversed order to produce descending output. With
        // a total of 500 and b total of 1200, the call compares 1200 with 500 and returns a
        // positive value, so b sorts first. parseDoubleSafe turns the String totals into numbers,
        // and getCustomerReportSorted uses this method for its price ordering.
        return Double.compare(
                NumberUtils.parseDoubleSafe(b.getTotal()),
                NumberUtils.parseDoubleSafe(a.getTotal())
        );
    }

    /**
     * Loads the session user from AppPreferences. Admins (getIsAdmin equal to "1") stop there,
     * leaving User and permission null. For other users, the full user row is read again through
     * UserDao by the session's user id and its permission JSON is parsed. queryTransactions later
     * limits a non-admin's list by the access_trx value found there.
     */
    public TransactionRepository(Context context) {
        super(context);
        tableName = "toko_transaksi";
        idColumn = "id_transaksi";
        AppPreferences pref = AppPreferences.getInstance(context);
        User user = pref.loadUser();
        if (!user.getIsAdmin().equals("1")) {
            User = new UserDao(context).findById(pref.loadUser().getUserId());
            Gson gson = new Gson();
            // Gson returns null for a null or empty JSON string. The next line replaces that null
            // with a default UserPermission, so the non-admin path always has an object to call.
            permission = gson.fromJson(User.getPermission(), new TypeToken<UserPermission>() {}.getType());
            if (permission == null) permission = new UserPermission();
        }
    }
    /**
     * Reads rows in cursor order into a new list and closes the cursor afterwards, so the caller
     * hands the cursor over and must not use it again. With no rows the result is an empty list,
     * not null; the null results seen elsewhere come from callers that catch exceptions.
     */
    private List<TransactionRecord> readTransactions(Cursor c) {
        List<TransactionRecord> list = new ArrayList<>();
        while (c.moveToNext()) {
            list.add(readTransaction(c));
        }
        c.close();
        return list;
    }

    /**
     * Copies every column of the current row into a TransactionRecord by column name through
     * setByKey. Aliases such as nama_pelanggan, is_non_cash or nama_teknisi therefore land in the
     * record under those names. The loop bound is the column count, despite its variable name.
     */
    private TransactionRecord readTransaction(Cursor c) {
        TransactionRecord item = new TransactionRecord();
        int subTotal = c.getColumnCount();
        for (int index = 0; index < subTotal; index++) {
            String key = c.getColumnName(index);
            // Columns that isMoneyKey reports are read as numbers first and stored as decimal
            // text: a stored 15000 becomes "15000.0". If getDouble throws, the continue is skipped
            // and the value is copied as plain text by the line after the block.
            if (item.isMoneyKey(key)) {
                try {
                    item.setByKey(key, String.valueOf(c.getDouble(index)));
                    continue;
                } catch (Exception ignored) {}
            }
            item.setByKey(key, c.getString(index));
        }
        return item;
    }


    /**
     * Builds the main transaction list query. It selects transaction columns plus customer name
     * and a non-cash marker, adds the technician name when enabled, and applies the soft-delete
     * and cancel filters. Non-admin users also get a time window from their permission; then come
     * the caller's extra filter, ordering by c_date and id, and limit/offset paging. Before
     * returning, each record gets its item summary through fillItemSummaries. Any exception during
     * the query or the reading yields null instead of a list.
     */
    private List<TransactionRecord> queryTransactions(String filter, int limit, int offset, String sortOrder) {
        SettingDao miscSetting = new SettingDao(context);
        // The technician column and its two LEFT JOINs are added only when
        // SettingDao.getTrxUseTeknisi() returns "1". Otherwise k.nama is not selected, so
        // nama_teknisi is never set on the records.
        final String selectTeknisi = miscSetting.getTrxUseTeknisi().equals("1") ? "1" : "0";
        String query = "";
        if (selectTeknisi.equals("1")) query = "SELECT t.*, p.nama as nama_pelanggan, b.id_transaksi as is_non_cash ";
        else query = "SELECT t.*, p.nama as nama_pelanggan, b.id_transaksi as is_non_cash ";
        if (selectTeknisi.equals("1")) query += ", k.nama as nama_teknisi ";

        // is_non_cash comes from a derived table of distinct transaction ids that have at least
        // one payment with id_jenis_bayar greater than 1. After the LEFT JOIN it holds the
        // transaction id when such a payment exists and NULL otherwise. DISTINCT keeps a
        // transaction with several such payments from being repeated.
        query += " FROM toko_transaksi t LEFT JOIN toko_pelanggan p on t.id_pelanggan=p.id_pelanggan " +
                " LEFT JOIN (select distinct id_transaksi FROM toko_pembayaran WHERE id_jenis_bayar > 1) b on t.id_transaksi=b.id_transaksi ";

        if (selectTeknisi.equals("1")) {
            query += " LEFT JOIN toko_transaksi_teknisi ts ON t.id_transaksi=ts.id_transaksi " +
                    " LEFT JOIN toko_teknisi k ON k.id_teknisi=ts.id_teknisi ";
        }

        query += " WHERE t.is_delete=0 ";
        // Cancelled rows stay visible when the user's trx filter "batal" is "1", or when the
        // hide-cancelled list setting is not "1". The is_cancel != 1 condition is added only when
        // both say hide.
        boolean showCancel = AppPreferences.getInstance(context)
                .getTrxFilter("batal").contentEquals("1")
                || !miscSetting.getListTrxHideBatal().equals("1");

        if (!showCancel) {
            query += " AND t.is_cancel != 1 ";
        }

        // Non-admin users (getIsAdmin not "1") get a time window from permission.getAccess_trx().
        // The whole branch sits in a try with an empty catch. If reading the permission or
        // building the date fails, no window is added and the query runs without a time limit.
        User user = AppPreferences.getInstance(context).loadUser();
        String isCashier = user.getIsAdmin();
        if (!isCashier.equals("1")) {
            try {
                String trxFilter =  permission.getAccess_trx(); // 0.3 / 0 / 7 / 30 / 99
                String filterDate = "";
                // Any value other than "99" produces a window. The start date is today's calendar
                // date, with the day field moved back 7 or 30 days for those two values and left
                // unchanged for the rest, formatted as yyyy-MM-dd in Locale.US.
                if (!trxFilter.equals("99")){
                    String pattern = "yyyy-MM-dd";
                    DateFormat iso8601 = new SimpleDateFormat(pattern, Locale.US);
                    int year = Calendar.getInstance().get(Calendar.YEAR);
                    int month = Calendar.getInstance().get(Calendar.MONTH);
                    int day = Calendar.getInstance().get(Calendar.DATE);
                    // Calendar is lenient by default, so a zero or negative day rolls back into
                    // the previous month. On the 3rd, day 3 - 7 = -4, and set(year, month, -4)
                    // lands five days before the 1st, which is exactly seven days before the 3rd.
                    if (trxFilter.equals("7")) {
                        day -= 7;
                    }
                    else if (trxFilter.equals("30")) {
                        day -= 30;
                    }
                    Calendar startDay = Calendar.getInstance();
                    startDay.set(year, month, day);
                    filterDate = iso8601.format(startDay.getTime());
                    // "0" and "0.3" ignore the computed date and compare the epoch-seconds column
                    // c instead. "0" keeps rows created in the last 3600 seconds (one hour), and
                    // "0.3" keeps those from the last 10800 seconds (three hours).
                    if(trxFilter.equals("0")){
                        long n1hour = DateRanges.nowSeconds() - 3600;
                        query += " AND t.c >='"+n1hour+"' ";
                    } else if(trxFilter.equals("0.3")){
                        long n1hour = DateRanges.nowSeconds() - 10800;
                        query += " AND t.c >='"+n1hour+"' ";
                    } else {
                        query += " AND t.c_date >='"+filterDate+"' ";
                    }
                }
            } catch (Exception e) {

            }
        }

        // filter is appended verbatim, so it must be empty or a complete SQL fragment starting
        // with AND. It may refer to the aliases t, p and b, and also to ts and k when technicians
        // are enabled.
        if (filter != null) query += filter;
        String order = "";
        // Anything other than "asc" sorts newest first. id_transaksi breaks ties within the same
        // c_date, so limit/offset paging keeps a stable order; limit 20 offset 40 returns the
        // third page of twenty.
        if (sortOrder.equals("asc")) order = " ORDER BY t.c_date ASC, t.id_transaksi ASC limit ";
        else order = " ORDER BY t.c_date DESC, t.id_transaksi DESC limit ";
        query += order + limit + " offset " + offset;

        // readTransactions closes the cursor. Any exception here, including one thrown inside
        // fillItemSummaries, returns null. Callers of getTransactionsAsc and getTransactionsDesc
        // must therefore handle null separately from an empty list.
        try {
            Cursor c = database.rawQuery(query, null);
            List<TransactionRecord> transaksi = readTransactions(c);
            fillItemSummaries(transaksi);
            return transaksi;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Appends a short text of item names and quantities to each record's infoDetails. All detail
     * rows for the listed transactions are fetched in one call. Each detail is then matched to its
     * transaction by comparing the id strings, so the work grows with details times transactions.
     */
    private void fillItemSummaries(List<TransactionRecord> list) {
        TransaksiDetailDao trxDetailDao = new TransaksiDetailDao(context);
        List<String> transactionIds = new ArrayList<>();
        for (TransactionRecord trx : list) {
            transactionIds.add(trx.getTransactionId());
        }
        // An empty list returns here, so no empty id list reaches listByTransaksiIds.
        if (transactionIds.size() <= 0) return;

        // The ids are joined with commas: transactions 5, 9 and 12 become "5,9,12".
        List<TransaksiDetail> allItems = trxDetailDao.listByTransaksiIds(TextUtils.join(",", transactionIds));
        for (int j = 0; j < allItems.size(); j++) {
            TransaksiDetail item = allItems.get(j);
            for (TransactionRecord trx : list) {
                if (trx.getTransactionId().contentEquals(item.getId_transaksi())) {
                    String satuan = item.getSatuan_var();
                    String quantity = item.getJumlah();
                    // When the line has a variant unit (satuan_var not empty), the variant
                    // quantity jumlah_var is shown with that unit. Otherwise jumlah is shown with
                    // an empty unit suffix.
                    if (!satuan.equals("")) quantity = item.getJumlah_var();
                    String namaItem = item.getNama_item();
                    // Names are cut to their first ten characters and appended as " name:qtyunit".
                    // An item named "Nasi Goreng Spesial" with quantity 2 and no variant unit adds
                    // " Nasi Goren:2", and the next line of the same transaction is appended after
                    // it.
                    if (namaItem.length() > 10) namaItem = namaItem.substring(0, 10);
                    String infoDetails = trx.getInfoDetails();
                    // A null infoDetails is treated as empty before the first append.
                    if (infoDetails == null) infoDetails = "";
                    infoDetails += " " + namaItem + ":" + quantity + satuan;
                    trx.setInfoDetails(infoDetails);
                }
            }
        }
    }

    /**
     * Writes a new kode_transaksi, stamps lu with the current epoch seconds and sets ns to 0.
     * getAllTransactions lists only rows whose ns is 1, so this row drops out of that list. Unlike
     * updateTransactionCode, no change log is written.
     */
    public boolean setTransactionCode(String id, String value) {
        try {
            ContentValues values = new ContentValues();
            values.put("lu", DateRanges.nowSeconds());
            values.put("ns", 0);
            values.put("kode_transaksi", value);
            // The number of updated rows is not checked, so true comes back even when no row has
            // this id. Only a SQLException gives false.
            database.update(tableName, values, idColumn + "=" + id, null);
            return true;
        } catch (SQLException e) {
            return false;
        }
    }


    /**
     * Stores num as text in status_pekerjaan_progress and stamps lu. A SQLException is caught and
     * dropped, so the caller gets no sign of failure.
     */
    public void updateProgressStatus(String id, int num) {
        try {
            ContentValues values = new ContentValues();
            values.put("status_pekerjaan_progress", String.valueOf(num));

            long now = DateRanges.nowSeconds();
            values.put("lu", now);
            database.update(tableName, values, idColumn + "=" + id, null);
        }
        catch (android.database.SQLException sqlE) {

        }
    }

    /**
     * Cancels a transaction in a fixed order. It flags the row and stores the note, cancels its
     * payments with the same note through PaymentStore, rebuilds the item recap for the
     * transaction's date, then logs the change. The recap rebuild must come after the is_cancel
     * update, because its query keeps only rows with is_cancel=0. That is how the cancelled sale
     * leaves that day's recap. Only SQLException is caught.
     */
    public void cancelTransaction(String id, String note) {
        try {
            ContentValues values = new ContentValues();
            values.put("is_cancel", "1");
            values.put("cancel_note",note);
            long now = DateRanges.nowSeconds();
            values.put("lu", now);
            database.update(tableName, values, idColumn + "=" + id, null);
            PaymentStore paymentStore = new PaymentStore(context);
            paymentStore.cancelByTransaction(id, note);
            // The date comes from getCreatedDate on the record read back by getTransactionDetail,
            // so the recap of the day the sale was stored is rebuilt, not necessarily today's.
            String createdDate = getTransactionDetail(id).getCreatedDate();
            rebuildDailyItemRecap( createdDate);

            TableChangeLog log = new TableChangeLog();
            log.setPkTable(id);
            log.setTableName("transaksi");
            log.setDescription("cancel transaction");
            logActivity(log);
        }
        catch (android.database.SQLException sqlE) {

        }
    }

    /**
     * Sets is_retur to "1" and nothing else. lu keeps its previous value, no change log is
     * written, and every exception is caught and dropped.
     */
    public void markRetur(String id) {
        try {
            ContentValues values = new ContentValues();
            values.put("is_retur", "1");
            database.update(tableName, values, idColumn + "=" + id, null);
        }
        catch (Exception sqlE) {

        }
    }

    /**
     * Counts the transactions currently in job status 1 through getActiveJobs and stores that
     * count as the progress value of the given transaction. Three active jobs, for example, store
     * "3".
     */
    public void refreshProgressCount(String id) {
        List<TransactionRecord> list = getActiveJobs();
        if (list == null) updateProgressStatus(id, 1);
        updateProgressStatus(id, list.size());
    }

    /**
     * Sets the job status and clears status_pekerjaan_progress. Status "2" also stamps tgl_proses,
     * "3" stamps tgl_selesai and "4" stamps tgl_ambil with the current epoch seconds, compared
     * ignoring case. Other values change only the status, the cleared progress and lu.
     */
    public void updateJobStatus(String id, String status) {
        try {
            ContentValues values = new ContentValues();
            values.put("status_pekerjaan", status);
            values.put("status_pekerjaan_progress", "");

            if (status.equalsIgnoreCase("2")) {
                values.put("tgl_proses",DateRanges.nowSeconds());
            } else if (status.equalsIgnoreCase("3")) {
                values.put("tgl_selesai",DateRanges.nowSeconds());
            } else if (status.equalsIgnoreCase("4")) {
                values.put("tgl_ambil",DateRanges.nowSeconds());
            }
            long now = DateRanges.nowSeconds();
            values.put("lu", now);
            database.update(tableName, values, idColumn + "=" + id, null);
        }
        catch (android.database.SQLException sqlE) {

        }
    }

    /**
     * Stores the planned finish date as given, with no parsing or format check. It stamps lu and
     * logs a change-finish-date entry. Any exception, not only SQLException, is swallowed.
     */
    public void updateFinishDate(String id, String date) {
        try {
            ContentValues values = new ContentValues();
            values.put("rencana_selesai", date);

            long now = DateRanges.nowSeconds();
            values.put("lu", now);
            database.update(tableName, values, idColumn + "=" + id, null);

            TableChangeLog log = new TableChangeLog();
            log.setPkTable(id);
            log.setTableName("transaksi");
            log.setDescription("change finish date");
            logActivity(log);
        }
        catch (Exception sqlE) {

        }
    }

    /**
     * Changing the delivery flag also resets the delivery fee column to 0. A caller that turns
     * delivery on must set the fee afterwards with updateDelivery. No exception is caught here.
     */
    public void updateDeliveryFlag(String id, String value) {
        ContentValues values = new ContentValues();
        values.put("is_delivery", value);
        values.put("delivery", 0);
        long now = DateRanges.nowSeconds();
        values.put("lu", now);
        database.update(tableName, values, idColumn + "=" + id, null);
    }

    /**
     * Writes only the delivery fee and lu. recalculateTransaction adds this fee to the total when
     * is_delivery is "1", either before or after discount and tax depending on delivery_calc.
     */
    public void updateDelivery(String id, String value) {
        ContentValues values = new ContentValues();
        values.put("delivery", value);
        long now = DateRanges.nowSeconds();
        values.put("lu", now);
        database.update(tableName, values, idColumn + "=" + id, null);
    }

    /**
     * Writes only admin_fee; lu keeps its previous value and any exception is swallowed.
     * recalculateTransaction subtracts this fee from profit but does not add it to the total.
     */
    public void updateAdminFee(String id, String value) {
        try {
            ContentValues values = new ContentValues();
            values.put("admin_fee", value);
            database.update(tableName, values, idColumn + "=" + id, null);
        }
        catch (Exception e){

        }
    }

    /**
     * Stores the tax amount directly. recalculateTransaction recomputes pajak from the tax
     * settings only when this stored value is greater than 0. Writing 0 here therefore switches
     * tax off for this transaction at the next recalculation.
     */
    public void updateTax(String id, String value) {
        ContentValues values = new ContentValues();
        values.put("pajak", value);
        long now = DateRanges.nowSeconds();
        values.put("lu", now);
        database.update(tableName, values, idColumn + "=" + id, null);
    }

    /**
     * Stores the extra discount together with its type and note. recalculateTransaction reads the
     * note: if it contains "%", the amount is recomputed as that percentage of the running total.
     * A 10 percent discount therefore needs the note "10%"; without "%", the stored value is kept
     * as a fixed amount.
     */
    public void updateDiscountPlus(String id, String value, String type, String note) {
        ContentValues values = new ContentValues();
        values.put("diskon_plus", value);
        values.put("diskon_plus_jenis", type);
        values.put("diskon_plus_note", note);
        long now = DateRanges.nowSeconds();
        values.put("lu", now);
        database.update(tableName, values, idColumn + "=" + id, null);
    }

    /**
     * Whatever its name, the first argument is matched against id_transaksi. The option value is
     * stored as given in opsi, with lu stamped.
     */
    public void updateOptions(String socialMediaId, String type) {
        ContentValues values = new ContentValues();
        values.put("opsi", type);
        long now = DateRanges.nowSeconds();
        values.put("lu", now);
        database.update(tableName, values, idColumn + "=" + socialMediaId, null);
    }

    /**
     * Saves the internal note, stamps lu and records an internal-note change log. A SQLException
     * is ignored, and then the log is skipped too.
     */
    public void updateInternalNote(String id, String note) {
        try {
            ContentValues values = new ContentValues();
            values.put("catatan_internal", note);

            long now = DateRanges.nowSeconds();
            values.put("lu", now);
            database.update(tableName, values, idColumn + "=" + id, null);

            TableChangeLog log = new TableChangeLog();
            log.setPkTable(id);
            log.setTableName("transaksi");
            log.setDescription("internal note");
            logActivity(log);
        }
        catch (android.database.SQLException sqlE) {

        }
    }

    /**
     * Same sequence as updateInternalNote, but for catatan_order and logged as receipt note.
     */
    public void updateReceiptNote(String id, String note) {
        try {
            ContentValues values = new ContentValues();
            values.put("catatan_order", note);

            long now = DateRanges.nowSeconds();
            values.put("lu", now);
            database.update(tableName, values, idColumn + "=" + id, null);

            TableChangeLog log = new TableChangeLog();
            log.setPkTable(id);
            log.setTableName("transaksi");
            log.setDescription("receipt note");
            logActivity(log);
        }
        catch (android.database.SQLException sqlE) {

        }
    }

    /**
     * Sets the table number in meja and stamps lu. The first argument is the transaction id
     * matched against id_transaksi, and a SQLException is ignored.
     */
    public void updateTableNumber(String socialMediaId, String number) {
        try {
            ContentValues values = new ContentValues();
            values.put("meja", number);
            long now = DateRanges.nowSeconds();
            values.put("lu", now);
            database.update(tableName, values, idColumn + "=" + socialMediaId, null);
        }
        catch (SQLException e){

        }
    }

    /**
     * The name goes in as a bound argument, so quotes or any other characters in it are stored
     * literally. The id is placed inside single quotes in the WHERE text. lastQuery keeps the SQL
     * with the placeholder, not the name.
     */
    public void updateCustomerName(String id, String name) {
        try {
            lastQuery = "UPDATE " + tableName + " SET nama_pelanggan_bebas=? " +
                    "WHERE " + idColumn + "='" + id + "'";
            database.execSQL(lastQuery, new Object[]{name});
        }
        catch (SQLException e) { }
    }

    /**
     * Assigns a registered customer and clears the free-text name, so the record no longer carries
     * both. customerId goes into the SQL unquoted and must be a numeric id string. Neither lu nor
     * a change log is written.
     */
    public void changeCustomer(String id, String customerId) {
        try {
            lastQuery = "UPDATE " + tableName + " SET id_pelanggan="+customerId+", nama_pelanggan_bebas='' " +
                    "WHERE " + idColumn + "='" + id + "'";
            database.execSQL(lastQuery);
        }
        catch (SQLException e) { }
    }

    /**
     * Moves a transaction to a new date and time. LocaleFormatter parses the date text together
     * with hour and minute, and both c_date and c are rewritten from that one instant. Date-based
     * reports and the hour-based access windows in queryTransactions therefore agree. On any
     * exception the message is shown in a short Toast, which needs a thread with a Looper, so call
     * this from the UI thread.
     */
    public void changeTransactionDate(String id, String date, int hour, int minute) {
        try {
            LocaleFormatter localeFormatter = new LocaleFormatter(context);
            Date d = localeFormatter.parseDateTime(date, hour, minute);


            ContentValues values = new ContentValues();
            values.put("c_date", localeFormatter.formatIsoDate(d.getTime()/1000));
            // c is stored as whole epoch seconds in text form; 90500 milliseconds, for example,
            // becomes "90".
            values.put("c", String.valueOf(d.getTime()/1000));
            values.put("lu", DateRanges.nowSeconds());
            database.update(tableName, values, idColumn + "=" + id, null);

            TableChangeLog log = new TableChangeLog();
            log.setPkTable(id);
            log.setTableName("transaksi");
            log.setDescription("change transaction date");
            logActivity(log);
        }
        catch (Exception e){
            Toast.makeText(context, e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Returns the record for one id, or null when nothing matches. The join to toko_pelanggan is
     * an inner join, so a transaction whose id_pelanggan has no customer row also gives null.
     * getTransactionDetail runs the same query but returns an empty record instead.
     */
    public TransactionRecord getTransactionById(String id) {
        TransactionRecord dto = null;
        lastQuery = "SELECT t.*, p.nama AS nama_pelanggan FROM toko_transaksi t JOIN toko_pelanggan p ON t.id_pelanggan = p.id_pelanggan WHERE t.id_transaksi = '" + id + "' ";
        Cursor cursor = database.rawQuery(lastQuery, null);
        while (cursor.moveToNext()) {
            dto = readTransaction(cursor);
        }
        cursor.close();
        return dto;
    }


    /**
     * Reads the current code before updating, so the log text shows both values, such as "update
     * trx code: A12 -> A13". It stamps lu but, unlike setTransactionCode, leaves ns unchanged.
     */
    public void updateTransactionCode(String id, String value) {
        try {
            String previousCode = getTransactionCode(id);
            ContentValues values = new ContentValues();
            values.put("kode_transaksi", value);
            long now = DateRanges.nowSeconds();
            values.put("lu", now);
            database.update(tableName, values, idColumn + "=" + id, null);

            TableChangeLog log = new TableChangeLog();
            log.setPkTable(id);
            log.setTableName("transaksi");
            log.setDescription("update trx code: "+ previousCode +" -> "+value);
            logActivity(log);
        }
        catch (android.database.SQLException sqlE) {

        }
    }

    /**
     * Lists one customer's unpaid, non-cancelled transactions with the same extra columns as
     * queryTransactions (customer name and non-cash marker) and fills in their item summaries. The
     * getSortTrxPlgn preference decides the order: "asc" gives oldest first, anything else newest
     * first. No limit is applied, and an exception yields null.
     */
    public List<TransactionRecord> getUnpaidByCustomer(String id) {
        String query = "SELECT t.*, p.nama as nama_pelanggan, b.id_transaksi as is_non_cash  FROM toko_transaksi t LEFT JOIN toko_pelanggan p on t.id_pelanggan=p.id_pelanggan " +
                " LEFT JOIN (select distinct id_transaksi FROM toko_pembayaran WHERE id_jenis_bayar > 1) b on t.id_transaksi=b.id_transaksi " +
                "  WHERE t.is_delete=0 AND t.is_cancel != 1 ";
        query += " AND t.id_pelanggan='" + id + "'";
        double define = 0.0001;
        // Unpaid means a remaining balance of at least 0.0001, which keeps floating-point
        // leftovers from marking a paid transaction as owing. A total of 10000 with dibayar
        // 9999.99995 is left out, while 10000 with 9999 (balance 1) is kept.
        query += " AND (rekap_harga_total - dibayar >= " + define + ") ";
        String order = "";
        if (AppPreferences.getInstance(context).getSortTrxPlgn().equals("asc")) order = " ORDER BY t.c_date ASC, t.id_transaksi ASC";
        else order = " ORDER BY t.c_date DESC, t.id_transaksi DESC";

        try {
            Cursor c = database.rawQuery(query + order, null);
            List<TransactionRecord> transaksi = readTransactions(c);
            fillItemSummaries(transaksi);
            return transaksi;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Counts one customer's unpaid transactions using the same 0.0001 balance rule, excluding
     * cancelled rows with is_cancel=0. The aggregate gives a single row, so the loop adds once.
     */
    public int countUnpaidForCustomer(String customerId) {
        int num = 0;
        String query = "SELECT count(*) FROM toko_transaksi t  WHERE t.is_delete=0 AND t.is_cancel=0 AND t.id_pelanggan='" + customerId + "' ";
        double balance = 0.0001;
        query += " AND (rekap_harga_total - dibayar >= " + balance + ") ";
        Cursor cursor = database.rawQuery(query, null);
        while (cursor.moveToNext()) num += cursor.getInt(0);
        cursor.close();
        return num;
    }

    /** Id of the first unpaid transaction of a customer, or 0 when there is none. */
    public int getFirstUnpaidTransactionId(String customerId) {
        // No ORDER BY is applied, so the id returned is that of whichever matching row SQLite
        // yields first.
        String query = "SELECT id_transaksi FROM toko_transaksi t  WHERE t.is_delete=0 AND t.is_cancel=0 AND t.id_pelanggan='" + customerId + "' ";
        double balance = 0.0001;
        query += " AND (rekap_harga_total - dibayar >= " + balance + ") ";
        Cursor cursor = database.rawQuery(query, null);
        int id = cursor.moveToNext() ? cursor.getInt(0) : 0;
        cursor.close();
        return id;
    }


    /**
     * Total quantity of the detail lines a customer bought between two dates, both ends included.
     * The dates are compared as text, so they must use the same yyyy-MM-dd form as c_date. The
     * date filter sits inside the subquery, where the bare c_date refers to toko_transaksi, and
     * customerId goes in unquoted.
     */
    public Double getCustomerQuantity(String customerId, String startDate, String endDate) {
        double sum = 0;
        String filter = "AND c_date>='" + startDate + "' AND c_date<='" + endDate + "' ";
        String query = "SELECT sum(d.jumlah) ";
        query += " FROM toko_transaksi_detail d ";
        query += " JOIN toko_transaksi t ON d.id_transaksi=t.id_transaksi ";
        query += " WHERE d.is_delete=0 AND t.id_pelanggan=" + customerId + " ";
        query += " AND t.id_transaksi in (SELECT id_transaksi FROM toko_transaksi WHERE is_delete=0 AND is_cancel=0 " + filter + " ) ";
        Cursor cursor = database.rawQuery(query, null);
        while (cursor.moveToNext()) sum = cursor.getDouble(0);
        cursor.close();
        return sum;
    }

    /**
     * Adds the transaction-level extra discounts from getCustomerDiscountPlus to the line
     * discounts (diskon plus diskon_num) in the same range. For example, 5000 of extra discount
     * plus lines of 1000 and 500 gives 6500.
     */
    public Double getCustomerDiscountTotal(String customerId, String startDate, String endDate) {
        double diskon = getCustomerDiscountPlus(customerId, startDate, endDate);
        double sum = diskon;
        String filter = "AND c_date>='" + startDate + "' AND c_date<='" + endDate + "' ";
        String query = "SELECT sum(d.diskon+d.diskon_num) as diskon ";
        query += " FROM toko_transaksi_detail d ";
        query += " JOIN toko_transaksi t ON d.id_transaksi=t.id_transaksi ";
        query += " WHERE d.is_delete=0 AND t.id_pelanggan=" + customerId + " ";
        query += " AND t.id_transaksi in (SELECT id_transaksi FROM toko_transaksi WHERE is_delete=0 AND is_cancel=0 " + filter + " ) ";
        lastQuery = query;
        Cursor cursor = database.rawQuery(query, null);
        while (cursor.moveToNext()) sum += cursor.getDouble(0);
        cursor.close();
        return sum;
    }

    /**
     * Sums the delivery fee column over the customer's non-cancelled transactions in the inclusive
     * range. The customer sums that follow share this shape and differ only in the column they add
     * up.
     */
    public double getCustomerDelivery(String customerId, String startDate, String endDate) {
        double sum = 0;
        String filter = "AND c_date>='" + startDate + "' AND c_date<='" + endDate + "' ";
        String query = "SELECT SUM(delivery) ";
        query += " FROM " + tableName;
        query += " WHERE id_pelanggan=" + customerId + " ";
        query += " AND is_delete=0 AND is_cancel=0 " + filter;
        Cursor cursor = database.rawQuery(query, null);
        while (cursor.moveToNext()) sum = cursor.getDouble(0);
        cursor.close();
        return sum;
    }

    /**
     * Sum of diskon_plus for one customer in the range; getCustomerDiscountTotal and
     * getCustomerProfit both build on it.
     */
    public Double getCustomerDiscountPlus(String customerId, String startDate, String endDate) {
        double sum = 0;
        String filter = "AND c_date>='" + startDate + "' AND c_date<='" + endDate + "' ";
        String query = "SELECT SUM(diskon_plus) ";
        query += " FROM " + tableName;
        query += " WHERE id_pelanggan=" + customerId + " ";
        query += " AND is_delete=0 AND is_cancel=0 " + filter;
        Cursor cursor = database.rawQuery(query, null);
        while (cursor.moveToNext()) sum = cursor.getDouble(0);
        cursor.close();
        return sum;
    }

    /**
     * Customer revenue as the stored rekap_harga_total. recalculateTransaction has already applied
     * extra discount, tax and delivery to that column.
     */
    public double getCustomerRevenue(String customerId, String startDate, String endDate) {
        double sum = 0;
        String filter = "AND c_date>='" + startDate + "' AND c_date<='" + endDate + "' ";
        String query = "SELECT sum(rekap_harga_total) ";
        query += " FROM toko_transaksi ";
        query += " WHERE id_pelanggan=" + customerId + " ";
        query += " AND is_delete=0 AND is_cancel=0 " + filter;
        Cursor cursor = database.rawQuery(query, null);
        while (cursor.moveToNext()) sum = cursor.getDouble(0);
        cursor.close();
        return sum;
    }

    /**
     * Number of the customer's non-cancelled transactions in the range; the single count row sets
     * num.
     */
    public int countCustomerTransactions(String customerId, String startDate, String endDate) {
        int num = 0;
        String filter = "AND c_date>='" + startDate + "' AND c_date<='" + endDate + "' ";
        String query = "SELECT count(*) ";
        query += " FROM toko_transaksi ";
        query += " WHERE id_pelanggan=" + customerId + " ";
        query += " AND is_delete=0 AND is_cancel=0 " + filter;
        Cursor cursor = database.rawQuery(query, null);
        while (cursor.moveToNext()) num = cursor.getInt(0);
        cursor.close();
        return num;
    }

    /**
     * Sum of admin_fee for the customer's non-cancelled transactions in the range.
     */
    public double getCustomerAdminFee(String customerId, String startDate, String endDate) {
        double sum = 0;
        String filter = "AND c_date>='" + startDate + "' AND c_date<='" + endDate + "' ";
        String query = "SELECT SUM(admin_fee) ";
        query += " FROM " + tableName;
        query += " WHERE id_pelanggan=" + customerId + " ";
        query += " AND is_delete=0 AND is_cancel=0 " + filter;
        Cursor cursor = database.rawQuery(query, null);
        while (cursor.moveToNext()) sum = cursor.getDouble(0);
        cursor.close();
        return sum;
    }

    /**
     * Sum of the stored tax column for the customer's non-cancelled transactions in the range.
     */
    public Double getTaxForCustomer(String customerId, String startDate, String endDate) {
        double sum = 0;
        String filter = "AND c_date>='" + startDate + "' AND c_date<='" + endDate + "' ";
        String query = "SELECT SUM(pajak) ";
        query += " FROM " + tableName;
        query += " WHERE id_pelanggan=" + customerId + " ";
        query += " AND is_delete=0 AND is_cancel=0 " + filter;
        Cursor cursor = database.rawQuery(query, null);
        while (cursor.moveToNext()) sum = cursor.getDouble(0);
        cursor.close();
        return sum;
    }

    /**
     * Profit comes from the detail lines as line total minus unit cost times quantity, and then
     * the extra discounts are taken off. Lines worth 30000 with cost 8000 × 2 give 14000, and 2000
     * of diskon_plus leaves 12000. Admin fees are not subtracted here, unlike laba_rugi in
     * recalculateTransaction.
     */
    public double getCustomerProfit(String customerId, String startDate, String endDate) {
        double sum = 0;
        String filter = "AND c_date>='" + startDate + "' AND c_date<='" + endDate + "' ";
        String query = "SELECT sum(d.rekap_harga_detail - (d.harga_pokok * d.jumlah)) ";
        query += " FROM toko_transaksi_detail d ";
        query += " JOIN toko_transaksi t ON d.id_transaksi=t.id_transaksi ";
        query += " WHERE d.is_delete=0 AND t.id_pelanggan=" + customerId + " ";
        query += " AND t.id_transaksi in (SELECT id_transaksi FROM toko_transaksi WHERE is_delete=0 AND is_cancel=0 " + filter + " ) ";
        Cursor cursor = database.rawQuery(query, null);
        while (cursor.moveToNext()) sum = cursor.getDouble(0);
        cursor.close();
        return sum - getCustomerDiscountPlus(customerId, startDate, endDate);
    }

    /**
     * Total outstanding balance of one customer across all dates. Each unpaid row's balance is
     * summed in Java, so balances of 2500 and 7500 give 10000.
     */
    public double getCustomerDebt(String customerId) {
        double sum = 0;
        String query = "SELECT rekap_harga_total-dibayar FROM toko_transaksi t  WHERE t.is_delete=0 AND t.is_cancel=0 AND t.id_pelanggan='" + customerId + "' ";
        double define = 0.0001;
        query += " AND (rekap_harga_total - dibayar >= " + define + ") ";
        Cursor cursor = database.rawQuery(query, null);
        while (cursor.moveToNext()) sum += cursor.getDouble(0);
        cursor.close();
        return sum;
    }

    /**
     * Same as getCustomerDebt, but only for transactions whose c_date falls in the inclusive
     * range.
     */
    public double getCustomerDebtInRange(String customerId, String startDate, String endDate) {
        double sum = 0;
        String filter = "AND t.c_date>='" + startDate + "' AND t.c_date<='" + endDate + "' ";
        String query = "SELECT rekap_harga_total-dibayar FROM toko_transaksi t  WHERE t.is_delete=0 AND t.is_cancel=0 AND t.id_pelanggan='" + customerId + "' ";
        double define = 0.0001;
        query += " AND (rekap_harga_total - dibayar >= " + define + ") " + filter;
        Cursor cursor = database.rawQuery(query, null);
        while (cursor.moveToNext()) sum += cursor.getDouble(0);
        cursor.close();
        return sum;
    }

    /**
     * Counts every non-cancelled, non-deleted transaction in the inclusive date range.
     */
    public int countTransactionsInRange(String startDate, String endDate) {
        int num = 0;
        String filter = "AND c_date>='" + startDate + "' AND c_date<='" + endDate + "' ";
        String query = "SELECT COUNT(1) FROM " + tableName;
        query += " WHERE is_delete=0 AND is_cancel=0 " + filter;
        Cursor cursor = database.rawQuery(query, null);
        while (cursor.moveToNext()) num = cursor.getInt(0);
        cursor.close();
        return num;
    }

    /**
     * Re-derives a transaction's item total from its detail lines instead of reading
     * rekap_harga_total. Each line is fetched again by detail id and its rekap_harga_detail added.
     * Extra discount, tax and admin fee are not applied.
     */
    public double getTransactionTotal(String id) {
        TransactionRecord item = getTransactionDetail(id);
        TransaksiDetailDao trxDetailDao = new TransaksiDetailDao(context);
        List<TransaksiDetail> allItems = trxDetailDao.listByTransaksi(id);
        double total = 0;
        for (int j = 0; j < allItems.size(); j++) {
            String idItem = allItems.get(j).getId_item();
            TransaksiDetail trxItem = trxDetailDao.findById(allItems.get(j).getId_transaksi_detail());
            String subTotal = trxItem.getRekap_harga_detail();
            total = total + NumberUtils.parseDoubleSafe(subTotal);
        }
        // The delivery fee is included only when both delivery_calc and is_delivery are "1". With
        // delivery_calc "0" the fee stays out, even for a delivery order.
        if (item.getDeliveryCalc().equals("1") && item.getIsDelivery().equals("1")) {
            total = total + NumberUtils.parseDoubleSafe(item.getDeliveryFee());
        }
        return total;
    }

    /**
     * Quantity of one item sold in the range across non-cancelled transactions; itemId goes in
     * unquoted.
     */
    public Double getItemQuantity(String itemId, String startDate, String endDate) {
        double sum = 0;
        String filter = "AND c_date>='" + startDate + "' AND c_date<='" + endDate + "' ";
        String query = "SELECT sum(d.jumlah) ";
        query += " FROM toko_transaksi_detail d ";
        query += " JOIN toko_transaksi t ON d.id_transaksi=t.id_transaksi ";
        query += " WHERE d.is_delete=0 AND d.id_item=" + itemId + " ";
        query += " AND t.id_transaksi in (SELECT id_transaksi FROM toko_transaksi WHERE is_delete=0 AND is_cancel=0 " + filter + " ) ";
        Cursor cursor = database.rawQuery(query, null);
        while (cursor.moveToNext()) sum = cursor.getDouble(0);
        cursor.close();
        return sum;
    }

    /**
     * Item profit from detail lines as line total minus cost times quantity: 3 units at cost 4000
     * sold for 15000 give 3000. Extra transaction discounts are not spread over items.
     */
    public double getItemProfit(String itemId, String startDate, String endDate) {
        double sum = 0;
        String filter = "AND c_date>='" + startDate + "' AND c_date<='" + endDate + "' ";
        String query = "SELECT sum(d.rekap_harga_detail " + " - (d.harga_pokok * d.jumlah) " + ") ";
        query += " FROM toko_transaksi_detail d ";
        query += " JOIN toko_transaksi t ON d.id_transaksi=t.id_transaksi ";
        query += " WHERE d.is_delete=0 AND d.id_item=" + itemId + " ";
        query += " AND t.id_transaksi in (SELECT id_transaksi FROM toko_transaksi WHERE is_delete=0 AND is_cancel=0 " + filter + " ) ";
        Cursor cursor = database.rawQuery(query, null);
        while (cursor.moveToNext()) sum = cursor.getDouble(0);
        cursor.close();
        return sum;
    }

    /**
     * Revenue of one item as the sum of its line totals in non-cancelled transactions in the
     * range.
     */
    public double getItemRevenue(String itemId, String startDate, String endDate) {
        double sum = 0;
        String filter = "AND c_date>='" + startDate + "' AND c_date<='" + endDate + "' ";
        String query = "SELECT sum(d.rekap_harga_detail) ";
        query += " FROM toko_transaksi_detail d ";
        query += " JOIN toko_transaksi t ON d.id_transaksi=t.id_transaksi ";
        query += " WHERE d.is_delete=0 AND d.id_item=" + itemId + " ";
        query += " AND t.id_transaksi in (SELECT id_transaksi FROM toko_transaksi WHERE is_delete=0 AND is_cancel=0 " + filter + " ) ";
        Cursor cursor = database.rawQuery(query, null);
        while (cursor.moveToNext()) sum = cursor.getDouble(0);
        cursor.close();
        return sum;
    }

    /**
     * Line discounts (diskon plus diskon_num) for one item in the range. The single result row is
     * added to sum, which starts at 0.
     */
    public double getItemDiscount(String itemId, String startDate, String endDate) {
        double sum = 0;
        String filter = "AND c_date>='" + startDate + "' AND c_date<='" + endDate + "' ";
        String query = "SELECT sum(d.diskon+d.diskon_num) as diskon ";
        query += " FROM toko_transaksi_detail d ";
        query += " JOIN toko_transaksi t ON d.id_transaksi=t.id_transaksi ";
        query += " WHERE d.is_delete=0 AND d.id_item=" + itemId + " ";
        query += " AND t.id_transaksi in (SELECT id_transaksi FROM toko_transaksi WHERE is_delete=0 AND is_cancel=0 " + filter + " ) ";
        lastQuery = query;
        Cursor cursor = database.rawQuery(query, null);
        while (cursor.moveToNext()) sum += cursor.getDouble(0);
        cursor.close();
        return sum;
    }

    /**
     * Counts distinct transactions containing the item, so two lines of the same item in one sale
     * count once.
     */
    public int countItemTransactions(String itemId, String startDate, String endDate) {
        int num = 0;
        String filter = "AND c_date>='" + startDate + "' AND c_date<='" + endDate + "' ";
        String query = "SELECT count(distinct t.id_transaksi) ";
        query += " FROM toko_transaksi_detail d ";
        query += " JOIN toko_transaksi t ON d.id_transaksi=t.id_transaksi ";
        query += " WHERE d.is_delete=0 AND d.id_item=" + itemId + " ";
        query += " AND t.id_transaksi in (SELECT id_transaksi FROM toko_transaksi WHERE is_delete=0 AND is_cancel=0 " + filter + " ) ";
        Cursor cursor = database.rawQuery(query, null);
        while (cursor.moveToNext()) num = cursor.getInt(0);
        cursor.close();
        return num;
    }

    /**
     * Same query as getTransactionById, but with no match it returns a new, empty
     * TransactionRecord instead of null. cancelTransaction and recalculateTransaction call getters
     * on the result directly. For an unknown id, those getters return whatever TransactionRecord
     * holds by default.
     */
    public TransactionRecord getTransactionDetail(String id) {
        TransactionRecord dto = new TransactionRecord();
        lastQuery = "SELECT t.*, p.nama AS nama_pelanggan FROM toko_transaksi t join toko_pelanggan p ON t.id_pelanggan = p.id_pelanggan WHERE t.id_transaksi = '" + id + "' ";
        Cursor cursor = database.rawQuery(lastQuery, null);
        while (cursor.moveToNext()) {
            dto = readTransaction(cursor);
        }
        cursor.close();
        return dto;
    }

    /**
     * Total quantity over all detail lines of non-cancelled transactions in the inclusive date
     * range.
     */
    public double getTotalQuantitySold(String startDate, String endDate) {
        double sum = 0;
        String filter = "AND c_date>='" + startDate + "' AND c_date<='" + endDate + "' ";
        String query = "SELECT sum(jumlah) as num";
        query += " FROM toko_transaksi_detail ";
        query += " WHERE is_delete=0 AND id_transaksi in (SELECT id_transaksi FROM toko_transaksi WHERE is_delete=0 AND is_cancel=0 " + filter + " ) ";
        Cursor cursor = database.rawQuery(query, null);
        while (cursor.moveToNext()) sum = cursor.getDouble(0);
        cursor.close();
        return sum;
    }

    /**
     * Revenue with tax taken out, summed row by row. Totals of 110000 and 55000 with tax of 10000
     * and 5000 give 150000.
     */
    public double getNetRevenue(String startDate, String endDate) {
        double sum = 0;
        String filter = "AND c_date>='" + startDate + "' AND c_date<='" + endDate + "' ";
        String query = "SELECT SUM(rekap_harga_total - pajak)";
        query += " FROM " + tableName;
        query += " WHERE is_delete=0 AND is_cancel=0 " + filter;
        Cursor cursor = database.rawQuery(query, null);
        while (cursor.moveToNext()) sum = cursor.getDouble(0);
        cursor.close();
        return sum;
    }

    /**
     * Tax collected in the range, read from the stored pajak column.
     */
    public Double getTotalTax(String startDate, String endDate) {
        double sum = 0;
        String filter = "AND c_date>='" + startDate + "' AND c_date<='" + endDate + "' ";
        String query = "SELECT SUM(pajak) ";
        query += " FROM " + tableName;
        query += " WHERE is_delete=0 AND is_cancel=0 " + filter;
        Cursor cursor = database.rawQuery(query, null);
        while (cursor.moveToNext()) sum = cursor.getDouble(0);
        cursor.close();
        return sum;
    }

    /**
     * Transaction-level extra discounts in the range; getTotalDiscount starts from this value.
     */
    public double getTotalDiscountPlus(String startDate, String endDate) {
        double total = 0;
        String filter = "AND c_date>='" + startDate + "' AND c_date<='" + endDate + "' ";
        String query = "SELECT SUM(diskon_plus) ";
        query += " FROM " + tableName;
        query += " WHERE is_delete=0 AND is_cancel=0 " + filter;
        Cursor cursor = database.rawQuery(query, null);
        while (cursor.moveToNext()) total = cursor.getDouble(0);
        cursor.close();
        return total;
    }

    /**
     * All discounts in the range: the extra discounts from getTotalDiscountPlus plus each line's
     * diskon and diskon_num. For example, 3000 extra plus line discounts of 1200 gives 4200.
     */
    public double getTotalDiscount(String startDate, String endDate) {
        String dateFilter = "AND c_date>='" + startDate + "' AND c_date<='" + endDate + "' ";

        double sum = getTotalDiscountPlus(startDate, endDate);
        String query = "SELECT sum(d.diskon+d.diskon_num) as diskon ";
        query += " FROM toko_transaksi_detail d ";
        query += " JOIN toko_transaksi t ON d.id_transaksi=t.id_transaksi ";
        query += " WHERE d.is_delete=0 ";
        query += " AND t.id_transaksi in (SELECT id_transaksi FROM toko_transaksi WHERE is_delete=0 AND is_cancel=0 " + dateFilter + " ) ";
        lastQuery = query;
        Cursor cursor = database.rawQuery(query, null);
        while (cursor.moveToNext()) sum += cursor.getDouble(0);
        cursor.close();
        return sum;
    }

    /**
     * Get total delivery charges from all transactions in date range.
     */
    public double getTotalDelivery(String startDate, String endDate) {
        double total = 0;
        String filter = "AND c_date>='"+startDate+"' AND c_date<='"+endDate+"' ";
        String query = "SELECT sum(delivery) ";
        query += " FROM toko_transaksi ";
        query += " WHERE is_delete=0 AND is_cancel=0 "+filter;
        Cursor cursor = database.rawQuery(query,null);
        while (cursor.moveToNext()) {
            total = cursor.getDouble(0);
        }
        cursor.close();
        return total;
    }

    /**
     * Get total admin fees from all transactions in date range.
     */
    public double getTotalAdminFee(String startDate, String endDate) {
        double total = 0;
        String filter = "AND c_date>='"+startDate+"' AND c_date<='"+endDate+"' ";
        String query = "SELECT sum(admin_fee) ";
        query += " FROM toko_transaksi ";
        query += " WHERE is_delete=0 AND is_cancel=0 "+filter;
        Cursor cstock  = database.rawQuery(query,null);
        while (cstock.moveToNext()) {
            total = cstock.getDouble(0);
        }
        cstock.close();
        return total;
    }

    /**
     * Get total profit (laba) from all transactions matching a filter string.
     */
    public double getTotalProfit(String filter) {
        // filter is appended straight after the fixed conditions and must begin with AND.
        // laba_rugi holds the per-transaction profit written by recalculateTransaction: line
        // margins minus extra discount minus admin fee.
        double total = 0;
        String query = "SELECT sum(laba_rugi) ";
        query += " FROM toko_transaksi ";
        query += " WHERE is_delete=0 AND is_cancel=0 "+filter;
        Cursor cursor = database.rawQuery(query,null);
        while (cursor.moveToNext()) {
            total = cursor.getDouble(0);
        }
        cursor.close();
        return total;
    }

    /**
     * Get total revenue from all transactions matching a filter string.
     */
    public double getRevenueTotal(String filter) {
        // Same shape as getTotalProfit, summing the stored rekap_harga_total.
        double total = 0;
        String query = "SELECT sum(rekap_harga_total) ";
        query += " FROM toko_transaksi ";
        query += " WHERE is_delete=0 AND is_cancel=0 "+filter;
        Cursor cursor = database.rawQuery(query,null);
        while (cursor.moveToNext()) {
            total = cursor.getDouble(0);
        }
        cursor.close();
        return total;
    }

    /**
     * Get the sum of rekap_harga_total for transactions on a specific date.
     */
    public double getRevenueForDate(String filter, String dateStr) {
        // The customer and non-cash joins let the caller's filter use p and b columns; "AND
        // b.id_transaksi IS NOT NULL", for instance, keeps only non-cash sales. dateStr then
        // limits the sum to one exact c_date.
        double total = 0;
        String query = "SELECT sum(rekap_harga_total) ";
        query += " FROM toko_transaksi t LEFT JOIN toko_pelanggan p on t.id_pelanggan=p.id_pelanggan ";
        query += " LEFT JOIN (select distinct id_transaksi FROM toko_pembayaran WHERE id_jenis_bayar > 1) b on t.id_transaksi=b.id_transaksi ";
        query += " WHERE t.is_delete=0 AND is_cancel=0 " + filter + " AND c_date='" + dateStr + "'";
        Cursor cursor = database.rawQuery(query, null);
        while (cursor.moveToNext()) {
            total = cursor.getDouble(0);
        }
        cursor.close();
        return total;
    }

    /**
     * Get the sum of debt (rekap_harga_total - dibayar) for a specific date.
     */
    public double getDebtForDate(String dateStr) {
        // Outstanding balance of all unpaid transactions dated exactly dateStr, summed in Java
        // with the 0.0001 rule.
        double total = 0;
        String query = "SELECT rekap_harga_total-dibayar FROM toko_transaksi t ";
        query += " WHERE t.is_delete=0 AND t.is_cancel=0 ";
        query += " AND t.c_date='" + dateStr + "' ";
        double define = 0.0001;
        query += " AND (rekap_harga_total - dibayar >= " + define + ") ";
        Cursor cursor = database.rawQuery(query, null);
        while (cursor.moveToNext()) {
            total += cursor.getDouble(0);
        }
        cursor.close();
        return total;
    }

    /**
     * Get the number of transactions matching a filter for a specific date.
     */
    public int countTransactionsWithCustomers(String filter, String dateStr) {
        // Uses the same joins, filter and date rules as getRevenueForDate, so its count lines up
        // with that sum for one date.
        int num = 0;
        String query = "SELECT count(*) ";
        query += " FROM toko_transaksi t LEFT JOIN toko_pelanggan p on t.id_pelanggan=p.id_pelanggan ";
        query += " LEFT JOIN (select distinct id_transaksi FROM toko_pembayaran WHERE id_jenis_bayar > 1) b on t.id_transaksi=b.id_transaksi ";
        query += " WHERE t.is_delete=0 AND is_cancel=0 " + filter + " AND c_date='" + dateStr + "'";
        Cursor cursor = database.rawQuery(query, null);
        while (cursor.moveToNext()) {
            num = cursor.getInt(0);
        }
        cursor.close();
        return num;
    }

    /**
     * Whether any item sold in the date range came from a supplier.
     */
    public boolean hasSupplierSales(String startDate, String endDate) {
        // Tells whether any detail line sold in the range links through its stock row to an
        // existing supplier. The inner joins drop lines without stock or supplier, and LIMIT 1
        // stops after the first match. Query errors are swallowed and read as false.
        boolean res = false;
        String filter = "AND c_date>='"+startDate+"' AND c_date<='"+endDate+"' ";
        String query = "SELECT s.id_pemasok ";
        query += " FROM toko_transaksi_detail d ";
        query += " JOIN toko_stok_item s ON d.id_stok=s.id_stok ";
        query += " JOIN toko_pemasok p ON s.id_pemasok=p.id_pemasok ";
        query += " WHERE d.is_delete=0 ";
        query += " AND id_transaksi in (SELECT id_transaksi FROM toko_transaksi WHERE is_delete=0 AND is_cancel=0 "+filter+" ) ";
        query += " GROUP BY s.id_pemasok LIMIT 1 ";
        try {
            Cursor csdg = database.rawQuery(query,null);
            res = csdg.moveToNext();
            csdg.close();
        }
        catch (Exception e){}

        return res;
    }

    /**
     * Get profit sum for transactions in a date range.
     */
    public double getProfitForRange(String startDate, String endDate) {
        // Same as getTotalProfit, with the filter built from an inclusive date range.
        double total = 0;
        String filter = "AND c_date>='"+startDate+"' AND c_date<='"+endDate+"' ";
        String query = "SELECT sum(laba_rugi) ";
        query += " FROM toko_transaksi ";
        query += " WHERE is_delete=0 AND is_cancel=0 "+filter;
        Cursor cstock  = database.rawQuery(query,null);
        while (cstock.moveToNext()) {
            total = cstock.getDouble(0);
        }
        cstock.close();
        return total;
    }

    /** Sum rekap_harga_total for transactions on a date matching specific IDs. */
    public Double getRekapTotalForDate(String dateStr, String ids) {
        // ids is a comma-separated id list such as "3,7,8", placed inside IN (...). Only those
        // transactions dated exactly dateStr, and neither deleted nor cancelled, are summed.
        double total = 0;
        String query = "SELECT sum(rekap_harga_total) ";
        query += "FROM " + tableName + " WHERE id_transaksi in (" + ids + ") AND is_delete=0 AND is_cancel=0 AND c_date='" + dateStr + "'";
        Cursor ctotal = database.rawQuery(query, null);
        while (ctotal.moveToNext()) {
            total = ctotal.getDouble(0);
        }
        ctotal.close();
        return total;
    }

    /** Count transactions matching specific IDs for a date. */
    public int countTransactionsByIds(String dateStr, String ids) {
        // Companion count to getRekapTotalForDate, using the same id list and date.
        int num = 0;
        String query = "SELECT count(*) as num ";
        query += "FROM " + tableName + " WHERE id_transaksi in (" + ids + ") AND is_delete=0 AND is_cancel=0 AND c_date='" + dateStr + "'";
        Cursor ctotal = database.rawQuery(query, null);
        while (ctotal.moveToNext()) {
            num = ctotal.getInt(0);
        }
        ctotal.close();
        return num;
    }

    /**
     * Reconcile transaction totals, discounts, taxes, delivery, payments, and points.
     */
    public void recalculateTransaction(String id) {
        // Runs in this order. It recomputes each detail line and writes back changed line totals,
        // then adds delivery before discount when delivery_calc is "1" and applies the extra
        // discount. Tax comes next, and delivery is added after tax otherwise. The admin fee is
        // taken off profit, the amount paid is read again and points are adjusted. Finally all
        // header columns are written with lu in one update. The order matters because the
        // percentage discount and the percentage tax are both taken from the running total at
        // their step.
        TransaksiDetailDao trxDetailDao = new TransaksiDetailDao(context);
        SettingDao miscSetting = new SettingDao(context);

        TransactionRecord transaction = getTransactionDetail(id);
        // The stored extra discount and tax act as switches as well as inputs. A diskon_plus of
        // 0.0001 or less skips the discount step, and a pajak of 0 or less skips the tax step.
        double diskonPlus = NumberUtils.parseDoubleSafe(transaction.getExtraDiscount());
        double pajak = NumberUtils.parseDoubleSafe(transaction.getTax());

        List<TransaksiDetail> allItems = trxDetailDao.listByTransaksi(id);
        double total = 0;

        double deliveryPrice = 0;
        // Delivery counts only when is_delivery is "1". Otherwise deliveryPrice stays 0, and both
        // delivery steps below are skipped.
        if (transaction.getIsDelivery().equals("1")) deliveryPrice = NumberUtils.parseDoubleSafe(transaction.getDeliveryFee());

        String diskon_jenis = "0";
        String diskon_note = "";
        double profit = 0;
        StringBuilder itemList = new StringBuilder();
        for (int j=0; j<allItems.size(); j++) {
            String idItem = allItems.get(j).getId_item();
            // listByTransaksi supplies the line ids, and each full line is read again with
            // findById before its values are used.
            TransaksiDetail trxItem = trxDetailDao.findById(allItems.get(j).getId_transaksi_detail());

            // Recalculate total price
            double rekapHarga = NumberUtils.parseDoubleSafe(trxItem.getRekap_harga_detail());
            double jumlah = NumberUtils.parseDoubleSafe(trxItem.getJumlah());
            double diskon = NumberUtils.parseDoubleSafe(trxItem.getDiskon());
            double diskonNum = NumberUtils.parseDoubleSafe(trxItem.getDiskon_num());
            double harga = NumberUtils.parseDoubleSafe(trxItem.getHarga());

            // diskon_jenis becomes "1" when a line has diskon above 0.0001, or a non-variant line
            // has diskon_num above 0.0001. It stays "0" only if no line discount is found and the
            // extra-discount step does not set it.
            if (NumberUtils.parseDoubleSafe(trxItem.getDiskon()) > 0.0001d) {
                diskon_jenis = "1";
            }

            ItemDao itemDao = new ItemDao(context);
            Item item = itemDao.findByIdWithStockInfo(idItem);
            // A line whose id_unit_var is not "0" is a variant line. Its diskon_num does not set
            // diskon_jenis, and its profit below uses harga_pokok_var.
            if (!trxItem.getId_unit_var().equals("0")) {
                item.setIs_varian("1");
            }
            else {
                if (NumberUtils.parseDoubleSafe(trxItem.getDiskon_num()) > 0.0001d) diskon_jenis = "1";
            }

            // A negative diskon_num counts as 0, both in the calculation and in the value written
            // back.
            if (diskonNum < 0) diskonNum = 0;

            // Sync stored total with calculated total
            double calculated = harga*jumlah;
            // The line total is price × quantity minus both discounts: harga 12000, jumlah 3,
            // diskon 2000 and diskon_num 500 give 33500. The comparison with the stored
            // rekap_harga_detail is exact, so any difference causes an updateDiskon write. From
            // then on the recalculated value is used.
            calculated -= diskon;
            calculated -= diskonNum;
            if (calculated != rekapHarga) {
                TransaksiDetail updateItem = new TransaksiDetail();
                updateItem.setId_transaksi_detail(trxItem.getId_transaksi_detail());
                updateItem.setRekap_harga_detail(String.valueOf(calculated));
                updateItem.setDiskon_num(String.valueOf(diskonNum));
                trxDetailDao.updateDiskon(updateItem);
                rekapHarga = calculated;
            }

            total += rekapHarga;
            // Lower-cased item names, each followed by a space, build the nama_item text, for
            // example "kopi susu roti ". The item is loaded through ItemDao for each line to get
            // its name.
            itemList.append(item.getNama().toLowerCase()).append(" ");

            // Profit = net sales price - purchase price
            if (!trxItem.getId_unit_var().equals("0")) {
                // Variant lines subtract harga_pokok_var once, without multiplying by quantity.
                // Other lines subtract quantity × harga_pokok: a plain line of 3 units at cost
                // 5000 with total 24000 adds 9000 to profit.
                profit = profit + (rekapHarga - NumberUtils.parseDoubleSafe(trxItem.getHarga_pokok_var()));
            }
            else {
                double hpp = NumberUtils.parseDoubleSafe(trxItem.getJumlah()) * NumberUtils.parseDoubleSafe(trxItem.getHarga_pokok());
                profit = profit + (rekapHarga - hpp);
            }
        }

        // With delivery_calc "1", the fee joins the total before the extra discount and tax, so
        // both percentages apply to it. rekapOriginal, saved as rekap_harga_awal, includes the fee
        // in this mode and excludes it otherwise.
        if (deliveryPrice > 0) {
            if (transaction.getDeliveryCalc().equals("1")) {
                total += deliveryPrice;
            }
        }

        // Calculate 'diskon_plus'
        double rekapOriginal = total;
        // A note containing "%" turns the stored amount into a percentage of the current total:
        // note "10%" on 55000 gives 5500. The note is then rewritten as roundToString(percent, 1)
        // followed by "%". Without "%", the stored amount is kept and the note copied. When
        // diskonPlus is 0.0001 or less, the note written back is empty.
        if (diskonPlus > 0.0001d) {
            if (transaction.getDiscountNote().contains("%")) {
                double diskon_persen = NumberUtils.parseDoubleSafe(transaction.getDiscountNote().replace("%", ""));
                diskon_note = NumberUtils.roundToString(diskon_persen,1) + "%";
                diskon_jenis = "1";
                diskonPlus = (total / 100) * diskon_persen;
            }
            else {
                diskon_note = transaction.getDiscountNote();
                diskon_jenis = "1";
            }
        }
        // The extra discount lowers both profit and total, whether it is fixed or a percentage.
        profit -= diskonPlus;
        total -= diskonPlus;

        // Tax is recomputed only when the transaction already had tax and the tax setting is "1".
        // With tax type "1" it is that percentage of the discounted total, so 10 on 49500 gives
        // 4950; otherwise it is the setting's fixed amount. If the setting is off, the stored
        // pajak is written back unchanged and not added to total.
        if (pajak > 0) {
            if (miscSetting.getPajakGunakan().contentEquals("1")) {
                if (miscSetting.getPajakJenis().contentEquals("1")) {
                    pajak = NumberUtils.parseDoubleSafe(miscSetting.getPajakJumlah()) / 100 * total;
                }
                else {
                    pajak = NumberUtils.parseDoubleSafe(miscSetting.getPajakJumlah());
                }
                total = total + pajak;
            }
        }

        // Without delivery_calc "1", the fee is added last, outside discount and tax. Take lines
        // of 40000 and 10000, a fee of 5000, note "10%" and 10 percent tax. Calc "1" goes 55000 →
        // 49500 → 54450; calc "0" goes 50000 → 45000 → 49500 → 54500.
        if (deliveryPrice > 0) {
            if (!transaction.getDeliveryCalc().equals("1")) {
                total = total + deliveryPrice;
            }
        }

        // The admin fee lowers laba_rugi only; rekap_harga_total does not include it.
        double adminFee = NumberUtils.parseDoubleSafe(transaction.getAdminFee());
        profit -= adminFee;

        // count payment
        PaymentStore trxPaymentDao = new PaymentStore(context);
        // dibayar is refreshed from the payment rows. After this update, the unpaid rule
        // (rekap_harga_total - dibayar at least 0.0001) therefore compares the new total with the
        // current payments.
        double dibayar = trxPaymentDao.sumByTransaction(id);

        ContentValues contentValues = new ContentValues();
        // rekap_harga_awal is the total after line recalculation and any pre-discount delivery.
        // rekap_harga_total is the final amount after discount, tax and delivery.
        contentValues.put("rekap_harga_awal", rekapOriginal);
        contentValues.put("rekap_harga_total", total);
        contentValues.put("nama_item", itemList.toString());
        contentValues.put("pajak", pajak);
        contentValues.put("laba_rugi", profit);
        contentValues.put("diskon_plus", diskonPlus);
        contentValues.put("diskon_plus_jenis", diskon_jenis);
        contentValues.put("diskon_plus_note", diskon_note);
        contentValues.put("dibayar", dibayar);

        // Points are handled only when the points setting is "1". The target is
        // DiscountCalculator's points for the new total, minus what getPointsForTransaction
        // returns for this transaction. The difference from the stored poin is added to or taken
        // from the customer's balance.
        if (miscSetting.getTrxUsePoin().equals("1")) {
            // poin must hold integer text here. Integer.parseInt throws on anything else,
            // including an empty string, and nothing in this method catches it.
            int totalPoin = Integer.parseInt(transaction.getPoints());
            int poinOriginal = DiscountCalculator.calculatePoints(miscSetting,total);
            poinOriginal = poinOriginal - getPointsForTransaction(id);
            if (totalPoin != poinOriginal) {
                // A stored 12 and a new target of 9 give a change of -3, so subtractPoin takes 3
                // from the customer. A target of 15 gives +3 and addPoin. The point log keeps the
                // signed change and the balance after it, and poin is written only when the value
                // changed.
                int poinChange = poinOriginal - totalPoin;
                CustomerDao customerDao = new CustomerDao(context);
                if (poinChange < 0) {
                    customerDao.subtractPoin(transaction.getCustomerId(), (poinChange * -1));
                }
                else {
                    customerDao.addPoin(transaction.getCustomerId(), poinChange);
                }
                PointLogDao pointLogDao = new PointLogDao(context);
                PointLog pointLog = new PointLog();
                pointLog.setCustomerId(transaction.getCustomerId());
                pointLog.setTransactionId(transaction.getTransactionId());
                pointLog.setPoints(String.valueOf(poinChange));
                pointLog.setFinalPoints(customerDao.getPoin(transaction.getCustomerId()));
                pointLog.setDescription("recalculate");
                pointLogDao.insert(pointLog);
                contentValues.put("poin", String.valueOf(poinOriginal));
            }
        }


        long now = DateRanges.nowSeconds();
        contentValues.put("lu", now);
        // One update writes every recomputed header column together with lu. The detail-line
        // corrections above were written earlier as separate statements.
        database.update(tableName, contentValues, idColumn + "=" + id, null);
    }

    /**
     * Returns one transaction's code, or an empty string when no row matches. The id goes in
     * unquoted.
     */
    public String getTransactionCode(String id) {
        String value = "";
        lastQuery = "SELECT kode_transaksi FROM toko_transaksi WHERE id_transaksi = " + id;
        Cursor cursor = database.rawQuery(lastQuery, null);
        while (cursor.moveToNext()) value = cursor.getString(0);
        cursor.close();
        return value;
    }

    /**
     * Sums points line by line for one transaction. Each non-deleted line whose item's use_poin is
     * not "1" earns DiscountCalculator points on its own line total. Items are looked up through
     * ItemDao once per line, and recalculateTransaction subtracts this sum from the points of the
     * whole total.
     */
    public int getPointsForTransaction(String transactionId) {
        int poinJumlah = 0;
        lastQuery = "SELECT id_item, rekap_harga_detail FROM toko_transaksi_detail " +
                " WHERE id_transaksi=" + transactionId + " and is_delete=0";
        Cursor itemCursor = database.rawQuery(lastQuery, null);
        ItemDao itemDao = new ItemDao(context);
        SettingDao miscSetting = new SettingDao(context);
        while (itemCursor.moveToNext()) {
            String idItem = itemCursor.getString(0);
            String subTotal = itemCursor.getString(1);
            Item dataItem = itemDao.findById(idItem);
            if (!dataItem.getUse_poin().equals("1")) {
                double totalPdp = NumberUtils.parseDoubleSafe(subTotal);
                poinJumlah += DiscountCalculator.calculatePoints(miscSetting, totalPdp);
            }
        }
        itemCursor.close();
        return poinJumlah;
    }

    /**
     * Rebuilds the per-day item recap for one date from scratch. All recap rows of that date are
     * deleted first; then one row per item is inserted with the summed quantity and line total of
     * non-deleted lines in non-cancelled transactions created that day. Each key is date + "_" +
     * itemId, such as "yyyy-MM-dd_42" for item 42. Deleting first makes items no longer sold that
     * day drop out of the recap.
     */
    public void rebuildDailyItemRecap(String date) {
        String delete = "delete from toko_rekap_item_harian where tgl='"+date+"'";
        execSql(delete);
        String query = "SELECT id_item, sum(jumlah), sum(rekap_harga_detail) ";
        query += " FROM toko_transaksi_detail ";
        query += " WHERE is_delete=0 AND id_transaksi in ";
        query += " (SELECT id_transaksi FROM toko_transaksi WHERE c_date='" + date + "' AND is_delete=0 AND is_cancel=0) ";
        query += " GROUP BY id_item ";
        Cursor cursor = database.rawQuery(query, null);
        // Quantity and price go into the record as the text SQLite returns for the two sums.
        ItemDailyRecap trxItem = new ItemDailyRecap(context);
        while (cursor.moveToNext()) {
            String itemId = cursor.getString(0);
            String quantity = cursor.getString(1);
            String rekapHargaDetail  = cursor.getString(2);
            ItemPriceRecord item = new ItemPriceRecord();
            item.setDateItemId(date +"_" +itemId);
            item.setDate(date);
            item.setItemId(itemId);
            item.setQuantity(quantity);
            item.setPrice(rekapHargaDetail);
            trxItem.insertRecord(item);
        }
        cursor.close();
    }

    /**
     * Returns [min year, max year] of c_date over every row, deleted and cancelled ones included.
     * getInt on the date text reads its leading digits, following SQLite's text-to-integer
     * conversion, so "yyyy-MM-dd" yields the year.
     */
    public ArrayList<Integer> getTransactionYearRange() {
        int minYear = 2020;
        int maxYear = 2020;
        String query = "SELECT MIN(c_date), MAX(c_date) FROM " + tableName;
        Cursor c = database.rawQuery(query, null);
        while (c.moveToNext()) {
            minYear = c.getInt(0);
            maxYear = c.getInt(1);
        }
        c.close();
        ArrayList<Integer> list = new ArrayList<>();
        list.add(minYear);
        list.add(maxYear);
        return list;
    }

    /**
     * Inserts a new transaction from the DTO. It adds the creator as the session user's id, c as
     * the current epoch seconds and c_date formatted from the same instant, then logs "new
     * transaction". It returns false when insert reports -1 or a SQLException is thrown; in the -1
     * case nothing is logged.
     */
    public boolean insertTransaction(TransactionRecord dto) {
        try {
            User s = AppPreferences.getInstance(context).loadUser();
            ContentValues values = new ContentValues();
            values.put("kode_transaksi", dto.getTransactionCode());
            values.put("id_pelanggan", dto.getCustomerId());
            values.put("dibayar", dto.getPaid());
            values.put("diskon_plus", dto.getExtraDiscount());
            values.put("diskon_plus_jenis", dto.getDiscountType());
            values.put("diskon_plus_note", dto.getDiscountNote());
            values.put("pajak", dto.getTax());
            values.put("rencana_selesai", dto.getPlannedFinish());
            values.put("catatan_order", dto.getOrderNote());
            values.put("catatan_internal", dto.getInternalNote());
            values.put("status_pekerjaan", dto.getJobStatus());
            values.put("rekap_harga_awal", dto.getInitialTotal());
            values.put("rekap_harga_total", dto.getTotalPrice());
            values.put("is_delivery", dto.getIsDelivery());
            values.put("delivery", dto.getDeliveryFee());
            values.put("delivery_calc", dto.getDeliveryCalc());
            values.put("meja", dto.getTableNumber());
            values.put("opsi", dto.getOption());
            values.put("poin", dto.getPoints());
            values.put("admin_fee", dto.getAdminFee());
            values.put("num_queue", dto.getQueueNumber());
            values.put("nama_pelanggan_bebas", dto.getCustomerFreeName());
            values.put("c_by", s.getUserId());

            long now = DateRanges.nowSeconds();
            values.put("c", now);

            LocaleFormatter localeFormatter = new LocaleFormatter(context);
            // c_date is derived from the same now value as c, so the day-based and second-based
            // filters see one consistent time.
            String cDatetime    = localeFormatter.formatIsoDate(now);
            values.put("c_date", cDatetime);

            long newId = database.insert(tableName, null, values);
            if (newId == -1) return false;

            TableChangeLog log = new TableChangeLog();
            // The log key comes from maxId(), not from newId returned by insert.
            log.setPkTable(maxId());
            log.setTableName("transaksi");
            log.setDescription("new transaction");
            logActivity(log);

            return true;
        }
        catch (SQLException e) {
            return false;
        }
    }

    /**
     * Same total as getRevenueTotal, with the filter built from an inclusive date range.
     */
    public double getTotalRevenue(String starDate, String endDate) {
        double sum = 0;
        String fit = "AND c_date>='" + starDate + "' AND c_date<='" + endDate + "' ";
        String query = "SELECT SUM(rekap_harga_total) ";
        query += " FROM " + tableName;
        query += " WHERE is_delete=0 AND is_cancel=0 " + fit;
        Cursor cstock = database.rawQuery(query, null);
        while (cstock.moveToNext()) {
            sum = cstock.getDouble(0);
        }
        cstock.close();
        return sum;
    }

    /**
     * Lists up to defaultCount transactions with ns = 1, the most recently changed (lu) first. The
     * inner join to toko_pelanggan drops rows without a matching customer, and no is_delete
     * condition is applied.
     */
    public List<TransactionRecord> getAllTransactions() {
        lastQuery = "SELECT t.*, p.nama AS nama_pelanggan FROM toko_transaksi t join toko_pelanggan p ON t.id_pelanggan = p.id_pelanggan WHERE t.ns = 1 " + "ORDER BY lu DESC limit " + defaultCount;
        Cursor cursor = database.rawQuery(lastQuery, null);
        return readTransactions(cursor);
    }

    /**
     * Transactions in job status 1, excluding deleted ones, ordered by id. No cancel condition is
     * applied.
     */
    public List<TransactionRecord> getActiveJobs() {
        lastQuery = "SELECT * FROM " + tableName + " WHERE is_delete=0 AND status_pekerjaan=1 ORDER BY " + idColumn;
        Cursor cursor = database.rawQuery(lastQuery, null);
        return readTransactions(cursor);
    }

    /**
     * Fills four CartItem slots with one customer's revenue sums from the stored
     * rekap_harga_total. The range key hari_ini (first date only) goes into itemName, kemarin
     * (first date only) into itemCode, bulan_ini (start to end) into price and bulan_lalu into
     * quantity. Any exception stops the remaining sums and returns what was filled so far.
     */
    public CartItem getSummaryForCustomer(String object) {
        CartItem itemInitial = new CartItem();
        try {
            List<String> getDateRange = DateRanges.getDateRange(context, "hari_ini");
            String sales = " AND c_date='" + getDateRange.get(0) + "'";
            String query = "";
            query += "SELECT sum(rekap_harga_total) ";
            query += " FROM toko_transaksi ";
            query += " WHERE id_pelanggan=" + object + " ";
            query += " AND is_delete=0 AND is_cancel=0 ";
            query += sales;
            Cursor yesterday = database.rawQuery(query, null);
            while (yesterday.moveToNext()) {
                itemInitial.setItemName(yesterday.getString(0));
            }
            yesterday.close();

            getDateRange = DateRanges.getDateRange(context, "kemarin");
            sales = " AND c_date='" + getDateRange.get(0) + "'";
            query = "";
            query += "SELECT sum(rekap_harga_total) ";
            query += " FROM toko_transaksi ";
            query += " WHERE id_pelanggan=" + object + " ";
            query += " AND is_delete=0 AND is_cancel=0 ";
            query += sales;
            yesterday = database.rawQuery(query, null);
            while (yesterday.moveToNext()) {
                itemInitial.setItemCode(yesterday.getString(0));
            }
            yesterday.close();

            getDateRange = DateRanges.getDateRange(context, "bulan_ini");
            sales = " AND c_date>='" + getDateRange.get(0) + "' AND c_date<='" + getDateRange.get(1) + "'";
            query = "";
            query += "SELECT sum(rekap_harga_total) ";
            query += " FROM toko_transaksi ";
            query += " WHERE id_pelanggan=" + object + " ";
            query += " AND is_delete=0 AND is_cancel=0 ";
            query += sales;
            yesterday = database.rawQuery(query, null);
            while (yesterday.moveToNext()) {
                itemInitial.setPrice(yesterday.getString(0));
            }
            yesterday.close();

            getDateRange = DateRanges.getDateRange(context, "bulan_lalu");
            sales = " AND c_date>='" + getDateRange.get(0) + "' AND c_date<='" + getDateRange.get(1) + "'";
            query = "";
            query += "SELECT sum(rekap_harga_total) ";
            query += " FROM toko_transaksi ";
            query += " WHERE id_pelanggan=" + object + " ";
            query += " AND is_delete=0 AND is_cancel=0 ";
            query += sales;
            yesterday = database.rawQuery(query, null);
            while (yesterday.moveToNext()) {
                itemInitial.setQuantity(yesterday.getString(0));
            }
            yesterday.close();
        }
        catch (Exception e){}

        return itemInitial;
    }

    /**
     * Item counterpart of getSummaryForCustomer: the same four range keys fill the same CartItem
     * slots, here with sums of this item's line totals. The closing parenthesis of the IN subquery
     * is carried by the sales string, so any edit to sales must keep that ")".
     */
    public CartItem getItemSummary(String object) {
        CartItem itemInitial = new CartItem();
        try {
            List<String> getDateRange = DateRanges.getDateRange(context, "hari_ini");
            String sales = " AND c_date='" + getDateRange.get(0) + "' )";
            String query = "";
            query += "SELECT sum(d.rekap_harga_detail) ";
            query += " FROM toko_transaksi_detail d ";
            query += " JOIN toko_transaksi t ON d.id_transaksi=t.id_transaksi ";
            query += " WHERE d.is_delete=0 AND d.id_item=" + object + " ";
            query += " AND t.id_transaksi in (SELECT id_transaksi FROM toko_transaksi WHERE is_delete=0 AND is_cancel=0 ";
            query += sales;
            Cursor yesterday = database.rawQuery(query, null);
            while (yesterday.moveToNext()) {
                itemInitial.setItemName(yesterday.getString(0));
            }
            yesterday.close();

            getDateRange = DateRanges.getDateRange(context, "kemarin");
            sales = " AND c_date='" + getDateRange.get(0) + "' )";
            query = "";
            query += "SELECT sum(d.rekap_harga_detail) ";
            query += " FROM toko_transaksi_detail d ";
            query += " JOIN toko_transaksi t ON d.id_transaksi=t.id_transaksi ";
            query += " WHERE d.is_delete=0 AND d.id_item=" + object + " ";
            query += " AND t.id_transaksi in (SELECT id_transaksi FROM toko_transaksi WHERE is_delete=0 AND is_cancel=0 ";
            query += sales;
            yesterday = database.rawQuery(query, null);
            while (yesterday.moveToNext()) {
                itemInitial.setItemCode(yesterday.getString(0));
            }
            yesterday.close();

            getDateRange = DateRanges.getDateRange(context, "bulan_ini");
            sales = " AND c_date>='" + getDateRange.get(0) + "' AND c_date<='" + getDateRange.get(1) + "'" + " )";
            query = "";
            query += "SELECT sum(d.rekap_harga_detail) ";
            query += " FROM toko_transaksi_detail d ";
            query += " JOIN toko_transaksi t ON d.id_transaksi=t.id_transaksi ";
            query += " WHERE d.is_delete=0 AND d.id_item=" + object + " ";
            query += " AND t.id_transaksi in (SELECT id_transaksi FROM toko_transaksi WHERE is_delete=0 AND is_cancel=0 ";
            query += sales;
            yesterday = database.rawQuery(query, null);
            while (yesterday.moveToNext()) {
                itemInitial.setPrice(yesterday.getString(0));
            }
            yesterday.close();

            getDateRange = DateRanges.getDateRange(context, "bulan_lalu");
            sales = " AND c_date>='" + getDateRange.get(0) + "' AND c_date<='" + getDateRange.get(1) + "'" + " )";
            query = "";
            query += "SELECT sum(d.rekap_harga_detail) ";
            query += " FROM toko_transaksi_detail d ";
            query += " JOIN toko_transaksi t ON d.id_transaksi=t.id_transaksi ";
            query += " WHERE d.is_delete=0 AND d.id_item=" + object + " ";
            query += " AND t.id_transaksi in (SELECT id_transaksi FROM toko_transaksi WHERE is_delete=0 AND is_cancel=0 ";
            query += sales;
            yesterday = database.rawQuery(query, null);
            while (yesterday.moveToNext()) {
                itemInitial.setQuantity(yesterday.getString(0));
            }
            yesterday.close();
        }
        catch (Exception e){}

        return itemInitial;
    }

    /**
     * Lists unpaid, non-cancelled transactions with customer names; filter is appended raw and
     * must start with AND. order values "pelanggan", "jumlah" and "tgl" map to a sort expression
     * with sort appended as the direction word. Any other order value is used as the ORDER BY text
     * itself. On failure, the empty list created at the start is returned.
     */
    public List<TransactionRecord> getUnpaidTransactions(String filter, String order, String sort) {
        List<TransactionRecord> list = new ArrayList<>();
        String query = "SELECT t.*, p.nama as nama_pelanggan FROM toko_transaksi t ";
        query += " JOIN toko_pelanggan p ON t.id_pelanggan=p.id_pelanggan ";
        query += " WHERE t.is_delete=0 AND t.is_cancel=0 ";
        double define = 0.0001;
        query += " AND (rekap_harga_total - dibayar >= " + define + ") ";
        query += filter;
        String orderBy = order;
        // The customer and date orders break ties by the largest balance first. order "jumlah"
        // with sort "DESC" puts the biggest debts at the top.
        switch (order) {
            case "pelanggan": orderBy = "p.nama "+sort+", rekap_harga_total-dibayar DESC"; break;
            case "jumlah": orderBy = "rekap_harga_total-dibayar "+sort; break;
            case "tgl": orderBy = "c_date "+sort+", rekap_harga_total-dibayar DESC"; break;
        }
        orderBy = " ORDER BY "+orderBy;
        query += orderBy;
        try {
            Cursor c = database.rawQuery(query, null);
            list = readTransactions(c);
        }
        catch (Exception e){

        }
        return list;
    }

    /**
     * Groups unpaid transactions per customer. The 0.0001 rule sits in WHERE, so the sums cover
     * only transactions that owe something on their own. readTransactions stores the aliases
     * id_pelanggan, nama_pelanggan, rekap_harga_total and dibayar on each record; the customer's
     * balance is the difference of the last two.
     */
    public List<TransactionRecord> getUnpaidCustomerTotals(String filter, String order, String sort) {
        List<TransactionRecord> list = new ArrayList<>();
        String query = "SELECT t.id_pelanggan, p.nama as nama_pelanggan, sum(rekap_harga_total) as rekap_harga_total, sum(dibayar) as dibayar ";
        query += " FROM toko_transaksi t ";
        query += " JOIN toko_pelanggan p ON t.id_pelanggan=p.id_pelanggan ";
        query += " WHERE t.is_delete=0 AND t.is_cancel=0 ";
        double define = 0.0001;
        query += " AND (rekap_harga_total - dibayar >= " + define + ") ";
        query += filter;
        query += " GROUP BY t.id_pelanggan, p.nama";
        String orderBy = order;
        switch (order) {
            case "pelanggan": orderBy = "p.nama "+sort+", rekap_harga_total-dibayar DESC"; break;
            case "jumlah": orderBy = "sum(rekap_harga_total)-sum(dibayar) "+sort; break;
            case "tgl": orderBy = "c_date "+sort+", rekap_harga_total-dibayar DESC"; break;
        }
        orderBy = " ORDER BY "+orderBy;
        query += orderBy;
        try {
            Cursor c = database.rawQuery(query, null);
            list = readTransactions(c);
        }
        catch (Exception e){

        }
        return list;
    }

    /**
     * Transactions with c_date in the inclusive range, built like queryTransactions but without
     * the permission window, caller filter, ORDER BY or item summaries. Cancelled rows are
     * excluded here regardless of the list settings, and any exception returns null.
     */
    public List<TransactionRecord> getTransactionsByDate(String startDate, String endDate) {
        SettingDao miscSetting = new SettingDao(context);
        try {
            final String selectTeknisi = miscSetting.getTrxUseTeknisi().equals("1") ? "1" : "0";
            String query = "";
            if (selectTeknisi.equals("1")) query = "SELECT t.*, p.nama as nama_pelanggan, b.id_transaksi as is_non_cash ";
            else query = "SELECT t.*, p.nama as nama_pelanggan, b.id_transaksi as is_non_cash ";
            if (selectTeknisi.equals("1")) query += ", k.nama as nama_teknisi ";

            query += " FROM toko_transaksi t LEFT JOIN toko_pelanggan p on t.id_pelanggan=p.id_pelanggan " +
                    " LEFT JOIN (select distinct id_transaksi FROM toko_pembayaran WHERE id_jenis_bayar > 1) b on t.id_transaksi=b.id_transaksi ";

            if (selectTeknisi.equals("1")) {
                query += " LEFT JOIN toko_transaksi_teknisi ts ON t.id_transaksi=ts.id_transaksi " +
                        " LEFT JOIN toko_teknisi k ON k.id_teknisi=ts.id_teknisi ";
            }

            query += " WHERE t.is_delete=0 AND t.is_cancel=0 AND t.c_date>= '" + startDate + "' AND t.c_date<='" + endDate + "'";
            return readTransactions(database.rawQuery(query, null));
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Total outstanding balance over all customers, optionally narrowed by the unpaid-list keyword
     * preference. The keyword is matched case-insensitively anywhere in the customer name through
     * a bound LIKE argument, so "Toko" becomes "%toko%" and is compared with lower(p.nama). An
     * empty keyword applies no name filter.
     */
    public double getFilteredDebt() {
        AppPreferences preference = AppPreferences.getInstance(context);
        String filterKeyword  = preference.getPiutFilter("keyword");
        double sum = 0;
        String query = "SELECT rekap_harga_total-dibayar FROM toko_transaksi t  JOIN toko_pelanggan p ON t.id_pelanggan=p.id_pelanggan  WHERE t.is_delete=0 AND t.is_cancel=0 ";
        double define = 0.0001;
        query += " AND (rekap_harga_total - dibayar >= " + define + ") ";
        String[] args = null;
        if (!filterKeyword.equals("")) {
            query += " AND (lower(p.nama) like ?) ";
            args = new String[]{"%" + filterKeyword.toLowerCase() + "%"};
        }
        Cursor cursor = database.rawQuery(query, args);
        while (cursor.moveToNext()) sum += cursor.getDouble(0);
        cursor.close();
        return sum;
    }

    /**
     * Builds the period report for all sales: one record per day, or per month when month grouping
     * applies. Item-level figures come from detail lines and transaction-level figures from the
     * header columns. Empty records then fill periods without sales, so the list covers the whole
     * span in order. Day buckets rely on c_date being stored as yyyy-MM-dd, the same text the
     * gap-filling walk produces.
     */
    public List<TransactionRecord2> getDailyReport(String startDate, String endDate) {
        String filter = "AND c_date>='" + startDate + "' AND c_date<='" + endDate + "' ";
        String period = AppPreferences.getInstance(context).getPeriodeStat("button");
        // Month grouping starts from DateRanges.needsDateRange for the stored period button; only
        // the "range" period can switch it off below.
        boolean calmonth = DateRanges.needsDateRange(period);
        // For a custom range, year and month are read from the first two dash-separated parts of
        // each date. A parse error leaves the current year and the zero-based current Calendar
        // month in place.
        if (period.equals("range")) {
            int currentYear = Calendar.getInstance().get(Calendar.YEAR);
            int currentMonth = Calendar.getInstance().get(Calendar.MONTH);
            int yearFrom = currentYear;
            int monthFrom = currentMonth;
            String[] startDateParts = startDate.split("-");
            try {
                String yearPart = startDateParts[0];
                if (yearPart != null) yearFrom = Integer.parseInt(yearPart);
                yearPart = startDateParts[1];
                if (yearPart != null) monthFrom = Integer.parseInt(yearPart);
            } catch (Exception e) {
            }
            int yearTo = currentYear;
            int monthTo = currentMonth;
            String[] endDateParts = endDate.split("-");
            try {
                String yearPart = endDateParts[0];
                if (yearPart != null) yearTo = Integer.parseInt(yearPart);
                yearPart = endDateParts[1];
                if (yearPart != null) monthTo = Integer.parseInt(yearPart);
            } catch (Exception e) {
            }
            // Short ranges use day buckets. Within one year a span of at most two month steps
            // stays daily: month 3 to month 5 gives 2, while month 3 to month 6 goes monthly.
            // Across years, only December to the following January stays daily.
            if (yearFrom == yearTo) {
                if (monthTo - monthFrom <= 2) calmonth = false;
            } else {
                if (yearTo - yearFrom == 1 && monthFrom >= 12 && monthTo <= 1) calmonth = false;
            }
        }
        String query = "";
        // SQLite's substr with start 0 returns one character fewer than the given length.
        // substr(c_date, 0, 8) therefore keeps the first seven characters, turning yyyy-MM-dd into
        // yyyy-MM, which matches the month keys built in the loops below.
        if (calmonth) {
            query += "SELECT substr(t.c_date, 0, 8), sum(d.jumlah) as num_item, ";
            query += "sum(d.diskon+d.diskon_num) as diskon, ";
            query += "sum(d.rekap_harga_detail) as rekap_detail, ";
            query += "sum(d.rekap_harga_detail - (d.harga_pokok * d.jumlah) ) as profit ";
            query += " FROM toko_transaksi_detail d ";
            query += " JOIN toko_transaksi t ON d.id_transaksi=t.id_transaksi ";
            query += " WHERE d.is_delete=0 ";
            query += " AND t.id_transaksi in (SELECT id_transaksi FROM toko_transaksi WHERE is_delete=0 AND is_cancel=0 " + filter + " ) ";
            query += " GROUP BY substr(c_date, 0, 8)";
            query += " ORDER BY substr(c_date, 0, 8)";
        } else {
            query += "SELECT t.c_date, sum(d.jumlah) as num_item, ";
            query += "sum(d.diskon+d.diskon_num) as diskon, ";
            query += "sum(d.rekap_harga_detail) as rekap_detail, ";
            query += "sum(d.rekap_harga_detail - (d.harga_pokok * d.jumlah) ) as profit ";
            query += " FROM toko_transaksi_detail d ";
            query += " JOIN toko_transaksi t ON d.id_transaksi=t.id_transaksi ";
            query += " WHERE d.is_delete=0 ";
            query += " AND t.id_transaksi in (SELECT id_transaksi FROM toko_transaksi WHERE is_delete=0 AND is_cancel=0 " + filter + " ) ";
            query += " GROUP BY c_date";
            query += " ORDER BY c_date";
        }
        List<TransactionRecord2> topCustomers = new ArrayList<TransactionRecord2>();
        Cursor resultCursor = database.rawQuery(query, null);
        while (resultCursor.moveToNext()) {
            TransactionRecord2 singleCustomer = new TransactionRecord2();
            String date = resultCursor.getString(0);
            // The bucket key goes into customerName, which the gap-filling loops match on later.
            // Quantity goes into subtotal, line revenue into branchId and line margin into
            // pointsRedeemed. The line discount is kept in diskon for the next query.
            singleCustomer.setCustomerName(date);

            singleCustomer.setSubtotal(String.valueOf(resultCursor.getDouble(1)));
            double diskon = resultCursor.getDouble(2);
            double total = resultCursor.getDouble(3);
            double profit = resultCursor.getDouble(4);
            singleCustomer.setPointsRedeemed(String.valueOf(profit));

            singleCustomer.setBranchId(String.valueOf(total));

            // Transaction-level totals for the same day or month
            query = "";
            // A second query per bucket sums the header columns of the same day or month, filtered
            // with the same bucket expression.
            query += "SELECT ";
            if (calmonth) query += "substr(c_date, 0, 8), ";
            else query += "c_date, ";
            query += "sum(rekap_harga_awal), sum(rekap_harga_total), ";
            query += "count(*), sum(diskon_plus), sum(pajak), sum(rekap_harga_total - pajak) as bersih, ";
            query += "sum(delivery), sum(laba_rugi), sum(admin_fee) ";
            query += " FROM toko_transaksi ";
            query += " WHERE is_delete=0 AND is_cancel=0 ";
            if (calmonth) query += " AND substr(c_date, 0, 8)='" + date + "'";
            else query += " AND c_date='" + date + "'";
            if (calmonth) query += " GROUP BY substr(c_date, 0, 8)";
            else query += " GROUP BY c_date";
            Cursor childCursor = database.rawQuery(query, null);
            // Transaction-level slots: total = sum of rekap_harga_total, discount = transaction
            // count, payment = diskon_plus, change = diskon_plus plus the line discount,
            // serviceCharge = tax, pointsEarned = total less tax, date = delivery, time = admin
            // fee.
            while (childCursor.moveToNext()) {
                singleCustomer.setTotal(childCursor.getString(2));

                singleCustomer.setDiscount(childCursor.getString(3));
                double diskon_plus = childCursor.getDouble(4);
                singleCustomer.setPayment(String.valueOf(diskon_plus));
                singleCustomer.setChange(String.valueOf(diskon_plus + diskon));
                singleCustomer.setServiceCharge(childCursor.getString(5));
                singleCustomer.setPointsEarned(childCursor.getString(6));
                if (profit > 0) {
                    profit = profit - diskon_plus;
                    singleCustomer.setPointsRedeemed(String.valueOf(profit));
                }
                singleCustomer.setDate(childCursor.getString(7));
                // pointsRedeemed first holds the line margin, less diskon_plus when the margin is
                // positive. This assignment then replaces it with the stored sum of laba_rugi.
                singleCustomer.setPointsRedeemed(childCursor.getString(8));
                singleCustomer.setTime(childCursor.getString(9));
            }
            childCursor.close();

            topCustomers.add(singleCustomer);
        }
        resultCursor.close();

        // Day mode walks from startDate to endDate one day at a time. For each date it takes the
        // computed record or adds an empty one carrying only the date in customerName. The walk
        // stops at endDate, after 1000 steps, or when a date fails to parse. endDate must
        // therefore be a yyyy-MM-dd date on or after startDate for the list to end there.
        if (!calmonth) {
            String pattern = "yyyy-MM-dd";
            DateFormat iso8601 = new SimpleDateFormat(pattern, Locale.US);
            int limit = 0;
            String date = startDate;
            List<TransactionRecord2> finalTopCustomers = new ArrayList<TransactionRecord2>();
            while (limit < 1000) {
                try {
                    TransactionRecord2 fInner = new TransactionRecord2();
                    fInner.setCustomerName(date);
                    boolean selected = false;
                    for (int i = 0; i < topCustomers.size(); i++) {
                        TransactionRecord2 found = topCustomers.get(i);
                        if (found.getCustomerName().equals(date)) {
                            selected = true;
                            finalTopCustomers.add(found);
                            break;
                        }
                    }
                    if (!selected) {
                        finalTopCustomers.add(fInner);
                    }

                    if (date.equals(endDate)) {
                        break;
                    }

                    Date startDateDate = iso8601.parse(date);
                    Calendar currenStartDate = Calendar.getInstance();
                    currenStartDate.setTime(startDateDate);
                    // Calendar.set is lenient, so day + 1 past the end of a month rolls into the
                    // next month and year: day 32 of a 31-day month becomes day 1 of the following
                    // month.
                    currenStartDate.set(
                            currenStartDate.get(Calendar.YEAR),
                            currenStartDate.get(Calendar.MONTH),
                            currenStartDate.get(Calendar.DATE) + 1);
                    date = iso8601.format(currenStartDate.getTime());
                    limit++;
                } catch (Exception e) {
                    break;
                }
            }
            return finalTopCustomers;
        } else {
            // Month mode for preset periods lists the months of the current year, or of the
            // previous year for tahun_lalu, starting in January.
            int currentYear = Calendar.getInstance().get(Calendar.YEAR);
            int currentMonth = Calendar.getInstance().get(Calendar.MONTH);
            if (period.equals("tahun_lalu")) currentYear = currentYear - 1;

            List<TransactionRecord2> finalTopCustomers = new ArrayList<TransactionRecord2>();
            if (!period.equals("range")) {
                for (int i = 1; i <= 12; i++) {
                    String month = (i + "").length() <= 1 ? "0" + i : i + "";
                    String date = currentYear + "-" + month;

                    TransactionRecord2 fInner = new TransactionRecord2();
                    fInner.setCustomerName(date);
                    boolean selected = false;
                    for (int g = 0; g < topCustomers.size(); g++) {
                        TransactionRecord2 found = topCustomers.get(g);
                        if (found.getCustomerName().equals(date)) {
                            selected = true;
                            finalTopCustomers.add(found);
                            break;
                        }
                    }
                    if (!selected) {
                        finalTopCustomers.add(fInner);
                    }

                    // i is 1-based while Calendar.MONTH is 0-based. With currentMonth 2 (March),
                    // months 1, 2 and 3 are added and the loop breaks after 3. For a past year the
                    // check never holds, so all twelve months are listed.
                    int cYear = Calendar.getInstance().get(Calendar.YEAR);
                    if (cYear == currentYear) {
                        if (i > currentMonth) break;
                    }
                }
                return finalTopCustomers;
            } else {
                // A long custom range lists each yyyy-MM from the start month through the end
                // month, across years. From month 11 of one year to month 2 of the next, the list
                // is 11, 12, 1 and 2.
                int yearFrom = currentYear;
                int monthFrom = currentMonth;
                String[] startDateParts = startDate.split("-");
                try {
                    String yearPart = startDateParts[0];
                    if (yearPart != null) yearFrom = Integer.parseInt(yearPart);
                    yearPart = startDateParts[1];
                    if (yearPart != null) monthFrom = Integer.parseInt(yearPart);
                } catch (Exception e) {
                }
                int yearTo = currentYear;
                int monthTo = currentMonth;
                String[] endDateParts = endDate.split("-");
                try {
                    String yearPart = endDateParts[0];
                    if (yearPart != null) yearTo = Integer.parseInt(yearPart);
                    yearPart = endDateParts[1];
                    if (yearPart != null) monthTo = Integer.parseInt(yearPart);
                } catch (Exception e) {
                }

                for (int y = yearFrom; y <= yearTo; y++) {
                    for (int i = 1; i <= 12; i++) {
                        String month = (i + "").length() <= 1 ? "0" + i : i + "";
                        String date = y + "-" + month;

                        if (y == yearFrom) {
                            if (i < monthFrom) continue;
                        }

                        TransactionRecord2 fInner = new TransactionRecord2();
                        fInner.setCustomerName(date);
                        boolean selected = false;
                        for (int g = 0; g < topCustomers.size(); g++) {
                            TransactionRecord2 found = topCustomers.get(g);
                            if (found.getCustomerName().equals(date)) {
                                selected = true;
                                finalTopCustomers.add(found);
                                break;
                            }
                        }
                        if (!selected) {
                            finalTopCustomers.add(fInner);
                        }

                        if (y == yearTo) {
                            if (i >= monthTo) break;
                        }
                    }
                }
                return finalTopCustomers;
            }
        }
    }
    /**
     * Per-customer counterpart of getDailyReport with the same bucket choice and gap filling. One
     * query gives transaction-level sums per day or month for this customer, and a second query
     * per bucket adds quantity, line discounts and margin. The customer id goes into both queries
     * unquoted.
     */
    public List<TransactionRecord2> getCustomerReport(String id, String startDate, String endDate) {
        String period = AppPreferences.getInstance(context).getPeriodeStat("button");
        boolean calmonth = DateRanges.needsDateRange(period);
        if (period.equals("range")) {
            int currentYear = Calendar.getInstance().get(Calendar.YEAR);
            int currentMonth = Calendar.getInstance().get(Calendar.MONTH);
            int yearFrom = currentYear;
            int monthFrom = currentMonth;
            String[] startDateParts = startDate.split("-");
            try {
                String yearPart = startDateParts[0];
                if (yearPart != null) yearFrom = Integer.parseInt(yearPart);
                yearPart = startDateParts[1];
                if (yearPart != null) monthFrom = Integer.parseInt(yearPart);
            } catch (Exception e) {
            }
            int yearTo = currentYear;
            int monthTo = currentMonth;
            String[] endDateParts = endDate.split("-");
            try {
                String yearPart = endDateParts[0];
                if (yearPart != null) yearTo = Integer.parseInt(yearPart);
                yearPart = endDateParts[1];
                if (yearPart != null) monthTo = Integer.parseInt(yearPart);
            } catch (Exception e) {
            }
            if (yearFrom == yearTo) {
                if (monthTo - monthFrom <= 2) calmonth = false;
            } else {
                if (yearTo - yearFrom == 1 && monthFrom >= 12 && monthTo <= 1) calmonth = false;
            }
        }

        String query = "";
        if (calmonth) {
            query = "SELECT substr(t.c_date, 0, 8), sum(t.rekap_harga_total), count(*) , ";
            query += " sum(t.diskon_plus), sum(t.pajak), sum(t.delivery) ";
            query += "FROM toko_transaksi t ";
            query += "WHERE t.id_pelanggan=" + id + " AND t.is_delete=0 AND t.is_cancel=0  ";
            query += " AND t.c_date>='" + startDate + "'  AND t.c_date<='" + endDate + "'";
            query += " GROUP BY substr(t.c_date, 0, 8) ";
            query += " ORDER BY substr(t.c_date, 0, 8) ";
        } else {
            query = "SELECT t.c_date, sum(t.rekap_harga_total), count(*) , ";
            query += " sum(t.diskon_plus), sum(t.pajak), sum(t.delivery) ";
            query += "FROM toko_transaksi t ";
            query += "WHERE t.id_pelanggan=" + id + " AND t.is_delete=0 AND t.is_cancel=0  ";
            query += " AND t.c_date>='" + startDate + "'  AND t.c_date<='" + endDate + "'";
            query += " GROUP BY t.c_date ";
            query += " ORDER BY t.c_date ";
        }
        List<TransactionRecord2> topCustomers = new ArrayList<TransactionRecord2>();
        Cursor resultCursor = database.rawQuery(query, null);
        while (resultCursor.moveToNext()) {
            // From the transaction query: customerName = bucket key, total = summed
            // rekap_harga_total, discount = transaction count as integer text, payment =
            // diskon_plus, serviceCharge = tax, date = delivery. diskon keeps the diskon_plus sum
            // for the profit step below.
            String dateStr = resultCursor.getString(0);
            TransactionRecord2 singleCustomer = new TransactionRecord2();
            singleCustomer.setCustomerName(resultCursor.getString(0));
            double total = resultCursor.getDouble(1);
            singleCustomer.setTotal(String.valueOf(total));
            singleCustomer.setDiscount(String.valueOf(resultCursor.getInt(2)));
            singleCustomer.setPayment(String.valueOf(resultCursor.getDouble(3)));
            double pajak = resultCursor.getDouble(4);
            singleCustomer.setServiceCharge(String.valueOf(pajak));
            double diskon = resultCursor.getDouble(3);
            singleCustomer.setDate(String.valueOf(resultCursor.getDouble(5)));

            // Item-level totals for the same day or month
            query = "";
            if (calmonth) {
                query = "SELECT t.id_pelanggan, sum(d.jumlah), sum(d.diskon+d.diskon_num),  ";
                query += "sum(d.rekap_harga_detail - (d.harga_pokok * d.jumlah) ) as profit ";
                query += " FROM toko_transaksi_detail d ";
                query += " JOIN toko_transaksi t ON d.id_transaksi=t.id_transaksi  ";
                query += "WHERE d.is_delete=0 AND t.id_pelanggan=" + id ;
                query += " AND t.is_delete=0 AND t.is_cancel=0  AND substr(t.c_date, 0, 8)='" + dateStr + "'  GROUP BY t.id_pelanggan";
            }
            else {
                query = "SELECT t.id_pelanggan, sum(d.jumlah), sum(d.diskon+d.diskon_num),  ";
                query += "sum(d.rekap_harga_detail - (d.harga_pokok * d.jumlah) ) as profit ";
                query += " FROM toko_transaksi_detail d ";
                query += " JOIN toko_transaksi t ON d.id_transaksi=t.id_transaksi  ";
                query += "WHERE d.is_delete=0 AND t.id_pelanggan=" + id ;
                query += " AND t.is_delete=0 AND t.is_cancel=0  AND t.c_date='" + dateStr + "'  GROUP BY t.id_pelanggan";
            }
            Cursor childCursor = database.rawQuery(query, null);
            while (childCursor.moveToNext()) {
                // The item query for the same bucket sets subtotal to quantity, tax to line
                // discounts, change to diskon_plus plus line discounts, and pointsEarned to total
                // less tax. These slots stay unset when the customer has no detail lines in that
                // bucket.
                double diskonTambahan = diskon + childCursor.getDouble(2);
                double laba = 0;
                // Profit is line margin minus diskon_plus only when the margin is positive;
                // otherwise it is 0. A margin of 20000 with 3000 extra discount gives 17000, and a
                // margin of -500 gives 0.
                if (childCursor.getDouble(3) > 0) laba = childCursor.getDouble(3) - diskon;
                singleCustomer.setSubtotal(String.valueOf(childCursor.getDouble(1)));
                singleCustomer.setTax(String.valueOf(childCursor.getDouble(2)));
                singleCustomer.setChange(String.valueOf(diskonTambahan));
                singleCustomer.setPointsRedeemed(String.valueOf(laba));
                singleCustomer.setPointsEarned(String.valueOf(total - pajak));
            }
            childCursor.close();

            topCustomers.add(singleCustomer);
        }
        resultCursor.close();

        // Same day walk as getDailyReport, with the same 1000-step limit and the same stop at
        // endDate or on a parse failure.
        if (!calmonth) {
            String pattern = "yyyy-MM-dd";
            DateFormat iso8601 = new SimpleDateFormat(pattern, Locale.US);
            int limit = 0;
            String date = startDate;
            List<TransactionRecord2> final_topCustomers = new ArrayList<TransactionRecord2>();
            while (limit < 1000) {
                try {
                    TransactionRecord2 fInner = new TransactionRecord2();
                    fInner.setCustomerName(date);
                    boolean selected = false;
                    for (int i = 0; i < topCustomers.size(); i++) {
                        TransactionRecord2 found = topCustomers.get(i);
                        if (found.getCustomerName().equals(date)) {
                            selected = true;
                            final_topCustomers.add(found);
                            break;
                        }
                    }
                    if (!selected) final_topCustomers.add(fInner);

                    if (date.equals(endDate)) {
                        break;
                    }

                    Date startDateDate = iso8601.parse(date);
                    Calendar currenStartDate = Calendar.getInstance();
                    currenStartDate.setTime(startDateDate);
                    currenStartDate.set(currenStartDate.get(Calendar.YEAR), currenStartDate.get(Calendar.MONTH), currenStartDate.get(Calendar.DATE) + 1);
                    date = iso8601.format(currenStartDate.getTime());
                    limit++;
                } catch (Exception e) {
                    break;
                }
            }
            return final_topCustomers;
        }
        else {
            // Same month listing as getDailyReport, both for preset periods (current or previous
            // year up to the current month) and for custom ranges.
            int currentYear = Calendar.getInstance().get(Calendar.YEAR);
            int currentMonth = Calendar.getInstance().get(Calendar.MONTH);
            if (period.equals("tahun_lalu")) currentYear = currentYear - 1;
            List<TransactionRecord2> final_topCustomers = new ArrayList<TransactionRecord2>();
            if (!period.equals("range")) {
                for (int i = 1; i <= 12; i++) {
                    String month = (i + "").length() <= 1 ? "0" + i : i + "";
                    String date = currentYear + "-" + month;
                    TransactionRecord2 fInner = new TransactionRecord2();
                    fInner.setCustomerName(date);
                    boolean selected = false;
                    for (int ki = 0; ki < topCustomers.size(); ki++) {
                        TransactionRecord2 found = topCustomers.get(ki);
                        if (found.getCustomerName().equals(date)) {
                            selected = true;
                            final_topCustomers.add(found);
                            break;
                        }
                    }
                    if (!selected) final_topCustomers.add(fInner);

                    int cYear = Calendar.getInstance().get(Calendar.YEAR);
                    if (cYear == currentYear) { if (i > currentMonth) break; }
                }
                return final_topCustomers;
            }
            else {
                int yearFrom = currentYear;
                int monthFrom = currentMonth;
                String[] startDateParts = startDate.split("-");
                try {
                    String yearPart = startDateParts[0];
                    if (yearPart != null) yearFrom = Integer.parseInt(yearPart);
                    yearPart = startDateParts[1];
                    if (yearPart != null) monthFrom = Integer.parseInt(yearPart);
                } catch (Exception e) {
                }
                int yearTo = currentYear;
                int monthTo = currentMonth;
                String[] endDateParts = endDate.split("-");
                try {
                    String yearPart = endDateParts[0];
                    if (yearPart != null) yearTo = Integer.parseInt(yearPart);
                    yearPart = endDateParts[1];
                    if (yearPart != null) monthTo = Integer.parseInt(yearPart);
                } catch (Exception e) {
                }

                for (int y=yearFrom; y<=yearTo; y++) {
                    for (int i = 1; i <= 12; i++) {
                        String month = (i + "").length() <= 1 ? "0" + i : i + "";
                        String date = y + "-" + month;
                        if (y == yearFrom) { if (i < monthFrom) continue; }
                        TransactionRecord2 fInner = new TransactionRecord2();
                        fInner.setCustomerName(date);
                        boolean selected = false;
                        for (int ki = 0; ki < topCustomers.size(); ki++) {
                            TransactionRecord2 found = topCustomers.get(ki);
                            if (found.getCustomerName().equals(date)) {
                                selected = true;
                                final_topCustomers.add(found);
                                break;
                            }
                        }
                        if (!selected) final_topCustomers.add(fInner);

                        if (y == yearTo) { if (i >= monthTo) break; }
                    }
                }
                return final_topCustomers;
            }
        }
    }

    /**
     * Per-item sales report with the same bucket choice and gap filling as getDailyReport. All its
     * figures come from detail lines, so a single grouped query supplies them.
     */
    public List<TransactionRecord2> getItemSales(String id, String startDate, String endDate) {
        String period = AppPreferences.getInstance(context).getPeriodeStat("button");
        boolean calmonth = DateRanges.needsDateRange(period);
        if (period.equals("range")) {
            int currentYear = Calendar.getInstance().get(Calendar.YEAR);
            int currentMonth = Calendar.getInstance().get(Calendar.MONTH);
            int yearFrom = currentYear;
            int monthFrom = currentMonth;
            String[] startDateParts = startDate.split("-");
            try {
                String yearPart = startDateParts[0];
                if (yearPart != null) yearFrom = Integer.parseInt(yearPart);
                yearPart = startDateParts[1];
                if (yearPart != null) monthFrom = Integer.parseInt(yearPart);
            } catch (Exception e) {
            }
            int yearTo = currentYear;
            int monthTo = currentMonth;
            String[] endDateParts = endDate.split("-");
            try {
                String yearPart = endDateParts[0];
                if (yearPart != null) yearTo = Integer.parseInt(yearPart);
                yearPart = endDateParts[1];
                if (yearPart != null) monthTo = Integer.parseInt(yearPart);
            } catch (Exception e) {
            }
            if (yearFrom == yearTo) {
                if (monthTo - monthFrom <= 2) calmonth = false;
            } else {
                if (yearTo - yearFrom == 1 && monthFrom >= 12 && monthTo <= 1) calmonth = false;
            }
        }
        String query = "";
        if (calmonth) {
            query += "SELECT substr(i.c_date, 0, 8), sum(d.rekap_harga_detail), sum(d.jumlah), ";
            query += "count(*) , ";
            query += " sum(d.diskon+d.diskon_num), ";
            query += "sum(d.rekap_harga_detail - (d.harga_pokok * d.jumlah)) as profit ";
            // The inner query first merges all lines of this item within one transaction:
            // quantities, discounts and line totals are summed, price and cost averaged. count(*)
            // in the outer query then counts transactions, not lines. Profit uses the averaged
            // cost times the summed quantity, so lines of 1 and 3 units at cost 5000 become one
            // row of 4 units costing 20000.
            query += " FROM ( ";
            query += "SELECT id_transaksi, id_item, sum(jumlah) as jumlah, avg(harga) as harga, sum(diskon) as diskon,   ";
            query += "sum(diskon_num) as diskon_num, sum(rekap_harga_detail) as rekap_harga_detail, avg(harga_pokok) as harga_pokok  ";
            query += "FROM toko_transaksi_detail WHERE is_delete=0 ";
            query += "AND id_item=" + id ;
            query += " GROUP BY id_transaksi, id_item) d ";
            query += "JOIN toko_transaksi i ON d.id_transaksi=i.id_transaksi  ";
            query += " WHERE i.is_delete=0 AND i.is_cancel=0  AND i.c_date>='" + startDate + "'  AND i.c_date<='" + endDate + "'";
            query += " GROUP BY substr(i.c_date, 0, 8) ";
            query += " ORDER BY substr(i.c_date, 0, 8) ";
        }
        else {
            query += "SELECT i.c_date, sum(d.rekap_harga_detail), sum(d.jumlah), ";
            query += "count(*) , ";
            query += " sum(d.diskon+d.diskon_num), ";
            query += "sum(d.rekap_harga_detail - (d.harga_pokok * d.jumlah)) as profit ";
            query += " FROM ( ";
            query += "SELECT id_transaksi, id_item, sum(jumlah) as jumlah, avg(harga) as harga, sum(diskon) as diskon,   ";
            query += "sum(diskon_num) as diskon_num, sum(rekap_harga_detail) as rekap_harga_detail, avg(harga_pokok) as harga_pokok  ";
            query += "FROM toko_transaksi_detail WHERE is_delete=0 ";
            query += "AND id_item=" + id ;
            query += " GROUP BY id_transaksi, id_item) d ";
            query += "JOIN toko_transaksi i ON d.id_transaksi=i.id_transaksi  ";
            query += " WHERE i.is_delete=0 AND i.is_cancel=0  AND i.c_date>='" + startDate + "'  AND i.c_date<='" + endDate + "'";
            query += " GROUP BY c_date ";
            query += " ORDER BY c_date ";
        }
        List<TransactionRecord2> topCustomers = new ArrayList<TransactionRecord2>();
        Cursor resultCursor = database.rawQuery(query, null);
        while (resultCursor.moveToNext()) {
            TransactionRecord2 singleCustomer = new TransactionRecord2();
            // Slots: customerName = bucket key, total = revenue, subtotal = quantity, discount =
            // transaction count, tax and change = line discounts, pointsRedeemed = margin.
            singleCustomer.setCustomerName(resultCursor.getString(0));
            singleCustomer.setTotal(String.valueOf(resultCursor.getDouble(1)));
            singleCustomer.setSubtotal(String.valueOf(resultCursor.getDouble(2)));
            singleCustomer.setDiscount(String.valueOf(resultCursor.getInt(3)));
            singleCustomer.setTax(String.valueOf(resultCursor.getDouble(4)));
            singleCustomer.setChange(String.valueOf(resultCursor.getDouble(4)));
            singleCustomer.setPointsRedeemed(String.valueOf(resultCursor.getDouble(5)));
            topCustomers.add(singleCustomer);
        }
        resultCursor.close();

        // Same day-by-day or month-by-month filling as getDailyReport, so periods without sales of
        // this item appear as empty records.
        if (!calmonth) {
            String pattern = "yyyy-MM-dd";
            DateFormat iso8601 = new SimpleDateFormat(pattern, Locale.US);
            int limit = 0;
            String date = startDate;
            List<TransactionRecord2> final_topCustomers = new ArrayList<TransactionRecord2>();
            while (limit < 1000) {
                try {
                    TransactionRecord2 fInner = new TransactionRecord2();
                    fInner.setCustomerName(date);
                    boolean selected = false;
                    for (int i = 0; i < topCustomers.size(); i++) {
                        TransactionRecord2 found = topCustomers.get(i);
                        if (found.getCustomerName().equals(date)) {
                            selected = true;
                            final_topCustomers.add(found);
                            break;
                        }
                    }
                    if (!selected) final_topCustomers.add(fInner);

                    if (date.equals(endDate)) {
                        break;
                    }

                    Date startDateDate = iso8601.parse(date);
                    Calendar currenStartDate = Calendar.getInstance();
                    currenStartDate.setTime(startDateDate);
                    currenStartDate.set(currenStartDate.get(Calendar.YEAR), currenStartDate.get(Calendar.MONTH), currenStartDate.get(Calendar.DATE) + 1);
                    date = iso8601.format(currenStartDate.getTime());
                    limit++;
                } catch (Exception e) {
                    break;
                }
            }
            return final_topCustomers;
        }
        else {
            int currentYear = Calendar.getInstance().get(Calendar.YEAR);
            int currentMonth = Calendar.getInstance().get(Calendar.MONTH);
            if (period.equals("tahun_lalu")) currentYear = currentYear - 1;
            List<TransactionRecord2> final_topCustomers = new ArrayList<TransactionRecord2>();
            if (!period.equals("range")) {
                for (int i = 1; i <= 12; i++) {
                    String month = (i + "").length() <= 1 ? "0" + i : i + "";
                    String date = currentYear + "-" + month;
                    TransactionRecord2 fInner = new TransactionRecord2();
                    fInner.setCustomerName(date);
                    boolean selected = false;
                    for (int ki = 0; ki < topCustomers.size(); ki++) {
                        TransactionRecord2 found = topCustomers.get(ki);
                        if (found.getCustomerName().equals(date)) {
                            selected = true;
                            final_topCustomers.add(found);
                            break;
                        }
                    }
                    if (!selected) final_topCustomers.add(fInner);

                    int cYear = Calendar.getInstance().get(Calendar.YEAR);
                    if (cYear == currentYear) { if (i > currentMonth) break; }
                }
                return final_topCustomers;
            }
            else {
                int yearFrom = currentYear;
                int monthFrom = currentMonth;
                String[] startDateParts = startDate.split("-");
                try {
                    String yearPart = startDateParts[0];
                    if (yearPart != null) yearFrom = Integer.parseInt(yearPart);
                    yearPart = startDateParts[1];
                    if (yearPart != null) monthFrom = Integer.parseInt(yearPart);
                } catch (Exception e) {
                }
                int yearTo = currentYear;
                int monthTo = currentMonth;
                String[] endDateParts = endDate.split("-");
                try {
                    String yearPart = endDateParts[0];
                    if (yearPart != null) yearTo = Integer.parseInt(yearPart);
                    yearPart = endDateParts[1];
                    if (yearPart != null) monthTo = Integer.parseInt(yearPart);
                } catch (Exception e) {
                }

                for (int y=yearFrom; y<=yearTo; y++) {
                    for (int i = 1; i <= 12; i++) {
                        String month = (i + "").length() <= 1 ? "0" + i : i + "";
                        String date = y + "-" + month;
                        if (y == yearFrom) { if (i < monthFrom) continue; }
                        TransactionRecord2 fInner = new TransactionRecord2();
                        fInner.setCustomerName(date);
                        boolean selected = false;
                        for (int ki = 0; ki < topCustomers.size(); ki++) {
                            TransactionRecord2 found = topCustomers.get(ki);
                            if (found.getCustomerName().equals(date)) {
                                selected = true;
                                final_topCustomers.add(found);
                                break;
                            }
                        }
                        if (!selected) final_topCustomers.add(fInner);

                        if (y == yearTo) { if (i >= monthTo) break; }
                    }
                }
                return final_topCustomers;
            }
        }
    }

    /**
     * Oldest-first list of up to 20000 transactions from offset 0, with the same filters and the
     * same null-on-failure result as queryTransactions.
     */
    public List<TransactionRecord> getTransactionsAsc(String filter) {
        return queryTransactions(filter, 20000, 0, "asc");
    }

    /**
     * Newest-first page: limit 50 with offset 100 returns rows 101 to 150 of the descending order.
     */
    public List<TransactionRecord> getTransactionsDesc(String filter, int limit, int offset) {
        return queryTransactions(filter, limit, offset, "desc");
    }

    /**
     * Ranks the users who created transactions in the range. A first grouped query over detail
     * lines gives line figures per creator, joining c_by to toko_user. For each row, two more
     * queries add the creator's transaction-level sums and replace the line count with a
     * transaction count. limit applies to the ranked first query, and an exception ends the loop
     * and returns the records built so far.
     */
    public List<TransactionRecord2> getTopUsers(String type, String startDate, String endDate, int limit) {
        String filter = "AND t.c_date>='"+startDate+"' AND t.c_date<='"+endDate+"' ";
        List<TransactionRecord2> topUsers = new ArrayList<TransactionRecord2>();
        String sortBy = "num_item";
        // type picks the ranking column. "qty" and any unknown value rank by quantity, "trx" by
        // num_transaksi, "price" by line revenue, "diskon" by line discounts and "profit" by line
        // margin, all descending.
        switch (type) {
            case "qty": sortBy = "num_item"; break;
            case "trx": sortBy = "num_transaksi"; break;
            case "price": sortBy = "rekap_detail"; break;
            case "diskon": sortBy = "diskon"; break;
            case "profit": sortBy = "profit"; break;
        }
        String query = "";
        // sum(1) counts detail lines, not transactions, so a sale with three lines adds 3. The
        // slot filled from it is replaced later by the separate count(*) query.
        query  = "SELECT u.id_user, u.nama, sum(d.jumlah * d.harga) as sub_total, sum(d.jumlah) as num_item, ";
        query += " sum(1) as num_transaksi, sum(d.diskon+d.diskon_num) as diskon, sum(d.rekap_harga_detail) as rekap_detail, ";
        query += " sum( d.rekap_harga_detail - (d.harga_pokok * d.jumlah) ) " + " ";
        query += " as profit ";
        query += " FROM toko_transaksi_detail d ";
        query += " JOIN toko_transaksi t ON d.id_transaksi=t.id_transaksi ";
        query += " LEFT JOIN toko_user u ON t.c_by=u.id_user ";
        query += " WHERE d.is_delete=0 AND t.is_delete=0 AND t.is_cancel=0 " + filter;
        query += " GROUP BY u.id_user, u.nama ";
        if (type.equals("price")) sortBy = "rekap_detail";
        query += " ORDER BY " + sortBy + " DESC limit " + limit;

        try {
            Cursor resultCursor = database.rawQuery(query, null);
            while (resultCursor.moveToNext()) {
                String id = resultCursor.getString(0);
                TransactionRecord2 singleItem = new TransactionRecord2();
                singleItem.setTransactionId(id);
                singleItem.setCustomerName(resultCursor.getString(1)); // nama users
                singleItem.setBranchId(String.valueOf(resultCursor.getDouble(2))); // sub_total
                singleItem.setSubtotal(String.valueOf(resultCursor.getDouble(3))); // num_item
                singleItem.setDiscount(String.valueOf(resultCursor.getInt(4))); // num_transaksi
                singleItem.setTax(String.valueOf(resultCursor.getDouble(5))); // diskon in itemsale
                singleItem.setChange(String.valueOf(resultCursor.getDouble(5))); // diskon in itemsale
                singleItem.setTotal(String.valueOf(resultCursor.getDouble(6))); // rekap_detail
                singleItem.setPointsRedeemed(String.valueOf(resultCursor.getDouble(7))); // profit

                // jumlahkan diskon plus jenis
                String query2 = "";
                // Transaction-level sums for the same user: payment = diskon_plus, serviceCharge =
                // tax, date = delivery, time = admin fee, pointsRedeemed = stored laba_rugi
                // (replacing the line margin) and total = rekap_harga_total (replacing line
                // revenue). tax and change become line discounts plus diskon_plus.
                query2  = "SELECT u.id_user, sum(t.diskon_plus) as diskon_plus, sum(t.pajak) as pajak, ";
                query2 += " sum(t.delivery) as delivery, sum(t.admin_fee) as admin_fee, sum(t.laba_rugi) as profit, ";
                query2 += " sum(t.rekap_harga_total) ";
                query2 += " FROM toko_transaksi t ";
                query2 += " LEFT JOIN toko_user u ON t.c_by=u.id_user ";
                query2 += " WHERE u.id_user= " + id + " AND t.is_delete=0 AND t.is_cancel=0 " + filter;
                query2 += " GROUP BY u.id_user ";
                Cursor childCursor = database.rawQuery(query2, null);
                while (childCursor.moveToNext()) {
                    singleItem.setPayment(String.valueOf(childCursor.getDouble(1))); // diskon plus
                    singleItem.setServiceCharge(String.valueOf(childCursor.getDouble(2)));
                    singleItem.setDate(String.valueOf(childCursor.getDouble(3)));
                    singleItem.setTime(String.valueOf(childCursor.getDouble(4)));
                    double diskon_plus = NumberUtils.parseDoubleSafe(singleItem.getTax()) + childCursor.getDouble(1); // diskon in itemsale + diskon plus
                    singleItem.setTax(String.valueOf(diskon_plus));
                    singleItem.setChange(String.valueOf(diskon_plus));
                    singleItem.setPointsRedeemed(String.valueOf(childCursor.getDouble(5)));
                    singleItem.setTotal(String.valueOf(childCursor.getDouble(6)));
                    // pointsEarned is the first query's line revenue minus the transaction tax
                    // sum: 80000 - 8000 = 72000.
                    double ppn = resultCursor.getDouble(6) - childCursor.getDouble(2);
                    singleItem.setPointsEarned(String.valueOf(ppn));
                }
                childCursor.close();

                // hitung jumlah transaksi
                query2 = "";
                // The discount slot ends up holding the number of the user's non-cancelled
                // transactions in the range, replacing the line count.
                query2  = "SELECT count(*) as num ";
                query2 += " FROM toko_transaksi t ";
                query2 += " WHERE t.c_by= " + id + " AND t.is_delete=0 AND t.is_cancel=0 " + filter;
                childCursor = database.rawQuery(query2, null);
                while (childCursor.moveToNext()) {
                    singleItem.setDiscount(String.valueOf(childCursor.getInt(0)));
                }
                childCursor.close();
                topUsers.add(singleItem);
            }
            resultCursor.close();
        }
        catch (Exception e) {}
        return topUsers;
    }

    /**
     * Builds one record per registered customer with transactions in the range, then sorts the
     * list in memory by type. Transaction-level sums come from one grouped query, and line
     * quantities and discounts from one query per customer. SQL orders only by customer id, so the
     * comparator decides the final order.
     */
    public List<TransactionRecord2> getCustomerReportSorted(String type, String startDate, String endDate) {
        String filter = "AND c_date>='"+startDate+"' AND c_date<='"+endDate+"' ";
        List<TransactionRecord2> topCustomers = new ArrayList<TransactionRecord2>();
        String query = "";

        query  = "SELECT t.id_pelanggan, p.nama, count(*) as num, ";
        query += " sum(rekap_harga_total) as rekap, sum(diskon_plus) as diskon_plus, sum(pajak) as pajak, ";
        query += " sum(delivery) as delivery, sum(admin_fee) as admin_fee, sum(laba_rugi) as profit ";
        query += " FROM toko_transaksi t ";
        query += " JOIN toko_pelanggan p ON t.id_pelanggan=p.id_pelanggan ";
        query += " WHERE t.is_delete=0 AND is_cancel=0 " + " " + filter;
        query += " GROUP BY t.id_pelanggan, p.nama ";
        query += " ORDER BY t.id_pelanggan ";
        Cursor resultCursor = database.rawQuery(query, null);
        while (resultCursor.moveToNext()) {
            String id_pelanggan = resultCursor.getString(0);
            TransactionRecord2 singleCustomer = new TransactionRecord2();
            // transactionId holds the customer id here, and the per-customer line query below uses
            // the same id.
            singleCustomer.setTransactionId(id_pelanggan);
            singleCustomer.setCustomerName(resultCursor.getString(1)); // nama customer
            singleCustomer.setTotal(String.valueOf(resultCursor.getDouble(3))); // rekap_harga_total
            singleCustomer.setDiscount(String.valueOf(resultCursor.getInt(2))); // jumlah transaksi
            double diskon_plus = resultCursor.getDouble(4); // diskon plus
            singleCustomer.setPayment(String.valueOf(diskon_plus));
            singleCustomer.setServiceCharge(String.valueOf(resultCursor.getDouble(5))); // pajak
            singleCustomer.setDate(String.valueOf(resultCursor.getDouble(6))); // delivery
            singleCustomer.setTime(String.valueOf(resultCursor.getDouble(7))); // admin fee
            singleCustomer.setPointsRedeemed(String.valueOf(resultCursor.getDouble(8)));
            singleCustomer.setPointsEarned(String.valueOf(resultCursor.getDouble(3)-resultCursor.getDouble(5))); // rekap_harga_total - pajak

            query = "";
            query  = "SELECT sum(d.jumlah), sum(d.diskon+d.diskon_num),  ";
            query += "sum(d.rekap_harga_detail - (d.harga_pokok * d.jumlah) ) as profit ";
            query += " FROM toko_transaksi_detail d ";
            query += "WHERE d.is_delete=0 AND id_transaksi IN ( ";
            query += "SELECT id_transaksi FROM toko_transaksi ";
            // The line query covers the customer's non-cancelled transactions in the same range,
            // through an IN subquery on id_pelanggan.
            query += " WHERE id_pelanggan='" + id_pelanggan + "' AND is_delete=0 AND is_cancel=0 " + filter + " )";

            double subtotal = 0;
            double disc_tambah = 0;

            Cursor childCursor = database.rawQuery(query, null);
            while (childCursor.moveToNext()) {
                subtotal += childCursor.getDouble(0);
                disc_tambah += childCursor.getDouble(1);
                childCursor.getDouble(2);
            }
            childCursor.close();

            singleCustomer.setSubtotal(String.valueOf(subtotal));

            // change = diskon_plus + line discounts, for example 2000 + 1500 = 3500. payment keeps
            // diskon_plus alone, and that is what the "diskon" sort compares.
            disc_tambah = diskon_plus + disc_tambah;
            singleCustomer.setChange(String.valueOf(disc_tambah));
            topCustomers.add(singleCustomer);
        }
        resultCursor.close();
        // Every case sorts descending by parsing the slot text. "qty" compares quantity, "trx"
        // transaction count, "diskon" diskon_plus, "profit" laba_rugi and "pajak" tax. "price"
        // goes through compareByRevenueDesc, and any other type compares total, which gives the
        // same order as "price". The anonymous class may read type because the parameter is never
        // reassigned.
        Comparator<TransactionRecord2> comparator = new Comparator<TransactionRecord2>() {
            @Override
            public int compare(TransactionRecord2 first, TransactionRecord2 second) {
                switch (type) {
                    case "qty":
                        return Double.compare(NumberUtils.parseDoubleSafe(second.getSubtotal()), NumberUtils.parseDoubleSafe(first.getSubtotal()));
                    case "trx":
                        return Double.compare(NumberUtils.parseDoubleSafe(second.getDiscount()), NumberUtils.parseDoubleSafe(first.getDiscount()));
                    case "diskon":
                        return Double.compare(NumberUtils.parseDoubleSafe(second.getPayment()), NumberUtils.parseDoubleSafe(first.getPayment()));
                    case "profit":
                        return Double.compare(NumberUtils.parseDoubleSafe(second.getPointsRedeemed()), NumberUtils.parseDoubleSafe(first.getPointsRedeemed()));
                    case "pajak": return Double.compare(NumberUtils.parseDoubleSafe(second.getServiceCharge()), NumberUtils.parseDoubleSafe(first.getServiceCharge()));
                    case "price":
                        return compareByRevenueDesc(first, second);
                }
                return Double.compare(NumberUtils.parseDoubleSafe(second.getTotal()), NumberUtils.parseDoubleSafe(first.getTotal()));
            }
        };
        Collections.sort(topCustomers, comparator);
        return topCustomers;
    }
    /**
     * Ranks items in the range by type and returns at most limit rows, with the same sortBy
     * mapping as getTopUsers. Exceptions are swallowed, and the list built so far is returned.
     */
    public List<TransactionRecord2> getTopItems(String type, String startDate, String endDate, int limit) {
        String filter = "AND c_date>='"+startDate+"' AND c_date<='"+endDate+"' ";
        List<TransactionRecord2> topUsers = new ArrayList<TransactionRecord2>();
        String sortBy = "num_item";
        switch (type) {
            case "qty": sortBy = "num_item"; break;
            case "trx": sortBy = "num_transaksi"; break;
            case "price": sortBy = "rekap_detail"; break;
            case "diskon": sortBy = "diskon"; break;
            case "profit": sortBy = "profit"; break;
        }
        String query = "";
        if (type.equals("price")) sortBy = "rekap_detail";
        try {
            query += "SELECT i.id_item, i.nama, i.kode, sum(d.jumlah * d.harga) as sub_total, ";
            query += " sum(d.jumlah) as num_item, ";
            query += " count(*) as num_transaksi, sum(d.diskon+d.diskon_num) as diskon, ";
            query += " sum(d.rekap_harga_detail) as rekap_detail, ";
            query += " sum( d.rekap_harga_detail - (d.harga_pokok * d.jumlah) ) ";
            query += " as profit ";
            // Same per-transaction merge as getItemSales. num_transaksi (count(*)) is therefore
            // the number of transactions containing the item, and sub_total uses the averaged
            // price times the summed quantity.
            query += " FROM ( ";
            query += "SELECT id_transaksi, id_item, sum(jumlah) as jumlah, avg(harga) as harga, sum(diskon) as diskon,   ";
            query += "sum(diskon_num) as diskon_num, sum(rekap_harga_detail) as rekap_harga_detail, avg(harga_pokok) as harga_pokok  ";
            query += "FROM toko_transaksi_detail WHERE is_delete=0 ";
            query += "GROUP BY id_transaksi, id_item) d ";
            query += "JOIN toko_item i ON d.id_item=i.id_item ";
            query += " WHERE d.id_transaksi in (SELECT id_transaksi FROM toko_transaksi WHERE is_delete=0 AND is_cancel=0 " + filter + " ) ";
            query += " GROUP BY i.id_item, i.nama, i.kode ";
            query += " ORDER BY " + sortBy + " DESC limit " + limit;
            Cursor resultCursor = database.rawQuery(query, null);
            while (resultCursor.moveToNext()) {
                TransactionRecord2 singleItem = new TransactionRecord2();
                // Slots: transactionId = item id, customerName = name, transactionCode = item
                // code, branchId = gross amount, subtotal = quantity, discount = transaction
                // count, tax and change = line discounts, total = line revenue, pointsRedeemed =
                // margin.
                singleItem.setTransactionId(resultCursor.getString(0));
                singleItem.setCustomerName(resultCursor.getString(1)); // nama item
                singleItem.setTransactionCode(resultCursor.getString(2)); // kode
                singleItem.setBranchId(String.valueOf(resultCursor.getDouble(3))); // sub_total
                singleItem.setSubtotal(String.valueOf(resultCursor.getDouble(4))); // num_item
                singleItem.setDiscount(String.valueOf(resultCursor.getInt(5))); // num_transaksi
                singleItem.setTax(String.valueOf(resultCursor.getDouble(6))); // diskon
                singleItem.setChange(String.valueOf(resultCursor.getDouble(6)));
                singleItem.setTotal(String.valueOf(resultCursor.getDouble(7))); // rekap_detail
                singleItem.setPointsRedeemed(String.valueOf(resultCursor.getDouble(8))); // profit
                topUsers.add(singleItem);
            }
            resultCursor.close();
        }
        catch (Exception e) {}
        return topUsers;
    }
    /**
     * Ranks item groups. Merged per-transaction item rows are joined to their item and, through a
     * LEFT JOIN, to the group, so items without a group add up into one row whose id and name are
     * NULL. Unlike getTopItems, no exception is caught here.
     */
    public List<TransactionRecord2> getTopGroups(String type, String startDate, String endDate, int limit) {
        String filter = "AND c_date>='"+startDate+"' AND c_date<='"+endDate+"' ";
        List<TransactionRecord2> topUsers = new ArrayList<TransactionRecord2>();
        String sortBy = "num_item";
        switch (type) {
            case "qty": sortBy = "num_item"; break;
            case "trx": sortBy = "num_transaksi"; break;
            case "price": sortBy = "rekap_detail"; break;
            case "profit": sortBy = "profit"; break;
            case "diskon": sortBy = "diskon"; break;
        }

        String query = "";
        query  = "SELECT g.id_group_item, g.nama, sum(d.jumlah * d.harga) as sub_total, ";
        query += " sum(d.jumlah) as num_item, ";
        query += " count(*) as num_transaksi, sum(d.diskon+d.diskon_num) as diskon, ";
        query += " sum(d.rekap_harga_detail) as rekap_detail, ";
        query += " sum( d.rekap_harga_detail - (d.harga_pokok * d.jumlah) ) " + " ";
        query += " as profit ";
        query += " FROM ( ";
        query += "SELECT id_transaksi, id_item, sum(jumlah) as jumlah, avg(harga) as harga, sum(diskon) as diskon,   ";
        query += "sum(diskon_num) as diskon_num, sum(rekap_harga_detail) as rekap_harga_detail, avg(harga_pokok) as harga_pokok  ";
        query += "FROM toko_transaksi_detail WHERE is_delete=0 ";
        query += "GROUP BY id_transaksi, id_item) d ";
        query += "JOIN toko_item i ON d.id_item=i.id_item ";
        // The bare id_transaksi in the WHERE clause refers to the merged subquery d, whose rows
        // are limited to non-cancelled transactions in the range.
        query += "LEFT JOIN toko_group_item g ON g.id_group_item=i.id_group_item ";
        query += " WHERE id_transaksi in (SELECT id_transaksi FROM toko_transaksi WHERE is_delete=0 AND is_cancel=0 " + filter + " ) ";
        query += " GROUP BY g.id_group_item, g.nama ";
        if (type.equals("price")) sortBy = "rekap_detail";
        query += " ORDER BY " + sortBy + " DESC limit " + limit;
        Cursor resultCursor = database.rawQuery(query, null);
        while (resultCursor.moveToNext()) {
            TransactionRecord2 singleItem = new TransactionRecord2();
            singleItem.setTransactionId(resultCursor.getString(0));
            singleItem.setCustomerName(resultCursor.getString(1)); // nama group
            singleItem.setBranchId(String.valueOf(resultCursor.getDouble(2))); // sub_total
            singleItem.setSubtotal(String.valueOf(resultCursor.getDouble(3))); // num_item
            singleItem.setDiscount(String.valueOf(resultCursor.getInt(4))); // num_transaksi
            singleItem.setTax(String.valueOf(resultCursor.getDouble(5))); // diskon
            singleItem.setChange(String.valueOf(resultCursor.getDouble(5))); // diskon
            singleItem.setTotal(String.valueOf(resultCursor.getDouble(6))); // rekap_detail
            singleItem.setPointsRedeemed(String.valueOf(resultCursor.getDouble(7))); // profit
            topUsers.add(singleItem);
        }
        resultCursor.close();
        return topUsers;
    }

    /**
     * Ranks suppliers from raw detail lines, with no per-transaction merge, so num_transaksi here
     * counts lines. LEFT JOINs keep lines without a stock row or supplier, and those group under a
     * NULL supplier.
     */
    public List<TransactionRecord2> getTopSuppliers(String type, String startDate, String endDate, int limit) {
        String filter = "AND c_date>='"+startDate+"' AND c_date<='"+endDate+"' ";
        List<TransactionRecord2> topUsers = new ArrayList<TransactionRecord2>();
        String sortBy = "num_item";
        switch (type) {
            case "qty": sortBy = "num_item"; break;
            case "trx": sortBy = "num_transaksi"; break;
            case "price": sortBy = "rekap_detail"; break;
            case "profit": sortBy = "profit"; break;
            case "diskon": sortBy = "diskon"; break;
        }
        String query = "";
        query  = "SELECT p.id_pemasok, p.nama, sum(d.jumlah * d.harga) as sub_total, sum(d.jumlah) as num_item, ";
        query += " count(*) as num_transaksi, sum(d.diskon+d.diskon_num) as diskon, ";
        query += " sum(d.rekap_harga_detail) as rekap_detail, ";
        query += " sum( d.rekap_harga_detail - (d.harga_pokok * d.jumlah)) " + " ";
        query += " as profit ";
        query += " FROM toko_transaksi_detail d ";
        query += " LEFT JOIN toko_stok_item s ON d.id_stok=s.id_stok ";
        query += " LEFT JOIN toko_pemasok p ON s.id_pemasok=p.id_pemasok ";
        query += " WHERE d.is_delete=0 ";
        query += "AND id_transaksi in (SELECT id_transaksi FROM toko_transaksi WHERE is_delete=0 AND is_cancel=0 " + filter + " ) ";
        query += " GROUP BY p.id_pemasok, p.nama  ";
        if (type.equals("price")) sortBy = "rekap_detail";
        query += " ORDER BY " + sortBy + " DESC limit " + limit;
        Cursor resultCursor = database.rawQuery(query, null);
        while (resultCursor.moveToNext()) {
            TransactionRecord2 singleItem = new TransactionRecord2();
            singleItem.setTransactionId(resultCursor.getString(0));
            String supplierName = resultCursor.getString(1);
            // A supplier name that NumberUtils.isEmpty reports as empty, such as that NULL group,
            // is shown as "-".
            if (NumberUtils.isEmpty(supplierName)) supplierName = "-";
            singleItem.setCustomerName(supplierName); // nama pemasok
            singleItem.setBranchId(String.valueOf(resultCursor.getDouble(2))); // sub_total
            singleItem.setSubtotal(String.valueOf(resultCursor.getDouble(3))); // num_item
            singleItem.setDiscount(String.valueOf(resultCursor.getInt(4))); // num_transaksi
            singleItem.setTax(String.valueOf(resultCursor.getDouble(5))); // diskon
            singleItem.setChange(String.valueOf(resultCursor.getDouble(5))); // diskon
            singleItem.setTotal(String.valueOf(resultCursor.getDouble(6))); // rekap_detail
            singleItem.setPointsRedeemed(String.valueOf(resultCursor.getDouble(7))); // profit
            topUsers.add(singleItem);
        }
        resultCursor.close();
        return topUsers;
    }
    /**
     * Ranks technicians by type within the range, with the same sortBy mapping as getTopUsers and
     * at most limit rows. Like getTopUsers, it adds transaction-level sums and a transaction count
     * per technician, and an exception returns the records built so far.
     */
    public List<TransactionRecord2> getTopTechnicians(String type, String startDate, String endDate, int limit) {
        String filter = "AND t.c_date>='"+startDate+"' AND t.c_date<='"+endDate+"' ";
        List<TransactionRecord2> topUsers = new ArrayList<TransactionRecord2>();
        String sortBy = "num_item";
        switch (type) {
            case "qty": sortBy = "num_item"; break;
            case "trx": sortBy = "num_transaksi"; break;
            case "price": sortBy = "rekap_detail"; break;
            case "profit": sortBy = "profit"; break;
            case "diskon": sortBy = "diskon"; break;
        }
        String query = "";
        query  = "SELECT ts.id_teknisi, k.nama, sum(d.jumlah * d.harga) as sub_total, sum(d.jumlah) as num_item, ";
        query += " count(*) as num_transaksi, sum(d.diskon+d.diskon_num) as diskon, ";
        query += " sum(d.rekap_harga_detail) as rekap_detail, ";
        query += " sum( d.rekap_harga_detail - (d.harga_pokok * d.jumlah) ) " + " ";
        query += " as profit ";
        query += " FROM toko_transaksi_detail d ";
        query += " JOIN toko_transaksi t ON d.id_transaksi=t.id_transaksi ";
        // LEFT JOINs keep lines of transactions with no technician, which group under a NULL
        // technician id. A transaction linked to two technicians contributes its lines to both
        // groups.
        query += " LEFT JOIN toko_transaksi_teknisi ts ON t.id_transaksi=ts.id_transaksi ";
        query += " LEFT JOIN toko_teknisi k ON k.id_teknisi=ts.id_teknisi ";
        query += " WHERE d.is_delete=0 AND t.is_delete=0 AND t.is_cancel=0 " + filter;
        query += " GROUP BY ts.id_teknisi, k.nama ";
        if (type.equals("price")) sortBy = "rekap_detail";
        query += "ORDER BY " + sortBy + " DESC limit " + limit;

        try {
            Cursor resultCursor = database.rawQuery(query, null);
            while (resultCursor.moveToNext()) {
                String id = resultCursor.getString(0);
                TransactionRecord2 singleItem = new TransactionRecord2();
                singleItem.setTransactionId(id);
                singleItem.setCustomerName(resultCursor.getString(1)); // nama teknisi
                // When NumberUtils.isEmpty(id) holds, the displayed name becomes "-" in place of
                // whatever the join returned.
                if (NumberUtils.isEmpty(id)) singleItem.setCustomerName("-");
                singleItem.setBranchId(String.valueOf(resultCursor.getDouble(2))); // sub_total
                singleItem.setSubtotal(String.valueOf(resultCursor.getDouble(3))); // num_item
                singleItem.setDiscount(String.valueOf(resultCursor.getInt(4))); // num_transaksi
                singleItem.setTax(String.valueOf(resultCursor.getDouble(5))); // diskon in itemsale
                singleItem.setChange(String.valueOf(resultCursor.getDouble(5))); // diskon in itemsale
                singleItem.setTotal(String.valueOf(resultCursor.getDouble(6))); // rekap_detail
                singleItem.setPointsRedeemed(String.valueOf(resultCursor.getDouble(7))); // profit

                // jumlahkan diskon plus jenis
                String query2 = "";
                query2  = "SELECT ts.id_teknisi, sum(t.diskon_plus) as diskon_plus, sum(t.pajak) as pajak, ";
                query2 += " sum(t.delivery) as delivery, sum(t.admin_fee) as admin_fee, sum(t.laba_rugi) as profit, ";
                query2 += " sum(t.rekap_harga_total) ";
                query2 += " FROM toko_transaksi t ";
                query2 += " LEFT JOIN toko_transaksi_teknisi ts ON t.id_transaksi=ts.id_transaksi ";
                query2 += " LEFT JOIN toko_teknisi k ON k.id_teknisi=ts.id_teknisi ";
                query2 += " WHERE ts.id_teknisi= '" + id + "'  ";
                query2 += " AND t.is_delete=0 AND t.is_cancel=0 " + filter;
                query2 += " GROUP BY ts.id_teknisi ";
                // Unassigned rows are matched with IS NULL, because comparing a NULL id with "="
                // matches nothing. The child query is therefore rebuilt for them.
                if (NumberUtils.isEmpty(id)) {
                    query2 = "";
                    query2  = "SELECT ts.id_teknisi, sum(t.diskon_plus) as diskon_plus, sum(t.pajak) as pajak, ";
                    query2 += " sum(t.delivery) as delivery, sum(t.admin_fee) as admin_fee, sum(t.laba_rugi) as profit, ";
                    query2 += " sum(t.rekap_harga_total) ";
                    query2 += " FROM toko_transaksi t ";
                    query2 += " LEFT JOIN toko_transaksi_teknisi ts ON t.id_transaksi=ts.id_transaksi ";
                    query2 += " LEFT JOIN toko_teknisi k ON k.id_teknisi=ts.id_teknisi ";
                    query2 += " WHERE ts.id_teknisi is null  ";
                    query2 += " AND t.is_delete=0 AND t.is_cancel=0 " + filter;
                    query2 += " GROUP BY ts.id_teknisi ";
                }
                Cursor childCursor = database.rawQuery(query2, null);
                while (childCursor.moveToNext()) {
                    singleItem.setPayment(String.valueOf(childCursor.getDouble(1))); // diskon plus
                    singleItem.setServiceCharge(String.valueOf(childCursor.getDouble(2))); // pajak
                    singleItem.setDate(String.valueOf(childCursor.getDouble(3)));
                    singleItem.setTime(String.valueOf(childCursor.getDouble(4)));
                    singleItem.setPointsRedeemed(String.valueOf(childCursor.getDouble(5)));
                    singleItem.setTotal(String.valueOf(childCursor.getDouble(6)));
                    double diskon_plus = NumberUtils.parseDoubleSafe(singleItem.getTax()) + childCursor.getDouble(1); // diskon in itemsale + diskon plus
                    singleItem.setTax(String.valueOf(diskon_plus));
                    singleItem.setChange(String.valueOf(diskon_plus));
                    // pointsEarned = line revenue from the first query minus this technician's tax
                    // sum.
                    double ppn = resultCursor.getDouble(6) - childCursor.getDouble(2);
                    singleItem.setPointsEarned(String.valueOf(ppn));
                }
                childCursor.close();

                // hitung jumlah transaksi
                query2 = "";
                query2  = "SELECT count(*) as num ";
                query2 += " FROM toko_transaksi t ";
                // An empty id or id "0" is counted the same way, as transactions with no
                // technician link at all.
                if (!NumberUtils.isEmpty(id) && !id.equals("0")) {
                    query2 += " JOIN toko_transaksi_teknisi ts ON t.id_transaksi=ts.id_transaksi ";
                    query2 += " JOIN toko_teknisi k ON k.id_teknisi=ts.id_teknisi ";
                    query2 += " WHERE k.id_teknisi= " + id + " AND t.is_delete=0 AND t.is_cancel=0 " + filter;
                }
                else {
                    query2 += " LEFT JOIN toko_transaksi_teknisi ts ON t.id_transaksi=ts.id_transaksi ";
                    query2 += " WHERE ts.id_teknisi is null AND t.is_delete=0 AND t.is_cancel=0 " + filter;
                }
                childCursor = database.rawQuery(query2, null);
                while (childCursor.moveToNext()) {
                    singleItem.setDiscount(String.valueOf(childCursor.getInt(0)));
                }
                childCursor.close();
                topUsers.add(singleItem);
            }
            resultCursor.close();
        }
        catch (Exception e) {}
        return topUsers;
    }

}
