/*
 * Wraps the "products" array of a product-list reply. getProducts returns null when that key is
 * absent, since the list has no default.
 */
package app.billing.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public final class ProductListResponse {

  @SerializedName("products")
  public List<ProductItem> products;

  public final List<ProductItem> getProducts() {
    return products;
  }

}
