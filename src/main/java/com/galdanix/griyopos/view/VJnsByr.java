/*
 * Lists every payment type from PaymentTypeDao and lets the user rename one. A tap on a row
 * reaches showEditDialog through the adapter's listener. Confirming saves the new name, reloads
 * the whole list from the DAO into the same list object the adapter was given, and then tells the
 * adapter to redraw.
 */
package com.galdanix.griyopos.view;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.PaymentTypeAdapter;
import app.dao.PaymentTypeDao;
import app.prefs.AppPreferences;

import com.google.android.material.textfield.TextInputLayout;
import com.galdanix.griyopos.R;
import com.galdanix.griyopos.model.PaymentType;

import java.util.ArrayList;
import java.util.List;

public class VJnsByr extends AppCompatActivity {

    private PaymentTypeAdapter adapter;
    private PaymentTypeDao paymentTypeRepo;
    /**
     * The adapter is handed this list, so updates clear and refill it in place before calling
     * notifyDataSetChanged rather than assigning a new list.
     */
    private List<PaymentType> paymentTypes = new ArrayList<>();

    private RecyclerView recyclerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.jenisbayar_word);

        recyclerView = (RecyclerView) findViewById(R.id.rvListItem);

        setTitle(getString(R.string.jenis_pembayaran));
        paymentTypeRepo = new PaymentTypeDao(getApplicationContext());
        paymentTypes.addAll(paymentTypeRepo.findAll());

        adapter = new PaymentTypeAdapter(getApplicationContext(), paymentTypes, new PaymentTypeAdapter.PaymentTypeListener() {
            @Override
            public void onItemClick(PaymentType paymentType, int position) {
                showEditDialog(paymentType, position);
            }
        });
        LinearLayoutManager llm = new LinearLayoutManager(getApplicationContext());
        DividerItemDecoration mDividerItemDecoration = new DividerItemDecoration(recyclerView.getContext(), DividerItemDecoration.VERTICAL);

        recyclerView.setLayoutManager(llm);
        recyclerView.setAdapter(adapter);
        recyclerView.addItemDecoration(mDividerItemDecoration);

        //link to banner
        runAdmobBanner(findViewById(android.R.id.content).getRootView());
    }

    /**
     * Only enables the up arrow; the home item is handled as a back press in
     * onOptionsItemSelected.
     */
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
     * Hides the banner frame when either preference check passes; otherwise asks the application
     * to load a banner, swallowing any lookup or load failure.
     */
    public void runAdmobBanner(View view){
        if(AppPreferences.getInstance(getApplicationContext()).canAccessAll() || AppPreferences.getInstance(getApplicationContext()).canAccessAd()) {
            try {
                FrameLayout banner_frame = view.findViewById(R.id.banner_frame);
                banner_frame.setVisibility(View.GONE);
            }catch(Exception e){}
            return;
        }
        try {
            FrameLayout banner_frame = (FrameLayout) findViewById(R.id.banner_frame);
            LinearLayout llFrameBg = (LinearLayout) view.findViewById(R.id.llFrameBg);
            ((App) getApplication()).loadBanner(banner_frame, llFrameBg);
        }catch(Exception e){}
    }

    /**
     * Both the dialog title and the input hint show the current name. The input field starts
     * with the current name.
     */
    public void showEditDialog(final PaymentType paymentType, int position) {
        // Builds the rename dialog from the dialog_keterangan layout, reusing its title, hint and
        // text field for the payment type's name.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        LayoutInflater inflater = this.getLayoutInflater();
        final View dialogView = inflater.inflate(R.layout.dialog_keterangan, null);
        final EditText noteInput = (EditText) dialogView.findViewById(R.id.etKeterangan);
        final TextView title=(TextView) dialogView.findViewById(R.id.tvTitle);
        final TextInputLayout til=dialogView.findViewById(R.id.tilKeterangan);
        til.setHint(paymentType.getName());
        title.setText(paymentType.getName());
        noteInput.setText(paymentType.getName());

        builder.setView(dialogView);

        // Cancel only closes the dialog, leaving the payment type unchanged.
        builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        }).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // The typed text is stored as is, and the row is written with update before the
                // list is reloaded, so the screen reflects what the DAO now holds.
                paymentType.setName(noteInput.getText().toString());
                paymentTypeRepo.update(paymentType);
                paymentTypes.clear();
                paymentTypes.addAll(paymentTypeRepo.findAll());
                adapter.notifyDataSetChanged();
                dialogInterface.dismiss();
            }
        }).show();
    }
}
