package com.app.base.service.config;

import app.core.StatisticsProxy;
import app.core.api.AnalyticsEvent;

/** Replacement for the maker's config service: hands out a new named event. */
public class ConfigService {

    public AnalyticsEvent getEvent(String name) {
        return StatisticsProxy.getReporter(name);
    }
}
