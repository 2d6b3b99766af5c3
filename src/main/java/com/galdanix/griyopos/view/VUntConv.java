/*
 * Screen for defining conversions between two measurement units: the user picks a source and a
 * target unit from dialogs listing the active units, enters an amount and saves, while a list
 * below shows the stored conversions. Picking fills fromUnit and toUnit through onUnitPicked.
 * onSaveClick writes a record looked up by the source unit id, inserting or updating it through
 * UnitConversionDao. reloadConversions then refills the shared conversions list that the
 * RecyclerView adapter reads, and notifyDataSetChanged must follow it. Tapping a row loads its
 * units and amount back into the form, and deleting a row asks for confirmation first.
 */
package com.galdanix.griyopos.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textfield.TextInputEditText;
import com.galdanix.griyopos.R;
import com.galdanix.griyopos.model.MeasurementUnit;
import com.galdanix.griyopos.model.UnitConversion;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import app.adapter.UnitConversionAdapter;

import app.dao.UnitConversionDao;
import app.dao.UnitDao;

import app.util.NumberUtils;

public class VUntConv extends AppCompatActivity {

    TextView unitFromView;
    TextView unitToView;
    TextInputEditText numberInput;
    UnitConversionDao conversionRepo;

    /**
     * Ids of the chosen source and target units. Both stay null until a unit is picked or a row is
     * selected, and onSaveClick does nothing while either is null.
     */
    String fromUnit, toUnit;

    Button saveButton;
    RecyclerView listView;

    UnitConversionAdapter conversionAdapter;

    /**
     * The same list instance is handed to the adapter, so reloadConversions changes it in place
     * with clear and addAll. Assigning a new list here would leave the adapter showing the old
     * rows.
     */
    private List<UnitConversion> conversions = new ArrayList<>();

    /**
     * Looks up the picked unit by its dialog index. A field of "from" stores its id in fromUnit,
     * and any other value stores it in toUnit. The unit's name is then shown in the matching
     * label. Any exception is swallowed, so the dialog is dismissed in every case.
     */
    private void onUnitPicked(ArrayAdapter arrayAdapter, String field, DialogInterface di, int i) {
        try {
            MeasurementUnit object = (MeasurementUnit) arrayAdapter.getItem(i);
            Objects.requireNonNull(object);
            String unitId = object.getUnitId();
            object = (MeasurementUnit) arrayAdapter.getItem(i);
            Objects.requireNonNull(object);
            String unitName = object.getName();
            // A null name skips the whole update, so the id is not stored either and the previous
            // choice stays.
            if (unitName != null) {
                TextView targetView;
                if (field.equals("from")) {
                    fromUnit = unitId;
                    targetView = unitFromView;
                } else {
                    toUnit = unitId;
                    targetView = unitToView;
                }
                targetView.setText(unitName);
            }
        } catch (Exception ignored) {
        }
        di.dismiss();
    }

    /**
     * Dialog list adapter that shows each unit's name in an item_dialog row. It reuses
     * VNvg.QuickAddAdapter.ViewHolder, kept in the row view's tag.
     */
    public static class ConvUnitAdapter extends ArrayAdapter<MeasurementUnit> {
        private final Context context;
        private final ArrayList<MeasurementUnit> units;

        ConvUnitAdapter(@NonNull Context context, ArrayList<MeasurementUnit> units) {
            super(context, R.layout.item_dialog, units);
            this.context = context;
            this.units = units;
        }

        @NonNull
        @Override
        public View getView(int position, View convertView, @NonNull ViewGroup parent) {
            try {
                VNvg.QuickAddAdapter.ViewHolder holder;
                // A null convertView means a fresh row that needs inflating and a holder. A
                // recycled row already carries its holder in the tag.
                if (convertView == null) {
                    convertView = LayoutInflater.from(context)
                            .inflate(R.layout.item_dialog, parent, false);
                    holder = new VNvg.QuickAddAdapter.ViewHolder();
                    holder.textView = convertView.findViewById(R.id.tvText1);
                    convertView.setTag(holder);
                } else {
                    holder = (VNvg.QuickAddAdapter.ViewHolder) convertView.getTag();
                }

                String text = "";
                // A failed lookup leaves the row text empty instead of breaking the list.
                try {
                    text = units.get(position).getName();
                } catch (Exception ignored) {}
                holder.textView.setText(text);

            } catch(Exception ignored) {}
            return convertView;
        }
    }

