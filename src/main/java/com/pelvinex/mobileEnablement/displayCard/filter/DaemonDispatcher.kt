/*
 * Runs coroutine blocks one at a time, in submission order, on a single daemon thread that never
 * keeps the process alive; close shuts the pool down.
 */
package com.pelvinex.mobileEnablement.displayCard.filter

import java.util.concurrent.Executor
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.atomic.AtomicInteger

import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.ExecutorCoroutineDispatcher

class DaemonDispatcher : ExecutorCoroutineDispatcher() {

    private val threadCounter = AtomicInteger()

    /**
     * If the single worker dies, the pool asks newThread for a replacement, named with the next
     * counter value.
     */
    override val executor: Executor = Executors.newFixedThreadPool(1) {
        newThread(this, it)
    }

    override fun close() {
        (executor as ExecutorService).shutdown()
    }

    override fun dispatch(context: CoroutineContext, block: Runnable) {
        executor.execute(block)
    }

    private fun newThread(d: DaemonDispatcher, r: Runnable): Thread {
        val thread = Thread(r, "" + d.threadCounter.incrementAndGet())
        thread.isDaemon = true
        return thread
    }
}
