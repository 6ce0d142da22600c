// Stand-in for the mediation host's bidding base (com.cleversolutions.ads.bidding): it holds the accepted bid
// until it expires and tells the host's listener of each bid's result.
package com.cleversolutions.ads.bidding

import android.content.Context
import android.os.SystemClock
import com.cleversolutions.ads.AdsSettings
import com.cleversolutions.ads.mediation.MediationAgent
import com.cleversolutions.ads.mediation.MediationInfo
import org.json.JSONObject

class BidResponse(
    val source: Any?,
    val id: String,
    val bidId: String?,
    val currency: String?,
    val price: Double,
    val adMarkup: String?
)

class BiddingError(val code: Int, val message: String?, val cause: Throwable?) {
    constructor(message: String) : this(0, message, null)
}

interface BiddingResponseListener {
    fun onBidResponse(response: JSONObject)
    fun onBidRequestFailed(error: BiddingError)
}

abstract class BiddingUnit(val type: Int, val data: MediationInfo, @Suppress("UNUSED_PARAMETER") flag: Boolean) {
    var listener: BiddingResponseListener? = null
    private var accepted: BidResponse? = null
    private var expiresAt = 0L

    val adMarkup: String?
        get() = accepted?.adMarkup

    val isExpired: Boolean
        get() = SystemClock.elapsedRealtime() >= expiresAt

    abstract fun bid(context: Context, timeLimitInSeconds: Int, adSettings: AdsSettings, floor: String)

    abstract fun initAgent(): MediationAgent

    abstract fun sendWinNotice(price: Double, notifyListener: BiddingResponseListener)

    abstract fun sendLossNotice(reason: Int, winPrice: Double)

    open fun isAdCached(): Boolean = accepted != null && !isExpired

    open fun resetBid() {
        accepted = null
        expiresAt = 0L
    }

    fun setBid(response: BidResponse) {
        accepted = response
    }

    fun setExpiredDelay() {
        expiresAt = SystemClock.elapsedRealtime() + BID_LIFETIME_MILLIS
    }

    fun onRequestSuccess() {
        val bid = accepted ?: return
        listener?.onBidResponse(JSONObject().put("id", bid.bidId).put("price", bid.price).put("cur", bid.currency))
    }

    fun onBidRequestFailed(error: BiddingError) {
        listener?.onBidRequestFailed(error)
    }

    companion object {
        const val BID_LIFETIME_MILLIS = 5 * 60_000L
    }
}
