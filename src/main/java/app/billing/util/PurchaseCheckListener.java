package app.billing.util;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;

import java.util.List;

/**
 * Registered through setPurchaseCheckListener. onCheckFail reports an error code, not an
 * exception.
 */
public interface PurchaseCheckListener {

  public void onCheckProcess(String event, List<? extends Purchase> purchaseList);

  public void onCheckFinish(String event, BillingResult result, List<Purchase> purchaseList);

  public void onCheckFail(String event, int errorCode);

}
