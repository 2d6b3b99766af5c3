package app.prefs;

import android.content.Context;

import com.galdanix.griyopos.model.Item;
import com.galdanix.griyopos.model.StockPurchase;
import com.galdanix.griyopos.model.StockVarian;
import com.galdanix.griyopos.model.TransactionRecord;
import com.galdanix.griyopos.model.TransaksiDetail;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import app.dao.PaymentStore;
import app.dao.StockDao;
import app.dao.StockStore;
import app.util.NumberUtils;
import dao.SettingDao;

/**
 * Sale arithmetic shared by the cart, payment, edit and return screens: line totals with
 * quantity (bundle) pricing, discount percentages, profit, admin fee, points, payment state, and
 * the bookkeeping of variant stock.
 * <p>
 * Bundle pricing: an item with is_use_num sells every full group of jumlah_num units for
 * harga_jual_num, and the units left over at the unit price. Variant lines never use it.
 * <p>
 * Variant stock: a line sold in a variant unit (for example a pack of 12) holds its base units as
 * a list of StockVarian entries, one per stock batch (id_stok) with the units taken from it.
 * Batches are used oldest first (id_stok ascending); when a line shrinks, units are given back
 * from its last entries first.
 */
public class DiscountCalculator {

    //<editor-fold desc="Line totals and discounts">

    /**
     * Line total before the line discount. Example: price 1000, 7 units, 3 for 2700 gives
     * 2 × 2700 + 1 × 1000 = 6400.
     */
    public static double calculateItemTotal(Item item, double qty, double price, double jumlahNum, double hargaJualNum) {
        if (!item.isUse_num_available() || item.getIs_varian().equals("1") || jumlahNum <= 0) {
            return qty * price;
        }
        double groups = Math.floor(qty / jumlahNum);
        return groups * hargaJualNum + (qty - groups * jumlahNum) * price;
    }

    /**
     * The discount as a percentage of the total: 5000 off 50000 gives 10. A total of zero or less
     * gives 0.
     */
    public static double calculatePercent(double total, double discount) {
        if (total <= 0) {
            return 0;
        }
        return discount * 100 / total;
    }

    /**
     * Sum of the cart lines after their own discounts: a variant line is its variant price times
     * its count, any other line its total with bundle pricing.
     */
    public static double getTotal(List<Item> items) {
        double total = 0;
        for (Item item : items) {
            if (item.getIs_varian().equals("1")) {
                total += NumberUtils.parseDoubleSafe(item.getHarga_varian()) * item.getJumlah();
            } else {
                total += calculateItemTotal(item, item.getJumlah(), NumberUtils.parseDoubleSafe(item.getHarga()),
                        NumberUtils.parseDoubleSafe(item.getJumlah_num()), NumberUtils.parseDoubleSafe(item.getHarga_jual_num()));
            }
            total -= NumberUtils.parseDoubleSafe(item.getDiskon());
        }
        return total;
    }

    //</editor-fold>

    //<editor-fold desc="Profit, admin fee, points, payment">

    public static double calculateProfit(SettingDao settings, Item item, double qty, double price, double jumlahNum, double hargaJualNum) {
        return calculateProfit(settings, item, qty, price, jumlahNum, hargaJualNum, 0);
    }

    /**
     * Profit of a line after its discount. A variant line subtracts the cost of its batches
     * (harga_kulakan_varian) once. Otherwise the cost per unit is harga_kulakan, or harga_dasar
     * when that is zero; see calculateFixedProfit.
     */
    public static double calculateProfit(SettingDao settings, Item item, double qty, double price, double jumlahNum, double hargaJualNum, double discount) {
        if (item.getIs_varian().equals("1")) {
            return price * qty - NumberUtils.parseDoubleSafe(item.getHarga_kulakan_varian()) - discount;
        }
        double cost = NumberUtils.parseDoubleSafe(item.getHarga_kulakan());
        if (cost <= 0) {
            cost = NumberUtils.parseDoubleSafe(item.getHarga_dasar());
        }
        return lineProfit(settings, item, qty, price, cost, jumlahNum, hargaJualNum, discount);
    }

