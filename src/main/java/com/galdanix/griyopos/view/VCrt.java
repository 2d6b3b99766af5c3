/*
 * Cart screen shown before payment. It reads the cart lines (JSON under "list_item") and a
 * customer id (under "id_pelanggan") from the launching intent and loads the matching stock rows.
 * It lists the lines in a RecyclerView and lets the user change quantity, price, notes and
 * per-line discounts. Each change that affects price ends in recalculateTotals, which rebuilds
 * subTotal, the global discount, pajak, delivery fee, admin fee, profit and points from cartItems
 * and the current screen state. Cart-level extras (notes, deadline, discount, delivery, table,
 * technician) are written to AppPreferences cart values as they change, and restoreFromPreferences
 * reads them back when the screen opens again. Pickers and editors run as other activities through
 * launchers registered in the constructor; openPayment hands the totals to VByr, and onBackPressed
 * returns the edited lines and customer id to the caller.
 */
package com.galdanix.griyopos.view;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.DatabaseUtils;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.checkbox.MaterialCheckBox;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.android.material.textview.MaterialTextView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.galdanix.griyopos.R;
import com.galdanix.griyopos.model.DiscountModel;
import com.galdanix.griyopos.model.HargaLain;
import com.galdanix.griyopos.model.Item;
import com.galdanix.griyopos.model.Pelanggan;
import com.galdanix.griyopos.model.Selection;
import com.galdanix.griyopos.model.StockPurchase;
import com.galdanix.griyopos.model.StockVarian;
import com.galdanix.griyopos.model.Technician;
import com.galdanix.griyopos.model.Template;

import app.adapter.CartAdapter;
import app.adapter.ExtraPriceAdapter;
import app.adapter.FilterChipAdapter;
import app.dao.CustomerDao;
import app.dao.ItemDao;
import dao.SettingDao;
import app.dao.StockStore;
import app.dao.StoreTable;
import app.dao.TechnicianDao;
import app.dao.TransactionRepository;
import app.dao.TransaksiDetailDao;
import app.dao.TransactionTemplateTable;
import app.dao.UnitDao;
import app.prefs.AppPreferences;
import app.prefs.DataMigration;
import app.prefs.DiscountCalculator;
import app.prefs.NetworkUtil;
import app.prefs.SecurePrefs;
import app.util.CurrencyTextWatcher;
import app.util.KeyboardUtils;
import app.util.LocaleFormatter;
import app.util.NumberUtils;

import java.text.DateFormat;
import java.text.Format;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Also receives the CartBottomSheet's callbacks through onItemClick(int), where the argument is
 * the view id of the tapped row in the sheet.
 */
public class VCrt extends AppCompatActivity implements CartBottomSheet.OnItemClickListener {
    /**
     * Built over the same cartItems list instance, so code that adds, removes or edits lines in
     * cartItems must call notifyDataSetChanged for the rows to follow.
     */
    CartAdapter cartAdapter;

    private ExtraPriceAdapter extraPriceAdapter;

    private StockStore stockStore;

    private SettingDao settings;

    /**
     * Stock rows read from the database for the items in the cart, with variant usage already
     * taken off by loadItemsFromDb. reserveStock compares requested quantities against these
     * values but never writes back to them.
     */
    private List<Item> stockItems = new ArrayList<>();

    TextView tvPelanggan;

    TextView tvAlamat;

    TextView tvDiskonPelanggan;

    TextView tvDeadline;

    TextView tvTable;

    TextView tvDiskonGlobal;

    TextView tvNoteStruk;

    TextView tvTglSelesai;

    RecyclerView rvListItem;

    MaterialTextView tvSubTotal;

    MaterialCheckBox ckDelivery;

    TextView tvCurrency;

    EditText etDelivery;

    LinearLayout trSubTotal;

    ImageView imgDeleteDiskon;

    ImageView imgDeletePajak;

    ImageView imgDeleteDeadline;

    ImageView imgDeleteNote;

    ImageView imgDeleteInternalNote;

    MaterialTextView tvDiskon;

    LinearLayout trDiskon;

    MaterialTextView tvPajak;

    LinearLayout trPajak;

    LinearLayout trDelivery;

    MaterialTextView tvTotal;

    MaterialTextView tvCatatan;

    MaterialTextView tvInternalNote;

    NestedScrollView nestedScrollView;

    MaterialButton btnMoreOption;

    MaterialButton btnBayar;

    LinearLayout constraintLayout2;

    LinearLayout llProgress;

    LinearLayout llDeadline;

    LinearLayout llTable;

    ConstraintLayout clMain;

    LinearLayout llCatatan;

    LinearLayout llInternalNote;

    RecyclerView rvProgress;

    LinearLayout tlInputContainer;

    LinearLayout llDeliveryDiscTax;

    LinearLayout llDeliveryTax;

    LinearLayout llTeknisi;

    LinearLayout llAdminFee;

    LinearLayout trProfit;

    TextView tvProfit;

    TextView tvOpsi;

    TextView tvTeknisi;

    TextView tvPelangganBebas;

    TextView tvPelangganList;

    TextView tvAdminFee;

    TextView tvNumProduct;

    TextView tvNumItem;

    /**
     * Lines deserialized from the "list_item" extra in onCreate. The adapter, the totals, template
     * saving and the result returned by onBackPressed all read this one list.
     */
    List<Item> cartItems;

    /**
     * Currently chosen customer. The row with id "1" is treated as the no-customer entry, and
     * confirmClearCart sets this to null just before the screen returns.
     */
    Pelanggan pelanggan;

    StoreTable storeTable;

    /**
     * Deadline in "yyyy-MM-dd HH:mm" form when set from the dialog, or the stored preference value
     * when restored; an empty string means no deadline.
     */
    String deadline = "";

    String catatan = "";

    /**
     * "1" while the delivery checkbox is on and empty otherwise; mirrored in the "is_delivery"
     * cart value so it survives reopening the cart.
     */
    String isDelivery = "";

    /**
     * "%" makes recalculateTotals recompute nominalDiskon from persenDiskon and the current
     * subTotal on each pass; any other value keeps nominalDiskon as a flat amount.
     */
    String jenisDiskon = "";

    String internalNote = "";

    /**
     * Final payable amount from the last recalculateTotals pass, after discount, pajak and
     * delivery; sent to payment as "totalTrans".
     */
    double total = 0.0;

    /**
     * Sum of line totals minus line discounts, plus the delivery fee when deliveryCalc is "1"; the
     * base for percentage discounts and for the discount editor.
     */
    double subTotal = 0.0;

    double nominalDiskon = 0.0;

    double pajak = 0.0;

    double deliveryFee = 0.0;

    double persenDiskon = 0.0;

    /**
     * Set by recalculateTotals from the settings when admin fees are on, or by the admin fee
     * dialog, whose rate buttons change it before OK is pressed.
     */
    double adminFee = 0.0;

    String pelangganBebasName = "";

    /**
     * Last cleaned delivery amount typed into etDelivery, kept as a plain numeric string. It only
     * changes while the checkbox is on and the field is not empty.
     */
    private String deliveryAmount = "0";

    /**
     * "1" after setupInputContainer moves the delivery row next to discount and pajak; delivery is
     * then added into subTotal before the discount. With "0" it is added to the total after pajak.
     */
    private String deliveryCalc = "0";

    /**
     * "0" until the option label is enabled in onCreate, then toggled between "1" and "2" by
     * toggleOpsi and sent to payment.
     */
    private String opsi = "0";

    /**
     * Alternative prices of the line being edited in the quantity dialog. Replaced each time
     * showJumlahDialog opens and written back to the item as JSON on OK.
     */
    private List<HargaLain> hargaLainList = new ArrayList<>();

    /**
     * Progress chips from buildProgressChoices; only filled when the progress setting is on, so
     * code touching it runs only from that branch of onCreate.
     */
    List<Selection> progressChoices;

    /**
     * This and the launchers below are assigned in the constructor, and each forwards its
     * ActivityResult to the matching on...Result method.
     */
    ActivityResultLauncher<Intent> itemEditLauncher;

    ActivityResultLauncher<Intent> discountLauncher;

    ActivityResultLauncher<Intent> pelangganLauncher;

    ActivityResultLauncher<Intent> teknisiLauncher;

    ActivityResultLauncher<Intent> paymentLauncher;

    LinearLayout llPoin;

    TextView tvPoin;

    /**
     * Id of the selected progress chip, set from the default progress setting in onCreate and by
     * selectProgressChoice, and sent to payment as "stat_progress".
     */
    int statProgress;

    TransactionRepository transactionRepository;

    TransaksiDetailDao transaksiDetailDao;

    LocaleFormatter formatter;

    /**
     * Set when a Ctrl key goes down and cleared by the next key-up, letting dispatchKeyEvent tell
     * a Ctrl shortcut from a plain key.
     */
    private boolean keyHeld = false;

    /**
     * The launchers are registered while the activity is being constructed because
     * registerForActivityResult has to be called before the activity reaches the STARTED state;
     * registering later throws.
     */
    public VCrt() {
        itemEditLauncher =
                registerForActivityResult(
                        new ActivityResultContracts.StartActivityForResult(),
                        result -> {
                            onItemEditResult(result);
                        });

        discountLauncher =
                registerForActivityResult(
                        new ActivityResultContracts.StartActivityForResult(),
                        result -> {
                            onDiskonResult(result);
                        });

        pelangganLauncher =
                registerForActivityResult(
                        new ActivityResultContracts.StartActivityForResult(),
                        result -> {
                            onPelangganResult(result);
                        });

        teknisiLauncher =
                registerForActivityResult(
                        new ActivityResultContracts.StartActivityForResult(),
                        result -> {
                            onTeknisiResult(result);
                        });

        paymentLauncher =
                registerForActivityResult(
                        new ActivityResultContracts.StartActivityForResult(),
                        result -> {
                            onPaymentResult(result);
                        });
    }

    /**
     * Opens the technician picker in VSlct after a connectivity check; the picked technician is
     * handled by onTeknisiResult.
     */
    private void openTechnicianPicker(View view) {
        try {
            // Without a connection the picker is blocked unless isPremium is set. If the check
            // itself throws, the empty catch lets execution fall through and the picker opens
            // anyway.
            if (!NetworkUtil.isOnline(getApplicationContext()) && !isPremium) {
                Toast.makeText(
                                getApplicationContext(),
                                getApplicationContext().getString(R.string.tidak_ada_internet_premium),
                                Toast.LENGTH_SHORT)
                        .show();
                return;
            }
        } catch (Exception e) {}
        Intent intent = new Intent(this, VSlct.class);
        intent.putExtra("pencarian", 10);
        intent.putExtra("mode", 1);
        teknisiLauncher.launch(intent);
    }

    private void onAdminFeeClick(View view) {
        showAdminFeeDialog();
    }

    /**
     * Chip tap handler. The loop clears every chip first, including the tapped one when it belongs
     * to progressChoices, so the check below then sees false and the tapped chip ends as the only
     * selected one, with its id copied into statProgress.
     */
    private void selectProgressChoice(Selection selection, int position) {
        for (int i = 0; i < progressChoices.size(); i++) {
            progressChoices.get(i).setSelected(false);
        }
        if (selection.isSelected()) {
            selection.setSelected(false);
        } else {
            selection.setSelected(true);
            statProgress = selection.getId();
        }
    }

    /**
     * Thin wrappers like this one exist so dialogs can pass a method reference to postDelayed;
     * each forwards to KeyboardUtils with the application context.
     */
    private void showKeyboard(EditText text) {
        KeyboardUtils.showKeyboard(getApplicationContext(), text);
    }

    private void showKeyboardForField(EditText text) {
        KeyboardUtils.showKeyboard(getApplicationContext(), text);
    }

    /**
     * Opens a date dialog starting at the given day; month is zero-based as Calendar uses it, and
     * year, month and day come from today in showTglSelesaiDialog.
     */
    private void showDatePicker(
            final SimpleDateFormat format,
            final EditText text,
            final int year,
            final int month,
            final int day,
            View v) {
        DatePickerDialog datePickerDialog =
                new DatePickerDialog(
                        this,
                        new DatePickerDialog.OnDateSetListener() {
                            @Override
                            public void onDateSet(DatePicker view, int y, int m, int d) {
                                // A fresh Calendar keeps the current time of day, but only the
                                // date part matters: selectedDate holds the picked day in the
                                // dialog's "yyyy-MM-dd HH:mm" pattern, and onDeadlineConfirmed
                                // later combines it with selectedHour and selectedMinute.
                                final Calendar cal = Calendar.getInstance();
                                cal.set(y, m, d);
                                selectedDate = format.format(cal.getTime());
                                text.setText(formatter.parseLocalDate(selectedDate));
                            }
                        },
                        year,
                        month,
                        day);
        datePickerDialog.show();
    }

    /**
     * selectedHour, selectedMinute and selectedDate carry the picker choices to
     * onDeadlineConfirmed; showTglSelesaiDialog resets the time to 0:00 each time it opens.
     */
    int selectedHour = 0;

    int selectedMinute = 0;

    String selectedDate;

    /**
     * Opens a 24-hour time dialog that starts at the current time of day.
     */
    private void showTimePicker(final EditText text, View trx) {
        final Calendar calendar = Calendar.getInstance();
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);

