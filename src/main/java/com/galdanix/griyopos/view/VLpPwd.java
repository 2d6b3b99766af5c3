/*
 * Lets a user reset the account in row 1 of toko_user by typing a key that must match the value
 * decrypted in onCreate from the first store record. verifyPassword compares the uppercased input,
 * rewrites the user row and logs the outcome. Each wrong key counts up, and the fifth one starts a
 * lockout. startLockout and onCreate share the lock start time kept in AppPreferences through
 * setLfKey/getLfKey, so a lockout survives recreation of the activity. Meanwhile canSubmit blocks
 * verifyPassword until the CountDownTimer finishes.
 */
package com.galdanix.griyopos.view;

import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.galdanix.griyopos.R;
import com.galdanix.griyopos.model.TableChangeLog;
import app.dao.GeneralLogDao;
import app.dao.StoreTable;
import app.util.AesCipher;
import app.util.DatabaseHelper;
import app.util.DateRanges;
import app.util.Security;
import app.prefs.AppPreferences;
import app.prefs.SecurePrefs;

import java.util.Locale;

public class VLpPwd extends AppCompatActivity {
    /**
     * Filled in onCreate and compared with the uppercased input in verifyPassword.
     */
    String expectedKey = "";

    EditText keyInput;

    TextView loginText;

    LinearLayout setButtonLayout;

    TextView noticeText;
    TextView helpText;

    /**
     * Counts wrong keys since the last success or lockout, and is reset to 0 in both cases.
     */
    private int failCount = 0;

    /**
     * With this value and lockoutSeconds, five wrong keys lock input for 60 seconds.
     */
    private int maxFailCount = 5;

    private int lockoutSeconds = 60;

    /**
     * False while a lockout timer runs; verifyPassword ignores taps until onFinish sets it back.
     */
    private boolean canSubmit = true;

    private CountDownTimer countDownTimer;

    /**
     * Whole seconds left, rounded up, updated on every tick.
     */
    private long remainingSeconds;

    private static void dismissDialog(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
    }

    /**
     * Does nothing while canSubmit is false, so taps during a lockout neither count nor log.
     */
    private void verifyPassword() {
        if (this.canSubmit) {
            // Uppercasing lets a key typed in lowercase still match the stored key.
            String input = this.keyInput.getText().toString().toUpperCase();
            String wrongMsg = getString(R.string.key_error);
            if (input.equals(this.expectedKey)) {
                this.failCount = 0;
                SQLiteDatabase db = DatabaseHelper.getWritableDb();
                String hashed = Security.md5("");
                try {
                    // Only the row with id_user 1 is rewritten, setting its username to admin and
                    // its password to the hashed value.
                    db.execSQL("UPDATE toko_user SET username='admin', password='" + hashed + "' WHERE id_user=1");
                    GeneralLogDao logDao = new GeneralLogDao(getApplicationContext());
                    TableChangeLog logEntry = new TableChangeLog();
                    logEntry.setDescription("forgot password success");
                    logDao.insert(logEntry);
                } catch (Exception e) {}
                String successMsg = getString(R.string.password_success_reset);
                VLpPwd activity = this;
                new AlertDialog.Builder(this).setTitle(" ").setMessage(successMsg).setIcon(R.drawable.done_green).setPositiveButton(android.R.string.yes, (dialog, which) -> activity.finishAfterReset(dialog, which)).show();
            } else {
                this.failCount++;
                new AlertDialog.Builder(this).setTitle(" ").setMessage(wrongMsg).setIcon(R.drawable.alert_octagon).setPositiveButton(android.R.string.yes, (dialog, which) -> dismissDialog(dialog, which)).show();
                GeneralLogDao logDao = new GeneralLogDao(getApplicationContext());
                TableChangeLog logEntry = new TableChangeLog();
                logEntry.setDescription("forgot password fail");
                logDao.insert(logEntry);
            }
            // This runs after either branch, but a success has already zeroed failCount, so only a
            // failure can reach it. The count is zeroed after locking, so the next lockout needs
            // five more misses.
            if (this.failCount >= this.maxFailCount) {
                // Stores the lock start in seconds so that a recreated activity can resume the
                // remaining time in onCreate.
                AppPreferences.getInstance(getApplicationContext()).setLfKey(DateRanges.nowSeconds());
                startLockout((long) this.lockoutSeconds);
                this.failCount = 0;
            }
        }
    }

