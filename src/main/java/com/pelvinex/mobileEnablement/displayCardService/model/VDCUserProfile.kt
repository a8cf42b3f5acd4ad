package com.pelvinex.mobileEnablement.displayCardService.model

/** The user profile the card service answers with; nothing in the SDK reads its fields. */
class VDCUserProfile