    /**
     * With fixed profit on for the item and in the settings, the profit is quantity times
     * fixed_profit less the discount: 3 × 1500 − 500 = 4000. Otherwise it is the line total less
     * quantity times cost less the discount.
     */
    public static double calculateFixedProfit(SettingDao settings, Item item, double qty, double cost, double jumlahNum, double hargaJualNum, double discount) {
        return lineProfit(settings, item, qty, NumberUtils.parseDoubleSafe(item.getHarga()), cost, jumlahNum, hargaJualNum, discount);
    }

    private static double lineProfit(SettingDao settings, Item item, double qty, double price, double cost, double jumlahNum, double hargaJualNum, double discount) {
        if (item.getIs_fixed_profit().equals("1") && settings.getItemUseLabaTetap().equals("1")) {
            return qty * NumberUtils.parseDoubleSafe(item.getFixed_profit()) - discount;
        }
        return calculateItemTotal(item, qty, price, jumlahNum, hargaJualNum) - qty * cost - discount;
    }

    /**
     * With the fixed admin fee on, the fee is the fixed amount whatever the base. Otherwise it is
     * the percentage of rate 1, 2 or 3 of the base: 4 % of 100000 gives 4000.
     */
    public static double calculateAdminFee(SettingDao settings, double base, int feeType) {
        if (settings.getTrxUseAdminFeeFix().equals("1")) {
            return NumberUtils.parseDoubleSafe(settings.getTrxAdminFeeFix());
        }
        String percent;
        switch (feeType) {
            case 2: percent = settings.getTrxAdminFee2(); break;
            case 3: percent = settings.getTrxAdminFee3(); break;
            default: percent = settings.getTrxAdminFee1(); break;
        }
        return base * NumberUtils.parseDoubleSafe(percent) / 100;
    }

    /**
     * One point for every full trx_poin_amt of the amount: 25500 at 1000 gives 25. A zero setting
     * or an amount of zero or less gives none.
     */
    public static int calculatePoints(SettingDao settings, double amount) {
        double perPoint = NumberUtils.parseDoubleSafe(settings.getTrxPoinAmt());
        if (perPoint <= 0 || amount <= 0) {
            return 0;
        }
        return (int) Math.floor(amount / perPoint);
    }

    /**
     * Paid at least the total, compared in whole cents.
     */
    public static boolean isFullyPaid(TransactionRecord transaction) {
        return isPaid(NumberUtils.parseDoubleSafe(transaction.getPaid()), NumberUtils.parseDoubleSafe(transaction.getTotalPrice()));
    }

    /**
     * As above, with the payments read from the database.
     */
    public static boolean isFullyPaid(Context context, TransactionRecord transaction) {
        double paid = new PaymentStore(context).sumByTransaction(transaction.getTransactionId());
        return isPaid(paid, NumberUtils.parseDoubleSafe(transaction.getTotalPrice()));
    }

    private static boolean isPaid(double paid, double total) {
        return Math.round(paid * 100) >= Math.round(total * 100);
    }

    //</editor-fold>

    //<editor-fold desc="Variant stock in the cart">

    /**
     * Base units the line may hold: the item's stock less what the other cart lines of the item
     * hold (variant lines their entries, other lines their quantity). Without stock tracking for
     * the shop or the item there is no limit.
     */
    public static double getAvailableStock(Context context, Item item, List<Item> cartItems) {
        SettingDao settings = new SettingDao(context);
        if (!settings.getItemUseStock().equals("1") || item.getIs_stok().equals("0")) {
            return Double.MAX_VALUE;
        }
        double stock = new StockStore(context).getTotalStock(item.getId_item());
        for (Item line : cartItems) {
            if (isSameLine(line, item) || !line.getId_item().equals(item.getId_item())) {
                continue;
            }
            if (line.getIs_varian().equals("1")) {
                stock -= sumStockVarian(line.getListStockVarian());
            } else {
                stock -= line.getJumlah();
            }
        }
        return stock;
    }

