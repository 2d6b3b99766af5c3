/*
 * Offers one one-time in-app product through Google Play Billing, shows its price, and records a
 * completed purchase. onCreate wires the views and connects a BillingClient with this activity as
 * the purchase listener. Once setup reports OK, it queries purchases the user already owns and
 * then the product's details; the details callback stores productDetails and unlocks the buy
 * button through showPrice. Every purchase, whether it comes from the buy flow or the
 * owned-purchases query, passes through handlePurchase (preferences, acknowledgement, layout swap)
 * and savePurchaseToApp (fields on the App object). Both of these post their work to the UI
 * thread.
 */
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

import androidx.appcompat.app.AppCompatActivity;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.textview.MaterialTextView;
import com.galdanix.griyopos.R;

import app.prefs.AppPreferences;
import app.prefs.NetworkUtil;
import app.prefs.SecurePrefs;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Registers itself as the PurchasesUpdatedListener, so results of launchBillingFlow arrive in
 * onPurchasesUpdated.
 */
public class VPrc extends AppCompatActivity implements PurchasesUpdatedListener {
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

    BillingClient billingClient;
    /**
     * Set in onCreate before the billing connection starts, because both the details query and
     * startBuy read it.
     */
    String productId;
    /**
     * Stays null until processProductDetails stores the queried details; startBuy relies on
     * productReady to avoid using it while null.
     */
    ProductDetails productDetails;
    /**
     * Becomes true only in showPrice, which runs after productDetails has been assigned, so it
     * gates buying until the details are loaded.
     */
    boolean productReady = false;
    /**
     * Tracks which drawable is shown; false at start, so the first tap shows boy1.
     */
    private boolean cartoonToggle = false;

    /**
     * The acknowledgement result is ignored; no retry or message follows a failed acknowledgement.
     */
    AcknowledgePurchaseResponseListener acknowledgeListener = new AcknowledgePurchaseResponseListener() {
        @Override
        public void onAcknowledgePurchaseResponse(BillingResult billingResult) {}
    };

    /**
     * Called from the product-details callback, so the button text, the note and the flag are
     * updated on the UI thread. Clearing the note removes the loading text set in onCreate.
     */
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

    /**
     * Shows a toast and returns when offline, and returns silently until the price has loaded. The
     * loop runs once for the single product id and wraps the shared productDetails, which gives a
     * one-element params list for the billing flow. Its result arrives in onPurchasesUpdated.
     */
    private void startBuy(View v){
        if(!NetworkUtil.isConnected(getApplicationContext())){
            Toast.makeText(getApplicationContext(), getString(R.string.tidak_ada_internet), Toast.LENGTH_SHORT).show();
            return;
        }

        if(!productReady) return;

        List<String> buyItemList = Collections.singletonList(productId);
        List<BillingFlowParams.ProductDetailsParams> productList = new ArrayList<>();
        for(String s : buyItemList) {
            productList.add(BillingFlowParams.ProductDetailsParams.newBuilder().setProductDetails(productDetails).build());
        }

        BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder().setProductDetailsParamsList(productList).build();
        billingClient.launchBillingFlow(this, billingFlowParams);
    }

    /**
     * Long-press handler on the premium text that calls setLocalGepa(false). It returns true to
     * consume the long press, so no normal click follows it.
     */
    private boolean resetPremium(View v){
        AppPreferences.getInstance(getApplicationContext()).setLocalGepa(false);
        return true;
    }

    /**
     * Flips between boy2 and boy1 on each tap. When the flag is true it shows boy2 and returns;
     * otherwise it shows boy1 and sets the flag.
     */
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

    /**
     * Binds the views and starts the billing connection. It also decides right away, from stored
     * preferences, whether to show the premium offer or the thank-you layout.
     */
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


        // Hidden until either canAccessAll reports access below or handlePurchase completes a
        // purchase.
        thankYouLayout.setVisibility(View.GONE);
        taxText.setOnClickListener(this::openFaq);

        setTitle(getString(R.string.premium));

        productId = "griyopos_premium";
        // Runs on every opening of this screen, before any billing result is known.
        AppPreferences.getInstance(getApplicationContext()).setLocalGepa(true);

        buyButton.setOnClickListener(this::startBuy);
        premiumText.setOnLongClickListener(this::resetPremium);

        // The loading note appears only when online; showPrice clears it once the price arrives.
        if(NetworkUtil.isConnected(getApplicationContext())){
            noteText.setText(getText(R.string.loading));
        }

