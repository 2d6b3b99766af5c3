/*
 * Edits one catalog. The user moves items between a paged, searchable, group-filtered list of
 * available items and a list of selected items, sets display flags and a footer, then saves
 * through CatalogDao or previews in VCtlg. onCreate reads the extras id_catalog and operasi, loads
 * the stored catalog for UPDATE, wires both ItemAdapter lists, the search box, the group bar and
 * the buttons, then loads the first page. availableItems and selectedItems are handed to the
 * adapters and mutated in place, each change followed by notifyDataSetChanged. A catalog's isi is
 * a JSON array: element 0 is the selected items, element 1 a CatalogAttr.
 */
package com.galdanix.griyopos.view;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.GroupButtonAdapter2;
import app.adapter.ItemAdapter;
import app.dao.CatalogDao;
import app.dao.GroupItemDao;
import app.dao.ItemDao;
import dao.SettingDao;
import app.util.NumberUtils;

import com.galdanix.griyopos.R;
import com.galdanix.griyopos.model.Catalog;
import com.galdanix.griyopos.model.CatalogAttr;
import com.galdanix.griyopos.model.Item;
import com.galdanix.griyopos.model.ItemGroup;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import app.prefs.AppPreferences;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;

public class VAdCtlg extends AppCompatActivity {
    EditText nameEditText;
    EditText footerEditText;
    EditText searchEditText;
    LinearLayout itemsLayout;
    CheckBox showImageCheckBox;
    CheckBox showPriceCheckBox;
    CheckBox showStockCheckBox;
    CheckBox showDescCheckBox;
    CheckBox sendPdfCheckBox;
    CheckBox selectAllCheckBox;
    Button saveButton;
    Button previewButton;
    /**
     * itemRecyclerView shows availableItems, selectedRecyclerView shows selectedItems, and
     * groupRecyclerView shows the group filter bar.
     */
    private RecyclerView itemRecyclerView, selectedRecyclerView,groupRecyclerView;
    private SettingDao settings;
    private ItemDao itemRepository;
    private ItemAdapter availableItemsAdapter;
    private ItemAdapter selectedItemsAdapter;
    private GroupButtonAdapter2 groupAdapter;


    CatalogDao catalogRepository;
    private List<Item> allItems = new ArrayList<>();
    /**
     * Filled only by onSelectAllChanged, which matches checkbox tags in itemCheckBoxes against ids
     * in allItems.
     */
    List<Item> checkedItems = new ArrayList<>();
    List<CheckBox> itemCheckBoxes = new ArrayList<>();
    private List<Item> availableItems = new ArrayList<>();
    private List<Item> selectedItems = new ArrayList<>();
    private List<ItemGroup> groups = new ArrayList<ItemGroup>();
    /**
     * catalogId and operation come from the extras id_catalog and operasi in onCreate. operation
     * is compared with "CREATE", "UPDATE" and "VIEW_FROM_TRX".
     */
    String catalogId = "",operation="",extraText="";

    /**
     * Extra SQL condition appended by buildSearchClause. It is empty when no group is chosen.
     */
    private String groupFilter="";
    /**
     * "0" means no group filter. This matches the id of the pseudo-group placed first in the group
     * bar.
     */
    private String groupId="0";
    /**
     * pageOffset is always pageNumber - 1 times pageSize. loadNextPage advances both together and
     * loadItems rolls both back together.
     */
    private int pageNumber = 1,pageOffset=0,pageSize=20;
    private boolean endReached=false;

    /**
     * Clears the field and the stored keyword before reloading, so buildSearchClause sees no
     * keyword. Clearing focus keeps later programmatic text changes from reaching the text
     * watcher.
     */
    private void resetSearch(){
        searchEditText.setText("");
        searchEditText.clearFocus();
        resetPaging();
        AppPreferences.getInstance(this).clearSearch();
        loadItems(1);
        availableItemsAdapter.notifyDataSetChanged();
    }

    private void resetPaging(){
        this.pageNumber = 1;
        this.pageOffset =0;
        this.endReached =false;
    }

    private void bindButtons(){
        saveButton.setOnClickListener(view -> onSaveClick(view));
        selectAllCheckBox.setOnClickListener(view -> onSelectAllChanged(view));
    }

