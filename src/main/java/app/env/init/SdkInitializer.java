package app.env.init;

import com.app.base.sdk.purchase.PurchaseService;
import com.app.base.sdk.purchase.request.builder.PurchaseRequestBuilder;
import com.app.base.service.registry.ModuleRegistry;
import app.billing.api.EndpointConfig;
import app.env.AppProcessTracker;

public final class SdkInitializer {

  public static final SdkInitializer INSTANCE = new SdkInitializer();

  /**
   * refresh, init and release each look up PurchaseService from ModuleRegistry again.
   */
  public final void refresh() {
    PurchaseService service = ModuleRegistry.get(PurchaseService.class);
    service.reload();
  }

  public final void init() {
    PurchaseService service = ModuleRegistry.get(PurchaseService.class);
    PurchaseRequestBuilder builder = new PurchaseRequestBuilder();
    builder.setParam(AppProcessTracker.INSTANCE.getAppId());
    // The host and paths come from EndpointConfig by key, so these keys must match its entries.
    builder.setHost(EndpointConfig.INSTANCE.getUrl("app_host"));
    builder.setDidPath(EndpointConfig.INSTANCE.getUrl("path_getdid"));
    builder.setParam(EndpointConfig.INSTANCE.getUrl("path_install"));
    builder.setSignInPath(EndpointConfig.INSTANCE.getUrl("path_signin"));
    builder.setSecure(true);
    builder.setDebug(true);
    builder.setCache(true);
    builder.setRetry(false);
    // The config is captured by build(), so setters placed after this call would not affect it.
    service.initialize(builder.build());
  }

  public final void release() {
    PurchaseService service = ModuleRegistry.get(PurchaseService.class);
    service.close();
  }

}
