/*
 * ItemDao reads and writes rows of the toko_item table through the inherited database handle,
 * joining stock batches from toko_stok_item, units, groups, suppliers and unit variants to produce
 * item lists, single-item lookups and stock totals. SQL is built as strings, and many methods
 * record it in lastQuery. Every list and lookup passes its cursor through readItems or readItem,
 * which copy each result column into an Item by column name. Stock-screen filters come from
 * AppPreferences, listPaged picks its query shape from SettingDao flags, and several write methods
 * record a TableChangeLog through logActivity after writing.
 */
package app.dao;

import dao.SettingDao;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteException;
import android.util.Log;
import android.widget.Toast;

import app.prefs.AppPreferences;
import app.util.DateRanges;
import app.util.LocaleFormatter;
import app.util.NumberUtils;

import com.galdanix.griyopos.model.Item;
import com.galdanix.griyopos.model.TableChangeLog;

import java.util.ArrayList;
import java.util.List;

/**
 * ItemDao - DAO for the toko_item table, primary key "id_item".
 */
public class ItemDao extends BaseDao {

    /**
     * Holds the SQL text built by many methods, shared across calls on this instance;
     * buildItemListQuery and buildSupplierQuery overwrite it, which is why listPaged copies its
     * prefix into a local before calling them.
     */
    String lastQuery;
    
    /**
     * Sets the inherited tableName and idColumn fields, which every query string and every update
     * WHERE clause below is built from.
     */
    public ItemDao(Context context){
        super(context);
        this.tableName = "toko_item";
        this.idColumn = "id_item";
    }
    
    /**
     * Build the stock list query with the stored keyword/group filter.
     * With is_all, items without stock tracking are added as well.
     */
    private String buildItemQuery(boolean is_all){
        // Stays empty when neither a keyword nor a group is stored, so the query then carries no
        // extra conditions.
        String filter_cari = "";
        
        // Any exception raised in this block is swallowed, so a failure after the keyword clause
        // is built keeps that clause and drops the group clause.
        try {
            if(!AppPreferences.getInstance(context).getStockFilter("keyword").equals("")){
                // Single quotes are doubled so the keyword can sit inside an SQL string literal;
                // for example bu'at becomes bu''at.
                String key = AppPreferences.getInstance(context).getStockFilter("keyword").replace("'", "''");
                // The keyword is matched as a case-insensitive substring of name, barcode or code;
                // the OR group is parenthesised so it binds as one condition after the preceding
                // ANDs.
                filter_cari = ""
                        + " AND (lower(i.nama) like '%"+key.toLowerCase()+"%' OR "
                        + "lower(i.barcode) like '%"+key.toLowerCase()+"%' OR "
                        + "lower(i.kode) like '%"+key.toLowerCase()+"%' ) ";
            }

            // Compares id_group_item against the stored group as a quoted string literal.
            if(!AppPreferences.getInstance(context).getStockFilter("group").equals("")){
                filter_cari += " AND i.id_group_item = '"+ AppPreferences.getInstance(context).getStockFilter("group").replace("'", "''") +"' ";
            }
        } catch (Exception e){}

        // Three LEFT JOINs aggregate toko_stok_item: s sums stok over all batches and takes the
        // latest tgl_beli, s2 uses only batches with stok>0 for the highest purchase price and the
        // earliest expiry, and s3 takes the highest purchase price over all batches as
        // harga_kulakan_akhir. For batches of 5 at 100 and 0 at 120 this gives stok_kulakan 5,
        // harga_kulakan 100 and harga_kulakan_akhir 120. Items with no batches still appear, with
        // nulls.
        String data = " SELECT t.* FROM ("
            + " SELECT i.*, s.stok_kulakan, s2.harga_kulakan, s3.harga_kulakan as harga_kulakan_akhir, s.tgl_kulakan, s2.tgl_exp, u.singkatan as unit_singkatan "
            + " FROM "+ tableName +" i "
            + " LEFT JOIN (SELECT id_item, sum(stok) as stok_kulakan, max(tgl_beli) as tgl_kulakan "
            + " FROM toko_stok_item GROUP BY id_item) s ON i.id_item=s.id_item "
            + "  "
            + " LEFT JOIN (SELECT id_item, max(harga_beli) as harga_kulakan, min(tgl_exp) as tgl_exp "
            + " FROM toko_stok_item WHERE stok>0 GROUP BY id_item) s2 ON i.id_item=s2.id_item "
            + "  "
            + " LEFT JOIN (SELECT id_item, max(harga_beli) as harga_kulakan "
            + " FROM toko_stok_item GROUP BY id_item) s3 ON i.id_item=s3.id_item "
            + "  "
            + " LEFT JOIN toko_unit u ON i.jenis_item=u.id_unit "
            + " WHERE i.is_delete=0 AND i.is_not_aktif != 1 AND is_stok=1 "+ filter_cari ;
        
        // Adds items with is_stok=0, using zeros and empty strings for the stock columns. Both
        // selects yield i.* plus six columns in the same order, which UNION needs because it
        // matches columns by position. Items whose is_stok is neither 0 nor 1 appear in neither
        // half.
        if(is_all){
            data += " UNION "+
            "SELECT i.*, 0 as stok_kulakan, s.harga_kulakan, 0 as harga_kulakan_akhir, '' as tgl_kulakan, '' as tgl_exp, '' as unit_singkatan "
            + " FROM "+ tableName +" i "
            + " LEFT JOIN (SELECT id_item, sum(stok) as stok_kulakan, max(harga_beli) as harga_kulakan, max(tgl_beli) as tgl_kulakan,  max(tgl_exp) as tgl_exp "
            + "  FROM toko_stok_item GROUP BY id_item) s ON i.id_item=s.id_item "
            + " WHERE i.is_delete=0 AND i.is_not_aktif != 1 AND is_stok=0 "+ filter_cari ;
        }
        
        // Wrapping the union in an outer SELECT t.* lets callers append ORDER BY t.column and
        // LIMIT that apply across both halves.
        data += " ) t ";
        
        return data;
    }
    
    /**
     * Read cursor into list of Item objects
     */
    private List<Item> readItems(Cursor cursor){
        // Drains the cursor and closes it; a query with no rows yields an empty list, not null.
        List<Item> items = new ArrayList<Item>();
        while (cursor.moveToNext()) {
            items.add(readItem(cursor));
        }
        cursor.close();
        return items;
    }
    
