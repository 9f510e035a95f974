/*
 * Lists the protocol names passed in the "data" extra and returns the one the user picks. The
 * caller's "position" extra is handed to ProtocolAdapter together with the list. The adapter's
 * click callback sends the chosen index back as a "position" result extra and closes the screen.
 */
package com.lorberel.ui.activities

import android.content.Intent
import android.graphics.Color
import android.view.WindowManager

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.lorberel.R
import com.lorberel.adapter.ProtocolAdapter
import com.lorberel.base.BaseActivity
import com.lorberel.base.BaseViewModel
import com.lorberel.databinding.ActivitySelectProtocolBinding

import kotlinx.android.synthetic.main.activity_select_protocol.*

class SelectProtocolActivity : BaseActivity<BaseViewModel, ActivitySelectProtocolBinding>() {
    override val modelClass = BaseViewModel::class

    override val layoutId: Int
        get() = R.layout.activity_select_protocol

    val protocolList: ArrayList<String> = ArrayList()

    override fun initControls() {
        setToolbar(getString(R.string.lbl_menu_protocols))

        window.apply {
            clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.bg_home))
            statusBarColor = Color.TRANSPARENT
        }

        val data = intent.getStringArrayListExtra("data")
        // A missing or empty extra leaves protocolList empty instead of failing.
        if (!data.isNullOrEmpty()) {
            protocolList.addAll(data)
        }

        // Defaults to 0 when the caller sends no position.
        val position = intent.getIntExtra("position",0)

        recyclerView.layoutManager = LinearLayoutManager(this@SelectProtocolActivity, RecyclerView.VERTICAL, false)
        recyclerView.adapter = ProtocolAdapter(protocolList,position) {
            // The result carries only the index, so the caller must map it back onto the same list
            // it sent.
            setResult(RESULT_OK, Intent().apply { putExtra("position", it) })
            finish()
        }
    }
}
