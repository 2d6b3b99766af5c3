/*
 * Tests DiscountCalculator's pricing, profit, admin fee, points, payment and stock-allocation
 * rules on Item models built by the helpers at the bottom. Price cases use items kept in memory.
 * Stock cases insert items and purchase batches through ItemDao and StockStore into a fresh
 * database, so batch ids start at 1 and the expected strings can name them. Settings written
 * through SettingDao switch rules such as fixed profit, fixed admin fee, point step and stock use.
 */
package app.prefs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.galdanix.griyopos.model.Item;
import com.galdanix.griyopos.model.StockPurchase;
import com.galdanix.griyopos.model.StockVarian;
import com.galdanix.griyopos.model.TransactionRecord;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.dao.ItemDao;
import app.dao.StockStore;
import app.util.FreshDatabase;
import dao.SettingDao;

@RunWith(RobolectricTestRunner.class)
public class DiscountCalculatorTest {

    private Context context;
    private SettingDao settings;

    @Before
    public void setUp() {
        context = FreshDatabase.context();
        settings = new SettingDao(context);
    }

    @Test
    public void quantityTiersSellEachFullGroupAtTheTierPriceAndTheRestAtTheUnitPrice() {
        Item coffee = item("1000", "3", "2700", "1");

        // With a tier of 3 at 2700 and a unit price of 1000, 7 units are two full groups (2 × 2700
        // = 5400) plus 1 unit at 1000, giving 6400.
        assertEquals(6400, DiscountCalculator.calculateItemTotal(coffee, 7, 1000, 3, 2700), 0);
        // 2 units make no full group, so both sell at the unit price: 2000.
        assertEquals(2000, DiscountCalculator.calculateItemTotal(coffee, 2, 1000, 3, 2700), 0);
        // With the tier flag "0" the tier is ignored: 7 × 1000 = 7000.
        assertEquals(7000, DiscountCalculator.calculateItemTotal(item("1000", "3", "2700", "0"), 7, 1000, 3, 2700), 0);
        // A tier quantity of 0 also falls back to the unit price.
        assertEquals(7000, DiscountCalculator.calculateItemTotal(coffee, 7, 1000, 0, 2700), 0);
        // A variant item skips the tier even while it is switched on.
        coffee.setIs_varian("1");
        assertEquals(7000, DiscountCalculator.calculateItemTotal(coffee, 7, 1000, 3, 2700), 0);
    }

    @Test
    public void lineDiscountsComeOffEachLineAndAWholeSaleDiscountReadsAsAPercentOfItsTotal() {
        Item coffee = item("1000", "3", "2700", "1");
        coffee.setJumlah(7);
        coffee.setDiskon("400");
        Item tea = item("2000", "0", "0", "0");
        tea.setJumlah(2);
        Item pack = item("0", "0", "0", "0");
        pack.setIs_varian("1");
        pack.setHarga_varian("12000");
        pack.setJumlah(2);

        // Coffee comes to 6400 by its tier, less its 400 line discount, giving 6000. Tea is 2 ×
        // 2000. The variant pack is priced from harga_varian: 2 × 12000.
        double total = DiscountCalculator.getTotal(Arrays.asList(coffee, tea, pack));

        assertEquals(6000 + 4000 + 24000, total, 0);
        // 5000 off a 50000 total is 10 percent; a zero total gives 0.
        assertEquals(10, DiscountCalculator.calculatePercent(50000, 5000), 0);
        assertEquals(0, DiscountCalculator.calculatePercent(0, 5000), 0);
    }

