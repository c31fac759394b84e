package com.app.base.sdk.purchase.request.builder;

import java.util.ArrayList;
import java.util.List;

/** Plain stand-in for the maker's purchase SDK request config builder. */
public class PurchaseRequestBuilder {

    /** The built configuration, fixed at build(). */
    public static final class Config {
        public final List<String> params = new ArrayList<>();
        public String host;
        public String didPath;
        public String signInPath;
        public boolean secure;
        public boolean debug;
        public boolean cache;
        public boolean retry;
    }

    private final Config c = new Config();

    /** Each call adds one parameter. */
    public PurchaseRequestBuilder setParam(String param) {
        c.params.add(param);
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
        out.params.addAll(c.params);
        out.host = c.host;
        out.didPath = c.didPath;
        out.signInPath = c.signInPath;
        out.secure = c.secure;
        out.debug = c.debug;
        out.cache = c.cache;
        out.retry = c.retry;
        return out;
    }
}
