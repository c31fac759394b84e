/*
 * Stores, lists, finds and deletes purchase rows in the vpurchase table through a RoomDatabase.
 * Writes go through an insertion adapter that maps each PurchaseEntity field to one of twenty
 * positional parameters. Reads share the private query helper, which maps each cursor row back by
 * column name. Every operation first asserts it is not inside a suspending transaction, and writes
 * run in their own transaction. The static bindText helper is reused by SkuDaoImpl, so both
 * classes bind null strings the same way.
 */
package app.billing.store.entity;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteProgram;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.List;

/**
 * PurchaseDao on the Room runtime, as Room's compiler writes it: values are bound as parameters.
 */
public final class PurchaseDaoImpl implements PurchaseDao {
  private final RoomDatabase __db;

  /**
   * Built once in the constructor on __db. INSERT OR REPLACE means a row that conflicts with an
   * existing one replaces it instead of making the insert fail.
   */
  private final EntityInsertionAdapter<PurchaseEntity> __insertionAdapterOfPurchaseEntity;

  private final SharedSQLiteStatement __preparedStmtOfClear;

  public PurchaseDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfPurchaseEntity = new EntityInsertionAdapter<PurchaseEntity>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `vpurchase` (`order_id`,`account_id`,`profile_id`,`payload`,`acknowledged`,`autoRenewing`,`original_json`,`pkg_name`,`state`,`time`,`token`,`signature`,`sku`,`sku_type`,`server_purchase_state`,`purchase_time_millis`,`consumption_state`,`paymentState`,`start_time_millis`,`expiry_time_millis`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, PurchaseEntity value) {
        // Parameter positions 1 to 20 follow the column list in createQuery one for one; moving a
        // column in one place without the other writes values into the wrong columns.
        bindText(stmt, 1, value.getOrderId());
        bindText(stmt, 2, value.getAccountId());
        bindText(stmt, 3, value.getProfileId());
        bindText(stmt, 4, value.getPayload());
        // Booleans are stored as 1 or 0, and query reads any non-zero integer back as true.
        stmt.bindLong(5, value.getAcknowledged() ? 1 : 0);
        stmt.bindLong(6, value.getAutoRenewing() ? 1 : 0);
        bindText(stmt, 7, value.getOriginalJson());
        bindText(stmt, 8, value.getPackageName());
        stmt.bindLong(9, value.getState());
        stmt.bindLong(10, value.getTime());
        bindText(stmt, 11, value.getToken());
        bindText(stmt, 12, value.getSignature());
        bindText(stmt, 13, value.getSku());
        bindText(stmt, 14, value.getSkuType());
        stmt.bindLong(15, value.getServerPurchaseState());
        stmt.bindLong(16, value.getPurchaseTimeMillis());
        stmt.bindLong(17, value.getConsumptionState());
        stmt.bindLong(18, value.getPaymentState());
        stmt.bindLong(19, value.getStartTimeMillis());
        stmt.bindLong(20, value.getExpiryTimeMillis());
      }
    };
    // One DELETE statement is kept and reused across clear calls; clear takes it with acquire and
    // hands it back with release.
    this.__preparedStmtOfClear = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        return "DELETE from vpurchase";
      }
    };
  }

  /**
   * Sends null values to bindNull and all others to bindString, so nullable entity fields can be
   * bound at any index. It is static and package-visible so SkuDaoImpl can call it too.
   */
  static void bindText(SupportSQLiteProgram stmt, int index, String value) {
    if (value == null) {
      stmt.bindNull(index);
    } else {
      stmt.bindString(index, value);
    }
  }

  @Override
  public void insertPurchase(final PurchaseEntity entity) {
    __db.assertNotSuspendingTransaction();
    // setTransactionSuccessful is reached only when insert returns normally, so if insert throws,
    // endTransaction rolls the write back.
    __db.beginTransaction();
    try {
      __insertionAdapterOfPurchaseEntity.insert(entity);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<PurchaseEntity> getAllPurchases() {
    // Newest rows first by the time column. An empty table gives an empty list, never null,
    // because query always returns a new list.
    return query(RoomSQLiteQuery.acquire("SELECT * FROM vpurchase ORDER BY time DESC", 0));
  }

  @Override
  public PurchaseEntity findByOrderId(final String orderId) {
    // The order id is bound as a parameter. A null orderId binds NULL, and "order_id = NULL"
    // matches no row, so the method then returns null.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM vpurchase WHERE order_id =?", 1);
    bindText(_statement, 1, orderId);
    final List<PurchaseEntity> _result = query(_statement);
    // If several rows match, only the first row the cursor returns is used.
    return _result.isEmpty() ? null : _result.get(0);
  }

  @Override
  public void clear() {
    __db.assertNotSuspendingTransaction();
    // The statement is taken before the transaction starts and released in finally after
    // endTransaction, so it goes back to the shared holder even when the delete throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfClear.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfClear.release(_stmt);
    }
  }

  private List<PurchaseEntity> query(RoomSQLiteQuery _statement) {
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // The list is sized to the cursor's row count up front; a cursor with no rows gives an empty
      // list.
      final List<PurchaseEntity> _result = new ArrayList<PurchaseEntity>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final PurchaseEntity _item = new PurchaseEntity();
        // Columns are looked up by name, so the mapping does not depend on the column order of
        // SELECT *; a missing column makes getColumnIndexOrThrow throw.
        _item.setOrderId(_cursor.getString(CursorUtil.getColumnIndexOrThrow(_cursor, "order_id")));
        _item.setAccountId(_cursor.getString(CursorUtil.getColumnIndexOrThrow(_cursor, "account_id")));
        _item.setProfileId(_cursor.getString(CursorUtil.getColumnIndexOrThrow(_cursor, "profile_id")));
        _item.setPayload(_cursor.getString(CursorUtil.getColumnIndexOrThrow(_cursor, "payload")));
        _item.setAcknowledged(_cursor.getInt(CursorUtil.getColumnIndexOrThrow(_cursor, "acknowledged")) != 0);
        _item.setAutoRenewing(_cursor.getInt(CursorUtil.getColumnIndexOrThrow(_cursor, "autoRenewing")) != 0);
        _item.setOriginalJson(_cursor.getString(CursorUtil.getColumnIndexOrThrow(_cursor, "original_json")));
        _item.setPackageName(_cursor.getString(CursorUtil.getColumnIndexOrThrow(_cursor, "pkg_name")));
        _item.setState(_cursor.getInt(CursorUtil.getColumnIndexOrThrow(_cursor, "state")));
        _item.setTime(_cursor.getLong(CursorUtil.getColumnIndexOrThrow(_cursor, "time")));
        _item.setToken(_cursor.getString(CursorUtil.getColumnIndexOrThrow(_cursor, "token")));
        _item.setSignature(_cursor.getString(CursorUtil.getColumnIndexOrThrow(_cursor, "signature")));
        _item.setSku(_cursor.getString(CursorUtil.getColumnIndexOrThrow(_cursor, "sku")));
        _item.setSkuType(_cursor.getString(CursorUtil.getColumnIndexOrThrow(_cursor, "sku_type")));
        _item.setServerPurchaseState(_cursor.getInt(CursorUtil.getColumnIndexOrThrow(_cursor, "server_purchase_state")));
        _item.setPurchaseTimeMillis(_cursor.getLong(CursorUtil.getColumnIndexOrThrow(_cursor, "purchase_time_millis")));
        _item.setConsumptionState(_cursor.getInt(CursorUtil.getColumnIndexOrThrow(_cursor, "consumption_state")));
        _item.setPaymentState(_cursor.getInt(CursorUtil.getColumnIndexOrThrow(_cursor, "paymentState")));
        _item.setStartTimeMillis(_cursor.getLong(CursorUtil.getColumnIndexOrThrow(_cursor, "start_time_millis")));
        _item.setExpiryTimeMillis(_cursor.getLong(CursorUtil.getColumnIndexOrThrow(_cursor, "expiry_time_millis")));
        _result.add(_item);
      }
      return _result;
    } finally {
      // Closing the cursor and releasing the RoomSQLiteQuery both run in finally, so they happen
      // even when mapping a row throws.
      _cursor.close();
      _statement.release();
    }
  }
}
