/*
 * Turns a throwable into a Report holding its type and full stack trace, which save writes to a
 * new text file under crash_reports in the app's files directory.
 */
package crashreport

import config.CrashShieldConfig
import java.io.File

object CrashReporter {

    enum class ReportType { CrashShield }

    class Report(private val type: ReportType, private val stackTrace: String) {

        fun save(): File {
            // This reads CrashShieldConfig.context, so save throws unless initialize has run.
            val dir = File(CrashShieldConfig.context.filesDir, "crash_reports")
            dir.mkdirs()
            // createTempFile adds a unique part to each name, so reports never overwrite each
            // other; the first line of the file is the type name.
            return File.createTempFile("${type}_", ".txt", dir).apply { writeText("$type\n$stackTrace") }
        }
    }

    object ReportBuilder {

        @JvmStatic
        fun build(th: Throwable, type: ReportType) = Report(type, th.stackTraceToString())
    }
}