    /**
     * Needs catalogId to name an existing catalog. Any error while parsing isi or reading flags is
     * logged and the remaining fields keep their current values.
     */
    private void loadCatalog(){
        Catalog catalog = catalogRepository.findCatalog(catalogId);
        nameEditText.setText(catalog.getNama());

        try {
            JSONArray JArray = new JSONArray(catalog.getIsi());
            // Runs before the adapters are created in onCreate. selectedItems is reassigned here,
            // and the selected-items adapter built later receives this parsed list.
            parseCatalogItems(JArray.get(0).toString());

            String sJson = JArray.get(1).toString();
            CatalogAttr catAttr = (new Gson()).fromJson(sJson,
                            (new TypeToken<CatalogAttr>(){}).getType());
            footerEditText.setText( catAttr.getFooter() );
            // Every flag is cleared first, then set only for attributes equal to "1". Any other
            // stored value leaves the box unchecked.
            this.showImageCheckBox.setChecked(false);
            this.showStockCheckBox.setChecked(false);
            this.showPriceCheckBox.setChecked(false);
            this.showDescCheckBox.setChecked(false);
            this.sendPdfCheckBox.setChecked(false);

            if( catAttr.getShow_image().equals("1") ){
                this.showImageCheckBox.setChecked(true);
            }
            if( catAttr.getShow_stock().equals("1") ){
                this.showStockCheckBox.setChecked(true);
            }
            if( catAttr.getShow_price().equals("1") ){
                this.showPriceCheckBox.setChecked(true);
            }
            if( catAttr.getShow_desc().equals("1") ){
                this.showDescCheckBox.setChecked(true);
            }
            if( catAttr.getSend_pdf().equals("1") ){
                this.sendPdfCheckBox.setChecked(true);
            }

        }catch(Exception e){
            Log.e("ERR", e.getMessage() );
        }
    }

    /**
     * Replaces selectedItems with a new list object rather than filling the old one, so any holder
     * of the previous list no longer sees it. Parse errors are swallowed and leave the earlier
     * assignment state as it was.
     */
    private void parseCatalogItems(String sJson){
        try{
            selectedItems = (new Gson()).fromJson(sJson,
                    (new TypeToken<List<Item>>(){}).getType());
            selectedItemsAdapter.notifyDataSetChanged();
            removeSelectedFromAvailable();

        }catch (Exception e){}
    }

    /**
     * Compares by getId_item(). After a removal, pa is stepped back so the element that moved into
     * that index is also checked. For example, with available [A,B,C] and selected [A,B], A is
     * removed at index 0, then B now at index 0, leaving [C].
     */
    private void removeSelectedFromAvailable(){
        Item itemAva,itemSel;
        for(int pa=0; pa<availableItems.size(); pa++){
            itemAva = availableItems.get(pa);
            for(int sa=0; sa<selectedItems.size(); sa++){
                itemSel = selectedItems.get(sa);
                if( itemSel.getId_item().equals(itemAva.getId_item()) ){
                    availableItems.remove(pa);
                    pa--;
                    break;
                }
            }
        }
        availableItemsAdapter.notifyDataSetChanged();
    }

    /**
     * Only CREATE and UPDATE save. The toast appears only when the repository call returns true.
     * The activity stays open in every case.
     */
    private void saveCatalog(){
        if (this.validateForm()) {
            if (this.operation.equals("CREATE")) {
                if (!catalogRepository.insertCatalog(this.buildCatalog())) return;
            } else if (this.operation.equals("UPDATE")) {
                Catalog Catalog = this.buildCatalog();
                Catalog.setId_catalog(this.catalogId);
                if (!catalogRepository.updateCatalog(Catalog)) return;
            } else {
                return;
            }
            Toast.makeText(this, R.string.data_tersimpan, Toast.LENGTH_SHORT).show();
        }
    }

