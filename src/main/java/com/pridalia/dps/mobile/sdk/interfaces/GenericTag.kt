/*
 * Callback contract taking a client request id and a session string.
 */
package com.pridalia.dps.mobile.sdk.interfaces

interface GenericTag {
    fun getValue(clientReqId:String)
    fun sessionTag(session: String)
}
