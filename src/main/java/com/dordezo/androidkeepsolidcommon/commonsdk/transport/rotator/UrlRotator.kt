/*
 * Picks working API base URLs by decrypting a token into a list of nodes, building candidate URLs
 * per node and API kind, and probing all of them in parallel. The first candidate of each kind
 * that answers wins, and the rest of that kind are cancelled. The public check first uses a saved
 * or built-in token; if the outcome fails validation, it fetches a fresh token from the token
 * servers and runs again. The outcome is merged into a stored result for the enabled API types
 * only, and getCurrentUrls reads that result back, filling gaps with built-in defaults. Enabled
 * types accumulate on one shared instance handed out by getInstance.
 */
package com.dordezo.androidkeepsolidcommon.commonsdk.transport.rotator

import android.util.Base64
import androidx.annotation.Keep
import com.dordezo.androidkeepsolidcommon.commonsdk.transport.entities.UrlRotatorResult
import com.dordezo.androidkeepsolidcommon.commonsdk.utils.KSPreferencesManager
import com.dordezo.androidkeepsolidcommon.commonsdk.utils.Log
import com.dordezo.androidkeepsolidcommon.commonsdk.utils.SXDevAppInfoManager
import com.lorberel.ui.utils.shuffled
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.Future
import java.util.concurrent.TimeUnit
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec
import okhttp3.ConnectionPool
import okhttp3.OkHttpClient
import org.json.JSONException

class UrlRotator {

    @Keep
    companion object {
        /**
         * Preference key under which the merged UrlRotatorResult is stored as JSON; saveUrls
         * writes it and getCurrentUrls reads it.
         */
        private const val URL_ROTATOR_VALUE = "URL_ROTATOR_RESULTS"
        private const val BASE64_FLAGS = Base64.NO_WRAP
        /**
         * Seconds applied to each of the read, connect and write timeouts of httpClient.
         */
        private const val DEFAULT_TIMEOUT = 30L
        /**
         * Pool size for token fetchers; invokeAny in getToken runs at most this many fetchers at
         * once.
         */
        private const val GET_TOKEN_THREAD_COUNT = 4
        /**
         * Pool size for node probes; when there are more candidates than threads, the extra ones
         * wait in the executor queue.
         */
        private const val API_AVAILABLE_THREAD_COUNT = 30
        /**
         * The polling loop sets showLog only once every this many polls; at 100 ms per poll that
         * is about once a second.
         */
        private const val FIND_API_AVAILABLE_CHECK_RESULT_LOGS_COUNTER = 10
        /**
         * Created eagerly; getInstance only builds a new one if this is null.
         */
        private var instance: UrlRotator? = UrlRotator()
        /**
         * Guards creation and type registration in getInstance.
         */
        private val syncObject = Any()
        /**
         * Serialises the read-merge-save of the stored result in verifyUrlRotatorResult, so two
         * merges cannot overwrite each other's fields.
         */
        private val verifySyncObject = Any()
        private const val API_VERSION = "/api/v1"

        /**
         * Shared by every probe and token fetch. A pool with zero idle connections and a 1 ns
         * keep-alive makes each probe open its own connection, and with no cache each probe hits
         * the network.
         */
        private val httpClient = OkHttpClient.Builder()
            .connectionPool(ConnectionPool(0, 1, TimeUnit.NANOSECONDS))
            .cache(null)
            .readTimeout(DEFAULT_TIMEOUT, TimeUnit.SECONDS)
            .connectTimeout(DEFAULT_TIMEOUT, TimeUnit.SECONDS)
            .writeTimeout(DEFAULT_TIMEOUT, TimeUnit.SECONDS)
            .build()

        /**
         * Tags attached to probe calls per URL kind, so findApiAvailableCheckResult can cancel the
         * remaining calls of one kind through cancelCallsByTag.
         */
        const val OKHTTP_TAG_API_VP = "OKHTTP_TAG_API_VP"

        const val OKHTTP_TAG_AUTH_SX = "OKHTTP_TAG_AUTH_SX"
        const val OKHTTP_TAG_API_SX = "OKHTTP_TAG_API_SX"
        const val OKHTTP_TAG_API_LITE = "OKHTTP_TAG_API_LITE"
        const val OKHTTP_TAG_API_FIREWALL = "OKHTTP_TAG_API_FIREWALL"

        /**
         * Prefix inserted before every host, both the built-in defaults below and the URLs built
         * from nodes.
         */
        private val API_DEV = if (SXDevAppInfoManager.isDevApi()) "dev-" else ""

        /**
         * Built-in base URLs, probed first when includeDefaultUrls is true and substituted by
         * getCurrentUrls for missing values. The lite URL has no API_VERSION suffix, matching
         * makeApiLiteUrl.
         */
        private val DEFAULT_API_VP = "https://$API_DEV" + "api.primary-service.example$API_VERSION"
        private val DEFAULT_AUTH_SX = "https://$API_DEV" + "auth.secondary-service.example$API_VERSION"
        private val DEFAULT_API_SX = "https://$API_DEV" + "api.secondary-service.example$API_VERSION"
        private val DEFAULT_API_LITE = "https://$API_DEV" + "lite-api.primary-service.example"
        private val DEFAULT_API_FIREWALL = "https://$API_DEV" + "fw-api.primary-service.example$API_VERSION"

        /**
         * Types are only ever added to the set, never removed, so a type enabled by one caller
         * stays enabled for all later callers and later checks.
         */
        fun getInstance(apiTypes: Set<ROTATOR_API_TYPE>): UrlRotator {
            synchronized(syncObject) {
                if (instance == null) {
                    instance = UrlRotator()
                }
                instance?.addApiTypes(apiTypes)
            }
            return instance as UrlRotator
        }

        /**
         * Stores a Base64 encrypted node list; the next check decrypts it and places its nodes
         * ahead of the token's nodes. A null token is passed to savePreference unchanged.
         */
        fun addToken(token: String?) {
            KSPreferencesManager.getInstance().savePreference("PREF_DOWN_TOKEN_B64", token)
        }
    }

    /**
     * DEFAULT covers three URLs (apiVp, authSx, apiSx); LITE and FIREWALL cover one each. Each
     * type decides which candidates are probed and which fields are merged.
     */
    @Keep
    enum class ROTATOR_API_TYPE {
        DEFAULT,
        LITE,
        FIREWALL
    }

    private val LOG_TAG = UrlRotator::class.java.simpleName

