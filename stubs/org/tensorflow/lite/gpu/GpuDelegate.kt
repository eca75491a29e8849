// Stand-in for TensorFlow Lite's GPU delegate: there is no GPU here.
package org.tensorflow.lite.gpu

class CompatibilityList {
    /**
     * Fixed false, whereas TensorFlow Lite's CompatibilityList checks the device it runs on.
     */
    fun isDelegateSupportedOnThisDevice() = false
}

class GpuDelegate
