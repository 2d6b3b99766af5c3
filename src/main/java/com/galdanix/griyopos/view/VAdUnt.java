/*
 * Lets the user create or edit a measurement unit with a name, an abbreviation and a decimal flag,
 * and reports the result to the caller. The "operasi" extra selects the mode: "UPDATE" loads the
 * unit identified by "id_obj" into the fields and enables the delete menu, while "CREATE" starts
 * blank. saveUnit validates both text fields, then adds or updates through UnitDao. Only after the
 * DAO reports success does it set RESULT_OK and finish. The decimal flag is written as "1" or "0"
 * and read back the same way when loading.
 */
package com.galdanix.griyopos.view;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.textfield.TextInputEditText;
import com.galdanix.griyopos.R;
import com.galdanix.griyopos.model.MeasurementUnit;

import app.dao.UnitDao;
import com.google.gson.Gson;
import app.prefs.AppPreferences;
import app.util.NumberUtils;

import java.util.Locale;

public class VAdUnt extends AppCompatActivity {

    TextInputEditText etNama, etSingkatan;
    Button btSave;
    TextView tvID;
    CheckBox cbIsDecimal;

    /**
     * Filled only by loadUnit in UPDATE mode; the delete dialog removes the row with this id.
     */
    String unitId = "";
    String operation = "";
    UnitDao unitRepository;

    /**
     * Only the positive button deletes the unit by unitId, sets RESULT_OK and closes; the negative
     * button just dismisses the dialog.
     */
    private void showDeleteDialog() {
        String dialogMessage = getResources().getString(R.string.are_you_sure_delete);
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setMessage(dialogMessage)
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
                        unitRepository.deleteById(unitId);
                        setResult(RESULT_OK);
                        finish();
                    }
                }).show();

    }


    private void onSaveClicked(View v) {
        saveUnit();
    }

    /**
     * Any exception thrown while reading the extra or the unit is caught and ignored, leaving the
     * fields as they were.
     */
    private void loadUnit(){
        try{
            unitId = getIntent().getStringExtra("id_obj");
            MeasurementUnit unit = unitRepository.findById(unitId);
            etNama.setText(unit.getName());
            etSingkatan.setText(unit.getAbbreviation());
            // The box is cleared first and checked only when the stored flag equals "1"; a null
            // value or "0" leaves it unchecked.
            cbIsDecimal.setChecked(false);
            tvID.setText("ID: "+unit.getUnitId());

            if (unit.getIsDecimal() != null){
                if (unit.getIsDecimal().equals("1")){
                    cbIsDecimal.setChecked(true);
                }
            }


        }catch(Exception e){

        }

    }

    // Applies the language stored in the preferences to activity and application resources
    private void applyLocale(){
        AppPreferences pref = AppPreferences.getInstance(getApplicationContext());
        String lang = pref.getLang();
        Configuration config = getResources().getConfiguration();
        Locale locale = new Locale(lang);
        Locale.setDefault(locale);
        config.locale = locale;
        getResources().updateConfiguration(config, getResources().getDisplayMetrics());
        Resources resources = getApplicationContext().getResources();
        resources.updateConfiguration(config, resources.getDisplayMetrics());

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        applyLocale();
        setContentView(R.layout.unit_add);

        etNama = (TextInputEditText) findViewById(R.id.etNama);
        etSingkatan = (TextInputEditText) findViewById(R.id.etSingkatan);
        tvID = (TextView) findViewById(R.id.tvID);
        cbIsDecimal = (CheckBox) findViewById(R.id.cbIsDecimal);
        btSave = (Button) findViewById(R.id.btnSave);


        setTitle(getString(R.string.unit));
        // The DAO is built on the application context and is shared by load, save and delete.
        unitRepository = new UnitDao(getApplicationContext());
        operation = getIntent().getStringExtra("operasi");
        if (operation.equals("UPDATE")){
            loadUnit();
        }

        btSave.setOnClickListener(v -> {
            onSaveClicked(v);
        });

    }


    @Override
    @SuppressLint("RestrictedApi")
    public boolean onCreateOptionsMenu(Menu menu) {
        // menu_edit, which holds the delete action, is inflated only for edits, so create mode
        // shows only the up arrow.
        if (operation.equals("UPDATE")){
            getMenuInflater().inflate(R.menu.menu_edit, menu);
        }
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case R.id.action_delete:
                showDeleteDialog();
                break;

            case android.R.id.home:
                onBackPressed();
                break;

        }
        return super.onOptionsItemSelected(menuItem);
    }

    /**
     * Builds a unit without an id and maps the checkbox to "1" when checked and "0" otherwise, the
     * values loadUnit expects.
     */
    public MeasurementUnit createUnit(){
        MeasurementUnit unit = new MeasurementUnit();
        unit.setName(etNama.getText().toString());
        unit.setAbbreviation(etSingkatan.getText().toString());

        String isDecimal = "0";
        if (cbIsDecimal.isChecked()){
            isDecimal = "1";
        }
        unit.setIsDecimal(isDecimal);

        return unit;
    }

    /**
     * Each branch returns early when the DAO reports failure, so finish is reached only after a
     * successful add or update. An operation other than "CREATE" or "UPDATE" also returns without
     * closing.
     */
    public void saveUnit(){
        if (!validateInput()){
            return;
        }

        if (operation.equals("CREATE")){
            if (!unitRepository.addUnit(createUnit())){
                return;
            }
            Intent intent = getIntent();
            // The launching intent carries back the JSON of the row that findLast returns, under
            // the key "unit".
            intent.putExtra("unit", new Gson().toJson(unitRepository.findLast()));
            setResult(RESULT_OK, intent);

        }else if (operation.equals("UPDATE")){
            MeasurementUnit measurementUnit = createUnit();
            // Copies the loaded id so the update targets the existing row rather than a new one.
            measurementUnit.setUnitId(unitId);

            if (!unitRepository.updateUnit(measurementUnit)){
                return;
            }
            setResult(RESULT_OK);
        }else{
            return;
        }

        finish();


    }

    /**
     * Fields are checked in order and only the first empty one gets the error. For example, a
     * filled name with an empty abbreviation marks etSingkatan and returns false.
     */
    public boolean validateInput(){
        TextView wrong = null;

        if (NumberUtils.isEmpty(etNama.getText().toString())){
            wrong = etNama;
        }else if (NumberUtils.isEmpty(etSingkatan.getText().toString())){
            wrong = etSingkatan;
        }else{
            return true;
        }

        wrong.setError(getString(R.string.fill_this_field));

        return false;
    }


}
