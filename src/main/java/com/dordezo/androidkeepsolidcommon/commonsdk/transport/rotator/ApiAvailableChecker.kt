/*
 * Probes whether an API host is up by fetching an availability file derived from its URL; as a
 * Callable it returns the original URL on success and throws otherwise.
 */
package com.dordezo.androidkeepsolidcommon.commonsdk.transport.rotator

import okhttp3.CacheControl
import okhttp3.OkHttpClient
import okhttp3.Request
import java.util.concurrent.Callable

class ApiAvailableChecker(
    private val httpClient: OkHttpClient,
    private val apiUrl: String,
    private val apiVer: String,
    private val tag: String?
) : Callable<ApiAvailableChecker.ApiAvailableCheckResult> {

    private val simpleName = ApiAvailableChecker::class.java.simpleName

    override fun call(): ApiAvailableCheckResult {

        // Replaces every occurrence of apiVer, so apiUrl must contain it; with apiVer "/v1", that
        // segment becomes /checks/test_availability.txt.
        val newUrl = apiUrl.replace(apiVer, "/checks/test_availability.txt")

        val baseRequest: Request.Builder = Request.Builder()
            .url(newUrl)
            .cacheControl(CacheControl.Builder().noCache().noStore().build())
            .tag(tag)

        val response = httpClient.newCall(baseRequest.build()).execute()
        val responseBody = response.body()?.string()
        val responseCode = response.code()

        // first() throws NoSuchElementException on an empty body
        if (response.isSuccessful && responseBody != null && responseBody.first() == '1') {
            return ApiAvailableCheckResult(apiUrl)
        }
        // Reached on a non-2xx code, a null body or a first character other than '1'.
        throw ApiAvailableException("Error response code=$responseCode body=$responseBody")
    }

    companion object

    data class ApiAvailableCheckResult(
        val apiUrl: String
    )
}
