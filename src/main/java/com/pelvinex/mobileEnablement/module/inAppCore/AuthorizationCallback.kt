/*
 * Passes the result of the authorization request on to the client listener. On success it stores
 * the response's encNonce through VisaInAppManager.setMerchantName and reports
 * initializationSuccess with a VICInitResponse built from that same value. On failure it wraps the
 * NetworkError as a DeviceAuthorizationFailed error and reports initializationFailure. Both paths
 * hand back the vicInterface given at construction.
 */
package com.pelvinex.mobileEnablement.module.inAppCore

import com.pelvinex.mobileEnablement.displayCard.nonce.EncryptedNonce
import com.pelvinex.mobileEnablement.displayCard.error.ErrorFactory
import com.pelvinex.mobileEnablement.displayCard.request2.Observer
import com.pelvinex.mobileEnablement.displayCard.request2.RequestCallback
import com.pelvinex.mobileEnablement.inAppCore.VICErrorType
import com.pelvinex.mobileEnablement.inAppCore.VICInitResponse
import com.pelvinex.mobileEnablement.inAppCore.VisaInAppCoreInterface
import com.pelvinex.mobileEnablement.inAppCore.VisaInAppCoreListener
import com.pelvinex.mobileFoundation.dataProvider.Logger
import com.pelvinex.mobileFoundation.dataProvider.NetworkError

class AuthorizationCallback internal constructor(
    private val listener: VisaInAppCoreListener,
    private val vicInterface: VisaInAppCoreInterface
) : RequestCallback {

    override fun onSuccess(repository: Observer, response: EncryptedNonce) {
        Logger.log("SUCCESS : authorization API $response")
        // The value is stored before the listener is called, so code run by initializationSuccess
        // can already read it through VisaInAppManager.
        VisaInAppManager.setMerchantName(response.encNonce)
        listener.initializationSuccess(vicInterface, VICInitResponse(response.encNonce))
    }

    override fun onError(repository: Observer, error: NetworkError) {
        Logger.log("*** FAILURE : initializationFailure callback to client $error")
        listener.initializationFailure(
            vicInterface,
            ErrorFactory.createError(VICErrorType.DeviceAuthorizationFailed, error)
        )

    }
}
