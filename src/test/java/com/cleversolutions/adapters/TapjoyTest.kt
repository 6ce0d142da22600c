/*
 * Checks TapjoyPlacementAgent through a full request, show and click. It calls its request
 * callbacks with nulls to see the errors they set, and expects a blank placement name to be
 * refused at construction.
 */
package com.cleversolutions.adapters

import com.cleversolutions.adapters.tapjoy.TapjoyPlacementAgent
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test

class TapjoyTest : HostBase() {
    @Test
    fun placementRequestsShowsAndCompletes() {
        val agent = host(TapjoyPlacementAgent("video_zone"))
        agent.requestAd()
        idle()
        assertTrue(agent.isAdCached)
        agent.showAd()
        idle()
        agent.onClick(null)
        assertEquals(listOf("loaded", "shown", "completed", "closed", "clicked"), events)
    }

    @Test
    fun noContentFailureAndMissingPlacement() {
        val agent = host(TapjoyPlacementAgent("video_zone"))
        // A success with no placement is No fill, and a failure with no error falls back to
        // Unknown Error.
        agent.onRequestSuccess(null)
        assertEquals("No fill", agent.errorMessage)
        agent.onRequestFailure(null, null)
        assertEquals("Unknown Error", agent.errorMessage)
        assertThrows(Exception::class.java) { TapjoyPlacementAgent(" ") }
    }
}