        TimePickerDialog timePickerDialog =
                new TimePickerDialog(
                        this,
                        new TimePickerDialog.OnTimeSetListener() {
                            @Override
                            public void onTimeSet(TimePicker view, int hourOfDay, int minuteOfHour) {
                                selectedHour = hourOfDay;
                                selectedMinute = minuteOfHour;
                                // The label is not zero-padded, so 9 hours 5 minutes shows "9:5";
                                // the saved deadline uses selectedHour and selectedMinute rather
                                // than this text.
                                text.setText(hourOfDay + ":" + minuteOfHour);
                            }
                        },
                        hour,
                        minute,
                        true);
        timePickerDialog.setTitle(R.string.time);
        timePickerDialog.show();
    }

    private static void dismissDialog(DialogInterface di, int which) {
        di.dismiss();
    }

    /**
     * Positive button of the deadline dialog. When the date field is empty it returns without
     * saving anything.
     */
    private void onDeadlineConfirmed(
            EditText text,
            SimpleDateFormat format,
            EditText waktu,
            DialogInterface di,
            int which) {
        Date date;
        String dateEpochString;
        if (NumberUtils.isEmpty(text.getText().toString()) == true) return;
        // Builds the deadline from the picked date plus the picked hour and minute, then formats
        // it with the "yyyy-MM-dd HH:mm" pattern for storage.
        date = formatter.parseDateTime(selectedDate, selectedHour, selectedMinute);
        deadline = format.format(date.getTime());
        // With no time entered the label shows the date only; otherwise date and time. Both
        // formatters take epoch seconds, hence the milliseconds divided by 1000.
        if (NumberUtils.isEmpty(waktu.getText().toString()) == true)
            dateEpochString = formatter.formatDateEpoch(date.getTime() / 1000, true);
        else dateEpochString = formatter.formatDateTimeEpoch(date.getTime() / 1000);
        tvDeadline.setText(dateEpochString);
        llDeadline.setVisibility(View.VISIBLE);
        // Persisted so restoreFromPreferences can show the deadline again when the cart reopens.
        AppPreferences.getInstance(getApplicationContext()).setCartValue("deadline", deadline);
        di.dismiss();
    }

    private static void closeDialog(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
    }

    /**
     * "Save as new" in the template dialog: asks for a name and stores the cart and customer list
     * as one new Template row.
     */
    private void saveNewTemplate(
            List items,
            TransactionTemplateTable dao,
            AlertDialog dialog,
            View view) {
        AlertDialog.Builder b = new AlertDialog.Builder(this);
        View viewInflated =
                getLayoutInflater().inflate(R.layout.dialog_input_templatename, (ViewGroup) null);
        final TextInputEditText nameInput =
                (TextInputEditText) viewInflated.findViewById(R.id.etNama);
        // The default name is the add_quick label followed by one more than count2(); for example,
        // a count2() of 4 gives the label followed by " 5".
        int noInteger = new TransactionTemplateTable(getApplicationContext()).count2() + 1;
        nameInput.setText(getString(R.string.add_quick) + " " + noInteger);
        KeyboardUtils.showKeyboard(getApplicationContext(), nameInput);
        b.setView(viewInflated);
        b.setPositiveButton(
                        android.R.string.yes,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface di, int i) {
                                Template data = new Template();
                                data.setName(nameInput.getText().toString());
                                Gson serializer = new Gson();
                                // items holds cartItems at index 0 and pelanggan at index 1, so
                                // the template content is a two-element JSON array in that order.
                                data.setContent(serializer.toJson(items));
                                dao.insert(data);
                                Toast.makeText(
                                                VCrt.this,
                                                getString(R.string.data_tersimpan),
                                                Toast.LENGTH_SHORT)
                                        .show();
                                di.dismiss();
                            }
                        })
                .setNegativeButton(
                        android.R.string.cancel,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                .show();
        // The chooser dialog closes at once; the name prompt built above stays open independently
        // until OK or Cancel.
        dialog.dismiss();
    }

    /**
     * Tapped row of the existing-template list: overwrites that template's content with the
     * current cart while keeping its id and name.
     */
    private void saveTemplateItem(
            ArrayAdapter adapter,
            List list,
            TransactionTemplateTable transactionTemplate,
            DialogInterface dialog,
            int position) {
        String strId = ((Template) adapter.getItem(position)).getId();
        String strTitle = ((Template) adapter.getItem(position)).getName();
        try {
            Template data = new Template();
            data.setId(strId);
            data.setName(strTitle);
            data.setContent(new Gson().toJson(list));
            transactionTemplate.update(data);
            // If building or updating fails, the empty catch skips this toast, but the list dialog
            // is still dismissed below.
            Toast.makeText(this, getString(R.string.data_tersimpan), Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
        }

        dialog.dismiss();
    }

    /**
     * "Update existing" in the template dialog: lists saved templates and overwrites the one
     * tapped through saveTemplateItem, then closes the chooser.
     */
    private void saveToExistingTemplate(
            List list,
            TransactionTemplateTable transactionTemplate,
            AlertDialog dialogx,
            View view) {
        ArrayList<Template> templateList = new ArrayList<Template>();
        templateList.addAll(new TransactionTemplateTable(this).getAll());
        ArrayAdapter<Template> arrayAdapter = new TemplateAdapter(this, templateList);
        AlertDialog.Builder builderx = new AlertDialog.Builder(this);
        builderx.setTitle(R.string.add_quick_list);
        builderx.setAdapter(arrayAdapter, (dialog, position) -> saveTemplateItem(arrayAdapter, list, transactionTemplate, dialog, position));
        builderx.setNegativeButton(
                        android.R.string.cancel,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                .show();
        dialogx.dismiss();
    }

    /**
     * Row adapter for the template list; each row inflates item_dialog and shows the template
     * name.
     */
    public class TemplateAdapter extends ArrayAdapter<Template> {
        private final Context context;

        private final ArrayList<Template> templates;

        public TemplateAdapter(Context context, ArrayList<Template> templates) {
            super(context, R.layout.item_dialog, templates);
            this.context = context;
            this.templates = templates;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Template template = this.getItem(position);
            TemplateViewHolder vh;
            // View-holder pattern: the label lookup runs once per inflated row and is reused
            // through the view tag when the list recycles rows.
            if (convertView == null) {
                LayoutInflater inflater = LayoutInflater.from(context);
                convertView = inflater.inflate(R.layout.item_dialog, parent, false);
                vh = new TemplateViewHolder();
                vh.label = (TextView) convertView.findViewById(R.id.tvText1);
                convertView.setTag(vh);
            } else {
                vh = (TemplateViewHolder) convertView.getTag();
            }
            vh.label.setText(templates.get(position).getName() + "" + "");
            return convertView;
        }

        public class TemplateViewHolder {
            public TextView label;
        }
    }

    private void onFreeNameClick(View view) {
        showFreeNameDialog();
    }

    /**
     * Clears the global discount in memory, on screen and in the three discount cart values, then
     * recalculates so the total no longer includes it.
     */
    private void resetDiskon(View view) {
        nominalDiskon = 0;
        persenDiskon = 0;
        jenisDiskon = "";
        trDiskon.setVisibility(View.GONE);
        tvDiskon.setText("0");
        AppPreferences.getInstance(getApplicationContext()).setCartValue("diskon", "");
        AppPreferences.getInstance(getApplicationContext()).setCartValue("diskon_persen", "");
        AppPreferences.getInstance(getApplicationContext()).setCartValue("diskon_jenis", "");
        recalculateTotals(cartItems);
    }

    /**
     * Hiding trPajak is what keeps pajak at zero afterwards, because recalculateTotals computes
     * pajak only while that row is visible.
     */
    private void resetPajak(View view) {
        pajak = 0;
        trPajak.setVisibility(View.GONE);
        recalculateTotals(cartItems);
    }

    /**
     * Unlike resetDiskon, this and the two note resets below do not recalculate, since deadline
     * and notes play no part in the totals.
     */
    private void resetDeadline(View view) {
        tvDeadline.setText("");
        deadline = "";
        AppPreferences.getInstance(getApplicationContext()).setCartValue("deadline", "");
        llDeadline.setVisibility(View.GONE);
    }

    private void resetCatatan(View view) {
        catatan = "";
        tvCatatan.setText("");
        AppPreferences.getInstance(getApplicationContext()).setCartValue("catatan", "");
        llCatatan.setVisibility(View.GONE);
    }

    private void resetInternalNote(View view) {
        internalNote = "";
        tvInternalNote.setText("");
        AppPreferences.getInstance(getApplicationContext()).setCartValue("internal_note", "");
        llInternalNote.setVisibility(View.GONE);
    }

    private void onTglSelesaiClick(View view) {
        showTglSelesaiDialog();
    }

    private void onTableClick(View view) {
        showTableDialog();
    }

    /**
     * Delivery checkbox handler: shows or hides the amount field with the keyboard, stores the
     * flag and recalculates the totals.
     */
    private void onDeliveryToggle(View view) {
        if (ckDelivery.isChecked() == true) {
            etDelivery.setVisibility(View.VISIBLE);
            tvCurrency.setVisibility(View.VISIBLE);
            KeyboardUtils.showKeyboard(getApplicationContext(), etDelivery);
            AppPreferences.getInstance(getApplicationContext()).setCartValue("is_delivery", "1");
            isDelivery = "1";
        } else {
            etDelivery.setVisibility(View.GONE);
            tvCurrency.setVisibility(View.GONE);
            AppPreferences.getInstance(getApplicationContext()).setCartValue("is_delivery", "");
            isDelivery = "";
            KeyboardUtils.hideKeyboard(getApplicationContext(), etDelivery);
        }
        // deliveryAmount still holds the last typed amount when the box is unchecked, so the
        // stored "delivery" value survives switching the box off and on.
        AppPreferences.getInstance(getApplicationContext()).setCartValue("delivery", deliveryAmount);

        recalculateTotals(cartItems);
    }

    /**
     * Collects the cart state into extras for VByr; the result comes back through onPaymentResult.
     */
    private void openPayment(View view) {
        deliveryFee = 0;
        // The delivery fee goes out only when delivery is on, and is also saved as the last
        // delivery amount, which restoreFromPreferences uses to prefill the field next time.
        if (isDelivery.equals("1") == true) {
            deliveryFee = NumberUtils.parseDoubleSafe(deliveryAmount);
            AppPreferences.getInstance(getApplicationContext())
                    .setCartLastDelivery(NumberUtils.toPlainString(deliveryFee));
        }
        if (NumberUtils.isEmpty(premiumCode) == true && isPremium) {
            AppPreferences.getInstance(getApplicationContext()).clearCart();
        }
        Intent intent = new Intent(this, VByr.class);
        intent.putExtra("tipeTrans", "NEW_PAY");
        intent.putExtra("totalTrans", total);
        intent.putExtra("catatan", catatan);
        intent.putExtra("internal_note", internalNote);
        intent.putExtra("tglSelesai", deadline);
        intent.putExtra("diskon", nominalDiskon);
        intent.putExtra("diskon_persen", persenDiskon);
        intent.putExtra("pajak", pajak);
        // pelanggan must be non-null here; it is set in onCreate and only nulled by
        // confirmClearCart, which leaves the screen right after.
        intent.putExtra("idPelanggan", pelanggan.getId_pelanggan());
        intent.putExtra("listProduk", new Gson().toJson(cartItems));
        intent.putExtra("stat_progress", statProgress);
        intent.putExtra("is_delivery", isDelivery);
        intent.putExtra("delivery", deliveryFee);
        intent.putExtra("delivery_calc", deliveryCalc);
        // Table and technician are read back from cart values rather than fields, because their
        // dialogs store the choice only there.
        intent.putExtra("meja", AppPreferences.getInstance(getApplicationContext()).getCartValue("meja"));
        intent.putExtra("teknisi", AppPreferences.getInstance(getApplicationContext()).getCartValue("teknisi"));
        intent.putExtra("opsi", opsi);
        intent.putExtra("admin_fee", adminFee);
        // A free-typed customer name only travels with the no-customer entry (id "1"); once a real
        // customer is chosen the name is dropped.
        if (pelanggan.getId_pelanggan().equals("1") == false) {
            pelangganBebasName = "";
        }
        intent.putExtra("pelanggan_bebas", pelangganBebasName);
        intent.putExtra("poin", poin);
        paymentLauncher.launch(intent);
    }

    /**
     * Opens the options bottom sheet prefilled with both notes and the deadline; its choices come
     * back through onItemClick(int).
     */
    private void showNoteDialog(View view) {
        new CartBottomSheet();
        CartBottomSheet bottomSheet = CartBottomSheet.newInstance(catatan, internalNote, deadline);
        bottomSheet.show(getSupportFragmentManager(), "");
    }

    /**
     * Customer picker launched in VSlct; onPelangganResult applies the choice.
     * openPelangganPickerAlt below launches the same picker for the second customer label.
     */
    private void openPelangganPicker(View view) {
        Intent pelangganPicker = new Intent(this, VSlct.class);
        pelangganPicker.putExtra("pencarian", 1);
        pelangganPicker.putExtra("mode", 1);
        pelangganLauncher.launch(pelangganPicker);
    }

    private void openPelangganPickerAlt(View view) {
        Intent pelangganPicker = new Intent(this, VSlct.class);
        pelangganPicker.putExtra("pencarian", 1);
        pelangganPicker.putExtra("mode", 1);
        pelangganLauncher.launch(pelangganPicker);
    }

    /**
     * Opens the global discount editor with subTotal as the base and the current discount values;
     * the result arrives in onDiskonResult.
     */
    private void openDiskonDialog(View view) {
        Intent intent3 = new Intent(this, VAdDskn.class);
        intent3.putExtra("mode", 2);
        intent3.putExtra("total", subTotal);
        intent3.putExtra("diskon", nominalDiskon);
        intent3.putExtra("diskon_persen", persenDiskon);
        // The mode becomes 1 only when isPremium, a premiumCodeLength below 9 and isLongList all
        // hold; otherwise it stays 2.
        if (isPremium == true && premiumCodeLength < 9) {
            if (isLongList == true) intent3.putExtra("mode", 1);
        }
        discountLauncher.launch(intent3);
    }

    private void onCatatanClick(View view) {
        showCatatanDialog();
    }

    /**
     * First rate button of the admin fee dialog: records type 1 and fills the dialog field with
     * the fee DiscountCalculator computes for the current total without delivery.
     */
    private void applyAdminFeeNormal(EditText text, View view) {
        this.adminFeeType = 1;
        String thisText = etDelivery.getText().toString();
        // Delivery is read from the typed field and ignored when the box is unchecked; for
        // example, a total of 110000 with 10000 delivery gives a base of 100000.
        double deliveryx = NumberUtils.parseDoubleSafe(formatter.cleanNumberString(thisText));
        if (ckDelivery.isChecked() == false) deliveryx = 0;
        double fixTotal = total - deliveryx;
        // adminFee and adminFeeType change here, before OK is pressed, and later recalculateTotals
        // passes keep using the chosen type.
        adminFee = DiscountCalculator.calculateAdminFee(settings, fixTotal, adminFeeType);
        text.setText(formatter.formatDecimal(adminFee));
    }

    /**
     * Same steps as applyAdminFeeNormal with rate type 2.
     */
    private void applyAdminFeeMedium(EditText text, View view) {
        this.adminFeeType = 2;
        String thisText = etDelivery.getText().toString();
        double deliveryx = NumberUtils.parseDoubleSafe(formatter.cleanNumberString(thisText));
        if (ckDelivery.isChecked() == false) deliveryx = 0;
        double fixTotal = total - deliveryx;
        adminFee = DiscountCalculator.calculateAdminFee(settings, fixTotal, adminFeeType);
        text.setText(formatter.formatDecimal(adminFee));
    }

    /**
     * Which configured admin fee rate (1, 2 or 3) DiscountCalculator applies in recalculateTotals;
     * defaults to 1 until a rate button is pressed.
     */
    int adminFeeType = 1;

    /**
     * Same steps as applyAdminFeeNormal with rate type 3.
     */
    private void applyAdminFeeHigh(EditText text, View view) {
        this.adminFeeType = 3;
        String thisText = etDelivery.getText().toString();
        double deliveryx = NumberUtils.parseDoubleSafe(formatter.cleanNumberString(thisText));
        if (ckDelivery.isChecked() == false) deliveryx = 0;
        double fixTotal = total - deliveryx;
        adminFee = DiscountCalculator.calculateAdminFee(settings, fixTotal, adminFeeType);
        text.setText(formatter.formatDecimal(adminFee));
    }

    /**
     * Bottom sheet callback; action is the id of the row tapped in CartBottomSheet, and unknown
     * ids do nothing.
     */
    @Override
    public void onItemClick(int action) {
        switch (action) {
            case R.id.trPerkiraan:
                showTglSelesaiDialog();
                break;
            case R.id.trClearCart:
                confirmClearCart();
                break;
            case R.id.trTambahCatatan:
                showCatatanDialog();
                break;
            case R.id.trInternalNote:
                showInternalNoteDialog();
                break;
            // Same launch as openDiskonDialog, except that the mode here stays 2 whatever the
            // other flags are.
            case R.id.trTambahDiskonTotal:
                Intent discountEditor = new Intent(this, VAdDskn.class);
                discountEditor.putExtra("mode", 2);
                discountEditor.putExtra("total", subTotal);
                discountEditor.putExtra("diskon", nominalDiskon);
                discountEditor.putExtra("diskon_persen", persenDiskon);
                discountLauncher.launch(discountEditor);
                break;
        }
    }

    /**
     * Keyboard helper used by the admin fee dialog as a postDelayed target; the four below serve
     * the price, quantity, line note and free-name fields.
     */
    private void showKeyboardDelayed(EditText text) {
        KeyboardUtils.showKeyboard(getApplicationContext(), text);
    }

    private void showKeyboardOnPrice(EditText text12) {
        KeyboardUtils.showKeyboard(getApplicationContext(), text12);
    }

    private void showKeyboardOnQty(EditText text3) {
        KeyboardUtils.showKeyboard(getApplicationContext(), text3);
    }

    private void showKeyboardOnNote(EditText text13) {
        KeyboardUtils.showKeyboard(getApplicationContext(), text13);
    }

    private void showKeyboardOnName(EditText text2) {
        KeyboardUtils.showKeyboard(getApplicationContext(), text2);
    }

    /**
     * Length of premiumCode, set in onCreate; the initial 10 keeps the "< 5" and "< 9" checks
     * false until then.
     */
    int premiumCodeLength = 10;

    String premiumCode = "";

    /**
     * Set in onCreate when the cart holds more than two lines.
     */
    boolean isLongList = false;

    /**
     * Deadline dialog: the date and time fields open their pickers, and the positive button runs
     * onDeadlineConfirmed with the fields and pattern.
     */
    private void showTglSelesaiDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        LayoutInflater inflater = getLayoutInflater();
        View dialogLayout = inflater.inflate(R.layout.dialog_ganti_tgl, null);

        final TextView title = (TextView) dialogLayout.findViewById(R.id.tvTitle);
        title.setText(getString(R.string.tgl_selesai));

        final EditText date = (EditText) dialogLayout.findViewById(R.id.etTgl);
        final EditText waktu = (EditText) dialogLayout.findViewById(R.id.etWaktu);
        final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US);

        final Calendar calendar = Calendar.getInstance();
        final int year = calendar.get(Calendar.YEAR);
        final int month = calendar.get(Calendar.MONTH);
        final int day = calendar.get(Calendar.DAY_OF_MONTH);
        // Reset here so a deadline saved without picking a time gets 00:00 rather than a time left
        // from an earlier dialog.
        selectedMinute = 0;
        selectedHour = 0;

        date.setOnClickListener(
                v -> {
                    showDatePicker(format, date, year, month, day, v);
                });
        waktu.setOnClickListener(
                v -> {
                    showTimePicker(waktu, v);
                });

        builder.setView(dialogLayout);
        builder.setNegativeButton(
                        R.string.no,
                        (dialog, which) -> {
                            dismissDialog(dialog, which);
                        })
                .setPositiveButton(R.string.ya, (dialog, which) -> onDeadlineConfirmed(date, format, waktu, dialog, which))
                .show();
        // Opens the date picker straight away so the user starts by choosing a date.
        date.callOnClick();
    }

    /**
     * Asks for confirmation, then clears the stored cart values, empties the cart and leaves
     * through onBackPressed, which returns an empty list and an empty customer id because
     * pelanggan is null by then.
     */
    private void confirmClearCart() {
        String confirm = getResources().getString(R.string.are_you_sure_clear_cart);
        new AlertDialog.Builder(this)
                .setMessage(confirm)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setNegativeButton(
                        android.R.string.no,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                .setPositiveButton(
                        android.R.string.yes,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                AppPreferences.getInstance(getApplicationContext()).clearCart();
                                pelanggan = null;
                                cartItems.clear();
                                onBackPressed();
                            }
                        })
                .show();
    }

    /**
     * True when AppPreferences.canAccessAll() held during onCreate.
     */
    private boolean isPremium = false;

    /**
     * Builds the progress stages enabled in settings: each digit 1 to 4 found in getTrxStrProgress
     * adds its stage, so "134" yields antri, selesai and diambil with ids 1, 3 and 4.
     */
    private List<Selection> buildProgressChoices() {
        List<Selection> list = new ArrayList<>();
        try {
            // Under this condition the list holds only the stage with id 3; if the check throws,
            // the catch falls through to the settings-based list.
            if (premiumCodeLength < 5 && isPremium) {
                list.add(new Selection(3, getString(R.string.selesai), false));
                return list;
            }

        } catch (Exception e) {

        }

        if (settings.getTrxStrProgress().contains("1"))
            list.add(new Selection(1, getString(R.string.antri), false));
        if (settings.getTrxStrProgress().contains("2"))
            list.add(new Selection(2, getString(R.string.proses), false));
        if (settings.getTrxStrProgress().contains("3"))
            list.add(new Selection(3, getString(R.string.selesai), false));
        if (settings.getTrxStrProgress().contains("4"))
            list.add(new Selection(4, getString(R.string.diambil), false));

        return list;
    }

    /**
     * Puts back the cart extras saved in AppPreferences; an empty stored value means the extra was
     * never set or was cleared.
     */
    private void restoreFromPreferences() {
        String catatans;
        String internalNotes;
        String value;
        String delivery;
        String tables;
        String techId;
        trDiskon.setVisibility(View.GONE);

        catatans = AppPreferences.getInstance(getApplicationContext()).getCartValue("catatan");
        if (catatans.contentEquals("") == false) {
            llCatatan.setVisibility(View.VISIBLE);
            tvCatatan.setText(catatans);
            catatan = catatans;
        }
        internalNotes =
                AppPreferences.getInstance(getApplicationContext()).getCartValue("internal_note");
        if (internalNotes.contentEquals("") == false) {
            llInternalNote.setVisibility(View.VISIBLE);
            tvInternalNote.setText(internalNotes);
            internalNote = internalNotes;
        }
        value = AppPreferences.getInstance(getApplicationContext()).getCartValue("deadline");
        if (value.contentEquals("") == false) {
            // The stored value is parsed by its leading "yyyy-MM-dd" part and shown as "d MMM
            // yyyy"; a value that fails to parse leaves deadline empty and the row hidden. This
            // local formatter hides the field only inside this block.
            DateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            Format formatter = new SimpleDateFormat("d MMM yyyy");

            Date date = null;
            try {
                date = (Date) sdf.parse(value);
                llDeadline.setVisibility(View.VISIBLE);
                tvDeadline.setText(formatter.format(date.getTime()));
                deadline = value;
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        String storedDiskon = AppPreferences.getInstance(getApplicationContext()).getCartValue("diskon");
        if (storedDiskon.contentEquals("") == false) {
            nominalDiskon = NumberUtils.parseDoubleSafe(storedDiskon);
            persenDiskon =
                    NumberUtils.parseDoubleSafe(
                            AppPreferences.getInstance(getApplicationContext())
                                    .getCartValue("diskon_persen"));
            String j =
                    AppPreferences.getInstance(getApplicationContext()).getCartValue("diskon_jenis");
            // jenisDiskon is only switched to "%" here; for a flat discount it keeps its current
            // value, which starts empty.
            if (j.equals("%")) {
                jenisDiskon = "%";
            }
            trSubTotal.setVisibility(View.VISIBLE);
            trDiskon.setVisibility(View.VISIBLE);
            tvDiskon.setText(formatter.formatCurrency(Double.valueOf(nominalDiskon)));
        }
        // With delivery enabled the row is shown again (onCreate hid it) and the field is
        // prefilled with the last delivery amount, then replaced by the stored cart amount when
        // the box was on.
        if (settings.getTrxUseDelivery().equals("1")) {
            trDelivery.setVisibility(View.VISIBLE);
            delivery =
                    AppPreferences.getInstance(getApplicationContext()).getCartLastDelivery();
            etDelivery.setText(delivery);
            isDelivery =
                    AppPreferences.getInstance(getApplicationContext()).getCartValue("is_delivery");
            // setChecked does not fire the click listener that onDeliveryToggle is bound to, so
            // the field and currency visibility are set here by hand.
            ckDelivery.setChecked(false);
            if (isDelivery.equals("1")) {
                ckDelivery.setChecked(true);
                etDelivery.setVisibility(View.VISIBLE);
                tvCurrency.setVisibility(View.VISIBLE);
                delivery =
                        AppPreferences.getInstance(getApplicationContext()).getCartValue("delivery");
                // This setText fires the TextWatcher added in bindListeners, which runs
                // recalculateTotals; onCreate binds the listeners before calling this method.
                etDelivery.setText(delivery);
            }

        } else {
            trDelivery.setVisibility(View.GONE);
            etDelivery.setText("0");
        }

        if (settings.getTrxUseTable().equals("1")) {
            tables =
                    AppPreferences.getInstance(getApplicationContext()).getCartValue("meja");
            // An empty table value shows "-".
            if (NumberUtils.isEmpty(tables)) tables = "-";
            tvTable.setText(tables);
        }

        if (settings.getTrxUseTeknisi().equals("1")) {
            techId =
                    AppPreferences.getInstance(getApplicationContext()).getCartValue("teknisi");
            // The technician name is looked up from the stored id; when no technician is found the
            // label is left as it is.
            Technician tech = new TechnicianDao(getApplicationContext()).findById(techId);
            if (tech != null) {
                tvTeknisi.setText(tech.getName());
            }
        }
    }

    /**
     * Loads the database rows for the items in the cart into stockItems with variant usage taken
     * off their stock; returns at once for an empty cart.
     */
    private void loadItemsFromDb() {
        if (cartItems.size() <= 0) return;

        String listProduk = "";
        for (int i = 0; i < cartItems.size(); i++) {
            // Ids are quoted by sqlEscapeString and joined with commas, so ids 5 and 7 give " and
            // i.id_item in ('5','7')".
            listProduk += (i == 0 ? "" : ",")
                    + DatabaseUtils.sqlEscapeString(String.valueOf(cartItems.get(i).getId_item()));
        }
        String query = " and i.id_item in (" + listProduk + ")";

        ItemDao dao = new ItemDao(this);
        // At most 1000 rows come back, starting at offset 0.
        List<Item> dbItems = dao.listPaged(query, 1000, 0);

        List<Item> varianStockModelList = new ArrayList<>();
        for (int n = 0; n < cartItems.size(); n++) {
            Item d1 = cartItems.get(n);
            // A harga_ori of "0" is replaced by harga, giving the quantity dialog a base price to
            // return to when an alternative price is deselected.
            if (d1.getHarga_ori().contentEquals("0")) {
                d1.setHarga_ori(d1.getHarga());
            }
            // Finds the first cart entry with the same id_item and id_stok and puts it at position
            // n; for a line with no earlier duplicate that is the line itself. Variant lines found
            // this way are collected for the stock step below.
            for (int m = 0; m < cartItems.size(); m++) {
                Item d2 = cartItems.get(m);
                if (d1.getId_item().contentEquals(d2.getId_item())
                        && d1.getId_stok().contentEquals(d2.getId_stok())) {
                    cartItems.set(n, d2);
                    if (d2.getIs_varian().equals("1")) {
                        varianStockModelList.add(d2);
                    }
                    break;
                }
            }
        }
        // variant usage is taken off the stock of the matching stock rows
        for (int i = 0; i < varianStockModelList.size(); i++) {
            Item currItem = varianStockModelList.get(i);
            List<StockVarian> listStockVarian = currItem.getListStockVarian();
            for (int l = 0; l < listStockVarian.size(); l++) {
                StockVarian varian = listStockVarian.get(l);
                for (int k = 0; k < dbItems.size(); k++) {
                    Item data = dbItems.get(k);
                    // Each db row with the variant's id_stok loses that variant's jumlah, so stock
                    // "10" with jumlah "2.5" leaves 7.5, rounded to three places.
                    if (data.getId_stok().equals(varian.getId_stok())) {
                        String pre10 = data.getStok_kulakan();
                        String varItem = varian.getJumlah();
                        double sum7 =
                                NumberUtils.parseDoubleSafe(pre10)
                                        - NumberUtils.parseDoubleSafe(varItem);
                        String out8 = NumberUtils.roundToString(sum7, 3);
                        data.setStok_kulakan(out8);
                    }
                }
            }
        }
        // The adjusted rows become the stock that reserveStock checks quantities against.
        stockItems.addAll(dbItems);
    }

    /**
     * Template save dialog opened from the menu; DataMigration.migrateQuickTransactions runs
     * before the dialog, which then offers a new template or an update of an existing one.
     */
    private void showSaveTemplateDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        LayoutInflater inflater = getLayoutInflater();
        DataMigration.migrateQuickTransactions(getApplicationContext());

        View dialogLayout = inflater.inflate(R.layout.dialog_saveas_template, null);
        builder.setView(dialogLayout);
        builder.setNegativeButton(
                android.R.string.cancel,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        final MaterialButton btnNew = (MaterialButton) dialogLayout.findViewById(R.id.btnNew);
        final MaterialButton btnUpdate = (MaterialButton) dialogLayout.findViewById(R.id.btnUpdate);
        final AlertDialog dialog = builder.create();
        final TransactionTemplateTable transactionTemplate =
                new TransactionTemplateTable(this.getApplicationContext());
        // The order here fixes the template JSON layout: the cart list first, the customer second.
        final List list = new ArrayList();
        list.add(cartItems);
        list.add(pelanggan);
        btnNew.setOnClickListener(view -> saveNewTemplate(list, transactionTemplate, dialog, view));
        btnUpdate.setOnClickListener(view -> saveToExistingTemplate(list, transactionTemplate, dialog, view));
        dialog.show();
    }

    /**
     * Recomputes every figure from items and the current screen state, writes the labels, and
     * updates total, subTotal, nominalDiskon, pajak, adminFee, poin and profitBeforeAdmin. Called
     * after each change that affects price.
     */
    private void recalculateTotals(List<Item> items) {
        int pos;
        String currIdItem;
        int qtyTotal = 0;
        double priceItem;
        double hpp;
        double priceTotal;
        double disc;
        String profitLabel;
        double totalPay;
        currIdItem = "";
        double currItemNum = 0;
        double itemsTotal = 0.0;
        double profitTotal = 0.0;
        // pointK sums the points for lines whose use_poin is not "1"; at the end they are taken
        // off the points computed on the whole total.
        int pointK = 0;
        for (pos = 0; pos < items.size(); pos++) {
            Item data = items.get(pos);
            boolean varian = data.getIs_varian().equals("1");
            double qty = data.getJumlah();
            priceItem = NumberUtils.parseDoubleSafe(data.getHarga());
            // currItemNum adds raw quantities, so 2 and 0.5 give 2.5 items, while qtyTotal counts
            // products.
            currItemNum += qty;
            if (varian) {
                hpp = NumberUtils.parseDoubleSafe(data.getHarga_kulakan_varian());
                priceTotal = NumberUtils.parseDoubleSafe(data.getHarga_varian()) * qty;
                // Each variant line counts as one product, and its line total is harga_varian
                // times quantity.
                qtyTotal++;

            } else {

                hpp = NumberUtils.parseDoubleSafe(data.getHarga_kulakan());
                // Cost falls back to harga_dasar when harga_kulakan is zero, negative or
                // unparsable.
                if (hpp <= 0) hpp = NumberUtils.parseDoubleSafe(data.getHarga_dasar());
                // The line total comes from DiscountCalculator using the unit price plus
                // jumlah_num and harga_jual_num, so it can differ from quantity times price.
                priceTotal =
                        DiscountCalculator.calculateItemTotal(
                                data,
                                qty,
                                priceItem,
                                NumberUtils.parseDoubleSafe(data.getJumlah_num()),
                                NumberUtils.parseDoubleSafe(data.getHarga_jual_num()));
                // A non-variant line counts as a new product only when its id_item differs from
                // the previous non-variant line's, so consecutive lines of one item count once.
                if (currIdItem.equals(data.getId_item()) == false) {
                    qtyTotal++;
                    currIdItem = data.getId_item();
                }
            }
            if (data.isUse_num_available() && varian == false) {
                // Stores the saving produced by calculateItemTotal; 3 units at 10000 totalling
                // 27000 store "3000.0".
                data.setDiskon_num(String.valueOf((data.getJumlah() * priceItem) - priceTotal));
            }
            itemsTotal += priceTotal;
            // A positive line diskon reduces itemsTotal; the profit branches below subtract the
            // same diskon.
            disc = NumberUtils.parseDoubleSafe(data.getDiskon());
            if (disc > 0.0) {
                itemsTotal -= disc;
            }
            // Variant lines subtract hpp once from the line total; fixed-profit lines use quantity
            // times fixed_profit when the fixed-profit setting is on; others subtract quantity
            // times hpp, so 2 units totalling 30000 with hpp 12000 and diskon 1000 give 5000.
            if (varian) {
                profitTotal += (priceTotal - hpp) - disc;
            } else if (data.getIs_fixed_profit().equals("1") && settings.getItemUseLabaTetap().equals("1")) {
                profitTotal += qty * NumberUtils.parseDoubleSafe(data.getFixed_profit()) - disc;
            } else {
                profitTotal += (priceTotal - qty * hpp) - disc;
            }
            if (!data.getUse_poin().equals("1")) {
                pointK += DiscountCalculator.calculatePoints(settings, priceTotal);
            }
        }
        tvNumProduct.setText(String.valueOf(qtyTotal));
        tvNumItem.setText(NumberUtils.parseAmount(String.valueOf(currItemNum)));
        double deliveryFeex;
        // Delivery counts only with the box checked; an empty field counts as zero and leaves
        // deliveryAmount unchanged.
        if (ckDelivery.isChecked() == true && etDelivery.getText() != null) {
            if (NumberUtils.isEmpty(etDelivery.getText().toString()))
                deliveryFeex = 0.0;
            else {
                this.deliveryAmount = formatter.cleanNumberString(etDelivery.getText().toString());
                deliveryFeex = NumberUtils.parseDoubleSafe(deliveryAmount);
            }
            AppPreferences.getInstance(getApplicationContext())
                    .setCartValue("delivery", NumberUtils.toPlainString(deliveryFeex));
        } else {
            deliveryFeex = 0.0;
        }
        // With deliveryCalc "1" delivery joins subTotal before the discount and pajak, so a
        // percentage discount also applies to it.
        if (deliveryCalc.equals("1") == true) {
            itemsTotal += deliveryFeex;
        }
        subTotal = itemsTotal;
        if (jenisDiskon.equals("%")) {
            if (persenDiskon > 0.0) {
                // Percentage discounts follow subTotal on each pass, so a subTotal of 200000 at 10
                // percent gives 20000, shown with the percentage in brackets before the formatted
                // amount.
                nominalDiskon = subTotal / 100.0 * persenDiskon;
                String diskon = formatter.formatCurrency(nominalDiskon);
                if (jenisDiskon.equals("%")) {
                    diskon = "(" + NumberUtils.toPlainString(persenDiskon) + "%)" + "  " + diskon;
                }
                tvDiskon.setText(diskon);
            }
        } else if (nominalDiskon > 0.0) {
            String diskon = formatter.formatCurrency(nominalDiskon);
            tvDiskon.setText(diskon);
        }

        // The global discount comes off both the payable amount and the profit.
        totalPay = itemsTotal - nominalDiskon;
        profitTotal -= nominalDiskon;

        // Pajak applies only while trPajak is visible. Type "1" is a percentage of the discounted
        // amount, any other type a flat amount; 180000 at 10 gives 18000 and a total of 198000.
        if (trPajak.getVisibility() == View.VISIBLE) {
            if (settings.getPajakGunakan().contentEquals("1")) {
                if (settings.getPajakJenis().contentEquals("1")) {
                    pajak = NumberUtils.parseDoubleSafe(settings.getPajakJumlah()) / 100.0 * totalPay;
                } else {
                    pajak = NumberUtils.parseDoubleSafe(settings.getPajakJumlah());
                }
                totalPay += pajak;
                trPajak.setVisibility(View.VISIBLE);
                tvPajak.setText(formatter.formatCurrency(Double.valueOf(pajak)));

            } else {
                trPajak.setVisibility(View.GONE);
            }
        } else pajak = 0;
        // The subtotal row is hidden when nothing separates subtotal from total; the discount
        // handlers show it again.
        if (nominalDiskon <= 0 && pajak <= 0 && deliveryFeex <= 0) trSubTotal.setVisibility(View.GONE);
        // With deliveryCalc "0" delivery is added last, after discount and pajak.
        if (deliveryCalc.equals("0") == true) {
            totalPay += deliveryFeex;
        }
        // Kept so the admin fee dialog can redo the profit label without running a full pass.
        profitBeforeAdmin = profitTotal;
        // admin fee is calculated without the delivery fee
        if (settings.getTrxUseAdminFee().equals("1")) {
            adminFee = DiscountCalculator.calculateAdminFee(settings, totalPay - deliveryFeex, adminFeeType);
            tvAdminFee.setText(formatter.formatCurrency(Double.valueOf(adminFee)));
            profitTotal -= adminFee;
        }

        total = totalPay;
        tvSubTotal.setText(formatter.formatCurrency(Double.valueOf(itemsTotal)));
        tvTotal.setText(formatter.formatCurrency(Double.valueOf(totalPay)));
        trProfit.setVisibility(View.GONE);
        // Profit is shown only to admin users with the profit setting on; a loss appears under the
        // rugi label, in the accent color, as a positive amount.
        if (AppPreferences.getInstance(getApplicationContext()).loadUser().getIsAdmin().equals("1") == true && settings.getTrxShowProfit().equals("1")) {
            trProfit.setVisibility(View.VISIBLE);
            tvProfit.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.font_black_primary));
            profitLabel = getString(R.string.profit);
            if (profitTotal < 0.0) {
                profitTotal *= -1.0;
                profitLabel = getString(R.string.rugi);
                tvProfit.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.colorAccent));
            }
            String profitString = profitLabel + ": " + formatter.formatCurrency(profitTotal);
            tvProfit.setText(profitString);
        }
        if (settings.getTrxUsePoin().equals("1")) {
            // Points are computed on the whole total minus those already counted in pointK.
            poin = DiscountCalculator.calculatePoints(settings, totalPay) - pointK;
            tvPoin.setText(String.valueOf(poin));
        }
    }

    /**
     * Points from the last recalculateTotals pass, sent to payment as "poin".
     */
    int poin;

    /**
     * Wires the click handlers and the delivery field. It must run before restoreFromPreferences
     * so that restored delivery text triggers a recalculation.
     */
    private void bindListeners() {
        btnBayar.setOnClickListener(view -> openPayment(view));
        btnMoreOption.setOnClickListener(view -> showNoteDialog(view));
        tvPelanggan.setOnClickListener(view -> openPelangganPicker(view));
        tvPelangganList.setOnClickListener(view -> openPelangganPickerAlt(view));
        tvDiskonGlobal.setOnClickListener(view -> openDiskonDialog(view));
        tvNoteStruk.setOnClickListener(view -> onCatatanClick(view));
        tvPelangganBebas.setOnClickListener(view -> onFreeNameClick(view));
        imgDeleteDiskon.setOnClickListener(view -> {
            resetDiskon(view);
        });
        imgDeletePajak.setOnClickListener(view -> {
            resetPajak(view);
        });
        imgDeleteDeadline.setOnClickListener(view -> {
            resetDeadline(view);
        });
        imgDeleteNote.setOnClickListener(view -> {
            resetCatatan(view);
        });
        imgDeleteInternalNote.setOnClickListener(view -> {
            resetInternalNote(view);
        });
        tvTglSelesai.setOnClickListener(view -> onTglSelesaiClick(view));
        llTable.setOnClickListener(view -> onTableClick(view));
        // The delivery field and currency label start hidden; onDeliveryToggle or
        // restoreFromPreferences shows them.
        tvCurrency.setVisibility(View.GONE);
        etDelivery.setVisibility(View.GONE);
        ckDelivery.setOnClickListener(view -> onDeliveryToggle(view));
        // CurrencyTextWatcher is added first, so on each edit it runs before the recalculating
        // watcher below.
        CurrencyTextWatcher currencyTextWatcher = new CurrencyTextWatcher(getApplicationContext(), etDelivery, 2);
        etDelivery.addTextChangedListener(currencyTextWatcher);
        etDelivery.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence cs, int start, int count, int after) {

            }

            public void onTextChanged(CharSequence cs, int start, int before, int count) {

            }

            public void afterTextChanged(Editable editable) {
                recalculateTotals(cartItems);
            }
        });
    }

    /**
     * Checks whether num units of a non-variant line fit the loaded stock and, if so, writes the
     * remaining stock onto the line. With stock tracking off, for non-stock items and for variants
     * it returns true without a check.
     */
    private boolean reserveStock(Item item, double num) {

        if (settings.getItemUseStock().equals("1") == false) return true;
        if (item.getIs_stok().equals("0") == true) return true;
        if (item.getIs_varian().equals("1") == true) return true;

        Item data = new Item();
        // Looks up the loaded stock row by id_item and id_stok; when none matches, the new empty
        // Item above is used.
        for (int i = 0; i < stockItems.size(); i++) {
            Item d = stockItems.get(i);
            if (item.getId_item().contentEquals(d.getId_item())
                    && item.getId_stok().contentEquals(d.getId_stok())) {
                data = d;
                break;
            }
        }

        double stok_kulakan = NumberUtils.parseDoubleSafe(data.getStok_kulakan());

        // num is the line's new total quantity and stockItems is not reduced, so each check
        // compares against the stock loaded at start: with 10 loaded, 4 leaves "6" on the line and
        // 12 returns false.
        if (stok_kulakan < num) {
            return false;
        }

        stok_kulakan -= num;
        item.setStok_kulakan(NumberUtils.roundToString(stok_kulakan, 3));
        return true;
    }

    /**
     * When delivery counts toward the discount, the delivery row moves into the discount/pajak
     * container and deliveryCalc becomes "1". The row is removed from its old parent first because
     * addView rejects a view that still has a parent.
     */
    private void setupInputContainer() {
        if (settings.getTrxUseDeliveryDisc().equals("1") == true) {
            tlInputContainer.removeView(trDelivery);
            llDeliveryDiscTax.addView(trDelivery);
            deliveryCalc = "1";
        }
    }

    /**
     * Required stock is quantity times jumlah_varian, so 3 packs of 6 need 18, checked against the
     * availability DiscountCalculator computes from the cart.
     */
    private boolean isVarianStockEnough(Item item, double num) {
        double availableStock = DiscountCalculator.getAvailableStock(this, item, cartItems);
        double requiredStock = num * NumberUtils.parseDoubleSafe(item.getJumlah_varian());
        return !(availableStock < requiredStock);
    }

    /**
     * Applies the selected customer's own discount as the global discount, replacing any earlier
     * global discount when it runs through.
     */
    private void applyCustomerDiskon() {

        tvDiskonPelanggan.setVisibility(View.GONE);
        String customerDiskonType = pelanggan.getIs_diskon();
        if (customerDiskonType.equals("1") == true) {
            final String pelangganKategori = "(" + getString(R.string.discount) + ")";
            tvDiskonPelanggan.setText(pelangganKategori);
            // Customers with a discount get the label text, but the label is shown and the
            // discount applied only when isPremium is set.
            if (isPremium == false) return;
            tvDiskonPelanggan.setVisibility(View.VISIBLE);
            try {
                Gson jsonSerializer = new Gson();
                // The customer's diskon field holds DiscountModel JSON; a value that cannot be
                // parsed or read lands in the empty catch and nothing further changes.
                DiscountModel disc =
                        (DiscountModel) jsonSerializer.fromJson(pelanggan.getDiskon(), new TypeToken<DiscountModel>() {}.getType());

                jenisDiskon = "";
                // Type "P" is a percentage of subTotal, so 5 on 200000 gives 10000; any other type
                // is a flat amount whose percentage is derived back, so 15000 on 300000 gives 5.
                if (disc.getType().equals("P")) {
                    jenisDiskon = "%";
                    persenDiskon = NumberUtils.parseDoubleSafe(disc.getValue());
                    double nominal = (subTotal / 100) * persenDiskon;
                    nominalDiskon = nominal;
                } else {
                    nominalDiskon = NumberUtils.parseDoubleSafe(disc.getValue());
                    persenDiskon = (nominalDiskon * 100) / subTotal;
                }
                if (nominalDiskon > 0.0) {
                    trSubTotal.setVisibility(View.VISIBLE);
                    trDiskon.setVisibility(View.VISIBLE);
                } else {
                    trSubTotal.setVisibility(View.GONE);
                    trDiskon.setVisibility(View.GONE);
                }
                // save to prefs
                AppPreferences.getInstance(getApplicationContext())
                        .setCartValue("diskon", String.valueOf(nominalDiskon));
                AppPreferences.getInstance(getApplicationContext())
                        .setCartValue("diskon_persen", String.valueOf(persenDiskon));
                AppPreferences.getInstance(getApplicationContext())
                        .setCartValue("diskon_jenis", String.valueOf(jenisDiskon));
                // The stored values let restoreFromPreferences bring the discount back;
                // recalculateTotals then shows it and the new total.
                recalculateTotals(cartItems);
            } catch (Exception e) {
            }
        }
    }

    /**
     * Called when a variant line's quantity grows: DiscountCalculator spreads the new quantity num
     * over the stock purchases, and the result is stored on the item and saved.
     */
    private void updateVarianStock(Item item, double num) {
        double availableStock = DiscountCalculator.getAvailableStock(this, item, cartItems);

        List<StockVarian> varianStockList = item.getListStockVarian();
        List<StockPurchase> stockPurchaseList =
                DiscountCalculator.getStockPurchases(this, item, cartItems);

        varianStockList =
                DiscountCalculator.allocateVariants(
                        this, item, varianStockList, stockPurchaseList, availableStock, num);

        item.setListStockVarian(varianStockList);
        DiscountCalculator.saveVariants(this, item, varianStockList);
    }

    /**
     * Applies the saved language to both the activity and application resources; onCreate calls it
     * before setContentView so the layout inflates with that locale.
     */
    private void applyLocale() {
        String languageToLoad = "";
        languageToLoad = AppPreferences.getInstance(getApplicationContext()).getLang();

        Configuration config = getResources().getConfiguration();

        Locale locale = new Locale(languageToLoad);
        Locale.setDefault(locale);
        config.locale = locale;

        getResources().updateConfiguration(config, getResources().getDisplayMetrics());

        Resources res = getApplicationContext().getResources();
        DisplayMetrics metrics = res.getDisplayMetrics();
        res.updateConfiguration(config, metrics);
    }

    /**
     * Result of the per-line discount editor: copies only the discount fields of the returned item
     * onto cart lines with the same id_item and id_stok, then recalculates.
     */
    private void onItemEditResult(ActivityResult c) {
        if (c.getResultCode() == Activity.RESULT_OK) {
            try {
                Intent i = (Intent) c.getData();
                String extra = i.getStringExtra("item");
                Gson deserializer = new Gson();
                Item item = (Item) deserializer.fromJson(extra, new TypeToken<Item>() {}.getType());
                for (int i2 = 0; i2 < cartItems.size(); i2++) {
                    boolean idEquals = item.getId_item().equals(cartItems.get(i2).getId_item());
                    if (idEquals && item.getId_stok().equals(cartItems.get(i2).getId_stok())) {
                        cartItems.get(i2).setDiskon(item.getDiskon());
                        cartItems.get(i2).setDiskon_persen(item.getDiskon_persen());
                        cartItems.get(i2).setDiskon_per_item(item.getDiskon_per_item());
                        cartItems.get(i2).setJenis_diskon(item.getJenis_diskon());
                        cartAdapter.notifyDataSetChanged();
                    }
                }
                recalculateTotals(cartItems);

            } catch (Exception e) {
            }
        }
    }

    /**
     * Result of the global discount editor; a cancelled editor leaves the current discount as it
     * was.
     */
    private void onDiskonResult(ActivityResult c) {
        if (c.getResultCode() == Activity.RESULT_OK) {
            try {
                Intent i = (Intent) c.getData();
                nominalDiskon = i.getDoubleExtra("nominalDiskon", 0.0);
                persenDiskon = i.getDoubleExtra("persenDiskon", 0.0);
                jenisDiskon = i.getStringExtra("jenisDiskon");
                // A zero amount goes through the delete button's handler, resetDiskon, which also
                // clears the stored discount values.
                if (nominalDiskon == 0) {
                    imgDeleteDiskon.callOnClick();
                } else {
                    // Totals are recalculated before the values are stored, so for a percentage
                    // discount the stored nominal is the one computed from the current subTotal.
                    recalculateTotals(cartItems);
                    trSubTotal.setVisibility(View.VISIBLE);
                    trDiskon.setVisibility(View.VISIBLE);
                    AppPreferences.getInstance(getApplicationContext())
                            .setCartValue("diskon", String.valueOf(nominalDiskon));
                    AppPreferences.getInstance(getApplicationContext())
                            .setCartValue("diskon_persen", String.valueOf(persenDiskon));
                    AppPreferences.getInstance(getApplicationContext())
                            .setCartValue("diskon_jenis", String.valueOf(jenisDiskon));
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Customer picker result: JSON under "result" becomes the new pelanggan, and the name and
     * address labels follow it.
     */
    private void onPelangganResult(ActivityResult c) {
        String jsonData;
        if (c.getResultCode() == Activity.RESULT_OK) {
            try {
                Intent i = (Intent) c.getData();
                jsonData = i.getStringExtra("result");
                Gson deserializer = new Gson();
                Pelanggan p =
                        (Pelanggan)
                                deserializer.fromJson(jsonData, new TypeToken<Pelanggan>() {}.getType());
                String fullname = p.getNama();
                tvPelanggan.setText(fullname);
                // Id "1" shows the no_customer label in the accent color instead of the stored
                // name.
                if (p.getId_pelanggan().contentEquals("1")) {
                    tvPelanggan.setText(getString(R.string.no_customer));
                    tvPelanggan.setTextColor(
                            ContextCompat.getColor(getApplicationContext(), R.color.colorAccent));
                } else {
                    tvPelanggan.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.pure_black));
                }
                tvAlamat.setText(p.getAlamat());
                if (tvAlamat.getText().toString().contentEquals("")) tvAlamat.setVisibility(View.GONE);
                else tvAlamat.setVisibility(View.VISIBLE);

                pelanggan = p;
                // Recalculated first so applyCustomerDiskon works from an up-to-date subTotal.
                recalculateTotals(cartItems);
                applyCustomerDiskon();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Technician picker result: id "0" clears the stored technician and the label, while any other
     * id is saved under "teknisi" for openPayment.
     */
    private void onTeknisiResult(ActivityResult c) {
        if (c.getResultCode() == Activity.RESULT_OK) {
            try {
                Intent i = (Intent) c.getData();
                String jsonData = i.getStringExtra("result");
                Gson deserializer = new Gson();
                Technician tech =
                        (Technician)
                                deserializer.fromJson(
                                        jsonData, new TypeToken<Technician>() {}.getType());
                tvTeknisi.setText(tech.getName());
                if (tech.getId().equals("0")) {
                    AppPreferences.getInstance(getApplicationContext()).setCartValue("teknisi", "");
                    tvTeknisi.setText("");
                } else {
                    AppPreferences.getInstance(getApplicationContext())
                            .setCartValue("teknisi", tech.getId());
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * After payment the screen closes through onBackPressed only when the after-payment session
     * setting is "1"; otherwise the cart stays open.
     */
    private void onPaymentResult(ActivityResult c) {
        String sessionAfterPayment =
                AppPreferences.getInstance(getApplicationContext()).getSessionAfterBayar();
        if (sessionAfterPayment.equals("1")) onBackPressed();
    }

    /**
     * Gives back stock when a variant line's quantity drops by num units, walking the line's
     * StockVarian rows and crediting the matching cart lines.
     */
    private void returnVarianStock(Item item, double num) {
        // ***** Stock Restoration *****
        List<StockVarian> varianStockList = item.getListStockVarian();
        // Amount to give back; jumlah_varian 6 and a drop of 2 give 12.
        double stokBerkurang = NumberUtils.parseDoubleSafe(item.getJumlah_varian()) * num;

        // restore stock from last to first
        for (int j = varianStockList.size() - 1; j >= 0; j--) {
            if (stokBerkurang <= 0) break;
            StockVarian stockHistory = varianStockList.get(j);
            String varIdStock = stockHistory.getId_stok();
            double varStock = NumberUtils.parseDoubleSafe(stockHistory.getJumlah());

            // if stock >= usage, reduce one history only
            if (varStock >= stokBerkurang) {
                double newStock = varStock - stokBerkurang;
                stockHistory.setJumlah(String.valueOf(newStock));

                // With combined stock on, the amount goes to the first non-variant cart line of
                // the same item; otherwise it goes to every cart line sharing the row's id_stok.
                for (int k = 0; k < cartItems.size(); k++) {
                    Item data = cartItems.get(k);
                    if (settings.getItemUseStockGabung().equals("1")) {
                        if (data.getId_item().equals(item.getId_item())
                                && data.getIs_varian().equals("1") == false) {
                            double stockInitial = NumberUtils.parseDoubleSafe(data.getStok_kulakan());
                            double newStockInitial = stockInitial + stokBerkurang;
                            data.setStok_kulakan(String.valueOf(newStockInitial));
                            break;
                        }
                    } else {
                        if (varIdStock.equals(data.getId_stok())) {
                            double stockInitial = NumberUtils.parseDoubleSafe(data.getStok_kulakan());
                            double newStockInitial = stockInitial + stokBerkurang;
                            data.setStok_kulakan(String.valueOf(newStockInitial));
                        }
                    }
                }
                break;
            } else {
                // if stock < usage, reduce history and then next history
                stokBerkurang -= varStock;
                // Trace: with 12 to return and the last row holding 5, that row becomes 0 and 5
                // goes back, leaving 7; a previous row holding 10 becomes 3, 7 goes back, and the
                // loop stops.
                stockHistory.setJumlah("0");

                for (int k = 0; k < cartItems.size(); k++) {
                    Item data = cartItems.get(k);
                    if (settings.getItemUseStockGabung().equals("1")) {
                        if (data.getId_item().equals(item.getId_item())
                                && data.getIs_varian().equals("1") == false) {
                            double stockInitial = NumberUtils.parseDoubleSafe(data.getStok_kulakan());
                            double newStockInitial = stockInitial + varStock;
                            data.setStok_kulakan(String.valueOf(newStockInitial));
                            break;
                        }
                    } else {
                        if (varIdStock.equals(data.getId_stok())) {
                            double stockInitial = NumberUtils.parseDoubleSafe(data.getStok_kulakan());
                            double newStockInitial = stockInitial + varStock;
                            data.setStok_kulakan(String.valueOf(newStockInitial));
                        }
                    }
                }
            }
        }

        // The changed rows are stored on the item and saved so the allocation persists beyond this
        // screen.
        item.setListStockVarian(varianStockList);
        Context context = getApplicationContext();
        DiscountCalculator.saveVariants(context, item, varianStockList);
        cartAdapter.notifyDataSetChanged();
    }

    /**
     * Flips the option between "1" and "2", starting from "0" into "1", with the label text taken
     * from the "opsi1" and "opsi2" text labels.
     */
    private void toggleOpsi(View view) {
        if (opsi.equals("1")) {
            tvOpsi.setText(AppPreferences.getInstance(getApplicationContext()).getTextLabel("opsi2"));
            opsi = "2";
        } else {
            tvOpsi.setText(AppPreferences.getInstance(getApplicationContext()).getTextLabel("opsi1"));
            opsi = "1";
        }
    }

    private Intent resultIntent;

    /**
     * Returns the launching intent to the caller with the customer id (empty when pelanggan is
     * null) and the cart JSON as RESULT_OK. Clearing the cart, leaving after payment and the up
     * arrow all exit through here.
     */
    @Override
    public void onBackPressed() {
        resultIntent = getIntent();
        resultIntent.putExtra(
                "id_pelanggan", (pelanggan == null ? "" : pelanggan.getId_pelanggan()));
        resultIntent.putExtra("list_item", new Gson().toJson(cartItems));
        setResult(Activity.RESULT_OK, resultIntent);
        finish();
    }

    /**
     * The order matters: locale before inflation, cartItems before loadItemsFromDb and the
     * adapter, setupInputContainer before the first recalculation so deliveryCalc is set,
     * listeners before restoreFromPreferences, and recalculateTotals before applyCustomerDiskon so
     * subTotal is current.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        applyLocale();
        setContentView(R.layout.cart);
        tvPelanggan = (TextView) findViewById(R.id.tvPelanggan);
        tvPelangganBebas = (TextView) findViewById(R.id.tvPelangganBebas);
        tvPelangganList = (TextView) findViewById(R.id.tvPelangganList);
        tvAlamat = (TextView) findViewById(R.id.tvAlamat);
        tvDiskonPelanggan = (TextView) findViewById(R.id.tvDiskonPelanggan);
        tvDeadline = (TextView) findViewById(R.id.tvDeadline);
        tvTable = (TextView) findViewById(R.id.tvTable);
        tvDiskonGlobal = (TextView) findViewById(R.id.tvDiskonGlobal);
        tvNoteStruk = (TextView) findViewById(R.id.tvNoteStruk);
        tvTglSelesai = (TextView) findViewById(R.id.tvTglSelesai);
        rvListItem = (RecyclerView) findViewById(R.id.rvListItem);
        tvSubTotal = (MaterialTextView) findViewById(R.id.tvSubTotal);
        trSubTotal = (LinearLayout) findViewById(R.id.trSubTotal);
        ckDelivery = (MaterialCheckBox) findViewById(R.id.ckDelivery);
        tvCurrency = (TextView) findViewById(R.id.tvCurrency);

        etDelivery = (EditText) findViewById(R.id.etDelivery);
        imgDeleteDiskon = (ImageView) findViewById(R.id.imgDeleteDiskon);
        imgDeletePajak = (ImageView) findViewById(R.id.imgDeletePajak);
        imgDeleteDeadline = (ImageView) findViewById(R.id.imgDeleteDeadline);
        imgDeleteNote = (ImageView) findViewById(R.id.imgDeleteNote);
        imgDeleteInternalNote = (ImageView) findViewById(R.id.imgDeleteInternalNote);
        tvDiskon = (MaterialTextView) findViewById(R.id.tvDiskon);
        tvDiskon = (MaterialTextView) findViewById(R.id.tvDiskon);
        trDiskon = (LinearLayout) findViewById(R.id.trDiskon);
        tvPajak = (MaterialTextView) findViewById(R.id.tvPajak);
        trDelivery = (LinearLayout) findViewById(R.id.trDelivery);
        trPajak = (LinearLayout) findViewById(R.id.trPajak);
        tvTotal = (MaterialTextView) findViewById(R.id.tvTotal);
        tvCatatan = (MaterialTextView) findViewById(R.id.tvCatatan);

        tvInternalNote = (MaterialTextView) findViewById(R.id.tvInternalNote);
        trProfit = (LinearLayout) findViewById(R.id.trProfit);
        tvProfit = (TextView) findViewById(R.id.tvProfit);
        tvOpsi = (TextView) findViewById(R.id.tvOpsi);

        tvTeknisi = (TextView) findViewById(R.id.tvTeknisi);
        nestedScrollView = (NestedScrollView) findViewById(R.id.nestedScrollView);
        btnMoreOption = (MaterialButton) findViewById(R.id.btnMoreOption);
        btnBayar = (MaterialButton) findViewById(R.id.btnBayar);
        constraintLayout2 = (LinearLayout) findViewById(R.id.constraintLayout2);
        llProgress = (LinearLayout) findViewById(R.id.llProgress);
        llDeadline = (LinearLayout) findViewById(R.id.llDeadline);
        llTable = (LinearLayout) findViewById(R.id.llTable);
        clMain = (ConstraintLayout) findViewById(R.id.clMain);
        llCatatan = (LinearLayout) findViewById(R.id.llCatatan);
        llInternalNote = (LinearLayout) findViewById(R.id.llInternalNote);
        rvProgress = (RecyclerView) findViewById(R.id.rvProgress);
        llDeliveryDiscTax = (LinearLayout) findViewById(R.id.llDeliveryDiscTax);
        llDeliveryTax = (LinearLayout) findViewById(R.id.llDeliveryTax);
        tlInputContainer = (LinearLayout) findViewById(R.id.tlInputContainer);
        llTeknisi = (LinearLayout) findViewById(R.id.llTeknisi);
        llPoin = (LinearLayout) findViewById(R.id.llPoin);
        tvPoin = (TextView) findViewById(R.id.tvPoin);
        llAdminFee = (LinearLayout) findViewById(R.id.llAdminFee);
        tvAdminFee = (TextView) findViewById(R.id.tvAdminFee);
        tvNumProduct = (TextView) findViewById(R.id.tvNumProduct);
        tvNumItem = (TextView) findViewById(R.id.tvNumItem);

        storeTable = new StoreTable(getApplicationContext());
        settings = new SettingDao(getApplicationContext());
        String titleText = getString(R.string.add_transaction);
        // With queue numbers on, the title carries the next queue number in brackets.
        setTitle(
                settings.getTrxUseQueue().equals("1")
                        ? titleText + " [" + settings.getTrxNextQueue() + "]"
                        : titleText);
        if (AppPreferences.getInstance(getApplicationContext()).canAccessAll()) {
            isPremium = true;
            premiumCode =
                    SecurePrefs.getInstance(getApplicationContext())
                            .getTokenByKey("256394099544/LA0942zsy/6308111097");
        }
        imgDeletePajak.setVisibility(View.GONE);
        if (settings.getPajakAllowRemove().contentEquals("1")) imgDeletePajak.setVisibility(View.VISIBLE);
        // Hidden here and shown again by restoreFromPreferences under the same setting.
        if (settings.getTrxUseDelivery().equals("1")) trDelivery.setVisibility(View.GONE);
        if (!settings.getTrxUseTable().equals("1")) llTable.setVisibility(View.GONE);
        if (!settings.getTrxUseDeadline().equals("1")) tvTglSelesai.setVisibility(View.GONE);
        if (!settings.getTrxUseTeknisi().equals("1")) llTeknisi.setVisibility(View.GONE);
        premiumCodeLength = premiumCode.length();
        tvOpsi.setVisibility(View.GONE);
        if (settings.getTrxUseOption().equals("1")) {
            tvOpsi.setText(AppPreferences.getInstance(getApplicationContext()).getTextLabel("opsi1"));
            tvOpsi.setVisibility(View.VISIBLE);
            opsi = "1";
        }
        tvOpsi.setOnClickListener(view -> toggleOpsi(view));
        llTeknisi.setOnClickListener(view -> openTechnicianPicker(view));
        llDeadline.setVisibility(View.GONE);
        llCatatan.setVisibility(View.GONE);
        llInternalNote.setVisibility(View.GONE);
        stockStore = new StockStore(this);
        transactionRepository = new TransactionRepository(this);
        transaksiDetailDao = new TransaksiDetailDao(this);
        formatter = new LocaleFormatter(this);
        Gson deserializer = new Gson();
        // The "list_item" extra must hold a JSON list of items; the rest of onCreate reads
        // cartItems without a null check.
        cartItems = (List<Item>) deserializer.fromJson(getIntent().getStringExtra("list_item"), new TypeToken<List<Item>>() {}.getType());
        String pelangganId = getIntent().getStringExtra("id_pelanggan");
        // A missing customer id means the no-customer entry, id "1", whose name is replaced below
        // by the no_customer label.
        if (pelangganId == null) pelangganId = "1";
        CustomerDao customerDao = new CustomerDao(getApplicationContext());
        pelanggan = customerDao.findById(pelangganId);
        // More than two lines sets isLongList and shows the customer label.
        if (cartItems.size() > 2) {
            tvPelanggan.setVisibility(View.VISIBLE);
            isLongList = true;
        }
        if (pelanggan.getId_pelanggan().contentEquals("1")) {
            pelanggan.setNama(getString(R.string.no_customer));

            tvPelanggan.setTextColor(
                    ContextCompat.getColor(getApplicationContext(), R.color.colorAccent));
        }
        tvPelanggan.setText(pelanggan.getNama());

        tvAlamat.setVisibility(View.GONE);
        if (!pelanggan.getAlamat().contentEquals("")) {
            tvAlamat.setText(pelanggan.getAlamat());
            tvAlamat.setVisibility(View.VISIBLE);
        }
        llPoin.setVisibility(View.GONE);
        if (settings.getTrxUsePoin().equals("1")) llPoin.setVisibility(View.VISIBLE);

        llAdminFee.setVisibility(View.GONE);
        if (settings.getTrxUseAdminFee().equals("1")) llAdminFee.setVisibility(View.VISIBLE);
        llAdminFee.setOnClickListener(view -> onAdminFeeClick(view));
        // Runs after cartItems is set, since it builds its query from the cart's item ids.
        loadItemsFromDb();

        tvCurrency.setText(settings.getCurrencyPendek());
        if (isPremium && premiumCodeLength < 9 && isLongList) {
            tvAlamat.setVisibility(View.VISIBLE);
            trPajak.setVisibility(View.VISIBLE);
            tvPelanggan.setVisibility(View.GONE);
            tvTeknisi.setVisibility(View.GONE);
            tvTable.setVisibility(View.GONE);
            tvTglSelesai.setVisibility(View.GONE);
        }

        // Row callbacks: a tap opens the quantity dialog, note opens the line note dialog,
        // discount opens VAdDskn in mode 1 with the line as JSON, and delete asks before removing
        // the line.
        cartAdapter =
                new CartAdapter(
                        this,
                        cartItems,
                        new CartAdapter.CartItemListener() {
                            @Override
                            public void onItemClick(Item selectedItem, int position) {
                                showJumlahDialog(selectedItem, position);
                            }

                            @Override
                            public void onNoteClick(Item selectedItem, int position) {
                                showItemNoteDialog(selectedItem, 0);
                            }

                            @Override
                            public void onDiscountClick(Item selectedItem, int position) {
                                Intent i = new Intent(VCrt.this, VAdDskn.class);
                                i.putExtra("mode", 1);
                                i.putExtra("selectedItem", new Gson().toJson(selectedItem));
                                itemEditLauncher.launch(i);
                            }

                            @Override
                            public void onDeleteClick(Item selectedItem, int position) {
                                String message =
                                        getResources().getString(R.string.are_you_sure_delete_item_trx);
                                new AlertDialog.Builder(VCrt.this)
                                        .setMessage(message)
                                        .setIcon(android.R.drawable.ic_dialog_alert)
                                        .setNegativeButton(
                                                android.R.string.no,
                                                new DialogInterface.OnClickListener() {
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        dialog.dismiss();
                                                    }
                                                })
                                        .setPositiveButton(
                                                android.R.string.yes,
                                                new DialogInterface.OnClickListener() {
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        try {
                                                            // Removes by the position passed with the click,
                                                            // then refreshes the rows and the totals.
                                                            cartItems.remove(position);
                                                            cartAdapter.notifyDataSetChanged();
                                                            recalculateTotals(cartItems);
                                                        } catch (Exception e) {
                                                        }
                                                    }
                                                })
                                        .show();
                            }


                        });
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
        rvListItem.setLayoutManager(mLayoutManager);
        rvListItem.setAdapter(cartAdapter);
        rvListItem.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        llProgress.setVisibility(View.GONE);
        // Progress chips: the default progress setting preselects the chip whose id matches it,
        // and statProgress takes that id.
        if (settings.getTrxUseProgress().contentEquals("1")) {
            llProgress.setVisibility(View.VISIBLE);
            progressChoices = buildProgressChoices();
            RecyclerView.Adapter<FilterChipAdapter.FilterChipViewHolder> chip =
                    new FilterChipAdapter(
                            getApplicationContext(),
                            progressChoices,
                            (selection, position) -> selectProgressChoice(selection, position));
            LinearLayoutManager lm1 = new LinearLayoutManager(getApplicationContext(), RecyclerView.HORIZONTAL, false);
            rvProgress.setLayoutManager(lm1);
            rvProgress.setAdapter(chip);
            for (int i = 0; i < progressChoices.size(); i++) {
                Selection selection = progressChoices.get(i);
                if (settings.getTrxDefaultProgress().contentEquals(String.valueOf(selection.getId()))) {
                    selection.setSelected(true);
                    statProgress = selection.getId();
                    selection.setSelected(true);
                    break;
                }
            }
            chip.notifyDataSetChanged();

            DisplayMetrics displayMetrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            // The main layout gets a minimum height of the screen height minus 400 pixels.
            int height = displayMetrics.heightPixels - 400;
            clMain.setMinHeight(height);
        }
        if (cartItems.size() > 2) {
            btnBayar.setVisibility(View.VISIBLE);
            isLongList = true;
        }
        setupInputContainer();
        bindListeners();
        restoreFromPreferences();

        recalculateTotals(cartItems);
        applyCustomerDiskon();

        try {
            if (isPremium && premiumCode.length() < 9) {
                AppPreferences.getInstance(getApplicationContext()).clearCart();
            }
        } catch (Exception e) {

        }
    }

    /**
     * The save-template action is hidden for non-admin users, and the up arrow is enabled.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_save, menu);
        AppPreferences pref = AppPreferences.getInstance(getApplicationContext());
        if (!pref.loadUser().getIsAdmin().equals("1")) {
            menu.findItem(R.id.action_save_template).setVisible(false);
        }
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case R.id.action_save_template:
                showSaveTemplateDialog();
                break;
            // The up arrow behaves like back, so the cart is returned to the caller.
            case android.R.id.home:
                onBackPressed();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Receipt note dialog: prefilled from the stored value; OK saves the text in the field and
     * cart values and shows the note row.
     */
    void showCatatanDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        LayoutInflater inflater = this.getLayoutInflater();

        View view = inflater.inflate(R.layout.dialog_keterangan, null);
        TextView title = (TextView) view.findViewById(R.id.tvTitle);
        final EditText etKeterangan = (EditText) view.findViewById(R.id.etKeterangan);
        title.setText(getString(R.string.note_receipt));
        TextInputLayout tilKeterangan = (TextInputLayout) view.findViewById(R.id.tilKeterangan);
        tilKeterangan.setHint(getResources().getString(R.string.catatan));
        etKeterangan.setText(AppPreferences.getInstance(getApplicationContext()).getCartValue("catatan"));
        etKeterangan.setMaxLines(3);
        etKeterangan.setSingleLine(false);
        builder.setView(view);
        builder.setNegativeButton(
                        android.R.string.cancel,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                KeyboardUtils.closeKeyboard(getApplicationContext());
                                dialog.dismiss();
                            }
                        })
                .setPositiveButton(
                        android.R.string.ok,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                catatan = etKeterangan.getText().toString();
                                AppPreferences.getInstance(getApplicationContext()).setCartValue("catatan", catatan);
                                llCatatan.setVisibility(View.VISIBLE);
                                tvCatatan.setText(catatan);
                                KeyboardUtils.closeKeyboard(getApplicationContext());
                                dialog.dismiss();
                            }
                        })
                .show();
        // The keyboard is requested 100 ms later so the dialog's field is on screen first.
        etKeterangan.postDelayed(() -> showKeyboard(etKeterangan), 100);
    }

    /**
     * Same layout as the receipt note, storing the text under "internal_note" and showing it in
     * its own row.
     */
    void showInternalNoteDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        LayoutInflater inflater = this.getLayoutInflater();

        View view = inflater.inflate(R.layout.dialog_keterangan, null);
        TextView title = (TextView) view.findViewById(R.id.tvTitle);
        final EditText etKeterangan = (EditText) view.findViewById(R.id.etKeterangan);
        title.setText(getString(R.string.internal_note));
        TextInputLayout tilKeterangan = (TextInputLayout) view.findViewById(R.id.tilKeterangan);
        tilKeterangan.setHint(getResources().getString(R.string.catatan));
        etKeterangan.setText(AppPreferences.getInstance(getApplicationContext()).getCartValue("internal_note"));
        etKeterangan.setMaxLines(3);
        etKeterangan.setSingleLine(false);
        builder.setView(view);
        builder.setNegativeButton(
                        android.R.string.cancel,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                KeyboardUtils.closeKeyboard(getApplicationContext());
                                dialog.dismiss();
                            }
                        })
                .setPositiveButton(
                        android.R.string.ok,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                internalNote = etKeterangan.getText().toString();
                                AppPreferences.getInstance(getApplicationContext()).setCartValue("internal_note", internalNote);
                                llInternalNote.setVisibility(View.VISIBLE);
                                tvInternalNote.setText(internalNote);
                                KeyboardUtils.closeKeyboard(getApplicationContext());
                                dialog.dismiss();
                            }
                        })
                .show();
        etKeterangan.postDelayed(() -> showKeyboardForField(etKeterangan), 100);
    }

    /**
     * Table picker: a three-column grid of options up to the configured maximum; a tap shows the
     * choice and stores it under "meja".
     */
    public void showTableDialog() {
        GridView gridView = new GridView(this);
        gridView.setColumnWidth(-1);
        gridView.setNumColumns(3);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(gridView);
        builder.setNegativeButton(android.R.string.cancel, (dialog, which) -> closeDialog(dialog, which));
        final AlertDialog tableDialog = builder.create();
        tableDialog.setTitle(getString(R.string.table));
        // Integer.parseInt throws NumberFormatException if the maximum table setting is not a
        // whole number.
        ArrayList<String> tables = NumberUtils.buildNumberOptions(Integer.parseInt(settings.getTrxMaxTable()));
        final TableAdapter tableAdapter = new TableAdapter(this, tables);
        gridView.setAdapter(tableAdapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String table = tableAdapter.getItem(position);
                tvTable.setText(table);
                AppPreferences.getInstance(getApplicationContext()).setCartValue("meja", table);
                tableDialog.dismiss();
            }
        });
        tableDialog.show();
    }

    /**
     * Admin fee dialog: the field starts with the current adminFee, the three labels show the
     * configured rates and apply them, and OK stores the typed amount.
     */
    public void showAdminFeeDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        LayoutInflater inflater = this.getLayoutInflater();
        View view = inflater.inflate(R.layout.dialog_admin_fee, null);
        TextView title = (TextView) view.findViewById(R.id.tvTitle);
        EditText harga1 = (EditText) view.findViewById(R.id.etKeterangan);
        TextView fee1 = (TextView) view.findViewById(R.id.tvAdminFee1);
        TextView fee2 = (TextView) view.findViewById(R.id.tvAdminFee2);
        TextView fee3 = (TextView) view.findViewById(R.id.tvAdminFee3);
        LinearLayout ll_admin_fee_persen = (LinearLayout) view.findViewById(R.id.llAdminFeePersen);
        TextInputLayout tilQty = (TextInputLayout) view.findViewById(R.id.tilKeterangan);
        tilQty.setHint(getResources().getString(R.string.nominal));
        title.setText(getString(R.string.admin_fee));
        CurrencyTextWatcher currencyTextWatcher =
                new CurrencyTextWatcher(getApplicationContext(), harga1, 2);
        harga1.addTextChangedListener(currencyTextWatcher);
        harga1.setText(formatter.formatDecimal(adminFee));
        fee1.setText(settings.getTrxAdminFee1() + "%");
        fee2.setText(settings.getTrxAdminFee2() + "%");
        fee3.setText(settings.getTrxAdminFee3() + "%");
        // In flat-fee mode the rate buttons are hidden, and OK also writes the typed amount back
        // into settings as the flat fee.
        if (settings.getTrxUseAdminFeeFix().equals("1")) {
            ll_admin_fee_persen.setVisibility(View.GONE);
        }
        fee1.setOnClickListener(v -> applyAdminFeeNormal(harga1, v));
        fee2.setOnClickListener(v -> applyAdminFeeMedium(harga1, v));
        fee3.setOnClickListener(v -> applyAdminFeeHigh(harga1, v));
        builder.setView(view);
        builder.setNegativeButton(
                        android.R.string.cancel,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                KeyboardUtils.closeKeyboard(getApplicationContext());
                                dialog.dismiss();
                            }
                        })
                .setPositiveButton(
                        android.R.string.ok,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                String text = harga1.getText().toString();
                                text = formatter.cleanNumberString(text);
                                if (settings.getTrxUseAdminFeeFix().equals("1")) {
                                    settings.setTrxAdminFeeFix(text);
                                }
                                adminFee = NumberUtils.parseDoubleSafe(text);
                                tvAdminFee.setText(formatter.formatCurrency(Double.valueOf(adminFee)));
                                // Profit is redone from profitBeforeAdmin and the new fee without
                                // a full recalculation, under the same admin and setting checks as
                                // recalculateTotals.
                                if (AppPreferences.getInstance(getApplicationContext()).loadUser().getIsAdmin().equals("1") == true && settings.getTrxShowProfit().equals("1")) {
                                    double profitValue = profitBeforeAdmin - adminFee;
                                    trProfit.setVisibility(View.VISIBLE);

                                    tvProfit.setTextColor(
                                            ContextCompat.getColor(
                                                    getApplicationContext(), R.color.font_black_primary));
                                    String profitLabel = getString(R.string.profit);

                                    if (profitValue < 0.0) {
                                        profitValue = profitValue * -1.0;
                                        profitLabel = getString(R.string.rugi);
                                        tvProfit.setTextColor(
                                                ContextCompat.getColor(
                                                        getApplicationContext(), R.color.colorAccent));
                                    }
                                    String profitString = profitLabel + ": " + formatter.formatCurrency(profitValue);

                                    tvProfit.setText(profitString);
                                }
                                KeyboardUtils.closeKeyboard(getApplicationContext());
                                dialog.dismiss();
                            }
                        })
                .show();
        harga1.postDelayed(() -> showKeyboardDelayed(harga1), 100);
    }

    /**
     * Quantity and price dialog for a cart line. OK checks stock, stores quantity, price, the
     * chosen alternative and the line discount, and removes the line when the quantity is zero or
     * less.
     */
    public void showJumlahDialog(final Item item, final int indexToUpdate) {
        double previousJumlah = item.getJumlah();
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        LayoutInflater inflater = this.getLayoutInflater();

        View view = inflater.inflate(R.layout.dialog_input_jumlah, null);
        final EditText jumlah = (EditText) view.findViewById(R.id.etJumlah);
        final EditText harga = (EditText) view.findViewById(R.id.etPrice);
        final TextView title = (TextView) view.findViewById(R.id.tvTitle);
        final TextView etKeterangan = (TextView) view.findViewById(R.id.tvKeterangan);
        final TextInputLayout tilQty = (TextInputLayout) view.findViewById(R.id.tilPrice);
        final RecyclerView rvHargaLain = (RecyclerView) view.findViewById(R.id.rvHargaLain);
        String titleText = item.getNama();
        // Decimal items show up to three places; others drop the fraction, so 2.0 shows "2".
        String oldQty = item.getIs_decimal().contentEquals("1")
                ? NumberUtils.roundToString(Double.valueOf(previousJumlah), 3)
                : String.valueOf((int) previousJumlah);
        jumlah.setText(oldQty);
        String hj = "";
        hargaLainList.clear();

        try {
            // Alternative prices come from the item's harga_lain JSON; a parse error or null
            // leaves an empty list.
            hargaLainList =
                    (List<HargaLain>)
                            new Gson()
                                    .fromJson(
                                            item.getHarga_lain(), new TypeToken<List<HargaLain>>() {}.getType());
        } catch (Exception e) {

        }
        if (hargaLainList == null) hargaLainList = new ArrayList<>();
        harga.setEnabled(true);
        harga.setBackgroundColor(getColor(R.color.pure_white));
        harga.setTextColor(getColor(R.color.font_black_primary));

        // With alternatives present and the no-manual-price setting on, the price field is
        // read-only and greyed, so only the alternatives set the price.
        if (hargaLainList.size() > 0 && settings.getItemUseNoManualPrice().equals("1")) {
            harga.setEnabled(false);
            harga.setTextColor(getColor(R.color.font_black_secondary));
            harga.setBackgroundColor(getColor(R.color.grey_200));
        }
        tilQty.setVisibility(View.GONE);

        // The price field and the alternatives appear only when the item allows price changes.
        if (item.getIs_allow_change_price().contentEquals("1")) {
            CurrencyTextWatcher currencyTextWatcher = new CurrencyTextWatcher(getApplicationContext(), harga, 2);
            harga.addTextChangedListener(currencyTextWatcher);
            tilQty.setVisibility(View.VISIBLE);
            harga.setText(formatter.formatNumberString((item.getHarga())));
            rvHargaLain.setVisibility(View.GONE);
            if (hargaLainList.size() > 0) {
                rvHargaLain.setVisibility(View.VISIBLE);
                ExtraPriceAdapter.ExtraPriceListener listener =
                        new ExtraPriceAdapter.ExtraPriceListener() {
                            @Override
                            public void onItemClick(HargaLain hargaLain) {
                                // Other alternatives are cleared. Tapping the selected one returns
                                // to harga_ori and clears the note set from it; tapping another
                                // selects it and copies its price and, with the note setting on,
                                // its name into the line note.
                                for (int i = 0; i < hargaLainList.size(); i++) {
                                    HargaLain hargaLain1 = hargaLainList.get(i);
                                    if (hargaLain1.getNama().equals(hargaLain.getNama()) == false)
                                        hargaLain1.setSelected(false);
                                }
                                if (hargaLain.isSelected()) {
                                    harga.setText(formatter.formatNumberString((item.getHarga_ori())));
                                    for (int i = 0; i < hargaLainList.size(); i++) {
                                        HargaLain hargaLain1 = hargaLainList.get(i);
                                        hargaLain1.setSelected(false);
                                    }
                                    if (settings.getItemNoteOtherPrice().equals("1")) {
                                        item.setItem_note("");
                                    }
                                } else {
                                    hargaLain.setSelected(true);
                                    harga.setText(formatter.formatNumberString((hargaLain.getHarga())));
                                    if (settings.getItemNoteOtherPrice().equals("1")) {
                                        item.setItem_note(hargaLain.getNama());
                                    }
                                }
                                extraPriceAdapter.notifyDataSetChanged();
                            }
                        };
                extraPriceAdapter = new ExtraPriceAdapter(this, hargaLainList, listener);
                rvHargaLain.setLayoutManager(
                        new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
                rvHargaLain.setAdapter(extraPriceAdapter);
                // Preselects the alternative whose name matches harga_lain_cache from the last
                // save.
                for (int n = 0; n < hargaLainList.size(); n++) {
                    HargaLain dh = hargaLainList.get(n);
                    if (dh.getNama().equals(item.getHarga_lain_cache())) {
                        hargaLainList.get(n).setSelected(true);
                    } else hargaLainList.get(n).setSelected(false);
                }
                extraPriceAdapter.notifyDataSetChanged();
            }
        }
        if (item.getIs_varian().equals("1")) {
            // Variant lines show their unit name in the title and no alternatives.
            hj = " (" + new UnitDao(this).findById(item.getId_unit_varian()).getName() + ") ";
            rvHargaLain.setVisibility(View.GONE);
        }
        titleText += hj;
        title.setText(titleText);
        builder.setView(view);
        builder.setNegativeButton(
                        android.R.string.cancel,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                KeyboardUtils.closeKeyboard(getApplicationContext());
                                dialog.dismiss();
                            }
                        })
                .setPositiveButton(
                        android.R.string.ok,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // An empty quantity counts as 0, which removes the line further
                                // down.
                                if (jumlah.getText().toString().equals("")) jumlah.setText("0");
                                try {
                                    double newJumlah = NumberUtils.parseDoubleSafe(jumlah.getText().toString());
                                    // Stock is checked before the quantity is stored, so
                                    // item.getJumlah() still holds the old value in the
                                    // comparisons below.
                                    if (item.getIs_varian().equals("1")) {
                                        // Edit varian
                                        boolean isStockEnough = isVarianStockEnough(item, newJumlah);
                                        // When stock is short the quantity dialog closes and a
                                        // message is shown; nothing on the line changes.
                                        if (isStockEnough == false) {
                                            dialog.dismiss();
                                            String message = getResources().getString(R.string.stock_is_not_enough);
                                            new AlertDialog.Builder(VCrt.this)
                                                    .setMessage(message)
                                                    .setPositiveButton(android.R.string.ok,
                                                            (dialog1, i) -> dismissVarianDialog(dialog1, i)).show();
                                            return;
                                        } else if (newJumlah > item.getJumlah()) {
                                            // reduce stock varian
                                            updateVarianStock(item, newJumlah);
                                        } else if (newJumlah < item.getJumlah()) {
                                            // add stock varian
                                            double stokBerkurang = item.getJumlah() - newJumlah;
                                            // Only the difference goes back, so a drop from 5 to 3
                                            // returns 2 units.
                                            returnVarianStock(item, stokBerkurang);
                                        }
                                    } else {
                                        // Non-variant lines pass their new total quantity to
                                        // reserveStock, not the change.
                                        boolean isStockEnough = reserveStock(item, newJumlah);
                                        if (isStockEnough == false) {
                                            dialog.dismiss();
                                            String message = getResources().getString(R.string.stock_is_not_enough);
                                            new AlertDialog.Builder(VCrt.this)
                                                    .setMessage(message)
                                                    .setPositiveButton(android.R.string.ok,
                                                            (dialog1, i) -> dismissItemDialog(dialog1, i)).show();
                                            return;
                                        }
                                    }
                                    // The price is saved from the cleaned field text; variants
                                    // also update harga_varian, and alternatives are saved back
                                    // with the selected one's name in harga_lain_cache, empty when
                                    // none is selected.
                                    if (item.getIs_allow_change_price().equals("1")) {
                                        String s = formatter.cleanNumberString((harga.getText().toString()));
                                        item.setHarga(s);
                                        if (item.getIs_varian().equals("1")) {
                                            item.setHarga_varian(s);
                                        }
                                        if (hargaLainList.size() > 0) {
                                            item.setHarga_lain(new Gson().toJson(hargaLainList));
                                            item.setHarga_lain_cache("");
                                            for (int i = 0; i < hargaLainList.size(); i++) {
                                                if (hargaLainList.get(i).isSelected())
                                                    item.setHarga_lain_cache(hargaLainList.get(i).getNama());
                                            }
                                        }
                                    }

                                    // Decimal quantities are rounded to three places; others are
                                    // truncated, so 2.7 becomes 2.
                                    if (item.getIs_decimal().equals("1")) {
                                        double n = NumberUtils.parseDoubleSafe(jumlah.getText().toString());
                                        String textRound = NumberUtils.roundToString(n, 3);
                                        item.setJumlah(Double.parseDouble(textRound));
                                    } else {
                                        String strRound = String.valueOf((int) newJumlah);
                                        item.setJumlah(NumberUtils.parseDoubleSafe(strRound));
                                    }

                                    // A price that no longer equals harga_ori drops the is_use_num
                                    // flag and its stored saving.
                                    if (item.getIs_use_num().equals("1") && NumberUtils.parseDoubleSafe(item.getHarga()) != NumberUtils.parseDoubleSafe(item.getHarga_ori())) {
                                        item.setIs_use_num("");
                                        item.setDiskon_num("");
                                    }
                                    // The line discount follows the new quantity: "%" uses price
                                    // times quantity times percent, so 10000 × 3 at 10 gives 3000;
                                    // "@" uses quantity times the per-unit amount, so 3 × 500
                                    // gives 1500. Other types keep the stored diskon.
                                    if (item.getJenis_diskon().equals("%")) {
                                        double nominal_diskon = ((NumberUtils.parseDoubleSafe(item.getHarga())) * item.getJumlah()) * (NumberUtils.parseDoubleSafe(item.getDiskon_persen()) / 100);
                                        item.setDiskon(String.valueOf(nominal_diskon));
                                    } else if (item.getJenis_diskon().equals("@")) {
                                        double nominal_diskon = item.getJumlah() * NumberUtils.parseDoubleSafe(item.getDiskon_per_item());
                                        item.setDiskon(String.valueOf(nominal_diskon));
                                    }

                                    // Removed by the index the row was tapped with.
                                    if (newJumlah <= 0) {
                                        cartItems.remove(indexToUpdate);
                                    }
                                    cartAdapter.notifyDataSetChanged();
                                    recalculateTotals(cartItems);
                                } catch (Exception e) {
                                }
                                // Exceptions above land in the empty catch, and the dialog closes
                                // either way.
                                KeyboardUtils.closeKeyboard(getApplicationContext());
                                dialog.dismiss();
                            }

                            private void dismissVarianDialog(DialogInterface dialog2, int which2) {
                                dialog2.dismiss();
                            }

                            private void dismissItemDialog(DialogInterface dialog1, int which1) {
                                dialog1.dismiss();
                            }
                        })
                .show();
        // The keyboard opens on the price field when the price can change, otherwise on the
        // quantity.
        if (item.getIs_allow_change_price().equals("1"))
            harga.postDelayed(() -> showKeyboardOnPrice(harga), 100);
        else jumlah.postDelayed(() -> showKeyboardOnQty(jumlah), 100);
    }

    /**
     * Line note dialog: OK writes the note on the item itself, which is the same object held in
     * cartItems, then refreshes the rows.
     */
    public void showItemNoteDialog(Item item, int flag) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        LayoutInflater inflater = this.getLayoutInflater();

        View view = inflater.inflate(R.layout.dialog_keterangan, null);
        TextView title = (TextView) view.findViewById(R.id.tvTitle);
        final EditText etKeterangan = (EditText) view.findViewById(R.id.etKeterangan);
        TextInputLayout tilQty = (TextInputLayout) view.findViewById(R.id.tilKeterangan);
        tilQty.setHint(getResources().getString(R.string.catatan));
        etKeterangan.setText(item.getItem_note());
        title.setText(item.getNama());
        builder.setView(view);
        builder.setNegativeButton(
                        android.R.string.cancel,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                KeyboardUtils.closeKeyboard(getApplicationContext());
                                dialog.dismiss();
                            }
                        })
                .setPositiveButton(
                        android.R.string.ok,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                item.setItem_note(etKeterangan.getText().toString());
                                cartAdapter.notifyDataSetChanged();
                                KeyboardUtils.closeKeyboard(getApplicationContext());
                                dialog.dismiss();
                            }
                        })
                .show();
        etKeterangan.postDelayed(() -> showKeyboardOnNote(etKeterangan), 100);
    }

    /**
     * Free-name dialog: OK switches to the no-customer entry (id "1") and shows the typed name,
     * which openPayment sends as "pelanggan_bebas".
     */
    public void showFreeNameDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        final LayoutInflater inflater = this.getLayoutInflater();

        View view = inflater.inflate(R.layout.dialog_keterangan, null);
        final TextView title = (TextView) view.findViewById(R.id.tvTitle);
        final EditText etKeterangan = (EditText) view.findViewById(R.id.etKeterangan);
        TextInputLayout tilQty = (TextInputLayout) view.findViewById(R.id.tilKeterangan);
        tilQty.setHint(getResources().getString(R.string.free_name));
        etKeterangan.setText(pelangganBebasName);
        title.setText(getString(R.string.no_customer));
        builder.setView(view);
        builder.setNegativeButton(
                        android.R.string.cancel,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                KeyboardUtils.closeKeyboard(getApplicationContext());
                                dialog.dismiss();
                            }
                        })
                .setPositiveButton(
                        android.R.string.ok,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                pelanggan = new CustomerDao(VCrt.this).findById("1");
                                tvPelanggan.setTextColor(
                                        ContextCompat.getColor(getApplicationContext(), R.color.colorAccent));
                                tvPelanggan.setText(etKeterangan.getText().toString());
                                pelangganBebasName = etKeterangan.getText().toString();
                                KeyboardUtils.closeKeyboard(getApplicationContext());
                                dialog.dismiss();
                            }
                        })
                .show();
        etKeterangan.postDelayed(() -> showKeyboardOnName(etKeterangan), 100);
    }

    /**
     * Profit after discounts and before the admin fee, from the last recalculateTotals pass.
     */
    double profitBeforeAdmin = 0;

    // ---- Hardware keyboard shortcuts: Ctrl + key ----
    @Override
    public boolean dispatchKeyEvent(KeyEvent e) {
        // A Ctrl press sets keyHeld; the first key-up after it clears the flag and, for G, Z, D or
        // T, runs pay, back, global discount or receipt note and consumes the event. Releasing
        // Ctrl on its own also clears the flag.
        try {
            if (e.getAction() == KeyEvent.ACTION_UP) {
                if (keyHeld) {
                    // Ctrl was pressed before this key
                    keyHeld = false;
                    if (e.getKeyCode() == KeyEvent.KEYCODE_G) {
                        // The shortcuts reuse the buttons' click handlers through callOnClick, so
                        // they behave like a tap.
                        btnBayar.callOnClick();
                        return true;
                    } else if (e.getKeyCode() == KeyEvent.KEYCODE_Z) {
                        this.onBackPressed();
                        return true;
                    } else if (e.getKeyCode() == KeyEvent.KEYCODE_D) {
                        tvDiskonGlobal.callOnClick();
                        return true;
                    } else if (e.getKeyCode() == KeyEvent.KEYCODE_T) {
                        tvNoteStruk.callOnClick();
                        return true;
                    }
                    return super.dispatchKeyEvent(e);
                } else {
                    return super.dispatchKeyEvent(e);
                }
            }
            if (e.getAction() == KeyEvent.ACTION_DOWN
                    && (e.getKeyCode() == KeyEvent.KEYCODE_CTRL_LEFT
                    || e.getKeyCode() == KeyEvent.KEYCODE_CTRL_RIGHT)) {
                keyHeld = true;
            }
        } catch (Exception e2) {
        }
        // Exceptions caught above fall through to the default dispatch here.
        return super.dispatchKeyEvent(e);
    }

    /**
     * Grid adapter for the table picker, backed directly by the given list; item ids are
     * positions.
     */
    public static class TableAdapter extends ArrayAdapter<String> {
        Context context;

        ArrayList<String> tables;

        TableAdapter(Context context, ArrayList<String> tables) {
            super(context, R.layout.item_dialog, tables);
            this.context = context;
            this.tables = tables;
        }

        @Override
        public String getItem(int position) {
            return tables.get(position);
        }

        @Override
        public int getCount() {
            return tables.size();
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TableViewHolder vh;
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.item_grid_dialog, parent, false);
                vh = new TableViewHolder();
                vh.label = (TextView) convertView.findViewById(R.id.tvText1);
                convertView.setTag(vh);
            } else {
                vh = (TableViewHolder) convertView.getTag();
            }
            // A position outside the list shows an empty label.
            String table = "";
            try {
                table = tables.get(position);
            } catch (Exception e) {
            }
            vh.label.setText(table);
            return convertView;
        }

        public static class TableViewHolder {
            TextView label;
        }
    }
}
