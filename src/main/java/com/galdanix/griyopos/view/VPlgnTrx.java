/*
 * Lists a customer's unpaid transactions, grouped under date headers, and shows the customer's
 * total debt. Before the list goes to the adapter, each row is tagged with header markers and a
 * per-date count and total. These are computed only over the transaction ids shown. Changing the
 * sort order or returning from a transaction detail restarts the activity to reload the list.
 * Paying all transactions returns RESULT_OK to this screen's caller.
 */
package com.galdanix.griyopos.view;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galdanix.griyopos.R;
import com.galdanix.griyopos.model.Pelanggan;
import com.galdanix.griyopos.model.TransactionRecord;

import java.util.ArrayList;
import java.util.List;

import app.adapter.TransactionAdapter;
import app.dao.CustomerDao;
import app.dao.TransactionRepository;
import app.prefs.AppPreferences;
import app.util.LocaleFormatter;

public class VPlgnTrx extends AppCompatActivity {

    /**
     * L holds the unpaid transactions shown in the list, and M holds the customer id taken from
     * the intent.
     */
    private List<TransactionRecord> L = new ArrayList<>();
    private String M = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pelanggan_trx);

        RecyclerView rv = findViewById(R.id.rvListItem);
        TextView tvPelanggan = findViewById(R.id.tvPelanggan);
        TextView tvTotal = findViewById(R.id.tvTotal);
        TextView tvOneReceipt = findViewById(R.id.tvOneReceipt);
        TextView tvBayarSemua = findViewById(R.id.tvBayarSemua);
        TextView tvSort = findViewById(R.id.tvSort);

        setTitle(getString(R.string.unpaid_transactions));

        CustomerDao pelangganRepo = new CustomerDao(
                getApplicationContext()
        );
        TransactionRepository trxRepo = new TransactionRepository(
                getApplicationContext()
        );
        LocaleFormatter hrg = new LocaleFormatter(getApplicationContext());
        M = getIntent().getStringExtra("id_pelanggan");
        Pelanggan cls = pelangganRepo.findById(M);
        tvSort.setOnClickListener(this::toggleSortOrder);
        // The icon reflects the saved order, and any stored value other than asc shows the
        // descending icon.
        tvSort.setCompoundDrawablesWithIntrinsicBounds(0, 0, AppPreferences
                .getInstance(getApplicationContext()).getSortTrxPlgn().equals("asc") ?
                R.drawable.sort_calendar_ascending : R.drawable.sort_calendar_descending, 0);
        tvPelanggan.setText(cls.getNama());
        // The debt amount gets the fixed prefix "Total: - ".
        tvTotal.setText("Total: - " + hrg.formatCurrency(trxRepo.getCustomerDebt(M)));
        L.addAll(trxRepo.getUnpaidByCustomer(M));
        if (L.size() > 0) {
            // Builds a comma list of the shown ids ending in 0, so ids 7 and 9 give "7,9,0"; the
            // trailing 0 avoids a dangling comma. The count and total queries use it to count only
            // these transactions.
            String idTransaksi = "";
            for (TransactionRecord item : L) {
                idTransaksi += item.getTransactionId() + ",";
            }
            idTransaksi += "0";
            int a = 0;
            String tmpDate3 = "";
            // Only adjacent rows are compared, so the list must keep rows with the same date
            // together. For example, dates A, A, B are tagged top, blank and 1, and only the first
            // and third carry a count and total; other rows keep "0".
            for (TransactionRecord item : L) {
                item.setGroupNumber("0");
                item.setGroupPrice("0");
                String tmpDate2 = item.getCreatedDate();
                if (a > 0) {
                    if (tmpDate2.contentEquals(tmpDate3)) {
                        item.setFirstGroupDate("");
                    } else {
                        item.setFirstGroupDate("1");
                        item.setGroupNumber(String.valueOf(trxRepo.countTransactionsByIds(tmpDate2, idTransaksi)));
                        item.setGroupPrice(String.valueOf(trxRepo.getRekapTotalForDate(tmpDate2, idTransaksi)));
                    }
                } else {
                    item.setFirstGroupDate("top");
                    item.setGroupNumber(String.valueOf(trxRepo.countTransactionsByIds(tmpDate2, idTransaksi)));
                    item.setGroupPrice(String.valueOf(trxRepo.getRekapTotalForDate(tmpDate2, idTransaksi)));
                }
                a++;
                tmpDate3 = tmpDate2;
            }
        } else {
            // With nothing unpaid, the receipt and pay-all buttons are hidden.
            tvBayarSemua.setVisibility(View.GONE);
            tvOneReceipt.setVisibility(View.GONE);
        }

        TransactionAdapter adapter = new TransactionAdapter(
                getApplicationContext(),
                L,
                new TransactionAdapter.TransactionClickListener() {
                    @Override
                    public void onTransactionSelected(TransactionRecord i, int position) {
                        Intent intent = new Intent(getApplicationContext(), VDtlTrx.class);
                        intent.putExtra("id_transaksi", i.getTransactionId());
                        // Launched through N so that returning from the detail screen restarts
                        // this list, since that transaction may have been paid or changed.
                        N.launch(intent);
                    }

                }
        );
        LinearLayoutManager llm = new LinearLayoutManager(getApplicationContext());
        DividerItemDecoration itemDecoration = new DividerItemDecoration(rv.getContext(), DividerItemDecoration.VERTICAL);

        rv.setLayoutManager(llm);
        rv.setAdapter(adapter);
        rv.addItemDecoration(itemDecoration);

        // Non-premium users see the buttons disabled and greyed out, and the click handlers check
        // access again.
        if (!AppPreferences.getInstance(getApplicationContext()).canAccessAll()) {
            tvOneReceipt.setEnabled(false);
            tvBayarSemua.setEnabled(false);

            tvOneReceipt.setBackground(getDrawable(R.drawable.bg_rounded_fill_grey));
            tvBayarSemua.setBackground(getDrawable(R.drawable.bg_rounded_fill_grey));
        }

        tvOneReceipt.setOnClickListener(this::openReceipt);
        tvBayarSemua.setOnClickListener(this::openPayAll);

        View rootLayout = findViewById(android.R.id.content).getRootView();
        runAdmobBanner(rootLayout);
    }

    ActivityResultLauncher<Intent> N = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            result -> onDetailResult(result)
    );

    ActivityResultLauncher<Intent> O = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            result -> onPaymentResult(result)
    );

    private void onDetailResult(ActivityResult result) {
        restartActivity();
    }

    /**
     * Only a successful payment closes this screen with a toast; a cancelled payment leaves the
     * list as it is.
     */
    private void onPaymentResult(ActivityResult result) {
        if (result.getResultCode() == RESULT_OK) {
            Toast.makeText(getApplicationContext(), getString(R.string.payment_success), Toast.LENGTH_SHORT).show();
            setResult(RESULT_OK);
            finish();
        }
    }

    /**
     * Flips the stored order, where anything other than asc becomes asc, then restarts the
     * activity so the list is queried again.
     */
    private void toggleSortOrder(View view) {
        String sort = AppPreferences.getInstance(
                getApplicationContext()
        ).getSortTrxPlgn();
        String newSort = (sort.equals("asc")) ? "desc" : "asc";
        AppPreferences.getInstance(getApplicationContext()).setSortTrxPlgn(newSort);
        restartActivity();
    }


    private void openReceipt(View view) {
        if (AppPreferences.getInstance(getApplicationContext()).canAccessAll()) {
            Intent i = new Intent(getApplicationContext(), VRcpt.class);
            i.putExtra("id_pelanggan", M);
            startActivity(i);
        } else {
            Toast.makeText(getApplicationContext(), getString(R.string.feature_premium), Toast.LENGTH_SHORT).show();
        }

    }


    private void openPayAll(View view) {
        if (AppPreferences.getInstance(getApplicationContext()).canAccessAll()) {
            Intent intent = new Intent(this, VByrAll.class);
            intent.putExtra("id_pelanggan", M);
            // The result is set before launching, so this activity already reports RESULT_OK to
            // its caller even if the user leaves the payment screen without paying.
            setResult(RESULT_OK);
            O.launch(intent);
        } else {
            Toast.makeText(getApplicationContext(), getString(R.string.feature_premium), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    @SuppressLint("RestrictedApi")
    public boolean onCreateOptionsMenu(Menu menu) {
        getSupportActionBar().setDisplayShowHomeEnabled(true);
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

    /**
     * The banner check runs again on every resume, so a change in access while the user was away
     * is picked up.
     */
    @Override
    public void onResume() {
        super.onResume();
        View rootLayout = findViewById(android.R.id.content).getRootView();
        runAdmobBanner(rootLayout);
    }

    /**
     * When either access check passes, the banner frame is hidden. Otherwise the application
     * object loads a banner into it. Failures are swallowed.
     */
    public void runAdmobBanner(View v) {
        if (AppPreferences.getInstance(getApplicationContext()).canAccessAll() ||
                AppPreferences.getInstance(getApplicationContext()).canAccessAd()
        ) {
            try {
                v.findViewById(R.id.banner_frame).setVisibility(View.GONE);
            } catch (Exception ignored) {
            }
        } else {
            try {
                FrameLayout layoutFrame = findViewById(R.id.banner_frame);
                LinearLayout llBg = v.findViewById(R.id.llFrameBg);
                ((App) getApplication()).loadBanner(layoutFrame, llBg);
            } catch (Exception ignored) {
            }

        }

    }

    /**
     * Reuses the launching intent, which keeps the customer id, and suppresses transition
     * animations so the reload looks like a refresh.
     */
    public void restartActivity() {
        Intent mainIntent = getIntent();
        overridePendingTransition(0, 0);
        mainIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        finish();
        overridePendingTransition(0, 0);
        startActivity(mainIntent);
    }

}
