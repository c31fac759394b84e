package app.billing.util;

import com.android.billingclient.api.SkuDetails;
import app.billing.model.ProductItem;

import java.util.List;

public interface ProductListListener {

  public void onProductListFailed();

  /**
   * Delivers the SkuDetails list together with the matching ProductItem entries.
   */
  public void onProductListLoaded(List<? extends SkuDetails> skuDetailsList, List<ProductItem> itemList);

}
