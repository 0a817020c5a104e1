// Stand-in for the file that the Flutter tool generates: this app uses no Flutter plugins, so
// there is nothing to register.
package io.flutter.plugins

import io.flutter.app.FlutterActivity

object GeneratedPluginRegistrant {
    fun registerWith(activity: FlutterActivity) {}
}
