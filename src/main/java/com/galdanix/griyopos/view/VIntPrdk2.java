/*
 * Seeds a new store's database with starter units, products, stock, materials, expense names,
 * settings and a quick-add transaction template, shaped by the business type passed in the "jenis"
 * intent extra. onCreate picks one of two layouts. For "other", a set of switches drives
 * createOtherProducts. For any other type, it fills per-type template lists in the current
 * language, shows one checkbox per template item tagged with its list index, and the save button
 * gathers the checked items into selectedItems for createSelectedProducts. Both creation paths
 * start only after a yes/no dialog and end by adding the quick-add template, clearing log tables,
 * setting install status "1" and finishing, after which the dialog handler relaunches the app.
 */
package com.galdanix.griyopos.view;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.switchmaterial.SwitchMaterial;
import com.google.android.material.textview.MaterialTextView;
import com.galdanix.griyopos.R;
import com.galdanix.griyopos.model.ExpenseItem;
import com.galdanix.griyopos.model.Item;
import com.galdanix.griyopos.model.Material;
import com.galdanix.griyopos.model.MeasurementUnit;
import com.galdanix.griyopos.model.Pelanggan;
import com.galdanix.griyopos.model.StockPurchase;
import com.galdanix.griyopos.model.Template;

import app.dao.BaseDao;
import app.dao.CustomerDao;
import app.dao.ExpenseItemTable;
import app.dao.ItemDao;
import app.dao.MaterialDao;
import dao.SettingDao;
import app.dao.StockStore;
import app.dao.TransactionTemplateTable;
import app.dao.UnitDao;
import com.google.gson.Gson;
import app.prefs.AppPreferences;
import app.util.NumberUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

public class VIntPrdk2 extends AppCompatActivity {
    /**
     * Built in onCreate from the application context; createSelectedProducts writes settings
     * through it, and onCreate writes the admin-fee and point settings through it.
     */
    SettingDao prefs;
    LinearLayout itemsLayout;
    /**
     * Bound only when the "other" layout is inflated and read only by createOtherProducts; for
     * every other business type these stay null.
     */
    SwitchMaterial useStockSwitch, useMaterialSwitch, useBarcodeSwitch, useTaxSwitch, useProgressSwitch, useDeliverySwitch;
    /**
     * Replaced in onCreate by the "jenis" extra, and onCreate calls equals on it right away, so
     * the launching intent must carry that extra.
     */
    String businessType = "";
    MaterialTextView bisnisText;
    MaterialButton saveButton;
    CheckBox selectAllCheckBox;

    /**
     * Stays null until populateItemCheckBoxes points it at one of the per-type lists, without
     * copying it. It stays null if the type matches no branch, and then no checkboxes are shown.
     */
    List<Item> templateItems = null;
    /**
     * Holds the template Item objects themselves, not copies, so createSelectedProducts rewrites
     * their jenis_item, harga and is_stok fields in place before inserting them.
     */
    List<Item> selectedItems = new ArrayList<>();
    /**
     * Kept in the same order as templateItems, and each box's tag is its index into that list; the
     * save and select-all handlers resolve items through that tag.
     */
    List<CheckBox> itemCheckBoxes = new ArrayList<>();

    /**
     * Each list is filled once per onCreate by seedEnglishItems or seedIndonesianItems; jenis_item
     * holds the codes "kg" or "bj", which are mapped to real unit ids only at creation time.
     */
    List<Item> laundryItems = new ArrayList<>();
    List<Item> printingItems = new ArrayList<>();
    List<Item> barberItems = new ArrayList<>();
    List<Item> gasWaterItems = new ArrayList<>();
    List<Item> carWashItems = new ArrayList<>();
    List<Item> restaurantItems = new ArrayList<>();
    List<Item> serviceItems = new ArrayList<>();
    List<Item> drinkItems = new ArrayList<>();
    List<Item> storeItems = new ArrayList<>();
    List<Item> tailorItems = new ArrayList<>();

    /**
     * Rebuilds the selection from the checkbox states, then asks for confirmation; only the yes
     * button creates anything, and the no button leaves the database untouched.
     */
    private void confirmCreateSelectedProducts(View v) {
        // selectAllItems also fills this list, so it is cleared here and rebuilt from the boxes'
        // actual states; otherwise items picked by select-all would be counted twice.
        selectedItems.clear();
        for (int i = 0; i < itemCheckBoxes.size(); i++) {
            CheckBox checkBox = itemCheckBoxes.get(i);
            if (checkBox.isChecked()) {
                // The tag was stored by setTag(i) as a boxed int, so toString gives text such as
                // "2", which is parsed back to index 2 into templateItems.
                selectedItems.add(templateItems.get(NumberUtils.parseIntSafe(checkBox.getTag().toString())));
            }
        }

        VIntPrdk2 fa = VIntPrdk2.this;
        String m = fa.getResources().getString(R.string.this_will_create_product);
        new AlertDialog.Builder(fa)
                .setMessage(m)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setNegativeButton(android.R.string.no, (dialog, which) -> {
                    dialog.dismiss();
                })
                .setPositiveButton(android.R.string.yes, (dialog, which) -> {
                    dialog.dismiss();
                    createSelectedProducts();
                    // createSelectedProducts has already finished this activity by this point; the
                    // relaunch then reopens the app from its launcher entry.
                    restartApp();
                })
                .show();
    }

