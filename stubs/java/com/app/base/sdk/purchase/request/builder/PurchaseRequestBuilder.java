package com.app.base.sdk.purchase.request.builder;

/** Plain stand-in for the maker's purchase SDK request config builder. */
public class PurchaseRequestBuilder {

    /** The built configuration, fixed at build(). */
    public static final class Config {
        public String param;
        public String host;
        public String didPath;
        public String installPath;
        public String signInPath;
        public boolean secure;
        public boolean debug;
        public boolean cache;
        public boolean retry;
    }

    private final Config c = new Config();

    public PurchaseRequestBuilder setParam(String param) {
        c.param = param;
        return this;
    }

    public PurchaseRequestBuilder setHost(String host) {
        c.host = host;
        return this;
    }

    public PurchaseRequestBuilder setDidPath(String path) {
        c.didPath = path;
        return this;
    }

    public PurchaseRequestBuilder setInstallPath(String path) {
        c.installPath = path;
        return this;
    }

    public PurchaseRequestBuilder setSignInPath(String path) {
        c.signInPath = path;
        return this;
    }

    public PurchaseRequestBuilder setSecure(boolean secure) {
        c.secure = secure;
        return this;
    }

    public PurchaseRequestBuilder setDebug(boolean debug) {
        c.debug = debug;
        return this;
    }

    public PurchaseRequestBuilder setCache(boolean cache) {
        c.cache = cache;
        return this;
    }

    public PurchaseRequestBuilder setRetry(boolean retry) {
        c.retry = retry;
        return this;
    }

    public Config build() {
        Config out = new Config();
        out.param = c.param;
        out.host = c.host;
        out.didPath = c.didPath;
        out.installPath = c.installPath;
        out.signInPath = c.signInPath;
        out.secure = c.secure;
        out.debug = c.debug;
        out.cache = c.cache;
        out.retry = c.retry;
        return out;
    }
}
