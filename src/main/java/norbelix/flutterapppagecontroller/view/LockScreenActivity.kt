/*
 * Shows a full-screen view over the lock screen with a square GIF, a date and time display, a
 * settings popup, an unlock bar and a banner ad. onCreate sizes the GIF view and then loads the
 * GIF from the asset path that PrefHelper.saveGifUrl stored. It also wires up the popup and the
 * unlock listener. onResume refreshes the clock and requests a new ad each time the screen
 * returns. The popup writes the firstScreenOn option through PrefHelper, and choosing "off" closes
 * the screen, as does unlocking.
 */
package norbelix.flutterapppagecontroller.view

import android.os.Bundle
import android.util.DisplayMetrics
import android.util.Log
import android.view.MenuItem
import android.view.View
import android.view.WindowManager
import android.widget.PopupMenu
import androidx.appcompat.app.AppCompatActivity
import com.bumptech.glide.Glide
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import norbelix.flutterapppagecontroller.R
import norbelix.flutterapppagecontroller.util.PrefHelper
import kotlinx.android.synthetic.main.activity_lock_screen.*
import java.io.ByteArrayOutputStream
import java.text.SimpleDateFormat
import java.util.Calendar

class LockScreenActivity : AppCompatActivity(), UnlockBar.OnUnLockListener {

    /**
     * Assigned in initBannerAd, which onResume calls, so reading it before the first onResume
     * throws UninitializedPropertyAccessException.
     */
    lateinit var mAdView : AdView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        supportActionBar?.hide()
        setContentView(R.layout.activity_lock_screen)
        resizeGifView()
        loadGif()
        setSettingMenu()
        var unlockbar: UnlockBar = findViewById(R.id.unlock_bar)
        unlockbar.setOnUnLockListener(this)
    }

    override fun onResume() {
        super.onResume()
        setClock()
        initBannerAd()
    }

    override fun onAttachedToWindow() {
        // These flags let the window show above the keyguard and dismiss a non-secure keyguard;
        // they are added when the window attaches.
        this.window.addFlags(
            WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED or
                    WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
        )
        this.window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onAttachedToWindow()
    }

    fun loadGif() {
        // Without a saved path, the function returns early and the screen view keeps whatever the
        // layout gives it.
        val gifPath = PrefHelper.readGifUrl(this)?: return
        // The stored value is treated as an asset name inside the APK and is read fully into
        // memory before Glide decodes it as a GIF.
        val gifAsByte = readGifAsByte(gifPath)
        Glide.with(this).asGif()
            .load(gifAsByte)
            .into(screen)
    }

    fun resizeGifView() {
        val displayMetrics = DisplayMetrics()
        windowManager.defaultDisplay.getMetrics(
            displayMetrics
        )
        val height = displayMetrics.heightPixels
        val width = displayMetrics.widthPixels

        screen.layoutParams.width = width
        // Setting the height to the width makes the view square; for example, a 1080×1920 display
        // gives a 1080×1080 view.
        screen.layoutParams.height = width
        screen.requestLayout()
    }

    fun setClock() {
        // The clock is set only here, called from onResume, so it does not tick while the screen
        // stays visible.
        time_day.text = getCurrentDate()
        time_hour.text = getCurrentHour()
    }

    fun setSettingMenu() {
        setting.setOnClickListener(object: View.OnClickListener{
            override fun onClick(v: View?) {
                val popupMenu = PopupMenu(applicationContext, v)
                menuInflater.inflate(R.menu.lock_screen_menu, popupMenu.menu)
                popupMenu.setOnMenuItemClickListener(object:
                    PopupMenu.OnMenuItemClickListener, MenuItem.OnMenuItemClickListener{
                    override fun onMenuItemClick(item: MenuItem): Boolean {
                        // "On" only stores true and keeps the screen open, while "off" stores
                        // false and then closes it.
                        if(item.itemId == R.id.lock_screen_on){
                            PrefHelper.setFirstScreenOption(applicationContext, true)
                        }else if(item.itemId == R.id.lock_screen_off){
                            PrefHelper.setFirstScreenOption(applicationContext, false)
                            finish()
                        }
                        return false
                    }

                })
                popupMenu.show()
            }
        })

    }

    fun getCurrentDate(): String{
        val instance = Calendar.getInstance()
        val formatter = SimpleDateFormat("MM.dd")
        val date = formatter.format(instance.time)
        // With "aa", the AM/PM text follows the default locale; in an English locale, 14:05 on 3
        // March yields "PM\n03.03".
        val formatterAmPm = SimpleDateFormat("aa")
        val amPm = formatterAmPm.format(instance.time)
        return String.format("%s\n%s", amPm, date)
    }

    fun getCurrentHour(): String{
        val instance = Calendar.getInstance()
        // HH is the 24-hour hour, so 2:05 PM shows as "14:05" alongside the separate AM/PM line.
        val formatter = SimpleDateFormat("HH:mm")
        return formatter.format(instance.time)
    }

    private fun readGifAsByte(urlPath: String): ByteArray? {
        // openFd works only for assets stored uncompressed in the APK; otherwise it throws.
        val inputStream = assets.openFd(urlPath).createInputStream()
        var byteBuffer = ByteArrayOutputStream()
        val bufferSize = 1024
        val buffer = ByteArray(bufferSize)
        var len = inputStream.read(buffer)
        // Copies in 1024-byte chunks until read returns -1 at end of stream; a 2500-byte file
        // takes three reads of 1024, 1024 and 452 bytes.
        while (len != -1) {
            byteBuffer.write(buffer, 0, len)
            len = inputStream.read(buffer)
        }
        inputStream.close()
        return byteBuffer.toByteArray()
    }

    override fun onUnLock() {
        finish()
        // The transition is overridden right after finish so the slide animations replace the
        // default exit animation.
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right)
    }

    fun initBannerAd() {
        mAdView = findViewById<AdView>(R.id.adView)
        // A fresh request is built on every onResume, so the banner reloads each time the screen
        // comes back.
        val adRequest = AdRequest.Builder().build()
        mAdView.loadAd(adRequest)

        // The listener is attached after loadAd is called and only logs each ad event under the
        // "ADMOB_TEST" tag.
        mAdView.setAdListener(object :AdListener(){
            override fun onAdLoaded() {
                // Code to be executed when an ad finishes loading.
                Log.i("ADMOB_TEST", " loaded")
            }

            override fun onAdFailedToLoad(errorCode: Int) {
                // Code to be executed when an ad request fails.
                Log.i("ADMOB_TEST", " failed")
            }

            override fun onAdOpened() {
                // Code to be executed when an ad opens an overlay that
                // covers the screen.
                Log.i("ADMOB_TEST", " opened")
            }

            override fun onAdLeftApplication() {
                // Code to be executed when the user has left the app.
                Log.i("ADMOB_TEST", " left application")
            }

            override fun onAdClosed() {
                // Code to be executed when the user is about to return
                // to the app after tapping on an ad.
                Log.i("ADMOB_TEST", " ad closed")
            }
        });
    }
}
