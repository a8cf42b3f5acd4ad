/*
 * Implements SdkListener with a crash handler that does nothing, for jobs whose crashes need no
 * report.
 */
package com.pelvinex.mobileEnablement.featureModuleCore.pushProvisioning.interfaces

import com.pelvinex.mobileEnablement.pushProvisioning.callbacks2.SdkListener

internal class SdkCrashNoOpListener: SdkListener {

    override fun onSdkCrashed() = run {  }
}