    // numeric fields are read as double, falling back to the raw string
    private Item readItem(Cursor cursor){
        // Columns are copied by name in column order, so when a query returns two columns with the
        // same name, setField for the later one is called last.
        Item item = new Item();
        
        for(int i=0; i<cursor.getColumnCount(); i++) {
            String name = cursor.getColumnName(i);
            // is_typedouble decides which names are numeric; reading them through getDouble
            // stores, for example, an integer 12 as the text "12.0".
            if(item.is_typedouble(name)){
                try {
                    item.setField(name, String.valueOf(cursor.getDouble(i)));
                }
                catch (Exception e) {
                    // When getDouble throws, the raw column text is stored instead.
                    item.setField(name, cursor.getString(i));
                }
            }
            else {
                item.setField(name, cursor.getString(i));
            }
        }
        return item;
    }
    
    /**
     * Merged-stock list: each item gives one row, aggregating only batches with stok>0 (total
     * stock, highest id_stok, highest purchase price, latest purchase date) with idx 0. The
     * caller's filter is appended to the WHERE of each union half, so it must begin with AND and
     * refer to columns valid in both. The result is both stored in lastQuery and returned.
     */
    private String buildItemListQuery(String filter){
        /*@koneksi jika is_stok dan gabung*/
        lastQuery = "SELECT i.*, 0 as idx, i.harga as harga_ori, u.nama as unit_nama, "
                + "u.singkatan as unit_singkatan, is_decimal, g.nama as group_nama, "
                + "s.id_stok, s.harga_kulakan, s.stok_kulakan, s.tgl_kulakan, 0 as stok_cache, '' as tgl_exp, 0 as is_varian, 0 as id_item_unit, 0 as id_unit_varian, 0 as harga_varian, 0 as jumlah_varian, 0 as id_pemasok, '' as nama_pemasok "
                + " FROM "+ tableName +" i "
                + " LEFT JOIN (SELECT id_item, sum(stok) as stok_kulakan, max(id_stok) as id_stok, max(harga_beli) as harga_kulakan,  max(tgl_beli) as tgl_kulakan FROM toko_stok_item WHERE stok>0 GROUP BY id_item) s ON i.id_item=s.id_item "
                + " LEFT JOIN toko_unit u ON id_unit=jenis_item "
                + " LEFT JOIN toko_group_item g ON i.id_group_item=g.id_group_item "
                + " WHERE i.is_delete=0 and i.is_not_aktif != 1 and extra_item = '' "+ filter;

        // canAccessAll adds one row per toko_unit_varian entry of a stock-tracked item, with
        // is_varian 1, the variant price as harga_ori and the variant id in id_stok. Both selects
        // list i.* plus nineteen columns in the same order, which the UNION needs.
        if(AppPreferences.getInstance(context).canAccessAll()){
            lastQuery += " UNION SELECT i.*, 0 as idx, v.harga as harga_ori, u.nama as unit_nama, "
                    + "u.singkatan as unit_singkatan, is_decimal, g.nama as group_nama, "
                    + "v.id_item_unit as id_stok, 0 as harga_kulakan, 0 as stok_kulakan, '' as tgl_kulakan, 0 as stok_cache, '' as tgl_exp, 1 as is_varian, v.id_item_unit, v.id_unit as id_unit_varian, v.harga as harga_varian, v.jumlah as jumlah_varian, 0 as id_pemasok, '' as nama_pemasok "
                    + " FROM toko_unit_varian v"
                    + " JOIN "+ tableName +" i ON i.id_item=v.id_item "
                    + " LEFT JOIN toko_unit u ON u.id_unit=v.id_unit"
                    + " LEFT JOIN toko_group_item g ON i.id_group_item=g.id_group_item "
                    + " WHERE i.is_delete=0 and i.is_not_aktif != 1 and i.is_stok='1' and extra_item = '' "+ filter;
        }

        return lastQuery;
    }

    /**
     * Separate-stock list: a stock-tracked item gives one row per batch with stok>0, carrying that
     * batch's price, stock, dates and supplier name, all with idx 1. Two such batches from
     * different suppliers give two rows. A stock item with no positive batch still gives one row,
     * with null stock fields, through the LEFT JOIN.
     */
    private String buildSupplierQuery(String filter){
        /*@koneksi jika stok dan terpisah*/
        lastQuery = "SELECT i.*, 1 as idx, i.harga as harga_ori, u.nama as unit_nama, "
                + "u.singkatan as unit_singkatan, is_decimal, g.nama as group_nama, "
                + "s.id_stok, s.harga_beli as harga_kulakan, s.stok as stok_kulakan, s.tgl_beli as tgl_kulakan, s.stok as stok_cache, s.tgl_exp, "
                + "  0 as is_varian, 0 as id_item_unit, 0 as id_unit_varian, 0 as harga_varian, 0 as jumlah_varian, s.id_pemasok, p.nama as nama_pemasok "
                + " FROM "+ tableName +" i "
                + " LEFT JOIN toko_stok_item s ON i.id_item=s.id_item AND s.stok>0 "
                + " LEFT JOIN toko_pemasok p on s.id_pemasok=p.id_pemasok"
                + " LEFT JOIN toko_unit u ON u.id_unit=i.jenis_item "
                + " LEFT JOIN toko_group_item g ON i.id_group_item=g.id_group_item "
                + " WHERE i.is_delete=0 and i.is_not_aktif != 1 and extra_item = '' AND i.is_stok='1' "+ filter;

        // Joins the batch rows to the rows for items without stock tracking, where is_stok is not
        // '1' or is null; those rows carry zeros and empty strings in the stock columns.
        lastQuery +=" UNION ";

        /*@koneksi produk tanpa stok*/
        lastQuery += "SELECT i.*, 1 as idx, i.harga as harga_ori, u.nama as unit_nama, "
                + "u.singkatan as unit_singkatan, is_decimal, g.nama as group_nama, "
                + "0 as id_stok, 0 as harga_kulakan, 0 as stok_kulakan, '' as tgl_kulakan, 0 as stok_cache, '' as tgl_exp, "
                + "  0 as is_varian, 0 as id_item_unit, 0 as id_unit_varian, 0 as harga_varian, 0 as jumlah_varian, 0 as id_pemasok, '' as nama_pemasok "
                + " FROM "+ tableName +" i "
                + " LEFT JOIN toko_unit u ON u.id_unit=i.jenis_item "
                + " LEFT JOIN toko_group_item g ON i.id_group_item=g.id_group_item "
                + " WHERE i.is_delete=0 and i.is_not_aktif != 1 and extra_item = '' AND (i.is_stok != '1' OR i.is_stok is null)"+ filter;

        /*@koneksi produk varian*/
        if(AppPreferences.getInstance(context).canAccessAll()){
            // Same variant rows as in buildItemListQuery, with idx 0; in listPaged's ordering by
            // idx desc they sort after the idx 1 rows of an item with the same name.
            lastQuery += " UNION SELECT i.*, 0 as idx, v.harga as harga_ori, u.nama as unit_nama, "
                    + "u.singkatan as unit_singkatan, is_decimal, g.nama as group_nama, "
                    + "v.id_item_unit as id_stok, 0 as harga_kulakan, 0 as stok_kulakan, '' as tgl_kulakan, 0 as stok_cache, '' as tgl_exp, 1 as is_varian, v.id_item_unit, v.id_unit as id_unit_varian, v.harga as harga_varian, v.jumlah as jumlah_varian, 0 as id_pemasok, '' as nama_pemasok "
                    + " FROM toko_unit_varian v"
                    + " JOIN "+ tableName +" i ON i.id_item=v.id_item "
                    + " LEFT JOIN toko_unit u ON u.id_unit=v.id_unit"
                    + " LEFT JOIN toko_group_item g ON i.id_group_item=g.id_group_item "
                    + " WHERE i.is_delete=0 and i.is_not_aktif != 1 and i.is_stok='1' and extra_item = '' "+ filter;
        }

        return lastQuery;
    }

