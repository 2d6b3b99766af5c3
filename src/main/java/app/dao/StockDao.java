/*
 * Keeps per-batch material stock rows in toko_stok_material and logs stock changes through
 * MaterialLogDao. allocateStock consumes material for a sold item oldest batch first, using
 * listAvailableStock and deductStock. It then stores the batches it drew from as JSON on the
 * transaction detail row. restoreTransactionStock reads that JSON back and hands each entry to
 * restoreStock, so both sides depend on the same LabelAmount list shape. insertStock and
 * updateStock also record a TableChangeLog through logActivity, and the allocate, deduct and
 * restore paths do nothing unless the item-material setting is "1".
 */
package app.dao;

import dao.SettingDao;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;

import app.util.DateRanges;
import app.util.NumberUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.galdanix.griyopos.model.ItemMaterial;
import com.galdanix.griyopos.model.LabelAmount;
import com.galdanix.griyopos.model.Material;
import com.galdanix.griyopos.model.MaterialLog;
import com.galdanix.griyopos.model.MaterialStock;
import com.galdanix.griyopos.model.TableChangeLog;

import java.util.ArrayList;
import java.util.List;

public class StockDao extends BaseDao {

    /**
     * Most query methods assign their SQL here before running it; listByMaterial and
     * listAvailableStock build their final ORDER BY clause by appending to it.
     */
    String lastQuery;
    /**
     * Source of the item-uses-material flag that gates allocateStock, deductStock, restoreStock
     * and restoreTransactionStock.
     */
    SettingDao settings;

    public StockDao(Context c) {
        super(c);
        tableName = "toko_stok_material";
        idColumn = "id_stok";
        settings = new SettingDao(c);
    }


    /**
     * Copies every column of the cursor's current row into the model by column name as strings, so
     * joined aliases such as nama_pemasok also reach setByKey; the caller positions and closes the
     * cursor.
     */
    private MaterialStock readStock(Cursor cursor){
        MaterialStock model = new MaterialStock();
        for (int i = 0; i < cursor.getColumnCount(); i++) {
            model.setByKey(cursor.getColumnName(i), cursor.getString(i));
        }
        return model;
    }

    /**
     * Takes up to amount from one stock row and logs the change. The amount is capped at the
     * current stock so the row never goes below zero: with stok 3 and amount 5, 3 is subtracted
     * and the log shows 3 to 0. An unknown stockId reads as 0, so nothing is subtracted but a log
     * is still written.
     */
    private void deductStock(String itemId, String stockId, Double amount, String trxId ){
        if(!settings.getItemUseMaterial().equals("1"))
            return;

        double currStock = 0;
        String sql="SELECT stok FROM "+tableName+" WHERE "+idColumn+" = ?";
        Cursor cur=database.rawQuery(sql, new String[]{stockId});
        while(cur.moveToNext()){
            currStock=cur.getDouble(0);
        }
        cur.close();
        double deduct = currStock - amount;
        if(deduct<0){
            deduct = 0;
        }
        if(amount>currStock){
            amount=currStock;
        }

        sql="UPDATE "+tableName+" SET stok = stok-? WHERE "+idColumn+" = ?";
        database.execSQL(sql, new Object[]{amount, stockId});

        MaterialLogDao logDao=new MaterialLogDao(this.context);
        MaterialLog matLog=new MaterialLog();
        matLog.setMaterialId(itemId);
        matLog.setTransactionId(trxId);
        matLog.setPreviousStock(String.valueOf(currStock));
        matLog.setNewStock(String.valueOf(deduct));
        logDao.insert(matLog);
    }

    /**
     * Drains the cursor from its current position and closes it, so callers must not reuse the
     * cursor afterwards.
     */
    private List<MaterialStock> readStockList(Cursor cursor){
        List<MaterialStock> outList=new ArrayList<>();
        while (cursor.moveToNext()) {
            outList.add(this.readStock(cursor));
        }
        cursor.close();
        return outList;
    }

    /**
     * Returns column 0 of the first row, or "" when the query returns no row; callers parse the
     * result themselves.
     */
    private String firstString(String sql, String[] args){
        String result="";
        Cursor cur=database.rawQuery(sql, args);
        if(cur.moveToFirst()){
            result=cur.getString(0);
        }
        cur.close();
        return result;
    }

