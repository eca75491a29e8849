// Stand-in for the Flutter engine, the host that loads this plug-in.
package io.flutter.embedding.engine.plugins

import io.flutter.plugin.common.BinaryMessenger

interface FlutterPlugin {

    fun onAttachedToEngine(flutterPluginBinding: FlutterPluginBinding)

    fun onDetachedFromEngine(binding: FlutterPluginBinding)

    /**
     * Holds only a messenger, unlike Flutter's binding, which also gives the application context
     * and assets.
     */
    class FlutterPluginBinding(private val messenger: BinaryMessenger) {
        fun getBinaryMessenger() = messenger
    }
}
