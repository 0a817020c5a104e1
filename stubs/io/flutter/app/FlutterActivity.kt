// Stand-in for the Flutter engine's embedding, which no registry serves here: an Activity that
// shows a FlutterView and hands it to the app as the channels' messenger. No Dart code runs.
package io.flutter.app

import android.app.Activity
import android.os.Bundle
import io.flutter.view.FlutterView

open class FlutterActivity : Activity() {

    val flutterView: FlutterView by lazy { FlutterView(this) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(flutterView)
    }
}