    /**
     * Used only by the "other" layout; there is no item selection here, because
     * createOtherProducts reads the feature switches instead.
     */
    private void confirmCreateOtherProducts(View v) {
        String fa = VIntPrdk2.this.getResources().getString(R.string.this_will_create_product);
        new AlertDialog.Builder(VIntPrdk2.this)
                .setMessage(fa)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setNegativeButton(android.R.string.no, (dialog, which) -> {
                    dialog.dismiss();
                })
                .setPositiveButton(android.R.string.yes, (dialog, which) -> {
                    dialog.dismiss();
                    createOtherProducts();
                    restartApp();
                })
                .show();
    }

    /**
     * Makes every item box match the master box. When it is checked, each item is also added to
     * selectedItems, but the save handler clears and rebuilds that list, so what is added here
     * only lasts until save.
     */
    private void selectAllItems(View v) {
        selectedItems.clear();
        for (int i = 0; i < itemCheckBoxes.size(); i++) {
            CheckBox checkBox = itemCheckBoxes.get(i);
            if (selectAllCheckBox.isChecked()) {
                checkBox.setChecked(true);
                selectedItems.add(templateItems.get(NumberUtils.parseIntSafe(checkBox.getTag().toString())));
            } else {
                checkBox.setChecked(false);
            }
        }
    }

    /**
     * Copies the language into SettingDao as exactly "id" or "en"; any other stored code becomes
     * "en". The launch intent uses CLEAR_TASK with NEW_TASK, so the whole back stack is dropped
     * and the launcher activity starts fresh.
     */
    private void restartApp() {
        SettingDao prefs = new SettingDao(getApplicationContext());
        if (AppPreferences.getInstance(getApplicationContext()).getLang().equals("id")) {
            prefs.setLang("id");
        } else {
            prefs.setLang("en");
        }
        Intent i = getBaseContext().getPackageManager().getLaunchIntentForPackage(getBaseContext().getPackageName());
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(i);
    }

