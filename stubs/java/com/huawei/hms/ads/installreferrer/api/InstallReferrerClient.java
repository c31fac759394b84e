package com.huawei.hms.ads.installreferrer.api;

import android.content.Context;
import android.os.RemoteException;

/** Stand-in for Huawei's install referrer client: no HMS Core here, so setup reports the feature unsupported. */
public class InstallReferrerClient {

    public static final int FEATURE_NOT_SUPPORTED = 2;

    /**
     * The context goes unused here, while Huawei's client needs it to reach HMS Core.
     */
    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public void startConnection(InstallReferrerStateListener listener) {
        listener.onInstallReferrerSetupFinished(FEATURE_NOT_SUPPORTED);
    }

    public ReferrerDetails getInstallReferrer() throws RemoteException {
        throw new RemoteException("Install referrer service not connected");
    }

    public void endConnection() {
    }

    public static final class Builder {

        public InstallReferrerClient build() {
            return new InstallReferrerClient();
        }
    }
}
