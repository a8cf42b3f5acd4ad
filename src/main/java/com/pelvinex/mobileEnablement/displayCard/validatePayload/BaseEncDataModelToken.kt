/*
 * Anonymous TypeToken subclass that keeps BaseEncDataModel as the runtime response type.
 */
package com.pelvinex.mobileEnablement.displayCard.validatePayload

import com.google.gson.reflect.TypeToken
import com.pelvinex.mobileEnablement.dms.model.BaseEncDataModel

class BaseEncDataModelToken : TypeToken<BaseEncDataModel>()
