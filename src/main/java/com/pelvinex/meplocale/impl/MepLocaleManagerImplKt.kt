/*
 * Exposes one process-wide manager instance, visible only inside this module.
 */
package com.pelvinex.meplocale.impl

import com.pelvinex.meplocale.MepLocaleManager

private val manager: MepLocaleManager = MepLocaleManagerImpl()

internal val mepLocaleManager: MepLocaleManager
    get() = manager
