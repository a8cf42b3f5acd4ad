package com.pelvinex.meplocale

import android.content.Context
import android.content.res.Configuration
import androidx.appcompat.app.AppCompatActivity
import com.pelvinex.meplocale.impl.mepLocaleManager
import com.pelvinex.meplocale.impl.mepLocaleProvider
import com.pelvinex.meplocale.util.LocaleUtils

/** To be used as SuperClass for Activities to support different locales.
 */
abstract class MepLocaleActivity:AppCompatActivity(){
    override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(attachLocaleContext(newBase))
    }

    private fun attachLocaleContext(newBase: Context): Context {
        val config = newBase.resources.configuration

        //  Set layout direction from the locale, needed for right-to-left languages.
        config.setLayoutDirection(mepLocaleProvider.locale)
        config.setLocale(mepLocaleProvider.locale)


        return newBase.createConfigurationContext(config)
    }

    //  Invoked when the configuration (e.g. the system language) changes while the app is running
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        val locale = newConfig.getLocales()[0]
        if(locale != null) {
            mepLocaleManager.locale =
                LocaleUtils.getFinalLocale(mepLocaleProvider.supportedLocalesForSdk, LocaleUtils.createLocaleString(locale))
            attachLocaleContext(this)
        }

    }
}