    /**
     * target is passed unchanged to onUnitPicked, which decides whether the "from" or the "to"
     * selection is filled.
     */
    private void showUnitPicker(String target) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.unit);
        builder.setIcon(R.drawable.weight_black);

        builder.setNegativeButton(android.R.string.cancel, (DialogInterface di, int i) -> dismissDialog(di, i));

        // Active units are queried each time the dialog opens, so units added elsewhere show up
        // without restarting the screen.
        List<MeasurementUnit> unitList = new UnitDao(this).listActive();
        ArrayList<MeasurementUnit> unitArrayList = new ArrayList<>(unitList);

        ArrayAdapter<MeasurementUnit> adapter = new ConvUnitAdapter(this, unitArrayList);
        builder.setAdapter(adapter, (di, i) -> onUnitPicked(adapter, target, di, i));

        // With no active units the dialog shows the no_unit message, and only the cancel button is
        // left to close it.
        if (unitArrayList.size() == 0) {
            builder.setMessage("\n" + getString(R.string.no_unit));
        }

        builder.show();
    }

    private static void dismissDialog(DialogInterface di, int i) {
        di.dismiss();
    }

    @SuppressLint("NotifyDataSetChanged")
    private void reloadConversions() {
        conversions.clear();
        conversions.addAll(new UnitConversionDao(this).findAllWithUnits());
        listView.setVisibility(conversions.size() > 0 ? View.VISIBLE : View.GONE);
    }

    @SuppressLint("NotifyDataSetChanged")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.unit_conversion);

        unitFromView = findViewById(R.id.tvUnitFrom);
        unitToView = findViewById(R.id.tvUnitTo);
        numberInput = findViewById(R.id.etNum);
        saveButton = findViewById(R.id.btnSave);
        listView = findViewById(R.id.rvListItem);

        setTitle(getString(R.string.unit_conversion));

        conversionRepo = new UnitConversionDao(getApplicationContext());

        // Runs before the adapter is built, so the adapter starts with the stored rows already in
        // the list.
        reloadConversions();

        // recycler view
        conversionAdapter = new UnitConversionAdapter(
                this,
                conversions,
                new UnitConversionAdapter.UnitActionListener() {
                    // Deletes by the source unit id, the same key onSaveClick uses to look up an
                    // existing record.
                    private void deleteConversion(UnitConversion c, DialogInterface di, int i) {
                        conversionRepo.deleteById(c.getIdUnit());
                        di.dismiss();
                        reloadConversions();
                        conversionAdapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onDelete(UnitConversion c) {
                        String message = getResources().getString(R.string.are_you_sure_delete);
                        new AlertDialog.Builder(VUntConv.this)
                                .setMessage(message)
                                .setNegativeButton(android.R.string.no, (di, i) -> dismissDialog(di, i))
                                .setPositiveButton(android.R.string.yes, (di, i) -> deleteConversion(c, di, i))
                                .show();
                    }

                    @Override
                    public void onSelect(UnitConversion c) {
                        UnitDao unitDao = new UnitDao(getApplicationContext());
                        MeasurementUnit fromUnitObj = unitDao.findById(c.getIdUnit());
                        MeasurementUnit toUnitObj = unitDao.findById(c.getIdUnitConversion());
                        fromUnit = fromUnitObj.getUnitId();
                        toUnit = toUnitObj.getUnitId();
                        unitFromView.setText(fromUnitObj.getName());
                        unitToView.setText(toUnitObj.getName());
                        numberInput.setText(NumberUtils.parseAmount(c.getAmount()));
                    }
            }
        );

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        listView.setLayoutManager(layoutManager);
        listView.setAdapter(conversionAdapter);
        // Orientation 1 is DividerItemDecoration.VERTICAL, matching the vertical
        // LinearLayoutManager.
        listView.addItemDecoration(
                new DividerItemDecoration(this, 1)
        );

        unitFromView.setOnClickListener(this::onFromClick);
        unitToView.setOnClickListener(this::onToClick);
        saveButton.setOnClickListener(this::onSaveClick);
    }

    private void onFromClick(View view) {
        showUnitPicker("from");
    }

    private void onToClick(View view) {
        showUnitPicker("to");
    }

    /**
     * An empty amount is saved as "1". Because the lookup is by source unit, each source unit has
     * one record. For example, after saving kg to g with 1000, saving kg to lb with 2.2 updates
     * that record.
     */
    private void onSaveClick(View view) {
        if (fromUnit == null || toUnit == null) {
            return;
        }
        UnitConversion unitConv = new UnitConversion();
        unitConv.setIdUnit(fromUnit);
        unitConv.setIdUnitConversion(toUnit);
        String num =numberInput.getText().toString();
        unitConv.setAmount(NumberUtils.isEmpty(num) ? "1" : num);

        UnitConversion uc = conversionRepo.findById(fromUnit);
        // This relies on findById returning an object whose id is empty when nothing matches,
        // since getIdUnit is called on it directly.
        if (NumberUtils.isEmpty(uc.getIdUnit())) {
            conversionRepo.insert(unitConv);
        } else {
            conversionRepo.update(unitConv);
        }
        reloadConversions();
        conversionAdapter.notifyDataSetChanged();
    }

    @SuppressLint("RestrictedApi")
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Shows the up arrow that onOptionsItemSelected handles as android.R.id.home.
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        return true;
    }

    @SuppressLint("NonConstantResourceId")
    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        int i = item.getItemId();
        if (i == android.R.id.home) {
            onBackPressed();
        } else if (i == R.id.action_delete) {
            confirmDelete();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Deletes nothing on this screen. Confirming only returns RESULT_OK to the caller and closes
     * the activity.
     */
    private void confirmDelete() {
        String message = getResources().getString(R.string.are_you_sure_delete);
        new AlertDialog.Builder(VUntConv.this)
                .setMessage(message)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        setResult(RESULT_OK);
                        finish();
                    }
                }).show();
    }
}
