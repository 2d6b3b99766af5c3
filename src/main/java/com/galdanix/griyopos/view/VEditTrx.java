/*
 * Lets the user add one line to a stored sales transaction, or edit or delete an existing line.
 * onCreate reads the transaction id and the detail id from the launching intent. A detail id of
 * "0" means a new line. Otherwise loadItemFromDetail loads the stored line into the shared item
 * field. The item search, barcode scan, discount editor, quantity, price and note dialogs all
 * change that one item and call bindItemView to redraw the totals. On save, buildDetail turns the
 * item and the quantity field into a TransaksiDetail, and saveNewItem or saveEditedItem writes it
 * and adjusts stock. Both then log the change, recalculate the transaction and rebuild the daily
 * recap. syncStokDiff then recomputes a percentage admin fee, and RESULT_OK is returned to the
 * caller.
 */
package com.galdanix.griyopos.view;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts.StartActivityForResult;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.galdanix.griyopos.R;
import com.galdanix.griyopos.model.HargaLain;
import com.galdanix.griyopos.model.Item;
import com.galdanix.griyopos.model.ItemUnitDetail;
import com.galdanix.griyopos.model.MeasurementUnit;
import com.galdanix.griyopos.model.StockPurchase;
import com.galdanix.griyopos.model.StockVarian;
import com.galdanix.griyopos.model.TransaksiDetail;
import com.galdanix.griyopos.model.TransactionRecord;
import com.journeyapps.barcodescanner.ScanContract;
import com.journeyapps.barcodescanner.ScanIntentResult;
import com.journeyapps.barcodescanner.ScanOptions;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

import app.adapter.ExtraPriceAdapter;

import app.dao.CustomerDao;
import app.dao.ItemDao;
import dao.SettingDao;
import app.dao.StockDao;
import app.dao.StockStore;
import app.dao.TransaksiDetailDao;
import app.dao.TransactionRepository;
import app.dao.UnitDao;
import app.dao.UnitVariantDao;

import app.prefs.AppPreferences;
import app.prefs.DiscountCalculator;

import app.util.CurrencyTextWatcher;
import app.util.KeyboardUtils;
import app.util.LocaleFormatter;
import app.util.NumberUtils;

/**
 * Screen state lives in plain fields rather than a view model, and the item field is the single
 * working copy that every dialog and result handler changes before anything is written to the
 * database.
 */
public class VEditTrx extends AppCompatActivity {
    CustomerDao dbMaster;
    TransactionRepository dbTransaksi;
    TransaksiDetailDao dbTransaksiDetail;
    /**
     * Stock queries and per-line stock movements go through this store. Per-detail allocation goes
     * through a separate StockDao made at save time.
     */
    StockStore dbStok;
    LocaleFormatter formatter;
    SettingDao settings;

    /**
     * Taken from the "id_transaksi" intent extra and used as the key for every write, log entry
     * and recalculation.
     */
    String idTransaksi = "";
    /**
     * The value "0" puts the screen in add mode. Any other value is the id of the stored line
     * being edited.
     */
    String idTransaksiDetail = "";
    /**
     * Baseline for stock differences. It stays 0 for a new line, so the full quantity counts as
     * new demand. For an existing line, loadItemFromDetail sets it from the stored quantities.
     */
    double jumlahAwal = 0;
    boolean isNewTrx = false;
    /**
     * Set by the discount, search, quantity and remove-discount handlers. onBackPressed asks about
     * saving only when this is true.
     */
    boolean isChanged = false;

    TransactionRecord transaksi;
    TransaksiDetail originalDetail;
    Item item;
    LinearLayout detailLayout;
    TextView noteView;
    TextView namaItemView;
    TextView itemNoteView;
    TextView hargaView;
    TextView gantiHargaView;
    TextView profitView;
    TextView diskonDescView;
    TextView labelNoteView;
    TextView subtotalView;
    TextView diskonNumView;
    TextView diskonView;
    TextView rekapDetailView;
    EditText jumlahInput;
    TextView satuanView;
    MaterialButton itemButton;
    TextView deleteButton;
    TextView tempButton;
    TextView internalStatView;
    Button barcodeButton;
    Button saveButton;

    /**
     * Per-batch allocation decoded from the stored stok_var JSON of an existing variant line. It
     * stays null for new lines and non-variant lines, and buildDetail, saveEditedItem and
     * isStockEnough branch on that null.
     */
    List<StockVarian> stokVarianList;
    /**
     * Holds either the content of a camera scan or the characters typed so far by an external
     * scanner in dispatchKeyEvent.
     */
    private String barcodeInput = "";

    ActivityResultLauncher<Intent> discountLauncher;
    ActivityResultLauncher<Intent> searchLauncher;
    ActivityResultLauncher<ScanOptions> barcodeLauncher;
    ActivityResultLauncher<Intent> noteLauncher;

    /**
     * Each launcher is registered in the constructor because AndroidX only accepts
     * registerForActivityResult before the activity reaches STARTED. Each result is routed to the
     * matching on...Result handler.
     */
    public VEditTrx() {
        discountLauncher = registerForActivityResult(
                new StartActivityForResult(),
                result -> onDiscountResult(result));
        searchLauncher = registerForActivityResult(
                new StartActivityForResult(),
                result -> onItemSearchResult(result));
        barcodeLauncher = registerForActivityResult(
                new ScanContract(),
                result -> onBarcodeResult(result));
        noteLauncher = registerForActivityResult(
                new StartActivityForResult(),
                result -> onNoteResult(result));
    }

    /**
     * Writes one change-log record against the toko_transaksi table, keyed by the current
     * transaction id, with the description prefixed by "update transaction: ".
     */
    private void logTrxUpdate(String desc) {
        com.galdanix.griyopos.model.TableChangeLog cl = new com.galdanix.griyopos.model.TableChangeLog();
        cl.setPkTable(idTransaksi);
        cl.setTableName("toko_transaksi");
        cl.setDescription("update transaction: " + desc);
        dbTransaksi.logActivity(cl);
    }

