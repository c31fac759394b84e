package app.sdk.feature.install.source;

/** Replacement for the SDK's reader of the channel written into the APK, made by its builder from the APK path. */
public interface ApkReferrerReader {

    String getReferrer();

    interface ReferrerReaderBuilder {

        ApkReferrerReader withApkPath(String apkPath);
    }
}