    private void createSelectedProducts() {
        // With nothing checked, or no checkboxes at all, one default item with the "bj" code is
        // created, so the product table always gains at least one row on this path.
        if (selectedItems.size() == 0) {
            Item newItem1 = new Item();
            newItem1.setNama("Produkku");
            newItem1.setJenis_item("bj");
            selectedItems.add(newItem1);
        }


        UnitDao unitTable = new UnitDao(getApplicationContext());
        ItemDao itemTable = new ItemDao(getApplicationContext());
        // One MeasurementUnit object is reused for all three rows. Each addUnit call finishes
        // before the next setters run, and calling maxId right after each insert captures that
        // row's id for later use.
        MeasurementUnit unit = new MeasurementUnit();
        unit.setName("Kilogram");
        unit.setAbbreviation("Kg");
        unit.setIsDecimal("1");
        unitTable.addUnit(unit);
        String id_kg = unitTable.maxId();
        unit.setName("Pieces");
        unit.setAbbreviation("pcs");
        unit.setIsDecimal("0");
        unitTable.addUnit(unit);
        String id_bj = unitTable.maxId();
        unit.setName("Gram");
        unit.setAbbreviation("Gr");
        unit.setIsDecimal("0");
        unitTable.addUnit(unit);
        String id_gr = unitTable.maxId();

        StockStore stock = new StockStore(getApplicationContext());

        for (int i = 0; i < selectedItems.size(); i++) {
            Item itm = selectedItems.get(i);
            // template item type "kg" maps to the Kilogram unit, everything else to Pieces
            if (itm.getJenis_item().equals("kg")) {
                itm.setJenis_item(id_kg);
            } else {
                itm.setJenis_item(id_bj);
            }
            // Prices depend on the language: "id" gives a selling price of 1000 and a buy price of
            // 800, any other language gives 10 and 8. Only the selling price goes on the item; the
            // buy price goes on the stock purchase below.
            String harga_listing = "";
            String harga_modal = "";
            if (AppPreferences.getInstance(getApplicationContext()).getLang().equals("id")) {
                harga_listing = "1000";
                harga_modal = "800";
            } else {
                harga_listing = "10";
                harga_modal = "8";
            }
            itm.setHarga(harga_listing);
            // Only the two stock-keeping types mark items as stocked; the switch further down also
            // turns on item stock tracking for exactly these types.
            if (businessType.equals("toko") || businessType.equals("galon_gas")) {
                itm.setIs_stok("1");
            }
            itemTable.insertItem(itm);
            // maxId right after insertItem yields the new item's id. That id links a StockPurchase
            // giving every created item an opening stock of "5" at the buy price.
            String itmId = itemTable.maxId();
            StockPurchase sp = new StockPurchase();
            sp.setItemId(itmId);
            sp.setStock("5");
            sp.setBuyPrice(harga_modal);
            stock.insertItem(sp);
        }

        // These defaults are written for every business type before the per-type switch below adds
        // to them, for example tax turned off ("0") with a stored amount of 11.
        prefs.insertSetting("trx_use_quick_add", "1");
        prefs.insertSetting("item_use_buy_price", "1");
        prefs.insertSetting("pajak_gunakan", "0");
        prefs.insertSetting("pajak_jenis", "1");
        prefs.insertSetting("pajak_jumlah", "11");
        prefs.insertSetting("trx_show_profit", "0");
        prefs.insertSetting("trx_use_delivery", "1");
        prefs.insertSetting("pay_allow_non_cash", "1");
        prefs.insertSetting("pay_allow_later", "1");
        prefs.insertSetting("pay_allow_less", "1");
        prefs.insertSetting("mig_cat_z", "1");
        prefs.insertSetting("mig_beli_z", "1");
        prefs.insertSetting("mig_quick_z", "1");
        prefs.insertSetting("trx_poin_val", "1");

        // One Material object is reused for every insert. Only "restoran" and "drink" create
        // materials, each with stock "1000" in the Gram unit; the other types only change
        // settings, and a type with no case changes nothing here.
        MaterialDao materialEntry = new MaterialDao(getApplicationContext());
        Material material = new Material();
        switch (businessType) {
            case "toko":
            case "galon_gas":
                prefs.setItemUseStock("1");
                break;
            case "barber":
            case "cuci_motor":
                prefs.setTrxUseTeknisi("1");
                prefs.setTrxUseDelivery("");
                break;
            // Restaurants get table numbers in transactions and on receipts, plus two starter
            // materials named in the current language.
            case "restoran":
                prefs.setTrxUseTable("1");
                prefs.setReceiptShowTable("1");
                if (AppPreferences.getInstance(getApplicationContext()).getLang().equals("id")) {
                    material.setName("Beras");
                    material.setUnitId(id_gr);
                    material.setStock("1000");
                    materialEntry.insertMaterial(material);
                    material.setName("Garam");
                    material.setUnitId(id_gr);
                    material.setStock("1000");
                    materialEntry.insertMaterial(material);
                } else {
                    material.setName("Rice");
                    material.setUnitId(id_gr);
                    material.setStock("1000");
                    materialEntry.insertMaterial(material);
                    material.setName("Salt");
                    material.setUnitId(id_gr);
                    material.setStock("1000");
                    materialEntry.insertMaterial(material);
                }
                break;
            // Service, laundry, printing and tailoring all turn on progress tracking with a
            // default progress value and deadlines. Only the first three also show the finish date
            // on receipts, and laundry alone turns on item units.
            case "service":
                prefs.setTrxUseTeknisi("1");
                prefs.setTrxUseProgress("1");
                prefs.setTrxDefaultProgress("1");
                prefs.setTrxUseDeadline("1");
                prefs.setReceiptShowFinishDate("1");
                break;
            case "laundry":
                prefs.setItemUseUnit("1");
                prefs.setTrxUseProgress("1");
                prefs.setTrxDefaultProgress("1");
                prefs.setTrxUseDeadline("1");
                prefs.setReceiptShowFinishDate("1");
                break;
            case "percetakan":
                prefs.setTrxUseProgress("1");
                prefs.setTrxDefaultProgress("1");
                prefs.setTrxUseDeadline("1");
                prefs.setReceiptShowFinishDate("1");
                break;
            case "jahit":
                prefs.setTrxUseProgress("1");
                prefs.setTrxDefaultProgress("1");
                prefs.setTrxUseDeadline("1");
                break;
            case "drink":
                prefs.setItemUseStock("1");
                if (AppPreferences.getInstance(getApplicationContext()).getLang().equals("id")) {
                    material.setName("Gula");
                    material.setUnitId(id_gr);
                    material.setStock("1000");
                    materialEntry.insertMaterial(material);
                    material.setName("Kopi bubuk");
                    material.setUnitId(id_gr);
                    material.setStock("1000");
                    materialEntry.insertMaterial(material);
                    material.setName("Susu");
                    material.setUnitId(id_gr);
                    material.setStock("1000");
                    materialEntry.insertMaterial(material);
                } else {
                    material.setName("Sugar");
                    material.setUnitId(id_gr);
                    material.setStock("1000");
                    materialEntry.insertMaterial(material);
                    material.setName("Coffee powder");
                    material.setUnitId(id_gr);
                    material.setStock("1000");
                    materialEntry.insertMaterial(material);
                    material.setName("Milk");
                    material.setUnitId(id_gr);
                    material.setStock("1000");
                    materialEntry.insertMaterial(material);
                }
                break;
        }

        // One ExpenseItem is reused for three inserts: two names that depend on the language, then
        // "Gas", which is the same in both languages.
        ExpenseItemTable expenseItemTable = new ExpenseItemTable(getApplicationContext());
        ExpenseItem expense = new ExpenseItem();
        if (AppPreferences.getInstance(getApplicationContext()).getLang().equals("id")) {
            expense.setName("Air");
            expenseItemTable.insert(expense);
            expense.setName("Listrik");
            expenseItemTable.insert(expense);
        } else {
            expense.setName("Water");
            expenseItemTable.insert(expense);
            expense.setName("Electric");
            expenseItemTable.insert(expense);
        }
        expense.setName("Gas");
        expenseItemTable.insert(expense);

        // Runs after the items exist, because the quick-add template looks up item "1". Log
        // cleanup comes after every insert, so any log rows present at that point, including any
        // written during seeding, are removed.
        addQuickAddTransaction();
        clearLogTables();
        // Marks setup as done, then returns RESULT_OK to the caller and finishes; the relaunch is
        // done afterwards by the dialog handler.
        AppPreferences.getInstance(getApplicationContext()).setStatusInstal("1");

        setResult(RESULT_OK);
        finish();
    }

