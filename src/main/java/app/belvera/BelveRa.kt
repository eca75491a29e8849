/*
 * Records throwables reported against an object. Nothing happens until enable() is called. After
 * that, report() marks the object in a weak-keyed set that isHandled() checks. When the crash
 * config is initialized, it also logs the throwable and saves a report. It then passes the
 * throwable to postToMainThread(), which returns early while isEnabled() is false.
 */
package app.belvera

import android.os.Handler
import android.os.Looper
import crashreport.CrashLogger
import crashreport.CrashReporter
import config.CrashShieldConfig
import java.util.Collections
import java.util.WeakHashMap

object BelveRa {

    private var enabled = false
    /**
     * The keys are weak, so a marked object can still be garbage-collected, and isHandled() only
     * answers for objects still alive.
     */
    private val handledObjects = Collections.newSetFromMap(WeakHashMap<Any, Boolean>())

    @JvmStatic
    fun enable() {
        enabled = true
    }

    // Rethrowing reported errors on the main thread is switched off.
    @JvmStatic
    fun isEnabled() = false

    @JvmStatic
    fun isHandled(any: Any): Boolean {
        return handledObjects.contains(any)
    }

    @JvmStatic
    fun report(th: Throwable, any: Any) {
        if (!enabled) return

        handledObjects.add(any)
        if (CrashShieldConfig.isInitialized()) {
            CrashLogger.log(th)
            CrashReporter.ReportBuilder.build(th, CrashReporter.ReportType.CrashShield).save()
        }

        postToMainThread(th)
    }

    @JvmStatic
    fun postToMainThread(th: Throwable) {
        if (!isEnabled()) return

        Handler(Looper.getMainLooper()).post {
            throw RuntimeException(th)
        }
    }
}
