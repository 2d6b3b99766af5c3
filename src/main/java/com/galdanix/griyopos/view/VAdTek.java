/*
 * Lets the user create or edit a technician record (name and note) and returns the outcome to the
 * calling screen. The "operasi" intent extra picks the mode: "CREATE" starts with empty fields and
 * hides the status section, while any other value loads the record whose id arrives in
 * "id_teknisi". Saving checks the name, then either inserts or updates through TechnicianDao. On
 * success it sets RESULT_OK and closes the screen. The delete menu entry appears only once a
 * technician id is loaded, and it removes that record after the user confirms.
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
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;
import com.google.gson.Gson;
import com.galdanix.griyopos.R;
import com.galdanix.griyopos.model.Technician;

import app.dao.TechnicianDao;
import app.prefs.AppPreferences;
import app.util.NumberUtils;

import java.util.Locale;

public class VAdTek extends AppCompatActivity {

    /**
     * Stays "" in create mode; onCreateOptionsMenu uses this emptiness to decide whether to offer
     * delete.
     */
    String technicianId = "";
    /**
     * Read from the "operasi" extra; only "CREATE" selects the insert path, and every other value
     * is handled as an edit.
     */
    String operation = "";
    String extraText = "";

    TechnicianDao technicianRepository;

    TextInputEditText etNama, etKeterangan;
    MaterialButton btSave, btStat;
    LinearLayout llStat;

    /**
     * Asks for confirmation before deleting. Only the positive button deletes the row with the
     * current technicianId, returns RESULT_OK without data and closes; the negative button just
     * dismisses the dialog.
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
                        technicianRepository.deleteById(technicianId);
                        setResult(RESULT_OK);
                        finish();
                    }
                }).show();

    }

    /**
     * If validation fails, or the DAO call returns false, nothing else happens and the screen
     * stays open so the user can retry.
     */
    private void onSaveClicked(View v) {
        if (validateInput()) {
            if (operation.equals("CREATE")) {
                if (technicianRepository.insert(createTechnician())) {

                    // The launching intent is reused as the result carrier. The row that
                    // findLatest returns is serialized to JSON under "teknisi" so the caller can
                    // use the new technician.
                    Intent intent = getIntent();
                    intent.putExtra("teknisi", new Gson().toJson(technicianRepository.findLatest()));
                    setResult(RESULT_OK, intent);
                    finish();
                }

            } else {
                Technician technician = createTechnician();
                // createTechnician builds an object without an id, so the loaded id is copied in
                // to make update target the existing row.
                technician.setId(technicianId);
                if (technicianRepository.update(technician)) {
                    setResult(RESULT_OK);
                    finish();
                }
            }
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
        // Runs before setContentView so the layout is inflated with strings in the stored
        // language.
        applyLocale();
        setContentView(R.layout.teknisi_add);

        etNama = (TextInputEditText) findViewById(R.id.etNama);
        etKeterangan = (TextInputEditText) findViewById(R.id.etKeterangan);

        btSave = (MaterialButton) findViewById(R.id.btnSave);
        btStat = (MaterialButton) findViewById(R.id.btnStat);

        llStat = (LinearLayout) findViewById(R.id.llStat);

        setTitle(getString(R.string.staff2));
        technicianRepository = new TechnicianDao(this);

        operation = getIntent().getStringExtra("operasi");
        // In create mode there is nothing to load, and the status section is hidden; otherwise the
        // stored name and note fill the fields.
        if (operation.equals("CREATE")) {
            llStat.setVisibility(View.GONE);
        }else{
            technicianId = getIntent().getStringExtra("id_teknisi");
            Technician technician = technicianRepository.findById(technicianId);
            etNama.setText(technician.getName());
            etKeterangan.setText(technician.getNote());
        }

        btSave.setOnClickListener(v -> {
            onSaveClicked(v);
        });

    }


    @Override
    @SuppressLint("RestrictedApi")
    public boolean onCreateOptionsMenu(Menu menu) {
        // The delete entry from menu_edit is added only when an id was loaded, so create mode
        // shows only the up arrow.
        if (!NumberUtils.isEmpty(technicianId)){
            getMenuInflater().inflate(R.menu.menu_edit, menu);
            menu.findItem(R.id.action_delete).setVisible(true);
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
     * Builds a Technician from the current field text with no id set; the update path assigns the
     * id afterwards.
     */
    public Technician createTechnician(){
        Technician technician = new Technician();
        technician.setName(etNama.getText().toString());
        technician.setNote(etKeterangan.getText().toString());
        return technician;
    }

    /**
     * Only the name is required and the note may be empty. For example, an empty name puts the
     * fill_this_field error on etNama and returns false, which blocks the save.
     */
    public boolean validateInput(){
        if (NumberUtils.isEmpty(etNama.getText().toString())){
            etNama.setError(getString(R.string.fill_this_field));
        }else{
            return true;
        }

        return false;
    }

}
