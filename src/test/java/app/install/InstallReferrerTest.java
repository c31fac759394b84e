/*
 * Tests, through the Caller switches, how DefaultInstallInfoReader picks its install source. They
 * also test how the Play and Huawei fetchers deliver, store and restore referrers, and check the
 * first-referrer cache and the UTM parser. All tests share the callback, which records each
 * delivered referrer into got. Statistics is enabled before each test so fetcher events are
 * recorded, and sent only looks at events added since then.
 */
package app.install;

import static org.junit.Assert.*;

import android.os.Bundle;
import app.core.ServiceLocator;
import app.core.api.AnalyticsEvent;
import app.install.reader.*;
import app.sdk.feature.install.source.*;
import app.sdk.feature.install.store.PrefsStore;
import app.statistics.StatisticsConfig;
import app.statistics.StatisticsService;
import com.android.installreferrer.api.InstallReferrerStateListener;
import com.android.installreferrer.api.ReferrerDetails;
import com.pay.feature.channel.entity.GpReferrerEntity;
import java.util.*;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class InstallReferrerTest {
    /**
     * Holds what the callback received, in order: a referrer, null for a null entity, or
     * "disconnected".
     */
    final List<Object> got = new ArrayList<>();
    final ReferrerClient.ReferrerCallback callback = new ReferrerClient.ReferrerCallback() {
        public void onReferrerReceived(GpReferrerEntity entity) { got.add(entity == null ? null : entity.getReferrer()); }
        public void onServiceDisconnected() { got.add("disconnected"); }
    };

    final StatisticsService stats = ServiceLocator.get(StatisticsService.class);
    int from;

    @Before
    public void sendEvents() {
        stats.init(new StatisticsConfig.Builder().setEnabled(true).build());
        // Marks where this test's events begin, since the shared service's sent list may already
        // hold earlier events.
        from = stats.getSent().size();
    }

    /** The referrers of the events called name sent by this test. */
    List<String> sent(String name) {
        List<String> list = new ArrayList<>();
        for (AnalyticsEvent e : stats.getSent().subList(from, stats.getSent().size())) {
            if (e.getName().equals(name)) list.add(e.getParams().get("referrer"));
        }
        return list;
    }

    static String raw(String name) {
        // For example, raw("gp") is "utm_source=gp&utm_campaign=gpc", so each source's campaign is
        // its name plus c.
        return "utm_source=" + name + "&utm_campaign=" + name + "c";
    }

    @Test
    public void readerTakesTheFirstSourceWithAValue() {
        // The sources in the priority order the reader is expected to follow.
        String[] order = {"src", "apk", "cache", "af", "gp", "hw"};
        for (String name : order) {
            Caller.v.put(name, raw(name));
        }
        // af gets a bare value without UTM pairs, unlike every other source.
        Caller.v.put("af", "af");
        long now = System.currentTimeMillis();
        PrefsStore.put("k_referrer", raw("gp"));
        PrefsStore.put("k_install_time", now);
        PrefsStore.put("hu_referrer", raw("hw"));
        PrefsStore.put("hu_install_time", now);
        ServiceLocator.get(GpReferrerCache.class).setReferrer(raw("cache"));
        // Each round switches on order[i] and everything after it, so order[i] is the first
        // enabled source. For example, i = 2 enables cache, af, gp and hw and expects referrer
        // "cache", source "cachec" and channel raw("cache").
        for (int i = 0; i < order.length; i++) {
            Caller.on = new HashSet<>(Arrays.asList(order).subList(i, order.length));
            DefaultInstallInfoReader reader = new DefaultInstallInfoReader();
            // At i = 3 the referrer is "af", yet source and channel are those of gp, the next
            // enabled source, while af's value holds no UTM pairs.
            String source = i == 3 ? "gp" : order[i];
            assertEquals(order[i], reader.getInstallReferrer());
            assertEquals(source + "c", reader.getInstallSource());
            assertEquals(raw(source), reader.getInstallChannel());
        }
        Caller.on = new HashSet<>(Collections.singleton("gp"));
        DefaultInstallInfoReader reader = new DefaultInstallInfoReader();
        // The callback is handed to the Play fetcher, and with hw off no Huawei client is built.
        reader.setReferrerCallback(callback);
        assertSame(callback, ((GpReferrerFetcher) reader.gpReferrerClient).callback);
        assertNull(reader.huaweiReferrerClient);
        Caller.on.clear();
        Caller.v.put("default", "dflt");
        reader = new DefaultInstallInfoReader();
        // With every source off, the default referrer is used and the source is "UNKNOWN". Once
        // the default is removed, the same reader gives "UNKNOWN", so the default is read on each
        // call.
        assertEquals("dflt", reader.getInstallReferrer());
        assertEquals("UNKNOWN", reader.getInstallSource());
        Caller.v.remove("default");
        assertEquals("UNKNOWN", reader.getInstallReferrer());
        // Without a config, the channel lookup throws IllegalArgumentException.
        reader.config = null;
        assertThrows(IllegalArgumentException.class, reader::getInstallChannel);
    }

    @Test
    public void gpFetcherStoresRestoresAndCopesWithoutPlay() {
        GpReferrerFetcher fetcher = new GpReferrerFetcher();
        fetcher.setCallback(callback);
        fetcher.start(); // no Play store under Robolectric: the real client reports it
        assertNotNull(fetcher.installReferrerClient);
        // The first start delivers a single null to the callback.
        assertEquals(Collections.singletonList(null), got);
        long now = System.currentTimeMillis() / 1000;
        // A client that is ready, finishes setup with code 0, and returns a referrer whose install
        // time is now, in seconds.
        fetcher.installReferrerClient = new com.android.installreferrer.api.InstallReferrerClient() {
            public boolean isReady() { return true; }
            public void startConnection(InstallReferrerStateListener l) { l.onInstallReferrerSetupFinished(0); }
            public void endConnection() { }
            public ReferrerDetails getInstallReferrer() {
                Bundle b = new Bundle();
                b.putString("install_referrer", "utm_source=play");
                b.putLong("install_begin_timestamp_seconds", now);
                return new ReferrerDetails(b);
            }
        };
        fetcher.start();
        assertEquals("utm_source=play", got.get(1));
        // The install time is stored in milliseconds: now in seconds × 1000.
        assertEquals(now * 1000, PrefsStore.get("k_install_time", 0L));
        assertEquals(Collections.singletonList("utm_source=play"), sent("install_referrer"));
        // A later setup result of 1 still hands the callback the referrer fetched before.
        fetcher.onInstallReferrerSetupFinished(1);
        assertEquals("utm_source=play", got.get(2));
        // A fresh fetcher gets the stored referrer back on start.
        restoresWithoutConnecting(new GpReferrerFetcher(), "utm_source=play");
        PrefsStore.put("k_install_time", (now - 3 * 86400) * 1000); // stored in ms: older than two days
        fetcher = new GpReferrerFetcher();
        fetcher.start();
        // With the stored time three days old (now − 259,200 s, kept as ms), start builds a client
        // again.
        assertNotNull(fetcher.installReferrerClient);
    }

    @Test
    public void huaweiFetcherStoresRestoresAndCopesWithoutHms() {
        HuaweiReferrerFetcher fetcher = new HuaweiReferrerFetcher();
        fetcher.setCallback(callback);
        fetcher.start(); // the stand-in reports no HMS: the callback gets what is held
        assertEquals(Collections.singletonList(null), got);
        long now = System.currentTimeMillis() / 1000;
        // A client whose setup finishes with code 0 and returns "utm_source=hw" with both
        // timestamps set to now.
        fetcher.installReferrerClient = new com.huawei.hms.ads.installreferrer.api.InstallReferrerClient() {
            public void startConnection(com.huawei.hms.ads.installreferrer.api.InstallReferrerStateListener l) {
                l.onInstallReferrerSetupFinished(0);
            }
            public com.huawei.hms.ads.installreferrer.api.ReferrerDetails getInstallReferrer() {
                return new com.huawei.hms.ads.installreferrer.api.ReferrerDetails("utm_source=hw", now, now);
            }
        };
        fetcher.start();
        assertEquals("utm_source=hw", got.get(1));
        // The Huawei referrer itself is stored under hu_referrer, the same key the reader test
        // seeds.
        assertEquals("utm_source=hw", PrefsStore.get("hu_referrer", ""));
        assertEquals(Collections.singletonList("utm_source=hw"), sent("install_referrer"));
        restoresWithoutConnecting(new HuaweiReferrerFetcher(), "utm_source=hw");
    }

    void restoresWithoutConnecting(ReferrerClient fetcher, String referrer) {
        fetcher.start();
        assertEquals(referrer, fetcher.getReferrer());
    }

    @Test
    public void gpCacheKeepsTheFirstReferrer() {
        GpReferrerCacheImpl cache = new GpReferrerCacheImpl();
        // A new cache reads back "first". "second" is still sent as a gp_referrer event but does
        // not replace it.
        cache.setReferrer("");
        cache.setReferrer("utm_source=first");
        cache.setReferrer("utm_source=second");
        assertEquals("utm_source=first", new GpReferrerCacheImpl().getReferrer());
        assertEquals(Arrays.asList("utm_source=first", "utm_source=second"), sent("gp_referrer"));
    }

    @Test
    public void utmParserDecodesAndMarksYoutubeAds() {
        UtmParser parser = ServiceLocator.get(GpUtmSource.class);
        // The whole string is URL-decoded before splitting, and keys match in any case: UTM_Source
        // gives "fb", and %20 gives the space in "spring sale".
        Map<String, String> params = parser.parseUtmParams("UTM_Source%3Dfb%26utm_campaign%3Dspring%20sale");
        assertEquals("fb", parser.getUtmSource(params));
        assertEquals("spring sale", parser.getUtmCampaign(params));
        // A youtubeads parameter sets the source to "youtubeads" even without utm_source.
        assertEquals("youtubeads", parser.getUtmSource(parser.parseUtmParams("gclid=1&youtubeads=1")));
        assertNull(parser.parseUtmParams(""));
        // Null params give a null source rather than throwing.
        assertNull(parser.getUtmSource(null));
    }
}
