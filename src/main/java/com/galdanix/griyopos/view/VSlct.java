/*
 * Runs a pick-one list screen whose record kind comes from the integer extra "pencarian" (1 to
 * 11): customers, expense items, suppliers, units, item groups, materials, items, technicians or
 * points. onCreate reads the extras, wires the search box, scroll listener and buttons, then
 * setupAdapter builds the first list and its adapter. Typing, a barcode scan or the load-more
 * button then go through loadData to one loader per kind, which refills or extends the list and
 * moves the shared page, offset and noMoreData fields. In mode 1, tapping a row puts it as Gson
 * JSON under "result" in the launching intent and finishes with RESULT_OK. The add button opens a
 * creation screen through a launcher registered at construction, and the record that screen
 * returns is passed back the same way.
 */
package com.galdanix.griyopos.view;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.galdanix.griyopos.R;
import com.galdanix.griyopos.model.ExpenseItem;
import com.galdanix.griyopos.model.Item;
import com.galdanix.griyopos.model.ItemGroup;
import com.galdanix.griyopos.model.Material;
import com.galdanix.griyopos.model.MeasurementUnit;
import com.galdanix.griyopos.model.Pelanggan;
import com.galdanix.griyopos.model.Poin;
import com.galdanix.griyopos.model.Supplier;
import com.galdanix.griyopos.model.Technician;

import app.adapter.CostItemAdapter;
import app.adapter.CustomerAdapter;
import app.adapter.DeleteListAdapter;
import app.adapter.ItemGroupAdapter;
import app.adapter.ItemSelectAdapter;
import app.adapter.ItemSelectAdapter2;
import app.adapter.PointAdapter;
import app.adapter.ProductAdapter2;
import app.adapter.SupplierAdapter;
import app.adapter.UnitAdapter;
import app.dao.CustomerDao;
import app.dao.ExpenseItemTable;
import app.dao.GroupItemDao;
import app.dao.ItemDao;
import app.dao.MaterialDao;
import app.dao.PointDao;
import app.dao.SupplierDao;
import app.dao.TechnicianDao;
import app.dao.UnitDao;
import app.prefs.AppPreferences;
import app.util.NumberUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * One activity serves every kind of list. searchType decides which list, adapter, loader, add
 * screen and launcher are in play. The list and adapter fields of the other kinds stay null,
 * except teknisiList and poinList, which are created at construction.
 */
public class VSlct extends AppCompatActivity {

    ImageView backButton;
    TextInputEditText searchEditText;
    TextInputLayout searchInputLayout;
    RecyclerView recyclerView;
    MaterialButton addButton;
    LinearLayout noDataContainer;
    MaterialButton loadMoreButton;
    FloatingActionButton addFab;
    /**
     * searchType is read from extra "pencarian" with default 0, which matches no case, so no
     * adapter is built. selectionMode is read from extra "mode" with default 1, and every
     * selection handler returns a result only when it is 1.
     */
    int searchType, selectionMode;
    /**
     * Set to the intent this activity was started with, and reused to carry the "result" extra
     * back to the caller.
     */
    Intent resultIntent;
    /**
     * Shared by types 7 and 9. Type 7 fills it through listPaged and type 9 through listAllPaged.
     */
    List<Item> itemList;
    ItemSelectAdapter itemAdapter;
    ItemSelectAdapter2 itemSimpleAdapter;
    List<Pelanggan> pelangganList;
    CustomerAdapter pelangganAdapter;
    List<Supplier> pemasokList;
    SupplierAdapter pemasokAdapter;
    List<Material> materialList;
    ProductAdapter2 materialAdapter;
    /**
     * Created eagerly because setupAdapter's type 10 and loadTeknisi both clear and refill this
     * same object instead of replacing it.
     */
    List<Technician> teknisiList = new ArrayList<>();
    DeleteListAdapter teknisiAdapter;
    List<ExpenseItem> biayaItemList;
    CostItemAdapter biayaItemAdapter;
    PointAdapter poinAdapter;
    /**
     * Reassigned by setupAdapter for whichever kind is shown. The scroll listener reads the last
     * visible position from it.
     */
    LinearLayoutManager layoutManager;
    /**
     * Comes from extra "allow_add". It re-shows the add button that type 7 would hide, and it is
     * required before onAddClick opens the item screen for type 7.
     */
    boolean allowAdd = false;
    /**
     * The assignment in onCreate replaces this empty default with null when the "activity_source"
     * extra is absent, since getStringExtra returns null for a missing key.
     */
    String activitySource = "";
    List<Poin> poinList = new ArrayList<>();
    /**
     * Collects characters from an external barcode scanner, key by key, until Enter arrives in
     * dispatchKeyEvent.
     */
    private String scanBuffer = "";
    /**
     * Counts pages from 1 and moves in step with offset. It is forced back to 1 whenever stepping
     * back would take it to 0 or below.
     */
    private int page = 1;
    /**
     * Row offset of the last page requested. It moves in steps of pageSize: up in onLoadMoreClick,
     * down when a loader gets an empty page, and back to 0 in resetPaging.
     */
    private int offset = 0;
    private int pageSize = 50;
    /**
     * Set when a load returns nothing, or at start when the first list is not paged, and cleared
     * only by resetPaging. While it is true the scroll listener keeps the load-more button hidden.
     */
    boolean noMoreData = false;

    /**
     * Ignores mode. It always clears the expense list and refills it from a name search over the
     * whole table, so there is never a next page to append, and the button stays hidden.
     */
    private void loadBiayaItems(int mode) {
        biayaItemList.clear();
        // requireNonNull throws if the field has no Editable. The text is lowercased before it is
        // handed to searchByName.
        String query = Objects.requireNonNull(searchEditText.getText()).toString().toLowerCase();
        List<ExpenseItem> biayaList = new ExpenseItemTable(this).searchByName(query);
        if (biayaList != null && biayaList.size() > 0) {
            biayaItemList.addAll(biayaList);
        }else{
            noMoreData = true;
        }
        loadMoreButton.setVisibility(View.GONE);
    }