    /**
     * The same seeding flow, driven by the switches. Three units are inserted but only the Pieces
     * and Gram ids are kept, one fixed product is created, and each checked switch turns one
     * feature on.
     */
    private void createOtherProducts() {
        UnitDao unitTable = new UnitDao(getApplicationContext());
        ItemDao itemTable = new ItemDao(getApplicationContext());

        MeasurementUnit unit = new MeasurementUnit();
        unit.setName("Kilogram");
        unit.setAbbreviation("kg");
        unit.setIsDecimal("1");
        unitTable.addUnit(unit);
        unit.setName("Pieces");
        unit.setAbbreviation("pcs");
        unit.setIsDecimal("0");
        unitTable.addUnit(unit);
        String id_bj = unitTable.maxId();
        unit.setName("Gram");
        unit.setAbbreviation("Gr");
        unit.setIsDecimal("0");
        unitTable.addUnit(unit);
        String id_gr = unitTable.maxId();
        // A local SettingDao that hides the field of the same name; both are built from the
        // application context.
        SettingDao prefs = new SettingDao(getApplicationContext());
        prefs.setTrxUseQuickAdd("1");
        prefs.setItemUseBuyPrice("1");
        prefs.setPajakGunakan("0");
        prefs.setPajakJenis("1");
        prefs.setPajakAllowRemove("1");
        prefs.setPajakJumlah("10");
        prefs.setPayAllowNonCash("1");
        prefs.setTrxShowProfit("1");

        // Exactly one item is created, with the same name and prices in every language. Here the
        // buy price is stored on the item as harga_dasar and no StockPurchase row is written.
        Item newItem1 = new Item();
        newItem1.setNama("Product 1");
        newItem1.setJenis_item(id_bj);
        newItem1.setHarga("1000");
        newItem1.setHarga_dasar("800");
        itemTable.insertItem(newItem1);

        // Switches only ever write "1"; an unchecked switch writes nothing. For example, tax stays
        // at the "0" set above unless useTaxSwitch is checked.
        if (useStockSwitch.isChecked()) {
            prefs.setItemUseStock("1");
        }

        // Turning on materials also creates two sample materials with stock "1000" in the Gram
        // unit.
        if (useMaterialSwitch.isChecked()) {
            prefs.setItemUseMaterial("1");
            MaterialDao materialEntry = new MaterialDao(getApplicationContext());

            Material material = new Material();
            material.setName("Material 1");
            material.setUnitId(id_gr);
            material.setStock("1000");
            materialEntry.insertMaterial(material);

            material.setName("Material 2");
            material.setUnitId(id_gr);
            material.setStock("1000");
            materialEntry.insertMaterial(material);
        }

        if (useTaxSwitch.isChecked()) {
            prefs.setPajakGunakan("1");
        }

        if (useBarcodeSwitch.isChecked()) {
            prefs.setItemUseBarcode("1");
        }

        // Progress tracking and its default value are switched on together.
        if (useProgressSwitch.isChecked()) {
            prefs.setTrxUseProgress("1");
            prefs.setTrxDefaultProgress("1");
        }

        if (useDeliverySwitch.isChecked()) {
            prefs.setTrxUseDelivery("1");
        }

        // Same three expense names as the template path: two that depend on the language, then
        // "Gas".
        ExpenseItemTable expenseItemTable = new ExpenseItemTable(getApplicationContext());
        ExpenseItem expense = new ExpenseItem();
        if (AppPreferences.getInstance(getApplicationContext()).getLang().equals("id")) {
            expense.setName("Air");
            expenseItemTable.insert(expense);
            expense.setName("Listrik");
            expenseItemTable.insert(expense);
        } else {
            expense.setName("Water");
            expenseItemTable.insert(expense);
            expense.setName("Electric");
            expenseItemTable.insert(expense);
        }

        expense.setName("Gas");
        expenseItemTable.insert(expense);


        // Same closing order as createSelectedProducts: the quick-add template, log cleanup,
        // install status, then RESULT_OK and finish.
        addQuickAddTransaction();
        clearLogTables();
        AppPreferences.getInstance(getApplicationContext()).setStatusInstal("1");

        setResult(RESULT_OK);
        finish();
    }

    /**
     * Called only for the template layout, the only one that has the select-all box; the "other"
     * layout wires its save button directly in onCreate.
     */
    private void bindClickListeners() {
        saveButton.setOnClickListener(v -> confirmCreateSelectedProducts(v));
        selectAllCheckBox.setOnClickListener(v -> selectAllItems(v));
    }

    /**
     * Applies the stored language code as the default Locale and to both the activity's and the
     * application's resources, so later getString calls return text in that language. onCreate
     * calls it before setTitle for this reason.
     */
    private void setLang()
    {
        String languageCode=AppPreferences.getInstance(getApplicationContext()).getLang();

        final Configuration configuration = getResources().getConfiguration();
        final Locale locale = new Locale(languageCode);
        Locale.setDefault(locale);
        configuration.locale = locale;
        getResources().updateConfiguration(configuration, getResources().getDisplayMetrics());

        Context context= getApplicationContext();
        Resources resources=context.getResources();
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }

    /**
     * Uses a SettingDao only for its inherited raw SQL access. It empties the item and material
     * log tables and keeps only rows with id_log up to 2 in the general log; for example, ids 1 to
     * 5 leave just 1 and 2.
     */
    private void clearLogTables()
    {
        BaseDao base = new SettingDao(getApplicationContext());
        base.execSql("delete from toko_log_item");
        base.execSql("delete from toko_log_material");
        base.execSql("delete from toko_logumum where id_log > 2");
    }