    /**
     * Overwrites the editable columns of the row named by stock's id, then writes a material log
     * and a change log naming the material. The old stok is read before the update so the log
     * shows the before value; the raw stock string is stored, while the log records the number
     * parseDoubleSafe makes of it.
     */
    public boolean updateStock(MaterialStock stock) {
        try {
            String sqlStock="SELECT stok FROM "+tableName+" WHERE "+idColumn+"=?";
            Cursor c=database.rawQuery(sqlStock, new String[]{String.valueOf(stock.getStockId())});
            double number = NumberUtils.parseDoubleSafe(stock.getStock());
            double oldStock=0;
            while (c.moveToNext()) {
                oldStock=c.getDouble(0);
            }
            c.close();

            ContentValues args = new ContentValues();
            args.put("id_material", stock.getMaterialId());
            args.put("id_pemasok", stock.getSupplierId());
            args.put("tgl_beli", stock.getPurchaseDate());
            args.put("tgl_exp", stock.getExpiryDate());
            args.put("harga_beli", stock.getBuyPrice());
            args.put("harga_jual", stock.getSellPrice());
            args.put("stok", stock.getStock());
            args.put("keterangan", stock.getNote());
            args.put("ns", 1);
            args.put("lu", DateRanges.nowSeconds());

            database.update(tableName, args, idColumn + " = ?", new String[]{String.valueOf(stock.getStockId())});

            MaterialLogDao logDao=new MaterialLogDao(this.context);
            MaterialLog matLog=new MaterialLog();
            matLog.setMaterialId(stock.getMaterialId());
            matLog.setTransactionId("");
            matLog.setPreviousStock(String.valueOf(oldStock));
            matLog.setNewStock(String.valueOf(number));
            logDao.insert(matLog);

            MaterialDao md=new MaterialDao(this.context);
            Material matDao=md.findById(stock.getMaterialId());

            TableChangeLog log=new TableChangeLog();
            log.setPkTable(stock.getStockId());
            log.setTableName(tableName);
            log.setDescription("update product: "+matDao.getName());
            logActivity(log);

            return true;
        } catch (Exception e) {
            throw e;
        }
    }

    /**
     * Overwrites stok on the material's newest row (highest id_stok) and logs old to new. An empty
     * value becomes "0", and a material without stock rows is left untouched because stockId stays
     * 0.
     */
    public void setStock(String materialId,String newStock){
        if(NumberUtils.isEmpty(newStock))
            newStock="0";
        int stockId=0;
        String sql=("SELECT id_stok FROM "+tableName+" WHERE id_material=? ORDER BY id_stok DESC limit 1");
        lastQuery=sql;
        Cursor c=database.rawQuery(sql, new String[]{materialId});
        while (c.moveToNext()) {
            stockId=c.getInt(0);
        }
        c.close();
        if(stockId==0)
            return;

        // stockId comes from the previous query as an int, so it is concatenated here rather than
        // bound.
        String sqlStock="SELECT stok FROM "+tableName+" WHERE "+idColumn+"="+stockId;
        Cursor cr=database.rawQuery(sqlStock, null);
        double number = NumberUtils.parseDoubleSafe(newStock);
        double oldStock=0;
        while (cr.moveToNext()) {
            oldStock=cr.getDouble(0);
        }
        cr.close();

        sql=lastQuery="UPDATE "+tableName+" SET stok=?"+
                " WHERE id_stok="+stockId;
        // The raw string is bound as the new stok, while the log below records the parsed number.
        database.execSQL(sql, new Object[]{newStock});

        MaterialLogDao logDao=new MaterialLogDao(this.context);
        MaterialLog matLog=new MaterialLog();
        matLog.setMaterialId(materialId);
        matLog.setTransactionId("");
        matLog.setPreviousStock(String.valueOf(oldStock));
        matLog.setNewStock(String.valueOf(number));
        logDao.insert(matLog);

    }

