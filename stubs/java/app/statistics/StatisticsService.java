package app.statistics;

import java.util.ArrayList;
import java.util.List;

import app.core.api.AnalyticsEvent;
import app.core.log.Logger;

/**
 * Plain stand-in for the maker's statistics service (its log server is not here): when enabled, events are
 * queued for logHost + logPath in sent; otherwise they are only logged.
 */
public class StatisticsService {

    private volatile StatisticsConfig config;
    private final List<AnalyticsEvent> sent = new ArrayList<>();

    public void init(StatisticsConfig config) {
        this.config = config;
    }

    public StatisticsConfig getConfig() {
        return config;
    }

    public synchronized List<AnalyticsEvent> getSent() {
        return new ArrayList<>(sent);
    }

    public void send(AnalyticsEvent event) {
        StatisticsConfig c = config;
        if (c != null && c.isEnabled()) {
            synchronized (this) {
                sent.add(event);
            }
            Logger.info("stats", "send %s to %s%s", event, c.getLogHost(), c.getLogPath());
        } else {
            Logger.info("stats", "sending off, event %s", event);
        }
    }
}
