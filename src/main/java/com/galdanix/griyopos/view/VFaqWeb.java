/*
 * Shows the FAQ page in a WebView when the device has internet, choosing the page by the app's
 * stored language code. Without a connection it hides the spinner and shows the llTop layout
 * instead. A WebViewClient shows and hides the progress bar as each page starts and finishes, and
 * keeps followed links inside the same WebView.
 */
package com.galdanix.griyopos.view;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;

import app.prefs.AppPreferences;
import app.prefs.NetworkUtil;

import com.galdanix.griyopos.R;

public class VFaqWeb extends AppCompatActivity {

    private WebView webView;
    private ProgressBar progressBar;
    private LinearLayout topLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.faqweb);

        progressBar = (ProgressBar) findViewById(R.id.pbLoading);

        // Connectivity is checked once, at creation; the page is not retried if the connection
        // comes back later.
        boolean internetAvailable = NetworkUtil.isInternetAvailable(getApplicationContext());

        if (internetAvailable) {
            webView = (WebView) findViewById(R.id.webView);

            webView.setWebChromeClient(new WebChromeClient());

            // Set WebViewClient untuk memantau halaman
            webView.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageFinished(WebView view, String url) {
                    // Sembunyikan ProgressBar setelah halaman selesai dimuat
                    progressBar.setVisibility(View.GONE);
                }

                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    super.onPageStarted(view, url, favicon);
                    // Tampilkan ProgressBar saat halaman mulai dimuat
                    progressBar.setVisibility(View.VISIBLE);
                }

                // Loading the link in this view and returning true keeps navigation inside the app
                // rather than handing it to another app.
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    view.loadUrl(url);
                    return true;
                }
            });

            // Load URL
            String langCode = AppPreferences.getInstance(getApplicationContext()).getLang();
            // The language code is appended as the query value, so the page shown follows the
            // app's language setting.
            String url = "https://lion.kasir.example/faq/?q=" + langCode;

            webView.loadUrl(url);

        } else {
            // There is no page to wait for, so the spinner is hidden and llTop is shown in place
            // of the web content.
            progressBar.setVisibility(View.GONE);

            topLayout = (LinearLayout) findViewById(R.id.llTop);
            topLayout.setVisibility(View.VISIBLE);

        }

        // Judul pada ActionBar/Toolbar
        setTitle(getString(R.string.faq));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Enable "Home" button (tombol <) di ActionBar
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The up arrow is enabled here; the superclass result decides whether the menu is shown.
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow behaves like the back button and closes the screen.
        if (item.getItemId() == android.R.id.home) {
            // jika user menekan "tombol <", kembali
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }
}
