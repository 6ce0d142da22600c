/*
 * Adapts one Tapjoy placement, looked up by zone at construction, to the mediation agent
 * lifecycle. requestAd and showAd first hand Tapjoy the current activity, then request or show the
 * placement's content. A successful request without available content fails as no fill; otherwise
 * the load is reported only when onContentReady arrives. Video completion counts as ad completion
 * and a video error as a failed show.
 */
package com.cleversolutions.adapters.tapjoy

import com.cleversolutions.ads.mediation.MediationAgent
import com.tapjoy.TJActionRequest
import com.tapjoy.TJError
import com.tapjoy.TJPlacement
import com.tapjoy.TJPlacementListener
import com.tapjoy.TJPlacementVideoListener
import com.tapjoy.Tapjoy

internal class TapjoyPlacementAgent(zone: String) : MediationAgent(), TJPlacementListener,
    TJPlacementVideoListener {

    private val placement: TJPlacement

    override fun getVersionInfo(): String {
        return Tapjoy.getVersion()
    }

    override val isAdCached: Boolean
        get() = super.isAdCached && placement.isContentReady

    override fun onPurchaseRequest(placement: TJPlacement?, request: TJActionRequest?, productId: String?) {
    }

    override fun onRewardRequest(placement: TJPlacement?, request: TJActionRequest?, itemId: String?, quantity: Int) {
    }

    override fun onRequestSuccess(placement: TJPlacement?) {
        // this. reads the stored placement, since the nullable parameter shadows it.
        if (!this.placement.isContentAvailable) {
            onAdFailedToLoad("No fill")
        }
    }

    override fun onRequestFailure(placement: TJPlacement?, error: TJError?) {
        onAdFailedToLoad(if (error == null) "Unknown Error" else error.message)
    }

    override fun onContentReady(placement: TJPlacement?) {
        onAdLoaded()
    }

    override fun onContentShow(placement: TJPlacement?) {
        onAdShown()
    }

    override fun onContentDismiss(placement: TJPlacement?) {
        onAdClosed()
    }

    override fun onVideoStart(placement: TJPlacement?) {
    }

    override fun onVideoComplete(placement: TJPlacement?) {
        onAdCompleted()
    }

    override fun onVideoError(placement: TJPlacement?, message: String?) {
        showFailed(message ?: "Internal")
    }

    override fun onClick(placement: TJPlacement?) {
        onAdClicked()
    }

    override fun requestAd() {
        Tapjoy.setActivity(findActivity())
        placement.requestContent()
    }

    override fun showAd() {
        Tapjoy.setActivity(findActivity())
        placement.showContent()
    }

    init {
        // Construction throws if Tapjoy returns no placement for the zone; this agent then
        // receives both placement and video callbacks.
        placement = Tapjoy.getPlacement(zone, this) ?: throw Exception("Placement not found")
        placement.videoListener = this
    }
}
