/*
 * Shows and edits the list of alternative prices stored on one item, as a JSON array in its
 * harga_lain column. onCreate reads the item id from the intent, parses that JSON into one list,
 * and attaches the same list to the item and to the adapter. The add, edit and delete paths change
 * that list, write it back as JSON through ItemDao.updateOtherPrice, and refresh the adapter. The
 * add path first compares a decrypted value from the app state with an expected string, and on a
 * mismatch it opens VRcptK instead of the dialog.
 */
package com.galdanix.griyopos.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.HargaLainAdapter;
import app.dao.ItemDao;
import app.dao.UnitDao;
import app.prefs.AppPreferences;
import app.prefs.SecurePrefs;
import app.util.AesCipher;
import app.util.CurrencyTextWatcher;
import app.util.KeyboardUtils;
import app.util.LocaleFormatter;
import app.util.NumberUtils;

import com.galdanix.griyopos.R;
import com.galdanix.griyopos.model.HargaLain;
import com.galdanix.griyopos.model.Item;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Activity untuk menampilkan atau menambah harga lain pada suatu item
 */
public class VHrgLain extends AppCompatActivity {
    TextView itemNameView,
            basePriceView,
            sellPriceView;
    Button addButton;
    RecyclerView recyclerView;
    HargaLainAdapter hargaLainAdapter;
    private LocaleFormatter currencyFormatter;
    /**
     * The same list object is held by the item and the adapter, so changing it and calling
     * notifyDataSetChanged is enough to refresh the screen.
     */
    private List<HargaLain> hargaLainList;
    /**
     * Reset each time showHargaLainDialog opens; the OK handler reads it to choose between
     * appending a new entry and renaming an existing one.
     */
    private boolean isAddingNew = true;
    AesCipher cipher;
    /**
     * isSecured and the three strings below are set once in onCreate from the access check, then
     * read by onAddClick and showHargaLainDialog.
     */
    private boolean isSecured = false;
    private String expectedToken = "";
    private String encryptedToken = "";
    private String licenseKey = "";
    Item item;
    UnitDao hargaLainDao;

    /**
     * Memperbarui visibilitas daftar
     */
    private void updateListVisibility() {
        // A null list is replaced so the size check cannot throw. The list is shown only when it
        // has at least one entry.
        if(hargaLainList == null){
            hargaLainList = new ArrayList<>();
        }
        recyclerView.setVisibility(hargaLainList.size() > 0 ? View.VISIBLE : View.GONE);
    }

