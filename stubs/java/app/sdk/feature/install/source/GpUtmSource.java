package app.sdk.feature.install.source;

/** Replacement for the SDK's UTM parser of the cached Google Play referrer. */
public interface GpUtmSource extends UtmParser {
}
