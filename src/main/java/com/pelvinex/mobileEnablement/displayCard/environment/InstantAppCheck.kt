package com.pelvinex.mobileEnablement.displayCard.environment

import android.content.Context

/** Tells whether the host runs as an instant app, where no secure storage is kept. */
internal object InstantAppCheck {
    fun isInstantApp(context: Context): Boolean = context.packageManager.isInstantApp
}
