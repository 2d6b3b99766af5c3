/*
 * Builds a catalogue in VAdCtlg from one of two inserted items, checks the saved content, then
 * opens the preview VCtlg from the intent the editor starts and checks the plain-text share it
 * sends. setUp inserts two items at the same price of 5000. sharedIntent() clicks share, checks
 * that a chooser was started and unwraps the intent inside it. The second test checks that a
 * catalogue without a name is refused and nothing is stored.
 */
package com.galdanix.griyopos.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.galdanix.griyopos.R;
import com.galdanix.griyopos.model.Catalog;
import com.galdanix.griyopos.model.Item;

import java.util.List;

import app.dao.CatalogDao;
import app.dao.ItemDao;
import app.util.FreshDatabase;
import app.util.LocaleFormatter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * J38: a catalogue built in VAdCtlg (as the catalogue list starts it), previewed in VCtlg and shared
 * as text. The PDF share is not run here: android.graphics.pdf.PdfDocument has no Robolectric
 * implementation.
 */
@RunWith(RobolectricTestRunner.class)
public class VCtlgTest {

    private Context context;

    @Before
    public void setUp() {
        context = FreshDatabase.context();
        ItemDao items = new ItemDao(context);
        for (String name : new String[]{"Kopi", "Teh"}) {
            Item item = new Item();
            item.setNama(name);
            item.setHarga("5000");
            item.setKeterangan("Panas");
            items.insertItem(item);
        }
    }

    private VAdCtlg openEditor() {
        Intent intent = new Intent(context, VAdCtlg.class);
        intent.putExtra("operasi", "CREATE");
        return Robolectric.buildActivity(VAdCtlg.class, intent).setup().get();
    }

    private Intent sharedIntent(VCtlg preview) {
        preview.findViewById(R.id.btnShare).performClick();
        // getNextStartedActivity returns the chooser. The real send intent is carried inside it
        // under EXTRA_INTENT.
        Intent chooser = shadowOf(preview).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    @Test
    public void aCatalogueIsSavedPreviewedAndSharedAsText() {
        VAdCtlg editor = openEditor();
        ((EditText) editor.findViewById(R.id.etNama)).setText("Minuman");
        RecyclerView available = editor.findViewById(R.id.rvListItem);
        // Tapping adapter position 0 selects a single item. The later assertions expect that row
        // to be the first inserted item and the preview to hold exactly one row.
        available.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.clDataContainer).performClick();
        ((CheckBox) editor.findViewById(R.id.chkShowPrice)).setChecked(true);
        ((EditText) editor.findViewById(R.id.etFooter)).setText("Order: 0812");
        editor.findViewById(R.id.btnSave).performClick();

        // An empty query over the saved catalogues is expected to find only the one just saved.
        List<Catalog> saved = new CatalogDao(context).searchCatalogs("", 10, 0);
        assertEquals(1, saved.size());
        // The catalogue body is stored as text containing JSON. Its show_price flag is "1" because
        // the price checkbox was checked.
        assertTrue(saved.get(0).getIsi().contains("\"show_price\":\"1\""));
        assertTrue(saved.get(0).getIsi().contains("Kopi"));

        editor.findViewById(R.id.btnPreview).performClick();
        // The preview is built from the exact intent the editor started, so it receives whatever
        // extras the editor passes.
        Intent previewIntent = shadowOf(editor).getNextStartedActivity();
        VCtlg preview = Robolectric.buildActivity(VCtlg.class, previewIntent).setup().get();
        assertEquals(1, ((RecyclerView) preview.findViewById(R.id.rvListItem)).getAdapter().getItemCount());

        Intent send = sharedIntent(preview);
        assertEquals("text/plain", send.getType());
        // The price is formatted with LocaleFormatter, so the expected text follows the test
        // locale rather than a fixed currency format.
        String price = new LocaleFormatter(context).formatCurrency(5000.0);
        // The shared text is the item name, its formatted price, a blank line and then the footer
        // typed in the editor.
        assertEquals("Kopi\n" + price + "\n\nOrder: 0812", send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void aCatalogueWithoutNameIsRefused() {
        VAdCtlg editor = openEditor();
        editor.findViewById(R.id.btnSave).performClick();
        EditText name = editor.findViewById(R.id.etNama);
        // Save is clicked with every field empty, so the name error must appear before anything is
        // written.
        assertEquals(context.getString(R.string.fill_this_field), String.valueOf(name.getError()));
        assertEquals(0, new CatalogDao(context).searchCatalogs("", 10, 0).size());
    }
}
