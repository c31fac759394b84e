/*
 * Receives the outcome of a purchase query tagged with an event string: purchases in progress, a
 * finish with the BillingResult and list, or a failure given as an integer code rather than an
 * exception.
 */
package app.billing.util;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;

import java.util.List;

public interface PurchaseQueryListener {

  public void onProcess(String event, List<? extends Purchase> purchaseList);

  public void onFinish(String event, BillingResult result, List<Purchase> purchaseList);

  public void onFail(String event, int errorCode);

}
