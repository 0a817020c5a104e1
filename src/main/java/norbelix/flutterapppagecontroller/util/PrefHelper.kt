/*
 * Stores and reads two settings in the app's default shared preferences: a GIF asset path under
 * "gifUrl" and a boolean under "firstScreenOn". Each write uses commit(), so the save blocks until
 * it is written to disk.
 */
package norbelix.flutterapppagecontroller.util

import android.content.Context
import android.preference.PreferenceManager

object PrefHelper {
    fun saveGifUrl(context: Context, url: String) {
        var pref = PreferenceManager.getDefaultSharedPreferences(context)
        var editor = pref.edit()
        editor.putString("gifUrl", url)
        editor.commit()
    }

    fun readGifUrl(context: Context): String? {
        var pref = PreferenceManager.getDefaultSharedPreferences(context)
        // Returns null until saveGifUrl has been called at least once.
        return pref.getString("gifUrl", null)
    }

    fun setFirstScreenOption(context: Context, isTurnOn: Boolean) {
        var pref = PreferenceManager.getDefaultSharedPreferences(context)
        var editor = pref.edit()
        editor.putBoolean("firstScreenOn", isTurnOn)
        editor.commit()
    }

    fun getFirstScreenOption(context: Context): Boolean {
        var pref = PreferenceManager.getDefaultSharedPreferences(context)
        // Defaults to true, so the option reads as on before anything has been saved.
        return pref.getBoolean("firstScreenOn", true)
    }

}
