/*
 * Lets the user return part or all of one sold line of a transaction, with an optional cash or
 * non-cash refund. onCreate reads the transaction and line ids from the launching intent and loads
 * both, then loadData fills the screen and seeds the shared fields returQty, returAmount, maxTotal
 * and rekapHarga. From then on the radio buttons and text watchers keep those fields in step
 * through updateAmount and validateAmount. Saving goes through a confirmation dialog. applyReturn
 * then rewrites the stored line and the stock, saveReturn records the return, a negative payment
 * and a cash-flow row, and the transaction totals and admin fee are recomputed.
 */
package com.galdanix.griyopos.view;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.galdanix.griyopos.R;
import com.galdanix.griyopos.model.CashFlow;
import com.galdanix.griyopos.model.Item;
import com.galdanix.griyopos.model.MeasurementUnit;
import com.galdanix.griyopos.model.Payment;
import com.galdanix.griyopos.model.StockVarian;
import com.galdanix.griyopos.model.TableChangeLog;
import com.galdanix.griyopos.model.TransactionRecord;
import com.galdanix.griyopos.model.TransaksiDetail;
import com.galdanix.griyopos.model.TransaksiRetur;

import app.dao.CashFlowDao;
import app.dao.CustomerDao;
import app.dao.ItemDao;
import dao.SettingDao;
import app.dao.PaymentStore;
import app.dao.StockDao;
import app.dao.StockStore;
import app.dao.TransaksiDetailDao;
import app.dao.TransaksiReturDao;
import app.dao.TransactionRepository;
import app.dao.UnitDao;
import app.prefs.AppPreferences;
import app.prefs.DiscountCalculator;
import app.util.CurrencyTextWatcher;
import app.util.KeyboardUtils;
import app.util.LocaleFormatter;
import app.util.NumberUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

/**
 * Every amount and quantity below is a double parsed from the string values the models store, and
 * several fields are written by more than one listener, so the last writer before saving decides
 * what is stored.
 */
public class VRetTrxDtl extends AppCompatActivity {

    /**
     * Loaded once in onCreate. Its paid amount caps the refund, and its total price bounds the
     * typed amount.
     */
    TransactionRecord transaksi;
    Item item;
    /**
     * The sold line as read at start. applyReturn reads its original quantities and prices but
     * writes changes to a freshly loaded copy, so these originals stay available for the stock
     * steps.
     */
    TransaksiDetail transaksiDetail;
    TransaksiDetailDao transaksiDetailDao;
    StockStore itemStokDao;
    TransactionRepository transaksiDao;
    CustomerDao kategoriDao;
    SettingDao settingsDao;

    /**
     * The unit whose abbreviation labels quantities: the variant unit for variant lines, otherwise
     * the item's own unit.
     */
    String   unitId;
    LinearLayout qtyLayout;
    TextView produkText, hargaDetailText, unitText;
    TextView amountText, editLabel;
    RadioButton   allRadio, qtyRadio   ;
    RadioButton cashRadio, nonCashRadio;
    RadioGroup cashGroup;
    EditText keteranganEdit,qtyEdit, amountEdit;
    CheckBox moneyReturnCheck;
    Button   cancelButton, saveButton;
    List<StockVarian> stockVarians;
    String idTransaksi = "";
    String idTransaksiDetail = "";
    /**
     * When false, back closes the screen without asking to save.
     */
    boolean dirty = false;

    /**
     * The transaction's paid amount. Refunds are clamped to it, and a value of zero or less
     * disables the money-return controls.
     */
    double maxTotal = 0;
    /**
     * The line's stored total (rekap_harga_detail), used as the refund for a whole-line return
     * before clamping.
     */
    double rekapHarga = 0;
    /**
     * The quantity being returned, counted in variant units for variant lines and in base units
     * otherwise.
     */
    double returQty = 0;
    /**
     * The money to refund. It is forced to zero when the money-return box is unchecked.
     */
    double returAmount = 0;
    boolean isCash = true;
    /**
     * The last quantity and amount that passed their limits. They are put back when an edit goes
     * over a limit.
     */
    double lastQty = 0;
    double lastAmount = 0;
    /**
     * True when the line's id_unit_var is anything other than "0".
     */
    boolean isVarian = false;
    LocaleFormatter numberFormatter;

