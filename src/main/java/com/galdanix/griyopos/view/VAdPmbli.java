/*
 * Runs the screen for creating or editing a purchase: supplier, date, description, a list of
 * bought items, a percentage discount, a percentage tax and a flat other cost shared across the
 * items. onCreate checks the purchase permission for non-admin users and, when the intent's
 * "operasi" is "UPDATE", loads the stored purchase, whose item list is JSON in its reference
 * field; a processed purchase is shown read-only. Item, supplier and process screens run through
 * activity-result launchers; each item result is merged into items, recalculateItems rewrites
 * per-item discount, tax, unit price and delivery share plus the total, and savePurchase stores
 * the result. The first insert restarts the activity in UPDATE mode with the new id.
 */
package com.galdanix.griyopos.view;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.galdanix.griyopos.R;
import com.galdanix.griyopos.model.ItemBeli;
import com.galdanix.griyopos.model.Purchase2;
import com.galdanix.griyopos.model.Supplier;
import com.galdanix.griyopos.model.User;
import com.galdanix.griyopos.model.UserPermission;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import app.adapter.ItemBeliAdapter;
import dao.SettingDao;
import app.dao.PurchaseStore;
import app.dao.SupplierDao;
import app.dao.UserDao;
import app.prefs.AppPreferences;
import app.prefs.SecurePrefs;
import app.util.AesCipher;
import app.util.DateRanges;
import app.util.KeyboardUtils;
import app.util.LocaleFormatter;
import app.util.NumberUtils;

/**
 * Edit state lives in the fields below and is written to the store only by savePurchase, which
 * builds a fresh Purchase2 from them.
 */
public class VAdPmbli extends AppCompatActivity {

    TextView noteView;
    MaterialButton supplierButton;
    MaterialButton dateButton;
    TextView taxButton;
    TextView discountButton;
    TextView otherCostButton;

    EditText supplierField;
    EditText dateField;
    EditText descriptionField;
    TextView totalView;
    TextView paidView;
    TextView debtView;

    Button itemButton;
    Button saveButton;
    TextView processButton;
    RecyclerView itemList;
    /**
     * The adapter is built with this list object, so the add and remove calls made on it later
     * show up after notifyDataSetChanged; onCreate may replace the list with the parsed stored
     * items, but it does so before the adapter is created.
     */
    List<ItemBeli> items = new ArrayList<>();
    PurchaseStore purchaseRepository;
    ItemBeliAdapter itemAdapter;
    /**
     * Empty means the purchase is not stored yet; savePurchase inserts in that case and updates
     * otherwise.
     */
    String purchaseId = "";
    String operation = "";
    /**
     * Only the date picker sets this; onBackPressed asks whether to save only when it is true.
     */
    boolean changed = false;
    LinearLayout paymentLayout;
    LinearLayout notProcessedLayout;
    LinearLayout dateLayout;
    LinearLayout secondLayout;
    LinearLayout supplierLayout;
    LinearLayout processedLayout;
    TextInputLayout descriptionLayout;
    TextView supplierLabel;
    TextView dateLabel;
    TextView descriptionLabel;

    /**
     * Both percentages apply equally to every item line, and otherCost is an absolute amount
     * spread over the lines by recalculateItems.
     */
    double taxPercent;
    double discountPercent;
    double otherCost;
    final SimpleDateFormat displayDateFormat = new SimpleDateFormat("d MMM yyyy", Locale.US);
    /**
     * Storage form used for dateValue and the purchase's created date; displayDateFormat's pattern
     * matches what the date field shows.
     */
    final SimpleDateFormat storageDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
    final SimpleDateFormat monthFormat = new SimpleDateFormat("yyyy-MM", Locale.US);
    private Calendar calendarInstance;
    /**
     * Date in yyyy-MM-dd form that buildPurchase writes as the created date; the date field holds
     * only the displayed form.
     */
    String dateValue = "";

    Purchase2 purchase;
    Supplier supplier;
    public AesCipher cipher;
    LocaleFormatter numberFormatter;
    private SettingDao localRepository;

    /**
     * Formats calendarInstance, not the Calendar touched above, so calendarInstance must already
     * be set; onCreate sets it to today just before calling this.
     */
    private String currentDateString() {
        int year = Calendar.getInstance().get(Calendar.YEAR);
        int month = Calendar.getInstance().get(Calendar.MONTH);
        int day = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
        Calendar.getInstance().set(year, month, day);
        return storageDateFormat.format(calendarInstance.getTime());
    }

