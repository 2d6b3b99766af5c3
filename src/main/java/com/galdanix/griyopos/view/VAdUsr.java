/*
 * Screen that creates a new app user or edits an existing one, including the user's permission
 * flags. onCreate reads the "operasi" extra; for "UPDATE" it loads the user named by "id_user",
 * fills the name and username fields, and sets the checkboxes and access radio from the user's
 * permission JSON, parsed with Gson. Saving runs validateForm, then collectUser builds a User and
 * a fresh permission JSON from the widgets, and saveUser inserts or updates it after a username
 * uniqueness check, finishing with RESULT_OK on success. The operation and userId fields are set
 * once in onCreate and read by the menu, delete and save handlers. User id "1" is special: its
 * username, password and permission panel are locked or hidden, it cannot be deleted, and it is
 * saved with the admin flag.
 */
package com.galdanix.griyopos.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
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
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.textfield.TextInputLayout;
import com.galdanix.griyopos.R;
import com.galdanix.griyopos.model.User;
import com.galdanix.griyopos.model.UserPermission;

import java.util.Locale;

import app.dao.UserDao;
import com.google.gson.Gson;
import app.prefs.AppPreferences;
import com.google.gson.reflect.TypeToken;
import app.util.Security;
import app.util.NumberUtils;

public class VAdUsr extends AppCompatActivity {

    LinearLayout permissionLayout;
    EditText nameInput;
    EditText usernameInput;
    TextView changePasswordText;
    TextInputLayout passwordLayout;
    EditText passwordInput;

    CheckBox allowDiscountCheck;
    CheckBox allowEditProductCheck;
    CheckBox hideBuyPriceCheck;
    CheckBox allowEditMaterialCheck;
    CheckBox allowCashFlowCheck;
    CheckBox allowExpenseCheck;
    CheckBox allowProfitCheck;
    CheckBox allowSalesReportCheck;
    CheckBox allowStockReportCheck;
    CheckBox allowExpenseReportCheck;
    CheckBox allowPiutangReportCheck;
    CheckBox allowPaymentReportCheck;
    CheckBox allowIncreaseStockCheck;
    CheckBox allowDecreaseStockCheck;
    CheckBox allowIncomingStockCheck;
    CheckBox allowPurchaseCheck;
    CheckBox allowDebtCheck;

    CheckBox allowCancelTrxCheck;
    CheckBox allowReturCheck;
    CheckBox allowExtraTrxCheck;
    CheckBox allowLaporBosCheck;

    RadioButton accessNowRadio;
    RadioButton access3HrRadio;
    RadioButton access1DayRadio;
    RadioButton access7DayRadio;
    RadioButton access30DayRadio;
    RadioButton accessAllRadio;

    Button saveButton;

    private FrameLayout adContainer;

    /**
     * Defaults to "" so that the userId.equals("1") checks in onCreateOptionsMenu and collectUser
     * evaluate to false during CREATE instead of needing a null check.
     */
    String userId = "";
    /**
     * Holds the "operasi" intent extra; the code compares it against "UPDATE" and "CREATE", and it
     * must be present because onCreate calls equals on it directly.
     */
    String operation = "";
    UserDao userRepository;
    /**
     * Seeds the widgets during UPDATE only; collectUser replaces it with a new instance on every
     * save, so nothing loaded here carries over unless its widget still shows it.
     */
    UserPermission permission;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before setContentView so the layout and the later getString calls resolve text in
        // the stored language.
        applyLocale();
        setContentView(R.layout.user_add);

        adContainer = findViewById(R.id.native_frame);
        permissionLayout = findViewById(R.id.llPermission);
        nameInput = findViewById(R.id.etNamaUser);
        usernameInput = findViewById(R.id.etUsername);
        changePasswordText = findViewById(R.id.tvGantiPassword);
        passwordLayout = findViewById(R.id.tilPassword);
        passwordInput = findViewById(R.id.etUserPassword);

