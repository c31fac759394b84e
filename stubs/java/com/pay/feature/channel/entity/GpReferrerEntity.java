package com.pay.feature.channel.entity;

/** Replacement for the SDK's referrer result: response code, referrer, click and install times (ms). */
public class GpReferrerEntity {

    private final int responseCode;
    private final String referrer;
    private final long clickTime;
    private final long installTime;

    public GpReferrerEntity(int responseCode, String referrer, long clickTime, long installTime) {
        this.responseCode = responseCode;
        this.referrer = referrer;
        this.clickTime = clickTime;
        this.installTime = installTime;
    }

    public String getReferrer() {
        return referrer;
    }
}
