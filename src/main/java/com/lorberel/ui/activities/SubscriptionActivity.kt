/*
 * Shows the subscription screen with a toolbar and a purchase button. Tapping the button only
 * returns RESULT_OK to the calling activity and closes this one.
 */
package com.lorberel.ui.activities

import android.os.Bundle
import android.view.View
import androidx.appcompat.widget.AppCompatButton
import com.lorberel.R
import com.lorberel.base.BaseBrowserActivity

class SubscriptionActivity : BaseBrowserActivity(), View.OnClickListener {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_subscription)
        setToolbar(getString(R.string.lbl_title_vpn))
        findViewById<AppCompatButton>(R.id.btnPurchase).setOnClickListener(this)
    }

    override fun onClick(view: View) {
        when (view) {
            // The branch compares the clicked view with the button found by id, so only the
            // purchase button ends the screen.
            findViewById<AppCompatButton>(R.id.btnPurchase) -> {
                setResult(RESULT_OK)
                finish()
            }
        }
    }
}
