/*
 * Mirrors GpReferrerFetcher for the Huawei install referrer API, with hu_-prefixed PrefsStore keys
 * and raw integer response codes. start uses the stored copy while less than 172800 seconds have
 * passed since the stored install time; otherwise it builds a client and connects with this object
 * as listener. The setup callback reads details only for code 0, ends the connection and always
 * calls notifyReferrer. notifyReferrer stores the details in milliseconds, reports an
 * "install_referrer" event and passes the entity to the callback. The referrer travels in a
 * GpReferrerEntity, the type the Google Play fetcher also uses.
 */
package app.install.reader;

import android.content.Context;

import androidx.annotation.Nullable;

import app.core.log.Logger;
import app.core.StatisticsProxy;
import app.core.ServiceLocator;
import app.core.api.AnalyticsEvent;
import app.install.config.InstallConfig;
import app.sdk.feature.install.source.HuaweiReferrerClient;
import app.sdk.feature.install.source.ReferrerClient;
import app.sdk.feature.install.store.PrefsStore;
import com.huawei.hms.ads.installreferrer.api.InstallReferrerClient;
import com.huawei.hms.ads.installreferrer.api.InstallReferrerStateListener;
import com.huawei.hms.ads.installreferrer.api.ReferrerDetails;
import com.pay.feature.channel.entity.GpReferrerEntity;

public class HuaweiReferrerFetcher implements InstallReferrerStateListener, HuaweiReferrerClient {

  public InstallReferrerClient installReferrerClient;
  public ReferrerClient.ReferrerCallback callback;
  /**
   * Null until the stored copy is restored or the service returns details.
   */
  public GpReferrerEntity referrerEntity;

  public HuaweiReferrerFetcher() {

  }

  // Uses the stored referrer while the stored install time is recent, otherwise prepares a client.
  public final void restoreCachedReferrer() {

    // hu_install_time holds milliseconds; a missing value reads as 0, which always forces a
    // refresh.
    long lastInstallTime = PrefsStore.get("hu_install_time", 0L);
    boolean shouldRefresh = (System.currentTimeMillis() / 1000) - lastInstallTime / 1000 >= 172800;
    if (!shouldRefresh) {
      String referrer = PrefsStore.get("hu_referrer", "");
      long referrerClickTime = PrefsStore.get("hu_click_time", 0L);
      long referrerInstallTime = PrefsStore.get("hu_install_time", 0L);
      int responseCode = PrefsStore.get("hu_response_code", 4);

      referrerEntity = new GpReferrerEntity(responseCode, referrer, referrerClickTime,
          referrerInstallTime);
    } else {

      // referrerEntity is left unchanged on this path, so getReferrer keeps its earlier value
      // until the service answers.
      if (installReferrerClient == null) {
        Context context = ServiceLocator.get(InstallConfig.class).getContext();
        installReferrerClient = InstallReferrerClient.newBuilder(context).build();
      }
    }
  }

  @Override public void start() {
    restoreCachedReferrer();

    // Null means the stored copy was used, so no connection is made and no callback fires.
    if (installReferrerClient == null) {
      return;
    }

    try {
      installReferrerClient.startConnection(this);
    } catch (Throwable err) {
      err.printStackTrace();
    }
  }

  @Override public void onInstallReferrerSetupFinished(int responseCode) {
    ReferrerDetails details = null;

    // Code 0 is the only case that reads details; codes 1, 2 and any other only log, and
    // notifyReferrer still runs with null details.
    switch (responseCode) {
      case 0:
        // Connection established
        try {
          Logger.info("HuaweiInstallReferrer", "InstallReferrer connected");
          details = installReferrerClient.getInstallReferrer();
        } catch (Throwable e) {
          e.printStackTrace();
        }

        // End connection
        try {
          // The connection is ended after the single read, even if reading threw.
          installReferrerClient.endConnection();
        } catch (Exception ex) {
          ex.printStackTrace();
        }
        break;
      case 2:
        Logger.info("HuaweiInstallReferrer", "InstallReferrer not supported-2");
        break;
      case 1:
        Logger.info("HuaweiInstallReferrer", "InstallReferrer not supported-1");
        break;
      default:
        Logger.info("HuaweiInstallReferrer", "responseCode not found.");
        break;
    }

    notifyReferrer(responseCode, details);
  }

  @Override public void onInstallReferrerServiceDisconnected() {
    Logger.info("HuaweiInstallReferrer", "Install Referrer service disconnected");

    if (callback != null) {
      callback.onServiceDisconnected();
    }
  }

  @Override public String getReferrer() {
    return referrerEntity != null ? referrerEntity.getReferrer() : null;
  }

  public final void notifyReferrer(int responseCode, @Nullable ReferrerDetails details) {

      if (details != null) {
          if (details.getInstallReferrer() != null) {
              Logger.info("HuaweiInstallReferrer",
                      "InstallReferrer: %s, referer click time: %d, referer install time: %d",
                      details.getInstallReferrer(), details.getReferrerClickTimestampSeconds(),
                      details.getInstallBeginTimestampSeconds());
          }

          // Seconds from the API are kept in milliseconds, matching what restoreCachedReferrer
          // divides by 1000.
          long referrerClickTime = details.getReferrerClickTimestampSeconds() * 1000L;
          long referrerInstallTime = details.getInstallBeginTimestampSeconds() * 1000L;

          // store the result.
          referrerEntity = new GpReferrerEntity(responseCode, details.getInstallReferrer(), referrerClickTime,
                  referrerInstallTime);

          // Persisting these four values is what lets a later start skip the connection within the
          // 172800-second window.
          PrefsStore.put("hu_response_code", responseCode);
          PrefsStore.put("hu_referrer", details.getInstallReferrer());
          PrefsStore.put("hu_click_time", referrerClickTime);
          PrefsStore.put("hu_install_time", referrerInstallTime);

          // event
          AnalyticsEvent event = StatisticsProxy.getReporter("install_referrer");
          // Uses the same "install_referrer" event name as the Google Play fetcher.
          event.put("referrer", details.getInstallReferrer());
          event.send();
      }

    // Called even without details, passing whatever entity is current, possibly null.
    if (callback != null) {
      callback.onReferrerReceived(referrerEntity);
    }
  }

  @Override
  public void setCallback(ReferrerClient.ReferrerCallback callback) {
    this.callback = callback;
  }
}