    /**
     * Mode 1 is a fresh search that replaces the list. Mode 2 appends the page at the current
     * offset, after onLoadMoreClick has advanced it.
     */
    private void loadMaterials(int mode) {
        if(mode == 1){
            materialList.clear();
        }
        String query = Objects.requireNonNull(searchEditText.getText()).toString().toLowerCase();
        List<Material> materialPaged;
        if(mode == 1){
            // The local pageSize shadows the field only inside this branch. After resetPaging,
            // offset is 0, so the limit is 0 / 50 + 50 = 50, which is one page from the start.
            int pageSize = this.offset / this.pageSize;
            pageSize += this.pageSize;
            materialPaged = new MaterialDao(this).searchPaged(query, pageSize, this.offset);
        }else{
            // Append mode asks for exactly one page of the field's pageSize at the advanced
            // offset.
            materialPaged = new MaterialDao(this).searchPaged(query, this.pageSize, this.offset);
            if(materialPaged == null || materialPaged.size() <= 0){
                // An empty page means onLoadMoreClick moved past the last row. Offset and page
                // step back, for example from 100 and 3 to 50 and 2, and are clamped at 0 and 1 so
                // the fields again point at the last page that had rows.
                offset -= pageSize;
                page--;

                if(offset < 0){
                    offset = 0;
                }

                if(page <= 0){
                    page = 1;
                }
            }
        }
        // A null or empty result sets noMoreData. The load-more button then stays hidden until a
        // search calls resetPaging.
        if (materialPaged != null && materialPaged.size() > 0) {
            materialList.addAll(materialPaged);
        }else{
            noMoreData = true;
        }
        // Hidden after every load. Only a later scroll that ends on the last row can show it
        // again.
        loadMoreButton.setVisibility(View.GONE);
    }

    /**
     * Same paging flow as loadMaterials, over customers. The search text is passed as typed,
     * without lowercasing.
     */
    private void loadPelanggan(int mode) {
        if(mode == 1){
            pelangganList.clear();
        }
        String query = searchEditText.getText().toString();
        List<Pelanggan> pelangganPaged;
        if(mode == 1){
            int pageSize = this.offset / this.pageSize;
            pageSize += this.pageSize;
            // Same limit rule as in loadMaterials: with offset 0 the limit is 50.
            pelangganPaged = new CustomerDao(this).searchCustomers(query, pageSize, offset);
        }else{
            pelangganPaged = new CustomerDao(this).searchCustomers(query, this.pageSize, offset);

            if(pelangganPaged == null || pelangganPaged.size() <= 0){
                offset -= pageSize;
                page--;

                if(offset < 0){
                    offset = 0;
                }

                if(page <= 0){
                    page = 1;
                }
            }
        }
        if (pelangganPaged != null && pelangganPaged.size() > 0) {
            pelangganList.addAll(pelangganPaged);
        }else{
            noMoreData = true;
        }
        loadMoreButton.setVisibility(View.GONE);
    }

    /**
     * Same paging flow as loadPelanggan, over suppliers through SupplierDao.searchSuppliers. The
     * text is again passed as typed.
     */
    private void loadPemasok(int mode) {
        if(mode == 1){
            pemasokList.clear();
        }
        String query = searchEditText.getText().toString();
        List<Supplier> pemasokPaged;
        if(mode == 1){
            int pageSize = this.offset / this.pageSize;
            pageSize += this.pageSize;
            pemasokPaged = new SupplierDao(this).searchSuppliers(query, pageSize, offset);
        }else{
            pemasokPaged = new SupplierDao(this).searchSuppliers(query, this.pageSize, offset);

            if(pemasokPaged == null || pemasokPaged.size() <= 0){
                offset -= pageSize;
                page--;

                if(offset < 0){
                    offset = 0;
                }

                if(page <= 0){
                    page = 1;
                }
            }
        }
        if (pemasokPaged != null && pemasokPaged.size() > 0) {
            pemasokList.addAll(pemasokPaged);
        }else{
            noMoreData = true;
        }
        loadMoreButton.setVisibility(View.GONE);
    }

    /**
     * Same paging flow as loadPelanggan, over points through PointDao.searchPoints. It fills
     * poinList, which setupAdapter replaced with the listAll result for type 11.
     */
    private void loadPoin(int mode) {
        if(mode == 1){
            poinList.clear();
        }
        String query = searchEditText.getText().toString();
        List<Poin> paged;
        if(mode == 1){
            int pageSize = this.offset / this.pageSize;
            pageSize += this.pageSize;
            paged = new PointDao(this).searchPoints(query, pageSize, offset);
        }else{
            paged = new PointDao(this).searchPoints(query, this.pageSize, offset);

            if(paged == null || paged.size() <= 0){
                offset -= pageSize;
                page--;

                if(offset < 0){
                    offset = 0;
                }

                if(page <= 0){
                    page = 1;
                }
            }
        }
        if (paged != null && paged.size() > 0) {
            poinList.addAll(paged);
        }else{
            noMoreData = true;
        }
        loadMoreButton.setVisibility(View.GONE);
    }

