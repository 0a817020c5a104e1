/*
 * Drives MainActivity through its image and review channels with send(), as Dart calls would. It
 * checks what lands on external storage, in started intents and services, in the wallpaper shadow
 * and in PrefHelper. Started intents are read in order from the application shadow's queue, and
 * each read removes one. Saved or shared files are compared byte for byte with the
 * flutter_assets/images assets they came from.
 */
package norbelix.flutterapppagecontroller

import android.app.WallpaperManager
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.net.Uri
import android.os.Environment
import norbelix.flutterapppagecontroller.service.ScreenService
import norbelix.flutterapppagecontroller.util.PrefHelper
import norbelix.flutterapppagecontroller.view.LockScreenActivity
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    private val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    private val app = shadowOf(activity.application)
    private fun asset(name: String) = activity.assets.open("flutter_assets/images/$name").readBytes()

    @Test
    fun saveImageWritesTheAssetUnderExternalStorage() {
        // saveImage answers 100 on success and writes the file as name plus the url's extension.
        assertEquals(100, send(activity, "saveImage", mapOf("url" to "images/a.png", "name" to "a")))
        assertArrayEquals(asset("a.png"), File(Environment.getExternalStorageDirectory(), "a.png").readBytes())
    }

    @Test
    fun shareImageSendsTheFileToThePlatformsApp() {
        // "Other" is expected to fall back to the same package as "Kakao".
        val packages = mapOf("Kakao" to "com.kakao.talk", "Line" to "jp.naver.line.android",
            "Facebook" to "com.facebook.orca", "WhatsApp" to "com.whatsapp", "Other" to "com.kakao.talk")
        for ((platform, pkg) in packages) {
            // shareImage answers 99. Each loop pass pops exactly one started intent, so every
            // platform is checked against its own intent.
            assertEquals(99, send(activity, "shareImage", mapOf("url" to "images/a.gif", "name" to "a", "sharePlatform" to platform)))
            val intent = app.nextStartedActivity
            assertEquals(Intent.ACTION_SEND, intent.action)
            assertEquals(pkg, intent.`package`)
            val stream = intent.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!
            // The stream must come from the provider named after the package plus ".fileProvider".
            // Reading it back through the content resolver proves the URI resolves to the asset's
            // bytes.
            assertEquals("content://${activity.packageName}.fileProvider", "${stream.scheme}://${stream.authority}")
            assertArrayEquals(asset("a.gif"), activity.contentResolver.openInputStream(stream)!!.readBytes())
        }
    }

    @Test
    fun setWallpaperAndSaveBitmapFileSaveThePng() {
        assertEquals(true, send(activity, "setWallpaper", asset("a.png")))
        assertNotNull(shadowOf(WallpaperManager.getInstance(activity)).getBitmap(WallpaperManager.FLAG_SYSTEM))
        val path = send(activity, "saveBitmapFile", asset("a.png")) as String
        val storage = Environment.getExternalStorageDirectory()
        assertEquals(storage, File(path).parentFile)
        assertTrue(path.endsWith(".png") && File(path).length() > 0)
        // This replaces the storage directory with a plain file, so any write under it fails. Both
        // methods must then report the error, which send() prefixes with "error: ".
        assertTrue(storage.deleteRecursively() && storage.createNewFile())
        assertEquals("error: The bitmap could not be saved", send(activity, "setWallpaper", asset("a.png")))
        assertEquals("error: The bitmap could not be saved", send(activity, "saveBitmapFile", asset("a.png")))
    }

    @Test
    fun appReviewOpensTheStoreAppElseItsPage() {
        assertEquals(100, send(activity, "appReview", null))
        assertEquals("market://details?id=${activity.packageName}", app.nextStartedActivity.dataString)
        val page = Uri.parse("https://play.google.com/store/apps/details?id=${activity.packageName}")
        val browser = ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "browser"; name = "Browser" } }
        shadowOf(activity.packageManager).addResolveInfoForIntent(Intent(Intent.ACTION_VIEW, page), browser)
        // Now an intent that no activity resolves fails to start, so the market link fails and
        // appReview falls back to the web page that the registered browser resolves.
        app.checkActivities(true)
        send(activity, "appReview", null)
        assertEquals(page, app.nextStartedActivity.data)
    }

    @Test
    fun unknownMethodsAreNotImplemented() {
        assertEquals("not implemented", send(activity, "rename", null))
        // An unknown method gets notImplemented on either channel.
        assertEquals("not implemented", send(activity, "rate", null, REVIEW_CHANNEL))
    }

    @Test
    fun firstScreenShowsTheLockScreenWhenTheScreenGoesOffUntilTurnedOff() {
        // firstScreen answers 99, stores the GIF's flutter_assets path and starts ScreenService.
        // Its queued intent builds the service below, whose create() registers the screen-off
        // receiver.
        assertEquals(99, send(activity, "firstScreen", mapOf("url" to "images/a.gif", "name" to "a")))
        assertEquals("flutter_assets/images/a.gif", PrefHelper.readGifUrl(activity))
        val service = Robolectric.buildService(ScreenService::class.java, app.nextStartedService).create()
        screenOff(activity)
        val lock = app.nextStartedActivity
        assertEquals(LockScreenActivity::class.java.name, lock.component!!.className)
        assertTrue(lock.flags and Intent.FLAG_ACTIVITY_NEW_TASK != 0)
        PrefHelper.setFirstScreenOption(activity, false)
        screenOff(activity)
        // With the option off, a screen-off broadcast starts no activity.
        assertNull(app.nextStartedActivity)
        service.destroy()
        // destroy() must unregister the receiver, so none is left for the broadcast.
        assertTrue(app.getReceiversForIntent(Intent(Intent.ACTION_SCREEN_OFF)).isEmpty())
    }
}