    /**
     * Read by every check and merge, and written only through addApiTypes under syncObject.
     */
    private val apiTypes: HashSet<ROTATOR_API_TYPE> = HashSet()

    private val getTokenExecutor: ExecutorService = Executors.newFixedThreadPool(GET_TOKEN_THREAD_COUNT)
    private var apiAvailableCheckExecutor: ExecutorService = Executors.newFixedThreadPool(API_AVAILABLE_THREAD_COUNT)
    /**
     * Five threads, one for each built-in URL that checkDefaultUrls can submit.
     */
    private var defaultApiAvailableCheckExecutor: ExecutorService = Executors.newFixedThreadPool(5)

    /**
     * Private, so instances come only from the companion.
     */
    private constructor()

    private fun addApiTypes(apiTypes : Set<ROTATOR_API_TYPE>) {
        this.apiTypes.addAll(apiTypes)
    }

    /**
     * Builds one list of ApiAvailableChecker per URL kind of each enabled type, submits them all
     * to apiAvailableCheckExecutor, then polls until every enabled kind has a winner or has run
     * out of candidates. For example, with 3 nodes of which 2 have apiVp and includeDefaultUrls
     * true, the VP list holds the default plus 2 node URLs. Kinds whose type is not enabled get
     * empty lists and stay null in the result.
     */
    private fun apiAvailableCheck(
        includeDefaultUrls: Boolean,
        nodes: List<RotatorNode>
    ): UrlRotatorResult {
        val apiVpCheckers = if (apiTypes.contains(ROTATOR_API_TYPE.DEFAULT)) {
            // Nodes without this subdomain are skipped, because makeApiVpUrl would otherwise put
            // the text "null" into the host; the same filter is used for authSx and apiSx.
            nodes.filter { it.apiVp.isNullOrEmpty().not() }.map {
                ApiAvailableChecker(httpClient, makeApiVpUrl(it), API_VERSION, OKHTTP_TAG_API_VP)
            }.toMutableList().apply {
                // The default goes to index 0, so it is submitted before any node URL.
                if (includeDefaultUrls) add(
                    0,
                    ApiAvailableChecker(httpClient, DEFAULT_API_VP, API_VERSION, OKHTTP_TAG_API_VP)
                )
            }
        } else {
            listOf()
        }

        val authSxCheckers = if (apiTypes.contains(ROTATOR_API_TYPE.DEFAULT)) {
            nodes.filter { it.authSx.isNullOrEmpty().not() }.map {
                ApiAvailableChecker(httpClient, makeAuthSxUrl(it), API_VERSION, OKHTTP_TAG_AUTH_SX)
            }.toMutableList().apply {
                if (includeDefaultUrls) add(
                    0,
                    ApiAvailableChecker(httpClient, DEFAULT_AUTH_SX, API_VERSION, OKHTTP_TAG_AUTH_SX)
                )
            }
        } else {
            listOf()
        }

        val apiSxCheckers = if (apiTypes.contains(ROTATOR_API_TYPE.DEFAULT)) {
            nodes.filter { it.apiSx.isNullOrEmpty().not() }.map {
                ApiAvailableChecker(httpClient, makeApiSxUrl(it), API_VERSION, OKHTTP_TAG_API_SX)
            }.toMutableList().apply {
                if (includeDefaultUrls) add(
                    0,
                    ApiAvailableChecker(httpClient, DEFAULT_API_SX, API_VERSION, OKHTTP_TAG_API_SX)
                )
            }
        } else {
            listOf()
        }

        val apiLiteCheckers = if (apiTypes.contains(ROTATOR_API_TYPE.LITE)) {
            // Every node gets a candidate here, because makeApiLiteUrl falls back to a "lite"
            // subdomain when the node has none; the firewall list below works the same way with
            // "fw".
            nodes.map {
                ApiAvailableChecker(httpClient, makeApiLiteUrl(it), API_VERSION, OKHTTP_TAG_API_LITE)
            }.toMutableList().apply {
                if (includeDefaultUrls) add(
                    0,
                    ApiAvailableChecker(httpClient, DEFAULT_API_LITE, API_VERSION, OKHTTP_TAG_API_LITE)
                )
            }
        } else {
            listOf()
        }

        val apiFirewallCheckers = if (apiTypes.contains(ROTATOR_API_TYPE.FIREWALL)) {
            nodes.map {
                ApiAvailableChecker(httpClient, makeApiFirewallUrl(it), API_VERSION, OKHTTP_TAG_API_FIREWALL)
            }.toMutableList().apply {
                if (includeDefaultUrls) add(
                    0,
                    ApiAvailableChecker(httpClient, DEFAULT_API_FIREWALL, API_VERSION, OKHTTP_TAG_API_FIREWALL)
                )
            }
        } else {
            listOf()
        }

        // Submitting starts the probes at once; everything is built before submitting, so all
        // kinds race together.
        val apiVpFutures = if (apiTypes.contains(ROTATOR_API_TYPE.DEFAULT)) {
            apiVpCheckers.map { apiAvailableCheckExecutor.submit(it) }.toMutableList()
        } else {
            mutableListOf()
        }
        val authSxFutures = if (apiTypes.contains(ROTATOR_API_TYPE.DEFAULT)) {
            authSxCheckers.map { apiAvailableCheckExecutor.submit(it) }.toMutableList()
        } else {
            mutableListOf()
        }
        val apiSxFutures = if (apiTypes.contains(ROTATOR_API_TYPE.DEFAULT)) {
            apiSxCheckers.map { apiAvailableCheckExecutor.submit(it) }.toMutableList()
        } else {
            mutableListOf()
        }
        val apiLiteFutures = if (apiTypes.contains(ROTATOR_API_TYPE.LITE)) {
            apiLiteCheckers.map { apiAvailableCheckExecutor.submit(it) }.toMutableList()
        } else {
            mutableListOf()
        }
        val apiFirewallFutures = if (apiTypes.contains(ROTATOR_API_TYPE.FIREWALL)) {
            apiFirewallCheckers.map { apiAvailableCheckExecutor.submit(it) }.toMutableList()
        } else {
            mutableListOf()
        }
        var apiVpResult: ApiAvailableChecker.ApiAvailableCheckResult? = null
        var authSxResult: ApiAvailableChecker.ApiAvailableCheckResult? = null
        var apiSxResult: ApiAvailableChecker.ApiAvailableCheckResult? = null
        var apiLiteResult: ApiAvailableChecker.ApiAvailableCheckResult? = null
        var apiFirewallResult: ApiAvailableChecker.ApiAvailableCheckResult? = null
        var whileCondition = true

        // Poll the running checks until every enabled API type has no pending futures left
        var showLogCounter = 0
        while (whileCondition) {
            // Pauses between polls so the loop does not spin while the probes run.
            Thread.sleep(100)
            // The counter cycles through 0 to 9, so showLog is true on polls 1, 11, 21 and so on.
            if (showLogCounter >= FIND_API_AVAILABLE_CHECK_RESULT_LOGS_COUNTER) showLogCounter = 0
            val showLog = showLogCounter == 0
            showLogCounter++

            if (apiVpFutures.isNotEmpty()) {
                // Called only while the list is non-empty. A winner clears the list, so a later
                // poll can never overwrite the winner with null; if every future fails, the list
                // empties and the result stays null.
                apiVpResult = findApiAvailableCheckResult(apiVpFutures, OKHTTP_TAG_API_VP, showLog)
            }
            if (authSxFutures.isNotEmpty()) {
                authSxResult = findApiAvailableCheckResult(authSxFutures, OKHTTP_TAG_AUTH_SX, showLog)
            }
            if (apiSxFutures.isNotEmpty()) {
                apiSxResult = findApiAvailableCheckResult(apiSxFutures, OKHTTP_TAG_API_SX, showLog)
            }
            if (apiLiteFutures.isNotEmpty()) {
                apiLiteResult = findApiAvailableCheckResult(apiLiteFutures, OKHTTP_TAG_API_LITE, showLog)
            }
            if (apiFirewallFutures.isNotEmpty()) {
                apiFirewallResult = findApiAvailableCheckResult(apiFirewallFutures, OKHTTP_TAG_API_FIREWALL, showLog)
            }

            // Recomputed after every poll. If no type is enabled, this is false after the first
            // pass and the loop ends.
            whileCondition = apiTypes.contains(ROTATOR_API_TYPE.DEFAULT) &&
                (apiVpFutures.isNotEmpty() || authSxFutures.isNotEmpty() || apiSxFutures.isNotEmpty())
            if (apiTypes.contains(ROTATOR_API_TYPE.LITE)) {
                whileCondition = whileCondition || apiLiteFutures.isNotEmpty()
            }

            if (apiTypes.contains(ROTATOR_API_TYPE.FIREWALL)) {
                whileCondition = whileCondition || apiFirewallFutures.isNotEmpty()
            }
        }

        val apiVpUrl = apiVpResult?.apiUrl
        val authSxUrl = authSxResult?.apiUrl
        val apiSxUrl = apiSxResult?.apiUrl
        val apiLiteUrl = apiLiteResult?.apiUrl
        val apiFirewallUrl = apiFirewallResult?.apiUrl

        // Each flag is true only for a non-empty URL that is not the built-in default. For
        // example, if the default VP URL answers first, the VP flag is false and the URL is
        // DEFAULT_API_VP; if no VP candidate answers, the flag is false and the URL is null.
        return UrlRotatorResult(
            apiVpUrl.isNullOrEmpty().not() && apiVpUrl != DEFAULT_API_VP,
            apiVpUrl,
            authSxUrl.isNullOrEmpty().not() && authSxUrl != DEFAULT_AUTH_SX,
            authSxUrl,
            apiSxUrl.isNullOrEmpty().not() && apiSxUrl != DEFAULT_API_SX,
            apiSxUrl,
            apiLiteUrl.isNullOrEmpty().not() && apiLiteUrl != DEFAULT_API_LITE,
            apiLiteUrl,
            apiFirewallUrl.isNullOrEmpty().not() && apiFirewallUrl != DEFAULT_API_FIREWALL,
            apiFirewallUrl
        )
    }