    /**
     * Builds a SQL filter fragment over name, code and barcode, which the DAO's listPaged query
     * appends using table alias i. Mode 1 replaces the list with one page of the field's pageSize
     * at the current offset. Mode 2 appends the page at the advanced offset.
     */
    private void loadItems(int mode) {
        if(mode == 1){
            itemList.clear();
        }
        try{
            String query = Objects.requireNonNull(searchEditText.getText()).toString().toLowerCase();
            // Single quotes in the search text are doubled because the text is spliced straight
            // into the single-quoted LIKE patterns below.
            query = query.replace("'", "''");
            // Example: typing "Ab" becomes "ab", giving lower(i.nama) like '%ab%' OR the same test
            // on kode and barcode, all inside one AND clause.
            String scriptCriteria = " AND (lower(i.nama) like '%" + query + "%' OR lower(i.kode) like '%" + query + "%' OR lower(i.barcode) like '%" + query + "%' ) ";
            List<Item> paged;
            if(mode == 1){
                int pageSize = this.offset / this.pageSize;
                paged = new ItemDao(this).listPaged(scriptCriteria, this.pageSize, this.offset);
            }else{
                paged = new ItemDao(this).listPaged(scriptCriteria, this.pageSize, this.offset);
                if(paged == null || paged.size() <= 0){
                    offset -= pageSize;
                    page--;

                    if(offset < 0){
                        offset = 0;
                    }

                    if(page <= 0){
                        page = 1;
                    }
                }
            }
            // As in the other loaders, an empty result sets noMoreData. A step back has already
            // happened in mode 2.
            if (paged != null && paged.size() > 0) {
                itemList.addAll(paged);
            }else{
                noMoreData = true;
            }
            loadMoreButton.setVisibility(View.GONE);
        }catch (Exception ex){
        }
    }

    /**
     * Same flow as loadItems, but it lists through listAllPaged, whose query names the item table
     * with alias t. That is why the fragment below uses t.nama, t.kode and t.barcode.
     */
    private void loadItemsSimple(int mode) {
        if(mode == 1){
            itemList.clear();
        }
        try{
            String query = Objects.requireNonNull(searchEditText.getText()).toString().toLowerCase();
            // Quotes are doubled here too. For example, "O'Neil" is lowercased to o'neil and
            // becomes o''neil inside the LIKE pattern.
            query = query.replace("'", "''");
            String scriptCriteria = " AND (lower(t.nama) like '%" + query + "%' OR lower(t.kode) like '%" + query + "%' OR lower(t.barcode) like '%" + query + "%' ) ";
            List<Item> paged;
            if(mode == 1){
                int pageSize = this.offset / this.pageSize;
                paged = new ItemDao(this).listAllPaged(scriptCriteria, this.pageSize, this.offset);
            }else{
                paged = new ItemDao(this).listAllPaged(scriptCriteria, this.pageSize, this.offset);
                if(paged == null || paged.size() <= 0){
                    offset -= pageSize;
                    page--;

                    if(offset < 0){
                        offset = 0;
                    }

                    if(page <= 0){
                        page = 1;
                    }
                }
            }
            if (paged != null && paged.size() > 0) {
                itemList.addAll(paged);
            }else{
                noMoreData = true;
            }
            loadMoreButton.setVisibility(View.GONE);
        }catch (Exception ex){
        }
    }

    /**
     * Technicians are paged like the other lists, but the first page starts with the "-" entry.
     */
    private void loadTeknisi(int mode) {
        if(mode == 1){
            teknisiList.clear();
        }
        String query = searchEditText.getText().toString();
        // placeholder entry for "no technician"
        Technician technician = new Technician();
        // Id "0" and name "-" mark the no-technician choice, so the caller receives it like any
        // other technician.
        technician.setId("0");
        technician.setName("-");
        List<Technician> paged = new ArrayList<>();
        // Only mode 1 puts the "-" entry first, so appended pages never repeat it.
        if(mode == 1) paged.add(technician);
        List<Technician> activeEmployees;
        if(mode == 1){
            int pageSize = this.offset / this.pageSize;
            pageSize += this.pageSize;
            // Same limit rule as the other loaders: offset 0 after resetPaging gives 50 rows.
            activeEmployees = new TechnicianDao(this).searchPage(query, pageSize, offset);
            paged.addAll(activeEmployees);
        }else{
            activeEmployees = new TechnicianDao(this).searchPage(query, this.pageSize, offset);
            // In mode 2 the list holds only DAO rows, so an empty page triggers the step back of
            // offset and page.
            paged.addAll(activeEmployees);

            if(paged.size() <= 0){
                offset -= pageSize;
                page--;

                if(offset < 0){
                    offset = 0;
                }

                if(page <= 0){
                    page = 1;
                }
            }
        }
        // The placeholder keeps the first page non-empty; an empty further page marks the end.
        if (paged.size() > 0) {
            teknisiList.addAll(paged);
        }else{
            noMoreData = true;
        }
        loadMoreButton.setVisibility(View.GONE);
    }

