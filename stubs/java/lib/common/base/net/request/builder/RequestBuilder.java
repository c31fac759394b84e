// Replacement for the maker's request builder: what a BaseNetworkRequest sends and to whom it answers.
package lib.common.base.net.request.builder;

import java.util.Map;
import java.util.TreeMap;

import lib.common.base.net.request.RequestDefaults;
import lib.common.base.net.request.RequestListeners;

public class RequestBuilder<T> {

    /** setMethod values. */
    public static final int GET = 1;
    public static final int POST = 2;

    private String host;
    private String api;
    private int method = GET;
    private RequestListeners.Callback<T> callback;
    private boolean cacheable;
    private Map<String, String> params = new TreeMap<>();
    private RequestDefaults defaults = RequestDefaults.get();

    public RequestBuilder<T> setHost(String host) {
        this.host = host;
        return this;
    }

    public RequestBuilder<T> setApi(String api) {
        this.api = api;
        return this;
    }

    public RequestBuilder<T> setMethod(int method) {
        this.method = method;
        return this;
    }

    public RequestBuilder<T> setCallback(RequestListeners.Callback<T> callback) {
        this.callback = callback;
        return this;
    }

    public RequestBuilder<T> setCacheable(boolean cacheable) {
        this.cacheable = cacheable;
        return this;
    }

    public RequestBuilder<T> setParams(Map<String, String> params) {
        this.params = params;
        return this;
    }

    public RequestBuilder<T> setDefaults(RequestDefaults defaults) {
        this.defaults = defaults;
        return this;
    }

    public String getHost() {
        return host;
    }

    public String getApi() {
        return api;
    }

    public int getMethod() {
        return method;
    }

    public RequestListeners.Callback<T> getCallback() {
        return callback;
    }

    public boolean isCacheable() {
        return cacheable;
    }

    public Map<String, String> getParams() {
        return params;
    }

    public RequestDefaults getDefaults() {
        return defaults;
    }
}
