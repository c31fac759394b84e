/*
 * Holds one Room database, opened when Instance is first read, and exposes its purchase and SKU
 * DAOs to the billing code.
 */
package app.billing.store

import androidx.room.Room
import androidx.room.RoomDatabase
import app.billing.store.entity.PurchaseDao
import app.billing.store.entity.SkuDao
import app.common.env.CommonEnv
import com.pay.vpremium.room.VPremiumDatabase

class VPremiumStore {

    /**
     * Queries may run on the main thread, and a schema change with no migration drops and
     * recreates the tables instead of failing.
     */
    private val database: VPremiumDatabase = Room.databaseBuilder(
        CommonEnv.getContext(),
        VPremiumDatabase::class.java, VPremiumDatabase.DB_NAME)
        .allowMainThreadQueries()
        .setJournalMode(RoomDatabase.JournalMode.TRUNCATE)
        .fallbackToDestructiveMigration()
        .build()

    /**
     * Asks the database for the DAO on every read instead of keeping it in a field.
     */
    val purchaseDao: PurchaseDao get() {
        return database.vPremiumDao()
    }

    val skuDao: SkuDao get() {
        return database.vSkuDao()
    }

    companion object {

        val Instance: VPremiumStore by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { VPremiumStore() }
    }
}
