package com.pelvinex.mobileEnablement.displayCard.deviceauth

import com.google.gson.reflect.TypeToken
import com.pelvinex.mobileEnablement.dms.model.DeviceAuthenticationDetails

/**
 * Type token used in [DeviceAuthDetailsService] so Gson can deserialize the response
 * via the "type" argument of the data provider.
 */
class DeviceAuthDetailsTypeToken : TypeToken<DeviceAuthenticationDetails>()
