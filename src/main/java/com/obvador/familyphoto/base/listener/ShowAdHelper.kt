/*
 * Groups the ad callback; the outer interface declares no members itself.
 */
package com.obvador.familyphoto.base.listener

interface ShowAdHelper {
    /**
     * Runs once the interstitial is closed, or right away when none is ready.
     */
    interface Callback {
        fun onDone()
    }
}
