/*
 * Lets an admin user view and change the app's transaction settings, each stored through
 * SettingDao as the string "1" for on and an empty string for off. onCreate localises resources,
 * binds every widget, wires click listeners, restricts some controls for accounts without full
 * access, and then calls loadSettings to copy the stored values into switches, radios, checkboxes
 * and text fields. Switch clicks only show or hide dependent sections. Most values are written
 * back only by saveSettings, which runs from the back button, the up arrow or the done action and
 * then closes the screen. The default queue status, the next queue number and the table count are
 * the exceptions: their handlers write to SettingDao as soon as they are chosen.
 */
package com.galdanix.griyopos.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.SQLException;
import android.os.Bundle;
import android.text.InputType;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.checkbox.MaterialCheckBox;
import com.google.android.material.switchmaterial.SwitchMaterial;
import com.google.android.material.textfield.TextInputLayout;
import com.galdanix.griyopos.R;

import java.util.Locale;

import dao.SettingDao;
import app.prefs.AppPreferences;
import app.prefs.SecurePrefs;
import app.util.AesCipher;
import app.util.KeyboardUtils;
import app.util.NumberUtils;

/**
 * Widgets are kept as fields so that loadSettings, the toggle handlers and saveSettings all read
 * and write the same instances. Every one of them is assigned in onCreate, so no method below may
 * run before that binding.
 */
public class VStgTrx extends AppCompatActivity {

    SwitchMaterial progressSwitch, externalBarcodeSwitch, quickAddSwitch, queueSwitch, queueDailyResetSwitch, stockSwitch, gridSwitch, deliverySwitch, stockMergeSwitch;
    SwitchMaterial tableSwitch, optionsSwitch, pointSwitch, adminFeeSwitch;
    SwitchMaterial addItemSwitch, backHomeSwitch, warnBackHomeSwitch, technicianSwitch, freeInputSwitch, deadlineSwitch, showProfitSwitch, showExpiredSwitch, showSupplierSwitch, showImageSwitch, showNumberSwitch;
    LinearLayout progressLayout, deliveryLayout, optionsLayout, pointLayout, adminFeeLayout, adminFeePercentLayout, tableLayout, gridLayout, stockLayout, queueLayout;
    ImageView queueIconWaiting, queueIconProcessing, queueIconDone, queueIconPickedUp;
    RadioGroup gridGroup, deliveryGroup;
    RadioButton taxDiscountRadio, noneRadio, option1Radio, option2Radio, gridRadio2, gridRadio3, gridRadio4, gridRadio5;
    TextView tableNameText, customWordsText, queueNumberText;
    MaterialCheckBox waitingCheck, processingCheck, doneCheck, pickedUpCheck;
    CheckBox adminFeeFixCheck;
    EditText adminFeeInput1, adminFeeInput2, adminFeeInput3, adminFeeFixInput, pointAmountInput;
    /**
     * Created in onCreate before any listener is attached and before loadSettings runs. Every
     * transaction setting on this screen is read and written through it as a string flag or raw
     * text.
     */
    SettingDao settingsStore;
    Button resetQueueButton;
    /**
     * Built in onCreate from two values held in SecurePrefs. It is used only by the check at the
     * top of saveSettings.
     */
    public AesCipher cipher;
    /**
     * Set to true in onCreate only when the account can access all features. When it stays false,
     * saveSettings skips the encrypted-token comparison entirely.
     */
    private boolean licenseChecked = false;

