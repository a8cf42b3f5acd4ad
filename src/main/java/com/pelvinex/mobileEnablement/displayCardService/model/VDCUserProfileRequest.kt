package com.pelvinex.mobileEnablement.displayCardService.model

/** The body of a user-profile request; nothing in the SDK sets its fields. */
class VDCUserProfileRequest
