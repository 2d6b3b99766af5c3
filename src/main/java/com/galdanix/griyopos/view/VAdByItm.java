/*
 * Lets the user create or edit one expense item. The "operasi" intent extra sets the mode:
 * "UPDATE" loads the row named by "id_obj" and adds a delete menu, while "CREATE" inserts a new
 * row and returns it as JSON under "biaya_item". Saving checks only that the name is filled in.
 * Each successful save or delete sets RESULT_OK and finishes; a failed insert or update returns
 * and leaves the form open.
 */
package com.galdanix.griyopos.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.textfield.TextInputEditText;
import com.google.gson.Gson;
import com.galdanix.griyopos.R;
import com.galdanix.griyopos.model.ExpenseItem;

import app.dao.ExpenseItemTable;
import app.util.NumberUtils;

public class VAdByItm extends AppCompatActivity {
    TextInputEditText nameInput, unitInput;
    Button saveButton;
    ExpenseItemTable itemRepository;
    /**
     * Set only by loadItem, so it is non-empty only in UPDATE mode, where update and delete use
     * it.
     */
    String itemId = "";
    /**
     * The caller must supply "operasi"; onCreate calls equals on it directly.
     */
    String operation = "";

    public ExpenseItem buildItemFromForm() {
        ExpenseItem item = new ExpenseItem();
        item.setName(nameInput.getText().toString());
        item.setUnit(unitInput.getText().toString());
        return item;
    }

    /**
     * Modes other than CREATE and UPDATE return without finishing, as does a failed validation or
     * a failed insert or update. No error is shown in these cases.
     */
    private void saveItem() {
        int activityCode;
        boolean valid = validateForm();
        if (valid) {
            if (operation.equals("CREATE")) {
                if (!itemRepository.insert(buildItemFromForm())) {
                    return;
                }
                // The launching intent is reused as the result data, so the caller gets back its
                // own extras plus the new item.
                Intent data = getIntent();
                // getLast() is assumed to return the row just inserted. It is passed through
                // Gson and returned to the caller under "biaya_item".
                String x = new Gson().toJson(itemRepository.getLast());
                data.putExtra("biaya_item", x);
                activityCode = Activity.RESULT_OK;
                setResult(activityCode, data);
            } else if (operation.equals("UPDATE")) {
                ExpenseItem item = buildItemFromForm();
                item.setId(itemId);
                if (!itemRepository.update(item)) {
                    return;
                }
                activityCode = Activity.RESULT_OK;
                setResult(activityCode);
            } else {
                return;
            }
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int layout = R.layout.biaya_item_add;
        setContentView(layout);

        int txtName = R.id.etNama;
        int txtUnit = R.id.etSatuan;
        int btnSave = R.id.btnSave;
        String appTitle = getString(R.string.item_expense);

        nameInput = findViewById(txtName);
        unitInput = findViewById(txtUnit);
        saveButton = findViewById(btnSave);
        setTitle(appTitle);

        itemRepository = new ExpenseItemTable(getApplicationContext());

        operation = getIntent().getStringExtra("operasi");
        // Only UPDATE mode preloads the form; in CREATE mode the fields start empty.
        if (operation.equals("UPDATE")) {
            loadItem();
        }

        saveButton.setOnClickListener(this::onSaveClick);
    }

    @Override
    @SuppressLint("RestrictedApi")
    public boolean onCreateOptionsMenu(Menu menu) {
        // The delete action is shown only when editing an existing item.
        if (operation.equals("UPDATE")) {
            int layout = R.menu.menu_edit;
            getMenuInflater().inflate(layout, menu);
        }
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int editMenu = R.id.action_delete;
        int selectedId = item.getItemId();
        if (selectedId == android.R.id.home) {
            onBackPressed();
        } else if (selectedId == editMenu) {
            confirmDelete();
        }
        // Home and delete are handled above, and every item is still passed on to the superclass.
        return super.onOptionsItemSelected(item);
    }

    private void onSaveClick(View v) {
        saveItem();
    }

    private void loadItem() {
        String id = getIntent().getStringExtra("id_obj");
        itemId = id;
        ExpenseItem item = itemRepository.getById(id);
        nameInput.setText(item.getName());
        unitInput.setText(item.getUnit());
    }

    private void confirmDelete() {
        int miniPopup = android.R.drawable.ic_dialog_alert;
        int yes = android.R.string.yes;
        int no = android.R.string.no;
        String message = getResources().getString(R.string.are_you_sure_delete);
        new AlertDialog.Builder(this)
                .setMessage(message)
                .setIcon(miniPopup)
                .setNegativeButton(no, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setPositiveButton(yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // The delete result is not checked: RESULT_OK is set and the activity
                        // finishes either way.
                        itemRepository.deleteById(itemId);
                        setResult(Activity.RESULT_OK);
                        finish();
                    }
                }).show();
    }

    /**
     * Only the name must be non-empty, as judged by NumberUtils; the unit may be blank.
     */
    public boolean validateForm() {
        String item = nameInput.getText().toString();
        if (NumberUtils.isEmpty(item)) {
            nameInput.setError(getString(R.string.fill_this_field));
            return false;
        }
        return true;
    }
}
