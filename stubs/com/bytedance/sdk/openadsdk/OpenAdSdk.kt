// Stand-in for the Pangle SDK (com.bytedance.sdk.openadsdk): it answers each load from its ad slot on the main
// looper, with as many ads as the slot asks for, or an error for a slot with no code id.
package com.bytedance.sdk.openadsdk

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.FrameLayout

private val main = Handler(Looper.getMainLooper())

/** The error a slot without a code id gets. */
private const val ERROR_NO_CODE_ID = 40006

object TTAdSdk {
    fun getAdManager(): TTAdManager = TTAdManager
}

object TTAdManager {
    val sdkVersion = "stand-in 1.0"

    fun createAdNative(context: Context): TTAdNative = TTAdNative(context)
}

class AdSlot(val codeId: String, val adCount: Int, val width: Float, val height: Float) {
    class Builder {
        private var codeId = ""
        private var adCount = 1
        private var width = 0F
        private var height = 0F

        fun setCodeId(codeId: String) = apply { this.codeId = codeId }
        fun setAdCount(adCount: Int) = apply { this.adCount = adCount }
        fun setNativeAdType(type: Int) = this
        /**
         * The markup given to withBid is dropped here, so a bid slot loads like any other, whereas
         * the Pangle SDK uses it to load the ad won in the auction.
         */
        fun withBid(bid: String?) = this
        fun setImageAcceptedSize(width: Int, height: Int) = setExpressViewAcceptedSize(width.toFloat(), height.toFloat())
        fun setExpressViewAcceptedSize(width: Float, height: Float) = apply {
            this.width = width
            this.height = height
        }

        fun build() = AdSlot(codeId, adCount, width, height)
    }
}

class TTAdNative(private val context: Context) {
    interface NativeExpressAdListener {
        fun onError(code: Int, message: String?)
        fun onNativeExpressAdLoad(ads: List<TTNativeExpressAd>?)
    }

    interface FullScreenVideoAdListener {
        fun onError(code: Int, message: String?)
        fun onFullScreenVideoAdLoad(ad: TTFullScreenVideoAd)
        fun onFullScreenVideoCached()
    }

    interface RewardVideoAdListener {
        fun onError(code: Int, message: String?)
        fun onRewardVideoAdLoad(ad: TTRewardVideoAd)
        fun onRewardVideoCached()
    }

    private fun load(slot: AdSlot, onError: (Int, String?) -> Unit, onLoad: () -> Unit) {
        // Any slot with a non-blank code id loads here without a network request; the Pangle SDK
        // fetches from its servers and can answer with no fill or other errors.
        main.post { if (slot.codeId.isBlank()) onError(ERROR_NO_CODE_ID, "Code id is empty") else onLoad() }
    }

    fun loadBannerExpressAd(slot: AdSlot, listener: NativeExpressAdListener) =
        load(slot, listener::onError) {
            listener.onNativeExpressAdLoad(List(slot.adCount) { TTNativeExpressAd(context, slot.width, slot.height) })
        }

    fun loadFullScreenVideoAd(slot: AdSlot, listener: FullScreenVideoAdListener) =
        load(slot, listener::onError) {
            listener.onFullScreenVideoAdLoad(TTFullScreenVideoAd())
            listener.onFullScreenVideoCached()
        }

    fun loadRewardVideoAd(slot: AdSlot, listener: RewardVideoAdListener) =
        load(slot, listener::onError) {
            listener.onRewardVideoAdLoad(TTRewardVideoAd())
            listener.onRewardVideoCached()
        }
}

/** An express banner of the accepted size in dp; a click on its view reaches the listener. */
class TTNativeExpressAd(private val context: Context, private val width: Float, private val height: Float) {
    interface AdInteractionListener {
        fun onAdClicked(view: View?, type: Int)
        fun onAdShow(view: View?, type: Int)
        fun onRenderFail(view: View?, msg: String?, errorCode: Int)
        fun onRenderSuccess(bannerView: View, width: Float, height: Float)
        fun onAdDismiss()
    }

    private var listener: AdInteractionListener? = null

    fun setExpressInteractionListener(listener: AdInteractionListener) {
        this.listener = listener
    }

    fun render() {
        main.post {
            val view = FrameLayout(context)
            val density = context.resources.displayMetrics.density
            view.minimumWidth = (width * density).toInt()
            view.minimumHeight = (height * density).toInt()
            view.setOnClickListener { listener?.onAdClicked(it, 1) }
            listener?.onRenderSuccess(view, width, height)
        }
    }
}

/** A full-screen video that plays to the end once shown, then closes. */
class TTFullScreenVideoAd {
    interface FullScreenVideoAdInteractionListener {
        fun onAdShow()
        fun onAdVideoBarClick()
        fun onAdClose()
        fun onVideoComplete()
        fun onSkippedVideo()
    }

    private var listener: FullScreenVideoAdInteractionListener? = null

    fun setFullScreenVideoAdInteractionListener(listener: FullScreenVideoAdInteractionListener) {
        this.listener = listener
    }

    fun showFullScreenVideoAd(activity: Activity) {
        main.post {
            listener?.onAdShow()
            listener?.onVideoComplete()
            listener?.onAdClose()
        }
    }
}

/** A rewarded video that plays to the end once shown, verifies its reward, then closes. */
class TTRewardVideoAd {
    interface RewardAdInteractionListener {
        fun onAdShow()
        fun onAdVideoBarClick()
        fun onAdClose()
        fun onVideoComplete()
        fun onVideoError()
        fun onRewardVerify(rewardVerify: Boolean, rewardAmount: Int, rewardName: String?, code: Int, msg: String?)
        fun onSkippedVideo()
    }

    private var listener: RewardAdInteractionListener? = null

    fun setRewardAdInteractionListener(listener: RewardAdInteractionListener) {
        this.listener = listener
    }

    fun showRewardVideoAd(activity: Activity) {
        main.post {
            listener?.onAdShow()
            listener?.onVideoComplete()
            // Showing plays to the end at once and always verifies one unit of reward with no user
            // action, unlike the Pangle SDK, where the user watches or skips.
            listener?.onRewardVerify(true, 1, null, 0, null)
            listener?.onAdClose()
        }
    }
}