    /**
     * Konfirmasi penghapusan item
     */
    private void confirmDeleteItem() {
        // Deletes nothing here: confirming returns RESULT_OK and closes the screen, leaving any
        // removal to the caller.
        String message = getResources().getString(R.string.are_you_sure_delete);
        new AlertDialog.Builder(VHrgLain.this).setMessage(message)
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
                        setResult(Activity.RESULT_OK);
                        finish();
                    }
                }).show();
    }

    /**
     * Aksi ketika tombol tambah diklik
     */
    private void onAddClick(View view){

        // In secured mode the decrypted value must equal expectedToken. On a mismatch VRcptK opens
        // and no dialog is shown.
        if(isSecured) {
            try {
                recyclerView.setVisibility(View.VISIBLE);
                addButton.setVisibility(View.VISIBLE);
                // The result is trimmed before the comparison, so surrounding whitespace in the
                // decrypted text does not cause a mismatch.
                String decryptedToken = cipher.decrypt(encryptedToken).trim();

                if (!decryptedToken.equals(expectedToken)) {
                    Intent intent = new Intent(getApplicationContext(), VRcptK.class);
                    startActivity(intent);
                    return;
                }
            } catch (Exception e) {
                // Abaikan kesalahan dekripsi
            }
        }else{
            // Outside secured mode the base and selling price labels are made visible before the
            // dialog opens.
            basePriceView.setVisibility(View.VISIBLE);
            sellPriceView.setVisibility(View.VISIBLE);

            if(isSecured && licenseKey.length() < 10){
                return;
            }
        }

        showHargaLainDialog(null);
    }

    /**
     * Fokus ke field input dan pilih isinya
     */
    private void focusAndSelect(EditText view){
        KeyboardUtils.showKeyboard(getApplicationContext(), view);
        view.selectAll();
    }

    /**
     * Menerapkan bahasa dari pengaturan aplikasi
     */
    private void applyLanguage(){

        // Sets the saved language as the process default and applies it to both the activity's and
        // the application's resources, so strings loaded afterwards use it.
        String lang = AppPreferences.getInstance(getApplicationContext()).getLang();

        Configuration config = getResources().getConfiguration();
        Locale locale = new Locale(lang);
        Locale.setDefault(locale);
        config.locale = locale;
        getResources().updateConfiguration(config, getResources().getDisplayMetrics());

        Resources resources = getApplicationContext().getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        resources.updateConfiguration(config, metrics);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Runs before setContentView, so the inflated layout already uses the chosen language.
        applyLanguage();

        setContentView(R.layout.harga_lain);
        addButton = findViewById(R.id.btnAdd);
        recyclerView = findViewById(R.id.rvListItem);
        itemNameView = findViewById(R.id.tvNamaItem);
        basePriceView = findViewById(R.id.tvHargaDasar);
        sellPriceView = findViewById(R.id.tvHargaJual);
        currencyFormatter = new LocaleFormatter(getApplicationContext()); // Inisialisasi LocaleFormatter

        setTitle(getString(R.string.price_other));

        App appState = ((App)getApplication());

        hargaLainDao = new UnitDao(getApplicationContext());

        // Periksa apakah pengguna memiliki akses
        if (AppPreferences.getInstance(getApplicationContext()).canAccessAll()) {
            isSecured = true;
            expectedToken = "6hhGXcj87hIRRnwpkgvFxXYZUnT9y849lSi3i2qQrGA=";
            encryptedToken = appState.cachedStoreId;
            licenseKey = appState.cachedToken;
        }else {
            expectedToken = "toLAzsxUuHsoBuzpG1JdkOKNVBvAYyA7usYIX9=";
            encryptedToken = appState.cachedToken;
            licenseKey = appState.cachedPlan;
        }

        Intent intent = getIntent();
        String itemId= intent.getStringExtra("id_item");

        ItemDao itemDao = new ItemDao(getApplicationContext());
        item = itemDao.findByIdWithStockInfo(itemId);

        // Gson returns null for a null or empty JSON value, which the check below turns into an
        // empty list.
        hargaLainList = (List<HargaLain>) new Gson().fromJson(item.getHarga_lain(), new TypeToken<List<HargaLain>>(){}.getType());

        if(hargaLainList == null){
            hargaLainList = new ArrayList<>();
        }

        // The item holds this list so the dialog and delete handlers mutate the very instance the
        // adapter displays.
        item.setListHargaLain(hargaLainList);

        itemNameView.setText(item.getNama());

        // parseDoubleSafe turns the stored text prices into numbers before locale formatting for
        // the two header labels.
        String sMasukFormatted = currencyFormatter.formatNumber(NumberUtils.parseDoubleSafe(item.getHarga_kulakan()));
        String sHargaFormatted = currencyFormatter.formatNumber(NumberUtils.parseDoubleSafe(item.getHarga()));
        

        basePriceView.setText(sMasukFormatted);
        sellPriceView.setText(sHargaFormatted);

        // The cipher is built from values kept in secure preferences and is used only by
        // onAddClick to decrypt encryptedToken.
        cipher = AesCipher.create(
                SecurePrefs.getInstance(getApplicationContext()).getFieldP(),
                SecurePrefs.getInstance(getApplicationContext()).getFieldS(),
                new byte[16]
        );

        updateListVisibility();

        // Inisialisasi adapter
        hargaLainAdapter = new HargaLainAdapter(VHrgLain.this, hargaLainList, NumberUtils.parseDoubleSafe(item.getHarga_kulakan()), new HargaLainAdapter.HargaLainListener() {

            @Override
            public void onEdit(HargaLain item) {
                showHargaLainDialog(item);
            }

            @Override
            public void onDelete(HargaLain itemToDel) {

                String message = getResources().getString(R.string.are_you_sure_delete);
                new AlertDialog.Builder(VHrgLain.this)
                        .setMessage(message)
                        .setNegativeButton(android.R.string.no, (dialog, which) -> dialog.dismiss())
                        .setPositiveButton(android.R.string.yes, (dialog, which) -> {
                            // Removes only the first entry whose name matches: for the names [A,
                            // B, A], deleting A leaves [B, A].
                            List<HargaLain> hargaLainList = item.getListHargaLain();

                            for(int i = 0; i < hargaLainList.size(); i++){
                                if(hargaLainList.get(i).getNama().equals(itemToDel.getNama())){
                                    hargaLainList.remove(i);
                                    break;
                                }
                            }

                            ItemDao itemDao = new ItemDao(VHrgLain.this);

                            // A fresh Item carrying only the id and the new JSON is passed, so the
                            // update writes just the other-price data.
                            Item theItem = new Item();
                            theItem.setId_item(item.getId_item());
                            theItem.setHarga_lain(new Gson().toJson(hargaLainList));

                            itemDao.updateOtherPrice(theItem);

                            dialog.dismiss();

                            // Visibility is rechecked because removing the last entry leaves an
                            // empty list, which hides the RecyclerView.
                            updateListVisibility();
                            hargaLainAdapter.notifyDataSetChanged();
                        }).show();
            }
        });

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(linearLayoutManager); // Set layout ke RecyclerView
        recyclerView.setAdapter(hargaLainAdapter); // Set adapter ke RecyclerView

        recyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));

        // Set OnClickListener untuk tombol "Tambah"
        addButton.setOnClickListener(this::onAddClick);
    }

    @Override
    @SuppressLint("RestrictedApi")
    public boolean onCreateOptionsMenu(Menu menu) {
        // No menu is inflated here; this only shows the up arrow, and returning true lets the bar
        // display.
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home case has no break, so it falls into default. Both paths reach the super call
        // after the switch.
        switch (item.getItemId()) {
            case R.id.action_delete:
                confirmDeleteItem();
                break;
            case android.R.id.home:
                onBackPressed();
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Menampilkan dialog untuk menambah atau mengubah harga lain
     */
    public void showHargaLainDialog(HargaLain hargaLain){

        // Used for both adding (null argument) and editing (an existing entry); the OK handler
        // decides which from isAddingNew.
        AlertDialog.Builder builder = new AlertDialog.Builder(VHrgLain.this);
        View dialogView = getLayoutInflater().inflate(R.layout.dialog_harga_lain, null);
        final EditText etNama = dialogView.findViewById(R.id.etNama);
        final EditText etPrice = dialogView.findViewById(R.id.etPrice);
        TextView tvTitle = dialogView.findViewById(R.id.tvTitle);

        tvTitle.setText(item.getNama());
        // The watcher formats the price as it is typed, so the OK handler has to strip that
        // formatting again before saving.
        etPrice.addTextChangedListener(new CurrencyTextWatcher(getApplicationContext(), etPrice, 2));

        isAddingNew = true;
        if(hargaLain != null){

            isAddingNew = false;
            etNama.setText(hargaLain.getNama());
            etPrice.setText(hargaLain.getHarga());
        }

        // The name captured before editing identifies which entries to update, since entries have
        // no other key.
        final String previousName = etNama.getText().toString();

        // In secured mode with no encrypted value, a different layout replaces the view before the
        // builder receives it.
        if(NumberUtils.isEmpty(encryptedToken) && isSecured){
            dialogView = getLayoutInflater().inflate(R.layout.dialog_add_pajak, null);
        }

        builder.setView(dialogView);

        builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                KeyboardUtils.hideKeyboard(getApplicationContext(), etNama);
                dialog.dismiss();
            }
        })
        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                // The formatted display text is cleaned back to a plain number string, and that
                // form is what gets stored.
                String monthlyPrice = currencyFormatter.cleanNumberString(etPrice.getText().toString());
                List<HargaLain> hargaLainList = item.getListHargaLain();

                if(hargaLainList == null){
                    hargaLainList = new ArrayList<>();
                }

                if(isAddingNew) {

                    HargaLain theHargaLain = new HargaLain();
                    theHargaLain.setNama(etNama.getText().toString());
                    theHargaLain.setHarga(monthlyPrice);

                    hargaLainList.add(theHargaLain);

                }else{
                    // Every entry whose name equals the old name is updated, not only the first:
                    // editing A in [A, B, A] changes both A entries.
                    for(int i = 0; i < hargaLainList.size(); i++){
                        HargaLain hargaL = hargaLainList.get(i);
                        if(hargaL.getNama().equals(previousName)){
                            hargaL.setNama(etNama.getText().toString());
                            hargaL.setHarga(monthlyPrice);
                        }
                    }
                }

                // The whole list is serialized and saved again after each add or edit, replacing
                // the item's earlier JSON.
                ItemDao itemDao = new ItemDao(VHrgLain.this);

                Item theItem = new Item();
                theItem.setId_item(item.getId_item());
                theItem.setHarga_lain(new Gson().toJson(hargaLainList));

                itemDao.updateOtherPrice(theItem);

                KeyboardUtils.hideKeyboard(getApplicationContext(), etNama);

                dialog.dismiss();

                // Visibility is rechecked because the first added entry must make the hidden list
                // appear.
                updateListVisibility();
                hargaLainAdapter.notifyDataSetChanged();
            }
        }).show();

        // Focus and keyboard are requested after a 100 ms delay, once the dialog window has been
        // shown; the name field's text is then selected.
        etNama.postDelayed(() -> focusAndSelect(etNama), 100);
    }
}
