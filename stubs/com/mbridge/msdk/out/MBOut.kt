// Stand-in for the Mintegral ads SDK (com.mbridge.msdk.out): a banner view and a reward video handler that load
// an ad from a bid token the bidding stand-in issued, answering on the main looper.
package com.mbridge.msdk.out

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.widget.FrameLayout
import com.mbridge.msdk.mbbid.out.BidTokens
import java.util.UUID

/**
 * Both classes load by redeeming a bid token for their unit id and report through listeners posted
 * to the single main-looper handler; a video shows only after a successful load, and each load
 * allows one show.
 */
class MBridgeIds(val placementId: String, val unitId: String)

class RewardInfo(val isCompleteView: Boolean)

class BannerSize(val type: Int, val width: Int, val height: Int)

private val main = Handler(Looper.getMainLooper())

interface BannerAdListener {
    fun onLoadSuccessed(ids: MBridgeIds?)
    fun onLoadFailed(ids: MBridgeIds?, reason: String?)
    fun onLogImpression(ids: MBridgeIds?)
    fun onClick(ids: MBridgeIds?)
    fun showFullScreen(ids: MBridgeIds?)
    fun closeFullScreen(ids: MBridgeIds?)
    fun onCloseBanner(ids: MBridgeIds?)
    fun onLeaveApp(ids: MBridgeIds?)
}

/** A banner that takes its size once loaded; a click on it reaches the listener. */
class MBBannerView(context: Context) : FrameLayout(context) {
    private var size = BannerSize(0, 0, 0)
    private var ids = MBridgeIds("", "")
    private var listener: BannerAdListener? = null
    var requestId: String? = null
        private set

    fun init(size: BannerSize, placementId: String, unitId: String) {
        this.size = size
        ids = MBridgeIds(placementId, unitId)
    }

    fun setBannerAdListener(listener: BannerAdListener?) {
        this.listener = listener
    }

    /**
     * This stub renders no creative on success, unlike the Mintegral SDK, which fetches and
     * displays the banner ad; here it only sets the view's minimum size from the banner's dp size
     * times the screen density.
     */
    fun loadFromBid(token: String) {
        main.post {
            if (BidTokens.redeem(token, ids.unitId)) {
                requestId = UUID.randomUUID().toString()
                val density = resources.displayMetrics.density
                minimumWidth = (size.width * density).toInt()
                minimumHeight = (size.height * density).toInt()
                setOnClickListener { listener?.onClick(ids) }
                listener?.onLoadSuccessed(ids)
            } else {
                listener?.onLoadFailed(ids, "Invalid bid token")
            }
        }
    }

    fun release() {
        listener = null
        setOnClickListener(null)
    }
}

/** A video ad loaded once from a bid token; showing it plays it to the end and closes it. */
abstract class BidVideoHandler(placementId: String, private val unitId: String) {
    protected val ids = MBridgeIds(placementId, unitId)
    private var muted = false
    var requestId: String? = null
        private set
    var isBidReady = false
        private set

    fun playVideoMute(mute: Int) {
        muted = mute == 1
    }

    fun loadFromBid(token: String) {
        main.post {
            if (BidTokens.redeem(token, unitId)) {
                requestId = UUID.randomUUID().toString()
                isBidReady = true
                onLoaded()
            } else {
                onLoadFailed("Invalid bid token")
            }
        }
    }

    /**
     * This stub draws nothing, unlike the Mintegral SDK, which plays the video on screen and
     * reports completion when it ends; here show, completion and close all fire at once, always
     * with a full-view reward.
     */
    fun showFromBid() {
        main.post {
            if (isBidReady) {
                isBidReady = false
                lastShownMuted = muted
                onShown()
                onEnded(RewardInfo(true))
            } else {
                onShowFailed("No ad ready to show")
            }
        }
    }

    protected abstract fun onLoaded()
    protected abstract fun onLoadFailed(reason: String)
    protected abstract fun onShown()
    protected abstract fun onShowFailed(reason: String)
    protected abstract fun onEnded(info: RewardInfo)

    companion object {
        /** Whether the last video shown played muted. */
        var lastShownMuted = false
            private set
    }
}

interface RewardVideoListener {
    fun onLoadSuccess(ids: MBridgeIds?)
    fun onVideoLoadSuccess(ids: MBridgeIds?)
    fun onVideoLoadFail(ids: MBridgeIds?, reason: String?)
    fun onAdShow(ids: MBridgeIds?)
    fun onShowFail(ids: MBridgeIds?, reason: String?)
    fun onVideoAdClicked(ids: MBridgeIds?)
    fun onEndcardShow(ids: MBridgeIds?)
    fun onVideoComplete(ids: MBridgeIds?)
    fun onAdClose(ids: MBridgeIds?, info: RewardInfo)
}

class MBBidRewardVideoHandler(placementId: String, unitId: String) : BidVideoHandler(placementId, unitId) {
    private var listener: RewardVideoListener? = null

    fun setRewardVideoListener(listener: RewardVideoListener?) {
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
