/*
 * Implements SkuDao against the vsku table on a RoomDatabase. insertAll writes a whole list
 * through one insertion adapter inside a single transaction. getBySku reads at most one row back
 * into a SkuEntity, matching columns by name. Nullable strings are bound with
 * PurchaseDaoImpl.bindText.
 */
package app.billing.store.entity;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.List;

/**
 * SkuDao on the Room runtime, as Room's compiler writes it: values are bound as parameters.
 */
public final class SkuDaoImpl implements SkuDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<SkuEntity> __insertionAdapterOfSkuEntity;

  public SkuDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfSkuEntity = new EntityInsertionAdapter<SkuEntity>(__db) {
      @Override
      public String createQuery() {
        // A conflicting row is replaced instead of failing, so saving details for the same SKU
        // again overwrites the stored ones.
        return "INSERT OR REPLACE INTO `vsku` (`sku`,`sku_type`,`price`,`price_amount_micros`,`price_currency_code`,`original_price`,`original_price_micros`,`title`,`description`) VALUES (?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, SkuEntity value) {
        // Positions 1 to 9 must follow the column order in createQuery above.
        PurchaseDaoImpl.bindText(stmt, 1, value.getSku());
        PurchaseDaoImpl.bindText(stmt, 2, value.getSkuType());
        PurchaseDaoImpl.bindText(stmt, 3, value.getPrice());
        // The micros amounts are bound as long integers, while the price strings at positions 3
        // and 6 stay as text.
        stmt.bindLong(4, value.getPriceAmountMicros());
        PurchaseDaoImpl.bindText(stmt, 5, value.getPriceCurrencyCode());
        PurchaseDaoImpl.bindText(stmt, 6, value.getOriginalPrice());
        stmt.bindLong(7, value.getOriginalPriceMicros());
        PurchaseDaoImpl.bindText(stmt, 8, value.getTitle());
        PurchaseDaoImpl.bindText(stmt, 9, value.getDescription());
      }
    };
  }

  @Override
  public SkuEntity getBySku(final String sku) {
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM vsku WHERE sku = ?", 1);
    // A null sku binds NULL, which equals no value, so the lookup then returns null.
    PurchaseDaoImpl.bindText(_statement, 1, sku);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Only the first row is read; any further matching rows are ignored.
      if (!_cursor.moveToFirst()) {
        return null;
      }
      final SkuEntity _result = new SkuEntity();
      _result.setSku(_cursor.getString(CursorUtil.getColumnIndexOrThrow(_cursor, "sku")));
      _result.setSkuType(_cursor.getString(CursorUtil.getColumnIndexOrThrow(_cursor, "sku_type")));
      _result.setPrice(_cursor.getString(CursorUtil.getColumnIndexOrThrow(_cursor, "price")));
      _result.setPriceAmountMicros(_cursor.getLong(CursorUtil.getColumnIndexOrThrow(_cursor, "price_amount_micros")));
      _result.setPriceCurrencyCode(_cursor.getString(CursorUtil.getColumnIndexOrThrow(_cursor, "price_currency_code")));
      _result.setOriginalPrice(_cursor.getString(CursorUtil.getColumnIndexOrThrow(_cursor, "original_price")));
      _result.setOriginalPriceMicros(_cursor.getLong(CursorUtil.getColumnIndexOrThrow(_cursor, "original_price_micros")));
      _result.setTitle(_cursor.getString(CursorUtil.getColumnIndexOrThrow(_cursor, "title")));
      _result.setDescription(_cursor.getString(CursorUtil.getColumnIndexOrThrow(_cursor, "description")));
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public void insertAll(final List<SkuEntity> entities) {
    __db.assertNotSuspendingTransaction();
    // All entities go into one transaction, so an exception part way through leaves none of them
    // stored; an empty list just commits an empty transaction.
    __db.beginTransaction();
    try {
      __insertionAdapterOfSkuEntity.insert(entities);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }
}
