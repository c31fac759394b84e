/*
 * Drives the purchase SDK lifecycle. init builds a request configuration from the app id and
 * endpoint URLs and hands it to PurchaseService, refresh reloads the service, and release closes
 * it. Each method fetches PurchaseService from ServiceLocator on every call, so this class keeps
 * no state of its own.
 */
package app.env.init;

import com.app.base.sdk.purchase.PurchaseService;
import com.app.base.sdk.purchase.request.builder.PurchaseRequestBuilder;
import app.core.ServiceLocator;
import app.billing.api.EndpointConfig;
import app.env.AppProcessTracker;

public final class SdkInitializer {

  public static final SdkInitializer INSTANCE = new SdkInitializer();

  /**
   * refresh, init and release each look up PurchaseService from ServiceLocator again.
   */
  public static void refresh() {
    PurchaseService service = ServiceLocator.get(PurchaseService.class);
    service.reload();
  }

  public static void init() {
    PurchaseService service = ServiceLocator.get(PurchaseService.class);
    PurchaseRequestBuilder builder = new PurchaseRequestBuilder();
    builder.setParam(AppProcessTracker.INSTANCE.getAppId());
    builder.setHost(EndpointConfig.instance.getUrl("app_host"));
    builder.setDidPath(EndpointConfig.instance.getUrl("path_getdid"));
    builder.setParam(EndpointConfig.instance.getUrl("path_install"));
    builder.setSignInPath(EndpointConfig.instance.getUrl("path_signin"));
    // These four flags are fixed here for every init call rather than read from EndpointConfig.
    builder.setSecure(true);
    builder.setDebug(true);
    builder.setCache(true);
    builder.setRetry(false);
    // build() has to run after all the setters, since the service receives only the finished
    // object.
    service.initialize(builder.build());
  }

  public static void release() {
    PurchaseService service = ServiceLocator.get(PurchaseService.class);
    service.close();
  }

}