    @Synchronized
    private fun check(includeDefaultUrls: Boolean, useDefaultToken: Boolean): Boolean {
        // On a fetched pass where every token server fails, this falls back to the built-in
        // literal, which the guard below turns into a false return.
        val token = getToken(useDefaultToken)
        val downloadedToken = getDownloadedToken()
        // A freshly fetched token that equals the built-in one brings nothing new to check
        if (!useDefaultToken && "8jTfE40/x8AJGmKettzU1YjOvIUWXIPV0yA5/0h+jkUmJTz4Xu5EgdDCe6Z/jAzsEOD9enrN/9BZEQ+Dq6vbNVdPyJY5wsaBbCL2pqkN1zYc9bWlfaSeA3JPUIXOzB0Ev1tFD90JXwCG0VOKiZ0Fx0fsxQRrvdeDPEAU5vvf1pOfdLGu8OTpVdDS77GeeSbf0wWetpRZ9LQFk64/UW2FU/aVubmYV6/joPyMHez9bHLu5w4RwkeWmG7zHW/o8z/9lQte+8EU2fYfRCD3+ivphLH0uGexzufE7ZrkNpuIU4YvJ6XGgdcPAOHMBEyMMzgLEgTnPUEwPRHRjRUVQ/iJ6H99k4JIxfVByGgPHfbEV5U25pTT+5CydJF5nQ5jra8XJMU3SrxvH2XVavs6JAu1lpDNLm5sqHSEB2+SRrjMhg+nUK5JfdaJYFj2U+K9GdXnWIt9t54yLXIqA+YftX6nSydtUfPOjlG0mRyR0AzlATzUSRFIpL3oqZxZpCWmSg9Z+xJuD1jwxIjtwCf9Ztze8WjSrNM9F7HBSt3qBzIYODXb20rQE6pOZUaL3CfgeUKMopY7vdzo57VKykB16ZkvKwPyBSHNOG9Dzcj5tbOATYbW6gOBcwpDI2tFG5kXPXu90mSfOWCZ9ioZjhWOAjVbgHn00wk6Dm8VGSs7XwAS4nXV2Cnt5a5funedsKHQG+U/GyHGpXgXK4bJ7wTnammdp3E/dfmWqc0cKBji2WYceZgBX1pzQIRf0iX+jlDWFfM3GhcirPYfuG/39g473c0tooUABWOY0iz1stkWxisZl3F5Vid9LXc4pCrUFcq8W7SvziHYnaEMI/OmXWtRO27qL8JalLr4WC3qkY3Jql24MegmA5cYt1NDHNq71iTTMCv1W8Qx0MH6QxHjrDU8gACiL8b78/akqvgC/zfjhHZUcNJ84Wo3VP1bC2SVtInT/8zTjs1GZdDn4A+nSsI19PQ2Bp265yyYASsmX6tiQ+NwBDw/UvIhLyWZBsyqOYLk84x8OTTF16ND+nk0REaDiMfZ0hysHPlVVKhVOn6ijseq28vNNSAmdhD7R0Ydt9nUg7xJ/O4YvoJ4wZbPzUOHwbZ9HxCcWcLJBi1aijBtyslHEUAQTql+/iJtLJo4gwXByu+hOg+JukySs7qFrzYvJ8voOEs5R3unJ/BpazZPrnjy3KovoTYxbui6JumeGZz6UxwkIfs+bM3Ukgo3CwLj0doKPePdL57CVvUVZ0s7zHOUfX96PTtFtsajCbMp414lfMPVjgcghDQ9fS4v9hdd4uqvVcsTVQcR5Rky9QwoYOVyzB0dTnHbSQZQYSD5rzv3aMlDra7mKtVhnYMIZgFkbyITrwloYrvNz3mjnTCHAXng65+7/XojSPBEJql6frwFtOxLc41lK8jcrMH2TPo+9k86hxFsbgpw92tV9dfm9Jm0W4qLovh03UopCJ42016af2I/0yIvJrFSwQloIimR6sG25jaZu2c+RodpD8cWV0yyji63iN/621V4BlejjftiYkmc08A8Lm45qVJQjWpksF1e9QIxAF1CDPeCEpdsan1/pRQChiuIW9il3PWveqJlGxcXSWYt78FjllxfhOq6Wcccb1ZlwHs1k1OsWLBA4SKAyTy68o9kwyP4ewmq6huHToeLIzJQwJE3JiinJlB/mBhvmYg9tbEeLZwUCZicNqjN+8sb5CXKdjZdrMMlTrXGnd0nsRXQC6FyaNGObv+jfU5Yktwo7mnIbcRh/X8++wG24L5N5QrcKPH6q7jNoa35EReXsgj7Osed9AZ+C38yNJTX1t5fo3yL+a0qeO1xIVU4T5JRYbdUcVsZNf1ruKMjTGy+RUArZpcUex6yPDjhex33ZQf8QLpUksR9ELZh2uZHLH9a3lqZzuDS96r8a+qwzdj4rZIQW5gY5quyk0eNigGoS3tKKyqMYbzh3a27IBofYWj2nbwopi3FqI7j2nScq9iZH9wcer9aXuihTDXU0MTOlX6vRARym66sitWJaLvEc/kMpiCfKv1QcQ2Ihh7IMIs19xGJFGU0wSlVI5Xw4kMXoK7SWqnBo3rcZ24moxaJEUPU9eebUc5jpN/u233RX5oCWifjWlkbtbroUfsxmS5qbwXZrYDv2o13MwkCy7uyyBSzQhCFNif8vbLxWIR99YHTMqSKWewWCedaKEI0lh+l7VnySouixv1ZFzbkt1gHxU+bNssBHWnugT/hC0Hw0T8RFMfhMOyb4QOcmU/r+XeO7J7F0BTHB/tT1dp6db6E96uzme0ga8ukbEMyvF9GYE3m0ZJdVzgRKO89uck4CVwNmy4BvZjFAHK/ElM/lUxDhISP2HAcfky5uuNDSgmI1lCQ8A4nUB7m8IdA5W5eaQe3IZFHrUhEMtlZYU52Qn0SqZb4lV7l0HrNGxuw440NLK7WogVp8EoZ/Kdh1V8mLVY6GEUTvoi15eu4QdKbB5QmqGAAeOdmu2AdwU/1ScqHukXpkiKWERQxul/s3PNGGVs2bWjQQ7SlD7qg5ic0mas2D7AqDbgVultz1MN3AWYvsvdAgutdf38tl/VCA2XD8X+OEjcGIyCEwkYrBRa6ZfXFWd2gj0QmXt7RMQHukUP7jC6l/BDe+gW2gxtQ/3jGCDapQelA8fkRb40WzrfIQ7DO7xlO8rYjHROKwyIr8kBFs+BrPi88E9FOK4rTrmCd39NWvh8hnBOWNnII03exC0gT33RwWKx4HORQD6njnBQC4N5VUwUWvV+KHPU7VQXdtuN/CyTffKgtb+24IST9VTJXIaF9LbNotmTyno7az43dGg+fjoiXV43w6LzH/s952bh/H/HWVKrnEsnGvl7kbOUrzhNKwmW3gCotNoh+v3YcQjJO7PfB0uPJNLCuEt+8QsrlqLIPDbGpQeVu28jM/U0uUKzp2Q83YuSD7DOx9KtbH3DMvE1XOSKs4CIVxDmFQChihdi4RSBVgw7oxz/Bqkj+Fpv4ZOtw7tQkYZFiWr3yfR/Lq7QfwUEGQknmoIAHv+E4ECUCBC0JcyAYoci5wU2DRshkF9bXyGy8YX+G9UDUA5DXQbl7Sorr1vx8IYq/Fq7a00NxxBmaH9PknBRY8ZpAWG9jpX1hu06rUn5glahNaiqx7+sulTKWH2jYCUyUOaGaV7ZLBsYkaxUZBXacrSAD2QEwkBtxdjuBlNpAYlGHpBWHeY4YZQOSIKhRcO7hXZcx7YF2nf1Vsa90HYX79VTkcLp1X5AnoFSyNe4Puzi/KtpBfWhu/4auqBGV0StKQUNpgWH3Pu7Hj+ZmLXXCCBg2d8PPlt9TFwvvRmZ8UlzDKijWwuAPzaosDk1q92gYpoNnFk4ImJOJLTdzG0XAPTaRaHZxeO94h/O4SfjrNMuzhl907BhkRQq7rBnm41PLRKDu0TNvzh/fqketIkyVITxmzuOegNWPz+mQRQhf0VdH8TVM3kR6MlufA77VBWqrBUhHIB583cQOldiOEb6u9K90JM+fzjVojjaqm9FSDhGtLL16mn9XUU2BpRBmHJHLVdoxfEEMVQSH3SiH6MWxQw68HJSdid527cKpdYeqCZJKFDXjrtdvYEjZ6r1GaxdbwBDjiVmWg6kbvlmANQfzMSh2vxuUGPF39wx8wByxx9xKC7dtsN0oifdsepcE1eA30l8bAs1rksB3W1LPawlGAAfe21CU97Iu50SweG0vzi82QUOY2PFLmUAfXKnHE1B7r9XLOrNb5IWdCENIfqCQGpfYPYt/ejDtr/cAdV7b8zvPpwQQ+CSNbA3DPnZiiv7AheiAdQS8qGGcMJzw2ESZO9nhAOlJr9n5wMHOeNiUxAAHAc7QBu5yKHi8LKADq5tnJPhlFc28wt37YOMrOAlD8HVL2vW6/kyu+kofXaSV9ue65ds5FHt1fssKQlsHMDOhI5GOaRDtMFEaNCNwevapd8DLMyWwKLLt+3cXvElrCUuzGu0Y61jTYPc9HTUytrvcyolwMqVkTJcfeqhHboVh8zMOFASwgPEdlQ2wwSLDXicDMTwSFfkdvNlrrTiN3PpAz92qDhQuZ3mL4b5+Cp2cPAEhMj3+3rqYfGQ67Y1AvorAPGLaYJhVzSBgl/JjCgvZFY8v2g==" == token) return false
        val decryptToken = decryptToken(token)
        // Decryption or parse failures are not caught here and propagate to the caller of check.
        // The imported shuffled helper reorders the nodes, so the order in which candidates are
        // submitted varies.
        var nodes =  GsonUtil.getGson().fromJson<List<RotatorNode>>(decryptToken, NodesTypeToken().type).shuffled()
        if (!downloadedToken.isNullOrEmpty()) {
            val downloadedTokenDecrypt = decryptToken(downloadedToken)
            val downloadedTokenNodes = GsonUtil.getGson().fromJson<List<RotatorNode>>(downloadedTokenDecrypt, DownloadedNodesTypeToken().type).shuffled()
            // Downloaded nodes are inserted at the front, so their probes are submitted right
            // after the default URL and ahead of the token's nodes.
            nodes = nodes.toMutableList().apply { addAll(0, downloadedTokenNodes) }
        }
        // A fetched token becomes the saved default, so later default-token passes start from it
        // instead of the built-in literal.
        if (useDefaultToken.not()) KSPreferencesManager.getInstance().savePreference("PREF_DEFAULT_TOKEN", token)
        return verifyUrlRotatorResult(includeDefaultUrls, useDefaultToken, apiAvailableCheck(includeDefaultUrls, nodes))
    }

