/*
 * Ties a Play Billing client to a lifecycle. ON_CREATE builds the client with this object as
 * purchase listener and starts the connection, and ON_DESTROY ends it if it is ready. When setup
 * reports code 0, it asks for subscription SKU details and subscription purchases, whose answers
 * arrive in onSkuDetailsResponse and in the queryPurchasesAsync callback. Purchase lists from that
 * callback and from onPurchasesUpdated both go through processPurchases into the purchases
 * LiveData. SKU details go into the skuDetails map. Both use postValue, so the callbacks may run
 * off the main thread.
 */
package com.galdanix.griyopos.utils;

import android.app.Application;
import android.util.Log;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.MutableLiveData;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BillingClientLifecycle implements LifecycleObserver, PurchasesUpdatedListener,
        BillingClientStateListener, SkuDetailsResponseListener {
  /**
   * Used only as the context passed to BillingClient.newBuilder in create().
   */
  private Application application;

  /**
   * Created in create(). destroy(), queryPurchases() and querySkuDetails() dereference it, so
   * create() must have run before any of them.
   */
  private BillingClient billingClient;

  /**
   * Holds the latest purchase list posted by processPurchases, which can be null. Observers see
   * only the most recent value if several posts happen before delivery.
   */
  public MutableLiveData<List<Purchase>> purchases;

  /**
   * Keyed by SkuDetails.getSku(). A successful response with a null list posts an empty map rather
   * than leaving the old value.
   */
  public MutableLiveData<Map<String, SkuDetails>> skuDetails;

  private boolean isPurchaseListUnchanged(List<Purchase> purchases){
    return false;
  }

  /**
   * Only logs: counts purchases where isAcknowledged() is true against the rest. Callers must pass a non-null
   * list, because the loop does not check for null.
   */
  private void logAcknowledgementStatus(List<Purchase> purchases) {
      // Two tallies that together equal purchases.size(). For example, three purchases with one
      // acknowledged log as acknowledged=1 unacknowledged=2.
      int ack_yes = 0;
      int ack_no = 0;
      for (Purchase purchase : purchases) {
          if (purchase.isAcknowledged()) {
              ack_yes++;
          } else {
              ack_no++;
          }
      }
      Log.d(LOGTAG, "logAcknowledgementStatus: acknowledged=" +
              ack_yes + " unacknowledged=" + ack_no);
  }

  /**
   * Accepts null. Null goes on to purchases.postValue unchanged rather than as an empty list, so observers
   * of purchases must handle null.
   */
  private void processPurchases(List<Purchase> newPurchases) {

      if (newPurchases != null) {
          Log.d(LOGTAG, "processPurchases: " + newPurchases.size() + " purchase(s)");
      } else {
          Log.d(LOGTAG, "processPurchases: with no purchases");
      }

      if (isPurchaseListUnchanged(newPurchases)) {
          Log.d(LOGTAG, "processPurchases: Purchase list has not changed");
          return;
      }

      // postValue rather than setValue, because this runs from billing callbacks that are not
      // guaranteed to be on the main thread.
      purchases.postValue(newPurchases);

      if (newPurchases != null) {
          logAcknowledgementStatus(newPurchases);
      }
  }

  /**
   * Shared tag for every log line in this class, so one logcat filter shows the whole billing
   * flow.
   */
  private static final String LOGTAG = "BillingLifecycle";

  /**
   * Called only if this object has been added as an observer of a Lifecycle. Without that
   * registration no client is built and nothing else here works.
   */
  @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
  public void create() {
      Log.d(LOGTAG, "ON_CREATE");

      // This object is registered as the listener, so purchase updates arrive in onPurchasesUpdated(...).
      billingClient = BillingClient.newBuilder(application)
              .setListener(this)  /* PurchasesUpdatedListener this */
              .enablePendingPurchases()
              .build();

      // startConnection(this) runs only when isReady() is false, so a second ON_CREATE does not start another
      // connection.
      if (!billingClient.isReady()) {
          Log.d(LOGTAG, "BillingClient: Start connection...");
          billingClient.startConnection(this);
      }
  }

  @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
  public void destroy() {
      Log.d(LOGTAG, "ON_DESTROY");
      // endConnection is called only when isReady() is true. A client whose connection has not
      // finished setting up is left as it is.
      if (billingClient.isReady()) {
          Log.d(LOGTAG, "BillingClient can only be used once -- closing connection");
          billingClient.endConnection();
      }
  }

  // Billing setup finished.
  @Override
  public void onBillingSetupFinished(BillingResult billingResult) {
      int responseCode = billingResult.getResponseCode();
      String debugMessage = billingResult.getDebugMessage();
      Log.d(LOGTAG, "onBillingSetupFinished: " + responseCode + " " + debugMessage);
      // Any code other than 0 is only logged above, and no query is made.
      if (responseCode == 0) {
          // The billing client is ready. You can query purchases here.
          querySkuDetails();
          // The SKU query answers through onSkuDetailsResponse(...) and queryPurchases through its
          // own callback, in either order.
          queryPurchases();
      }
  }

  // SKU details response.
  @Override
  public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {

      // Returns before reading any code, so skuDetails keeps its previous value.
      if (billingResult == null) {
          Log.wtf(LOGTAG, "onSkuDetailsResponse: null BillingResult");
          return;
      }

      int responseCode = billingResult.getResponseCode();
      String debugMessage = billingResult.getDebugMessage();
      // Only code 0 posts a value. Code 1 is logged at info level, -1 and 2 through 6 as errors,
      // and any other code through Log.wtf. None of these other codes change skuDetails.
      switch (responseCode) {
          case 0: {
              Log.i(LOGTAG, "onSkuDetailsResponse: " + responseCode + " " + debugMessage);
              if (skuDetailsList == null) {
                  Log.w(LOGTAG, "onSkuDetailsResponse: null SkuDetails list");
                  skuDetails.postValue(Collections.<String, SkuDetails>emptyMap());
              } else {
                  // If two entries share a SKU, the later one in the list overwrites the earlier,
                  // so the posted map can be smaller than skuDetailsList.
                  Map<String, SkuDetails> newSkuDetailsList = new HashMap<>();
                  for (SkuDetails details : skuDetailsList) {
                      String sku = details.getSku();
                      newSkuDetailsList.put(sku, details);
                  }
                  skuDetails.postValue(newSkuDetailsList);
                  Log.i(LOGTAG, "onSkuDetailsResponse: count " + newSkuDetailsList.size());
              }
              break;
          }
          case 1: {
              Log.i(LOGTAG, "onSkuDetailsResponse: " + responseCode + " " + debugMessage);
              break;
          }
          case -1:
          case 2:
          case 3:
          case 4:
          case 5:
          case 6: {
              Log.e(LOGTAG, "onSkuDetailsResponse: " + responseCode + " " + debugMessage);
              break;
          }
          default: {
              Log.wtf(LOGTAG, "onSkuDetailsResponse: " + responseCode + " " + debugMessage);
          }
      }
  }

  // Billing service disconnected.
  @Override
  public void onBillingServiceDisconnected() {
      Log.d(LOGTAG, "onBillingServiceDisconnected");
  }

  // Purchases updated.
  @Override
  public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchaseList) {

      if (billingResult == null) {
          Log.wtf(LOGTAG, "onPurchasesUpdated: null BillingResult");
          return;
      }

      int responseCode = billingResult.getResponseCode();
      String debugMessage = billingResult.getDebugMessage();
      Log.d(LOGTAG, "onPurchasesUpdated: " + responseCode + " " + debugMessage);
      // Only code 0 reaches processPurchases. Codes 1, 7 and 5 each log a message. Any other code
      // matches no case and is only logged by the line above.
      switch (responseCode) {
          case 0: {
              // Both branches pass purchaseList through unchanged; the null branch only adds a log
              // line.
              if (purchaseList == null) {
                  Log.d(LOGTAG, "onPurchasesUpdated: null purchase list");
                  processPurchases(null);
              } else {
                  processPurchases(purchaseList);
              }
              break;
          }
          case 1: {
              Log.i(LOGTAG, "onPurchasesUpdated: User canceled the purchase");
              break;
          }
          case 7: {
              Log.i(LOGTAG, "onPurchasesUpdated: The user already owns this item");
              break;
          }
          case 5: {
              Log.e(LOGTAG, "onPurchasesUpdated: Developer error means that Google Play " +
                      "does not recognize the configuration. If you are just getting started, " +
                      "make sure you have configured the application correctly in the " +
                      "Google Play Console. The SKU product ID must match and the APK you " +
                      "are using must be signed with release keys."
              );
              break;
          }
      }
  }

  /**
   * Reads "subs" purchases. A null list ends up as processPurchases(null).
   */
  public void queryPurchases() {
      if (!billingClient.isReady()) {
          Log.e(LOGTAG, "queryPurchases: BillingClient is not ready");
      }
      Log.d(LOGTAG, "queryPurchases: SUBS");
      // The result code of this callback is not checked. Whatever list arrives, including null,
      // goes to processPurchases.
      billingClient.queryPurchasesAsync("subs", (result, purchasesList) -> {
          if (purchasesList == null) {
              Log.i(LOGTAG, "queryPurchases: null purchase list");
              processPurchases(null);
          } else {
              processPurchases(purchasesList);
          }
      });
  }

  /**
   * Called from onBillingSetupFinished once setup succeeds. It uses the same "subs" type as
   * queryPurchases.
   */
  public void querySkuDetails() {
      Log.d(LOGTAG, "querySkuDetails");

      // No SKUs are added to the request.
      List<String> skuList = new ArrayList<>();
      SkuDetailsParams params = SkuDetailsParams.newBuilder()
              .setType("subs")
              .setSkusList(skuList)
              .build();
      Log.i(LOGTAG, "querySkuDetailsAsync");
      // The response is delivered to onSkuDetailsResponse(...) on this object.
      billingClient.querySkuDetailsAsync(params, this);
  }


}
