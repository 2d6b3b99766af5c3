/*
 * Robolectric tests of the display settings activities. Each test signs in a user with a chosen
 * admin flag through AppPreferences, opens a screen with setup(), changes controls and presses
 * back, then reads the stored values directly from SettingDao. A user who is not an admin gets a
 * toast, and the screen finishes with nothing written.
 */
package com.galdanix.griyopos.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.RadioButton;

import androidx.appcompat.app.AlertDialog;

import com.galdanix.griyopos.R;
import com.galdanix.griyopos.model.User;
import com.google.android.material.switchmaterial.SwitchMaterial;

import app.prefs.AppPreferences;
import app.util.FreshDatabase;
import dao.SettingDao;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** J62: the display settings screens (settings menu, list screens' setting buttons) save on back. */
@RunWith(RobolectricTestRunner.class)
public class DisplaySettingsTest {

    private Context context;
    private SettingDao settings;

    @Before
    public void setUp() {
        context = FreshDatabase.context();
        settings = new SettingDao(context);
    }

    /**
     * Saves user "1" with the given admin flag ("1" for admin, "0" for not). It must run before
     * open, because the access check happens while the screen is set up.
     */
    private void signIn(String isAdmin) {
        User user = new User();
        user.setUserId("1");
        user.setIsAdmin(isAdmin);
        AppPreferences.getInstance(context).saveUser(user);
    }

    private <T extends Activity> T open(Class<T> screen) {
        // setup() runs create, start and resume, so an access refusal has already happened when
        // this returns.
        return Robolectric.buildActivity(screen, new Intent(context, screen)).setup().get();
    }

    @Test
    public void dateAndCurrencyChoicesAreSavedOnBack() {
        signIn("1");
        VStgDt date = open(VStgDt.class);
        ((RadioButton) date.findViewById(R.id.rbMonth)).setChecked(true);
        ((RadioButton) date.findViewById(R.id.rbDot)).setChecked(true);
        ((SwitchMaterial) date.findViewById(R.id.sw24Hour)).setChecked(true);
        date.onBackPressed();
        // rbMonth is stored as "m", rbDot as separator "3", and the 24-hour switch as "24".
        assertEquals("m", settings.getDateFormat());
        assertEquals("3", settings.getDateSeparator());
        assertEquals("24", settings.getTimeFormat());
        // Back stores the choices and also finishes the screen.
        assertTrue(date.isFinishing());

        VStgCur currency = open(VStgCur.class);
        ((EditText) currency.findViewById(R.id.etCurrencyPendek)).setText("Rp");
        ((RadioButton) currency.findViewById(R.id.rbTitik)).setChecked(true);
        currency.onBackPressed();
        assertEquals("Rp", settings.getCurrencyPendek());
        // The rbTitik choice is stored as currency format "1".
        assertEquals("1", settings.getCurrencyFormat());
    }

    @Test
    public void everyOtherDisplaySettingsScreenOpensAndClosesOnBack() {
        signIn("1");
        // The simple class name is the failure message, so a failing assertion names the screen
        // that did not finish.
        for (Class<? extends Activity> screen : java.util.Arrays.asList(VStgPjk.class, VStgPrd.class, VStgTrx.class,
                VStgLTrx.class, VStgExpns.class, VStgCshFlw.class, VStgDash.class, VStgLapor.class)) {
            Activity activity = open(screen);
            activity.onBackPressed();
            assertTrue(screen.getSimpleName(), activity.isFinishing());
        }
    }

    @Test
    public void theOtherPriceNoteSwitchKeepsItsOwnStoredValue() {
        signIn("1");
        // The no-manual-price flag is set to "1" before the screen opens. After back it is still
        // "1", and the other-price note stays "", so saving does not copy one value into the
        // other.
        settings.setItemUseNoManualPrice("1");
        open(VStgPrd.class).onBackPressed();
        assertEquals("1", settings.getItemUseNoManualPrice());
        assertEquals("", settings.getItemNoteOtherPrice());
    }

    @Test
    public void aNewQueueNumberLeavesTheTableCountAlone() {
        signIn("1");
        VStgTrx trx = open(VStgTrx.class);
        trx.findViewById(R.id.btnResetQueue).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.etKeterangan)).setText("7");
        // The reset-queue dialog stores "7" as the next queue number. The table count keeps "20",
        // the value it has on a fresh database.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("7", settings.getTrxNextQueue());
        assertEquals("20", settings.getTrxMaxTable());
    }

    @Test
    public void aUserWhoIsNotAdminIsTurnedAwayAndNothingIsSaved() {
        signIn("0");
        VStgDt date = open(VStgDt.class);
        assertEquals(context.getString(R.string.no_access_feature), ShadowToast.getTextOfLatestToast());
        assertTrue(date.isFinishing());
        // No time_format row exists at all, so the refused user caused no save.
        assertNull(settings.getSetting("time_format"));
    }
}
