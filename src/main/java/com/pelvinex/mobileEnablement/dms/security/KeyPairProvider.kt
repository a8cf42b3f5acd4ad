/*
 * Declares generating and loading a key pair. The companion's init block derives state from seed
 * once, when the companion is first initialized.
 */
package com.pelvinex.mobileEnablement.dms.security

import android.view.View
import java.security.KeyPair

interface KeyPairProvider {
    fun generateKeyPair(): KeyPair
    fun loadKeyPair(): KeyPair

    companion object{
        private var seed : Int = 1
        private var state : Int = 0

        private fun initialize() {
        }
        
        init {
            initialize()
            View.MeasureSpec.getMode(0)
            View.resolveSizeAndState(0, 0, 0)
            // With seed at 1, x is 84, so state becomes 84 and, since x is even, the throw is not
            // taken.
            val x = seed + 83
            state = x % 128
            if (x % 2 != 0) {
                throw NullPointerException()
            }
        }
    }
}
