/*
 * Lets an admin user download a sample product CSV, pick a CSV with a file chooser, preview the
 * parsed rows in a list, and then write them to the product and stock stores. The activity-result
 * callback parses the file, replaces the shared items list and shows the save button. Saving asks
 * for confirmation and runs ImportTask: its background step inserts or updates each row, and its
 * completion dialog restarts the app through the hosting VNvg activity. Without import access in
 * preferences, tapping upload shows a dialog offering a rewarded video or a purchase instead of
 * the chooser. A handler loop keeps that dialog's video button in step with the activity's ad
 * state.
 */
package com.galdanix.griyopos.view;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.button.MaterialButton;
import com.galdanix.griyopos.R;
import com.galdanix.griyopos.model.Item;
import com.galdanix.griyopos.model.StockPurchase;

import app.adapter.ItemDetailAdapter;
import app.dao.GroupItemDao;
import app.dao.ItemDao;
import app.dao.StockStore;
import app.dao.UnitDao;
import app.prefs.AppPreferences;
import app.prefs.NetworkUtil;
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

public class ImportProductFragment extends Fragment {

    private RecyclerView itemList;
    private TextView downloadText;
    private TextView uploadText;
    private View rootView;
    private ItemDetailAdapter itemAdapter;

    /**
     * Number of rows the last importItems run rejected; it is reset at the start of each run and
     * read by ImportTask.onPostExecute to report how many rows went through.
     */
    private int failCount = 0;
    /**
     * Rows parsed from the chosen file. The picker callback swaps in a fresh list and the adapter
     * shows it, onSaveClick refuses to continue while it is empty, and importItems walks it on the
     * background thread.
     */
    private List<Item> items = new ArrayList<>();

    /**
     * The loop that is currently scheduled, kept so scheduleRefresh can cancel it before it starts
     * another.
     */
    private Runnable refreshRunnable;
    /**
     * Uses the looper of the thread that creates the fragment, so each posted refresh runs there;
     * onViewCreated and onDestroyView clear it.
     */
    private final Handler handler = new Handler();

    /**
     * Set from canAccessAll in onCreateView; when true the refresh loop keeps running but
     * refreshAdState returns at once.
     */
    private boolean isPremium = false;

    private Button saveButton;
    private TextView noteText;

    // Components of free video dialog
    private AlertDialog freeVideoDialog;
    private MaterialButton videoButton;
    private TextView videoTooLongText;
    private TextView timerText;
    private View freeVideoView;

    /**
     * Cancels any earlier runnable, then runs the new one immediately, and each run re-posts
     * itself 2500 ms later. Ad state is therefore checked at once and then about every 2.5 seconds
     * until the handler is cleared.
     */
    private void scheduleRefresh() {
        try {
            if (refreshRunnable != null) {
                handler.removeCallbacks(refreshRunnable);
            }
            refreshRunnable = new Runnable() {
                @Override
                public void run() {
                    refreshAdState();
                    handler.postDelayed(this, 2500);
                }
            };
            refreshRunnable.run();
        } catch (Exception ignored) {
            // ignore, non-critical
        }
    }

    /**
     * Skipped for premium users and when import access is already granted; otherwise it asks the
     * activity to load a rewarded ad and refreshes the video button.
     */
    private void refreshAdState() {
        try {
            if (isPremium) return;
            if (AppPreferences.getInstance(getActivity()).canAccessImport()) return;

            ((VNvg) requireActivity()).loadRewardedInterstitialAd();
            updateVideoButton();
        } catch (Exception ignored) {
            // ignore, non-critical
        }
    }

    /**
     * Runs importItems off the main thread, then reports the imported count and restarts the app.
     * The task holds the enclosing fragment instance for as long as it runs.
     */
    @SuppressLint("StaticFieldLeak")
    private class ImportTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected Void doInBackground(Void... voids) {
            importItems();
            return null;
        }