    /**
     * Must run after onCreate has bound every view and created settingsStore. Each getter result
     * has equals, contentEquals or contains called on it, so the getters must return non-null
     * strings. Flags are compared with "1", so any other value, including an empty string, leaves
     * a control unchecked or at its layout default. Visibility of dependent sections is set here
     * directly, because setChecked does not fire the OnClickListener toggle handlers.
     */
    private void loadSettings() {
        // When progress tracking is on, the status checkbox and default-status section is
        // revealed. When it is off, the section is hidden and the switch keeps the state the
        // layout gives it.
        if (settingsStore.getTrxUseProgress().equals("1")) {
            progressSwitch.setChecked(true);
            progressLayout.setVisibility(View.VISIBLE);
        } else {
            progressLayout.setVisibility(View.GONE);
        }

        if (settingsStore.getTrxUseQuickAdd().equals("1")) {
            quickAddSwitch.setChecked(true);
        }

        if (settingsStore.getTrxUseQueue().equals("1")) {
            queueSwitch.setChecked(true);
        }

        // Shows the stored next queue number as plain text. Only the reset button's dialog changes
        // this value.
        queueNumberText.setText(settingsStore.getTrxNextQueue());

        if (settingsStore.getItemUseStockGabung().equals("1")) {
            stockMergeSwitch.setChecked(true);
        }

        if (settingsStore.getTrxUseAddItem().equals("1")) {
            addItemSwitch.setChecked(true);
        }

        if (settingsStore.getTrxUseFreeInput().equals("1")) {
            freeInputSwitch.setChecked(true);
        }

        if (settingsStore.getTrxUseDeadline().equals("1")) {
            deadlineSwitch.setChecked(true);
        }

        if (settingsStore.getTrxUseDeadline().equals("1")) {
            deadlineSwitch.setChecked(true);
        }

        if (settingsStore.getPayBackHome().equals("1")) {
            backHomeSwitch.setChecked(true);
        }

        if (settingsStore.getTrxWarnBackHome().equals("1")) {
            warnBackHomeSwitch.setChecked(true);
        }

        // From here on, several blocks set the switch in both branches together with its section's
        // visibility, so the section always matches the stored flag.
        if (settingsStore.getTrxUseGrid().equals("1")) {
            gridSwitch.setChecked(true);
            gridLayout.setVisibility(View.VISIBLE);
        } else {
            gridSwitch.setChecked(false);
            gridLayout.setVisibility(View.GONE);
        }

        if (settingsStore.getTrxUseDelivery().equals("1")) {
            deliverySwitch.setChecked(true);
            deliveryLayout.setVisibility(View.VISIBLE);
        } else {
            deliverySwitch.setChecked(false);
            deliveryLayout.setVisibility(View.GONE);
        }

        if (settingsStore.getTrxUseOption().equals("1")) {
            optionsSwitch.setChecked(true);
            optionsLayout.setVisibility(View.VISIBLE);
        } else {
            optionsSwitch.setChecked(false);
            optionsLayout.setVisibility(View.GONE);
        }

        if (settingsStore.getTrxUsePoin().equals("1")) {
            pointSwitch.setChecked(true);
            pointLayout.setVisibility(View.VISIBLE);
        } else {
            pointSwitch.setChecked(false);
            pointLayout.setVisibility(View.GONE);
        }

        // The queue switch state set earlier is settled here in both directions, along with the
        // queue section's visibility.
        if (settingsStore.getTrxUseQueue().equals("1")) {
            queueSwitch.setChecked(true);
            queueLayout.setVisibility(View.VISIBLE);
        } else {
            queueSwitch.setChecked(false);
            queueLayout.setVisibility(View.GONE);
        }

        if (settingsStore.getTrxUseQueueReset().equals("1")) {
            queueDailyResetSwitch.setChecked(true);
        } else {
            queueDailyResetSwitch.setChecked(false);
        }

        if (settingsStore.getItemUseStock().equals("1")) {
            stockSwitch.setChecked(true);
            stockLayout.setVisibility(View.VISIBLE);
        } else {
            stockSwitch.setChecked(false);
            stockLayout.setVisibility(View.GONE);
        }

        // The fixed and percent admin fee inputs are mutually exclusive. For example, fee on with
        // the fix flag "1" shows only the fixed field and hides the three percent fields. When the
        // fee is off, only the outer section is hidden.
        if (settingsStore.getTrxUseAdminFee().equals("1")) {
            adminFeeSwitch.setChecked(true);
            adminFeeLayout.setVisibility(View.VISIBLE);

            if (settingsStore.getTrxUseAdminFeeFix().equals("1")) {
                adminFeeFixInput.setVisibility(View.VISIBLE);
                adminFeePercentLayout.setVisibility(View.GONE);
                adminFeeFixCheck.setChecked(true);
            } else {
                adminFeeFixInput.setVisibility(View.GONE);
                adminFeePercentLayout.setVisibility(View.VISIBLE);
                adminFeeFixCheck.setChecked(false);
            }
        } else {
            adminFeeSwitch.setChecked(false);
            adminFeeLayout.setVisibility(View.GONE);
        }

        // The point amount is shown exactly as stored, with no parsing or rounding.
        pointAmountInput.setText(settingsStore.getTrxPoinAmt());
        // Each fee is parsed with parseDoubleSafe and rounded to two decimal places before
        // display. The text shown can therefore differ in format from what saveSettings last
        // stored.
        adminFeeInput1.setText(NumberUtils.roundToString(NumberUtils.parseDoubleSafe(settingsStore.getTrxAdminFee1()), 2));
        adminFeeInput2.setText(NumberUtils.roundToString(NumberUtils.parseDoubleSafe(settingsStore.getTrxAdminFee2()), 2));
        adminFeeInput3.setText(NumberUtils.roundToString(NumberUtils.parseDoubleSafe(settingsStore.getTrxAdminFee3()), 2));
        adminFeeFixInput.setText(NumberUtils.roundToString(NumberUtils.parseDoubleSafe(settingsStore.getTrxAdminFeeFix()), 2));

        // Two columns are selected first as a fallback, so an empty or unknown stored value still
        // leaves one column radio checked. For example, a stored "4" then checks gridRadio4, while
        // a stored "7" keeps gridRadio2.
        gridRadio2.setChecked(true);

        switch (settingsStore.getTrxGridCol()) {
            case "2":
                gridRadio2.setChecked(true);
                break;
            case "3":
                gridRadio3.setChecked(true);
                break;
            case "4":
                gridRadio4.setChecked(true);
                break;
            case "5":
                gridRadio5.setChecked(true);
                break;
        }

        // Same fallback pattern: tax-and-discount is selected first, then the stored flag picks
        // tax-and-discount for "1" and none for any other value.
        taxDiscountRadio.setChecked(true);

        if (settingsStore.getTrxUseDeliveryDisc().equals("1"))
            taxDiscountRadio.setChecked(true);
        else
            noneRadio.setChecked(true);

        // contentEquals on a String argument compares characters exactly as equals does, so "1" is
        // still the only enabling value.
        if (settingsStore.getTrxUseTable().contentEquals("1")) {
            tableSwitch.setChecked(true);
            tableLayout.setVisibility(View.VISIBLE);
        } else {
            tableSwitch.setChecked(false);
            tableLayout.setVisibility(View.GONE);
        }

        // Shows the stored table count text, which showTableNameDialog writes.
        tableNameText.setText(settingsStore.getTrxMaxTable());

        if (settingsStore.getTrxShowProfit().contentEquals("1")) {
            showProfitSwitch.setChecked(true);
        }

        if (settingsStore.getTrxShowExpired().contentEquals("1")) {
            showExpiredSwitch.setChecked(true);
        }

        if (settingsStore.getTrxShowSupplier().contentEquals("1")) {
            showSupplierSwitch.setChecked(true);
        }

        if (settingsStore.getTrxShowImage().contentEquals("1")) {
            showImageSwitch.setChecked(true);
        }

        if (settingsStore.getTrxShowUrut().contentEquals("1")) {
            showNumberSwitch.setChecked(true);
        }

        if (settingsStore.getItemUseStock().contentEquals("1")) {
            stockSwitch.setChecked(true);
        }

        if (settingsStore.getTrxUseTeknisi().contentEquals("1")) {
            technicianSwitch.setChecked(true);
        }

        if (settingsStore.getTrxUseExtBarcode().contentEquals("1")) {
            externalBarcodeSwitch.setChecked(true);
        }

        // Stored progress is a string of status digits, for example "13" for waiting and done.
        // Each contains test checks one digit independently, so the order of digits in the string
        // does not matter.
        if (settingsStore.getTrxStrProgress().contains("1")) {
            waitingCheck.setChecked(true);
        } else {
            waitingCheck.setChecked(false);
        }

        if (settingsStore.getTrxStrProgress().contains("2")) {
            processingCheck.setChecked(true);
        } else {
            processingCheck.setChecked(false);
        }

        if (settingsStore.getTrxStrProgress().contains("3")) {
            doneCheck.setChecked(true);
        } else {
            doneCheck.setChecked(false);
        }

        if (settingsStore.getTrxStrProgress().contains("4")) {
            pickedUpCheck.setChecked(true);
        } else {
            pickedUpCheck.setChecked(false);
        }

        // callOnClick runs the icon's select handler, which highlights the icon and writes its
        // digit back to settingsStore. If the stored value held several digits, every matching
        // handler runs in order 1 to 4 and the last one wins. For example, "13" runs waiting, then
        // done, and leaves "3" stored with the done icon highlighted.
        if (settingsStore.getTrxDefaultProgress().contains("1"))
            queueIconWaiting.callOnClick();

        if (settingsStore.getTrxDefaultProgress().contains("2"))
            queueIconProcessing.callOnClick();

        if (settingsStore.getTrxDefaultProgress().contains("3"))
            queueIconDone.callOnClick();

        if (settingsStore.getTrxDefaultProgress().contains("4"))
            queueIconPickedUp.callOnClick();
    }

