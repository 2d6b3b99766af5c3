/*
 * Exercises StockStore and StockDao against a fresh database with stock tracking switched on.
 * Items receive purchase batches through addBatch, and the tests take stock first-in-first-out or
 * last-in-first-out, check sufficiency, return sold units and allocate recipe materials. Each
 * batch's stock is then read back. Ids come from maxId right after each insert, so helpers must be
 * called in the order the assertions treat as older and newer.
 */
package app.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.galdanix.griyopos.model.Item;
import com.galdanix.griyopos.model.ItemMaterial;
import com.galdanix.griyopos.model.Material;
import com.galdanix.griyopos.model.MaterialStock;
import com.galdanix.griyopos.model.StockLog;
import com.galdanix.griyopos.model.StockPurchase;
import com.galdanix.griyopos.model.TransaksiDetail;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.util.FreshDatabase;
import dao.SettingDao;

/** Stock batches of items (and of their materials) as the selling code takes and gives them back. */
@RunWith(RobolectricTestRunner.class)
public class StockStoreTest {

    private Context context;
    private StockStore stockStore;
    private String itemId;

    @Before
    public void setUp() {
        context = FreshDatabase.context();
        new SettingDao(context).setItemUseStock("1");
        stockStore = new StockStore(context);
        itemId = addItem("Kopi", "1");
    }

    @Test
    public void fifoTakesTheOldestBatchFirstAndLogsEachChange() {
        String older = addBatch(itemId, "3");
        String newer = addBatch(itemId, "5");

        // FIFO needs 4 units. The older batch gives all 3 and reaches 0, and the newer batch gives
        // the remaining 1, going from 5 to 4.
        stockStore.consumeStockFifo(itemId, 4, "7");

        assertEquals(0, stockOf(older), 0);
        assertEquals(4, stockOf(newer), 0);
        assertEquals(4, stockStore.getTotalStock(itemId), 0);
        // The item's stock info follows the batch that still holds stock: stok_kulakan is 4 and
        // id_stok is the newer batch.
        Item sold = new ItemDao(context).findByIdWithStockInfo(itemId);
        assertEquals(4, Double.parseDouble(sold.getStok_kulakan()), 0);
        assertEquals(newer, sold.getId_stok());
        List<StockLog> logs = new ItemLogDao(context).findPage(itemId, 10, 0);
        // Four log rows are expected, newest first. The latest records transaction "7" taking the
        // newer batch from 5 to 4.
        assertEquals(4, logs.size());
        assertEquals("7", logs.get(0).getTransactionId());
        assertEquals(5, Double.parseDouble(logs.get(0).getPreviousStock()), 0);
        assertEquals(4, Double.parseDouble(logs.get(0).getNewStock()), 0);
    }

    @Test
    public void lifoTakesTheNewestBatchFirst() {
        String older = addBatch(itemId, "5");
        String newer = addBatch(itemId, "3");

        // LIFO reverses the order. The newer batch's 3 units go first, then 1 from the older
        // batch, leaving 5 - 1 = 4.
        stockStore.deductStockLifo(itemId, 4);

        assertEquals(4, stockOf(older), 0);
        assertEquals(0, stockOf(newer), 0);
    }

    @Test
    public void aNeedBeyondTheStockEmptiesTheBatchesAndNeverGoesBelowZero() {
        String first = addBatch(itemId, "3");
        String second = addBatch(itemId, "5");

        // A need of 10 against 3 + 5 empties both batches rather than leaving either one negative.
        stockStore.consumeStockFifo(itemId, 10, "1");
        assertEquals(0, stockStore.getTotalStock(itemId), 0);

        stockStore.addStockForRecordLogged(itemId, first, 2, "2");
        // After 2 units are put back, taking 5 from that one batch stops it at 0. A LIFO take from
        // batches that are already empty changes nothing.
        stockStore.deductStock(itemId, first, 5, "2");
        stockStore.deductStockLifo(itemId, 4);
        assertEquals(0, stockOf(first), 0);
        assertEquals(0, stockOf(second), 0);
    }

    @Test
    public void stockIsEnoughOnlyUpToWhatTheBatchHoldsWhileTracked() {
        String batch = addBatch(itemId, "2");

        assertTrue(stockStore.isStockSufficient(itemId, batch, 2));
        // Sufficiency is checked against that batch alone: 2 of 2 is enough, 2.5 is not, and the
        // unknown batch "99" is not.
        assertFalse(stockStore.isStockSufficient(itemId, batch, 2.5));
        assertFalse(stockStore.isStockSufficient(itemId, "99", 1));
    }

    @Test
    public void untrackedItemsAndAShopWithoutStockKeepTheirBatchesUntouched() {
        String service = addItem("Servis", "0");
        String serviceBatch = addBatch(service, "1");
        String batch = addBatch(itemId, "2");

        // An item whose is_stok is "0" is not deducted, and it counts as having enough even for 50
        // units.
        stockStore.consumeStockFifo(service, 1, "1");
        assertEquals(1, stockOf(serviceBatch), 0);
        assertTrue(stockStore.isStockSufficient(service, serviceBatch, 50));

        // An empty item-use-stock setting turns tracking off for the tracked item as well, so both
        // deductions are skipped and the sufficiency check passes.
        new SettingDao(context).setItemUseStock("");
        stockStore.deductStock(itemId, batch, 2, "1");
        stockStore.deductStockLifo(itemId, 2);
        assertEquals(2, stockOf(batch), 0);
        assertTrue(stockStore.isStockSufficient(itemId, batch, 50));
    }

