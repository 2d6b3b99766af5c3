/*
 * Drives the VFltrPeriod activity through clicks and checks what it hands back to its caller and
 * what it stores in AppPreferences under the "button" period key. Each test starts from
 * FreshDatabase.context() and opens a new activity with open(). The preset test reads the
 * activity's result intent. The date tests work the DatePickerDialog each date field opens, then
 * idle the main looper so the dialog's callbacks run before anything is asserted. The last test
 * turns the stored period string back into dates with DateRanges.getDateRange, checking that what
 * the picker saves can be read by the reports.
 */
package com.galdanix.griyopos.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;

import com.galdanix.griyopos.R;

import app.prefs.AppPreferences;
import app.util.DateRanges;
import app.util.FreshDatabase;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** The period picker as the expense report (ExpenseReportFragment) opens it. */
@RunWith(RobolectricTestRunner.class)
public class VFltrPeriodTest {

    /**
     * Set once per test by setUp so every activity and DAO reads the same freshly built database.
     */
    private Context context;

    @Before
    public void setUp() {
        context = FreshDatabase.context();
    }

    /**
     * setup() runs the lifecycle up to a visible, resumed activity, so views can be found and
     * clicked straight away.
     */
    private VFltrPeriod open() {
        return Robolectric.buildActivity(VFltrPeriod.class, new Intent(context, VFltrPeriod.class)).setup().get();
    }

    @Test
    public void aPresetPeriodIsStoredAndHandedBack() {
        VFltrPeriod activity = open();

        activity.findViewById(R.id.cBulanIni).performClick();

        // Picking a preset returns at once with RESULT_OK; no separate apply button is involved.
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals("bulan_ini", result.getStringExtra("periode"));
        // A preset carries no explicit start date, so "date1" comes back as an empty string rather
        // than a date.
        assertEquals("", result.getStringExtra("date1"));
        // The choice is also persisted, not only returned, so reports opened later see the same
        // period.
        assertEquals("bulan_ini", AppPreferences.getInstance(context).getPeriodeStat("button"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void withoutPremiumAStartDateOlderThanThirtyDaysIsRefused() {
        VFltrPeriod activity = open();

        activity.findViewById(R.id.etTgl1).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        Calendar old = Calendar.getInstance();
        old.add(Calendar.DAY_OF_MONTH, -45);
        // Calendar.MONTH is zero-based, as DatePickerDialog.updateDate expects, so the fields pass
        // through unchanged; 45 days back lies beyond the thirty-day limit the test name
        // describes.
        picker.updateDate(old.get(Calendar.YEAR), old.get(Calendar.MONTH), old.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling lets the toast and any posted field update run before the assertions read them.
        ShadowLooper.idleMainLooper();

        assertEquals(context.getString(R.string.max_date_range_non_premium), ShadowToast.getTextOfLatestToast());
        // The refused date is never written into the field, so it keeps its initial empty text.
        assertEquals("", ((EditText) activity.findViewById(R.id.etTgl1)).getText().toString());
    }

    @Test
    public void aPickedDateRangeIsStoredForTheReports() {
        VFltrPeriod activity = open();
        // Today in yyyy-MM-dd with Locale.US, the form the assertion expects DateRanges to return.
        String today = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(Calendar.getInstance().getTime());

        // The OK button is pressed without moving the picker, so both dates take the picker's
        // initial value, which the expected [today, today] shows to be today.
        for (int field : new int[] {R.id.etTgl1, R.id.etTgl2}) {
            activity.findViewById(field).performClick();
            ((DatePickerDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            ShadowLooper.idleMainLooper();
        }
        activity.findViewById(R.id.btnApply).performClick();

        String saved = AppPreferences.getInstance(context).getPeriodeStat("button");
        // The stored string is compared only after DateRanges decodes it, so the check does not
        // depend on how the period is encoded.
        assertEquals(Arrays.asList(today, today), DateRanges.getDateRange(context, saved));
    }
}
