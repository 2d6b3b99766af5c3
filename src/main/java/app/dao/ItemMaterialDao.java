/*
 * Keeps the materials linked to an item in toko_item_material. listByItem returns one item's links
 * joined with material and unit names, while addMaterial, updateMaterial and deleteById2 change
 * single rows. Rows are copied into ItemMaterial objects column by column by name, so the alias
 * columns nama_material, nama_unit and singkatan_unit reach the model the same way as the table's
 * own columns.
 */
package app.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteException;

import com.galdanix.griyopos.model.ItemMaterial;

import app.util.DateRanges;

import java.util.ArrayList;
import java.util.List;

public class ItemMaterialDao extends BaseDao {

    public ItemMaterialDao(Context context) {
        super(context);
        tableName = "toko_item_material";
        idColumn = "id_item_material";
    }

    String lastQuery;

    private List<ItemMaterial> readList(Cursor cursor){
        List<ItemMaterial> itemMaterialList = new ArrayList<>();
        while (cursor.moveToNext()){
            itemMaterialList.add(toItemMaterial(cursor));
        }
        cursor.close();
        return itemMaterialList;
    }


    private ItemMaterial toItemMaterial(Cursor c){
        ItemMaterial info = new ItemMaterial();
        for(int i=0;i<c.getColumnCount();i++){
            String key = c.getColumnName(i);
            String value = c.getString(i);
            info.setByKey(key,value);
        }
        return info;
    }


    public List<ItemMaterial> listByItem(String id_item){
        // The LEFT JOINs keep a link row even when its material or unit row is missing, and the
        // joined names then come back null. Rows are sorted by material name.
        lastQuery = "SELECT t.*, m.nama as nama_material, u.nama as nama_unit, u.singkatan as singkatan_unit FROM "+tableName+" t ";
        lastQuery+= " LEFT JOIN toko_material m ON t.id_material=m.id_material ";
        lastQuery+= " LEFT JOIN toko_unit u ON m.id_unit=u.id_unit ";
        lastQuery+= " WHERE t.id_item=? ORDER BY m.nama ";
        Cursor c = database.rawQuery(lastQuery, new String[]{id_item});
        return readList(c);
    }


    public void deleteById2(String id_item_material){
        // Removes the row outright rather than setting a flag, and any error from execSQL reaches
        // the caller.
        lastQuery = "DELETE FROM "+tableName+" WHERE "+idColumn+"=?";
        database.execSQL(lastQuery, new Object[]{id_item_material});
    }

    public boolean addMaterial(ItemMaterial s){
        boolean success = false;
        try{
            ContentValues values = new ContentValues();
            values.put("id_material", s.getMaterialId());
            values.put("id_item", s.getItemId());
            values.put("jumlah_material", s.getAmount());

            long tgl= DateRanges.nowSeconds();
            // c is set only on insert; updates write lu instead.
            values.put("c", tgl);

            database.insert(tableName, null, values);
            success = true;

        }catch(SQLException e){

        }
        return success;

    }

    public boolean updateMaterial(ItemMaterial s)
    {
        boolean success = false;
        try{
            ContentValues values = new ContentValues();
            values.put("id_material", s.getMaterialId());
            values.put("id_item", s.getItemId());
            values.put("jumlah_material", s.getAmount());

            // ns is written as 1 on every update, whatever the model holds.
            values.put("ns", 1);
            long tgl= DateRanges.nowSeconds();
            values.put("lu", tgl);
            // The row is matched by getItemMaterialId passed through String.valueOf.
            database.update(tableName, values, idColumn+" = ?", new String[]{String.valueOf(s.getItemMaterialId())});
            success = true;

        }catch(SQLiteException e){

        }
        // An SQLiteException skips setting success, so false comes back.
        return success;
    }



}
