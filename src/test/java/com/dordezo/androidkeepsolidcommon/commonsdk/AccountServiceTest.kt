/*
 * Runs the common SDK's account calls under Robolectric against the account service that
 * startAccountServiceStandIn starts and points the stored base URLs at. Each test begins with
 * cleared auth data and a newly started service, and tearDown stops it, so no token or account
 * carries over from one test to the next. codeOf turns the SDK's KSException into a value, so a
 * test can check the response code and localized message of a refused call. Besides sign-in,
 * account status and session refresh, the tests cover the message for each kind of error code, the
 * network failure path of sendRequest, the hostname verifier and the URL rotator's check of its
 * default URLs.
 */
package com.dordezo.androidkeepsolidcommon.commonsdk

import com.dordezo.androidkeepsolidcommon.R
import com.dordezo.androidkeepsolidcommon.vpnunlimitedsdk.api.VPNUFacade
import com.dordezo.androidkeepsolidcommon.commonsdk.api.exceptions.KSException
import com.dordezo.androidkeepsolidcommon.commonsdk.api.transport.KSDefaultLocalizedResponseProvider
import com.dordezo.androidkeepsolidcommon.commonsdk.api.transport.KSRequest.VPNURequestEndpointType
import com.dordezo.androidkeepsolidcommon.commonsdk.protocol.KSDefaultRequest
import com.dordezo.androidkeepsolidcommon.commonsdk.protocol.KSDefaultResponse
import com.dordezo.androidkeepsolidcommon.commonsdk.transport.rotator.UrlRotator
import org.apache.http.conn.ssl.X509HostnameVerifier
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import standin.accountservice.AccountServiceStandIn
import java.net.ServerSocket
import javax.net.ssl.HttpsURLConnection
import javax.net.ssl.SSLException
import kotlin.concurrent.thread

/**
 * The common SDK as the app's start (LorbeRel) sets it up (VPNUFacade.prepare hands on to KSFacade.prepare),
 * against the account service stand-in, which the SDK reaches through its stored base URLs.
 */
@RunWith(RobolectricTestRunner::class)
class AccountServiceTest {

    private lateinit var service: AccountServiceStandIn
    /**
     * Both are getters, so every use reads the current application and the current VPNUFacade
     * instance rather than one captured when the test object was built.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    private val facade get() = VPNUFacade.getInstance()

    @Before
    fun setUp() {
        // Auth data is cleared before the service starts so each test begins signed out; the
        // anonymous status read in accountStatusHasNoTimeUntilTheAccountIsGivenSome depends on
        // that.
        facade.requestTransport.clearAuthData()
        // Kept in a var because anExpiredSessionIsRefreshedAndTheRequestSentAgain replaces the
        // service partway through; tearDown stops whichever instance is current.
        service = startAccountServiceStandIn()
    }

    @After
    fun tearDown() = service.stop()

    /**
     * Returns the KSException that block throws. If block returns normally, fail ends the test;
     * any other exception passes through uncaught.
     */
    private fun codeOf(block: () -> Unit): KSException {
        try {
            block()
        } catch (e: KSException) {
            return e
        }
        fail("no KSException")
        // fail never returns, but its declared type does not say so, so this throw lets the
        // function end without a return value.
        throw AssertionError()
    }

    @Test
    fun registersThenSignsInAndRefusesAWrongPassword() {
        // Registering and then signing in with the same login both return user info named by that
        // login, and a non-empty access token afterwards shows a session was stored.
        assertEquals("ann@example.com", facade.authorizer.registerWithLogin("ann@example.com", "secret1", true).userName)
        assertEquals("ann@example.com", facade.authorizer.authorizeWithLogin("ann@example.com", "secret1").userName)
        assertTrue(facade.requestTransport.accessToken.isNotEmpty())

        // A wrong password comes back as response code 302 with the invalid-credentials string as
        // its message; registering a login that already exists gives 310.
        val wrong = codeOf { facade.authorizer.authorizeWithLogin("ann@example.com", "nope") }
        assertEquals(302, wrong.response.responseCode)
        assertEquals(app.getString(R.string.VPNU_ERROR_INVALID_CREDENTIALS), wrong.message)
        assertEquals(310, codeOf { facade.authorizer.registerWithLogin("ann@example.com", "x", true) }.response.responseCode)
    }

