/*
 * Intercepts both initialization callbacks, writes a line tagged with the EmptyAppId scenario
 * showing what is being replaced, and then reports a built failure to the wrapped delegate in
 * place of the real outcome. Card provisioning and supported-wallet callbacks are not overridden,
 * so ScenarioListener passes them to the delegate unchanged.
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
 * Test scenario that turns every initialization result into an EmptyAppId failure.
 */
internal class EmptyAppIdListener(
    listener: VisaPushProvisioningListener
) : ScenarioListener(listener) {

    /**
     * The real response is dropped, so the delegate never gets initializationSuccess from this
     * listener.
     */
    override fun initializationSuccess(
        provisioning: VisaPushProvisioningInterface,
        response: VPInitResponse
    ) {
        StringDecoder.printLine(
            "$scenarioTag" +
            "initialization: " +
            "replaced success Google Pay/Samsung Pay  with error Google Pay/Samsung Pay ${VPErrorType.EmptyAppId.code} ${VPErrorType.EmptyAppId.description}"
        )
        failWithEmptyAppId(provisioning)
    }

    /**
     * The incoming error's code and description reach only the log line; the delegate gets the
     * EmptyAppId error instead.
     */
    override fun initializationFailure(
        provisioning: VisaPushProvisioningInterface,
        error: VPError
    ) {
        StringDecoder.printLine(
            "$scenarioTag" +
            "initialization: " +
            "replaced error Google Pay/Samsung Pay ${error.code} ${error.description} with error Google Pay/Samsung Pay ${VPErrorType.EmptyAppId.code} ${VPErrorType.EmptyAppId.description}"
        )
        failWithEmptyAppId(provisioning)
    }

    /**
     * Takes both the code and the description from VPErrorType.EmptyAppId, so the failure the
     * delegate receives matches the values printed in the log line.
     */
    private fun failWithEmptyAppId(provisioning: VisaPushProvisioningInterface) {
        delegate.initializationFailure(
            provisioning, VPError(
                VPErrorType.EmptyAppId,
                VPErrorType.EmptyAppId.code,
                VPErrorType.EmptyAppId.description,
                ""
            )
        )
    }

    companion object {
        private val scenarioTag = "TestScenario: ${VPTestScenario.EmptyAppId.name}"
    }
}
