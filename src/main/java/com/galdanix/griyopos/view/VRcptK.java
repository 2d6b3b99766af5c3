/*
 * Restores owned one-time purchases from Google Play on a screen with no buy button. onCreate
 * clears the App's cached order id, token and start time, then connects a BillingClient; once
 * setup reports OK, it queries the owned inapp purchases. Each purchase returned goes through
 * handlePurchase, which writes the preferences and acknowledges, and savePurchaseToApp, which
 * fills the App fields again. Purchase updates delivered to this activity finish it.
 */
package com.galdanix.griyopos.view;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryPurchasesParams;
import com.galdanix.griyopos.R;

import app.prefs.AppPreferences;
import app.prefs.SecurePrefs;

import java.util.List;

/**
 * Registered as the purchase listener, so any update delivered here ends in onPurchasesUpdated,
 * which finishes the screen.
 */
public class VRcptK extends AppCompatActivity implements PurchasesUpdatedListener {
    TextView noteText;
    BillingClient billingClient;

    AcknowledgePurchaseResponseListener acknowledgeListener = new AcknowledgePurchaseResponseListener() {
        @Override
        public void onAcknowledgePurchaseResponse(BillingResult billingResult) {}
    };

    @Override
    protected void onCreate(Bundle b) {
        super.onCreate(b);
        setContentView(R.layout.fitur3);

        // The note shows only the platform's generic OK string; nothing else in the code changes
        // it.
        noteText = findViewById(R.id.tvNote);
        noteText.setText(getString(android.R.string.ok));

        // Clears the cached order id, token and time before the query, so they stay empty when
        // nothing is owned. The other App fields and adsDisabled are not reset here.
        App globalState = (App) getApplication();
        globalState.cachedUrl = "";
        globalState.cachedToken = "";
        globalState.startTime = 0;

        // Built with the application context; the activity is passed only as the listener.
        billingClient = BillingClient.newBuilder(getApplicationContext())
                .enablePendingPurchases()
                .setListener(this)
                .build();

        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                // The BillingClient is ready. You can query purchases here.
                if(billingResult.getResponseCode() == 0){
                    // Runs only when the response code is 0 (OK). setTokenSiji and setJn2 are
                    // cleared first and set again by handlePurchase for each purchased item, and
                    // any exception is swallowed.
                    try {
                        // Restore purchases
                        SecurePrefs.getInstance(getApplicationContext()).setTokenSiji(null);
                        AppPreferences.getInstance(getApplicationContext()).setJn2(false);
                        QueryPurchasesParams queryPurchasesParams = QueryPurchasesParams.newBuilder()
                                .setProductType("inapp").build();
                        // Each owned purchase goes through both handlers, the same path a new
                        // purchase takes.
                        billingClient.queryPurchasesAsync(queryPurchasesParams, new PurchasesResponseListener() {
                            @Override
                            public void onQueryPurchasesResponse(BillingResult billingResult,
                                          List<Purchase> purchases) {
                                if(billingResult.getResponseCode() == 0){
                                    for(Purchase p : purchases){
                                        handlePurchase(p);
                                        savePurchaseToApp(p);
                                    }
                                }
                            }
                        });
                    } catch (Exception e){}
                }
            }

            // A lost connection is ignored, so the restore simply does not happen.
            @Override
            public void onBillingServiceDisconnected() {
            }
        });

    }

    @SuppressLint("RestrictedApi")
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The up arrow finishes this screen directly.
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Handles only state 1 (PURCHASED); pending or other states are ignored without a message. It
     * stores the same preference fields as the purchase screen, using the product id literal
     * because this class has no productId field. It shows no layout change, only a toast, and
     * acknowledges if needed.
     */
    void handlePurchase(Purchase purchase) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    int stat = purchase.getPurchaseState();
                    if(stat == 1){
                        purchase.getPurchaseToken();
                        Toast.makeText(getApplicationContext(), getString(R.string.purchase_ok), Toast.LENGTH_SHORT).show();

                        SecurePrefs.getInstance(getApplicationContext()).setTokenSiji(purchase.getOrderId());
                        SecurePrefs.getInstance(getApplicationContext()).setTokenLoro(purchase.getPurchaseToken());
                        SecurePrefs.getInstance(getApplicationContext()).setTokenTelu(purchase.getPurchaseTime());
                        SecurePrefs.getInstance(getApplicationContext()).setTokenPapat("griyopos_premium");
                        SecurePrefs.getInstance(getApplicationContext()).setTokenLima(purchase.getPackageName());
                        AppPreferences.getInstance(getApplicationContext()).markPurchased();
                        AppPreferences.getInstance(getApplicationContext()).setJn2(true);
                        AppPreferences.getInstance(getApplicationContext()).setLocalGepa(true);
                        AppPreferences.getInstance(getApplicationContext()).setPrcSix("");

                        AppPreferences.getInstance(getApplicationContext()).setPrcId(purchase.getOrderId());
                        AppPreferences.getInstance(getApplicationContext()).setPrcTim(purchase.getPurchaseTime());
                        AppPreferences.getInstance(getApplicationContext()).setPrcTkn(purchase.getPurchaseToken());

                        // Acknowledge purchase only if it hasn't already been acknowledged.
                        if (!purchase.isAcknowledged()) {
                            AcknowledgePurchaseParams acknowledgePurchaseParams =
                                    AcknowledgePurchaseParams.newBuilder()
                                            .setPurchaseToken(purchase.getPurchaseToken())
                                            .build();
                            // Asynchronous; the empty listener ignores the result.
                            billingClient.acknowledgePurchase(acknowledgePurchaseParams, acknowledgeListener);
                        }
                    }
                } catch (Exception e){}
            }
        });
    }


    /**
     * Fills the App fields again for a PURCHASED purchase, with the same field mapping as the
     * purchase screen and the product id as a literal. It also sets adsDisabled.
     */
    void savePurchaseToApp(Purchase purchase) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    int stat = purchase.getPurchaseState();
                    if (stat == 1) {
                        App globalState = (App) getApplication();
                        globalState.cachedUrl = purchase.getOrderId();
                        globalState.cachedToken = purchase.getPurchaseToken();
                        globalState.startTime = purchase.getPurchaseTime();
                        globalState.cachedStoreId = "griyopos_premium";
                        globalState.cachedUserId = purchase.getPackageName();
                        globalState.cachedPlan = purchase.getDeveloperPayload();
                        globalState.cachedEmail = purchase.getSignature();
                        globalState.cachedPhone = purchase.getOriginalJson();
                        globalState.adsDisabled = true;
                    }

                } catch (Exception e){}
            }
        });
    }

    /**
     * On OK each purchase is posted to both handlers and finish is called inside the loop, so an
     * empty list leaves the screen open. Any other code finishes the screen; a cancel (1) is
     * silent, while other codes show a toast with the number attached directly, e.g. "Error6".
     */
    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> list) {
        int response = billingResult.getResponseCode();
        if(response == 0){
            for(Purchase purchase : list) {
                handlePurchase(purchase);
                savePurchaseToApp(purchase);
                finish();
            }
        } else {
            if(response != 1){
                Toast.makeText(getApplicationContext(), "Error"+response, Toast.LENGTH_SHORT).show();
            }
            finish();
        }

    }
}
