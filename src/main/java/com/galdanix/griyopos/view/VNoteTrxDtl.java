/*
 * Edits the internal note and internal status ("0" to "3") of one transaction detail, chosen by
 * the id_transaksi_detail extra. onCreate applies the saved language, loads the detail and its
 * item and fills the form. Only then does it attach the listeners that set hasChanges. saveNote
 * writes status and note through updateInternalNote and returns RESULT_OK. onBackPressed asks
 * whether to save when hasChanges is set, unless the item is a variant.
 */
package com.galdanix.griyopos.view;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.galdanix.griyopos.R;
import com.galdanix.griyopos.model.HargaLain;
import com.galdanix.griyopos.model.Item;
import com.galdanix.griyopos.model.TransaksiDetail;
import com.galdanix.griyopos.model.TransactionRecord;
import app.dao.ItemDao;
import dao.SettingDao;
import app.dao.TransaksiDetailDao;
import app.dao.TransactionRepository;
import app.util.LocaleFormatter;
import app.prefs.AppPreferences;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

public class VNoteTrxDtl extends AppCompatActivity {
    /**
     * Taken from the id_transaksi_detail extra. The value "0" means no existing detail is loaded.
     */
    String detailId = "";
    TransactionRepository transaksiRepo;
    TransactionRecord transaksi;
    TransaksiDetailDao detailRepo;
    LocaleFormatter settingsHelper;
    TextView nameText;
    EditText noteInput;
    RadioButton radioStatusNone;
    RadioButton radioStatusOne;
    RadioButton radioStatusTwo;
    RadioButton radioStatusThree;
    String transaksiId = "";
    Button saveButton;
    TransaksiDetail transaksiDetail;
    /**
     * Loaded only for an existing detail. saveNote does nothing while it is null, which is the
     * case when detailId is "0".
     */
    Item selectedItem;
    /**
     * Set when detailId is "0". In that case transaksiDetail stays unassigned and the name is
     * blank.
     */
    boolean isNewDetail = false;
    double amount = 0.0;
    /**
     * Set by any radio or text change after loading, and read by onBackPressed to decide whether
     * to prompt.
     */
    boolean hasChanges = false;
    SettingDao priceRepo;
    private String pendingText = "";
    private List<HargaLain> extraPrices = new ArrayList<>();

    /**
     * Needs transaksiDetail loaded first. Its id_item is used to fetch the matching item with
     * stock info.
     */
    private void loadDetail() {
        this.selectedItem = new ItemDao(getApplicationContext()).findByIdWithStockInfo(this.transaksiDetail.getId_item());
        this.nameText.setText(this.transaksiDetail.getNama_item());
        this.noteInput.setText(this.transaksiDetail.getInternal_note());
        // Checking rb0 first means any status other than "1", "2" or "3" leaves rb0 selected.
        this.radioStatusNone.setChecked(true);
        if (this.transaksiDetail.getInternal_stat().equals("1")) {
            this.radioStatusOne.setChecked(true);
        } else if (this.transaksiDetail.getInternal_stat().equals("2")) {
            this.radioStatusTwo.setChecked(true);
        } else if (this.transaksiDetail.getInternal_stat().equals("3")) {
            this.radioStatusThree.setChecked(true);
        }
    }

    private void exitWithoutSaving(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
        finish();
    }

    private void saveFromDialog(DialogInterface dialogInterface, int i) {
        this.saveButton.callOnClick();
    }

    /**
     * Builds a fresh TransaksiDetail holding only the id, status and note, so updateInternalNote
     * receives just these values.
     */
    private void saveNote(View view) {
        if (this.selectedItem != null) {
            TransaksiDetail transaksiDetail2 = new TransaksiDetail();
            transaksiDetail2.setId_transaksi_detail(this.detailId);
            // For example, with rb2 checked tmp starts as "0" and becomes "2". If several buttons
            // were checked, the last test (rb3) would win.
            String tmp = this.radioStatusOne.isChecked() ? "1" : "0";
            if (this.radioStatusTwo.isChecked()) {
                tmp = "2";
            }
            if (this.radioStatusThree.isChecked()) {
                tmp = "3";
            }
            transaksiDetail2.setInternal_stat(tmp);
            transaksiDetail2.setInternal_note(this.noteInput.getText().toString());
            this.detailRepo.updateInternalNote(transaksiDetail2);
            // Returns RESULT_OK with no data, so the caller learns only that a save happened.
            setResult(RESULT_OK, null);
            finish();
        }
    }

