/*
 * Supplies GetNonceResponse's generic Type so postProfile can tell dataProvider how to parse
 * replies.
 */
package com.pelvinex.mobileEnablement.displayCard.decode

import com.google.gson.reflect.TypeToken
import com.pelvinex.mobileEnablement.displayCard.api.GetNonceResponse

class ProfilingServiceTypeToken : TypeToken<GetNonceResponse>()
