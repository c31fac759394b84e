package app.sdk.feature.install.source;

import java.util.Map;

/** Replacement for the SDK's parser of the APK channel referrer. */
public interface ReferrerParamParser {

    Map<String, String> parseParams(String referrer);

    String getSource(Map<String, String> params);

    String getCampaign(Map<String, String> params);
}
