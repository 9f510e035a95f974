/*
 * Opens the terms-of-use page in a WebView under a toolbar. Before loading the page it restyles
 * the window and calls resetProxy with the application class name.
 */
package com.lorberel.ui.activities

import android.graphics.Color
import android.view.WindowManager
import android.webkit.WebView
import androidx.core.content.ContextCompat
import com.lorberel.R
import com.lorberel.LorbeRel
import com.lorberel.base.BaseActivity
import com.lorberel.base.BaseViewModel
import com.lorberel.databinding.ActivityWebViewBinding
import com.lorberel.ui.utils.resetProxy
import kotlin.reflect.KClass

class TermsOfUseActivity : BaseActivity<BaseViewModel, ActivityWebViewBinding>() {

    override val layoutId: Int
        get() = R.layout.activity_web_view

    override val modelClass: KClass<BaseViewModel>
        get() = BaseViewModel::class

    override fun initControls() {
        setToolbar(getString(R.string.lbl_terms_of_use))
        // The translucent-status flag must be cleared for the status bar color set two lines below
        // to take effect.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        window.setBackgroundDrawable(ContextCompat.getDrawable(window.context, R.drawable.bg_home))
        window.statusBarColor = Color.TRANSPARENT
        // This runs before loadUrl, so the page load happens after the reset.
        resetProxy(LorbeRel::class.java.name, applicationContext)

        findViewById<WebView>(R.id.webView).loadUrl("https://appmaker.example/terms-of-use/")
    }

}
