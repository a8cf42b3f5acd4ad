/*
 * Implements ProvisioningCallback on top of VisaTLCMInterface: confirmProvisioning asks it to list
 * token details, and confirmProvisioningResult asks it to update a token status. Each call hands
 * the interface a nested listener that wraps the caller's callback. The interface reports success
 * or failure to that listener, which converts results into tokens2 types and maps errors through
 * ErrorMapper. The interface is created on first use and reused by later calls on the same
 * instance.
 */
package com.pelvinex.mobileEnablement.pushProvisioning.tlcm

import com.pelvinex.mobileEnablement.pushProvisioning.mapping.ErrorMapper
import com.pelvinex.mobileEnablement.pushProvisioning.callbacks.ConfirmCallback
import com.pelvinex.mobileEnablement.pushProvisioning.callbacks.ConfirmListener
import com.pelvinex.mobileEnablement.pushProvisioning.callbacks.ProvisioningCallback
import com.pelvinex.mobileEnablement.pushProvisioning.tokens2.TokenDetails
import com.pelvinex.mobileEnablement.pushProvisioning.tokens2.TokenDetailsList
import com.pelvinex.mobileEnablement.pushProvisioning.tokens2.TokenDetailsRequest
import com.pelvinex.mobileEnablement.pushProvisioning.tokens2.UpdateTokenStatusRequest
import com.pelvinex.mobileEnablement.tlcmFeature.VTLTokenDetailsListener
import com.pelvinex.mobileEnablement.tlcmFeature.VTLUpdateTokenStatusListener
import com.pelvinex.mobileEnablement.tlcmFeature.VisaTLCMInterface
import com.pelvinex.mobileEnablement.tlcmFeature.VisaTLCMInterfaceFactory
import com.pelvinex.mobileEnablement.tlcmFeature.model.VTLError
import com.pelvinex.mobileEnablement.tlcmFeature.model.VTLListTokenDetailsRequest
import com.pelvinex.mobileEnablement.tlcmFeature.model.VTLTokenDetailsResponse
import com.pelvinex.mobileEnablement.tlcmFeature.model.VTLTokenMetaData
import com.pelvinex.mobileEnablement.tlcmFeature.model.VTLUpdateTokenStatusRequest

class TlcmProvisioningFeature(): ProvisioningCallback {

    override fun getIdentifier() = "TLCMPlugFeatureMepProvisioning"

    /**
     * lazy uses synchronized initialization by default, so createTLCMInterface runs at most once
     * per instance even if the first calls race. If it throws, the value stays uninitialized and
     * the next access tries again.
     */
    private val tlcmInterfaceLazy = lazy { VisaTLCMInterfaceFactory.createTLCMInterface() }
    private val tlcmInterface: VisaTLCMInterface
        get() = tlcmInterfaceLazy.value

    override fun confirmProvisioning(request: TokenDetailsRequest, callback: ConfirmCallback) {
        // Only the encrypted payload and two metadata fields are forwarded. When tokenMetaData is
        // null, a VTLTokenMetaData is still built with both fields null. The outcome reaches the
        // caller through TokenDetailsListener, not a return value.
        tlcmInterface.listTokenDetails(
            VTLListTokenDetailsRequest(
                request.encPayload,
                VTLTokenMetaData(
                    request.tokenMetaData?.clientWalletAccountId,
                    request.tokenMetaData?.tokenLast4
                )
            ),
            TokenDetailsListener(callback)
        )
    }


    override fun confirmProvisioningResult(request: UpdateTokenStatusRequest, listener: ConfirmListener) {
        // The five request fields are passed through unchanged, in the order the VTL request
        // constructor takes them. The outcome reaches the caller only through TokenStatusListener.
        tlcmInterface.updateTokenStatus(
            VTLUpdateTokenStatusRequest(
                request.tokenRequestorId,
                request.tokenReferenceId,
                request.operationType,
                request.operationReason,
                request.encPayload
            ),
            TokenStatusListener(listener)
        )
    }

    /**
     * Adapts the TLCM list callbacks to ConfirmCallback; the tlcmInterface argument of both
     * callbacks is ignored.
     */
    class TokenDetailsListener(private val callback: ConfirmCallback): VTLTokenDetailsListener {
        override fun listTokenDetailsSuccess(tlcmInterface: VisaTLCMInterface, response: VTLTokenDetailsResponse) {
            callback.getTokenDetailsSuccess(convertResponse(response))
        }

        override fun listTokenDetailsFailure(tlcmInterface: VisaTLCMInterface, error: VTLError) {
            callback.getTokenDetailsFailure(
                ErrorMapper.map(error)
            )
        }

        /**
         * Builds one TokenDetails per response entry, in iteration order. An empty response gives
         * an empty list, which is still reported as success. The constructor order differs from
         * the read order: requestor id, requestor name, reference id, type, then status.
         */
        private fun convertResponse(response: VTLTokenDetailsResponse): TokenDetailsList {
            val outList = TokenDetailsList()
            for (token in response) {
                val tokenReferenceID = token.tokenReferenceId
                val tokenRequestorID = token.tokenRequestorId
                val tokenRequestorName = token.tokenRequestorName
                val TokenStatus = token.tokenStatus
                val tokenType = token.tokenType
                outList.add( TokenDetails(tokenRequestorID, tokenRequestorName, tokenReferenceID, tokenType, TokenStatus) )
            }
            return outList
        }

    }

    /**
     * Success forwards no data; failure carries the PlugError produced by ErrorMapper.
     */
    class TokenStatusListener(private val callback: ConfirmListener): VTLUpdateTokenStatusListener {
        override fun updateTokenStatusSuccess(tlcmInterface: VisaTLCMInterface) {
            callback.updateTokenStatusSuccess()
        }

        override fun updateTokenStatusFailure(tlcmInterface: VisaTLCMInterface, error: VTLError) {
            callback.updateTokenStatusFailure(
                ErrorMapper.map(error)
            )
        }
    }
}
