/*
 * Shows one supplier's outstanding balance and debt history from DebtDao, with the supplier
 * identified by the id_pemasok extra. refreshDebts recomputes the balance text, shows the pay link
 * only when something is owed, and refills the list the adapter displays. The floating button
 * opens the debt editor, the pay link opens the expense editor, and a list tap opens whichever of
 * the two matches the entry. All three go through editLauncher, and only a RESULT_OK return
 * triggers a refresh.
 */
package com.galdanix.griyopos.view;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.SupplierDebtAdapter;
import app.dao.DebtDao;
import app.dao.SupplierDao;
import app.prefs.AppPreferences;
import app.util.LocaleFormatter;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.galdanix.griyopos.R;
import com.galdanix.griyopos.model.Debt;
import com.galdanix.griyopos.model.Supplier;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class VLDbtDtl extends AppCompatActivity {

    private RecyclerView recyclerView;

    LocaleFormatter currencyFormatter;
    DebtDao debtRepo;

    /**
     * debtText shows the balance or a no-debt message; payDebtText is the link to record a payment
     * and is visible only while the balance is above zero.
     */
    TextView debtText,supplierNameText,payDebtText;

    private SupplierDebtAdapter adapter;
    /**
     * Handed to the adapter and refilled in place by refreshDebts.
     */
    private List<Debt> debts = new ArrayList<>();
    private FloatingActionButton addFab;

    String supplierId;

    /**
     * Shared by every editor launch; its callback refreshes only when the editor returns
     * RESULT_OK.
     */
    ActivityResultLauncher<Intent> editLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> onEditResult(result));

    /**
     * Needs debtText, payDebtText, recyclerView, currencyFormatter and supplierId set first, but
     * not the adapter. Callers with an existing adapter must notify it afterwards, as onEditResult
     * does. A balance of 0 or less shows the no_debt2 text; a balance of 150000 is formatted as
     * currency and reveals the pay link.
     */
    private void refreshDebts(){
        debts.clear();
        DebtDao debtDao=new DebtDao(getApplicationContext());

        double balance = debtDao.getSupplierBalance(supplierId);
        String balanceFormatted = getString(R.string.no_debt2);
        payDebtText.setVisibility(View.GONE);
        if (balance > 0) {
            balanceFormatted = currencyFormatter.formatCurrency(balance);
            payDebtText.setVisibility(View.VISIBLE);
        }
        debtText.setText(balanceFormatted);
        debts.addAll(debtDao.getDebtHistory(supplierId));
        // An empty history hides the list entirely rather than showing an empty list.
        if (debts.size() > 0) {
            recyclerView.setVisibility(View.VISIBLE);
        } else {
            recyclerView.setVisibility(View.GONE);
        }
    }

    private void onEditResult(ActivityResult result) {
        if (result.getResultCode() == RESULT_OK) {
            refreshDebts();
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Opens the debt editor in CREATE mode for this supplier.
     */
    private void openAddDebt(View view) {
        Intent i = new Intent(getApplicationContext(), VAdDbt.class);
        i.putExtra("id_pemasok", supplierId);
        i.putExtra("operasi", "CREATE");
        editLauncher.launch(i);
    }

    /**
     * The pay link opens the expense editor in CREATE mode, tied to this supplier.
     */
    private void openAddExpense(View view) {
        Intent i = new Intent(getApplicationContext(), VAdExpns.class);
        i.putExtra("id_pemasok", supplierId);
        i.putExtra("operasi", "CREATE");
        editLauncher.launch(i);
    }

    /**
     * Applies the saved language to the activity's and the application's resources and to the
     * default locale; onCreate runs it before setContentView so the layout inflates in that
     * language.
     */
    private void applySavedLocale() {
        String lang = AppPreferences.getInstance(getApplicationContext()).getLang();
        Configuration configuration = getResources().getConfiguration();
        Locale locale = new Locale(lang);
        Locale.setDefault(locale);
        configuration.locale = locale;
        getResources().updateConfiguration(configuration, getResources().getDisplayMetrics());
        Resources res = getApplicationContext().getResources();
        res.updateConfiguration(configuration, res.getDisplayMetrics());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        applySavedLocale();

        setContentView(R.layout.debt_per_pemasok);
        recyclerView = (RecyclerView) findViewById(R.id.rvListItem);
        debtText = (TextView) findViewById(R.id.tvDebt);
        payDebtText = (TextView) findViewById(R.id.tvBayarUtang);
        supplierNameText = (TextView) findViewById(R.id.tvPemasok);
        addFab = findViewById(R.id.fabAdd);
        addFab.setColorFilter(Color.WHITE);

        setTitle(getString(R.string.debt));
        debtRepo = new DebtDao(this);
        currencyFormatter = new LocaleFormatter(this);

        supplierId = getIntent().getStringExtra("id_pemasok");

        SupplierDao pemasokDao = new SupplierDao(getApplicationContext());
        Supplier pemasok = pemasokDao.findById(supplierId);
        supplierNameText.setText(pemasok.getName());

        // Called after the views and currencyFormatter are bound because it writes to them, and
        // before the adapter exists because it never touches the adapter.
        refreshDebts();

        adapter = new SupplierDebtAdapter(getApplicationContext(), debts, new SupplierDebtAdapter.DebtClickListener() {
            @Override
            public void onClick(Debt debt, int position) {
                Intent i;
                // Entries flagged "1" are debts, opened in VAdDbt with the debt and supplier ids.
                // Every other entry is opened in VAdExpns, passing the same id under the
                // id_biaya_transaksi key. Both open in UPDATE mode.
                if(debt.getIsDebt().equals("1")) {
                    i = new Intent(getApplicationContext(), VAdDbt.class);
                    i.putExtra("id_utang", debt.getIdDebt());
                    i.putExtra("id_pemasok", debt.getIdSupplier());
                }else{
                    i = new Intent(getApplicationContext(), VAdExpns.class);
                    i.putExtra("id_biaya_transaksi", debt.getIdDebt());
                }
                i.putExtra("operasi", "UPDATE");
                editLauncher.launch(i);
            }
        });

        LinearLayoutManager llm = new LinearLayoutManager(getApplicationContext());
        recyclerView.setLayoutManager(llm);
        recyclerView.setAdapter(adapter);
        recyclerView.addItemDecoration(new DividerItemDecoration(getApplicationContext(), DividerItemDecoration.VERTICAL));

        addFab.setVisibility(View.VISIBLE);
        addFab.setOnClickListener(v -> openAddDebt(v));
        payDebtText.setOnClickListener(v -> openAddExpense(v));
    }
    /**
     * Inflates the menu but hides its delete and setting items, and enables the up arrow, which
     * onOptionsItemSelected turns into a back press.
     */
    @Override
    @SuppressLint("RestrictedApi")
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_setting_etc, menu);
        menu.findItem(R.id.action_delete).setVisible(false);
        menu.findItem(R.id.action_setting).setVisible(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        return true;
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }
}
