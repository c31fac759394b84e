/*
 * Resolves an app's install source, campaign and raw referrer by trying several referrer providers
 * in a fixed priority order, falling back to "UNKNOWN". The constructor reads InstallConfig from
 * ServiceLocator and, for each enabled switch, fetches the matching client, cache, reader and
 * parser; the two referrer clients are started right there. Each getter walks the enabled
 * providers and stops at the first non-empty value. The helpers parse a raw referrer into a
 * parameter map kept in a field. The same switches gate both construction and lookup, so each
 * lookup relies on the config answering as it did at construction.
 */
package app.install.reader;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.text.TextUtils;

import app.core.log.Logger;
import app.core.ServiceLocator;
import app.install.config.InstallConfig;
import app.install.config.InstallInfoReader;
import app.sdk.feature.install.source.ApkReferrerReader;
import app.sdk.feature.install.source.AppsFlyerReader;
import app.sdk.feature.install.source.AppsFlyerSource;
import app.sdk.feature.install.source.ChannelUtmParser;
import app.sdk.feature.install.source.GpReferrerCache;
import app.sdk.feature.install.source.GpUtmSource;
import app.sdk.feature.install.source.HuaweiReferrerClient;
import app.sdk.feature.install.source.HuaweiUtmSource;
import app.sdk.feature.install.source.ReferrerClient;
import app.sdk.feature.install.source.ReferrerParamParser;
import app.sdk.feature.install.source.ReferrerSource;

import java.util.Map;

public class DefaultInstallInfoReader implements InstallInfoReader {

  /**
   * Returned by all three getters when every enabled provider yields an empty value.
   */
  public static String DEFAULT_VALUE = "UNKNOWN";

  public ReferrerClient gpReferrerClient;  // gp install referrer
  public AppsFlyerSource appsFlyerSource;
  public HuaweiReferrerClient huaweiReferrerClient;
  public HuaweiUtmSource huaweiUtmSource;
  public GpReferrerCache gpReferrerCache; // gp referrer
  public GpUtmSource gpUtmSource;
  public AppsFlyerReader appsFlyerReader;
  public ApkReferrerReader apkReferrerReader;
  public ReferrerParamParser paramParser;
  /**
   * Set only when ServiceLocator supplies a builder, so it can stay null with the switch on; the
   * getters null-check it for that reason.
   */
  public ReferrerSource referrerSource;
  public ChannelUtmParser channelUtmParser;

  /**
   * Parsed-parameter caches, one per provider: huaweiParams, channelParams and appsFlyerParams
   * answer all later calls once non-empty, while gpParams is rebuilt on every call that gets a
   * referrer.
   */
  public Map<String, String> channelParams;
  public Map<String, String> huaweiParams;
  public Map<String, String> gpParams;
  public Map<String, String> appsFlyerParams;

  public InstallConfig config;

  /**
   * InstallConfig must already be registered in ServiceLocator, because the first switch check
   * dereferences it directly.
   */
  public DefaultInstallInfoReader() {

    config = ServiceLocator.get(InstallConfig.class);

    // The Google Play client is started immediately, and the AppsFlyer source fetched alongside it
    // is what later parses that client's referrer.
    if (config.isGpInstallReferrerEnabled()) {
      Logger.debug("DefaultInstallInfoReader", "enableGpInstallReferrer is true");
      gpReferrerClient = ServiceLocator.get(ReferrerClient.class);
      gpReferrerClient.start();
      appsFlyerSource = ServiceLocator.get(AppsFlyerSource.class);
    }

    if (config.isHuaweiReferrerEnabled()) {
      Logger.debug("DefaultInstallInfoReader", "enableHuaweiReferrer is true");
      huaweiReferrerClient = ServiceLocator.get(HuaweiReferrerClient.class);
      huaweiReferrerClient.start();
      huaweiUtmSource = ServiceLocator.get(HuaweiUtmSource.class);
    }

    if (config.isGpReferrerEnabled()) {
      Logger.debug("DefaultInstallInfoReader", "enableGpReferrer is true");
      gpReferrerCache = ServiceLocator.get(GpReferrerCache.class);
      gpUtmSource = ServiceLocator.get(GpUtmSource.class);
    }

    // AppsFlyer is switched on by a non-empty key rather than a boolean, and the reader builder is
    // configured with that same key.
    if (!TextUtils.isEmpty(config.getAppsFlyerKey())) {

      Logger.debug("DefaultInstallInfoReader", "enableAppsFlyer is true");
      appsFlyerReader =
              ServiceLocator.get(AppsFlyerReader.AppsFlyerReaderBuilder.class).withKey(config.getAppsFlyerKey());
    }

    // getParamSource and getParamCampaign depend on both objects set here, so they share this
    // switch.
    if (config.isAdsChannelEnabled()) {
      apkReferrerReader =
              ServiceLocator.get(ApkReferrerReader.ReferrerReaderBuilder.class).withApkPath(getApkPath());
      paramParser = ServiceLocator.get(ReferrerParamParser.class);
    }
    if (config.isReferrerSourceEnabled()) {
      ReferrerSource.ReferrerSourceBuilder sourceBuilder =
          ServiceLocator.get(ReferrerSource.ReferrerSourceBuilder.class);
      // A null builder leaves referrerSource null; channelUtmParser is still fetched and is only
      // used on that source's map.
      if (sourceBuilder != null) {
        referrerSource = sourceBuilder.withApkPath(getApkPath());
      }
      channelUtmParser = ServiceLocator.get(ChannelUtmParser.class);
    }

  }