    /**
     * Points templateItems at the list for the current type and adds one checkbox per template
     * item. For an unmatched type it returns with no boxes, and saving then falls back to the
     * single default product.
     */
    private void populateItemCheckBoxes() {
        if (businessType.equals("laundry")) {
            templateItems = laundryItems;
        } else if (businessType.equals("barber")) {
            templateItems = barberItems;
        } else if (businessType.equals("galon_gas")) {
            templateItems = gasWaterItems;
        } else if (businessType.equals("service")) {
            templateItems = serviceItems;
        } else if (businessType.equals("restoran")) {
            templateItems = restaurantItems;
        } else if (businessType.equals("cuci_motor")) {
            templateItems = carWashItems;
        } else if (businessType.equals("drink")) {
            templateItems = drinkItems;
        } else if (businessType.equals("toko")) {
            templateItems = storeItems;
        } else if (businessType.equals("jahit")) {
            templateItems = tailorItems;
        } else if (businessType.equals("percetakan")) {
            templateItems = printingItems;
        } else if (businessType.equals("cuci_motor")) {
            templateItems = carWashItems;
        }

        if (templateItems == null) {
            return;
        }

        // Boxes are tagged 0 to size minus 1 and added in list order to both itemCheckBoxes and
        // the layout. English laundry, for example, gives 8 boxes tagged 0 to 7.
        CheckBox[] checkBoxes = new CheckBox[templateItems.size()];
        for (int i = 0; i < templateItems.size(); i++) {
            checkBoxes[i] = new CheckBox(this);
            checkBoxes[i].setText(templateItems.get(i).getNama());
            checkBoxes[i].setTag(i);
            itemCheckBoxes.add(checkBoxes[i]);
            itemsLayout.addView(checkBoxes[i]);
        }
    }

    /**
     * Builds one saved transaction from item id "1" with quantity 1.0 and its current price copied
     * as the original price, plus customer id "1". The item lookup result is used directly, so a
     * row with id "1" must already exist when this runs.
     */
    private void addQuickAddTransaction()
    {
        ItemDao item = new ItemDao(getApplicationContext());
        TransactionTemplateTable transactionTemplate = new TransactionTemplateTable(getApplicationContext());
        CustomerDao customer = new CustomerDao(getApplicationContext());

        // A mixed list: index 0 holds the item list and index 1 holds the customer. Gson turns it
        // into a two-element JSON array, and anything reading the template content depends on that
        // order.
        List<Object> data = new ArrayList<>();
        List<Item> items = new ArrayList<>();
        Item i = item.findByIdWithStockInfo("1");
        i.setJumlah(1.0);
        i.setHarga_ori(i.getHarga());
        items.add(i);
        Pelanggan cust = customer.findById("1");
        data.add(items);
        data.add(cust);

        Template tr = new Template();
        // The template name is the localized quick-add label followed by " 1".
        tr.setName(getString(R.string.add_quick) + " " + "1");
        tr.setContent(new Gson().toJson(data));
        transactionTemplate.insert(tr);
    }

