package app.sdk.feature.install.source;

import com.pay.feature.channel.entity.GpReferrerEntity;

/** Replacement for the SDK's install referrer client interface: start, the held referrer, a callback. */
public interface ReferrerClient {

    void start();

    String getReferrer();

    void setCallback(ReferrerCallback callback);

    interface ReferrerCallback {

        void onReferrerReceived(GpReferrerEntity entity);

        void onServiceDisconnected();
    }
}
