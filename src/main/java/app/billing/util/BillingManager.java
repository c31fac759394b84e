/*
 * Contract for a wrapper around the Play Billing client. Callers start a connection tagged with an
 * event string, register listeners for setup, purchase queries, purchase checks and product lists,
 * then launch a purchase flow for a SkuDetails or consume a purchase by its token. Setup, query
 * and check listeners each have a matching remover, while the product-list listener has only a
 * setter.
 */
package app.billing.util;

import android.app.Activity;
import android.content.Context;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;

import java.util.List;

public interface BillingManager {
  public void startConnection(Context context, String event);

  public boolean isConnected();

  public void setBillingSetupListener(BillingSetupListener listener);

  public void setPurchaseQueryListener(PurchaseQueryListener listener);

  public void setPurchaseCheckListener(PurchaseCheckListener listener);

  public void setProductListListener(ProductListListener listener);

  public void launchBillingFlow(Activity activity, SkuDetails skuDetails);

  public void consumePurchase(String token);

  public void removeBillingSetupListener(BillingSetupListener listener);

  public void removePurchaseQueryListener(PurchaseQueryListener listener);

  public void removePurchaseCheckListener(PurchaseCheckListener listener);

  public int getState();

  public void endConnection();

  /**
   * Unlike the listener-based queries, this returns the purchases for the given SKU type directly
   * as a List.
   */
  public List<Purchase> queryPurchases(String skuType);

}