    /**
     * Appends English starters to every per-type list. Only the first two laundry entries use the
     * "kg" code; every other entry uses "bj", so it maps to the Pieces unit.
     */
    private void seedEnglishItems() {
        Item b = new Item();
        b.setNama("Dry Clean");
        b.setJenis_item("kg");
        laundryItems.add(b);
        Item b0 = new Item();
        b0.setNama("Load Wash");
        b0.setJenis_item("kg");
        laundryItems.add(b0);

        Item b1 = new Item();
        b1.setNama("Jacket");
        b1.setJenis_item("bj");
        laundryItems.add(b1);
        Item b2 = new Item();
        b2.setNama("Blanket");
        b2.setJenis_item("bj");
        laundryItems.add(b2);
        Item b3 = new Item();
        b3.setNama("Sweater");
        b3.setJenis_item("bj");
        laundryItems.add(b3);
        Item b4 = new Item();
        b4.setNama("Stuffed Toys");
        b4.setJenis_item("bj");
        laundryItems.add(b4);
        Item b5 = new Item();
        b5.setNama("Carpet");
        b5.setJenis_item("bj");
        laundryItems.add(b5);
        Item b6 = new Item();
        b6.setNama("Evening Dress");
        b6.setJenis_item("bj");
        laundryItems.add(b6);

        Item c1 = new Item();
        c1.setNama("Haircut");
        c1.setJenis_item("bj");
        barberItems.add(c1);
        Item c2 = new Item();
        c2.setNama("Haircut & Wash");
        c2.setJenis_item("bj");
        barberItems.add(c2);
        Item c3 = new Item();
        c3.setNama("Beard Trim");
        c3.setJenis_item("bj");
        barberItems.add(c3);
        Item c4 = new Item();
        c4.setNama("Kids Cut");
        c4.setJenis_item("bj");
        barberItems.add(c4);
        Item c5 = new Item();
        c5.setNama("Vitamin");
        c5.setJenis_item("bj");
        barberItems.add(c5);

        Item d1 = new Item();
        d1.setNama("Water Galon");
        d1.setJenis_item("bj");
        gasWaterItems.add(d1);
        Item d2 = new Item();
        d2.setNama("Gas 3kg");
        d2.setJenis_item("bj");
        gasWaterItems.add(d2);
        Item d3 = new Item();
        d3.setNama("Gas 12kg");
        d3.setJenis_item("bj");
        gasWaterItems.add(d3);

        Item e1 = new Item();
        e1.setNama("Fried Noodle");
        e1.setJenis_item("bj");
        restaurantItems.add(e1);
        Item e2 = new Item();
        e2.setNama("Fried Rice");
        e2.setJenis_item("bj");
        restaurantItems.add(e2);
        Item e3 = new Item();
        e3.setNama("Burger");
        e3.setJenis_item("bj");
        restaurantItems.add(e3);
        Item e4 = new Item();
        e4.setNama("Spaghetti");
        e4.setJenis_item("bj");
        restaurantItems.add(e4);
        Item e5 = new Item();
        e5.setNama("Ramen");
        e5.setJenis_item("bj");
        restaurantItems.add(e5);
        Item e6 = new Item();
        e6.setNama("Udon");
        e6.setJenis_item("bj");
        restaurantItems.add(e6);
        Item e7 = new Item();
        e7.setNama("Ice Tea");
        e7.setJenis_item("bj");
        restaurantItems.add(e7);
        Item e8 = new Item();
        e8.setNama("Coca cola");
        e8.setJenis_item("bj");
        restaurantItems.add(e8);

        Item f1 = new Item();
        f1.setNama("Espresso");
        f1.setJenis_item("bj");
        drinkItems.add(f1);
        Item f2 = new Item();
        f2.setNama("Americano");
        f2.setJenis_item("bj");
        drinkItems.add(f2);
        Item f3 = new Item();
        f3.setNama("Thai Tea");
        f3.setJenis_item("bj");
        drinkItems.add(f3);
        Item f4 = new Item();
        f4.setNama("Green Tea");
        f4.setJenis_item("bj");
        drinkItems.add(f4);
        Item f5 = new Item();
        f5.setNama("Fruit Juice");
        f5.setJenis_item("bj");
        drinkItems.add(f5);

        Item g1 = new Item();
        g1.setNama("Fridge Service");
        g1.setJenis_item("bj");
        serviceItems.add(g1);
        Item g2 = new Item();
        g2.setNama("Air Conditioner Service");
        g2.setJenis_item("bj");
        serviceItems.add(g2);
        Item g3 = new Item();
        g3.setNama("Motor Service");
        g3.setJenis_item("bj");
        serviceItems.add(g3);

        Item h1 = new Item();
        h1.setNama("Frozen Foods 250gr");
        h1.setJenis_item("bj");
        storeItems.add(h1);
        Item h2 = new Item();
        h2.setNama("Drawing Pencils");
        h2.setJenis_item("bj");
        storeItems.add(h2);
        Item h3 = new Item();
        h3.setNama("Writing Books");
        h3.setJenis_item("bj");
        storeItems.add(h3);
        Item h4 = new Item();
        h4.setNama("Drawing Books");
        h4.setJenis_item("bj");
        storeItems.add(h4);
        Item h5 = new Item();
        h5.setNama("Travel Bag");
        h5.setJenis_item("bj");
        storeItems.add(h5);
        Item h6 = new Item();
        h6.setNama("Soap");
        h6.setJenis_item("bj");
        storeItems.add(h6);
        Item h7 = new Item();
        h7.setNama("Shampoo");
        h7.setJenis_item("bj");
        storeItems.add(h7);

        Item i1 = new Item();
        i1.setNama("Student dress");
        i1.setJenis_item("bj");
        tailorItems.add(i1);
        Item i2 = new Item();
        i2.setNama("Office dress");
        i2.setJenis_item("bj");
        tailorItems.add(i2);
        Item i3 = new Item();
        i3.setNama("Jacket");
        i3.setJenis_item("bj");
        tailorItems.add(i3);
        Item i4 = new Item();
        i4.setNama("Gown");
        i4.setJenis_item("bj");
        tailorItems.add(i4);

        Item j1 = new Item();
        j1.setNama("Photocards");
        j1.setJenis_item("bj");
        printingItems.add(j1);
        Item j2 = new Item();
        j2.setNama("T-Shirt");
        j2.setJenis_item("bj");
        printingItems.add(j2);

        Item k1 = new Item();
        k1.setNama("Car Wash");
        k1.setJenis_item("bj");
        carWashItems.add(k1);
        Item k2 = new Item();
        k2.setNama("Bike Wash");
        k2.setJenis_item("bj");
        carWashItems.add(k2);
    }

