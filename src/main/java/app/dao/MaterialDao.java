/*
 * Reads and writes material records in the SQLite table toko_material, joining purchase batches
 * from toko_stok_material and units from toko_unit. Query methods build raw SQL strings, keep the
 * latest text in lastQuery, run them on the inherited database and turn rows into Material objects
 * through cursorToMaterial. The list, total and summary methods share buildKeywordFilter, so they
 * all narrow results by the same saved stock keyword preference. Insert and update write through
 * ContentValues and then record a TableChangeLog entry through logActivity.
 */
package app.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteException;

import app.prefs.AppPreferences;
import app.util.DateRanges;
import app.util.LocaleFormatter;
import app.util.NumberUtils;

import com.galdanix.griyopos.model.Material;
import com.galdanix.griyopos.model.TableChangeLog;

import java.util.ArrayList;
import java.util.List;

public class MaterialDao extends BaseDao {
    /**
     * Holds the SQL text of the most recent query built by most read methods; listSorted,
     * insertMaterial and updateMaterial leave it unchanged.
     */
    String lastQuery;

    public MaterialDao(Context context) {
        super(context);
        this.tableName = "toko_material";
        this.idColumn = "id_material";
    }

    /**
     * Consumes the cursor to its end and closes it, so callers must not touch the cursor
     * afterwards; an empty cursor gives an empty list.
     */
    private List<Material> cursorToList(Cursor cursor) {
        List<Material> materials = new ArrayList<>();

        while (cursor.moveToNext()) {
            materials.add(this.cursorToMaterial(cursor));
        }

        cursor.close();
        return materials;
    }

    /**
     * Every column is passed as a string keyed by its result name, so aliased columns such as
     * unit_singkatan or stok_kulakan reach the Material only under those alias names.
     */
    private Material cursorToMaterial(Cursor cursor) {
        Material material = new Material();

        for(int i = 0; i < cursor.getColumnCount(); ++i) {
            material.setByKey(cursor.getColumnName(i), cursor.getString(i));
        }

        return material;
    }

    /**
     * Returns an empty string when the keyword preference is empty or reading it throws, so
     * callers can always append the result to a WHERE clause that already has a condition. Single
     * quotes are doubled, so ta'u becomes ta''u inside the literal, and both sides are lowercased
     * for matching.
     */
    private String buildKeywordFilter() {
        String keywordFilter = "";

        try {
            if (!AppPreferences.getInstance(context).getStockFilter("keyword").contentEquals("")) {
                keywordFilter = " AND (lower(i.nama) like '%" +
                        AppPreferences.getInstance(context).getStockFilter("keyword").
                                replace("'", "''").toLowerCase() + "%') ";
            }
        } catch (Exception ignored) {
        }

        return keywordFilter;
    }

    /**
     * The two stock subqueries differ on purpose: s totals every batch and takes the latest
     * purchase date, while s2 looks only at batches with stock above zero for the highest price
     * and earliest expiry. The LEFT JOINs keep materials that have no batches or no unit, with
     * nulls in those columns. No ORDER BY is added here, so listSorted appends one.
     */
    private String buildBaseSelect() {
        String keywordFilter = buildKeywordFilter();

        String selectQ = "SELECT i.*, s.stok_kulakan, s2.harga_kulakan, s.tgl_kulakan, s2.tgl_exp, u.singkatan as unit_singkatan " +
                " FROM " + this.tableName + " i " +
                " LEFT JOIN (SELECT id_material, sum(stok) as stok_kulakan, max(tgl_beli) as tgl_kulakan " +
                "  FROM toko_stok_material GROUP BY id_material) s ON i.id_material=s.id_material  " +
                " LEFT JOIN (SELECT id_material, max(harga_beli) as harga_kulakan, min(tgl_exp) as tgl_exp " +
                "  FROM toko_stok_material WHERE stok>0 GROUP BY id_material) s2 ON i.id_material=s2.id_material  " +
                " LEFT JOIN toko_unit u ON i.id_unit=u.id_unit" +
                " WHERE i.is_delete=0 " + keywordFilter;
        return selectQ;
    }

    /**
     * Overwrites name, unit and stock of the row whose id matches, sets ns to 1 and lu to the
     * current time in seconds, then logs the change; only SQLiteException is caught and turned
     * into false.
     */
    public boolean updateMaterial(Material material) {
        try {
            ContentValues Values = new ContentValues();
            Values.put("nama", material.getName());
            Values.put("id_unit", material.getUnitId());
            Values.put("stok", material.getStock());
            Values.put("ns", 1);
            Values.put("lu", DateRanges.nowSeconds());
            this.database.update(this.tableName, Values, this.idColumn + " = " + material.getMaterialId(), (String[])null);

            // insert change log
            TableChangeLog tcl = new TableChangeLog();
            tcl.setPkTable(material.getMaterialId());
            tcl.setTableName(this.tableName);
            tcl.setDescription("update material: " + material.getName());
            this.logActivity(tcl);
            return true;
        } catch (SQLiteException e) {
            return false;
        }
    }

