/*
 * Room database declaring the purchase and SKU tables and handing out one DAO for each.
 */
package com.pay.vpremium.room

import androidx.room.Database
import androidx.room.RoomDatabase
import app.billing.store.entity.PurchaseDao
import app.billing.store.entity.PurchaseEntity
import app.billing.store.entity.SkuDao
import app.billing.store.entity.SkuEntity

/**
 * Room checks the stored schema against version 1, so changing either entity needs a higher
 * version and a migration.
 */
@Database(entities = [PurchaseEntity::class,SkuEntity::class], version = 1, exportSchema = false)
abstract class VPremiumDatabase : RoomDatabase() {

    companion object {
        const val DB_NAME = "vpremium.db"
    }
    abstract fun vPremiumDao(): PurchaseDao
    abstract fun vSkuDao(): SkuDao

}
