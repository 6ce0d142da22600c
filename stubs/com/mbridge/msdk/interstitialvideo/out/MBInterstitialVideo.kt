// Stand-in for the Mintegral interstitial video SDK (com.mbridge.msdk.interstitialvideo.out): a handler that loads
// an interstitial video from a bid token, on the shared video handler of the ads stand-in.
package com.mbridge.msdk.interstitialvideo.out

import com.mbridge.msdk.out.BidVideoHandler
import com.mbridge.msdk.out.MBridgeIds
import com.mbridge.msdk.out.RewardInfo

interface InterstitialVideoListener {
    fun onLoadSuccess(ids: MBridgeIds?)
    fun onVideoLoadSuccess(ids: MBridgeIds?)
    fun onVideoLoadFail(ids: MBridgeIds?, reason: String)
    fun onAdShow(ids: MBridgeIds?)
    fun onShowFail(ids: MBridgeIds?, reason: String)
    fun onAdClose(ids: MBridgeIds?, info: RewardInfo?)
    fun onVideoAdClicked(ids: MBridgeIds?)
    fun onEndcardShow(ids: MBridgeIds?)
    fun onVideoComplete(ids: MBridgeIds?)
    fun onAdCloseWithIVReward(ids: MBridgeIds?, info: RewardInfo?)
}

/**
 * No override here calls onVideoAdClicked or onEndcardShow, which the Mintegral SDK calls when the
 * video is clicked and when its end card shows.
 */
class MBBidInterstitialVideoHandler(placementId: String, unitId: String) : BidVideoHandler(placementId, unitId) {
    private var listener: InterstitialVideoListener? = null

    fun setInterstitialVideoListener(listener: InterstitialVideoListener?) {
        this.listener = listener
    }

    override fun onLoaded() {
        listener?.onLoadSuccess(ids)
        listener?.onVideoLoadSuccess(ids)
    }

    override fun onLoadFailed(reason: String) {
        listener?.onVideoLoadFail(ids, reason)
    }

    override fun onShown() {
        listener?.onAdShow(ids)
    }

    override fun onShowFailed(reason: String) {
        listener?.onShowFail(ids, reason)
    }

    override fun onEnded(info: RewardInfo) {
        listener?.onVideoComplete(ids)
        listener?.onAdClose(ids, info)
    }
}
