/*
 * A named ArrayList of TokenDetails that adds no members of its own.
 */
package com.pelvinex.mobileEnablement.pushProvisioning.tokens2

class TokenDetailsList : ArrayList<TokenDetails>()