    /**
     * The subquery picks the newest batch with stok>0, the one with the highest id_stok. The id is
     * bound twice, first for the subquery and then for the outer WHERE, matching the order of the
     * placeholders. Any exception is swallowed, and an unknown id returns a new empty Item rather
     * than null.
     */
    public Item findByIdWithStock(String id) {
        Item data = new Item();

        try {
            lastQuery = "SELECT t.*, s.id_stok, s.stok_kulakan, s.harga_kulakan, s.tgl_kulakan, s.tgl_exp, u.nama as unit_nama, u.singkatan as unit_singkatan, is_decimal, g.nama as group_nama"
                + " FROM "+ tableName +" t "
                + " LEFT JOIN (SELECT id_stok, id_item, harga_beli as harga_kulakan, stok as stok_kulakan, tgl_beli as tgl_kulakan, tgl_exp "
                + " FROM toko_stok_item WHERE id_item=? AND stok>0 ORDER BY id_stok DESC LIMIT 1) s ON s.id_item=t.id_item "
                + " LEFT JOIN toko_unit u ON id_unit=jenis_item"
                + " LEFT JOIN toko_group_item g ON t.id_group_item=g.id_group_item"
                + " WHERE t.id_item=?";
            
            Cursor cursor = database.rawQuery(lastQuery, new String[]{String.valueOf(id), String.valueOf(id)});
            while (cursor.moveToNext()) {
                data = readItem(cursor);
            }
            cursor.close();
        }catch (Exception e){}

        return data;
    }

    /**
     * Has no try block, so an SQL error reaches the caller. An unknown id returns a new empty
     * Item, and when several rows match the loop keeps the last one read.
     */
    public Item findById(String id) {
        Item data = new Item();
        lastQuery = "SELECT t.* FROM "+ tableName +" t "
                + " WHERE t.id_item=?";
        Cursor cursor = database.rawQuery(lastQuery, new String[]{String.valueOf(id)});
        while (cursor.moveToNext()) {
            data = readItem(cursor);
        }
        cursor.close();
        return data;
    }

    /**
     * Adds the unit name, abbreviation and is_decimal through a LEFT JOIN, so an item without a
     * unit still comes back, with null unit fields.
     */
    public Item findByIdWithUnit(String id) {
        Item data = new Item();
        lastQuery = "SELECT t.*,  u.nama as unit_nama, u.singkatan as unit_singkatan, u.is_decimal "
                + " FROM "+ tableName +" t "
                + " LEFT JOIN toko_unit u ON id_unit=jenis_item "
                + " WHERE t.id_item=?";
        Cursor cursor = database.rawQuery(lastQuery, new String[]{String.valueOf(id)});
        while (cursor.moveToNext()) {
            data = readItem(cursor); //map data to object
        }
        cursor.close();
        return data;
    }

    /**
     * Lists non-deleted items of one group by name, with paging; for example limit 20 and offset
     * 40 gives the third page. Returns null on any exception, which callers must tell apart from
     * an empty list meaning no matches.
     */
    public List<Item> listByGroup(int id_group, int limit, int offset){
        lastQuery = "SELECT * FROM "+ tableName +" WHERE is_delete=0 AND id_group_item='"+ id_group +"' ";
        lastQuery += " ORDER BY nama LIMIT "+ limit +" OFFSET "+ offset;

        try {
            Cursor cursor = database.rawQuery(lastQuery, null);
            return readItems(cursor);
        }catch (Exception e){
            return null;
        }

    }

    /**
     * Uses the same s and s2 aggregates as buildItemQuery, but adds is_decimal and has no
     * is_not_aktif condition. The caller's filter goes inside the subquery's WHERE, so it must
     * begin with AND and use the alias i or unqualified columns.
     */
    public List<Item> listWithStockPaged(String filter_cari, int limit, int offset) {
        String data = " SELECT t.* FROM ("
                + " SELECT i.*, s.stok_kulakan, s2.harga_kulakan, s.tgl_kulakan, s2.tgl_exp, u.is_decimal, u.singkatan as unit_singkatan "
                + " FROM "+ tableName +" i "
                + " LEFT JOIN (SELECT id_item, sum(stok) as stok_kulakan, max(tgl_beli) as tgl_kulakan  "
                + "  FROM toko_stok_item GROUP BY id_item) s ON i.id_item=s.id_item "
                + "  "
                + " LEFT JOIN (SELECT id_item, max(harga_beli) as harga_kulakan, min(tgl_exp) as tgl_exp "
                + " FROM toko_stok_item WHERE stok>0 GROUP BY id_item) s2 ON i.id_item=s2.id_item "
                + "  "
                + " LEFT JOIN toko_unit u ON i.jenis_item=u.id_unit "
                + " WHERE i.is_delete=0 AND is_stok=1 "+ filter_cari
                + " ) t "
        ;
        // Sorting and paging apply to the outer t, after the filter.
        data += " ORDER BY t.nama ";
        data += " LIMIT "+ limit +" OFFSET "+ offset;

        Cursor cursor = database.rawQuery(data, null);
        return readItems(cursor);
    }

