/*
 * Loads a Mintegral banner from a bid token and passes its load, failure and click events to the
 * mediation banner base class. requestAd calls requestMainThread, which leads to
 * onRequestMainThread. That method builds the view, registers this agent as its listener and
 * starts loadFromBid. A failed load and disposeAd both pass the view to destroyMainThread, whose
 * onDestroyMainThread override releases it. The full-screen callbacks pause the refresh timer
 * while the banner shows full-screen content and resume it afterwards.
 */
package com.cleversolutions.adapters.mintegral

import android.view.View
import com.cleversolutions.ads.mediation.MediationBannerAgent
import com.mbridge.msdk.mbbid.out.BannerBidRequestParams
import com.mbridge.msdk.out.BannerAdListener
import com.mbridge.msdk.out.BannerSize
import com.mbridge.msdk.out.MBBannerView
import com.mbridge.msdk.out.MBridgeIds

class MintegralBannerAgent(
    private val requestParams: BannerBidRequestParams,
    private val bidToken: String
) : MediationBannerAgent(), BannerAdListener {

    /**
     * Set only while a request is in flight or loaded, and reset to null on failure and disposal,
     * so getCreativeIdentifier returns null at those times.
     */
    override var view: MBBannerView? = null

    override fun getVersionInfo(): String {
        return "MAL_16.1.21"
    }

    override fun getCreativeIdentifier(): String? {
        return view?.requestId
    }

    override fun requestAd() {
        requestMainThread()
    }

    override fun onRequestMainThread() {
        val mbBannerView = MBBannerView(context)
        // The view is created as GONE and made visible once it has loaded.
        mbBannerView.visibility = View.GONE
        // Width and height come from the banner request params that the bidding unit built from
        // the ad size.
        mbBannerView.init(
            BannerSize(5, requestParams.width, requestParams.height),
            requestParams.getmPlacementId(),
            requestParams.getmUnitId()
        )
        mbBannerView.setBannerAdListener(this)
        mbBannerView.layoutParams = createLayoutParams()
        // Stored before loadFromBid so that onLoadFailed can find and destroy this view.
        view = mbBannerView

        mbBannerView.loadFromBid(bidToken)
    }

    override fun onLoadSuccessed(ids: MBridgeIds?) {
        view?.visibility = View.VISIBLE
        onAdLoaded()
    }

    override fun onLoadFailed(ids: MBridgeIds?, reason: String?) {
        destroyMainThread(view)
        view = null
        onAdFailedToLoad(reason)
    }

    override fun onLogImpression(ids: MBridgeIds?) {
    }

    override fun onClick(ids: MBridgeIds?) {
        onAdClicked()
    }

    override fun showFullScreen(ids: MBridgeIds?) {
        // Set to true while the banner has opened full-screen content, and set back to false in
        // closeFullScreen.
        refreshTimerPause = true
    }

    override fun closeFullScreen(ids: MBridgeIds?) {
        refreshTimerPause = false
    }

    override fun onCloseBanner(ids: MBridgeIds?) {
    }

    override fun onLeaveApp(ids: MBridgeIds?) {
    }

    override fun onDestroyMainThread(target: Any) {
        // The safe cast limits release to banner views; any other target gets only the base
        // handling.
        super.onDestroyMainThread(target)
        (target as? MBBannerView)?.release()
    }

    override fun disposeAd() {
        super.disposeAd()
        // Runs after super.disposeAd, and the field is then cleared so that a later dispose passes
        // null.
        destroyMainThread(view)
        view = null
    }
}
