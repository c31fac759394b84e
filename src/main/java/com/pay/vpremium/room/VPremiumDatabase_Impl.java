/*
 * Defines the SQLite schema for two tables and wires it into Room: vpurchase holds purchase rows
 * keyed by order_id, and vsku holds SKU rows keyed by sku. createOpenHelper builds a
 * RoomOpenHelper whose delegate creates, drops and validates those tables and forwards create and
 * open events to the registered callbacks. The invalidation tracker watches both tables.
 * clearAllTables empties them, and each of the two DAO getters lazily creates one shared instance.
 */
package com.pay.vpremium.room;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import app.billing.store.entity.PurchaseDao;
import app.billing.store.entity.PurchaseDaoImpl;
import app.billing.store.entity.SkuDao;
import app.billing.store.entity.SkuDaoImpl;

import java.util.HashMap;
import java.util.HashSet;

public final class VPremiumDatabase_Impl extends VPremiumDatabase {
  /**
   * Volatile, so the unlocked first check in vPremiumDao sees a fully built instance published by
   * another thread.
   */
  public volatile PurchaseDao _vPurchaseDao;

  public volatile SkuDao _vSkuDao;

  @Override
  public SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // Delegate version 1 is the schema version. The two hash strings passed after the delegate are
    // checked by Room against the hash stored in room_master_table when an existing database is
    // opened.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // The column names, types and NOT NULL flags here must match validateMigration exactly.
        // Every INTEGER NOT NULL column is marked true there, and order_id is the only primary
        // key.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `vpurchase` (`order_id` TEXT NOT NULL, `account_id` TEXT, `profile_id` TEXT, `payload` TEXT, `acknowledged` INTEGER NOT NULL, `autoRenewing` INTEGER NOT NULL, `original_json` TEXT, `pkg_name` TEXT, `state` INTEGER NOT NULL, `time` INTEGER NOT NULL, `token` TEXT, `signature` TEXT, `sku` TEXT, `sku_type` TEXT, `server_purchase_state` INTEGER NOT NULL, `purchase_time_millis` INTEGER NOT NULL, `consumption_state` INTEGER NOT NULL, `paymentState` INTEGER NOT NULL, `start_time_millis` INTEGER NOT NULL, `expiry_time_millis` INTEGER NOT NULL, PRIMARY KEY(`order_id`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `vsku` (`sku` TEXT NOT NULL, `sku_type` TEXT, `price` TEXT, `price_amount_micros` INTEGER NOT NULL, `price_currency_code` TEXT, `original_price` TEXT, `original_price_micros` INTEGER NOT NULL, `title` TEXT, `description` TEXT, PRIMARY KEY(`sku`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // Row 42 records the identity hash, which must equal the first hash string given to
        // RoomOpenHelper below.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"bcbd2ad21d68b794bd057b6471545bf2\")");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Only the two data tables are dropped; room_master_table is left in place.
        _db.execSQL("DROP TABLE IF EXISTS `vpurchase`");
        _db.execSQL("DROP TABLE IF EXISTS `vsku`");
      }

      @Override
      public void onCreate(SupportSQLiteDatabase _db) {
        // Null-checked because the callback list may be absent when no callbacks were registered.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // The open database is stored and invalidation tracking is set up before user callbacks
        // run, so those callbacks see an initialised store.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      public void validateMigration(SupportSQLiteDatabase _db) {
        // Builds the expected vpurchase schema and compares it with TableInfo.read on the live
        // database. Any difference in column type, nullability or primary-key position throws. The
        // last Column argument is the primary-key position: 1 for order_id, 0 for the rest.
        final HashMap<String, TableInfo.Column> _columnsVPurchase = new HashMap<String, TableInfo.Column>(20);
        _columnsVPurchase.put("order_id", new TableInfo.Column("order_id", "TEXT", true, 1));
        _columnsVPurchase.put("account_id", new TableInfo.Column("account_id", "TEXT", false, 0));
        _columnsVPurchase.put("profile_id", new TableInfo.Column("profile_id", "TEXT", false, 0));
        _columnsVPurchase.put("payload", new TableInfo.Column("payload", "TEXT", false, 0));
        _columnsVPurchase.put("acknowledged", new TableInfo.Column("acknowledged", "INTEGER", true, 0));
        _columnsVPurchase.put("autoRenewing", new TableInfo.Column("autoRenewing", "INTEGER", true, 0));
        _columnsVPurchase.put("original_json", new TableInfo.Column("original_json", "TEXT", false, 0));
        _columnsVPurchase.put("pkg_name", new TableInfo.Column("pkg_name", "TEXT", false, 0));
        _columnsVPurchase.put("state", new TableInfo.Column("state", "INTEGER", true, 0));
        _columnsVPurchase.put("time", new TableInfo.Column("time", "INTEGER", true, 0));
        _columnsVPurchase.put("token", new TableInfo.Column("token", "TEXT", false, 0));
        _columnsVPurchase.put("signature", new TableInfo.Column("signature", "TEXT", false, 0));
        _columnsVPurchase.put("sku", new TableInfo.Column("sku", "TEXT", false, 0));
        _columnsVPurchase.put("sku_type", new TableInfo.Column("sku_type", "TEXT", false, 0));
        _columnsVPurchase.put("server_purchase_state", new TableInfo.Column("server_purchase_state", "INTEGER", true, 0));
        _columnsVPurchase.put("purchase_time_millis", new TableInfo.Column("purchase_time_millis", "INTEGER", true, 0));
        _columnsVPurchase.put("consumption_state", new TableInfo.Column("consumption_state", "INTEGER", true, 0));
        _columnsVPurchase.put("paymentState", new TableInfo.Column("paymentState", "INTEGER", true, 0));
        _columnsVPurchase.put("start_time_millis", new TableInfo.Column("start_time_millis", "INTEGER", true, 0));
        _columnsVPurchase.put("expiry_time_millis", new TableInfo.Column("expiry_time_millis", "INTEGER", true, 0));
        // Empty sets, because the expected table declares no foreign keys or indices.
        final HashSet<TableInfo.ForeignKey> _foreignKeysVPurchase = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesVPurchase = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoVPurchase = new TableInfo("vpurchase", _columnsVPurchase, _foreignKeysVPurchase, _indicesVPurchase);
        final TableInfo _existingVPurchase = TableInfo.read(_db, "vpurchase");
        // The message prints both the expected and the found table dumps, so a broken migration
        // can be traced column by column.
        if (! _infoVPurchase.equals(_existingVPurchase)) {
          throw new IllegalStateException("Migration didn't properly handle vpurchase(com.pay.vpremium.room.gp.VPurchaseitem).\n"
                  + " Expected:\n" + _infoVPurchase + "\n"
                  + " Found:\n" + _existingVPurchase);
        }
        // The same check for vsku: nine columns, sku as the primary key, and only
        // price_amount_micros and original_price_micros NOT NULL.
        final HashMap<String, TableInfo.Column> _columnsVSku = new HashMap<String, TableInfo.Column>(9);
        _columnsVSku.put("sku", new TableInfo.Column("sku", "TEXT", true, 1));
        _columnsVSku.put("sku_type", new TableInfo.Column("sku_type", "TEXT", false, 0));
        _columnsVSku.put("price", new TableInfo.Column("price", "TEXT", false, 0));
        _columnsVSku.put("price_amount_micros", new TableInfo.Column("price_amount_micros", "INTEGER", true, 0));
        _columnsVSku.put("price_currency_code", new TableInfo.Column("price_currency_code", "TEXT", false, 0));
        _columnsVSku.put("original_price", new TableInfo.Column("original_price", "TEXT", false, 0));
        _columnsVSku.put("original_price_micros", new TableInfo.Column("original_price_micros", "INTEGER", true, 0));
        _columnsVSku.put("title", new TableInfo.Column("title", "TEXT", false, 0));
        _columnsVSku.put("description", new TableInfo.Column("description", "TEXT", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysVSku = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesVSku = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoVSku = new TableInfo("vsku", _columnsVSku, _foreignKeysVSku, _indicesVSku);
        final TableInfo _existingVSku = TableInfo.read(_db, "vsku");
        if (! _infoVSku.equals(_existingVSku)) {
          throw new IllegalStateException("Migration didn't properly handle vsku(com.pay.vpremium.room.gp.VSkuItem).\n"
                  + " Expected:\n" + _infoVSku + "\n"
                  + " Found:\n" + _existingVSku);
        }
      }
    }, "bcbd2ad21d68b794bd057b6471545bf2", "524e0705faf1d43249aac69f16b1a761");
    // The file name and the helper factory come from the Room configuration; the callback built
    // above drives creation, opening and validation.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  public InvalidationTracker createInvalidationTracker() {
    // Passing both table names means queries that observe vpurchase or vsku are notified after
    // writes to those tables.
    return new InvalidationTracker(this, "vpurchase","vsku");
  }

  @Override
  public void clearAllTables() {
    // Throws when called on the main thread, since the deletes, checkpoint and VACUUM all do
    // blocking disk work.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // Both deletes share one transaction, so the two tables are emptied together or not at all.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `vpurchase`");
      _db.execSQL("DELETE FROM `vsku`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // Runs in finally, so it happens even if a delete fails. The WAL checkpoint flushes the log,
      // and VACUUM is skipped while an outer transaction is still open, because SQLite cannot
      // VACUUM inside a transaction.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public PurchaseDao vPremiumDao() {
    // Fast path without a lock. The synchronized block checks again, so concurrent first calls
    // still create only one PurchaseDaoImpl bound to this database.
    if (_vPurchaseDao != null) {
      return _vPurchaseDao;
    } else {
      synchronized(this) {
        if(_vPurchaseDao == null) {
          _vPurchaseDao = new PurchaseDaoImpl(this);
        }
        return _vPurchaseDao;
      }
    }
  }

  @Override
  public SkuDao vSkuDao() {
    // Same double-checked lazy creation as vPremiumDao, giving a single SkuDaoImpl per database
    // instance.
    if (_vSkuDao != null) {
      return _vSkuDao;
    } else {
      synchronized(this) {
        if(_vSkuDao == null) {
          _vSkuDao = new SkuDaoImpl(this);
        }
        return _vSkuDao;
      }
    }
  }
}
