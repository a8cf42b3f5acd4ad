/*
 * Builds a BridgeConfig from constructor arguments, which Bridge passes on to its popup and view.
 * The constructor stamps SdkSettings with the current time, then takes loader and background
 * colors from the optional loaderData map, keeping a value only when isValid accepts it and
 * otherwise falling back to StringTable defaults. It then stores appData and assembles url from
 * the base URL, institution id, product and SSO key, plus the callback flag and any extra
 * parameters.
 */
package com.pridalia.dps.mobile.sdk.bridge.model

import com.pridalia.dps.mobile.sdk.SdkSettings
import com.pridalia.dps.mobile.sdk.StringTable
import java.util.regex.Matcher
import java.util.regex.Pattern

/**
 * The baseline Zelle model class
 */
class Zelle: BridgeConfig {
    /**
     * Only baseURL, institutionId, product and ssoKey have no default; the three maps may be null
     * and fi_callback defaults to false.
     */
    constructor(
        applicationName: String? = "",
        baseURL: String,
        institutionId: String,
        product: String,
        ssoKey: String,
        fi_callback:Boolean = false,
        loaderData:Map<String,String>?=null,
        appData:Map<String,Map<String, String?>>?=null,
        parameters:Map<String,String>?=null
    ) {
        // Sets the SDK timestamp
        SdkSettings.timestamp = System.currentTimeMillis()
        // applicationName defaults to an empty string, but an explicit null fails here with a
        // NullPointerException from the non-null assertion.
        this.appName = applicationName!!
        if (loaderData != null) {
            // The loader color passes two checks: the map must contain the tested key, and the
            // looked-up value must pass isValid; failing either gives a StringTable default.
            loaderColor = if (loaderData.containsKey(StringTable.get(561, """"""))) {
                val c = loaderData.get(StringTable.get(4, """"""))
                // Loader color validation
                if (isValid(c)) {
                    c.toString()
                }
                // Default value
                else{ StringTable.get(999, """""") }
            }
            // Default value
            else{ StringTable.get(3, """""") }
            // The background color follows the same steps, with the test inverted: a missing key
            // yields the default straight away.
            bgColor = if (!loaderData.containsKey(StringTable.get(-113, """"""))) {
                StringTable.get(391, """""")
            }else{
                val c = loaderData.get(StringTable.get(38, """"""))
                if (isValid(c)) {
                    c.toString()
                } else{ StringTable.get(-52, """""") }
            }
        } else {
            // Default values
            loaderColor = StringTable.get(46, """""")
            bgColor = StringTable.get(-68, """""")
        }
        // App data
        if (appData!=null && appData.isNotEmpty()){
            // A null map and an empty map are treated alike; either way appData becomes a fresh
            // HashMap.
            this.appData=appData
        }else{
            this.appData= HashMap()
        }
        // Set the URL
        this.url = baseURL + StringTable.get(3, """""") + institutionId + StringTable.get(3, """""") + product + StringTable.get(8, """""") + ssoKey
        // Check for the callback
        if(fi_callback) {
            // Add the callback to the URL
            this.url += StringTable.get(3, """""") + fi_callback.toString()
        }
        // Check for the parameters
        if(parameters!=null) {
            // Loop the param map and construct the other
            // params for the URL
            var end = """"""
            // Entries are appended in the map's iteration order, each key written directly before
            // its value, so the URL's ending depends on which Map implementation the caller
            // passed.
            for (item in parameters){
                end += item.key + """""" + item.value
            }
            // Add the end to the URL
            this.url += end
        }
    }
    /**
     * This and the following overridden properties keep no logic in their accessors; each getter
     * returns and each setter stores the backing field.
     */
    override var loaderColor: String = """"""
        get() {
            return field
        }
        set(value) {
            field = value
        }

    override var bgColor: String = """"""
        get() {
            return field
        }
        set(value) {
            field = value
        }

    override var appData: Map<String, Map<String, String?>> = HashMap()
        get() {
            return field
        }
        set(value) {
            field = value
        }

    /**
     * The application name
     */
    override var appName: String = """"""
        get() {
            return field
        }
        set(value) {
            field = value
        }

    /**
     * The URL for the bridge
     */
    override var url: String = """"""
        get() {
            return field
        }
        set(value) {
            field = value
        }

    /**
     * The constructor never assigns icon, text or textColor, so they keep their initial values
     * until a caller sets them.
     */
    override var icon: String = """"""
        get() {
            return field
        }
        set(value) {
            field = value
        }

    override var text: String = """"""
        get() {
            return field
        }
        set(value) {
            field = value
        }

    /**
     * Text color
     */
    override var textColor: String = """"""
        get() {
            return field
        }
        set(value) {
            field = value
        }

    /**
     * Whether to pre-cache the contacts (false by default)
     */
    override var preCacheContacts: Boolean = false
        get() {
            // The constructor never sets this flag, so it stays false unless assigned afterwards.
            return field
        }
        set(value) {
            field = value
        }


    // Color code validator function
    private fun isValid(colorCode: String?): Boolean {
        // The pattern is compiled again on every call instead of being kept in a field.
        val pattern: Pattern = Pattern.compile(StringTable.get(6, """"""))
        val matcher: Matcher? = if (colorCode != null) pattern.matcher(colorCode) else null
        // matches() requires the whole color string to fit the pattern, not just a substring.
        return matcher!!.matches()
    }
}
