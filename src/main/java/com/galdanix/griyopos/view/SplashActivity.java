/*
 * Decides at launch which screen opens, after preparing the database and the per-launch
 * preferences. onCreate calls checkStartup synchronously, and it follows one of three paths. A
 * live session goes straight to VNvg. An existing store row may auto-login. When no store row
 * exists, the store, the admin, the first log entry and, through seedDefaultData, the seed rows
 * are created. The fields hasStore and storeCreated carry the outcome of these branches to the
 * single routing step at the end of checkStartup. seedDefaultData picks Indonesian or English
 * content from the network or locale country code and finally fills in the store row's details.
 */
package com.galdanix.griyopos.view;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.galdanix.griyopos.R;
import app.dao.BaseDao;
import app.dao.CustomerDao;
import app.dao.GeneralLogDao;
import app.dao.ItemDao;
import dao.SettingDao;
import app.dao.SupplierDao;
import app.dao.TechnicianDao;
import app.dao.UserDao;
import app.prefs.AppPreferences;
import app.prefs.SecurePrefs;
import app.util.DatabaseHelper;
import app.util.DateRanges;
import app.util.NumberUtils;
import app.util.Security;
import com.galdanix.griyopos.model.Pelanggan;
import com.galdanix.griyopos.model.StoreProfile;
import com.galdanix.griyopos.model.Supplier;
import com.galdanix.griyopos.model.TableChangeLog;
import com.galdanix.griyopos.model.Technician;
import com.galdanix.griyopos.model.User;

import java.util.Locale;

/**
 * Startup screen. It brings the database schema up to date, resets per-launch preferences, then
 * opens VNvg or VLgn. On first run it also creates the store row, a default
 * admin account and seed data.
 */
public class SplashActivity extends AppCompatActivity {

    private boolean hasStore = false;
    /**
     * Set true only by the auto-login branch for an existing store. The first-run branch that
     * inserts the store leaves it false.
     */
    private boolean storeCreated = false;

    /**
     * Empty callback passed to MobileAds.initialize; the initialisation status is not acted on.
     */
    private static void onAdsInitialized(InitializationStatus status) {
    }

