package app.sdk.feature.install.source;

import java.util.Map;

/** Replacement for the SDK's referrer source: channel parameters and the raw channel, made by its builder from the APK path. */
public interface ReferrerSource {

    Map<String, String> getReferrer();

    String getChannel();

    interface ReferrerSourceBuilder {

        ReferrerSource withApkPath(String apkPath);
    }
}
