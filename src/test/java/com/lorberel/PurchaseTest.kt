/*
 * Checks the purchase sheet Home opens from its plans item, against a BillingClient set up through
 * its test hooks and against the account service from AppHost.start. setUp lists a single yearly
 * subscription priced $49.99, and sheet() waits until that price shows, so the store's listing has
 * arrived before any tap. hold() makes the store report an owned plan before the sheet opens; the
 * sheet then shows Restore, and the purchase is sent for validation. The billing state is reset
 * before and after each test, so no listing or held purchase carries over.
 */
package com.lorberel

import android.content.Context
import android.net.ConnectivityManager
import android.view.View
import android.webkit.WebView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.SkuDetails
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.lorberel.sdk.VPNUAsyncFacade
import com.lorberel.ui.activities.HomeActivity
import com.lorberel.ui.activities.MoreInfoActivity
import com.lorberel.ui.activities.PrivacyPolicyActivity
import com.lorberel.ui.activities.TermsOfUseActivity
import com.lorberel.ui.activities.SplashActivity
import com.lorberel.ui.utils.AppConstants
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import standin.accountservice.AccountServiceStandIn

/** The purchase sheet from Home's plans item, against the billing and account service stand-ins. */
@RunWith(RobolectricTestRunner::class)
class PurchaseTest {
    /**
     * Fresh for each test, from setUp.
     */
    private lateinit var accounts: AccountServiceStandIn
    /**
     * Set in sheet(); the link test reads the screens Home started from it.
     */
    private lateinit var home: HomeActivity

    @Before
    fun setUp() {
        accounts = AppHost.start()
        // The reset comes first, so the yearly plan is the only product listed.
        BillingClient.resetForTest()
        BillingClient.listSkuForTest(SkuDetails("""{"productId":"yearly_plan","type":"subs","price":"$49.99"}"""))
    }

    @After
    fun tearDown() = BillingClient.resetForTest()

    private fun sheet(): BottomSheetDialog {
        // Home comes from Splash as at launch, so the account state is the one Splash leaves.
        home = AppHost.next(AppHost.open(SplashActivity::class.java, null).get(), HomeActivity::class.java)
        AppHost.idleUntil("the servers") { home.serverList.isNotEmpty() }
        home.findViewById<View>(R.id.llVpnPlans).performClick()
        val sheet = ShadowDialog.getLatestDialog() as BottomSheetDialog
        // The sheet fills its price only after the store answers, so taps before this point would
        // act on an empty sheet.
        AppHost.idleUntil("the yearly price") { sheet.findViewById<TextView>(R.id.tvPrice)!!.text.toString() == "$49.99" }
        return sheet
    }

    /**
     * The purchase's JSON names the product and the account id lorberel42, which the restore test
     * later finds at the start of the login.
     */
    private fun hold(sku: String) = BillingClient.holdPurchaseForTest(Purchase(
        """{"productIds":["$sku"],"obfuscatedAccountId":"lorberel42","purchaseToken":"t"}""", "signature"))

    @Test
    fun checkoutWithTheUnpaidStoreBuysNothing() {
        val sheet = sheet()
        sheet.findViewById<View>(R.id.llYear)!!.performClick()
        // The condition is already true, so this only runs AppHost's idle step once, giving the
        // store's reply its turn.
        AppHost.idleUntil("the store's answer") { true }
        assertTrue(sheet.isShowing)
        // The identity check proves no other dialog was opened over the sheet.
        assertTrue(ShadowDialog.getLatestDialog() === sheet)
    }

    @Test
    fun aHeldPurchaseIsRefusedByValidationAndTheRefusalShows() {
        hold("yearly_plan")
        val sheet = sheet()
        // Restore appears only once the store has reported the held purchase.
        AppHost.idleUntil("Restore") { sheet.findViewById<View>(R.id.tvRestore)!!.visibility == View.VISIBLE }
        sheet.findViewById<View>(R.id.tvRestore)!!.performClick()
        AppHost.idleUntil("the refusal") { ShadowDialog.getLatestDialog() is AlertDialog }
        val refusal = ShadowDialog.getLatestDialog().findViewById<TextView>(android.R.id.message)!!.text.toString()
        // The message must be present and must not be the success text; its exact wording is not
        // checked.
        assertTrue(refusal, refusal.isNotBlank() && refusal != "Subscription purchased")
        // The account in use was signed in with a login built from the purchase's account id.
        assertTrue(VPNUAsyncFacade.getInstance().strlogin!!.startsWith("lorberel42@"))
    }

    @Test
    fun aHeldYearlyPlanRefusesTheMonthlyOne() {
        hold("yearly_plan")
        val sheet = sheet()
        AppHost.idleUntil("the held plan") { sheet.findViewById<View>(R.id.tvRestore)!!.visibility == View.VISIBLE }
        // With the yearly plan held, choosing the monthly one is refused at once with a downgrade
        // toast.
        sheet.findViewById<View>(R.id.llMonth)!!.performClick()
        assertEquals(AppHost.app.getString(R.string.error_downgrade_plan), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun theSheetOpensAgainAfterItIsClosed() {
        val first = sheet()
        first.findViewById<View>(R.id.tvCancel)!!.performClick()
        // Cancel closes the sheet through the main looper, so the test waits for it.
        AppHost.idleUntil("the closed sheet") { !first.isShowing }
        val home = AppHost.open(HomeActivity::class.java, null).get()
        home.findViewById<View>(R.id.llVpnPlans).performClick()
        // The second tap must build a new dialog rather than leave the closed one as the latest.
        AppHost.idleUntil("the second sheet") { ShadowDialog.getLatestDialog() !== first }
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
    }

    @Test
    fun theLinksOpenTheirScreensAndPrivacyAndTermsNeedANetwork() {
        val sheet = sheet()
        sheet.findViewById<View>(R.id.tvPrivacyPolicy)!!.performClick()
        // Each link must start its screen from Home; AppHost.next takes that started screen.
        AppHost.next(home, PrivacyPolicyActivity::class.java)
        sheet.findViewById<View>(R.id.tvTermsOfUse)!!.performClick()
        val terms = AppHost.next(home, TermsOfUseActivity::class.java)
        // Terms loads a fixed address in its web view.
        assertEquals("https://appmaker.example/terms-of-use/", shadowOf(terms.findViewById<WebView>(R.id.webView)).lastLoadedUrl)
        sheet.findViewById<View>(R.id.tvMore)!!.performClick()
        AppHost.next(home, MoreInfoActivity::class.java)

        // With no active network the app sees no connection.
        shadowOf(home.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).setActiveNetworkInfo(null)
        sheet.findViewById<View>(R.id.tvPrivacyPolicy)!!.performClick()
        sheet.findViewById<View>(R.id.tvTermsOfUse)!!.performClick()
        assertEquals(AppConstants.NetworkError, ShadowToast.getTextOfLatestToast())
        // Two toasts, one per link, the last being the network error.
        assertEquals(2, ShadowToast.shownToastCount())
        // The sequence drains Home's started activities until none is left; none may name a
        // screen, so neither link opened anything.
        assertNull(generateSequence { shadowOf(home).nextStartedActivity }.firstOrNull { it.component != null })
    }
}