  /**
   * Throws when config is null, so the getters fail with a named error instead of at the first
   * switch check.
   */
  public final void ensureConfigured() {

    if (config == null) {

      throw new IllegalArgumentException("Can not be init ISPInstallConfig");
    }
  }

  /**
   * Priority: referrer-source map, APK channel parameters, cached Google Play referrer, AppsFlyer,
   * Google Play client, Huawei client, configured default, then DEFAULT_VALUE; each step runs only
   * while the result is empty. Example: with only the Google Play cache enabled and holding
   * "utm_source=google&utm_campaign=spring", parsed as DefaultUtmParser does, the result is
   * "google". If that cache is empty and no default is set, "UNKNOWN" comes back.
   */
  @Override
  public String getInstallReferrer() {
    ensureConfigured();

    String referrer = "";

    // referrerSource
    if (config.isReferrerSourceEnabled() && referrerSource != null) {
      // Takes utm_source from the map the referrer source already built, so no string parsing
      // happens on this step.
      referrer = (getChannelSourceFromMap(referrerSource.getReferrer()));
    }
        // 如果是空，尝试从安装包渠道信息获取渠道号
        if (TextUtils.isEmpty(referrer) && config.isAdsChannelEnabled()) {

          referrer = getParamSource(apkReferrerReader.getReferrer());

        }
        // 如果为空，尝试从gp referrer的缓存中获取渠道号
        if (TextUtils.isEmpty(referrer) && config.isGpReferrerEnabled()) {

          referrer = getGpSource(gpReferrerCache.getReferrer());
        }

        // 如果为空，尝试从appsflyer获取渠道号
        if (TextUtils.isEmpty(referrer) && !TextUtils.isEmpty(config.getAppsFlyerKey())) {

          // The AppsFlyer reader's value is used as-is, without UTM parsing.
          referrer = (withAppsFlyerKey(appsFlyerReader.getReferrer()));
        }
        // 如果是空，尝试从gp referrer client获取渠道号
        if (TextUtils.isEmpty(referrer) && config.isGpInstallReferrerEnabled()) {

          // The Google Play client's raw referrer is parsed by the AppsFlyer source, and the
          // parsed map stays cached in appsFlyerParams.
          referrer = getAppsFlyerSource(gpReferrerClient.getReferrer());
        }

        // 如果是空，尝试从huawei referrer获取渠道号
        if (TextUtils.isEmpty(referrer) && config.isHuaweiReferrerEnabled()) {

          referrer = getHuaweiSource(huaweiReferrerClient.getReferrer());
        }

        // if empty, use default referrer
        if (TextUtils.isEmpty(referrer) && !TextUtils.isEmpty(config.getDefaultReferrer())) {

          referrer = config.getDefaultReferrer();
        }

        if (TextUtils.isEmpty(referrer)) {
          referrer = DEFAULT_VALUE;
        }

    return referrer;
  }

  /**
   * Same order as getInstallReferrer without the AppsFlyer reader and the configured default,
   * yielding utm_campaign values instead of utm_source.
   */
  @Override
  public String getInstallSource() {
    ensureConfigured();
    String source="";
    // referrerSource
    if (config.isReferrerSourceEnabled() && referrerSource != null) {
      source = (getChannelCampaignFromMap(referrerSource.getReferrer()));
    }
    // 如果是空，尝试从安装包渠道信息获取
    if (TextUtils.isEmpty(source) && config.isAdsChannelEnabled()) {

      // Shares channelParams with getParamSource, so whichever of the two parses first fixes the
      // map both of them use.
      source = (getParamCampaign(apkReferrerReader.getReferrer()));
    }

    // 如果为空，尝试从gp referrer的缓存中获取
    if (TextUtils.isEmpty(source) && config.isGpReferrerEnabled()) {
      source = (getGpCampaign(gpReferrerCache.getReferrer()));
    }
    // 如果是空，尝试从gp referrer client获取
    if (TextUtils.isEmpty(source) && config.isGpInstallReferrerEnabled()) {

      source = (getAppsFlyerCampaign(gpReferrerClient.getReferrer()));
    }

    // 如果是空，尝试从huawei referrer获取
    if (TextUtils.isEmpty(source) && config.isHuaweiReferrerEnabled()) {

      source = (getHuaweiCampaign(huaweiReferrerClient.getReferrer()));
    }
    if (TextUtils.isEmpty(source)) {
      source = DEFAULT_VALUE;
    }

    return source;
  }

