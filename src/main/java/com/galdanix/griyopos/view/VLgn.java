/*
 * Login screen that checks a username and the MD5 hash of the entered password against the stored
 * user record, then records the attempt in the general log. After five failed attempts for an
 * existing username, the login button is locked for 60 seconds and a countdown is shown in its
 * label. The lock start time, in seconds, is saved in AppPreferences so that a new instance of the
 * screen resumes the remaining lock. The lock is cleared when the timer finishes or on a
 * successful login. failCount is an instance field, so each new instance starts counting from
 * zero. A successful login saves the user and opens VNvg.
 */
package com.galdanix.griyopos.view;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.galdanix.griyopos.R;
import com.galdanix.griyopos.model.TableChangeLog;
import com.galdanix.griyopos.model.User;

import java.util.Locale;

import app.dao.GeneralLogDao;
import app.dao.UserDao;

import app.prefs.AppPreferences;
import app.prefs.SecurePrefs;

import app.util.DateRanges;
import app.util.Security;

public class VLgn extends AppCompatActivity {
    LinearLayout loginButton;
    EditText usernameInput, passwordInput;
    TextView loginLabel, forgotPasswordLink, noticeText;
    ProgressBar loadingBar;

    /**
     * lockTimer drives the countdown, remainingSeconds holds its last shown value, and
     * loginEnabled blocks doLogin while the lock runs.
     */
    private CountDownTimer lockTimer;
    private long remainingSeconds;
    /**
     * Failed attempts so far; reset to 0 once maxAttempts is reached and the lock starts.
     */
    private int failCount = 0;
    private int maxAttempts = 5;
    private int lockSeconds = 60;
    private boolean loginEnabled = true;

    /**
     * Sets the stored language on both the activity's and the application's resources; onCreate
     * calls it before setContentView.
     */
    private void applyLocale() {
        // Apply language before setting content
        String lang = AppPreferences.getInstance(getApplicationContext()).getLang();
        Configuration config = getResources().getConfiguration();
        Locale locale = new Locale(lang);
        Locale.setDefault(locale);
        config.locale = locale;
        getResources().updateConfiguration(config, getResources().getDisplayMetrics());
        Resources ctxRes = getApplicationContext().getResources();
        ctxRes.updateConfiguration(config, ctxRes.getDisplayMetrics());
    }

    // Method to start the timer
    private void startLockTimer(long seconds) {
        // Any earlier timer is cancelled so two countdowns never write to the label at once.
        if (lockTimer != null) lockTimer.cancel();
        loginEnabled = false;
        loginButton.setBackground(getDrawable(R.drawable.bg_rounded_border_grey_dark));
        noticeText.setVisibility(TextView.VISIBLE);

        lockTimer = new CountDownTimer(seconds * 1000, 50) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Rounds up to whole seconds on each 50 ms tick, e.g. 59,950 ms left gives 60,
                // shown as "01:00", and 400 ms left gives 1, shown as "00:01".
                remainingSeconds = (millisUntilFinished / 1000) + 1;

                long seconds = remainingSeconds % 60;
                long minutes = (remainingSeconds / 60) % 60;

                String time = String.format(Locale.US,"%02d:%02d", minutes, seconds);
                loginLabel.setText(time);
            }

