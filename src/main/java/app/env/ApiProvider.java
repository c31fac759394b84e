package app.env;

import com.app.base.service.config.AnalyticsEvent;
import com.app.base.service.config.ConfigService;
import com.app.base.service.registry.ModuleRegistry;

public final class ApiProvider {

  public static final ApiProvider INSTANCE = new ApiProvider();

  /**
   * Looks up ConfigService from ModuleRegistry on every call, then returns the named event.
   */
  public final AnalyticsEvent getService(String name) {
    ConfigService service = ModuleRegistry.get(ConfigService.class);
    return service.getEvent(name);
  }

}
