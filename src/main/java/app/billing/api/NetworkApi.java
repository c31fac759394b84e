package app.billing.api;

import com.google.gson.JsonElement;
import com.pay.library.base.entity.BaseRequestEntity;

import java.util.Map;

import app.billing.model.ProductListResponse;
import l.x.l_2;
import l.x.u;

/**
 * Each method takes a full url per call and a string map. They differ only in the response body
 * type.
 */
public interface NetworkApi {

  @l.x.d_2
  @l_2
  public l.b_2<BaseRequestEntity<JsonElement>> postJson(@u String url, @l.x.c_2 Map<String, String> params);

  @l.x.d_2
  @l_2
  public l.b_2<BaseRequestEntity<Object>> postObject(@u String url, @l.x.c_2 Map<String, String> params);

  @l.x.d_2
  @l_2
  public l.b_2<BaseRequestEntity<ProductListResponse>> postProductList(@u String url, @l.x.c_2 Map<String, String> params);

}
