/*
 * Edits a saved transaction template, which holds a name, a list of items and a customer, stored
 * as a two-element JSON array. onCreate reads the "operasi" extra. For UPDATE it loads the
 * template named by the "id_obj" extra, refreshes each item's price from the variant or item
 * tables, and shows the customer and totals. Tapping an item opens a quantity dialog that edits
 * the shared itemList in place and recomputes the totals. Tapping the customer launches a picker
 * whose result replaces pelanggan. Saving checks the name, then inserts or updates a template
 * built from itemList and pelanggan, and finishes with RESULT_OK.
 */
package com.galdanix.griyopos.view;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textfield.TextInputLayout;
import com.google.android.material.textview.MaterialTextView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.galdanix.griyopos.R;
import com.galdanix.griyopos.model.Item;
import com.galdanix.griyopos.model.ItemUnitDetail;
import com.galdanix.griyopos.model.Pelanggan;
import com.galdanix.griyopos.model.Template;

import app.adapter.QuickItemAdapter;
import app.dao.ItemDao;
import app.dao.TransactionTemplateTable;
import app.dao.UnitVariantDao;
import app.util.KeyboardUtils;
import app.util.LocaleFormatter;
import app.util.NumberUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class VDtlTmplt extends AppCompatActivity {

    EditText nameInput;
    TextView customerText;
    TextView addressText;
    TextView deadlineText;
    RecyclerView itemRecycler;
    MaterialTextView subTotalText;
    TableRow subTotalRow;
    ImageView deleteDiscountImage;
    ImageView deleteTaxImage;
    ImageView deleteDeadlineImage;
    ImageView deleteNoteImage;
    MaterialTextView discountText;
    TableRow discountRow;
    MaterialTextView taxText;
    TableRow taxRow;
    MaterialTextView totalText;
    MaterialTextView noteText;
    TableRow totalRow;
    TableLayout inputContainer;


    NestedScrollView scrollView;
    AppCompatImageButton moreOptionButton;
    LinearLayout contentLayout;
    LinearLayout deadlineLayout;
    ConstraintLayout noteLayout;
    Button saveButton;

    /**
     * Created in onCreate before loadTemplate runs, since loading, saving and deleting all go
     * through it.
     */
    TransactionTemplateTable templateTable;

    /**
     * Set only by loadTemplate; saving builds a new Template instead of changing this one.
     */
    Template template;
    /**
     * Comes from the stored JSON or from the customer picker, and stays null until one of them
     * supplies it; buildTemplate writes it as the second array element.
     */
    Pelanggan pelanggan;


    QuickItemAdapter itemAdapter;

    LocaleFormatter formatter;

    /**
     * Replaced by the "id_obj" extra in loadTemplate; for CREATE it keeps its empty default and is
     * not used for the insert.
     */
    String templateId = "";
    /**
     * onCreate overwrites this with the "operasi" extra and then calls equals on it, so the
     * launching intent must carry that extra; only "CREATE" and "UPDATE" lead to a save.
     */
    String operation = "";
    /**
     * setItems changes this list in place with clear and addAll, and notifyDataSetChanged then
     * refreshes the adapter built on it; the quantity dialog also edits its Item objects directly.
     */
    List<Item> itemList = new ArrayList<>();

    /**
     * The activity closes only when validateAndSave returns true, which happens once the name is
     * not empty.
     */
    private void onSaveClick(View v) {
        if(validateAndSave()) {
            setResult(RESULT_OK);
            finish(); // langsung tutup activity
        }
    }
    /**
     * Shows the keyboard and selects the whole value, so the first keystroke replaces it; used for
     * the price field.
     */
    private void focusAndSelect(EditText editText) {
        KeyboardUtils.showKeyboard(getApplicationContext(), editText);
        editText.selectAll();
    }

    /**
     * Does the same two steps, for the quantity field.
     */
    private void focusAndSelectDelayed(EditText editText) {
        KeyboardUtils.showKeyboard(getApplicationContext(), editText);
        editText.selectAll();
    }

    /**
     * Scales by 10^decimals, rounds half up with Math.round, then scales back; for example 1.237
     * with 2 decimals gives 123.7, then 124, then 1.24.
     */
    private static double roundTo(double value, int decimals) {
        double factor = (int) Math.pow(10, decimals);
        return Math.round(value * factor) / factor;
    }

    /************************************************************
     * Load template
     ************************************************************/
    private void loadTemplate() {
        Intent myLocalIntent = getIntent();
        templateId = myLocalIntent.getStringExtra("id_obj");

        // The id comes from the intent extra, and the template's name is shown right away, before
        // its content is parsed.
        template = templateTable.getById(templateId);
        nameInput.setText(template.getName());

        try{
            // Element 0 is the item list and element 1 is the customer, the same order
            // buildTemplate writes; any parse error drops into the empty catch and leaves the
            // screen partly filled.
            JSONArray c = new JSONArray(template.getContent());
            // ==========================================================
            // A. Muat Daftar belanja
            // ==========================================================
            String jsonListItem = c.get(0).toString();
            loadItemsFromJson(jsonListItem);
            // ==========================================================
            // B. Muat Pelanggan
            // ==========================================================
            String jsonPelanggan = c.get(1).toString();

            Gson json = new Gson();
            Type type = new TypeToken<Pelanggan>() {}.getType();
            // A template saved without a customer holds JSON null at index 1; its text "null"
            // parses to a null pelanggan, which the check below skips.
            pelanggan= json.fromJson(jsonPelanggan, type);
            // The address is hidden first, so it stays hidden unless a customer with a non-empty
            // address was loaded.
            addressText.setVisibility(View.GONE);
            if (pelanggan != null) {
                customerText.setText(pelanggan.getNama());
                if(!pelanggan.getAlamat().contentEquals("")) {
                    addressText.setText(pelanggan.getAlamat());
                    addressText.setVisibility(View.VISIBLE);
                }
            }

            // Runs after setItems, so the totals use the refreshed prices and not the ones stored
            // in the template.
            updateTotal(itemList);



        } catch (Exception e){

        }

    }

    // Muat belanjaan dari JSON
    private void loadItemsFromJson(String jsonListItem) {
        List<Item> loadedItems = new Gson().fromJson(
                jsonListItem,
                new TypeToken<List<Item>>() {}.getType()
        );

        setItems(loadedItems);
    }

    /**
     * Stored prices are not trusted: each item's harga and harga_ori are overwritten with the
     * current price, so a price edited in the quantity dialog is replaced the next time the
     * template loads.
     */
    private void setItems(List<Item> items) {
        itemList.clear();
        itemList.addAll(items);

        // Ambil harga terbaru: dari varian jika item adalah varian, selain itu dari item
        for(int i = 0; i < itemList.size(); i++){
            Item item = itemList.get(i);

            // Variant items ("1") take the unit price found by id_item_unit; every other item
            // takes the price of the record that findByIdFirstStock returns for id_item.
            if(item.getIs_varian().equals("1")) {
                UnitVariantDao unitVariantDao = new UnitVariantDao(getApplicationContext());
                ItemUnitDetail iud = unitVariantDao.findById(item.getId_item_unit());
                item.setHarga(iud.getPrice());
                item.setHarga_ori(iud.getPrice());
            } else {
                ItemDao itemDao = new ItemDao(getApplicationContext());
                Item i2 = itemDao.findByIdFirstStock(item.getId_item());
                item.setHarga(i2.getHarga());
                item.setHarga_ori(i2.getHarga());
            }
        }
        // A single full refresh after the loop, because every row's price may have changed.
        itemAdapter.notifyDataSetChanged();
    }

    /************************************************************
     * Save template.
     ************************************************************/
    private boolean validateAndSave() {
        // validateName has already put the error on the field, so this returns without saving.
        if (!validateName())
            return false;

        // CREATE inserts a template with no id set; UPDATE copies templateId onto a fresh build so
        // the existing row is overwritten. Either path reaches return true, and the store result
        // only decides whether the toast appears.
        if (operation.equals("CREATE")) {
            if (templateTable.insert(buildTemplate())) {
                Toast.makeText(VDtlTmplt.this, R.string.data_tersimpan, Toast.LENGTH_SHORT).show();
            }
        } else if (operation.equals("UPDATE")) {
            // This local variable shadows the template field, which keeps the values as they were
            // loaded.
            Template template = buildTemplate();
            template.setId(templateId);

            if (templateTable.update(template)) {
                Toast.makeText(VDtlTmplt.this, R.string.data_tersimpan, Toast.LENGTH_SHORT).show();
            }
        }

        return true;
    }

    /**
     * The Yes button deletes by templateId, sets RESULT_OK so the caller can refresh, and closes
     * the screen; No only dismisses the dialog.
     */
    private void confirmDelete() {
        String message = getResources().getString(R.string.are_you_sure_delete);

        new AlertDialog.Builder(this)
                .setMessage(message)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss(); // do nothing
                    }
                })
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        templateTable.deleteById(templateId);
                        VDtlTmplt.this.setResult(RESULT_OK);
                        finish();
                    }
                })
                .show();
    }

    /************************************************************
     * Calculating Table.
     ************************************************************/
    private void updateTotal(List<Item> itemList) {
        // Each line adds getHrgDisc when it is above zero and ignores the quantity; otherwise it
        // adds quantity times the parsed price. For example, quantity 3 at "2500" adds 7500, while
        // an item with HrgDisc 6000 adds 6000.
        double subTotal = 0.0;
        for(int i = 0; i < itemList.size(); i++) {
            Item item = itemList.get(i);
            if(item.getHrgDisc() > 0d) {
                subTotal += item.getHrgDisc();
            } else {
                subTotal += item.getJumlah() * NumberUtils.toDouble(item.getHarga());
            }
        }

        subTotalText.setText(formatter.formatCurrency(subTotal));

        // The total shows the same sum as the subtotal; this method applies no discount or tax.
        totalText.setText(formatter.formatCurrency(subTotal));

    }


    /*******************************************************************************************************************
     * SELECT CUSTOMER
     ******************************************************************************************************************/
    ActivityResultLauncher<Intent> searchLauncher =
            registerForActivityResult(
                    new ActivityResultContracts.StartActivityForResult(),
                    this::onCustomerResult
            );

    /**
     * Only a RESULT_OK return is handled; the "result" extra holds the chosen customer as JSON,
     * which Gson parses into a Pelanggan.
     */
    private void onCustomerResult(ActivityResult result) {

        if (result.getResultCode() == RESULT_OK) {
            Intent data = result.getData();

            String json = data.getStringExtra("result");

            Pelanggan pelanggan = new Gson()
                    .fromJson(json, new TypeToken<Pelanggan>() {}.getType());

            String nameDisplay = pelanggan.getNama();
            customerText.setText(nameDisplay);

            // Customer id "1" is shown as the no_customer text in the accent color; any other id
            // shows its name in black.
            if(pelanggan.getId_pelanggan().contentEquals("1")){
                customerText.setText(getString(R.string.no_customer));

                customerText.setTextColor(
                        ContextCompat.getColor(
                                getApplicationContext(),
                                R.color.colorAccent
                        )
                );
            } else {
                customerText.setTextColor(
                        ContextCompat.getColor(
                                getApplicationContext(),
                                R.color.pure_black
                        )
                );
            }

            // The address line is shown only when the new customer's address is not empty, so a
            // previous customer's address is never left on screen.
            addressText.setText(pelanggan.getAlamat());
            addressText.setVisibility(
                    addressText.getText().toString().contentEquals("") ? View.GONE : View.VISIBLE
            );

            // Kept in the field so that buildTemplate saves the newly picked customer.
            this.pelanggan = pelanggan;
        }
    }

    private void openCustomerPicker(final View v) {
        // The "pencarian" and "mode" extras are both 1; the result comes back through
        // searchLauncher to onCustomerResult.
        Intent newActivity = new Intent(this, VSlct.class);
        newActivity.putExtra("pencarian", 1); // 1 = pelanggan
        newActivity.putExtra("mode", 1);
        searchLauncher.launch(newActivity);
    }

    /*******************************************************************************************************************
     * EOF SELECT CUSTOMER
     ******************************************************************************************************************/

    // Bangun template
    public Template buildTemplate(){
        // Gson serializes the list as [itemList, pelanggan]; loadTemplate reads the array by
        // index, so swapping the order would break loading. No id is set here.
        Template template = new Template();
        List<Object> listOfObjects = new ArrayList<>();
        listOfObjects.add(itemList);
        listOfObjects.add(pelanggan);
        template.setName(nameInput.getText().toString());
        template.setContent(
                new Gson().toJson(listOfObjects)
        );

        return template;
    }


    /************************************************************
     * Dialog of Quantity
     ************************************************************/
    public void showQuantityDialog(final Item item, final int position) {
        // Mengambil nilai jumlah saat ini dari item
        double currentQuantity = item.getJumlah();

        // Membuat AlertDialog untuk menampilkan input jumlah
        AlertDialog.Builder builder = new AlertDialog.Builder(VDtlTmplt.this);
        // The price field is hidden by default, and titleTextView shows the item's name.
        View dialogView = getLayoutInflater().inflate(R.layout.dialog_input_jumlah, null);
        // Mendapatkan referensi ke EditText dan TextView di layout
        final EditText quantityInput = (EditText) dialogView.findViewById(R.id.etJumlah);
        final EditText priceInput = (EditText) dialogView.findViewById(R.id.etPrice);
        final TextView titleTextView = (TextView) dialogView.findViewById(R.id.tvTitle);
        final TextInputLayout tilPrice = (TextInputLayout) dialogView.findViewById(R.id.tilPrice);


        titleTextView.setText(item.getNama());
        // Decimal items show three decimals; other items show the integer part, for example 2.0
        // shows as "2".
        quantityInput.setText(item.getIs_decimal().contentEquals("1") ?
                NumberUtils.format(currentQuantity, 3):
                String.valueOf((int) currentQuantity));

        // Set Invisible Price
        tilPrice.setVisibility(View.GONE);
        // The price field is shown, filled with the current price string, only when the item
        // allows price changes.
        if( item.getIs_allow_change_price().contentEquals("1")){
            tilPrice.setVisibility(View.VISIBLE);
            priceInput.setText(item.getHarga());
        }

        builder.setView(dialogView)
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        // Hides the keyboard from the field that got focus: the price field when
                        // it is editable, otherwise the quantity field.
                        KeyboardUtils.hideKeyboard(getApplicationContext(),
                                item.getIs_allow_change_price().contentEquals("1") ?
                                        priceInput : quantityInput);
                        dialog.dismiss();
                    }
                })
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Mengambil nilai jumlah yang dimasukkan oleh pengguna
                        if(quantityInput.getText().toString().contentEquals("")) {
                            // An empty field is read as zero, so the line's quantity becomes 0 and
                            // not a parse failure.
                            quantityInput.setText("0");
                        }

                        // Mengisi nilai harga
                        if(item.getIs_allow_change_price().contentEquals("1")) {
                            item.setHarga(priceInput.getText().toString());
                        }

                        if(item.getIs_decimal().contentEquals("1")) {
                            // Decimal quantities are stored rounded to two places, even though the
                            // field showed three; for example "1.237" is stored as 1.24.
                            item.setJumlah(roundTo(NumberUtils.toDouble(quantityInput.getText().toString()), 2));
                        } else {
                            // Whole-unit quantities are truncated toward zero by the int cast; for
                            // example "2.9" becomes "2", which is stored as 2.0.
                            String qtyStr = String.valueOf((int) NumberUtils.toDouble(quantityInput.getText().toString()));
                            item.setJumlah(NumberUtils.toDouble(qtyStr));
                        }

                        // The list is redrawn and the totals are recomputed from the whole list,
                        // because the item was changed in place.
                        itemAdapter.notifyDataSetChanged();
                        updateTotal(itemList);

                        KeyboardUtils.hideKeyboard(getApplicationContext(),
                                item.getIs_allow_change_price().contentEquals("1") ?
                                priceInput : quantityInput);
                        dialog.dismiss();
                    }
                })

                .show();

        // Auto-focus dan pilih text
        if(item.getIs_allow_change_price().contentEquals("1")) {
            // Focus is requested 100 ms after show(), once the dialog's views are on screen; the
            // price field takes focus when it is editable, otherwise the quantity field does.
            priceInput.postDelayed(() -> focusAndSelect(priceInput), 100);

        } else {
            quantityInput.postDelayed(() -> focusAndSelectDelayed(quantityInput), 100);

        }

    }

    /**
     * NumberUtils.isEmpty decides what counts as blank; on failure the error appears on the name
     * field and nothing is saved.
     */
    public boolean validateName() {
        String errorMessage = getString(R.string.fill_this_field);
        String name = nameInput.getText().toString();
        if (NumberUtils.isEmpty(name)) {
            nameInput.setError(errorMessage);
            return false;
        }

        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.template_detail);

        nameInput = (EditText) findViewById(R.id.etNama);
        customerText = (TextView) findViewById(R.id.tvPelanggan);
        addressText = (TextView) findViewById(R.id.tvAlamat);
        deadlineText = (TextView) findViewById(R.id.tvDeadline);
        itemRecycler = (RecyclerView) findViewById(R.id.rvListItem);

        subTotalText = (MaterialTextView) findViewById(R.id.tvSubTotal);
        subTotalRow = (TableRow) findViewById(R.id.trSubTotal);
        deleteDiscountImage = (ImageView) findViewById(R.id.imgDeleteDiskon);
        deleteTaxImage = (ImageView) findViewById(R.id.imgDeletePajak);
        deleteDeadlineImage = (ImageView) findViewById(R.id.imgDeleteDeadline);
        deleteNoteImage = (ImageView) findViewById(R.id.imgDeleteNote);
        discountText = (MaterialTextView) findViewById(R.id.tvDiskon);
        discountRow = (TableRow) findViewById(R.id.trDiskon);
        taxText = (MaterialTextView) findViewById(R.id.tvPajak);
        taxRow = (TableRow) findViewById(R.id.trPajak);
        totalText = (MaterialTextView) findViewById(R.id.tvTotal);
        noteText = (MaterialTextView) findViewById(R.id.tvCatatan);
        totalRow = (TableRow) findViewById(R.id.trTotal);
        inputContainer = (TableLayout) findViewById(R.id.tlInputContainer);

        scrollView = (NestedScrollView) findViewById(R.id.nestedScrollView);
        moreOptionButton = (AppCompatImageButton) findViewById(R.id.btnMoreOption);
        contentLayout = (LinearLayout) findViewById(R.id.constraintLayout2);
        deadlineLayout = (LinearLayout) findViewById(R.id.llDeadline);
        noteLayout = (ConstraintLayout) findViewById(R.id.llCatatan);
        saveButton = (Button) findViewById(R.id.btnSave);

        // The same title is used for both CREATE and UPDATE.
        setTitle(getString(R.string.add_quick));
        formatter = new LocaleFormatter(this);

        /************************************************************
         * Product List
         ************************************************************/
        itemAdapter = new QuickItemAdapter(this, itemList,
                new QuickItemAdapter.QuickItemListener() {

                    @Override
                    public void onItemClick(Item item, int position) {
                        // The position is passed on, but the dialog edits the Item object itself.
                        showQuantityDialog(item, position);
                    }
                });

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        itemRecycler.setLayoutManager(layoutManager);
        itemRecycler.setAdapter(itemAdapter);

        // Set item divider
        itemRecycler.addItemDecoration(new DividerItemDecoration(this,
                DividerItemDecoration.VERTICAL));
        /************************************************************
         * EOF Product List
         ************************************************************/

        templateTable = new TransactionTemplateTable(getApplicationContext());

        // CEK APA YANG MAU DIKERJAKAN
        Intent myLocalIntent = getIntent();
        operation = myLocalIntent.getStringExtra("operasi");

        // Only UPDATE loads stored data; CREATE starts with an empty list, no customer and no
        // totals shown.
        if (operation.equals("UPDATE"))
            loadTemplate();

        // PILIH CUSTOMER
        customerText.setOnClickListener(v -> openCustomerPicker(v));

        // The save button goes through onSaveClick, which closes the screen only after validation
        // passes.
        saveButton.setOnClickListener(v -> onSaveClick(v));


    }

    @SuppressLint("RestrictedApi")
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The edit menu is added only for UPDATE, with its edit action hidden; in CREATE the menu
        // stays empty, but the up arrow is still enabled below.
        if (operation.equals("UPDATE")) {
            getMenuInflater().inflate(R.menu.menu_edit, menu);
            menu.findItem(R.id.action_edit).setVisible(false);
        }

        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Returning true makes the menu and the action bar settings take effect.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();

        // Going back this way sets no result, so the caller gets RESULT_CANCELED unless a save or
        // delete already set RESULT_OK.
        if (itemId == android.R.id.home)       // jika di tekan tombol "home" di actionbar
            onBackPressed();
        else if (itemId == R.id.action_delete) // jika di tekan tombol "tong sampah"
            confirmDelete();

        // Calling the superclass keeps the default handling for any other menu item.
        return super.onOptionsItemSelected(item);
    }
}
