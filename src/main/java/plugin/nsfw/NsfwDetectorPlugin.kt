/*
 * A Flutter plugin that scores images through a TensorFlow Lite model over the "nsfw_detectorv2"
 * channel. "init" builds the interpreter from a model file path. "check_score" decodes image
 * bytes, scales and center-crops them into a float buffer, runs the interpreter, and returns the
 * second output value as a string. Call "init" successfully before "check_score", because the
 * interpreter is a lateinit field shared by all calls and closed on detach.
 */
package plugin.nsfw

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.util.Log
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileNotFoundException
import java.nio.ByteBuffer
import java.nio.ByteOrder
import org.tensorflow.lite.Interpreter
import org.tensorflow.lite.gpu.CompatibilityList
import org.tensorflow.lite.gpu.GpuDelegate

class NsfwDetectorPlugin: FlutterPlugin, MethodChannel.MethodCallHandler {

      private lateinit var channel : MethodChannel
      private lateinit var interpreter: Interpreter
      private val tag = "NsfwDetectorv2Plugin"

      private val inputWidth = 224
      private val inputHeight = 224

      /**
       * Fills a 224*224*3*4 = 602,112 byte buffer with one float per channel in blue, green, red
       * order, each with a fixed offset subtracted. For example, a pure white pixel becomes 151,
       * 138, 132.
       */
      private fun convertToBuffer(bitmap: Bitmap): ByteBuffer {
        // NOTE: input tensor shape is float32[batch,height,width,depth]
        val input: ByteBuffer = ByteBuffer.allocateDirect(1 * inputWidth * inputHeight * 3 * 4)
        input.order(ByteOrder.LITTLE_ENDIAN)

        input.rewind()

        val imPixels = IntArray(inputWidth * inputHeight)
        // Get center crop of image
        val top = (bitmap.height - inputHeight)/2
        val left = (bitmap.width - inputWidth)/2

        bitmap.getPixels(imPixels, 0, inputWidth, Math.max(top, 0), Math.max(left, 0), inputWidth, inputHeight)
        for (pixel in imPixels) {
          val b: Int = Color.blue(pixel) - 104
          val g: Int = Color.green(pixel) - 117
          val r: Int = Color.red(pixel) - 123

          input.putFloat(b.toFloat())
          input.putFloat(g.toFloat())
          input.putFloat(r.toFloat())
        }
        return input
      }

    /**
     * The GPU delegate and fp16 precision are added only when they are requested and the device
     * supports the delegate. Otherwise the interpreter runs on the CPU with numThreads threads.
     */
    private fun createOptions(isOpenGPU: Boolean, numThreads: Int): Interpreter.Options {
        val compatList = CompatibilityList()
        val options = Interpreter.Options()
        options.setNumThreads(numThreads)
        if (isOpenGPU && compatList.isDelegateSupportedOnThisDevice()) {
          options.addDelegate(GpuDelegate())
          options.setAllowFp16PrecisionForFp32(true)
        }
        return options
      }


    fun classify(bitmap: Bitmap): String {
      val stream = ByteArrayOutputStream()
      bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream)
      stream.close()
      // Resize image
      val resizedBitmap = Bitmap.createScaledBitmap(bitmap, 256, 256, true)

      // Convert image to buffer
      val input = this.convertToBuffer(resizedBitmap)

      // The model writes two scores for the single batch item, and only index 1 is returned.
      val output = Array(1){FloatArray(2)}

      // Locks on the plugin instance so that overlapping calls never run the shared interpreter at
      // the same time.
      synchronized(this){
        this.interpreter.run(input,output)
      }

      return output[0][1].toString()
    }

      override fun onAttachedToEngine(flutterPluginBinding: FlutterPlugin.FlutterPluginBinding) {
        channel = MethodChannel(flutterPluginBinding.getBinaryMessenger(), "nsfw_detectorv2")
        channel.setMethodCallHandler(this)
      }

      override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
          channel.setMethodCallHandler(null)
          // The guard covers the case where "init" never succeeded, since the field would then
          // still be unset.
          if (::interpreter.isInitialized) interpreter.close()
      }

      override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        if (call.method == "init") {
          // A missing model path answers false at once. GPU use defaults to true and the thread
          // count defaults to 4.
          val modelPath = call.argument<String>("modelPath") ?: return result.success(false)
          val isOpenGPU = call.argument<Boolean>("isOpenGPU") ?: true
          val numThreads = call.argument<Int>("numThreads") ?: 4


          val options: Interpreter.Options = createOptions(isOpenGPU, numThreads)

          try {
            val modelFile: File = File(modelPath)
            if (!modelFile.exists()) {
              throw FileNotFoundException("Model File Not Found")
            }
            // The also block runs after the new interpreter is built but before it is assigned, so
            // it closes the previous interpreter, if any. If construction throws, the old
            // interpreter stays in place.
            interpreter = Interpreter(modelFile, options).also { if (::interpreter.isInitialized) interpreter.close() }
            result.success(true)

            return
          } catch (e: Exception) {
            Log.d(tag, "Interpreter Error '$e'")

            result.success(false)
          }
        }
        else if (call.method == "check_score") {
          // Missing data and bytes that BitmapFactory cannot decode both answer null rather than
          // an error.
          val byteArray = call.argument<ByteArray>("data") ?: return result.success(null)
          val bitmap =
            BitmapFactory.decodeByteArray(byteArray, 0, byteArray.size) ?: return result.success(null)
          val score = classify(bitmap)
          result.success(score)
        } else {
          // Any method other than "init" and "check_score" is reported as not implemented.
          result.notImplemented()
        }
      }
}
