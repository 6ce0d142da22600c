/*
 * Loads and shows a Mintegral bid rewarded video from a bid token and passes SDK callbacks into
 * the MediationAgent lifecycle. requestAd reaches onRequestMainThread through requestMainThread.
 * That method creates the handler, registers this agent, applies mute and loads from the bid.
 * Readiness requires both the base check and the handler's bid readiness. On close, a completed
 * view is reported as completion before the close event. disposeAd detaches and drops the handler.
 */
package com.cleversolutions.adapters.mintegral

import com.cleversolutions.ads.mediation.MediationAgent
import com.mbridge.msdk.mbbid.out.CommonBidRequestParams
import com.mbridge.msdk.out.MBBidRewardVideoHandler
import com.mbridge.msdk.out.MBridgeIds
import com.mbridge.msdk.out.RewardInfo
import com.mbridge.msdk.out.RewardVideoListener

class MintegralRewardVideoAgent(
    private val requestParams: CommonBidRequestParams,
    private val bidToken: String
) : MediationAgent(), RewardVideoListener {

    /**
     * Null before a request and after disposal. getCreativeIdentifier, isAdCached and isAdReady
     * read it.
     */
    private var rewardVideoHandler: MBBidRewardVideoHandler? = null

    override val isShowWithoutNetwork: Boolean
        get() = false

    override fun getVersionInfo(): String {
        return "MAL_16.1.21"
    }

    override fun getCreativeIdentifier(): String? {
        return rewardVideoHandler?.requestId
    }

    override val isAdCached: Boolean
        get() = super.isAdCached && rewardVideoHandler != null

    /**
     * The == true check treats a missing handler as not ready.
     */
    override val isAdReady: Boolean
        get() = super.isAdReady && rewardVideoHandler?.isBidReady == true

    override fun requestAd() {
        requestMainThread()
    }

    override fun onRequestMainThread() {
        val rewardVideoHandler = MBBidRewardVideoHandler(
            requestParams.getmPlacementId(), requestParams.getmUnitId()
        )
        rewardVideoHandler.setRewardVideoListener(this)
        // Mute is set on the handler before the load starts.
        if (adSettings.mutedAdSounds) {
            rewardVideoHandler.playVideoMute(1)
        }
        this.rewardVideoHandler = rewardVideoHandler
        rewardVideoHandler.loadFromBid(bidToken)
    }

    override fun showAd() {
        // Throws if showAd runs before a request or after disposal.
        rewardVideoHandler!!.showFromBid()
    }

    /**
     * Ignored, so a load is reported only from onVideoLoadSuccess.
     */
    override fun onLoadSuccess(ids: MBridgeIds?) {
    }

    override fun onVideoLoadSuccess(ids: MBridgeIds?) {
        onAdLoaded()
    }

    override fun onVideoLoadFail(ids: MBridgeIds?, reason: String?) {
        onAdFailedToLoad(reason)
    }

    override fun onAdShow(ids: MBridgeIds?) {
        onAdShown()
    }

    override fun onShowFail(ids: MBridgeIds?, reason: String?) {
        // A null reason is reported as "Internal".
        showFailed(reason ?: "Internal")
    }

    override fun onVideoAdClicked(ids: MBridgeIds?) {
        onAdClicked()
    }

    override fun onEndcardShow(ids: MBridgeIds?) {
    }

    override fun onVideoComplete(ids: MBridgeIds?) {
    }

    override fun onAdClose(ids: MBridgeIds?, info: RewardInfo) {
        // Completion is reported before close, and only when isCompleteView is true. A skipped
        // video reports only the close.
        if (info.isCompleteView) onAdCompleted()
        onAdClosed()
    }

    override fun disposeAd() {
        super.disposeAd()
        // The listener is detached before the handler is dropped, so callbacks that arrive late do
        // not reach this agent.
        rewardVideoHandler?.setRewardVideoListener(null)
        rewardVideoHandler = null
    }
}
