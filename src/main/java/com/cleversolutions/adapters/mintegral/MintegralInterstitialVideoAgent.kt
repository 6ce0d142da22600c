/*
 * Loads and shows a Mintegral bid interstitial video from a bid token and passes SDK callbacks
 * into the MediationAgent lifecycle. requestAd reaches onRequestMainThread through
 * requestMainThread. That method creates the handler, registers this agent as its listener and
 * loads from the bid. Readiness requires both the base check and the handler's bid readiness.
 * showAd requires the handler that the request created, and disposeAd detaches and drops it.
 */
package com.cleversolutions.adapters.mintegral

import com.cleversolutions.ads.mediation.MediationAgent
import com.mbridge.msdk.interstitialvideo.out.InterstitialVideoListener
import com.mbridge.msdk.interstitialvideo.out.MBBidInterstitialVideoHandler
import com.mbridge.msdk.mbbid.out.CommonBidRequestParams
import com.mbridge.msdk.out.MBridgeIds
import com.mbridge.msdk.out.RewardInfo

class MintegralInterstitialVideoAgent(
    private val requestParams: CommonBidRequestParams,
    private val bidToken: String
) : MediationAgent(), InterstitialVideoListener {

    /**
     * Null before a request and after disposal. getCreativeIdentifier, isAdCached and isAdReady
     * read it, so all of them report absent or false then.
     */
    private var interstitialHandler: MBBidInterstitialVideoHandler? = null

    override val isShowWithoutNetwork: Boolean
        get() = false

    override fun getVersionInfo(): String {
        return "MAL_16.1.21"
    }

    override fun getCreativeIdentifier(): String? {
        return interstitialHandler?.requestId
    }

    override val isAdCached: Boolean
        get() = super.isAdCached && interstitialHandler != null

    /**
     * The == true check treats a missing handler as not ready.
     */
    override val isAdReady: Boolean
        get() = super.isAdReady && interstitialHandler?.isBidReady == true

    override fun requestAd() {
        requestMainThread()
    }

    override fun onRequestMainThread() {
        val interstitialVideoHandler = MBBidInterstitialVideoHandler(
            requestParams.getmPlacementId(), requestParams.getmUnitId()
        )
        interstitialVideoHandler.setInterstitialVideoListener(this)
        interstitialHandler = interstitialVideoHandler

        interstitialVideoHandler.loadFromBid(bidToken)
    }

    override fun showAd() {
        // Throws if showAd runs before a request or after disposal.
        val handler = interstitialHandler!!
        // Mute is applied at show time, just before showFromBid.
        if (adSettings.mutedAdSounds) {
            handler.playVideoMute(1)
        }
        handler.showFromBid()
    }

    /**
     * Ignored, so a load is reported only when onVideoLoadSuccess fires.
     */
    override fun onLoadSuccess(ids: MBridgeIds?) {
    }

    override fun onVideoLoadSuccess(ids: MBridgeIds?) {
        onAdLoaded()
    }

    override fun onVideoLoadFail(ids: MBridgeIds?, reason: String) {
        onAdFailedToLoad(reason)
    }

    override fun onAdShow(ids: MBridgeIds?) {
        onAdShown()
    }

    override fun onShowFail(ids: MBridgeIds?, reason: String) {
        showFailed(reason)
    }

    /**
     * Close is reported whatever the reward info holds. The reward-specific close callback below
     * does nothing.
     */
    override fun onAdClose(ids: MBridgeIds?, info: RewardInfo?) {
        onAdClosed()
    }

    override fun onVideoAdClicked(ids: MBridgeIds?) {
        onAdClicked()
    }

    override fun onEndcardShow(ids: MBridgeIds?) {
    }

    override fun onVideoComplete(ids: MBridgeIds?) {
    }

    override fun onAdCloseWithIVReward(ids: MBridgeIds?, info: RewardInfo?) {
    }

    override fun disposeAd() {
        super.disposeAd()
        // The listener is detached first, so SDK callbacks that arrive late do not reach a
        // disposed agent.
        interstitialHandler?.setInterstitialVideoListener(null)
        interstitialHandler = null
    }
}