  /**
   * Returns the first non-empty raw referrer string in the same provider order as
   * getInstallSource, with no parsing; the referrer source contributes its channel value instead
   * of a map.
   */
  @Override
  public String getInstallChannel() {
    ensureConfigured();
    String channel="";

    // referrerSource
    if (config.isReferrerSourceEnabled() && referrerSource != null) {
      channel = (referrerSource.getChannel());
    }
    // 如果是空，尝试从安装包渠道信息获取
    if (TextUtils.isEmpty(channel) && config.isAdsChannelEnabled()) {

      channel = (apkReferrerReader.getReferrer());
    }

    // 如果为空，尝试从gp referrer的缓存中获取
    if (TextUtils.isEmpty(channel) && config.isGpReferrerEnabled()) {
      channel = (gpReferrerCache.getReferrer());
    }
    // 如果是空，尝试从gp referrer client获取
    if (TextUtils.isEmpty(channel) && config.isGpInstallReferrerEnabled()) {

      channel = (gpReferrerClient.getReferrer());
    }

    // 如果是空，尝试从huawei referrer获取
    if (TextUtils.isEmpty(channel) && config.isHuaweiReferrerEnabled()) {

      channel = (huaweiReferrerClient.getReferrer());
    }
    if (TextUtils.isEmpty(channel)) {
      channel = DEFAULT_VALUE;
    }
    return channel;
  }

  /**
   * Null when no AppsFlyer key is configured, otherwise the value unchanged; the initial empty
   * string is always overwritten.
   */
  public String withAppsFlyerKey(String value) {
    String result = "";
    if (TextUtils.isEmpty(config.getAppsFlyerKey())) {
      result = null;
    } else {

      result = value;
    }

    return result;
  }

  /**
   * Reparses the given referrer on each call and overwrites gpParams, so the stored map never
   * answers by itself. Returns null when the switch is off or the referrer is empty, even if
   * gpParams holds values.
   */
  public String getGpSource(String referrer) {
    if (!config.isGpReferrerEnabled()) {
      return null;
    }

    if (gpParams != null && !gpParams.isEmpty()) {
      // result unused; the referrer is parsed again below
      gpUtmSource.getUtmSource(gpParams);
    }

    if (!TextUtils.isEmpty(referrer)) {
      gpParams = gpUtmSource.parseUtmParams(referrer);
      return gpUtmSource.getUtmSource(gpParams);
    }

    return null;
  }

  /**
   * Same flow as getGpSource, but reads utm_campaign from the freshly parsed map.
   */
  public String getGpCampaign(String referrer) {
    if (!config.isGpReferrerEnabled()) {
      return null;
    }

    if (gpParams != null && !gpParams.isEmpty()) {
      // result unused; the referrer is parsed again below
      gpUtmSource.getUtmCampaign(gpParams);
    }

    if (!TextUtils.isEmpty(referrer)) {
      gpParams = gpUtmSource.parseUtmParams(referrer);
      return gpUtmSource.getUtmCampaign(gpParams);
    }

    return null;
  }

  /**
   * Once huaweiParams is non-empty it answers every later call and the referrer argument is
   * ignored; otherwise a non-empty referrer is parsed and cached. Null when the switch is off, or
   * when nothing is cached and the referrer is empty.
   */
  public String getHuaweiSource(String referrer) {
    if (!config.isHuaweiReferrerEnabled()) {
      return null;
    }

    if (huaweiParams != null && !huaweiParams.isEmpty()) {
      return huaweiUtmSource.getUtmSource(huaweiParams);
    }

    if (!TextUtils.isEmpty(referrer)) {
      huaweiParams = huaweiUtmSource.parseUtmParams(referrer);
      return huaweiUtmSource.getUtmSource(huaweiParams);
    }

    return null;
  }

