package com.galdanix.griyopos.view;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.a_2;
import com.android.billingclient.api.c_2;
import com.android.billingclient.api.d_2;
import com.android.billingclient.api.e_2;
import com.android.billingclient.api.f_2;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.textview.MaterialTextView;
import com.galdanix.griyopos.R;

import app.prefs.AppPreferences;
import app.prefs.NetworkUtil;
import app.prefs.SecurePrefs;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class VPrc extends androidx.appcompat.app.d_2 implements l1.f_2 {
    MaterialTextView removeAdsText;
    MaterialTextView premiumText;
    LinearLayout paidFeaturesLayout;
    MaterialButton resetButton;
    MaterialButton buyButton;

    LinearLayout premiumLayout;
    LinearLayout thankYouLayout;
    ImageView cartoonImage;
    TextView taxText;
    TextView noteText;

    a_2 billingClient;
    String productId;
    e_2 productDetails;
    boolean productReady = false;
    private boolean cartoonToggle = false;

    l1.b_2 acknowledgeListener = new l1.b_2() {
        @Override
        public void a(d_2 billingResult) {}
    };

    private void showPrice(String price){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                buyButton.setText(price);
                noteText.setText("");
                productReady = true;
            }
        });
    }

    private void openFaq(View v){
        Intent intent = new Intent(getApplicationContext(), VFaqWeb.class);
        startActivity(intent);
    }

    private void startBuy(View v){
        if(!NetworkUtil.isConnected(getApplicationContext())){
            Toast.makeText(getApplicationContext(), getString(R.string.tidak_ada_internet), Toast.LENGTH_SHORT).show();
            return;
        }

        if(!productReady) return;

        List<String> buyItemList = Collections.singletonList(productId);
        List<c_2.b_2> productList = new ArrayList<>();
        for(String s : buyItemList) {
            productList.add(c_2.b_2.a().b(productDetails).a());
        }

        c_2 billingFlowParams = c_2.a().b(productList).a();
        billingClient.b(this, billingFlowParams);
    }

    private boolean resetPremium(View v){
        AppPreferences.getInstance(getApplicationContext()).setLocalGepa(false);
        return true;
    }

    private void toggleCartoon(View v){
        if(cartoonToggle){
            cartoonImage.setImageResource(R.drawable.boy2);
            cartoonToggle = false;
            return;
        }

        if(cartoonToggle){
            return;
        }

        cartoonImage.setImageResource(R.drawable.boy1);
        cartoonToggle = true;
    }

    @Override
    protected void onCreate(Bundle b) {
        super.onCreate(b);
        setContentView(R.layout.fitur);

        removeAdsText = findViewById(R.id.tvRemoveIklan);
        premiumText = findViewById(R.id.tvPremium);
        paidFeaturesLayout = findViewById(R.id.llFiturBerbayar);
        resetButton = findViewById(R.id.btnReset);
        buyButton = findViewById(R.id.btnBuy);
        thankYouLayout = findViewById(R.id.llThankyou);
        premiumLayout = findViewById(R.id.llPremium);
        cartoonImage = findViewById(R.id.imgCartoon);
        taxText = findViewById(R.id.tvTax);
        noteText = findViewById(R.id.tvNote);


        thankYouLayout.setVisibility(View.GONE);
        taxText.setOnClickListener(this::openFaq);

        setTitle(getString(R.string.premium));

        productId = "griyopos_premium";
        AppPreferences.getInstance(getApplicationContext()).setLocalGepa(true);

        buyButton.setOnClickListener(this::startBuy);
        premiumText.setOnLongClickListener(this::resetPremium);

        if(NetworkUtil.isConnected(getApplicationContext())){
            noteText.setText(getText(R.string.loading));
        }

        billingClient = a_2.c(this)
                .c(this)
                .b()
                .a();
        billingClient.f(new l1.c_2() {
            @Override
            public void a(d_2 billingResult) {
                // The BillingClient is ready. You can query purchases here.
                if(billingResult.a() == 0){

                    try {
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

                        // Query product details
                        List<String> buyItemList = Collections.singletonList(productId);
                        List<f_2.b_2> productList = new ArrayList<>();
                        for(String s : buyItemList) {
                            productList.add(f_2.b_2.a()
                                    .b(s).c("inapp").a());
                        }
                        f_2 queryProductDetailsParams = f_2.a()
                                .b(productList).a();
                        billingClient.d(queryProductDetailsParams, this::processProductDetails);

                    } catch (Exception e){
                        noteText.setText(getString(R.string.not_available));
                    }

                }
            }

            @Override
            public void b() {
                Toast.makeText(getApplicationContext(), "Disconnected", Toast.LENGTH_SHORT).show();
            }

            private void processProductDetails(d_2 d, List<e_2> l) {
                try {
                    for(e_2 p : l){
                        productDetails = p;
                        String price = p.a().a();
                        showPrice(price);
                    }
                } catch (Exception e){}
            }
        });

        if(AppPreferences.getInstance(getApplicationContext()).canAccessAll()){
            premiumLayout.setVisibility(View.GONE);
            thankYouLayout.setVisibility(View.VISIBLE);
        }

        cartoonImage.setOnClickListener(this::toggleCartoon);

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
            onBackPressed();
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
                        SecurePrefs.getInstance(getApplicationContext()).setTokenPapat(productId);
                        SecurePrefs.getInstance(getApplicationContext()).setTokenLima(purchase.d());
                        AppPreferences.getInstance(getApplicationContext()).markPurchased();
                        AppPreferences.getInstance(getApplicationContext()).setJn2(true);
                        AppPreferences.getInstance(getApplicationContext()).setLocalGepa(true);
                        AppPreferences.getInstance(getApplicationContext()).setPrcSix("");

                        AppPreferences.getInstance(getApplicationContext()).setPrcId(purchase.b());
                        AppPreferences.getInstance(getApplicationContext()).setPrcTim(purchase.f());
                        AppPreferences.getInstance(getApplicationContext()).setPrcTkn(purchase.g());

                        // Acknowledge the purchase if it hasn't already been acknowledged.
                        if (!purchase.i()) {
                            l1.a_2 acknowledgePurchaseParams =
                                    l1.a_2.b()
                                            .b(purchase.g())
                                            .a();
                            billingClient.a(acknowledgePurchaseParams, acknowledgeListener);
                        }

                        premiumLayout.setVisibility(View.GONE);
                        thankYouLayout.setVisibility(View.VISIBLE);
                    } else if(stat == 2) {
                        Toast.makeText(getApplicationContext(),
                                getString(R.string.purchase_pending),
                                Toast.LENGTH_SHORT)
                                .show();
                    } else {
                        Toast.makeText(getApplicationContext(),
                                "Purchase: "+stat,
                                Toast.LENGTH_SHORT)
                                .show();
                    }
                } catch (Exception e){}
            }
        });
    }


    @Override
    public void v(d_2 billingResult,
                  List<Purchase> list) {
        int response = billingResult.a();
        if(response == 0){
            for(Purchase purchase : list) {
                handlePurchase(purchase);
                savePurchaseToApp(purchase);
            }
        } else {
            Toast purMsg;
            if (response == 1) {
                purMsg = Toast.makeText(getApplicationContext(), getString(R.string.purchase_canceled), Toast.LENGTH_SHORT);
            } else {
                purMsg = Toast.makeText(getApplicationContext(), "Error #" + response, Toast.LENGTH_SHORT);
            }
            purMsg.show();
        }

    }

    void savePurchaseToApp(Purchase purchase) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    int stat = purchase.e();
                    if(stat == 1) {
                        App globalState = (App) getApplication();
                        globalState.cachedUrl = purchase.b();
                        globalState.cachedToken = purchase.g();
                        globalState.startTime = purchase.f();
                        globalState.cachedStoreId = productId;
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


}
