/*
 * Shows a stock report as a paged, sortable and searchable list of items, with totals, optional
 * group filter buttons and an Excel export for premium users. onViewCreated wires the lists, sort
 * radios, search field, group buttons and keyboard listener, then starts a ReloadTask. Every
 * reload goes through loadItems, which reads sortColumn, ascending, offset and pageSize and fills
 * the shared items list that the adapter displays. Sort, group and search changes first reset
 * paging and write a filter into AppPreferences, then reload. Scrolling to the end runs
 * LoadMoreTask, which moves offset one page forward before loading.
 */
package com.galdanix.griyopos.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galdanix.griyopos.R;
import com.galdanix.griyopos.model.Item;
import com.galdanix.griyopos.model.ItemGroup;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import app.adapter.GroupButtonAdapter2;
import app.adapter.StockReportAdapter;
import app.dao.GroupItemDao;
import app.dao.ItemDao;
import dao.SettingDao;
import app.prefs.AppPreferences;
import app.prefs.ExcelSheetWriter;
import app.prefs.StoragePaths;
import app.util.KeyboardUtils;
import app.util.LocaleFormatter;
import app.util.MediaStoreHelper;
import app.util.NumberUtils;
import app.util.PermissionHelper;

/**
 * The fragment keeps its paging, sort and filter state in fields, so a new instance starts again
 * from page 1, sorted by stock ascending, until the stored filters are read back.
 */
public class StockReportFragment extends Fragment {

    // Komponen UI
    private FrameLayout adContainer;
    /**
     * Main item list. Its adapter is backed directly by the items field, so changing items must be
     * followed by a notify call.
     */
    private RecyclerView productRecycler;
    private TextView noDataText;
    private ProgressBar loadingBar;
    private RadioButton nameRadio, stockRadio, expRadio;
    private TextView excelButton;
    private TextView filterOnText;
    private EditText searchEdit;
    private LinearLayout searchLayout;
    private RecyclerView groupRecycler;

    // Total
    private LinearLayout summaryLayout;
    private TextView stockTotalText, buyTotalText, sellTotalText;

    // Adapter model
    private StockReportAdapter itemAdapter;
    private GroupButtonAdapter2 groupAdapter;
    /**
     * Remembers which sort radio was clicked last. Clicking the same radio again flips the sort
     * direction, while clicking a different one starts ascending.
     */
    private RadioButton lastSortRadio;

    // Data model
    private List<Item> items = new ArrayList<>();
    /**
     * Group buttons. When group use is on, index 0 is a built-in entry with id "0" that stands for
     * all groups.
     */
    private List<ItemGroup> groups = new ArrayList<>();

    // Repository
    private ItemDao itemRepository;

    private SettingDao settingRepository;

    // Variabel untuk kontrol UI & data
    private int selectedIndex = 0;
    /**
     * Id of the item last tapped. onItemEdited reloads this item when the editor returns.
     */
    private String selectedId = "0";
    private boolean hasPendingLoad = false;
    /**
     * Column name passed to listSortedNoStock. The sort handlers set it to "nama", "stok" or
     * "tgl_exp".
     */
    private String sortColumn = "stok";

    /**
     * offset is the first row of the newest loaded page and always equals (page - 1) * pageSize.
     * For example, page 3 gives offset 400.
     */
    private int page = 1, offset = 0, pageSize = 200;
    /**
     * Set once a load returns no rows. After that, the scroll listener stops asking for more pages
     * until resetPaging clears it.
     */
    private boolean endReached = false;
    private boolean ascending = true;
    private String selectedItemId = "";
    // Jumlah klik (tiap klik kedua pada item menampilkan iklan interstisial)
    private int clickCount = 0;
    private String unusedText = "";
    // Grup terpilih (aktif) default ke "0" (semua/umum)
    private String selectedGroup = "0";
    // Flag pencarian: true selama applyKeyword berjalan
    private boolean searching = false;
    // Premium (bebas iklan)
    private boolean isPremium = false;

    // Handler
    private final Handler mainHandler = new Handler();

    // Listener keyboard yang terpasang pada view root activity
    private View keyboardRootView;
    /**
     * Kept so that onDestroyView can remove the same listener object from the same root view.
     */
    private ViewTreeObserver.OnGlobalLayoutListener keyboardLayoutListener;