    /**
     * Base64 decodes the token and decrypts it with AES/CBC/PKCS7 using a fixed key and IV.
     * Malformed Base64 or bad padding throws, and the exception is not caught here. The plaintext
     * bytes are turned into a String with the platform default charset.
     */
    private fun decryptToken(token: String): String {
        val inputData = Base64.decode(token, BASE64_FLAGS)
        val iv = Base64.decode("Y36CIDMgKkTCcSHRwd6rMg==", BASE64_FLAGS)
        val key = Base64.decode("ZXUzF+n51O6ixjBIuckwtcg31sJ9E2vdkv1eAQX0+bw=", BASE64_FLAGS)
        val cipher = Cipher.getInstance("AES/CBC/PKCS7Padding")
        val sKeySpec = SecretKeySpec(key, "AES")
        cipher.init(
            Cipher.DECRYPT_MODE,
            sKeySpec,
            IvParameterSpec(iv)
        )
        val result = String(cipher.doFinal(inputData))
        return result
    }

    /**
     * Scans the futures in order and takes the first finished one whose get() returns a value.
     * That winner cancels the whole list, cancels the tag's HTTP calls and empties the list before
     * it is returned. Futures that finished by throwing are dropped, and unfinished ones stay for
     * the next poll. The list is changed in place, and the callers' loops rely on that to stop.
     */
    private fun findApiAvailableCheckResult(
        futures: MutableList<Future<ApiAvailableChecker.ApiAvailableCheckResult>>,
        cancelCallsByTag: String? = null,
        showLog: Boolean = true
    ): ApiAvailableChecker.ApiAvailableCheckResult? {
        val failFutures = mutableListOf<Future<ApiAvailableChecker.ApiAvailableCheckResult>>()
        for (future in futures) {
            if (future.isDone) {
                val result = try {
                    future.get()
                } catch (e: Exception) {
                    failFutures.add(future)
                    null
                }
                result?.let {
                    // cancel(true) interrupts checks that are still running; futures that are
                    // already done are not affected.
                    futures.forEach {
                        it.cancel(true)
                    }
                    cancelCallsByTag?.let {
                        // Cancelling the futures alone may leave HTTP calls open, so the calls
                        // carrying this tag are aborted on the shared client as well.
                        httpClient.cancelCallsByTag(it)
                    }
                    futures.clear()
                    return result
                }
            }
        }
        // Failed futures are removed after the scan, because removing them during the for loop
        // would break the iteration.
        futures.removeAll(failFutures)
        return null
    }

