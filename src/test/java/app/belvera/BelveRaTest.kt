/*
 * Checks that BelveRa.report marks a key as handled only once enable has run, and that it writes a
 * log entry and a file only once CrashShieldConfig is initialized.
 */
package app.belvera

import config.CrashShieldConfig
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class BelveRaTest {

    @Test
    fun reportMarksOnceEnabledAndSavesOnceInitialized() {
        val app = RuntimeEnvironment.getApplication()
        val reports = File(app.filesDir, "crash_reports")
        val early = Any()
        BelveRa.report(RuntimeException(), early)
        BelveRa.enable()
        val unconfigured = Any()
        BelveRa.report(RuntimeException(), unconfigured)
        // Neither report made before initialize may create the directory or leave a BelveRa log
        // entry.
        assertFalse(reports.exists() || ShadowLog.getLogsForTag("BelveRa").any())

        CrashShieldConfig.initialize(app)
        BelveRa.report(IllegalStateException("saved"), "saved")
        // early was reported before enable, so it is false; unconfigured is true even though
        // nothing was saved; "saved" matches by equality; a fresh Any was never reported.
        assertEquals(listOf(false, true, true, false), listOf(early, unconfigured, "saved", Any()).map(BelveRa::isHandled))
        assertEquals(1, ShadowLog.getLogsForTag("BelveRa").size)
        // The one file holds the type line, then the stack trace whose first line is the exception
        // class and message.
        assertTrue(reports.listFiles()!!.single().readText().startsWith("CrashShield\njava.lang.IllegalStateException: saved\n"))
    }
}
