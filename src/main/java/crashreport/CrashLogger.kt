/*
 * Writes a throwable and its stack trace to the Android error log under tag BelveRa.
 */
package crashreport

import android.util.Log

object CrashLogger {

    @JvmStatic
    fun log(th: Throwable) {
        Log.e("BelveRa", "Reported error", th)
    }
}