    // pageMode 1 reloads from the first page, 2 appends the next page.
    private void loadItems(int pageMode){
        // Mode 1 empties the list first. Mode 2 keeps the loaded rows and appends to them.
        if( pageMode == 1 )this.availableItems.clear();

        String addSearch = this.buildSearchClause();

        List<Item> addItems;
        if ( pageMode ==1 ) {
            // Mode 1 always reads from offset 0. With pageOffset 40 and pageSize 20 the limit is
            // 40 + 20 = 60. After resetPaging it is 20.
            int limitPageSize = this.pageOffset + this.pageSize;
            addItems = this.itemRepository.listWithDetails(addSearch, limitPageSize, 0);
        } else {
            // Mode 2 reads one page at pageOffset. An empty or null result undoes loadNextPage's
            // advance. For example, offset 40 and page 3 go back to offset 20 and page 2, clamped
            // at offset 0 and page 1.
            addItems = this.itemRepository.listWithDetails(addSearch, this.pageSize, this.pageOffset);
            if (addItems == null || addItems.size() <= 0) {
                this.pageOffset -= this.pageSize;
                --this.pageNumber;

                if(this.pageOffset < 0){
                    this.pageOffset = 0;
                }
                if(this.pageNumber <= 0){
                    this.pageNumber = 1;
                }

            }
        }
        if (addItems != null && addItems.size()>0) {
            this.availableItems.addAll(addItems);
        } else {
            this.endReached = true;
        }
        // Every load, first page or appended page, drops rows already in selectedItems so an item
        // never shows in both lists.
        removeSelectedFromAvailable();
    }

    /**
     * Returns a fragment of " AND ..." conditions to append to a query. Single quotes in the keyword
     * are doubled, so O'Neil becomes o''neil inside the literal, and the match is made against
     * lower(i.nama).
     */
    private String buildSearchClause(){
        String searchClause="";
        if( !AppPreferences.getInstance(this).getString("keyword").contentEquals("") ){
            String keyword = AppPreferences.getInstance(this).getString("keyword");
            keyword = keyword.replace("'","''");
            keyword = keyword.toLowerCase();

            // With keyword Tea and group 5 selected, the clause reads " AND (lower(i.nama) like
            // '%tea%' )  AND i.id_group_item = '5' ".
            searchClause += " AND (lower(i.nama) like '"+
                    "%"+keyword+"%"+
                    "' ) ";;
        }

        searchClause += this.groupFilter;

        // The preference "on" is "1" whenever any keyword or group condition is active, and empty
        // otherwise.
        if( !searchClause.contentEquals("") ){
            AppPreferences.getInstance(this).setString("on", "1");
        } else {
            AppPreferences.getInstance(this).setString("on", "");
        }

        return searchClause;
    }

    /**
     * Not the final save-button handler, because bindButtons replaces that listener. Any operation
     * other than CREATE is saved as an update. Once validation passes, finish() runs whether or
     * not the save succeeded. RESULT_OK is set only on success.
     */
    private void saveAndFinish(View view){
        if( validateForm() ){
            if (operation.equals("CREATE")) {
                if( catalogRepository.insertCatalog(buildCatalog()) ){
                    setResult(RESULT_OK, getIntent());
                    finish();
                }
            } else {
                Catalog catalog = buildCatalog();
                catalog.setId_catalog(catalogId );
                if( catalogRepository.updateCatalog(catalog) ){
                    setResult(RESULT_OK);
                    finish();
                }
            }
            finish();
        }
    }

    /**
     * The preview is built from the current form without saving. The items sent are selectedItems,
     * serialized with Gson under list_item. The flags and footer are sent as a CatalogAttr under
     * catalog_attr.
     */
    private void onPreviewClick(View view){

        Collections.sort( checkedItems, (p1, p2) -> {
            return String.valueOf(p2.getNama()).compareTo(p1.getNama()) > 0 ? -1 : 0;
        });
        CatalogAttr catAttr = new CatalogAttr();
        // Flags are set to "1" only when checked. Unchecked flags are left at whatever
        // CatalogAttr's defaults are.
        if( this.showImageCheckBox.isChecked() ){
            catAttr.setShow_image("1");
        }
        if( this.showStockCheckBox.isChecked() ){
            catAttr.setShow_stock("1");
        }
        if( this.showPriceCheckBox.isChecked() ){
            catAttr.setShow_price("1");
        }
        if( this.showDescCheckBox.isChecked() ){
            catAttr.setShow_desc("1");
        }
        if( this.sendPdfCheckBox.isChecked() ){
            catAttr.setSend_pdf("1");
        }
        catAttr.setFooter(this.footerEditText.getText().toString());

        Intent myIntent = new Intent(VAdCtlg.this, VCtlg.class);
        myIntent.putExtra("list_item", (new Gson()).toJson(this.selectedItems));
        myIntent.putExtra("catalog_attr", (new Gson()).toJson(catAttr));
        myIntent.putExtra("id_catalog", this.catalogId);
        startActivity(myIntent);
    }

