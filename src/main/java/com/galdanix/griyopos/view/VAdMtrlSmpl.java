/*
 * Reduced form for adding a material with only a name and a unit. Active units are listed as radio
 * buttons tagged with their ids. On save with a non-empty name, the material is inserted, and the
 * record returned by findLast is sent back to the caller as JSON in the "material" extra with
 * RESULT_OK.
 */
package com.galdanix.griyopos.view;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.appcompat.app.AppCompatActivity;

import com.galdanix.griyopos.R;
import com.galdanix.griyopos.model.Material;
import com.galdanix.griyopos.model.MeasurementUnit;

import app.dao.MaterialDao;
import app.dao.StockDao;
import app.dao.UnitDao;

import app.util.LocaleFormatter;
import app.util.NumberUtils;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

public class VAdMtrlSmpl extends AppCompatActivity {
    String materialId = "", operation = "";
    LinearLayout unitLayout;
    Button saveButton;
    EditText nameInput;
    RadioGroup unitGroup;

    MaterialDao materialManager;
    StockDao compositionManager;
    Material currentMaterial;

    private LocaleFormatter formatter;

    /**
     * currentMaterial is never assigned in this screen, so obj arrives null and no unit starts
     * checked.
     */
    private void fillUnitOptions(Material obj) {
        List<MeasurementUnit> dataList = new ArrayList<>();
        UnitDao database = new UnitDao(getApplicationContext());
        dataList.addAll(database.listActive());

        RadioButton[] rb = new RadioButton[dataList.size()];
        int i = 0;
        for (MeasurementUnit u : dataList) {
            rb[i] = new RadioButton(this);
            rb[i].setText(u.getName() + " (" + u.getAbbreviation() + ")");
            rb[i].setTag(u.getUnitId());
            unitGroup.addView(rb[i]);
            if (obj != null) {
                if (obj.getUnitId().contentEquals(u.getUnitId())) {
                    rb[i].setChecked(true);
                }
            }
            i++;
        }
    }

    /**
     * The returned JSON comes from findLast, not from the form object, so the caller receives the
     * record as the DAO stored it, including its id. The form object is built without one.
     */
    private void onSaveClick(View v) {
        if (validateName()) {
            Material obj = buildMaterialFromForm();
            materialManager.insertMaterial(obj);

            Intent intent = getIntent();
            Gson json = new Gson();

            Material material = materialManager.findLast();
            intent.putExtra("material", json.toJson(material));
            setResult(RESULT_OK, intent);
            this.finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.material_add_simple);

        nameInput = (EditText) findViewById(R.id.etNama);
        unitLayout = (LinearLayout) findViewById(R.id.llUnit);
        unitGroup = (RadioGroup) findViewById(R.id.rgUnit);
        saveButton = (Button) findViewById(R.id.btnSave);

        setTitle(getString(R.string.material));

        formatter = new LocaleFormatter(getApplicationContext());

        materialManager = new MaterialDao(getApplicationContext());
        compositionManager = new StockDao(getApplicationContext());

        Intent get = getIntent();
        // Id and operation are read from the intent; operation only affects the menu, since saving
        // always inserts.
        materialId = get.getStringExtra("id_obj");
        operation = getIntent().getStringExtra("operasi");
        fillUnitOptions(currentMaterial);

        saveButton.setOnClickListener((v) -> onSaveClick(v));
    }

    /**
     * The delete menu appears only when the caller passed "UPDATE"; the Up arrow is always
     * enabled.
     */
    @Override
    @SuppressLint("RestrictedApi")
    public boolean onCreateOptionsMenu(Menu menu) {
        if (operation.equals("UPDATE")) {
            getMenuInflater().inflate(R.menu.menu_setting_etc, menu);
            MenuItem menuItem = menu.findItem(R.id.action_delete);
            menuItem.setVisible(true);
            menuItem = menu.findItem(R.id.action_setting);
            menuItem.setVisible(false);
        }
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        return true;
    }

    /**
     * Only name and unit are set. The unit id is set only when a button is checked, because
     * findViewById on -1 yields null.
     */
    public Material buildMaterialFromForm() {
        Material obj = new Material();
        obj.setName(nameInput.getText().toString());
        RadioButton selectedButton = findViewById(unitGroup.getCheckedRadioButtonId());
        if (selectedButton != null) {
            obj.setUnitId(selectedButton.getTag().toString());
        }
        return obj;
    }

    /**
     * Marks the empty name field with an error and blocks saving; the name is the only field
     * checked.
     */
    public boolean validateName() {
        boolean b = true;
        if (NumberUtils.isEmpty(nameInput.getText().toString())) {
            nameInput.setError(getString(R.string.fill_this_field));
            b = false;
        }
        return b;
    }
}
