/*
 * Process-wide transport singleton that resolves a request's target URL through UrlRotator and
 * queues the request with RequestQueueManager. In sendRequest, successes reach the listener on a
 * new thread, and failures go to a RetryCallback, which may call sendRequest again. The data mode
 * decides how params are sent. The companion maps endpoint types and URLs to a UrlType, then reads
 * the rotator's current URL for that type using a shared set of rotator API types. init passes the
 * context to the queue manager and installs a strict hostname verifier; start, stop and
 * cancelAllRequests delegate to the same queue manager.
 */
package com.dordezo.androidkeepsolidcommon.commonsdk.transport

import android.content.Context
import com.dordezo.androidkeepsolidcommon.commonsdk.api.exceptions.KSException
import com.dordezo.androidkeepsolidcommon.commonsdk.api.transport.KSRequest.VPNURequestEndpointType
import com.dordezo.androidkeepsolidcommon.commonsdk.transport.network.core.ApiRequest
import com.dordezo.androidkeepsolidcommon.commonsdk.transport.network.core.RequestResult.ErrorCallback
import com.dordezo.androidkeepsolidcommon.commonsdk.transport.network.core.RequestResult.SuccessCallback
import com.dordezo.androidkeepsolidcommon.commonsdk.transport.network.core.RetryPolicy
import com.dordezo.androidkeepsolidcommon.commonsdk.transport.api.okhttp.StringRequest
import com.dordezo.androidkeepsolidcommon.commonsdk.transport.entities.UrlType
import com.dordezo.androidkeepsolidcommon.commonsdk.transport.rotator.UrlRotator
import com.dordezo.androidkeepsolidcommon.commonsdk.utils.LogUtils
import org.apache.http.conn.ssl.SSLSocketFactory
import org.json.JSONException
import org.json.JSONObject
import javax.net.ssl.HttpsURLConnection
import kotlin.concurrent.thread

open class TransportManager {

    private var context: Context? = null


    /**
     * PARAMS returns the map from getParams; BODY serializes it as one JSON object in the request
     * body.
     */
    enum class RequestDataMode {
        PARAMS,
        BODY
    }

    fun init(context: Context) {

        RequestQueueManager.getInstance().init(context)

        // Storing the application context avoids holding on to an Activity passed in by the
        // caller.
        this.context = context.applicationContext

        val defaultHostnameVerifier = SSLSocketFactory.STRICT_HOSTNAME_VERIFIER

        val socketFactory = SSLSocketFactory.getSocketFactory()
        socketFactory.hostnameVerifier = defaultHostnameVerifier

        // This sets the default verifier for every HttpsURLConnection in the process, as well as
        // for the Apache socket factory above.
        HttpsURLConnection.setDefaultHostnameVerifier(defaultHostnameVerifier)
    }

    @Throws(KSException::class)
    open fun sendRequest(endpointType: VPNURequestEndpointType, method: Int, requestUrl: String, tag: String, params: HashMap<String, String>,
                         headers: Map<String, String>, dataMode: RequestDataMode, listener: SuccessCallback<String>, errorCallback: ErrorCallback, retry: Boolean)
            // send request to server and run callback with result data
    {
        // maybe we need to resolve url
        val url = resolveEndpointUrl(endpointType, requestUrl)


        val resultParams = LogUtils.prepareJson(params.toString())
        val resultHeaders = LogUtils.prepareMap(headers.toString())

        // delivers the response to the listener on a separate thread
        val successCallback: SuccessCallback<String> = object : SuccessCallback<String> {
            override fun onResponse(response: String?) {
                // Each response starts its own thread before the listener runs.
                thread {
                    listener?.onResponse(response)
                }
            }
        }
        // The retry callback gets the already resolved url and the unwrapped listener; a resend
        // wraps the listener again.
        val retryCallback = RetryCallback(this, tag,errorCallback, retry, endpointType, url, method, params, headers,
                dataMode, listener)

        val request: ApiRequest<String?>
        if (dataMode == RequestDataMode.BODY) {
            request = object : StringRequest(endpointType, method, url,
                    successCallback, retryCallback) {
                override fun getHeaders(): Map<String, String> {
                    return headers
                }

                override fun getBody(): ByteArray? {
                    val jsonParams = JSONObject()

                    // Each param becomes a string field; a key whose put throws is logged and left
                    // out of the body.
                    for (key in params.keys) {
                        try {
                            jsonParams.put(key, params[key])
                        } catch (e: JSONException) {
                            e.printStackTrace()
                        }

                    }
                    // Kotlin's toByteArray encodes the JSON text as UTF-8.
                    return jsonParams.toString().toByteArray()
                }
            }
        } else {
            request = object : StringRequest(endpointType, method, url,
                    successCallback, retryCallback) {
                override fun getParams(): Map<String, String> {
                    return params
                }

                override fun getHeaders(): Map<String, String> {
                    return headers
                }
            }
        }
        request.setRetryPolicy(RetryPolicy(30 * 1000, 0, 0f))
        request.setShouldCache(false)
        RequestQueueManager.getInstance().addToRequestQueue(request, tag)
    }

    @Throws(KSException::class)
    internal fun resolveEndpointUrl(endpointType: VPNURequestEndpointType, url: String): String {
        val type = resolveUrlType(endpointType, url)
        if (type != UrlType.UNRESOLVED) {
            return getUrlByType(type)
        }
        return url
    }