        allowDiscountCheck = findViewById(R.id.cbAllowDiskon);
        allowEditProductCheck = findViewById(R.id.cbAllowEditProduct);
        hideBuyPriceCheck = findViewById(R.id.cbHideBuyPrice);
        allowEditMaterialCheck = findViewById(R.id.cbAllowEditMaterial);
        allowCashFlowCheck = findViewById(R.id.cbAllowCashFlow);
        allowExpenseCheck = findViewById(R.id.cbAllowExpense);
        allowProfitCheck = findViewById(R.id.cbAllowProfit);
        allowSalesReportCheck = findViewById(R.id.cbAllowSalesReport);
        allowStockReportCheck = findViewById(R.id.cbAllowStockReport);
        allowExpenseReportCheck = findViewById(R.id.cbAllowExpenseReport);
        allowPiutangReportCheck = findViewById(R.id.cbAllowPiutangReport);
        allowPaymentReportCheck = findViewById(R.id.cbAllowPaymentReport);
        allowIncreaseStockCheck =findViewById(R.id.cbAllowIncreaseStock);
        allowDecreaseStockCheck =findViewById(R.id.cbAllowDecreaseStock);
        allowIncomingStockCheck =findViewById(R.id.cbAllowIncomingStock);
        allowPurchaseCheck = findViewById(R.id.cbAllowPurchase);
        allowDebtCheck = findViewById(R.id.cbAllowDebt);
        allowReturCheck = findViewById(R.id.cbAllowRetur);
        allowCancelTrxCheck = findViewById(R.id.cbAllowCancelTrx);
        allowExtraTrxCheck = findViewById(R.id.cbAllowExtraTrx);
        allowLaporBosCheck = findViewById(R.id.cbAllowLaporBos);

        accessNowRadio = findViewById(R.id.rb0);
        access3HrRadio = findViewById(R.id.rb3hr);
        access1DayRadio = findViewById(R.id.rb1);
        access7DayRadio = findViewById(R.id.rb7);
        access30DayRadio = findViewById(R.id.rb30);
        accessAllRadio = findViewById(R.id.rb99);

        saveButton = findViewById(R.id.btnSave);

        setTitle(getString(R.string.user));

        userRepository = new UserDao(this);

