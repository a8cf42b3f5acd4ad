/*
 * Delivers a successful token listing by converting the ListTokenResponse inside a
 * NetworkResult.Success through the owner's tokenDetailsResponse and handing it to the listener.
 */
package com.pelvinex.mobileEnablement.pushProvisioning.tokenupdate

import com.pelvinex.mobileEnablement.tlcmFeature.VTLTokenDetailsListener
import com.pelvinex.mobileEnablement.tlcmService.remote.data.ListTokenResponse
import com.pelvinex.mobileFoundation.dataProvider.NetworkResult
import kotlinx.coroutines.CoroutineScope

class ListTokenSuccessCoroutine(private val listener: VTLTokenDetailsListener,
                                private val owner: TokenLifecycleManager,
                                private val result: NetworkResult<ListTokenResponse>) {

    fun execute(scope: CoroutineScope){
        // The cast needs a Success, so a Failure throws ClassCastException and the listener gets
        // no call.
        listener.listTokenDetailsSuccess(
            owner,
            owner.tokenDetailsResponse((result as NetworkResult.Success).result)
        )
    }
}
