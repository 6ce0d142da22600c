// Stand-in for the Mintegral bidding SDK (com.mbridge.msdk.mbbid.out): it bids for positive numeric ids, at the floor
// when one is set, and issues a bid token that the ad handlers can load once.
package com.mbridge.msdk.mbbid.out

import android.content.Context
import android.os.Handler
import android.os.Looper
import java.util.UUID

open class CommonBidRequestParams(private val placementId: String, private val unitId: String) {
    private var floorPrice: String? = null

    fun getmPlacementId(): String = placementId
    fun getmUnitId(): String = unitId
    fun getmFloorPrice(): String? = floorPrice

    fun setmFloorPrice(floorPrice: String?) {
        this.floorPrice = floorPrice
    }
}

class BannerBidRequestParams(placementId: String, unitId: String, val width: Int, val height: Int) :
    CommonBidRequestParams(placementId, unitId)

interface BidListennning {
    fun onSuccessed(bidResponsed: BidResponsed?)
    fun onFailed(error: String?)
}

class BidLossCode private constructor(val reason: String) {
    companion object {
        fun bidPriceNotHighest() = BidLossCode("price not highest")
        fun bidTimeOut() = BidLossCode("timeout")
    }
}

class BidResponsed(
    private val price: String,
    private val bidToken: String?,
    private val bidId: String = UUID.randomUUID().toString(),
    private val cur: String = "USD"
) {
    fun getPrice(): String = price
    fun getBidToken(): String? = bidToken
    fun getBidId(): String = bidId
    fun getCur(): String = cur

    fun sendWinNotice(context: Context?) {
        notices += "win $bidId"
    }

    fun sendLossNotice(context: Context?, code: BidLossCode) {
        notices += "loss $bidId ${code.reason}"
    }

    companion object {
        /** The notices sent, as the network's server gets them. */
        val notices = mutableListOf<String>()
    }
}

/** The tokens issued and not loaded yet, with the unit each was issued for. */
internal object BidTokens {
    private val issued = mutableMapOf<String, String>()

    fun issue(unitId: String): String = UUID.randomUUID().toString().also { issued[it] = unitId }

    /** True once for a token issued for [unitId]. */
    fun redeem(token: String, unitId: String): Boolean = issued[token] == unitId && issued.remove(token) != null
}

class BidManager(private val params: CommonBidRequestParams) {
    private var listener: BidListennning? = null

    fun setBidListener(listener: BidListennning) {
        this.listener = listener
    }

    fun bid() {
        val ids = listOf(params.getmPlacementId(), params.getmUnitId())
        val price = params.getmFloorPrice() ?: OWN_PRICE
        Handler(Looper.getMainLooper()).post {
            if (ids.all { id -> (id.toLongOrNull() ?: 0) > 0 }) {
                listener?.onSuccessed(BidResponsed(price, BidTokens.issue(params.getmUnitId())))
            } else {
                listener?.onFailed("Invalid placement or unit id")
            }
        }
    }

    private companion object {
        /** The price this network bids when the request sets no floor. */
        const val OWN_PRICE = "1.5"
    }
}