    /**
     * Must run before setContentView so the layout inflates in the chosen language. It changes the
     * default Locale and the configuration of both the activity's and the application's resources.
     */
    private void applyLocale() {
        String language_code = AppPreferences.getInstance(getApplicationContext()).getLang();
        Resources resources = getResources();
        Configuration configuration = resources.getConfiguration();
        Locale locale = new Locale(language_code);
        Locale.setDefault(locale);
        configuration.locale = locale;
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        Resources resources2 = getApplicationContext().getResources();
        resources2.updateConfiguration(configuration, resources2.getDisplayMetrics());
    }

    @Override
    public void onBackPressed() {
        // With nothing edited, back closes at once.
        if (!this.hasChanges) {
            super.onBackPressed();
            return;
        }
        Item item = this.selectedItem;
        // Variant items (flag "1") close without the prompt, and edits are not saved.
        if (item != null && item.getIs_varian().equals("1")) {
            super.onBackPressed();
            return;
        }
        String strMessage = getResources().getString(R.string.do_you_want_save);
        VNoteTrxDtl activity = this;
        // "No" closes without saving, and "Ya" runs the save button's handler as if it were
        // tapped.
        new AlertDialog.Builder(this).setMessage(strMessage).setIcon(android.R.drawable.ic_dialog_alert).setNegativeButton(R.string.no, (dialog, which) -> activity.exitWithoutSaving(dialog, which)).setPositiveButton(R.string.ya, (dialog, which) -> activity.saveFromDialog(dialog, which)).show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before setContentView so that views and the title use the saved language.
        applyLocale();
        setContentView(R.layout.note_transaksi_dtl);
        this.nameText = (TextView) findViewById(R.id.tvNamaItem);
        this.noteInput = (EditText) findViewById(R.id.etKeterangan);
        this.radioStatusNone = (RadioButton) findViewById(R.id.rb0);
        this.radioStatusOne = (RadioButton) findViewById(R.id.rb1);
        this.radioStatusTwo = (RadioButton) findViewById(R.id.rb2);
        this.radioStatusThree = (RadioButton) findViewById(R.id.rb3);
        this.saveButton = (Button) findViewById(R.id.btnSave);
        setTitle(getString(R.string.internal_note));
        this.priceRepo = new SettingDao(getApplicationContext());
        this.transaksiRepo = new TransactionRepository(getApplicationContext());
        this.detailRepo = new TransaksiDetailDao(getApplicationContext());
        this.settingsHelper = new LocaleFormatter(getApplicationContext());
        Intent intent = getIntent();
        this.transaksiId = intent.getStringExtra("id_transaksi");
        this.detailId = intent.getStringExtra("id_transaksi_detail");
        this.transaksi = this.transaksiRepo.getTransactionDetail(this.transaksiId);
        // Only an existing detail is read from TransaksiDetailDao and shown by loadDetail.
        if (this.detailId.equals("0")) {
            this.isNewDetail = true;
            this.nameText.setText("");
        } else {
            this.transaksiDetail = this.detailRepo.findById(this.detailId);
            loadDetail();
        }
        VNoteTrxDtl activity = this;
        this.saveButton.setOnClickListener(v -> activity.saveNote(v));
        // These listeners are attached after loadDetail, so filling the form does not mark it
        // changed. A switch between radio buttons fires for both the unchecked and the newly
        // checked button, and each sets hasChanges.
        for (RadioButton rb : new RadioButton[]{this.radioStatusNone, this.radioStatusOne, this.radioStatusTwo, this.radioStatusThree}) {
            rb.setOnCheckedChangeListener((buttonView, isChecked) -> activity.hasChanges = true);
        }
        this.noteInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any edit counts, even one later undone, so restoring the original text still
                // triggers the save prompt.
                activity.hasChanges = true;
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Shows the up arrow. requireNonNull throws if the activity has no action bar.
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        // Sending the up arrow through onBackPressed gives it the same save prompt as the back
        // key.
        if (itemId == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Either access flag hides the banner frame (8 is View.GONE). Otherwise the App class loads a
     * banner into it. Exceptions in both branches are ignored.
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