    /**
     * Picks the query shape from two settings. When stock is used and merged, buildItemListQuery
     * is used; when stock is used but kept separate, buildSupplierQuery is used; otherwise one
     * plain select runs, with aggregates over all batches, and the caller's filter is appended
     * after it.
     */
    public List<Item> listPaged(String filter_cari, int limit, int offset){
        // berdasarkan settingan is_stok dan ada_gabung stok
        SettingDao toko = new SettingDao(context);
        lastQuery = "SELECT t.* FROM ( ";
        // the query builders overwrite lastQuery, so the prefix is kept here
        String query = lastQuery;

        // Any value other than "1" falls through to the no-stock query. In both stock branches the
        // caller's filter is already placed inside each union half by the builder, and filter_cari
        // is reused to carry the whole union text.
        if (toko.getItemUseStock().equals("1")){
            if (toko.getItemUseStockGabung().equals("1")){
                /*@koneksi jika is_stok dan gabung*/
                filter_cari = buildItemListQuery(filter_cari);
            }else{
                /*@koneksi jika stok dan terpisah*/
                filter_cari = buildSupplierQuery(filter_cari);
            }
        }else{
            /*@koneksi jika tidak pakai stok*/
            query += "SELECT i.*, 0 as idx, i.harga as harga_ori, u.nama as unit_nama, "
                    + "u.singkatan as unit_singkatan, is_decimal, g.nama as group_nama, "
                    + "s.id_stok, s.harga_kulakan, s.stok_kulakan, s.tgl_kulakan, 0 as stok_cache, '' as tgl_exp, 0 as is_varian, 0 as id_item_unit, 0 as id_unit_varian, 0 as harga_varian, 0 as jumlah_varian, 0 as id_pemasok "
                    + " FROM "+ tableName +" i "
                    + " LEFT JOIN (SELECT id_item, sum(stok) as stok_kulakan, max(id_stok) as id_stok, max(harga_beli) as harga_kulakan,  max(tgl_beli) as tgl_kulakan FROM toko_stok_item GROUP BY id_item) s ON i.id_item=s.id_item "
                    + " LEFT JOIN toko_unit u ON id_unit=jenis_item "
                    + " LEFT JOIN toko_group_item g ON i.id_group_item=g.id_group_item "
                    + " WHERE i.is_delete=0 and i.is_not_aktif != 1 and extra_item = '' ";
        }

        // In the stock branches this joins the prefix "SELECT t.* FROM ( " to the built union; in
        // the no-stock branch it joins the plain select to the caller's filter.
        lastQuery = query + filter_cari;

        lastQuery += " ) t ";
        // Orders by name, then idx 1 rows before idx 0 rows of the same name, then lower id_stok
        // first, so in separate-stock mode an item's older batches come before newer ones.
        lastQuery += " ORDER BY t.nama asc, t.idx desc, t.id_stok asc limit "+ limit +" offset "+ offset;
        Cursor cursor = database.rawQuery(lastQuery, null);
        return readItems(cursor);
    }

    /**
     * Formats getStockValue as currency through LocaleFormatter.
     */
    public String getStockValueText(){
        return new LocaleFormatter(context).formatCurrency(getStockValue());
    }
    /**
     * Unlike buildItemQuery, the keyword filter here matches the item name only, not barcode or
     * code.
     */
    public double getStockValue() {
        String filter_cari = "";
        try {
            if(!AppPreferences.getInstance(context).getStockFilter("keyword").equals("")){
                String key = AppPreferences.getInstance(context).getStockFilter("keyword").replace("'", "''");
                filter_cari = " AND (lower(i.nama) like '%"+key.toLowerCase()+"%') ";
            }
            if(!AppPreferences.getInstance(context).getStockFilter("group").equals("")){
                filter_cari += " AND i.id_group_item = '"+ AppPreferences.getInstance(context).getStockFilter("group").replace("'", "''") +"' ";
            }
        } catch (Exception e){}

        String val = "";
        try {
            // Values stock at the item's selling price harga, summed over every batch of
            // non-deleted stock-tracked items: batches of 3 and 2 for an item priced 1000 give
            // 5000. No is_not_aktif condition is applied. Any exception returns 0.
            lastQuery = "select sum(s.stok * i.harga) from toko_stok_item s "
                + " join toko_item i on i.id_item=s.id_item"
                + " where i.is_delete=0 and i.is_stok=1 "+ filter_cari;
            
            val = this.queryFirstString(lastQuery);
            return NumberUtils.parseDoubleSafe(val);
        } catch (Exception e) {
            return 0;
        }
    }

