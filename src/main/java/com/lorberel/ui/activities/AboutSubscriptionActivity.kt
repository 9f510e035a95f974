/*
 * Shows fixed subscription information in a WebView and uses only the base view model type.
 * initControls sets the toolbar title and makes the status bar transparent over a drawable window
 * background. It then configures the WebView for JavaScript and viewport scaling, and last hands
 * it one HTML string built in code. The settings are applied before loadData, so the page is laid
 * out with them from its first load. No state is kept between calls, and nothing is read back from
 * the page.
 */
package com.lorberel.ui.activities

import android.graphics.Color
import android.view.WindowManager
import android.webkit.WebView
import androidx.core.content.ContextCompat
import com.lorberel.R
import com.lorberel.base.BaseActivity
import com.lorberel.base.BaseViewModel
import com.lorberel.databinding.ActivityWebViewBinding
import kotlin.reflect.KClass

/**
 * Pairs BaseActivity with the plain BaseViewModel and the binding generated for activity_web_view.
 * The binding type is named, but the WebView is looked up by id in initControls.
 */
class AboutSubscriptionActivity : BaseActivity<BaseViewModel, ActivityWebViewBinding>() {
    /**
     * The view model class given to BaseActivity; this screen needs no subclass because it reads
     * no data. If this class were requested from the ViewModelProviderFactory shown above, its
     * supertype test would match SplashViewModel first and return a SplashViewModel.
     */
    override val modelClass: KClass<BaseViewModel> = BaseViewModel::class

    /**
     * Layout resource for this screen; initControls expects it to hold a WebView with the id
     * webView.
     */
    override val layoutId: Int = R.layout.activity_web_view