    /**
     * Toggles the group. Tapping the active group, or the pseudo-group with id "0", clears the
     * filter. Any other group becomes the only active one. For example, tapping group 5 gives "
     * AND i.id_group_item = '5' ".
     */
    private void onGroupSelected(ItemGroup group, int position) {
        boolean wasActive = group.isActive();
        for(int i=0; i<groups.size(); i++){
            groups.get(i).setActive(false);
        }
        if (wasActive) {
            group.setActive(false);
            groupId = "0";
        } else {
            group.setActive(true);
            groupId = group.getId();
        }

        this.groupFilter = " AND i.id_group_item = '"+this.groupId+"' ";
        if( groupId.contentEquals("0") ){
            this.groupFilter = "";
        }
        // Resetting paging first makes the reload fetch one page, 0 + 20 = 20 rows.
        resetPaging();
        loadItems(1);
    }

    private void onSaveClick(View view){
        saveCatalog();
    }

    /**
     * Rebuilds checkedItems from scratch on every click. When checked, each checkbox's tag is
     * matched against allItems by id and every match is added. When unchecked, the boxes are
     * cleared and checkedItems stays empty.
     */
    private void onSelectAllChanged(View view) {
        this.checkedItems.clear();
        CheckBox checkbox;
        for(int i = 0; i < itemCheckBoxes.size(); i++){
            checkbox = itemCheckBoxes.get(i);
            if( this.selectAllCheckBox.isChecked() ){
                checkbox.setChecked(true);
                String selectedID = String.valueOf(this.itemCheckBoxes.get(i).getTag());
                for(int x = 0; x < allItems.size(); x++){
                    Item item = allItems.get(x);
                    if( item.getId_item().equals(selectedID) ){
                        this.checkedItems.add(item);
                    }
                }
            } else {
                checkbox.setChecked(false);
            }
        }
    }

    /**
     * Advances the paging state before loadItems(2) reads it. loadItems rolls the state back if
     * the page comes back empty.
     */
    private void loadNextPage(){
        this.pageOffset += this.pageSize;
        this.pageNumber += 1;
        loadItems(2);
        availableItemsAdapter.notifyDataSetChanged();
    }

