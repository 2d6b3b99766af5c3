/*
 * Lists the materials that make up one item and lets the user add, edit and delete them. A
 * material is chosen in VSlct, whose JSON result is parsed with Gson into a Material that fills
 * materialId, the name and the unit. materialId and recordId are the shared edit state: the
 * adapter's edit callback sets both, and saveMaterial inserts when recordId is empty, updates
 * otherwise, then clears both. After each save or confirmed delete, the list is reloaded from
 * ItemMaterialDao, the adapter is notified and the empty-state label is updated.
 */
package com.galdanix.griyopos.view;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.button.MaterialButton;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.galdanix.griyopos.R;
import com.galdanix.griyopos.model.Item;
import com.galdanix.griyopos.model.ItemMaterial;
import com.galdanix.griyopos.model.Material;

import app.adapter.MaterialAdapter;
import app.dao.ItemDao;
import app.dao.ItemMaterialDao;
import app.prefs.AppPreferences;
import app.util.KeyboardUtils;
import app.util.LocaleFormatter;
import app.util.NumberUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class VItmMtrl extends AppCompatActivity {

    /**
     * Taken from the "id_item" extra and used to load the product and list its materials.
     */
    private String itemId = "";
    /**
     * Material chosen in the picker or from an edited row; empty means nothing is chosen, and
     * saveMaterial then refuses to save.
     */
    private String materialId = "";
    /**
     * Row id of the entry being edited; empty means the next save inserts a new row.
     */
    private String recordId = "";

    private TextView productName, emptyView;
    private EditText unitInput, materialInput, quantityInput;
    private MaterialButton addMaterialButton, materialButton;
    private RecyclerView recyclerView;

    private LocaleFormatter formatter;
    private MaterialAdapter materialAdapter;
    private List<ItemMaterial> materials;

    private ItemDao itemRepository;
    private Item item;

    /**
     * Registered as a field initializer, so it exists before the activity starts, as the result
     * API needs; results go to handleResult.
     */
    ActivityResultLauncher<Intent> resultLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            this::handleResult
    );

    /**
     * The list is created once here and later only cleared and refilled.
     */
    public VItmMtrl() {
        materials = new ArrayList<>();
    }

    // Applies the saved language to the activity and application resources
    private void applyLocale() {
        String getLang = AppPreferences.getInstance(getApplicationContext()).getLang();
        Configuration cfg = getResources().getConfiguration();
        Locale locale = new Locale(getLang);
        Locale.setDefault(locale);
        cfg.locale = locale;
        getResources().updateConfiguration(cfg, getResources().getDisplayMetrics());
        Resources resources2 = getApplicationContext().getResources();
        resources2.updateConfiguration(cfg, resources2.getDisplayMetrics());
    }

    /**
     * The "no data" label is visible only while the list is empty.
     */
    private void updateEmptyView() {
        emptyView.setVisibility(View.VISIBLE);
        if (materials.size() > 0) {
            emptyView.setVisibility(View.GONE);
        }
    }

    /**
     * Only RESULT_OK is handled; the unit field, first filled with the product's unit, is
     * overwritten by the chosen material's unit.
     */
    private void handleResult(ActivityResult result) {
        if (result.getResultCode() == RESULT_OK) {
            Intent intent = result.getData();
            String json = intent.getStringExtra("result");

            Material response = (Material) new Gson().fromJson(json, new TypeToken<Material>() {
            }.getType());

            materialId = response.getMaterialId();
            materialInput.setText(response.getName());
            unitInput.setText(response.getUnitAbbreviation());
        }
    }

    private void openMaterialPicker(View view) {
        Intent search = new Intent(this, VSlct.class);
        // Extras "mode" 1 and "pencarian" 6 are passed to VSlct unchanged.
        search.putExtra("mode", 1);
        search.putExtra("pencarian", 6);
        resultLauncher.launch(search);
    }

    private void onAddClicked(View view) {
        saveMaterial();
    }

    /**
     * Needs a chosen material; without one it shows a toast and saves nothing.
     */
    private void saveMaterial() {
        if (materialId.equals("")) {
            Toast.makeText(
                    getApplicationContext(),
                    getString(R.string.fill_this_field),
                    Toast.LENGTH_SHORT
            ).show();
            return;
        }

        // An empty or null quantity is saved as "0".
        String amount = quantityInput.getText() == null || quantityInput.getText().toString().equals("") ? "0" : quantityInput.getText().toString();

        ItemMaterial image = new ItemMaterial();
        image.setItemMaterialId(recordId);
        image.setItemId(itemId);
        image.setMaterialId(materialId);
        image.setAmount(amount);

        ItemMaterialDao itemRepository = new ItemMaterialDao(getApplicationContext());
        if (NumberUtils.isEmpty(recordId)) {
            itemRepository.addMaterial(image);
        } else {
            itemRepository.updateMaterial(image);
        }

        // Resetting both ids returns the form to insert mode; the unit field keeps its last value.
        materialId = "";
        recordId = "";
        materialInput.setText("");
        quantityInput.setText("");

        materialAdapter.resetTotal();
        materials.clear();
        // The list is cleared and refilled in place from the database, so the shown rows match
        // what was just saved.
        materials.addAll(new ItemMaterialDao(getApplicationContext()).listByItem(itemId));
        materialAdapter.notifyDataSetChanged();
        KeyboardUtils.hideKeyboard(getApplicationContext(), quantityInput);
        updateEmptyView();
    }

    /**
     * Fills the product name and default unit; must run before onCreate reads item.getId_item().
     */
    private void loadProduct() {
        item = itemRepository.findByIdWithStockInfo(itemId);
        productName.setText(item.getNama());
        unitInput.setText(item.getUnit_singkatan());
    }

    void bindListeners() {
        materialButton.setOnClickListener(this::openMaterialPicker);
        addMaterialButton.setOnClickListener(this::onAddClicked);
        // Detects taps on the material field's right-hand icon.
        materialInput.setOnTouchListener(new View.OnTouchListener() {
            final int  zero=0, one=1, two=2, three=3;
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if(event.getAction() == MotionEvent.ACTION_UP) {
                    // Index 2 of getCompoundDrawables is the right-hand drawable; with none set,
                    // taps are left alone.
                    if(materialInput.getCompoundDrawables()[two] == null) return false;
                    float x = event.getX();
                    // Example: width 600 with a 48-wide drawable gives 552, so a release at x
                    // of 552 or more clears.
                    int l = materialInput.getWidth() - materialInput.getCompoundDrawables()[two].getBounds().width();

                    // A tap on the right-hand drawable clears the selected material
                    if(x >= l) {
                        materialId = "";
                        materialInput.setText("");
                        materialInput.clearFocus();
                    }
                }
                // Returning false lets the field handle the touch as usual, even after a clear.
                return false;
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        applyLocale();
        setContentView(R.layout.item_material);
        emptyView = findViewById(R.id.tvNoData);
        productName = findViewById(R.id.tvProduk);
        materialButton = findViewById(R.id.btnMaterial);
        addMaterialButton = findViewById(R.id.btnAddMaterial);
        materialInput = findViewById(R.id.etMaterial);
        quantityInput = findViewById(R.id.etNumMaterial);
        unitInput = findViewById(R.id.etSatuan);
        recyclerView = findViewById(R.id.rvMaterial);

        setTitle(R.string.material_composition);

        formatter = new LocaleFormatter(getApplicationContext());
        itemRepository = new ItemDao(getApplicationContext());
        Intent intent = getIntent();
        itemId = intent.getStringExtra("id_item");

        bindListeners();
        loadProduct();

        // Runs after loadProduct because it needs the loaded item's id; the adapter is then built
        // over this filled list.
        materials.addAll(new ItemMaterialDao(getApplicationContext()).listByItem(item.getId_item()));
        materialAdapter = new MaterialAdapter(
                VItmMtrl.this,
                materials,
                new MaterialAdapter.MaterialListener() {
                    @Override
                    public void onEditClick(ItemMaterial item, int position) {
                        // Keeping both ids switches the form into update mode for this row.
                        recordId = item.getItemMaterialId();
                        materialId = item.getMaterialId();

                        materialInput.setText(item.getMaterialName());
                        quantityInput.setText(item.getAmount());
                        unitInput.setText(item.getUnitAbbrev());
                    }

                    @Override
                    public void onDeleteClick(ItemMaterial quatity, int position) {
                        String deleteStr = getResources().getString(R.string.are_you_sure_delete);
                        new AlertDialog.Builder(VItmMtrl.this)
                                .setMessage(deleteStr)
                                .setIcon(android.R.drawable.ic_dialog_alert)
                                .setNegativeButton(android.R.string.no,
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                            }
                                        })
                                .setPositiveButton(android.R.string.yes,
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                ItemMaterialDao itemRepository = new ItemMaterialDao(getApplicationContext());
                                                itemRepository.deleteById2(quatity.getItemMaterialId());
                                                // If the deleted row was being edited, recordId is
                                                // cleared so the next save inserts instead of
                                                // updating a missing row.
                                                if (recordId != null && recordId.equals(quatity.getItemMaterialId())) {
                                                    recordId = "";
                                                }

                                                materials.clear();
                                                materials.addAll(new ItemMaterialDao(getApplicationContext()).listByItem(itemId));
                                                materialAdapter.notifyDataSetChanged();

                                                updateEmptyView();
                                            }
                                        }
                                )
                                .show();
                    }
                }
        );

        // A vertical list with a divider between rows.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setAdapter(materialAdapter);
        recyclerView.addItemDecoration(
                new DividerItemDecoration(
                        this,
                        DividerItemDecoration.VERTICAL
                )
        );

        // Sets the label for the first load, since onCreate's list fill does not go through
        // saveMaterial or delete.
        updateEmptyView();

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Shows the toolbar up arrow; returning true lets the menu appear.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow acts like back; every item is still passed to the superclass.
        if(item.getItemId() == android.R.id.home) {
            onBackPressed();
        }

        return super.onOptionsItemSelected(item);
    }


}
