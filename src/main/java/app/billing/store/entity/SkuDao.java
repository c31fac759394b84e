/*
 * Declares Room access to the vsku table: look up one row by its sku, and insert a list, where a
 * conflicting row is replaced.
 */
package app.billing.store.entity;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import java.util.List;

@Dao
public interface SkuDao {

  /**
   * Returns null when no row matches.
   */
  @Query("SELECT * FROM vsku WHERE sku = :sku")
  public SkuEntity getBySku(final String sku);

  @Insert(onConflict = OnConflictStrategy.REPLACE)
  public void insertAll(List<SkuEntity> entities);

}
