package com.pelvinex.mobileEnablement.displayCard.deviceauth

import com.google.gson.reflect.TypeToken
import com.pelvinex.mobileEnablement.dms.model.DeviceEnrollResponse

// Type token for deserializing DeviceEnrollResponse
class DeviceEnrollResponseType : TypeToken<DeviceEnrollResponse>()
