/*
 * Runs each ApiRequest as a blocking OkHttp call and wraps the result in an HttpResponse. execute
 * derives a per-request client from the shared one and picks the URL from TransportManager,
 * falling back to the request's own URL. It then adds headers, maps the numeric method through
 * applyMethod and disables caching before the call. The response body stream is handed back
 * unread, so the caller owns it and must close it.
 */
package com.dordezo.androidkeepsolidcommon.commonsdk.transport.api.okhttp

import com.dordezo.androidkeepsolidcommon.commonsdk.transport.TransportManager
import com.dordezo.androidkeepsolidcommon.commonsdk.transport.network.core.ApiRequest
import com.dordezo.androidkeepsolidcommon.commonsdk.transport.network.core.HeaderEntry

import java.util.concurrent.TimeUnit

import okhttp3.CacheControl
import okhttp3.Headers
import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody

class HttpExecutor : BaseHttpStack() {

    private val tag = HttpExecutor::class.java.simpleName

    /**
     * Shared base client. The logging interceptor at BODY level buffers each response body in
     * full, caching is off, and execute replaces the 30-second timeouts on every call.
     */
    private val client: OkHttpClient = OkHttpClient.Builder()
        .addInterceptor(HttpLoggingInterceptor().setLevel(HttpLoggingInterceptor.Level.BODY))
        .eventListenerFactory(EventListenerFactory.Factory())
        .cache(null)
        .connectTimeout(30L, TimeUnit.SECONDS)
        .readTimeout(30L, TimeUnit.SECONDS)
        .writeTimeout(30L, TimeUnit.SECONDS)
        .build()

    /**
     * Copies headers in wire order and keeps repeated names as separate entries.
     */
    private fun parseHeaders(headers: Headers): List<HeaderEntry> {
        val list = mutableListOf<HeaderEntry>()
        for (i in 0 until headers.size()) {
            list += HeaderEntry(headers.name(i), headers.value(i))
        }
        return list
    }

    private fun buildRequestBody(request: ApiRequest<*>): RequestBody? {
        val bytes = request.body ?: return null
        return RequestBody.create(MediaType.parse(request.contentType), bytes)
    }

    /**
     * POST, PUT and PATCH get buildRequestBody's result, which is null when there is no body.
     * OkHttp rejects those methods without a body, while DELETE accepts null.
     */
    private fun applyMethod(builder: Request.Builder, request: ApiRequest<*>) {
        when (request.method) {
            // Get-or-post: posts only when the request carries a body, otherwise leaves the builder as is.
            -1 -> {
                // With no body, the builder keeps OkHttp's default method, GET.
                val bytes = request.body ?: return
                builder.post(RequestBody.create(MediaType.parse(request.contentType), bytes))
            }
            0 -> builder.get()
            1 -> builder.post(buildRequestBody(request))
            2 -> builder.put(buildRequestBody(request))
            3 -> builder.delete(buildRequestBody(request))
            4 -> builder.head()
            5 -> builder.method("OPTIONS", null)
            6 -> builder.method("TRACE", null)
            7 -> builder.patch(buildRequestBody(request))
            else -> throw IllegalStateException("Unknown method type.")
        }
    }

    override fun execute(
        request: ApiRequest<*>,
        additionalHeaders: Map<String, String>
    ): HttpResponse {
        // Derived clients share the connection pool and dispatcher of client. A request.timeout of
        // 0 means no timeout in OkHttp, and 5000 gives five seconds for each of connect, read and
        // write.
        val localClient = client.newBuilder()
            .connectTimeout(request.timeout, TimeUnit.MILLISECONDS)
            .readTimeout(request.timeout, TimeUnit.MILLISECONDS)
            .writeTimeout(request.timeout, TimeUnit.MILLISECONDS)
            .build()

        val builder: Request.Builder = Request.Builder()

        // If the lookup throws, or returns null or an empty string, request.url is used instead.
        val rotatedUrl: String? = try {
            TransportManager.getUrlByType(TransportManager.resolveUrlType(request.endpointType, request.url))
        } catch (exception: Exception) {
            null
        }
        if (rotatedUrl.isNullOrEmpty()) {
            builder.url(request.url)
        } else {
            builder.url(rotatedUrl)
        }

        // Headers with null values are dropped. addHeader appends, so a name present in both maps
        // is sent twice.
        request.headers.forEach { entry ->
            entry.value?.let { builder.addHeader(entry.key, it) }
        }
        additionalHeaders.forEach { entry ->
            builder.addHeader(entry.key, entry.value)
        }

        applyMethod(builder, request)

        val response = localClient.newCall(
            builder.cacheControl(CacheControl.Builder().noCache().noStore().build())
                .tag(request.tag)
                .build()
        ).execute()

        val responseCode = response.code()
        val body = response.body()
        val stream = body?.byteStream()
        // contentLength is -1 when the server sends no length; 0 is used only when there is no
        // body at all.
        val contentLength = body?.contentLength() ?: 0L

        return HttpResponse(responseCode, parseHeaders(response.headers()), contentLength.toInt(), stream)
    }

    /** Closes and removes the idle connections of the shared pool. */
    fun evictConnections() {
        // This also covers the per-call clients from execute, because they reuse this pool.
        client.connectionPool().evictAll()
    }

    companion object
}
