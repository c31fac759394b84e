package com.pay.feature.network.publish.config;

import java.util.Map;

/** Replacement for the maker's public request parameter provider. */
public interface ParamProvider {
    Map<String, String> getAllPublicParams();

    String getStartType();

    String getAppRegion();

    String getAppLocale();

    Map<String, String> getExtraPublicParam();
}
