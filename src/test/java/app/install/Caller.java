/*
 * Plays the install library's caller: one object answers InstallConfig, parses UTM params through
 * its parent and builds the APK and AppsFlyer readers, while Source serves the referrer source.
 * Everything reads two static collections. A name in on switches that source on, and v holds each
 * source's value plus a default referrer. Tests rewrite both statics, so values carry over between
 * tests unless reset.
 */
package app.install;

import android.content.Context;
import app.install.config.InstallConfig;
import app.install.reader.DefaultUtmParser;
import app.sdk.feature.install.source.*;
import java.util.*;
import org.robolectric.RuntimeEnvironment;

/** The library's caller in tests: its InstallConfig and the SDK sources it registers, set through the statics. */
public class Caller extends DefaultUtmParser implements InstallConfig, ChannelUtmParser, ReferrerParamParser,
        ApkReferrerReader.ReferrerReaderBuilder, AppsFlyerReader.AppsFlyerReaderBuilder {
    public static Set<String> on = new HashSet<>();
    public static Map<String, String> v = new HashMap<>();

    public boolean isReferrerSourceEnabled() { return on.contains("src"); }
    public boolean isAdsChannelEnabled() { return on.contains("apk"); }
    public boolean isGpReferrerEnabled() { return on.contains("cache"); }
    public String getAppsFlyerKey() { return on.contains("af") ? "key" : null; }
    public boolean isGpInstallReferrerEnabled() { return on.contains("gp"); }
    public boolean isHuaweiReferrerEnabled() { return on.contains("hw"); }
    public String getDefaultReferrer() { return v.get("default"); }
    public Context getContext() { return RuntimeEnvironment.getApplication(); }

    public Map<String, String> parseParams(String referrer) { return parseUtmParams(referrer); }
    public String getSource(Map<String, String> params) { return getUtmSource(params); }
    public String getCampaign(Map<String, String> params) { return getUtmCampaign(params); }
    /**
     * The path and key arguments are ignored. Each reader looks up v when it is read, not when it
     * is built, so later changes to v show through.
     */
    public ApkReferrerReader withApkPath(String apkPath) { return () -> v.get("apk"); }
    public AppsFlyerReader withKey(String key) { return () -> v.get("af"); }

    public static class Source implements ReferrerSource.ReferrerSourceBuilder, ReferrerSource {
        public ReferrerSource withApkPath(String apkPath) { return this; }
        /**
         * Parses the raw src value into UTM params with a fresh parser; getChannel returns that
         * raw value unparsed.
         */
        public Map<String, String> getReferrer() { return new DefaultUtmParser().parseUtmParams(v.get("src")); }
        public String getChannel() { return v.get("src"); }
    }
}
