package app.belvera

import config.CrashShieldConfig
import java.io.File
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class BelveRaExample {

    @Test
    fun run() {
        val app = RuntimeEnvironment.getApplication()
        CrashShieldConfig.initialize(app)
        BelveRa.enable()
        // If the words property is not set, getProperty gives null and split throws.
        for (word in System.getProperty("words").split(",")) {
            try {
                println("$word: ${word.toInt()}")
            } catch (e: NumberFormatException) {
                BelveRa.report(e, word)
                println("$word: reported, isHandled ${BelveRa.isHandled(word)}")
            }
        }
        File(app.filesDir, "crash_reports").listFiles()?.forEach { println("saved ${it.name}: ${it.readLines()[1]}") }
    }
}
