/*
 * Gson type token for BaseEncDataModel, passed as the session request post's type.
 */
package com.pelvinex.mobileEnablement.pushProvisioning.confirmation

import com.google.gson.reflect.TypeToken
import com.pelvinex.mobileEnablement.dms.model.BaseEncDataModel

class SessionRequestTypeToken : TypeToken<BaseEncDataModel>()
