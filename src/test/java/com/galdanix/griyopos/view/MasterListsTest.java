/*
 * Opens each master list fragment inside the shell's home activity and checks its rows and add
 * button, and that a row tap starts the right editor with the right extras. The editor's work is
 * done directly through the DAOs. ShellHost.finish then delivers the editor's result to home, and
 * the row count shows whether the list reloaded. Each fragment gets its flag field set before it
 * is shown. The catalogue and supplier tests also cover a delete confirmation and the search box.
 */
package com.galdanix.griyopos.view;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.galdanix.griyopos.R;
import com.galdanix.griyopos.model.Catalog;
import com.galdanix.griyopos.model.ItemGroup;
import com.galdanix.griyopos.model.MeasurementUnit;
import com.galdanix.griyopos.model.Supplier;
import com.galdanix.griyopos.model.Template;

import app.dao.CatalogDao;
import app.dao.GroupItemDao;
import app.dao.SupplierDao;
import app.dao.TransactionTemplateTable;
import app.dao.UnitDao;
import app.util.FreshDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/**
 * The master lists as the master menu opens them: J12 quick-add templates, J35 product groups,
 * J36 units (and J37's conversion entry), J38 catalogues and J45 suppliers, each with the editor it
 * starts and the reload on the editor's result.
 */
@RunWith(RobolectricTestRunner.class)
public class MasterListsTest {

    private Context context;
    private VNvg home;

    @Before
    public void setUp() {
        context = FreshDatabase.context();
        // Counts are read from the list at the start of a test rather than assumed to be zero,
        // since the fresh database may already hold rows.
        home = ShellHost.home();
    }

    private static RecyclerView list(androidx.fragment.app.Fragment fragment) {
        // Every list fragment here uses the same RecyclerView id, so this one helper serves them
        // all.
        return fragment.requireView().findViewById(R.id.rvListItem);
    }

    @Test
    public void aTemplateRowOpensItsEditor() {
        Template template = new Template();
        template.setName("Paket Sarapan");
        template.setContent("[[]]");
        new TransactionTemplateTable(context).insert(template);
        TemplateListFragment templates = new TemplateListFragment();
        // The flag field is set before show(), so it is already in place when the fragment builds
        // its list.
        templates.filterActive = true;
        ShellHost.show(home, templates, "ID_LIST_QUICK_ADD");

        RecyclerView rows = list(templates);
        assertEquals(1, rows.getAdapter().getItemCount());
        View row = ShellHost.row(rows, 0);
        assertEquals("Paket Sarapan", ((TextView) row.findViewById(R.id.tvNama)).getText().toString());
        // A tap on the row's data container, not on the row itself, starts the editor in update
        // mode.
        row.findViewById(R.id.clDataContainer).performClick();

        Intent editor = ShellHost.started(home, VDtlTmplt.class);
        assertEquals("UPDATE", editor.getStringExtra("operasi"));
        // The id_obj extra must be the stored template's id.
        assertEquals(new TransactionTemplateTable(context).getAll().get(0).getId(), editor.getStringExtra("id_obj"));
    }

    @Test
    public void aTemplateThatCannotBeReadKeepsItsContentWhenTheListOpens() {
        Template template = new Template();
        template.setName("Paket Lama");
        // As the test's name says, the list cannot read this content; opening the list must leave
        // the stored text exactly as it was.
        template.setContent("[[{\"b\":\"1\"},\"Gula\"]]");
        new TransactionTemplateTable(context).insert(template);
        TemplateListFragment templates = new TemplateListFragment();
        templates.filterActive = true;
        ShellHost.show(home, templates, "ID_LIST_QUICK_ADD");

        assertEquals("[[{\"b\":\"1\"},\"Gula\"]]", new TransactionTemplateTable(context).getAll().get(0).getContent());
    }

