/*
 * Reuses the default UTM parsing unchanged under the AppsFlyerSource type.
 */
package app.install.reader;

import app.sdk.feature.install.source.AppsFlyerSource;

public class AppsFlyerUtmParser extends DefaultUtmParser implements AppsFlyerSource {
}
