/*
 * Drives the stock-batch list VLStkMat together with the batch editor VAdStkMat for one material.
 * setUp stores an admin session, inserts the material "Tepung" and keeps its id and a StockDao.
 * The main test follows the real path: the list's add button starts an intent, which the test
 * opens as the editor. The saved result is handed back to the list, and a row click then gives the
 * edit intent, after which the batch is lowered and deleted from its row. The second test opens
 * the editor directly and checks that a batch with no amount is refused.
 */
package com.galdanix.griyopos.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.galdanix.griyopos.R;
import com.galdanix.griyopos.model.Material;
import com.galdanix.griyopos.model.MaterialStock;
import com.galdanix.griyopos.model.User;

import java.util.List;

import app.dao.MaterialDao;
import app.dao.StockDao;
import app.prefs.AppPreferences;
import app.util.FreshDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** J34: stock batches of a material, listed by VLStkMat and added or edited in VAdStkMat. */
@RunWith(RobolectricTestRunner.class)
public class VAdStkMatTest {

    private Context context;
    private String materialId;
    private StockDao stocks;

    @Before
    public void setUp() {
        context = FreshDatabase.context();
        User admin = new User();
        admin.setIsAdmin("1");
        AppPreferences.getInstance(context).saveUser(admin);
        Material flour = new Material();
        flour.setName("Tepung");
        MaterialDao materials = new MaterialDao(context);
        materials.insertMaterial(flour);
        // In the fresh database the highest id is the material just inserted.
        materialId = materials.maxId();
        stocks = new StockDao(context);
    }

    private VAdStkMat startEditor(Intent intent) {
        return Robolectric.buildActivity(VAdStkMat.class, intent).setup().get();
    }

    private void confirmLatestDialog() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void aBatchIsAddedEditedAndDeletedFromTheList() {
        Intent listIntent = new Intent(context, VLStkMat.class);
        listIntent.putExtra("id", materialId);
        VLStkMat list = Robolectric.buildActivity(VLStkMat.class, listIntent).setup().get();
        list.findViewById(R.id.btnAdd).performClick();
        // The intent the list would start is captured rather than launched, so the test itself
        // opens the editor with it.
        Intent add = shadowOf(list).getNextStartedActivity();

        VAdStkMat editor = startEditor(add);
        ((EditText) editor.findViewById(R.id.etHargaBeli)).setText("9000");
        ((EditText) editor.findViewById(R.id.etStock)).setText("4");
        editor.findViewById(R.id.btnSave).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
        // Hands RESULT_OK back to the list, just as returning from the editor would, so the list
        // reloads and shows the new batch.
        shadowOf(list).receiveResult(add, Activity.RESULT_OK, null);

        RecyclerView rows = list.findViewById(R.id.rvListItem);
        assertEquals(1, rows.getAdapter().getItemCount());
        rows.measure(0, 0);
        // A RecyclerView builds its view holders only on layout. Measuring, then laying out in 480
        // by 800, makes row 0 clickable.
        rows.layout(0, 0, 480, 800);
        rows.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.clDataContainer).performClick();
        Intent edit = shadowOf(list).getNextStartedActivity();
        List<MaterialStock> batches = stocks.listByMaterial(materialId);
        // The row click passes the batch's stock id under "id".
        assertEquals(batches.get(0).getStockId(), edit.getStringExtra("id"));
        assertEquals(9000.0, Double.parseDouble(batches.get(0).getBuyPrice()), 0.001);

        editor = startEditor(edit);
        editor.findViewById(R.id.btnStockMinus).performClick();
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.etJumlah)).setText("1.5");
        confirmLatestDialog();
        editor.findViewById(R.id.btnSave).performClick();
        // 4 minus 1.5 leaves 2.5.
        assertEquals(2.5, stocks.sumStock(materialId), 0.001);

        // The delete button on the row asks for confirmation before removing the batch.
        rows.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.btnDelete).performClick();
        confirmLatestDialog();
        assertEquals(0, stocks.listByMaterial(materialId).size());
    }

    @Test
    public void aBatchWithoutAmountIsRefused() {
        Intent intent = new Intent(context, VAdStkMat.class);
        // A new batch is opened with the material id under "id_material" and no stock id.
        intent.putExtra("id_material", materialId);
        VAdStkMat editor = startEditor(intent);
        editor.findViewById(R.id.btnSave).performClick();
        EditText stock = editor.findViewById(R.id.etStock);
        assertEquals(context.getString(R.string.fill_this_field), String.valueOf(stock.getError()));
        assertEquals(0, stocks.listByMaterial(materialId).size());
    }
}
