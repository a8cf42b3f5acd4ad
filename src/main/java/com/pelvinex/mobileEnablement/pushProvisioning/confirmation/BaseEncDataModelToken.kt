package com.pelvinex.mobileEnablement.pushProvisioning.confirmation

import com.google.gson.reflect.TypeToken
import com.pelvinex.mobileEnablement.dms.model.BaseEncDataModel

/**
 * Type token used to deserialize network responses into [BaseEncDataModel]
 */
class BaseEncDataModelToken: TypeToken<BaseEncDataModel>()