    /**
     * The quantity comes from the text of jumlahInput, not from item.getJumlah(), so both must
     * agree before saving. For a variant the entered number counts variant units, and the stored
     * quantity and unit price are converted to base units.
     */
    private TransaksiDetail buildDetail() {
        double jumlah = NumberUtils.parseDoubleSafe(jumlahInput.getText().toString());
        double diskonVal = NumberUtils.parseDoubleSafe(item.getDiskon());
        String harga = item.getHarga();
        double hargaDb = NumberUtils.parseDoubleSafe(harga);
        boolean isVarian = item.getIs_varian().equals("1");
        // Uses the purchase cost, and falls back to the base price when the purchase cost is zero,
        // negative or unparsable.
        double hp = NumberUtils.parseDoubleSafe(item.getHarga_kulakan());
        if (hp <= 0) {
            hp = NumberUtils.parseDoubleSafe(item.getHarga_dasar());
        }

        TransaksiDetail dtl = new TransaksiDetail();
        dtl.setId_transaksi(idTransaksi);
        // For a new line the detail id is left unset here, and saveNewItem reads the inserted
        // row's id back afterwards.
        if (!NumberUtils.isEmpty(idTransaksiDetail))
            dtl.setId_transaksi_detail(idTransaksiDetail);
        dtl.setId_item(item.getId_item());
        dtl.setId_pelanggan(transaksi.getCustomerId());
        dtl.setNama_item(item.getNama());
        dtl.setId_stok(item.getId_stok());
        dtl.setJumlah(String.valueOf(jumlah));
        dtl.setHarga(harga);
        dtl.setHarga_pokok(NumberUtils.toPlainString(hp));
        dtl.setJenis_item(item.getJenis_item());

        double rekapHarga;
        if (isVarian) {
            dtl.setId_unit_var(item.getId_unit_varian());
            // Example: a variant of 12 base units priced 60000, with 2 entered, gives a stored
            // quantity of 24, jumlah_var 2, a per-base price of 5000 and harga_var 60000.
            double jumlahVar = jumlah * NumberUtils.parseDoubleSafe(item.getJumlah_varian());
            double hp2 = NumberUtils.parseDoubleSafe(item.getHarga_kulakan_varian());
            double harga2 = NumberUtils.parseDoubleSafe(item.getHarga()) / NumberUtils.parseDoubleSafe(item.getJumlah_varian());
            dtl.setJumlah(String.valueOf(jumlahVar));
            dtl.setJumlah_var(String.valueOf(jumlah));
            dtl.setHarga_pokok(NumberUtils.toPlainString(hp2 / jumlahVar));
            dtl.setHarga(NumberUtils.toPlainString(harga2));
            dtl.setHarga_var(item.getHarga());
            List<StockVarian> finalList;
            // An existing variant line has a stored allocation, so allocateVariants reworks it
            // against the current total stock and the purchase batches. A new variant line builds
            // its allocation from the batches alone, taken in ascending id_stok order.
            if (stokVarianList != null) {
                double stok = dbStok.getTotalStock(item.getId_item());
                List<StockPurchase> ds = dbStok.getItemsOrdered(item.getId_item(), "id_stok asc");
                finalList = DiscountCalculator.allocateVariants(this, item, stokVarianList, ds, stok, jumlah);
            } else {
                List<StockPurchase> ds = dbStok.getItemsOrdered(item.getId_item(), "id_stok asc");
                finalList = DiscountCalculator.buildStockVarians(ds, jumlahVar);
            }
            // The allocation travels as JSON in stok_var. Both save methods decode it back from
            // the detail rather than from this local list.
            dtl.setStok_var(new Gson().toJson(finalList));
            DiscountCalculator.applyVarianStockDetail(this, dtl, finalList);
            rekapHarga = NumberUtils.parseDoubleSafe(dtl.getHarga()) * jumlah;
        } else {
            // A non-variant total goes through calculateItemTotal with the bundle quantity and
            // bundle price, so num (quantity-bundle) pricing is included here.
            rekapHarga = DiscountCalculator.calculateItemTotal(item, jumlah, hargaDb,
                    NumberUtils.parseDoubleSafe(item.getJumlah_num()),
                    NumberUtils.parseDoubleSafe(item.getHarga_jual_num()));
        }

        // When both the item and the shop setting use fixed profit, cost becomes price minus the
        // fixed profit, and this replaces any cost set above. Example: price 10000 and fixed
        // profit 1500 give a cost of 8500.
        if (item.getIs_fixed_profit().equals("1") && settings.getItemUseLabaTetap().equals("1")) {
            double hb = NumberUtils.parseDoubleSafe(item.getFixed_profit());
            hp = NumberUtils.parseDoubleSafe(item.getHarga()) - hb;
            dtl.setHarga_pokok(String.valueOf(hp));
        }

        dtl.setDiskon(String.valueOf(diskonVal));
        dtl.setJenis_diskon(item.getJenis_diskon());
        // The note is the display form of the discount: "%" gives something like "10%", "@" gives
        // something like "@500", and any other type gives an empty note.
        if (item.getJenis_diskon().equals("%"))
            dtl.setDiskon_note(NumberUtils.toPlainString(NumberUtils.parseDoubleSafe(item.getDiskon_persen())) + "%");
        else if (item.getJenis_diskon().equals("@"))
            dtl.setDiskon_note("@" + NumberUtils.toPlainString(NumberUtils.parseDoubleSafe(item.getDiskon_per_item())));
        else
            dtl.setDiskon_note("");

        dtl.setDiskon_num(String.valueOf(item.getDiskon_num()));
        // The note holds how many units fall in complete bundles. Example: quantity 7 with a
        // bundle of 3 gives floor(7 / 3) * 3 = 6. If that computation throws, the raw bundle size
        // set just before stays in place.
        if (item.getDiskon_num().equals("0")) {
            dtl.setDiskon_num_note("");
        } else {
            dtl.setDiskon_num_note(item.getJumlah_num());
            try {
                dtl.setDiskon_num_note(NumberUtils.toPlainString(Math.floor(jumlah / NumberUtils.parseDoubleSafe(item.getJumlah_num())) * NumberUtils.parseDoubleSafe(item.getJumlah_num())));
            } catch (Exception ignored) {
            }
        }

        dtl.setJenis_diskon(item.getJenis_diskon());
        dtl.setId_stok(item.getId_stok());
        dtl.setItem_note(item.getItem_note());
        // The stored line total is the gross total minus the absolute discount amount held in
        // diskonVal.
        dtl.setRekap_harga_detail(String.valueOf(rekapHarga - diskonVal));
        return dtl;
    }

    /**
     * Updates the stored line, then reconciles stock using the allocation that buildDetail just
     * wrote into stok_var.
     */
    private void saveEditedItem() {
        TransaksiDetail dtl = buildDetail();
        dbTransaksiDetail.updateDetail(dtl);

        boolean isVarian = item.getIs_varian().equals("1");
        StockDao dbStokNew = new StockDao(getApplicationContext());
        List<StockVarian> ds = new Gson().fromJson(dtl.getStok_var(), new TypeToken<List<StockVarian>>() {
        }.getType());
        if (isVarian) {
            // With no stored allocation, the new allocation is reconciled directly. Otherwise the
            // old and new batch totals are compared: a larger new total merges and reconciles, and
            // a smaller or equal one merges and restores. applyVarianStock then runs in every
            // variant case.
            if (stokVarianList == null) {
                DiscountCalculator.reconcileVarianStock(this, ds, item, idTransaksi, idTransaksiDetail);
            } else {
                double sn = DiscountCalculator.sumStockVarian(ds);
                double so = DiscountCalculator.sumStockVarian(stokVarianList);
                if (sn > so) {
                    List<StockVarian> mergedList = DiscountCalculator.mergeStockVarian(stokVarianList, ds);
                    DiscountCalculator.reconcileVarianStock(this, mergedList, item, idTransaksi, idTransaksiDetail);
                } else {
                    List<StockVarian> mergedList = DiscountCalculator.mergeStockVarian(stokVarianList, ds);
                    DiscountCalculator.restoreVarianStock(this, mergedList, item, idTransaksi);
                }
            }
            DiscountCalculator.applyVarianStock(this, ds, item, idTransaksi, idTransaksiDetail);
        } else {
            // Example: stored 5 and now 8 gives a difference of 3, so 3 units are deducted. Stored
            // 5 and now 2 gives -3, so its absolute value, 3, is added back. No difference skips
            // every stock call. After a change, this detail's per-batch allocation is released and
            // rebuilt for the full new quantity.
            double jumlahFix = item.getJumlah() - jumlahAwal;
            if (jumlahFix != 0) {
                double jm1 = jumlahFix < 0 ? jumlahFix * -1 : jumlahFix;
                if (jumlahAwal > item.getJumlah()) {
                    dbStok.addStockForRecordLogged(item.getId_item(), item.getId_stok(), jm1, idTransaksi);
                } else {
                    dbStok.deductStock(item.getId_item(), item.getId_stok(), jm1, idTransaksi);
                }
                dbStokNew.restoreTransactionStock(idTransaksi, idTransaksiDetail);
                dbStokNew.allocateStock(item.getId_item(), item.getJumlah(), idTransaksi, idTransaksiDetail);
            }
        }

        // Runs after the stock changes so the recalculated totals and the daily recap, rebuilt for
        // the transaction's creation date, reflect the saved line. Clearing the cached arrDs
        // preference comes last.
        logTrxUpdate("update item");
        dbTransaksi.recalculateTransaction(idTransaksi);
        dbTransaksi.rebuildDailyItemRecap(transaksi.getCreatedDate());
        AppPreferences.getInstance(getApplicationContext()).clearArrDs();
    }

