/*
 * Exercises SettingDao's typed getters and setters. It covers the values read before anything is
 * written, a second write replacing the first without adding a row, and empty values falling back
 * to defaults for the table, grid and queue settings. It also covers a receipt value inserted only
 * through insertSetting being read by its getter.
 */
package dao;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.util.FreshDatabase;

@RunWith(RobolectricTestRunner.class)
public class SettingDaoTest {

    private Context context;
    private SettingDao settings;

    @Before
    public void setUp() {
        context = FreshDatabase.context();
        settings = new SettingDao(context);
    }

    @Test
    public void aFreshInstallReadsTheDefaultsTheScreensStartFrom() {
        // On/off settings that were never written read as the empty string, while numeric ones
        // come back with defaults such as 10, 3.2 and 20.
        assertEquals("", settings.getItemUseStock());
        assertEquals("", settings.getTrxUsePoin());
        assertEquals("10", settings.getTrxPoinAmt());
        assertEquals("4", settings.getTrxAdminFee1());
        assertEquals("3.2", settings.getTrxAdminFee2());
        assertEquals("2", settings.getTrxGridCol());
        assertEquals("20", settings.getTrxMaxTable());
        assertEquals("1", settings.getTrxNextQueue());
        assertEquals("1234", settings.getTrxStrProgress());
        assertEquals("amt", settings.getDashboardStatBy());
        assertEquals("", settings.getReceiptShowAlamat());
    }

    @Test
    public void aSecondWriteReplacesTheValueAndSwitchingOffReadsAsOff() {
        settings.setReceiptShowAlamat("1");
        settings.setReceiptShowAlamat("");
        settings.setTrxShowProfit("1");
        settings.setTrxShowProfit("");

        assertEquals("", settings.getReceiptShowAlamat());
        assertEquals("", settings.getTrxShowProfit());
        // One row for trx_show_profit after two writes shows that the setter replaces the value in
        // place rather than adding rows.
        assertEquals("1", settings.queryString("SELECT count(*) FROM toko_misc WHERE id_misc='trx_show_profit'"));
    }

    @Test
    public void emptyValuesFallBackToTheDefaultWhereTheScreenNeedsANumber() {
        // Storing "" for these three gives back 20, 2 and 1, the same values a fresh database
        // reads in the first test.
        settings.setTrxMaxTable("");
        settings.setTrxGridCol("");
        settings.setTrxNextQueue("");

        assertEquals("20", settings.getTrxMaxTable());
        assertEquals("2", settings.getTrxGridCol());
        assertEquals("1", settings.getTrxNextQueue());
    }

    @Test
    public void aReceiptValueStoredOnlyInTheDatabaseIsReadFromThere() {
        // insertSetting writes under the raw key receipt_show_phone, and getReceiptShowPhone must
        // read that same key.
        settings.insertSetting("receipt_show_phone", "1");

        assertEquals("1", settings.getReceiptShowPhone());
    }
}
