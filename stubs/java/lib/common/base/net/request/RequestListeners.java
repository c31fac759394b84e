// Replacement for the maker's request listeners: the callback of a BaseNetworkRequest, called on the main thread.
package lib.common.base.net.request;

public final class RequestListeners {

    private RequestListeners() {
    }

    public interface Callback<T> {
        void onResponseFailure(Exception e, Object request);

        void onResponseSuccess(T entity, Object request, boolean isEncryption);
    }
}
