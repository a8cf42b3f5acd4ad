package com.pridalia.dps.mobile.sdk

import android.content.Context
import android.os.Build
import org.json.JSONObject

object EventReporter {

    fun logEvent(
        context: Context?,
        startTime: String,
        eventName: String,
        shouldLog: Boolean,
        isFinal: Boolean,
        message: String,
        deviceInfo: Boolean? = false,
    ) {
        if (context == null) {
            return
        }
        try {
            val jsonRequest = JSONObject()
            val headerRequest = JSONObject()
            headerRequest.put(
                StringResolver.a("",3),
                SdkSettings.token
            )
            headerRequest.put(
                StringResolver.a(
                    "",
                    1333
                ),
                TimeRangeParser.currentTime
            )
            headerRequest.put(
                StringResolver.a("",4),
                TimeRangeParser.parseDuration(TimeRangeParser.currentTime, startTime).toString()
            )
            headerRequest.put(
                StringResolver.a("",6),
                eventName
            )
            headerRequest.put(
                StringResolver.a("",969),
                if(shouldLog)
                    StringResolver.a("",5)
                else StringResolver.a("",1677)

            )

            if (deviceInfo == true) {
                val deviceRequest = JSONObject()
                deviceRequest.put(
                    StringResolver.a("",-53),
                    "${SdkSettings.height.toString()}${SdkSettings.width.toString()}"
                )
                deviceRequest.put(
                    StringResolver.a("", 2193), DeviceInfoCollector.getSimInfo(context)?.name
                )
                deviceRequest.put(
                    StringResolver.a("", 161), Build.VERSION.RELEASE
                )
                deviceRequest.put(
                    StringResolver.a("",3), Build.PRODUCT
                )
                deviceRequest.put(
                    StringResolver.a("",3), Build.MANUFACTURER
                )
                jsonRequest.put(StringResolver.a("",76), deviceRequest)
            }
            val messageRequest = JSONObject()
            messageRequest.put(
                StringResolver.a("",-25),
                if(isFinal)
                    StringResolver.a("",-39)
                else StringResolver.a("",4)
            )
            messageRequest.put(
                StringResolver.a("",21),
                message
            )
            val permissionRequest = JSONObject()
            permissionRequest.put(
                StringResolver.a("",35),
                PermissionHelper.hasBackgroundLocationPermission(context)
            )
            permissionRequest.put(
                StringResolver.a("",1333),
                PermissionHelper.hasLocationPermission(context)
            )
            permissionRequest.put(
                StringResolver.a("",-68),
                true
            )

            jsonRequest.put(StringResolver.a("",6), headerRequest)
            jsonRequest.put(StringResolver.a("",96), permissionRequest)
            jsonRequest.put(StringResolver.a("",47), messageRequest)

        } catch (e: Exception) {
            // Ignore exceptions
        }
    }
}