    /**
     * Cancelling any earlier timer first keeps two timers from writing to loginText at once.
     */
    private void startLockout(long seconds) {
        CountDownTimer timer = this.countDownTimer;
        if (timer != null) {
            timer.cancel();
        }
        this.canSubmit = false;
        this.setButtonLayout.setBackground(getDrawable(R.drawable.bg_rounded_border_grey_dark));
        this.noticeText.setVisibility(View.VISIBLE);
        // Runs for seconds×1000 ms and ticks every 50 ms, so the label updates promptly as each
        // second passes.
        this.countDownTimer = new CountDownTimer(seconds * 1000, 50) {
            @Override
            public void onFinish() {
                // Clearing the stored start time marks the lock as over, so a later onCreate will
                // not resume it.
                AppPreferences.getInstance(getApplicationContext()).setLfKey(0L);
                VLpPwd activity = VLpPwd.this;
                activity.loginText.setText(activity.getString(R.string.submit));
                activity.setButtonLayout.setBackground(activity.getDrawable(R.drawable.bg_rounded_border_blue_dark));
                VLpPwd.this.canSubmit = true;
            }

            @Override 
            public void onTick(long millisUntilFinished) {
                // Adding 1 rounds up. For example, 59,950 ms gives 59+1 = 60, shown as 01:00, and
                // 1,200 ms gives 2, shown as 00:02.
                VLpPwd.this.remainingSeconds = (millisUntilFinished / 1000) + 1;
                long SC = VLpPwd.this.remainingSeconds % 60;
                // Locale.US keeps the digits ASCII whatever language the device uses.
                String timeText = String.format(Locale.US, "%02d:%02d", Long.valueOf((VLpPwd.this.remainingSeconds / 60) % 60), Long.valueOf(SC));
                VLpPwd.this.loginText.setText(timeText);
            }
        }.start();
    }

    private void onSubmitClicked(View view) {
        verifyPassword();
    }

    private void onHelpClicked(View view) {
        startActivity(new Intent(getApplicationContext(), VFaqWeb.class));
    }

    private void finishAfterReset(DialogInterface dialog, int which) {
        dialog.dismiss();
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lupa_password);
        // Decrypts the first store record's printer field with the cipher settings from
        // SecurePrefs, and must run before any submit.
        this.expectedKey = AesCipher.create(SecurePrefs.getInstance(getApplicationContext()).getFieldP(), SecurePrefs.getInstance(getApplicationContext()).getFieldS(), new byte[16]).decrypt(new StoreTable(getApplicationContext()).getFirst().getPrinter());
        this.setButtonLayout = (LinearLayout) findViewById(R.id.btnSet);
        this.keyInput = (EditText) findViewById(R.id.etKey);
        this.loginText = (TextView) findViewById(R.id.tvLogin);
        this.noticeText = (TextView) findViewById(R.id.tvNotice);
        this.helpText = (TextView) findViewById(R.id.tvHelp);
        this.noticeText.setVisibility(View.INVISIBLE);
        VLpPwd activity = this;
        this.setButtonLayout.setOnClickListener(view -> activity.onSubmitClicked(view));
        // Resume a lockout that started before the activity was recreated
        long lockStart = AppPreferences.getInstance(getApplicationContext()).getLfKey();
        if (lockStart > 0) {
            long elapsed = DateRanges.nowSeconds() - lockStart;
            int lockoutLimit = this.lockoutSeconds;
            // For example, if the lock started 45 s ago, elapsed is 45 ≤ 60, so startLockout(15)
            // runs. After 61 s the stored start is cleared instead and input stays open.
            if (elapsed > ((long) lockoutLimit)) {
                AppPreferences.getInstance(getApplicationContext()).setLfKey(0L);
            } else {
                startLockout(((long) lockoutLimit) - elapsed);
            }
        }
        this.helpText.setOnClickListener(view -> activity.onHelpClicked(view));
    }

    @Override
    protected void onDestroy() {
        // Stopping the timer keeps onTick and onFinish from touching views after destruction. The
        // stored lock start is kept, so a new instance resumes the lockout.
        CountDownTimer timer = this.countDownTimer;
        if (timer != null) {
            timer.cancel();
        }
        super.onDestroy();
    }
}