    /**
     * Mode 1 clears the list and reloads from row 0. Any other mode appends the page that starts
     * at offset. LoadMoreTask runs this off the UI thread, while ReloadTask, resetSearch,
     * applyKeyword and the search watcher call it on the UI thread. Any exception is swallowed, so
     * a failed load leaves the list as far as it got.
     */
    private void loadItems(int mode) {
        // Runs in both modes. A failure at any step skips the rest, including the total.
        try {
            List<Item> itmSimp = null;
            if (mode == 1) {
                items.clear();
                itemAdapter.notifyDataSetChanged();
            }
            String order = ascending ? "asc" : "desc";
            if (mode == 1) {
                // A full reload fetches every page up to the current one in a single query, so the
                // scroll position is kept. For example, with offset 400 and pageSize 200 it reads
                // 600 rows from row 0.
                int limit = offset + pageSize;
                itmSimp = itemRepository.listSortedNoStock(sortColumn, order, limit, 0);
            } else {
                itmSimp = itemRepository.listSortedNoStock(sortColumn, order, pageSize, offset);
                // An empty next page undoes the step LoadMoreTask took in onPreExecute. For
                // example, offset 600 and page 4 go back to 400 and 3, with a floor of 0 and 1.
                if (itmSimp == null || itmSimp.size() <= 0) {
                    offset -= pageSize;
                    page--;
                    if (offset < 0) {
                        offset = 0;
                    }
                    if (page <= 0) {
                        page = 1;
                    }
                }
            }
            // The grand total is recomputed over the whole list, not only the rows just added.
            if (itmSimp != null && itmSimp.size() > 0) {
                items.addAll(itmSimp);
                double total = 0;
                for (Item itm : items) {
                    double qty = NumberUtils.parseDoubleSafe(itm.getStok_kulakan());
                    String hargaKlkntReal = itm.getHarga_kulakan_real();
                    // The last purchase price is used only when the real price is the string "0"
                    // and the quantity is zero or less. For example, stock 5 at real price "2000"
                    // adds 10000, and stock 0 with real "0" and last price "1500" adds 0 × 1500 =
                    // 0.
                    if (hargaKlkntReal.equals("0") && qty <= 0) {
                        hargaKlkntReal = itm.getHarga_kulakan_akhir();
                    }
                    total += qty * NumberUtils.parseDoubleSafe(hargaKlkntReal);
                }
                itemAdapter.grandTotal = total;
            } else {
                // An empty result in either mode marks the end, so an empty reload also stops
                // scroll paging.
                endReached = true;
            }
        } catch (Exception er) {
        }
    }


    /**
     * Called when the editor returns. The result itself is ignored, and the item is read again
     * from the database by selectedId.
     */
    private void onItemEdited(ActivityResult result) {
        /*
         * Handler untuk konsep lama yang pakai onActivityResult()
         */
        ItemDao idao = new ItemDao(getActivity());
        Item itm = idao.findByIdWithStockInfo(selectedId);
        for (int i = 0; i < items.size(); i++) {
            Item currentItem = items.get(i);
            // Only four fields are copied into matching list entries. The purchase price is taken
            // from the fetched item's real purchase price.
            if (currentItem.getId_item().equals(itm.getId_item())) {
                currentItem.setStok_kulakan(itm.getStok_kulakan());
                currentItem.setTgl_exp(itm.getTgl_exp());
                currentItem.setHarga_kulakan(itm.getHarga_kulakan_real());
                currentItem.setTgl_kulakan(itm.getTgl_kulakan());
            }
        }
        // Refreshes only the row at selectedIndex, so the position must still match the list when
        // the editor returns.
        itemAdapter.notifyItemChanged(selectedIndex);
    }

    /**
     * selectedItemId is the id passed to the editor by openEditor, and selectedIndex is used by
     * onItemEdited.
     */
    private void onItemClick(Item item, int pos) {
        selectedId = item.getId_item();
        selectedItemId = item.getId_item();
        selectedIndex = pos;
        if (isPremium) {
            openEditor();
            return;
        }
        // Non-premium users open the editor directly on the first counted click. On the second,
        // the counter resets and the interstitial calls run, and the editor opens here only if the
        // activity's interstitialAd is null. The sort handlers also raise clickCount.
        clickCount++;
        if (clickCount < 2) {
            openEditor();
            return;
        }
        clickCount = 0;
        ((VNvg) requireActivity()).showInterstitialIfLoaded();
        ((VNvg) requireActivity()).showInterstitialAd();
        if (((VNvg) requireActivity()).interstitialAd == null) {
            openEditor();
        }
    }

