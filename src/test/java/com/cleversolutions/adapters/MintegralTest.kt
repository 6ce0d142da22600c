/*
 * Drives MintegralBiddingUnit through bids that BidManager answers on the main looper. It then
 * checks the prices, errors and win or loss notices that come back, and the agents initAgent
 * builds for the banner, interstitial and rewarded types. Each bid feeds bidListener, whose
 * results list holds one line per response or failure in order, while agent events collect through
 * HostBase. BidResponsed.notices holds what the unit tells the network.
 */
package com.cleversolutions.adapters

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import com.cleversolutions.adapters.mintegral.MintegralBannerAgent
import com.cleversolutions.adapters.mintegral.MintegralBiddingUnit
import com.cleversolutions.adapters.mintegral.MintegralRewardVideoAgent
import com.cleversolutions.ads.AdSize
import com.cleversolutions.ads.AdsSettings
import com.cleversolutions.ads.bidding.BiddingError
import com.cleversolutions.ads.bidding.BiddingResponseListener
import com.cleversolutions.ads.bidding.BiddingUnit
import com.cleversolutions.ads.mediation.MediationInfo
import com.mbridge.msdk.mbbid.out.BidResponsed
import com.mbridge.msdk.out.BidVideoHandler
import com.mbridge.msdk.out.RewardInfo
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import java.time.Duration

class MintegralTest : HostBase() {
    private val settings = AdsSettings()
    /**
     * Each response becomes "price X" when it carries a price and "ok" otherwise, as a win notice
     * answer does; each failure becomes "code message".
     */
    private val results = mutableListOf<String>()
    private val bidListener = object : BiddingResponseListener {
        override fun onBidResponse(response: JSONObject) {
            results += if (response.has("price")) "price ${response.getDouble("price")}" else "ok"
        }

        override fun onBidRequestFailed(error: BiddingError) {
            results += "${error.code} ${error.message}"
        }
    }

    /**
     * Placement 123 and unit 456 are both positive numbers, which BidManager needs before it bids;
     * banners default to 320x50.
     */
    private fun unit(type: Int, size: AdSize? = AdSize(320, 50)) =
        MintegralBiddingUnit(type, MediationInfo(), "123", 456, size).apply { listener = bidListener }

    private fun bid(type: Int, floor: String = "0.0") = unit(type).apply {
        bid(activity, 5, settings, floor)
        idle()
    }

    /**
     * Hands a response straight to the unit's own onSuccessed, skipping BidManager, so malformed
     * bids can be fed in.
     */
    private fun accept(unit: MintegralBiddingUnit, response: BidResponsed?) {
        unit.onSuccessed(response)
        idle()
    }

    @Test
    fun bidKeepsPriceAndMarkup() {
        // A floor of 2.5 makes BidManager bid exactly 2.5, so the price shows that the floor went
        // through.
        val unit = bid(1, "2.5")
        assertEquals(listOf("price 2.5"), results)
        assertTrue(unit.isAdCached())
        assertTrue(unit.adMarkup!!.isNotEmpty())
    }

    @Test
    fun floorZeroTextIsSentAsNoFloor() {
        bid(2, "0.0")
        bid(2, "0")
        assertTrue(results[0] != "price 0.0")
        assertEquals("price 0.0", results[1])
    }

    @Test
    fun emptyOrInvalidBidsFail() {
        val unit = unit(2)
        // Null gives 204, and an empty price or a null token gives 406; each of the last two bids
        // also gets a loss notice.
        accept(unit, null)
        accept(unit, BidResponsed("", "token", "b1"))
        accept(unit, BidResponsed("1.0", null, "b2"))
        assertEquals(
            listOf("204 Loaded empty bid", "406 Price is empty or not Double: ", "406 AdMarkup is empty with price: 1.0"),
            results
        )
        // notices is a companion list that keeps growing across calls, so only its tail is
        // checked.
        assertEquals(listOf("loss b1 price not highest", "loss b2 price not highest"), BidResponsed.notices.takeLast(2))
        assertFalse(unit.isAdCached())
    }