        operation = getIntent().getStringExtra("operasi");
        // Hidden by default; only the user "1" branch below makes the change-password link
        // visible.
        changePasswordText.setVisibility(View.GONE);
        if (operation.equals("UPDATE")) {
            // This id drives the initial load here and is reused by update, delete and the admin
            // check in collectUser.
            userId = getIntent().getStringExtra("id_user");
            User user = userRepository.findById(userId);
            // For user "1", the username is locked and greyed out, and the password field and
            // permission panel are hidden. The change-password link replaces them, so this user's
            // password is changed on the separate VGntPwd screen rather than here.
            if (userId.equals("1")) {
                usernameInput.setEnabled(false);
                usernameInput.setBackgroundColor(getColor(R.color.grey_300));
                passwordLayout.setVisibility(View.GONE);
                permissionLayout.setVisibility(View.GONE);
                changePasswordText.setVisibility(View.VISIBLE);
            } else {
                changePasswordText.setVisibility(View.GONE);
            }
            usernameInput.setText(user.getUsername());
            nameInput.setText(user.getName());
            // Gson returns null for a null or empty JSON string, which is why a default
            // UserPermission is substituted below before any getter is read.
            permission = (UserPermission) new Gson().fromJson(user.getPermission(), new TypeToken<UserPermission>(){}.getType());
            if (permission == null)
                permission = new UserPermission();
            if (permission.getAllow_diskon().equals("1")) allowDiscountCheck.setChecked(true);
            if (permission.getAllow_edit_produk().equals("1")) allowEditProductCheck.setChecked(true);
            if (permission.getHide_buy_price().equals("1")) hideBuyPriceCheck.setChecked(true);
            if (permission.getAllow_edit_material().equals("1")) allowEditMaterialCheck.setChecked(true);
            if (permission.getAllow_cashflow().equals("1")) allowCashFlowCheck.setChecked(true);
            if (permission.getAllow_expense().equals("1")) allowExpenseCheck.setChecked(true);
            if (permission.getAllow_profit().equals("1")) allowProfitCheck.setChecked(true);
            if (permission.getAllow_sales_report().equals("1")) allowSalesReportCheck.setChecked(true);
            if (permission.getAllow_stock_report().equals("1")) allowStockReportCheck.setChecked(true);
            if (permission.getAllow_expense_report().equals("1")) allowExpenseReportCheck.setChecked(true);
            if (permission.getAllow_piutang_report().equals("1")) allowPiutangReportCheck.setChecked(true);
            if ("1".equals(permission.getAllow_payment_report())) allowPaymentReportCheck.setChecked(true);
            if (permission.getAllow_increase_stock().equals("1")) allowIncreaseStockCheck.setChecked(true);
            if (permission.getAllow_decrease_stock().equals("1")) allowDecreaseStockCheck.setChecked(true);
            if (permission.getAllow_incoming_stock().equals("1")) allowIncomingStockCheck.setChecked(true);
            if (permission.getAllow_purchase().equals("1")) allowPurchaseCheck.setChecked(true);
            if (permission.getAllow_debt().equals("1")) allowDebtCheck.setChecked(true);
            if (permission.getAllow_retur().equals("1")) allowReturCheck.setChecked(true);
            if (permission.getAllow_cancel_trx().equals("1")) allowCancelTrxCheck.setChecked(true);
            if (permission.getAllow_extra_trx().equals("1")) allowExtraTrxCheck.setChecked(true);
            if (permission.getAllow_lapor_bos().equals("1")) allowLaporBosCheck.setChecked(true);
            // Maps the stored access_trx string to a radio: "0" now, "0.3" the 3-hour option, "1",
            // "7", "30" and "99". Any other value leaves every radio unchecked.
            switch (permission.getAccess_trx()) {
                case "0":
                    accessNowRadio.setChecked(true);
                    break;
                case "1":
                    access1DayRadio.setChecked(true);
                    break;
                case "0.3":
                    access3HrRadio.setChecked(true);
                    break;
                case "7":
                    access7DayRadio.setChecked(true);
                    break;
                case "30":
                    access30DayRadio.setChecked(true);
                    break;
                case "99":
                    accessAllRadio.setChecked(true);
                    break;
            }
        }
        // Runs after the load, so it overrides loaded values. A user stored with access_trx "1"
        // shows no radio checked here. Purchase and debt are only hidden, not unchecked, so a
        // loaded permission keeps its checked state and collectUser still saves it.
        if (!AppPreferences.getInstance(getApplicationContext()).canAccessAll()) {
            accessNowRadio.setEnabled(false);
            accessNowRadio.setChecked(false);
            access3HrRadio.setEnabled(false);
            access3HrRadio.setChecked(false);
            access1DayRadio.setEnabled(false);
            access1DayRadio.setChecked(false);
            allowPurchaseCheck.setVisibility(View.GONE);
            allowDebtCheck.setVisibility(View.GONE);
        }

