// Replacement for the maker's HTTP helper: every OkHttp client of the app is configured here; when the system property app.server holds a base address, each request goes there, keeping its path and query.
package common.kit.base.net.http;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;

public final class HttpHelper {

    /** The system property that holds the base address (http://127.0.0.1:PORT) all requests go to. */
    public static final String SERVER_PROPERTY = "app.server";

    private static final HttpHelper INSTANCE = new HttpHelper();

    public static HttpHelper getInstance() {
        return INSTANCE;
    }

    /** Adds the redirect to app.server (read at each request) to the builder and returns it. */
    public OkHttpClient.Builder configure(OkHttpClient.Builder builder) {
        return builder.addInterceptor(chain -> chain.proceed(redirect(chain.request())));
    }

    /** The request sent to app.server's scheme, host and port when the property is set, else unchanged. */
    public static Request redirect(Request request) {
        String server = System.getProperty(SERVER_PROPERTY);
        HttpUrl base = server == null || server.isEmpty() ? null : HttpUrl.parse(server);
        if (base == null) {
            return request;
        }
        HttpUrl url = request.url().newBuilder().scheme(base.scheme()).host(base.host()).port(base.port()).build();
        return request.newBuilder().url(url).build();
    }
}