    fun addUrlRotatorTypes(apiTypes: Set<UrlRotator.ROTATOR_API_TYPE>) {
        // This adds to the static set that every later rotator lookup passes to
        // UrlRotator.getInstance; a type already present is ignored.
        defaultUrlRotatorTypes.addAll(apiTypes)
    }

    fun start() {
        RequestQueueManager.getInstance().start()
    }

    fun stop() {
        RequestQueueManager.getInstance().stop()
    }

    fun cancelAllRequests() {
        RequestQueueManager.getInstance().cancelAll(null)
    }

    companion object {

        private var instance: TransportManager? = null

        /**
         * Shared by all instances and starts with DEFAULT only.
         */
        private val defaultUrlRotatorTypes = hashSetOf(UrlRotator.ROTATOR_API_TYPE.DEFAULT)

        @Synchronized
        @JvmStatic
        fun getInstance(): TransportManager {
            if (instance == null) {
                instance = TransportManager()
            }
            return this.instance!!
        }

        fun resolveUrlType(type: VPNURequestEndpointType, url: String): UrlType {
            // The three typed endpoints map directly without looking at url; only other types fall
            // back to matching the url.
            when (type) {
                VPNURequestEndpointType.VPNURequestEndpointTypeSimplexAPI -> return UrlType.API_SIMPLEX
                VPNURequestEndpointType.VPNURequestEndpointTypeVpnuAPI -> return UrlType.API_VPNU
                VPNURequestEndpointType.VPNURequestEndpointTypeSimplexAuth -> return UrlType.AUTH_SIMPLEX
                else -> {

                    var result:UrlType = UrlType.UNRESOLVED

                    // Checks run in order, API_VPNU, then API_SIMPLEX, then AUTH_SIMPLEX, and the
                    // first match wins. Each check tries fixed production and dev addresses, then
                    // prefixes, and only then the rotator's current URL.
                    try {
                        if (url == "https://api.vpnunlimitedapp.com/api/v1"
                                || url== "https://dev-api.vpnunlimitedapp.com/api/v1"
                                || startsWithPrefix(url, "https://api-vp")
                                || startsWithPrefix(url, "https://dev-api-vp")
                                || url == UrlRotator.getInstance(getDefaultUrlRotatorTypes()).getCurrentUrls()!!.apiVp) {
                            result = UrlType.API_VPNU
                        }
                        else if (url == "https://api.simplexsolutionsinc.com/api/v1"
                                || url == "https://dev-api.simplexsolutionsinc.com/api/v1"
                                || startsWithPrefix(url, "https://api-sx")
                                || startsWithPrefix(url, "https://dev-api-sx")
                                || url == UrlRotator.getInstance(getDefaultUrlRotatorTypes()).getCurrentUrls()!!.apiSx) {
                            result = UrlType.API_SIMPLEX
                        }
                        else if (url == "https://auth.simplexsolutionsinc.com/api/v1"
                                || url == "https://dev-auth.simplexsolutionsinc.com/api/v1"
                                || startsWithPrefix(url, "https://auth-sx")
                                || startsWithPrefix(url, "https://dev-auth-sx")
                                || url == UrlRotator.getInstance(getDefaultUrlRotatorTypes()).getCurrentUrls()!!.authSx) {
                            result = UrlType.AUTH_SIMPLEX
                        }
                    } catch (npe: NullPointerException) {
                        npe.printStackTrace()
                    }

                    return result
                }
            }
        }

        fun getDefaultUrlRotatorTypes(): Set<UrlRotator.ROTATOR_API_TYPE> {
            // Returns the live mutable set, typed as read-only, so later addUrlRotatorTypes calls
            // show through it.
            return defaultUrlRotatorTypes
        }

        private fun startsWithPrefix(string: String, prefix: String): Boolean {
            return string.startsWith(prefix)
        }


        // from url_rotator
        @Throws(KSException::class)
        @JvmStatic
        fun getApiSxUrl(): String {
            // If the rotator has no current URLs, the !! throws NullPointerException, not
            // KSException.
            val urls = UrlRotator.getInstance(getDefaultUrlRotatorTypes()).getCurrentUrls()!!
            return normalizeUrl(urls.apiSx)
        }

        @Throws(KSException::class)
        @JvmStatic
        fun getAuthSxUrl(): String {
            val urls = UrlRotator.getInstance(getDefaultUrlRotatorTypes()).getCurrentUrls()!!
            return normalizeUrl(urls.authSx)
        }

        @Throws(KSException::class)
        @JvmStatic
        fun getApiVpUrl(): String {
            val urls = UrlRotator.getInstance(getDefaultUrlRotatorTypes()).getCurrentUrls()!!
            return normalizeUrl(urls.apiVp)
        }

        @Throws(KSException::class)
        fun getUrlByType(type:UrlType): String {
            val urls = UrlRotator.getInstance(getDefaultUrlRotatorTypes()).getCurrentUrls()!!
            // A type the rotator maps to null comes back as an empty string.
            return normalizeUrl(urls.getUrlByType(type))
        }

        // returns the url unchanged, or "" for a type the rotator does not map
        @Throws(KSException::class)
        private fun normalizeUrl(url: String?): String {
            return url.orEmpty()
        }
    }
}
