package com.pelvinex.mobileEnablement.mepAnalytics.environment

/** The environments the SDK's services run in; a custom one names its two hosts. */
sealed class Environment

object QAEnvironment : Environment()

object AAcertEnvironment : Environment()

object SandboxEnvironment : Environment()

object ProductionEnvironment : Environment()

class EnvironmentSource(val primary: String, val secondary: String) : Environment() {
    /** The configuration name the resolver builds this environment from: its primary host. */
    fun config(): String = primary
}
