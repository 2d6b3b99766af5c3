/*
 * Runs one-time upgrades of stored JSON. Each public method loads records through a DAO, parses an
 * older JSON layout held in one text field whose values sit under short letter keys, and rebuilds
 * model objects. It writes those back as Gson JSON, then stores a flag in SettingDao. A non-empty
 * flag makes the method return at once, so each conversion runs once per store. The methods share
 * no state and can be called in any order. Missing keys are swallowed and replaced by defaults,
 * and catalog and purchase parse errors are also shown as a toast.
 */
package app.prefs;

import android.content.Context;
import android.widget.Toast;

import com.galdanix.griyopos.model.Catalog;
import com.galdanix.griyopos.model.CatalogAttr;
import com.galdanix.griyopos.model.HargaLain;
import com.galdanix.griyopos.model.Item;
import com.galdanix.griyopos.model.ItemBeli;
import com.galdanix.griyopos.model.Pelanggan;
import com.galdanix.griyopos.model.Purchase2;
import com.galdanix.griyopos.model.Template;
import com.galdanix.griyopos.model.User;
import com.galdanix.griyopos.model.UserPermission;

import java.util.ArrayList;
import java.util.List;

import app.dao.CatalogDao;
import app.dao.CustomerDao;
import app.dao.ItemDao;
import dao.SettingDao;
import app.dao.PurchaseStore;
import app.dao.TransactionTemplateTable;
import app.dao.UserDao;
import com.google.gson.Gson;
import app.util.NumberUtils;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Holds only static methods and no fields.
 */
public class DataMigration {