    public String getPurchaseValueText(){
        return new LocaleFormatter(context).formatCurrency(getPurchaseValue());
    }
    /**
     * Same filters as getStockValue.
     */
    public double getPurchaseValue() {
        String filter_cari = "";
        try {
            if(!AppPreferences.getInstance(context).getStockFilter("keyword").equals("")){
                String key = AppPreferences.getInstance(context).getStockFilter("keyword").replace("'", "''");
                filter_cari = " AND (lower(i.nama) like '%"+key.toLowerCase()+"%') ";
            }
            if(!AppPreferences.getInstance(context).getStockFilter("group").equals("")){
                filter_cari += " AND i.id_group_item = '"+ AppPreferences.getInstance(context).getStockFilter("group").replace("'", "''") +"' ";
            }
        } catch (Exception e){}

        String val = "";
        try {
            // Values stock at each batch's own purchase price: 3 at 700 plus 2 at 800 gives 3700.
            // Any exception returns 0.
            lastQuery = "select sum(s.stok * s.harga_beli) from toko_stok_item s "
                + " join toko_item i on i.id_item=s.id_item "
                + " where i.is_delete=0 and i.is_stok=1 "+ filter_cari;
            
            val = this.queryFirstString(lastQuery);
            return NumberUtils.parseDoubleSafe(val);
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Sums stock per unit abbreviation and joins the totals into one line of text. A separator of
     * "|" puts "  |  " between entries, and any other value puts a newline between them.
     */
    public String getStockSummary(String sepetator) {
        String filter_cari = "";
        try {
            if(!AppPreferences.getInstance(context).getStockFilter("keyword").equals("")){
                String key = AppPreferences.getInstance(context).getStockFilter("keyword").replace("'", "''");
                filter_cari = " AND (lower(i.nama) like '%"+key.toLowerCase()+"%') ";
            }
            if(!AppPreferences.getInstance(context).getStockFilter("group").equals("")){
                filter_cari += " AND i.id_group_item = '"+ AppPreferences.getInstance(context).getStockFilter("group").replace("'", "''") +"' ";
            }
        } catch (Exception e){}

        String data = "";
        try {
            /*@koneksi tampilkan stok toko*/
            LocaleFormatter loc = new LocaleFormatter(context);
            // Grouping by u.singkatan merges units that share an abbreviation, and all items
            // without a unit form one group whose abbreviation is null.
            lastQuery = "select u.singkatan, sum(s.stok) from toko_stok_item s "
                + " join toko_item i on i.id_item=s.id_item"
                + " left join toko_unit u on i.jenis_item=u.id_unit "
                + " where i.is_delete=0 and i.is_stok=1 "+ filter_cari
                + " group by u.singkatan"
            ;
            Cursor cursor = database.rawQuery(lastQuery, null);
            // i counts the entries already written, so separators go only between entries and
            // never before the first one.
            int i = 0;
            while (cursor.moveToNext()) {
                double val = cursor.getDouble(1);
                String singkatan = cursor.getString(0);
                // A null abbreviation becomes empty, so such an entry is the number followed by a
                // space.
                singkatan = (singkatan == null) ? "" : singkatan;

                if (i>0){
                    if(sepetator.equals("|")){
                        data += "  |  ";
                    }else{
                        data += "\n"; /*dalam bentuk baris baru*/
                    }
                }

                // val % 1 == 0 tests for a whole number: 12.0 goes through formatInteger, while
                // 2.5 is rounded to three decimals and then formatted with formatDecimalAdaptive.
                if(val % 1 == 0){
                    data += loc.formatInteger(val) + " " + singkatan;
                }
                else {
                    data += loc.formatDecimalAdaptive(NumberUtils.parseDoubleSafe(NumberUtils.roundToString(val, 3)), 3) + " " + singkatan;
                }
                i++;
            }
            cursor.close();
        } catch (Exception e) {}
        // On an exception the text built so far is returned.
        return data;
    }
    
    /**
     * Inserts a new item with stok set to "0" and c set to the current time in seconds. Returns
     * false when insert reports -1 or an SQLException is thrown. The logged primary key comes from
     * maxId() called right after the insert, not from the row id that insert returns.
     */
    public boolean insertItem(Item item){
        try {
            ContentValues values = new ContentValues();
            values.put("nama", item.getNama());
            values.put("kode", item.getKode());
            values.put("barcode", item.getBarcode());
            values.put("harga", item.getHarga());
            values.put("harga_dasar", item.getHarga_dasar());
            values.put("jumlah_num", item.getJumlah_num());
            values.put("harga_jual_num", item.getHarga_jual_num());
            values.put("is_use_num", item.getIs_use_num());
            values.put("stok", "0");
            values.put("jenis_item", item.getJenis_item());
            values.put("id_group_item", item.getId_group_item());
            values.put("extra_item", item.getExtra_item());
            values.put("diskon", item.getDiskon());
            values.put("keterangan", item.getKeterangan());
            values.put("jenis_diskon", item.getJenis_diskon());
            values.put("is_allow_change_price", item.getIs_allow_change_price());
            values.put("is_stok", item.getIs_stok());
            values.put("is_fixed_profit", item.getIs_fixed_profit());
            values.put("fixed_profit", item.getFixed_profit());
            values.put("use_poin", item.getUse_poin());
            values.put("c", DateRanges.nowSeconds());

            if (database.insert(tableName, null, values) == -1) {
                return false;
            }
            
            // Activity log
            TableChangeLog tlog = new TableChangeLog();
            tlog.setPkTable(maxId());
            tlog.setTableName(tableName);
            tlog.setDescription("new product: "+ item.getNama());
            logActivity(tlog);

            return true;
        } catch (SQLException e) {
            return false;
        }
    }
    
    /**
     * Find item ID by product name
     * 
     * @param nama Product name
     * @return Item ID if found, 0 if not found
     */
    public int findIdByName(String nama) {
        // Matches the trimmed, lower-cased name exactly against lower(nama), so " Kopi " matches a
        // stored "kopi" but not a stored " kopi", because only the argument is trimmed. Deleted
        // items are not excluded, and nama must not be null. Returns 0 when no row matches.
        String query = "SELECT id_item FROM "+ tableName 
                      +" WHERE lower(nama) = '"+ nama.toLowerCase().trim().replace("'", "''") 
                      +"' LIMIT 1  ";
        Cursor cursor = database.rawQuery(query, null);
        int hasil = 0;
        while (cursor.moveToNext()) {
            hasil = cursor.getInt(0);
        }
        cursor.close();
        return hasil;
    }
    
    /**
     * update item
     */
    public boolean updateItem(Item item) {
        // Writes every editable column, including is_not_aktif and is_delete, and writes stok as
        // "0" as insertItem does. The number of rows updated is not checked, so true is returned
        // even when no row has that id. Only SQLiteException is caught, and the change log is
        // written after the update.
        try {
            ContentValues values = new ContentValues();
            values.put("nama", item.getNama());
            values.put("kode", item.getKode());
            values.put("barcode", item.getBarcode());
            values.put("harga", item.getHarga());
            values.put("harga_dasar", item.getHarga_dasar());
            values.put("jumlah_num", item.getJumlah_num());
            values.put("harga_jual_num", item.getHarga_jual_num());
            values.put("is_use_num", item.getIs_use_num());
            values.put("stok", "0");
            values.put("jenis_item", item.getJenis_item());
            values.put("id_group_item", item.getId_group_item());
            values.put("extra_item", item.getExtra_item());
            values.put("diskon", item.getDiskon());
            values.put("keterangan", item.getKeterangan());
            values.put("jenis_diskon", item.getJenis_diskon());
            values.put("is_allow_change_price", item.getIs_allow_change_price());
            values.put("is_stok", item.getIs_stok());
            values.put("is_fixed_profit", item.getIs_fixed_profit());
            values.put("fixed_profit", item.getFixed_profit());
            values.put("use_poin", item.getUse_poin());
            values.put("is_not_aktif", item.getIs_not_aktif());
            values.put("is_delete", item.getIs_delete());
            // ns is set to 1 and lu to the current time in seconds, as updateItemGroup,
            // updatePrice and updateOtherPrice also do; updateBasePrice and setStockEnabled set
            // neither.
            values.put("ns", 1);
            values.put("lu", DateRanges.nowSeconds());

            String id_item = item.getId_item();
            // The id is concatenated into the WHERE clause as it stands, unquoted, so it must be
            // the plain numeric id.
            database.update(tableName, values, idColumn +" = "+ id_item, null);
            
            //logging
            TableChangeLog tlog = new TableChangeLog();
            tlog.setPkTable(item.getId_item());
            tlog.setTableName(tableName);
            tlog.setDescription("update product: "+ item.getNama());
            logActivity(tlog);
            
            return true;
        } catch (SQLiteException e) {
            Log.e("query error", e.getMessage());
            return false;
        }
    }
    
    /**
     * Changes only the group, together with ns and lu, and writes no change log.
     */
    public boolean updateItemGroup(Item item) {
        try {
            ContentValues values = new ContentValues();
            values.put("id_group_item", item.getId_group_item());
            values.put("ns", 1);
            values.put("lu", DateRanges.nowSeconds());

            String id_item = item.getId_item();
            database.update(tableName, values, idColumn +" = "+ id_item, null);

            return true;
        } catch (SQLiteException e) {
            Log.e("query error", e.getMessage());
            return false;
        }
    }

    /**
     * Changes only harga_dasar, without ns, lu or a log entry; on an SQLiteException it shows the
     * message in a long Toast and logs it.
     */
    public boolean updateBasePrice(Item item){
        try {
            ContentValues values = new ContentValues();
            values.put("harga_dasar", item.getHarga_dasar());

            String id_item = item.getId_item();
            database.update(tableName, values, idColumn +" = "+ id_item, null);

            return true;
        } catch (SQLiteException e) {
            Toast.makeText(context, e.getMessage(), Toast.LENGTH_LONG).show();
            Log.e("query error", e.getMessage());
            return false;
        }
    }

    /**
     * Changes only the selling price harga, with ns and lu, and writes no change log.
     */
    public boolean updatePrice(Item item) {
        try {
            ContentValues values = new ContentValues();
            values.put("harga", item.getHarga());
            values.put("ns", 1);
            values.put("lu", DateRanges.nowSeconds());

            String id_item = item.getId_item();
            database.update(tableName, values, idColumn +" = "+ id_item, null);

            return true;
        } catch (SQLiteException e) {
            Log.e("query error", e.getMessage());
            return false;
        }
    }

    /**
     * Changes only harga_lain, with ns and lu, and records the change in the activity log.
     */
    public boolean updateOtherPrice(Item item) {
        try {
            ContentValues values = new ContentValues();
            values.put("harga_lain", item.getHarga_lain());
            values.put("ns", 1);
            values.put("lu", DateRanges.nowSeconds());

            String id_item = item.getId_item();
            database.update(tableName, values, idColumn +" = "+ id_item, null);

            //activity log
            TableChangeLog tlog = new TableChangeLog();
            tlog.setPkTable(item.getId_item());
            tlog.setTableName(tableName);
            tlog.setDescription("update other price: "+ item.getNama());
            logActivity(tlog);

            return true;
        } catch (SQLiteException e) {
            Log.e("query error", e.getMessage());
            return false;
        }
    }

    /**
     * Stores the flag as the text "1" or "0", which the queries above compare both as 1 and as
     * '1'.
     */
    public boolean setStockEnabled(Item item, boolean status_stock) {
        try {
            ContentValues values = new ContentValues();

            values.put("is_stok", (status_stock) ? "1" : "0");

            String id_item = item.getId_item();
            database.update(tableName, values, idColumn +" = "+ id_item, null);

            return true;
        } catch (SQLiteException e) {
            Log.e("query error", e.getMessage());
            return false;
        }
    }
    
    /**
     * Get list of items with details (stock, varian, material).
     * If the filtered query fails, it is retried without the filter.
     */
    public List<Item> listWithDetails(String filter_cari, int limit, int offset){
        // Lists non-deleted, non-extra items with unit, group, stock totals from positive batches
        // only, and per-item counts of variants and materials. The variant count is returned under
        // the name id_item_unit and is null for an item with no variants.
        try {
            lastQuery = "SELECT i.*, i.harga as harga_ori, u.nama as unit_nama, u.singkatan as unit_singkatan, is_decimal, g.nama as group_nama, s.stok_kulakan, s.harga_kulakan, v.num as id_item_unit, mat.num as num_material "
                    + " FROM "+ tableName +" i "
                    + " LEFT JOIN toko_unit u ON id_unit=jenis_item "
                    + " LEFT JOIN (SELECT id_item, count(*) as num FROM toko_unit_varian GROUP BY id_item) v ON i.id_item=v.id_item"
                    + " LEFT JOIN toko_group_item g ON i.id_group_item=g.id_group_item "
                    + " LEFT JOIN (SELECT id_item, sum(stok) as stok_kulakan, max(harga_beli) as harga_kulakan "
                    + " FROM toko_stok_item WHERE stok>0 GROUP BY id_item) s ON i.id_item=s.id_item "
                    + " LEFT JOIN (SELECT id_item, count(*) as num FROM toko_item_material GROUP BY id_item) mat ON i.id_item=mat.id_item "
                    + " ";
            // The caller's filter is appended to the WHERE before ORDER BY, so it must begin with
            // AND.
            lastQuery += "WHERE i.is_delete=0 and extra_item = '' "+ filter_cari;
            lastQuery += " ORDER BY i.nama limit "+ limit +" offset "+ offset;
            
            Cursor cursor = database.rawQuery(lastQuery, null);

            return readItems(cursor);

        }catch (Exception e){
            // When the filtered query throws, the same query runs again without the filter, at the
            // same limit and offset; if that also fails, null is returned.
            try {
                lastQuery = "SELECT i.*, i.harga as harga_ori, u.nama as unit_nama, u.singkatan as unit_singkatan, is_decimal, g.nama as group_nama, s.stok_kulakan, s.harga_kulakan, v.num as id_item_unit, mat.num as num_material "
                    + " FROM "+ tableName +" i "
                    + " LEFT JOIN toko_unit u ON id_unit=jenis_item "
                    + " LEFT JOIN (SELECT id_item, count(*) as num FROM toko_unit_varian GROUP BY id_item) v ON i.id_item=v.id_item"
                    + " LEFT JOIN toko_group_item g ON i.id_group_item=g.id_group_item "
                    + " LEFT JOIN (SELECT id_item, sum(stok) as stok_kulakan, max(harga_beli) as harga_kulakan "
                    + " FROM toko_stok_item WHERE stok>0 GROUP BY id_item) s ON i.id_item=s.id_item "
                    + " LEFT JOIN (SELECT id_item, count(*) as num FROM toko_item_material GROUP BY id_item) mat ON i.id_item=mat.id_item "
                    + " ";
                lastQuery += "WHERE i.is_delete=0 and extra_item = '' ";
                lastQuery += " ORDER BY i.nama limit "+ limit +" offset "+ offset;

                Cursor cursor = database.rawQuery(lastQuery, null);
                return readItems(cursor);
            }catch (Exception err){
                return null;
            }
        }

    }

    /**
     * Lists both stock-tracked and untracked items through buildItemQuery(true). Only "nama",
     * "stok" and "tgl_exp" add an ORDER BY; any other value leaves the row order to SQLite, and a
     * null sort throws.
     */
    public List<Item> listSortedWithStock(String sort, int limit, int offset) {
        String data = buildItemQuery(true);

        if(sort.equals("nama"))
            data += " ORDER BY t.nama ";
        else if(sort.equals("stok"))
            data += " ORDER BY t.stok_kulakan ";
        else if(sort.equals("tgl_exp"))
            data += " ORDER BY t.tgl_exp ";

        data += " LIMIT "+ limit +" OFFSET "+ offset;

        Cursor cursor = database.rawQuery(data, null);
        return readItems(cursor);
    }

    /**
     * The caller's filter is appended after is_delete=0 and must begin with AND. On any exception
     * the exception text is shown in a short Toast and null is returned.
     */
    public List<Item> listFiltered(String filter_cari, int limit, int offset) {
        try {
            String data = " SELECT t.* FROM "+ tableName +" t "
            + " WHERE t.is_delete=0 "+ filter_cari;

            data += " ORDER BY t.nama ";
            data += " LIMIT "+ limit +" OFFSET "+ offset;
        
            Cursor cursor = database.rawQuery(data, null);
            return readItems(cursor);
        }catch (Exception e){
            Toast.makeText(context, e.toString(), Toast.LENGTH_SHORT).show();
            return null;
        }
    }

    /**
     * Combines stock-tracked items, with aggregates and no is_not_aktif check, with active
     * untracked items, which get zero stock. Both halves yield i.* plus six columns in the same
     * order.
     */
    public List<Item> listAllPaged(String filter_cari, int limit, int offset) {
        String data = " SELECT t.* FROM ("
            + " SELECT i.*, s.stok_kulakan, s2.harga_kulakan, s.tgl_kulakan, s2.tgl_exp, u.is_decimal, u.singkatan as unit_singkatan "
            + " FROM "+ tableName +" i "
            + " LEFT JOIN (SELECT id_item, sum(stok) as stok_kulakan, max(tgl_beli) as tgl_kulakan  "
            + " FROM toko_stok_item GROUP BY id_item) s ON i.id_item=s.id_item "
            + "  "
            + " LEFT JOIN (SELECT id_item, max(harga_beli) as harga_kulakan, min(tgl_exp) as tgl_exp "
            + " FROM toko_stok_item WHERE stok>0 GROUP BY id_item) s2 ON i.id_item=s2.id_item "
            + "  "
            + " LEFT JOIN toko_unit u ON i.jenis_item=u.id_unit "
            + " WHERE i.is_delete=0 AND is_stok=1 ";

        data += " UNION ";

        data += "SELECT i.*, 0 as stok_kulakan, 0 as harga_kulakan, '' as tgl_kulakan, '' as tgl_exp, u.is_decimal, u.singkatan as unit_singkatan "
            + " FROM "+ tableName +" i "
            + " LEFT JOIN toko_unit u ON u.id_unit=i.jenis_item "
            + " LEFT JOIN toko_group_item g ON i.id_group_item=g.id_group_item "
            + " WHERE i.is_delete=0 and i.is_not_aktif != 1 and extra_item = '' AND (i.is_stok != '1' OR i.is_stok is null)"
            ;

        data += " ) t ";
        // The caller's filter applies to the combined rows of t, so it must name columns as t. or
        // unqualified. WHERE 1=1 lets the filter begin with AND.
        data += " WHERE 1=1 " + filter_cari;

        data += " ORDER BY t.nama ";
        data += " LIMIT "+ limit +" OFFSET "+ offset;

        Cursor cursor = database.rawQuery(data, null);
        return readItems(cursor);
    }

    /**
     * Returns every non-deleted, non-extra item with no paging. Stock totals include batches with
     * zero stock, and the ordering by group id then name keeps the items of a group together.
     */
    public List<Item> listAllWithStock(){
        lastQuery = "SELECT i.*, i.harga as harga_ori, u.nama as unit_nama, u.singkatan as unit_singkatan, is_decimal, g.nama as group_nama, s.stok_kulakan, s.harga_kulakan "
                + " FROM "+ tableName +" i "
                + " LEFT JOIN toko_unit u ON id_unit=jenis_item "
                + " LEFT JOIN toko_group_item g ON i.id_group_item=g.id_group_item "
                + " LEFT JOIN (SELECT id_item, sum(stok) as stok_kulakan, max(harga_beli) as harga_kulakan "
                + " FROM toko_stok_item GROUP BY id_item) s ON i.id_item=s.id_item "
        ;

        lastQuery += "WHERE i.is_delete=0 and extra_item = '' ";

        lastQuery += " ORDER BY g.id_group_item, i.nama ";
        Cursor cursor = database.rawQuery(lastQuery, null);
        
        return readItems(cursor);
    }

    /**
     * Lists stock-tracked items only, through buildItemQuery(false). The direction passes through
     * sortDirection first, so only asc or desc can be appended after the sort column.
     */
    public List<Item> listSortedNoStock(String sort, String order, int limit, int offset) {
        /*@koneksi tampilkan stok toko*/
        String data = buildItemQuery(false);
        order = sortDirection(order);

        if(sort.equals("nama"))
            data += " ORDER BY t.nama " + order;
        else if(sort.equals("stok"))
            data += " ORDER BY t.stok_kulakan " + order;
        else if(sort.equals("tgl_exp"))
            data += " ORDER BY t.tgl_exp " + order;

        data += " LIMIT "+ limit +" OFFSET "+ offset;

        Cursor cursor = database.rawQuery(data, null);

        return readItems(cursor);
    }

    /**
     * Returns the trimmed word as typed, so " Desc" gives "Desc"; null or any other text gives "",
     * which leaves SQLite's default ascending order.
     */
    private String sortDirection(String order){
        if(order == null) return "";
        String o = order.trim();
        if(o.equalsIgnoreCase("asc") || o.equalsIgnoreCase("desc")) return o;
        return "";
    }

    /**
     * Counts non-deleted items, inactive ones included; count(*) always returns one row, so 0 is
     * kept only if the cursor is empty.
     */
    public int countActive2(){
        String query = "SELECT count(*) from "+ tableName +" WHERE is_delete=0";

        Cursor cursor = database.rawQuery(query, null);
        int count = 0;
        while (cursor.moveToNext()) {
            count = cursor.getInt(0);
        }
        cursor.close();
        return count;
    }

    /**
     * Exact barcode match through a bound parameter, with deleted items included; when several
     * items share a barcode, the loop keeps the last row read.
     */
    public Item findByBarcode(String id) {
        Item data = new Item();
        lastQuery = "SELECT t.* FROM "+ tableName +" t "
        + " WHERE t.barcode=?";

        Cursor cursor = database.rawQuery(lastQuery, new String[]{String.valueOf(id)});
        while (cursor.moveToNext()) {
            data = readItem(cursor);
        }
        cursor.close();
        return data;
    }

    /**
     * Returns total stock and latest purchase date over all batches, plus the highest price and
     * earliest expiry among batches with stok>0. Unit and group details come from LEFT JOINs. Any
     * exception is swallowed, and the Item built up to that point is returned.
     */
    public Item findByIdWithStockInfo(String id) {
        Item data = new Item();

        try {
            lastQuery = "SELECT t.*, s.stok_kulakan, s2.harga_kulakan, s.tgl_kulakan, s2.tgl_exp, u.nama as unit_nama, u.singkatan as unit_singkatan, is_decimal, g.nama as group_nama "
                + " FROM "+ tableName +" t "
                + " LEFT JOIN (SELECT id_item, sum(stok) as stok_kulakan, max(tgl_beli) as tgl_kulakan  "
                + " FROM toko_stok_item GROUP BY id_item) s ON s.id_item=t.id_item "
                + "  "
                + " LEFT JOIN (SELECT id_item, max(harga_beli) as harga_kulakan, min(tgl_exp) as tgl_exp "
                + " FROM toko_stok_item WHERE stok>0 GROUP BY id_item) s2 ON s2.id_item=t.id_item "
                + " LEFT JOIN toko_unit u ON id_unit=jenis_item "
                + " LEFT JOIN toko_group_item g ON t.id_group_item=g.id_group_item "
                + " WHERE t.id_item=?";

            Cursor cursor = database.rawQuery(lastQuery, new String[]{String.valueOf(id)});
            while (cursor.moveToNext()) {
                data = readItem(cursor);
            }
            cursor.close();

            /*@koneksi get max id stok*/
            lastQuery = "SELECT max(id_stok) FROM toko_stok_item WHERE id_item=?";
            Cursor cursor_stok = database.rawQuery(lastQuery, new String[]{String.valueOf(id)});
            String max_id = "0";
            while (cursor_stok.moveToNext()) {
                max_id = cursor_stok.getString(0);
            }
            cursor_stok.close();
            data.setId_stok(max_id);

        }catch (Exception e){}

        return data;
    }

    /**
     * Mirrors findByIdWithStock, but the ascending ORDER BY picks the oldest batch with stok>0,
     * the one with the lowest id_stok; the id is bound twice, for the subquery and then for the
     * outer WHERE.
     */
    public Item findByIdFirstStock(String id) {
        Item data = new Item();

        try {
            lastQuery = "SELECT t.*, s.id_stok, s.stok_kulakan, s.harga_kulakan, s.tgl_kulakan, s.tgl_exp, u.nama as unit_nama, u.singkatan as unit_singkatan, is_decimal, g.nama as group_nama"
                + " FROM "+ tableName +" t "
                + " LEFT JOIN (SELECT id_stok, id_item, harga_beli as harga_kulakan, stok as stok_kulakan, tgl_beli as tgl_kulakan, tgl_exp "
                + " FROM toko_stok_item WHERE id_item=? AND stok>0 ORDER BY id_stok LIMIT 1) s ON s.id_item=t.id_item "
                + " LEFT JOIN toko_unit u ON id_unit=jenis_item "
                + " LEFT JOIN toko_group_item g ON t.id_group_item=g.id_group_item "
                + " WHERE t.id_item=?";

            Cursor cursor = database.rawQuery(lastQuery, new String[]{String.valueOf(id), String.valueOf(id)});
            while (cursor.moveToNext()) {
                data = readItem(cursor);
            }
            cursor.close();

        }catch (Exception e){}

        return data;
    }

}
