package app.env;

import com.app.base.service.config.ConfigService;
import app.core.ServiceLocator;
import app.core.api.AnalyticsEvent;

public final class ApiProvider {

  public static final ApiProvider INSTANCE = new ApiProvider();

  /**
   * Looks up ConfigService from ServiceLocator on every call, then returns the named event.
   */
  public static AnalyticsEvent getService(String name) {
    ConfigService service = ServiceLocator.get(ConfigService.class);
    return service.getEvent(name);
  }

}
