package app.core.api;

import java.util.LinkedHashMap;
import java.util.Map;

import app.core.ServiceLocator;
import app.core.log.Logger;
import app.statistics.StatisticsService;

/** Replacement for the maker's analytics event: a name with parameters, sent through StatisticsService. */
public class AnalyticsEvent {

    private final String name;
    private final Map<String, String> params = new LinkedHashMap<>();

    public AnalyticsEvent(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public Map<String, String> getParams() {
        return params;
    }

    public AnalyticsEvent put(String key, String value) {
        params.put(key, value);
        return this;
    }

    public AnalyticsEvent addParam(String key, String value) {
        return put(key, value);
    }

    public AnalyticsEvent putAll(Map<String, String> values) {
        params.putAll(values);
        return this;
    }

    /** Hands the event to the registered StatisticsService; without one it is only logged. */
    public void send() {
        StatisticsService service = ServiceLocator.get(StatisticsService.class);
        if (service != null) {
            service.send(this);
        } else {
            Logger.info("stats", "no statistics service, event %s %s", name, params);
        }
    }

    @Override
    public String toString() {
        return name + params;
    }
}