    /**
     * The Indonesian set differs from the English one in both names and counts. The first four
     * laundry entries use "kg", and all other entries use "bj".
     */
    private void seedIndonesianItems() {
        Item b = new Item();
        b.setNama("Cuci Kering");
        b.setJenis_item("kg");
        laundryItems.add(b);
        Item b0 = new Item();
        b0.setNama("Cuci Basah");
        b0.setJenis_item("kg");
        laundryItems.add(b0);
        Item b00 = new Item();
        b00.setNama("Cuci Setrika");
        b00.setJenis_item("kg");
        laundryItems.add(b00);
        Item b000 = new Item();
        b000.setNama("Setrika");
        b000.setJenis_item("kg");
        laundryItems.add(b000);

        Item b1 = new Item();
        b1.setNama("Baju Pesta");
        b1.setJenis_item("bj");
        laundryItems.add(b1);
        Item b2 = new Item();
        b2.setNama("Selimut");
        b2.setJenis_item("bj");
        laundryItems.add(b2);
        Item b3 = new Item();
        b3.setNama("Sepatu");
        b3.setJenis_item("bj");
        laundryItems.add(b3);
        Item b4 = new Item();
        b4.setNama("Bantal");
        b4.setJenis_item("bj");
        laundryItems.add(b4);
        Item b5 = new Item();
        b5.setNama("Tas");
        b5.setJenis_item("bj");
        laundryItems.add(b5);
        Item b6 = new Item();
        b6.setNama("Boneka");
        b6.setJenis_item("bj");
        laundryItems.add(b6);


        Item c1 = new Item();
        c1.setNama("Potong rambut");
        c1.setJenis_item("bj");
        barberItems.add(c1);
        Item c2 = new Item();
        c2.setNama("Potong rambut + cuci");
        c2.setJenis_item("bj");
        barberItems.add(c2);
        Item c3 = new Item();
        c3.setNama("Cat hitam");
        c3.setJenis_item("bj");
        barberItems.add(c3);
        Item c4 = new Item();
        c4.setNama("Cat warna");
        c4.setJenis_item("bj");
        barberItems.add(c4);
        Item c5 = new Item();
        c5.setNama("Vitamin");
        c5.setJenis_item("bj");
        barberItems.add(c5);

        Item d1 = new Item();
        d1.setNama("Aqua Galon");
        d1.setJenis_item("bj");
        gasWaterItems.add(d1);
        Item d2 = new Item();
        d2.setNama("Club Galon");
        d2.setJenis_item("bj");
        gasWaterItems.add(d2);
        Item d3 = new Item();
        d3.setNama("Cleo Galon");
        d3.setJenis_item("bj");
        gasWaterItems.add(d3);
        Item d4 = new Item();
        d4.setNama("Gas 3kg");
        d4.setJenis_item("bj");
        gasWaterItems.add(d4);
        Item d5 = new Item();
        d5.setNama("Gas 12kg");
        d5.setJenis_item("bj");
        gasWaterItems.add(d5);
        Item d6 = new Item();
        d6.setNama("Beras Rojo Lele 5kg");
        d6.setJenis_item("bj");
        gasWaterItems.add(d6);

        Item e1 = new Item();
        e1.setNama("Mie Pangsit");
        e1.setJenis_item("bj");
        restaurantItems.add(e1);
        Item e2 = new Item();
        e2.setNama("Mie Goreng");
        e2.setJenis_item("bj");
        restaurantItems.add(e2);
        Item e3 = new Item();
        e3.setNama("Mie Ayam");
        e3.setJenis_item("bj");
        restaurantItems.add(e3);
        Item e4 = new Item();
        e4.setNama("Rawon");
        e4.setJenis_item("bj");
        restaurantItems.add(e4);
        Item e5 = new Item();
        e5.setNama("Soto");
        e5.setJenis_item("bj");
        restaurantItems.add(e5);
        Item e6 = new Item();
        e6.setNama("Nasi Pecel");
        e6.setJenis_item("bj");
        restaurantItems.add(e6);
        Item e7 = new Item();
        e7.setNama("Es Teh");
        e7.setJenis_item("bj");
        restaurantItems.add(e7);
        Item e8 = new Item();
        e8.setNama("Es Jeruk");
        e8.setJenis_item("bj");
        restaurantItems.add(e8);

        Item f1 = new Item();
        f1.setNama("Kopi hitam");
        f1.setJenis_item("bj");
        drinkItems.add(f1);
        Item f2 = new Item();
        f2.setNama("Kopi susu");
        f2.setJenis_item("bj");
        drinkItems.add(f2);
        Item f3 = new Item();
        f3.setNama("Thai Tea");
        f3.setJenis_item("bj");
        drinkItems.add(f3);
        Item f4 = new Item();
        f4.setNama("Green Tea");
        f4.setJenis_item("bj");
        drinkItems.add(f4);
        Item f5 = new Item();
        f5.setNama("Jus Alpukat");
        f5.setJenis_item("bj");
        drinkItems.add(f5);
        Item f6 = new Item();
        f6.setNama("Jus Mangga");
        f6.setJenis_item("bj");
        drinkItems.add(f6);
        Item f7 = new Item();
        f7.setNama("Jus Apel");
        f7.setJenis_item("bj");
        drinkItems.add(f7);
        Item f8 = new Item();
        f8.setNama("Jus Buah Naga");
        f8.setJenis_item("bj");
        drinkItems.add(f8);

        Item g1 = new Item();
        g1.setNama("Servis Dinamo");
        g1.setJenis_item("bj");
        serviceItems.add(g1);
        Item g2 = new Item();
        g2.setNama("Servis AC");
        g2.setJenis_item("bj");
        serviceItems.add(g2);
        Item g3 = new Item();
        g3.setNama("Servis Kulkas");
        g3.setJenis_item("bj");
        serviceItems.add(g3);
        Item g4 = new Item();
        g4.setNama("Servis Motor");
        g4.setJenis_item("bj");
        serviceItems.add(g4);

        Item h1 = new Item();
        h1.setNama("Bakwan beku 250gr");
        h1.setJenis_item("bj");
        storeItems.add(h1);
        Item h2 = new Item();
        h2.setNama("Baju anak");
        h2.setJenis_item("bj");
        storeItems.add(h2);
        Item h3 = new Item();
        h3.setNama("Buku tulis");
        h3.setJenis_item("bj");
        storeItems.add(h3);
        Item h4 = new Item();
        h4.setNama("Buku gambar");
        h4.setJenis_item("bj");
        storeItems.add(h4);
        Item h5 = new Item();
        h5.setNama("Sosis beku 250gr");
        h5.setJenis_item("bj");
        storeItems.add(h5);
        Item h6 = new Item();
        h6.setNama("Deterjen");
        h6.setJenis_item("bj");
        storeItems.add(h6);
        Item h7 = new Item();
        h7.setNama("Sabun Cuci");
        h7.setJenis_item("bj");
        storeItems.add(h7);
        Item h8 = new Item();
        h8.setNama("Sabun mandi");
        h8.setJenis_item("bj");
        storeItems.add(h8);
        Item h9 = new Item();
        h9.setNama("Sampo");
        h9.setJenis_item("bj");
        storeItems.add(h9);
        Item h10 = new Item();
        h10.setNama("Pensil");
        h10.setJenis_item("bj");
        storeItems.add(h10);

        Item i1 = new Item();
        i1.setNama("Seragam sekolah");
        i1.setJenis_item("bj");
        tailorItems.add(i1);
        Item i2 = new Item();
        i2.setNama("Seragam kantor");
        i2.setJenis_item("bj");
        tailorItems.add(i2);
        Item i3 = new Item();
        i3.setNama("Baju pesta");
        i3.setJenis_item("bj");
        tailorItems.add(i3);
        Item i4 = new Item();
        i4.setNama("Kemeja");
        i4.setJenis_item("bj");
        tailorItems.add(i4);
        Item i5 = new Item();
        i5.setNama("Celana");
        i5.setJenis_item("bj");
        tailorItems.add(i5);
        Item i6 = new Item();
        i6.setNama("Sprei");
        i6.setJenis_item("bj");
        tailorItems.add(i6);
        Item i7 = new Item();
        i7.setNama("Sarung bantal");
        i7.setJenis_item("bj");
        tailorItems.add(i7);
        Item i8 = new Item();
        i8.setNama("Tas");
        i8.setJenis_item("bj");
        tailorItems.add(i8);

        Item j1 = new Item();
        j1.setNama("Nota 1/2F R2");
        j1.setJenis_item("bj");
        printingItems.add(j1);
        Item j2 = new Item();
        j2.setNama("Nota 1/2F R2 + Numerator");
        j2.setJenis_item("bj");
        printingItems.add(j2);
        Item j3 = new Item();
        j3.setNama("Undangan Nikah Biasa");
        j3.setJenis_item("bj");
        printingItems.add(j3);
        Item j4 = new Item();
        j4.setNama("Undangan Nikah Bagus");
        j4.setJenis_item("bj");
        printingItems.add(j4);

        Item k1 = new Item();
        k1.setNama("Cuci Motor Kecil");
        k1.setJenis_item("bj");
        carWashItems.add(k1);
        Item k2 = new Item();
        k2.setNama("Cuci Motor Besar");
        k2.setJenis_item("bj");
        carWashItems.add(k2);
        Item k3 = new Item();
        k3.setNama("Cuci Mobil");
        k3.setJenis_item("bj");
        carWashItems.add(k3);
        Item k4 = new Item();
        k4.setNama("Cuci Mesin Mobil");
        k4.setJenis_item("bj");
        carWashItems.add(k4);
        Item k5 = new Item();
        k5.setNama("Poles Body Mobil");
        k5.setJenis_item("bj");
        carWashItems.add(k5);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setTitle and before any dialog text is loaded, so the localized strings
        // follow the stored language.
        setLang();
        setTitle(getString(R.string.welcome));

        prefs = new SettingDao(getApplicationContext());
        businessType = getIntent().getStringExtra("jenis");

        // The "other" layout has no item list or select-all box, so the fields used only by the
        // template path stay null.
        if (businessType.equals("other")) {
            setContentView(R.layout.init_product_other);
            saveButton = findViewById(R.id.btnSave);
            useStockSwitch = findViewById(R.id.swUseStock);
            useMaterialSwitch = findViewById(R.id.swUseMaterial);
            useBarcodeSwitch = findViewById(R.id.swUseBarcode);
            useTaxSwitch = findViewById(R.id.swGunakanPajak);
            useProgressSwitch = findViewById(R.id.swUseProgress);
            useDeliverySwitch = findViewById(R.id.swUseDelivery);

            saveButton.setOnClickListener(v -> confirmCreateOtherProducts(v));
        } else {
            setContentView(R.layout.init_product2);
            itemsLayout = findViewById(R.id.llItems);
            bisnisText = findViewById(R.id.tvBisnis);
            saveButton = findViewById(R.id.btnSave);
            selectAllCheckBox = findViewById(R.id.chkAll);

            // Only sets the heading text; a type with no case keeps the layout's default text.
            switch (businessType) {
                case "toko":
                    bisnisText.setText(R.string.store);
                    break;
                case "restoran":
                    bisnisText.setText(R.string.restoran);
                    break;
                case "drink":
                    bisnisText.setText(R.string.drink);
                    break;
                case "galon_gas":
                    bisnisText.setText(R.string.galon_gas);
                    break;
                case "laundry":
                    bisnisText.setText(R.string.laundry);
                    break;
                case "service":
                    bisnisText.setText(R.string.fix_repair);
                    break;
                case "jahit":
                    bisnisText.setText(R.string.jahit);
                    break;
                case "barber":
                    bisnisText.setText(R.string.barber);
                    break;
                case "cuci_motor":
                    bisnisText.setText(R.string.car_wash);
                    break;
                case "percetakan":
                    bisnisText.setText(R.string.percetakaan);
                    break;
                case "other":
                    bisnisText.setText(R.string.other);
                    break;
            }

            bindClickListeners();
            // Seeding must come before populateItemCheckBoxes, which reads the filled lists and
            // adds boxes to itemsLayout bound just above.
            if (AppPreferences.getInstance(getApplicationContext()).getLang().equals("id")) {
                seedIndonesianItems();
            } else {
                seedEnglishItems();
            }
            populateItemCheckBoxes();
        }

        // Written on every onCreate, for both layouts and before any confirmation, so these values
        // stay even if the user backs out. The point amount is 1000 for "id" and 10 otherwise.
        String harga;
        prefs.putSetting("trx_admin_fee1", "4");
        prefs.putSetting("trx_admin_fee2", "3.2");
        prefs.putSetting("trx_admin_fee3", "2.8");
        if (AppPreferences.getInstance(getApplicationContext()).getLang().equals("id")) {
            harga = "1000";
        } else {
            harga = "10";
        }
        prefs.putSetting("trx_poin_amt", harga);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Shows the up arrow; requireNonNull throws if the activity has no support action bar.
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow acts like back and leaves without seeding; only the settings written in
        // onCreate remain.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }
}
