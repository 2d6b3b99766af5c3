/*
 * Runs the product group form VAdGrpItm as the group list starts it: operasi is CREATE or UPDATE,
 * and UPDATE also carries the group's id under id_obj. One test takes a group through its whole
 * life in order, reopening the form on the id the create returned. It creates the group with a
 * name and icon, renames it and toggles show-name, then deletes it through the menu and a
 * confirmation. The other test checks that saving without a name marks the field and stores
 * nothing.
 */
package com.galdanix.griyopos.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.RadioGroup;

import androidx.appcompat.app.AlertDialog;

import com.galdanix.griyopos.R;
import com.galdanix.griyopos.model.ItemGroup;
import com.google.gson.Gson;

import app.dao.GroupItemDao;
import app.util.FreshDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** J35: a product group added, edited and deleted, as the group list (and VSlct) start VAdGrpItm. */
@RunWith(RobolectricTestRunner.class)
public class VAdGrpItmTest {

    private Context context;
    /**
     * Reads groups back after the form has saved or deleted them.
     */
    private GroupItemDao groups;

    @Before
    public void setUp() {
        context = FreshDatabase.context();
        groups = new GroupItemDao(context);
    }

    private VAdGrpItm open(String operation, String id) {
        Intent intent = new Intent(context, VAdGrpItm.class);
        intent.putExtra("operasi", operation);
        // CREATE passes null, so no id extra is put at all.
        if (id != null) intent.putExtra("id_obj", id);
        return Robolectric.buildActivity(VAdGrpItm.class, intent).setup().get();
    }

    @Test
    public void aGroupIsAddedEditedAndDeleted() {
        VAdGrpItm activity = open("CREATE", null);
        ((EditText) activity.findViewById(R.id.etNama)).setText("Minuman");
        RadioGroup icons = activity.findViewById(R.id.rgIcon);
        // The icon is picked by child position. Index 3 is expected to store icon "3", so icon
        // values follow the order of the radio buttons.
        icons.check(icons.getChildAt(3).getId());
        activity.findViewById(R.id.btnSave).performClick();
        // The created group comes back as JSON under group, which supplies the id the later steps
        // reopen.
        ItemGroup created = new Gson().fromJson(shadowOf(activity).getResultIntent().getStringExtra("group"), ItemGroup.class);
        assertEquals("Minuman", created.getName());
        assertEquals("3", created.getIcon());

        activity = open("UPDATE", created.getId());
        ((EditText) activity.findViewById(R.id.etNama)).setText("Minuman Dingin");
        // Clicking the show-name checkbox is expected to set NsFlag to "1".
        activity.findViewById(R.id.cbShowName).performClick();
        activity.findViewById(R.id.btnSave).performClick();
        ItemGroup updated = groups.findById(created.getId());
        assertEquals("Minuman Dingin", updated.getName());
        assertEquals("1", updated.getNsFlag());
        // The icon chosen on create survives an update that never touched the radio group.
        assertEquals("3", updated.getIcon());

        activity = open("UPDATE", created.getId());
        // Deleting goes through the options menu, then an AlertDialog whose yes button does the
        // delete.
        shadowOf(activity).clickMenuItem(R.id.action_delete);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(activity.isFinishing());
        assertEquals(0, groups.listActive().size());
    }

    @Test
    public void aGroupWithoutNameIsRefused() {
        VAdGrpItm activity = open("CREATE", null);
        activity.findViewById(R.id.btnSave).performClick();
        EditText name = activity.findViewById(R.id.etNama);
        // String.valueOf turns a null error into "null", so a missing error fails on the text
        // rather than with a NullPointerException.
        assertEquals(context.getString(R.string.fill_this_field), String.valueOf(name.getError()));
        assertEquals(0, groups.listActive().size());
    }
}
