/*
 * Sends connectivity changes and device details to a web page by passing script strings to
 * evaluateJs. checkNetworkStatus registers a callback that tracks networks with internet
 * capability. One second after each change, it sends one of two scripts depending on whether any
 * tracked network remains, plus a third once if nothing is connected at call time. getDeviceInfo
 * builds a JSON object of SIM, build, device and Wi-Fi data and sends it after the same delay.
 * Every send runs on the main looper, only while the fragment has a view, and ignores exceptions.
 */
package com.pridalia.dps.mobile.sdk

import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import android.os.Handler
import android.os.Looper
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import com.pridalia.dps.mobile.sdk.bridge.controller.BridgeFragment
import org.json.JSONException
import org.json.JSONObject

class NetworkStatusBridge(
    private val fragment: BridgeFragment?,
    private val evaluateJs: (js: String) -> Unit
) : NativeJsBridge {
    val connectivityManager: ConnectivityManager =
        fragment?.requireContext()?.getSystemService(ConnectivityManager::class.java) as ConnectivityManager
    /**
     * Only the latest callback is kept; checkNetworkStatus replaces it and ON_DESTROY unregisters
     * it.
     */
    private var networkCallback: ConnectivityManager.NetworkCallback? = null

    init {
        // Unregistering on ON_DESTROY stops connectivity events from reaching this bridge after
        // the fragment is gone.
        fragment?.lifecycle?.addObserver(LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_DESTROY) networkCallback?.let { connectivityManager.unregisterNetworkCallback(it) }
        })
    }

    override fun checkNetworkStatus() {
        // Matches networks that offer internet over either Wi-Fi or cellular transport.
        val request = NetworkRequest.Builder()
            .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
            .addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
            .addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR)
            .build()

        val callback = object : ConnectivityManager.NetworkCallback() {
            private val activeNetworks = mutableSetOf<Network>()

            override fun onAvailable(network: Network) {
                // A network is tracked only if its current capabilities include internet; null
                // capabilities count as not connected.
                val connected = connectivityManager.getNetworkCapabilities(network)
                    ?.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) == true

                if (connected) {
                    activeNetworks.add(network)
                    scheduleNotify()
                }
            }

            override fun onLost(network: Network) {
                activeNetworks.remove(network)
                scheduleNotify()
            }

            // Picks the script from the set's state when called, not when the delayed task runs,
            // then posts it one second later.
            fun scheduleNotify() {
                if (activeNetworks.isNotEmpty()) {
                    Handler(Looper.getMainLooper()).postDelayed({
                        notifyAvailable(this@NetworkStatusBridge)
                    }, 1000)
                } else {
                    Handler(Looper.getMainLooper()).postDelayed({
                        notifyLost(this@NetworkStatusBridge)
                    }, 1000)
                }
            }

            private fun notifyAvailable(u: NetworkStatusBridge) {
                // Nothing is sent unless the fragment currently has a view.
                u.fragment?.view?.let {
                    try {
                        u.evaluateJs.invoke(w6.a("", 68))
                    } catch (e: Exception) {
                    }
                }
            }

            private fun notifyLost(u: NetworkStatusBridge) {
                u.fragment?.view?.let {
                    try {
                        u.evaluateJs.invoke(w6.a("", 6))
                    } catch (e: Exception) {
                    }
                }
            }
        }

        // Removing the previous callback first keeps repeated calls from leaving several callbacks
        // registered.
        networkCallback?.let { connectivityManager.unregisterNetworkCallback(it) }
        connectivityManager.registerNetworkCallback(request, callback)
        networkCallback = callback

        // No callback arrives while nothing is connected, so report that state once
        val u = this
        if (!PermissionHelper.isNetworkConnected(fragment?.requireContext())) {
            Handler(Looper.getMainLooper()).postDelayed({
                u.reportNetworkUnavailable(u)
            }, 1000)
        }
    }

    private fun reportNetworkUnavailable(u: NetworkStatusBridge) {
        u.fragment?.view?.let {
            try {
                u.evaluateJs.invoke(d1.a(841, ""))
            } catch (e: Exception) {
            }
        }
    }

    @Throws(IllegalAccessException::class, JSONException::class)
    override fun getDeviceInfo() {
        val collector = DeviceInfoCollector
        val jsonData = JSONObject().apply {
            // Null collector results go to put, which in org.json removes the key instead of
            // storing null.
            put(d1.a(475, ""), collector.getSimInfo(fragment?.requireContext())?.let { ReflectionJsonMapper.toJsonObject(it) })
            put(d1.a(3009, ""), ReflectionJsonMapper.toJsonObject(collector.collectBuildInfo()))
            put(d1.a(629, ""), collector.getDeviceInfo(fragment?.requireContext())?.let { ReflectionJsonMapper.toJsonObject(it) })
            put(d1.a(5, ""), collector.getWifiSsid(fragment?.requireContext()))
        }

        val u = this
        // The JSON is built now but sent one second later, on the main thread.
        Handler(Looper.getMainLooper()).postDelayed({
            u.sendDeviceInfo(u, jsonData)
        }, 1000)
    }

    private fun sendDeviceInfo(u: NetworkStatusBridge, jsonData: JSONObject) {
        u.fragment?.view?.let {
            try {
                // The JSON's text is placed between two d1.a strings to form the script.
                evaluateJs.invoke(d1.a(279, "") + jsonData + d1.a(-34, ""))
            } catch (e: Exception) {
            }
        }
    }
}
