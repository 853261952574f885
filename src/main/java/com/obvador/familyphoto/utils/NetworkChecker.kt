/*
 * Decides whether the device is online in two stages: isNetworkAvailable asks ConnectivityManager
 * whether the active network has a usable transport, and canReachInternet then sends a blocking
 * HTTP GET to a probe URL taken from string resources. checkConnectionAsync runs that probe on a
 * new background thread. runIfOnline then posts exactly one of the two callbacks to the activity's
 * UI thread. Callers that use canReachInternet directly wait on their own thread while the request
 * runs.
 */
package com.obvador.familyphoto.utils

import android.app.Activity
import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.NetworkInfo
import android.os.Build
import android.os.StrictMode

import com.google.firebase.perf.network.FirebasePerfUrlConnection
import com.obvador.familyphoto.R

import java.net.HttpURLConnection
import java.net.URL

object NetworkChecker {

    /**
     * Runs on the calling thread, which is the background thread from checkConnectionAsync, so the
     * probe happens there. Only the chosen callback moves to the UI thread, which lets callbacks
     * touch views.
     */
    private fun runIfOnline(doTask: () -> Unit, doException: () -> Unit, activity: Activity) {
        if (canReachInternet(activity)) {
            activity.runOnUiThread {
                runTask(doTask)
            }
        } else
            activity.runOnUiThread {
                runException(doException)
            }
    }

    private fun runTask(doTask: () -> Unit) { doTask() }
    private fun runException(doException: () -> Unit) { doException() }

    /**
     * True only if a GET to the probe address (the setting network_check_url) answers HTTP 200
     * within the timeouts. Any other status or any exception (DNS, timeout, I/O) gives false.
     */
    fun canReachInternet(context: Context): Boolean {

        // Without a suitable transport this returns false and makes no network call at all.
        if (isNetworkAvailable(context))
            try {
                // permitAll lifts StrictMode thread checks for the current thread so the network
                // call is allowed on it. The policy stays in force on that thread after this
                // method returns.
                val policy = StrictMode.ThreadPolicy.Builder().permitAll().build()
                StrictMode.setThreadPolicy(policy)

                // Firebase Performance wraps the connection so the request is recorded as a
                // network trace. The cast requires the resource URL to be http or https.
                val urlConnect = FirebasePerfUrlConnection.instrument(URL(context.getString(R.string.network_check_url)).openConnection()) as HttpURLConnection
                urlConnect.setRequestProperty("User-Agent", "Android")
                urlConnect.setRequestProperty("Connection", "close")
                urlConnect.requestMethod = "GET"
                urlConnect.connectTimeout = 1500 //set timeout to 1.5 seconds
                urlConnect.readTimeout = 1500 //set timeout to 1.5 seconds
                urlConnect.connect()

                // Only an exact 200 counts, so a probe answering 204 or 500 reports the device as
                // offline.
                return urlConnect.responseCode == 200

            } catch (e: java.lang.Exception) {
                return false
            }

        else return false
    }

    /**
     * Returns at once. Later, exactly one of doTask or doException runs on the UI thread of the
     * given activity.
     */
    fun checkConnectionAsync(doTask: () -> Unit, doException: () -> Unit, activity: Activity) {
        Thread {
            runIfOnline(
                doTask, doException, activity
            )
        }.start()
    }

    /**
     * Checks transport type only. It does not prove the internet can be reached; canReachInternet
     * adds that check.
     */
    fun isNetworkAvailable(context: Context): Boolean {
        val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (cm == null) {
                return false
            }
            val capabilities: NetworkCapabilities?
            capabilities = cm.getNetworkCapabilities(cm.activeNetwork)
            // Capabilities are null when there is no active network.
            if (capabilities == null) return false
            // A network without one of these three transports, such as Bluetooth only, falls
            // through to false.
            if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)
                || capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)
                || capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)
            ) return true
        } else {
            if (cm == null) return false
            val activeNetwork: NetworkInfo? = cm.activeNetworkInfo

            if (activeNetwork == null) { return false }
            else {
                // Before API 23, Wi-Fi counts only when connected. Mobile counts as available
                // whether or not it is connected, and any other type returns false.
                if (activeNetwork.type == ConnectivityManager.TYPE_WIFI) return activeNetwork.isConnected

                if (activeNetwork.type == ConnectivityManager.TYPE_MOBILE) return true
            }
        }
        return false
    }
}
