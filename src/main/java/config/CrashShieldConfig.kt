/*
 * Holds the application Context that crash reporting reads, so initialize must run before anything
 * reads context; isInitialized reports whether it has run.
 */
package config

import android.content.Context

object CrashShieldConfig {

    @JvmStatic
    lateinit var context: Context
        private set

    @JvmStatic
    fun initialize(context: Context) {
        this.context = context.applicationContext
    }

    @JvmStatic
    fun isInitialized() = ::context.isInitialized
}