    /**
     * Sums otherCost plus each line's total after discount and then tax, matching the total
     * recalculateItems computes. Example: otherCost 5000 and one line of 100000 with 10% discount
     * and 11% tax gives 100000 − 10000 = 90000, plus 9900 tax = 99900, total 104900. A line that
     * throws is skipped and the sum so far is kept; items are not modified.
     */
    private double computeTotal() {
        double total = 0;
        try {

            total = otherCost;
            for (int i = 0; i < items.size(); i++) {
                try {
                    ItemBeli item = items.get(i);
                    double lineTotal = NumberUtils.parseDoubleSafe(item.getHarga_beli_total());
                    double lineDiscount = discountPercent * lineTotal / 100;
                    double afterDiscount = lineTotal - lineDiscount;
                    double tax = taxPercent * afterDiscount / 100;
                    double finalTotal = afterDiscount + tax;
                    double quantity = NumberUtils.parseDoubleSafe(item.getJumlah());
                    total += finalTotal;
                } catch (Exception e) {
                }
            }
        } catch (Exception e) {
        }
        return total;
    }

    /**
     * A processed purchase gets a different warning text; confirming deletes it through
     * deleteCascade and closes with RESULT_OK so the caller reloads.
     */
    private void confirmDelete() {
        String message = getResources().getString(R.string.are_you_sure_delete);
        if (purchase.getIsProcessed().equals("1")) {
            message = getResources().getString(R.string.are_you_sure_delete_processed_purchase);
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(VAdPmbli.this);
        builder.setMessage(message)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        purchaseRepository.deleteCascade(purchaseId);
                        setResult(RESULT_OK);
                        finish();
                    }
                }).show();
    }

    /**
     * Two passes over items. The first sets each line's discount, tax and a unit price of (line −
     * discount + tax) / quantity, summing the taxed totals and the raw line totals. The second
     * splits otherCost by each line's share of the raw sum and adds that share per unit. Example,
     * 10% tax, otherCost 10000: line A 60000 × 2 gives 66000, unit 33000; line B 40000 × 4 gives
     * 44000, unit 11000. A's share is 0.6, so 6000 and unit 36000; B's is 0.4, so 4000 and unit
     * 12000; total 120000.
     */
    private void recalculateItems() {

        // With no items nothing is recalculated, so totalView and the purchase total keep whatever
        // they showed before.
        if (!(items.size() > 0)) {
            return;
        }
        double total = 0;
        double totalItems = 0;
        for (int i = 0; i < items.size(); i++) {

            ItemBeli it = items.get(i);
            double t1 = NumberUtils.parseDoubleSafe(it.getHarga_beli_total());
            totalItems += t1;

            double diskon = discountPercent * t1 / 100;
            it.setDiskon(NumberUtils.roundToString(diskon, 2));
            t1 -= diskon;

            double pajak = taxPercent * t1 / 100;
            double h = t1 + pajak;
            // Unit price before the other-cost share is added in the second pass.
            it.setHarga_beli(NumberUtils.roundToString(h / NumberUtils.parseDoubleSafe(it.getJumlah()), 2));
            it.setPajak(NumberUtils.roundToString(pajak, 2));

            total += h;
        }
        for (int i = 0; i < items.size(); i++) {
            ItemBeli it = items.get(i);
            // Share is based on the pre-discount line total, so discount and tax do not shift how
            // otherCost is split.
            double percent = NumberUtils.parseDoubleSafe(it.getHarga_beli_total()) / totalItems;
            double costPerItem = percent * otherCost;
            double cost = NumberUtils.parseDoubleSafe(it.getHarga_beli()) + costPerItem / NumberUtils.parseDoubleSafe(it.getJumlah());
            it.setHarga_beli(NumberUtils.roundToString(cost, 2));
            it.setDelivery(NumberUtils.toPlainString(costPerItem));
        }
        double totalFinal = total + otherCost;
        totalView.setText(numberFormatter.formatCurrency(Double.valueOf(totalFinal)));
        // purchase stays null until a stored purchase is loaded, so this write is guarded.
        try {
            purchase.setTotal(NumberUtils.roundToString(totalFinal, 2));
        } catch (Exception e) {
        }
    }

    /**
     * Any result from the process screen, including a cancel, closes this screen with RESULT_OK.
     */
    private final ActivityResultLauncher<Intent> processLauncher =
            registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), this::onProcessResult);

    private void onProcessResult(ActivityResult result) {
        setResult(RESULT_OK);
        finish();
    }

    private final ActivityResultLauncher<Intent> supplierLauncher =
            registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), this::onSupplierResult);

    private final ActivityResultLauncher<Intent> itemLauncher =
            registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), this::onItemResult);

    /**
     * The dialog is pre-filled with the current percentage; OK with an empty field resets it to 0.
     * Either way every line is recalculated and the list redrawn, and a failure only shows a
     * toast.
     */
    public void showDiscountDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        LayoutInflater inflater = getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.dialog_add_diskon, null);
        TextView title = dialogView.findViewById(R.id.tvTitle);
        EditText input = dialogView.findViewById(R.id.etDiskon);
        input.setText(NumberUtils.roundToString(Double.valueOf(discountPercent), 2));
        title.setText(getString(R.string.discount));
        builder.setView(dialogView);
        builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                KeyboardUtils.hideKeyboard(getApplicationContext(), input);
                dialog.dismiss();
            }
        }).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                try {
                    if (!NumberUtils.isEmpty(input.getText().toString())) {
                        discountPercent = NumberUtils.parseDoubleSafe(input.getText().toString());
                        discountButton.setText(getString(R.string.discount) + " " + NumberUtils.toPlainString(discountPercent) + "%");
                    } else {
                        discountPercent = 0;
                        discountButton.setText(getString(R.string.discount));
                    }
                    recalculateItems();
                    itemAdapter.notifyDataSetChanged();
                } catch (Exception e) {
                    Toast.makeText(VAdPmbli.this.getApplicationContext(), e.getMessage(), Toast.LENGTH_SHORT).show();
                }
                KeyboardUtils.hideKeyboard(getApplicationContext(), input);
                dialog.dismiss();
            }
        }).show();

        // Delayed so the keyboard request and select-all run after the dialog has been shown and
        // the field is on screen.
        input.postDelayed(() -> selectDiscountField(input), 100);
    }

    /**
     * Same flow as the discount dialog, but the value is an absolute amount and the button label
     * shows it as currency.
     */
    public void showOtherCostDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        LayoutInflater inflater = getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.dialog_add_other_cost, null);
        TextView title = dialogView.findViewById(R.id.tvTitle);
        EditText input = dialogView.findViewById(R.id.etOther);
        input.setText(NumberUtils.roundToString(Double.valueOf(otherCost), 2));
        title.setText(getString(R.string.other_cost));
        builder.setView(dialogView);
        builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                KeyboardUtils.hideKeyboard(getApplicationContext(), input);
                dialog.dismiss();
            }
        }).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                try {
                    if (!NumberUtils.isEmpty(input.getText().toString())) {
                        otherCost = NumberUtils.parseDoubleSafe(input.getText().toString());
                        otherCostButton.setText(getString(R.string.etc) + ":" + numberFormatter.formatCurrency(otherCost));
                    } else {
                        otherCost = 0;
                        otherCostButton.setText(getString(R.string.other_cost));
                    }
                    recalculateItems();
                    itemAdapter.notifyDataSetChanged();
                } catch (Exception e) {
                    Toast.makeText(VAdPmbli.this.getApplicationContext(), e.getMessage(), Toast.LENGTH_SHORT).show();
                }
                KeyboardUtils.hideKeyboard(getApplicationContext(), input);
                dialog.dismiss();
            }
        }).show();
        input.postDelayed(() -> selectOtherCostField(input), 100);
    }

    /**
     * Same flow as the discount dialog, for the tax percentage.
     */
    public void showTaxDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        LayoutInflater inflater = getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.dialog_add_pajak, null);
        TextView title = dialogView.findViewById(R.id.tvTitle);
        EditText input = dialogView.findViewById(R.id.etPajak);
        TextInputLayout il = dialogView.findViewById(R.id.tilPajak);
        input.setText(NumberUtils.roundToString(Double.valueOf(taxPercent), 2));
        title.setText(getString(R.string.pajak));
        builder.setView(dialogView);
        builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                KeyboardUtils.hideKeyboard(getApplicationContext(), input);
                dialog.dismiss();
            }
        }).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                try {
                    if (!NumberUtils.isEmpty(input.getText().toString())) {
                        taxPercent = NumberUtils.parseDoubleSafe(input.getText().toString());
                        taxButton.setText(getString(R.string.pajak) + " " + NumberUtils.toPlainString(taxPercent) + "%");
                    } else {
                        taxPercent = 0;
                        taxButton.setText(getString(R.string.pajak));
                    }
                    recalculateItems();
                    itemAdapter.notifyDataSetChanged();
                } catch (Exception e) {
                    Toast.makeText(VAdPmbli.this.getApplicationContext(), e.getMessage(), Toast.LENGTH_SHORT).show();
                }
                KeyboardUtils.hideKeyboard(getApplicationContext(), input);
                dialog.dismiss();
            }
        }).show();
        input.postDelayed(() -> selectTaxField(input), 100);
    }

    /**
     * After confirmation the lines are recalculated and saved. The screen closes only when the
     * purchase already has an id; a new one is inserted and the screen reopens in edit mode.
     */
    private void onSaveClick(View view) {
        AlertDialog.Builder builder = new AlertDialog.Builder(VAdPmbli.this);
        builder.setNegativeButton(android.R.string.cancel, null);
        builder.setMessage(getString(R.string.data_will_be_saved));
        builder.setPositiveButton(android.R.string.ok, (dialog, which) -> {
            recalculateItems();
            savePurchase(!NumberUtils.isEmpty(purchaseId));
        }).show();
    }

    private void onProcessClick(View view) {
        openProcessScreen();
    }

    /**
     * The chosen supplier comes back as JSON in the "result" extra; if parsing fails the previous
     * supplier and field text stay.
     */
    private void onSupplierResult(ActivityResult result) {
        if (result.getResultCode() == AppCompatActivity.RESULT_OK) {
            try {
                Intent data = result.getData();
                supplier = new Gson().fromJson(data.getStringExtra("result"), new TypeToken<Supplier>() {
                }.getType());
                supplierField.setText(supplier.getName());
            } catch (Exception e) {
            }
        }
    }

    /**
     * Opens the selection screen with the mode and pencarian extras shown; the choice is handled
     * in onSupplierResult.
     */
    private void onSupplierClick(View view) {
        Intent intent = new Intent(this, VSlct.class);
        intent.putExtra("mode", 1);
        intent.putExtra("pencarian", 3);
        supplierLauncher.launch(intent);
    }

    /**
     * Merges one item coming back from the item screen into items, then recalculates and saves.
     */
    private void onItemResult(ActivityResult result) {
        if (result.getResultCode() == AppCompatActivity.RESULT_OK) {
            try {
                Intent data = result.getData();
                String id_item = data.getStringExtra("id_item");
                String jenis = data.getStringExtra("jenis");

                // When the result names the edited item's original id_item and jenis, that entry
                // is removed first. If the returned item keeps the same key, the merge loop below
                // then finds no match and the item is appended at the end.
                if (!NumberUtils.isEmpty(id_item) && !NumberUtils.isEmpty(jenis)) {
                    for (int i = 0; i < items.size(); i++) {
                        ItemBeli it = items.get(i);
                        if (it.getId_item().equals(id_item) && it.getJenis().equals(jenis)) {
                            items.remove(i);
                            break;
                        }
                    }
                }

                ItemBeli newItem = new Gson().fromJson(data.getStringExtra("result"), new TypeToken<ItemBeli>() {
                }.getType());
                boolean addItem = true;

                // An existing entry with the same id_item and jenis has its values overwritten; a
                // new entry is added only when none matches.
                for (int i = 0; i < items.size(); i++) {
                    ItemBeli it = items.get(i);
                    if (it.getId_item().equals(newItem.getId_item()) && it.getJenis().equals(newItem.getJenis())) {
                        it.setJumlah(newItem.getJumlah());
                        it.setHarga_beli_total(newItem.getHarga_beli_total());
                        it.setHarga_beli(newItem.getHarga_beli());
                        it.setHarga_jual(newItem.getHarga_jual());
                        it.setKedaluwarsa(newItem.getKedaluwarsa());
                        it.setIs_delete(newItem.isIs_delete());
                        addItem = false;
                    }
                }

                if (addItem) {
                    items.add(newItem);
                }

                // Removes the first entry flagged for deletion and stops there.
                for (int i = 0; i < items.size(); i++) {
                    if (items.get(i).isIs_delete()) {
                        items.remove(i);
                        break;
                    }
                }
                // Discount and tax buttons follow whether the list has items; the other-cost
                // button is shown with items but not hidden again here.
                discountButton.setVisibility(View.GONE);
                taxButton.setVisibility(View.GONE);
                if (items.size() > 0) {
                    discountButton.setVisibility(View.VISIBLE);
                    taxButton.setVisibility(View.VISIBLE);
                    otherCostButton.setVisibility(View.VISIBLE);
                }

                // When items remain, recalculateItems overwrites this text on the next line; when
                // the list is empty this value, just otherCost, is what stays shown.
                totalView.setText(numberFormatter.formatCurrency(Double.valueOf(computeTotal())));
                recalculateItems();
                itemAdapter.notifyDataSetChanged();
                // Saving without closing: a new purchase is inserted and the screen restarts in
                // edit mode, and an invalid form only marks the field.
                savePurchase(false);

            } catch (Exception e) {
            }
        }
    }

    /**
     * CREATE mode sends no original key back, so onItemResult only merges or appends.
     */
    private void onItemClick(View view) {
        Intent intent = new Intent(this, VAdPmbliItm.class);
        intent.putExtra("operasi", "CREATE");
        itemLauncher.launch(intent);
    }

    private void onOtherCostClick(View view) {
        showOtherCostDialog();
    }

    private void onDiscountClick(View view) {
        showDiscountDialog();
    }

    private void onTaxClick(View view) {
        showTaxDialog();
    }

    private void onDateButtonClick(View view) {
        pickDate();
    }

    private void selectDiscountField(EditText input) {
        KeyboardUtils.showKeyboard(getApplicationContext(), input);
        input.selectAll();
    }

    private void selectOtherCostField(EditText input) {
        KeyboardUtils.showKeyboard(getApplicationContext(), input);
        input.selectAll();
    }

    private void selectTaxField(EditText input) {
        KeyboardUtils.showKeyboard(getApplicationContext(), input);
        input.selectAll();
    }

    /**
     * Reloads the stored purchase to read the amount already paid and caps it at the new total,
     * e.g. paid 150000 against a total of 120000 is stored as 120000. The item list is saved as
     * JSON in the reference field. This also replaces the purchase field with the reloaded one. If
     * any step throws, for example when no supplier has been chosen, null is returned.
     */
    private Purchase2 buildPurchase() {
        try {
            purchase = purchaseRepository.findById(purchaseId);
            Purchase2 p = new Purchase2();
            double dibayar = NumberUtils.parseDoubleSafe(purchase.getPaid());
            double total = computeTotal();
            if (dibayar > total) {
                dibayar = total;
            }
            p.setIdSupplier(supplier.getIdSupplier());
            p.setCreatedDate(dateValue);
            p.setDescription(descriptionField.getText().toString());
            p.setReference(new Gson().toJson(items));
            p.setTotal(NumberUtils.toPlainString(total));
            p.setPaid(NumberUtils.toPlainString(dibayar));
            p.setExtraCost(NumberUtils.toPlainString(otherCost));

            return p;
        } catch (Exception e) {

        }
        return null;
    }

    /**
     * Saves first so the receipt screen reads the current data for purchaseId.
     */
    private void openReceipt() {
        savePurchase(false);

        Intent intentVRcptPmbl = new Intent(getApplicationContext(), VRcptPmbl.class);
        intentVRcptPmbl.putExtra("id_pembelian", purchaseId);
        startActivity(intentVRcptPmbl);
    }

    /**
     * Recalculates and saves before opening the process screen; an invalid form stops here with
     * the field marked.
     */
    private void openProcessScreen() {
        recalculateItems();
        savePurchase(false);
        if (!validateForm()) {
            return;
        }
        Intent intent = new Intent(getApplicationContext(), VAdPmbliPrs.class);
        intent.putExtra("id_pembelian", purchaseId);
        processLauncher.launch(intent);
    }

    /**
     * Applies the stored language code to the activity's and the application's resources; onCreate
     * calls it before setContentView, so the inflated layout uses this locale.
     */
    private void applyLanguage() {
        String idLang = AppPreferences.getInstance(getApplicationContext()).getLang();
        Configuration configuration = getResources().getConfiguration();
        Locale applicationLocale = new Locale(idLang);
        Locale.setDefault(applicationLocale);
        configuration.locale = applicationLocale;
        getResources().updateConfiguration(configuration, getResources().getDisplayMetrics());
        Resources resources = getApplicationContext().getResources();
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }

    /**
     * The picker always opens on today, not on the current dateValue. Picking a date updates both
     * the displayed text and the storage value and marks the form changed.
     */
    void pickDate() {
        final SimpleDateFormat dateFormat = new SimpleDateFormat("d MMM yyyy", Locale.US);
        final SimpleDateFormat dateFormat2 = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        int year = Calendar.getInstance().get(Calendar.YEAR);
        int month = Calendar.getInstance().get(Calendar.MONTH);
        int day = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);

        DatePickerDialog datePickerDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                Calendar myCalendar = Calendar.getInstance();
                myCalendar.set(year, monthOfYear, dayOfMonth);
                dateField.setText(dateFormat.format(myCalendar.getTime()));
                dateValue = dateFormat2.format(myCalendar.getTime());

                changed = true;
            }
        }, year, month, day);

        datePickerDialog.show();
    }

    /**
     * Restarts this activity without animation, using its own intent switched to UPDATE with the
     * given id, so the screen loads the stored purchase as an edit.
     */
    public void reopenForEdit(String purchaseId) {
        Intent intent = getIntent();
        overridePendingTransition(0, 0);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        intent.putExtra("operasi", "UPDATE");
        intent.putExtra("id_pembelian", purchaseId);
        finish();
        overridePendingTransition(0, 0);
        startActivity(intent);
    }

    /**
     * Does nothing unless the form is valid. A new purchase is inserted and its id is taken from
     * the last stored purchase. Without closeAfterFinish the screen restarts in edit mode; with it
     * the screen finishes.
     */
    public void savePurchase(boolean closeAfterFinish) {
        if (!validateForm()) {
            return;
        }

        if (NumberUtils.isEmpty(purchaseId)) {
            if (purchaseRepository.insert(buildPurchase())) {
                String pId = purchaseRepository.findLast().getIdPurchase();
                purchaseId = pId;
                if (!closeAfterFinish) {
                    reopenForEdit(pId);
                    return;
                }
                setResult(RESULT_OK);
                finish();
            }

        } else {
            Purchase2 p = buildPurchase();
            p.setIdPurchase(purchaseId);
            if (purchaseRepository.update(p)) {
                if (closeAfterFinish) {
                    setResult(RESULT_OK);
                    finish();
                }
            }
        }
        // With closeAfterFinish the screen finishes here even when the insert or update returned
        // false.
        if (closeAfterFinish) {
            finish();
            setResult(RESULT_OK);
        }
    }

    /**
     * Only the first empty field is marked, the date before the supplier; the supplier is checked
     * by its text only.
     */
    public boolean validateForm() {
        EditText invalid = null;
        if (NumberUtils.isEmpty(dateField.getText().toString())) {
            invalid = dateField;
        } else {
            if (NumberUtils.isEmpty(supplierField.getText().toString())) {
                invalid = supplierField;
            }
        }

        if (invalid != null) {
            invalid.setError(getString(R.string.fill_this_field));
            return false;
        }

        return true;
    }

    /**
     * RESULT_OK is set before anything else, so the caller refreshes even without a save. Choosing
     * yes saves, closing only when the purchase already has an id.
     */
    @Override
    public void onBackPressed() {
        setResult(RESULT_OK);
        if (changed) {
            final String message = getResources().getString(R.string.do_you_want_save);
            new AlertDialog.Builder(this)
                    .setMessage(message) // Message here
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            finish();
                        }
                    }) // Negative button
                    .setPositiveButton(R.string.ya, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            savePurchase(NumberUtils.isEmpty(purchaseId) ? false : true);
                        }
                    }).show();
        } else {
            finish();
        }
    }

    /**
     * Permission check first: a non-admin user needs allow_purchase "1" in the permission JSON
     * stored on their user record. A missing record, bad JSON or any other failure counts as
     * denied, and denial leaves through onBackPressed before any layout is set.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        applyLanguage();

        if (!AppPreferences.getInstance(getApplicationContext()).loadUser().getIsAdmin().equals("1")) {
            boolean allowed = false;
            try {
                UserDao userRepository = new UserDao(getApplicationContext());
                User user = userRepository.findById(AppPreferences.getInstance(getApplicationContext()).loadUser().getUserId());
                UserPermission userPermission = new Gson().fromJson(user.getPermission(), new TypeToken<UserPermission>() {
                }.getType());
                if (userPermission == null) {
                    userPermission = new UserPermission();
                }
                allowed = "1".equals(userPermission.getAllow_purchase());
            } catch (Exception e) {
                allowed = false;
            }
            if (!allowed) {
                Toast.makeText(getApplicationContext(), getString(R.string.no_access_feature), Toast.LENGTH_SHORT).show();
                onBackPressed();
                return;
            }
        }
        setContentView(R.layout.pembelian_add);

        // Built from two values read from SecurePrefs; it is used below to decrypt the value that
        // decides whether the adjustment buttons stay visible.
        cipher = AesCipher.create(SecurePrefs.getInstance(getApplicationContext()).getFieldP(),
                SecurePrefs.getInstance(getApplicationContext()).getFieldS(), new byte[16]);

        noteView = findViewById(R.id.tvNote);
        supplierButton = findViewById(R.id.btnPemasok);
        dateButton = findViewById(R.id.btnTgl);
        taxButton = findViewById(R.id.btnPajak);
        discountButton = findViewById(R.id.btnDiskon);
        otherCostButton = findViewById(R.id.btnOther);

        supplierField = findViewById(R.id.etPemasok);
        dateField = findViewById(R.id.etTgl);
        descriptionField = findViewById(R.id.etKeterangan);
        totalView = findViewById(R.id.tvTotal);

        paidView = findViewById(R.id.tvDibayar);
        debtView = findViewById(R.id.tvUtang);

        itemButton = findViewById(R.id.btnItem);
        saveButton = findViewById(R.id.btnSave);
        processButton = findViewById(R.id.btnProses);
        itemList = findViewById(R.id.rvListItem);
        paymentLayout = findViewById(R.id.llBayar);
        secondLayout = findViewById(R.id.ll2);
        notProcessedLayout = findViewById(R.id.llBelumProses);
        dateLayout = findViewById(R.id.llTgl);
        supplierLayout = findViewById(R.id.llPemasok);
        descriptionLayout = findViewById(R.id.tilKeterangan);
        processedLayout = findViewById(R.id.llProcessed);
        supplierLabel = findViewById(R.id.tvPemasok);
        dateLabel = findViewById(R.id.tvTgl);
        descriptionLabel = findViewById(R.id.tvKeterangan);

        // Adjustment buttons, the note and the payment and status sections start hidden; the
        // UPDATE branch reveals what fits the stored purchase.
        taxButton.setVisibility(View.GONE);
        discountButton.setVisibility(View.GONE);
        otherCostButton.setVisibility(View.GONE);
        noteView.setVisibility(View.GONE);
        paymentLayout.setVisibility(View.GONE);
        processedLayout.setVisibility(View.GONE);
        notProcessedLayout.setVisibility(View.GONE);

        setTitle(getString(R.string.pembelian));
        purchaseRepository = new PurchaseStore(this);
        localRepository = new SettingDao(getApplicationContext());
        numberFormatter = new LocaleFormatter(getApplicationContext());
        operation = getIntent().getStringExtra("operasi");

        int year = Calendar.getInstance().get(Calendar.YEAR);
        int month = Calendar.getInstance().get(Calendar.MONTH);
        int day = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);

        // The date defaults to today, both in storage form and as shown.
        calendarInstance = Calendar.getInstance();
        calendarInstance.set(year, month, day);
        dateValue = currentDateString();
        dateField.setText(numberFormatter.parseLocalDate(dateValue));

        // The caller must pass a non-null "operasi"; any value other than "UPDATE" starts a new,
        // unsaved purchase.
        if (operation.equals("UPDATE")) {
            try {
                purchaseId = getIntent().getStringExtra("id_pembelian");
                setTitle(getString(R.string.pembelian) + " #" + purchaseId);
                purchase = purchaseRepository.findById(purchaseId);
                SupplierDao supplierRepository = new SupplierDao(getApplicationContext());
                supplier = supplierRepository.findById(purchase.getIdSupplier());
                supplierField.setText(supplier.getName());
                descriptionField.setText(purchase.getDescription());
                dateValue = purchase.getCreatedDate();
                dateField.setText(numberFormatter.parseLocalDate(dateValue));

                totalView.setText(numberFormatter.formatCurrency(Double.valueOf(NumberUtils.parseDoubleSafe(purchase.getTotal()))));
                otherCost = NumberUtils.parseDoubleSafe(purchase.getExtraCost());
                otherCostButton.setVisibility(View.VISIBLE);
                otherCostButton.setText(getString(R.string.other_cost));
                if (otherCost > 0) {
                    otherCostButton.setText(getString(R.string.etc) + ":" + numberFormatter.formatCurrency(otherCost));
                }
                Gson ds = new Gson();

                // The item list is stored as JSON in the purchase's reference field; a null result
                // is replaced by an empty list after the try.
                items = ds.fromJson(purchase.getReference(), new TypeToken<List<ItemBeli>>() {
                }.getType());
                // Percentages are recovered from the first line only, since recalculateItems gives
                // every line the same rates. Discount is diskon / total × 100, and tax is pajak /
                // (total − diskon) × 100. Example: total 100000, diskon 10000, pajak 9900 gives
                // 10% discount and 9900 / 90000 = 11% tax.
                if (items.size() > 0) {
                    ItemBeli it = items.get(0);
                    double tot = NumberUtils.parseDoubleSafe(it.getHarga_beli_total());
                    double tot2 = tot - NumberUtils.parseDoubleSafe(it.getDiskon());
                    discountPercent = NumberUtils.parseDoubleSafe(it.getDiskon()) / tot * 100;
                    discountButton.setText(getString(R.string.discount) + " " + NumberUtils.roundToString(discountPercent, 2) + "%");
                    discountButton.setVisibility(View.VISIBLE);
                    taxPercent = NumberUtils.parseDoubleSafe(it.getPajak()) / tot2 * 100;
                    taxButton.setText(getString(R.string.pajak) + " " + NumberUtils.roundToString(taxPercent, 2) + "%");
                    taxButton.setVisibility(View.VISIBLE);
                }

                // The section for unprocessed purchases appears once the purchase has an id; the
                // processed branch hides it again.
                if (!NumberUtils.isEmpty(purchase.getIdPurchase()))
                    notProcessedLayout.setVisibility(View.VISIBLE);
                // A processed purchase is shown read-only: labels replace the editable fields, and
                // the payment section shows paid and debt as total minus paid. The adjustment
                // buttons are greyed, disabled, and hidden when their value is not positive.
                if (purchase.getIsProcessed().equals("1")) {
                    noteView.setVisibility(View.VISIBLE);
                    secondLayout.setVisibility(View.GONE);
                    dateButton.setVisibility(View.GONE);
                    supplierButton.setVisibility(View.GONE);
                    itemButton.setVisibility(View.GONE);
                    descriptionField.setFocusable(false);

                    paymentLayout.setVisibility(View.VISIBLE);
                    paidView.setText(numberFormatter.formatCurrency(Double.valueOf(NumberUtils.parseDoubleSafe(purchase.getPaid()))));
                    debtView.setText(numberFormatter.formatCurrency(Double.valueOf(NumberUtils.parseDoubleSafe(purchase.getTotal()) - NumberUtils.parseDoubleSafe(purchase.getPaid()))));

                    processedLayout.setVisibility(View.VISIBLE);
                    dateLayout.setVisibility(View.GONE);
                    supplierLayout.setVisibility(View.GONE);
                    descriptionLayout.setVisibility(View.GONE);

                    supplierLabel.setText(supplier.getName());
                    dateLabel.setText(dateField.getText());
                    descriptionLabel.setText(descriptionField.getText());

                    notProcessedLayout.setVisibility(View.GONE);

                    if (NumberUtils.isEmpty(purchase.getDescription())) {
                        descriptionLabel.setVisibility(View.GONE);
                    }
                    taxButton.setTextColor(getColor(R.color.font_black_primary));
                    taxButton.setBackgroundColor(getColor(R.color.grey_400));
                    taxButton.setEnabled(false);
                    discountButton.setTextColor(getColor(R.color.font_black_primary));
                    discountButton.setBackgroundColor(getColor(R.color.grey_400));
                    discountButton.setEnabled(false);
                    otherCostButton.setTextColor(getColor(R.color.font_black_primary));
                    otherCostButton.setBackgroundColor(getColor(R.color.grey_400));
                    otherCostButton.setEnabled(false);

                    if (discountPercent <= 0) {
                        discountButton.setVisibility(View.GONE);
                    }
                    if (taxPercent <= 0) {
                        taxButton.setVisibility(View.GONE);
                    }
                    if (otherCost <= 0) {
                        otherCostButton.setVisibility(View.GONE);
                    }
                }
            } catch (Exception e) {
                Log.e("err", e.getMessage());
            }
            // items can be null when the reference JSON is null, or when an exception happened
            // before it was assigned.
            if (items == null) {
                items = new ArrayList<>();
            }
        } else {
            // New purchase: dateValue is set again to today's date in yyyy-MM-dd form, the same
            // value as the default above.
            SimpleDateFormat sdfUTC = new SimpleDateFormat("d MMM yyyy", Locale.US);
            SimpleDateFormat sdfUTC2 = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
            year = Calendar.getInstance().get(Calendar.YEAR);
            month = Calendar.getInstance().get(Calendar.MONTH);
            day = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);

            Calendar myCalendar = Calendar.getInstance();
            myCalendar.set(year, month, day);

            dateValue = sdfUTC2.format(myCalendar.getTime());
        }
        // the price adjustment buttons stay only when the decrypted application value matches
        App app = (App) getApplication();
        final String editKey = app.cachedUserId;
        // Trimmed before the comparison so surrounding whitespace in the decrypted text does not
        // affect the match.
        String unedit = cipher.decrypt(editKey).trim();
        if (!unedit.equals("hwyC/J4fEpLyy3UswTdyr3YNetkC//l87ZUG4mkOAUQ=")) {
            discountButton.setVisibility(View.GONE);
            taxButton.setVisibility(View.GONE);
            otherCostButton.setVisibility(View.GONE);
        }


        supplierButton.setOnClickListener(this::onSupplierClick);
        dateButton.setOnClickListener(this::onDateButtonClick);
        taxButton.setOnClickListener(this::onTaxClick);
        discountButton.setOnClickListener(this::onDiscountClick);
        otherCostButton.setOnClickListener(this::onOtherCostClick);
        itemButton.setOnClickListener(this::onItemClick);
        processButton.setOnClickListener(this::onProcessClick);
        saveButton.setOnClickListener(this::onSaveClick);

        // Clicking a line opens the item screen in UPDATE mode with the item as JSON. Processed
        // purchases ignore clicks, and if purchase is null the check throws and the catch ignores
        // the click.
        itemAdapter = new ItemBeliAdapter(getApplicationContext(), items, localRepository, new ItemBeliAdapter.ItemBeliClickListener() {
            @Override
            public void onItemClick(ItemBeli item, int position) {
                try {
                    if (purchase.getIsProcessed().equals("1"))
                        return;
                    Intent intent = new Intent(getApplicationContext(), VAdPmbliItm.class);
                    intent.putExtra("operasi", "UPDATE");
                    Gson ds = new Gson();
                    intent.putExtra("item_beli", ds.toJson(item));
                    itemLauncher.launch(intent);
                } catch (Exception e) {

                }
            }
        });

        LinearLayoutManager mLayoutManager1 = new LinearLayoutManager(getApplicationContext());
        itemList.setLayoutManager(mLayoutManager1);
        itemList.setAdapter(itemAdapter);
        itemList.addItemDecoration(new DividerItemDecoration(getApplicationContext(),
                DividerItemDecoration.VERTICAL));

        itemAdapter.notifyDataSetChanged();

        // Applied again after the list is set up, hiding only discount and tax this time.
        if (!unedit.equals("hwyC/J4fEpLyy3UswTdyr3YNetkC//l87ZUG4mkOAUQ=")) {
            discountButton.setVisibility(View.GONE);
            taxButton.setVisibility(View.GONE);
        }

    }

    /**
     * Delete and print appear only once a purchase is loaded. For a processed purchase, delete is
     * hidden when lastUpdated, in epoch seconds, is more than 48 whole hours old: 172800 seconds
     * gives 48 hours and stays visible, 176400 gives 49 and hides it. An unparseable lastUpdated
     * counts as 0, which hides delete.
     */
    @SuppressLint("RestrictedApi")
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_edit, menu);

        MenuItem del = menu.findItem(R.id.action_delete);
        del.setVisible(false);

        MenuItem prn = menu.findItem(R.id.action_print);
        prn.setVisible(false);

        if (purchase != null) {
            del.setVisible(true);
            prn.setVisible(true);

            if (purchase.getIsProcessed().equals("1")) {
                long currentEpochTime = DateRanges.nowSeconds();
                long lastTime = 0;
                try {
                    lastTime = Long.parseLong((purchase.getLastUpdated()));
                } catch (Exception e) {
                }
                long seconds = currentEpochTime - lastTime;
                long hours = seconds / 3600;
                if (hours > 48) {
                    del.setVisible(false);
                }
            }
        }

        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        return true;
    }

    /**
     * Home goes through onBackPressed, so the save prompt after a date change also applies to the
     * up arrow.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
            case R.id.action_delete:
                confirmDelete();
                break;
            case R.id.action_print:
                openReceipt();
                break;
        }
        return super.onOptionsItemSelected(item);
    }
}