        // enablePendingPurchases lets purchases in the pending state be delivered, and
        // handlePurchase's pending branch handles them.
        billingClient = BillingClient.newBuilder(this)
                .setListener(this)
                .enablePendingPurchases()
                .build();
        // The connection is asynchronous, so both queries happen inside onBillingSetupFinished
        // rather than directly in onCreate.
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                // The BillingClient is ready. You can query purchases here.
                if(billingResult.getResponseCode() == 0){

                    // Response code 0 is BillingResponseCode.OK. On any other code nothing is
                    // queried and the note keeps its loading text.
                    try {
                        // Clears these values before the query; handlePurchase sets them again for
                        // each purchased item, so they stay cleared when the user owns nothing.
                        SecurePrefs.getInstance(getApplicationContext()).setTokenSiji(null);
                        AppPreferences.getInstance(getApplicationContext()).setJn2(false);
                        QueryPurchasesParams queryPurchasesParams = QueryPurchasesParams.newBuilder()
                                .setProductType("inapp").build();
                        // Owned purchases from this query go through the same two handlers as new
                        // purchases, so a reinstall or a new device restores the same stored
                        // state.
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

                        // Query product details
                        List<String> buyItemList = Collections.singletonList(productId);
                        // Builds one Product entry of type inapp for the single product id.
                        List<QueryProductDetailsParams.Product> productList = new ArrayList<>();
                        for(String s : buyItemList) {
                            productList.add(QueryProductDetailsParams.Product.newBuilder()
                                    .setProductId(s).setProductType("inapp").build());
                        }
                        QueryProductDetailsParams queryProductDetailsParams = QueryProductDetailsParams.newBuilder()
                                .setProductList(productList).build();
                        billingClient.queryProductDetailsAsync(queryProductDetailsParams, this::processProductDetails);

                    } catch (Exception e){
                        // Any exception while starting the queries replaces the loading note with
                        // the not-available message.
                        noteText.setText(getString(R.string.not_available));
                    }

                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                // A lost connection only produces a toast.
                Toast.makeText(getApplicationContext(), "Disconnected", Toast.LENGTH_SHORT).show();
            }

            // Ignores the response code and stores each returned ProductDetails before showing its
            // one-time offer price. With one product id the loop runs at most once. If the details
            // have no one-time offer, the exception is swallowed, the price never shows and
            // productReady stays false.
            private void processProductDetails(BillingResult d, List<ProductDetails> l) {
                try {
                    for(ProductDetails p : l){
                        productDetails = p;
                        String price = p.getOneTimePurchaseOfferDetails().getFormattedPrice();
                        showPrice(price);
                    }
                } catch (Exception e){}
            }
        });

        // Checked at once from stored preferences, before any billing result arrives; a purchase
        // found later switches the layouts again in handlePurchase.
        if(AppPreferences.getInstance(getApplicationContext()).canAccessAll()){
            premiumLayout.setVisibility(View.GONE);
            thankYouLayout.setVisibility(View.VISIBLE);
        }

        cartoonImage.setOnClickListener(this::toggleCartoon);

    }

    /**
     * Inflates no menu and only enables the up arrow in the action bar; returning true tells the
     * activity the menu was handled.
     */
    @SuppressLint("RestrictedApi")
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow acts as the back button.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Purchase state 1 is PURCHASED. For that state it stores the order id, token, time, product
     * id and package name in SecurePrefs and the preference fields, acknowledges the purchase if
     * needed, and swaps to the thank-you layout. State 2 (PENDING) shows a toast, and any other
     * state is shown by its number, e.g. 0 shows "Purchase: 0". All exceptions are swallowed.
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
                        SecurePrefs.getInstance(getApplicationContext()).setTokenPapat(productId);
                        SecurePrefs.getInstance(getApplicationContext()).setTokenLima(purchase.getPackageName());
                        AppPreferences.getInstance(getApplicationContext()).markPurchased();
                        AppPreferences.getInstance(getApplicationContext()).setJn2(true);
                        AppPreferences.getInstance(getApplicationContext()).setLocalGepa(true);
                        AppPreferences.getInstance(getApplicationContext()).setPrcSix("");

                        AppPreferences.getInstance(getApplicationContext()).setPrcId(purchase.getOrderId());
                        AppPreferences.getInstance(getApplicationContext()).setPrcTim(purchase.getPurchaseTime());
                        AppPreferences.getInstance(getApplicationContext()).setPrcTkn(purchase.getPurchaseToken());

                        // Acknowledge the purchase if it hasn't already been acknowledged.
                        if (!purchase.isAcknowledged()) {
                            AcknowledgePurchaseParams acknowledgePurchaseParams =
                                    AcknowledgePurchaseParams.newBuilder()
                                            .setPurchaseToken(purchase.getPurchaseToken())
                                            .build();
                            // Acknowledgement is asynchronous; Play refunds one-time purchases
                            // that stay unacknowledged for three days.
                            billingClient.acknowledgePurchase(acknowledgePurchaseParams, acknowledgeListener);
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


    /**
     * Code 0 (OK) hands each purchase to both handlers. Code 1 (USER_CANCELED) shows the canceled
     * message, and any other code shows its number, e.g. 7 (ITEM_ALREADY_OWNED) shows "Error #7".
     */
    @Override
    public void onPurchasesUpdated(BillingResult billingResult,
                  List<Purchase> list) {
        int response = billingResult.getResponseCode();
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

    /**
     * Copies a PURCHASED purchase into fields of the App object, using the field names as they
     * stand. cachedUrl receives the order id, cachedEmail the signature and cachedPhone the
     * original JSON, and adsDisabled is set. Other states leave the fields unchanged.
     */
    void savePurchaseToApp(Purchase purchase) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    int stat = purchase.getPurchaseState();
                    if(stat == 1) {
                        App globalState = (App) getApplication();
                        globalState.cachedUrl = purchase.getOrderId();
                        globalState.cachedToken = purchase.getPurchaseToken();
                        globalState.startTime = purchase.getPurchaseTime();
                        globalState.cachedStoreId = productId;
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


}
