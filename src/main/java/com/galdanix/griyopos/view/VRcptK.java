package com.galdanix.griyopos.view;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;
import android.widget.Toast;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.a_2;
import com.android.billingclient.api.d_2;
import com.galdanix.griyopos.R;

import app.prefs.AppPreferences;
import app.prefs.SecurePrefs;

import java.util.List;

public class VRcptK extends androidx.appcompat.app.d_2 implements l1.f_2 {
    TextView noteText;
    a_2 billingClient;

    l1.b_2 acknowledgeListener = new l1.b_2() {
        @Override
        public void a(d_2 billingResult) {}
    };

    @Override
    protected void onCreate(Bundle b) {
        super.onCreate(b);
        setContentView(R.layout.fitur3);

        noteText = findViewById(R.id.tvNote);
        noteText.setText(getString(android.R.string.ok));

        App globalState = (App) getApplication();
        globalState.cachedUrl = "";
        globalState.cachedToken = "";
        globalState.startTime = 0;

        billingClient = a_2.c(getApplicationContext())
                .b()
                .c(this)
                .a();

        billingClient.f(new l1.c_2() {
            @Override
            public void a(d_2 billingResult) {
                // The BillingClient is ready. You can query purchases here.
                if(billingResult.a() == 0){
                    try {
                        // Restore purchases
                        SecurePrefs.getInstance(getApplicationContext()).setTokenSiji(null);
                        AppPreferences.getInstance(getApplicationContext()).setJn2(false);
                        l1.g_2 queryPurchasesParams = l1.g_2.a()
                                .b("inapp").a();
                        billingClient.e(queryPurchasesParams, new l1.e_2() {
                            @Override
                            public void a(d_2 billingResult,
                                          List<Purchase> purchases) {
                                if(billingResult.a() == 0){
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

            @Override
            public void b() {
            }
        });

    }

    @SuppressLint("RestrictedApi")
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        d0().q(true);
        d0().r(true);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    void handlePurchase(Purchase purchase) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    int stat = purchase.e();
                    if(stat == 1){
                        purchase.g();
                        Toast.makeText(getApplicationContext(), getString(R.string.purchase_ok), Toast.LENGTH_SHORT).show();

                        SecurePrefs.getInstance(getApplicationContext()).setTokenSiji(purchase.b());
                        SecurePrefs.getInstance(getApplicationContext()).setTokenLoro(purchase.g());
                        SecurePrefs.getInstance(getApplicationContext()).setTokenTelu(purchase.f());
                        SecurePrefs.getInstance(getApplicationContext()).setTokenPapat("griyopos_premium");
                        SecurePrefs.getInstance(getApplicationContext()).setTokenLima(purchase.d());
                        AppPreferences.getInstance(getApplicationContext()).markPurchased();
                        AppPreferences.getInstance(getApplicationContext()).setJn2(true);
                        AppPreferences.getInstance(getApplicationContext()).setLocalGepa(true);
                        AppPreferences.getInstance(getApplicationContext()).setPrcSix("");

                        AppPreferences.getInstance(getApplicationContext()).setPrcId(purchase.b());
                        AppPreferences.getInstance(getApplicationContext()).setPrcTim(purchase.f());
                        AppPreferences.getInstance(getApplicationContext()).setPrcTkn(purchase.g());

                        // Acknowledge purchase only if it hasn't already been acknowledged.
                        if (!purchase.i()) {
                            l1.a_2 acknowledgePurchaseParams =
                                    l1.a_2.b()
                                            .b(purchase.g())
                                            .a();
                            billingClient.a(acknowledgePurchaseParams, acknowledgeListener);
                        }
                    }
                } catch (Exception e){}
            }
        });
    }


    void savePurchaseToApp(Purchase purchase) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    int stat = purchase.e();
                    if (stat == 1) {
                        App globalState = (App) getApplication();
                        globalState.cachedUrl = purchase.b();
                        globalState.cachedToken = purchase.g();
                        globalState.startTime = purchase.f();
                        globalState.cachedStoreId = "griyopos_premium";
                        globalState.cachedUserId = purchase.d();
                        globalState.cachedPlan = purchase.a();
                        globalState.cachedEmail = purchase.h();
                        globalState.cachedPhone = purchase.c();
                        globalState.adsDisabled = true;
                    }

                } catch (Exception e){}
            }
        });
    }

    @Override
    public void v(d_2 billingResult, List<Purchase> list) {
        int response = billingResult.a();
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
