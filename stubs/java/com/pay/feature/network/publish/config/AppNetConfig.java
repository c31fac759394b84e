package com.pay.feature.network.publish.config;

import java.util.Collections;
import java.util.List;

/** Replacement for the maker's network config: segment, crash reporter, parameter provider, cache filter names. */
public final class AppNetConfig {

    private final String segment;
    private CrashReporter crashReporter;
    private ParamProvider paramProvider;
    private List<String> cacheFilterParams = Collections.emptyList();

    private AppNetConfig(String segment) {
        this.segment = segment;
    }

    public String getSegment() {
        return segment;
    }

    public CrashReporter getCrashReporter() {
        return crashReporter;
    }

    public ParamProvider getParamProvider() {
        return paramProvider;
    }

    public List<String> getCacheFilterParams() {
        return cacheFilterParams;
    }

    public static final class Builder {
        private final AppNetConfig config;

        public Builder(String segment) {
            config = new AppNetConfig(segment);
        }

        public Builder configCrashReporter(CrashReporter reporter) {
            config.crashReporter = reporter;
            return this;
        }

        public Builder configParamProvider(ParamProvider provider) {
            config.paramProvider = provider;
            return this;
        }

        public Builder configCacheFilterParams(List<String> names) {
            config.cacheFilterParams = names;
            return this;
        }

        public AppNetConfig build() {
            return config;
        }
    }
}