    @Test
    public void aGroupAddedInItsEditorShowsInTheListAndOpensAgain() {
        GroupItemFragment groups = new GroupItemFragment();
        groups.filterEnabled = true;
        ShellHost.show(home, groups, "ID_GROUP_ITEM");
        RecyclerView rows = list(groups);
        // Before anything is added, the list must show as many rows as the DAO reports active
        // groups.
        int before = new GroupItemDao(context).listActive().size();
        assertEquals(before, rows.getAdapter().getItemCount());

        groups.requireView().findViewById(R.id.fabAdd).performClick();
        Intent editor = ShellHost.started(home, VAdGrpItm.class);
        assertEquals("CREATE", editor.getStringExtra("operasi"));
        ItemGroup drinks = new ItemGroup();
        drinks.setName("Minuman");
        // The editor activity is not driven here. The group is added through the DAO, and
        // finishing the editor with RESULT_OK is what makes the list reload.
        new GroupItemDao(context).addGroup(drinks);
        ShellHost.finish(home, editor, Activity.RESULT_OK);

        // One more row than before proves that the list reloaded on the editor's result.
        assertEquals(before + 1, rows.getAdapter().getItemCount());
        String id = new GroupItemDao(context).findLast().getId();
        // The new group's position is not fixed, so all before+1 rows are scanned and the one
        // named Minuman is tapped. findLast supplies the id that the update editor must carry.
        for (int i = 0; i <= before; i++) {
            View row = ShellHost.row(rows, i);
            if (((TextView) row.findViewById(R.id.tvNamaItem)).getText().toString().equals("Minuman")) {
                row.findViewById(R.id.llDataContainer).performClick();
            }
        }
        editor = ShellHost.started(home, VAdGrpItm.class);
        assertEquals("UPDATE", editor.getStringExtra("operasi"));
        assertEquals(id, editor.getStringExtra("id_obj"));
    }

    private UnitListFragment showUnits() {
        UnitListFragment units = new UnitListFragment();
        units.filterActive = true;
        return ShellHost.show(home, units, "ID_UNIT");
    }

    @Test
    public void aUnitSavedInItsEditorShowsInTheList() {
        UnitListFragment units = showUnits();
        RecyclerView rows = list(units);
        int before = rows.getAdapter().getItemCount();

        units.requireView().findViewById(R.id.fabAdd).performClick();
        Intent editor = ShellHost.started(home, VAdUnt.class);
        assertEquals("CREATE", editor.getStringExtra("operasi"));
        MeasurementUnit box = new MeasurementUnit();
        box.setName("Kardus");
        box.setAbbreviation("krd");
        box.setIsDecimal("0");
        // A whole-number unit (decimal flag "0") is added through the DAO while the editor is
        // open.
        new UnitDao(context).addUnit(box);
        ShellHost.finish(home, editor, Activity.RESULT_OK);

        assertEquals(before + 1, rows.getAdapter().getItemCount());
        // Row 0 must be the first unit of listActive(), so the list order and the DAO order have
        // to agree.
        ShellHost.row(rows, 0).findViewById(R.id.clDataContainer).performClick();
        editor = ShellHost.started(home, VAdUnt.class);
        assertEquals("UPDATE", editor.getStringExtra("operasi"));
        assertEquals(new UnitDao(context).listActive().get(0).getUnitId(), editor.getStringExtra("id_obj"));
    }

    @Test
    public void aCancelledUnitEditorLeavesTheListAndConversionsStayPremium() {
        UnitListFragment units = showUnits();
        RecyclerView rows = list(units);
        int before = rows.getAdapter().getItemCount();
        units.requireView().findViewById(R.id.fabAdd).performClick();
        Intent editor = ShellHost.started(home, VAdUnt.class);
        // A cancelled editor must leave the row count unchanged.
        ShellHost.finish(home, editor, Activity.RESULT_CANCELED);
        assertEquals(before, rows.getAdapter().getItemCount());

        // On this install the conversion action answers with the premium toast.
        units.onOptionsItemSelected(new RoboMenuItem(R.id.action_swap));
        assertEquals(context.getString(R.string.feature_premium), ShadowToast.getTextOfLatestToast());
    }

    private CatalogListFragment showCatalogs(String... names) {
        for (String name : names) {
            Catalog catalog = new Catalog();
            catalog.setNama(name);
            // An empty content string is enough for a catalogue to be listed.
            catalog.setIsi("");
            new CatalogDao(context).insertCatalog(catalog);
        }
        CatalogListFragment catalogs = new CatalogListFragment();
        catalogs.dirty = true;
        return ShellHost.show(home, catalogs, "ID_CATALOG");
    }

