/*
 * Lets the user pick a server from the list held by VPNUAsyncFacade and returns its index as the
 * "position" result. The "name" extra is passed to ServerAdapter along with the list. The click
 * callback returns a result only for entries that are VPNUServer objects.
 */
package com.lorberel.ui.activities

import android.content.Intent
import android.graphics.Color
import android.view.WindowManager

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.dordezo.androidkeepsolidcommon.vpnunlimitedsdk.entities.VPNUServer
import com.lorberel.R
import com.lorberel.adapter.ServerAdapter
import com.lorberel.base.BaseActivity
import com.lorberel.base.BaseViewModel
import com.lorberel.databinding.ActivitySelectServerBinding
import com.lorberel.sdk.VPNUAsyncFacade

import kotlinx.android.synthetic.main.activity_select_server.*

class SelectServerActivity : BaseActivity<BaseViewModel, ActivitySelectServerBinding>() {
    override val modelClass = BaseViewModel::class

    override val layoutId: Int
        get() = R.layout.activity_select_server

    // Held as Any; the click handler checks the type of each picked entry before returning it.
    val serverList:ArrayList<Any> = ArrayList()

    override fun initControls() {
        setToolbar("Select Server")

        window.apply {
            clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.bg_home))
            statusBarColor = Color.TRANSPARENT
        }

        var name = intent.getStringExtra("name")


        // The entries are copied once at startup, so the screen does not follow later changes to
        // the facade's list and the returned index refers to this copy.
        serverList.apply { addAll(VPNUAsyncFacade.getInstance().serverList) }

        rvCountry.layoutManager = LinearLayoutManager(this@SelectServerActivity, RecyclerView.VERTICAL, false)
        rvCountry.adapter = ServerAdapter(serverList,name) {
            // Clicks on entries that are not VPNUServer do nothing and the screen stays open.
            if (serverList[it] is VPNUServer) {
                setResult(RESULT_OK, Intent().apply { putExtra("position", it) })
                finish()
            }
        }
    }
}
