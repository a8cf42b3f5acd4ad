/*
 * Gson type token that fixes BaseEncDataModel as the response type for deserialization.
 */
package com.pelvinex.mobileEnablement.displayCardService.cardDetails

import com.google.gson.reflect.TypeToken
import com.pelvinex.mobileEnablement.dms.model.BaseEncDataModel

internal class EncDataModelTypeToken : TypeToken<BaseEncDataModel>()
