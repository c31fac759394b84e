package app.billing.util;

import app.billing.i_2;

/**
 * Setup callbacks, registered through BillingManager.setBillingSetupListener.
 */
public interface BillingSetupListener {

  public void onBillingSetupFinished(String event, i_2 result);

  public void onBillingServiceDisconnected(String event);

}
