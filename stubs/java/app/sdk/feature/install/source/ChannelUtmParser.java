package app.sdk.feature.install.source;

import java.util.Map;

/** Replacement for the SDK's parser of the referrer source's channel parameters. */
public interface ChannelUtmParser {

    String getUtmSource(Map<String, String> params);

    String getUtmCampaign(Map<String, String> params);
}