    private fun getDownloadedToken(): String? {
        return KSPreferencesManager.getInstance().getPreference("PREF_DOWN_TOKEN_B64")
    }

    /**
     * Starts from the built-in token. With useDefaultToken, a saved non-empty PREF_DEFAULT_TOKEN
     * replaces it, and a null or empty value keeps the built-in one. Otherwise every token server
     * URL gets a TokenFetcher, and invokeAny returns the first one that completes without throwing
     * and cancels the rest. If all of them fail, or there are no URLs (invokeAny then throws
     * IllegalArgumentException), the exception is logged and the built-in token is returned.
     */
    private fun getToken(useDefaultToken: Boolean) : String {
        var token = "8jTfE40/x8AJGmKettzU1YjOvIUWXIPV0yA5/0h+jkUmJTz4Xu5EgdDCe6Z/jAzsEOD9enrN/9BZEQ+Dq6vbNVdPyJY5wsaBbCL2pqkN1zYc9bWlfaSeA3JPUIXOzB0Ev1tFD90JXwCG0VOKiZ0Fx0fsxQRrvdeDPEAU5vvf1pOfdLGu8OTpVdDS77GeeSbf0wWetpRZ9LQFk64/UW2FU/aVubmYV6/joPyMHez9bHLu5w4RwkeWmG7zHW/o8z/9lQte+8EU2fYfRCD3+ivphLH0uGexzufE7ZrkNpuIU4YvJ6XGgdcPAOHMBEyMMzgLEgTnPUEwPRHRjRUVQ/iJ6H99k4JIxfVByGgPHfbEV5U25pTT+5CydJF5nQ5jra8XJMU3SrxvH2XVavs6JAu1lpDNLm5sqHSEB2+SRrjMhg+nUK5JfdaJYFj2U+K9GdXnWIt9t54yLXIqA+YftX6nSydtUfPOjlG0mRyR0AzlATzUSRFIpL3oqZxZpCWmSg9Z+xJuD1jwxIjtwCf9Ztze8WjSrNM9F7HBSt3qBzIYODXb20rQE6pOZUaL3CfgeUKMopY7vdzo57VKykB16ZkvKwPyBSHNOG9Dzcj5tbOATYbW6gOBcwpDI2tFG5kXPXu90mSfOWCZ9ioZjhWOAjVbgHn00wk6Dm8VGSs7XwAS4nXV2Cnt5a5funedsKHQG+U/GyHGpXgXK4bJ7wTnammdp3E/dfmWqc0cKBji2WYceZgBX1pzQIRf0iX+jlDWFfM3GhcirPYfuG/39g473c0tooUABWOY0iz1stkWxisZl3F5Vid9LXc4pCrUFcq8W7SvziHYnaEMI/OmXWtRO27qL8JalLr4WC3qkY3Jql24MegmA5cYt1NDHNq71iTTMCv1W8Qx0MH6QxHjrDU8gACiL8b78/akqvgC/zfjhHZUcNJ84Wo3VP1bC2SVtInT/8zTjs1GZdDn4A+nSsI19PQ2Bp265yyYASsmX6tiQ+NwBDw/UvIhLyWZBsyqOYLk84x8OTTF16ND+nk0REaDiMfZ0hysHPlVVKhVOn6ijseq28vNNSAmdhD7R0Ydt9nUg7xJ/O4YvoJ4wZbPzUOHwbZ9HxCcWcLJBi1aijBtyslHEUAQTql+/iJtLJo4gwXByu+hOg+JukySs7qFrzYvJ8voOEs5R3unJ/BpazZPrnjy3KovoTYxbui6JumeGZz6UxwkIfs+bM3Ukgo3CwLj0doKPePdL57CVvUVZ0s7zHOUfX96PTtFtsajCbMp414lfMPVjgcghDQ9fS4v9hdd4uqvVcsTVQcR5Rky9QwoYOVyzB0dTnHbSQZQYSD5rzv3aMlDra7mKtVhnYMIZgFkbyITrwloYrvNz3mjnTCHAXng65+7/XojSPBEJql6frwFtOxLc41lK8jcrMH2TPo+9k86hxFsbgpw92tV9dfm9Jm0W4qLovh03UopCJ42016af2I/0yIvJrFSwQloIimR6sG25jaZu2c+RodpD8cWV0yyji63iN/621V4BlejjftiYkmc08A8Lm45qVJQjWpksF1e9QIxAF1CDPeCEpdsan1/pRQChiuIW9il3PWveqJlGxcXSWYt78FjllxfhOq6Wcccb1ZlwHs1k1OsWLBA4SKAyTy68o9kwyP4ewmq6huHToeLIzJQwJE3JiinJlB/mBhvmYg9tbEeLZwUCZicNqjN+8sb5CXKdjZdrMMlTrXGnd0nsRXQC6FyaNGObv+jfU5Yktwo7mnIbcRh/X8++wG24L5N5QrcKPH6q7jNoa35EReXsgj7Osed9AZ+C38yNJTX1t5fo3yL+a0qeO1xIVU4T5JRYbdUcVsZNf1ruKMjTGy+RUArZpcUex6yPDjhex33ZQf8QLpUksR9ELZh2uZHLH9a3lqZzuDS96r8a+qwzdj4rZIQW5gY5quyk0eNigGoS3tKKyqMYbzh3a27IBofYWj2nbwopi3FqI7j2nScq9iZH9wcer9aXuihTDXU0MTOlX6vRARym66sitWJaLvEc/kMpiCfKv1QcQ2Ihh7IMIs19xGJFGU0wSlVI5Xw4kMXoK7SWqnBo3rcZ24moxaJEUPU9eebUc5jpN/u233RX5oCWifjWlkbtbroUfsxmS5qbwXZrYDv2o13MwkCy7uyyBSzQhCFNif8vbLxWIR99YHTMqSKWewWCedaKEI0lh+l7VnySouixv1ZFzbkt1gHxU+bNssBHWnugT/hC0Hw0T8RFMfhMOyb4QOcmU/r+XeO7J7F0BTHB/tT1dp6db6E96uzme0ga8ukbEMyvF9GYE3m0ZJdVzgRKO89uck4CVwNmy4BvZjFAHK/ElM/lUxDhISP2HAcfky5uuNDSgmI1lCQ8A4nUB7m8IdA5W5eaQe3IZFHrUhEMtlZYU52Qn0SqZb4lV7l0HrNGxuw440NLK7WogVp8EoZ/Kdh1V8mLVY6GEUTvoi15eu4QdKbB5QmqGAAeOdmu2AdwU/1ScqHukXpkiKWERQxul/s3PNGGVs2bWjQQ7SlD7qg5ic0mas2D7AqDbgVultz1MN3AWYvsvdAgutdf38tl/VCA2XD8X+OEjcGIyCEwkYrBRa6ZfXFWd2gj0QmXt7RMQHukUP7jC6l/BDe+gW2gxtQ/3jGCDapQelA8fkRb40WzrfIQ7DO7xlO8rYjHROKwyIr8kBFs+BrPi88E9FOK4rTrmCd39NWvh8hnBOWNnII03exC0gT33RwWKx4HORQD6njnBQC4N5VUwUWvV+KHPU7VQXdtuN/CyTffKgtb+24IST9VTJXIaF9LbNotmTyno7az43dGg+fjoiXV43w6LzH/s952bh/H/HWVKrnEsnGvl7kbOUrzhNKwmW3gCotNoh+v3YcQjJO7PfB0uPJNLCuEt+8QsrlqLIPDbGpQeVu28jM/U0uUKzp2Q83YuSD7DOx9KtbH3DMvE1XOSKs4CIVxDmFQChihdi4RSBVgw7oxz/Bqkj+Fpv4ZOtw7tQkYZFiWr3yfR/Lq7QfwUEGQknmoIAHv+E4ECUCBC0JcyAYoci5wU2DRshkF9bXyGy8YX+G9UDUA5DXQbl7Sorr1vx8IYq/Fq7a00NxxBmaH9PknBRY8ZpAWG9jpX1hu06rUn5glahNaiqx7+sulTKWH2jYCUyUOaGaV7ZLBsYkaxUZBXacrSAD2QEwkBtxdjuBlNpAYlGHpBWHeY4YZQOSIKhRcO7hXZcx7YF2nf1Vsa90HYX79VTkcLp1X5AnoFSyNe4Puzi/KtpBfWhu/4auqBGV0StKQUNpgWH3Pu7Hj+ZmLXXCCBg2d8PPlt9TFwvvRmZ8UlzDKijWwuAPzaosDk1q92gYpoNnFk4ImJOJLTdzG0XAPTaRaHZxeO94h/O4SfjrNMuzhl907BhkRQq7rBnm41PLRKDu0TNvzh/fqketIkyVITxmzuOegNWPz+mQRQhf0VdH8TVM3kR6MlufA77VBWqrBUhHIB583cQOldiOEb6u9K90JM+fzjVojjaqm9FSDhGtLL16mn9XUU2BpRBmHJHLVdoxfEEMVQSH3SiH6MWxQw68HJSdid527cKpdYeqCZJKFDXjrtdvYEjZ6r1GaxdbwBDjiVmWg6kbvlmANQfzMSh2vxuUGPF39wx8wByxx9xKC7dtsN0oifdsepcE1eA30l8bAs1rksB3W1LPawlGAAfe21CU97Iu50SweG0vzi82QUOY2PFLmUAfXKnHE1B7r9XLOrNb5IWdCENIfqCQGpfYPYt/ejDtr/cAdV7b8zvPpwQQ+CSNbA3DPnZiiv7AheiAdQS8qGGcMJzw2ESZO9nhAOlJr9n5wMHOeNiUxAAHAc7QBu5yKHi8LKADq5tnJPhlFc28wt37YOMrOAlD8HVL2vW6/kyu+kofXaSV9ue65ds5FHt1fssKQlsHMDOhI5GOaRDtMFEaNCNwevapd8DLMyWwKLLt+3cXvElrCUuzGu0Y61jTYPc9HTUytrvcyolwMqVkTJcfeqhHboVh8zMOFASwgPEdlQ2wwSLDXicDMTwSFfkdvNlrrTiN3PpAz92qDhQuZ3mL4b5+Cp2cPAEhMj3+3rqYfGQ67Y1AvorAPGLaYJhVzSBgl/JjCgvZFY8v2g=="
        if (useDefaultToken) {
            val defaultToken = KSPreferencesManager.getInstance().getPreference("PREF_DEFAULT_TOKEN")
            defaultToken?.let {
                if (defaultToken.isNullOrEmpty().not()) token = defaultToken
            }

        } else {
            val futures = TokenServerUrls.instance.urls.map { TokenFetcher(httpClient, it) }.shuffled()
            try {
                token = getTokenExecutor.invokeAny(futures)
            } catch (e: Exception) {
                Log.logException(LOG_TAG, e)
            }
        }
        return token
    }

