/*
 * Shows a catalogue preview of the items and display flags passed in as JSON by the caller. A
 * missing items extra leaves an empty list, and a missing flags extra gives default flags. The
 * items appear in a two-column grid, with the footer below them. Share builds either plain text
 * through buildText or a PDF through writePdf. Both go through itemLines, so the text and the PDF
 * show the same lines for each item.
 */
package com.galdanix.griyopos.view;

import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.pdf.PdfDocument;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galdanix.griyopos.R;
import com.galdanix.griyopos.model.CatalogAttr;
import com.galdanix.griyopos.model.Item;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import app.adapter.CatalogItemAdapter;
import app.util.LocaleFormatter;
import app.util.MediaStoreHelper;
import app.util.NumberUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Preview of a catalogue started by VAdCtlg with the chosen items ("list_item") and the display
 * flags ("catalog_attr"). Share sends the catalogue as text, or as a PDF when send_pdf is "1".
 */
public class VCtlg extends AppCompatActivity {

    /**
     * Each share writes to the same file name. On scoped storage, earlier entries with this name
     * are deleted before the new one is inserted.
     */
    private static final String PDF_NAME = "Catalog.pdf";

    RecyclerView recyclerView;
    TextView footerView;
    Button shareButton;

    private List<Item> items = new ArrayList<>();
    private CatalogAttr attributes;
    private LocaleFormatter formatter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.catalog_preview);
        recyclerView = findViewById(R.id.rvListItem);
        footerView = findViewById(R.id.tvFooter);
        shareButton = findViewById(R.id.btnShare);
        setTitle(getString(R.string.catalog));

        formatter = new LocaleFormatter(getApplicationContext());
        List<Item> listItem = new Gson().fromJson(getIntent().getStringExtra("list_item"), new TypeToken<List<Item>>(){}.getType());
        // Gson gives null when the extra is missing, and the list then stays empty.
        if (listItem != null) items.addAll(listItem);
        attributes = new Gson().fromJson(getIntent().getStringExtra("catalog_attr"), CatalogAttr.class);
        if (attributes == null) attributes = new CatalogAttr();

        recyclerView.setLayoutManager(new GridLayoutManager(this, 2));
        recyclerView.setAdapter(new CatalogItemAdapter(this, items, attributes));
        footerView.setText(attributes.getFooter());
        // The footer view is hidden when there is no footer text.
        footerView.setVisibility(NumberUtils.isEmpty(attributes.getFooter()) ? View.GONE : View.VISIBLE);

        shareButton.setOnClickListener(v -> shareCatalog());
    }

    private void shareCatalog() {
        Intent intent = new Intent(Intent.ACTION_SEND);
        // Only the exact flag value "1" sends a PDF; any other value shares text.
        if (attributes.getSend_pdf().equals("1")) {
            Uri uri = writePdf();
            // writePdf has already shown the error in a toast, so the share is simply dropped.
            if (uri == null) return;
            intent.setType("application/pdf");
            intent.putExtra(Intent.EXTRA_STREAM, uri);
            // The receiving app needs this grant to read the content or FileProvider URI.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_TEXT, buildText());
        }
        startActivity(Intent.createChooser(intent, getString(R.string.catalog)));
    }

    /**
     * The lines of one item as the flags choose them: name, price, stock, description.
     */
    private List<String> itemLines(Item item) {
        List<String> lines = new ArrayList<>();
        lines.add(item.getNama());
        if (attributes.getShow_price().equals("1")) {
            lines.add(formatter.formatCurrency(NumberUtils.parseDoubleSafe(item.getHarga())));
        }
        // Stock is shown only when the flag is on and the item itself tracks stock.
        if (attributes.getShow_stock().equals("1") && item.getIs_stok().equals("1")) {
            // Only the exact text "0" counts as sold out; any other value is formatted as a number
            // followed by the unit abbreviation.
            if (item.getStok_kulakan().equals("0")) {
                lines.add(getString(R.string.habis));
            } else {
                lines.add(getString(R.string.stock) + ": " + formatter.formatNumber(NumberUtils.parseDoubleSafe(item.getStok_kulakan())) + " " + item.getUnit_singkatan());
            }
        }
        if (attributes.getShow_desc().equals("1") && !NumberUtils.isEmpty(item.getKeterangan())) {
            lines.add(item.getKeterangan());
        }
        return lines;
    }

    /**
     * Joins each item's lines with newlines, leaves a blank line between items, and adds the
     * footer last. trim removes the trailing newlines left when the footer is empty.
     */
    public String buildText() {
        StringBuilder text = new StringBuilder();
        for (Item item : items) {
            for (String line : itemLines(item)) {
                text.append(line).append("\n");
            }
            text.append("\n");
        }
        text.append(attributes.getFooter());
        return text.toString().trim();
    }

    /**
     * Draws the catalogue on A4 pages (595 x 842 points), an item a block, and saves it as
     * Catalog.pdf in the shop's download folder. Returns null and shows the error when it fails.
     */
    private Uri writePdf() {
        PdfDocument document = new PdfDocument();
        try {
            Paint paint = new Paint();
            paint.setTextSize(12);
            int pageNumber = 1;
            PdfDocument.Page page = document.startPage(new PdfDocument.PageInfo.Builder(595, 842, pageNumber).create());
            Canvas canvas = page.getCanvas();
            // Pages have a 40-point top margin, and 802 below is the page height of 842 minus a
            // 40-point bottom margin.
            int y = 40;
            for (Item item : items) {
                List<String> lines = itemLines(item);
                Bitmap image = null;
                if (attributes.getShow_image().equals("1")) {
                    File file = MediaStoreHelper.getStorageFile(MediaStoreHelper.getEmptyPath() + "Product_" + item.getId_item() + ".jpg");
                    if (file.exists()) image = BitmapFactory.decodeFile(file.getAbsolutePath());
                }
                // A block is 16 points per text line, at least 80 points when there is an image,
                // plus a 12-point gap. For example, three lines with an image give max(80, 48) +
                // 12 = 92; without an image they give 48 + 12 = 60.
                int blockHeight = Math.max(image == null ? 0 : 80, lines.size() * 16) + 12;
                // A block that would run past the bottom margin starts a new page at the top
                // margin. Blocks are never split across pages.
                if (y + blockHeight > 802) {
                    document.finishPage(page);
                    page = document.startPage(new PdfDocument.PageInfo.Builder(595, 842, ++pageNumber).create());
                    canvas = page.getCanvas();
                    y = 40;
                }
                int x = 40;
                if (image != null) {
                    // The image is scaled to 80 by 80 at the left margin, and the text starts at x
                    // = 130, leaving a 10-point gap.
                    canvas.drawBitmap(Bitmap.createScaledBitmap(image, 80, 80, true), 40, y, paint);
                    x = 130;
                }
                for (int i = 0; i < lines.size(); i++) {
                    // The baseline of line i is y + 12 + 16·i, so the first line sits 12 points
                    // below the top of the block.
                    canvas.drawText(lines.get(i), x, y + 12 + i * 16, paint);
                }
                y += blockHeight;
            }
            // The footer is drawn just below the last block, on the last page.
            canvas.drawText(attributes.getFooter(), 40, y + 12, paint);
            document.finishPage(page);

            Uri uri;
            OutputStream out;
            // With scoped storage the PDF becomes a Downloads entry in a shop subfolder. Otherwise
            // it is a plain file in the download folder, shared through the app's FileProvider
            // authority.
            if (MediaStoreHelper.requiresScopedStorage()) {
                // Removes the earlier Catalog.pdf entries first, so repeated shares do not pile up
                // copies.
                MediaStoreHelper.deleteFilesByName(this, PDF_NAME);
                ContentValues values = new ContentValues();
                values.put(MediaStore.Downloads.DISPLAY_NAME, PDF_NAME);
                values.put(MediaStore.Downloads.MIME_TYPE, "application/pdf");
                values.put(MediaStore.Downloads.RELATIVE_PATH, Environment.DIRECTORY_DOWNLOADS + File.separator + "Demo Shop");
                uri = getContentResolver().insert(MediaStoreHelper.getDownloadsUri(), values);
                out = getContentResolver().openOutputStream(uri);
            } else {
                File file = new File(MediaStoreHelper.getDownloadDirPath() + PDF_NAME);
                // The download folder may not exist yet, so it is created before the stream is
                // opened.
                file.getParentFile().mkdirs();
                uri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", file);
                out = new FileOutputStream(file);
            }
            // The inner finally closes the stream even when the write fails; the exception then
            // reaches the outer catch.
            try {
                document.writeTo(out);
            } finally {
                out.close();
            }
            return uri;
        } catch (Exception e) {
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
            return null;
        } finally {
            // The document is closed on every path, after success and after failure alike.
            document.close();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }
}