    /**
     * Rebuilds each user's permission string as a UserPermission serialized with Gson, skipping
     * user id "1" and users with no permission string. Key "w" tells the two stored layouts apart:
     * with a value there, the flags are read from keys k through w, otherwise from b through n.
     * The whole loop sits in one try, so a permission string that is not a JSON object ends the
     * loop for every user after it, and "mig_usr" is still set at the end.
     */
    public static void migrateUsers(Context context){
        SettingDao settings = new SettingDao(context);
        String flag = settings.getSetting("mig_usr");
        if (!NumberUtils.isEmpty(flag)){return;}
        try {
            UserDao userDao = new UserDao(context);
            List<User> all = userDao.findAll();
            for (int i=0; i<all.size(); i++){
                User u = all.get(i);
                if (u.getUserId().equals("1") || NumberUtils.isEmpty(u.getPermission())){continue;}
                JSONObject jo = new JSONObject(u.getPermission());
                UserPermission p = new UserPermission();
                String allow_diskon="",allow_edit_produk="",allow_cashflow="",allow_expense="",allow_profit="";
                String allow_sales_report="",allow_stock_report="",allow_expense_report="",allow_piutang_report="";
                String allow_increase_stock="",allow_decrease_stock="",allow_incoming_stock="",access_trx="";
                String ver = "";
                // A missing "w" makes get throw, which is caught and leaves ver empty, selecting
                // the other layout below.
                try {ver = jo.get("w").toString();}catch (Exception e){}
                if (!NumberUtils.isEmpty(ver)){
                    // The same letter means a different flag in each layout: "k" is allow_diskon
                    // here but allow_increase_stock in the other branch. The layout therefore has
                    // to be decided before any field is read.
                    try {allow_diskon = jo.get("k").toString();}catch (Exception e){}
                    try {allow_edit_produk = jo.get("l").toString();}catch (Exception e){}
                    try {allow_cashflow = jo.get("m").toString();}catch (Exception e){}
                    try {allow_expense = jo.get("n").toString();}catch (Exception e){}
                    try {allow_profit = jo.get("o").toString();}catch (Exception e){}
                    try {allow_sales_report = jo.get("p").toString();}catch (Exception e){}
                    try {allow_stock_report = jo.get("q").toString();}catch (Exception e){}
                    try {allow_expense_report = jo.get("r").toString();}catch (Exception e){}
                    try {allow_piutang_report = jo.get("s").toString();}catch (Exception e){}
                    try {allow_increase_stock = jo.get("t").toString();}catch (Exception e){}
                    try {allow_decrease_stock = jo.get("u").toString();}catch (Exception e){}
                    try {allow_incoming_stock = jo.get("v").toString();}catch (Exception e){}
                    // access_trx is read from the same key as ver, so in this branch it is never
                    // empty and the user always passes the write-back check below.
                    try {access_trx = jo.get("w").toString();}catch (Exception e){}

                }else {
                    //no "w" key: permissions are stored under keys b..n
                    try {allow_diskon = jo.get("b").toString();}catch (Exception e){}
                    try {allow_edit_produk = jo.get("c").toString();}catch (Exception e){}
                    try {allow_cashflow = jo.get("d").toString();}catch (Exception e){}
                    try {allow_expense = jo.get("e").toString();}catch (Exception e){}
                    try {allow_profit = jo.get("f").toString();}catch (Exception e){}
                    try {allow_sales_report = jo.get("g").toString();}catch (Exception e){}
                    try {allow_stock_report = jo.get("h").toString();}catch (Exception e){}
                    try {allow_expense_report = jo.get("i").toString();}catch (Exception e){}
                    try {allow_piutang_report = jo.get("j").toString();}catch (Exception e){}
                    try {allow_increase_stock = jo.get("k").toString();}catch (Exception e){}
                    try {allow_decrease_stock = jo.get("l").toString();}catch (Exception e){}
                    try {allow_incoming_stock = jo.get("m").toString();}catch (Exception e){}
                    try {access_trx = jo.get("n").toString();}catch (Exception e){}
                }
                // Any flag whose key was missing stays as the empty string set above.
                p.setAllow_diskon(allow_diskon);
                p.setAllow_cashflow(allow_cashflow);
                p.setAllow_edit_produk(allow_edit_produk);
                p.setAllow_expense(allow_expense);
                p.setAllow_profit(allow_profit);
                p.setAllow_sales_report(allow_sales_report);
                p.setAllow_expense_report(allow_expense_report);
                p.setAllow_piutang_report(allow_piutang_report);
                p.setAllow_stock_report(allow_stock_report);
                p.setAllow_increase_stock(allow_increase_stock);
                p.setAllow_decrease_stock(allow_decrease_stock);
                p.setAllow_incoming_stock(allow_incoming_stock);
                p.setAccess_trx(access_trx);

                // Only users whose access_trx ended up non-empty are written back. In the b..n
                // layout, a missing "n" leaves the stored string untouched. u2 carries just the id
                // and the new JSON for updatePermission.
                if (!NumberUtils.isEmpty(access_trx)){
                    User u2 = new User();
                    u2.setUserId(u.getUserId());
                    u2.setPermission(new Gson().toJson(p));
                    userDao.updatePermission(u2);
                }
            }
        }catch (Exception e){}
        settings.putSetting("mig_usr", "1");
    }