    private fun makeApiFirewallUrl(node: RotatorNode) : String {
        return "https://" + API_DEV + (if (node.apiFirewall.isNullOrEmpty()) "fw" else node.apiFirewall) + "." + node.domain + API_VERSION
    }

    /**
     * The subdomain defaults to "lite", and no API_VERSION is appended.
     */
    private fun makeApiLiteUrl(node: RotatorNode) : String {
        return "https://" + API_DEV + (if (node.apiLite.isNullOrEmpty()) "lite" else node.apiLite) + "." + node.domain
    }

    /**
     * The subdomain is used as is; apiAvailableCheck only calls this for nodes that have a
     * non-empty apiSx, and the VP and authSx builders below rely on the same filter.
     */
    private fun makeApiSxUrl(node: RotatorNode) : String {
        return "https://" + API_DEV + node.apiSx + "." + node.domain + API_VERSION
    }

    private fun makeApiVpUrl(node: RotatorNode) : String {
        return "https://" + API_DEV + node.apiVp + "." + node.domain + API_VERSION
    }

    private fun makeAuthSxUrl(node: RotatorNode) : String {
        return "https://" + API_DEV + node.authSx + "." + node.domain + API_VERSION
    }

    /**
     * Only JSONException and NullPointerException are caught and printed; in that case the
     * previously stored value stays in place.
     */
    private fun saveUrls(cachedResult: UrlRotatorResult) {
        try {
            KSPreferencesManager.getInstance().savePreference(
                URL_ROTATOR_VALUE,
                GsonUtil.getGson().toJson(cachedResult)
            )
        } catch (e: JSONException) {
            e.printStackTrace()
        } catch (e: NullPointerException) {
            e.printStackTrace()
        }
    }