    /**
     * Builds the first list for searchType and wraps it in the matching adapter, with a selection
     * callback bound to mode. It attaches the adapter with a vertical LinearLayoutManager and a
     * divider. Later, the loaders clear and refill these same list objects and notify the adapter
     * built here. It is called once, from the end of onCreate.
     */
    private void setupAdapter(int searchType, int mode){
        switch (searchType){
            case 1:
                // Like types 7 and 9, customers start with one page of pageSize rows at offset 0.
                // This matches the paging state that onCreate leaves for these three types.
                pelangganList = new CustomerDao(VSlct.this).searchCustomers("", pageSize, offset);
                pelangganAdapter = new CustomerAdapter(VSlct.this, pelangganList, new CustomerAdapter.CustomerActionListener() {
                    @Override
                    public void onCustomerSelected(Pelanggan pelanggan, int position) {
                        // In any mode other than 1, tapping a customer does nothing.
                        if(mode == 1){
                            resultIntent = getIntent();
                            resultIntent.putExtra("result", new Gson().toJson(pelanggan));
                            setResult(RESULT_OK, resultIntent);
                            finish();
                        }
                    }
                });
                layoutManager = new LinearLayoutManager(this);
                recyclerView.setLayoutManager(layoutManager);
                recyclerView.addItemDecoration(new DividerItemDecoration(VSlct.this, LinearLayoutManager.VERTICAL));
                recyclerView.setAdapter(pelangganAdapter);
                break;
            case 2:
                // Expense items start with the full table from getAll rather than a page.
                biayaItemList = new ExpenseItemTable(this).getAll();
                biayaItemAdapter = new CostItemAdapter(this, biayaItemList, (biayaItem, position) -> onBiayaItemSelected(mode, biayaItem, position));
                // With fewer than 10 expense items the search box is hidden, so it can't be typed
                // into. The list stays as first loaded unless a scanner writes into the box.
                if (biayaItemList.size() < 10) {
                    searchEditText.setVisibility(View.GONE);
                }
                layoutManager = new LinearLayoutManager(VSlct.this);
                recyclerView.setLayoutManager(layoutManager);
                recyclerView.addItemDecoration(new DividerItemDecoration(VSlct.this, LinearLayoutManager.VERTICAL));
                recyclerView.setAdapter(biayaItemAdapter);
                break;
            case 3:
                // Suppliers start from findAll, so the whole table is shown before any search.
                // onCreate's noMoreData setting keeps load-more hidden until then.
                pemasokList = new SupplierDao(this).findAll();
                pemasokAdapter = new SupplierAdapter(this, pemasokList, ((pemasok, position) -> onPemasokSelected(mode, pemasok, position)));
                layoutManager = new LinearLayoutManager(VSlct.this);
                recyclerView.setLayoutManager(layoutManager);
                recyclerView.addItemDecoration(new DividerItemDecoration(VSlct.this, LinearLayoutManager.VERTICAL));
                recyclerView.setAdapter(pemasokAdapter);
                break;
            case 4:
                // Units and groups are shown in full with no search box. loadData has no branch
                // for types 4 and 5, so they are never reloaded.
                searchEditText.setVisibility(View.GONE);
                List<MeasurementUnit> units = new UnitDao(VSlct.this).listActive();
                UnitAdapter unitAdapter = new UnitAdapter(this, units, ((unit, position) -> onUnitSelected(mode, unit, position)));
                layoutManager = new LinearLayoutManager(VSlct.this);
                recyclerView.setLayoutManager(layoutManager);
                recyclerView.addItemDecoration(new DividerItemDecoration(VSlct.this, LinearLayoutManager.VERTICAL));
                recyclerView.setAdapter(unitAdapter);
                break;
            case 5:
                searchEditText.setVisibility(View.GONE);
                List<ItemGroup> groups = new GroupItemDao(VSlct.this).listActive();
                ItemGroupAdapter groupAdapter = new ItemGroupAdapter(this, groups, (group, position) -> onGroupSelected(mode, group, position));
                layoutManager = new LinearLayoutManager(VSlct.this);
                recyclerView.setLayoutManager(layoutManager);
                recyclerView.addItemDecoration(new DividerItemDecoration(VSlct.this, LinearLayoutManager.VERTICAL));
                recyclerView.setAdapter(groupAdapter);
                break;
            case 6:
            case 8:
                // Types 6 and 8 share this list and adapter. The first load takes up to 500 rows
                // from offset 0 instead of a single page.
                materialList = new MaterialDao(this).searchPaged("", 500, 0);
                materialAdapter = new ProductAdapter2(this, materialList, (material, position) -> onMaterialSelected(mode, material, position));
                if (materialList.size() < 10) {
                    searchEditText.setVisibility(View.GONE);
                }
                layoutManager = new LinearLayoutManager(VSlct.this);
                recyclerView.setLayoutManager(layoutManager);
                recyclerView.addItemDecoration(new DividerItemDecoration(VSlct.this, LinearLayoutManager.VERTICAL));
                recyclerView.setAdapter(materialAdapter);
                break;
            case 7:
                // Empty criteria lists items with no extra filter, one page from offset 0.
                itemList = new ItemDao(VSlct.this).listPaged("", pageSize, 0);
                itemAdapter = new ItemSelectAdapter(this, itemList, new ItemSelectAdapter.OnItemSelectListener() {
                    @Override
                    public void onItemSelected(Item item, int position) {
                        if(mode == 1){
                            resultIntent = getIntent();
                            resultIntent.putExtra("result", new Gson().toJson(item));
                            setResult(RESULT_OK, resultIntent);
                            finish();
                        }
                    }
                });
                layoutManager = new LinearLayoutManager(VSlct.this);
                recyclerView.setLayoutManager(layoutManager);
                recyclerView.addItemDecoration(new DividerItemDecoration(VSlct.this, LinearLayoutManager.VERTICAL));
                recyclerView.setAdapter(itemAdapter);
                break;
            case 9:
                // Type 9 uses listAllPaged, the same DAO method that loadItemsSimple later pages
                // through.
                itemList = new ItemDao(VSlct.this).listAllPaged("", pageSize, 0);
                itemSimpleAdapter = new ItemSelectAdapter2(this, itemList, new ItemSelectAdapter2.ItemSelectListener() {
                    @Override
                    public void onItemSelected(Item item, int position) {
                        if(mode == 1){
                            resultIntent = getIntent();
                            resultIntent.putExtra("result", new Gson().toJson(item));
                            setResult(RESULT_OK, resultIntent);
                            finish();
                        }
                    }
                });
                layoutManager = new LinearLayoutManager(VSlct.this);
                recyclerView.setLayoutManager(layoutManager);
                recyclerView.addItemDecoration(new DividerItemDecoration(VSlct.this, LinearLayoutManager.VERTICAL));
                recyclerView.setAdapter(itemSimpleAdapter);
                break;
            case 10:
                // The field already exists, so it is cleared and refilled in place. The "-" entry
                // always comes first, followed by every technician from listAll.
                teknisiList.clear();
                Technician technician = new Technician();
                technician.setId("0");
                technician.setName("-");
                teknisiList.add(technician);
                teknisiList.addAll(new TechnicianDao(VSlct.this).listAll());
                teknisiAdapter = new DeleteListAdapter(VSlct.this, teknisiList, ((teknisi, position) -> onTeknisiSelected(mode, teknisi, position)));
                // The same under-10 rule as for expense items, where the count includes the "-"
                // entry.
                if (teknisiList.size() < 10) {
                    searchEditText.setVisibility(View.GONE);
                }
                layoutManager = new LinearLayoutManager(VSlct.this);
                recyclerView.setLayoutManager(layoutManager);
                recyclerView.addItemDecoration(new DividerItemDecoration(VSlct.this, LinearLayoutManager.VERTICAL));
                recyclerView.setAdapter(teknisiAdapter);
                break;
            case 11:
                // Points start from listAll. Later searches clear and refill this same object
                // through loadPoin.
                poinList = new PointDao(VSlct.this).listAll();
                poinAdapter = new PointAdapter(this, poinList, (point, position) -> onPoinSelected(mode, point, position));
                layoutManager = new LinearLayoutManager(VSlct.this);
                recyclerView.setLayoutManager(layoutManager);
                recyclerView.addItemDecoration(new DividerItemDecoration(VSlct.this, LinearLayoutManager.VERTICAL));
                recyclerView.setAdapter(poinAdapter);
                break;
        }
    }

