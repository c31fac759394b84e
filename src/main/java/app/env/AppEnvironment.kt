/*
 * Serves EnvSource by handing back CommonEnv's shared context.
 */
package app.env

import android.content.Context
import app.common.env.CommonEnv
import app.core.api.EnvConfig
import app.core.api.EnvSource

/**
 * Base application-wide environment implementation.
 */
class AppEnvironment : EnvSource {
    override fun getContext(): Context = CommonEnv.getContext()
    /**
     * Always null: this source offers no EnvConfig.
     */
    override fun getConfig(): EnvConfig? = null
}
