// Stand-in for the Flutter engine's embedding, which no registry serves here: the view that
// carries the method channels. send() plays the Dart side's part of a channel call.
package io.flutter.view

import android.content.Context
import android.view.View
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

class FlutterView(context: Context) : View(context) {

    private val handlers = HashMap<String, MethodChannel.MethodCallHandler>()

    fun setMessageHandler(channel: String, handler: MethodChannel.MethodCallHandler?) {
        if (handler == null) handlers.remove(channel) else handlers[channel] = handler
    }

    fun send(channel: String, call: MethodCall, result: MethodChannel.Result) {
        val handler = handlers[channel] ?: return result.notImplemented()
        handler.onMethodCall(call, result)
    }

    /** Flutter packs the Dart side's assets under flutter_assets/ in the APK's assets. */
    fun getLookupKeyForAsset(asset: String): String = "flutter_assets/$asset"
}
