/*
 * Drives CurrencyTextWatcher on a real EditText inside a Robolectric activity. Characters are
 * appended one at a time, so the watcher reformats after each key, and the result is then parsed
 * back with LocaleFormatter and NumberUtils. The expected text uses dots for thousands and a comma
 * for decimals.
 */
package app.util;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import com.galdanix.griyopos.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** An amount typed key by key is regrouped in the app's number style and read back by the screens' parse. */
@RunWith(RobolectricTestRunner.class)
public class CurrencyTextWatcherTest {

    @Test
    public void typedAmountIsGroupedAndReadBack() {
        // This resets the database helper's static state; the returned context isn't needed here.
        FreshDatabase.context();
        ActivityController<AppCompatActivity> controller = Robolectric.buildActivity(AppCompatActivity.class);
        // The theme is set before setup() so that it is in place when the activity is created.
        controller.get().setTheme(R.style.AppTheme);
        AppCompatActivity activity = controller.setup().get();
        EditText amountField = new EditText(activity);
        // With 2 passed here, two decimals are kept: the third typed decimal digit is dropped, so
        // ",555" ends as ",55".
        amountField.addTextChangedListener(new CurrencyTextWatcher(activity, amountField, 2));

        for (char key : "1234567,555".toCharArray()) {
            amountField.getText().append(key);
        }

        assertEquals("1.234.567,55", amountField.getText().toString());
        LocaleFormatter formatter = new LocaleFormatter(activity);
        // cleanNumberString removes the grouping and the local decimal sign so that
        // parseDoubleSafe reads 1234567.55.
        assertEquals(1234567.55,
                NumberUtils.parseDoubleSafe(formatter.cleanNumberString(amountField.getText().toString())), 0.0001);
    }
}
