/*
 * Drives the reward editor VAdPoin in create mode. typeReward() opens the screen, fills the name,
 * points and the note "free drink", presses save and returns the activity. One test checks the
 * stored and returned reward, and the other checks that an empty name is marked and nothing is
 * stored.
 */
package com.galdanix.griyopos.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;

import com.galdanix.griyopos.R;
import com.galdanix.griyopos.model.Poin;
import com.google.gson.Gson;

import app.dao.PointDao;
import app.util.FreshDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** J42: a loyalty reward added from the reward list (PoinListFragment's add button). */
@RunWith(RobolectricTestRunner.class)
public class VAdPoinTest {

    private Context context;

    @Before
    public void setUp() {
        context = FreshDatabase.context();
    }

    private VAdPoin typeReward(String name, String points) {
        Intent intent = new Intent(context, VAdPoin.class);
        intent.putExtra("operasi", "CREATE");
        // setup() takes the activity to its resumed state, so the fields exist to type into.
        VAdPoin activity = Robolectric.buildActivity(VAdPoin.class, intent).setup().get();
        ((EditText) activity.findViewById(R.id.etNama)).setText(name);
        ((EditText) activity.findViewById(R.id.etPoin)).setText(points);
        ((EditText) activity.findViewById(R.id.etKeterangan)).setText("free drink");
        activity.findViewById(R.id.btnSave).performClick();
        return activity;
    }

    @Test
    public void aNewRewardIsSavedAndHandedBack() {
        // The count taken before saving lets the test see exactly one new row.
        int before = new PointDao(context).listAll().size();
        VAdPoin activity = typeReward("Es teh", "50");

        assertEquals(before + 1, new PointDao(context).listAll().size());
        Poin saved = new PointDao(context).findLatest();
        assertEquals("Es teh", saved.getNama());
        // Points are stored as a string, so they are parsed and compared with 50 within 0.001.
        assertEquals(50, Double.parseDouble(saved.getPoin()), 0.001);
        assertEquals("free drink", saved.getKeterangan());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // The result intent carries the reward as Gson JSON under "poin".
        Poin returned = new Gson().fromJson(shadowOf(activity).getResultIntent().getStringExtra("poin"), Poin.class);
        assertEquals("Es teh", returned.getNama());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void anEmptyNameIsMarkedAndNothingIsSaved() {
        int before = new PointDao(context).listAll().size();
        VAdPoin activity = typeReward("", "50");
        assertEquals(context.getString(R.string.fill_this_field),
                ((EditText) activity.findViewById(R.id.etNama)).getError().toString());
        // The count is unchanged, so the refused form wrote no row.
        assertEquals(before, new PointDao(context).listAll().size());
    }
}
