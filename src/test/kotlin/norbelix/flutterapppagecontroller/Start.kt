package norbelix.flutterapppagecontroller

import android.app.WallpaperManager
import android.content.Intent
import android.net.Uri
import android.os.Environment
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import kotlinx.android.synthetic.main.activity_lock_screen.*
import norbelix.flutterapppagecontroller.service.ScreenService
import norbelix.flutterapppagecontroller.view.LockScreenActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File

const val IMAGE_CHANNEL = "emoji.flutter.io/image/download"
const val REVIEW_CHANNEL = "emoji.flutter.io/review"

/** Plays the Dart side: sends a call on the channel and gives back the handler's answer. */
fun send(activity: MainActivity, method: String, arguments: Any?,
         channel: String = if (method == "appReview") REVIEW_CHANNEL else IMAGE_CHANNEL): Any? {
    var answer: Any? = null
    activity.flutterView.send(channel, MethodCall(method, arguments), object : MethodChannel.Result {
        override fun success(result: Any?) { answer = result }
        override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) { answer = "error: $errorMessage" }
        override fun notImplemented() { answer = "not implemented" }
    })
    return answer
}

/** Turns the screen off as Android does: the broadcast, then the main thread runs its receivers. */
fun screenOff(activity: MainActivity) {
    activity.sendBroadcast(Intent(Intent.ACTION_SCREEN_OFF))
    shadowOf(Looper.getMainLooper()).idle()
}

/** Drags the unlock bar's thumb over the given part of its way, then lets go. */
fun slide(bar: View, part: Float) {
    val time = SystemClock.uptimeMillis()
    val x = bar.height / 2f
    for ((action, to) in listOf(MotionEvent.ACTION_DOWN to x, MotionEvent.ACTION_MOVE to x + part * (bar.width - bar.height), MotionEvent.ACTION_UP to x)) {
        bar.dispatchTouchEvent(MotionEvent.obtain(time, time, action, to, x, 0))
    }
}

/** The app's start (see README): Robolectric, as the host, launches MainActivity and plays the Dart side's call. */
@RunWith(RobolectricTestRunner::class)
class Start {
    @Test
    fun start() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val app = shadowOf(activity.application)
        val file = System.getProperty("file")
        val arguments = if (file != null) File(file).readBytes()
            else listOf("url", "name", "sharePlatform").mapNotNull { k -> System.getProperty(k)?.let { k to it } }.toMap()
        println("answer: " + send(activity, System.getProperty("call", "saveImage"), arguments))
        Environment.getExternalStorageDirectory().listFiles()?.forEach { println("file written: $it, ${it.length()} bytes") }
        app.nextStartedActivity?.run {
            println("intent started: $action package=$`package` type=$type data=$data stream=${getParcelableExtra<Uri>(Intent.EXTRA_STREAM)}")
        }
        println("wallpaper set: " + (shadowOf(WallpaperManager.getInstance(activity)).getBitmap(WallpaperManager.FLAG_SYSTEM) != null))
        val service = app.nextStartedService ?: return
        println("service started: ${service.component?.className}")
        Robolectric.buildService(ScreenService::class.java, service).create()
        screenOff(activity)
        val lock = app.nextStartedActivity
        println("screen off started: ${lock?.component?.className}")
        if (lock == null || System.getProperty("unlock") == null) return
        val lockScreen = Robolectric.buildActivity(LockScreenActivity::class.java, lock).setup().get()
        slide(lockScreen.unlock_bar, 1f)
        println("lock screen closed: ${lockScreen.isFinishing}")
    }
}
