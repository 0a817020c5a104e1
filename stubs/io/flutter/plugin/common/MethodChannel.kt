// Stand-in for the Flutter engine's embedding, which no registry serves here: a named channel
// whose handler answers the calls that FlutterView.send delivers.
package io.flutter.plugin.common

import io.flutter.view.FlutterView

class MethodChannel(private val messenger: FlutterView, private val name: String) {

    fun interface MethodCallHandler {
        fun onMethodCall(call: MethodCall, result: Result)
    }

    interface Result {
        fun success(result: Any?)
        fun error(errorCode: String, errorMessage: String?, errorDetails: Any?)
        fun notImplemented()
    }

    fun setMethodCallHandler(handler: MethodCallHandler?) = messenger.setMessageHandler(name, handler)
}
