/*
 * Checks the Pangle agents against SDK classes that answer loads and shows on the main looper. It
 * covers banner size and clicks, the error codes and retry delays the agents report, the order of
 * full-screen events and reward handling. Some callbacks are called on the agents directly to
 * reach branches the SDK classes never take.
 */
package com.cleversolutions.adapters

import android.view.View
import com.cleversolutions.adapters.pangle.PangleBannerAgent
import com.cleversolutions.adapters.pangle.PangleErrorMapper
import com.cleversolutions.adapters.pangle.PangleInterstitialAgent
import com.cleversolutions.adapters.pangle.PangleRewardedAgent
import com.cleversolutions.ads.mediation.MediationAgent
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class PangleTest : HostBase() {
    /**
     * Joins the last failure as message, code and delay, so one string checks all three.
     */
    private fun failure(agent: MediationAgent) = "${agent.errorMessage} ${agent.errorCode} ${agent.errorDelay}"

    @Test
    fun bannerLoadsItsSizeAndClicks() {
        val agent = host(PangleBannerAgent("980", null))
        // Index 2 asks for 300 by 250 dp; the view's minimum size is set in pixels, so dividing by
        // density gives dp back.
        agent.loadedSizeIndex = 2
        agent.requestAd()
        idle()
        val view = agent.view!!
        view.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED)
        val density = activity.resources.displayMetrics.density
        assertEquals(listOf(300F, 250F), listOf(view.measuredWidth / density, view.measuredHeight / density))
        view.performClick()
        assertEquals(listOf("loaded", "clicked"), events)
    }

    @Test
    fun bannerErrorsAndEmptyAnswer() {
        val agent = host(PangleBannerAgent("980", null))
        // -16 reports a 5 second retry delay while -1 has none (-1.0); both keep code 0 and put
        // the code in the message, and an empty ad list is No Fill with code 3.
        agent.onError(-16, "Busy")
        assertEquals("Busy Code: -16 0 5.0", failure(agent))
        agent.onError(-1, "Bad")
        assertEquals("Bad Code: -1 0 -1.0", failure(agent))
        agent.onNativeExpressAdLoad(emptyList())
        assertEquals("No Fill 3 -1.0", failure(agent))
    }

    @Test
    fun errorMapperBranches() {
        val agent = host(PangleRewardedAgent("982", null))
        // Through handleLoadError, 40006 maps to code 6, 20001 to No Fill 3, -11 to code 1001 with
        // a 1 second delay and -2 to No connection 2. Any other code keeps the message with the
        // code appended, and code 0.
        val cases = mapOf(
            40006 to "Listed 6 -1.0",
            20001 to "No Fill 3 -1.0",
            -11 to "Listed 1001 1.0",
            -2 to "No connection 2 -1.0",
            123 to "Listed Code: 123 0 -1.0"
        )
        for ((code, expected) in cases) {
            PangleErrorMapper.handleLoadError(agent, code, "Listed")
            assertEquals(expected, failure(agent))
        }
    }

    @Test
    fun interstitialLoadsShowsClicksAndCloses() {
        val agent = host(PangleInterstitialAgent("981", null))
        agent.requestAd()
        idle()
        assertTrue(agent.isAdCached)
        agent.showAd()
        idle()
        // The show runs through to close at once, so a later bar click still counts; no completed
        // event is expected for an interstitial.
        agent.onAdVideoBarClick()
        assertEquals(listOf("loaded", "shown", "closed", "clicked"), events)
        agent.disposeAd()
        assertFalse(agent.isAdCached)
    }

    @Test
    fun rewardedCompletesOnVerifiedReward() {
        val agent = host(PangleRewardedAgent("982", null))
        agent.requestAd()
        idle()
        agent.showAd()
        idle()
        // A reward that is not verified adds no event, since completed came once from the show; a
        // later video error is a show failure with its own message.
        agent.onRewardVerify(false, 1, null, 0, null)
        agent.onVideoError()
        assertEquals(listOf("loaded", "shown", "completed", "closed", "show failed"), events)
        assertEquals("Video error", agent.errorMessage)
    }
}
