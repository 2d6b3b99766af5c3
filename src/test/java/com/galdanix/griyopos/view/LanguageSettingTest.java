/*
 * Robolectric tests of the language choice and of custom words. switchTo goes from a new VNvg to
 * settings and then the language button, and builds LanguageSettingActivity from the started
 * intent. It then clicks a row, confirms, checks that a restart through SplashActivity was
 * started, and returns a newly built dashboard. shown counts the dashboard views carrying a text.
 * Custom words are edited in VCstmWrd and either saved with the save button or dropped by
 * declining the prompt on back.
 */
package com.galdanix.griyopos.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.galdanix.griyopos.R;

import app.util.FreshDatabase;
import dao.SettingDao;

import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** J61: choose the language (settings "Language") and rename the words (custom words). */
@RunWith(RobolectricTestRunner.class)
public class LanguageSettingTest {

    private Context context;

    @Before
    public void setUp() {
        context = FreshDatabase.context();
    }

    /**
     * Clicks a button of the latest dialog, then idles so the work that click posts has run.
     */
    private void clickDialogButton(int which) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** Dashboard -> Settings -> Language, choose the row and confirm; the dashboard after the restart. */
    private VNvg switchTo(int row) {
        VNvg home = ShellHost.home();
        home.findViewById(R.id.btnSetting).performClick();
        ShadowLooper.idleMainLooper();
        home.findViewById(R.id.btnBahasa).performClick();
        LanguageSettingActivity languages = Robolectric.buildActivity(LanguageSettingActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        ((RecyclerView) languages.findViewById(R.id.rvBahasa)).findViewHolderForAdapterPosition(row)
                .itemView.findViewById(R.id.llDataContainer).performClick();
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        // The restart is read from the intent the language screen started. The dashboard returned
        // next is built anew by ShellHost.home().
        assertEquals(SplashActivity.class.getName(),
                shadowOf(languages).getNextStartedActivity().getComponent().getClassName());
        return ShellHost.home();
    }

    /** How many views of the dashboard show the words. */
    private static int shown(VNvg home, String words) {
        ArrayList<View> found = new ArrayList<>();
        // Only views inside frameMenu are searched; FIND_VIEWS_WITH_TEXT matches views whose text
        // contains the words, ignoring case.
        home.findViewById(R.id.frameMenu).findViewsWithText(found, words, View.FIND_VIEWS_WITH_TEXT);
        return found.size();
    }

    @Test
    public void afterTheRestartTheDashboardShowsTheChosenLanguage() {
        VNvg home = switchTo(1);
        assertEquals(1, shown(home, "Daftar Transaksi"));
        assertEquals(0, shown(home, "Transaction List"));
        // Switching to row 1 and then back to row 0 shows that each choice fully replaces the
        // other's texts.
        home = switchTo(0);
        assertEquals(1, shown(home, "Transaction List"));
        assertEquals(0, shown(home, "Daftar Transaksi"));
    }

    @Test
    public void customWordsAreSavedAndReadBack() {
        LanguageSettingActivity languages = Robolectric.buildActivity(LanguageSettingActivity.class,
                new Intent(context, LanguageSettingActivity.class)).setup().get();
        languages.findViewById(R.id.btnCustom).performClick();
        Intent next = shadowOf(languages).getNextStartedActivity();
        assertEquals(VCstmWrd.class.getName(), next.getComponent().getClassName());

        VCstmWrd words = Robolectric.buildActivity(VCstmWrd.class, next).setup().get();
        ((EditText) words.findViewById(R.id.etAntri)).setText("Menunggu");
        words.findViewById(R.id.btnSave).performClick();
        assertTrue(words.isFinishing());

        // A second VCstmWrd built from the same intent shows "Menunggu", so the text was stored
        // and not only kept in the first screen.
        VCstmWrd again = Robolectric.buildActivity(VCstmWrd.class, next).setup().get();
        assertEquals("Menunggu", ((EditText) again.findViewById(R.id.etAntri)).getText().toString());
    }

    @Test
    public void leavingWithoutSavingAsksAndKeepsTheOldWords() {
        VCstmWrd words = Robolectric.buildActivity(VCstmWrd.class, new Intent(context, VCstmWrd.class)).setup().get();
        ((EditText) words.findViewById(R.id.etAntri)).setText("Menunggu");
        words.onBackPressed();
        // Back with an unsaved change shows the do_you_want_save prompt; declining finishes the
        // screen without saving.
        assertEquals(context.getString(R.string.do_you_want_save),
                ((android.widget.TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
        clickDialogButton(DialogInterface.BUTTON_NEGATIVE);

        assertTrue(words.isFinishing());
        // The "words" setting keeps an empty name.
        assertEquals("", new SettingDao(context).findById("words").getName());
    }
}