    @Test
    public void aCatalogueIsOpenedFromItsRowAndDeletedAfterConfirming() {
        CatalogListFragment catalogs = showCatalogs("Menu Kopi", "Menu Teh");
        RecyclerView rows = list(catalogs);
        assertEquals(2, rows.getAdapter().getItemCount());

        catalogs.requireView().findViewById(R.id.fabAdd).performClick();
        // The add button starts the editor in create mode; a tap on row 0 then starts it again in
        // update mode.
        assertEquals("CREATE", ShellHost.started(home, VAdCtlg.class).getStringExtra("operasi"));
        ShellHost.row(rows, 0).findViewById(R.id.clDataContainer).performClick();
        Intent editor = ShellHost.started(home, VAdCtlg.class);
        assertEquals("UPDATE", editor.getStringExtra("operasi"));
        // Row 0 must carry the id of the first result of an empty catalogue search.
        String firstId = new CatalogDao(context).searchCatalogs("", 10, 0).get(0).getId_catalog();
        assertEquals(firstId, editor.getStringExtra("id_catalog"));

        // Delete asks for confirmation first. After the positive answer and a looper idle, the
        // first catalogue is gone from both the list and the table, and only the second remains.
        ShellHost.row(rows, 0).findViewById(R.id.btnDelete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();

        assertEquals(1, rows.getAdapter().getItemCount());
        assertEquals("Menu Teh", new CatalogDao(context).searchCatalogs("", 10, 0).get(0).getNama());
    }

    @Test
    public void answeringNoKeepsTheCatalogue() {
        CatalogListFragment catalogs = showCatalogs("Menu Kopi");
        RecyclerView rows = list(catalogs);
        ShellHost.row(rows, 0).findViewById(R.id.btnDelete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();

        // A negative answer leaves one catalogue in both the list and the table.
        assertEquals(1, rows.getAdapter().getItemCount());
        assertEquals(1, new CatalogDao(context).searchCatalogs("", 10, 0).size());
    }

    private SupplierListFragment showSuppliers() {
        Supplier farm = new Supplier();
        farm.setName("CV Tani Makmur");
        new SupplierDao(context).insertSupplier(farm);
        SupplierListFragment suppliers = new SupplierListFragment();
        suppliers.adShown = true;
        return ShellHost.show(home, suppliers, "ID_SUPPLIER");
    }

    private static void search(SupplierListFragment suppliers, String keyword) {
        // The filter action is chosen before the search field is used.
        suppliers.onOptionsItemSelected(new RoboMenuItem(R.id.action_filter));
        EditText field = suppliers.requireView().findViewById(R.id.etSearch);
        // The field takes focus before its text is set, the way a user would type into it.
        field.requestFocus();
        field.setText(keyword);
    }

    @Test
    public void aSupplierFoundBySearchOpensInItsEditor() {
        SupplierListFragment suppliers = showSuppliers();
        RecyclerView rows = list(suppliers);
        int all = new SupplierDao(context).findAll().size();
        assertEquals(all, rows.getAdapter().getItemCount());
        // The count line is the supplier label, a colon, a space and the number of suppliers; with
        // three suppliers it ends in ": 3".
        assertEquals(context.getString(R.string.supplier) + ": " + all,
                ((TextView) suppliers.requireView().findViewById(R.id.tvJumlah)).getText().toString());

        // The lower-case term still finds the supplier whose name contains "Tani", so the search
        // ignores case.
        search(suppliers, "tani");
        assertEquals(1, rows.getAdapter().getItemCount());
        View row = ShellHost.row(rows, 0);
        assertEquals("CV Tani Makmur", ((TextView) row.findViewById(R.id.tvNama)).getText().toString());
        row.findViewById(R.id.clDataContainer).performClick();

        Intent editor = ShellHost.started(home, VAdSplr.class);
        assertEquals("UPDATE", editor.getStringExtra("operasi"));
        // The editor receives the supplier's id as id_pemasok, and findLatest returns the supplier
        // inserted in showSuppliers().
        assertEquals(new SupplierDao(context).findLatest().getIdSupplier(), editor.getStringExtra("id_pemasok"));
    }

    @Test
    public void aSearchWithoutMatchShowsTheEmptyNote() {
        SupplierListFragment suppliers = showSuppliers();
        search(suppliers, "tidak ada");

        // With no match, the list is hidden and the empty note is shown in its place.
        assertEquals(0, list(suppliers).getAdapter().getItemCount());
        assertEquals(View.VISIBLE, suppliers.requireView().findViewById(R.id.llNoItemContainer).getVisibility());
        assertEquals(View.GONE, list(suppliers).getVisibility());
    }
}
