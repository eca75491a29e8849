/*
 * Drives NsfwDetectorPlugin through the stub messenger on channel nsfw_detectorv2 and records
 * every answer in order: init with no path, with a missing file and with a valid stub model,
 * check_score on two images and with no data, an unknown method, then a call after detach. The
 * order of the answers list depends on the plugin replying before send returns, since the stub
 * messenger calls the handler directly.
 */
package plugin.nsfw

import android.graphics.Bitmap
import android.graphics.Color
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import java.io.ByteArrayOutputStream
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class NsfwDetectorPluginTest {

    private val messenger = BinaryMessenger()
    /**
     * Stays in arrival order, so the final assertion checks both the values and their order.
     */
    private val answers = ArrayList<Any?>()

    /**
     * If no handler is set for the channel, nothing is added, which is how the call after detach
     * shows up.
     */
    private fun send(method: String, vararg arguments: Pair<String, Any>) {
        messenger.send("nsfw_detectorv2", MethodCall(method, mapOf(*arguments)), object : MethodChannel.Result {
            override fun success(result: Any?) { answers.add(result) }

            override fun notImplemented() { answers.add("notImplemented") }
        })
    }

    /**
     * Android ignores the quality setting for PNG, and PNG is lossless, so the plugin decodes
     * exactly the pixels that were set.
     */
    private fun png(bitmap: Bitmap) =
        ByteArrayOutputStream().also { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }.toByteArray()

    @Test
    fun channelInitScoresAndDetach() {
        val binding = FlutterPlugin.FlutterPluginBinding(messenger)
        val plugin = NsfwDetectorPlugin()
        plugin.onAttachedToEngine(binding)
        // The stub Interpreter only checks that bytes 4 to 7 read TFL3, so four filler bytes come
        // first.
        val model = File.createTempFile("model", ".tflite").apply { writeText("....TFL3") }
        send("init")
        send("init", "modelPath" to "missing.tflite")
        send("init", "modelPath" to model.path)
        // White centre in a 16 pixel border of zeros: only the crop keeps the border out.
        val framed = Bitmap.createBitmap(256, 256, Bitmap.Config.ARGB_8888)
        // This fills x and y from 16 to 239, a 224 by 224 white square; 16 + 224 + 16 = 256.
        for (x in 16 until 240) for (y in 16 until 240) framed.setPixel(x, y, Color.WHITE)
        send("check_score", "data" to png(framed))
        // Only B - 104 is above zero: one third.
        send("check_score", "data" to png(Bitmap.createBitmap(IntArray(64) { Color.rgb(0, 0, 110) }, 8, 8, Bitmap.Config.ARGB_8888)))
        // With no data argument the plugin answers null, the sixth expected answer.
        send("check_score")
        send("detect")
        plugin.onDetachedFromEngine(binding)
        // Detach has removed the handler, so this call gets no answer: eight sends give seven
        // answers.
        send("detect")
        // Scores arrive as strings of a Float, so one third shows as 0.33333334, and the all-white
        // crop shows as 1.0.
        assertEquals(listOf(false, false, true, "1.0", "0.33333334", null, "notImplemented"), answers)
    }
}
