// Replacement for the maker's network request: sends the builder's params to host + api over OkHttp (through HttpHelper), parses the JSON answer into the subclass's type and calls back on the main thread.
package lib.common.base.net.api;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;

import java.io.IOException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import common.kit.base.net.http.HttpHelper;
import lib.common.base.net.request.RequestDefaults;
import lib.common.base.net.request.RequestListeners;
import lib.common.base.net.request.builder.RequestBuilder;
import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public abstract class BaseNetworkRequest<T> {

    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    /** One client for all requests, so they share its connection pool and threads; each request sets its timeouts. */
    private static final OkHttpClient CLIENT = HttpHelper.getInstance().configure(new OkHttpClient.Builder()).build();
    private static final Gson GSON = new Gson();

    private final RequestBuilder<T> builder;

    protected BaseNetworkRequest(RequestBuilder<T> builder) {
        this.builder = builder;
    }

    /** Sends the request in the background; the builder's callback gets the parsed answer or the failure. */
    public void sendRequest() {
        RequestListeners.Callback<T> callback = builder.getCallback();
        Request request;
        try {
            request = buildRequest();
        } catch (RuntimeException e) {
            deliver(callback, null, e);
            return;
        }
        RequestDefaults defaults = builder.getDefaults();
        OkHttpClient client = CLIENT.newBuilder()
                .connectTimeout(defaults.connectTimeoutSeconds, TimeUnit.SECONDS)
                .readTimeout(defaults.readTimeoutSeconds, TimeUnit.SECONDS).build();
        client.newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                deliver(callback, null, e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    String body = response.body() == null ? "" : response.body().string();
                    if (!response.isSuccessful()) {
                        throw new IOException("HTTP " + response.code() + " " + request.url());
                    }
                    T entity = GSON.fromJson(body, responseType());
                    if (entity == null) {
                        throw new IOException("empty answer from " + request.url());
                    }
                    deliver(callback, entity, null);
                } catch (Exception e) {
                    deliver(callback, null, e);
                } finally {
                    response.close();
                }
            }
        });
    }

    private Request buildRequest() {
        String api = builder.getApi() == null ? "" : builder.getApi();
        String url = builder.getHost().replaceAll("/+$", "") + "/" + api.replaceAll("^/+", "");
        Map<String, String> params = builder.getParams();
        if (builder.getMethod() == RequestBuilder.POST) {
            FormBody.Builder form = new FormBody.Builder();
            for (Map.Entry<String, String> e : params.entrySet()) {
                form.add(e.getKey(), e.getValue() == null ? "" : e.getValue());
            }
            return new Request.Builder().url(url).post(form.build()).build();
        }
        HttpUrl.Builder query = HttpUrl.get(url).newBuilder();
        for (Map.Entry<String, String> e : params.entrySet()) {
            query.addQueryParameter(e.getKey(), e.getValue());
        }
        return new Request.Builder().url(query.build()).get().build();
    }

    /** The T of the subclass's BaseNetworkRequest<T>. */
    private Type responseType() {
        Class<?> c = getClass();
        while (!(c.getGenericSuperclass() instanceof ParameterizedType)
                || ((ParameterizedType) c.getGenericSuperclass()).getRawType() != BaseNetworkRequest.class) {
            c = c.getSuperclass();
        }
        return ((ParameterizedType) c.getGenericSuperclass()).getActualTypeArguments()[0];
    }

    private void deliver(RequestListeners.Callback<T> callback, T entity, Exception error) {
        if (callback == null) {
            return;
        }
        MAIN.post(() -> {
            if (error != null) {
                callback.onResponseFailure(error, this);
            } else {
                callback.onResponseSuccess(entity, this, false);
            }
        });
    }
}
