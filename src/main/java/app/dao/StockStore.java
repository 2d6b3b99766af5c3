/*
 * Keeps stock batches for items, each row being one purchase with its own remaining stok, buy and
 * sell price, and supplier. Most stock-changing methods first check the global item-stock setting
 * and the item's is_stok flag (isStockEnabled), read the batch's stok before writing, then record
 * a StockLog with the old and new values through ItemLogDao. insertItem and updateItem also record
 * a TableChangeLog through logActivity. Sales draw stock either oldest batch first
 * (consumeStockFifo calling deductStock per batch) or newest batch first (deductStockLifo), and
 * the read methods map rows into StockPurchase objects by column name.
 */
package app.dao;

import dao.SettingDao;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteException;

import app.util.DateRanges;
import app.util.NumberUtils;

import com.galdanix.griyopos.model.Item;
import com.galdanix.griyopos.model.StockLog;
import com.galdanix.griyopos.model.StockPurchase;
import com.galdanix.griyopos.model.TableChangeLog;

import java.util.ArrayList;
import java.util.List;

public class StockStore extends BaseDao {

    /**
     * Text of the most recent SQL, shared by all methods; isStockEnabled overwrites it in the
     * middle of callers that also set it.
     */
    String lastQuery;



    public StockStore(Context context) {
        super(context);
        tableName = "toko_stok_item";
        idColumn = "id_stok";
    }

    /**
     * Drains and closes the cursor, returning an empty list when there are no rows.
     */
    private List<StockPurchase> cursorToList(Cursor cursor) {
        List<StockPurchase> list = new ArrayList<>();
        while (cursor.moveToNext()) {
            StockPurchase item = cursorToItem(cursor);
            list.add(item);
        }
        cursor.close();
        return list;
    }

    /**
     * Every column, including the joined nama_pemasok alias, is passed by name to setByKey as a
     * string.
     */
    private StockPurchase cursorToItem(Cursor cursor) {
        StockPurchase item = new StockPurchase();
        for (int i = 0; i < cursor.getColumnCount(); ++i) {
            item.setByKey(cursor.getColumnName(i),cursor.getString(i));
        }
        return item;
    }


    /**
     * Sums stok over non-deleted batches of the item; any exception yields 0.
     */
    public double getTotalStock(String idItem) {

        try{
            double stok = 0;
            lastQuery = "SELECT sum(stok) FROM " + tableName
                    + " WHERE is_delete=0 and id_item = ?";
            Cursor cursor = database.rawQuery(lastQuery, new String[]{idItem});
            while (cursor.moveToNext()) {
                stok = cursor.getDouble(0);
            }
            cursor.close();
            return stok;
        }catch (Exception e) {
            return 0;
        }
    }

    /**
     * Adds a signed amount to the batch with the highest id_stok for the item, whether or not it
     * is marked deleted; a negative amount lowers stock.
     */
    public void addStock(String idItem, double stok) {
        SettingDao settings = new SettingDao(context);
        try {
            if (! settings.getItemUseStock().equals("1")) return;
            if ( ! isStockEnabled(idItem)) return;


            String sql = "SELECT max(id_stok) FROM " + tableName
                    + " WHERE id_item=?";
            Cursor temp = database.rawQuery(sql, new String[]{idItem});
            String id = "0";
            while (temp.moveToNext()) {
                id = temp.getString(0);
            }
            temp.close();
            // Stops when NumberUtils.isEmpty reports the id empty, as for the NULL max of an item
            // with no batches.
            if (NumberUtils.isEmpty(id)) return;

            String stockQuery = "SELECT stok FROM " + tableName + " WHERE " + idColumn + " = '" + id + "'";
            Cursor cursor = database.rawQuery(stockQuery, null);
            double stokBefore = 0.0;
            while (cursor.moveToNext()) {
                stokBefore = cursor.getDouble(0);
            }
            cursor.close();

            // The logged new value is computed in Java as before plus amount, so before 5 and
            // amount 3 logs 5 then 8.
            String updateQuery = "UPDATE " + tableName + " SET stok = stok+" + stok + " WHERE " + idColumn + " = '" + id + "'";
            database.execSQL(updateQuery);

            ItemLogDao itemLogDao = new ItemLogDao(context);
            StockLog log = new StockLog();
            log.setItemId(idItem);
            log.setPreviousStock(String.valueOf(stokBefore));
            log.setNewStock(String.valueOf(stokBefore + stok));
            itemLogDao.insert(log);

        } catch (SQLiteException e) {
            throw e;
        }
    }

