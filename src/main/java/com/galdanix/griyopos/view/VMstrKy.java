/*
 * Shows and regenerates a six-letter key stored encrypted in the toko table. onCreate builds
 * keyCipher and, when the store record's printer field is empty, creates and stores a first key.
 * It then decrypts that field into keyText, which stays hidden until Show is pressed. Change asks
 * for confirmation, then saveKey generates a new key, displays it, encrypts it into the toko table
 * and logs the change with the current user id.
 */
package com.galdanix.griyopos.view;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.button.MaterialButton;
import com.galdanix.griyopos.R;
import com.galdanix.griyopos.model.StoreProfile;
import com.galdanix.griyopos.model.TableChangeLog;
import app.dao.GeneralLogDao;
import app.dao.StoreTable;
import app.util.AesCipher;
import app.util.DatabaseHelper;
import app.prefs.AppPreferences;
import app.prefs.SecurePrefs;

import java.security.SecureRandom;
import java.util.Objects;

public class VMstrKy extends AppCompatActivity {
    AesCipher keyCipher;

    TextView keyText;

    MaterialButton showKeyButton;

    MaterialButton changeKeyButton;

    // Six letters alternating consonant and vowel
    private String generateRandomKey() {
        // Each of the three consonant-vowel pairs has 20×5 = 100 choices, giving 100^3 = 1,000,000
        // possible keys, for example KUMAGE. All letters are uppercase.
        SecureRandom random = new SecureRandom();
        return "" + "BCDFGHJKLMNPRSTVWXYZ".charAt(random.nextInt(20)) + "AIUEO".charAt(random.nextInt(5)) + "BCDFGHJKLMNPRSTVWXYZ".charAt(random.nextInt(20)) + "AIUEO".charAt(random.nextInt(5)) + "BCDFGHJKLMNPRSTVWXYZ".charAt(random.nextInt(20)) + "AIUEO".charAt(random.nextInt(5));
    }

    /**
     * Reveals the change button too, so a key can only be changed after it has been shown.
     */
    private void onShowKeyClicked(View view) {
        this.keyText.setVisibility(View.VISIBLE);
        this.changeKeyButton.setVisibility(View.VISIBLE);
    }

    private static void dismissDialog(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
    }

    /**
     * Passes true so that this user-requested change is logged, unlike the first key made in
     * onCreate.
     */
    private void confirmChangeKey(DialogInterface dialog, int which) {
        saveKey(true);
    }

    private void onChangeKeyClicked(View view) {
        String message = getResources().getString(R.string.are_you_sure_change_key);
        VMstrKy activity = this;
        new AlertDialog.Builder(this).setTitle(" ").setMessage(message).setIcon(R.drawable.alert_octagon).setNegativeButton(android.R.string.no, (dialog, which) -> dismissDialog(dialog, which)).setPositiveButton(android.R.string.yes, (dialog, which) -> activity.confirmChangeKey(dialog, which)).show();
    }

    /**
     * Generates, displays, encrypts and stores a new key in one step. logChange decides whether a
     * log entry with the current user id is written.
     */
    private void saveKey(boolean logChange) {
        SQLiteDatabase db = DatabaseHelper.getWritableDb();
        try {
            String newKey = generateRandomKey();
            this.keyText.setText(newKey);
            ContentValues values = new ContentValues();
            values.put("a_prt", this.keyCipher.encrypt(newKey));
            values.put("ns", (Integer) 1);
            // A null where clause updates every row of toko.
            db.update("toko", values, null, null);
            if (logChange) {
                GeneralLogDao logDao = new GeneralLogDao(getApplicationContext());
                TableChangeLog logEntry = new TableChangeLog();
                logEntry.setUserId(AppPreferences.getInstance(getApplicationContext()).loadUser().getUserId());
                logEntry.setDescription("change key");
                logDao.insert(logEntry);
            }
        } catch (SQLException e) {
            Toast.makeText(getApplicationContext(), "Error", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.master_key);
        // The same cipher encrypts in saveKey and decrypts below, so both sides use these
        // SecurePrefs values.
        this.keyCipher = AesCipher.create(SecurePrefs.getInstance(getApplicationContext()).getFieldP(), SecurePrefs.getInstance(getApplicationContext()).getFieldS(), new byte[16]);
        this.keyText = (TextView) findViewById(R.id.tvKey);
        this.showKeyButton = (MaterialButton) findViewById(R.id.btnShow);
        this.changeKeyButton = (MaterialButton) findViewById(R.id.btnChangeKey);
        StoreProfile storeProfile = new StoreTable(getApplicationContext()).getFirst();
        // An empty field means no key exists yet. One is generated without a log entry and the
        // record is read again so that the decryption below sees it.
        if (storeProfile.getPrinter().equals("")) {
            saveKey(false);
            storeProfile = new StoreTable(getApplicationContext()).getFirst();
        }
        this.keyCipher.decrypt(storeProfile.getPrinter());
        this.keyText.setText(this.keyCipher.decrypt(storeProfile.getPrinter()));
        // GONE takes no layout space until Show is pressed, while INVISIBLE keeps the change
        // button's space reserved.
        this.keyText.setVisibility(View.GONE);
        this.changeKeyButton.setVisibility(View.INVISIBLE);
        VMstrKy activity = this;
        this.showKeyButton.setOnClickListener(view -> activity.onShowKeyClicked(view));
        this.changeKeyButton.setOnClickListener(view -> activity.onChangeKeyClicked(view));
        setTitle(getString(R.string.master_key));
        runAdmobBanner(findViewById(android.R.id.content).getRootView());
    }

    @Override
    @SuppressLint("RestrictedApi")
    public boolean onCreateOptionsMenu(Menu menu) {
        // requireNonNull throws if the activity has no action bar. Returning true keeps the menu
        // shown.
        Objects.requireNonNull(getSupportActionBar()).setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int i = item.getItemId();
        // The up arrow is routed through normal back handling.
        if (i == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Either access flag hides the banner frame (8 is View.GONE). Otherwise the App class loads a
     * banner into it. Exceptions in both branches are ignored, for example when the layout has no
     * banner_frame.
     */
    public void runAdmobBanner(View rootView) {
        if (AppPreferences.getInstance(getApplicationContext()).canAccessAll() || AppPreferences.getInstance(getApplicationContext()).canAccessAd()) {
            try {
                ((FrameLayout) rootView.findViewById(R.id.banner_frame)).setVisibility(8);
                return;
            } catch (Exception e) {
                return;
            }
        } else {
            try {
                FrameLayout mFrameLayoutBack = (FrameLayout) findViewById(R.id.banner_frame);
                LinearLayout frameBg = (LinearLayout) rootView.findViewById(R.id.llFrameBg);
                ((App) getApplication()).loadBanner(mFrameLayoutBack, frameBg);
            } catch (Exception e) {
            }
        }
    }
}
