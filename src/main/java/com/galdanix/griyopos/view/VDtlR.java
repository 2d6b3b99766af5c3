package com.galdanix.griyopos.view;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;
import android.widget.Toast;

import com.android.billingclient.api.Purchase;
import com.galdanix.griyopos.R;

import app.prefs.AppPreferences;
import app.prefs.SecurePrefs;

import java.util.List;

public class VDtlR extends androidx.appcompat.app.d_2 implements l1.f_2 {
    TextView tvNote;
    com.android.billingclient.api.a_2 billingClient;
    l1.b_2 purchaseListener = new l1.b_2() {
        @Override
        public void a(com.android.billingclient.api.d_2 billingResult) {

        }
    };

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fitur2);
        tvNote = (TextView)findViewById(R.id.tvNote);
        tvNote.setText(getString(android.R.string.ok));

        App app = (App) getApplication();
        app.cachedUrl = "";
        app.cachedToken = "";
        app.startTime = 0;
        billingClient = com.android.billingclient.api.a_2.c(getApplicationContext())
                .b()
                .c(this)
                .a();

        billingClient.f(new l1.c_2() {
            @Override
            public void a(com.android.billingclient.api.d_2 billingResult) {
                // 0: OK
                if (billingResult.a() == 0) {
                        try {
                            SecurePrefs.getInstance(getApplicationContext()).setTokenSiji(null);
                            AppPreferences.getInstance(getApplicationContext()).setJn2(false);
                            billingClient.e(l1.g_2.a().b("inapp").a(), new l1.e_2() {
                                @Override
                                public void a(com.android.billingclient.api.d_2  billingResult, List<Purchase>  purchases) {
                                    if (billingResult.a() == 0) {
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
        if(item.getItemId() == android.R.id.home){
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    void grantPremium(final Purchase purchase) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (purchase.e() == Purchase.PurchaseState.PURCHASED) {
                        //  jika pembelian berhasil, maka user akan mendapatkan fasilitas dari pembelian
                        purchase.g();
                        Toast.makeText(getApplicationContext(), getString(R.string.purchase_ok), Toast.LENGTH_SHORT).show();
                        SecurePrefs.getInstance(getApplicationContext()).setTokenSiji(purchase.b());
                        SecurePrefs.getInstance(getApplicationContext()).setTokenPapat(purchase.g());
                        SecurePrefs.getInstance(getApplicationContext()).setTokenTelu(purchase.f());
                        SecurePrefs.getInstance(getApplicationContext()).setTokenLoro("griyopos_premium");
                        SecurePrefs.getInstance(getApplicationContext()).setOrderData(purchase.d());
                        AppPreferences.getInstance(getApplicationContext()).resetPrtCheck();
                        AppPreferences.getInstance(getApplicationContext()).setJn2(true);
                        AppPreferences.getInstance(getApplicationContext()).setLocalGepa(true);
                        AppPreferences.getInstance(getApplicationContext()).setPrcSix("");
                        AppPreferences.getInstance(getApplicationContext()).setPrcId(purchase.b());
                        AppPreferences.getInstance(getApplicationContext()).setPrcTim(purchase.f());
                        AppPreferences.getInstance(getApplicationContext()).setPrcTkn(purchase.g());

                        if (!purchase.i()) {
                            l1.a_2 params =
                                    l1.a_2.b()
                                            .b(purchase.g())
                                            .a();
                            billingClient.a(params, purchaseListener);
                        }
                    } else {
                        purchase.e();
                    }
                } catch (Exception ex) {}
            }
        });
    }

    void storePurchaseDetails(final Purchase purchase) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (purchase.e() == Purchase.PurchaseState.PURCHASED) {
                        App app = (App) getApplication();
                        app.cachedUrl = purchase.b();
                        app.cachedToken = purchase.g();
                        app.startTime = purchase.f();
                        app.cachedStoreId = "griyopos_premium";
                        app.cachedUserId = purchase.d();
                        app.cachedPlan = purchase.a();
                        app.cachedEmail = purchase.h();
                        app.cachedPhone = purchase.c();
                        app.adsDisabled = true;
                    }
                } catch (Exception ex) {}
            }
        });
    }

    @Override
    public void v(com.android.billingclient.api.d_2 billingResult, List<Purchase> purchases) {
        int responseCode = billingResult.a();
        switch (responseCode) {
            case 0: // OK
                for (Purchase purchase : purchases) {
                    grantPremium(purchase);
                    storePurchaseDetails(purchase);
                    this.finish();
                }
                break;
            case 1: // user canceled
                this.finish();
                break;
            default:
                Toast.makeText(getApplicationContext(), "Error" + responseCode, Toast.LENGTH_SHORT).show();
                this.finish();
        }
    }
}
