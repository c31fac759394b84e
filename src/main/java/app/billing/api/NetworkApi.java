/*
 * Declares Retrofit calls that POST a map of form fields to a URL chosen per call and read the
 * reply as a BaseRequestEntity wrapper. The wrapper's payload is parsed as raw JSON, as a plain
 * object or as a ProductListResponse. Each method only builds a Call, which is not sent until the
 * caller executes or enqueues it.
 */
package app.billing.api;

import com.google.gson.JsonElement;
import com.pay.library.base.entity.BaseRequestEntity;

import java.util.Map;

import app.billing.model.ProductListResponse;
import retrofit2.http.POST;
import retrofit2.http.Url;

public interface NetworkApi {

  @retrofit2.http.FormUrlEncoded
  @POST
  public retrofit2.Call<BaseRequestEntity<JsonElement>> postJson(@Url String url, @retrofit2.http.FieldMap Map<String, String> params);

  @retrofit2.http.FormUrlEncoded
  @POST
  public retrofit2.Call<BaseRequestEntity<Object>> postObject(@Url String url, @retrofit2.http.FieldMap Map<String, String> params);

  @retrofit2.http.FormUrlEncoded
  @POST
  public retrofit2.Call<BaseRequestEntity<ProductListResponse>> postProductList(@Url String url, @retrofit2.http.FieldMap Map<String, String> params);

}
