/*
 * Tests payment types: creating one in VAdJnsByr, rejecting an empty name, and renaming one from
 * VJnsByr's word dialog. Setup inserts two payment groups, Tunai then Kartu Kredit. In a fresh
 * database they take ids 1 and 2, which the group assertions rely on. typeNewType fills the name,
 * checks the second group radio button and presses save.
 */
package com.galdanix.griyopos.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.galdanix.griyopos.R;
import com.galdanix.griyopos.model.PaymentType;

import app.dao.GroupBayarDao;
import app.dao.PaymentTypeDao;
import app.util.FreshDatabase;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** J51: payment types added from PaymentTypeFragment (VAdJnsByr) and renamed from the custom words screen (VJnsByr). */
@RunWith(RobolectricTestRunner.class)
public class PaymentTypeTest {

    private Context context;

    @Before
    public void setUp() {
        context = FreshDatabase.context();
        GroupBayarDao groups = new GroupBayarDao(context);
        // Inserted in this order so Tunai gets group id 1 and Kartu Kredit gets 2.
        groups.execSql("insert into toko_group_bayar (nama) values ('Tunai')");
        groups.execSql("insert into toko_group_bayar (nama) values ('Kartu Kredit')");
    }

    private VAdJnsByr typeNewType(String name) {
        Intent intent = new Intent(context, VAdJnsByr.class);
        intent.putExtra("operasi", "CREATE");
        VAdJnsByr activity = Robolectric.buildActivity(VAdJnsByr.class, intent).setup().get();
        ((EditText) activity.findViewById(R.id.etNama)).setText(name);
        RadioGroup groups = activity.findViewById(R.id.rgUnit);
        ((RadioButton) groups.getChildAt(1)).setChecked(true);
        activity.findViewById(R.id.btnSave).performClick();
        return activity;
    }

    @Test
    public void aNewTypeIsSavedInTheCheckedGroup() {
        VAdJnsByr activity = typeNewType("VISA");

        List<PaymentType> types = new PaymentTypeDao(context).findAll();
        assertEquals(1, types.size());
        assertEquals("VISA", types.get(0).getName());
        // Saving under the second radio button stores group id "2".
        assertEquals("2", types.get(0).getGroupId());
        // The editor reports RESULT_OK so the opening list knows to reload.
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void anEmptyNameIsMarkedAndNothingIsSaved() {
        VAdJnsByr activity = typeNewType("");
        assertEquals(context.getString(R.string.fill_this_field),
                ((EditText) activity.findViewById(R.id.etNama)).getError().toString());
        // An empty name sets an error on the field and stores no row.
        assertEquals(0, new PaymentTypeDao(context).findAll().size());
    }

    @Test
    public void aTypeIsRenamedFromItsWordDialog() {
        // Seeds one payment type directly in SQL so the word screen has a row to tap.
        new GroupBayarDao(context).execSql("insert into toko_jenis_bayar (nama, id_group_bayar) values  ('Tunai', '1')");
        VJnsByr activity = Robolectric.buildActivity(VJnsByr.class, new Intent(context, VJnsByr.class)).setup().get();
        RecyclerView list = activity.findViewById(R.id.rvListItem);
        // Idling lets the list's load finish and bind its first row before getChildAt(0) is used.
        ShadowLooper.idleMainLooper();
        list.getChildAt(0).findViewById(R.id.clDataContainer).performClick();

        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.etKeterangan)).setText("Cash");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling lets the rename's follow-up work finish before the name is read back.
        ShadowLooper.idleMainLooper();

        assertEquals("Cash", new PaymentTypeDao(context).findAll().get(0).getName());
    }
}
