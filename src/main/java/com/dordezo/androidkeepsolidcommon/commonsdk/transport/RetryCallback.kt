/*
 * Handles the failure of a request sent by TransportManager.sendRequest by resending it or passing
 * the error to the caller's callback. It keeps every argument of the original call so that resend
 * can rebuild the same request. On a failure it re-resolves the URL. If the rotator now gives a
 * different URL, the request goes there with retry still on. Otherwise, for a rotator-managed URL
 * that a rotator check accepts, it is resent once to the same URL with retry off. Any other
 * outcome delivers the error to the callback.
 */
package com.dordezo.androidkeepsolidcommon.commonsdk.transport

import com.dordezo.androidkeepsolidcommon.commonsdk.api.exceptions.KSException
import com.dordezo.androidkeepsolidcommon.commonsdk.api.transport.KSRequest
import com.dordezo.androidkeepsolidcommon.commonsdk.transport.network.core.RequestError
import com.dordezo.androidkeepsolidcommon.commonsdk.transport.network.core.RequestResult
import com.dordezo.androidkeepsolidcommon.commonsdk.transport.entities.UrlType
import com.dordezo.androidkeepsolidcommon.commonsdk.transport.rotator.UrlRotator

private typealias ErrorCallback = RequestResult.ErrorCallback
class RetryCallback constructor(private val transportManager: TransportManager, private val tag: String, private val callback: RequestResult.ErrorCallback, private val retry: Boolean,
                                private val endpointType: KSRequest.VPNURequestEndpointType, private val url: String, private val method: Int, private val params: HashMap<String, String>,
                                private val headers: Map<String, String>, private val dataMode: TransportManager.RequestDataMode, private val listener: RequestResult.SuccessCallback<String>)
    : ErrorCallback {

    /**
     * The retry work, which may include a rotator check, runs on a new thread rather than on the
     * thread that reported the failure.
     */
    override fun onFailure(error: RequestError?) {
        Thread(ErrorRunnable(error)).start()
    }

    private inner class ErrorRunnable(var error: RequestError?) : Runnable {
        override fun run() {


            // A null error gets no retry attempt and is forwarded as is.
            if (error == null) {
                callback?.onFailure(error)
                return
            }
            handleFailure(error)

        }
    }


    private fun handleFailure(error: RequestError?) {
        // A request sent with retry off goes straight to the callback at the bottom, so a failed
        // retry ends the chain there.
        if (retry) {
            // resolve the url again: the rotator may have changed it while the request was running
            val urlRotatorType = TransportManager.Companion.resolveUrlType(endpointType, url)
            var newUrl: String? = null
            try {
                // If resolving throws, newUrl stays null and the alternative-URL step is skipped.
                newUrl = transportManager.resolveEndpointUrl(endpointType, url)
            } catch (e: KSException) {
                e.printStackTrace()
            }


            // try to send request to alternative url which was generated again
            if (newUrl != null && newUrl != url) {
                try {
                    // Retry stays true here, so a failure at the new URL goes through this logic
                    // again.
                    resend(newUrl, true)
                    return
                } catch (e: KSException) {
                    e.printStackTrace()
                }
            }



            // An UNRESOLVED type means the URL is not managed by the rotator, so there is nothing
            // to re-check and the error is delivered.
            if (urlRotatorType != UrlType.UNRESOLVED) {

                var currentUrlWasUpdatedAndChecked = false

                // If resolving throws, the result is "" and so differs from a non-empty url, which
                // counts as the URL having been updated.
                val urlVersionNow = try {
                    transportManager.resolveEndpointUrl(endpointType, url)
                } catch (e: KSException) {
                    e.printStackTrace()
                    ""
                }
                // The URL is unchanged, so the rotator's check result decides whether a same-URL
                // resend is worth trying.
                if (urlVersionNow == url) {
                    currentUrlWasUpdatedAndChecked = UrlRotator.getInstance(TransportManager.Companion.getDefaultUrlRotatorTypes()).check(true)
                } else {
                    currentUrlWasUpdatedAndChecked = true
                }

                if (currentUrlWasUpdatedAndChecked) {
                    try {
                        // Retry is off, so if this attempt also fails, the error reaches the
                        // callback with no further rotation.
                        resend(url, false)
                        return
                    } catch (e: KSException) {
                        e.printStackTrace()
                    }
                }

            }

        }
        // Reached when retry is off, when nothing was resent, or when every resend attempt threw.
        callback?.onFailure(error)
    }

    /**
     * sendRequest resolves the URL again and wraps the request in a fresh RetryCallback with the
     * given retry flag.
     */
    @Throws(KSException::class)
    private fun resend(url: String, retry: Boolean) {
        transportManager.sendRequest(endpointType, method, url, tag, params, headers, dataMode, listener, callback, retry)
    }
}