    /**
     * Removes the row outright rather than setting is_delete, and reports SQLite failures as false
     * instead of throwing.
     */
    @Override
    public boolean deleteById(String item_id) {
        try {

            String sql="DELETE FROM "+tableName+"  WHERE "+idColumn+" = ?";
            database.execSQL(sql, new Object[]{item_id});
            return true;
        } catch (SQLiteException e) {
            return false;
        }
    }

    /**
     * Inserts the given stock only when its material has no stock row at all, deleted or not, so
     * repeated calls add at most one row.
     */
    public void ensureStock(MaterialStock stock){
        String sql=(lastQuery="SELECT 1 FROM "+tableName+" WHERE id_material=? "+
                "ORDER BY id_stok DESC limit 1");
        Cursor cur=database.rawQuery(sql, new String[]{String.valueOf(stock.getMaterialId())});
        int found=0;
        while(cur.moveToNext()){
            found=1;
            break;
        }
        cur.close();

        if(found==1){
            return;
        }else{
            //belum ada, insert
            this.insertStock(stock);
        }
    }

    /**
     * For each material in the item's recipe, the need is qty times the recipe amount; for
     * example, qty 2 and amount 1.5 need 3. When the material's summed stok covers this, batches
     * are drained oldest first: with batches of 2 and 5, the first gives 2 and the second gives
     * the remaining 1. Otherwise the newest batch is emptied. Each draw becomes a LabelAmount of
     * stock id and amount, and the list is saved as JSON on the transaction detail row whose id is
     * nota.
     */
    public void allocateStock(String itemId, Double qty, String transactionId, String nota) {
        if (!settings.getItemUseMaterial().equals("1"))
            return;
        try{
            List<ItemMaterial> listItemMat=new ArrayList<>();
            List<LabelAmount> listMat=new ArrayList<>();
            ItemMaterialDao matDao=new ItemMaterialDao(this.context);

            listItemMat.addAll(matDao.listByItem(itemId));

            if(listItemMat.size()<=0){
                return;
            }
            for(int i=0;i<listItemMat.size();i++){
                ItemMaterial currentItemMat=listItemMat.get(i);
                String itemMatId=currentItemMat.getMaterialId();
                String amount=currentItemMat.getAmount();
                double amountUse=qty*NumberUtils.parseDoubleSafe(amount);
                String sqlStock="SELECT sum(stok) FROM toko_stok_material WHERE id_material=?";
                String availableStock=this.firstString(sqlStock, new String[]{itemMatId});
                double availNum=0;
                // Results that isNumeric rejects leave availNum at 0, which sends the material to
                // the newest-batch branch unless nothing is needed.
                if(NumberUtils.isNumeric(availableStock)){
                    availNum=NumberUtils.parseDoubleSafe(availableStock);
                }
                if(availNum>=amountUse){
                    List<MaterialStock> listMatStock=new ArrayList<MaterialStock>();
                    MaterialStock currentStock=null;
                    listMatStock.addAll(this.listAvailableStock(itemMatId));

                    if(listMatStock.size()>0){
                        for(int m=0;m<listMatStock.size();m++){
                            currentStock=listMatStock.get(m);
                            double currAvailable=NumberUtils.parseDoubleSafe(currentStock.getStock());
                            // A batch equal to the remaining need goes through the else branch,
                            // leaving amountUse at 0; the next batch, if any, then records a zero
                            // draw.
                            if( currAvailable > amountUse){
                                this.deductStock(itemMatId, currentStock.getStockId(), amountUse, transactionId);
                                LabelAmount mat=new LabelAmount();
                                mat.setLabel(currentStock.getStockId());
                                mat.setAmount(String.valueOf(amountUse));
                                listMat.add(mat);
                                break;
                            }else{
                                this.deductStock(itemMatId, currentStock.getStockId(), currAvailable, transactionId);
                                //flows down
                                amountUse = amountUse -  currAvailable;
                                LabelAmount mat=new LabelAmount();
                                mat.setLabel(currentStock.getStockId());
                                mat.setAmount(String.valueOf(currAvailable));
                                listMat.add(mat);
                            }
                        }
                    }

                }else{
                    // The newest batch is deducted by its whole stok regardless of amountUse, and
                    // that full stok string is what the JSON records for a later restore.
                    MaterialStock defStock=this.findLatestStock(itemMatId);
                    this.deductStock(itemMatId, defStock.getStockId(), NumberUtils.parseDoubleSafe(defStock.getStock()), transactionId);
                    LabelAmount mat=new LabelAmount();
                    mat.setLabel(defStock.getStockId());
                    mat.setAmount(defStock.getStock());
                    listMat.add(mat);
                }
            }

            // This JSON array of label and amount pairs is the format restoreTransactionStock
            // parses to undo the allocation.
            Gson serializer = new Gson();
            String jsonStr=serializer.toJson(listMat);
            String sql="UPDATE toko_transaksi_detail SET material=? WHERE id_transaksi_detail=?";
            database.execSQL(sql, new Object[]{jsonStr, nota});

        }catch (Exception e){
            throw e;
        }
    }

