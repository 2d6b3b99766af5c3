/*
 * Form for creating or editing a points entry with a name, a point value and a description. The
 * "operasi" intent extra picks the mode: "CREATE" hides the stat section, while any other value
 * loads the entry named by "id_poin" into the fields and enables a delete menu action. Saving
 * requires a name, then either inserts a new entry and returns the newest entry as JSON under
 * "poin", or updates the loaded id.
 */
package com.galdanix.griyopos.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;
import com.google.gson.Gson;
import com.galdanix.griyopos.R;
import app.dao.PointDao;
import app.prefs.AppPreferences;
import app.util.NumberUtils;
import com.galdanix.griyopos.model.Poin;

import java.util.Locale;

public class VAdPoin extends AppCompatActivity {

    TextInputEditText nameInput;
    TextInputEditText poinInput;
    TextInputEditText keteranganInput;
    MaterialButton    saveButton;
    MaterialButton    statButton;
    LinearLayout      statLayout;
    PointDao poinDao;
    /**
     * Stays "" in create mode, which onCreateOptionsMenu uses to decide whether to offer delete.
     */
    String idPoin     = "";
    String operation = "";
    String keterangan = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        applyLocale();
        setContentView(R.layout.poin_add);

        nameInput = (TextInputEditText) findViewById(R.id.etNama);
        poinInput = (TextInputEditText) findViewById(R.id.etPoin);
        keteranganInput = (TextInputEditText) findViewById(R.id.etKeterangan);
        saveButton = (MaterialButton) findViewById(R.id.btnSave);
        statButton = (MaterialButton) findViewById(R.id.btnStat);
        statLayout = (LinearLayout) findViewById(R.id.llStat);

        setTitle(getString(R.string.poin));
        poinDao = new PointDao(this);
        operation = getIntent().getStringExtra("operasi");

        // The extra is compared directly, so callers must always supply "operasi".
        if(!operation.equals("CREATE")) {

            idPoin = getIntent().getStringExtra("id_poin");

            Poin poin = poinDao.findById(idPoin);
            nameInput.setText(poin.getNama());
            poinInput.setText(poin.getPoin());
            keteranganInput.setText(poin.getKeterangan());

        }else{
            statLayout.setVisibility(View.GONE);
        }

        saveButton.setOnClickListener( (v)->{onSaveClick(v);} );
    }



    @SuppressLint("RestrictedApi")
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The delete action is shown only when an existing entry was loaded.
        if(!NumberUtils.isEmpty(idPoin)){
            getMenuInflater().inflate( R.menu.menu_edit, menu );

            menu.findItem(R.id.action_delete).setVisible(true);
        }

        getSupportActionBar().setDisplayShowHomeEnabled( true );
        getSupportActionBar().setDisplayHomeAsUpEnabled( true );

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch(item.getItemId()){

            case R.id.action_delete:
                confirmDelete();
                break;

            case android.R.id.home:
                onBackPressed();
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Deletes by the loaded id only after the user confirms, then closes with RESULT_OK; choosing
     * no just closes the dialog.
     */
    private void confirmDelete() {

        String message = this.getResources().getString(R.string.are_you_sure_delete);
        new AlertDialog.Builder(this)
                .setMessage(message)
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

                        poinDao.deleteById(idPoin);

                        VAdPoin.this.setResult(RESULT_OK);
                        VAdPoin.this.finish();
                    }
                }).show();


    }

    /**
     * An empty name shows a field error and keeps the form open. Otherwise the activity closes
     * whatever the insert or update returns, but sets a result code only when the store call
     * succeeds.
     */
    private void onSaveClick(View v){

        if(validateNama()) {

            if(operation.equals("CREATE")){
                Poin poin = buildPoin();

                boolean ok = poinDao.insertPoint(poin);
                if(ok) {
                    Intent i = getIntent();
                    Gson s = new Gson();
                    // After an insert, the newest entry is fetched and serialized with Gson so the
                    // caller gets the stored record, including its id.
                    i.putExtra("poin", s.toJson(poinDao.findLatest()));
                    this.setResult(RESULT_OK, i);
                    finish();
                }
            }else {
                Poin poin = buildPoin();
                // Copies the loaded id onto the new object so the update targets the same entry.
                poin.setId_poin(idPoin);
                boolean ok = poinDao.updatePoint(poin);
                if(ok){
                    this.setResult(RESULT_OK);
                    finish();
                }
            }
            finish();
        }
    }

    /**
     * Copies the raw field text without an id; the point value is kept as a string with no numeric
     * check.
     */
    public Poin buildPoin()
    {
        Poin poin = new Poin();
        poin.setNama(nameInput.getText().toString());
        poin.setPoin(poinInput.getText().toString());
        poin.setKeterangan(keteranganInput.getText().toString());

        return poin;
    }

    /**
     * Only the name is required; the points and description may be empty.
     */
    public boolean validateNama()
    {
        if(NumberUtils.isEmpty(nameInput.getText().toString())) {
            nameInput.setError(getString(R.string.fill_this_field));
            return false;
        }

        return true;
    }

    /**
     * Same locale setup as onCreate relies on: the stored language is applied to the default
     * locale and to both resource sets before the layout is inflated.
     */
    private void applyLocale(){
        String lang = AppPreferences.getInstance(this.getApplicationContext()).getLang();
        Configuration config = getResources().getConfiguration();
        Locale locale = new Locale(lang);
        Locale.setDefault(locale);
        config.locale = locale;
        getResources().updateConfiguration(config, getResources().getDisplayMetrics());
        Context context = getApplicationContext();
        Resources resources = context.getResources();
        resources.updateConfiguration(config, resources.getDisplayMetrics());
    }
}
