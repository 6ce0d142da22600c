/*
 * Translates a Pangle error code into exactly one onAdFailedToLoad call on the given agent,
 * choosing the message and the numeric code passed on.
 */
package com.cleversolutions.adapters.pangle

import com.cleversolutions.ads.mediation.MediationAgent

internal object PangleErrorMapper {

    // Maps Pangle error codes to mediation load failures
    fun handleLoadError(agent: MediationAgent, code: Int, message: String?) {
        // The listed codes keep Pangle's message and pass 6; 20001 and -2 replace the message with
        // fixed text; -11 also passes 1F; any unlisted code is folded into the message and passes
        // 0.
        when (code) {
            -12, -10, -9, -8, -7, -6, -5, -4, -3, -1, 40000, 40001, 40002, 40003, 40004, 40005, 40006, 40007,
            40008, 40009, 40010, 40011, 40012, 40013, 40014, 40015, 40016, 40017, 40018, 40019, 40020, 40021,
            40022, 40023, 40024, 40025, 101, 102, 103, 104, 105, 106, 107,
            50001, 60001, 60002, 40029, 60007
            -> {
                agent.onAdFailedToLoad(message, 6)
            }
            20001 -> {
                agent.onAdFailedToLoad("No Fill", 3)
            }
            -11 -> {
                agent.onAdFailedToLoad(message, 1001, 1F)
            }
            -2 -> {
                agent.onAdFailedToLoad("No connection", 2)
            }
            else -> {
                agent.onAdFailedToLoad("$message Code: $code", 0)
            }
        }
    }
}