    /**
     * Rewrites each catalog's isi field, a JSON array, as the Gson form of [list of Item,
     * CatalogAttr]. Only catalogs returned by the single searchCatalogs call are visited. A
     * catalog whose isi fails to parse shows the exception message as a toast and is not updated.
     * The loop then moves on, and "mig_cat_z" is set afterwards anyway.
     */
    public static void migrateCatalogs(Context context){
        SettingDao settings = new SettingDao(context);
        String flag = settings.getSetting("mig_cat_z");
        if (!NumberUtils.isEmpty(flag)){return;}
        CatalogDao dao = new CatalogDao(context);
        List<Catalog> all = dao.searchCatalogs("",10000,0);
        for (int i=0; i<all.size(); i++){
            Catalog catalog = all.get(i);
            try {
                List<Item> items = new ArrayList<>();
                CatalogAttr attr = new CatalogAttr();
                JSONArray arr = new JSONArray(catalog.getIsi());
                // Only index 0 (item entries) and index 1 (display settings) are read, so later
                // elements are dropped from the rewritten value. With a one-element array, attr
                // stays a fresh CatalogAttr.
                for (int ai=0; ai<arr.length(); ai++){
                    if (ai==0){
                        JSONArray aItems = new JSONArray(arr.get(ai).toString());
                        for (int j=0; j<aItems.length(); j++){
                            JSONObject it = new JSONObject(aItems.get(j).toString());
                            String itemId="",itemName="";
                            // Only the id under "b" and the name under "d" are carried into the
                            // new Item; every other key of an entry is dropped.
                            try {itemId = it.get("b").toString();}catch (Exception e){}
                            try {itemName = it.get("d").toString();}catch (Exception e){}

                            Item item = new Item();
                            item.setId_item(itemId);
                            item.setNama(itemName);
                            items.add(item);
                        }
                    }else if (ai==1){
                        JSONObject jo = new JSONObject(arr.get(ai).toString());
                        String showImage = "", showStock="", showPrice="", showDesc="", footer="";
                        try {showImage = jo.get("b").toString();}catch (Exception e){}
                        try {showStock = jo.get("c").toString();}catch (Exception e){}
                        try {showPrice = jo.get("d").toString();}catch (Exception e){}
                        try {showDesc = jo.get("e").toString();}catch (Exception e){}
                        // Key "f" is not read; the footer comes from "g".
                        try {footer = jo.get("g").toString();}catch (Exception e){}

                        attr.setShow_image(showImage);
                        attr.setShow_stock(showStock);
                        attr.setShow_price(showPrice);
                        attr.setShow_desc(showDesc);
                        attr.setFooter(footer);
                    }
                }
                // The new value keeps the old positions: element 0 is the item list and element 1
                // the attr object.
                List<Object> os = new ArrayList<>();
                os.add(items);
                os.add(attr);
                catalog.setIsi(new Gson().toJson(os));
                dao.updateCatalog(catalog);
            }catch (Exception e){
                Toast.makeText(context, e.getMessage(),Toast.LENGTH_SHORT).show();
            }
        }
        settings.putSetting("mig_cat_z", "1");
    }

    /**
     * Rewrites each purchase's reference field, a JSON array of line objects keyed b to i, as a
     * Gson list of ItemBeli. Every purchase returned by findPage is updated, including those whose
     * reference could not be fully read. "mig_beli_z" is set once the loop ends.
     */
    public static void migratePurchases(Context context){
        SettingDao settings = new SettingDao(context);
        String flag = settings.getSetting("mig_beli_z");
        if (!NumberUtils.isEmpty(flag)){return;}
        PurchaseStore dao = new PurchaseStore(context);
        List<Purchase2> all = dao.findPage("",10000,0);
        for (int i=0; i<all.size(); i++){
            Purchase2 purchase2 = all.get(i);
            List<ItemBeli> items = new ArrayList<>();
            try{
                JSONArray arr = new JSONArray(purchase2.getReference());
                for (int j=0; j<arr.length(); j++){
                    JSONObject jo = new JSONObject(arr.get(j).toString());
                    String itemId="";
                    try {itemId = jo.get("b").toString();}catch (Exception e){}
                    String jenis="";
                    try {jenis = jo.get("c").toString();}catch (Exception e){}
                    String jumlah="";
                    try {jumlah = jo.get("d").toString();}catch (Exception e){}
                    String hbtot="";
                    try {hbtot = jo.get("e").toString();}catch (Exception e){}
                    String hb="";
                    try {hb = jo.get("f").toString();}catch (Exception e){}
                    String hj="";
                    try {hj = jo.get("g").toString();}catch (Exception e){}
                    String kdls="";
                    try {kdls = jo.get("h").toString();}catch (Exception e){}
                    boolean del=false;
                    // Boolean.parseBoolean gives true only for "true" in any letter case, so a
                    // stored "1" and a missing "i" both give false.
                    try {del = Boolean.parseBoolean(jo.get("i").toString());}catch (Exception e){}

                    ItemBeli b = new ItemBeli();
                    b.setId_item(itemId);
                    b.setHarga_beli(hb);
                    b.setHarga_beli_total(hbtot);
                    b.setHarga_jual(hj);
                    b.setJumlah(jumlah);
                    b.setJenis(jenis);
                    b.setKedaluwarsa(kdls);
                    b.setIs_delete(del);
                    items.add(b);
                }
            }catch(Exception e){
                Toast.makeText(context, e.getMessage(),Toast.LENGTH_SHORT).show();
            }

            // saved even when parsing failed, with the items read so far
            purchase2.setReference(new Gson().toJson(items));
            // A reference that is not a JSON array at all leaves items empty, so it is stored as
            // [].
            dao.update(purchase2);
        }
        settings.putSetting("mig_beli_z", "1");
    }

