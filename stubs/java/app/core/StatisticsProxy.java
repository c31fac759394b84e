package app.core;

import app.core.api.AnalyticsEvent;

/** Replacement for the maker's statistics proxy: a new event per action code. */
public final class StatisticsProxy {

    private StatisticsProxy() {
    }

    public static AnalyticsEvent getReporter(String code) {
        return new AnalyticsEvent(code);
    }
}
