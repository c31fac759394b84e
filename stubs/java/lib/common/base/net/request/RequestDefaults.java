// Replacement for the maker's request defaults: the timeouts of a BaseNetworkRequest.
package lib.common.base.net.request;

public final class RequestDefaults {

    private static final RequestDefaults DEFAULTS = new RequestDefaults(15, 30);

    public final int connectTimeoutSeconds;
    public final int readTimeoutSeconds;

    public RequestDefaults(int connectTimeoutSeconds, int readTimeoutSeconds) {
        this.connectTimeoutSeconds = connectTimeoutSeconds;
        this.readTimeoutSeconds = readTimeoutSeconds;
    }

    public static RequestDefaults get() {
        return DEFAULTS;
    }
}
