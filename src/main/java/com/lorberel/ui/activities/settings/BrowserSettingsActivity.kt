/*
 * Shows the browser's stored preferences and lets the user change them. onCreate opens the
 * preference store, loads five Boolean flags into switches, attaches a toggle listener carrying an
 * index to each switch, and fills the search engine and user agent labels. onClick finds which of
 * three rows was tapped: two of them open dialogs that write each choice to the store at once,
 * saving both an index and a display name, and the third only fills in the activity result. The
 * prefs property must be set in onCreate before any read or click handler runs.
 */
package com.lorberel.ui.activities.settings

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.SwitchCompat
import androidx.core.content.ContextCompat
import com.lorberel.R
import com.lorberel.base.BaseBrowserActivity
import com.lorberel.ui.common.SharedPref

class BrowserSettingsActivity : BaseBrowserActivity(), View.OnClickListener {

    // Reads a preference by the reified type; unsupported types are rejected.
    @Suppress("UNCHECKED_CAST")
    private inline fun <reified T : Any> readPref(prefs: SharedPreferences, key: String, defaultValue: T?): T? =
        when (T::class) {
            // Only the String branch passes a null default through. The other branches use -1,
            // -1.0f, -1L or false when defaultValue is null or of another type, so
            // readPref<Int>(prefs, key, null) returns -1 for a missing key.
            String::class -> prefs.getString(key, defaultValue as? String) as T?
            Int::class -> prefs.getInt(key, defaultValue as? Int ?: -1) as T?
            Boolean::class -> prefs.getBoolean(key, defaultValue as? Boolean ?: false) as T?
            Float::class -> prefs.getFloat(key, defaultValue as? Float ?: -1.0f) as T?
            Long::class -> prefs.getLong(key, defaultValue as? Long ?: -1L) as T?
            else -> throw UnsupportedOperationException("Not yet implemented")
        }

