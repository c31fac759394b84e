/*
 * Supplies the switches, AppsFlyer key, default referrer and Context that decide which
 * install-referrer providers the readers build and query.
 */
package app.install.config;

import android.content.Context;

public interface InstallConfig {

  boolean isGpReferrerEnabled();
  String getDefaultReferrer();
  boolean isHuaweiReferrerEnabled();
  boolean isAdsChannelEnabled();
  String getAppsFlyerKey();
  boolean isGpInstallReferrerEnabled();
  boolean isReferrerSourceEnabled();
  Context getContext();

}
