/*
 * Activity screen for entering, editing or viewing one cash-flow entry, split between a kas
 * balance and a nonKas balance. onCreate reads the "operasi" extra (PLUS, MINUS or UPDATE) and
 * loads the current balances from CashFlowDao. For UPDATE it also loads the stored entry. It then
 * calls updateTotals and bindListeners. updateTotals recomputes the preview of the selected
 * balance after each amount edit or radio click, using the kas, nonKas, operasi and cashFlow
 * fields that onCreate prepared. Saving goes through a confirmation dialog into saveCashFlow,
 * which inserts or updates the entry and closes the screen; a menu action can delete an existing
 * entry instead.
 */
package com.galdanix.griyopos.view;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.google.android.material.textfield.TextInputEditText;
import com.galdanix.griyopos.R;
import com.galdanix.griyopos.model.CashFlow;

import app.dao.CashFlowDao;
import app.prefs.AppPreferences;
import app.util.CurrencyTextWatcher;
import app.util.LocaleFormatter;
import app.util.NumberUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class VAdCshFlw extends AppCompatActivity {

    TextInputEditText         etKeterangan, etNominal;
    TextView                  tvNote, tvDate, tvKas, tvNonKas, tvNoticeOut;
    Button                    btnSave, btnTime, btnTgl;
    RadioButton               rdKas, rdNonKas;
    Intent                    intent;
    CashFlowDao             cashFlowAccess;
    /**
     * date holds the entry day as a yyyy-MM-dd string, the pattern setTodayDate and the date
     * picker write. operasi is compared with "PLUS", "MINUS" and "UPDATE" throughout, so the
     * launching intent must supply it.
     */
    String                    date = "", operasi;
    /**
     * Both stay 0 until the time picker sets them; saveCashFlow reads 0 and 0 as no time chosen.
     */
    int                       hour = 0, minute = 0;
    /**
     * Balances read in onCreate. In UPDATE mode, the side the entry was recorded on has that
     * entry's amount taken back out, so updateTotals can re-apply the edited amount.
     */
    double kas, nonKas;
    /**
     * Null for new entries. It is loaded from the store in UPDATE mode, or created by saveCashFlow
     * on first save, which is how saveCashFlow tells an insert from an update.
     */
    CashFlow               cashFlow;
    LocaleFormatter formatter;

    /**
     * Amount text after cleanNumberString, refreshed by updateTotals and confirmSave; saveCashFlow
     * stores it as the cash or non-cash amount.
     */
    private String amountString = "0";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cashflow_add);

        tvNote = (TextView) this.findViewById(R.id.tvNote);
        etKeterangan = (TextInputEditText) this.findViewById(R.id.etKeterangan);
        etNominal = (TextInputEditText) this.findViewById(R.id.etNominal);
        tvDate = (TextView) this.findViewById(R.id.tvDate);
        tvKas = (TextView) this.findViewById(R.id.tvKas);
        tvNonKas = (TextView) this.findViewById(R.id.tvNonKas);
        tvNoticeOut = (TextView) this.findViewById(R.id.tvNoticeOut);
        btnSave = (Button) this.findViewById(R.id.btnSave);
        btnTime = (Button) this.findViewById(R.id.btnTime);
        btnTgl = (Button) this.findViewById(R.id.btnTgl);
        rdKas = (RadioButton) findViewById(R.id.rdCash);
        rdNonKas = (RadioButton) findViewById(R.id.rdNonCash);

        formatter = new LocaleFormatter(getApplicationContext());

        cashFlowAccess = new CashFlowDao(getApplicationContext());

        // The "tgl" extra fills the date views first. PLUS and MINUS replace it with today and
        // UPDATE replaces it with the entry's own date, so it only remains for other operasi
        // values.
        intent = getIntent();
        operasi = intent.getStringExtra("operasi");
        date = intent.getStringExtra("tgl");
        tvDate.setText(formatter.parseLocalDate(date));
        btnTgl.setText(formatter.parseLocalDate(date));
        tvDate.setVisibility(View.GONE);
        if (date == null || date.equals("")) {
            btnTgl.setVisibility(View.VISIBLE);
            tvDate.setVisibility(View.GONE);
        }

        // Registered before the totals watcher in bindListeners, and TextView calls its watchers
        // in the order added, so this currency formatting sees each edit first.
        final CurrencyTextWatcher watcher = new CurrencyTextWatcher(getApplicationContext(), etNominal, 2);
        etNominal.addTextChangedListener(watcher);

        kas = NumberUtils.parseDoubleSafe(cashFlowAccess.getKasBalance());
        nonKas = NumberUtils.parseDoubleSafe(cashFlowAccess.getNonKasBalance());

        if (operasi.equals("PLUS")) {
            setTitle(getString(R.string.money_in));
            etKeterangan.setText(R.string.money_in);
            etNominal.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.font_black_primary));
            setTodayDate();
        } else if (operasi.equals("MINUS")) {
            setTitle(getString(R.string.money_out));
            etKeterangan.setText(R.string.money_out);
            etNominal.setTextColor(ContextCompat.getColor(getApplicationContext(),R.color.colorAccent));
            setTodayDate();
        } else if (operasi.equals("UPDATE")) {
            // The "id_cash_flow" extra selects the stored entry to edit; its date, note and in/out
            // direction then drive the title, the amount colour and the date button.
            String cashFlowId = intent.getStringExtra("id_cash_flow");
            cashFlow = cashFlowAccess.getCashFlow(cashFlowId);
            date = cashFlow.getCDate();
            etKeterangan.setText(cashFlow.getNote());
            tvDate.setText(formatter.parseLocalDate(date));
            if (cashFlow.getInOut().equals("in")) {
                setTitle(getString(R.string.money_in));
            } else {
                setTitle(getString(R.string.money_out));
                etNominal.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.colorAccent));
            }

            // Each formatted amount is compared with "0" to find the side the entry was booked on:
            // a non-"0" cash amount selects the cash radio, and anything else selects the non-cash
            // one.
            String _kas = formatter.formatNumberString(cashFlow.getTunai());
            String _nonKas = formatter.formatNumberString(cashFlow.getNonTunai());

            // The balance shown excludes this entry's own amount, so it can be re-applied below
            if (!_kas.equals("0")) {
                etNominal.setText(_kas);
                rdKas.setChecked(true);
                // Worked case: kas of 100,000 that already contains an "in" entry of 30,000 drops
                // to 70,000 here. updateTotals then adds the unchanged 30,000 back and shows
                // 100,000 until the amount is edited. An "out" entry is added back instead.
                kas = cashFlow.getInOut().equals("in") ? kas - NumberUtils.parseDoubleSafe(_kas)

                        : kas + NumberUtils.parseDoubleSafe(_kas);
            } else {
                etNominal.setText(_nonKas);
                rdNonKas.setChecked(true);
                nonKas = cashFlow.getInOut().equals("in") ? nonKas - NumberUtils.parseDoubleSafe(_nonKas)
                        : nonKas + NumberUtils.parseDoubleSafe(_nonKas);
            }


            btnTgl.setText(formatter.parseLocalDate(date));

            // Entries flagged as deleted open read-only: the note is shown, the save, time and
            // date buttons are hidden, and both text fields are disabled.
            if (cashFlow.getIsDelete().equals("1")) {

                tvNote.setVisibility(View.VISIBLE);
                btnSave.setVisibility(View.GONE);
                btnTime.setVisibility(View.GONE);
                btnTgl.setVisibility(View.GONE);
                etNominal.setEnabled(false);
                etKeterangan.setEnabled(false);
            }

        }
        // Needed here because the totals watcher is only attached in bindListeners, so the amount
        // set above would otherwise not reach the balance preview.
        updateTotals();
        bindListeners();
    }

    /**
     * Recomputes the balance preview. Both balances are written first, then the checked side's
     * view is overwritten with that balance adjusted by the typed amount. Example: kas 50,000,
     * operasi MINUS and amount 80,000 give -30,000, shown as "- " followed by the formatted
     * 30,000. In UPDATE mode the direction comes from the stored entry instead of operasi.
     */
    private void updateTotals() {
        amountString = formatter.cleanNumberString(etNominal.getText().toString());
        double nominal;
        // Empty or blank amount text counts as zero rather than being parsed.
        if (etNominal.getText() == null || etNominal.getText().toString().trim().equals("")) {
            nominal = 0;
        } else {
            nominal = NumberUtils.parseDoubleSafe(amountString);
        }
        double total = kas;
        if (rdNonKas.isChecked()) {
            total = nonKas;
        }
        tvKas.setText(formatter.formatCurrency(kas));
        tvNonKas.setText(formatter.formatCurrency(nonKas));
        if (operasi.equals("PLUS")) {
            total += nominal;
        } else if (operasi.equals("MINUS")) {
            total -= nominal;
        } else if (cashFlow != null) {
            total = cashFlow.getInOut().equals("in") ? total
                    + nominal : total - nominal;
        }
        String output = formatter.formatCurrency(total);
        // A negative total is formatted from its absolute value with a leading "- ", so
        // formatCurrency only ever receives a non-negative number.
        if (total < 0) {
            output = "- "+ formatter.formatCurrency(total * -1);
        }
        TextView view = rdKas.isChecked() ? tvKas : tvNonKas;
        view.setText(output);
    }

    /**
     * Wires the amount field, buttons and radios; it runs at the end of onCreate, after the fields
     * these handlers read have been set.
     */
    private void bindListeners() {
        etNominal.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable s) {
                updateTotals();
            }
        });

        btnTime.setOnClickListener(view -> showTimePicker(view));
        btnTgl.setOnClickListener(view -> showDatePicker(view));
        btnSave.setOnClickListener(view -> confirmSave(view));
        rdKas.setOnClickListener(view -> onCashRadioClicked(view));
        rdNonKas.setOnClickListener(view -> onNonCashRadioClicked(view));
    }

    /**
     * Checks the date, then the note, then the amount, and stops at the first empty one. A missing
     * date shows a toast, while the text fields get an inline error. The date is compared with
     * equals, so it must be non-null here.
     */
    public boolean validateInput() {
        if (date.equals("")) {

            Toast.makeText(getApplicationContext(), getString(R.string.fill_the_date), Toast.LENGTH_SHORT).show();

            return false;
        } else if (NumberUtils.isEmpty(etKeterangan.getText().toString())) {
            etKeterangan.setError(getString(R.string.fill_this_field));
            return false;
        } else if (NumberUtils.isEmpty(etNominal.getText().toString())) {
            etNominal.setError(getString(R.string.fill_this_field));
            return false;
        }
        return true;
    }

    private void confirmSave(View view) {
        // Refreshes amountString from the field so the dialog's OK handler stores the amount shown
        // when save was pressed.
        amountString = formatter.cleanNumberString(etNominal.getText().toString());
        if (!validateInput()) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setNegativeButton(android.R.string.cancel, null);
        builder.setMessage(getString(R.string.data_will_be_saved));
        builder.setPositiveButton(android.R.string.ok, (dialog, which) -> saveCashFlow(dialog, which));
        builder.show();
    }

    /**
     * Switching between cash and non-cash moves the preview to the other balance, so the totals
     * are recomputed.
     */
    private void onCashRadioClicked(View view) {
        updateTotals();
    }

    private void onNonCashRadioClicked(View view) {
        updateTotals();
    }

    /**
     * Sets date to today in yyyy-MM-dd, using US-locale digits, and shows it localised on the date
     * button; the time of day is not part of the string.
     */
    private void setTodayDate() {
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        int y = Calendar.getInstance().get(Calendar.YEAR);
        int m = Calendar.getInstance().get(Calendar.MONTH);
        int d = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
        Calendar calendar = Calendar.getInstance();
        calendar.set(y, m, d);
        date = df.format(calendar.getTime());
        btnTgl.setText(formatter.parseLocalDate(date));
    }

    /**
     * On confirmation, deletes the loaded entry by its id, asks a fresh CashFlowDao to refresh
     * totals, returns RESULT_OK and closes. It is only reachable through the delete menu item,
     * which needs a loaded cashFlow to be visible.
     */
    private void confirmDelete() {
        String message = getResources().getString(R.string.are_you_sure_delete);
        new AlertDialog.Builder(this)
                .setMessage(message)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }

                })
                .setPositiveButton(android.R.string.yes,
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                cashFlowAccess.deleteById(cashFlow.getCashFlowId());
                                new CashFlowDao(getApplicationContext()).refreshTotals();
                                setResult(RESULT_OK);
                                finish();
                            }

                        }).show();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_setting_etc, menu);
        MenuItem delete = (MenuItem) menu.findItem(R.id.action_delete);
        delete.setVisible(true);
        MenuItem settings = (MenuItem) menu.findItem(R.id.action_setting);
        settings.setVisible(false);

        // Delete is offered only for an existing entry that is not already flagged as deleted.
        if (cashFlow == null || cashFlow.getIsDelete().equals("1")) {
            delete.setVisible(false);
        }

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int i = item.getItemId();
        if (i == R.id.action_delete) {
            confirmDelete();
        } else if (i == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Builds or updates the entry from the form: a new entry takes its direction from operasi,
     * while an existing one keeps its own. The amount goes to the side of the checked radio and
     * the other side is stored as "0". The screen closes after the store call without setting a
     * result.
     */
    private void saveCashFlow(DialogInterface dialog, int which) {
        int isUpdate;
        if (cashFlow == null) {
            cashFlow = new CashFlow();
            isUpdate = 0;
            if (operasi.equals("PLUS")) {
                cashFlow.setInOut("in");
            } else if (operasi.equals("MINUS")) {
                cashFlow.setInOut("out");
            }
        } else {
            isUpdate = 1;
        }
        cashFlow.setNote(etKeterangan.getText().toString());
        cashFlow.setTunai(rdKas.isChecked()
                ? amountString : "0");
        cashFlow.setNonTunai(rdKas.isChecked()
                ? "0" : amountString);
        int hour = this.hour;
        int minute = this.minute;
        // No time picked: use the current time
        if (hour == 0 && minute == 0) {
            Calendar calendar = Calendar.getInstance();
            hour = calendar.get(Calendar.HOUR_OF_DAY);
            minute = calendar.get(Calendar.MINUTE);
        }
        // parseDateTime combines the yyyy-MM-dd day with the hour and minute. lastUpdate stores
        // that moment in whole seconds, so 12,345,678 ms becomes "12345", while cDate keeps only
        // the day string.
        Date dateTime = formatter.parseDateTime(date, hour, minute);
        cashFlow.setCDate(date);
        if (isUpdate != 0) {
            cashFlow.setLastUpdate(String.valueOf(dateTime.getTime() / 1000));
            cashFlowAccess.updateCashFlow(cashFlow);
        }
        else {
            cashFlow.setLastUpdate(String.valueOf(dateTime.getTime() / 1000));
            cashFlowAccess.insertCashFlow(cashFlow);
        }
        finish();
    }

    /**
     * Opens a 24-hour time picker that starts at the current time. The chosen hour and minute go
     * into the fields read by saveCashFlow and onto the button as hour:minute without padding,
     * e.g. "9:5".
     */
    private void showTimePicker(View view) {
        Calendar cal = Calendar.getInstance();
        int hour = cal.get(Calendar.HOUR_OF_DAY);
        int minute = cal.get(Calendar.MINUTE);
        TimePickerDialog mTimePicker;
        mTimePicker = new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker timePicker, int selectedHour,
                                  int selectedMinute) {
                VAdCshFlw.this.hour = selectedHour;
                VAdCshFlw.this.minute = selectedMinute;
                btnTime.setText(selectedHour + ":" + selectedMinute);
            }
        }, hour, minute, true);
        mTimePicker.setTitle(R.string.time);
        mTimePicker.show();
    }

    /**
     * Opens a date picker on today; the chosen day becomes the new yyyy-MM-dd date and is shown
     * localised on the date button.
     */
    private void showDatePicker(View v) {
        final SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd", Locale.US);

        int y = Calendar.getInstance().get(Calendar.YEAR);
        int m = Calendar.getInstance().get(Calendar.MONTH);
        int d = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);


        DatePickerDialog mDatePicker = new DatePickerDialog(VAdCshFlw.this, new DatePickerDialog.OnDateSetListener() {
            public void onDateSet(DatePicker datepicker, int selectedYear, int selectedMonth, int selectedDay) {
                Calendar calendar = Calendar.getInstance();
                calendar.set(selectedYear, selectedMonth, selectedDay);
                date = df.format(calendar.getTime());
                btnTgl.setText(formatter.parseLocalDate(date));
            }
        }, y, m, d);
        mDatePicker.show();
    }

    /**
     * Loads a banner through the application object into banner_frame only when neither
     * canAccessAd nor isPremium is true; otherwise it hides the banner frame found inside the
     * given view. Any exception in either branch is caught and ignored.
     */
    public void runAdmobBanner(View view) {
        if (!AppPreferences.getInstance(getApplicationContext()).canAccessAd() && !AppPreferences.getInstance(getApplicationContext()).isPremium()) {
            try {
                final FrameLayout adFrameLayout = (FrameLayout) findViewById(R.id.banner_frame);
                final LinearLayout layoutBg = (LinearLayout) view.findViewById(R.id.llFrameBg);
                ((App) getApplication()).loadBanner(adFrameLayout, layoutBg);
            } catch (Exception e) {
                //No action
            }
        } else {
            try {
                final FrameLayout adFrameLayout = (FrameLayout) view.findViewById(R.id.banner_frame);
                adFrameLayout.setVisibility(View.GONE);
            } catch (Exception e) {
                //No action
            }
        }
    }
}
