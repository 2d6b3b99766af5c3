/*
 * Opens VFaqWeb and checks which page its WebView loads. When online, the URL ends with the app
 * language as its "q" parameter and the top bar llTop is hidden. With no active network, llTop is
 * shown and nothing is loaded. setUp sets the language to "id" before each test.
 */
package com.galdanix.griyopos.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.webkit.WebView;

import com.galdanix.griyopos.R;

import app.prefs.AppPreferences;
import app.util.FreshDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** J70: help / FAQ (settings "FAQ", dashboard help) opens the FAQ page in the app language. */
@RunWith(RobolectricTestRunner.class)
public class VFaqWebTest {

    private Context context;

    @Before
    public void setUp() {
        context = FreshDatabase.context();
        // The language is set before the activity opens, so the loaded URL carries "id".
        AppPreferences.getInstance(context).setLangValue("id");
    }

    private VFaqWeb open() {
        return Robolectric.buildActivity(VFaqWeb.class, new Intent(context, VFaqWeb.class)).setup().get();
    }

    @Test
    public void faqPageIsLoadedInTheAppLanguage() {
        VFaqWeb activity = open();
        WebView page = activity.findViewById(R.id.webView);
        assertEquals("https://lion.kasir.example/faq/?q=id", shadowOf(page).getLastLoadedUrl());
        assertEquals(View.GONE, activity.findViewById(R.id.llTop).getVisibility());
    }

    @Test
    public void withoutInternetTheOfflineNoticeShowsAndNothingLoads() {
        // Setting no active network on the shadow ConnectivityManager before the activity is built
        // makes its connectivity check see the device as offline.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        VFaqWeb activity = open();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.llTop).getVisibility());
        // A null last URL shows the WebView was never asked to load anything.
        assertNull(shadowOf((WebView) activity.findViewById(R.id.webView)).getLastLoadedUrl());
    }
}
