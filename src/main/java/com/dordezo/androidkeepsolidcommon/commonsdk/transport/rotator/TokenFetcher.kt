/*
 * Fetches a token as the raw body text of a GET to tokenUrl with caching disabled; as a Callable
 * it returns that text or throws TokenRotationException on a non-2xx response.
 */
package com.dordezo.androidkeepsolidcommon.commonsdk.transport.rotator

import okhttp3.CacheControl
import okhttp3.OkHttpClient
import okhttp3.Request
import java.util.concurrent.Callable

class TokenFetcher(
    private val httpClient: OkHttpClient,
    private val tokenUrl: String
) : Callable<String> {

    private val simpleName = TokenFetcher::class.java.simpleName

    override fun call(): String {

        val baseRequest: Request.Builder = Request.Builder()
            .url(tokenUrl)
            .cacheControl(CacheControl.Builder().noCache().noStore().build())
        val response = httpClient.newCall(baseRequest.build()).execute()
        val responseBody = response.body()?.string()
        val responseCode = response.code()
        // The body is read before this check so the error message can carry it along with the
        // code.
        if (!response.isSuccessful) {
            throw TokenRotationException("Response code=$responseCode body=$responseBody")

        }
        return responseBody!!
    }
}
