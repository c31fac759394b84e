/*
 * Tags Crashlytics reports with a device id, a fixed debug flag and the country, then turns
 * collection on. It also forwards non-empty messages to the Crashlytics log.
 */
package app.env.init

import android.content.Context
import android.text.TextUtils
import app.common.util.DeviceIdUtils
import app.common.util.DeviceInfo
import com.google.firebase.crashlytics.FirebaseCrashlytics

/** Sets Crashlytics custom keys and enables collection. */
object CrashlyticsSetup {

    private const val KEY_ANDROID_ID = "androidid"
    private const val KEY_DEBUG = "debug"
    private const val KEY_COUNTRY = "country"

    @JvmStatic
    fun setCustomKeys(ctx: Context) {
        val crashlytics = FirebaseCrashlytics.getInstance()

        // Device ID
        crashlytics.setCustomKey(KEY_ANDROID_ID, DeviceIdUtils.getDeviceId(ctx))
        // Hardcoded false regardless of build type.
        crashlytics.setCustomKey(KEY_DEBUG, false)
        // Country
        crashlytics.setCustomKey(KEY_COUNTRY, DeviceInfo.getCountry(ctx))

        crashlytics.setCrashlyticsCollectionEnabled(true)
    }

    @JvmStatic
    fun logMessage(message: String?) {
        // TextUtils.isEmpty is true for null as well as empty text, so both are dropped and the !!
        // below cannot throw.
        if (!TextUtils.isEmpty(message)) {
            FirebaseCrashlytics.getInstance().log(message!!)
        }
    }
}
