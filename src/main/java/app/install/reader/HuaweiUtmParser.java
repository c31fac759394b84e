package app.install.reader;

import app.sdk.feature.install.source.HuaweiUtmSource;

/**
 * The Huawei referrer is parsed with the default UTM rules.
 */
public class HuaweiUtmParser extends DefaultUtmParser implements HuaweiUtmSource {
}