    /**
     * Clicking the active group turns it off and falls back to "0". Clicking another group makes
     * it the only active one.
     */
    private void onGroupClick(ItemGroup grp, int pos) {
        /*
         * Pilih grup item. Satu-satunya item bisa aktif pada satu masa.
         * Urutan: nonaktifkan semua -> aktifkan satu -> simpan ke setting -> muat ulang daftar
         */
        boolean wasActive = grp.isActive();
        for (int i = 0; i < groups.size(); i++) groups.get(i).setActive(false);
        if (wasActive) {
            grp.setActive(false);
            selectedGroup = "0";
        } else {
            grp.setActive(true);
            selectedGroup = grp.getId();
        }
        // The group filter is always cleared first and set again only for a real group, so
        // choosing "0" leaves it empty.
        AppPreferences.getInstance(getActivity()).setStockFilter("group", "");
        if (!selectedGroup.equals("0")) {
            AppPreferences.getInstance(getActivity()).setStockFilter("group", selectedGroup);
        }
        resetPaging();
        // The reload runs after the filter is saved, so the DAO query sees the new group.
        new ReloadTask().execute();
    }



    private void onSortNameClick(View v) {
        /*
         * Klik sort nama: arah dibalik bila radio yang sama diklik lagi.
         * Urutan: naikkan hitungan klik -> reset halaman -> set kolom -> muat ulang -> update label
         */
        try {
            clickCount++;
            resetPaging();
            sortColumn = "nama";
            // Worked example: the last radio was stock, so the first click on name gives true
            // (ascending), and a second click on name gives !true, which is false (descending).
            ascending = (nameRadio != lastSortRadio) || !ascending;
            lastSortRadio = nameRadio;
            new ReloadTask().execute();
        } catch (Exception er) {
        }
        // Runs even if the steps above fail, so the arrow always follows the current value of
        // ascending.
        updateSortLabels();
    }

    private void onSortStockClick(View v) {
        /*
         * Klik sort stok: arah dibalik bila radio yang sama diklik lagi.
         * Urutan: naikkan hitungan klik -> reset halaman -> set kolom -> muat ulang -> update label
         */
        try {
            clickCount++;
            resetPaging();
            sortColumn = "stok";
            ascending = (stockRadio != lastSortRadio) || !ascending;
            lastSortRadio = stockRadio;
            new ReloadTask().execute();
        } catch (Exception er) {
        }
        updateSortLabels();
    }

    private void onSortExpClick(View v) {
        // Klik sort expired: arah dibalik bila radio yang sama diklik lagi.
        try {
            clickCount++;
            resetPaging();
            sortColumn = "tgl_exp";
            ascending = (expRadio != lastSortRadio) || !ascending;
            lastSortRadio = expRadio;
            new ReloadTask().execute();
        } catch (Exception er) {
        }
        updateSortLabels();
    }