    /**
     * The item's batches with stock, oldest first, each with the units no cart line holds: the
     * entries of every variant line including this one, and the quantity of the other lines,
     * taken from their own batch or, with shared stock, oldest batch first.
     */
    public static List<StockPurchase> getStockPurchases(Context context, Item item, List<Item> cartItems) {
        List<StockPurchase> batches = new StockStore(context).getItemsOrdered(item.getId_item(), "id_stok asc");
        Map<String, StockPurchase> byId = new LinkedHashMap<>();
        for (StockPurchase batch : batches) {
            byId.put(batch.getStockId(), batch);
        }
        boolean shared = new SettingDao(context).getItemUseStockGabung().equals("1");

        List<Item> plainLines = new ArrayList<>();
        for (Item line : cartItems) {
            if (isSameLine(line, item) || !line.getId_item().equals(item.getId_item())) {
                continue;
            }
            if (line.getIs_varian().equals("1")) {
                takeFromBatches(byId, line.getListStockVarian());
            } else {
                plainLines.add(line);
            }
        }
        if (item.getIs_varian().equals("1")) {
            takeFromBatches(byId, item.getListStockVarian());
        }
        for (Item line : plainLines) {
            double qty = line.getJumlah();
            if (shared) {
                for (StockPurchase batch : batches) {
                    if (qty <= 0) break;
                    double left = NumberUtils.parseDoubleSafe(batch.getStock());
                    double used = Math.min(left, qty);
                    batch.setStock(NumberUtils.toPlainString(left - used));
                    qty -= used;
                }
            } else {
                takeFromBatch(byId.get(line.getId_stok()), qty);
            }
        }
        return batches;
    }

    /**
     * The entries for qty variant units (qty × jumlah_varian base units), starting from the line's
     * current entries: more units come from the free stock of the batches in order, fewer are
     * given back from the last entries. Units that no batch can cover (stock not tracked) go to
     * the last batch used. The callers check availableStock before. The current list is not
     * changed.
     */
    public static List<StockVarian> allocateVariants(Context context, Item item, List<StockVarian> current, List<StockPurchase> batches, double availableStock, double qty) {
        double need = qty * NumberUtils.parseDoubleSafe(item.getJumlah_varian());
        List<StockVarian> list = copyOf(current);
        double held = sumStockVarian(list);
        if (need > held) {
            take(list, batches, need - held);
        } else if (need < held) {
            giveBack(list, held - need);
        }
        return list;
    }

    /**
     * Stores the entries on the line and sets harga_kulakan_varian to their cost: the batch buy
     * price of each entry times its units, or the item's cost when the batch has no price.
     */
    public static void saveVariants(Context context, Item item, List<StockVarian> list) {
        item.setListStockVarian(list);
        StockStore store = new StockStore(context);
        double unitCost = NumberUtils.parseDoubleSafe(item.getHarga_kulakan());
        double cost = 0;
        for (StockVarian v : item.getListStockVarian()) {
            double price = NumberUtils.parseDoubleSafe(store.getStockById(v.getId_stok()).getBuyPrice());
            cost += (price > 0 ? price : unitCost) * NumberUtils.parseDoubleSafe(v.getJumlah());
        }
        item.setHarga_kulakan_varian(NumberUtils.toPlainString(cost));
    }

    //</editor-fold>

    //<editor-fold desc="Variant stock lists">

    /**
     * Fresh entries for qty base units from the batches in order.
     */
    public static List<StockVarian> buildStockVarians(List<StockPurchase> batches, double qty) {
        List<StockVarian> list = new ArrayList<>();
        take(list, batches, qty);
        return list;
    }

    /**
     * The entries left after qty base units go back, taken from the last entries first. Emptied
     * entries stay with 0 units. The given list is not changed.
     */
    public static List<StockVarian> returnStockVarians(List<StockVarian> list, double qty) {
        List<StockVarian> left = copyOf(list);
        giveBack(left, qty);
        return left;
    }

    public static double sumStockVarian(List<StockVarian> list) {
        double sum = 0;
        if (list == null) {
            return sum;
        }
        for (StockVarian v : list) {
            sum += NumberUtils.parseDoubleSafe(v.getJumlah());
        }
        return sum;
    }