    /**
     * Pages through names containing the keyword, sorted by name; for example limit 20 with offset
     * 40 returns rows 41 to 60. Both grup and nama_unit come from the unit name, stock counts only
     * positive batches, and the saved keyword preference is not applied here.
     */
    public List<Material> searchPaged(String keyword, int limit, int offset) {
        String escapedKeyword = keyword.replace("'", "''");
        String query = "SELECT t.*, b.nama as grup, b.nama as nama_unit, b.singkatan as unit_singkatan, s.stok_kulakan, s.harga_kulakan FROM " + this.tableName + " t  LEFT JOIN toko_unit b on t.id_unit=b.id_unit  LEFT JOIN (SELECT id_material, sum(stok) as stok_kulakan, max(harga_beli) as harga_kulakan FROM toko_stok_material where stok>0 GROUP BY id_material) s ON t.id_material=s.id_material  WHERE t.is_delete=0 AND t.nama LIKE '%" + escapedKeyword + "%'  ORDER BY t.nama limit " + limit + " offset " + offset;
        this.lastQuery = query;
        Cursor cursor = this.database.rawQuery(query, (String[]) null);
        List<Material> materialList = this.cursorToList(cursor);
        return materialList;
    }

    /**
     * Unknown sortType values add no ORDER BY, leaving the row order to SQLite; sortMethod is
     * appended as given, so it is expected to be ASC or DESC.
     */
    public List<Material> listSorted(String sortType, String sortMethod) {
        String query = this.buildBaseSelect();

        if (sortType.equals("nama")) {
            query = query + " ORDER BY i.nama " + sortMethod;
        } else if (sortType.equals("stok")) {
            query = query + " ORDER BY s.stok_kulakan " + sortMethod;
        } else if (sortType.equals("tgl_exp")) {
            query = query + " ORDER BY s2.tgl_exp " + sortMethod;
        }

        Cursor cursor = this.database.rawQuery(query, (String[]) null);
        List<Material> materialList = this.cursorToList(cursor);
        return materialList;
    }

    /**
     * Runs two queries: the first loads the material with its positive stock total and unit, and
     * the second adds the highest batch id and highest purchase price among batches that still
     * have stock. When no row matches the id, an empty Material is returned with those fields set.
     */
    public Material findById(String id) {
        Material result = new Material();
        String query = "SELECT t.*, s.stok_kulakan, u.nama as unit_nama, u.singkatan as unit_singkatan " +
                " FROM " + this.tableName + " t " +
                " LEFT JOIN (SELECT id_material, sum(stok) as stok_kulakan " +
                "FROM toko_stok_material where stok>0 GROUP BY id_material) s " +
                " ON s.id_material=t.id_material " +
                " LEFT JOIN toko_unit u ON t.id_unit=u.id_unit " +
                " WHERE t.id_material='" + id + "'";
        this.lastQuery = query;

        Cursor cursor = this.database.rawQuery(query, (String[]) null);

        // The loop body is empty; the update step assigns after each successful move, so the last
        // matching row wins.
        for(; cursor.moveToNext(); result = this.cursorToMaterial(cursor)) {
        }

        cursor.close();

        // An aggregate without GROUP BY always yields exactly one row, so when no batch has stock,
        // both values arrive as null and replace the "0" default.
        String query2 = "SELECT max(id_stok), max(harga_beli) FROM toko_stok_material WHERE stok>0 and id_material=" + id;
        this.lastQuery = query2;
        Cursor cursor2 = this.database.rawQuery(query2, (String[]) null);
        String stockId = "0";

        while(cursor2.moveToNext()) {
            stockId = cursor2.getString(0);
            result.setPrice(cursor2.getString(1));
        }

        cursor2.close();
        result.setStockId(stockId);
        return result;
    }

    /**
     * Picks the row with the highest id, including rows marked deleted; an empty table gives a
     * blank Material.
     */
    public Material findLast() {
        Material material = new Material();
        String query = "SELECT * FROM " + this.tableName + " ORDER BY " + this.idColumn + " DESC LIMIT 1";
        this.lastQuery = query;
        Cursor cursor = this.database.rawQuery(query, (String[])null);

        while(cursor.moveToNext()) {
            material = cursorToMaterial(cursor);
        }

        cursor.close();
        return material;
    }

