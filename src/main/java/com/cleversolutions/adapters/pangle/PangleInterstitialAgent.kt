/*
 * Adapts a Pangle full-screen video ad to the mediation agent lifecycle. requestAd loads one ad
 * for the current activity; the loaded ad is kept in fullScreenAd and reported through onAdLoaded,
 * while errors go through PangleErrorMapper. showAd attaches this object as interaction listener
 * and shows the ad, after which show, click and close callbacks are forwarded to the base class.
 */
package com.cleversolutions.adapters.pangle

import com.bytedance.sdk.openadsdk.AdSlot
import com.bytedance.sdk.openadsdk.TTAdNative
import com.bytedance.sdk.openadsdk.TTAdSdk
import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd
import com.cleversolutions.ads.mediation.MediationAgent

class PangleInterstitialAgent(private val unitId: String, private val bid: String?) :
    MediationAgent(), TTAdNative.FullScreenVideoAdListener, TTFullScreenVideoAd.FullScreenVideoAdInteractionListener {

    private var fullScreenAd: TTFullScreenVideoAd? = null

    override fun getCreativeIdentifier(): String = unitId

    override fun getVersionInfo(): String = TTAdSdk.getAdManager().sdkVersion

    override fun disposeAd() {
        super.disposeAd()
        fullScreenAd = null
    }

    override val isAdCached: Boolean
        get() = super.isAdCached && fullScreenAd != null

    override fun onError(code: Int, message: String?) {
        PangleErrorMapper.handleLoadError(this, code, message)
    }

    override fun onFullScreenVideoAdLoad(ad: TTFullScreenVideoAd) {
        fullScreenAd = ad
        onAdLoaded()
    }

    override fun onFullScreenVideoCached() {
    }

    override fun onAdShow() {
        onAdShown()
    }

    override fun onAdVideoBarClick() {
        onAdClicked()
    }

    override fun onAdClose() {
        onAdClosed()
    }

    override fun onVideoComplete() {
    }

    override fun onSkippedVideo() {
    }

    override fun requestAd() {
        val activity = findActivity()
        val slot = AdSlot.Builder()
            .setCodeId(unitId)
            .setImageAcceptedSize(1080, 1920)
            .setAdCount(1)
            .withBid(bid)
            .build()
        TTAdSdk.getAdManager().createAdNative(activity).loadFullScreenVideoAd(slot, this)
    }

    override fun showAd() {
        // Requires a prior successful load, since the !! throws if fullScreenAd is null; the
        // listener is attached here rather than at load.
        fullScreenAd!!.setFullScreenVideoAdInteractionListener(this)
        fullScreenAd!!.showFullScreenVideoAd(findActivity())
    }
}
