/*
 * Runs the plugin on a model path and image paths taken from the model and images system
 * properties. It prints init's answer, then each image's name followed by its score, and detaches
 * at the end.
 */
package plugin.nsfw

import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import java.io.File
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class NsfwExample {

    @Test
    fun run() {
        val messenger = BinaryMessenger()
        val binding = FlutterPlugin.FlutterPluginBinding(messenger)
        val plugin = NsfwDetectorPlugin()
        plugin.onAttachedToEngine(binding)
        val print = object : MethodChannel.Result {
            override fun success(result: Any?) = println(result)

            override fun notImplemented() = println("notImplemented")
        }
        // print writes no newline, so the Result's println finishes each line, as long as the
        // plugin answers before send returns.
        print("init: ")
        // If the model property is not set, the map carries a null modelPath.
        messenger.send("nsfw_detectorv2", MethodCall("init", mapOf("modelPath" to System.getProperty("model"))), print)
        for (image in System.getProperty("images").split(",")) {
            print("$image: ")
            // Each image file is read whole into a byte array and sent as data.
            messenger.send("nsfw_detectorv2", MethodCall("check_score", mapOf("data" to File(image).readBytes())), print)
        }
        // After this the messenger has no handler for the channel.
        plugin.onDetachedFromEngine(binding)
    }
}