    /**
     * Validates the result against the enabled types. On the default-token pass, an invalid result
     * triggers a fetched-token pass, and the current result is discarded unsaved. Otherwise the
     * result is merged into the stored one and saved even if invalid, and the validity is
     * returned.
     */
    private fun verifyUrlRotatorResult(includeDefaultUrls: Boolean, useDefaultToken: Boolean, result: UrlRotatorResult): Boolean {
        val verifyResult = result.isUrlsValid(apiTypes)

        // The fetched-token pass does its own merge and save, and its return value becomes the
        // return value of this whole call.
        if (!verifyResult && useDefaultToken) return check(includeDefaultUrls, false)
        synchronized(verifySyncObject) {
            // Reads the raw stored value with no defaults and no validity filter; it is null only
            // when nothing usable is stored.
            var checkResult = getCurrentUrls(false, false)

            if (apiTypes.contains(ROTATOR_API_TYPE.DEFAULT)) {
                checkResult = if (checkResult != null) {
                    // The first six positional arguments replace only the three DEFAULT pairs;
                    // lite and firewall keep their stored values. Unlike the flags from
                    // apiAvailableCheck, these flags are true for any non-empty URL, including the
                    // built-in defaults.
                    checkResult.copy(
                        !result.apiVp.isNullOrEmpty(),
                        result.apiVp,
                        !result.authSx.isNullOrEmpty(),
                        result.authSx,
                        !result.apiSx.isNullOrEmpty(),
                        result.apiSx
                    )
                } else {
                    result
                }
            }
            if (apiTypes.contains(ROTATOR_API_TYPE.LITE)) {
                // All pairs are passed back unchanged except the lite pair, so a previous merge
                // step in this call is preserved.
                checkResult = if (checkResult != null) {
                    checkResult.copy(
                        checkResult.component1(),
                        checkResult.apiVp,
                        checkResult.component3(),
                        checkResult.authSx,
                        checkResult.component5(),
                        checkResult.apiSx,
                        !result.apiLite.isNullOrEmpty(),
                        result.apiLite,
                        checkResult.component9(),
                        checkResult.apiFirewall
                    )
                } else {
                    result
                }
            }
            if (apiTypes.contains(ROTATOR_API_TYPE.FIREWALL)) {
                // All pairs are passed back unchanged except the firewall pair.
                checkResult = if (checkResult != null) {
                    checkResult.copy(
                        checkResult.component1(),
                        checkResult.apiVp,
                        checkResult.component3(),
                        checkResult.authSx,
                        checkResult.component5(),
                        checkResult.apiSx,
                        checkResult.component7(),
                        checkResult.apiLite,
                        !result.apiFirewall.isNullOrEmpty(),
                        result.apiFirewall
                    )
                } else {
                    result
                }
            }
            // Null is reached here only when nothing was stored and no type is enabled.
            checkResult?: throw IllegalArgumentException("Unknown API type")
            saveUrls(checkResult)
        }
        return verifyResult
    }

