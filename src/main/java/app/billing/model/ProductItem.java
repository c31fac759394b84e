/*
 * Holds one product entry as Gson maps it from JSON keys. Every field is a String that starts
 * empty, so a key missing from the JSON leaves "" rather than null.
 */
package app.billing.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public final class ProductItem implements Serializable {

  @SerializedName("id")
  public String id = "";

  /**
   * Read from the key "anm". It has no getter, so callers read the public field directly.
   */
  @SerializedName("anm")
  public String animCode = "";

  @SerializedName("product_id")
  public String productId = "";

  @SerializedName("product_name")
  public String productName = "";

  @SerializedName("duration")
  public String duration = "";

  @SerializedName("discount")
  public String discount = "";

  public final String getDiscount() {
    return discount;
  }

  public final String getDuration() {
    return duration;
  }

  public final String getProductId() {
    return productId;
  }

}
