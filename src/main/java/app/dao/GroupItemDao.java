/*
 * Reads and writes item groups in toko_group_item. Each read builds its SQL into lastQuery, runs
 * it, and turns rows into ItemGroup objects through toGroupItem, which passes every column name
 * and string value to setByKey. readList closes its cursor once it is drained. The list methods
 * skip rows whose is_delete is not 0 and sort by nama. addGroup and updateGroup return false on a
 * caught exception rather than throwing.
 */
package app.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteException;

import com.galdanix.griyopos.model.ItemGroup;
import app.util.DateRanges;

import java.util.ArrayList;
import java.util.List;

public class GroupItemDao extends BaseDao {

    public GroupItemDao(Context context) {
        super(context);
        tableName = "toko_group_item";
        idColumn = "id_group_item";
    }

    String lastQuery;

    private List<ItemGroup> readList(Cursor cursor){
        List<ItemGroup> groupItemList = new ArrayList<>();
        while (cursor.moveToNext()){
            groupItemList.add(toGroupItem(cursor));
        }
        cursor.close();
        return groupItemList;
    }


    /**
     * Column order does not matter, since each value is matched to the model by its column name,
     * and every value is read as a string.
     */
    private ItemGroup toGroupItem(Cursor c){
        ItemGroup info = new ItemGroup();
        for(int i=0;i<c.getColumnCount();i++){
            String key = c.getColumnName(i);
            String value = c.getString(i);
            info.setByKey(key,value);
        }
        return info;
    }


    public List<ItemGroup> listWithItems(){
        // The LEFT JOIN keeps groups that have no items. DISTINCT folds the repeated group rows a
        // group with several items would give, so a group with three items yields one row, not
        // three.
        lastQuery = "SELECT DISTINCT g.* FROM "+tableName+" g" +
                " LEFT JOIN toko_item i ON g.id_group_item=i.id_group_item" +
                " WHERE g.is_delete=0" +
                " ORDER BY nama";
        Cursor c = database.rawQuery(lastQuery, null);
        return readList(c);
    }


    public List<ItemGroup> listUsed(){
        // The inner JOIN drops groups that no item points at, so only groups in use are listed.
        lastQuery = "SELECT DISTINCT g.* FROM "+tableName+" g" +
                " JOIN toko_item i ON g.id_group_item=i.id_group_item" +
                " WHERE g.is_delete=0" +
                " ORDER BY nama";
        Cursor c = database.rawQuery(lastQuery, null);
        return readList(c);
    }


    public List<ItemGroup> listActive(){
        lastQuery = "SELECT * FROM "+tableName+" WHERE is_delete=0 ORDER BY nama";
        Cursor c = database.rawQuery(lastQuery, null);
        return readList(c);
    }


    public ItemGroup findById(String id_group_item){
        ItemGroup info = new ItemGroup();
        lastQuery = "SELECT * FROM "+tableName+" WHERE "+idColumn+"=?";
        Cursor c = database.rawQuery(lastQuery, new String[]{id_group_item});
        // With several rows the last one read wins; with none, the empty ItemGroup built above is
        // returned instead of null.
        while (c.moveToNext()) {
            info = toGroupItem(c);
        }
        c.close();
        return info;
    }


    public ItemGroup findLast(){
        ItemGroup info = new ItemGroup();
        // Reads only the row with the highest id_group_item; an empty table gives an empty
        // ItemGroup.
        lastQuery = "SELECT * FROM "+tableName+" ORDER BY "+idColumn+" DESC LIMIT 1";
        Cursor c = database.rawQuery(lastQuery, null);
        while (c.moveToNext()) {
            info = toGroupItem(c);
        }
        c.close();
        return info;
    }


    public boolean addGroup(ItemGroup g){
        boolean success = false;
        try{
            ContentValues values = new ContentValues();
            values.put("nama", g.getName());
            values.put("ikon", g.getIcon());
            values.put("ns",g.getNsFlag());
            long tgl= DateRanges.nowSeconds();
            values.put("c", tgl);

            database.insert(tableName, null, values);
            success = true;
        }catch(SQLException e4){

        }
        return success;

    }


    public boolean updateGroup(ItemGroup g){
        boolean success = false;
        try{
            ContentValues values = new ContentValues();
            values.put("nama", g.getName());
            values.put("ikon", g.getIcon());
            // ns is taken from the model as it is, whereas updateUnit and updateMaterial always
            // write 1.
            values.put("ns",g.getNsFlag());

            long tgl= DateRanges.nowSeconds();
            values.put("lu", tgl);

            database.update(tableName, values, idColumn+" = ?", new String[]{String.valueOf(g.getId())});
            success = true;
        }catch(SQLiteException e1){

        }
        return success;
    }






}
