/*
 * Creates or edits one payment type; the "operasi" extra selects "CREATE" or "UPDATE". In update
 * mode onCreate loads the record named by "id_obj" before building the group radio buttons, so the
 * stored group can start checked. save validates the name, builds the type from the form, and
 * inserts or updates it; only a successful write sets RESULT_OK and finishes. In update mode the
 * options menu adds a delete action, which runs deleteType only after a confirmation dialog.
 */
package com.galdanix.griyopos.view;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.galdanix.griyopos.R;
import com.galdanix.griyopos.model.PaymentGroup;
import com.galdanix.griyopos.model.PaymentType;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import app.dao.GroupBayarDao;
import app.dao.PaymentTypeDao;
import app.util.NumberUtils;

public class VAdJnsByr extends AppCompatActivity {
    String idObject = "";
    /**
     * Holds the "operasi" extra; onCreate and the menu call equals on it, so the extra must be
     * present.
     */
    String operation = "";
    EditText nameField;
    RadioGroup typeGroup;
    Button saveButton;
    PaymentTypeDao paymentTypeRepository;
    /**
     * Set only by loadData in update mode; it stays null for CREATE, so no group starts checked.
     */
    PaymentType currentType;

    /**
     * Adds one radio button per payment group from listAll, labelled with its name and tagged with
     * its id, and checks the one whose id equals type's group id.
     */
    private void loadTypes(PaymentType type) {
        List types = new ArrayList();
        GroupBayarDao typeRepo = new GroupBayarDao(this.getApplicationContext());
        types.addAll(typeRepo.listAll());
        RadioButton[] buttons = new RadioButton[types.size()];
        int idx = 0;

        for (Iterator iterator = types.iterator(); iterator.hasNext(); ++idx) {
            PaymentGroup tp = (PaymentGroup) iterator.next();
            buttons[idx] = new RadioButton(this);
            buttons[idx].setText(tp.getName());
            buttons[idx].setTag(tp.getId());
            this.typeGroup.addView(buttons[idx]);
            if (type != null && type.getGroupId().contentEquals(tp.getId())) {
                buttons[idx].setChecked(true);
            }
        }

    }

    private void confirmDelete() {
        String msg = this.getResources().getString(R.string.are_you_sure_delete);
        new AlertDialog.Builder(this).setMessage(msg).setIcon(android.R.drawable.ic_dialog_alert).setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).setPositiveButton(android.R.string.yes, (dialog, which) -> this.deleteType(dialog, which)).show();
    }

    /**
     * Deletes the current id, then calls resetDeleteFlags, then returns RESULT_OK and closes the
     * screen.
     */
    private void deleteType(DialogInterface dialog, int which) {
        this.paymentTypeRepository.deleteById(this.idObject);
        this.paymentTypeRepository.resetDeleteFlags();
        this.setResult(RESULT_OK);
        this.finish();
    }

    private void onSaveClick(View v) {
        this.save();
    }

    private void loadData() {
        this.idObject = this.getIntent().getStringExtra("id_obj");
        this.currentType = this.paymentTypeRepository.findById(this.idObject);
        this.nameField.setText(this.currentType.getName());
    }

    /**
     * An operation other than CREATE or UPDATE, or a failed DAO write, returns without finishing,
     * so the form stays open.
     */
    private void save() {
        if (this.validateName()) {
            PaymentType paymentType;
            if (this.operation.equals("CREATE")) {
                paymentType = this.buildPaymentType();
                if (!this.paymentTypeRepository.insert(paymentType)) {
                    return;
                }
            } else {
                if (!this.operation.equals("UPDATE")) {
                    return;
                }

                paymentType = this.buildPaymentType();
                // The update takes its id from the intent, because buildPaymentType sets no id.
                paymentType.setId(this.idObject);
                if (!this.paymentTypeRepository.update(paymentType)) {
                    return;
                }
            }

            this.setResult(RESULT_OK);
            this.finish();
        }

    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.jenis_bayar_add);
        this.nameField = (EditText) this.findViewById(R.id.etNama);
        this.typeGroup = (RadioGroup) this.findViewById(R.id.rgUnit);
        this.saveButton = (Button) this.findViewById(R.id.btnSave);
        this.setTitle(this.getString(R.string.jenis_pembayaran));
        this.paymentTypeRepository = new PaymentTypeDao(this.getApplicationContext());
        this.operation = this.getIntent().getStringExtra("operasi");
        if (this.operation.equals("UPDATE")) {
            this.loadData();
        }

        this.loadTypes(this.currentType);
        this.saveButton.setOnClickListener(view -> this.onSaveClick(view));
    }

    @SuppressLint({"RestrictedApi"})
    public boolean onCreateOptionsMenu(Menu menu) {
        if (this.operation.equals("UPDATE")) {
            this.getMenuInflater().inflate(R.menu.menu_edit, menu);
        }

        // The payment type with id "1" cannot be deleted
        if (this.operation.equals("UPDATE") && this.getIntent().getStringExtra("id_obj").equals("1")) {
            MenuItem item = menu.findItem(R.id.action_delete);
            item.setVisible(false);
        }

        this.getSupportActionBar().setDisplayShowHomeEnabled(true);
        this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        return true;
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == android.R.id.home) {
            this.onBackPressed();
        } else if (itemId == R.id.action_delete) {
            this.confirmDelete();
        }

        // Both handled items still fall through to the superclass handler.
        return super.onOptionsItemSelected(item);
    }

    /**
     * A group id is set only if a radio button is checked; otherwise getCheckedRadioButtonId gives
     * -1, findViewById returns null, and the group stays unset.
     */
    public PaymentType buildPaymentType() {
        PaymentType type = new PaymentType();
        type.setName(this.nameField.getText().toString());
        RadioButton selectedRadio = (RadioButton) this.findViewById(this.typeGroup.getCheckedRadioButtonId());
        if (selectedRadio != null) {
            type.setGroupId(selectedRadio.getTag().toString());
        }

        return type;
    }

    public boolean validateName() {
        if (NumberUtils.isEmpty(this.nameField.getText().toString())) {
            this.nameField.setError(this.getString(R.string.fill_this_field));
            return false;
        } else {
            return true;
        }
    }
}