    /**
     * Returns the material's non-deleted batches, newest first, with the supplier name joined as
     * nama_pemasok; the LEFT JOIN keeps rows that have no matching supplier.
     */
    public List<MaterialStock> listByMaterial(String masterId){
        String sql=this.lastQuery="SELECT t.*, p.nama as nama_pemasok FROM "+tableName+" t"+
                " LEFT JOIN toko_pemasok p  ON t.id_pemasok=p.id_pemasok WHERE t.is_delete=0 and t.id_material = ?";
        sql=this.lastQuery=this.lastQuery+" ORDER BY id_stok DESC ";
        Cursor cur=database.rawQuery(sql, new String[]{masterId});
        List<MaterialStock> list = readStockList(cur);
        return list;
    }

    /**
     * Returns non-deleted batches with positive stok, lowest id first, which gives allocateStock
     * its first-in, first-out order.
     */
    public List<MaterialStock> listAvailableStock(String materialId){
        String sql=this.lastQuery="SELECT * FROM "+tableName+" WHERE is_delete=0 and stok > 0 and id_material = ?";
        sql=this.lastQuery=this.lastQuery+" ORDER BY id_stok ASC ";
        Cursor cur=database.rawQuery(sql, new String[]{materialId});
        List<MaterialStock> list = readStockList(cur);
        return list;
    }

    /**
     * Joins the supplier name like listByMaterial, and returns an empty MaterialStock rather than
     * null when no row matches.
     */
    public MaterialStock findStock(String id){
        MaterialStock mst=new MaterialStock();
        String sql=this.lastQuery="SELECT t.*, p.nama as nama_pemasok FROM "+tableName+" t"+
                " LEFT JOIN toko_pemasok p  ON t.id_pemasok=p.id_pemasok WHERE "+idColumn+"=?";
        Cursor cur=database.rawQuery(sql, new String[]{id});
        while(cur.moveToNext()){
            mst=this.readStock(cur);
        }
        cur.close();
        return mst;
    }

    /**
     * Returns the newest row by id_stok regardless of is_delete or stok, or an empty model when
     * the material has none.
     */
    public MaterialStock findLatestStock(String materialId){
        MaterialStock mst=new MaterialStock();
        String sql=(lastQuery="SELECT * FROM "+tableName+" WHERE id_material=? "+
                "ORDER BY id_stok DESC limit 1");
        Cursor cur=database.rawQuery(sql, new String[]{materialId});
        while(cur.moveToNext()){
            mst=this.readStock(cur);
        }
        cur.close();
        return mst;
    }

    /**
     * Totals stok over the material's non-deleted rows; any exception during the query yields 0.
     */
    public double sumStock(String materialId) {
        double stok = 0;
        try{
            String sql = lastQuery = "SELECT sum(stok) FROM "+tableName+ " WHERE is_delete=0 and id_material = ?";
            Cursor c = database.rawQuery(sql, new String[]{materialId});
            while (c.moveToNext()) {
                stok = c.getDouble(0);
            }
            c.close();
        }catch (Exception e){
            stok = 0;
        }
        return stok;
    }

