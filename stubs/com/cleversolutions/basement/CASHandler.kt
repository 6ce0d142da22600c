// Stand-in for the mediation host's main-thread handler (com.cleversolutions.basement).
package com.cleversolutions.basement

import android.os.Handler
import android.os.Looper

object CASHandler {
    private val main = Handler(Looper.getMainLooper())

    fun post(action: () -> Unit) {
        main.post(action)
    }
}