    /**
     * Converts each item's harga_lain JSON array into a Gson list of HargaLain, each with a nama
     * and a harga. Items with an empty harga_lain are skipped. One outer try covers all items, so
     * malformed JSON in one item stops the rest, and "mig_hrg_l" is still set.
     */
    public static void migrateOtherPrices(Context context){
        SettingDao settings = new SettingDao(context);
        String flag = settings.getSetting("mig_hrg_l");
        if (!NumberUtils.isEmpty(flag)){return;}
        try {
            ItemDao itemDao = new ItemDao(context);
            // The items come from one listWithStockPaged call; only those it returns are visited.
            List<Item> itemList = itemDao.listWithStockPaged("", 100000, 0);
            for (int i = 0; i < itemList.size(); i++) {
                Item item = itemList.get(i);
                if (NumberUtils.isEmpty(item.getHarga_lain())) {
                    continue;
                }

                JSONArray json = new JSONArray(item.getHarga_lain());
                List<HargaLain> ol = new ArrayList<>();
                for (int j = 0; j < json.length(); j++) {
                    JSONObject jsonHL = new JSONObject(json.get(j).toString());
                    HargaLain hl = new HargaLain();
                    String nama = "";
                    try {
                        nama = jsonHL.get("b").toString();
                    } catch (Exception e) {
                    }
                    String harga = "";
                    try {
                        harga = jsonHL.get("c").toString();
                    } catch (Exception e) {
                    }
                    // The fallback runs only when "b" gave no name. If "l" is missing, harga keeps
                    // whatever "c" gave. For example, {"k":"A","l":"9000"} yields nama A and harga
                    // 9000, while {"c":"5000"} alone yields no name and the entry is dropped.
                    if (NumberUtils.isEmpty(nama)) {
                        //no name under "b": read keys "k" and "l" instead
                        try {
                            nama = jsonHL.get("k").toString();
                        } catch (Exception e) {
                        }
                        try {
                            harga = jsonHL.get("l").toString();
                        } catch (Exception e) {
                        }
                    }

                    if (!NumberUtils.isEmpty(nama)) {
                        hl.setNama(nama);
                        hl.setHarga(harga);
                        ol.add(hl);
                    }
                }

                // An item whose entries all lack a name keeps its stored string unchanged. The
                // update object carries only the id and the new JSON.
                if (ol.size() > 0) {
                    Item updated = new Item();
                    updated.setId_item(item.getId_item());
                    updated.setHarga_lain(new Gson().toJson(ol));
                    itemDao.updateOtherPrice(updated);
                }
            }
        }catch (Exception e){}
        settings.putSetting("mig_hrg_l", "1");
    }