    /**
     * Always starts with the saved or built-in token; a fetched token is tried only if that result
     * fails validation.
     */
    fun check(includeDefaultUrls: Boolean = true): Boolean {
        return check(includeDefaultUrls, true)
    }

    @Synchronized
    fun checkDefaultUrls() {
        val apiVpDefaultFuture = if (apiTypes.contains(ROTATOR_API_TYPE.DEFAULT)) {
            mutableListOf(defaultApiAvailableCheckExecutor.submit(
                ApiAvailableChecker(httpClient, DEFAULT_API_VP, API_VERSION, "DEFAULT_apiVp")
            ))
        } else {
            mutableListOf()
        }
        val authSxDefaultFuture = if (apiTypes.contains(ROTATOR_API_TYPE.DEFAULT)) {
            mutableListOf(defaultApiAvailableCheckExecutor.submit(
                ApiAvailableChecker(httpClient, DEFAULT_AUTH_SX, API_VERSION, "DEFAULT_authSx")
            ))
        } else {
            mutableListOf()
        }
        val apiSxDefaultFuture = if (apiTypes.contains(ROTATOR_API_TYPE.DEFAULT)) {
            mutableListOf(defaultApiAvailableCheckExecutor.submit(
                ApiAvailableChecker(httpClient, DEFAULT_API_SX, API_VERSION, "DEFAULT_apiSx")
            ))
        } else {
            mutableListOf()
        }
        val apiDefaultLiteFuture = if (apiTypes.contains(ROTATOR_API_TYPE.LITE)) {
            mutableListOf(defaultApiAvailableCheckExecutor.submit(
                ApiAvailableChecker(httpClient, DEFAULT_API_LITE, API_VERSION, "DEFAULT_apiLite")
            ))
        } else {
            mutableListOf()
        }
        val apiDefaultFirewallFuture =  if (apiTypes.contains(ROTATOR_API_TYPE.FIREWALL)) {
            mutableListOf(defaultApiAvailableCheckExecutor.submit(
                ApiAvailableChecker(httpClient, DEFAULT_API_FIREWALL, API_VERSION, "DEFAULT_apiFirewall")
            ))
        } else {
            mutableListOf()
        }

        // Ends only when every list has been emptied by a winner or a failure.
        while (apiVpDefaultFuture.isNotEmpty() || authSxDefaultFuture.isNotEmpty() || apiSxDefaultFuture.isNotEmpty() ||
            apiDefaultLiteFuture.isNotEmpty() || apiDefaultFirewallFuture.isNotEmpty()) {
            Thread.sleep(100)
            if (apiVpDefaultFuture.isNotEmpty()) findApiAvailableCheckResult(apiVpDefaultFuture, "DEFAULT_apiVp")
            if (authSxDefaultFuture.isNotEmpty()) findApiAvailableCheckResult(authSxDefaultFuture, "DEFAULT_authSx")
            if (apiSxDefaultFuture.isNotEmpty()) findApiAvailableCheckResult(apiSxDefaultFuture, "DEFAULT_apiSx")
            if (apiDefaultLiteFuture.isNotEmpty()) findApiAvailableCheckResult(apiDefaultLiteFuture, "DEFAULT_apiLite")
            if (apiDefaultFirewallFuture.isNotEmpty()) findApiAvailableCheckResult(apiDefaultFirewallFuture, "DEFAULT_apiFirewall")

            if (apiTypes.contains(ROTATOR_API_TYPE.DEFAULT)) {

            }
            if (apiTypes.contains(ROTATOR_API_TYPE.LITE)) {

            }
            if (apiTypes.contains(ROTATOR_API_TYPE.FIREWALL)) {

            }
        }

    }

    @JvmOverloads
    fun getCurrentUrls(returnDefault: Boolean = true, isUrlsValidCheck: Boolean = true): UrlRotatorResult? {
        val preference = KSPreferencesManager.getInstance().getPreference(URL_ROTATOR_VALUE)
        // Gson returns null for a null preference string, which covers the case where nothing has
        // been stored yet.
        var currentResults = GsonUtil.getGson().fromJson(preference, UrlRotatorResult::class.java)
        if ((currentResults == null || (isUrlsValidCheck && currentResults.isUrlsValid(apiTypes).not())) && returnDefault.not()) return null
        if (returnDefault) currentResults = currentResults?.let {
            UrlRotatorResult(
                !it.apiVp.isNullOrEmpty(), it.apiVp.orEmpty().ifEmpty { DEFAULT_API_VP },
                !it.authSx.isNullOrEmpty(), it.authSx.orEmpty().ifEmpty { DEFAULT_AUTH_SX },
                !it.apiSx.isNullOrEmpty(), it.apiSx.orEmpty().ifEmpty { DEFAULT_API_SX },
                !it.apiLite.isNullOrEmpty(), it.apiLite.orEmpty().ifEmpty { DEFAULT_API_LITE },
                !it.apiFirewall.isNullOrEmpty(), it.apiFirewall.orEmpty().ifEmpty { DEFAULT_API_FIREWALL },
            )
        } ?: UrlRotatorResult(
            false, DEFAULT_API_VP,
            false, DEFAULT_AUTH_SX,
            false, DEFAULT_API_SX,
            false, DEFAULT_API_LITE,
            false, DEFAULT_API_FIREWALL,
        )
        return currentResults
    }

}