    /**
     * Adds a signed amount to one named batch and tags the log with the sale id; these are the
     * same steps as addStockForRecordLogged.
     */
    public void addStockForRecord(String idItem, String idStock, double stock, String idPenjualan) {
        SettingDao settings = new SettingDao(context);
        try {
            if (! settings.getItemUseStock().equals("1")) return;
            if ( ! isStockEnabled(idItem)) return;

            String stockQuery = "SELECT stok FROM " + tableName + " WHERE " + idColumn + " = ?";
            Cursor cursor = database.rawQuery(stockQuery, new String[]{idStock});

            double stokBefore = 0;
            while (cursor.moveToNext()) {
                stokBefore = cursor.getDouble(0);
            }
            cursor.close();


            String updateQuery = "UPDATE " + tableName + " SET stok = stok+" + stock + " WHERE " + idColumn + " = ?";
            database.execSQL(updateQuery, new Object[]{idStock});

            ItemLogDao itemLogDao = new ItemLogDao(context);
            StockLog log = new StockLog();
            log.setItemId(idItem);
            log.setTransactionId(idPenjualan);
            log.setPreviousStock(String.valueOf(stokBefore));
            log.setNewStock(String.valueOf(stokBefore + stock));
            itemLogDao.insert(log);

        } catch (SQLiteException e) {
            throw e;
        }
    }

    /**
     * Inserts a new batch, then logs its stock as a change from 0 and records a table change;
     * throws rather than returning false on SQLException.
     */
    public boolean insertItem(StockPurchase item) {
        try {
            ContentValues values = new ContentValues();
            values.put("id_item", item.getItemId());
            values.put("id_pemasok", item.getSupplierId());
            values.put("id_pembelian", item.getPurchaseId());
            // An empty purchase date is replaced with the first value of the "hari_ini" range from
            // DateRanges.
            values.put("tgl_beli", item.getPurchaseDate().equals("") ? DateRanges.getDateRange(this.context, "hari_ini").get(0) : item.getPurchaseDate());
            values.put("tgl_exp", item.getExpiryDate());
            values.put("harga_beli", item.getBuyPrice());
            values.put("harga_jual",item.getSellPrice());
            values.put("stok", item.getStock());
            values.put("keterangan", item.getNote());
            values.put("c",DateRanges.nowSeconds());

            // A failed insert returns before any log is written.
            if (database.insert(this.tableName, null, values) == -1) {
                return false;
            }

            SettingDao settings = new SettingDao(context);
            // Only the global setting is checked here, not the item's is_stok flag.
            if ( ! settings.getItemUseStock().equals("1")) return true;

            ItemLogDao itemLogDao = new ItemLogDao(context);
            StockLog log = new StockLog();
            log.setItemId(item.getItemId());
            log.setPreviousStock("0");
            log.setNewStock(item.getStock());
            itemLogDao.insert(log);

            Item itemDb = new ItemDao(context).findByIdWithStockInfo(item.getItemId());
            TableChangeLog tableChangeLog = new TableChangeLog();
            // maxId() is read right after the insert to supply the key for the change record.
            tableChangeLog.setPkTable(maxId());
            tableChangeLog.setTableName(this.tableName);
            tableChangeLog.setDescription("new stok: "+itemDb.getNama());
            logActivity(tableChangeLog);

            return true;
        } catch (SQLException e) {
            throw e;
        }
    }