    @Test
    public void profitTakesThePurchasePriceOrTheBasePriceOrTheFixedProfit() {
        Item coffee = item("5000", "0", "0", "0");
        coffee.setIs_stok("1");
        coffee.setHarga_dasar("3000");
        // With only the base price set, sales of 3 × 5000 less a cost of 3 × 3000 is 6000, and the
        // last argument, 500, comes off that, leaving 5500.
        assertEquals(3 * 5000 - 3 * 3000 - 500, DiscountCalculator.calculateProfit(settings, coffee, 3, 5000, 0, 0, 500), 0);
        coffee.setHarga_kulakan("3500");
        // A purchase price is preferred over the base price: 15000 − 10500 = 4500.
        assertEquals(3 * 5000 - 3 * 3500, DiscountCalculator.calculateProfit(settings, coffee, 3, 5000, 0, 0), 0);

        coffee.setIs_fixed_profit("1");
        coffee.setFixed_profit("1500");
        // The item's fixed profit has no effect while the shop setting for it is off.
        assertEquals(3 * 5000 - 3 * 3500, DiscountCalculator.calculateProfit(settings, coffee, 3, 5000, 0, 0), 0);
        settings.setItemUseLabaTetap("1");
        // With the setting on, profit is the quantity times the fixed profit, 4500, less the 500:
        // 4000.
        assertEquals(3 * 1500 - 500, DiscountCalculator.calculateProfit(settings, coffee, 3, 5000, 0, 0, 500), 0);

        Item pack = item("60000", "0", "0", "0");
        pack.setIs_varian("1");
        pack.setHarga_kulakan_varian("40000");
        // For a variant the variant purchase price comes off once, not per unit: 120000 − 40000 =
        // 80000.
        assertEquals(2 * 60000 - 40000, DiscountCalculator.calculateProfit(settings, pack, 2, 60000, 0, 0), 0);
    }

    @Test
    public void adminFeeTakesTheTierPercentUnlessAFixedFeeIsOn() {
        settings.setTrxAdminFee1("4");
        settings.setTrxAdminFee2("3.2");
        settings.setTrxAdminFee3("2.8");

        // Each tier takes its own percent of 100000.
        assertEquals(4000, DiscountCalculator.calculateAdminFee(settings, 100000, 1), 0.0001);
        assertEquals(3200, DiscountCalculator.calculateAdminFee(settings, 100000, 2), 0.0001);
        assertEquals(2800, DiscountCalculator.calculateAdminFee(settings, 100000, 3), 0.0001);
        // A tier number with no setting of its own gets tier 1's 4 percent.
        assertEquals(4000, DiscountCalculator.calculateAdminFee(settings, 100000, 9), 0.0001);

        settings.setTrxAdminFeeFix("2500");
        settings.setTrxUseAdminFeeFix("1");
        // Once the fixed fee is switched on, it replaces the percent whatever the tier.
        assertEquals(2500, DiscountCalculator.calculateAdminFee(settings, 100000, 2), 0);
    }

    @Test
    public void pointsCountOnlyFullStepsOfThePointAmount() {
        settings.setTrxPoinAmt("1000");
        // Points are whole steps of the point amount: 25500 / 1000 gives 25 and the remaining 500
        // earns nothing. 999 and a negative total earn 0.
        assertEquals(25, DiscountCalculator.calculatePoints(settings, 25500));
        assertEquals(0, DiscountCalculator.calculatePoints(settings, 999));
        assertEquals(0, DiscountCalculator.calculatePoints(settings, -5000));
        settings.setTrxPoinAmt("0");
        // A step of 0 earns no points rather than failing.
        assertEquals(0, DiscountCalculator.calculatePoints(settings, 25500));
    }

    @Test
    public void aSaleIsPaidOnceThePaymentsReachItsTotalToTheCent() {
        assertTrue(DiscountCalculator.isFullyPaid(record("10000", "10000")));
        // Payment is judged to the cent: 9999.996 rounds to 10000.00 and counts as paid, while
        // 9999.99 is one cent short.
        assertTrue(DiscountCalculator.isFullyPaid(record("9999.996", "10000")));
        assertFalse(DiscountCalculator.isFullyPaid(record("9999.99", "10000")));
    }

    @Test
    public void aCartLineMayHoldOnlyTheStockTheOtherLinesOfItsItemLeave() {
        settings.setItemUseStock("1");
        Item stocked = stockedItem("10");
        Item otherLine = copyOf(stocked);
        otherLine.setId_stok("x");
        otherLine.setJumlah(3);
        Item packLine = copyOf(stocked);
        packLine.setIs_varian("1");
        packLine.setId_unit_varian("2");
        packLine.setListStockVarian(entries("1", "4"));

        // The batch holds 10. The other line with a different stock id takes 3, and the variant
        // line holds 4 units of batch 1, so 10 − 3 − 4 = 3 remain for this line.
        assertEquals(3, DiscountCalculator.getAvailableStock(context, stocked, Arrays.asList(stocked, otherLine, packLine)), 0);

        stocked.setIs_stok("0");
        // With stock tracking off for the item the result is Double.MAX_VALUE, read as no limit,
        // whatever the other lines hold.
        assertEquals(Double.MAX_VALUE, DiscountCalculator.getAvailableStock(context, stocked, new ArrayList<>()), 0);
    }

