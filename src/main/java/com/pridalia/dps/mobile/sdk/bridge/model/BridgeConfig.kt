/*
 * Declares the bridge settings: app name, target URL, icon, text and colors, contact pre-caching
 * and a nested string map.
 */
package com.pridalia.dps.mobile.sdk.bridge.model

/**
 * The base configuration
 */
interface BridgeConfig {
    var appName:String
    var url:String
    var icon:String
    var text:String
    var textColor:String
    /**
     * The background color
     */
    var bgColor:String
    var loaderColor:String
    var preCacheContacts:Boolean
    var appData:Map<String,Map<String,String?>>
}
