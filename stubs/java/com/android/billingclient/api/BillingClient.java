// Stand-in for the Play Billing library's BillingClient: setup succeeds and it answers unpaid
// (no purchases, an empty catalogue); only a caller's own addSkuDetails / addPurchase /
// completeFlow adds SKU details, purchases or a purchase at the end of a flow.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BillingClient {

  public @interface SkuType {
    String INAPP = "inapp";
    String SUBS = "subs";
  }

  public @interface BillingResponseCode {
    int SERVICE_DISCONNECTED = -1;
    int OK = 0;
    int USER_CANCELED = 1;
    int BILLING_UNAVAILABLE = 3;
    int ITEM_UNAVAILABLE = 4;
    int DEVELOPER_ERROR = 5;
    int ERROR = 6;
  }

  private static final List<SkuDetails> catalogue = Collections.synchronizedList(new ArrayList<>());
  private static final List<Purchase> purchases = Collections.synchronizedList(new ArrayList<>());
  private static final List<String> purchaseTypes = Collections.synchronizedList(new ArrayList<>());
  private static BillingClient current;

  /** What a setup answers: null for no result; set {@link #connects} false to lose the service. */
  public static BillingResult setupResult = new BillingResult(BillingResponseCode.OK, "");
  public static boolean connects = true;
  /** The flow last launched. */
  public static BillingFlowParams lastFlow;

  private final PurchasesUpdatedListener listener;
  private final Handler main = new Handler(Looper.getMainLooper());
  private boolean ready;

  private BillingClient(PurchasesUpdatedListener listener) {
    this.listener = listener;
  }

  public static void addSkuDetails(SkuDetails details) { catalogue.add(details); }

  public static void addPurchase(String skuType, Purchase purchase) {
    purchases.add(purchase);
    purchaseTypes.add(skuType);
  }

  /** Ends the launched flow of the newest client with the given purchase. */
  public static void completeFlow(Purchase purchase) {
    List<Purchase> list = new ArrayList<>();
    list.add(purchase);
    current.listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.OK, ""), list);
  }

  /** Back to the first state: an empty catalogue, no purchases, setups that succeed. */
  public static void reset() {
    catalogue.clear();
    purchases.clear();
    purchaseTypes.clear();
    setupResult = new BillingResult(BillingResponseCode.OK, "");
    connects = true;
    lastFlow = null;
    current = null;
  }

  /**
   * The context is ignored in this stub.
   */
  public static Builder newBuilder(Context context) { return new Builder(); }

  /** Answers on the main thread, as the billing service does. */
  public void startConnection(BillingClientStateListener stateListener) {
    main.post(() -> {
      if (!connects) {
        stateListener.onBillingServiceDisconnected();
        return;
      }
      BillingResult result = setupResult;
      ready = result != null && result.getResponseCode() == BillingResponseCode.OK;
      stateListener.onBillingSetupFinished(result);
    });
  }

  public void endConnection() { ready = false; }

  public boolean isReady() { return ready; }

  public Purchase.PurchasesResult queryPurchases(String skuType) {
    List<Purchase> found = new ArrayList<>();
    synchronized (purchases) {
      for (int i = 0; i < purchases.size(); i++) {
        if (purchaseTypes.get(i).equals(skuType)) found.add(purchases.get(i));
      }
    }
    return new Purchase.PurchasesResult(result(), found);
  }

  /**
   * The listener is called before this method returns, on the caller's thread, unlike the library,
   * which answers later on the main thread.
   */
  public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener responseListener) {
    List<SkuDetails> found = new ArrayList<>();
    synchronized (catalogue) {
      for (SkuDetails details : catalogue) {
        if (details.getType().equals(params.getSkuType()) && params.getSkusList().contains(details.getSku())) {
          found.add(details);
        }
      }
    }
    responseListener.onSkuDetailsResponse(result(), found);
  }

  /**
   * Answers at once from the ready state alone: the token is ignored, and no stored purchase
   * becomes acknowledged.
   */
  public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener responseListener) {
    responseListener.onAcknowledgePurchaseResponse(result());
  }

  /**
   * No purchase screen opens; the flow ends only when completeFlow is called.
   */
  public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
    lastFlow = params;
    return result();
  }

  private BillingResult result() {
    return ready ? new BillingResult(BillingResponseCode.OK, "")
        : new BillingResult(BillingResponseCode.SERVICE_DISCONNECTED, "Service disconnected");
  }

  public static class Builder {
    private PurchasesUpdatedListener listener;

    public Builder enablePendingPurchases() { return this; }

    public Builder setListener(PurchasesUpdatedListener listener) {
      this.listener = listener;
      return this;
    }

    /**
     * This builds even with no listener and without enablePendingPurchases, both of which the
     * library's builder rejects with an exception.
     */
    public BillingClient build() {
      current = new BillingClient(listener);
      return current;
    }
  }
}
