/*
 * Runs one adapter end to end from system properties. It picks and builds the agent, which for
 * Mintegral happens only after a bid is taken, then wires it to the Activity, the settings and a
 * printing listener. It then requests, drains the looper, shows the ad if it is cached, disposes
 * it and drains again. Each step prints what it saw, so the run reads as a log of events, errors
 * and states. An unknown network, a Tapjoy constructor error or a Mintegral bid that leaves
 * nothing cached ends the run early after a printed line.
 */
package com.cleversolutions.adapters

import android.view.View
import android.view.ViewGroup
import com.cleversolutions.adapters.mintegral.MintegralBiddingUnit
import com.cleversolutions.adapters.pangle.PangleBannerAgent
import com.cleversolutions.adapters.pangle.PangleInterstitialAgent
import com.cleversolutions.adapters.pangle.PangleRewardedAgent
import com.cleversolutions.adapters.tapjoy.TapjoyPlacementAgent
import com.cleversolutions.ads.AdSize
import com.cleversolutions.ads.AdsSettings
import com.cleversolutions.ads.bidding.BiddingError
import com.cleversolutions.ads.bidding.BiddingResponseListener
import com.cleversolutions.ads.mediation.AgentListener
import com.cleversolutions.ads.mediation.MediationAgent
import com.cleversolutions.ads.mediation.MediationBannerAgent
import com.cleversolutions.ads.mediation.MediationInfo
import org.json.JSONObject
import org.junit.Test

/**
 * Does the host's part for one adapter and prints each event and result that comes back. Run as
 * `mvn -q test -Dtest=HostExample -Dnetwork=mintegral|pangle|tapjoy -Dformat=banner|interstitial|rewarded -Did=...`
 * with `-Dplacement=` and `-Dfloor=` for Mintegral, `-Dsize=` for a banner and `-Dmuted=true`.
 */
class HostExample : HostBase() {
    /**
     * Sounds are muted only when -Dmuted is exactly true; any other value, or none, leaves them
     * on.
     */
    private val settings = AdsSettings().apply { mutedAdSounds = arg("muted") == "true" }
    private val format = arg("format", "banner")
    private val id = arg("id")
    /**
     * Banner size index, 0 unless -Dsize is given; text that is not an integer throws here, before
     * run starts.
     */
    private val size = arg("size", "0").toInt()

    private fun arg(name: String, default: String = "") = System.getProperty(name) ?: default

    @Test
    fun run() {
        // Any Pangle format other than banner or interstitial, a typo included, builds a rewarded
        // agent.
        val agent = when (arg("network")) {
            "mintegral" -> bidMintegral() ?: return
            "pangle" -> when (format) {
                "banner" -> PangleBannerAgent(id, null)
                "interstitial" -> PangleInterstitialAgent(id, null)
                else -> PangleRewardedAgent(id, null)
            }
            "tapjoy" -> try {
                TapjoyPlacementAgent(id)
            } catch (e: Exception) {
                // A placement name the constructor refuses ends the run with its message;
                // TapjoyTest expects a blank name to throw.
                return println("Tapjoy placement failed: ${e.message}")
            }
            else -> return println("Unknown network: give -Dnetwork=mintegral, pangle or tapjoy")
        }
        // Wiring has to come before requestAd; unlike HostBase.host this also hands over the
        // settings, so the muted flag reaches the ad.
        agent.activity = activity
        agent.context = activity
        agent.adSettings = settings
        agent.listener = AgentListener { ad, event ->
            println(if (event == "failed") "failed: ${ad.errorMessage} (code ${ad.errorCode}, delay ${ad.errorDelay})"
            else if (event == "show failed") "show failed: ${ad.errorMessage}" else event)
        }
        // Set before the request so the banner loads that size; in PangleTest index 2 gives a 300
        // by 250 dp view.
        if (agent is MediationBannerAgent) agent.loadedSizeIndex = size
        println("version: ${agent.getVersionInfo()}")
        agent.requestAd()
        // Load answers are posted to the main looper, so the state printed next reflects them only
        // after this.
        idle()
        println("creative: ${agent.getCreativeIdentifier()}, cached: ${agent.isAdCached}, ready: ${agent.isAdReady}")
        // An ad that failed or is not cached is never shown, and the run goes straight to
        // disposal.
        if (agent.isAdCached) show(agent)
        agent.disposeAd()
        // Lets removals that disposal posts to the main looper run before the final state is
        // printed.
        idle()
        println("disposed, cached: ${agent.isAdCached}")
    }

    private fun show(agent: MediationAgent) {
        if (agent is MediationBannerAgent) {
            val view = agent.view ?: return println("banner has no view")
            // Places the banner in the content frame with the agent's wrap-content, centered
            // params, as a host would.
            activity.findViewById<ViewGroup>(android.R.id.content)!!.addView(view, agent.createLayoutParams())
            idle()
            val shown = if (view.visibility == View.VISIBLE) "visible" else "not visible"
            println("banner view: $shown, ${view.width}x${view.height} px")
            // Fires the view's click listener, so a banner that reports clicks prints clicked.
            view.performClick()
        } else {
            // Full-screen formats show on the Activity set above; their events print through the
            // listener once idle runs.
            agent.showAd()
        }
        idle()
    }

    /** Bids as the host does, then sends the win notice and takes the unit's agent. */
    private fun bidMintegral(): MediationAgent? {
        // Format codes for the unit: banner 1, interstitial 2, and anything else 4, which
        // MintegralTest builds as a rewarded agent.
        val type = when (format) {
            "banner" -> 1
            "interstitial" -> 2
            else -> 4
        }
        // Size index 2 bids for 300x250; every other index bids for 320x50.
        val adSize = if (size == 2) AdSize(300, 250) else AdSize(320, 50)
        // The placement comes from -Dplacement and the unit id from -Did; an id that is not a
        // number becomes 0.
        val unit = MintegralBiddingUnit(type, MediationInfo(), arg("placement"), id.toIntOrNull() ?: 0, adSize)
        var price = 0.0
        // Keeps the price from the bid response so the win notice reports that same price.
        unit.listener = listener("bid") { price = it.getDouble("price") }
        // Five-second time limit; the default floor text 0.0 is sent as no floor, while 0 is a
        // real floor of zero, as MintegralTest checks.
        unit.bid(activity, 5, settings, arg("floor", "0.0"))
        idle()
        // A refused bid has already printed its failure through the listener, so the run just
        // stops.
        if (!unit.isAdCached()) return null
        unit.sendWinNotice(price, listener("win notice") {})
        return unit.initAgent()
    }

    /**
     * Prints every response and failure under name; accepted runs only for a successful response.
     */
    private fun listener(name: String, accepted: (JSONObject) -> Unit) = object : BiddingResponseListener {
        override fun onBidResponse(response: JSONObject) {
            println("$name: $response")
            accepted(response)
        }

        override fun onBidRequestFailed(error: BiddingError) = println("$name failed: ${error.message} (code ${error.code})")
    }
}
