/*
 * Shortens throwables whose stack traces loop, keeping at most maxRepeats consecutive copies of
 * any repeating block of frames and dropping the rest.
 */
package com.pelvinex.mobileEnablement.displayCard.trace

import com.pelvinex.mobileEnablement.displayCard.filter.ThrowableFilter

class StackTraceCollapser(private val maxRepeats: Int) : ThrowableFilter {

    /**
     * Mutates the given throwable in place and returns the same instance; the trace is replaced
     * only when collapsing removed frames, and null passes through.
     */
    override fun trim(throwable: Throwable?): Throwable? {
        if (throwable != null) {
            val trace = throwable.stackTrace
            val newTrace = collapseRepeats(trace)
            if (newTrace.size < throwable.stackTrace.size) {
                throwable.stackTrace = newTrace
            }
        }

        return throwable
    }

    private fun collapseRepeats(stackTrace: Array<StackTraceElement>): Array<StackTraceElement> {
        val lastSeen = LinkedHashMap<StackTraceElement, Int>()
        val results = arrayOfNulls<StackTraceElement>(stackTrace.size)
        var repeatCount = 1
        var i = 0
        var j = 0
        while (j < stackTrace.size) {
            val line = stackTrace[j]
            val lastIndex = lastSeen[line]
            // A frame seen before at lastIndex suggests a cycle of length j - lastIndex; it counts
            // only if the next block fits in the trace and fully matches the previous one.
            if (lastIndex != null) {
                var overlap = true
                val traceLength = j - lastIndex
                if (j + traceLength <= stackTrace.size) {
                    for (k in 0..traceLength - 1) {
                        if (stackTrace[lastIndex + k] != stackTrace[j + k]) {
                            overlap = false
                            break
                        }
                    }
                    if (overlap) {
                        // A repeated block is only kept while the repeat limit is not reached
                        if (repeatCount < maxRepeats) {
                            System.arraycopy(stackTrace, j, results, i, traceLength)
                            i += traceLength
                            ++repeatCount
                        }
                        // Example with maxRepeats 2 on A B A B A B: the block at 2 is copied, the
                        // block at 4 is skipped, giving A B A B.
                        lastSeen[line] = j
                        j += traceLength
                        continue
                    }
                }
            }

            results[i] = line
            ++i
            lastSeen[line] = j
            // Any non-repeating frame restarts the count, so only consecutive repeats are limited.
            repeatCount = 1
            ++j
        }

        val resultList = ArrayList<StackTraceElement>()
        for (k in 0..i - 1) {
            val element = results[k]
            if (element != null) {
                resultList.add(element)
            }
        }
        return resultList.toTypedArray()
    }
}