    /**
     * Handles the point creation screen's return. The "poin" extra is parsed into a Poin and
     * serialized again under "result", so the caller gets Gson's JSON for the model. When
     * getData() is null or parsing throws, the catch finishes without setting a result.
     */
    private void onPoinResult(ActivityResult result){
        try{
            String json = result.getData().getStringExtra("poin");
            Poin value = new Gson().fromJson(json, new TypeToken<Poin>(){}.getType());
            resultIntent = getIntent();
            resultIntent.putExtra("result", new Gson().toJson(value));
            setResult(RESULT_OK, resultIntent);
            finish();
        }catch (Exception ex){
            finish();
        }
    }

    /**
     * Only mode 1 returns the tapped point. In any other mode the tap leaves the screen open and
     * sets nothing.
     */
    private void onPoinSelected(int mode, Poin point, int position){
        //KIRIM
        if(mode == 1){
            resultIntent = getIntent();
            resultIntent.putExtra("result", new Gson().toJson(point));
            setResult(RESULT_OK, resultIntent);
            finish();
        }
    }

    /**
     * Same forwarding as onPoinResult, reading the "teknisi" extra from the technician creation
     * screen.
     */
    private void onTeknisiResult(ActivityResult result){
        try{
            String json = result.getData().getStringExtra("teknisi");
            Technician value = new Gson().fromJson(json, new TypeToken<Technician>(){}.getType());
            resultIntent = getIntent();
            resultIntent.putExtra("result", new Gson().toJson(value));
            setResult(RESULT_OK, resultIntent);
            finish();
        }catch (Exception ex){
            finish();
        }
    }

    /**
     * Returns the tapped technician in mode 1. This includes the "-" entry with id "0".
     */
    private void onTeknisiSelected(int mode, Technician technician, int position){
        //KIRIM
        if(mode == 1){
            resultIntent = getIntent();
            resultIntent.putExtra("result", new Gson().toJson(technician));
            setResult(RESULT_OK, resultIntent);
            finish();
        }
    }

    /**
     * Same forwarding, reading the "pemasok" extra from the supplier creation screen.
     */
    private void onPemasokResult(ActivityResult result){
        try{
            String json = result.getData().getStringExtra("pemasok");
            Supplier value = new Gson().fromJson(json, new TypeToken<Supplier>(){}.getType());
            resultIntent = getIntent();
            resultIntent.putExtra("result", new Gson().toJson(value));
            setResult(RESULT_OK, resultIntent);
            finish();
        }catch (Exception ex){
            finish();
        }
    }
    /**
     * Returns the tapped supplier in mode 1 and does nothing otherwise.
     */
    private void onPemasokSelected(int mode, Supplier supplier, int position){
        //KIRIM
        if(mode == 1){
            resultIntent = getIntent();
            resultIntent.putExtra("result", new Gson().toJson(supplier));
            setResult(RESULT_OK, resultIntent);
            finish();
        }
    }

    /**
     * Same forwarding, reading the "item" extra. It serves both item creation paths, for types 7
     * and 9.
     */
    private void onItemResult(ActivityResult result){
        try{
            String json = result.getData().getStringExtra("item");
            Item value = new Gson().fromJson(json, new TypeToken<Item>(){}.getType());
            resultIntent = getIntent();
            resultIntent.putExtra("result", new Gson().toJson(value));
            setResult(RESULT_OK, resultIntent);
            finish();
        }catch (Exception ex){
            finish();
        }
    }

    /**
     * Same forwarding, reading the "material" extra. Types 6 and 8 both return here.
     */
    private void onMaterialResult(ActivityResult result){
        try{
            String json = result.getData().getStringExtra("material");
            Material value = new Gson().fromJson(json, new TypeToken<Material>(){}.getType());
            resultIntent = getIntent();
            resultIntent.putExtra("result", new Gson().toJson(value));
            setResult(RESULT_OK, resultIntent);
            finish();
        }catch (Exception ex){
            finish();
        }
    }
    /**
     * Returns the tapped material in mode 1, for types 6 and 8 alike.
     */
    private void onMaterialSelected(int mode, Material material, int position){
        //KIRIM
        if(mode == 1){
            resultIntent = getIntent();
            resultIntent.putExtra("result", new Gson().toJson(material));
            setResult(RESULT_OK, resultIntent);
            finish();
        }
    }

