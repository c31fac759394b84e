package app.sdk.feature.install.source;

/** Replacement for the SDK's UTM parser of the Google Play referrer client's value. */
public interface AppsFlyerSource extends UtmParser {
}
