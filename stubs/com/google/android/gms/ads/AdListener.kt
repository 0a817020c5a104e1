// Stand-in for Google Mobile Ads, which no registry serves here: the callbacks of an ad's load.
package com.google.android.gms.ads

abstract class AdListener {
    open fun onAdLoaded() {}
    open fun onAdFailedToLoad(errorCode: Int) {}
    open fun onAdOpened() {}
    open fun onAdLeftApplication() {}
    open fun onAdClosed() {}
}