    /**
     * Same forwarding, reading the "group" extra from the item group creation screen.
     */
    private void onGroupResult(ActivityResult result){
        try{
            String json = result.getData().getStringExtra("group");
            ItemGroup value = new Gson().fromJson(json, new TypeToken<ItemGroup>(){}.getType());
            resultIntent = getIntent();
            resultIntent.putExtra("result", new Gson().toJson(value));
            setResult(RESULT_OK, resultIntent);
            finish();
        }catch (Exception ex){
            finish();
        }
    }

    /**
     * Returns the tapped item group in mode 1.
     */
    private void onGroupSelected(int mode, ItemGroup group, int position){
        //KIRIM
        if(mode == 1){
            resultIntent = getIntent();
            resultIntent.putExtra("result", new Gson().toJson(group));
            setResult(RESULT_OK, resultIntent);
            finish();
        }
    }

    /**
     * Same forwarding, reading the "unit" extra from the unit creation screen.
     */
    private void onUnitResult(ActivityResult result){
        try{
            String json = result.getData().getStringExtra("unit");
            MeasurementUnit value = new Gson().fromJson(json, new TypeToken<MeasurementUnit>(){}.getType());
            resultIntent = getIntent();
            resultIntent.putExtra("result", new Gson().toJson(value));
            setResult(RESULT_OK, resultIntent);
            finish();
        }catch (Exception ex){
            finish();
        }
    }

    /**
     * Returns the tapped unit in mode 1.
     */
    private void onUnitSelected(int mode, MeasurementUnit unit, int position){
        //KIRIM
        if(mode == 1){
            resultIntent = getIntent();
            resultIntent.putExtra("result", new Gson().toJson(unit));
            setResult(RESULT_OK, resultIntent);
            finish();
        }
    }

    /**
     * Same forwarding, reading the "pelanggan" extra from the customer creation screen.
     */
    private void onPelangganResult(ActivityResult result){
        try{
            String json = result.getData().getStringExtra("pelanggan");
            Pelanggan value = new Gson().fromJson(json, new TypeToken<Pelanggan>(){}.getType());
            resultIntent = getIntent();
            resultIntent.putExtra("result", new Gson().toJson(value));
            setResult(RESULT_OK, resultIntent);
            finish();
        }catch (Exception ex){
            finish();
        }
    }

    /**
     * Same forwarding, reading the "biaya_item" extra from the expense item creation screen.
     */
    private void onBiayaItemResult(ActivityResult result){
        try{
            String json = result.getData().getStringExtra("biaya_item");
            ExpenseItem value = new Gson().fromJson(json, new TypeToken<ExpenseItem>(){}.getType());
            resultIntent = getIntent();
            resultIntent.putExtra("result", new Gson().toJson(value));
            setResult(RESULT_OK, resultIntent);
            finish();
        }catch (Exception ex){
            finish();
        }
    }

    /**
     * Returns the tapped expense item in mode 1.
     */
    private void onBiayaItemSelected(int mode, ExpenseItem biayaItem, int position){
        //KIRIM
        if(mode == 1){
            resultIntent = getIntent();
            resultIntent.putExtra("result", new Gson().toJson(biayaItem));
            setResult(RESULT_OK, resultIntent);
            finish();
        }
    }

    /**
     * Advances the paging window one page before loading in append mode, for example offset 0 to
     * 50 and page 1 to 2. If that page turns out empty, the loader steps both back.
     */
    private void onLoadMoreClick(View view) {
        offset += pageSize;
        page ++;
        loadData(2);
    }

    /**
     * Leaves through onBackPressed, so no result is set from this path.
     */
    private void onBackClick(View view) {
        onBackPressed();
    }

    /**
     * Runs the loader for the current searchType and then notifies that kind's adapter. Mode 1 is
     * a fresh search and mode 2 appends a page. Types 4, 5 and any unknown type return without
     * loading or notifying.
     */
    public void loadData(int mode){
        // When canAccessAll is true and getPrcSix is not empty, the activity closes before loading
        // anything. Exceptions from that check are ignored and loading goes on.
        if(AppPreferences.getInstance(getApplicationContext()).canAccessAll()){
            try {
                if(!NumberUtils.isEmpty(AppPreferences.getInstance(getApplicationContext()).getPrcSix())){
                    finish();
                    return;
                }
            } catch (Exception e) {
            }
        }
        RecyclerView.Adapter tempAdapter = null;

        if(searchType == 1){
            loadPelanggan(mode);
            tempAdapter = pelangganAdapter;
        }else if(searchType == 3){
            loadPemasok(mode);
            tempAdapter = pemasokAdapter;
        }else if(searchType == 10){
            loadTeknisi(mode);
            tempAdapter = teknisiAdapter;
        }else if(searchType == 11){
            loadPoin(mode);
            tempAdapter = poinAdapter;
        }else if(searchType == 2){
            loadBiayaItems(mode);
            tempAdapter = biayaItemAdapter;
        }else if(searchType == 7){
            loadItems(mode);
            tempAdapter = itemAdapter;
        }else if(searchType == 9) {
            loadItemsSimple(mode);
            tempAdapter = itemSimpleAdapter;
        }else if(searchType == 6 || searchType == 8){
            loadMaterials(mode);
            tempAdapter = materialAdapter;
        }else if(searchType == 2){
            loadBiayaItems(mode);
            tempAdapter = biayaItemAdapter;
        }else{
            return;
        }

        // A full data-set notify is used because a loader may have cleared the list as well as
        // appended to it.
        tempAdapter.notifyDataSetChanged();
    }