    @Test
    public void removingASoldLineGivesItsUnitsBackToItsBatch() {
        String batch = addBatch(itemId, "5");
        stockStore.deductStock(itemId, batch, 2, "1");
        TransaksiDetailDao details = new TransaksiDetailDao(context);
        TransaksiDetail line = new TransaksiDetail();
        line.setId_transaksi("1");
        line.setId_item(itemId);
        line.setId_stok(batch);
        line.setJumlah("2");
        line.setHarga("5000");
        details.addDetail(line);

        // updateStock on the sold line's id puts its 2 units back into the batch the line names,
        // taking it from 3 back to 5. The line then no longer appears for its transaction.
        details.updateStock(details.maxId());

        assertEquals(5, stockOf(batch), 0);
        assertTrue(details.listByTransaksi("1").isEmpty());
    }

    @Test
    public void materialsOfASoldItemAreTakenOldestFirstAndGivenBackOnCancel() {
        new SettingDao(context).setItemUseMaterial("1");
        String sugar = addMaterial("Gula");
        StockDao materials = new StockDao(context);
        String older = addMaterialBatch(materials, sugar, "2");
        String newer = addMaterialBatch(materials, sugar, "5");
        ItemMaterial recipe = new ItemMaterial();
        recipe.setItemId(itemId);
        recipe.setMaterialId(sugar);
        recipe.setAmount("2");
        new ItemMaterialDao(context).addMaterial(recipe);
        TransaksiDetailDao details = new TransaksiDetailDao(context);
        TransaksiDetail line = new TransaksiDetail();
        line.setId_transaksi("1");
        line.setId_item(itemId);
        details.addDetail(line);
        String lineId = details.maxId();

        // Selling 2 units with a recipe of 2 sugar each needs 4. The older batch gives its 2, and
        // the newer batch gives 2 and keeps 3.
        materials.allocateStock(itemId, 2.0, "1", lineId);
        assertEquals(0, materialStockOf(materials, older), 0);
        assertEquals(3, materialStockOf(materials, newer), 0);

        // Restoring by transaction and line id gives each batch back exactly what it lost, and six
        // material log rows are expected for the sugar after the whole sequence.
        materials.restoreTransactionStock("1", lineId);
        assertEquals(2, materialStockOf(materials, older), 0);
        assertEquals(5, materialStockOf(materials, newer), 0);
        assertEquals(6, new MaterialLogDao(context).findByMaterial(sugar).size());
    }

    @Test
    public void aMaterialShortOfTheNeedDrainsOnlyItsNewestBatch() {
        new SettingDao(context).setItemUseMaterial("1");
        String sugar = addMaterial("Gula");
        StockDao materials = new StockDao(context);
        String older = addMaterialBatch(materials, sugar, "1");
        String newer = addMaterialBatch(materials, sugar, "2");
        ItemMaterial recipe = new ItemMaterial();
        recipe.setItemId(itemId);
        recipe.setMaterialId(sugar);
        recipe.setAmount("4");
        new ItemMaterialDao(context).addMaterial(recipe);

        // One unit needs 4 sugar, but only 1 + 2 = 3 are held. The expected result empties the
        // newer batch and leaves the older batch's 1 untouched.
        materials.allocateStock(itemId, 1.0, "1", "1");

        assertEquals(1, materialStockOf(materials, older), 0);
        assertEquals(0, materialStockOf(materials, newer), 0);
    }

    private String addItem(String name, String isStock) {
        Item item = new Item();
        item.setNama(name);
        item.setHarga("5000");
        item.setHarga_dasar("3000");
        item.setIs_stok(isStock);
        ItemDao items = new ItemDao(context);
        items.insertItem(item);
        return items.maxId();
    }

    /**
     * insertItem stores a purchase batch for the given item, and maxId then returns that batch's
     * id.
     */
    private String addBatch(String item, String stock) {
        StockPurchase batch = new StockPurchase();
        batch.setItemId(item);
        batch.setStock(stock);
        batch.setBuyPrice("3000");
        stockStore.insertItem(batch);
        return stockStore.maxId();
    }

    private double stockOf(String stockId) {
        return Double.parseDouble(stockStore.getStockById(stockId).getStock());
    }

    /**
     * The material row itself starts at "0"; these tests give it stock only through batches.
     */
    private String addMaterial(String name) {
        Material material = new Material();
        material.setName(name);
        material.setStock("0");
        MaterialDao dao = new MaterialDao(context);
        dao.insertMaterial(material);
        return dao.maxId();
    }

    private static String addMaterialBatch(StockDao materials, String materialId, String stock) {
        MaterialStock batch = new MaterialStock();
        batch.setMaterialId(materialId);
        batch.setStock(stock);
        materials.insertStock(batch);
        return materials.maxId();
    }

    private static double materialStockOf(StockDao materials, String stockId) {
        return Double.parseDouble(materials.findStock(stockId).getStock());
    }
}
