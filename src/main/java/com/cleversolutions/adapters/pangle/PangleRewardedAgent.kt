/*
 * Adapts a Pangle rewarded video ad to the mediation agent lifecycle. requestAd loads one ad for
 * the current activity; onRewardVideoAdLoad keeps it in rewardVideoAd and reports the load, and
 * onError sends failures through PangleErrorMapper. showAd attaches this object as interaction
 * listener before showing, so the show, click, close, video error and reward callbacks below are
 * wired at show time.
 */
package com.cleversolutions.adapters.pangle

import com.bytedance.sdk.openadsdk.AdSlot
import com.bytedance.sdk.openadsdk.TTAdNative
import com.bytedance.sdk.openadsdk.TTAdSdk
import com.bytedance.sdk.openadsdk.TTRewardVideoAd
import com.cleversolutions.ads.mediation.MediationAgent

class PangleRewardedAgent(private val unitId: String, private val bid: String?) : MediationAgent(),
    TTAdNative.RewardVideoAdListener, TTRewardVideoAd.RewardAdInteractionListener {

    private var rewardVideoAd: TTRewardVideoAd? = null

    override fun getCreativeIdentifier(): String = unitId

    override fun getVersionInfo(): String = TTAdSdk.getAdManager().sdkVersion

    override fun onError(code: Int, message: String?) {
        PangleErrorMapper.handleLoadError(this, code, message)
    }

    override fun onRewardVideoAdLoad(ad: TTRewardVideoAd) {
        rewardVideoAd = ad
        onAdLoaded()
    }

    override fun onRewardVideoCached() {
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

    override fun onVideoError() {
        showFailed("Video error")
    }

    override fun onRewardVerify(
        rewardVerify: Boolean,
        rewardAmount: Int,
        rewardName: String?,
        code: Int,
        msg: String?
    ) {
        // Completion is reported only when Pangle verifies the reward; the amount, name, code and
        // message are not passed on.
        if (rewardVerify) {
            onAdCompleted()
        }
    }

    override fun onSkippedVideo() {
    }

    override fun requestAd() {
        val activity = findActivity()
        val slot = AdSlot.Builder()
            .setCodeId(unitId)
            .setAdCount(1)
            .setImageAcceptedSize(1080, 1920)
            .withBid(bid)
            .build()
        TTAdSdk.getAdManager().createAdNative(activity).loadRewardVideoAd(slot, this)
    }

    override fun showAd() {
        // The !! throws unless a load has stored rewardVideoAd, so this must follow
        // onRewardVideoAdLoad.
        rewardVideoAd!!.setRewardAdInteractionListener(this)
        rewardVideoAd!!.showRewardVideoAd(findActivity())
    }
}
