/*
 * Checks that each secondary list in the shell opens its editor correctly. The add button must
 * start the editor in CREATE mode, and tapping a row must start it in UPDATE mode with that row's
 * id. Each test seeds one row through its DAO, shows the list inside the VNvg shell, and passes
 * the list to opensEditor, which reads the started intent back through ShellHost. Two tests cover
 * a refused opening instead: no fragment is shown and a toast explains why.
 */
package com.galdanix.griyopos.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.galdanix.griyopos.R;
import com.galdanix.griyopos.model.ExpenseItem;
import com.galdanix.griyopos.model.Material;
import com.galdanix.griyopos.model.Pelanggan;
import com.galdanix.griyopos.model.PaymentType;
import com.galdanix.griyopos.model.Poin;
import com.galdanix.griyopos.model.Technician;

import app.dao.CustomerDao;
import app.dao.ExpenseItemTable;
import app.dao.MaterialDao;
import app.dao.PaymentTypeDao;
import app.dao.PointDao;
import app.dao.TechnicianDao;
import app.util.FreshDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/**
 * The other lists of the shell, each opening its editor for a new row and for a tapped row: J33
 * materials, J39 customers, J42 loyalty rewards, J49 expense items, J51 payment types, J52
 * technicians; and J46 purchases behind the premium gate.
 */
@RunWith(RobolectricTestRunner.class)
public class OtherListsTest {

    private Context context;
    /**
     * The shell activity from ShellHost.home(). Every list here is hosted in it, and every editor
     * launch is read back from it.
     */
    private VNvg home;

    @Before
    public void setUp() {
        // Runs paused AsyncTask work inline on the calling thread. A list's background load
        // therefore finishes before the main looper is idled.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        context = FreshDatabase.context();
        home = ShellHost.home();
    }

    private Fragment shown(String tag) {
        // Idling first lets pending fragment transactions commit. Without it, findFragmentByTag
        // can return null for a list that was opened.
        ShadowLooper.idleMainLooper();
        return home.getSupportFragmentManager().findFragmentByTag(tag);
    }

    private static RecyclerView list(Fragment fragment) {
        return fragment.requireView().findViewById(R.id.rvListItem);
    }

    /** The add button starts the editor empty, a tapped row starts it on that row's id. */
    private void opensEditor(Fragment fragment, int nameId, String name, Class<?> editor, String idExtra, String id) {
        fragment.requireView().findViewById(R.id.fabAdd).performClick();
        assertEquals("CREATE", ShellHost.started(home, editor).getStringExtra("operasi"));
        // The row is located by the text in the nameId view, so name must match exactly what the
        // adapter renders for that row.
        ShellHost.rowNamed(list(fragment), nameId, name).findViewById(R.id.clDataContainer).performClick();
        Intent started = ShellHost.started(home, editor);
        assertEquals("UPDATE", started.getStringExtra("operasi"));
        // The id extra's name varies by editor (id_obj, id_pelanggan, id_poin, id_teknisi), so
        // each test passes the one its editor reads.
        assertEquals(id, started.getStringExtra(idExtra));
    }

    @Test
    public void theMaterialListOpensTheMaterialEditor() {
        Material flour = new Material();
        flour.setName("Tepung");
        MaterialDao materials = new MaterialDao(context);
        materials.insertMaterial(flour);
        home.onOpenMaterial();

        // The expected id is read back from the DAO after the insert, not assumed, because the
        // database assigns it.
        opensEditor(shown("ID_MATERIAL"), R.id.tvNama, "Tepung", VAdMtrl.class, "id_obj", materials.findLast().getMaterialId());
    }

    @Test
    public void aCashierWithoutMaterialRightsIsTurnedAway() {
        // A cashier without material rights makes onOpenMaterial show a toast and attach no
        // fragment.
        SellingFixture.logInCashier(context);
        home.onOpenMaterial();

        assertNull(shown("ID_MATERIAL"));
        assertEquals(context.getString(R.string.no_access_feature), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theCustomerListOpensTheCustomerEditor() {
        Pelanggan customer = new Pelanggan();
        customer.setNama("Bu Sri");
        CustomerDao customers = new CustomerDao(context);
        customers.insertCustomer(customer);
        home.onOpenCustomer();
        Fragment list = shown("ID_PELANGGAN");

        // The adapter must hold as many rows as count2() reports, so the list shows every stored
        // customer.
        assertEquals(customers.count2(), list(list).getAdapter().getItemCount());
        opensEditor(list, R.id.tvNamaPelanggan, "Bu Sri", VAdPlgn.class, "id_pelanggan", customers.maxId());
    }

    @Test
    public void theRewardListOpensTheRewardEditor() {
        Poin reward = new Poin();
        reward.setNama("Gratis Kopi");
        reward.setPoin("10");
        PointDao rewards = new PointDao(context);
        rewards.insertPoint(reward);
        PoinListFragment list = new PoinListFragment();
        // Set before ShellHost.show, so the flag is already in place when the fragment builds its
        // view.
        list.pendingReload = true;
        ShellHost.show(home, list, "ID_POIN");

        // The row joins the name, a newline, the lowercased poin label and the points. The lookup
        // therefore rebuilds that text rather than matching the bare name.
        String shownAs = "Gratis Kopi\n" + context.getString(R.string.poin).toLowerCase() + ": 10";
        opensEditor(list, R.id.tvNama, shownAs, VAdPoin.class, "id_poin", rewards.listAll().get(0).getId_poin());
    }

    @Test
    public void theExpenseItemListOpensTheExpenseItemEditor() {
        ExpenseItem power = new ExpenseItem();
        power.setName("Listrik");
        ExpenseItemTable items = new ExpenseItemTable(context);
        items.insert(power);
        ExpenseFragment2 list = new ExpenseFragment2();
        list.filterEnabled = true;
        ShellHost.show(home, list, "ID_BIAYA_ITEM");

        opensEditor(list, R.id.tvNamaItem, "Listrik", VAdByItm.class, "id_obj", items.searchByName("Listrik").get(0).getId());
    }

    @Test
    public void thePaymentTypeListOpensThePaymentTypeEditor() {
        // The fresh database already holds payment types, so the first stored one serves as the
        // tapped row and no insert is needed.
        PaymentType first = new PaymentTypeDao(context).findAll().get(0);
        PaymentTypeFragment list = new PaymentTypeFragment();
        list.filterEnabled = true;
        ShellHost.show(home, list, "ID_JENIS_BAYAR");

        // Every stored payment type must appear as a row.
        assertEquals(new PaymentTypeDao(context).findAll().size(), list(list).getAdapter().getItemCount());
        opensEditor(list, R.id.tvNama, first.getName(), VAdJnsByr.class, "id_obj", first.getId());
    }

    @Test
    public void theTechnicianListOpensTheTechnicianEditor() {
        Technician budi = new Technician();
        budi.setName("Budi Servis");
        TechnicianDao technicians = new TechnicianDao(context);
        technicians.insert(budi);
        TechnicianListFragment list = new TechnicianListFragment();
        list.adVisible = true;
        ShellHost.show(home, list, "ID_TEKNISI");

        opensEditor(list, R.id.tvNama, "Budi Servis", VAdTek.class, "id_teknisi", technicians.maxId());
    }

    @Test
    public void purchasesStayClosedOnAFreshInstall() {
        // With no Premium on a fresh install, opening purchases shows the premium toast and
        // attaches no ID_PEMBELIAN fragment.
        home.onOpenPurchase();

        assertNull(shown("ID_PEMBELIAN"));
        assertEquals(context.getString(R.string.feature_premium), ShadowToast.getTextOfLatestToast());
    }
}