    /**
     * The View parameter is unused; it exists so the method fits View.OnClickListener as a method
     * reference. The switch has already changed state when this runs, so isChecked gives the new
     * value.
     */
    private void toggleProgressLayout(View view) {
        progressLayout.setVisibility(progressSwitch.isChecked() ? View.VISIBLE : View.GONE);
    }

    private void toggleStockLayout(View view) {
        stockLayout.setVisibility(stockSwitch.isChecked() ? View.VISIBLE : View.GONE);
    }

    /**
     * Opens VCstmWrd with an explicit intent built on the application context. No result is
     * requested back from it.
     */
    private void openCustomWords(View view) {
        startActivity(new Intent(getApplicationContext(), VCstmWrd.class));
    }

    /**
     * Marks waiting as the default status. The other three icons get the grey rounded border and
     * this one gets the circle background. The choice is saved as "1" immediately, independent of
     * saveSettings.
     */
    private void selectQueueWaiting(View view) {
        queueIconDone.setBackgroundResource(R.drawable.bg_rounded_border_grey);
        queueIconProcessing.setBackgroundResource(R.drawable.bg_rounded_border_grey);
        queueIconPickedUp.setBackgroundResource(R.drawable.bg_rounded_border_grey);
        queueIconWaiting.setBackgroundResource(R.drawable.bg_circle);
        settingsStore.setTrxDefaultProgress("1");
    }

    /**
     * Same pattern as selectQueueWaiting, highlighting processing and storing "2".
     */
    private void selectQueueProcessing(View view) {
        queueIconDone.setBackgroundResource(R.drawable.bg_rounded_border_grey);
        queueIconWaiting.setBackgroundResource(R.drawable.bg_rounded_border_grey);
        queueIconPickedUp.setBackgroundResource(R.drawable.bg_rounded_border_grey);
        queueIconProcessing.setBackgroundResource(R.drawable.bg_circle);
        settingsStore.setTrxDefaultProgress("2");
    }

