/*
 * Gives each test a Robolectric Activity that has been through setup, a call that drains the main
 * looper, and host, which wires an agent's context, activity and listener so every event name the
 * agent raises lands in the shared events list in arrival order.
 */
package com.cleversolutions.adapters

import android.app.Activity
import android.os.Looper
import com.cleversolutions.ads.mediation.AgentListener
import com.cleversolutions.ads.mediation.MediationAgent
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Joins agents to an Activity as the host does and records the events that reach the host. */
@RunWith(RobolectricTestRunner::class)
abstract class HostBase {
    protected val activity: Activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    protected val events = mutableListOf<String>()

    /**
     * Answers the SDK classes post to the main looper wait there until this runs them.
     */
    protected fun idle() = shadowOf(Looper.getMainLooper()).idle()

    protected fun <T : MediationAgent> host(agent: T): T = agent.apply {
        context = this@HostBase.activity
        activity = this@HostBase.activity
        listener = AgentListener { _, event -> events += event }
    }
}