    /**
     * Records the return inside a database transaction opened on PaymentStore. It adds a return
     * row, then a payment of the negated amount linked to that row. Only if the payment is added
     * does it reduce the transaction's dibayar, log the change and insert an outgoing cash-flow
     * row. markTransactionSuccessful is reached only when no step throws, and endTransaction runs
     * either way. Example: a 15000 refund writes a payment of -15000 and subtracts 15000 from
     * dibayar.
     */
    private void saveReturn(){
        PaymentStore dbTrxBayarHelper = new PaymentStore(this);
        dbTrxBayarHelper.beginTransaction();
        // The cash choice is read from the radio at save time. Cash returns carry payment type id
        // "1"; non-cash returns carry an empty id.
        isCash = cashRadio.isChecked();
        String paymentTypeId = "";
        if (isCash) {
            paymentTypeId = "1";
        }
        String dibayar = NumberUtils.toText(returAmount);
        String dibayarMinus = NumberUtils.toText(returAmount * -1);

        TransaksiReturDao dbTransaksiReturHelper = new TransaksiReturDao(getApplicationContext());
        TransaksiRetur ret = new TransaksiRetur();
        ret.setId_transaksi(idTransaksi);
        ret.setId_item(transaksiDetail.getId_item());
        ret.setNama_item(transaksiDetail.getNama_item());
        // The unit starts as the line's jenis_item and is replaced by the variant unit for variant
        // lines.
        ret.setId_unit(transaksiDetail.getJenis_item());
        if (isVarian){
            ret.setId_unit(transaksiDetail.getId_unit_var());
        }
        ret.setRetur_jumlah(NumberUtils.toText(returQty));
        ret.setRetur_uang(NumberUtils.toText(returAmount));
        ret.setKeterangan(keteranganEdit.getText().toString());
        dbTransaksiReturHelper.addRetur(ret);
        // maxId is read right after addRetur so that the payment below points at the return row
        // just inserted.
        String strIdRet = dbTransaksiReturHelper.maxId();

        Payment trxBayar = new Payment();
        trxBayar.setTransactionId(idTransaksi);
        trxBayar.setPaid(dibayarMinus);
        trxBayar.setPrice(dibayarMinus);
        trxBayar.setPaymentTypeId(paymentTypeId);
        trxBayar.setNote(getString(R.string.sales_return));
        trxBayar.setReturnId(strIdRet);

        try{
            if (dbTrxBayarHelper.addPayment(trxBayar)) {
                // dibayar is reduced by the positive amount. Long.parseLong throws on a
                // non-numeric id; that happens inside the try, so the commit is skipped.
                String query = "update toko_transaksi set dibayar = dibayar - " + dibayar +
                        "  where id_transaksi=" + Long.parseLong(idTransaksi.trim());
                transaksiDao.execSql(query);
                TableChangeLog tb = new TableChangeLog();
                tb.setPkTable(idTransaksi);
                tb.setTableName("transaksi");
                tb.setDescription("return");
                transaksiDao.logActivity(tb);

                //report
                String tanggal_bayar = dbTrxBayarHelper.maxId();
                CashFlowDao dbCashFlowHelper = new CashFlowDao(
                        getApplicationContext());
                CashFlow cashFlow = new CashFlow();
                cashFlow.setTransactionId(idTransaksi);
                // The payment id is the newest payment id, read just after addPayment, so the cash
                // flow refers to the negative payment added above.
                cashFlow.setPaymentId(tanggal_bayar);
                // The refund goes into the cash or the non-cash column depending on the choice,
                // and the flow is marked "out".
                if (isCash) {
                    cashFlow.setTunai(dibayar);
                } else {
                    cashFlow.setNonTunai(dibayar);
                }
                cashFlow.setInOut("out");
                dbCashFlowHelper.insertCashFlow(cashFlow);
                //report
            }
            dbTrxBayarHelper.markTransactionSuccessful();
        } finally {
            dbTrxBayarHelper.endTransaction();
        }
    }