    /**
     * Rewrites each quick-transaction template as [items, default customer]; one whose content
     * fails to parse is left as stored. Guarded by "mig_quick_z".
     */
    public static void migrateQuickTransactions(Context context){
        // Unlike the other methods, the flag check and the final putSetting sit inside one try. An
        // error outside the per-template parse, such as while loading the customer or the
        // templates, therefore skips setting "mig_quick_z", and the migration runs again on the
        // next call.
        try{
            SettingDao settings = new SettingDao(context);
            String flag = settings.getSetting("mig_quick_z");
            if (!NumberUtils.isEmpty(flag)){return;}
            TransactionTemplateTable dao = new TransactionTemplateTable(context);
            CustomerDao daoCust = new CustomerDao(context);
            // Customer id "1" is fetched once, and that same object becomes the second element of
            // every rewritten template.
            Pelanggan defaultCust = daoCust.findById("1");
            List<Template> all = new TransactionTemplateTable(context).getAll();
            for (int t=0; t<all.size(); t++){
                Template trx = all.get(t);
                List<Object> content = new ArrayList<>();
                List<Item> items = new ArrayList<>();
                try {
                    JSONArray arr = new JSONArray(trx.getContent());
                    // Only element 0 of the old content, the array of item objects, is read; any
                    // later elements are not carried over.
                    JSONArray arrScd = new JSONArray(arr.get(0).toString());
                    for (int i=0; i<arrScd.length(); i++){
                        JSONObject obj = new JSONObject(arrScd.get(i).toString());
                        String id_item_unit="",id_unit_varian="",id_stok="", nama_item="";
                        String id_item="";
                        // Keys are case-sensitive. "k", "v" and "w" feed jenis_item, is_stok and
                        // is_decimal, while "K", "V" and "W" feed id_stok, id_unit_varian and
                        // varian_harga.
                        try {id_item = obj.get("b").toString();}catch (Exception e){}
                        try {id_item_unit = obj.get("U").toString();}catch (Exception e){}
                        try {id_unit_varian = obj.get("V").toString();}catch (Exception e){}
                        try {id_stok = obj.get("K").toString();}catch (Exception e){}
                        try{nama_item=obj.get("d").toString();}catch (Exception e){}
                        // These defaults survive when a key is missing: numeric fields fall back
                        // to "0", jenis_item and is_stok to "1", and names and dates to empty.
                        String jumlah="0",harga="0",harga_dasar="0",varian_jumlah="0",harga_kulakan="0",varian_harga="0";
                        String jenis_item="1",unit_nama="",unit_singkatan="",is_stok="1", is_decimal="0";
                        String stok_kulakan="0",tgl_kulakan="",is_varian="0",varian_harga_kulakan="0";
                        try{harga=obj.get("B").toString();}catch(Exception e){}
                        try{harga_kulakan=obj.get("I").toString();}catch(Exception e){}
                        try{harga_dasar=obj.get("I").toString();}catch(Exception e){}
                        try{jenis_item=obj.get("k").toString();}catch(Exception e){}
                        try{unit_nama=obj.get("s").toString();}catch(Exception e){}
                        try{unit_singkatan=obj.get("t").toString();}catch(Exception e){}
                        try{is_stok=obj.get("v").toString();}catch(Exception e){}
                        try{is_decimal=obj.get("w").toString();}catch(Exception e){}
                        try{jumlah = obj.get("G").toString();}catch (Exception e){}
                        try{stok_kulakan = obj.get("L").toString();}catch (Exception e){}
                        try{tgl_kulakan = obj.get("M").toString();}catch (Exception e){}
                        try{is_varian = obj.get("T").toString();}catch (Exception e){}
                        try{varian_harga = obj.get("W").toString();}catch (Exception e){}
                        try{varian_harga_kulakan = obj.get("X").toString();}catch (Exception e){}
                        try{varian_jumlah = obj.get("Y").toString();}catch (Exception e){}

                        Item item = new Item();
                        item.setId_item(id_item);
                        item.setId_item_unit(id_item_unit);
                        item.setId_unit_varian(id_unit_varian);
                        item.setId_stok(id_stok);
                        item.setNama(nama_item);
                        item.setHarga(harga);
                        // harga_ori starts out equal to harga.
                        item.setHarga_ori(harga);
                        item.setHarga_kulakan(harga_kulakan);
                        item.setHarga_dasar(harga_dasar);
                        item.setJenis_item(jenis_item);
                        item.setUnit_nama(unit_nama);
                        item.setUnit_singkatan(unit_singkatan);
                        item.setIs_stok(is_stok);
                        item.setIs_decimal(is_decimal);
                        // Only jumlah is turned into a number, through parseDoubleSafe; every
                        // other field stays a string.
                        item.setJumlah(NumberUtils.parseDoubleSafe(jumlah));
                        item.setStok_kulakan(stok_kulakan);
                        item.setTgl_kulakan(tgl_kulakan);
                        item.setIs_varian(is_varian);
                        item.setHarga_varian(varian_harga);
                        item.setHarga_kulakan_varian(varian_harga_kulakan);
                        item.setJumlah_varian(varian_jumlah);
                        items.add(item);
                    }
                } catch (Exception e) {continue;}

                // A template whose content failed to parse took the continue above and keeps its
                // old content. Every other template is stored as [items, defaultCust].
                content.add(items);
                content.add(defaultCust);
                trx.setContent(new Gson().toJson(content));
                dao.update(trx);
            }
            // Reached only after every template has been handled without an error escaping to the
            // outer try.
            settings.putSetting("mig_quick_z", "1");
        }catch (Exception e){}
    }
}
