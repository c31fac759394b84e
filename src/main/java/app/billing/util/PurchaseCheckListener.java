package app.billing.util;

import app.billing.i_2;
import app.billing.k_2;

import java.util.List;

/**
 * Registered through setPurchaseCheckListener. onCheckFail reports an error count, not an
 * exception.
 */
public interface PurchaseCheckListener {

  public void onCheckProcess(String event, List<? extends k_2> purchaseList);

  public void onCheckFinish(String event, i_2 result, List<k_2> purchaseList);

  public void onCheckFail(String event, int errorCount);

}