    /**
     * Inserts the line, then takes the largest detail id as the id of the row just inserted, and
     * uses it for the per-line stock allocation.
     */
    private void saveNewItem() {
        TransaksiDetail dtl = buildDetail();
        dbTransaksiDetail.addDetail(dtl);
        String lastId = dbTransaksiDetail.maxId();

        StockDao dbStokNew = new StockDao(getApplicationContext());
        if (item.getIs_varian().equals("1")) {
            List<StockVarian> ds = new Gson().fromJson(dtl.getStok_var(), new TypeToken<List<StockVarian>>() {
            }.getType());
            DiscountCalculator.reconcileVarianStock(this, ds, item, idTransaksi, lastId);
            DiscountCalculator.applyVarianStock(this, ds, item, idTransaksi, lastId);
        } else {
            // jumlahAwal is 0 on a new line, so the whole quantity is deducted and allocated.
            double jumlahFix = item.getJumlah() - jumlahAwal;
            dbStok.deductStock(item.getId_item(), item.getId_stok(), jumlahFix, idTransaksi);
            dbStokNew.allocateStock(item.getId_item(), jumlahFix, idTransaksi, lastId);
        }

        logTrxUpdate("add item");
        dbTransaksi.recalculateTransaction(idTransaksi);
        dbTransaksi.rebuildDailyItemRecap(transaksi.getCreatedDate());
        AppPreferences.getInstance(getApplicationContext()).clearArrDs();
    }

    /**
     * Passes the detail id to updateStock, then recalculates using the transaction id of the
     * loaded line. syncStokDiff runs before the recap rebuild so the admin fee matches the reduced
     * total.
     */
    private void deleteItem() {
        String trxId = originalDetail.getId_transaksi();
        dbTransaksiDetail.updateStock(idTransaksiDetail);
        logTrxUpdate("delete item");
        dbTransaksi.recalculateTransaction(trxId);
        syncStokDiff();
        dbTransaksi.rebuildDailyItemRecap(transaksi.getCreatedDate());
        AppPreferences.getInstance(getApplicationContext()).clearArrDs();
    }

