package config

import android.content.Context

object CrashShieldConfig {

    /** The application context; reports are saved under its files directory. */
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