    @Test
    fun bannerNeedsSizeAndTypeMustBeSupported() {
        // A banner unit without a size throws at construction; type 3 bids but initAgent refuses
        // it.
        assertThrows(Error::class.java) { unit(1, null) }
        val error = assertThrows(Error::class.java) { bid(3).initAgent() }
        assertEquals("Not supported type 3", error.message)
    }

    @Test
    fun oneWinNoticePerBid() {
        val unit = bid(2)
        // The first notice answers ok, and the second fails as BiddingError code 0, Bid is null;
        // drop(1) skips the bid's own price line.
        unit.sendWinNotice(1.5, bidListener)
        unit.sendWinNotice(1.5, bidListener)
        assertEquals(listOf("ok", "0 Bid is null"), results.drop(1))
        assertEquals(1, BidResponsed.notices.count { it.startsWith("win") })
    }

    @Test
    fun lossNoticeWaitsForExpiry() {
        val unit = bid(2)
        val sent = BidResponsed.notices.size
        // Before expiry a loss notice sends nothing and leaves the bid cached.
        unit.sendLossNotice(2, 2.0)
        assertEquals(sent, BidResponsed.notices.size)
        assertTrue(unit.isAdCached())
        // Moves the looper clock, and elapsedRealtime with it, by BID_LIFETIME_MILLIS, 5 × 60,000
        // = 300,000 ms, so the bid is now expired.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(BiddingUnit.BID_LIFETIME_MILLIS))
        unit.sendLossNotice(2, 2.0)
        // The expired bid goes out as a timeout loss and its markup is dropped.
        assertTrue(BidResponsed.notices.last().endsWith(" timeout"))
        assertNull(unit.adMarkup)
    }

    @Test
    fun bannerLoadsShowsClicksAndDisposes() {
        val agent = host(bid(1).initAgent() as MintegralBannerAgent)
        agent.requestAd()
        idle()
        val view = agent.view!!
        activity.findViewById<ViewGroup>(android.R.id.content)!!.addView(view, agent.createLayoutParams())
        assertEquals(View.VISIBLE, view.visibility)
        view.performClick()
        agent.showFullScreen(null)
        // Full screen over the banner pauses its refresh timer, and closing it resumes the timer.
        assertTrue(agent.refreshTimerPause)
        agent.closeFullScreen(null)
        assertFalse(agent.refreshTimerPause)
        agent.disposeAd()
        idle()
        // Only loaded and clicked are expected, so placing the view raises no shown event; after
        // disposal and idle the view is detached and the agent no longer holds it.
        assertEquals(listOf("loaded", "clicked"), events)
        assertNull(view.parent)
        assertNull(agent.view)
    }

    @Test
    fun bannerLoadFailureReleasesTheView() {
        val unit = bid(1)
        // BidTokens redeems a token only once, so of two agents from one unit the first loads and
        // the second fails, keeping no view or creative id.
        host(unit.initAgent()).requestAd()
        val second = host(unit.initAgent() as MintegralBannerAgent)
        second.requestAd()
        idle()
        assertEquals(listOf("loaded", "failed"), events)
        assertNull(second.view)
        assertNull(second.getCreativeIdentifier())
    }

    @Test
    fun interstitialShowsMutedAndCloses() {
        settings.mutedAdSounds = true
        val agent = host(bid(2).initAgent())
        // host leaves adSettings at its default, so the muted settings are put on the agent before
        // the request.
        agent.adSettings = settings
        agent.requestAd()
        idle()
        // True when cached and the agent either shows without a network or the device is
        // connected.
        assertTrue(agent.isAdReady)
        agent.showAd()
        idle()
        assertEquals(listOf("loaded", "shown", "closed"), events)
        // The handler records whether it was shown muted.
        assertTrue(BidVideoHandler.lastShownMuted)
        agent.disposeAd()
        assertFalse(agent.isAdCached)
    }

    @Test
    fun rewardedCompletesOnlyAFullView() {
        val agent = host(bid(4).initAgent() as MintegralRewardVideoAgent)
        agent.requestAd()
        idle()
        agent.showAd()
        idle()
        // A close whose RewardInfo is built with false adds a second closed but no completed, so
        // completed appears once, from the show.
        agent.onAdClose(null, RewardInfo(false))
        assertEquals(listOf("loaded", "shown", "completed", "closed", "closed"), events)
    }
}
