package app.sdk.feature.install.source;

/** Replacement for the SDK's AppsFlyer referrer reader, made by its builder from the AppsFlyer key. */
public interface AppsFlyerReader {

    String getReferrer();

    interface AppsFlyerReaderBuilder {

        AppsFlyerReader withKey(String key);
    }
}