    @Test
    public void aVariantLineTakesItsUnitsFromTheOldestBatchesAndGivesBackFromItsLast() {
        settings.setItemUseStock("1");
        Item pack = stockedItem("5");
        // A second batch of 10 for the same item joins the batch of 5 from stockedItem, giving
        // batches 1 and 2.
        StockPurchase second = new StockPurchase();
        second.setItemId(pack.getId_item());
        second.setStock("10");
        new StockStore(context).insertItem(second);
        pack.setIs_varian("1");
        pack.setJumlah_varian("12");
        pack.setId_unit_varian("2");

        List<StockPurchase> batches = DiscountCalculator.getStockPurchases(context, pack, new ArrayList<>());
        // The variant needs 12 units: all 5 of the oldest batch and 7 of the next, so "[1:5,
        // 2:7]".
        List<StockVarian> one = DiscountCalculator.allocateVariants(context, pack, null, batches, 15, 1);
        assertEquals("[1:5, 2:7]", describe(one));

        // Giving back 9 units empties the last batch first: batch 2 drops from 7 to 0, and the
        // other 2 come off batch 1, leaving 3.
        List<StockVarian> less = DiscountCalculator.returnStockVarians(one, 9);
        assertEquals("[1:3, 2:0]", describe(less));
        // Merging the old and new allocations gives what changed in each batch: 5 − 3 = 2 from
        // batch 1 and 7 − 0 = 7 from batch 2.
        assertEquals("[1:2, 2:7]", describe(DiscountCalculator.mergeStockVarian(one, less)));
        // The first allocation still sums to 12 after the return was computed from it.
        assertEquals(12, DiscountCalculator.sumStockVarian(one), 0);
    }

    /**
     * Builds an item in memory with id "1", a unit price and the quantity-tier fields; nothing is
     * stored.
     */
    private static Item item(String price, String tierQty, String tierPrice, String useTier) {
        Item item = new Item();
        item.setId_item("1");
        item.setHarga(price);
        item.setJumlah_num(tierQty);
        item.setHarga_jual_num(tierPrice);
        item.setIs_use_num(useTier);
        return item;
    }

    /**
     * Stores the item and one purchase batch of the given stock, then copies the generated ids
     * back so the item points at its stored row and its batch.
     */
    private Item stockedItem(String stock) {
        Item item = item("1000", "0", "0", "0");
        item.setNama("Kopi");
        item.setIs_stok("1");
        ItemDao items = new ItemDao(context);
        items.insertItem(item);
        item.setId_item(items.maxId());
        StockPurchase batch = new StockPurchase();
        batch.setItemId(item.getId_item());
        batch.setStock(stock);
        StockStore stockStore = new StockStore(context);
        stockStore.insertItem(batch);
        item.setId_stok(stockStore.maxId());
        return item;
    }

    /**
     * Makes a second cart line for the same item and batch. Only the ids and the stock flag are
     * copied; quantity and variant fields start fresh.
     */
    private static Item copyOf(Item item) {
        Item copy = item("1000", "0", "0", "0");
        copy.setId_item(item.getId_item());
        copy.setId_stok(item.getId_stok());
        copy.setIs_stok(item.getIs_stok());
        return copy;
    }

    /**
     * Builds one stock-variant entry holding units from the given batch, in a mutable list.
     */
    private static List<StockVarian> entries(String stockId, String units) {
        StockVarian entry = new StockVarian();
        entry.setId_stok(stockId);
        entry.setJumlah(units);
        return new ArrayList<>(Arrays.asList(entry));
    }

    private static TransactionRecord record(String paid, String total) {
        TransactionRecord record = new TransactionRecord();
        record.setPaid(paid);
        record.setTotalPrice(total);
        return record;
    }

    /**
     * Renders an allocation as "batchId:units" pairs so that a whole list compares as one string.
     */
    private static String describe(List<StockVarian> list) {
        List<String> parts = new ArrayList<>();
        for (StockVarian v : list) parts.add(v.getId_stok() + ":" + v.getJumlah());
        return parts.toString();
    }
}
