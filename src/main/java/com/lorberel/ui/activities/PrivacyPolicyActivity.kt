/*
 * Shows the privacy policy page in a web view under a toolbar titled with the menu label, with a
 * transparent status bar over the home background.
 */
package com.lorberel.ui.activities

import android.graphics.Color
import android.view.WindowManager

import androidx.core.content.ContextCompat

import com.lorberel.R
import com.lorberel.LorbeRel
import com.lorberel.base.BaseActivity
import com.lorberel.base.BaseViewModel
import com.lorberel.databinding.ActivityWebViewBinding
import com.lorberel.ui.utils.resetProxy

import kotlinx.android.synthetic.main.activity_web_view.*

class PrivacyPolicyActivity : BaseActivity<BaseViewModel, ActivityWebViewBinding>() {
    override val modelClass = BaseViewModel::class

    override val layoutId: Int
        get() = R.layout.activity_web_view

    override fun initControls() {
        setToolbar(getString(R.string.lbl_menu_privacy_policy))

        window.apply {
            clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.bg_home))
            statusBarColor = Color.TRANSPARENT
        }

        // resetProxy is called with the application class name and context before loadUrl, so the
        // page load starts only after that reset has run.
        resetProxy(LorbeRel::class.java.name, applicationContext)
        webView.loadUrl("https://appmaker.example/privacy-policy/")
    }
}
