// Replacement for the maker's Retrofit service builder: Retrofit with Gson over an OkHttp client configured by HttpHelper.
package app.network.http.client;

import app.core.log.Logger;
import common.kit.base.net.http.HttpHelper;
import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class ServiceBuilder {

    private final String baseUrl;
    private boolean debug;

    public ServiceBuilder(String baseUrl) {
        this.baseUrl = baseUrl.endsWith("/") ? baseUrl : baseUrl + "/";
    }

    /** With debug on, each request's method and url are logged. */
    public ServiceBuilder setDebug(boolean debug) {
        this.debug = debug;
        return this;
    }

    public <T> T create(Class<T> service) {
        OkHttpClient.Builder client = HttpHelper.getInstance().configure(new OkHttpClient.Builder());
        if (debug) {
            client.addInterceptor(chain -> {
                Logger.d("ServiceBuilder", chain.request().method() + " " + chain.request().url());
                return chain.proceed(chain.request());
            });
        }
        return new Retrofit.Builder().baseUrl(baseUrl).client(client.build())
                .addConverterFactory(GsonConverterFactory.create()).build().create(service);
    }
}
