/*
 * Edits one supplier through a form of name, address, phone and note. onCreate reads "operasi";
 * any value other than "CREATE" loads the supplier named by "id_pemasok" and fills in the fields.
 * The save button validates the name, builds a Supplier from the form, and then inserts or updates
 * it. A create returns the newest supplier to the caller as JSON under "pemasok". supplierId links
 * loading, update and delete, and whether it is empty decides if the delete menu is shown.
 */
package com.galdanix.griyopos.view;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;
import com.google.gson.Gson;
import com.galdanix.griyopos.R;
import com.galdanix.griyopos.model.Supplier;

import app.dao.SupplierDao;
import app.util.NumberUtils;

/**
 * Screen for creating, editing or deleting a supplier, chosen by the "operasi" extra. "CREATE"
 * adds a new record; any other value edits the record named by the "id_pemasok" extra.
 */
public class VAdSplr extends AppCompatActivity {

    /**
     * Stays "" in create mode, which is how onCreateOptionsMenu knows to leave the delete action
     * out.
     */
    String supplierId = "";
    String operation = "";

    SupplierDao supplierRepository;

    TextInputEditText etNama, etAlamat, etNoHP, etKeterangan;
    MaterialButton btSave;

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
                        // Deletes the loaded supplier and closes with RESULT_OK, so the caller
                        // reloads.
                        supplierRepository.deleteById(supplierId);
                        setResult(RESULT_OK);
                        finish();
                    }
                }).show();
    }

    /**
     * Does nothing unless the name is filled in. A failed insert or update keeps the screen open
     * with no result set.
     */
    private void onSaveClicked(View v) {
        if (validateInput()) {
            if (operation.equals("CREATE")) {
                if (supplierRepository.insertSupplier(createSupplier())) {
                    Intent intent = getIntent();
                    // findLatest is read straight after the insert, so the caller receives the
                    // supplier just created, with its id.
                    intent.putExtra("pemasok", new Gson().toJson(supplierRepository.findLatest()));
                    setResult(RESULT_OK, intent);
                    finish();
                }
            } else {
                Supplier supplier = createSupplier();
                // The loaded id is copied onto the new object so that the update targets the
                // existing record and not a new one.
                supplier.setIdSupplier(supplierId);
                if (supplierRepository.updateSupplier(supplier)) {
                    setResult(RESULT_OK);
                    finish();
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pemasok_add);

        etNama = (TextInputEditText) findViewById(R.id.etNama);
        etAlamat = (TextInputEditText) findViewById(R.id.etAlamat);
        etNoHP = (TextInputEditText) findViewById(R.id.etNoHP);
        etKeterangan = (TextInputEditText) findViewById(R.id.etKeterangan);
        btSave = (MaterialButton) findViewById(R.id.btnSave);

        setTitle(getString(R.string.supplier));
        supplierRepository = new SupplierDao(this);

        // The extra must be present, because equals is called on it directly.
        operation = getIntent().getStringExtra("operasi");
        if (!operation.equals("CREATE")) {
            supplierId = getIntent().getStringExtra("id_pemasok");
            // The form is filled from the stored record, so saving unchanged fields keeps their
            // values.
            Supplier supplier = supplierRepository.findById(supplierId);
            etNama.setText(supplier.getName());
            etAlamat.setText(supplier.getAddress());
            etNoHP.setText(supplier.getPhone());
            etKeterangan.setText(supplier.getDescription());
        }

        btSave.setOnClickListener(v -> onSaveClicked(v));
    }

    @Override
    @SuppressLint("RestrictedApi")
    public boolean onCreateOptionsMenu(Menu menu) {
        // Keyed on a loaded supplier id rather than on the operation, so the delete action only
        // shows when there is a record to delete.
        if (!NumberUtils.isEmpty(supplierId)) {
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
     * The text fields are copied exactly as typed; only the name is checked, by validateInput.
     */
    public Supplier createSupplier() {
        Supplier supplier = new Supplier();
        supplier.setName(etNama.getText().toString());
        supplier.setAddress(etAlamat.getText().toString());
        supplier.setPhone(etNoHP.getText().toString());
        supplier.setDescription(etKeterangan.getText().toString());
        return supplier;
    }

    /**
     * Only the name is required. The error is shown on the field itself, and the method returns
     * false to stop the save.
     */
    public boolean validateInput() {
        if (NumberUtils.isEmpty(etNama.getText().toString())) {
            etNama.setError(getString(R.string.fill_this_field));
            return false;
        }
        return true;
    }
}
