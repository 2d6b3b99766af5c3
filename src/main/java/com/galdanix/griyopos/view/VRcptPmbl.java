/*
 * Emits a purchase receipt through the inherited line, pair and dash helpers. The purchase named
 * by the intent's "id_pembelian" extra is loaded, and its supplier and each bought line are
 * resolved to names. The money figures follow in printing order.
 */
package com.galdanix.griyopos.view;

import com.galdanix.griyopos.R;
import com.galdanix.griyopos.model.ItemBeli;
import com.galdanix.griyopos.model.Purchase2;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

import app.dao.ItemDao;
import app.dao.MaterialDao;
import app.dao.PurchaseStore;
import app.dao.SupplierDao;
import app.util.NumberUtils;

/**
 * Receipt of one purchase ("id_pembelian"), opened from the purchase screen: shown, printed, saved
 * and shared like a sale's receipt.
 */
public class VRcptPmbl extends VRcpt {

    /**
     * The supplier and date, each bought line (items, or materials for jenis "2"), the extra
     * cost, the total, what was paid and what is still owed.
     */
    @Override
    protected void buildLines() {
        Purchase2 purchase = new PurchaseStore(getApplicationContext()).findById(getIntent().getStringExtra("id_pembelian"));
        // A purchase receipt has no barcode value, so the inherited field is emptied here.
        barcode = "";
        line(getString(R.string.pembelian) + " #" + purchase.getIdPurchase());
        line(formatter.parseLocalDate(purchase.getCreatedDate()));
        pair(getString(R.string.supplier), new SupplierDao(getApplicationContext()).findById(purchase.getIdSupplier()).getName(), false);
        if (!NumberUtils.isEmpty(purchase.getDescription())) line(purchase.getDescription());
        dash();
        // The bought lines are kept as a JSON array in the purchase's reference field. Gson
        // returns null for a null or empty string, and the check below turns that into a receipt
        // with no lines.
        List<ItemBeli> items = new Gson().fromJson(purchase.getReference(), new TypeToken<List<ItemBeli>>() {}.getType());
        if (items != null) {
            for (ItemBeli item : items) {
                // Jenis "2" marks a raw material, named from MaterialDao; any other value is read
                // as a sellable item from ItemDao.
                String name = item.getJenis().equals("2")
                        ? new MaterialDao(getApplicationContext()).findById(item.getId_item()).getName()
                        : new ItemDao(getApplicationContext()).findById(item.getId_item()).getNama();
                line(name);
                // Amounts are stored as strings and parsed with parseDoubleSafe. A line with
                // jumlah 3, harga_beli "2000" and harga_beli_total "6000" prints "3 x " plus the
                // formatted 2000 on the left and the formatted 6000 on the right.
                pair(item.getJumlah() + " x " + money(NumberUtils.parseDoubleSafe(item.getHarga_beli())),
                        money(NumberUtils.parseDoubleSafe(item.getHarga_beli_total())), false);
            }
        }
        dash();
        double extraCost = NumberUtils.parseDoubleSafe(purchase.getExtraCost());
        double total = NumberUtils.parseDoubleSafe(purchase.getTotal());
        double paid = NumberUtils.parseDoubleSafe(purchase.getPaid());
        if (extraCost > 0) pair(getString(R.string.other_cost), money(extraCost), false);
        // The total is printed large only when the receipt setting is "1".
        pair(getString(R.string.total), money(total), settings.getReceiptTotalBig().equals("1"));
        pair(getString(R.string.dibayar), money(paid), false);
        // The shortfall row appears only while something is owed. Total 50000 with 30000 paid
        // prints 20000, while an exact or overpaid purchase prints nothing.
        if (total - paid > 0) pair(getString(R.string.kurang), money(total - paid), false);
    }
}
