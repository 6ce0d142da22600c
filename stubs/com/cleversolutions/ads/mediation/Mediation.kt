// Stand-in for the mediation host's agent bases (com.cleversolutions.ads.mediation): they keep the agent's state
// and pass each event to the one listener that the host sets.
package com.cleversolutions.ads.mediation

import android.app.Activity
import android.content.Context
import android.net.ConnectivityManager
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.cleversolutions.ads.AdsSettings
import com.cleversolutions.basement.CASHandler

/** What the host knows of a network's placement; built by the host and handed to a bidding unit. */
class MediationInfo

fun interface AgentListener {
    /** [event] is one of loaded, failed, shown, clicked, completed, closed, show failed. */
    fun onAgentEvent(agent: MediationAgent, event: String)
}

abstract class MediationAgent {
    lateinit var context: Context
    var adSettings = AdsSettings()
    var activity: Activity? = null
    var listener: AgentListener? = null

    /** loaded, failed, disposed or empty before any of them. */
    var status = ""
        private set
    var errorMessage: String? = null
        private set
    var errorCode = 0
        private set
    var errorDelay = -1F
        private set

    open val isAdCached: Boolean
        get() = status == "loaded"

    open val isAdReady: Boolean
        get() = isAdCached && (isShowWithoutNetwork || isConnected())

    open val isShowWithoutNetwork: Boolean
        get() = true

    @Suppress("DEPRECATION")
    private fun isConnected(): Boolean =
        context.getSystemService(ConnectivityManager::class.java)?.activeNetworkInfo?.isConnected == true

    fun findActivity(): Activity = activity ?: throw IllegalStateException("No Activity to show the ad")

    abstract fun requestAd()

    open fun showAd() {}

    open fun disposeAd() {
        status = "disposed"
    }

    open fun getVersionInfo(): String = ""

    open fun getCreativeIdentifier(): String? = null

    fun requestMainThread() {
        CASHandler.post { onRequestMainThread() }
    }

    open fun onRequestMainThread() {}

    fun destroyMainThread(target: Any?) {
        if (target != null) CASHandler.post { onDestroyMainThread(target) }
    }

    open fun onDestroyMainThread(target: Any) {
        if (target is View) (target.parent as? ViewGroup)?.removeView(target)
    }

    private fun event(name: String) {
        listener?.onAgentEvent(this, name)
    }

    fun onAdLoaded() {
        status = "loaded"
        event("loaded")
    }

    fun onAdFailedToLoad(message: String?, delay: Float) = onAdFailedToLoad(message, 0, delay)

    fun onAdFailedToLoad(message: String?, error: Int = 0, delay: Float = -1F) {
        status = "failed"
        errorMessage = message
        errorCode = error
        errorDelay = delay
        event("failed")
    }

    fun onAdShown() = event("shown")

    fun onAdClicked() = event("clicked")

    fun onAdCompleted() = event("completed")

    fun onAdClosed() = event("closed")

    fun showFailed(message: String) {
        errorMessage = message
        event("show failed")
    }
}

abstract class MediationBannerAgent : MediationAgent() {
    abstract val view: View?
    var refreshTimerPause = false
    var loadedSizeIndex = 0

    fun createLayoutParams(): ViewGroup.LayoutParams = FrameLayout.LayoutParams(
        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER
    )
}