    private void checkStartup() {
        try {
            // When the stored version is lower, onCreate runs, then onUpgrade from the version
            // read afterwards up to this one. For example, a database at 40 gets onUpgrade(db, 40,
            // 46).
            int skdb = 46; // db version

            DatabaseHelper dbh = DatabaseHelper.getInstance(SplashActivity.this);
            SQLiteDatabase newDb = DatabaseHelper.getWritableDb();

            int dbv = newDb.getVersion();
            if(dbv < skdb) {
                dbh.onCreate(newDb);

                dbh.onUpgrade(newDb, newDb.getVersion(), skdb);
            }

            // reset ArrDs
            AppPreferences.getInstance(getApplicationContext()).clearArrDs();
            AppPreferences.getInstance(getApplicationContext()).setDsIndex(0);

            // reset rewards
            AppPreferences.getInstance(getApplicationContext()).setRewardLd(true);

            // init google adMob
            if(!SecurePrefs.getInstance(getApplicationContext()).hasTokenSiji()) {
                // Without the hasTokenSiji token, Jn2 is cleared and MobileAds is initialised.
                // With the token, neither happens and Jn2 keeps its stored value.
                AppPreferences.getInstance(getApplicationContext()).setJn2(false);

                MobileAds.initialize(getApplicationContext(), status -> onAdsInitialized(status));
            }

            // check authorization
            if(AppPreferences.getInstance(getApplicationContext()).isLoggedIn()){
                // re-init
                AppPreferences.getInstance(getApplicationContext()).setRewardLdg(false);

                // goto navigation
                Intent intent = new Intent(SplashActivity.this, VNvg.class);
                startActivity(intent);
                finish();
                // The return skips the routing at the end, so this path starts only VNvg.
                return;
            }
            else {
                // hasStore is set only here. While storeCreated stays false, routing sends the
                // user to VLgn.
                if (hasStoreRow(newDb)) {
                    hasStore = true;
                    // auto-login if setting is active
                    if (!AppPreferences.getInstance(getApplicationContext()).isLoggedIn() && (new SettingDao(getApplicationContext()).getLoginActive()).equals("")) {
                        // logged in as admin
                        User uu = new UserDao(getApplicationContext()).findById("1");
                        // This auto-login runs only when getLoginActive() is an empty string. It
                        // logs in as user id "1", and storeCreated routes straight to
                        // VNvg. A null from getLoginActive throws, is caught, and
                        // the user ends up on VLgn.
                        AppPreferences.getInstance(getApplicationContext()).setLoggedIn();
                        AppPreferences.getInstance(getApplicationContext()).saveUser(uu);
                        storeCreated = true;
                    }
                } else {
                    // create store info
                    StoreProfile stoko = new StoreProfile();
                    // The store number and the last-update value are the same value: the current
                    // time in seconds as a decimal string.
                    String timeNow = Long.toString(DateRanges.nowSeconds());
                    stoko.setNumberValue(timeNow);
                    stoko.setLastUpdate(timeNow);

                    ContentValues valuesx = new ContentValues();
                    // Only columns c and lu are set on insert. The name, phone, address and city
                    // are filled later by the update at the end of seedDefaultData.
                    valuesx.put("c", stoko.getNumberValue());
                    valuesx.put("lu", stoko.getLastUpdate());

                    // Insert the new row, returning the primary key value of the new row
                    newDb.insert("toko", null, valuesx);

                    // create default user : admin, pass: kosong
                    String md5st = Security.md5("");
                    UserDao udao = new UserDao(getApplicationContext());
                    User ux = new User();
                    ux.setUsername("admin");
                    ux.setName("Admin");
                    ux.setPassword(md5st);
                    // "1" is the admin value that PaymentSettingActivity checks for.
                    ux.setIsAdmin("1");

                    // Called before the insert, so it takes effect even when creating the admin
                    // fails.
                    AppPreferences.getInstance(getApplicationContext()).enableTrl();

                    // If the insert fails, nobody is logged in and no seed data is written.
                    // hasStore stays false, so routing goes to VNvg.
                    boolean ok = udao.insert(ux);
                    if (ok) {
                        // re-init
                        String usrid = udao.maxId();
                        ux.setUserId(usrid);

                        // langsung login..!
                        AppPreferences.getInstance(getApplicationContext()).setLoggedIn();
                        AppPreferences.getInstance(getApplicationContext()).saveUser(ux);

                        // first time login
                        GeneralLogDao gdao = new GeneralLogDao(getApplicationContext());
                        TableChangeLog tl = new TableChangeLog();
                        // The log entry uses the fixed user id "1".
                        tl.setUserId("1");
                        tl.setDescription("first login");
                        gdao.insert(tl);

                        // seed default data
                        seedDefaultData();
                    }
                }
            }
        }
        catch (Exception e){
            // Any failure above, including one thrown partway through seeding, only shows this
            // toast. Routing below still runs with whatever values hasStore and storeCreated had
            // reached.
            Toast.makeText(getApplicationContext(), "Error", Toast.LENGTH_SHORT).show();
        }

        // done
        Intent intent = new Intent(SplashActivity.this, VNvg.class);
        // Both intents are built, and the ternary below starts exactly one of them.
        Intent intentAuth = new Intent(SplashActivity.this, VLgn.class);
        // VLgn is chosen only when a store row existed and no auto-login happened. Every
        // other path goes to VNvg, including a caught exception before hasStore was
        // set.
        startActivity(hasStore && !storeCreated ? intentAuth : intent);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate so that it applies to the window being created.
        setTheme(R.style.AppTheme);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash_screen);

