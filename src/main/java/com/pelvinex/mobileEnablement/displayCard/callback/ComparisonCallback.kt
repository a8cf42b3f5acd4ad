package com.pelvinex.mobileEnablement.displayCard.callback

/** Told the two values a device check compared (RootCheckCallback: different values mean a rooted device). */
interface ComparisonCallback {
    fun onCompared(i: Int, i2: Int)
}
