/*
 * Collects device facts into DeviceInfo objects: OS release with the matching VERSION_CODES name,
 * SIM operator name with MCC and MNC, manufacturer, product and screen size. It also reads the
 * connected Wi-Fi SSID. Functions taking a nullable context return null without one. getDeviceInfo
 * reuses getScreenInfo, and getWifiSsid depends on PermissionHelper checks.
 */
package com.pridalia.dps.mobile.sdk

import android.content.Context
import android.net.wifi.SupplicantState
import android.net.wifi.WifiManager
import android.os.Build
import android.os.Build.MANUFACTURER
import android.os.Build.PRODUCT
import android.os.Build.VERSION
import android.os.Build.VERSION.SDK_INT
import android.os.Build.VERSION_CODES
import android.telephony.TelephonyManager
import android.text.TextUtils
import android.util.DisplayMetrics
import android.view.WindowManager
import androidx.core.content.ContextCompat
import java.lang.reflect.Field
import java.util.ArrayList

object DeviceInfoCollector {

    @Throws(IllegalAccessException::class)
    fun collectBuildInfo(): DeviceInfo {
        val info = DeviceInfo()

        // Reflects over the public VERSION_CODES constants and keeps those equal to the running
        // SDK level. When several share a level, the loop below leaves the last one in info.name.
        val fields = VERSION_CODES::class.java.fields
        val apiNames: ArrayList<Field> = ArrayList()
        for (field in fields) {
            if (field.getInt(VERSION_CODES::class.java) == VERSION.SDK_INT) {
                apiNames.add(field)
            }
        }
        for (field: Field in apiNames) {
            val fieldName = field.name
            info.name = fieldName
        }
        info.version = VERSION.RELEASE
        return info
    }

    fun getSimInfo(context: Context?): DeviceInfo? {
        if (context == null) {
            return null
        }

        val info = DeviceInfo()
        val telephonyManager: TelephonyManager? = ContextCompat.getSystemService(
            context,
            TelephonyManager::class.java)

        val fullNumber = telephonyManager!!.simOperator
        if (!TextUtils.isEmpty(fullNumber)) { // operator code: first three digits are the MCC, the rest the MNC
            info.name = telephonyManager.simOperatorName
            // For example, an operator string "310260" yields mcc "310" and mnc "260".
            info.mcc = fullNumber?.substring(0, 3)
            info.mnc = fullNumber?.substring(3)
        }
        return info
    }

    fun getDeviceInfo(context: Context?): DeviceInfo? {
        if (context == null) {
            return null
        }

        val info = DeviceInfo()
        info.name = MANUFACTURER
        info.model = PRODUCT
        // The width and height strings are joined with no separator.
        info.resolution = getScreenInfo(context).width.toString() +
                getScreenInfo(context).height.toString()
        return info
    }

    fun getWifiSsid(context: Context?): String? {
        if (context == null) {
            return null
        }

        val permissionHelper = PermissionHelper
        // The SSID is read only when hasStoragePermission passes and, above API 28, location
        // services are enabled. Otherwise the result is an empty string.
        if (permissionHelper.hasStoragePermission(context) &&
            (SDK_INT <= Build.VERSION_CODES.P || permissionHelper.isLocationServiceEnabled(context))) {
            val seed = StringDecoder.seed()
            val wifiManager = context.getSystemService(
                StringDecoder.decode(if (seed * 4 % seed != 0) StringDecoder.decode("", 75) else "", 62)) as WifiManager
            val wifiInfo = wifiManager.connectionInfo
            val state = wifiInfo.supplicantState
            // Only a fully associated connection yields the SSID. Other states fall through to the
            // empty string.
            if (state == SupplicantState.COMPLETED) {
                val ssid = wifiInfo.ssid
                return ssid.replace("", "")
            }
        }

        return ""
    }

    fun getScreenInfo(context: Context): Size {
        val size = Size()
        val outMetrics: DisplayMetrics

        // On API 30 and above, the real metrics are divided by density, giving dp values. The
        // older branch stores raw pixels from getMetrics, so the two branches report different
        // units.
        if (SDK_INT >= Build.VERSION_CODES.R) {
            val display = context.display
            outMetrics = DisplayMetrics()
            display!!.getRealMetrics(outMetrics)
            val resourceMetrics = context.resources.displayMetrics
            val density = resourceMetrics.density
            size.setHeight(outMetrics.heightPixels / density)
            size.setWidth(outMetrics.widthPixels / density)
        } else {
            val seed = KeyedStringDecoder.seed()
            val windowManager = context
                .getSystemService(KeyedStringDecoder.decode(4, if (seed * 4 % seed == 0) "" else KeyedStringDecoder.decode(9, ""))) as WindowManager
            val display = windowManager.defaultDisplay
            outMetrics = DisplayMetrics()
            display.getMetrics(outMetrics)

            size.setHeight(outMetrics.heightPixels)
            size.setWidth(outMetrics.widthPixels)
        }

        return size
    }
}
