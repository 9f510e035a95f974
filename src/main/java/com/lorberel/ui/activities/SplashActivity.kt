/*
 * Shows a full-window splash screen with a transparent status bar, then marks three rating dialogs
 * as not shown in shared preferences and waits for getPurchases to report back. A non-blank error
 * only shows a long toast and leaves the splash open; any other result opens HomeActivity and
 * finishes the splash.
 */
package com.lorberel.ui.activities

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.widget.Toast
import com.lorberel.R
import com.lorberel.base.BaseActivity
import com.lorberel.base.BaseViewModel
import com.lorberel.databinding.ActivitySplashBinding
import com.lorberel.ui.common.SharedPref
import kotlin.reflect.KClass

/**Splash Activity*/
class SplashActivity : BaseActivity<BaseViewModel, ActivitySplashBinding>() {

    override val layoutId: Int
        get() = R.layout.activity_splash
    override val modelClass: KClass<BaseViewModel>
        get() = BaseViewModel::class

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        viewModel.setFullWindow(window)
        window.statusBarColor = Color.TRANSPARENT
    }

    override fun initControls() {
        prefs = SharedPref.init(this)
        // These three flags are reset on every pass through the splash, so the rating dialogs
        // count as unshown again after each launch.
        SharedPref.set(prefs, "IS_RATING_DIALOG_SPEED_TEST_SHOWN", false)
        SharedPref.set(prefs, "IS_RATING_DIALOG_TOR_SHOWN", false)
        SharedPref.set(prefs, "IS_RATING_DIALOG_VPN_SHOWN", false)

        //GetPurchases
        getPurchases { error ->
            runOnUiThread {
                when {
                    !error.isNullOrBlank() -> Toast.makeText(this@SplashActivity, error, Toast.LENGTH_LONG).show()
                    else -> {
                        startActivity(Intent(this, HomeActivity::class.java))
                        finish()
                    }
                }
            }

        }
    }


}