    /**
     * Joins names into one line, for example Flour with quantity 2 in kg and Sugar with quantity 0
     * give "Flour 2kg, Sugar". The quantity is compared as text, so only the exact string "0"
     * hides it; no rows give an empty string.
     */
    public String getMaterialsForItem(String itemId) {
        String materials = "";
        String query = "SELECT t.*, u.nama as unit_nama, u.singkatan as unit_singkatan, im.jumlah_material "
                + " FROM toko_material t JOIN toko_item_material im ON t.id_material=im.id_material "
                + " LEFT JOIN toko_unit u ON t.id_unit=u.id_unit "
                + " WHERE im.id_item='" + itemId + "'";
        this.lastQuery = query;

        int i = 0;
        Cursor cursor = this.database.rawQuery(query, (String[])null);

        while(cursor.moveToNext()) {
            Material material = cursorToMaterial(cursor);

            if (i > 0) {
                materials = materials + ", ";
            }

            materials = materials + material.getName();
            if (!material.getMaterialQuantity().equals("0")) {
                materials = materials + " " + material.getMaterialQuantity() + material.getUnitAbbreviation();
            }

            i += 1;
        }

        cursor.close();
        return materials;
    }

    /**
     * Formats the result of calculateStockValue as currency for the current locale.
     */
    public String getFormattedStockValue() {
        LocaleFormatter formatter = new LocaleFormatter(context);
        return formatter.formatCurrency(calculateStockValue());
    }

    /**
     * Values each batch as stock times purchase price for non-deleted materials matching the
     * keyword, for example 10 at 500 plus 4 at 250 gives 6000. Any exception makes the result 0.0.
     */
    public double calculateStockValue() {
        try {
            String query = "select sum(s.stok * s.harga_beli) from toko_stok_material s "
                    + " join toko_material i on i.id_material=s.id_material"
                    + " where i.is_delete=0 " + this.buildKeywordFilter();
            this.lastQuery = query;
            String value = queryFirstString(query);
            return NumberUtils.parseDoubleSafe(value);
        } catch (Exception e) {
            return 0.0;
        }
    }

    /**
     * Adds the per-material batch totals; the aggregate returns a single row, so the loop reads
     * one value.
     */
    public double getTotalStock() {
        String stockFilter = buildKeywordFilter();
        String query = "SELECT sum(s.stok_kulakan) "
                + " FROM " + this.tableName + " i "
                + " LEFT JOIN (SELECT id_material, sum(stok) as stok_kulakan "
                + "   FROM toko_stok_material GROUP BY id_material) s ON i.id_material=s.id_material "
                + " WHERE i.is_delete=0 " + " " + stockFilter;
        this.lastQuery = query;
        Cursor cursor = this.database.rawQuery(query, null);

        double totalStock = 0.0;
        while (cursor.moveToNext()) {
            totalStock = cursor.getDouble(0);
        }
        cursor.close();
        return totalStock;
    }

    /**
     * Groups stock by unit, so materials without a unit land in one group shown with an empty
     * abbreviation. With separator "|" the parts are joined by "  |  ", any other value joins them
     * with line breaks, for example "12 kg  |  2.5 l".
     */
    public String getStockSummary(String separator) {
        String keywordFilter = this.buildKeywordFilter();
        String summary = "";
        LocaleFormatter formatter = new LocaleFormatter(this.context);
        String query = "select u.id_unit, u.singkatan, sum(s.stok) from toko_stok_material s "
                + " join toko_material i on i.id_material=s.id_material"
                + " left join toko_unit u on i.id_unit=u.id_unit"
                + " where i.is_delete=0 " + keywordFilter + " group by u.id_unit, u.singkatan";
        this.lastQuery = query;
        Cursor cursor = this.database.rawQuery(query, (String[])null);

        for(int i = 0; cursor.moveToNext(); ++i) {
            double stock = cursor.getDouble(2);
            String unitAbbrev = cursor.getString(1);
            if (unitAbbrev == null) {
                unitAbbrev = "";
            }

            if (i > 0) {
                summary = summary + (separator.equals("|") ? "  |  " : "\n");
            }

            // whole numbers without decimals, others with up to 3 decimals
            if (stock % (double)1 == 0.0D) {
                summary = summary + formatter.formatInteger(stock);
            } else {
                summary = summary + formatter.formatDecimalAdaptive(stock, 3);
            }
            summary = summary + " " + unitAbbrev;
        }

        cursor.close();
        return summary;
    }

    /**
     * Returns false without logging when insert reports -1. The change log key comes from maxId,
     * not from the row id that insert returns, so it relies on the new row holding the highest id.
     */
    public boolean insertMaterial(Material material) {
        try {
            ContentValues values = new ContentValues();
            values.put("nama", material.getName());
            values.put("id_unit", material.getUnitId());
            values.put("stok", material.getStock());
            values.put("c", DateRanges.nowSeconds());
            if (this.database.insert(this.tableName, (String)null, values) == -1) {
                return false;
            }

            // insert change log
            TableChangeLog tcl = new TableChangeLog();
            tcl.setPkTable(this.maxId());
            tcl.setTableName(this.tableName);
            tcl.setDescription("new material: " + material.getName());
            this.logActivity(tcl);
            return true;
        } catch (SQLException e) {
            return false;
        }
    }

}
