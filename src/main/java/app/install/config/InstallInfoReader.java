/*
 * Contract for reading install attribution: three string getters for source, campaign and raw
 * referrer, plus a hook that receives referrer arrivals.
 */
package app.install.config;

import app.sdk.feature.install.source.ReferrerClient;

public interface InstallInfoReader {

    /**
     * 安装来源（utm_source）
     */

    String getInstallReferrer();

    /**
     * 安装活动（utm_campaign）
     */

    String getInstallSource();

    /**
     * 原始 referrer 字符串
     */

    String getInstallChannel();

    void setReferrerCallback(ReferrerClient.ReferrerCallback callback);
}