    /**
     * Runs the whole screen setup in one pass. A second call repeats every step and reloads the
     * page from the same string, so it only redoes the same work.
     */
    override fun initControls() {
        // The title comes from a string resource and so follows the device locale. The page body
        // below is English markup written in code and does not.
        setToolbar(getString(R.string.lbl_menu_about_subscription))

        // While the translucent status flag is set, the window ignores statusBarColor, so the flag
        // is cleared first. If it stayed set, the transparent color set below would have no
        // effect.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        // ContextCompat.getDrawable resolves the drawable against the window's context and theme,
        // and it does so on older API levels too. The drawable fills the window behind its
        // content, so it shows wherever the layout itself is not opaque.
        window.setBackgroundDrawable(ContextCompat.getDrawable(window.context, R.drawable.bg_home))
        // Set only after the translucent flag is cleared. Color.TRANSPARENT is 0 in ARGB, so
        // whatever lies behind the status bar area shows through instead of a solid bar color.
        window.statusBarColor = Color.TRANSPARENT
        // The explicit non-null type makes Kotlin check the platform result for null. A layout
        // without this id therefore fails here with an exception, not later at the first settings
        // call.
        val webView: WebView = findViewById(R.id.webView)
        // Settings belong to this WebView instance and stay in force for every later load in it,
        // not only for the string loaded below.
        webView.settings.javaScriptEnabled = true
        // Overview mode starts the page zoomed out so that its layout width fits the screen width.
        // It only changes anything when that layout width differs from the screen's.
        webView.settings.loadWithOverviewMode = true
        // With a wide viewport, the WebView takes its layout width from the page's viewport meta
        // tag. This markup declares width=device-width, so the layout width equals the screen
        // width and overview mode has nothing left to zoom out. A page without such a tag would
        // instead be laid out at a wide, desktop-like width and then be shrunk to fit.
        webView.settings.useWideViewPort = true
        // Passed as the MIME type of the data URL that loadData builds, so the string is parsed as
        // HTML and not shown as plain text.
        val mimeType = "text/html"
        // loadData treats any encoding value other than "base64" as meaning the data is
        // URL-encoded, so this value does not choose how the bytes are read. A "%" in the markup
        // starts an escape; the "%3D" in the help link, for example, is read as "=". A "#" would
        // be taken as the start of a fragment and cut off the rest of the page.
        val encoding = "UTF-8"
        // The markup is static, so its wording and prices change only with a new build. In a
        // Kotlin string, "$" followed by a digit, as in "$6.99", stays literal. A "$" followed by
        // a letter or "{" would start a template, so such text must be written as "\$". Characters
        // outside ASCII are written as entities (&rsquo;, &bull;, &gt;), which keeps the whole
        // string ASCII for loadData.
        val html: String = "<!DOCTYPE html>\n" +
                "<html>\n" +
                "<head>" +
                "<meta name=\"viewport\" content=\"width=device-width\">" +
                "<body><p data-test-bidi=\"\" dir=\"ltr\" style='box-sizing: inherit; margin: 0px; padding: 0px; color: rgb(29, 29, 31); font-family: \"SF Pro Text\", \"SF Pro Icons\", \"Apple WebExp Icons Custom\", \"Helvetica Neue\", Helvetica, Arial, sans-serif; font-size: 13px; font-style: normal; font-variant-ligatures: normal; font-variant-caps: normal; font-weight: 400; letter-spacing: -0.065px; orphans: 2; text-align: left; text-indent: 0px; text-transform: none; white-space: normal; widows: 2; word-spacing: 0px; -webkit-text-stroke-width: 0px; background-color: rgb(255, 255, 255); text-decoration-style: initial; text-decoration-color: initial;'><strong><span style=\"font-family: Georgia, serif; font-size: 15px;\">Best VPN App</span></strong></p>\n" +
                "<ul>\n" +
                "<li style=\"line-height: 1.5;\"><span style=\"font-size: 14px;\"><span style=\"font-family: Georgia, serif;\">Protect your privacy</span></span></li>\n" +
                "<li style=\"line-height: 1.5;\"><span style=\"font-size: 14px;\"><span style=\"font-family: Georgia, serif;\">Secure your internet activity and WiFi connection</span></span></li>\n" +
                "</ul>\n" +
                "<p><span style=\"font-size: 14px;\"><span style=\"font-family: Georgia, serif;\"><strong>VPN Security Full Access:-</strong></span></span></p>\n" +
                "<ul>\n" +
                "<li style=\"line-height: 1.5;\"><span style=\"font-size: 14px;\"><span style=\"font-family: Georgia, serif;\">No Registration or Login required</span></span></li>\n" +
                "<li style=\"line-height: 1.5;\"><span style=\"font-size: 14px;\"><span style=\"font-family: Georgia, serif;\">Simple one tap Connect to VPN</span></span></li>\n" +
                "<li style=\"line-height: 1.5;\"><span style=\"font-size: 14px;\"><span style=\"font-family: Georgia, serif;\">Unlimited Access</span></span></li>\n" +
                "<li style=\"line-height: 1.5;\"><span style=\"font-size: 14px;\"><span style=\"font-family: Georgia, serif;\">Unlock all Locations or VPN Servers</span></span></li>\n" +
                "<li><span style=\"font-size: 14px;\"><span style=\"font-family: Georgia, serif;\">Connect to Fastest VPN Servers</span></span></li>\n" +
                "</ul>\n" +
                "<p><span style=\"font-size: 15px;\"><span style=\"font-family: Georgia, serif;\"><strong>Subscription options:-</strong></span></span></p>\n" +
                "<ul>\n" +
                "<li style=\"line-height: 1.5;\"><span style=\"font-size: 14px;\"><span style=\"font-family: Georgia, serif;\">Week: $6.99 / week ( 3 Days Free Trial )</span></span></li>\n" +
                "<li style=\"line-height: 1.5;\"><span style=\"font-size: 14px;\"><span style=\"font-family: Georgia, serif;\">Month: $9.99 / month ( 3 Days Free Trial )</span></span></li>\n" +
                "<li style=\"line-height: 1.5;\"><span style=\"font-size: 14px;\"><span style=\"font-family: Georgia, serif;\">Year: $49.99 / year ( 3 Days Free Trial )</span></span></li>\n" +
                "</ul>\n" +
                "<p><span style=\"font-size: 15px;\"><span style=\"font-family: Georgia, serif;\"><strong>Subscription Terms</strong></span></span></p>\n" +
                "<p><span style=\"font-size: 14px;\"><span style=\"font-family: Georgia, serif;\">1) Renewal: subscription automatically renews unless auto-renew is turned off at least 24 hours before end of the current period.</span></span></p>\n" +
                "<p style=\"line-height: 1.15;\"><span style=\"font-size: 14px;\"><span style=\"font-family: Georgia, serif;\">2) Payment will be charged to Google Play account within 24-hours prior to the end of the free trial period.</span></span></p>\n" +
                "<p style=\"line-height: 1.15;\"><span style=\"font-size: 14px;\"><span style=\"font-family: Georgia, serif;\">3) To manage your subscriptions or turn off auto-renewal.</span></span></p>\n" +
                "<p style=\"line-height: 2;\"><span style=\"font-size: 14px;\"><span style=\"font-family: Georgia, serif;\"><strong>Cancel a subscription</strong></span></span></p>\n" +
                "<p><span style=\"font-size: 14px;\"><span style=\"font-family: Georgia, serif;\">Uninstalling the app will not cancel your subscription.</span></span></p>\n" +
                "<ol>\n" +
                "<li style=\"line-height: 1.5;\"><span style=\"font-size: 14px;\"><span style=\"font-family: Georgia, serif;\">On your Android phone or tablet, open the Google Play Store.</span></span></li>\n" +
                "<li style=\"line-height: 1.5;\"><span style=\"font-size: 14px;\"><span style=\"font-family: Georgia, serif;\">Check if you&rsquo;re signed in to the correct Google Account.</span></span></li>\n" +
                "<li style=\"line-height: 1.5;\"><span style=\"font-size: 14px;\"><span style=\"font-family: Georgia, serif;\">Tap Menu -&gt; <strong>Subscriptions.</strong></span></span></li>\n" +
                "<li style=\"line-height: 1.5;\"><span style=\"font-size: 14px;\"><span style=\"font-family: Georgia, serif;\">Select the subscription you want to cancel.</span></span></li>\n" +
                "<li style=\"line-height: 1.5;\"><span style=\"font-size: 14px;\"><span style=\"font-family: Georgia, serif;\">Tap <strong>Cancel subscription.</strong></span></span></li>\n" +
                "<li style=\"line-height: 1.5;\"><span style=\"font-size: 14px;\"><span style=\"font-family: Georgia, serif;\">Follow the instructions.</span></span></li>\n" +
                "<li style=\"line-height: 1.5;\"><span style=\"font-size: 14px;\"><span style=\"font-family: Georgia, serif;\">If you have a subscription with an app and the app gets removed from Google Play, your future subscription will be canceled. Your past subscriptions will not be refunded.</span></span></li>\n" +
                "</ol>\n" +
                "<p><span style=\"font-size: 14px;\"><span style=\"font-family: Georgia, serif;\">&bull; Subscriptions may be managed by the user and auto-renewal may be turned off by going to the Google Play Store Subscriptions after purchase.</span></span></p>\n" +
                "<p><span style=\"font-size: 14px;\"><span style=\"font-family: Georgia, serif;\">&bull; TOR App adds the great features above and are available through an auto-renewing subscription. Subscriptions will be charged to your credit card through your Google Play account. Your subscription will automatically renew for the same package length at the same price unless canceled at least 24 hours before the end of your current subscription in the settings in the Play store.</span></span></p>\n" +
                "<p><span style=\"font-size: 14px;\"><span style=\"font-family: Georgia, serif;\"><strong>More information:</strong> <a href=\"https://support.google.com/googleplay/answer/7018481?co=GENIE.Platform%3DAndroid&hl=en\">https://support.google.com/googleplay/answer/7018481?co=GENIE.Platform%3DAndroid&amp;hl=en</a>&nbsp;</span></span></p>\n" +
                "<p><span style=\"font-size: 14px;\"><span style=\"font-family: Georgia, serif;\"><strong>Read our</strong></span></span></p>\n" +
                "<p><span style=\"font-size: 14px;\"><span style=\"font-family: Georgia, serif;\">Privacy policy : <a href=\"https://sample-developer.example/privacy-policy/\">https://sample-developer.example/privacy-policy/</a>&nbsp;</span></span></p>\n" +
                "<p><span style=\"font-size: 14px;\"><span style=\"font-family: Georgia, serif;\">Terms of service : <a href=\"https://sample-developer.example/terms-of-use/\">https://sample-developer.example/terms-of-use/</a>&nbsp;</span></span></p>\n" +
                "<p><span style=\"font-size: 14px;\"><span style=\"font-family: Georgia, serif;\">Contact us: <a href=\"mailto:contact@sample-developer.example\">contact@sample-developer.example</a>&nbsp;</span></span></p>\n" +
                "<p><br></p>\n" +
                "<p style=\"color: rgb(34, 34, 34); font-style: normal; font-variant-ligatures: normal; font-variant-caps: normal; font-weight: 400; letter-spacing: normal; orphans: 2; text-align: start; text-indent: 0px; text-transform: none; white-space: normal; widows: 2; word-spacing: 0px; -webkit-text-stroke-width: 0px; background-color: rgb(255, 255, 255); text-decoration-style: initial; text-decoration-color: initial; margin: 0px; font-stretch: normal; font-size: 12px; line-height: normal; font-family: Helvetica;\"><span style=\"font-size: 14px; font-family: Georgia, serif;\"><strong>HOW TO UNSUBSCRIBE?</strong></span></p>\n" +
                "<p style=\"color: rgb(34, 34, 34); font-style: normal; font-variant-ligatures: normal; font-variant-caps: normal; font-weight: 400; letter-spacing: normal; orphans: 2; text-align: start; text-indent: 0px; text-transform: none; white-space: normal; widows: 2; word-spacing: 0px; -webkit-text-stroke-width: 0px; background-color: rgb(255, 255, 255); text-decoration-style: initial; text-decoration-color: initial; margin: 0px; font-stretch: normal; font-size: 12px; line-height: normal; font-family: Helvetica; min-height: 13.8px;\"><span style=\"font-size: 14px;\"><span style=\"font-family: Georgia, serif;\"><br></span></span></p>\n" +
                "<p style=\"color: rgb(34, 34, 34); font-style: normal; font-variant-ligatures: normal; font-variant-caps: normal; font-weight: 400; letter-spacing: normal; orphans: 2; text-align: start; text-indent: 0px; text-transform: none; white-space: normal; widows: 2; word-spacing: 0px; -webkit-text-stroke-width: 0px; background-color: rgb(255, 255, 255); text-decoration-style: initial; text-decoration-color: initial; margin: 0px; font-stretch: normal; font-size: 12px; line-height: normal; font-family: Helvetica;\"><span style=\"font-size: 14px;\"><span style=\"font-family: Georgia, serif;\">From your Android smart phone or Tablet,</span></span></p>\n" +
                "<ol>\n" +
                "<li style=\"line-height: 1.5;\"><span style=\"font-size: 14px;\"><span style=\"font-family: Georgia, serif;\">On your Android phone or tablet, open the Google Play Store.</span></span></li>\n" +
                "<li style=\"line-height: 1.5;\"><span style=\"font-size: 14px;\"><span style=\"font-family: Georgia, serif;\">Check if you&rsquo;re signed in to the correct Google Account.</span></span></li>\n" +
                "<li style=\"line-height: 1.5;\"><span style=\"font-size: 14px;\"><span style=\"font-family: Georgia, serif;\">Tap Menu -&gt; <strong>Subscriptions.</strong></span></span></li>\n" +
                "<li style=\"line-height: 1.5;\"><span style=\"font-size: 14px;\"><span style=\"font-family: Georgia, serif;\">Select the subscription you want to cancel.</span></span></li>\n" +
                "<li style=\"line-height: 1.5;\"><span style=\"font-size: 14px;\"><span style=\"font-family: Georgia, serif;\">Tap <strong>Cancel subscription.</strong></span></span></li>\n" +
                "<li style=\"line-height: 1.5;\"><span style=\"font-size: 14px;\"><span style=\"font-family: Georgia, serif;\">Follow the instructions.</span></span></li>\n" +
                "<li style=\"line-height: 1.5;\"><span style=\"font-size: 14px;\"><span style=\"font-family: Georgia, serif;\">If you have a subscription with an app and the app gets removed from Google Play, your future subscription will be canceled. Your past subscriptions will not be refunded.</span></span></li>\n" +
                "</ol>\n" +
                "<p style=\"color: rgb(34, 34, 34); font-style: normal; font-variant-ligatures: normal; font-variant-caps: normal; font-weight: 400; letter-spacing: normal; orphans: 2; text-align: start; text-indent: 0px; text-transform: none; white-space: normal; widows: 2; word-spacing: 0px; -webkit-text-stroke-width: 0px; background-color: rgb(255, 255, 255); text-decoration-style: initial; text-decoration-color: initial; margin: 0px; font-stretch: normal; font-size: 12px; line-height: normal; font-family: Helvetica;\"><strong><span style=\"font-family: Georgia, serif; font-size: 14px;\">More information:</span></strong><span style=\"font-family: Georgia, serif; font-size: 14px;\"> <a href=\"https://support.google.com/googleplay/answer/7018481?co=GENIE.Platform%3DAndroid&hl=en\">https://support.google.com/googleplay/answer/7018481?co=GENIE.Platform%3DAndroid&amp;hl=en</a><br></span></p>\n" +
                "<p><br></p>" +
                "</body>\n" +
                "</html>"
        // The call returns before the page is drawn; the WebView parses and renders the markup
        // afterwards, and a later loadData on the same view replaces it. The markup loads no
        // external images, scripts or style sheets, so showing it needs no network access; only
        // following its links does.
        webView.loadData(html, mimeType, encoding)
    }
}
