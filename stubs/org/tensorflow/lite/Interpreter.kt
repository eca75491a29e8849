// Stand-in for the TensorFlow Lite runtime: it checks the model file but runs no model;
// output[0][1] is the share of input floats above zero.
package org.tensorflow.lite

import java.io.File
import java.nio.ByteBuffer

class Interpreter(modelFile: File, options: Options) {

    init {
        val header = modelFile.readBytes()
        require(header.size >= 8 && String(header, 4, 4) == "TFL3") { "Not a TFLite model: $modelFile" }
    }

    fun run(input: Any, output: Any) {
        val floats = (input as ByteBuffer).rewind().asFloatBuffer()
        val share = FloatArray(floats.capacity()) { floats.get() }.count { it > 0 }.toFloat() / floats.capacity()
        @Suppress("UNCHECKED_CAST")
        (output as Array<FloatArray>)[0].apply { set(1, share); set(0, 1 - share) }
    }

    fun close() {}

    /**
     * Every option here only returns this and ignores its argument, whereas TensorFlow Lite
     * applies the thread count, delegates and FP16 setting.
     */
    class Options {
        fun setNumThreads(numThreads: Int) = this

        fun addDelegate(delegate: Any) = this

        fun setAllowFp16PrecisionForFp32(allow: Boolean) = this
    }
}