    @Test
    fun accountStatusHasNoTimeUntilTheAccountIsGivenSome() {
        // Before any sign-in the status reports 0 seconds and counts as expired, yet still lists
        // ikev2 among the available protocols.
        val anonymous = facade.accountManager.status
        assertEquals(0L, anonymous.secondsLeft)
        assertTrue(anonymous.isExpired)
        assertTrue(anonymous.availableProtocol!!.contains("ikev2"))

        // A temporary login starts with no time. After 3600 seconds are added, the check accepts
        // 3500..3600 rather than exactly 3600, leaving room for seconds that pass before the read.
        facade.authorizer.registerWithTemporaryLogin("device-1", null)
        assertEquals(0L, facade.accountManager.status.secondsLeft)
        service.addPaidTime("device-1", 3600)
        val paid = facade.accountManager.status
        assertTrue(paid.secondsLeft in 3500..3600)
        assertTrue(!paid.isExpired)
    }

    @Test
    fun anExpiredSessionIsRefreshedAndTheRequestSentAgain() {
        facade.authorizer.registerWithLogin("bob@example.com", "pw", false)
        service.addPaidTime("bob@example.com", 60)
        val before = facade.requestTransport.accessToken
        // After expireSessions the status read still succeeds with time left and the stored token
        // has changed, which shows the SDK refreshed the session and sent the request again.
        service.expireSessions()

        assertTrue(facade.accountManager.status.secondsLeft > 0)
        assertTrue(before != facade.requestTransport.accessToken)

        // A service that knows neither token: the refresh fails too, and the session is dead.
        service.stop()
        // Reassigning the field keeps tearDown stopping the instance that is actually running.
        service = startAccountServiceStandIn()
        val dead = codeOf { facade.accountManager.status }
        // A refresh that fails comes back as code 2500 with the cannot-recover session message.
        assertEquals(2500, dead.response.responseCode)
        assertEquals(app.getString(R.string.VPNU_SESSION_DEATH_CANT_RECOVER), dead.message)
    }

    @Test
    fun errorCodesGetLocalizedMessages() {
        // Worked cases: 500 fills the general error string with 500; 385 fills the input-limit
        // string from the activates_in parameter; unknown 777 keeps the server's text, and with
        // empty text falls back to VPNU_ERROR_UNKNOWN followed by " (777)".
        val provider = KSDefaultLocalizedResponseProvider.getInstance()
        assertEquals(app.getString(R.string.S_GENERAL_ERROR).format(500),
            provider.getLocalizedResponse(KSDefaultResponse(500, "raw")).responseMessage)
        val limit = KSDefaultResponse(385, "x").apply { setParams(hashMapOf("activates_in" to "5 minutes")) }
        assertEquals(app.getString(R.string.S_WRONG_PASSWORD_IMPUT_LIMIT).format("5 minutes"),
            provider.getLocalizedResponse(limit).responseMessage)
        assertEquals("Server text", provider.getLocalizedResponse(KSDefaultResponse(777, "Server text")).responseMessage)
        assertEquals(app.getString(R.string.VPNU_ERROR_UNKNOWN) + " (777)",
            provider.getLocalizedResponse(KSDefaultResponse(777, "")).responseMessage)
    }

    @Test
    fun aRequestThatFailsOverTheNetworkReachesItsErrorPath() {
        // Binding port 0 takes a free port, and use closes the socket at once, leaving a port with
        // nothing listening on it, so the custom URL's connection fails.
        val closedPort = ServerSocket(0).use { it.localPort }
        val request = KSDefaultRequest(VPNURequestEndpointType.VPNURequestEndpointTypeCustom, "ping")
        request.customUrl = "http://127.0.0.1:$closedPort/ping"

        val failure = codeOf { facade.requestTransport.sendRequest(request) }
        // The failed connection is reported like a server error: code 500 and the general error
        // message formatted with 500.
        assertEquals(500, failure.response.responseCode)
        assertEquals(app.getString(R.string.S_GENERAL_ERROR).format(500), failure.message)
    }

    /** The host check the SDK sets for the whole process lets a wildcard name cover one label only. */
    @Test
    fun aWildcardCertificateNameCoversOneLabelOnly() {
        // The verifier accepts api.example.com for *.example.com, but a.api.example.com puts two
        // labels where the wildcard stands, so verify throws SSLException.
        val verifier = HttpsURLConnection.getDefaultHostnameVerifier() as X509HostnameVerifier
        verifier.verify("api.example.com", arrayOf("*.example.com"), null)
        assertThrows(SSLException::class.java) { verifier.verify("a.api.example.com", arrayOf("*.example.com"), null) }
    }

    @Test
    fun checkingTheDefaultUrlsEndsOnceEachHasAnswered() {
        // The check runs on a daemon thread, so a hang cannot keep the JVM alive; join waits at
        // most 60 seconds, and the thread must have finished by then.
        val check = thread(isDaemon = true) {
            UrlRotator.getInstance(setOf(UrlRotator.ROTATOR_API_TYPE.DEFAULT)).checkDefaultUrls()
        }
        check.join(60_000)
        assertFalse(check.isAlive)
    }
}