    /**
     * Each branch looks up a row by id and compares it with the clicked view by reference, so a
     * view that is none of the three rows does nothing.
     */
    override fun onClick(v: View?) {
        if (v == findViewById<View>(R.id.llSettingSeachEngine)) {
            val builder = AlertDialog.Builder(this)
            val inflater = this@BrowserSettingsActivity.layoutInflater
            val customView = inflater.inflate(R.layout.custom_dialog_search_engine, null)
            builder.setView(customView)

            val searchEngines = arrayOf("DuckDuckGo", "Yahoo", "Bing", "Google", "StartPage")
            // This is a var because the radio listener below captures and updates it. It is 0 only
            // when the key has never been written.
            var checkedItem = readPref<Int>(prefs, "SEARCH_ENGINE", 0)

            val tvDuckDuckGo = customView.findViewById<RadioButton>(R.id.tvDuckDuckGo)
            val tvStartPage = customView.findViewById<RadioButton>(R.id.tvStartPage)
            val tvGoogle = customView.findViewById<RadioButton>(R.id.tvGoogle)
            val tvYahoo = customView.findViewById<RadioButton>(R.id.tvYahoo)
            val tvBing = customView.findViewById<RadioButton>(R.id.tvBing)

            val rgSearchEngine = customView.findViewById<RadioGroup>(R.id.rgSearchEngine)
            val tvOtherSearchEngines = customView.findViewById<TextView>(R.id.tvOtherSearchEngines)
            tvOtherSearchEngines.visibility = View.GONE
            // The stored index must follow the order of searchEngines: 0 DuckDuckGo, 1 Yahoo, 2
            // Bing, 3 Google, 4 StartPage. A value outside 0..4 leaves no button checked.
            when (checkedItem) {
                0 -> tvDuckDuckGo.isChecked = true
                1 -> tvYahoo.isChecked = true
                2 -> tvBing.isChecked = true
                3 -> tvGoogle.isChecked = true
                4 -> tvStartPage.isChecked = true
            }

            // Each change is saved before OK is pressed. For example, tapping Bing gives checkedId
            // R.id.tvBing, so checkedItem becomes 2 and the store gets 2 and "Bing". An id that is
            // not listed keeps the previous index.
            rgSearchEngine.setOnCheckedChangeListener { _, checkedId ->
                when (checkedId) {
                    R.id.tvDuckDuckGo -> checkedItem = 0
                    R.id.tvYahoo -> checkedItem = 1
                    R.id.tvBing -> checkedItem = 2
                    R.id.tvGoogle -> checkedItem = 3
                    R.id.tvStartPage -> checkedItem = 4
                }
                SharedPref.set(prefs, "SEARCH_ENGINE", checkedItem)
                // The name comes from searchEngines at the same index, so the array order and the
                // when blocks above must stay aligned.
                SharedPref.set(prefs, "SEARCH_ENGINE_NAME", searchEngines[checkedItem!!])
            }

            // The listener has already saved the choice, so OK only copies the stored name into
            // the label and reports RESULT_OK to the caller.
            builder.setPositiveButton("OK") { dialog, which ->
                val tvSettingsSearchEngine = findViewById<AppCompatTextView>(R.id.tvSettingsSearchEngine)
                tvSettingsSearchEngine.text = readPref<String>(prefs, "SEARCH_ENGINE_NAME", "DuckDuckGo")
                setResult(Activity.RESULT_OK)
                dialog.dismiss()
            }

            val dialog: AlertDialog = builder.create()
            dialog.show()

            // getButton returns the button only after show(), so the colour is set after the
            // dialog is displayed.
            val okBtn = dialog.getButton(DialogInterface.BUTTON_POSITIVE)
            okBtn.setTextColor(ContextCompat.getColor(this, R.color.colorPrimary))

        } else if (v == findViewById<View>(R.id.llUserAgent)) {
            val builder = AlertDialog.Builder(this, R.style.MyDialogTheme)

            builder.setTitle("User Agents")

            val userAgents = arrayOf("Default", "Desktop", "Mobile")

            // The index shown as checked comes from USER_AGENT (0 means Default, 1 Desktop, 2
            // Mobile). Every tap saves the index and name and updates the label while the dialog
            // stays open.
            builder.setSingleChoiceItems(userAgents, readPref<Int>(prefs, "USER_AGENT", 0)!!) { dialogInterface, i ->
                SharedPref.set(prefs, "USER_AGENT", i)
                SharedPref.set(prefs, "USER_AGENT_NAME", userAgents[i])
                val tvUserAgent = findViewById<AppCompatTextView>(R.id.tvUserAgent)
                tvUserAgent.text = userAgents[i]
            }

            // This dialog sets no activity result. OK just re-reads the stored name into the
            // label.
            builder.setPositiveButton("OK") { dialog, which ->
                val tvUserAgent = findViewById<AppCompatTextView>(R.id.tvUserAgent)
                tvUserAgent.text = readPref<String>(prefs, "USER_AGENT_NAME", "Default")
                dialog.dismiss()
            }

            val dialog: AlertDialog = builder.create()
            dialog.show()

            val okBtn = dialog.getButton(DialogInterface.BUTTON_POSITIVE)
            okBtn.setTextColor(ContextCompat.getColor(this, R.color.colorPrimary))

        } else if (v == findViewById<View>(R.id.llClearCache)) {
            // Nothing is cleared here. The method only puts clearcache=true into the result intent
            // and shows the message.
            val intent = Intent()
            intent.putExtra("clearcache", true)
            setResult(Activity.RESULT_OK, intent)
            Toast.makeText(this, getString(R.string.msg_clear_cached), Toast.LENGTH_LONG).show()
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_browser_settings)

        setToolbar(getString(R.string.lbl_setting), false, R.color.colorGrey, R.color.colorBlueWhale, R.drawable.ic_back_gray)
        // The store is a private file named after the package. It must be assigned before the
        // readPref calls below and before any click reaches onClick.
        prefs = getSharedPreferences(packageName, Context.MODE_PRIVATE)

        findViewById<LinearLayout>(R.id.llSettingSeachEngine).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.llUserAgent).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.llClearCache).setOnClickListener(this)

        val switchCookies = findViewById<SwitchCompat>(R.id.SwitchCookies)
        // T is inferred from the Boolean default. Missing keys give true for cookies, cookie
        // blocking, history and JavaScript, and false for image blocking.
        switchCookies.isChecked = readPref(prefs, "ENABLE_COOKIES", true)!!

        val switchBlockCookies = findViewById<SwitchCompat>(R.id.SwtichBlockCookies)
        switchBlockCookies.isChecked = readPref(prefs, "BLOCK_COOKIES", true)!!

        val switchHistory = findViewById<SwitchCompat>(R.id.SwitchHistory)
        switchHistory.isChecked = readPref(prefs, "BROWSING_HISTORY", true)!!

        val switchJavaScript = findViewById<SwitchCompat>(R.id.SwitchJavaScript)
        switchJavaScript.isChecked = readPref(prefs, "ENABLE_JAVASCRIPT", true)!!

        val switchBlockImages = findViewById<SwitchCompat>(R.id.SwtichBlockImages)
        switchBlockImages.isChecked = readPref(prefs, "BLOCK_IMAGES", false)!!

        // Listeners are attached only after every isChecked is set from storage, so loading the
        // saved state does not trigger them. The indices are 0 block cookies, 1 cookies, 2
        // history, 3 JavaScript and 4 block images, and each listener gets this activity.
        findViewById<SwitchCompat>(R.id.SwtichBlockCookies).setOnCheckedChangeListener(BrowserSettingsToggleListener(
            0,
            this
        )
        )

        findViewById<SwitchCompat>(R.id.SwitchCookies).setOnCheckedChangeListener(BrowserSettingsToggleListener(
            1,
            this
        )
        )

        findViewById<SwitchCompat>(R.id.SwitchHistory).setOnCheckedChangeListener(BrowserSettingsToggleListener(
            2,
            this
        )
        )

        findViewById<SwitchCompat>(R.id.SwitchJavaScript).setOnCheckedChangeListener(BrowserSettingsToggleListener(
            3,
            this
        )
        )

        findViewById<SwitchCompat>(R.id.SwtichBlockImages).setOnCheckedChangeListener(BrowserSettingsToggleListener(
            4,
            this
        )
        )

        // These defaults match index 0 of each dialog's list, which is also the index readPref
        // falls back to when the key is missing.
        val tvSettingsSearchEngine = findViewById<AppCompatTextView>(R.id.tvSettingsSearchEngine)
        tvSettingsSearchEngine.text = readPref<String>(prefs, "SEARCH_ENGINE_NAME", "DuckDuckGo")

        val tvUserAgent = findViewById<AppCompatTextView>(R.id.tvUserAgent)
        tvUserAgent.text = readPref<String>(prefs, "USER_AGENT_NAME", "Default")
    }
}