    /**
     * Per batch, the units by which the new entries differ from the old ones, as positive
     * amounts. Batches that did not change are left out. Used when a line only grew or only
     * shrank, so all differences go the same way.
     */
    public static List<StockVarian> mergeStockVarian(List<StockVarian> oldList, List<StockVarian> newList) {
        Map<String, Double> diff = new LinkedHashMap<>();
        if (oldList != null) {
            for (StockVarian v : oldList) {
                Double d = diff.get(v.getId_stok());
                diff.put(v.getId_stok(), (d == null ? 0 : d) - NumberUtils.parseDoubleSafe(v.getJumlah()));
            }
        }
        if (newList != null) {
            for (StockVarian v : newList) {
                Double d = diff.get(v.getId_stok());
                diff.put(v.getId_stok(), (d == null ? 0 : d) + NumberUtils.parseDoubleSafe(v.getJumlah()));
            }
        }
        List<StockVarian> merged = new ArrayList<>();
        for (Map.Entry<String, Double> e : diff.entrySet()) {
            double units = Math.abs(e.getValue());
            if (units > 0.0000001) {
                merged.add(entry(e.getKey(), units));
            }
        }
        return merged;
    }

    //</editor-fold>

    //<editor-fold desc="Variant stock in the database">

    /**
     * Takes the units of each entry from its batch, logged against the transaction.
     */
    public static void reconcileVarianStock(Context context, List<StockVarian> list, Item item, String idTransaksi, String idTransaksiDetail) {
        if (list == null) return;
        StockStore store = new StockStore(context);
        for (StockVarian v : list) {
            double units = NumberUtils.parseDoubleSafe(v.getJumlah());
            if (units > 0) {
                store.deductStock(item.getId_item(), v.getId_stok(), units, idTransaksi);
            }
        }
    }

    /**
     * Gives the units of each entry back to its batch, logged against the transaction.
     */
    public static void restoreVarianStock(Context context, List<StockVarian> list, Item item, String idTransaksi) {
        if (list == null) return;
        StockStore store = new StockStore(context);
        for (StockVarian v : list) {
            double units = NumberUtils.parseDoubleSafe(v.getJumlah());
            if (units > 0) {
                store.addStockForRecordLogged(item.getId_item(), v.getId_stok(), units, idTransaksi);
            }
        }
    }

    /**
     * Undoes a whole variant line: its entries go back to their batches and its materials back to
     * their stock.
     */
    public static void restoreVariantStock(Context context, List<StockVarian> list, Item item, String idTransaksi, String idTransaksiDetail) {
        restoreVarianStock(context, list, item, idTransaksi);
        new StockDao(context).restoreTransactionStock(idTransaksi, idTransaksiDetail);
    }

    /**
     * A partial return of a variant line. The returned base units go back to the batch of the
     * last entry left on the line (the batch they were taken from last), or to the item's newest
     * batch when the line has none. The materials are given back and taken again for the units
     * that stay sold.
     */
    public static void restoreVarianStock(Context context, List<StockVarian> left, double returnedQty, double soldQty, String idItem, String idTransaksi, String idTransaksiDetail) {
        StockStore store = new StockStore(context);
        if (left == null || left.isEmpty()) {
            store.addStock(idItem, returnedQty);
        } else {
            store.addStockForRecordLogged(idItem, left.get(left.size() - 1).getId_stok(), returnedQty, idTransaksi);
        }
        StockDao materials = new StockDao(context);
        materials.restoreTransactionStock(idTransaksi, idTransaksiDetail);
        materials.allocateStock(idItem, soldQty - returnedQty, idTransaksi, idTransaksiDetail);
    }

    /**
     * Takes the materials of a variant line again for its base units (count × jumlah_varian),
     * after giving back what the line held before.
     */
    public static void applyVarianStock(Context context, List<StockVarian> list, Item item, String idTransaksi, String idTransaksiDetail) {
        StockDao materials = new StockDao(context);
        materials.restoreTransactionStock(idTransaksi, idTransaksiDetail);
        materials.allocateStock(item.getId_item(), item.getJumlah() * NumberUtils.parseDoubleSafe(item.getJumlah_varian()), idTransaksi, idTransaksiDetail);
    }

