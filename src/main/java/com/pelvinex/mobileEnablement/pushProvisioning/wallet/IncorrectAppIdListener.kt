/*
 * Intercepts both initialization callbacks, writes a line tagged with the IncorrectAppId scenario
 * showing what is being replaced, and reports a DeviceAuthenticationFailed error to the wrapped
 * delegate in place of the real outcome. The scenario name and the error type differ: the log tag
 * names IncorrectAppId, while the code and description come from DeviceAuthenticationFailed. All
 * other callbacks fall through to ScenarioListener's forwarding.
 */
package com.pelvinex.mobileEnablement.pushProvisioning.wallet

import com.pelvinex.mobileEnablement.pushProvisioning.VPError
import com.pelvinex.mobileEnablement.pushProvisioning.VPErrorType
import com.pelvinex.mobileEnablement.pushProvisioning.VPInitResponse
import com.pelvinex.mobileEnablement.pushProvisioning.VPTestScenario
import com.pelvinex.mobileEnablement.pushProvisioning.VisaPushProvisioningInterface
import com.pelvinex.mobileEnablement.pushProvisioning.VisaPushProvisioningListener
import com.pelvinex.mobileEnablement.pushProvisioning.log.StringDecoder

/**
 * Test scenario that turns every initialization result into a DeviceAuthenticationFailed failure.
 */
internal class IncorrectAppIdListener(
    listener: VisaPushProvisioningListener
) : ScenarioListener(listener) {

    /**
     * Whatever the response holds, the delegate receives initializationFailure and never
     * initializationSuccess.
     */
    override fun initializationSuccess(
        provisioning: VisaPushProvisioningInterface,
        response: VPInitResponse
    ) {
        StringDecoder.printLine(
            "$scenarioTag" + "initialization: " +
                    "replaced success Google Pay/Samsung Pay  with error Google Pay/Samsung Pay ${VPErrorType.DeviceAuthenticationFailed.code} ${VPErrorType.DeviceAuthenticationFailed.description}"
        )
        failWithIncorrectAppId(provisioning)
    }

    /**
     * The original error is logged and then discarded.
     */
    override fun initializationFailure(
        provisioning: VisaPushProvisioningInterface,
        error: VPError
    ) {
        StringDecoder.printLine(
            "$scenarioTag" + "initialization: " +
                    "replaced error Google Pay/Samsung Pay ${error.code} ${error.description} with error Google Pay/Samsung Pay ${VPErrorType.DeviceAuthenticationFailed.code} ${VPErrorType.DeviceAuthenticationFailed.description}"
        )
        failWithIncorrectAppId(provisioning)
    }

    /**
     * Sends exactly one failure for each intercepted callback, with the code and description both
     * taken from the DeviceAuthenticationFailed type.
     */
    private fun failWithIncorrectAppId(provisioning: VisaPushProvisioningInterface) {
        delegate.initializationFailure(
            provisioning, VPError(
                VPErrorType.DeviceAuthenticationFailed,
                VPErrorType.DeviceAuthenticationFailed.code,
                VPErrorType.DeviceAuthenticationFailed.description,
                ""
            )
        )
    }

    /**
     * The tag is computed once from the enum constant's name and shared by both log lines.
     */
    companion object {
        private val scenarioTag = "TestScenario: ${VPTestScenario.IncorrectAppId.name}"
    }
}