        // Runs on the main thread inside onCreate, so the upgrade and first-run seeding finish
        // before this activity routes away.
        checkStartup();
    }

    /**
     * Runs only on first run, after the store row and the admin exist. A country code of "id"
     * selects the Indonesian customers, suppliers, payment types, Rupiah settings and language
     * "id"; any other code, including empty, selects the English set with Dollar settings.
     */
    public void seedDefaultData(){
        String devCountryCode = "";

        TelephonyManager tm = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
        try {
            // locale from telephony manager
            devCountryCode = tm.getNetworkCountryIso();
        } catch (Exception e) {
            devCountryCode = "";
        }

        // Falls back to the system locale's country, lower-cased to match the check below. A
        // locale with country "ID" yields "id".
        if(NumberUtils.isEmpty(devCountryCode)) {
            // locale from system language
            Locale locale = Locale.getDefault();
            String country = locale.getCountry();
            devCountryCode = country.toLowerCase();
        }

        // seed default data
        SQLiteDatabase db = DatabaseHelper.getWritableDb();
        SettingDao prefs = new SettingDao(getApplicationContext());

        // ItemDao is used here only through BaseDao, to run the raw SQL inserts below.
        BaseDao dao = new ItemDao(getApplicationContext());

        // insert default customer
        Pelanggan p = new Pelanggan();
        // This "-" customer is inserted before the branch, so both language sets get it first.
        p.setNama("-");
        p.setAlamat("");
        p.setNohp("");

        CustomerDao pdao = new CustomerDao(getApplicationContext());
        pdao.insertCustomer(p);

        // store info, lang depend
        String ctname = "";
        String ctaddress = "";
        String ctcity = "";
        String ctphone = "";

        String supplier = "";

        // contentEquals is an exact, case-sensitive match, so only the lower-case "id" takes this
        // branch.
        if(devCountryCode.contentEquals("id")) {
            AppPreferences.getInstance(getApplicationContext()).setLangValue("id");

            // test customer
            p = new Pelanggan();
            p.setNama("Pak Agus");
            p.setAlamat("Surabaya");
            p.setNohp("081031");
            pdao.insertCustomer(p);

            p = new Pelanggan();
            p.setNama("Gojek");
            pdao.insertCustomer(p);

            p = new Pelanggan();
            p.setNama("Grab");
            pdao.insertCustomer(p);

            p = new Pelanggan();
            p.setNama("Shopee");
            pdao.insertCustomer(p);

            // technician
            TechnicianDao tdao = new TechnicianDao(getApplicationContext());
            // The technician is seeded only when the table is empty. The customers and suppliers
            // are inserted unconditionally.
            int count = tdao.count2();
            if (count == 0) {
                Technician tech = new Technician();
                tech.setName("Budi");
                tdao.insert(tech);
            }

            // supplier
            supplier = "Sales ABC";
            SupplierDao sdao = new SupplierDao(getApplicationContext());
            Supplier s;
            s = new Supplier();
            s.setName(supplier);
            sdao.insertSupplier(s);

            supplier = "Pasar Grosir";
            s = new Supplier();
            s.setName(supplier);
            sdao.insertSupplier(s);

            // langs
            String ctlang = "id";
            ctname = "Selalu Jaya";
            ctaddress = "Jl. Raya Sehat";
            ctcity = "Kota Bersih";
            ctphone = "031-012345";

            // The id_group_bayar values below refer to these groups by their position, 1 to 6, so
            // the insert order must match them. For example, 'VISA' uses '2', the second group
            // inserted.
            dao.execSql("insert into toko_group_bayar (nama) values ('Tunai')");
            dao.execSql("insert into toko_group_bayar (nama) values ('Kartu Kredit')");
            dao.execSql("insert into toko_group_bayar (nama) values ('Kartu Debit')");
            dao.execSql("insert into toko_group_bayar (nama) values ('Mobile Payment')");
            dao.execSql("insert into toko_group_bayar (nama) values ('Transfer Bank')");
            dao.execSql("insert into toko_group_bayar (nama) values ('Prepaid Card')");

            dao.execSql("insert into toko_jenis_bayar (nama, id_group_bayar) values  ('Tunai', '1')");
            dao.execSql("insert into toko_jenis_bayar (nama, id_group_bayar) values  ('VISA', '2')");
            dao.execSql("insert into toko_jenis_bayar (nama, id_group_bayar) values  ('Master Card', '2')");
            dao.execSql("insert into toko_jenis_bayar (nama, id_group_bayar) values  ('Debit Card', '3')");
            dao.execSql("insert into toko_jenis_bayar (nama, id_group_bayar) values  ('GOPay', '4')");
            dao.execSql("insert into toko_jenis_bayar (nama, id_group_bayar) values  ('Shopeepay', '4')");
            dao.execSql("insert into toko_jenis_bayar (nama, id_group_bayar) values  ('OVO', '4')");
            dao.execSql("insert into toko_jenis_bayar (nama, id_group_bayar) values  ('QRIS', '4')");
            dao.execSql("insert into toko_jenis_bayar (nama, id_group_bayar) values  ('Transfer Bank', '5')");
            dao.execSql("insert into toko_jenis_bayar (nama, id_group_bayar) values  ('e-Money', '6')");

            // Also stored in SettingDao, the value LanguageSettingActivity reads to mark the
            // selected entry; AppPreferences was set at the start of this branch.
            prefs.setLang(ctlang);
            prefs.setCurrencyPanjang("Rupiah");
            prefs.setCurrencyPendek("Rp");
            prefs.setCurrencyFormat("1");
            prefs.setCurrencyDecimal("0");
            prefs.setTimeFormat("24");
            prefs.setDateFormat("d");
            prefs.setDateSeparator("1");
            prefs.setPrinterFooter("Terima kasih");
        }
        else {
            AppPreferences.getInstance(getApplicationContext()).setLangValue("en");

            // test customer
            p = new Pelanggan();
            p.setNama("Mr John");
            p.setAlamat("New York");
            p.setNohp("081");
            pdao.insertCustomer(p);

            p = new Pelanggan();
            p.setNama("Gojek");
            pdao.insertCustomer(p);

            p = new Pelanggan();
            p.setNama("Grab");
            pdao.insertCustomer(p);

            p = new Pelanggan();
            p.setNama("Shopee");
            pdao.insertCustomer(p);

            // technician
            TechnicianDao tdao = new TechnicianDao(getApplicationContext());
            int count = tdao.count2();
            if (count == 0) {
                Technician tech = new Technician();
                tech.setName("Bob");
                tdao.insert(tech);
            }

            // supplier
            supplier = "ABC Supplier";

            SupplierDao sdao = new SupplierDao(getApplicationContext());
            Supplier s;
            s = new Supplier();
            s.setName(supplier);
            sdao.insertSupplier(s);

            supplier = "Factory Ltd.";
            s = new Supplier();
            s.setName(supplier);
            sdao.insertSupplier(s);

            // langs
            String ctlang = "en";
            ctname = "My Store";
            ctaddress = "Healthy Street";
            ctcity = "Clean City";
            ctphone = "555-012345";

            // The English set uses the same six group positions but seeds seven payment types,
            // against ten in the Indonesian set.
            dao.execSql("insert into toko_group_bayar (nama) values ('Cash')");
            dao.execSql("insert into toko_group_bayar (nama) values ('Credit Card')");
            dao.execSql("insert into toko_group_bayar (nama) values ('Debit Card')");
            dao.execSql("insert into toko_group_bayar (nama) values ('Mobile Payment')");
            dao.execSql("insert into toko_group_bayar (nama) values ('Bank Transfer')");
            dao.execSql("insert into toko_group_bayar (nama) values ('Prepaid Card')");

            dao.execSql("insert into toko_jenis_bayar (nama, id_group_bayar) values  ('Cash', '1')");
            dao.execSql("insert into toko_jenis_bayar (nama, id_group_bayar) values  ('VISA', '2')");
            dao.execSql("insert into toko_jenis_bayar (nama, id_group_bayar) values  ('Master Card', '2')");
            dao.execSql("insert into toko_jenis_bayar (nama, id_group_bayar) values  ('Debit Card', '3')");
            dao.execSql("insert into toko_jenis_bayar (nama, id_group_bayar) values  ('GOPay', '4')");
            dao.execSql("insert into toko_jenis_bayar (nama, id_group_bayar) values  ('Bank Transfer', '5')");
            dao.execSql("insert into toko_jenis_bayar (nama, id_group_bayar) values  ('e-Money', '6')");

            prefs.setLang(ctlang);
            prefs.setCurrencyPanjang("Dollar");
            prefs.setCurrencyPendek("$");
            prefs.setCurrencyFormat("2");
            prefs.setCurrencyDecimal("1");
            prefs.setDateFormat("d");
            prefs.setDateSeparator("1");
            prefs.setTimeFormat("24");
            prefs.setPrinterFooter("Thank You");
        }

        // store info values
        String[] custName = new String[] {ctname, ctphone, ctaddress, ctcity};

        int i;
        // Two item groups with order values 1 and 2 are seeded for both languages.
        dao.execSql("insert into toko_group_item (nama, urutan) values  ('Group 1', '1')");
        dao.execSql("insert into toko_group_item (nama, urutan) values  ('Group 2', '2')");

        // Parallel to custName: index i pairs a column with its value, so both arrays must keep
        // the same order and length.
        String[] custFields = {  "nama_toko", "nohp", "alamat", "kota" };
        ContentValues values = new ContentValues();
        for (i = 0; i < custName.length; i++) {
            values.put(custFields[i], custName[i]);
        }
        // With no where clause, every row in toko is updated; on first run that is the single row
        // inserted in checkStartup.
        db.update("toko", values, null, null);
    }

    /**
     * Any row in toko counts as an existing store. A SQLException from the query, such as when the
     * table is missing, yields false.
     */
    boolean hasStoreRow(SQLiteDatabase db){
        boolean has = false;
        try {
            Cursor cur = db.rawQuery("SELECT 1 FROM toko", null);
            if (cur.getCount() != 0) has = true;
            cur.close();
        }catch (SQLException e){
            // no store table yet
        }

        return has;
    }
}
