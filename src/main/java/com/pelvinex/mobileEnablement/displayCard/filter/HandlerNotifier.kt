/*
 * Logs the thread and target handler, then hands the stored error to that handler; with a null
 * handler it only logs.
 */
package com.pelvinex.mobileEnablement.displayCard.filter

import com.pelvinex.mobileFoundation.dataProvider.Logger

internal class HandlerNotifier(private val threadRef: Thread, private val handler: Thread.UncaughtExceptionHandler?, private val error: Throwable) {

    fun report() {
        Logger.log("UEH exception on $threadRef call origin $handler")
        handler?.uncaughtException(threadRef, error)
    }
}
