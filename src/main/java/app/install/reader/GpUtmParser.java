package app.install.reader;

import app.sdk.feature.install.source.GpUtmSource;

/**
 * The cached GP referrer is parsed with the default UTM rules.
 */
public class GpUtmParser extends DefaultUtmParser implements GpUtmSource {

}
