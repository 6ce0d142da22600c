// Stand-in for the mediation host's public ad types (com.cleversolutions.ads), with only what the adapters use.
package com.cleversolutions.ads

class AdSize(private val width: Int, private val height: Int) {
    fun getWidth(): Int = width
    fun getHeight(): Int = height
}

class AdsSettings {
    var mutedAdSounds = false
}