    /**
     * Only the name is required. The error is shown on nameEditText and nothing is saved.
     */
    public boolean validateForm() {
        if (NumberUtils.isEmpty(this.nameEditText.getText().toString())) {
            this.nameEditText.setError(this.getString(R.string.fill_this_field));
            return false;
        }
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent result_data) {
        super.onActivityResult(requestCode, resultCode, result_data);
        IntentResult scanResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, result_data);
        if (scanResult != null) {
            if (resultCode == RESULT_OK) {
                String getRawValue = scanResult.getContents();
                // Expects scanned text with at least one underscore, such as "A_B". Text without
                // one leaves tmp with a single element, and reading tmp[1] throws.
                String[] tmp = getRawValue.split("_");
                String RC = tmp[0];
                String returnedResult = tmp[1];

                Toast.makeText(getApplicationContext(), scanResult.getContents(), Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.catalog_detail);
        this.nameEditText = this.findViewById(R.id.etNama);
        this.footerEditText = this.findViewById(R.id.etFooter);
        this.searchEditText = this.findViewById(R.id.etSearch);
        this.itemsLayout = this.findViewById(R.id.llItems);
        this.showImageCheckBox = this.findViewById(R.id.chkShowImage);
        this.showPriceCheckBox = this.findViewById(R.id.chkShowPrice);
        this.showStockCheckBox = this.findViewById(R.id.chkShowStock);
        this.showDescCheckBox = this.findViewById(R.id.chkShowDesc);
        this.sendPdfCheckBox = this.findViewById(R.id.chkSendPDF);
        this.selectAllCheckBox = this.findViewById(R.id.chkAll);
        this.itemRecyclerView = findViewById(R.id.rvListItem);
        this.selectedRecyclerView = findViewById(R.id.rvListSelected);
        this.saveButton = this.findViewById(R.id.btnSave);
        this.previewButton = this.findViewById(R.id.btnPreview);
        this.groupRecyclerView = findViewById(R.id.rvGroup);

        itemRepository = new ItemDao(getApplicationContext());

        this.setTitle(this.getString(R.string.catalog));
        settings = new SettingDao(getApplicationContext());
        catalogRepository = new CatalogDao(this);
        this.catalogId = this.getIntent().getStringExtra("id_catalog");
        this.operation = this.getIntent().getStringExtra("operasi");
        // operasi must be present in the intent, since equals is called on it directly. Only
        // UPDATE loads a stored catalog here.
        if( this.operation.equals("UPDATE") ){
            loadCatalog();
        }


        // Set before the text watcher is attached, so restoring the saved keyword does not trigger
        // a reload.
        this.searchEditText.setText(AppPreferences.getInstance(this).getString("keyword"));
        availableItemsAdapter = new ItemAdapter(
                getApplicationContext(),
                this.availableItems,
                this.settings,
                new ItemAdapter.ItemClickListener() {
                    @Override
                    public void onItemClick(Item item, int position) {
                        // Moves the item only if its id is not already selected. It is removed
                        // from availableItems by the adapter position it was clicked at.
                        boolean found = false;

                        for(int i=0; i<selectedItems.size(); i++){
                            Item items = selectedItems.get(i);
                            if( items.getId_item().equals(item.getId_item()) ){
                                found=true;
                                break;
                            }
                        }
                        if( !found ){
                            selectedItems.add(item);
                            selectedItemsAdapter.notifyDataSetChanged();
                            availableItems.remove(position);
                            availableItemsAdapter.notifyDataSetChanged();
                        }
                    }
                }
            );
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        itemRecyclerView.setLayoutManager(layoutManager);
        itemRecyclerView.setAdapter(availableItemsAdapter);
        itemRecyclerView.addItemDecoration(new DividerItemDecoration(getApplicationContext(), 1));
        itemRecyclerView.addOnScrollListener(
                new RecyclerView.OnScrollListener(){
                    @Override
                    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                        super.onScrollStateChanged(recyclerView, newState);
                        // Runs on every scroll-state change once the last visible position equals the
                        // last index of availableItems. It can therefore request pages repeatedly
                        // at the end.
                        if (layoutManager.findLastVisibleItemPosition() == availableItems.size() - 1) {
                            loadNextPage();
                        }
                    }
                }
            );

        selectedItemsAdapter = new ItemAdapter(
            getApplicationContext(),
                this.selectedItems, this.settings,
                new ItemAdapter.ItemClickListener() {
                    @Override
                    public void onItemClick(Item item, int position) {
                        // Finds the clicked item by id and moves it back. It is appended to the
                        // end of availableItems rather than returned to its earlier place.
                        for(int i=0; i<selectedItems.size(); i++){
                            Item items = selectedItems.get(i);
                            if( items.getId_item().equals(item.getId_item()) ){
                                availableItems.add(items);
                                availableItemsAdapter.notifyDataSetChanged();

                                selectedItems.remove(i);
                                selectedItemsAdapter.notifyDataSetChanged();
                                break;
                            }
                        }
                    }
                }
        );
        LinearLayoutManager layoutManager2 = new LinearLayoutManager(this);
        selectedRecyclerView.setLayoutManager(layoutManager2);
        selectedRecyclerView.setAdapter(selectedItemsAdapter);
        selectedRecyclerView.addItemDecoration(new DividerItemDecoration(getApplicationContext(), 1));


        searchEditText.setOnTouchListener(new View.OnTouchListener() {
            // Index 2 of getCompoundDrawables() is the right-hand drawable. With a 400-pixel-wide
            // field and a 48-pixel icon, a release at x of 352 or more clears the search.
            final int drawableIndex=2;
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if( searchEditText.getCompoundDrawables()[drawableIndex]==null )return false;

                    if(event.getX() >= (searchEditText.getWidth() -
                            searchEditText.getCompoundDrawables()[drawableIndex]
                                    .getBounds().width())) {
                        resetSearch();
                    }
                }
                // Returning false lets the EditText still handle the touch normally.
                return false;
            }
        });

        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
            @Override
            public void onTextChanged(CharSequence s,int start,int before,int count) { }
            @Override
            public void afterTextChanged(Editable s) {
                // Only user typing reacts, because programmatic changes while unfocused are
                // ignored. Each change stores the keyword, resets paging and reloads the first
                // page. Errors are swallowed.
                if( !searchEditText.isFocused() )return;

                try{
                    String textValue = s.toString();
                    AppPreferences.getInstance(VAdCtlg.this).setString("keyword", textValue );
                    resetPaging();
                    loadItems(1);
                    availableItemsAdapter.notifyDataSetChanged();
                }catch(Exception ex){}
            }
        });

        saveButton.setOnClickListener(view -> saveAndFinish(view));
        previewButton.setOnClickListener(view -> onPreviewClick(view));
        // A view keeps one click listener, so this replaces the saveAndFinish listener set just
        // above. The save button ends up running saveCatalog and stays on screen.
        bindButtons();
        if( settings.getItemUseGroup().equals("1") ) {
            try {
                // Pseudo-group with id "0" comes first so the bar offers an "all items" choice. If
                // no active groups follow it, the list is cleared and the bar shows nothing.
                ItemGroup allitemGroup = new ItemGroup();
                allitemGroup.setId("0");
                groups.clear();
                groups.add(allitemGroup);

                groups.addAll((new GroupItemDao(getApplicationContext())).listActive());
                if( groups.size() == 1 ){
                    groups.clear();
                }
                groupAdapter = new GroupButtonAdapter2(
                        getApplicationContext(),
                        groups,
                        (group, position) -> onGroupSelected(group,position)
                );

                LinearLayoutManager layoutManagerFilter = new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.HORIZONTAL, false);
                groupRecyclerView.setLayoutManager(layoutManagerFilter);

                groupRecyclerView.setAdapter(groupAdapter);

                groupRecyclerView.setVisibility(View.VISIBLE);

            }catch(Exception ex){}
        } else {
            // With groups disabled, the bar is hidden and no group condition is ever added.
            this.groupFilter = "";
            groupRecyclerView.setVisibility(View.GONE);
        }

        // Runs after any stored catalog was loaded, so its selected items are removed from the
        // first page of available items.
        this.loadItems(1);


    }

    @SuppressLint("RestrictedApi")
    public boolean onCreateOptionsMenu(Menu menu) {
        // The edit menu is inflated only for UPDATE and VIEW_FROM_TRX, with its delete action
        // hidden. Up navigation is enabled for every operation.
        if (this.operation.equals("UPDATE") || this.operation.equals("VIEW_FROM_TRX")) {
            this.getMenuInflater().inflate( R.menu.menu_edit, menu);
            menu.findItem(R.id.action_delete).setVisible(false);
        }
        this.getSupportActionBar().setDisplayShowHomeEnabled(true);
        this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        return true;
    }

    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // Only this item id triggers onBackPressed. The event is still passed to super afterwards.
        if (menuItem.getItemId() == 16908332) {
            this.onBackPressed();
        }
        return super.onOptionsItemSelected(menuItem);
    }

    public Catalog buildCatalog() {
        Catalog catalog = new Catalog();
        // Raw list so it can hold two different types. Gson writes it as a JSON array: the
        // selected items at index 0 and the CatalogAttr at index 1. loadCatalog reads it back in
        // the same order.
        List item = new ArrayList();

        item.add(this.selectedItems);

        CatalogAttr catAttr = new CatalogAttr();
        if( this.showImageCheckBox.isChecked() ){
            catAttr.setShow_image("1");
        }
        if( this.showStockCheckBox.isChecked() ){
            catAttr.setShow_stock("1");
        }
        if( this.showPriceCheckBox.isChecked() ){
            catAttr.setShow_price("1");
        }
        if( this.showDescCheckBox.isChecked() ){
            catAttr.setShow_desc("1");
        }
        if( this.sendPdfCheckBox.isChecked() ){
            catAttr.setSend_pdf("1");
        }
        catAttr.setFooter(this.footerEditText.getText().toString());
        item.add(catAttr);

        catalog.setNama(this.nameEditText.getText().toString());
        catalog.setIsi((new Gson()).toJson(item));

        return catalog;
    }

}
