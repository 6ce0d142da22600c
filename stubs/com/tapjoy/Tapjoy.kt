// Stand-in for the Tapjoy SDK (com.tapjoy): a zone's placement fills a request once Tapjoy has an Activity, and
// showing its content plays the video to the end, then dismisses it; callbacks come on the main looper.
package com.tapjoy

import android.app.Activity
import android.os.Handler
import android.os.Looper

/**
 * A placement's content is ready only after a request made while an Activity is set, and each
 * request allows one show.
 */
object Tapjoy {
    internal var activity: Activity? = null

    /**
     * This stub returns a fixed string, unlike Tapjoy, whose version call reports the SDK version.
     */
    fun getVersion(): String = "stand-in 1.0"

    fun setActivity(activity: Activity?) {
        this.activity = activity
    }

    fun getPlacement(zone: String, listener: TJPlacementListener): TJPlacement? =
        if (zone.isBlank()) null else TJPlacement(listener)
}

class TJError(val message: String?)

interface TJActionRequest

interface TJPlacementListener {
    fun onRequestSuccess(placement: TJPlacement?)
    fun onRequestFailure(placement: TJPlacement?, error: TJError?)
    fun onContentReady(placement: TJPlacement?)
    fun onContentShow(placement: TJPlacement?)
    fun onContentDismiss(placement: TJPlacement?)
    fun onPurchaseRequest(placement: TJPlacement?, request: TJActionRequest?, productId: String?)
    fun onRewardRequest(placement: TJPlacement?, request: TJActionRequest?, itemId: String?, quantity: Int)
    fun onClick(placement: TJPlacement?)
}

interface TJPlacementVideoListener {
    fun onVideoStart(placement: TJPlacement?)
    fun onVideoError(placement: TJPlacement?, message: String?)
    fun onVideoComplete(placement: TJPlacement?)
}

class TJPlacement(private val listener: TJPlacementListener) {
    private val main = Handler(Looper.getMainLooper())
    var videoListener: TJPlacementVideoListener? = null
    var isContentAvailable = false
        private set
    var isContentReady = false
        private set

    fun requestContent() {
        main.post {
            if (Tapjoy.activity == null) {
                listener.onRequestFailure(this, TJError("No Activity set"))
            } else {
                isContentAvailable = true
                listener.onRequestSuccess(this)
                isContentReady = true
                listener.onContentReady(this)
            }
        }
    }

    /**
     * This stub displays nothing, unlike Tapjoy, which shows content until the user dismisses it;
     * here video start, completion and dismissal fire at once.
     */
    fun showContent() {
        main.post {
            if (isContentReady) {
                isContentAvailable = false
                isContentReady = false
                listener.onContentShow(this)
                videoListener?.onVideoStart(this)
                videoListener?.onVideoComplete(this)
                listener.onContentDismiss(this)
            }
        }
    }
}