    /**
     * Same pattern, highlighting done and storing "3".
     */
    private void selectQueueDone(View view) {
        queueIconWaiting.setBackgroundResource(R.drawable.bg_rounded_border_grey);
        queueIconProcessing.setBackgroundResource(R.drawable.bg_rounded_border_grey);
        queueIconPickedUp.setBackgroundResource(R.drawable.bg_rounded_border_grey);
        queueIconDone.setBackgroundResource(R.drawable.bg_circle);
        settingsStore.setTrxDefaultProgress("3");
    }

    /**
     * Same pattern, highlighting picked-up and storing "4".
     */
    private void selectQueuePickedUp(View view) {
        queueIconWaiting.setBackgroundResource(R.drawable.bg_rounded_border_grey);
        queueIconProcessing.setBackgroundResource(R.drawable.bg_rounded_border_grey);
        queueIconDone.setBackgroundResource(R.drawable.bg_rounded_border_grey);
        queueIconPickedUp.setBackgroundResource(R.drawable.bg_circle);
        settingsStore.setTrxDefaultProgress("4");
    }

    /**
     * Swaps between the single fixed-fee field and the percent section, using the same rule
     * loadSettings applies to the stored fix flag.
     */
    private void toggleAdminFeeFixInput(View view) {
        if (adminFeeFixCheck.isChecked()) {
            adminFeeFixInput.setVisibility(View.VISIBLE);
            adminFeePercentLayout.setVisibility(View.GONE);
        } else {
            adminFeeFixInput.setVisibility(View.GONE);
            adminFeePercentLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Selecting all the text means the first keystroke replaces the current number instead of
     * appending to it.
     */
    private void showKeyboardAndSelectQueue(EditText editText) {
        KeyboardUtils.showKeyboard(getApplicationContext(), editText);
        editText.selectAll();
    }

    /**
     * Reuses the generic dialog_keterangan layout, restyled as a centred numeric field prefilled
     * with the stored next number. Only the OK button writes anything.
     */
    private void showQueueNumberDialog(View view) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        View dialogView = getLayoutInflater().inflate(R.layout.dialog_keterangan, null);

        TextView titleTextView = dialogView.findViewById(R.id.tvTitle);
        EditText inputEditText = dialogView.findViewById(R.id.etKeterangan);
        TextInputLayout inputLayout = dialogView.findViewById(R.id.tilKeterangan);

        inputLayout.setHint(getResources().getString(R.string.next_number));
        inputEditText.setText(settingsStore.getTrxNextQueue());
        inputEditText.setTextSize(20);
        inputEditText.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        inputEditText.setInputType(InputType.TYPE_CLASS_NUMBER);
        titleTextView.setText(getString(R.string.next_number));

        alertDialogBuilder.setView(dialogView);
        alertDialogBuilder.setNegativeButton(android.R.string.cancel, (dialog, which) -> {
            KeyboardUtils.hideKeyboard(getApplicationContext(), inputEditText);
            dialog.dismiss();
        }).setPositiveButton(android.R.string.ok, (dialog, which) -> {
            // A value that parses to 0 is stored as 1, so numbering restarts at 1. For example,
            // typing 0 stores "1", while typing 25 stores "25".
            int nextQueue = NumberUtils.parseIntSafe(inputEditText.getText().toString());
            if (nextQueue == 0) nextQueue = 1;
            settingsStore.setTrxNextQueue(String.valueOf(nextQueue));
            // The label is read back from the store, so it shows exactly what was persisted.
            queueNumberText.setText(settingsStore.getTrxNextQueue());

            KeyboardUtils.hideKeyboard(getApplicationContext(), inputEditText);
            dialog.dismiss();
        }).show();

        // Runs 100 ms after show() returns, once the dialog's field is on screen, then opens the
        // keyboard and selects the text.
        inputEditText.postDelayed(() -> showKeyboardAndSelectQueue(inputEditText), 100);
    }

    private void toggleQueueLayout(View view) {
        queueLayout.setVisibility(queueSwitch.isChecked() ? View.VISIBLE : View.GONE);
    }

    private void toggleDeliveryLayout(View view) {
        deliveryLayout.setVisibility(deliverySwitch.isChecked() ? View.VISIBLE : View.GONE);
    }

    private void toggleGridLayout(View view) {
        gridLayout.setVisibility(gridSwitch.isChecked() ? View.VISIBLE : View.GONE);
    }

    private void toggleTableLayout(View view) {
        tableLayout.setVisibility(tableSwitch.isChecked() ? View.VISIBLE : View.GONE);
    }

    private void toggleOptionsLayout(View view) {
        optionsLayout.setVisibility(optionsSwitch.isChecked() ? View.VISIBLE : View.GONE);
    }

    private void togglePointLayout(View view) {
        pointLayout.setVisibility(pointSwitch.isChecked() ? View.VISIBLE : View.GONE);
    }

    /**
     * When the fee is turned on, only adminFeeFixInput is switched to match the checkbox.
     * adminFeePercentLayout keeps whatever loadSettings or toggleAdminFeeFixInput last set.
     */
    private void toggleAdminFeeLayout(View view) {
        if (adminFeeSwitch.isChecked()) {
            adminFeeLayout.setVisibility(View.VISIBLE);

            if (adminFeeFixCheck.isChecked()) {
                adminFeeFixInput.setVisibility(View.VISIBLE);
            } else {
                adminFeeFixInput.setVisibility(View.GONE);
            }
        } else {
            adminFeeLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Editing the table count is limited to accounts with full access. Other accounts get a
     * premium-feature toast and no dialog.
     */
    private void onTableNameClick(View view) {
        if (!AppPreferences.getInstance(getApplicationContext()).canAccessAll()) {
            Toast.makeText(getApplicationContext(), getString(R.string.feature_premium), Toast.LENGTH_SHORT).show();
            return;
        }
        showTableNameDialog();
    }

    /**
     * Same behaviour as showKeyboardAndSelectQueue, used by the table dialog.
     */
    private void showKeyboardAndSelectTable(EditText editText) {
        KeyboardUtils.showKeyboard(getApplicationContext(), editText);
        editText.selectAll();
    }

    /**
     * Builds a Locale from the stored language code, sets it as the JVM default, and applies it to
     * both the activity's and the application's resources. onCreate calls this before
     * setContentView, so the inflated layout picks up strings in that language.
     */
    private void applyLocale() {
        String lang = AppPreferences.getInstance(getApplicationContext()).getLang();
        Resources res = getResources();
        Configuration conf = res.getConfiguration();
        Locale locale = new Locale(lang);
        Locale.setDefault(locale);
        conf.locale = locale;

        res.updateConfiguration(conf, res.getDisplayMetrics());

        Context context = getApplicationContext();
        Resources resApp = context.getResources();
        resApp.updateConfiguration(conf, resApp.getDisplayMetrics());
    }

    /**
     * Unlike the queue dialog, no number input type is set, so any text is accepted. The premium
     * gate lives in onTableNameClick, not here.
     */
    public void showTableNameDialog() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        View dialogView = getLayoutInflater().inflate(R.layout.dialog_keterangan, null);

        TextView titleTextView = dialogView.findViewById(R.id.tvTitle);
        EditText inputEditText = dialogView.findViewById(R.id.etKeterangan);
        TextInputLayout inputLayout = dialogView.findViewById(R.id.tilKeterangan);

        inputLayout.setHint(getResources().getString(R.string.jumlah));
        inputEditText.setText(settingsStore.getTrxMaxTable());
        inputEditText.setTextSize(20);
        inputEditText.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        titleTextView.setText(getString(R.string.table));

        alertDialogBuilder.setView(dialogView);
        alertDialogBuilder.setNegativeButton(android.R.string.cancel, (dialog, which) -> {
            KeyboardUtils.hideKeyboard(getApplicationContext(), inputEditText);
            dialog.dismiss();
        }).setPositiveButton(android.R.string.ok, (dialog, which) -> {
            // Stored verbatim as typed, including an empty entry, and then echoed from the store
            // into the label.
            settingsStore.setTrxMaxTable(inputEditText.getText().toString());
            tableNameText.setText(settingsStore.getTrxMaxTable());

            KeyboardUtils.hideKeyboard(getApplicationContext(), inputEditText);
            dialog.dismiss();
        }).show();

        inputEditText.postDelayed(() -> showKeyboardAndSelectTable(inputEditText), 100);
    }

    /**
     * Writes every switch, radio and input back to settingsStore, then closes the screen. The
     * encrypted-token comparison runs only when licenseChecked is true.
     */
    void saveSettings() {
        try {
            App globalAppData = (App) getApplication();
            // Premium users must match the expected encrypted token before settings are saved
            if (licenseChecked && !cipher.encrypt(globalAppData.cachedUserId.trim())
                    .trim()
                    .equals("hwyC/J4fEpLyy3UswTdyr3YNetkC//l87ZUG4mkOAUQ=")) {
                // On a mismatch nothing below runs, so no setting from this visit is written.
                // Values saved earlier by the icon, queue and table handlers are unaffected.
                finish();
                return;
            }

            // Checked statuses are appended in fixed order 1 to 4. For example, waiting and
            // picked-up give "14", and no boxes checked gives "". When progress is off, the stored
            // status string is left unchanged.
            if (progressSwitch.isChecked()) {
                settingsStore.setTrxUseProgress("1");

                String statusString = "";

                if (waitingCheck.isChecked())
                    statusString += "1";

                if (processingCheck.isChecked())
                    statusString += "2";

                if (doneCheck.isChecked())
                    statusString += "3";

                if (pickedUpCheck.isChecked())
                    statusString += "4";

                settingsStore.setTrxStrProgress(statusString);
            } else {
                settingsStore.setTrxUseProgress("");
            }

            if (stockMergeSwitch.isChecked()) {
                settingsStore.setItemUseStockGabung("1");
            } else {
                settingsStore.setItemUseStockGabung("");
            }

            if (queueSwitch.isChecked()) {
                settingsStore.setTrxUseQueue("1");
            } else {
                settingsStore.setTrxUseQueue("");
            }

            if (queueDailyResetSwitch.isChecked()) {
                settingsStore.setTrxUseQueueReset("1");
            } else {
                settingsStore.setTrxUseQueueReset("");
            }

            // The external barcode flag is written both to SettingDao and to AppPreferences,
            // keeping the two stores in step.
            if (externalBarcodeSwitch.isChecked()) {
                settingsStore.setTrxUseExtBarcode("1");
                AppPreferences.getInstance(getApplicationContext()).enableExtBarcode();
            } else {
                settingsStore.setTrxUseExtBarcode("");
                AppPreferences.getInstance(getApplicationContext()).clearExtBarcode();
            }

            if (quickAddSwitch.isChecked()) {
                settingsStore.setTrxUseQuickAdd("1");
            } else {
                settingsStore.setTrxUseQuickAdd("");
            }

            if (addItemSwitch.isChecked()) {
                settingsStore.setTrxUseAddItem("1");
            } else {
                settingsStore.setTrxUseAddItem("");
            }

            if (freeInputSwitch.isChecked()) {
                settingsStore.setTrxUseFreeInput("1");
            } else {
                settingsStore.setTrxUseFreeInput("");
            }

            if (deadlineSwitch.isChecked()) {
                settingsStore.setTrxUseDeadline("1");
            } else {
                settingsStore.setTrxUseDeadline("");
            }

            if (backHomeSwitch.isChecked()) {
                settingsStore.setPayBackHome("1");
            } else {
                settingsStore.setPayBackHome("");
            }

            if (warnBackHomeSwitch.isChecked()) {
                settingsStore.setTrxWarnBackHome("1");
            } else {
                settingsStore.setTrxWarnBackHome("");
            }

            if (gridSwitch.isChecked()) {
                settingsStore.setTrxUseGrid("1");
            } else {
                settingsStore.setTrxUseGrid("");
            }

            // Each check is independent and writes its own column count. If more than one radio
            // reported checked, the later write would overwrite the earlier one.
            if (gridRadio2.isChecked())
                settingsStore.setTrxGridCol("2");

            if (gridRadio3.isChecked())
                settingsStore.setTrxGridCol("3");

            if (gridRadio4.isChecked())
                settingsStore.setTrxGridCol("4");

            if (gridRadio5.isChecked())
                settingsStore.setTrxGridCol("5");

            if (deliverySwitch.isChecked()) {
                settingsStore.setTrxUseDelivery("1");
            } else {
                settingsStore.setTrxUseDelivery("");
            }

            // noneRadio is never read here. Any state other than tax-and-discount being checked
            // stores an empty string.
            if (taxDiscountRadio.isChecked()) {
                settingsStore.setTrxUseDeliveryDisc("1");
            } else {
                settingsStore.setTrxUseDeliveryDisc("");
            }

            if (technicianSwitch.isChecked()) {
                settingsStore.setTrxUseTeknisi("1");
            } else {
                settingsStore.setTrxUseTeknisi("");
            }

            if (tableSwitch.isChecked()) {
                settingsStore.setTrxUseTable("1");
            } else {
                settingsStore.setTrxUseTable("");
            }

            if (showProfitSwitch.isChecked()) {
                settingsStore.setTrxShowProfit("1");
            } else {
                settingsStore.setTrxShowProfit("");
            }

            if (showExpiredSwitch.isChecked()) {
                settingsStore.setTrxShowExpired("1");
            } else {
                settingsStore.setTrxShowExpired("");
            }

            if (showSupplierSwitch.isChecked()) {
                settingsStore.setTrxShowSupplier("1");
            } else {
                settingsStore.setTrxShowSupplier("");
            }

            if (showImageSwitch.isChecked()) {
                settingsStore.setTrxShowImage("1");
            } else {
                settingsStore.setTrxShowImage("");
            }

            if (showNumberSwitch.isChecked()) {
                settingsStore.setTrxShowUrut("1");
            } else {
                settingsStore.setTrxShowUrut("");
            }

            if (stockSwitch.isChecked()) {
                settingsStore.setItemUseStock("1");
            } else {
                settingsStore.setItemUseStock("");
            }

            if (optionsSwitch.isChecked()) {
                settingsStore.setTrxUseOption("1");
            } else {
                settingsStore.setTrxUseOption("");
            }

            // The point amount is saved as raw text, and only while points are on. Turning points
            // off keeps the previously stored amount.
            if (pointSwitch.isChecked()) {
                settingsStore.setTrxUsePoin("1");
                settingsStore.setTrxPoinAmt(pointAmountInput.getText().toString());
            } else {
                settingsStore.setTrxUsePoin("");
            }

            // Fee inputs are stored as raw text, and loadSettings normalises them on display. When
            // the fee is off, the earlier amounts and the fix flag stay as they were.
            if (adminFeeSwitch.isChecked()) {
                settingsStore.setTrxUseAdminFee("1");
                settingsStore.setTrxAdminFee1(adminFeeInput1.getText().toString());
                settingsStore.setTrxAdminFee2(adminFeeInput2.getText().toString());
                settingsStore.setTrxAdminFee3(adminFeeInput3.getText().toString());
                settingsStore.setTrxAdminFeeFix(adminFeeFixInput.getText().toString());

                if (adminFeeFixCheck.isChecked()) {
                    settingsStore.setTrxUseAdminFeeFix("1");
                } else {
                    settingsStore.setTrxUseAdminFeeFix("");
                }
            } else {
                settingsStore.setTrxUseAdminFee("");
            }

            // Reached only after every write above has returned without throwing.
            finish();

        } catch (SQLException ex) {
            // A SQLException from any write skips the remaining writes and finish(). The message
            // is shown as a toast and the screen stays open.
            Toast.makeText(this, ex.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Sets RESULT_OK before saving, so the caller receives it whether saving finishes the activity
     * or not. The superclass handler is not called.
     */
    @Override
    public void onBackPressed() {
        setResult(Activity.RESULT_OK);
        saveSettings();
        finish();
    }

    /**
     * Order matters here: the locale is applied before the layout is inflated, views and
     * settingsStore exist before listeners are attached, and loadSettings runs after all of these.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        applyLocale();
        setContentView(R.layout.setting_transaksi);

        // Only a loaded user whose admin flag is "1" may use this screen. Any other user gets a
        // no-access toast and the activity is finished.
        if (!AppPreferences.getInstance(getApplicationContext()).loadUser().getIsAdmin().equals("1")) {
            Toast.makeText(getApplicationContext(), getString(R.string.no_access_feature), Toast.LENGTH_SHORT).show();
            finish();
        }

        // Creates the cipher that saveSettings uses, from two values read from SecurePrefs.
        cipher = AesCipher.create(SecurePrefs.getInstance(getApplicationContext()).getFieldP(),
                SecurePrefs.getInstance(getApplicationContext()).getFieldS(), new byte[16]);

        progressSwitch = findViewById(R.id.swUseProgress);
        externalBarcodeSwitch = findViewById(R.id.swUseExternalBarcode);
        quickAddSwitch = findViewById(R.id.swUseQuickAdd);
        addItemSwitch = findViewById(R.id.swUseAddItem);
        freeInputSwitch = findViewById(R.id.swUseFreeInput);
        deadlineSwitch = findViewById(R.id.swUseDeadline);
        deliverySwitch = findViewById(R.id.swUseDelivery);
        showProfitSwitch = findViewById(R.id.swShowProfit);
        showExpiredSwitch = findViewById(R.id.swShowExpired);
        showSupplierSwitch = findViewById(R.id.swShowSupplier);
        showImageSwitch = findViewById(R.id.swShowImage);
        showNumberSwitch = findViewById(R.id.swShowUrut);
        queueSwitch = findViewById(R.id.swUseQueue);
        queueDailyResetSwitch = findViewById(R.id.swQueueDailyReset);
        stockSwitch = findViewById(R.id.swUseStock);
        stockMergeSwitch = findViewById(R.id.swUseStockGabung);
        tableSwitch = findViewById(R.id.swUseTable);
        gridSwitch = findViewById(R.id.swUseGrid);
        optionsSwitch = findViewById(R.id.swUseOpsi);
        technicianSwitch = findViewById(R.id.swUseTeknisi);
        backHomeSwitch = findViewById(R.id.swBackHome);
        warnBackHomeSwitch = findViewById(R.id.swWarnBackHome);
        pointSwitch = findViewById(R.id.swUsePoin);
        adminFeeSwitch = findViewById(R.id.swUseAdminFee);

        progressLayout = findViewById(R.id.llProgress);
        gridLayout = findViewById(R.id.llGrid);
        deliveryLayout = findViewById(R.id.llDelivery);
        pointLayout = findViewById(R.id.llPoin);
        optionsLayout = findViewById(R.id.llOpsi);
        adminFeeLayout = findViewById(R.id.llAdminFee);
        adminFeePercentLayout = findViewById(R.id.llAdminFeePersen);
        tableLayout = findViewById(R.id.llTable);
        stockLayout = findViewById(R.id.llStock);
        queueLayout = findViewById(R.id.llQueue);

        tableNameText = findViewById(R.id.tvTable);
        customWordsText = findViewById(R.id.tvTerjemahan);
        queueNumberText = findViewById(R.id.tvQueue);

        waitingCheck = findViewById(R.id.cbAntri);
        processingCheck = findViewById(R.id.cbProses);
        doneCheck = findViewById(R.id.cbSelesai);
        pickedUpCheck = findViewById(R.id.cbDiambil);

        gridGroup = findViewById(R.id.rgGrid);
        gridRadio2 = findViewById(R.id.rbG2);
        gridRadio3 = findViewById(R.id.rbG3);
        gridRadio4 = findViewById(R.id.rbG4);
        gridRadio5 = findViewById(R.id.rbG5);

        deliveryGroup = findViewById(R.id.rgDelivery);
        taxDiscountRadio = findViewById(R.id.rbDiskonPajak);
        noneRadio = findViewById(R.id.rbNone);

        option1Radio = findViewById(R.id.rbOpsi1);
        option2Radio = findViewById(R.id.rbOpsi2);

        queueIconWaiting = findViewById(R.id.imgAntri);
        queueIconProcessing = findViewById(R.id.imgProses);
        queueIconDone = findViewById(R.id.imgSelesai);
        queueIconPickedUp = findViewById(R.id.imgDiambil);

        pointAmountInput = findViewById(R.id.etPoinAmount);

        adminFeeInput1 = findViewById(R.id.etAdminFee1);
        adminFeeInput2 = findViewById(R.id.etAdminFee2);
        adminFeeInput3 = findViewById(R.id.etAdminFee3);
        adminFeeFixInput = findViewById(R.id.etAdminFeeFix);
        adminFeeFixCheck = findViewById(R.id.cbAdminFeeFix);

        resetQueueButton = findViewById(R.id.btnResetQueue);

        // The four checkboxes take their labels from AppPreferences, using the same digits "1" to
        // "4" that make up the stored progress string.
        waitingCheck.setText(AppPreferences.getInstance(getApplicationContext()).getStatusLabel("1"));
        processingCheck.setText(AppPreferences.getInstance(getApplicationContext()).getStatusLabel("2"));
        doneCheck.setText(AppPreferences.getInstance(getApplicationContext()).getStatusLabel("3"));
        pickedUpCheck.setText(AppPreferences.getInstance(getApplicationContext()).getStatusLabel("4"));

        // Each option radio shows the resource label followed by the custom text stored under
        // "opsi1" or "opsi2".
        String opsi1 = getString(R.string.opsi1) + ": " + AppPreferences.getInstance(getApplicationContext()).getTextLabel("opsi1");
        String opsi2 = getString(R.string.opsi2) + ": " + AppPreferences.getInstance(getApplicationContext()).getTextLabel("opsi2");

        option1Radio.setText(opsi1);
        option2Radio.setText(opsi2);

        setTitle(getString(R.string.transaction));

        // Must exist before loadSettings runs and before any icon handler fires, because both read
        // or write through it.
        settingsStore =
                new SettingDao(getApplicationContext());

        // These are click listeners, so they fire on user taps only, never on setChecked calls
        // made in code.
        progressSwitch.setOnClickListener(this::toggleProgressLayout);
        stockSwitch.setOnClickListener(this::toggleStockLayout);
        queueSwitch.setOnClickListener(this::toggleQueueLayout);
        deliverySwitch.setOnClickListener(this::toggleDeliveryLayout);
        gridSwitch.setOnClickListener(this::toggleGridLayout);
        tableSwitch.setOnClickListener(this::toggleTableLayout);
        optionsSwitch.setOnClickListener(this::toggleOptionsLayout);
        pointSwitch.setOnClickListener(this::togglePointLayout);
        adminFeeSwitch.setOnClickListener(this::toggleAdminFeeLayout);
        tableNameText.setOnClickListener(this::onTableNameClick);
        customWordsText.setOnClickListener(this::openCustomWords);

        // loadSettings triggers these listeners through callOnClick, so they must be attached
        // before loadSettings runs.
        queueIconWaiting.setOnClickListener(this::selectQueueWaiting);
        queueIconProcessing.setOnClickListener(this::selectQueueProcessing);
        queueIconDone.setOnClickListener(this::selectQueueDone);
        queueIconPickedUp.setOnClickListener(this::selectQueuePickedUp);

        adminFeeFixCheck.setOnClickListener(this::toggleAdminFeeFixInput);

        resetQueueButton.setOnClickListener(this::showQueueNumberDialog);

        // All column radios are enabled first; the block below then disables some of them for
        // restricted accounts.
        gridRadio3.setEnabled(true);
        gridRadio4.setEnabled(true);
        gridRadio5.setEnabled(true);

        // Without full access, two columns are checked, columns 3 to 5 are disabled, and five
        // premium switches are disabled. Otherwise licenseChecked is set, which turns on the check
        // in saveSettings.
        if (!AppPreferences.getInstance(getApplicationContext()).canAccessAll()) {
            gridRadio2.setChecked(true);

            gridRadio3.setEnabled(false);
            gridRadio4.setEnabled(false);
            gridRadio5.setEnabled(false);

            showExpiredSwitch.setEnabled(false);
            showSupplierSwitch.setEnabled(false);
            pointSwitch.setEnabled(false);
            adminFeeSwitch.setEnabled(false);
            queueSwitch.setEnabled(false);
        } else {
            licenseChecked = true;
        }

        // Runs last among the setup steps, because it needs every view, settingsStore and every
        // icon listener in place.
        loadSettings();
        // Passes the root view so runAdmobBanner can find the banner frame and background layout
        // within it.
        runAdmobBanner(findViewById(android.R.id.content).getRootView());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu m) {
        // Turns on the action bar's up arrow, whose taps arrive as android.R.id.home in
        // onOptionsItemSelected.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        return super.onCreateOptionsMenu(m);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow goes through onBackPressed, so it also sets RESULT_OK before saving. The
        // done action only saves. Both cases still return the superclass result.
        switch (item.getItemId()) {
            case android.R.id.home: {
                onBackPressed();
                break;
            }

            case R.id.action_done: {
                saveSettings();
                break;
            }
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Accounts with full access or ad access get the banner frame hidden and return early. Any
     * exception from the lookup, such as a layout without the frame, is ignored.
     */
    public void runAdmobBanner(View v) {
        if(AppPreferences.getInstance(getApplicationContext()).canAccessAll()
                || AppPreferences.getInstance(getApplicationContext()).canAccessAd()) {
            try {
                v.findViewById(R.id.banner_frame).setVisibility(View.GONE);
            } catch (Exception ignored) {}
            return;
        }

        try {
            // The frame is looked up on the activity and the background layout on the passed view,
            // and both are handed to App.loadBanner. Failures are ignored, so the screen works
            // without a banner.
            FrameLayout bannerFrame = findViewById(R.id.banner_frame);
            LinearLayout llMainLayout = v.findViewById(R.id.llFrameBg);
            ((App)getApplication()).loadBanner(bannerFrame, llMainLayout);
        } catch (Exception ignored) {}
    }
}