    /**
     * Recomputes returQty and returAmount from the selected mode and shows the result. Variant
     * lines use the variant quantity and price. In quantity mode, amount = qty × price capped at
     * maxTotal; for example, 3 × 5000 = 15000 becomes 12000 if only 12000 was paid. In whole mode,
     * the quantity is the full line and the amount is rekapHarga, capped the same way. Any
     * exception is shown as a toast.
     */
    private void updateAmount(){
        try {
            double harga = NumberUtils.toDouble(transaksiDetail.getHarga());
            double jumlah = NumberUtils.toDouble(transaksiDetail.getJumlah());
            if (isVarian){
                jumlah = NumberUtils.toDouble(transaksiDetail.getJumlah_var());
                harga = NumberUtils.toDouble(transaksiDetail.getHarga_var());
            }

            if (qtyRadio.isChecked()){
                String qtyString = qtyEdit.getText().toString();

                double qty = NumberUtils.toDouble(numberFormatter.toPlainNumber(qtyString));
                if (qty > jumlah) {
                    // Putting lastQty back fires the quantity watcher, which runs this method
                    // again with the valid value. The return stops the current pass and skips the
                    // amount mirroring below.
                    qtyEdit.setText(numberFormatter.formatDecimal(lastQty));
                    Toast.makeText(this, getString(R.string.sales_return_qty_exceeded), Toast.LENGTH_SHORT).show();
                    return;
                } else {
                    lastQty = qty;
                    returAmount = qty * harga;
                    if (returAmount > maxTotal) {
                        returAmount = maxTotal;
                    }
                    amountText.setText(numberFormatter.formatCurrency(returAmount));
                    returQty = qty;
                }
            }else{
                returQty = jumlah;
                returAmount = rekapHarga;
                if (returAmount > maxTotal) {
                    returAmount = maxTotal;
                }
                amountText.setText(numberFormatter.formatCurrency(returAmount));
            }
            // The editable amount is mirrored from the computed one. This triggers the amount
            // watcher and so validateAmount.
            amountEdit.setText(numberFormatter.formatDecimal(returAmount));
        }catch (Exception e){
            Toast.makeText(this, "error: " + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Reads the typed amount only while the edit field is visible; otherwise returAmount keeps the
     * value updateAmount set. An amount above the transaction's total price is replaced by
     * lastAmount. With money return unchecked, the amount becomes zero. Exceptions are swallowed,
     * so a failed parse leaves returAmount as it was.
     */
    private void validateAmount(){
        try {
            if (moneyReturnCheck.isChecked()) {
                if (amountEdit.getVisibility() == View.VISIBLE) {
                    returAmount = NumberUtils.toDouble(numberFormatter.toPlainNumber(amountEdit.getText().toString()));
                }
                if (returAmount > NumberUtils.toDouble(transaksi.getTotalPrice())){
                    returAmount = lastAmount;
                    amountEdit.setText(numberFormatter.formatCurrency(returAmount));
                    Toast.makeText(this, getString(R.string.sales_return_amt_exceeded), Toast.LENGTH_SHORT).show();
                }
            } else {
                returAmount = 0;
            }
        }catch (Exception e){}
    }

    /**
     * Loads the item, decides whether the line is a variant line, seeds the whole-line quantity
     * and the clamped amount, fills the labels, wires the radio listeners and enables or disables
     * refunds. updateAmount runs after the try whether or not it failed, so the shown amount
     * always passes through the same computation.
     */
    private void loadData(){
        try {
            ItemDao itemDao = new ItemDao(getApplicationContext());
            item = itemDao.findByIdWithStockInfo(transaksiDetail.getId_item());
            // A null id_unit_var throws here and ends up in the catch below, leaving the remaining
            // fields unseeded.
            isVarian = !transaksiDetail.getId_unit_var().equals("0");
            UnitDao unitDao = new UnitDao(getApplicationContext());

            maxTotal = NumberUtils.toDouble(transaksi.getPaid());
            rekapHarga = NumberUtils.toDouble(transaksiDetail.getRekap_harga_detail());
            returQty = NumberUtils.toDouble(transaksiDetail.getJumlah());
            returAmount = rekapHarga;
            if (returAmount > maxTotal) {
                returAmount = maxTotal;
            }
            if (isVarian) {
                unitId = transaksiDetail.getId_unit_var();
                returQty = NumberUtils.toDouble(transaksiDetail.getJumlah_var());
                Type listType = new TypeToken<List<StockVarian>>() {}.getType();
                Gson gson = new Gson();
                // Gson returns null for null or empty JSON. In that case the variant stock list is
                // rebuilt from the item's stock rows in id_stok order for the base quantity, and
                // written back only to the in-memory line.
                stockVarians = gson.fromJson(transaksiDetail.getStok_var(), listType);
                if (stockVarians == null) {
                    stockVarians = DiscountCalculator.buildStockVarians(itemStokDao.getItemsOrdered(item.getId_item(), "id_stok asc"), NumberUtils.toDouble(transaksiDetail.getJumlah()));
                    transaksiDetail.setStok_var(gson.toJson(stockVarians));
                }
            } else {
                unitId = item.getJenis_item();
            }

            MeasurementUnit jenisItem = unitDao.findById(unitId);
            // A missing unit makes findById's result null, and the exception is reported by the
            // catch.
            unitText.setText(jenisItem.getAbbreviation());

            produkText.setText(transaksiDetail.getNama_item());
            hargaDetailText.setText(numberFormatter.formatCurrency(rekapHarga));
            String s0 = getString(R.string.all) + " : " + NumberUtils.toText( returQty)
                    + " " + jenisItem.getAbbreviation();

            allRadio.setText(s0);
            amountText.setText(numberFormatter.formatCurrency(returAmount));

            // The screen opens in whole-line mode with the quantity field hidden.
            qtyLayout.setVisibility(View.GONE);

            allRadio.setOnClickListener(v -> onAllSelected(v));
            qtyRadio.setOnClickListener(v -> onQtySelected(v));

            // When nothing was paid there is nothing to refund, so the check is cleared and
            // disabled and the cash choice and amount views are hidden.
            if (maxTotal <= 0){
                moneyReturnCheck.setChecked(false);
                moneyReturnCheck.setEnabled(false);
                cashGroup.setVisibility(View.GONE);
                editLabel.setVisibility(View.GONE);
                amountText.setVisibility(View.GONE);
            }else{
                moneyReturnCheck.setChecked(true);
            }

        } catch (Exception e) {
            Toast.makeText(this, "error: " + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
        updateAmount();
    }

    /**
     * Switches to whole-line mode. The quantity radio is unchecked explicitly, with clickable
     * briefly turned off, before updateAmount reads which radio is checked; otherwise updateAmount
     * would still compute in quantity mode.
     */
    private void onAllSelected(View v) {
        qtyRadio.setClickable(false);
        qtyRadio.setChecked(false);
        qtyRadio.setClickable(true);
        updateAmount();
        qtyLayout.setVisibility(View.GONE);
        KeyboardUtils.hideKeyboard(getApplicationContext(), qtyEdit);
    }

    /**
     * Switches to quantity mode. An empty field is prefilled with 1, or with the whole sold
     * quantity when that is below 1, so 3 sold gives 1 and 0.5 sold stays 0.5. The field is then
     * shown with the keyboard and its text selected, so typing replaces it.
     */
    private void onQtySelected(View v) {
        String qtyString = qtyEdit.getText().toString();

        if (NumberUtils.isEmpty(qtyString)){
            double qty = NumberUtils.toDouble(transaksiDetail.getJumlah());
            if (isVarian) {
                qty = NumberUtils.toDouble(transaksiDetail.getJumlah_var());
            }
            if (1 <= qty){
                qty = 1;
            }
            qtyEdit.setText(numberFormatter.formatDecimal(qty));
            returQty = qty;

        }
        allRadio.setClickable(false);
        allRadio.setChecked(false);
        allRadio.setClickable(true);
        updateAmount();
        qtyLayout.setVisibility(View.VISIBLE);
        KeyboardUtils.showKeyboard(getApplicationContext(), qtyEdit);
        qtyEdit.selectAll();
    }

    /**
     * The "no" answer of the back prompt leaves without saving.
     */
    private void discardAndFinish(DialogInterface dialog, int which) {
        dialog.dismiss();
        finish();
    }

    /**
     * The "yes" answer of the back prompt goes through the save button, so the user still sees the
     * confirmation dialog before anything is written.
     */
    private void saveFromDialog(DialogInterface dialog, int which) {
        saveButton.callOnClick();
    }

    private static void dismissDialog(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    /**
     * Writes everything through applyReturn, then reports RESULT_OK to the caller and closes.
     */
    private void confirmSave(DialogInterface dialog, int which) {
        applyReturn();
        dialog.dismiss();
        setResult(RESULT_OK);
        finish();
    }

    /**
     * Builds the confirmation summary from returQty, the unit label, returAmount and the cash
     * choice. returAmount is zeroed first if money return is off. validateAmount bounds a typed
     * amount only by the transaction total, so this check also stops amounts above what was paid
     * or above the line total. For example, with a line total of 20000, 10000 paid and 15000
     * typed, only a toast appears and no dialog opens.
     */
    private void showConfirmDialog(View view) {
        AlertDialog.Builder b = new AlertDialog.Builder(this);
        LayoutInflater inflater = getLayoutInflater();
        View dialogView = inflater
                .inflate(R.layout.dialog_proses_retur, null);
        TextView label1 = dialogView
                .findViewById(R.id.tvTitle);
        label1.setText(getString(R.string.sales_return));
        String s1 = getString(R.string.cash).toUpperCase();
        if (nonCashRadio.isChecked()) {
            s1 = getString(R.string.non_cash).toUpperCase();
        }
        if (!moneyReturnCheck.isChecked()) {
            returAmount = 0;
        }

        String jenisItem = unitText.getText().toString();
        String s0 = getString(R.string.qty) + " : ";
        String s2 = s0 + NumberUtils.toText(returQty)
                + " " + jenisItem;
        ((TextView) dialogView
                .findViewById(R.id.tvReturQty)).setText(s2);

        TextView label2 = (TextView) dialogView
                .findViewById(R.id.tvReturAmt);
        s0 = getString(R.string.amount) + " : ";
        String s = s0 + numberFormatter.formatCurrency(returAmount) + " - " + s1;
        if (returAmount > maxTotal || returAmount > rekapHarga) {
            Toast.makeText(this, getString(R.string.sales_return_amt_exceeded_pay), Toast.LENGTH_SHORT).show();
        } else {
            label2.setText(s);
            // A zero refund hides the amount line, leaving only the quantity in the summary.
            if (returAmount == 0) {
                label2.setVisibility(View.GONE);
            }
            b                    .setView(dialogView)
                    .setNegativeButton(android.R.string.cancel,
                            (dialog, which) -> dismissDialog(dialog, which))
                    .setPositiveButton(android.R.string.ok,
                            (dialog, which) -> confirmSave(dialog, which)).show();
        }

    }

    private void closeActivity(View v) {
        finish();
    }

    /**
     * The cash or non-cash choice is shown only while a money return is selected.
     */
    private void toggleMoneyReturn(View v) {
        if (moneyReturnCheck.isChecked()) {
            cashGroup.setVisibility(View.VISIBLE);
        } else {
            cashGroup.setVisibility(View.GONE);
        }
    }

    /**
     * Tapping the edit label swaps between the read-only amount and the editable field. Because
     * validateAmount reads the field only while it is visible, this swap decides whether typed
     * amounts take effect.
     */
    private void toggleAmountEdit(View v) {
        if (amountText.getVisibility() == View.VISIBLE){
            amountText.setVisibility(View.GONE);
            amountEdit.setVisibility(View.VISIBLE);
            KeyboardUtils.showKeyboard(getApplicationContext(), amountEdit);
            amountEdit.selectAll();
        }else {
            amountText.setVisibility(View.VISIBLE);
            amountEdit.setVisibility(View.GONE);
            KeyboardUtils.hideKeyboard(getApplicationContext(), amountEdit);
        }

    }

    /**
     * Writes the return into the stored line and stock. A fresh copy of the line is loaded, filled
     * from the line read at start, and then handled in one of two ways. If the return covers the
     * whole line, it goes to updateStock. Otherwise the remaining quantity, total and discount
     * fields are rewritten and stock is put back. Afterwards, in this order, come markRetur,
     * saveReturn, a recalculation, the daily recap rebuild for the transaction's date and the
     * admin-fee update.
     */
    private void applyReturn(){
        StockDao stockDao = new StockDao(getApplicationContext());
        TransaksiDetail transaksiDetailHist = transaksiDetailDao.findById(idTransaksiDetail);
        transaksiDetailHist.setId_transaksi_detail(transaksiDetail.getId_transaksi_detail());
        double diskon = NumberUtils.toDouble(transaksiDetail.getDiskon());
        double hpp = NumberUtils.toDouble(transaksiDetail.getHarga_pokok());
        // The returned amount starts in the same units as returQty. For variant lines it is
        // converted to base units below before being used for stock.
        double jumlah_retur = returQty;
        transaksiDetailHist.setJenis_item(transaksiDetail.getJenis_item());
        transaksiDetailHist.setId_unit_var(transaksiDetail.getId_unit_var());
        transaksiDetailHist.setHarga(transaksiDetail.getHarga());
        transaksiDetailHist.setHarga_pokok(NumberUtils.normalize(transaksiDetail.getHarga_pokok()));
        transaksiDetailHist.setJenis_diskon(transaksiDetail.getJenis_diskon());
        transaksiDetailHist.setId_stok(transaksiDetail.getId_stok());

        // The return is full when sold minus returned is zero or less; for example, 4 sold and 4
        // returned takes the first branch.
        boolean fullQty = false;
        if (isVarian) {
            fullQty = NumberUtils.toDouble(transaksiDetail.getJumlah_var()) - returQty <= 0;
        } else {
            fullQty = NumberUtils.toDouble(transaksiDetail.getJumlah()) - returQty <= 0;
        }
        if (fullQty) {
            transaksiDetailDao.updateStock(idTransaksiDetail);
        } else {
            double rekap_harga_detail = 0;
            double qtyAfterReturn = 0;
            if (isVarian) {
                double qty = NumberUtils.toDouble(transaksiDetail.getJumlah());
                double qty_var = NumberUtils.toDouble(transaksiDetail.getJumlah_var());
                double qtyReturnVar = returQty;
                // Variant quantities are converted through the base units per variant. Example: 12
                // base units sold as 2 variants gives 6 per variant. Returning 1 variant returns 6
                // base units and leaves 6 base and 1 variant, and the new total is 1 × harga_var.
                double qty_per_var = qty / qty_var;
                double qtyVarAfterReturn = qty_var - qtyReturnVar;
                qtyAfterReturn = qty - (qtyReturnVar * qty_per_var);
                qty_var = qtyVarAfterReturn;

                double qtyReturn = qtyReturnVar * qty_per_var;
                jumlah_retur = qtyReturn;

                double harga_var = NumberUtils.toDouble(transaksiDetail.getHarga_var());

                rekap_harga_detail = qty_var * harga_var;

                transaksiDetailHist.setHarga_var(transaksiDetail.getHarga_var());
                // The variant cost is the per-unit cost times the remaining base quantity.
                transaksiDetailHist.setHarga_pokok_var(NumberUtils.toText(hpp * qtyAfterReturn));
                transaksiDetailHist.setJumlah(NumberUtils.toText(qtyAfterReturn));
                transaksiDetailHist.setJumlah_var(NumberUtils.toText(qty_var));

                // The saved variant stock list shrinks by the returned base quantity, and the copy
                // stores it as JSON.
                List<StockVarian> stockVarians = DiscountCalculator.returnStockVarians(this.stockVarians, qtyReturn);
                Gson gson = new Gson();
                transaksiDetailHist.setStok_var(gson.toJson(stockVarians));
            } else {
                // The remaining quantity is priced plainly first; for example, 5 sold at 2000 with
                // 2 returned gives 3 × 2000 = 6000.
                qtyAfterReturn = NumberUtils.toDouble(transaksiDetail.getJumlah()) - returQty;
                rekap_harga_detail = qtyAfterReturn * NumberUtils.toDouble(transaksiDetail.getHarga());
                transaksiDetailHist.setJumlah(NumberUtils.toText(qtyAfterReturn));
                item.setJumlah(qtyAfterReturn);
                // For items with num pricing, DiscountCalculator recomputes the total from
                // jumlah_num and harga_jual_num. The gap to the plain price is stored as
                // diskon_num, and the note holds the units that fill whole groups. Example: 7
                // remaining with a group of 3 gives floor(7 / 3) × 3 = 6. A gap of zero or less
                // clears both fields.
                if (item.isUse_num_available()) {
                    rekap_harga_detail = DiscountCalculator.calculateItemTotal(item, qtyAfterReturn, NumberUtils.toDouble(transaksiDetail.getHarga()),
                            NumberUtils.toDouble(item.getJumlah_num()), NumberUtils.toDouble(item.getHarga_jual_num()));
                    double diskonNum = (qtyAfterReturn * NumberUtils.toDouble(transaksiDetail.getHarga())) - rekap_harga_detail;
                    if (diskonNum > 0) {
                        transaksiDetailHist.setDiskon_num(String.valueOf(diskonNum));
                        double grup = qtyAfterReturn / NumberUtils.toDouble(item.getJumlah_num());
                        grup = Math.floor(grup) * NumberUtils.toDouble(item.getJumlah_num());
                        transaksiDetailHist.setDiskon_num_note(NumberUtils.toText(grup));
                    } else {
                        transaksiDetailHist.setDiskon_num("0");
                        transaksiDetailHist.setDiskon_num_note("");
                    }
                } else {
                    transaksiDetailHist.setDiskon_num("0");
                    transaksiDetailHist.setDiskon_num_note("");
                }

            }
            // The line's own discount is taken off the recomputed total once.
            transaksiDetailHist.setRekap_harga_detail(String.valueOf(rekap_harga_detail - diskon));

            // The rewritten line is stored before stock moves. For variant lines, the restore
            // below reads the reduced list back from this copy.
            transaksiDetailDao.updateDetail(transaksiDetailHist);

            if (isVarian) {
                Type listType = new TypeToken<List<StockVarian>>() {}.getType();
                Gson gson = new Gson();
                List<StockVarian> stockVarians = gson.fromJson(transaksiDetailHist.getStok_var(), listType);
                // Variant stock is restored from the reduced list using the base quantity returned
                // and the original base quantity.
                DiscountCalculator.restoreVarianStock(this, stockVarians, jumlah_retur,
                        NumberUtils.toDouble(transaksiDetail.getJumlah()), transaksiDetail.getId_item(), idTransaksi, idTransaksiDetail);
            } else {
                double qtyRetur = returQty;
                // The returned quantity goes back to the stock row the line drew from, logged
                // against the transaction.
                itemStokDao.addStockForRecordLogged(transaksiDetail.getId_item(), transaksiDetail.getId_stok(), qtyRetur, idTransaksi);

                // re-allocate the remaining quantity to the stock
                double qtyAfterReturn2 = NumberUtils.toDouble(transaksiDetail.getJumlah()) - returQty;
                // restoreTransactionStock runs for this line before allocateStock, so the
                // remaining quantity is allocated only after the line's earlier stock has been
                // dealt with; for example, 5 sold and 2 returned allocates 3.
                stockDao.restoreTransactionStock(idTransaksi, idTransaksiDetail);
                stockDao.allocateStock(item.getId_item(), qtyAfterReturn2, idTransaksi, idTransaksiDetail);
            }
        }

        // saveReturn runs before the recalculation so the reduced dibayar is included.
        // updateTotalPaid comes after it, so the fee is based on the new total.
        transaksiDao.markRetur(idTransaksi);
        saveReturn();
        transaksiDao.recalculateTransaction(idTransaksi);
        transaksiDao.rebuildDailyItemRecap(transaksi.getCreatedDate());
        updateTotalPaid();
        AppPreferences.getInstance(getApplicationContext()).clearArrDs();
    }

    /**
     * Does nothing unless the admin-fee setting is "1" and the fixed-fee setting is not "1". The
     * reloaded total minus the delivery fee is the fee base; for example, 110000 with 10000
     * delivery gives 100000. The new fee is stored and the transaction is recalculated again so
     * its totals include the fee.
     */
    private void updateTotalPaid() {
        if (!settingsDao.getTrxUseAdminFee().equals("1") || settingsDao.getTrxUseAdminFeeFix().equals("1")) {
            return;
        }
        TransactionRecord trx = transaksiDao.getTransactionDetail(idTransaksi);
        double totalPrice = NumberUtils.toDouble(trx.getTotalPrice());
        double fee = NumberUtils.toDouble(trx.getDeliveryFee());
        totalPrice = totalPrice - fee;
        double adminFee = DiscountCalculator.calculateAdminFee(settingsDao, totalPrice, 1);
        transaksiDao.updateAdminFee(transaksi.getTransactionId(), String.valueOf(adminFee));
        transaksiDao.recalculateTransaction(idTransaksi);
    }

    /**
     * Without pending changes, or for items whose is_varian is "1", back leaves directly.
     * Otherwise it asks whether to save, and "yes" leads to the confirmation dialog.
     */
    @Override
    public void onBackPressed() {
        if (!dirty) {
            super.onBackPressed();
        } else {
            if (item != null && item.getIs_varian().equals("1")) {
                super.onBackPressed();
            } else {
                String msg = this.getResources().getString(R.string.do_you_want_save);
                new AlertDialog.Builder(this)
                        .setMessage(msg)
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setNegativeButton(R.string.no,
                                (dialog, which) -> discardAndFinish(dialog, which))
                        .setPositiveButton(R.string.ya,
                                (dialog, which) -> saveFromDialog(dialog, which)).show();
            }

        }
    }

    /**
     * Applies the stored language as the default locale and to both the activity's and the
     * application's resources. It runs before setContentView, so the layout and strings inflate in
     * that language.
     */
    private void applyLocale(){
        String lang = AppPreferences.getInstance(getApplicationContext()).getLang();
        Configuration config = getResources().getConfiguration();
        Locale locale = new Locale(lang);
        Locale.setDefault(locale);
        config.locale = locale;
        getResources().updateConfiguration(config, getResources().getDisplayMetrics());
        Resources resources = getApplicationContext().getResources();
        resources.updateConfiguration(config, resources.getDisplayMetrics());
    }

    /**
     * Binds the views, creates the stores, attaches the formatting watchers, loads the line from
     * the intent ids and wires the buttons. A load failure only shows a toast; the buttons are
     * still wired afterwards.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        applyLocale();

        setContentView(R.layout.transaksi_retur_dtl);

        qtyLayout = findViewById(R.id.llQty);
        produkText = findViewById(R.id.tvProduk);
        hargaDetailText = findViewById(R.id.tvHargaDetail);
        unitText = findViewById(R.id.tvUnit);
        amountText = findViewById(R.id.tvAmount);
        editLabel = findViewById(R.id.tvEdit);
        allRadio = findViewById(R.id.rbAll);
        qtyRadio = findViewById(R.id.rbQty);
        cashRadio = findViewById(R.id.rbCash);
        nonCashRadio = findViewById(R.id.rbNonCash);
        cashGroup = findViewById(R.id.rgCash);
        qtyEdit = findViewById(R.id.etQty);
        amountEdit = findViewById(R.id.etAmount);
        keteranganEdit = findViewById(R.id.etKeterangan);
        moneyReturnCheck = findViewById(R.id.chkMoneyReturn);
        saveButton = findViewById(R.id.btnSave);
        cancelButton = findViewById(R.id.btnCancel);
        setTitle(getString(R.string.sales_return_item));
        settingsDao = new SettingDao(getApplicationContext());
        kategoriDao = new CustomerDao(getApplicationContext());
        transaksiDao = new TransactionRepository(getApplicationContext());
        transaksiDetailDao = new TransaksiDetailDao(getApplicationContext());
        itemStokDao = new StockStore(getApplicationContext());
        numberFormatter = new LocaleFormatter(getApplicationContext());

        // The currency watchers are added before the watchers below, so formatting is registered
        // first on each field.
        CurrencyTextWatcher ctw = new CurrencyTextWatcher(getApplicationContext(), amountEdit, 2);
        amountEdit.addTextChangedListener(ctw);

        CurrencyTextWatcher qtyctw = new CurrencyTextWatcher(getApplicationContext(), qtyEdit, 2);
        qtyEdit.addTextChangedListener(qtyctw);

        try {
            Intent i = getIntent();
            idTransaksi = i.getStringExtra("id_transaksi");
            idTransaksiDetail = i
                    .getStringExtra("id_transaksi_detail");

            // Both records are looked up from the intent ids before loadData, which relies on them
            // being present.
            transaksi = transaksiDao.getTransactionDetail(idTransaksi);
            transaksiDetail = transaksiDetailDao.findById(idTransaksiDetail);
            loadData();
        } catch (Exception e) {
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
        }
        saveButton.setOnClickListener(v -> showConfirmDialog(v));
        cancelButton.setOnClickListener(v -> closeActivity(v));
        moneyReturnCheck.setOnClickListener(v -> toggleMoneyReturn(v));
        editLabel.setOnClickListener(v -> toggleAmountEdit(v));

        // Before each change, the quantity watcher remembers the current quantity if it is within
        // the sold quantity; after the change it recomputes the amount.
        qtyEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
                // remember the last valid quantity
                String qtyString = qtyEdit.getText().toString();
                double qty = NumberUtils.toDouble(numberFormatter.toPlainNumber(qtyString));
                // The limit is counted in variant units for variant lines and in base units
                // otherwise, matching updateAmount.
                double jumlah = NumberUtils.toDouble(isVarian ? transaksiDetail.getJumlah_var() : transaksiDetail.getJumlah());
                if (qty <= jumlah){
                    lastQty = qty;
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                updateAmount();
            }
        });
        // Before each change, the amount watcher remembers any amount not above the transaction
        // total; after the change it re-checks the amount through validateAmount.
        amountEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
                // remember the last valid amount
                String amountString = amountEdit.getText().toString();
                double amt = NumberUtils.toDouble(numberFormatter.toPlainNumber(amountString));
                if (amt <= NumberUtils.toDouble(transaksi.getTotalPrice())){
                    lastAmount = amt;
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                validateAmount();
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // requireNonNull throws if the theme gives no action bar. Otherwise the up arrow is shown.
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home arrow goes through onBackPressed, so it gets the same save prompt as the back
        // key.
        switch (item.getItemId()) {
            // Respond to the action bar's home button
            case android.R.id.home:
                this.onBackPressed();
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * When either access check in the preferences passes, the banner frame inside the given view
     * is hidden and nothing loads. Otherwise this activity's banner frame and the view's
     * background layout are passed to loadBanner on the application object. Lookup and cast
     * failures are ignored in both branches.
     */
    public void runAdmobBanner(View view) {
        if (AppPreferences.getInstance(getApplicationContext()).canAccessAll() || AppPreferences.getInstance(getApplicationContext()).canAccessAd()) {
            try {
                FrameLayout frameBanner = (FrameLayout) view.findViewById(R.id.banner_frame);
                frameBanner.setVisibility(View.GONE);
            } catch (Exception e) {

            }
            return;
        }
        try {
            FrameLayout frameBanner = (FrameLayout) findViewById(R.id.banner_frame);
            LinearLayout frameBg = view.findViewById(R.id.llFrameBg);
            ((App) this.getApplication()).loadBanner(frameBanner, frameBg);
        } catch (Exception e) {

        }
    }


}
