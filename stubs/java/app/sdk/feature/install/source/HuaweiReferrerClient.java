package app.sdk.feature.install.source;

/** Replacement for the SDK's Huawei referrer client interface, the same members as ReferrerClient. */
public interface HuaweiReferrerClient extends ReferrerClient {
}