    /**
     * Adds amount back to one stock row and logs current to current plus amount. The material id
     * for the log is read from the same row, so an unknown stockId logs an empty material id and 0
     * as the previous stock.
     */
    public void restoreStock(String stockId, double amount, String trxId){
        if(!settings.getItemUseMaterial().equals("1"))
            return;
        try{
            double currStock = 0;
            String materialId = "";
            String sql="SELECT stok, id_material FROM "+tableName+" WHERE "+idColumn+" = ?";
            Cursor cur=database.rawQuery(sql, new String[]{stockId});
            while(cur.moveToNext()){
                currStock=cur.getDouble(0);
                materialId = cur.getString(1);
            }
            cur.close();

            sql="UPDATE "+tableName+" SET stok = stok+? WHERE "+idColumn+" = ?";
            database.execSQL(sql, new Object[]{amount, stockId});

            MaterialLogDao logDao= new MaterialLogDao(this.context);
            MaterialLog matLog=new MaterialLog();
            matLog.setMaterialId(materialId);
            matLog.setTransactionId(trxId);
            matLog.setPreviousStock(String.valueOf(currStock));
            matLog.setNewStock(String.valueOf(currStock+amount));
            logDao.insert(matLog);
        }catch (Exception e){
            throw e;
        }
    }

    /**
     * Inserts a new batch stamped with c. When no purchase date is given, it uses the first date
     * of the "kemarin" range. It then logs the material from 0 to the stored stock and records a
     * change log whose key comes from maxId read right after the insert.
     */
    public boolean insertStock(MaterialStock stock) {
        try {
            ContentValues args = new ContentValues();
            args.put("id_material", stock.getMaterialId());
            args.put("id_pemasok", stock.getSupplierId());
            args.put("id_pembelian", stock.getPurchaseId());
            args.put("tgl_beli", (stock.getPurchaseDate().equals("") ? DateRanges.getDateRange(this.context,"kemarin").get(0) : stock.getPurchaseDate()));
            args.put("tgl_exp", stock.getExpiryDate());
            args.put("harga_beli", stock.getBuyPrice());
            args.put("harga_jual", stock.getSellPrice());
            args.put("stok", stock.getStock());
            args.put("keterangan", stock.getNote());
            args.put("c", DateRanges.nowSeconds());

            // -1 is SQLiteDatabase.insert's failure result; both logs are skipped in that case.
            if (database.insert(tableName, null, args) == -1) {
                return false;
            }

            MaterialLogDao logDao=new MaterialLogDao(this.context);
            MaterialLog matLog=new MaterialLog();
            matLog.setMaterialId(stock.getMaterialId());
            matLog.setPreviousStock("0");
            matLog.setNewStock(stock.getStock());
            logDao.insert(matLog);

            MaterialDao md=new MaterialDao(this.context);
            Material matDao=md.findById(stock.getMaterialId());
            TableChangeLog log=new TableChangeLog();
            log.setPkTable(this.maxId());
            log.setTableName(tableName);
            log.setDescription("new stok: "+matDao.getName());
            logActivity(log);

            return true;
        } catch (Exception e) {
            throw e;
        }
    }

    /**
     * Reverses allocateStock for one transaction detail row. It parses the row's material JSON and
     * returns each recorded amount to its stock row, passing idTrx as the log's transaction id. An
     * empty list returns early.
     */
    public void restoreTransactionStock(String idTrx, String nota) {
        try{
            if (!settings.getItemUseMaterial().equals("1"))
                return;
            String sqlStock="SELECT material FROM toko_transaksi_detail WHERE id_transaksi_detail=?";
            String mate=this.firstString(sqlStock, new String[]{nota});
            Gson serializer=new Gson();
            List<LabelAmount> jsonLabels=serializer.fromJson(mate,new TypeToken<List<LabelAmount>>(){}.getType());
            if(jsonLabels==null || jsonLabels.size()==0)
                return;
            String stockId="";
            double stok=0;
            for(int i=0;i<jsonLabels.size();i++){
                LabelAmount row=jsonLabels.get(i);
                stockId=row.getLabel();
                stok=NumberUtils.parseDoubleSafe(row.getAmount());
                this.restoreStock(stockId,stok, idTrx);
            }
        }catch (Exception e){

        }

    }
}