    /**
     * Recomputes every displayed amount from itm. As a side effect it stores the computed bundle
     * discount into itm's diskon_num, and buildDetail later saves that value.
     */
    private void bindItemView(Item itm) {
        itemNoteView.setVisibility(View.GONE);
        if (!itm.getItem_note().equals("")) {
            itemNoteView.setVisibility(View.VISIBLE);
            itemNoteView.setText(itm.getItem_note());
        }

        double jumlah = itm.getJumlah();
        double hargaDas = NumberUtils.parseDoubleSafe(itm.getHarga());
        double rekapHarga;
        if (itm.getIs_varian().equals("1")) {
            // A variant total is the variant price times the variant count, with no bundle
            // pricing.
            rekapHarga = NumberUtils.parseDoubleSafe(itm.getHarga()) * jumlah;
        } else {
            rekapHarga = DiscountCalculator.calculateItemTotal(itm, jumlah, hargaDas,
                    NumberUtils.parseDoubleSafe(itm.getJumlah_num()),
                    NumberUtils.parseDoubleSafe(itm.getHarga_jual_num()));
        }

        diskonNumView.setVisibility(View.GONE);
        String hargaStr = formatter.formatNumber(hargaDas);
        hargaView.setText(hargaStr);
        String abbr = "";
        // A variant looks up its unit-variant id instead of the item's unit type. Any failure,
        // such as a missing unit, leaves the unit label blank.
        try {
            String jenisItem = itm.getJenis_item();
            if (itm.getIs_varian().equals("1"))
                jenisItem = itm.getId_unit_varian();
            MeasurementUnit ditem = new UnitDao(this).findById(jenisItem);
            abbr = ditem.getAbbreviation();
        } catch (Exception ignored) {
        }
        satuanView.setText(abbr);

        // The bundle discount is the full-price total minus the bundle-priced total. Example:
        // price 1000, quantity 3 and a bundle total of 2500 give 500, shown as "- 500". A zero or
        // negative result stores "0" and hides the row.
        if (itm.isUse_num_available() && !itm.getIs_varian().equals("1")) {
            double rvd = hargaDas * itm.getJumlah();
            double diskonnum = rvd - rekapHarga;
            if (diskonnum > 0) {
                String dn = "- " + formatter.formatNumber(diskonnum);
                itm.setDiskon_num(String.valueOf(diskonnum));
                diskonNumView.setVisibility(View.VISIBLE);
                diskonNumView.setText(dn);
            } else {
                itm.setDiskon_num("0");
                diskonNumView.setVisibility(View.GONE);
                diskonNumView.setText("");
            }
        }

        diskonDescView.setText("");
        // A percent label appears only when the percent yields a positive amount. An "@" label
        // shows the absolute discount divided by the quantity, so 1500 over 3 shows "@500". Any
        // other type shows the absolute amount.
        if (itm.getJenis_diskon().equals("%")) {
            double dp = NumberUtils.parseDoubleSafe(itm.getDiskon_persen());
            double nominal = dp / 100 * rekapHarga;
            if (nominal > 0)
                diskonDescView.setText("" + " " + NumberUtils.toPlainString(dp) + "%");
        } else if (itm.getJenis_diskon().equals("@")) {
            double dpi = NumberUtils.parseDoubleSafe(itm.getDiskon()) / itm.getJumlah();
            if (dpi > 0) diskonDescView.setText("" + " @" + formatter.formatNumber(dpi));
        } else {
            double dp = NumberUtils.parseDoubleSafe(itm.getDiskon());
            if (dp > 0) diskonDescView.setText("" + " " + formatter.formatNumber(dp));
        }

        // The subtotal is shown before the absolute discount, and the net amount after it is shown
        // as currency.
        subtotalView.setText(formatter.formatNumber(rekapHarga));
        double g2 = NumberUtils.parseDoubleSafe(itm.getDiskon());
        diskonView.setVisibility(View.GONE);
        if (g2 > 0) {
            diskonView.setVisibility(View.VISIBLE);
            String dv = "- " + formatter.formatNumber(g2);
            diskonView.setText(dv);
        } else {
            diskonView.setText("");
        }
        double rekapBersih = rekapHarga - g2;
        rekapDetailView.setText(formatter.formatCurrency(rekapBersih));

        // Profit is shown only when the logged-in user has profit access and the transaction
        // setting enables it. The text colour is reset first because a previous call may have
        // switched it to the loss colour.
        profitView.setVisibility(View.GONE);
        if (AppPreferences.getInstance(getApplicationContext()).loadUser().getProfitAccess().equals("1")
                && settings.getTrxShowProfit().equals("1")) {
            profitView.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.font_black_secondary));
            profitView.setVisibility(View.VISIBLE);
            double hp = NumberUtils.parseDoubleSafe(itm.getHarga_kulakan());
            if (hp <= 0) hp = NumberUtils.parseDoubleSafe(itm.getHarga_dasar());
            // A variant's cost is per base unit, so its quantity is converted to base units first.
            // Example: 2 boxes of 12 at a cost of 800 gives a cost of 19200.
            double jumlahDb = itm.getJumlah();
            if (itm.getIs_varian().equals("1")) {
                jumlahDb = jumlah * NumberUtils.parseDoubleSafe(itm.getJumlah_varian());
            }
            double profit = rekapHarga - (hp * jumlahDb) - g2;
            if (settings.getItemUseLabaTetap().equals("1") && itm.getIs_fixed_profit().equals("1")) {
                profit = DiscountCalculator.calculateFixedProfit(settings, itm, itm.getJumlah(), hp, NumberUtils.parseDoubleSafe(itm.getJumlah_num()), NumberUtils.parseDoubleSafe(itm.getHarga_jual_num()), g2);
            }
            String ket = getString(R.string.profit);
            // A negative result is shown as a positive number under the loss label, in the accent
            // colour.
            if (profit < 0) {
                profit = profit * -1;
                ket = getString(R.string.rugi);
                profitView.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.colorAccent));
            }
            String ps = ket + ": " + formatter.formatNumber(profit);
            profitView.setText(ps);
        }
    }

    /**
     * Loads the catalog item, then overlays the stored line's price, quantity, discount, note,
     * stock id and cost, so editing starts from what was saved rather than from current catalog
     * values.
     */
    private void loadItemFromDetail() {
        ItemDao dbProduk = new ItemDao(getApplicationContext());
        item = dbProduk.findByIdWithStockInfo(originalDetail.getId_item());
        namaItemView.setText(originalDetail.getNama_item());

        double jumlah = NumberUtils.parseDoubleSafe(originalDetail.getJumlah());
        jumlahAwal = jumlah;
        // A line whose id_unit_var is not "0" is a variant line. Its stored allocation is kept in
        // stokVarianList, and the quantity field shows the variant count.
        if (!originalDetail.getId_unit_var().equals("0")) {
            double jumlahVar = Double.parseDouble(originalDetail.getJumlah_var());
            jumlahAwal = jumlah * jumlahVar;
            stokVarianList = new Gson().fromJson(originalDetail.getStok_var(), new TypeToken<List<StockVarian>>() {
            }.getType());
            jumlah = jumlahVar;
        }

        item.setHarga(originalDetail.getHarga());
        item.setJumlah(Double.parseDouble(originalDetail.getJumlah()));
        item.setDiskon(originalDetail.getDiskon());
        item.setDiskon_num(originalDetail.getDiskon_num());
        item.setJenis_diskon(originalDetail.getJenis_diskon());
        if (NumberUtils.parseDoubleSafe(item.getDiskon_num()) <= 0)
            item.setIs_use_num("");

        // The stored total is net of the discount, so gross is rebuilt as net plus discount before
        // the percent is derived. Example: net 9000 and discount 1000 give gross 10000, and the
        // per-item value is the discount divided by the stored quantity.
        double hg = NumberUtils.parseDoubleSafe(originalDetail.getRekap_harga_detail());
        double dg = NumberUtils.parseDoubleSafe(item.getDiskon());
        double dpi = dg / item.getJumlah();
        double rvd = hg + dg;
        double dp = DiscountCalculator.calculatePercent(rvd, dg);
        item.setDiskon_persen(String.valueOf(dp));
        item.setDiskon_per_item(String.valueOf(dpi));
        item.setItem_note(originalDetail.getItem_note());
        item.setId_stok(originalDetail.getId_stok());
        item.setHarga_kulakan(originalDetail.getHarga_pokok());

        if (!originalDetail.getId_unit_var().equals("0")) {
            // Unit variants are looked up by the key item id, underscore, variant id. The item is
            // then switched to the variant count, variant size, variant price and stored batch
            // list.
            String idUnitVariant = originalDetail.getId_item() + "_" + originalDetail.getId_unit_var();
            ItemUnitDetail iuv = new UnitVariantDao(this).findById(idUnitVariant);
            item.setIs_varian("1");
            item.setId_unit_varian(originalDetail.getId_unit_var());
            item.setJumlah(Double.parseDouble(originalDetail.getJumlah_var()));
            item.setJumlah_varian(iuv.getAmount());
            item.setHarga(originalDetail.getHarga_var());
            List<StockVarian> ds = new Gson().fromJson(originalDetail.getStok_var(), new TypeToken<List<StockVarian>>() {
            }.getType());
            item.setListStockVarian(ds);
        }

        jumlahInput.setText(NumberUtils.toPlainString(jumlah));
        bindItemView(item);
    }

    /**
     * Needed base units are the variant count times the variant size. Available stock is the
     * current total plus what this line's stored allocation already holds, since editing releases
     * that allocation. Example: a size of 12 and 3 wanted gives 36; stock 20 plus 24 held gives
     * 44, so the check passes. Equality also passes.
     */
    private boolean isStockEnough(Item itm, double no) {
        double jumlahKebutuhan = no * NumberUtils.parseDoubleSafe(itm.getJumlah_varian());
        double stokVarianMaks = 0;
        if (stokVarianList != null) {
            for (int i = 0; i < stokVarianList.size(); i++) {
                StockVarian v = stokVarianList.get(i);
                stokVarianMaks += NumberUtils.parseDoubleSafe(v.getJumlah());
            }
        }
        double stokItem = dbStok.getTotalStock(itm.getId_item());
        double stokMaks = stokItem + stokVarianMaks;
        return !(stokMaks < jumlahKebutuhan);
    }

    /**
     * Only the four discount fields are copied from the returned "item" JSON. A cancelled result
     * changes nothing, and a missing extra or bad JSON is swallowed, leaving item as it was.
     */
    private void onDiscountResult(ActivityResult result) {
        if (result.getResultCode() == Activity.RESULT_OK) {
            try {
                Intent data = result.getData();
                Item p = new Gson().fromJson(data.getStringExtra("item"), new TypeToken<Item>() {
                }.getType());
                item.setDiskon(p.getDiskon());
                item.setDiskon_persen(p.getDiskon_persen());
                item.setDiskon_per_item(p.getDiskon_per_item());
                item.setJenis_diskon(p.getJenis_diskon());
                isChanged = true;
                bindItemView(item);
            } catch (Exception ignored) {
            }
        }
    }

    private void onItemSearchResult(ActivityResult result) {
        if (result.getResultCode() == Activity.RESULT_OK) {
            try {
                Intent data = result.getData();
                String prevItem = "";
                double prevJumlah = 1;
                // On a new line the item is still null, so the exception is swallowed and the
                // defaults of no previous item and quantity 1 apply.
                try {
                    prevItem = item.getId_item();
                    prevJumlah = item.getJumlah();
                } catch (Exception ignored) {
                }
                Item selected = new Gson().fromJson(data.getStringExtra("result"), new TypeToken<Item>() {
                }.getType());

                boolean ada = false;
                TransaksiDetailDao dbDetail = new TransaksiDetailDao(this);
                List<TransaksiDetail> listDetail = dbDetail.listByTransaksi(idTransaksi);
                // Only a variant selection is checked: it is rejected when the transaction already
                // has a line with the same item and unit variant.
                for (int i = 0; i < listDetail.size(); i++) {
                    TransaksiDetail p = listDetail.get(i);
                    if (selected.getIs_varian().equals("1")) {
                        if (p.getId_item().equals(selected.getId_item()) && p.getId_unit_var().equals(selected.getId_unit_varian())) {
                            ada = true;
                            break;
                        }
                    }
                }

                if (ada) {
                    Toast.makeText(this, getString(R.string.item_already_exist), Toast.LENGTH_LONG).show();
                } else {
                    item = selected;
                    namaItemView.setText(item.getNama());
                    // Choosing a different item resets the quantity to 1. Re-choosing the same
                    // item keeps the previous quantity.
                    if (!prevItem.equals(item.getId_item())) {
                        jumlahInput.setText(NumberUtils.toPlainString(1.0));
                        prevJumlah = 1;
                    }
                    item.setJumlah(prevJumlah);

                    MeasurementUnit ditem2;
                    if (item.getIs_varian().equals("1")) {
                        // A variant's cost comes from a fresh catalog lookup, and its price from
                        // harga_ori. The variant cost is that cost times the quantity, so a cost
                        // of 800 and a quantity of 1 give "800.0".
                        ItemDao dbProduk = new ItemDao(getApplicationContext());
                        Item itm = dbProduk.findByIdWithStockInfo(item.getId_item());
                        item.setHarga_kulakan(itm.getHarga_kulakan());
                        item.setHarga(item.getHarga_ori());
                        item.setHarga_varian(item.getHarga_ori());
                        double jh = NumberUtils.parseDoubleSafe(item.getHarga_kulakan()) * prevJumlah;
                        item.setHarga_kulakan_varian(String.valueOf(jh));
                        ditem2 = new UnitDao(this).findById(item.getId_unit_varian());
                    } else {
                        ditem2 = new UnitDao(this).findById(item.getJenis_item());
                    }
                    satuanView.setText(ditem2.getAbbreviation());
                    bindItemView(item);
                    isChanged = true;
                    gantiHargaView.setVisibility(View.GONE);
                    if (item.getIs_allow_change_price().equals("1")) {
                        gantiHargaView.setVisibility(View.VISIBLE);
                    }
                }
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Null contents means the scan ended without a code. A toast appears only when the scanner
     * reports a missing camera permission.
     */
    private void onBarcodeResult(ScanIntentResult result) {
        if (result.getContents() == null) {
            Intent originalIntent = result.getOriginalIntent();
            if (originalIntent != null && originalIntent.hasExtra("MISSING_CAMERA_PERMISSION")) {
                Toast.makeText(this, "Missing camera permission", Toast.LENGTH_LONG).show();
            }
        } else {
            barcodeInput = result.getContents();
            searchBarcode();
        }
    }

    /**
     * Runs for any result code. It sets RESULT_OK so the caller reloads even if this screen is
     * then left without saving, and it re-reads the stored flag, since the note screen writes it
     * directly. A status outside "0" to "3" leaves the previous icon.
     */
    private void onNoteResult(ActivityResult result) {
        int resultCode = Activity.RESULT_OK;
        setResult(resultCode, null);
        TransaksiDetail d = dbTransaksiDetail.findById(idTransaksiDetail);
        if (d.getInternal_stat().equals("0")) {
            internalStatView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.flag_grey, 0, 0, 0);
        } else if (d.getInternal_stat().equals("1")) {
            internalStatView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.flag_red, 0, 0, 0);
        } else if (d.getInternal_stat().equals("2")) {
            internalStatView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.flag_yellow, 0, 0, 0);
        } else if (d.getInternal_stat().equals("3")) {
            internalStatView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.flag_green, 0, 0, 0);
        }
    }

    private void closeWithoutSave(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
        finish();
    }

    /**
     * Goes through the save button's click handler so a save from the back-press prompt gets the
     * same quantity check as a normal save.
     */
    private void triggerSave(DialogInterface dialogInterface, int i) {
        saveButton.callOnClick();
    }

    private static void dismissDialog(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
    }

    /**
     * Reachable only on an existing line, and only for users with full access, because onCreate
     * attaches this listener only in that case.
     */
    private void openNoteActivity(View view) {
        Intent i = new Intent(this, VNoteTrxDtl.class);
        i.putExtra("id_transaksi", originalDetail.getId_transaksi());
        i.putExtra("id_transaksi_detail", originalDetail.getId_transaksi_detail());
        noteLauncher.launch(i);
    }

    /**
     * Attached to tempButton so taps on it do nothing.
     */
    private static void ignoreClick(View view) {
    }

    /**
     * Deletes the line, returns RESULT_OK so the caller refreshes, and closes the screen.
     */
    private void confirmDeleteItem(DialogInterface dialogInterface, int i) {
        deleteItem();
        setResult(Activity.RESULT_OK, null);
        finish();
    }

    /**
     * Does nothing until an item is loaded. The cancel button has no listener and simply closes
     * the dialog.
     */
    private void showDeleteDialog(View view) {
        if (item == null) return;
        String sp = getResources().getString(R.string.are_you_sure_delete_item_trx);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View customLayout = getLayoutInflater().inflate(R.layout.dialog_confirm, null);
        TextView tv = customLayout.findViewById(R.id.tvTitle);
        TextView tv2 = customLayout.findViewById(R.id.tvKeterangan);

        tv.setText(getString(R.string.delete));
        tv.setBackgroundColor(getColor(R.color.colorAccent));
        tv2.setText(sp);
        builder.setView(customLayout);

        builder.setNegativeButton(android.R.string.cancel, null);
        builder.setPositiveButton(android.R.string.ok, (dialog, which) -> confirmDeleteItem(dialog, which));
        builder.show();
    }

    /**
     * Uses the saved torch preference, and camera id 1 when the front-camera setting is "1". The
     * scan result arrives in onBarcodeResult.
     */
    private void startBarcodeScan(View view) {
        ScanOptions options = new ScanOptions();
        options.setTorchEnabled(AppPreferences.getInstance(getApplicationContext()).isTrchOn());
        if (settings.getTrxUseFrontCamera().equals("1"))
            options.setCameraId(1);
        options.setPrompt("Scan Barcode");
        options.setDesiredBarcodeFormats(ScanOptions.ALL_CODE_TYPES);
        options.setBeepEnabled(true);
        options.setOrientationLocked(true);
        barcodeLauncher.launch(options);
    }

    /**
     * Toggles the saved torch preference, then starts a scan with the new setting. Returning true
     * consumes the long press, so no separate click follows.
     */
    private boolean onBarcodeLongClick(View v) {
        AppPreferences.getInstance(getApplicationContext()).toggleTrch();
        barcodeButton.callOnClick();
        return true;
    }

    /**
     * After removing the num discount on an existing line, the line is saved immediately and the
     * screen is relaunched, so it reloads from the stored detail. A new line is only redrawn.
     */
    private void confirmRemoveDiscount(DialogInterface dialogInterface, int i) {
        item.setIs_use_num("");
        item.setDiskon_num("");
        if (isNewTrx) {
            isChanged = true;
            bindItemView(item);
            return;
        }
        saveEditedItem();
        setResult(Activity.RESULT_OK, null);
        restartActivity();
    }

    /**
     * Opened by tapping the bundle-discount amount. Confirming calls confirmRemoveDiscount.
     */
    private void showRemoveDiscountDialog(View view) {
        String sp = getResources().getString(R.string.remove_discount_auto);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View customLayout = getLayoutInflater().inflate(R.layout.dialog_confirm, null);
        TextView tv = customLayout.findViewById(R.id.tvTitle);
        TextView tv2 = customLayout.findViewById(R.id.tvKeterangan);

        tv.setText(getString(R.string.delete));
        tv.setBackgroundColor(getColor(R.color.colorAccent));
        tv2.setText(sp);
        builder.setView(customLayout);

        builder.setNegativeButton(android.R.string.cancel, null);
        builder.setPositiveButton(android.R.string.ok, (dialog, which) -> confirmRemoveDiscount(dialog, which));
        builder.show();
    }

    /**
     * The chosen item comes back as JSON under "result" and is handled by onItemSearchResult.
     */
    private void openItemSearch(View view) {
        Intent i = new Intent(this, VSlct.class);
        i.putExtra("mode", 1);
        i.putExtra("pencarian", 7);
        i.putExtra("allow_add", true);
        searchLauncher.launch(i);
    }

    /**
     * Tapping the quantity field opens showQtyDialog, which checks stock before it writes the
     * field.
     */
    private void onQtyClick(View view) {
        showQtyDialog();
    }

    /**
     * Refreshes the per-item and percent forms from the current total and absolute discount, so
     * the editor opens with all three consistent. Example: a discount of 1000 on quantity 4 gives
     * 250 per item, rounded to 2 decimals.
     */
    private void openDiscountEditor(View view) {
        if (item == null) return;
        Intent intent = new Intent(this, VAdDskn.class);
        double rekapHarga = DiscountCalculator.calculateItemTotal(item, item.getJumlah(), NumberUtils.parseDoubleSafe(item.getHarga()),
                NumberUtils.parseDoubleSafe(item.getJumlah_num()),
                NumberUtils.parseDoubleSafe(item.getHarga_jual_num()));
        double dg = NumberUtils.parseDoubleSafe(item.getDiskon());
        double dpi = dg / item.getJumlah();
        double dpr = DiscountCalculator.calculatePercent(rekapHarga, dg);
        item.setDiskon_per_item(NumberUtils.roundToString(dpi, 2));
        item.setDiskon_persen(NumberUtils.toPlainString(dpr));
        intent.putExtra("mode", 1);
        intent.putExtra("selectedItem", new Gson().toJson(item));
        discountLauncher.launch(intent);
    }

    private void openNoteEditor(View view) {
        if (item == null) return;
        showNoteDialog(item);
    }

    private void openPriceDialog(View view) {
        showPriceDialog();
    }

    /**
     * Refuses a quantity of zero or less. Otherwise it saves in the matching mode, updates the
     * admin fee after the line totals, returns RESULT_OK and closes.
     */
    private void onSaveClick(View view) {
        if (item == null) return;
        if (item.getJumlah() <= 0) {
            Toast.makeText(this, getString(R.string.fill_the_item), Toast.LENGTH_SHORT).show();
            jumlahInput.requestFocus();
            return;
        }

        if (isNewTrx)
            saveNewItem();
        else
            saveEditedItem();
        syncStokDiff();
        setResult(Activity.RESULT_OK, null);
        finish();
    }

    private void showKeyboardForPrice(EditText hargaInput) {
        KeyboardUtils.showKeyboard(getApplicationContext(), hargaInput);
    }

    private void showKeyboardForQty(EditText jumlahInput) {
        KeyboardUtils.showKeyboard(getApplicationContext(), jumlahInput);
    }

    private void hideKeyboardAndDismiss(EditText keteranganInput, DialogInterface dialog, int which) {
        KeyboardUtils.hideKeyboard(getApplicationContext(), keteranganInput);
        dialog.dismiss();
    }

    private void showKeyboardForNote(EditText keteranganInput) {
        KeyboardUtils.showKeyboard(getApplicationContext(), keteranganInput);
    }

    /**
     * Keeps only the first matching item and applies the same previous-quantity rule as a search
     * selection. When nothing matches, a dialog says so. Empty input does nothing.
     */
    private void searchBarcode() {
        if (!NumberUtils.isEmpty(barcodeInput)) {
            // quotes are doubled so the code stays inside the SQL string literal
            String where = " AND (lower(i.barcode) like '%" + barcodeInput.replace("'", "''") + "%' ) ";
            ItemDao dbItem = new ItemDao(this);
            List<Item> itemList = dbItem.listPaged(where, 1, 0);
            if (itemList.size() > 0) {
                String prevItem = "";
                double prevJumlah = 1;
                try {
                    prevItem = item.getId_item();
                    prevJumlah = item.getJumlah();
                } catch (Exception ignored) {
                }
                item = itemList.get(0);
                if (!prevItem.equals(item.getId_item())) {
                    jumlahInput.setText(NumberUtils.toPlainString(1.0));
                    prevJumlah = 1;
                }
                item.setJumlah(prevJumlah);
                namaItemView.setText(item.getNama());
                bindItemView(item);
            } else {
                new AlertDialog.Builder(this).setMessage(getString(R.string.no_product_found)).setNegativeButton(android.R.string.ok, (dialog, which) -> dismissDialog(dialog, which)).show();
            }
        }
    }

    /**
     * Applies only when the admin fee is enabled and not fixed. The fee is computed from the total
     * price minus the delivery fee, stored, and then the transaction is recalculated again to
     * include it.
     */
    private void syncStokDiff() {
        if (settings.getTrxUseAdminFee().equals("1")) {
            if (!settings.getTrxUseAdminFeeFix().equals("1")) {
                TransactionRecord current = dbTransaksi.getTransactionDetail(idTransaksi);
                double totalGross = NumberUtils.parseDoubleSafe(current.getTotalPrice()) - NumberUtils.parseDoubleSafe(current.getDeliveryFee());
                double af = DiscountCalculator.calculateAdminFee(settings, totalGross, 1);
                dbTransaksi.updateAdminFee(transaksi.getTransactionId(), String.valueOf(af));
                dbTransaksi.recalculateTransaction(idTransaksi);
            }
        }
    }

    /**
     * Called before setContentView so the layout's strings resolve in the saved language. Both the
     * activity resources and the application resources are updated, so application-context lookups
     * match.
     */
    private void applyLocale() {
        String appLocale = AppPreferences.getInstance(getApplicationContext()).getLang();
        Resources res = this.getResources();
        Configuration config = res.getConfiguration();
        Locale locale = new Locale(appLocale);
        Locale.setDefault(locale);
        config.locale = locale;
        res.updateConfiguration(config, res.getDisplayMetrics());
        Resources resApp = this.getApplicationContext().getResources();
        resApp.updateConfiguration(config, resApp.getDisplayMetrics());
    }

    /**
     * Reuses the quantity layout with the quantity hidden. The price field and the
     * alternative-price chips appear only when price changes are allowed; otherwise OK just
     * recomputes the discount.
     */
    public void showPriceDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View customLayout = getLayoutInflater().inflate(R.layout.dialog_input_jumlah, null);
        EditText hargaInput = customLayout.findViewById(R.id.etPrice);
        TextView tv = customLayout.findViewById(R.id.tvTitle);
        TextInputLayout tilHarga = customLayout.findViewById(R.id.tilPrice);
        TextInputLayout tilJumlah = customLayout.findViewById(R.id.tilJumlah);
        RecyclerView rvHargaLain = customLayout.findViewById(R.id.rvHargaLain);

        tilJumlah.setVisibility(View.GONE);
        String tvstr = item.getNama();
        hargaLainList.clear();
        try {
            // Bad or empty harga_lain JSON is swallowed, and a null result is replaced by an empty
            // list, so the list is never null below.
            hargaLainList = new Gson().fromJson(item.getHarga_lain(), new TypeToken<List<HargaLain>>() {
            }.getType());
        } catch (Exception ignored) {
        }
        if (hargaLainList == null) hargaLainList = new ArrayList<>();

        tilHarga.setVisibility(View.GONE);
        if (item.getIs_allow_change_price().contentEquals("1")) {
            hargaInput.addTextChangedListener(new CurrencyTextWatcher(getApplicationContext(), hargaInput, 2));
            tilHarga.setVisibility(View.VISIBLE);
            hargaInput.setText(formatter.formatNumberString(item.getHarga()));
            rvHargaLain.setVisibility(View.GONE);

            if (hargaLainList.size() > 0) {
                rvHargaLain.setVisibility(View.VISIBLE);
                hargaLainAdapter = new ExtraPriceAdapter(this, hargaLainList, new ExtraPriceAdapter.ExtraPriceListener() {
                    @Override
                    public void onItemClick(HargaLain t1) {
                        // Tapping the chip that is already selected clears every selection and
                        // restores harga_ori. Tapping another chip selects only that chip and
                        // shows its price.
                        for (int i = 0; i < hargaLainList.size(); i++)
                            if (!hargaLainList.get(i).getNama().equals(t1.getNama()))
                                hargaLainList.get(i).setSelected(false);

                        if (t1.isSelected()) {
                            hargaInput.setText(formatter.formatNumberString(item.getHarga_ori()));
                            for (int i = 0; i < hargaLainList.size(); i++)
                                hargaLainList.get(i).setSelected(false);
                        } else {
                            t1.setSelected(true);
                            hargaInput.setText(formatter.formatNumberString(t1.getHarga()));
                        }

                        hargaLainAdapter.notifyDataSetChanged();
                    }
                });
                rvHargaLain.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
                rvHargaLain.setAdapter(hargaLainAdapter);
                // The chip whose name matches harga_lain_cache starts selected, so the last choice
                // survives reopening the dialog.
                for (int u = 0; u < hargaLainList.size(); u++) {
                    if (hargaLainList.get(u).getNama().equals(item.getHarga_lain_cache()))
                        hargaLainList.get(u).setSelected(true);
                    else
                        hargaLainList.get(u).setSelected(false);
                }
                hargaLainAdapter.notifyDataSetChanged();
            }
        }
        tv.setText(tvstr);
        builder.setView(customLayout);

        builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                KeyboardUtils.hideKeyboard(getApplicationContext(), hargaInput);
                dialogInterface.dismiss();
            }
        });
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                try {
                    if (item.getIs_allow_change_price().equals("1")) {
                        String hargaBaru = formatter.cleanNumberString(hargaInput.getText().toString());
                        // A changed price drops bundle pricing, since the bundle discount no
                        // longer applies to the new price.
                        if (item.getIs_use_num().equals("1")) {
                            if (NumberUtils.parseDoubleSafe(hargaBaru) != NumberUtils.parseDoubleSafe(item.getHarga())) {
                                item.setIs_use_num("");
                                item.setDiskon_num("");
                            }
                        }
                        item.setHarga(hargaBaru);
                        // The chip states are written back as JSON, and the selected chip's name
                        // goes into harga_lain_cache. No selection leaves the cache empty.
                        if (hargaLainList.size() > 0) {
                            item.setHarga_lain(new Gson().toJson(hargaLainList));
                            item.setHarga_lain_cache("");
                            for (int u = 0; u < hargaLainList.size(); u++) {
                                if (hargaLainList.get(u).isSelected())
                                    item.setHarga_lain_cache(hargaLainList.get(u).getNama());
                            }
                        }
                    }

                    double diskon = 0;
                    // Percent and per-item discounts depend on price and quantity, so they are
                    // recomputed. Example: 10000 times 2 at 10% gives 2000. An absolute discount
                    // is left unchanged.
                    if (item.getJenis_diskon().equals("%")) {
                        diskon = NumberUtils.parseDoubleSafe(item.getHarga()) * item.getJumlah() * (NumberUtils.parseDoubleSafe(item.getDiskon_persen()) / 100);
                        item.setDiskon(String.valueOf(diskon));
                    } else if (item.getJenis_diskon().equals("@")) {
                        diskon = item.getJumlah() * NumberUtils.parseDoubleSafe(item.getDiskon_per_item());
                        item.setDiskon(String.valueOf(diskon));
                    }

                    bindItemView(item);
                } catch (Exception ignored) {
                }
                KeyboardUtils.hideKeyboard(getApplicationContext(), hargaInput);
                dialog.dismiss();
            }
        });

        builder.show();

        //show soft keyboard
        if (item.getIs_allow_change_price().equals("1")) {
            // Waits 100 ms after show() before requesting the keyboard.
            hargaInput.postDelayed(() -> {
                showKeyboardForPrice(hargaInput);
            }, 100);
        }
    }

    /**
     * The local jumlahInput is the dialog's field and shadows the screen field, which is reached
     * through VEditTrx.this. A non-decimal item shows a truncated whole number, so 2.7 appears as
     * 2.
     */
    public void showQtyDialog() {
        if (item == null) return;
        double jumlah = NumberUtils.parseDoubleSafe(jumlahInput.getText().toString());

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View customLayout = getLayoutInflater().inflate(R.layout.dialog_input_jumlah, null);
        EditText jumlahInput = customLayout.findViewById(R.id.etJumlah);
        TextView tv = customLayout.findViewById(R.id.tvTitle);
        TextInputLayout tilHarga = customLayout.findViewById(R.id.tilPrice);

        if (item.getIs_decimal().equals("1")) {
            jumlahInput.setText(NumberUtils.roundToString(jumlah, 3));
        } else {
            jumlahInput.setText(String.valueOf((int) jumlah));
        }

        tilHarga.setVisibility(View.GONE);
        tv.setText(getString(R.string.jumlah));
        builder.setView(customLayout);

        builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                KeyboardUtils.hideKeyboard(getApplicationContext(), jumlahInput);
                dialog.dismiss();
            }
        });

        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                try {
                    isChanged = true;
                    double jumlahBaru = NumberUtils.parseDoubleSafe(jumlahInput.getText().toString());
                    // A variant is checked against its full requirement. Any other item is checked
                    // only when the quantity rises, and only for the increase: stored 5 and new 8
                    // checks 3.
                    if (item.getIs_varian().equals("1")) {
                        boolean b = isStockEnough(item, jumlahBaru);
                        if (!b) {
                            String msg = getResources().getString(R.string.stock_is_not_enough);
                            new AlertDialog.Builder(VEditTrx.this)
                                    .setMessage(msg)
                                    .setPositiveButton(android.R.string.ok,
                                            (stockDialog, stockWhich) -> {
                                                // After a failed check the new quantity is not
                                                // applied. A quantity of 1 becomes 0, which makes
                                                // onSaveClick refuse to save until a valid quantity
                                                // is entered.
                                                if (item.getJumlah() == 1)
                                                    item.setJumlah(0.0);
                                                VEditTrx.this.jumlahInput.setText(NumberUtils.toPlainString(item.getJumlah()));
                                                KeyboardUtils.hideKeyboard(getApplicationContext(), jumlahInput);
                                                dialog.dismiss();
                                            })
                                    .show();
                            return;
                        }
                    } else {
                        if (jumlahAwal < jumlahBaru) {
                            boolean b = dbStok.isStockSufficient(item.getId_item(), item.getId_stok(), jumlahBaru - jumlahAwal);
                            if (!b) {
                                String msg = getResources().getString(R.string.stock_is_not_enough);
                                new AlertDialog.Builder(VEditTrx.this)
                                        .setMessage(msg)
                                        .setPositiveButton(android.R.string.ok,
                                                (stockDialog, stockWhich) -> {
                                                    if (item.getJumlah() == 1)
                                                        item.setJumlah(0.0);
                                                    VEditTrx.this.jumlahInput.setText(NumberUtils.toPlainString(item.getJumlah()));
                                                    KeyboardUtils.hideKeyboard(getApplicationContext(), jumlahInput);
                                                    dialog.dismiss();
                                                })
                                        .show();
                                return;
                            }
                        }
                    }

                    // The item and the screen field are both updated, since buildDetail reads the
                    // field while the save methods read the item.
                    item.setJumlah(jumlahBaru);
                    VEditTrx.this.jumlahInput.setText(NumberUtils.toPlainString(item.getJumlah()));
                    double diskon = 0;
                    if (item.getJenis_diskon().equals("%")) {
                        diskon = NumberUtils.parseDoubleSafe(item.getHarga()) * item.getJumlah() * (NumberUtils.parseDoubleSafe(item.getDiskon_persen()) / 100);
                        item.setDiskon(String.valueOf(diskon));
                    } else if (item.getJenis_diskon().equals("@")) {
                        diskon = item.getJumlah() * NumberUtils.parseDoubleSafe(item.getDiskon_per_item());
                        item.setDiskon(String.valueOf(diskon));
                    }

                    bindItemView(item);
                } catch (Exception ignored) {
                }
                KeyboardUtils.hideKeyboard(getApplicationContext(), jumlahInput);
                dialog.dismiss();
            }
        });
        builder.show();

        jumlahInput.postDelayed(() -> {
            showKeyboardForQty(jumlahInput);
        }, 100);
    }

    /**
     * The note is written only onto itm and redrawn. It reaches the database only when the line is
     * saved through buildDetail.
     */
    public void showNoteDialog(Item itm) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View customLayout = getLayoutInflater().inflate(R.layout.dialog_keterangan, null);
        TextView tv = customLayout.findViewById(R.id.tvTitle);
        EditText keteranganInput = customLayout.findViewById(R.id.etKeterangan);
        TextInputLayout tilKeterangan = customLayout.findViewById(R.id.tilKeterangan);
        tilKeterangan.setHint(getResources().getString(R.string.catatan));
        keteranganInput.setText(itm.getItem_note());
        tv.setText(itm.getNama());
        builder.setView(customLayout);

        builder.setNegativeButton(android.R.string.cancel, (dialog, which) -> hideKeyboardAndDismiss(keteranganInput, dialog, which))
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        itm.setItem_note(keteranganInput.getText().toString());
                        KeyboardUtils.hideKeyboard(getApplicationContext(), keteranganInput);
                        dialog.dismiss();
                        bindItemView(itm);
                    }
                });

        builder.show();

        //show soft keyboard
        keteranganInput.postDelayed(() -> {
            showKeyboardForNote(keteranganInput);
        }, 100);
    }

    /**
     * Shared between showPriceDialog and its chip listener. The list is replaced each time the
     * dialog opens.
     */
    private ExtraPriceAdapter hargaLainAdapter;
    private List<HargaLain> hargaLainList = new ArrayList<>();

    /**
     * External-scanner input is collected only when the preference is "1" and a new line is being
     * added. Each key-down appends its character, and keys without a character add a null char
     * that the \P{Print} filter removes. Enter searches, resets the buffer and returns false
     * without calling super, so the Enter press is not passed on.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (AppPreferences.getInstance(getApplicationContext()).getExtBarcode().equals("1") && isNewTrx) {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                char pressedKey = (char) event.getUnicodeChar();
                barcodeInput += pressedKey;
            }
            if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                barcodeInput = barcodeInput.replaceAll("\n", "").trim();
                barcodeInput = barcodeInput.replaceAll("\\P{Print}", "");
                searchBarcode();
                barcodeInput = "";
                return false;
            }
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * Closes at once when nothing changed, and also for a variant item, dropping its unsaved
     * changes. Otherwise it asks: No closes without saving, and Yes runs the save button.
     */
    @Override
    public void onBackPressed() {
        if (!isChanged) {
            super.onBackPressed();
            return;
        }

        //dont ask if item is varian
        if (item != null) {
            if (item.getIs_varian().equals("1")) {
                super.onBackPressed();
                return;
            }
        }

        String msg = getResources().getString(R.string.do_you_want_save);
        new AlertDialog.Builder(this)
                .setMessage(msg)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setNegativeButton(R.string.no, (dialog, which) -> closeWithoutSave(dialog, which))
                .setPositiveButton(R.string.ya, (dialog, which) -> triggerSave(dialog, which))
                .show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView.
        applyLocale();
        setContentView(R.layout.edit_transaksi);
        detailLayout = findViewById(R.id.llDetail);
        noteView = findViewById(R.id.tvNote);
        namaItemView = findViewById(R.id.tvNamaItem);
        itemNoteView = findViewById(R.id.tvItemNote);
        hargaView = findViewById(R.id.tvHarga);
        gantiHargaView = findViewById(R.id.tvGantiHarga);
        profitView = findViewById(R.id.tvProfit);
        diskonDescView = findViewById(R.id.tvDiskonDesc);
        labelNoteView = findViewById(R.id.tvLabelNote);
        rekapDetailView = findViewById(R.id.tvRekapDetail);
        subtotalView = findViewById(R.id.tvSubtotal);
        diskonView = findViewById(R.id.tvDiskon);
        diskonNumView = findViewById(R.id.tvDiskonNum);
        satuanView = findViewById(R.id.tvSatuan);
        jumlahInput = findViewById(R.id.etJumlah);
        internalStatView = findViewById(R.id.tvInternalStat);
        deleteButton = findViewById(R.id.btnDelete);
        tempButton = findViewById(R.id.btnTemp);
        itemButton = findViewById(R.id.btnItem);
        barcodeButton = findViewById(R.id.btnBarcode);
        saveButton = findViewById(R.id.btnSave);

        //hidden object
        noteView.setVisibility(View.GONE);
        gantiHargaView.setVisibility(View.GONE);
        internalStatView.setVisibility(View.GONE);

        setTitle(getString(R.string.transaction_item));
        // The DAOs and formatter are created before the stored line is loaded, because
        // loadItemFromDetail and bindItemView use them.
        settings = new SettingDao(getApplicationContext());
        dbMaster = new CustomerDao(getApplicationContext());
        dbTransaksi = new TransactionRepository(getApplicationContext());
        dbTransaksiDetail = new TransaksiDetailDao(getApplicationContext());
        dbStok = new StockStore(getApplicationContext());
        formatter = new LocaleFormatter(getApplicationContext());

        Intent i = getIntent();
        idTransaksi = i.getStringExtra("id_transaksi");
        idTransaksiDetail = i.getStringExtra("id_transaksi_detail");
        transaksi = dbTransaksi.getTransactionDetail(idTransaksi);
        // In add mode the display fields are blanked and delete is hidden until an item is picked
        // by search or barcode.
        if (idTransaksiDetail.equals("0")) {
            isNewTrx = true;
            namaItemView.setText("");
            hargaView.setText("");
            profitView.setText("");
            subtotalView.setText("");
            rekapDetailView.setText("");
            jumlahInput.setText("");
            diskonView.setText("");
            diskonNumView.setText("");
            deleteButton.setVisibility(View.GONE);
            diskonView.setVisibility(View.GONE);
            diskonNumView.setVisibility(View.GONE);
        } else {
            // In edit mode the item cannot be swapped, so the barcode and item buttons are hidden.
            originalDetail = dbTransaksiDetail.findById(idTransaksiDetail);
            loadItemFromDetail();
            barcodeButton.setVisibility(View.GONE);
            itemButton.setVisibility(View.GONE);
            if (item.getIs_allow_change_price().equals("1")) {
                gantiHargaView.setVisibility(View.VISIBLE);
            }
            if (AppPreferences.getInstance(getApplicationContext()).canAccessAll()) {
                internalStatView.setVisibility(View.VISIBLE);
                if (originalDetail.getInternal_stat().equals("0")) {
                    internalStatView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.flag_grey, 0, 0, 0);
                } else if (originalDetail.getInternal_stat().equals("1")) {
                    internalStatView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.flag_red, 0, 0, 0);
                } else if (originalDetail.getInternal_stat().equals("2")) {
                    internalStatView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.flag_yellow, 0, 0, 0);
                } else if (originalDetail.getInternal_stat().equals("3")) {
                    internalStatView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.flag_green, 0, 0, 0);
                }
                internalStatView.setOnClickListener(v -> openNoteActivity(v));
            }
        }

        //events
        tempButton.setOnClickListener(v -> ignoreClick(v));
        // Listeners are attached only after the mode setup, since several handlers read item or
        // originalDetail.
        diskonNumView.setOnClickListener(v -> showRemoveDiscountDialog(v));
        itemButton.setOnClickListener(v -> openItemSearch(v));
        jumlahInput.setOnClickListener(v -> onQtyClick(v));
        diskonDescView.setOnClickListener(v -> openDiscountEditor(v));
        labelNoteView.setOnClickListener(v -> openNoteEditor(v));
        gantiHargaView.setOnClickListener(v -> openPriceDialog(v));
        saveButton.setOnClickListener(v -> onSaveClick(v));
        deleteButton.setOnClickListener(v -> showDeleteDialog(v));
        barcodeButton.setOnClickListener(v -> startBarcodeScan(v));
        barcodeButton.setOnLongClickListener(v -> onBarcodeLongClick(v));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Shows the up arrow. requireNonNull throws if this theme has no action bar.
        ActionBar actionBar = this.getSupportActionBar();
        Objects.requireNonNull(actionBar).setDisplayHomeAsUpEnabled(true);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int i = item.getItemId();
        // The up arrow goes through onBackPressed so it gets the same save prompt as the back key.
        if (i == android.R.id.home) {
            this.onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Users with full access or ad access get the banner frame hidden. Everyone else gets the
     * banner loaded through the App class. Any lookup or cast failure is swallowed in both paths.
     */
    public void runAdmobBanner(View v) {
        if (AppPreferences.getInstance(getApplicationContext()).canAccessAll() ||
                AppPreferences.getInstance(getApplicationContext()).canAccessAd()) {
            try {
                FrameLayout frameBanner = v.findViewById(R.id.banner_frame);
                frameBanner.setVisibility(View.GONE);
            } catch (Exception ignored) {
            }
            return;
        }

        try {
            FrameLayout frameBanner = findViewById(R.id.banner_frame);
            LinearLayout llFrameBg = v.findViewById(R.id.llFrameBg);
            App app = (App) getApplication();
            app.loadBanner(frameBanner, llFrameBg);
        } catch (Exception ignored) {
        }
    }

    /**
     * Reuses the launching intent, so the same transaction and detail ids reload from the
     * database. Transitions are suppressed so the reload appears in place.
     */
    public void restartActivity() {
        Intent intent = getIntent();
        overridePendingTransition(0, 0);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        finish();
        overridePendingTransition(0, 0);
        startActivity(intent);
    }
}
