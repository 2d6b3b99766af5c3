/*
 * Restores and records Google Play in-app purchases of the premium product. onCreate clears the
 * purchase fields cached on App and connects a BillingClient. Once setup succeeds, it clears the
 * stored order id and premium flag, then queries owned "inapp" purchases. Each returned purchase
 * goes through grantPremium, which persists it and acknowledges it, and through
 * storePurchaseDetails, which caches it on App. New purchase results reach onPurchasesUpdated
 * through the same two helpers, and that method then closes the screen.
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
 * Registered with setListener(this), so new purchase results from the billing client arrive in
 * onPurchasesUpdated.
 */
public class VDtlR extends AppCompatActivity implements PurchasesUpdatedListener {
    TextView tvNote;
    BillingClient billingClient;
    /**
     * Passed to acknowledgePurchase; the acknowledgement result is not examined.
     */
    AcknowledgePurchaseResponseListener purchaseListener = new AcknowledgePurchaseResponseListener() {
        @Override
        public void onAcknowledgePurchaseResponse(BillingResult billingResult) {

        }
    };

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fitur2);
        tvNote = (TextView)findViewById(R.id.tvNote);
        tvNote.setText(getString(android.R.string.ok));

        // Resets cached purchase fields so values present later come from this session's query;
        // the other App purchase fields are not reset here.
        App app = (App) getApplication();
        app.cachedUrl = "";
        app.cachedToken = "";
        app.startTime = 0;
        // enablePendingPurchases lets pending purchases be delivered, but grantPremium and
        // storePurchaseDetails act only on the PURCHASED state.
        billingClient = BillingClient.newBuilder(getApplicationContext())
                .enablePendingPurchases()
                .setListener(this)
                .build();

        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                // 0: OK
                if (billingResult.getResponseCode() == 0) {
                        try {
                            // Premium state is cleared before querying, so it comes back only for
                            // purchases the query still returns. If the query fails or returns
                            // none, premium stays off.
                            SecurePrefs.getInstance(getApplicationContext()).setTokenSiji(null);
                            AppPreferences.getInstance(getApplicationContext()).setJn2(false);
                            billingClient.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType("inapp").build(), new PurchasesResponseListener() {
                                @Override
                                public void onQueryPurchasesResponse(BillingResult  billingResult, List<Purchase>  purchases) {
                                    if (billingResult.getResponseCode() == 0) {
                                        // Each returned purchase is both persisted and cached in
                                        // memory.
                                        for (Purchase purchase : purchases) {
                                            grantPremium(purchase);
                                            storePurchaseDetails(purchase);
                                        }
                                    }
                                }
                            });
                        } catch (Exception ex) {}
                }
            }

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
        if(item.getItemId() == android.R.id.home){
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Posted to the UI thread so the Toast and the preference writes run on the main thread
     * whichever thread delivers the billing callback.
     */
    void grantPremium(final Purchase purchase) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                        //  jika pembelian berhasil, maka user akan mendapatkan fasilitas dari pembelian
                        purchase.getPurchaseToken();
                        Toast.makeText(getApplicationContext(), getString(R.string.purchase_ok), Toast.LENGTH_SHORT).show();
                        // Stores order id, token, purchase time, a fixed product name and package
                        // name, then sets the premium flags and order details in AppPreferences.
                        SecurePrefs.getInstance(getApplicationContext()).setTokenSiji(purchase.getOrderId());
                        SecurePrefs.getInstance(getApplicationContext()).setTokenPapat(purchase.getPurchaseToken());
                        SecurePrefs.getInstance(getApplicationContext()).setTokenTelu(purchase.getPurchaseTime());
                        SecurePrefs.getInstance(getApplicationContext()).setTokenLoro("griyopos_premium");
                        SecurePrefs.getInstance(getApplicationContext()).setTokenLima(purchase.getPackageName());
                        AppPreferences.getInstance(getApplicationContext()).resetPrtCheck();
                        AppPreferences.getInstance(getApplicationContext()).setJn2(true);
                        AppPreferences.getInstance(getApplicationContext()).setLocalGepa(true);
                        AppPreferences.getInstance(getApplicationContext()).setPrcSix("");
                        AppPreferences.getInstance(getApplicationContext()).setPrcId(purchase.getOrderId());
                        AppPreferences.getInstance(getApplicationContext()).setPrcTim(purchase.getPurchaseTime());
                        AppPreferences.getInstance(getApplicationContext()).setPrcTkn(purchase.getPurchaseToken());

                        // Acknowledges only once; purchases that are already acknowledged skip
                        // this request.
                        if (!purchase.isAcknowledged()) {
                            AcknowledgePurchaseParams params =
                                    AcknowledgePurchaseParams.newBuilder()
                                            .setPurchaseToken(purchase.getPurchaseToken())
                                            .build();
                            billingClient.acknowledgePurchase(params, purchaseListener);
                        }
                    } else {
                        // Pending or unspecified states store nothing.
                        purchase.getPurchaseState();
                    }
                } catch (Exception ex) {}
            }
        });
    }

    /**
     * Copies purchase data onto App fields held in memory only, so they last as long as the
     * process does.
     */
    void storePurchaseDetails(final Purchase purchase) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                        App app = (App) getApplication();
                        app.cachedUrl = purchase.getOrderId();
                        app.cachedToken = purchase.getPurchaseToken();
                        app.startTime = purchase.getPurchaseTime();
                        app.cachedStoreId = "griyopos_premium";
                        app.cachedUserId = purchase.getPackageName();
                        app.cachedPlan = purchase.getDeveloperPayload();
                        app.cachedEmail = purchase.getSignature();
                        app.cachedPhone = purchase.getOriginalJson();
                        app.adsDisabled = true;
                    }
                } catch (Exception ex) {}
            }
        });
    }

    /**
     * Handles results of purchase flows started with this billing client. Code 0 grants and caches
     * each purchase, code 1 just closes, and any other code shows a toast before closing.
     */
    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        int responseCode = billingResult.getResponseCode();
        switch (responseCode) {
            case 0: // OK
                for (Purchase purchase : purchases) {
                    grantPremium(purchase);
                    storePurchaseDetails(purchase);
                    // finish is called inside the loop, so an empty purchase list leaves the
                    // screen open.
                    this.finish();
                }
                break;
            case 1: // user canceled
                this.finish();
                break;
            default:
                // For example, response code 7 shows "Error7".
                Toast.makeText(getApplicationContext(), "Error" + responseCode, Toast.LENGTH_SHORT).show();
                this.finish();
        }
    }
}
