package app.billing.util;

import app.billing.i_2;
import app.billing.k_2;

import java.util.List;

/**
 * Same shape as PurchaseCheckListener, registered through setPurchaseQueryListener.
 */
public interface PurchaseQueryListener {

  public void onProcess(String event, List<? extends k_2> purchaseList);

  public void onFinish(String event, i_2 result, List<k_2> purchaseList);

  public void onFail(String event, int errorCount);

}
