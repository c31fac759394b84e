/*
 * Implements ParamProvider with empty values: the public params are a new empty TreeMap on every
 * call, and start type, region, locale and extra params are all null.
 */
package app.billing.api

import com.pay.feature.network.publish.config.ParamProvider
import java.util.TreeMap

class PublicParamProvider : ParamProvider {

    companion object {

        fun defaultParams(): TreeMap<String, String> {
            return newParams(true)
        }

        /**
         * The result does not depend on defaults; true and false both return an empty sorted map.
         */
        fun newParams(defaults: Boolean): TreeMap<String, String> {
            return TreeMap()
        }
    }

    override fun getAllPublicParams(): Map<String, String> {
        return defaultParams()
    }

    override fun getStartType(): String? {
        return null
    }

    override fun getAppRegion(): String? {
        return null
    }

    override fun getAppLocale(): String? {
        return null
    }

    override fun getExtraPublicParam(): Map<String, String>? {
        return null
    }
}
