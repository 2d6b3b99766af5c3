/*
 * Lets the logged-in user change their own password. onCreate loads the current user record and
 * shows a warning when the stored hash equals the MD5 of an empty string. The save button runs
 * onSaveClick, which checks the old password against that hash and checks that the new password
 * matches its confirmation. On success it asks for confirmation in a dialog, and only then does
 * confirmPasswordChange write the new hash, add a change-log entry and close the screen.
 */
package com.galdanix.griyopos.view;

import android.content.ContentValues;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.galdanix.griyopos.R;
import com.galdanix.griyopos.model.TableChangeLog;
import com.galdanix.griyopos.model.User;

import app.dao.BaseDao;
import app.dao.GeneralLogDao;
import app.dao.UserDao;
import app.prefs.AppPreferences;
import app.util.DatabaseHelper;
import app.util.Security;

import java.util.Objects;

/**
 * Halaman untuk mengganti password
 */
public class VGntPwd extends AppCompatActivity {

    LinearLayout btnSet;
    EditText etOldPassword, etNewPassword, etPasswordConfirm;
    TextView tvLogin, tvUsername;
    /**
     * Set once in onCreate from the saved login; confirmPasswordChange uses it to pick the row to
     * update.
     */
    String userId;
    /**
     * Loaded once in onCreate; onSaveClick compares the typed old password against this object's
     * stored hash.
     */
    User user;
    LinearLayout llWarningPassword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.ganti_password);
        setTitle(getString(R.string.change_password));

        btnSet = findViewById(R.id.btnSet);
        etOldPassword = findViewById(R.id.etOldPassword);
        etNewPassword = findViewById(R.id.etNewPassword);
        etPasswordConfirm = findViewById(R.id.etPasswordConfirm);
        tvLogin = findViewById(R.id.tvLogin);
        tvUsername = findViewById(R.id.tvUsername);
        llWarningPassword = findViewById(R.id.llWarningPassword);

        btnSet.setOnClickListener(this::onSaveClick);

        // The preferences hold only the logged-in user's id, so the full record is read from the
        // database to get the password hash.
        userId = AppPreferences.getInstance(getApplicationContext()).loadUser().getUserId();
        user = new UserDao(getApplicationContext()).findById(userId);
        tvUsername.setText(user.getUsername());

        llWarningPassword.setVisibility(View.GONE);
        // The stored hash matches the MD5 of an empty string only when the account has no
        // password, so the warning banner is shown in that case.
        if(Objects.equals(Security.md5(""), user.getPassword())){
            llWarningPassword.setVisibility(View.VISIBLE);
        }
    }

    private void onSaveClick(View view){

        final String currentPassword = etOldPassword.getText().toString();
        final String newPassword = etNewPassword.getText().toString();
        final String passwordConfirm = etPasswordConfirm.getText().toString();

        String validateMessage = "";
        // The typed old password is hashed the same way as the stored one, so the two can be
        // compared without keeping plain text.
        String passwordLamaHash = Security.md5(currentPassword);

        if(!user.getPassword().equals(passwordLamaHash)){
            validateMessage = getString(R.string.password_old_error);
        }

        // The confirmation is checked only after the old password passes, so at most one message
        // is shown, and the old-password error wins. Only a match is required, so an empty new
        // password with an empty confirmation passes.
        if(validateMessage.equals("") && (!newPassword.equals(passwordConfirm))){
            validateMessage = getString(R.string.password_ulang_sama);
        }

        AlertDialog.Builder dialog = null;
        if(!validateMessage.equals("")){
            dialog = new AlertDialog.Builder(VGntPwd.this)
                .setTitle(" ")
                .setMessage(validateMessage)
                .setIcon(R.drawable.alert_octagon)
                .setPositiveButton(android.R.string.yes, (dialog1, which) -> closeErrorDialog(dialog1, which));

        }else{
            // The new password is captured in the lambda, so later edits to the fields while the
            // dialog is open do not change what is saved.
            dialog = new AlertDialog.Builder(VGntPwd.this)
                    .setTitle(" ")
                    .setMessage(getString(R.string.password_will_be_change))
                    .setIcon(R.drawable.thumb_up_outline)
                    .setNegativeButton(android.R.string.no, (dialog1, which) -> cancelPasswordChange(dialog1, which))
                    .setPositiveButton(android.R.string.yes, (dialog1, which) -> confirmPasswordChange(newPassword, dialog1, which));
        }
        dialog.show();
    }

    /**
     * Shared dismiss handler for the error dialogs in this class; the dialog itself is the only
     * thing it closes.
     */
    private static void closeErrorDialog(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    private static void cancelPasswordChange(DialogInterface dialog1, int which) {
        dialog1.dismiss();
    }

    /**
     * Runs only from the confirmation dialog's positive button, after onSaveClick has validated
     * the input.
     */
    private void confirmPasswordChange(String newPassword, DialogInterface dialog, int which) {

        // The return value is unused; the call is made before the DAO writes below.
        DatabaseHelper.getWritableDb();

        String passwordHash = Security.md5(newPassword);

        try {

            BaseDao itemDao = new UserDao(getApplicationContext());
            ContentValues cv = new ContentValues();
            cv.put("password", passwordHash);
            // Only the current user's row in toko_user gets the new hash.
            itemDao.updateRows("toko_user", cv, "id_user=" + userId);

            GeneralLogDao generalLogDao = new GeneralLogDao(getApplicationContext());
            TableChangeLog generalLog = new TableChangeLog();
            generalLog.setUserId(user.getUserId());
            generalLog.setDescription("change password");
            // The log entry is written after the update succeeds, so a failed update leaves no log
            // record.
            generalLogDao.insert(generalLog);

        }catch (Exception e){
            // On failure the error text is shown and the method returns, so the screen stays open
            // for another try. String.valueOf prints "null" when the exception has no message.
            dialog.dismiss();
            new AlertDialog.Builder(VGntPwd.this)
                    .setTitle(" ")
                    .setMessage(String.valueOf(e.getMessage()))
                    .setIcon(R.drawable.alert_octagon)
                    .setPositiveButton(android.R.string.yes, (dialog1, which1) -> closeErrorDialog(dialog1, which1))
                    .show();
            return;
        }

        // On success the activity closes, so the in-memory user object, which still holds the old
        // hash, is not used again.
        dialog.dismiss();
        finish();
    }

    /**
     * requireNonNull throws if the theme gives no action bar; otherwise an up arrow is shown in
     * the bar.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        //set back button
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        return super.onCreateOptionsMenu(menu);
    }

}
