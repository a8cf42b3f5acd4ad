/*
 * Supplies the generic BaseEncDataModel type that TokenListService hands to the post call.
 */
package com.pelvinex.mobileEnablement.pushProvisioning.tokens

import com.google.gson.reflect.TypeToken
import com.pelvinex.mobileEnablement.dms.model.BaseEncDataModel

class BaseEncDataModelType : TypeToken<BaseEncDataModel>()
