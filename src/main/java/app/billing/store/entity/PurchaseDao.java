/*
 * Room DAO over the vpurchase table. Inserting a row with an existing primary key overwrites it,
 * the full read returns rows newest first by time, and clear empties the table.
 */
package app.billing.store.entity;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import java.util.List;

@Dao
public interface PurchaseDao {

  @Insert(onConflict = OnConflictStrategy.REPLACE)
  public void insertPurchase(PurchaseEntity entity);

  @Query("SELECT * FROM vpurchase ORDER BY time DESC")
  public List<PurchaseEntity> getAllPurchases();

  /**
   * Returns null when no row has this order_id.
   */
  @Query("SELECT * FROM vpurchase WHERE order_id =:orderId")
  public PurchaseEntity findByOrderId(final String orderId);

  @Query("DELETE from vpurchase")
  public void clear();

}
