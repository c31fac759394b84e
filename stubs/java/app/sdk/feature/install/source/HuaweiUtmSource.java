package app.sdk.feature.install.source;

/** Replacement for the SDK's UTM parser of the Huawei referrer. */
public interface HuaweiUtmSource extends UtmParser {
}
