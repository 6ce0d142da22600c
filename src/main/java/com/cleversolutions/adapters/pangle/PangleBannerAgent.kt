/*
 * Adapts a Pangle express banner to the mediation banner contract: requestAd builds a slot for one
 * ad, sized from loadedSizeIndex, and asks the Pangle SDK to load it with this object as listener.
 * A loaded ad is rendered, and only a successful render stores the view and reports the load, so
 * view stays null until then. Load errors from onError and render failures both end as
 * onAdFailedToLoad calls, the latter through PangleErrorMapper.
 */
package com.cleversolutions.adapters.pangle

import android.view.View
import com.bytedance.sdk.openadsdk.AdSlot
import com.bytedance.sdk.openadsdk.TTAdNative
import com.bytedance.sdk.openadsdk.TTAdSdk
import com.bytedance.sdk.openadsdk.TTNativeExpressAd
import com.cleversolutions.ads.mediation.MediationBannerAgent

class PangleBannerAgent(private val unitId: String, private val bid: String?) : MediationBannerAgent(),
    TTAdNative.NativeExpressAdListener, TTNativeExpressAd.AdInteractionListener {

    private var bannerView: View? = null

    override fun getCreativeIdentifier(): String = unitId

    override fun getVersionInfo(): String = TTAdSdk.getAdManager().sdkVersion

    override fun disposeAd() {
        super.disposeAd()
        setBannerView(null)
    }

    override val view: View? get() = bannerView

    override fun onError(code: Int, message: String?) {
        // Code -16 gets a suggested reload delay of 5; every other code passes -1.
        val suggestedLoadTime = if (code == -16) 5F else -1F
        onAdFailedToLoad("$message Code: $code", suggestedLoadTime)
    }

    override fun onNativeExpressAdLoad(ads: List<TTNativeExpressAd>?) {
        // Only the first ad is used, matching setAdCount(1). A null or empty list is the network's
        // no-fill.
        if (!ads.isNullOrEmpty()) {
            ads[0].render()
            ads[0].setExpressInteractionListener(this)
        } else {
            PangleErrorMapper.handleLoadError(this, 20001, null)
        }
    }

    override fun onRenderSuccess(bannerView: View, width: Float, height: Float) {
        // The parameter shadows the bannerView field; it is stored before onAdLoaded so view is
        // already non-null when the load is reported.
        setBannerView(bannerView)
        onAdLoaded()
    }

    override fun onRenderFail(view: View?, msg: String?, errorCode: Int) {
        PangleErrorMapper.handleLoadError(this, errorCode, msg)
    }

    override fun onAdClicked(view: View?, type: Int) {
        onAdClicked()
    }

    override fun onAdShow(view: View?, type: Int) {
    }

    override fun onAdDismiss() {
    }

    override fun requestAd() {
        val builder = AdSlot.Builder()
            .setCodeId(unitId)
            .setNativeAdType(1)
            .setAdCount(1)
            .withBid(bid)
        // Index 2 asks for a 300x250 view; any other index falls back to 320x50.
        if (loadedSizeIndex == 2) {
            builder.setExpressViewAcceptedSize(300F, 250F)
        } else {
            builder.setExpressViewAcceptedSize(320F, 50F)
        }
        TTAdSdk.getAdManager().createAdNative(context).loadBannerExpressAd(builder.build(), this)
    }

    fun setBannerView(view: View?) {
        bannerView = view
    }
}