    /**
     * Picks the creation screen and its launcher from searchType, always passing "operasi" =
     * "CREATE". The record it returns comes back through that launcher's handler and leaves as
     * this screen's result.
     */
    private void onAddClick(View view) {
        Intent intent;
        ActivityResultLauncher<Intent> launcher = null;
        try{
            if (searchType == 1) {
                intent = new Intent(getApplicationContext(), VAdPlgn.class);
                intent.putExtra("operasi", "CREATE");
                launcher = pelangganLauncher;
            } else if (searchType == 2) {
                intent = new Intent(getApplicationContext(), VAdByItm.class);
                intent.putExtra("operasi", "CREATE");
                launcher = biayaItemLauncher;
            }else if(searchType == 4){
                intent = new Intent(getApplicationContext(), VAdUnt.class);
                intent.putExtra("operasi", "CREATE");
                launcher = unitLauncher;
            }else if(searchType == 5){
                intent = new Intent(getApplicationContext(), VAdGrpItm.class);
                intent.putExtra("operasi", "CREATE");
                launcher = groupLauncher;
            }else if(searchType == 6){
                intent = new Intent(getApplicationContext(), VAdMtrl.class);
                intent.putExtra("operasi", "CREATE");
                launcher = materialLauncher;
            }else if(searchType == 3){
                // PEMASOK
                intent = new Intent(getApplicationContext(), VAdSplr.class);
                intent.putExtra("operasi", "CREATE");
                launcher = pemasokLauncher;
            }else if(searchType == 10){
                // TEKNISI
                intent = new Intent(getApplicationContext(), VAdTek.class);
                intent.putExtra("operasi", "CREATE");
                launcher = teknisiLauncher;
            }else if(searchType == 8){
                // Types 6 and 8 open different material screens but share materialLauncher, so
                // both return through the "material" extra.
                intent = new Intent(getApplicationContext(), VAdMtrlSmpl.class);
                intent.putExtra("operasi", "CREATE");
                launcher = materialLauncher;
            }else if(searchType == 7 && allowAdd){
                intent = new Intent(getApplicationContext(), VAdItmSmpl.class);
                intent.putExtra("operasi", "CREATE");
                intent.putExtra("allow_stok_price", "1");
                launcher = itemLauncher;
            }else if(searchType == 9){
                intent = new Intent(getApplicationContext(), VAdItmSmpl.class);
                intent.putExtra("operasi", "CREATE");
                launcher = itemLauncher;
            }else if(searchType == 11){
                intent = new Intent(getApplicationContext(), VAdPoin.class);
                intent.putExtra("operasi", "CREATE");
                launcher = poinLauncher;
            }else{
                return;
            }

            // Exceptions from building or launching the intent are dropped, so a failed launch
            // leaves the screen as it was.
            launcher.launch(intent);
        }catch (Exception ex){}
    }