        @Override
        protected void onPostExecute(Void unused) {
            super.onPostExecute(unused);

            try {
                String successText = "";
                if(failCount > 0) {
                    // Successful rows are the total minus the rejected ones: 10 parsed rows with 2
                    // non-numeric rows gives 8. Rows whose exception importItems swallows are not
                    // counted as failures.
                    int r = items.size()-failCount;
                    successText = getString(R.string.product_number) + " " + r
                            + "\n\n" + getString(R.string.some_products_fail_import);

                    noteText.setText(getString(R.string.product_number) + " " + r);
                }else {
                    successText = getString(R.string.product_number) + " " + items.size();
                    noteText.setText(successText);
                }

                String text = getString(R.string.selesai) + "\n" + successText;

                // The only button dismisses the dialog and then restarts the app through VNvg.
                new AlertDialog.Builder(requireActivity())
                        .setMessage(text)
                        .setNegativeButton(android.R.string.ok, (dialog, id) -> {
                            dialog.dismiss();

                            VNvg a = ((VNvg) requireActivity());
                            a.restartApp();
                        })
                        .show();
            }catch (Exception ignored){
            }

        }

    }

    /**
     * Writes each parsed row to storage. A row is used only when its buy price, sell price and
     * stock all pass NumberUtils.isNumeric; otherwise it adds to failCount. Rows are matched to
     * stored products by name only.
     */
    private void importItems(){

        ItemDao itemDao = new ItemDao(getActivity());
        StockStore stockStore = new StockStore(getActivity());
        failCount = 0;

        for(Item item: items){
            try{
                if(
                        NumberUtils.isNumeric(item.getHarga_dasar()) &&
                                NumberUtils.isNumeric(item.getHarga()) &&
                                NumberUtils.isNumeric(item.getStok())
                ){
                    int id = itemDao.findIdByName(item.getNama());
                    // A positive id means a product with this name already exists. It is marked
                    // not deleted, given that id and overwritten, and its stock row is created if
                    // absent before the quantity and purchase price are set from the file.
                    if (id > 0) {
                        //update
                        item.setIs_delete("0");
                        item.setId_item(String.valueOf(id));
                        itemDao.updateItem(item);

                        StockPurchase sp = new StockPurchase();
                        sp.setItemId(String.valueOf(id));
                        sp.setStock(item.getStok());
                        sp.setBuyPrice(item.getHarga_dasar());

                        stockStore.insertIfAbsent(sp);
                        stockStore.setStockQuantity(String.valueOf(id), item.getStok());
                        stockStore.updatePurchasePrice(String.valueOf(id), item.getHarga_dasar());
                    }else{
                        //insert
                        itemDao.insertItem(item);
                        // For a new product the stock row takes itemDao.maxId(), which relies on
                        // the insert just above having produced the highest id. The two calls must
                        // stay in this order, with no other insert between them.
                        StockPurchase sp = new StockPurchase();
                        sp.setItemId(itemDao.maxId());
                        sp.setStock(item.getStok());
                        sp.setBuyPrice(item.getHarga_dasar());

                        stockStore.insertItem(sp);
                    }

                    // noteText is a view, so progress is posted to its UI thread instead of being
                    // set from this background thread.
                    String progress = getString(R.string.item) + ":" + item.getNama();
                    noteText.post(() -> noteText.setText(progress));
                }else{
                    failCount++;
                }
            }catch (Exception ignored){
            }
        }
    }

    private static void dismissImportDialog(DialogInterface dialog, int id) {
        dialog.dismiss();
    }

    /**
     * Starts ImportTask, which reads the shared items list, and closes the confirmation dialog.
     */
    private void onImportConfirmed(AlertDialog dialog, View dialogView) {
        new ImportTask().execute();
        dialog.dismiss();
    }

    private static void dismissCancelDialog(DialogInterface dialog, int id) {
        dialog.dismiss();
    }

    /**
     * Does nothing until the activity holds a loaded rewarded ad. Then it closes the offer dialog,
     * tags the reward with this screen's source key and hands playback to the activity.
     */
    private void onWatchVideoClick(View v) {
        try {
            VNvg a = ((VNvg) requireActivity());

            if (a.rewardedInterstitialAd != null) {
                freeVideoDialog.dismiss();
                ((VNvg) getActivity()).rewardSource = "f_imp_prd";
                ((VNvg) requireActivity()).showRewardedAd();
            }
        } catch (Exception ignored) {
            // ignore
        }
    }

    /**
     * Opens the VPrc activity and closes the offer dialog.
     */
    private void onBuyClick(View v) {
        Intent intent = new Intent(getActivity(), VPrc.class);
        startActivity(intent);

        freeVideoDialog.dismiss();
    }

    /**
     * Shows ad state on the video button, checked in order. A loaded ad enables the button;
     * otherwise it stays disabled with the no-internet, loading or please-wait label, in that
     * order of priority.
     */
    private void updateVideoButton() {
        try {
            if (((VNvg) requireActivity()).rewardedInterstitialAd != null) {
                videoButton.setEnabled(true);
                videoButton.setText(getString(R.string.watch_video));
            } else if (!NetworkUtil.isConnected(requireActivity())) {
                videoButton.setEnabled(false);
                videoButton.setText(R.string.tidak_ada_internet);
            } else if (((VNvg) requireActivity()).rewardLoading) {
                videoButton.setEnabled(false);
                videoButton.setText(R.string.loading);
            } else {
                videoButton.setEnabled(false);
                videoButton.setText(R.string.please_wait);
            }
        } catch (Exception ignored) {
            // ignore
        }
    }

    /**
     * Registered as a field initializer because registerForActivityResult must be called before
     * the fragment reaches the created state. A cancelled pick returns no data Intent and leaves
     * the current list untouched.
     */
    ActivityResultLauncher<Intent> importLauncher =
            registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                    result -> {
                        Intent data = result.getData();

                        if (data != null) {
                            try {
                                Uri selectedImageUri = data.getData();
                                // A new pick discards earlier rows and hides save until at least
                                // one row parses.
                                items = new ArrayList<>();
                                saveButton.setVisibility(View.GONE);
                                InputStream is = requireActivity().getContentResolver().openInputStream(selectedImageUri);
                                try {
                                    BufferedReader reader = new BufferedReader(new InputStreamReader(is));
                                    String line;

                                    int rNo = 0;
                                    GroupItemDao gDao = new GroupItemDao(getActivity());
                                    UnitDao uDao = new UnitDao(getActivity());

                                    while((line = reader.readLine()) != null){
                                        if(rNo > 0){
                                            try {
                                                //delimeter ; or ,
                                                String[] tokens = line.split("[,;]");
                                                // Name, buy price and sell price are required. A
                                                // line with fewer than three fields throws here; the
                                                // message is shown in a toast and the line is
                                                // skipped.
                                                String name = tokens[0]; //name
                                                String buyPrice = tokens[1]; //buy price
                                                String sellPrice = tokens[2]; //sell price
                                                String stock = "0";
                                                String groupID = "";
                                                String jenisID = "";
                                                String barcode = "";
                                                String code = "";
                                                String isStock = "";

                                                // Columns 3 to 8 are optional. A missing column
                                                // throws out of range and keeps the default above,
                                                // so stock falls back to "0".
                                                try {
                                                    stock = tokens[3];
                                                } catch (Exception ignored) {
                                                }
                                                try {
                                                    groupID = tokens[4];
                                                } catch (Exception ignored) {
                                                }
                                                try {
                                                    jenisID = tokens[5];
                                                } catch (Exception ignored) {
                                                }
                                                try {
                                                    barcode = tokens[6];
                                                } catch (Exception ignored) {
                                                }
                                                try {
                                                    code = tokens[7];
                                                } catch (Exception ignored) {
                                                }
                                                try {
                                                    isStock = tokens[8].trim();
                                                } catch (Exception ignored) {
                                                }


                                                // Lines with an empty name are dropped without
                                                // notice. Prices are kept as text and are checked
                                                // for being numeric only at save time.
                                                if(!NumberUtils.isEmpty(name)) {
                                                    Item item = new Item();
                                                    item.setNama(name);
                                                    item.setHarga_dasar(buyPrice);
                                                    item.setHarga(sellPrice);
                                                    item.setStok(stock);
                                                    if (!NumberUtils.isEmpty(groupID)) {
                                                        item.setId_group_item(groupID);

                                                        // The group and unit names are looked up by id only
                                                        // to label the preview. If the lookup fails, the
                                                        // name stays unset but the id is kept.
                                                        try {
                                                            item.setGroup_nama(gDao.findById(groupID).getName());
                                                        } catch (Exception ignored) {
                                                        }
                                                    }

                                                    if (!NumberUtils.isEmpty(jenisID)) {
                                                        item.setJenis_item(jenisID);

                                                        try {
                                                            item.setUnit_nama(uDao.findById(jenisID).getName());
                                                        } catch (Exception ignored) {
                                                        }
                                                    }

                                                    if(!NumberUtils.isEmpty(barcode)) item.setBarcode(barcode);
                                                    if(!NumberUtils.isEmpty(code)) item.setKode(code);
                                                    try {
                                                        // The ninth column is a non-stock flag: "1" stores
                                                        // is_stok as "0", and any other value or a missing
                                                        // column stores "1". For "Product
                                                        // #3;150;170;15;2;2;12347;sku03;1" the item is not
                                                        // stock-tracked.
                                                        item.setIs_stok("1");
                                                        if (isStock.equals("1")) item.setIs_stok("0");
                                                    } catch (Exception ignored) {
                                                    }
                                                    items.add(item);
                                                }
                                            } catch (Exception e) {
                                                Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
                                            }
                                        }

                                        rNo++;
                                    }

                                    // Save is offered only when at least one row parsed.
                                    if(items.size() > 0){
                                        saveButton.setVisibility(View.VISIBLE);
                                    }

                                    is.close();

                                    noteText.setText("");

                                    // A fresh adapter is bound on each pick because items now
                                    // refers to a new list object.
                                    itemAdapter = new ItemDetailAdapter(getActivity(), items);
                                    LinearLayoutManager llm = new LinearLayoutManager(getActivity());
                                    itemList.setLayoutManager( llm);
                                    itemList.setAdapter(itemAdapter);
                                    itemAdapter.notifyDataSetChanged();


                                }catch (FileNotFoundException e){
                                    Toast.makeText(getActivity(), "File not found. Retry", Toast.LENGTH_SHORT).show();
                                    e.printStackTrace();
                                } catch (Exception e) {
                                    Toast.makeText(getActivity(), "Error. Retry", Toast.LENGTH_SHORT).show();
                                    e.printStackTrace();
                                }
                            } catch (Exception e) {
                                // A failure to open the chosen URI lands here and shows the
                                // exception message.
                                Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
                            }
                        }
                    });

    /**
     * Requests storage permission and continues only if it is held. The offer dialog is shown
     * first and returns at once when import access exists. Without access the method stops here,
     * so the chooser opens only for users who have import access.
     */
    private void onImportClick(View v) {
        try {
            PermissionHelper.requestStoragePermission(getActivity());

            if (PermissionHelper.hasStoragePermission(getActivity())) {

                showFreeVideoDialog();
                // check access allowed
                if (!AppPreferences.getInstance(getActivity()).canAccessImport()) {
                    return;
                }

                Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                i.setType("text/*");

                Intent chooser = Intent.createChooser(i, "Import Products");
                importLauncher.launch(chooser);
            }
        } catch (Exception ignored) {
            // ignore
        }
    }

    private void onSaveClick(View v) {
        // An empty preview has nothing to import, so no confirmation is shown.
        if(items.size() == 0){
            return;
        }

        showImportDialog();
    }

    /**
     * The save button sits in the custom layout, not in the dialog's button bar. The dialog is
     * created before that button's listener is set so the listener can close it.
     */
    private void showImportDialog() {
        try {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(requireActivity());

            // 1. Pasang tombol Batal
            alertDialogBuilder.setNegativeButton(android.R.string.cancel,
                    (dialog, id) -> dismissImportDialog(dialog, id));

            LayoutInflater inflater = getLayoutInflater();
            View dialogView = inflater.inflate(R.layout.dialog_import_product, null);

            // 2. Buat AlertDialog terlebih dahulu
            AlertDialog alertDialog = alertDialogBuilder.create();

            // 3. Tombol Save di dalam layout
            MaterialButton btnSave = dialogView.findViewById(R.id.btnSave);
            btnSave.setOnClickListener(v -> onImportConfirmed(alertDialog, v));

            // 4. Tampilkan layout custom ke dalam dialog
            alertDialog.setView(dialogView);

            // 5. Tampilkan dialog
            alertDialog.show();

        } catch (Exception ignored) {
        }
    }

    /**
     * Does nothing when import access exists. Otherwise it refreshes the button label, attaches
     * the prebuilt view and closes any showing instance before showing it again, so repeated taps
     * do not stack. It needs the dialog and views that onCreateView builds.
     */
    private void showFreeVideoDialog() {
        if (AppPreferences.getInstance(getActivity()).canAccessImport()) return;

        updateVideoButton();

        videoButton.setOnClickListener(this::onWatchVideoClick);

        freeVideoDialog.setView(freeVideoView);

        if (freeVideoDialog.isShowing()) {
            freeVideoDialog.dismiss();
        }

        freeVideoDialog.show();

        MaterialButton buyButton = freeVideoView.findViewById(R.id.btnBuy);
        buyButton.setOnClickListener(this::onBuyClick);
    }

    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);
        // A non-admin user gets a toast, and the whole back stack is popped, including its bottom
        // entry.
        rootView = v;

        VNvg a = ((VNvg) requireActivity());

        // load admob banner
        a.runAdmobBanner(v);

        // check access
        if (!AppPreferences.getInstance(getActivity()).loadUser().getIsAdmin().equals("1")) {
            try {
                Toast.makeText(getActivity(), getString(R.string.no_access_feature), Toast.LENGTH_SHORT).show();
                getParentFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            } catch (Exception e) {

            }
        }

        downloadText.setOnClickListener(this::writeSampleCsv);
        uploadText.setOnClickListener(this::onImportClick);

        // Set click listener for Save button
        saveButton.setOnClickListener(this::onSaveClick);

        // Clears callbacks left from an earlier view so that only one polling loop runs.
        handler.removeCallbacksAndMessages(null);
        scheduleRefresh();
    }

    @Override
    public void onDestroyView() {
        // Stops the polling loop so that no refresh runs against a destroyed view.
        handler.removeCallbacksAndMessages(null);
        super.onDestroyView();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(
                R.layout.import_product,
                container, false
        );

        // ---- Begin Free Video ----
        AppPreferences.getInstance(getActivity()).setFragmentAction("ID_IMPORT_PRODUCT");

        // Premium state is read once per view creation; a later purchase only takes effect when
        // the view is created again.
        isPremium = AppPreferences.getInstance(getActivity())
                .canAccessAll();

        downloadText = view.findViewById(R.id.tvDownload);
        uploadText = view.findViewById(R.id.tvUpload);
        itemList = view.findViewById(R.id.rvListItem);
        noteText = view.findViewById(R.id.tvNote);

        // Initialize Save button
        saveButton = view.findViewById(R.id.btnSave);
        saveButton.setVisibility(View.GONE); // Hidden by default

        // Initialize free video dialog
        try {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(requireActivity());

            alertDialogBuilder.setNegativeButton(android.R.string.cancel,
                    (dialog, id) -> dismissCancelDialog(dialog, id));

            freeVideoView = getLayoutInflater().inflate(R.layout.dialog_free_video, null);
            // A dialog from an earlier view that is still showing is closed before it is replaced.
            if (freeVideoDialog != null && freeVideoDialog.isShowing()) {
                freeVideoDialog.dismiss();
            }
            freeVideoDialog = alertDialogBuilder.create();

            videoButton = freeVideoView.findViewById(R.id.btnVideo);
            videoTooLongText = freeVideoView.findViewById(R.id.tvVideoTooLong);
            timerText = freeVideoView.findViewById(R.id.timer);

            videoTooLongText.setVisibility(View.GONE);
            timerText.setVisibility(View.GONE);
        } catch (Exception ignored) {
            // ignore, non-critical
        }
        // ---- End Free Video ----

        VNvg a = ((VNvg) requireActivity());
        a.titleView.setText(R.string.import_product);

        return view;
    }

    private void writeSampleCsv(View v){

        try{
            PermissionHelper.requestStoragePermission(getActivity());

            if (PermissionHelper.hasStoragePermission(getActivity())) {
                // ok
            }else{
                return;
            }

            // buat csv example
            String csvHeader = getString(R.string.item) + ";" +
                    getString(R.string.buy_price) + ";" +
                    getString(R.string.sell_price) + ";" +
                    getString(R.string.stock) + ";" +
                    getString(R.string.group_item) + ";" +
                    getString(R.string.unit) + ";" +
                    getString(R.string.barcode) + ";" +
                    getString(R.string.product_code) + ";" +
                    getString(R.string.not_stock)  + "\n";

            // The third sample row sets the non-stock column to 1, while the first two leave it
            // empty.
            final String contentText = csvHeader +
                    "Product #1;50;70;8;1;1;12345;sku01;\n" +
                    "Product #2;100;120;10;1;1;12346;sku02;\n" +
                    "Product #3;150;170;15;2;2;12347;sku03;1\n";

            final String NAME = "SampleProducts.csv";
            final String location;

            // On scoped storage the file is written through MediaStore into Downloads. Earlier
            // entries with the same base name are deleted first, so a repeated download replaces
            // the old entry instead of adding another.
            if (MediaStoreHelper.requiresScopedStorage()) {

                try {
                    // HAPUS MediaStore lama
                    MediaStoreHelper.deleteFilesByName(
                            getActivity(),
                            NumberUtils.stripFileExtension(NAME)
                    );

                    ContentResolver resolver = getActivity().getContentResolver();
                    ContentValues values = MediaStoreHelper.csvValues(NAME);
                    Uri uri = resolver.insert(
                            MediaStoreHelper.getDownloadsUri(), values
                    );
                    if (uri != null) {
                        try (OutputStream os = getActivity()
                                .getContentResolver()
                                .openOutputStream(uri)) {
                            os.write(contentText.getBytes());
                        }
                    } else {
                        // A null URI from insert becomes an IOException. It is logged, rethrown
                        // and finally shown by the outer toast.
                        throw new IOException(NAME);
                    }

                    MediaStoreHelper.scanDownloadsDir(getActivity());
                }catch (Exception e){
                    e.printStackTrace();
                    throw e;
                }

                location = getString(R.string.location_file) + "\n /"
                        + Environment.DIRECTORY_DOWNLOADS + "/Shop App/" + NAME;

            } else {
                //old method
                String csvDir = StoragePaths.csvDir;
                // In the legacy path the directory is created if needed and any earlier sample is
                // deleted before FileWriter writes the new content.
                File folder = new File(csvDir);
                if (!folder.exists()) folder.mkdirs();

                // The file path is plain string concatenation, so csvDir must end with a path
                // separator.
                File csvFile = new File(csvDir + NAME);
                if (csvFile.exists()){
                    csvFile.delete();
                }

                location = getString(R.string.location_file) + "\n /Shop App CSV/" + NAME;

                FileWriter fileWriter = new FileWriter(csvFile);
                fileWriter.append(contentText);
                fileWriter.flush();
                fileWriter.close();
            }


            // The dialog shows where the file was saved; OK has no listener and only closes it.
            AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());

            View layout = getLayoutInflater().inflate(R.layout.dialog_confirm, null);
            TextView tvTitle = layout.findViewById(R.id.tvTitle);
            tvTitle.setText(getString(R.string.import_product));

            TextView tvNote = layout.findViewById(R.id.tvKeterangan);
            tvNote.setText(location);

            dialog.setView(layout);
            dialog.setNegativeButton(android.R.string.ok, null);
            dialog.show();
        }catch (Exception ex){
            Toast.makeText(getActivity(), "Error " + ex.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }
}