            @Override
            public void onFinish() {
                // Clearing the stored lock time stops a later onCreate from resuming the lock.
                AppPreferences.getInstance(getApplicationContext()).setLfLogin(0L);
                loginLabel.setText(getString(R.string.login));
                loginButton.setBackground(getDrawable(R.drawable.bg_rounded_border_blue_dark));
                loginEnabled = true;
            }
        }.start();
    }

    private void onLoginClick(View view) {
        // When the secure token exists and the value read at index 3 is below 10, the click
        // returns without logging in and without any message; if reading it throws, login
        // proceeds.
        if(SecurePrefs.getInstance(getApplicationContext()).hasTokenSiji()){
            try{
                long remainingSeconds = SecurePrefs.getInstance(getApplicationContext()).getTokenTimeByIndex(3);

                if(remainingSeconds < 10L){
                    return;
                }
            } catch (Exception ignored) {}
        }
        doLogin(usernameInput.getText().toString(), passwordInput.getText().toString());
    }

    private void onForgotClick(View view) {
        Intent intent = new Intent(this, VLpPwd.class);
        startActivity(intent);
    }

    private static void dismissDialog(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    @Override
    public void onBackPressed() {
        // Besides finishing, the whole process is ended with System.exit(0).
        super.onBackPressed();
        finish();
        System.exit(0);
    }

    @Override
    protected void onDestroy() {
        // Cancels the countdown so its callbacks do not touch views of a destroyed activity.
        if (lockTimer != null) lockTimer.cancel();
        super.onDestroy();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        applyLocale();
        setContentView(R.layout.login);

        loginButton = findViewById(R.id.btnLogin);
        usernameInput = findViewById(R.id.etUsername);
        passwordInput = findViewById(R.id.etPassword);
        loginLabel = findViewById(R.id.tvLogin);
        forgotPasswordLink = findViewById(R.id.tvLupa);
        noticeText = findViewById(R.id.tvNotice);
        loadingBar = findViewById(R.id.pbLoading);

        // The notice stays hidden until a lock starts.
        noticeText.setVisibility(TextView.INVISIBLE);

        loginButton.setOnClickListener(this::onLoginClick);
        forgotPasswordLink.setOnClickListener(this::onForgotClick);

        long lfLogin = AppPreferences.getInstance(getApplicationContext()).getLfLogin();
        // A positive value is the lock start time in seconds. Once more than lockSeconds have
        // passed it is cleared; otherwise the timer resumes with what is left, e.g. reopened 45
        // seconds after the lock, it counts down the last 15.
        if(lfLogin > 0L){
            long nowSeconds = DateRanges.nowSeconds();

            // Seconds elapsed since the lock started
            long elapsedSeconds = nowSeconds - lfLogin;
            if (elapsedSeconds > lockSeconds){
                AppPreferences.getInstance(getApplicationContext()).setLfLogin(0L);
            } else {
                long remainingLockTime = lockSeconds - elapsedSeconds;
                startLockTimer(remainingLockTime);
            }
        }
    }

    public void doLogin(String username, String password) {
        // While locked, the call returns at once with no dialog and no change to the loading bar.
        if(!loginEnabled) return;
        loadingBar.setVisibility(View.VISIBLE);
        // The entered password is hashed with MD5 and compared with the stored password string
        // using contentEquals.
        String hashedPassword = Security.md5(password);

        User user;
        UserDao userRepository = new UserDao(getApplicationContext());
        user = userRepository.findByUsername( username );

        // An unknown username skips the logging and failCount update below and goes straight to
        // the error dialog, so only existing usernames can trigger the lock.
        if (user != null) {
            if(user.getPassword() != null){
                if (user.getPassword().contentEquals(hashedPassword)) {
                    // Login successful
                    if(user.getUserId().equals("1")){
                        user.setIsAdmin("1");
                    }
                    // Saves the logged-in state and the user, clears any lock, logs "login" with
                    // the user id, then opens VNvg and returns so the error dialog is not shown.
                    AppPreferences.getInstance(getApplicationContext()).setLoggedIn();
                    AppPreferences.getInstance(getApplicationContext()).saveUser(user);

                    AppPreferences.getInstance(getApplicationContext()).setLfLogin(0L);

                    GeneralLogDao lRepository = new GeneralLogDao(getApplicationContext());
                    TableChangeLog log = new TableChangeLog();
                    log.setUserId(user.getUserId());
                    log.setDescription("login");

                    lRepository.insert(log);

                    startActivity(new Intent(this, VNvg.class));
                    finish();
                    return;
                }
            }
            // A wrong password for an existing user is logged with the username but no user id.
            // The fifth failure stores the current time as the lock start, starts the 60-second
            // lock and resets the count.
            GeneralLogDao lRepository = new GeneralLogDao(getApplicationContext());
            TableChangeLog log = new TableChangeLog();

            log.setDescription("login fail: " + username);

            lRepository.insert(log);
            failCount++;

            if (failCount >= maxAttempts) {
                AppPreferences.getInstance(getApplicationContext()).setLfLogin(DateRanges.nowSeconds());
                startLockTimer(lockSeconds);
                failCount = 0;
            }
        }

        // Unknown usernames and wrong passwords get the same message; the loading bar is hidden
        // after the dialog is shown.
        String message = getResources().getString(R.string.password_error);

        new AlertDialog.Builder(VLgn.this)
                .setTitle(" ")
                .setMessage(message)
                .setIcon(R.drawable.alert_octagon)
                .setPositiveButton(android.R.string.yes, (dialog, whichButton) -> dismissDialog(dialog, whichButton))
                .show();
        loadingBar.setVisibility(View.INVISIBLE);
    }
}
