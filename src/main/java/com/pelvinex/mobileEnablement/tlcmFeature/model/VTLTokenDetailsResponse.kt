/*
 * A plain ArrayList of VTLTokenDetails that adds no members of its own.
 */
package com.pelvinex.mobileEnablement.tlcmFeature.model

class VTLTokenDetailsResponse : ArrayList<VTLTokenDetails>()
