/*
 * Callback for a billing connection attempt, carrying the caller's event tag with either the setup
 * result or a disconnect notice.
 */
package app.billing.util;

import com.android.billingclient.api.BillingResult;

public interface BillingSetupListener {

  public void onBillingSetupFinished(String event, BillingResult result);

  public void onBillingServiceDisconnected(String event);

}
