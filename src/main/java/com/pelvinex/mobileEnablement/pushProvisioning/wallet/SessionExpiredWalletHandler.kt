package com.pelvinex.mobileEnablement.pushProvisioning.wallet

import com.pelvinex.mobileEnablement.pushProvisioning.VPError
import com.pelvinex.mobileEnablement.pushProvisioning.VPErrorType
import com.pelvinex.mobileEnablement.pushProvisioning.VPProvisionStatus
import com.pelvinex.mobileEnablement.pushProvisioning.VPSupportedWalletResponse
import com.pelvinex.mobileEnablement.pushProvisioning.VPTestScenario
import com.pelvinex.mobileEnablement.pushProvisioning.VisaPushProvisioningInterface
import com.pelvinex.mobileEnablement.pushProvisioning.VisaPushProvisioningListener
import com.pelvinex.mobileEnablement.pushProvisioning.log.StringDecoder as Logger

/**
 * <p>
 * Class to go from SupportedWalletSuccess to SessionExpired
 */
class SessionExpiredWalletHandler (delegate:VisaPushProvisioningListener, val status:VPProvisionStatus = VPProvisionStatus.ReadyToProvision ) : ScenarioListener(delegate) {
    val failureTag : String
    init {
        failureTag = "TestScenario: " + VPTestScenario.GetWalletsFailedWithSessionExpired
    }


    /**
     * Intercept a successful status response and alter it to indicate a failure
     *
     * @param thisInterface VisaPushProvisioningInterface under test
     * @param supportedWalletSuccess this set of status that will be altered
     */
    override fun supportedWalletSuccess(thisInterface: VisaPushProvisioningInterface, supportedWalletSuccess: VPSupportedWalletResponse) {
        Logger.printLine(
            failureTag + " getSupportedWallets: replaced success  with error " +
                VPErrorType.SessionExpired.name + " " +
                VPErrorType.SessionExpired.code + " " +
                VPErrorType.SessionExpired.description
        )
        reportSessionExpired(thisInterface)
    }

    /**
     * Intercept a failed status response and alter it to indicate a failure
     *
     * @param thisInterface VisaPushProvisioningInterface under test
     * @param supportedWalletFailure this set of status that will be altered
     */
    override fun supportedWalletFailure(thisInterface: VisaPushProvisioningInterface, supportedWalletFailure: VPError) {
        Logger.printLine(failureTag + "getSupportedWallets: replaced error  " + supportedWalletFailure.code + " " + supportedWalletFailure.description + " with error " + VPErrorType.SessionExpired.name + " " + VPErrorType.SessionExpired.code + " " + VPErrorType.SessionExpired.description)
        reportSessionExpired(thisInterface)
    }


    /////////////////////////////////////////////////////////////////////
    // Helper methods
    /////////////////////////////////////////////////////////////////////

    /**
     * Helper method to create supported Wallets failure response
     */
    fun reportSessionExpired(thisInterface: VisaPushProvisioningInterface) {
        delegate.supportedWalletFailure(thisInterface, VPError(VPErrorType.SessionExpired, VPErrorType.SessionExpired.code, VPErrorType.SessionExpired.description, ""))
    }
}