    /**
     * Sets the detail's cost from the batches of its entries: harga_pokok_var is the cost of the
     * line and harga_pokok that cost per base unit (jumlah). Left as it is when the batches carry
     * no buy price.
     */
    public static void applyVarianStockDetail(Context context, TransaksiDetail detail, List<StockVarian> list) {
        if (list == null) return;
        StockStore store = new StockStore(context);
        double cost = 0;
        for (StockVarian v : list) {
            cost += NumberUtils.parseDoubleSafe(store.getStockById(v.getId_stok()).getBuyPrice()) * NumberUtils.parseDoubleSafe(v.getJumlah());
        }
        double units = NumberUtils.parseDoubleSafe(detail.getJumlah());
        if (cost > 0 && units > 0) {
            detail.setHarga_pokok_var(NumberUtils.toPlainString(cost));
            detail.setHarga_pokok(NumberUtils.toPlainString(cost / units));
        }
    }

    //</editor-fold>

    private static boolean isSameLine(Item a, Item b) {
        return a == b || (a.getId_item().equals(b.getId_item())
                && a.getId_stok().equals(b.getId_stok())
                && a.getIs_varian().equals(b.getIs_varian())
                && a.getId_unit_varian().equals(b.getId_unit_varian()));
    }

    private static StockVarian entry(String idStok, double units) {
        StockVarian v = new StockVarian();
        v.setId_stok(idStok);
        v.setJumlah(NumberUtils.toPlainString(units));
        return v;
    }

    private static List<StockVarian> copyOf(List<StockVarian> list) {
        List<StockVarian> copy = new ArrayList<>();
        if (list != null) {
            for (StockVarian v : list) {
                copy.add(entry(v.getId_stok(), NumberUtils.parseDoubleSafe(v.getJumlah())));
            }
        }
        return copy;
    }

    private static void add(List<StockVarian> list, String idStok, double units) {
        for (StockVarian v : list) {
            if (v.getId_stok() != null && v.getId_stok().equals(idStok)) {
                v.setJumlah(NumberUtils.toPlainString(NumberUtils.parseDoubleSafe(v.getJumlah()) + units));
                return;
            }
        }
        list.add(entry(idStok, units));
    }

    private static void take(List<StockVarian> list, List<StockPurchase> batches, double units) {
        if (batches == null) batches = new ArrayList<>();
        for (StockPurchase batch : batches) {
            if (units <= 0) break;
            double free = NumberUtils.parseDoubleSafe(batch.getStock());
            if (free <= 0) continue;
            double used = Math.min(free, units);
            add(list, batch.getStockId(), used);
            units -= used;
        }
        if (units > 0) {
            String last = !list.isEmpty() ? list.get(list.size() - 1).getId_stok()
                    : !batches.isEmpty() ? batches.get(batches.size() - 1).getStockId() : null;
            if (last != null) {
                add(list, last, units);
            }
        }
    }

    private static void giveBack(List<StockVarian> list, double units) {
        for (int i = list.size() - 1; i >= 0 && units > 0; i--) {
            StockVarian v = list.get(i);
            double held = NumberUtils.parseDoubleSafe(v.getJumlah());
            double back = Math.min(held, units);
            v.setJumlah(NumberUtils.toPlainString(held - back));
            units -= back;
        }
    }

    private static void takeFromBatches(Map<String, StockPurchase> byId, List<StockVarian> list) {
        for (StockVarian v : list) {
            takeFromBatch(byId.get(v.getId_stok()), NumberUtils.parseDoubleSafe(v.getJumlah()));
        }
    }

    private static void takeFromBatch(StockPurchase batch, double units) {
        if (batch == null) return;
        double left = NumberUtils.parseDoubleSafe(batch.getStock()) - units;
        batch.setStock(NumberUtils.toPlainString(left < 0 ? 0 : left));
    }
}
