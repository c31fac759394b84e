// Stand-in for the Play Billing library's SkuDetails: reads its fields from the SKU's JSON.
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

public class SkuDetails {
  private final String originalJson;
  private final JSONObject json;

  public SkuDetails(String jsonSkuDetails) throws JSONException {
    originalJson = jsonSkuDetails;
    // Play Billing throws IllegalArgumentException when productId is empty; this stub accepts any
    // JSON object.
    json = new JSONObject(jsonSkuDetails);
  }

  public String getSku() { return json.optString("productId"); }
  public String getType() { return json.optString("type"); }
  public String getPrice() { return json.optString("price"); }
  public long getPriceAmountMicros() { return json.optLong("price_amount_micros"); }
  public String getPriceCurrencyCode() { return json.optString("price_currency_code"); }
  public String getOriginalPrice() { return json.optString("original_price", getPrice()); }
  public long getOriginalPriceAmountMicros() { return json.optLong("original_price_micros", getPriceAmountMicros()); }
  public String getTitle() { return json.optString("title"); }
  public String getDescription() { return json.optString("description"); }

  @Override public boolean equals(Object o) {
    return o instanceof SkuDetails && originalJson.equals(((SkuDetails) o).originalJson);
  }

  @Override public int hashCode() { return originalJson.hashCode(); }

  @Override public String toString() { return "SkuDetails: " + originalJson; }
}
