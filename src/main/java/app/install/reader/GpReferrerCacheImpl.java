/*
 * Keeps the first non-empty Google Play referrer in memory and in PrefsStore, loading the stored
 * value at construction. Each non-empty referrer passed to setReferrer is reported as a
 * "gp_referrer" event, including ones not stored because a value is already cached.
 */
package app.install.reader;

import android.text.TextUtils;

import app.core.StatisticsProxy;
import app.core.api.AnalyticsEvent;
import app.sdk.feature.install.source.GpReferrerCache;
import app.sdk.feature.install.store.PrefsStore;

public class GpReferrerCacheImpl implements GpReferrerCache {

    public String cachedReferrer;

    public GpReferrerCacheImpl() {
        cachedReferrer = PrefsStore.get("key_gp_referrer_info", "");
    }

    @Override
    public String getReferrer() {
        return cachedReferrer;
    }

    @Override
    public void setReferrer(String referrer) {
        if (TextUtils.isEmpty(referrer)) {
            return;
        }

        AnalyticsEvent event = StatisticsProxy.getReporter("gp_referrer");
        event.put("referrer", referrer);
        event.send();

        // 只保存第⼀次跳转的渠道号 防⽌ 不同渠道的号 ，被覆盖
        if (!TextUtils.isEmpty(cachedReferrer)) {
            return;
        }

        cachedReferrer = referrer;
        PrefsStore.put("key_gp_referrer_info", referrer);
    }
}