    /**
     * Static because it only closes the dialog and needs no fragment state.
     */
    private static void onDialogCancel(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    private void onDialogConfirm(DialogInterface dialog, int which) {
        // Konfirmasi "ya": ekspor Excel
        exportExcel();
    }

    private void onExcelClick(View v) {
        /*
         * Klik "Excel": wajib premium untuk memakai fitur ini.
         * Urutan: cek premium -> minta izin penyimpanan -> dialog label -> ekspor berdasarkan kueri aktif
         */
        if (!isPremium) {
            Toast.makeText(getActivity(), getString(R.string.feature_premium), Toast.LENGTH_SHORT).show();
            return;
        }
        // Permission is requested and then checked right away. If it is not yet granted, the
        // method returns without a dialog, and the user has to click Excel again.
        PermissionHelper.requestStoragePermission(getActivity());
        if (!PermissionHelper.hasStoragePermission(getActivity())) return;
        String strLbl = getResources().getString(R.string.file_excel_will_be_generated);
        String exmpl = strLbl;
        // With scoped storage the message text changes, matching the later save into Downloads
        // through MediaStore instead of the reports folder.
        if (MediaStoreHelper.requiresScopedStorage()) {
            exmpl = getResources().getString(R.string.file_excel_will_be_generated_Q);
        }
        new AlertDialog.Builder(getActivity())
                .setMessage(exmpl)
                .setNegativeButton(android.R.string.no, (dialog, which) -> onDialogCancel(dialog, which))
                .setPositiveButton(android.R.string.yes, (dialog, which) -> onDialogConfirm(dialog, which))
                .show();
    }

    private void onClearSearchClick(View v) {
        resetSearch();
    }

    /**
     * Called from the scroll listener. LoadMoreTask moves the offset and then loads.
     */
    private void loadNextPage() {
        // Paging: berpindah ke halaman berikutnya bila pengguna menggulir ke ujung
        new LoadMoreTask().execute();
    }

    // Fungsi helper UI
    private void updateAdVisibility(boolean keyboardShown) {
        /*
         * Sembunyikan kontainer iklan bila akses iklan aktif; selain itu ikuti status keyboard.
         */
        try {
            // When canAccessAd is true, the ad container is hidden at once and keyboard changes
            // are ignored.
            if (AppPreferences.getInstance(getActivity()).canAccessAd()) {
                adContainer.setVisibility(View.GONE);
                return;
            }
            if (keyboardShown) {
                fadeView(adContainer, View.GONE);
            } else {
                fadeView(adContainer, View.VISIBLE);
            }
        } catch (Exception er) {
        }
    }

    /**
     * Also recomputes the three totals from the repository, so they match the unfiltered data.
     */
    private void resetSearch() {
        /*
         * Bersihkan pencarian dan tampilkan seluruh data.
         * Urutan: kosongkan teks -> sembunyikan bar -> reset halaman -> hapus filter -> muat ulang semua
         */
        searchEdit.setText("");
        searchLayout.setVisibility(View.GONE);
        resetPaging();
        AppPreferences.getInstance(getActivity()).clearStockFilter();
        loadItems(1);
        itemAdapter.notifyDataSetChanged();
        filterOnText.setVisibility(View.GONE);
        stockTotalText.setText(itemRepository.getStockSummary("|"));
        sellTotalText.setText(itemRepository.getStockValueText());
        buyTotalText.setText(itemRepository.getPurchaseValueText());
        ((VNvg) requireActivity()).hideKeyboard();
    }

    /**
     * Must run before a mode 1 reload that should start from page 1, because loadItems sizes that
     * reload from the current offset.
     */
    private void resetPaging() {
        page = 1;
        offset = 0;
        endReached = false;
    }

    private void updateSortLabels() {
        /*
         * Perbarui label radio + tampilkan panah yang sesuai dengan arah sort.
         * Urutan: ambil lambang panah -> reset label dasar -> tempelkan panah
         */
        try {
            // Uses an up arrow for ascending and a down arrow for descending.
            String upDownArrow = Character.toString(ascending ? "\u2191".toCharArray()[0] : "\u2193".toCharArray()[0]);
            // All three labels are reset first, so the previously checked radio loses its arrow.
            stockRadio.setText(getString(R.string.stock));
            nameRadio.setText(getString(R.string.name));
            expRadio.setText(getString(R.string.tgl_exp));
            if (stockRadio.isChecked()) stockRadio.setText(stockRadio.getText() + upDownArrow);
            else if (nameRadio.isChecked()) nameRadio.setText(nameRadio.getText() + upDownArrow);
            else if (expRadio.isChecked()) expRadio.setText(expRadio.getText() + upDownArrow);
        } catch (Exception er) {
        }
    }

    /**
     * Hooks the activity's content root rather than this fragment's view, which is why
     * onDestroyView has to remove the listener.
     */
    private void addKeyboardListener(TransactionAddFragment.KeyboardVisibilityListener listener) {
        /*
         * Daftarkan listener ke layout root untuk mendeteksi perubahan visibilitas keyboard.
         * Pakai flag "keyboardVisible" agar callback hanya dipanggil saat status berubah.
         */
        try {
            View contentView = ((ViewGroup) requireActivity().findViewById(android.R.id.content)).getChildAt(0);
            if (contentView == null) return;
            keyboardRootView = contentView;
            contentView.getViewTreeObserver().addOnGlobalLayoutListener(keyboardLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
                private boolean keyboardVisible;
                private final Rect visibleFrame = new Rect();

                @Override
                public void onGlobalLayout() {
                    // Treats 148 dp of hidden height as the keyboard. At density 3 that is 444 px,
                    // so a root 2000 px tall with a visible frame of 1300 px (700 hidden) counts
                    // as shown.
                    int keyboardThresholdPx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 148, contentView.getResources().getDisplayMetrics());
                    contentView.getWindowVisibleDisplayFrame(visibleFrame);
                    boolean isVisible = (contentView.getRootView().getHeight() - (visibleFrame.bottom - visibleFrame.top)) >= keyboardThresholdPx;
                    // A layout pass without a change in state is ignored, so the callback fires
                    // only on show and hide transitions.
                    if (isVisible == keyboardVisible) return;
                    keyboardVisible = isVisible;
                    listener.onVisibilityChanged(isVisible);
                }
            });
        } catch (Exception er) {
        }
    }

    /**
     * The view's animator is reused between calls, so a listener set by an earlier hide call would
     * stay attached otherwise.
     */
    private void fadeView(View view, final int finalVisibility) {
        /*
         * Animasi sederhana dengan alpha. Urutan: batalkan anim sebelumnya -> hapus listener -> jalankan target visibilitas
         */
        view.animate().cancel();
        // Without this, a show animation would keep the hide listener and set the view back to
        // GONE when it ends.
        view.animate().setListener(null);
        if (finalVisibility == View.VISIBLE) {
            view.animate().alpha(1f).start();
            // Set right away, so the view is visible while it fades in.
            view.setVisibility(View.VISIBLE);
        } else {
            view.animate().setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    // Applied only when the fade-out ends, so the view stays laid out while it
                    // fades.
                    view.setVisibility(finalVisibility);
                }
            }).alpha(0f).start();
        }
    }


    /********************************************************************************
     * Method untuk fitur utama laporan stok item
     ********************************************************************************/
    private void exportExcel() {
        /*
         * Ekspor ke Excel: buat worksheet -> siapkan header -> tulis baris hasil query aktif -> simpan file.
         * Urutan:
         *  - Ambil data berdasarkan sort dan kolom aktif.
         *  - Hitung stok & nilai untuk summary.
         *  - Tulis header.
         *  - Tulis baris item.
         *  - Tambahkan ringkasan total.
         *  - Simpan file (Scoped vs Legacy).
         */
        String fileNameExcel = getString(R.string.stock_product) + ".xlsx";
        // The item code is appended to the name only when this setting is "1" and the code is not
        // empty. For example, name "Rice" with code "B01" becomes "Rice - B01".
        boolean useCode = settingRepository.getItemUseCode().equals("1");
        LocaleFormatter or = new LocaleFormatter(getActivity());
        ItemDao idao = new ItemDao(getActivity());
        List<Item> itemDtaList;
        String order = ascending ? "asc" : "desc";
        // Exports every matching row from row 0, with up to 1000000 rows, in the current sort
        // order, independent of how many pages are loaded on screen.
        itemDtaList = idao.listSortedNoStock(sortColumn, order, 1000000, 0);
        ExcelSheetWriter w = new ExcelSheetWriter();
        int rowIndex = 0;
        int colIndex = 0;
        /* judul header */
        w.setCell(rowIndex, colIndex++, getString(R.string.item));
        // Eight header columns. Each item row below writes its values in the same order.
        w.setCell(rowIndex, colIndex++, getString(R.string.stock));
        w.setCell(rowIndex, colIndex++, getString(R.string.unit));
        w.setCell(rowIndex, colIndex++, getString(R.string.buy_price));
        w.setCell(rowIndex, colIndex++, getString(R.string.sell_price));
        w.setCell(rowIndex, colIndex++, getString(R.string.last_incoming_stock));
        w.setCell(rowIndex, colIndex++, getString(R.string.tgl_exp));
        w.setCell(rowIndex, colIndex++, getString(R.string.buy_price_remain));
        double nominal = 0;
        for (Item itm : itemDtaList) {
            rowIndex++;
            colIndex = 0;
            String namaItem = itm.getNama();
            if (useCode) {
                if(!itm.getKode().equals("")){
                    namaItem = namaItem + " - " + itm.getKode();
                }
            }
            double qty = NumberUtils.parseDoubleSafe(itm.getStok_kulakan());
            double hrgBeliReal = NumberUtils.parseDoubleSafe(itm.getHarga_kulakan_real());
            // A real purchase price of zero or less falls back to the base price. That price is
            // used both for the row value and for the running total.
            if (hrgBeliReal <= 0) {
                hrgBeliReal = NumberUtils.parseDoubleSafe(itm.getHarga_dasar());
            }
            double hrgJual = NumberUtils.parseDoubleSafe(itm.getHarga());
            String tglKulak = or.parseLocalDate(itm.getTgl_kulakan());
            String tglExp = or.parseLocalDate(itm.getTgl_exp());
            // For example, stock 4 at purchase price 2500 adds 10000 to nominal and also writes
            // 10000 in the last column.
            nominal = nominal + (qty * hrgBeliReal);
            w.setCell(rowIndex, colIndex++, NumberUtils.replaceAmpersand(namaItem));
            w.setCell(rowIndex, colIndex++, qty);
            w.setCell(rowIndex, colIndex++, NumberUtils.replaceAmpersand(itm.getUnit_singkatan()));
            w.setCell(rowIndex, colIndex++, hrgBeliReal);
            w.setCell(rowIndex, colIndex++, hrgJual);
            w.setCell(rowIndex, colIndex++, tglKulak);
            w.setCell(rowIndex, colIndex++, tglExp);
            w.setCell(rowIndex, colIndex++, qty * hrgBeliReal);
        }
        // Two increments leave one blank row under the last item. For example, items in rows 1 to
        // 3 put the summary in rows 5 to 7.
        rowIndex++;
        rowIndex++;
        String stokRealText = idao.getStockSummary("|");
        stokRealText = NumberUtils.replaceAmpersand(stokRealText);
        // The sell summary comes from the DAO, while the buy summary uses nominal from the loop
        // above.
        double amount = idao.getStockValue();
        w.setCell(rowIndex, 0, getString(R.string.stock));
        w.setCell(rowIndex++, 1, stokRealText);
        w.setCell(rowIndex, 0, getString(R.string.buy_price_remain));
        w.setCell(rowIndex++, 1, nominal);
        w.setCell(rowIndex, 0, getString(R.string.sell_price_remain));
        w.setCell(rowIndex++, 1, amount);
        try {
            if (MediaStoreHelper.requiresScopedStorage()) {
                try {
                    // Existing Downloads entries with the same base name are deleted first, so
                    // repeated exports replace the file.
                    MediaStoreHelper.deleteFilesByName(getActivity(), NumberUtils.stripFileExtension(fileNameExcel));
                    ContentResolver resolver = getActivity().getContentResolver();
                    ContentValues values = MediaStoreHelper.excelValues(fileNameExcel);
                    Uri uri = resolver.insert(MediaStoreHelper.getDownloadsUri(), values);
                    // A null uri means the insert failed. It is turned into an IOException so the
                    // outer catch shows the error toast.
                    if (uri != null) {
                        OutputStream os = getActivity().getContentResolver().openOutputStream(uri);
                        os.write(w.toStream().toByteArray());
                        os.close();
                    } else {
                        throw new IOException(fileNameExcel);
                    }
                    MediaStoreHelper.scanDownloadsDir(getActivity());
                } catch (Exception err) {
                    err.printStackTrace();
                    // The exception is rethrown after logging, so the outer catch still shows the
                    // error toast.
                    throw err;
                }
            } else {
                final String folder_name = StoragePaths.reportsDir;
                File dir = new File(folder_name);
                if (!dir.exists()) {
                    dir.mkdirs();
                }
                // StoragePaths.reportsDir is joined to the file name directly, so it has to end
                // with a separator.
                File f = new File(folder_name + fileNameExcel);
                if (f.exists()) f.delete();
                w.writeTo(new FileOutputStream(f));
            }
            String strLbl = "Excel: " + fileNameExcel;
            Toast.makeText(getActivity(), strLbl, Toast.LENGTH_SHORT).show();
        } catch (Exception er) {
            Toast.makeText(getActivity(), "Error " + er.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    /********************************************************************************
     * Navigasi ke editor stok item
     ********************************************************************************/
    public void openEditor() {
        try{
            Intent intent = new Intent(getActivity(), VLStkPrd.class);
            // Passes selectedItemId, which onItemClick sets before this runs.
            intent.putExtra("id", selectedItemId);
            editLauncher.launch(intent);
        }catch(Exception er){        }
    }

    // Toggle panel pencarian
    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        if (item.getItemId() == R.id.action_search) {
            // Toggles the search bar and the keyboard together. When the bar is shown, the text is
            // selected, so typing replaces it.
            if (searchLayout.getVisibility() == View.VISIBLE) {
                searchLayout.setVisibility(View.GONE);
                KeyboardUtils.hideKeyboard(getContext(), searchEdit);
            } else {
                searchLayout.setVisibility(View.VISIBLE);
                KeyboardUtils.showKeyboard(getContext(), searchEdit);
                searchEdit.selectAll();
            }
        }
        return super.onOptionsItemSelected(item);
    }


    /**
     * Uses the string from getBrcdStr, removing non-printable characters. It is cleared at once,
     * so each value is applied only once.
     */
    public void applyKeyword() {
        searching = true;
        String key = AppPreferences.getInstance(getActivity()).getBrcdStr().replaceAll("\\P{Print}", "");
        AppPreferences.getInstance(getActivity()).setBrcdStr("");
        if (NumberUtils.isEmpty(key)) {
            searching = false;
            return;
        }
        searchLayout.setVisibility(View.VISIBLE);
        // Set before the filter is saved. The watcher ignores this change while the field lacks
        // focus, so only the explicit reload below runs.
        searchEdit.setText(key);
        try {
            AppPreferences.getInstance(getActivity()).setStockFilter("keyword", key);
            // Paging is not reset here, so the reload covers every page loaded so far, with the
            // new keyword.
            loadItems(1);
            itemAdapter.notifyDataSetChanged();
        } catch (Exception er) {
        }
        searching = false;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        itemRepository = new ItemDao(getActivity());
        settingRepository = new SettingDao(getActivity());
        // Read once here. A change in premium state is picked up only when the view is created
        // again.
        isPremium = AppPreferences.getInstance(getActivity()).canAccessAll();
        /*
         * Bagian utama: bangun RecyclerView item, RecyclerView grup, tombol sort, pencarian, ekspor, listener keyboard, lalu muat data awal.
         */
        itemAdapter = new StockReportAdapter(getActivity(), items, (item, pos) -> onItemClick(item, pos));
        // The group bar is built only when the group setting is "1". The group filter is cleared
        // first, so the list starts with all groups.
        if (settingRepository.getItemUseGroup().equals("1")) {
            try {
                AppPreferences.getInstance(getActivity()).setStockFilter("group", "");
                ItemGroup it0 = new ItemGroup();
                it0.setId("0");
                groups.clear();
                groups.add(it0);
                GroupItemDao grpDao = new GroupItemDao(getActivity());
                groups.addAll(grpDao.listWithItems());
                // If the DAO adds no groups, only the "0" entry is left, so the list is cleared
                // and the bar stays empty.
                if (groups.size() == 1) groups.clear();
                for (int i = 0; i < groups.size(); i++) {
                    ItemGroup g = groups.get(i);
                    g.setActive(false);
                    // Only the first entry, the "0" entry, starts out active.
                    if (i == 0) g.setActive(true);
                }
                groupAdapter = new GroupButtonAdapter2(getActivity(), groups, (grp, pos) -> onGroupClick(grp, pos));
                LinearLayoutManager llm = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
                groupRecycler.setLayoutManager(llm);
                groupRecycler.setAdapter(groupAdapter);
                groupRecycler.setVisibility(View.VISIBLE);
            } catch (Exception er) {
            }
        } else {
            unusedText = "";
            groupRecycler.setVisibility(View.GONE);
        }
        stockTotalText.setText(itemRepository.getStockSummary("|"));
        buyTotalText.setText(itemRepository.getPurchaseValueText());
        sellTotalText.setText(itemRepository.getStockValueText());
        LinearLayoutManager layoutManager;
        layoutManager = new LinearLayoutManager(getActivity());
        // divider
        DividerItemDecoration divider = new DividerItemDecoration(productRecycler.getContext(), LinearLayoutManager.VERTICAL);
        productRecycler.setLayoutManager(layoutManager);
        productRecycler.setAdapter(itemAdapter);
        productRecycler.addItemDecoration(divider);
        // listener paging
        productRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                try {
                    // Loads more when the last item is fully visible. With an empty list, both
                    // sides are -1, so any scroll state change asks for a page until endReached is
                    // set.
                    if (layoutManager.findLastCompletelyVisibleItemPosition() == (items.size() - 1) && !endReached) {
                        loadNextPage();
                    }
                } catch (Exception er) {
                }
            }
        });
        /* klik header sort */
        nameRadio.setOnClickListener(v -> onSortNameClick(v));
        stockRadio.setOnClickListener(v -> onSortStockClick(v));
        expRadio.setOnClickListener(v -> onSortExpClick(v));
        excelButton.setOnClickListener(v -> onExcelClick(v));

        loadingBar.setVisibility(View.VISIBLE);
        //set default selected filter
        String key = AppPreferences.getInstance(getActivity()).getStockFilter("keyword");
        // A keyword saved earlier opens the search bar with that text and shows the filter
        // indicator. Tapping the indicator clears the search.
        if (!key.equals("")) {
            searchEdit.setText(key);
            searchLayout.setVisibility(View.VISIBLE);
            filterOnText.setVisibility(View.VISIBLE);
        }
        filterOnText.setOnClickListener(v -> onClearSearchClick(v));
        searchEdit.setOnTouchListener(new View.OnTouchListener() {
            // Index 2 in getCompoundDrawables is the right drawable.
            private final int drawableIndex = 2;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (searchEdit.getCompoundDrawables()[drawableIndex] == null)
                        return false; // cegah crash bila drawable kanan tidak ada
                    // A tap counts as hitting the right drawable when it ends at or past width
                    // minus the drawable width. For example, width 600 with a 48 px icon means x
                    // >= 552 clears the search.
                    int drawableRightEdgeX = searchEdit.getWidth() - searchEdit.getCompoundDrawables()[drawableIndex].getBounds().width();
                    if (event.getX() >= drawableRightEdgeX) {
                        resetSearch();
                    }
                }
                // Returns false so the EditText still handles the touch for focus and the cursor.
                return false;
            }
        });
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Only text typed while the field has focus triggers a search, so setText calls
                // from code on an unfocused field do not reload.
                if (!searchEdit.isFocused()) return;
                try {
                    String keyword = s.toString().replaceAll("\\P{Print}", "");
                    AppPreferences.getInstance(getActivity()).setStockFilter("keyword", keyword);
                    // Unlike applyKeyword, this resets paging, so each keystroke reloads only the
                    // first page and recomputes the totals.
                    resetPaging();
                    loadItems(1);
                    itemAdapter.notifyDataSetChanged();
                    stockTotalText.setText(itemRepository.getStockSummary("|"));
                    buyTotalText.setText(itemRepository.getPurchaseValueText());
                    sellTotalText.setText(itemRepository.getStockValueText());
                } catch (Exception er) {
                }
            }
        });
        addKeyboardListener(keyboardVisible -> updateAdVisibility(keyboardVisible));
        // The first data load happens in ReloadTask's onPostExecute, on the UI thread, after the
        // loading bar is shown.
        new ReloadTask().execute();
        MediaStoreHelper.scanDownloadsDir(getActivity());
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed so that onCreateOptionsMenu and onOptionsItemSelected are called for this
        // fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Removes the listener from the activity root. Otherwise each recreated view would add
        // another listener that keeps the old views alive.
        if (keyboardRootView != null && keyboardLayoutListener != null) {
            keyboardRootView.getViewTreeObserver().removeOnGlobalLayoutListener(keyboardLayoutListener);
        }
        keyboardRootView = null;
        keyboardLayoutListener = null;
    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_search_etc, menu);
        // Sembunyikan opsi Setting
        menu.findItem(R.id.action_setting).setVisible(false);
    }


    @Nullable
    @SuppressLint("MissingInflatedId")
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        /*
         * Inisialisasi UI: set layout, ambil referensi view, sembunyikan bar cari, simpan current fragment, tampilkan ad awal.
         */
        View v = inflater.inflate(R.layout.laporan_stock_product, container, false);
        adContainer = v.findViewById(R.id.native_frame);
        // Records this screen in AppPreferences under the action key "ID_LAPORAN_STOK_ITEM".
        AppPreferences.getInstance(getActivity()).setFragmentAction("ID_LAPORAN_STOK_ITEM");
        productRecycler = v.findViewById(R.id.rvListProduk);
        nameRadio = v.findViewById(R.id.rbNama);
        stockRadio = v.findViewById(R.id.rbStock);
        expRadio = v.findViewById(R.id.rbExp);
        loadingBar = v.findViewById(R.id.pbLoading);
        excelButton = v.findViewById(R.id.tvExcel);
        noDataText = v.findViewById(R.id.tvNoData);
        noDataText.setVisibility(View.GONE);
        filterOnText = v.findViewById(R.id.tvFilterON);
        searchLayout = v.findViewById(R.id.llSearch);
        searchEdit = v.findViewById(R.id.etSearch);
        groupRecycler = v.findViewById(R.id.rvGroup);
        summaryLayout = v.findViewById(R.id.llSummary);
        stockTotalText = v.findViewById(R.id.tvStockTotal);
        buyTotalText = v.findViewById(R.id.tvBeliTotal);
        sellTotalText = v.findViewById(R.id.tvJualTotal);

        searchLayout.setVisibility(View.GONE);
        // Matches the default sort of "stok" ascending, so the first click on stock flips to
        // descending and the first click on another radio starts ascending.
        lastSortRadio = stockRadio;

        // Show Interstitial Ad
        ((VNvg) requireActivity()).showInterstitialAd();

        return v;
    }

    /********************************************************************************
     * Background task helpers
     ********************************************************************************/
    @SuppressLint("StaticFieldLeak")
    private class LoadMoreTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            loadingBar.setVisibility(View.VISIBLE);
            // Moves one page forward before the load. loadItems(2) moves it back if the page comes
            // back empty.
            offset += pageSize;
            page++;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            loadItems(2);
            return null;
        }

        @Override
        protected void onPostExecute(Void unused) {
            super.onPostExecute(unused);
            itemAdapter.notifyDataSetChanged();
            loadingBar.setVisibility(View.GONE);
            // The "no data" text shows only while the adapter is empty.
            noDataText.setVisibility(View.VISIBLE);
            if (itemAdapter.getItemCount() > 0) noDataText.setVisibility(View.GONE);
        }
    }

    @SuppressLint("StaticFieldLeak")
    private class ReloadTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            loadingBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected Void doInBackground(Void... voids) {
            return null;
        }

        @Override
        protected void onPostExecute(Void unused) {
            super.onPostExecute(unused);
            try {
                // Mode 1 clears the list and loads rows 0 to offset + pageSize with the current
                // sort and filters.
                loadItems(1);
                itemAdapter.notifyDataSetChanged();
                loadingBar.setVisibility(View.GONE);
                noDataText.setVisibility(View.VISIBLE);
                if (itemAdapter.getItemCount() > 0) noDataText.setVisibility(View.GONE);
                stockTotalText.setText(itemRepository.getStockSummary("|"));
                sellTotalText.setText(itemRepository.getStockValueText());
                buyTotalText.setText(itemRepository.getPurchaseValueText());
            } catch (Exception er) {
            }
        }
    }

    /********************************************************************************
     * Callback & listener
     ********************************************************************************/
    ActivityResultLauncher<Intent> editLauncher =
            registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> onItemEdited(result));
}