        changePasswordText.setOnClickListener(v -> openChangePassword(v));
        saveButton.setOnClickListener(v -> onSaveClick(v));
    }

    @Override
    @SuppressLint("RestrictedApi")
    public boolean onCreateOptionsMenu(Menu menu) {
        // The edit menu, which holds the delete action, is only inflated for UPDATE; a CREATE
        // screen shows only the up arrow.
        if (operation.equals("UPDATE"))
            getMenuInflater().inflate(R.menu.menu_edit, menu);
        // userId is "1" only in UPDATE mode, where menu_edit was inflated, so findItem finds the
        // delete action here.
        if (userId.equals("1"))
            menu.findItem(R.id.action_delete).setVisible(false);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case android.R.id.home:
                onBackPressed();
                break;
            case R.id.action_delete:
                confirmDelete();
                break;
            default:break;
        }
        // Handled items still fall through to the superclass call, whose result becomes the return
        // value.
        return super.onOptionsItemSelected(item);
    }

    private void confirmDelete () {
        // Repeats the menu rule in code, so user "1" cannot be deleted even if this method is
        // reached some other way.
        if (userId != null && userId.equals("1")) {
            Toast.makeText(getApplicationContext(), R.string.user_predefined_no_edit,
                    Toast.LENGTH_SHORT).show();
            return;
        }
        String pesan = getResources().getString(R.string.are_you_sure_delete);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(pesan)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                })
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // The delete call's return value is not checked; the screen reports
                        // RESULT_OK to its caller and closes regardless.
                        userRepository.deleteById(userId);
                        setResult(Activity.RESULT_OK);
                        finish();
                    }
                });
        builder.show();
    }

    private void openChangePassword(View view) {
        // Opens the password screen as a plain start; no result is read back.
        Intent intent = new Intent(getApplicationContext(), VGntPwd.class);
        startActivity(intent);
    }

    private void onSaveClick(View view) {
        saveUser();
    }

    /**
     * Builds a Locale from the stored language code, makes it the JVM default, and pushes it into
     * both the activity's and the application's Resources, so strings fetched through either
     * context use the same language.
     */
    private void applyLocale() {
        AppPreferences prefs = AppPreferences.getInstance(getApplicationContext());
        String lang = prefs.getLang();
        Configuration configuration = getResources().getConfiguration();
        Locale locale = new Locale(lang);
        Locale.setDefault(locale);
        configuration.locale = locale;
        getResources().updateConfiguration(configuration, getResources().getDisplayMetrics());
        Context applicationContext = getApplicationContext();
        Resources resources = applicationContext.getResources();
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }

    private void saveUser() {
        if (validateForm()) {
            // Any operation other than "CREATE" is treated as an update of userId.
            if (operation.equals("CREATE")) {
                User user = collectUser();
                // Uniqueness is checked before inserting; if the name is taken, a toast is shown
                // and the form stays open for correction.
                boolean usernameTaken = userRepository.isUsernameTaken(user.getUsername());
                if (usernameTaken) {
                    Toast.makeText(getApplicationContext(), R.string.username_already_exist, Toast.LENGTH_SHORT).show();
                    return;
                }
                // If insert returns false, the screen stays open with no message.
                boolean berhasil = userRepository.insert(user);
                if (berhasil) {
                    setResult(Activity.RESULT_OK);
                    finish();
                }
            } else {
                User user = collectUser();
                // Sets the id so the update targets the existing row instead of the empty id
                // collectUser leaves.
                user.setUserId(userId);
                // Excludes this user's own row, so saving with an unchanged username passes the
                // check.
                boolean usernameTaken = userRepository.isUsernameTakenByOther(userId, user.getUsername());
                if (usernameTaken) {
                    Toast.makeText(getApplicationContext(), R.string.username_already_exist, Toast.LENGTH_SHORT).show();
                    return;
                }
                boolean berhasil = userRepository.update(user);
                if (berhasil) {
                    setResult(Activity.RESULT_OK);
                    finish();
                }
            }
        }
    }

    /**
     * Uses a new UserPermission, so each unchecked box leaves that flag at the class default, and
     * only checked boxes explicitly write "1".
     */
    public User collectUser() {
        User user = new User();
        permission = new UserPermission();
        user.setName(nameInput.getText().toString());
        user.setUsername(usernameInput.getText().toString());

        // A blank password leaves the User's password unset. A non-blank one is stored as its MD5
        // hash, never as plain text.
        if (!passwordInput.getText().toString().equals("")) {
            user.setPassword(Security.md5(passwordInput.getText().toString()));
        }
        if (allowDiscountCheck.isChecked()) permission.setAllow_diskon("1");
        if (allowEditProductCheck.isChecked()) permission.setAllow_edit_produk("1");
        if (hideBuyPriceCheck.isChecked()) permission.setHide_buy_price("1");
        if (allowEditMaterialCheck.isChecked()) permission.setAllow_edit_material("1");
        if (allowCashFlowCheck.isChecked()) permission.setAllow_cashflow("1");
        if (allowExpenseCheck.isChecked()) permission.setAllow_expense("1");
        if (allowProfitCheck.isChecked()) permission.setAllow_profit("1");
        if (allowSalesReportCheck.isChecked()) permission.setAllow_sales_report("1");
        if (allowStockReportCheck.isChecked()) permission.setAllow_stock_report("1");
        if (allowExpenseReportCheck.isChecked()) permission.setAllow_expense_report("1");
        if (allowPiutangReportCheck.isChecked()) permission.setAllow_piutang_report("1");
        if (allowPaymentReportCheck.isChecked()) permission.setAllow_payment_report("1");
        if (allowIncreaseStockCheck.isChecked()) permission.setAllow_increase_stock("1");
        if (allowDecreaseStockCheck.isChecked()) permission.setAllow_decrease_stock("1");
        if (allowIncomingStockCheck.isChecked()) permission.setAllow_incoming_stock("1");
        if (allowPurchaseCheck.isChecked()) permission.setAllow_purchase("1");
        if (allowDebtCheck.isChecked()) permission.setAllow_debt("1");

        // These four flags are first written as "0" explicitly, then raised to "1" if checked, so
        // their saved value never depends on the UserPermission default.
        permission.setAllow_lapor_bos("0");
        if (allowLaporBosCheck.isChecked()) permission.setAllow_lapor_bos("1");
        permission.setAllow_retur("0");
        permission.setAllow_cancel_trx("0");
        permission.setAllow_extra_trx("0");
        if (allowReturCheck.isChecked()) permission.setAllow_retur("1");
        if (allowCancelTrxCheck.isChecked()) permission.setAllow_cancel_trx("1");
        if (allowExtraTrxCheck.isChecked()) permission.setAllow_extra_trx("1");

        // If no radio is checked, for example when the restricted options are disabled and
        // unchecked, access_trx keeps the UserPermission default.
        if (accessNowRadio.isChecked()) permission.setAccess_trx("0");
        if (access3HrRadio.isChecked()) permission.setAccess_trx("0.3");
        if (access1DayRadio.isChecked()) permission.setAccess_trx("1");
        if (access7DayRadio.isChecked()) permission.setAccess_trx("7");
        if (access30DayRadio.isChecked()) permission.setAccess_trx("30");
        if (accessAllRadio.isChecked()) permission.setAccess_trx("99");

        // Serialised with Gson into the same JSON form that onCreate parses back into a
        // UserPermission.
        user.setPermission(new Gson().toJson(permission));

        // Only user "1" gets the admin flag here; every other user keeps the User default.
        if (userId.equals("1")) user.setIsAdmin("1");
        return user;
    }

    /**
     * Checks fields in order: username, then name, then password (CREATE only). It stops at the
     * first empty one, shows the error there, and returns false. For example, a filled username
     * with an empty name puts the error on the name field. On UPDATE a blank password passes, and
     * collectUser then leaves the password unset.
     */
    public boolean validateForm() {
        if (NumberUtils.isEmpty(usernameInput.getText().toString()))
            usernameInput.setError(getString(R.string.fill_this_field));
        else if (NumberUtils.isEmpty(nameInput.getText().toString()))
            nameInput.setError(getString(R.string.fill_this_field));
        else if (operation.equals("CREATE")) {
            if (NumberUtils.isEmpty(passwordInput.getText().toString()))
                passwordInput.setError(getString(R.string.fill_this_field));
            else return true;
        }
        else return true;
        // Reached only after one of the setError branches ran, so any false result comes with a
        // visible error on a field.
        return false;
    }
}
