package app.sdk.feature.install.source;

/** Replacement for the SDK's cache of the Google Play referrer. */
public interface GpReferrerCache {

    String getReferrer();

    void setReferrer(String referrer);
}
