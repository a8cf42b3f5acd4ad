/*
 * Writes each message to standard output, followed by a line break.
 */
package com.pelvinex.mobileEnablement.testScenarios.util

object ConsolePrinter {
    fun printLine(message: String) {
        println(message)
    }
}
