package android.app.wallpaper

/**
 * Robolectric 4.18.1's WallpaperManager shadow names this Android 16 class, which android-all 15
 * lacks; without it any use of WallpaperManager fails with NoClassDefFoundError.
 */
class WallpaperDescription
