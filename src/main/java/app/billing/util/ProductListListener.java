package app.billing.util;

import app.billing.m_2;
import app.billing.model.ProductItem;

import java.util.List;

public interface ProductListListener {

  public void onProductListStart();

  /**
   * Delivers the m_2 list together with the matching ProductItem entries.
   */
  public void onProductListLoaded(List<? extends m_2> skuDetailsList, List<ProductItem> itemList);

}
