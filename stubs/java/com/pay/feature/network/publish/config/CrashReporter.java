package com.pay.feature.network.publish.config;

/** Replacement for the maker's network crash reporter hook. */
public interface CrashReporter {
    void report(Throwable t);

    void report(Throwable t, String desc);

    void report(String desc);
}
