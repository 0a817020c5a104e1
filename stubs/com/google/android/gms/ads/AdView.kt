// Stand-in for Google Mobile Ads, which no registry serves here: there is no ad network, so a
// load shows nothing and reports to the listener that no ad was filled.
package com.google.android.gms.ads

import android.content.Context
import android.util.AttributeSet
import android.view.View

class AdView(context: Context, attrs: AttributeSet?) : View(context, attrs) {

    private var listener: AdListener? = null

    fun setAdListener(listener: AdListener) {
        this.listener = listener
    }

    fun loadAd(request: AdRequest) {
        post { listener?.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL) }
    }
}