    /**
     * Returns true whenever tracking is off globally or for the item; otherwise compares one
     * batch's stok with the need, so stok 2 passes a need of 2 and fails 2.5. A missing batch
     * reads as 0, and any exception gives false.
     */
    public boolean isStockSufficient(String idItem, String idStock, double itemNeeded) {
        SettingDao settings = new SettingDao(context);
        if ( ! settings.getItemUseStock().equals("1")) return true;
        if ( ! isStockEnabled(idItem)) return true;

        try {
            double stockLeft = 0;
            lastQuery = "SELECT stok FROM " + tableName
                    + " WHERE " + this.idColumn + "=?";

            Cursor cursor = database.rawQuery(lastQuery, new String[]{idStock});
            while (cursor.moveToNext()) {
                stockLeft = cursor.getDouble(0);
            }
            cursor.close();

            return !(stockLeft < itemNeeded);

        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Adds a signed amount to one batch and logs the old and new values under the given
     * transaction id.
     */
    public void addStockForRecordLogged(String idItem, String idStock, double stock, String idTransaction) {
        SettingDao settings = new SettingDao(context);
        try {
            if (! settings.getItemUseStock().equals("1")) return;
            if ( ! isStockEnabled(idItem)) return;

            String stockQuery = "SELECT stok FROM " + tableName + " WHERE " + idColumn + " = ?";
            Cursor cursor = database.rawQuery(stockQuery, new String[]{idStock});

            double stockBefore = 0;
            while (cursor.moveToNext()) {
                stockBefore = cursor.getDouble(0);
            }
            cursor.close();


            String updateQuery = "UPDATE " + tableName + " SET stok = stok+" + stock + " WHERE " + idColumn + " = ?";
            database.execSQL(updateQuery, new Object[]{idStock});

            ItemLogDao itemLogDao = new ItemLogDao(context);
            StockLog log = new StockLog();
            log.setItemId(idItem);
            log.setTransactionId(idTransaction);
            log.setPreviousStock(String.valueOf(stockBefore));
            log.setNewStock(String.valueOf(stockBefore + stock));
            itemLogDao.insert(log);

        } catch (SQLiteException e) {
            throw e;
        }
    }

    /**
     * Overwrites every editable field of the batch named by getStockId, then logs the stock change
     * from the stored value to the parsed new value.
     */
    public boolean updateItem(StockPurchase item) {
        try {

            String stockQuery = "SELECT stok FROM " + tableName
                    + " WHERE " + this.idColumn + "=?";
            Cursor cursor = database.rawQuery(stockQuery, new String[]{item.getStockId()});

            // parseDoubleSafe turns the item's stock text into the logged new value.
            double stockAfter = NumberUtils.parseDoubleSafe(item.getStock());
            double stockBefore = 0.0;
            while (cursor.moveToNext()) {
                stockBefore = cursor.getDouble(0);
            }
            cursor.close();

            ContentValues values = new ContentValues();

            values.put("id_item", item.getItemId());
            values.put("id_pemasok", item.getSupplierId());
            values.put("tgl_beli",item.getPurchaseDate());
            values.put("tgl_exp",item.getExpiryDate());
            values.put("harga_beli",item.getBuyPrice());
            values.put("harga_jual",item.getSellPrice());
            values.put("stok", item.getStock());
            values.put("keterangan", item.getNote());
            values.put("ns",1);
            values.put("lu",DateRanges.nowSeconds());

            database.update(this.tableName, values, this.idColumn + " = ?", new String[]{item.getStockId()});

            SettingDao settings = new SettingDao(context);
            // As in insertItem, only the global setting controls whether logs are written; the row
            // update happens in any case.
            if ( ! settings.getItemUseStock().equals("1")) return true;

            ItemLogDao itemLogDao = new ItemLogDao(context);
            StockLog log = new StockLog();
            log.setItemId(item.getItemId());
            log.setTransactionId("");
            log.setPreviousStock(String.valueOf(stockBefore));
            log.setNewStock(String.valueOf(stockAfter));
            itemLogDao.insert(log);

            Item itemDb = new ItemDao(context).findByIdWithStockInfo(item.getItemId());
            TableChangeLog tableChangeLog = new TableChangeLog();
            tableChangeLog.setPkTable(item.getStockId());
            tableChangeLog.setTableName(this.tableName);
            tableChangeLog.setDescription("update product: "+itemDb.getNama());
            logActivity(tableChangeLog);

            return true;
        } catch (SQLiteException e) {
            throw e;
        }
    }

    /**
     * Reads toko_item.is_stok for the item; an unknown item reads as 0 and counts as disabled.
     */
    private boolean isStockEnabled(String idItem) {

        lastQuery = "SELECT is_stok FROM toko_item WHERE id_item =?";
        Cursor cursor = database.rawQuery(lastQuery, new String[]{idItem});

        int isUseStock = 0;

        while (cursor.moveToNext()) {
            isUseStock = cursor.getInt(0);
        }

        cursor.close();
        return isUseStock == 1;
    }

    /**
     * Sets the buy price on the newest batch that still has stock, or else on the newest batch of
     * any stock; an item with no batches leaves idStock at 0 and nothing changes. Exceptions are
     * swallowed.
     */
    public void updatePurchasePrice(String idItem, String purchasePrice) {
        try {
            lastQuery = "SELECT id_stok FROM " + tableName
                    + " WHERE id_item=? AND stok > 0 ORDER BY id_stok DESC limit 1";
            Cursor cursor = database.rawQuery(lastQuery, new String[]{idItem});
            int idStock = 0;
            while (cursor.moveToNext()) {
                idStock = cursor.getInt(0);
            }
            cursor.close();

            if(idStock == 0){
                lastQuery = "SELECT id_stok FROM " + tableName
                        + " WHERE id_item=? ORDER BY id_stok DESC limit 1";
                cursor = database.rawQuery(lastQuery, new String[]{idItem});
                while (cursor.moveToNext()) {
                    idStock = cursor.getInt(0);
                }

                cursor.close();

                if (idStock == 0){
                    return;
                }
            }

            lastQuery = "UPDATE " + tableName + " SET harga_beli=? WHERE id_stok=" + idStock;
            database.execSQL(lastQuery, new Object[]{purchasePrice});
        } catch (Exception ignored) {
        }

    }

    /**
     * Sets the newest batch's stok to an absolute quantity, with an empty quantity treated as "0";
     * for example, before 4 and quantity "10" logs 4 then 10.
     */
    public void setStockQuantity(String idItem, String quantity) {
        if (NumberUtils.isEmpty(quantity)) quantity = "0";

        lastQuery = "SELECT id_stok FROM " + tableName
                + " WHERE id_item=? ORDER BY id_stok DESC limit 1";
        Cursor cursor = database.rawQuery(lastQuery, new String[]{idItem});
        int idStock = 0;
        while (cursor.moveToNext()) {
            idStock = cursor.getInt(0);
        }
        cursor.close();

        // An item without batches leaves idStock at 0, so nothing is written.
        if (idStock == 0) return;

        String stockQuery = "SELECT stok FROM " + tableName
                + " WHERE " + this.idColumn + "=" + idStock;
        cursor = database.rawQuery(stockQuery, null);

        double stockAfter = NumberUtils.parseDoubleSafe(quantity);
        double stockBefore = 0.0;
        while (cursor.moveToNext()) {
            stockBefore = cursor.getDouble(0);
        }
        cursor.close();

        lastQuery = "UPDATE " + tableName + " SET stok=? WHERE id_stok=" + idStock;
        database.execSQL(lastQuery, new Object[]{quantity});

        SettingDao settings = new SettingDao(context);
        // The update has already happened; only the log depends on the setting.
        if ( ! settings.getItemUseStock().equals("1")) return;

        ItemLogDao itemLogDao = new ItemLogDao(context);
        StockLog log = new StockLog();
        log.setItemId(idItem);
        log.setTransactionId("");
        log.setPreviousStock(String.valueOf(stockBefore));
        log.setNewStock(String.valueOf(stockAfter));
        itemLogDao.insert(log);
    }

    /**
     * Removes the row outright instead of setting is_delete, returning false on SQLiteException.
     */
    @Override
    public boolean deleteById(String id) {
        try {
            String deleteQuery = "DELETE FROM " + this.tableName + " " +
                    " WHERE " + this.idColumn + " = ?";
            database.execSQL(deleteQuery, new Object[]{id});
            return true;
        } catch (SQLiteException e) {
            return false;
        }
    }

    /**
     * Inserts only when the item has no batch rows at all, deleted ones included.
     */
    public void insertIfAbsent(StockPurchase item) {
        lastQuery = "SELECT 1 FROM " + tableName
                + " WHERE id_item=? ORDER BY id_stok DESC limit 1";
        Cursor cursor = database.rawQuery(lastQuery, new String[]{item.getItemId()});
        if(cursor.moveToNext()){
            cursor.close();
            return;
        }
        cursor.close();

        insertItem(item);
    }


    /**
     * Draws stock oldest batch first across non-deleted batches with stok above 0. For batches 3
     * and 5 and a need of 6, the first is emptied (3 left to take), then 3 is taken from the
     * second, which keeps 2. If total stock is below the need, every batch is emptied and the
     * remainder is not recorded.
     */
    public void consumeStockFifo(String idItem, double itemNeeded, String idPenjualan) {
        try {
            SettingDao settings = new SettingDao(context);
            if (! settings.getItemUseStock().equals("1")) return;
            if ( ! isStockEnabled(idItem)) return;

            double currentStock;
            double itemLeft = itemNeeded;
            String stockId;

            String stockQuery = "SELECT id_stok, stok FROM " + tableName
                    + " WHERE is_delete=0 and stok > 0 and id_item =?"
                    + " ORDER BY id_stok" ;

            Cursor cursor = database.rawQuery(stockQuery, new String[]{idItem});

            while (cursor.moveToNext()) {
                stockId = cursor.getString(0);
                currentStock = cursor.getDouble(1);

                if (itemLeft >= currentStock) {
                    // deductStock repeats both checks and rereads stok for each batch while this
                    // cursor is still open.
                    deductStock(idItem, stockId, currentStock, idPenjualan);
                    itemLeft -= currentStock;
                } else {
                    deductStock(idItem, stockId, itemLeft, idPenjualan);
                    break;
                }

                if (itemLeft <= 0) break;
            }

            cursor.close();
        } catch (SQLiteException e) {
            throw e;
        }
    }

    /**
     * Subtracts from one batch and writes the result as an absolute value clamped at 0, so before
     * 2 and a deduction of 5 stores 0 and logs 2 then 0.
     */
    public void deductStock(String idItem, String idStock, double stock, String idPenjualan) {
        try {
            SettingDao settings = new SettingDao(context);
            if (! settings.getItemUseStock().equals("1")) return;
            if ( ! isStockEnabled(idItem)) return;
            String stockQuery = "SELECT stok FROM " + tableName + " WHERE " + idColumn + " = ?";
            Cursor cursor = database.rawQuery(stockQuery, new String[]{idStock});

            double stockBefore = 0;
            while (cursor.moveToNext()) {
                stockBefore = cursor.getDouble(0);
            }
            cursor.close();

            double stockAfter = stockBefore - stock;
            if (stockAfter < 0) stockAfter = 0;

            String updateQuery = "UPDATE " + tableName + " SET stok = " + stockAfter + " WHERE " + idColumn + " = ?";
            database.execSQL(updateQuery, new Object[]{idStock});

            ItemLogDao itemLogDao = new ItemLogDao(context);
            StockLog log = new StockLog();
            log.setItemId(idItem);
            log.setTransactionId(idPenjualan);
            log.setPreviousStock(String.valueOf(stockBefore));
            log.setNewStock(String.valueOf(stockAfter));
            itemLogDao.insert(log);

        } catch (SQLiteException e) {
            throw e;
        }
    }
    /**
     * Draws stock newest batch first, each pass taking the highest id_stok with stok above 0
     * regardless of is_delete. Each pass either empties a batch or meets the need, so the loop
     * ends.
     */
    public void deductStockLifo(String idItem, double itemNeeded) {
        SettingDao settings = new SettingDao(context);
        try {
            if (! settings.getItemUseStock().equals("1")) return;
            if ( ! isStockEnabled(idItem)) return;

            double itemLeft = itemNeeded;

            while (true) {
                String sql = "SELECT max(id_stok) FROM " + tableName
                        + " WHERE stok>0 AND id_item=?";
                Cursor temp = database.rawQuery(sql, new String[]{idItem});
                String id = "0";
                while (temp.moveToNext()) {
                    id = temp.getString(0);
                }
                temp.close();

                // No remaining batch with stock ends the loop, leaving any unmet need unrecorded.
                if (NumberUtils.isEmpty(id) || id.equals("0")) {
                    //finish
                    return;
                }

                if (itemLeft <= 0) {
                    //finish
                    return;
                }

                String stockQuery = "SELECT stok FROM " + tableName + " WHERE " + idColumn + " = '" + id + "'";
                Cursor cursor = database.rawQuery(stockQuery, null);

                double stokBefore = 0.0;
                while (cursor.moveToNext()) {
                    stokBefore = cursor.getDouble(0);
                }
                cursor.close();

                // itemLeft drops by the whole batch, so it turns negative once a batch covers the
                // need. For a need of 12 and batches of 10 (newest) and 5: 10 is used (2 left),
                // then 2 is used and the need becomes -3, ending at the next check with that batch
                // at 3.
                double itemUsed = stokBefore <= itemLeft ? stokBefore : itemLeft;
                itemLeft -= stokBefore;

                String updateQuery = "UPDATE " + tableName + " SET stok = stok-" + itemUsed + " WHERE " + idColumn + " = '" + id + "'";
                database.execSQL(updateQuery);

                ItemLogDao itemLogDao = new ItemLogDao(context);
                StockLog log = new StockLog();
                log.setItemId(idItem);
                log.setPreviousStock(String.valueOf(stokBefore));
                log.setNewStock(String.valueOf(stokBefore - itemUsed));
                itemLogDao.insert(log);


            }
        } catch (SQLiteException e) {
            throw e;
        }
    }
    /**
     * Lists non-deleted batches newest first with the supplier name joined as nama_pemasok; with
     * limit 20 and offset 20 it returns the second page.
     */
    public List<StockPurchase> getItemsPaged(String idItem, int limit, int offset) {
        lastQuery = "SELECT t.*, p.nama as nama_pemasok FROM " + tableName + " t LEFT JOIN toko_pemasok p  ON t.id_pemasok=p.id_pemasok"
                    +" WHERE t.is_delete=0 and t.id_item = ?";
             lastQuery += " ORDER BY id_stok DESC ";
             lastQuery += " LIMIT " + limit + " OFFSET " + offset;


        return cursorToList(database.rawQuery(lastQuery, new String[]{idItem}));
    }

    /**
     * Non-deleted batches with stock, newest first.
     */
    public List<StockPurchase> getInStock(String idItem) {
        lastQuery = "SELECT * FROM " + tableName
               +" WHERE is_delete=0 and stok > 0 and id_item = ?";

        lastQuery += " ORDER BY id_stok DESC ";

        return cursorToList(database.rawQuery(lastQuery, new String[]{idItem}));
    }

    /**
     * orderField is inserted as the ORDER BY clause as given, so it must be a valid column
     * expression, for example id_stok for oldest first.
     */
    public List<StockPurchase> getItemsOrdered(String idItem, String orderField) {
        lastQuery = "SELECT * FROM " + tableName
                +" WHERE is_delete=0 and stok > 0 and id_item = ?";

        lastQuery += " ORDER BY " + orderField;

        return cursorToList(database.rawQuery(lastQuery, new String[]{idItem}));
    }

    /**
     * Returns an empty StockPurchase when no batch has the id.
     */
    public StockPurchase getStockById(String idStock) {
        StockPurchase stock = new StockPurchase();
        lastQuery = "SELECT t.*, p.nama as nama_pemasok FROM " + tableName + " t LEFT JOIN toko_pemasok p  ON t.id_pemasok=p.id_pemasok"
                + " WHERE " + this.idColumn + "=?";


        Cursor cursor = database.rawQuery(lastQuery, new String[]{idStock});
        while (cursor.moveToNext()) {
            stock = cursorToItem(cursor);
        }
        cursor.close();
        return stock;
    }

    /**
     * Newest batch regardless of stock or is_delete, or an empty StockPurchase when the item has
     * none.
     */
    public StockPurchase getLatestByItem(String idItem) {
        StockPurchase item = new StockPurchase();
        lastQuery = "SELECT * FROM " + tableName
                + " WHERE id_item=? ORDER BY id_stok DESC limit 1";
        Cursor cursor = database.rawQuery(lastQuery, new String[]{idItem});
        while (cursor.moveToNext()) {
            item = cursorToItem(cursor);
        }
        cursor.close();
        return item;
    }

    /**
     * Prefers the newest batch with stock and falls back to the newest batch of any kind, detected
     * by an empty item id on the first result.
     */
    public StockPurchase getLatestInStock(String idItem) {
        StockPurchase item = new StockPurchase();
        lastQuery = "SELECT * FROM " + tableName
                + " WHERE id_item=? AND stok > 0 ORDER BY id_stok DESC limit 1";
        Cursor cursor = database.rawQuery(lastQuery, new String[]{idItem});
        while (cursor.moveToNext()) {
            item = cursorToItem(cursor);
        }
        cursor.close();


        if(NumberUtils.isEmpty(item.getItemId())){
            lastQuery = "SELECT * FROM " + tableName
                    + " WHERE id_item=? ORDER BY id_stok DESC limit 1";
            cursor = database.rawQuery(lastQuery, new String[]{idItem});
            while (cursor.moveToNext()) {
                item = cursorToItem(cursor);
            }

            cursor.close();

        }

        return item;
    }

    /**
     * Buy price of the newest batch, or 0 when the item has no batches.
     */
    public double getLastPurchasePrice(String idItem) {
        lastQuery = "SELECT harga_beli FROM " + tableName
                + " WHERE id_item=? ORDER BY id_stok DESC limit 1";
        Cursor cursor = database.rawQuery(lastQuery, new String[]{idItem});

        double price = 0;
        while (cursor.moveToNext()) {
            price = cursor.getDouble(0);
        }
        cursor.close();
        return price;
    }

    /**
     * Highest buy price among batches with stock, deleted ones included.
     */
    public double getMaxPurchasePrice(String idItem) {
        lastQuery = "SELECT MAX(harga_beli) FROM " + tableName
                + " WHERE id_item=? AND stok > 0 ";

        Cursor cursor = database.rawQuery(lastQuery, new String[]{idItem});

        double price = 0;
        while (cursor.moveToNext()) {
            price = cursor.getDouble(0);
        }
        cursor.close();
        return price;
    }

}
