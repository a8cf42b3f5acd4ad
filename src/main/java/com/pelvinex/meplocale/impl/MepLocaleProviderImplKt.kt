/*
 * A single module-wide provider that reads from the shared manager.
 */
package com.pelvinex.meplocale.impl

import com.pelvinex.meplocale.MepLocaleProvider

internal val mepLocaleProvider: MepLocaleProvider = MepLocaleProviderImpl()
