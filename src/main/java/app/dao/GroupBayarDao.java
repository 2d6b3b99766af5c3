/*
 * Reads payment groups from toko_group_bayar into PaymentGroup objects: listAll queries the whole
 * table, readList walks the cursor, and toGroupBayar hands each column name and string value to
 * setByKey.
 */
package app.dao;

import android.content.Context;
import android.database.Cursor;

import com.galdanix.griyopos.model.PaymentGroup;

import java.util.ArrayList;
import java.util.List;

public class GroupBayarDao extends BaseDao {

    public GroupBayarDao(Context context) {
        super(context);
        tableName = "toko_group_bayar";
        idColumn = "id_group_bayar";
    }

    /**
     * Holds the SQL text of the latest query; listAll overwrites it on each call.
     */
    String lastQuery;
    /**
     * Drains the cursor and then closes it, so the caller cannot use it again.
     */
    private List<PaymentGroup> readList(Cursor cursor){
        List<PaymentGroup> groupList = new ArrayList<>();
        while (cursor.moveToNext()){
            groupList.add(toGroupBayar(cursor));
        }
        cursor.close();
        return groupList;
    }

    private PaymentGroup toGroupBayar(Cursor c){
        PaymentGroup info = new PaymentGroup();
        for(int i=0;i<c.getColumnCount();i++){
            String key = c.getColumnName(i);
            String value = c.getString(i);
            info.setByKey(key,value);
        }
        return info;
    }


    public List<PaymentGroup> listAll(){
        lastQuery = "SELECT * FROM "+tableName;
        Cursor c = database.rawQuery(lastQuery, null);
        return readList(c);
    }
}
