package com.huawei.hms.ads.installreferrer.api;

/** Stand-in for Huawei's install referrer listener: the setup result and a lost connection. */
public interface InstallReferrerStateListener {

    void onInstallReferrerSetupFinished(int responseCode);

    void onInstallReferrerServiceDisconnected();
}
