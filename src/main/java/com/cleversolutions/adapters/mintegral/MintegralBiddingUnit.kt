/*
 * Runs a Mintegral header bid for one placement and unit, then creates the agent that loads the
 * winning markup. bid stores the application context, sets the floor and starts a BidManager with
 * this unit as its listener. The SDK callbacks post to handleBidResult, which checks the price and
 * markup, stores the response and reports success or failure. The stored response and context are
 * shared with the win and loss notices. initAgent needs adMarkup, so it belongs after a successful
 * bid.
 */
package com.cleversolutions.adapters.mintegral

import android.content.Context
import com.cleversolutions.ads.AdSize
import com.cleversolutions.ads.AdsSettings
import com.cleversolutions.ads.bidding.BidResponse
import com.cleversolutions.ads.bidding.BiddingError
import com.cleversolutions.ads.bidding.BiddingResponseListener
import com.cleversolutions.ads.bidding.BiddingUnit
import com.cleversolutions.ads.mediation.MediationAgent
import com.cleversolutions.ads.mediation.MediationInfo
import com.cleversolutions.basement.CASHandler
import com.mbridge.msdk.mbbid.out.BannerBidRequestParams
import com.mbridge.msdk.mbbid.out.BidListennning
import com.mbridge.msdk.mbbid.out.BidLossCode
import com.mbridge.msdk.mbbid.out.BidManager
import com.mbridge.msdk.mbbid.out.BidResponsed
import com.mbridge.msdk.mbbid.out.CommonBidRequestParams
import org.json.JSONObject

class MintegralBiddingUnit(
    type: Int,
    data: MediationInfo,
    placementId: String,
    unitID: Int,
    size: AdSize?
) : BiddingUnit(type, data, false), BidListennning {

    /**
     * Type 1 needs an AdSize and gets banner params that carry its width and height. Building a
     * type 1 unit without a size throws in the constructor.
     */
    private val requestParams: CommonBidRequestParams = when (type) {
        1 -> {
            if (size == null) throw Error("Banner have no Ad Size")
            BannerBidRequestParams(placementId, unitID.toString(), size.getWidth(), size.getHeight())
        }
        else -> CommonBidRequestParams(placementId, unitID.toString())
    }

    private var bidResponse: BidResponsed? = null
    /**
     * Set by each bid and cleared by the first sendWinNotice, so any later win notice for the same
     * bid takes the "Bid is null" path.
     */
    private var winNoticePending = false
    private var context: Context? = null

    private fun postBidResult(response: BidResponsed?, error: String?) {
        // Runs the handling through CASHandler rather than inside the SDK callback.
        CASHandler.post { handleBidResult(response, error) }
    }

    private fun handleBidResult(response: BidResponsed?, error: String?) {
        if (response == null) {
            // onSuccessed passes "Loaded empty bid", so a null success reports that text. A null
            // error falls back to "No Fill".
            onBidRequestFailed(BiddingError(204, error ?: "No Fill", null))
            return
        }

        // For example, "1.25" gives 1.25, while "" or "abc" gives null. A null price sends a loss
        // notice and fails the bid with 406.
        val price = response.getPrice().toDoubleOrNull()
        if (price == null) {
            response.sendLossNotice(context, BidLossCode.bidPriceNotHighest())
            onBidRequestFailed(BiddingError(406, "Price is empty or not Double: ${response.getPrice()}", null))
            return
        }
        val adMarkup = response.getBidToken()
        if (adMarkup == null) {
            response.sendLossNotice(context, BidLossCode.bidPriceNotHighest())
            onBidRequestFailed(BiddingError(406, "AdMarkup is empty with price: $price", null))
            return
        }

        // The bid is set before the response is stored and the expiry delay starts, and
        // onRequestSuccess is called last.
        setBid(BidResponse(null, "", response.getBidId(), response.getCur(), price, adMarkup))
        bidResponse = response
        setExpiredDelay()
        onRequestSuccess()
    }

    override fun isAdCached(): Boolean {
        // Also needs the stored response, so the result is false after resetBid.
        return super.isAdCached() && bidResponse != null
    }

    override fun onSuccessed(bidResponsed: BidResponsed?) {
        postBidResult(bidResponsed, "Loaded empty bid")
    }

    override fun onFailed(error: String?) {
        postBidResult(null, error)
    }

    override fun resetBid() {
        super.resetBid()
        bidResponse = null
    }

    override fun sendLossNotice(reason: Int, winPrice: Double) {
        // Acts only on an expired bid. Reason 2 sends a timeout loss code and every other reason
        // sends price-not-highest. The response is then dropped.
        if (isExpired) {
            val lossCode = if (reason == 2) {
                BidLossCode.bidTimeOut()
            } else {
                BidLossCode.bidPriceNotHighest()
            }
            bidResponse?.sendLossNotice(context, lossCode)
            resetBid()
        }
    }

    override fun sendWinNotice(price: Double, notifyListener: BiddingResponseListener) {
        if (winNoticePending) {
            winNoticePending = false
            // Success is reported with an empty JSON object.
            bidResponse?.let {
                it.sendWinNotice(context)
                notifyListener.onBidResponse(JSONObject())
                return
            }
        }
        notifyListener.onBidRequestFailed(BiddingError("Bid is null"))
    }

    override fun bid(
        context: Context,
        timeLimitInSeconds: Int,
        adSettings: AdsSettings,
        floor: String
    ) {
        this.context = context.applicationContext
        winNoticePending = true
        // Compared as text: exactly "0.0" sends no floor, while "0" or "0.00" is sent unchanged.
        if (floor == "0.0") {
            // A zero floor is sent as no floor price
            requestParams.setmFloorPrice(null)
        } else {
            requestParams.setmFloorPrice(floor)
        }

        val bidManager = BidManager(requestParams)
        bidManager.setBidListener(this)
        bidManager.bid()
    }

    override fun initAgent(): MediationAgent {
        // Throws if called before a bid has set adMarkup.
        val markup = adMarkup!!
        return when (type) {
            2 -> {
                MintegralInterstitialVideoAgent(requestParams, markup)
            }
            1 -> {
                // The cast holds because the constructor built BannerBidRequestParams for type 1.
                MintegralBannerAgent(requestParams as BannerBidRequestParams, markup)
            }
            4 -> {
                MintegralRewardVideoAgent(requestParams, markup)
            }
            else -> throw Error("Not supported type $type")
        }
    }
}
