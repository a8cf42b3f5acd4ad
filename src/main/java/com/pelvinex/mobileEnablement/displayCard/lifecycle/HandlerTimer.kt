package com.pelvinex.mobileEnablement.displayCard.lifecycle

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

/**
 * Runs [task] every [intervalMillis] once shown, until the task reports that it had nothing to do;
 * then [onStop] runs. Hiding or resetting it cancels the runs.
 */
class HandlerTimer(
    private val intervalMillis: Long,
    private val task: suspend () -> Boolean,
    private val onStop: () -> Unit,
) : CardLifecycleListener {
    private var job: Job? = null

    override fun onShow() {
        if (job?.isActive == true) return
        job = CoroutineScope(Dispatchers.IO).launch {
            while (isActive) {
                delay(intervalMillis)
                if (!task()) break
            }
            onStop()
        }
    }

    override fun onHide() {
        job?.cancel()
        job = null
    }

    override fun onReset() = onHide()
}
