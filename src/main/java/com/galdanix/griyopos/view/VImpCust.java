/*
 * Imports customer records from a CSV file the user picks, saves them through CustomerDao, and can
 * also write a sample CSV that shows the expected layout. Picking a file goes through
 * importLauncher, which turns each line after the header into a Pelanggan in the shared customers
 * list and shows that list in the RecyclerView. The save button appears only once the list holds
 * at least one customer. Saving asks for confirmation, then SaveCustomersTask runs saveCustomers
 * off the main thread, and onPostExecute reads failedCount from that run to report the total.
 * Confirming that report returns RESULT_OK to the caller, so a file must be picked before saving,
 * because the task works on whatever customers holds at that moment.
 */
package com.galdanix.griyopos.view;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.button.MaterialButton;
import com.galdanix.griyopos.R;
import com.galdanix.griyopos.model.Pelanggan;

import app.adapter.CustomerImportAdapter;
import app.dao.CustomerDao;
import app.prefs.AppPreferences;
import app.prefs.StoragePaths;
import app.util.MediaStoreHelper;
import app.util.NumberUtils;
import app.util.PermissionHelper;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class VImpCust extends AppCompatActivity {
    private TextView uploadView, downloadView, infoView, noteView, timerView;
    private RecyclerView customerList;
    private CustomerImportAdapter customerAdapter;
    private Button saveButton;
    private AlertDialog videoDialog;
    /**
     * Shared by the parse callback, the save task and the adapter; each new pick clears it in
     * place, so the same list instance stays bound to every adapter created here.
     */
    private List<Pelanggan> customers = new ArrayList<>();
    private MaterialButton videoButton;
    private TextView videoTooLongView;
    private View videoDialogView;
    /**
     * Written by saveCustomers on the background thread and read by onPostExecute on the main
     * thread after that run finishes.
     */
    private int failedCount = 0;
    private boolean premium = false;

    /**
     * Runs on the background thread of SaveCustomersTask. failedCount is reset on every run, so
     * the summary only covers this import. A row that fails is counted and the remaining rows
     * are still saved.
     */
    private void saveCustomers() {
        CustomerDao dao = new CustomerDao(getApplicationContext());
        failedCount = 0;
        for(Pelanggan pelanggan: customers) {
            try{
                // Customers are matched by name: a positive id means a customer with this name
                // already exists, and that record is updated instead of a second one being
                // inserted.
                int idCust = dao.getIdByName(pelanggan.getNama());
                if(idCust > 0) {
                    pelanggan.setId_pelanggan(String.valueOf(idCust));
                    // An existing match is saved with is_delete set to "0" along with the new
                    // field values from the file.
                    pelanggan.setIs_delete("0");
                    if (!dao.updateCustomer(pelanggan)) failedCount++;
                } else {
                    if (!dao.insertCustomer(pelanggan)) failedCount++;
                }
                // The note view is updated through post because this loop runs on the AsyncTask
                // worker thread, and views may only be touched on the main thread.
                noteView.post(() -> noteView.setText(getString(R.string.customer) + ":" + pelanggan.getNama()));
            } catch(Exception e) {
                failedCount++;
            }
        }
    }



    /**
     * Registered as a field initializer so that registration happens before the activity is
     * started, as the Activity Result API requires. When the user backs out of the picker, data is
     * null and the current list stays as it was.
     */
    ActivityResultLauncher<Intent> importLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            result -> {
                Intent data = result.getData();
                InputStream inputStream = null;

                if (data != null) {
                    try {
                        Uri uri = data.getData();
                        String csvLine;
                        // The old rows are cleared and save is hidden before reading, so the
                        // button reappears only after a read that finishes with at least one
                        // customer.
                        customers.clear();
                        saveButton.setVisibility(View.GONE);
                        inputStream = Objects.requireNonNull(getApplicationContext()).getContentResolver().openInputStream(uri);
                        try {
                            BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));

                            int rowNo = 0;
                            while ((csvLine = reader.readLine()) != null) {
                                // Row 0 is the header line and is skipped. Every line counts
                                // toward rowNo, blank ones included.
                                if (rowNo > 0) {
                                    try {
                                        // Either a comma or a semicolon separates fields, so
                                        // "Customer #1;Surabaya;0888111;-" yields the four fields
                                        // nama, alamat, nohp and keterangan.
                                        String[] row = csvLine.split("[,;]");
                                        String nama = "";
                                        String alamat = "";
                                        String nohp = "";
                                        String keterangan = "";

                                        // A short row throws on the first missing index, and any
                                        // fields not yet read stay "". String.split drops trailing
                                        // empty strings, so "Budi;;;" gives only ["Budi"], and
                                        // nama becomes "Budi" while the other three fields stay
                                        // "".
                                        try {
                                            nama = row[0];
                                            alamat = row[1];
                                            nohp = row[2];
                                            keterangan = row[3];
                                        } catch (Exception e) {

                                        }

                                        // A row with no name is skipped. A blank line splits to
                                        // [""], so it is dropped here as well.
                                        if(!NumberUtils.isEmpty(nama)) {
                                            Pelanggan cust = new Pelanggan();
                                            cust.setNama(nama);
                                            cust.setAlamat(alamat);
                                            cust.setNohp(nohp);
                                            cust.setKeterangan(keterangan);
                                            customers.add(cust);
                                        }

                                    } catch (Exception e) {
                                        // A row that throws shows its message, and parsing
                                        // continues with the next line.
                                        Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_SHORT).show();
                                    }
                                }
                                rowNo++;
                            }

                            if(customers.size() > 0) {
                                saveButton.setVisibility(View.VISIBLE);
                            }

                            inputStream.close();
                            noteView.setText("");
                            // A new adapter is built over the same customers list on every
                            // successful read.
                            customerAdapter = new CustomerImportAdapter(this.getApplicationContext(), customers);
                            LinearLayoutManager layoutManager = new LinearLayoutManager(this.getApplicationContext());
                            customerList.setLayoutManager(layoutManager);
                            customerList.setAdapter(customerAdapter);
                            customerAdapter.notifyDataSetChanged();


                        } catch (FileNotFoundException e) {
                            Toast.makeText(getApplicationContext(), "File not found. Retry", Toast.LENGTH_SHORT).show();
                            e.printStackTrace();
                        } catch (Exception e) {
                            Toast.makeText(getApplicationContext(), "Error. Retry", Toast.LENGTH_SHORT).show();
                            e.printStackTrace();
                        }
                    } catch (Exception e) {
                        Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                }
            }
    );

    /**
     * onPostExecute runs on the main thread after doInBackground returns, so it sees the
     * failedCount that saveCustomers left.
     */
    @SuppressLint("StaticFieldLeak")
    private class SaveCustomersTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            saveCustomers();
            return null;
        }

        @Override
        protected void onPostExecute(Void s) {
            super.onPostExecute(s);
            try {
                String msg = "";
                if(failedCount > 0) {
                    // Successful rows are the parsed count minus failures. For example, 10 parsed
                    // rows with 2 failures gives a total of 8, followed by the partial-failure
                    // notice.
                    int insertedNo = customers.size() - failedCount;
                    msg = getString(R.string.total) + " " + insertedNo +
                            "\n\n" + getString(R.string.some_customers_fail_import);
                    noteView.setText(getString(R.string.total) + " " + insertedNo);
                } else {
                    msg = getString(R.string.total) + " " + customers.size();
                    noteView.setText(msg);
                }

                // The finished label is prefixed to whichever total message was built above.
                msg = getString(R.string.selesai) + "\n" + msg;
                new AlertDialog.Builder(VImpCust.this)
                        .setMessage(msg)
                        .setNegativeButton(android.R.string.ok, (dialog, which) -> {
                            dialog.dismiss();
                            // Confirming the dialog reports RESULT_OK and leaves the screen, so
                            // the caller knows customers were saved.
                            setResult(RESULT_OK);
                            onBackPressed();
                        })
                        .show();
            } catch (Exception e) {}
        }

    }

    // sample file
    private void downloadSample(View view) {
        // If storage permission is not held yet, this returns without writing.
        // onRequestPermissionsResult takes no action on a grant, so the user taps download again
        // after granting.
        try {
            PermissionHelper.requestStoragePermission(this);
            if (!PermissionHelper.hasStoragePermission(this)) {
                return;
            }

            // The sample uses semicolons and starts with a header row, which the importer skips as
            // row 0.
            String dataString = getString(R.string.name) + ";" +
                    getString(R.string.address) + ";" +
                    getString(R.string.phone)  + ";" +
                    getString(R.string.keterangan) + "\n";
            dataString += "Customer #1" + ";" + "Surabaya" + ";" +
                    "0888111" + ";" + "-" + "\n";
            dataString += "Customer #2" + ";" + "Jakarta" + ";" +
                    "0888222" + ";" + "-" + "\n";

            String tempLabelFile = StoragePaths.csvDir + "SampleCustomers.csv";
            // With scoped storage, files matching the name without its extension are removed
            // first. A new Downloads entry is then inserted and the bytes are written to it, and a
            // null Uri from the insert becomes an IOException.
            if (MediaStoreHelper.requiresScopedStorage()) {
                try {
                    MediaStoreHelper.deleteFilesByName(getApplicationContext(), NumberUtils.stripFileExtension("SampleCustomers.csv"));

                    OutputStream os;
                    Uri newUri;
                    ContentResolver resolver = getApplicationContext().getContentResolver();
                    ContentValues contentValues = MediaStoreHelper.csvValues("SampleCustomers.csv");

                    newUri = resolver.insert(MediaStoreHelper.getDownloadsUri(), contentValues);
                    if (newUri != null) {
                        os = getApplicationContext().getContentResolver().openOutputStream(newUri);
                        os.write(dataString.getBytes());
                        os.close();
                    } else {
                        throw new IOException("SampleCustomers.csv");
                    }

                    MediaStoreHelper.scanDownloadsDir(getApplicationContext());
                } catch (Exception exc) {
                    exc.printStackTrace();
                    // Rethrown so the outer catch shows the error toast instead of the location
                    // dialog.
                    throw exc;
                }
            } else {
                // Without scoped storage, the CSV directory is created if needed and any existing
                // sample file is replaced.
                File csvsDir = new File(StoragePaths.csvDir);
                if (!csvsDir.exists())
                    csvsDir.mkdirs();

                File labelFile = new File(tempLabelFile);
                if (labelFile.exists()) {
                    labelFile.delete();
                }

                FileWriter fw = new FileWriter(labelFile);
                fw.append(dataString);
                fw.flush();
                fw.close();
            }

            String label = getString(R.string.location_file) + "\n /Griyo Pos CSV/SampleCustomers.csv";
            // The path shown to the user follows the same storage check that chose where the file
            // was written.
            if (MediaStoreHelper.requiresScopedStorage()) {
                label = getString(R.string.location_file) + "\n /" + Environment.DIRECTORY_DOWNLOADS + "/Griyo Pos/SampleCustomers.csv";
            }

            AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
            View dialogView = getLayoutInflater().inflate(R.layout.dialog_confirm, null);
            TextView tv = dialogView.findViewById(R.id.tvTitle);
            tv.setText(getString(R.string.import_customer));

            tv = dialogView.findViewById(R.id.tvKeterangan);

            tv.setText(label);
            alertDialog.setView(dialogView);
            alertDialog.setNegativeButton(android.R.string.ok, null);
            alertDialog.show();
        } catch (Exception e) {
            Toast.makeText(getApplicationContext(), "Error: " + e.getMessage(), Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Uses the same permission gate as downloadSample. The chosen document, limited to text MIME
     * types, is delivered to importLauncher.
     */
    private void pickCsvFile(View view) {
        try {
            PermissionHelper.requestStoragePermission(this);
            if (!PermissionHelper.hasStoragePermission(this)) {
                return;
            }

            Intent chooseFile;
            chooseFile = new Intent(Intent.ACTION_GET_CONTENT);
            chooseFile.setType("text/*");
            importLauncher.launch(Intent.createChooser(chooseFile, getString(R.string.import_customer)));
        } catch (Exception e) {

        }

    }

    private void onSaveClicked(View view) {
        // Nothing is saved until a file has produced at least one customer.
        if(customers.size() == 0) {
            return;
        }
        showImportDialog();
    }

    private void showImportDialog() {
        try {
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
            alertDialog.setNegativeButton(android.R.string.cancel, (dialog, which) -> dialog.dismiss());
            View dialogView = getLayoutInflater().inflate(R.layout.dialog_import_product, null);
            TextView tv = dialogView.findViewById(R.id.tvTitle);
            TextView tvInfo = dialogView.findViewById(R.id.tvInfo);

            tv.setText(getString(R.string.import_customer));
            tvInfo.setText(getString(R.string.upload_customer_confirm));

            final AlertDialog dialog = alertDialog.create();
            MaterialButton btnUpload = dialogView.findViewById(R.id.btnSave);

            // Each tap on upload starts a new SaveCustomersTask and closes the confirmation
            // dialog.
            btnUpload.setOnClickListener(v -> {
                new SaveCustomersTask().execute();
                dialog.dismiss();
            });

            dialog.setView(dialogView);
            dialog.show();
        } catch (Exception e) {}
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reuses the import_product layout, so the view ids below come from that layout.
        setContentView(R.layout.import_product);

        premium = AppPreferences.getInstance(getApplicationContext()).canAccessAll();

        infoView = (TextView) findViewById(R.id.tvInfo);
        downloadView = (TextView) findViewById(R.id.tvDownload);
        uploadView = (TextView) findViewById(R.id.tvUpload);
        customerList = (RecyclerView) findViewById(R.id.rvListItem);
        noteView = (TextView) findViewById(R.id.tvNote);
        saveButton = (Button) findViewById(R.id.btnSave);
        // Save stays hidden until importLauncher has parsed at least one customer.
        saveButton.setVisibility(View.GONE);

        // Builds the video dialog once, with its too-long notice and timer views hidden.
        try {
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
            alertDialog.setNegativeButton(android.R.string.cancel, (dialog, which) -> dialog.dismiss());
            videoDialogView = getLayoutInflater().inflate(R.layout.dialog_free_video, null);
            if (videoDialog != null && videoDialog.isShowing()) {
                videoDialog.dismiss();
            }

            videoDialog = alertDialog.create();
            videoButton = videoDialogView.findViewById(R.id.btnVideo);
            videoTooLongView = videoDialogView.findViewById(R.id.tvVideoTooLong);
            timerView = videoDialogView.findViewById(R.id.timer);
            videoTooLongView.setVisibility(View.GONE);
            timerView.setVisibility(View.GONE);
        } catch (Exception e) {
        }

        setTitle(R.string.import_customer);
        infoView.setText(getString(R.string.download_csv_for_template_customer));
        downloadView.setOnClickListener(this::downloadSample);
        uploadView.setOnClickListener(this::pickCsvFile);
        saveButton.setOnClickListener(this::onSaveClicked);

        // The banner is set up against the root view, after the content layout has been inflated.
        runAdmobBanner(this.findViewById(android.R.id.content).getRootView());
    }

    @SuppressLint("RestrictedApi")
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // No menu items are inflated; returning true keeps the up arrow enabled in the action bar.
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The up arrow behaves like the back button.
        if (id == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 3: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                }
            }
        }
    }

    /**
     * When the preferences report full access or ad access, the banner container is hidden and no
     * ad is loaded. Otherwise App loads a banner into that container. Exceptions in either branch
     * are swallowed, so a layout without these views does not crash.
     */
    public void runAdmobBanner(View actView) {
        if(AppPreferences.getInstance(getApplicationContext()).canAccessAll() ||
                AppPreferences.getInstance(getApplicationContext()).canAccessAd()) {
            try {
                FrameLayout adContainerView = actView.findViewById(R.id.banner_frame);
                adContainerView.setVisibility(View.GONE);
            } catch (Exception adE) {}
            return;
        }

        // Load banner ad.
        try {
            FrameLayout adContainerView = findViewById(R.id.banner_frame);
            LinearLayout frameLayout = actView.findViewById(R.id.llFrameBg);
            ((App) getApplication()).loadBanner(adContainerView, frameLayout);

        } catch (Exception adE) {}
    }
}
