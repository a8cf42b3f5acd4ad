package com.pelvinex.mobileEnablement.tlcmService.remote.data

/**
 * The tokens the token-list service answers with.
 */
class ListTokenResponse : ArrayList<ListToken>()