  /**
   * Campaign counterpart of getHuaweiSource, sharing the same huaweiParams cache.
   */
  public String getHuaweiCampaign(String referrer) {
    if (!config.isHuaweiReferrerEnabled()) {
      return null;
    }

    if (huaweiParams != null && !huaweiParams.isEmpty()) {
      return huaweiUtmSource.getUtmCampaign(huaweiParams);
    }

    if (!TextUtils.isEmpty(referrer)) {
      huaweiParams = huaweiUtmSource.parseUtmParams(referrer);
      return huaweiUtmSource.getUtmCampaign(huaweiParams);
    }

    return null;
  }

  /**
   * Parses the APK referrer with paramParser and caches the map in channelParams the same way the
   * Huawei helpers do, so a different later referrer has no effect.
   */
  public String getParamSource(String referrer) {
    if (!config.isAdsChannelEnabled()) {
      return null;
    }

    if (channelParams != null && !channelParams.isEmpty()) {
      return paramParser.getSource(channelParams);
    }

    if (!TextUtils.isEmpty(referrer)) {
      channelParams = paramParser.parseParams(referrer);
      return paramParser.getSource(channelParams);
    }

    return null;
  }

  public String getParamCampaign(String referrer) {
    if (!config.isAdsChannelEnabled()) {
      return null;
    }

    if (channelParams != null && !channelParams.isEmpty()) {
      return paramParser.getCampaign(channelParams);
    }

    if (!TextUtils.isEmpty(referrer)) {
      channelParams = paramParser.parseParams(referrer);
      return paramParser.getCampaign(channelParams);
    }

    return null;
  }

  /**
   * Gated by the Google Play install referrer switch because it parses that client's referrer; the
   * map is cached in appsFlyerParams like the Huawei helpers.
   */
  public String getAppsFlyerSource(String referrer) {
    if (!config.isGpInstallReferrerEnabled()) {
      return null;
    }

    if (appsFlyerParams != null && !appsFlyerParams.isEmpty()) {
      return appsFlyerSource.getUtmSource(appsFlyerParams);
    }

    if (!TextUtils.isEmpty(referrer)) {
      appsFlyerParams = appsFlyerSource.parseUtmParams(referrer);
      return appsFlyerSource.getUtmSource(appsFlyerParams);
    }

    return null;
  }

  public String getAppsFlyerCampaign(String referrer) {
    if (!config.isGpInstallReferrerEnabled()) {
      return null;
    }

    if (appsFlyerParams != null && !appsFlyerParams.isEmpty()) {
      return appsFlyerSource.getUtmCampaign(appsFlyerParams);
    }

    if (!TextUtils.isEmpty(referrer)) {
      appsFlyerParams = appsFlyerSource.parseUtmParams(referrer);
      return appsFlyerSource.getUtmCampaign(appsFlyerParams);
    }

    return null;
  }

  /**
   * Reads utm_source from an already parsed map. Null when the switch is off, the map is null or
   * empty, or channelUtmParser was not obtained.
   */
  public String getChannelSourceFromMap(Map<String, String> params) {

    if (!config.isReferrerSourceEnabled()) {
      return null;
    }

    if (params != null && !params.isEmpty()) {
      if (channelUtmParser != null) {
        return channelUtmParser.getUtmSource(params);
      }
    }
    return null;
  }

  public String getChannelCampaignFromMap(Map<String, String> params) {

    if (!config.isReferrerSourceEnabled()) {
      return null;
    }

    if (params != null && !params.isEmpty()) {
      if (channelUtmParser != null) {
        return channelUtmParser.getUtmCampaign(params);
      }
    }
    return null;
  }

  /**
   * Forwards one callback to whichever referrer clients exist. Both were started in the
   * constructor, and results delivered before this call are not replayed to it.
   */
  @Override
  public void setReferrerCallback(ReferrerClient.ReferrerCallback callback) {
    if (gpReferrerClient != null) {
      gpReferrerClient.setCallback(callback);
    }
    if (huaweiReferrerClient != null) {
      huaweiReferrerClient.setCallback(callback);
    }
  }

  /**
   * Looks InstallConfig up again instead of using the config field. Returns an empty string when
   * there is no Context, otherwise ApplicationInfo.sourceDir, the path of the installed APK.
   */
  public final String getApkPath() {
    Context context = ServiceLocator.get(InstallConfig.class).getContext();
    String apkPath = "";
    if (context != null) {
      ApplicationInfo applicationInfo = context.getApplicationInfo();
      if (applicationInfo != null) {
        apkPath = applicationInfo.sourceDir;
      }
      Logger.info("InstallManager", "apkPath = " + apkPath);
    }

    return apkPath;
  }
}
