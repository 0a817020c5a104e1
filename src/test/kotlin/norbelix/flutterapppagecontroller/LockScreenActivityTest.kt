/*
 * Tests LockScreenActivity under Robolectric. Each test gets a fresh activity set up after a GIF
 * asset path is saved with PrefHelper. The tests check three things: the GIF loads into a square
 * view next to the clock texts, the settings popup's two items turn the first-screen option off
 * and on (turning it off also finishes the activity), and only a slide to the bar's very end
 * finishes it.
 */
package norbelix.flutterapppagecontroller

import android.os.Looper
import com.bumptech.glide.load.resource.gif.GifDrawable
import kotlinx.android.synthetic.main.activity_lock_screen.*
import norbelix.flutterapppagecontroller.util.PrefHelper
import norbelix.flutterapppagecontroller.view.LockScreenActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowPopupMenu

@RunWith(RobolectricTestRunner::class)
class LockScreenActivityTest {
    /**
     * The GIF path must be saved before setup() so the activity finds it when it is created. JUnit
     * makes a new test instance per test, so no activity is shared.
     */
    private val activity = RuntimeEnvironment.getApplication().let {
        PrefHelper.saveGifUrl(it, "flutter_assets/images/a.gif")
        Robolectric.buildActivity(LockScreenActivity::class.java).setup().get()
    }

    @Test
    fun showsTheGifInASquareAndTheClock() {
        // The GIF loads off the main thread. This polls up to 250 times, 20 ms apart (about 5 s),
        // idling the main looper so a finished load can post its drawable to the view.
        for (i in 1..250) if (activity.screen.drawable == null) { Thread.sleep(20); shadowOf(Looper.getMainLooper()).idle() }
        assertTrue(activity.screen.drawable is GifDrawable)
        val width = activity.resources.displayMetrics.widthPixels
        assertEquals(width to width, activity.screen.layoutParams.let { it.width to it.height })
        assertTrue(activity.time_hour.text.matches(Regex("\\d\\d:\\d\\d")))
        assertTrue(activity.time_day.text.matches(Regex(".+\n\\d\\d\\.\\d\\d")))
    }

    @Test
    fun menuTurnsTheLockScreenOffAndOn() {
        activity.setting.performClick()
        val popup = ShadowPopupMenu.getLatestPopupMenu()
        val listener = shadowOf(popup).onMenuItemClickListener
        listener.onMenuItemClick(popup.menu.findItem(R.id.lock_screen_off))
        assertFalse(PrefHelper.getFirstScreenOption(activity))
        assertTrue(activity.isFinishing)
        listener.onMenuItemClick(popup.menu.findItem(R.id.lock_screen_on))
        assertTrue(PrefHelper.getFirstScreenOption(activity))
    }

    @Test
    fun slidingTheBarToItsEndUnlocks() {
        // The thumb reaches 0.9 × (width − height), short of its end, so letting go snaps it back
        // without unlocking; at 1 it reaches the end exactly.
        slide(activity.unlock_bar, 0.9f)
        assertFalse(activity.isFinishing)
        slide(activity.unlock_bar, 1f)
        assertTrue(activity.isFinishing)
    }
}
