package app.sdk.feature.install.source;

import java.util.Map;

/** Replacement for the SDK's UTM parser interface: a referrer into parameters, and source and campaign from them. */
public interface UtmParser {

    Map<String, String> parseUtmParams(String url);

    String getUtmSource(Map<String, String> params);

    String getUtmCampaign(Map<String, String> params);
}