    /**
     * Registered as field initializers, so each launcher is registered during construction, before
     * the activity is created, as the Activity Result API requires. Each launcher routes to the
     * handler that reads its own kind's extra.
     */
    ActivityResultLauncher<Intent> pelangganLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result ->onPelangganResult(result));
    ActivityResultLauncher<Intent> biayaItemLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result ->onBiayaItemResult(result));
    ActivityResultLauncher<Intent> unitLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result ->onUnitResult(result));
    ActivityResultLauncher<Intent> groupLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result ->onGroupResult(result));
    ActivityResultLauncher<Intent> materialLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result ->onMaterialResult(result));
    ActivityResultLauncher<Intent> itemLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result ->onItemResult(result));
    ActivityResultLauncher<Intent> pemasokLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result ->onPemasokResult(result));
    ActivityResultLauncher<Intent> teknisiLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result ->onTeknisiResult(result));
    ActivityResultLauncher<Intent> poinLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result ->onPoinResult(result));

    /**
     * Returns paging to the first page and allows load-more again. It is called before every
     * search and after the clear icon empties the box.
     */
    private void resetPaging(){
        this.page = 1;
        this.offset = 0;
        this.noMoreData = false;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if(!AppPreferences.getInstance(getApplicationContext()).getExtBarcode().equals("1")){
            return super.dispatchKeyEvent(event);
        }
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            // Keys with no character give 0 here. Such characters are removed by the non-printable
            // filter when Enter arrives.
            char pressedKey = (char) event.getUnicodeChar();
            scanBuffer += pressedKey;
        }
        if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
            // Newlines are removed and the text is trimmed. Then every character outside the
            // printable class is dropped, so only the scanned code remains.
            scanBuffer = scanBuffer.replaceAll("\n", "");
            scanBuffer = scanBuffer.trim();
            scanBuffer = scanBuffer.replaceAll("\\P{Print}", "");

            // setText fires afterTextChanged, which resets paging and runs the search for the
            // scanned code.
            searchEditText.setText(scanBuffer);
            scanBuffer = "";
            // Returning false without calling super keeps the Enter key from reaching the views.
            return false;
        }
        // Key-downs other than Enter are still passed on, so a focused field also receives them.
        // The setText on Enter then replaces its content with the cleaned buffer.
        return super.dispatchKeyEvent(event);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters here. Views are bound, extras read and listeners attached before
        // setupAdapter builds the first list, and noMoreData is set just before it.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.selection);

        backButton = findViewById(R.id.imgBack);
        searchEditText = findViewById(R.id.etPencarian);
        searchInputLayout = findViewById(R.id.textInputLayout);
        recyclerView = findViewById(R.id.rvSelection);
        addButton = findViewById(R.id.btnAdd);
        noDataContainer = findViewById(R.id.llNoDataContainer);
        loadMoreButton = findViewById(R.id.btnLoadMore);
        addFab = findViewById(R.id.fabAdd);
        addFab.setColorFilter(Color.WHITE);

        Intent intent = getIntent();
        try{
            // Any exception while reading the extras is ignored, leaving the field defaults:
            // searchType 0, selectionMode 0 and allowAdd false.
            searchType = intent.getIntExtra("pencarian", 0);
            selectionMode = intent.getIntExtra("mode", 1);
            allowAdd = intent.getBooleanExtra("allow_add", false);
            activitySource = intent.getStringExtra("activity_source");
        }catch (Exception ex){}

        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The lowercased text is used only below, to decide whether to show the clear
                // icon. Each loader reads the field's text itself.
                String query = s.toString().toLowerCase();
                //CARI
                resetPaging();
                // Types 4 and 5 fall to default without loading, and their search box is hidden
                // anyway.
                switch (searchType){
                    case 1:
                        loadData(1);
                        pelangganAdapter.notifyDataSetChanged();
                        break;
                    case 2:
                        loadData(1);
                        biayaItemAdapter.notifyDataSetChanged();
                        break;
                    case 3:
                        loadData(1);
                        pemasokAdapter.notifyDataSetChanged();
                        break;
                    case 6:
                    case 8:
                        loadData(1);
                        materialAdapter.notifyDataSetChanged();
                        break;
                    case 7:
                        loadData(1);
                        itemAdapter.notifyDataSetChanged();
                        break;
                    case 9:
                        loadData(1);
                        itemSimpleAdapter.notifyDataSetChanged();
                        break;
                    case 10:
                        loadData(1);
                        teknisiAdapter.notifyDataSetChanged();
                        break;
                    case 11:
                        loadData(1);
                        poinAdapter.notifyDataSetChanged();
                        break;
                    default:
                        break;
                }

                // A non-empty query shows a close icon on the right. The touch listener treats
                // taps on that icon as a clear.
                if(!NumberUtils.isEmpty(query)){
                    searchEditText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_search_black_24dp, 0, R.drawable.ic_close_black_24dp, 0);
                }else{
                    searchEditText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_search_black_24dp, 0, 0, 0);
                }
            }
        });

        searchEditText.setOnTouchListener(new View.OnTouchListener() {
            final int DRAWABLE_LEFT = 0;
            final int DRAWABLE_TOP = 1;
            final int DRAWABLE_RIGHT = 2;
            final int DRAWABLE_BOTTOM = 3;

            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Only finger-up events are checked. The method always returns false, so the
                // EditText still handles the touch as usual.
                if (motionEvent.getAction() == MotionEvent.ACTION_UP){
                    // With no right drawable there is nothing to hit. Otherwise x is measured from
                    // the view's left edge, so the hit area is the rightmost strip as wide as the
                    // icon. For example, a width of 400 with a 48-wide icon gives x ≥ 352.
                    if(searchEditText.getCompoundDrawables()[DRAWABLE_RIGHT] == null){
                        return false;
                    }

                    // tap on the clear icon clears the search
                    if(motionEvent.getX() >= (searchEditText.getWidth() - searchEditText.getCompoundDrawables()[DRAWABLE_RIGHT].getBounds().width())){
                        // setText("") fires afterTextChanged, which reloads the unfiltered list
                        // and removes the close icon before resetPaging runs here.
                        searchEditText.setText("");
                        searchEditText.clearFocus();
                        resetPaging();
                    }
                }

                return false;
            }
        });

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                boolean endOfList = false;
                if(searchType == 1){
                    // Type 1 compares against the customer list size, while the other paged kinds
                    // below use the adapter's item count.
                    if(layoutManager.findLastVisibleItemPosition() != pelangganList.size()-1){
                        endOfList = false;
                    }else{
                        if(!noMoreData){
                            endOfList = true;
                        }else{
                            endOfList = false;
                        }
                    }
                }else if (searchType == 3 || searchType == 6 || searchType == 7 || searchType == 8 || searchType == 9 || searchType == 10 || searchType == 11){
                    if(layoutManager.findLastVisibleItemPosition() != recyclerView.getAdapter().getItemCount()-1){
                        endOfList = false;
                    }else{
                        if(!noMoreData){
                            endOfList = true;
                        }else{
                            endOfList = false;
                        }
                    }
                }else{
                    return;
                }

                if(endOfList){
                    loadMoreButton.setVisibility(View.VISIBLE);
                }else{
                    loadMoreButton.setVisibility(View.GONE);
                }
            }
        });

        // Each tap advances one page through onLoadMoreClick. The loader hides the button again
        // right after loading.
        loadMoreButton.setOnClickListener(this::onLoadMoreClick);

        addFab.setVisibility(View.VISIBLE);
        addFab.setOnClickListener(this::onAddClick);
        // The add button is hidden for type 7, but allowAdd shows it again. For type 7 with
        // allowAdd, onAddClick then opens the item screen.
        if(searchType == 7){
            addFab.setVisibility(View.GONE);
        }
        if(allowAdd){
            addFab.setVisibility(View.VISIBLE);
        }

        backButton.setOnClickListener(this::onBackClick);

        // The first lists of types other than 1, 7 and 9 are not paged, so load-more waits for a
        // search.
        noMoreData = searchType != 1 && searchType != 7 && searchType != 9;

        // The first list is built only after noMoreData is set. Otherwise a scroll on a fully
        // loaded, unpaged list could offer load-more before any search.
        setupAdapter(searchType, selectionMode);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }
}
