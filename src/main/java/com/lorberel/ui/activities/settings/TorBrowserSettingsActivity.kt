/*
 * Shows and edits the Tor-mode browser settings, all kept in the app's private SharedPreferences,
 * which onCreate opens before any control reads from it. Each setting row sends its clicks to the
 * shared onClick. The search-engine and user-agent dialogs save both an index and a display name
 * as soon as a choice is made. The new-identity row asks OrbotService for a new identity and then
 * runs getip again, which fetches the public IP address with Retrofit and shows it. Passcode tasks
 * are passed to PasscodeActivity through an isFrom extra, and onResume reads the passcode flags
 * again so the screen shows what that activity saved.
 */
package com.lorberel.ui.activities.settings

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.content.DialogInterface
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.Toast

import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.SwitchCompat
import androidx.core.content.ContextCompat

import com.lorberel.R
import com.lorberel.base.BaseBrowserActivity
import com.lorberel.ui.activities.PasscodeActivity
import com.lorberel.ui.common.IPAddress
import com.lorberel.ui.common.IPService
import com.lorberel.ui.common.SharedPref

import org.torproject.android.service.OrbotService

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

class TorBrowserSettingsActivity : BaseBrowserActivity(), View.OnClickListener {

    /**
     * For the Current IP Address
     */
    fun getip() {

        // A new Retrofit client is built on each call. The lookup service's response is parsed by
        // Gson into IPAddress; IP_LOOKUP_BASE_URL, when set, names another lookup service.
        val retrofit = Retrofit.Builder()
            .baseUrl(prefs.getString("IP_LOOKUP_BASE_URL", "https://api.ipify.org/")!!)
            .addConverterFactory(GsonConverterFactory.create())
            .build()

        val service = retrofit.create(IPService::class.java)
        service.getMyIp().enqueue(object : Callback<IPAddress?> {
            override fun onResponse(call: Call<IPAddress?>, response: Response<IPAddress?>) {
                // Retrofit returns a null body for non-2xx responses as well, so HTTP errors also
                // go through onFailure and show the toast, using the response message as the
                // Throwable text.
                val ip = response.body() ?: return onFailure(call, Throwable(response.message()))
                // On Android, Retrofit runs enqueue callbacks on the main thread, so the view can
                // be updated here directly.
                findViewById<AppCompatTextView>(R.id.tvSettingsIPAddress).text = ip.ip
            }

            // On failure, or an answer with no body, only a short toast is shown and the IP label is
            // left unchanged.
            override fun onFailure(call: Call<IPAddress?>, t: Throwable) {
                Toast.makeText(this@TorBrowserSettingsActivity, "Connection error", Toast.LENGTH_SHORT).show()
            }
        })
    }


    override fun onClick(v: View?) {
        // The clicked view is compared against each row found by id, and the first match wins; a
        // view that matches no row does nothing.
        when (v) {

            findViewById<LinearLayout>(R.id.llTorSettingSeachEngine) -> {

                val builder = AlertDialog.Builder(this@TorBrowserSettingsActivity)
                val mView = layoutInflater.inflate(R.layout.custom_dialog_search_engine, null)
                builder.setView(mView)
                val mSearchEngine = arrayOf("DuckDuckGo", "Yahoo", "Bing", "Google", "StartPage")
                // A missing key reads as 0, which is DuckDuckGo. A stored value outside 0..4
                // matches no branch below, so no radio button starts checked.
                var selectedSearchEngine: Int? = prefs.getInt("TOR_SEARCH_ENGINE", 0)
                val RadioButtonDuckDuckGo = mView.findViewById<RadioButton>(R.id.tvDuckDuckGo)
                val RadioButtonStartPage = mView.findViewById<RadioButton>(R.id.tvStartPage)
                val RadioButtonGoogle = mView.findViewById<RadioButton>(R.id.tvGoogle)
                val RadioButtonYahoo = mView.findViewById<RadioButton>(R.id.tvYahoo)
                val RadioButtonBing = mView.findViewById<RadioButton>(R.id.tvBing)
                val RadioGrpSearchEngine = mView.findViewById<RadioGroup>(R.id.rgSearchEngine)

                when (selectedSearchEngine) {

                    0 -> {
                        // DuckDuckGo
                        RadioButtonDuckDuckGo.isChecked = true

                    }
                    4 -> {
                        // "StartPage"
                        RadioButtonStartPage.isChecked = true
                    }
                    3 -> {
                        // "Google"
                        RadioButtonGoogle.isChecked = true
                    }
                    2 -> {
                        // "Bing"
                        RadioButtonBing.isChecked = true
                    }
                    1 -> {
                        // "Yahoo"
                        RadioButtonYahoo.isChecked = true
                    }
                }
                // The indices here match the positions in mSearchEngine. For example, checking
                // Bing gives 2, and mSearchEngine[2] is "Bing", which is saved as
                // TOR_SEARCH_ENGINE_NAME. Both keys are written on every check, before OK is
                // pressed, so closing the dialog another way still keeps the new choice.
                RadioGrpSearchEngine.setOnCheckedChangeListener { _, checkedId ->
                    selectedSearchEngine = when (checkedId) {
                        R.id.tvDuckDuckGo -> { // DuckDuckGo
                            0
                        }
                        R.id.tvYahoo -> { // Yahoo
                            1
                        }
                        R.id.tvBing -> { // Bing
                            2
                        }
                        R.id.tvGoogle -> { // Google
                            3
                        }
                        R.id.tvStartPage -> { // StartPage
                            4
                        }
                        else -> {
                            selectedSearchEngine
                        }
                    }
                    SharedPref.set(prefs, "TOR_SEARCH_ENGINE", selectedSearchEngine)
                    SharedPref.set(
                        prefs,
                        "TOR_SEARCH_ENGINE_NAME",
                        mSearchEngine[selectedSearchEngine!!]
                    )
                }

                // OK only copies the saved name into the row label and marks the activity result
                // RESULT_OK; the preferences were already written by the check listener.
                builder.setPositiveButton("OK"
                ) { dialog, _ ->
                    findViewById<AppCompatTextView>(R.id.tvTorSettingsSearchEngine).text =
                        prefs.getString("TOR_SEARCH_ENGINE_NAME", "DuckDuckGo")
                    setResult(Activity.RESULT_OK)
                    dialog.dismiss()
                }

                val dialog = builder.create()
                dialog.show()
                // AlertDialog creates its buttons only once it is shown, so the OK button can be
                // recoloured only after show().
                dialog.getButton(DialogInterface.BUTTON_POSITIVE)
                    .setTextColor(ContextCompat.getColor(this, R.color.colorPrimary))

            }

            findViewById<LinearLayout>(R.id.llTorUserAgent) -> {
                val builder = AlertDialog.Builder(this@TorBrowserSettingsActivity, R.style.MyDialogTheme)

                builder.setTitle("User Agents")
                val mUserAgent = arrayOf("Default", "Desktop", "Mobile")
                val selectedUserAgent = prefs.getInt("TOR_USER_AGENT", 0)

                // The stored index pre-selects an item. Each tap saves the index and its name (for
                // example, 1 gives "Desktop") and updates the row label right away, without
                // waiting for OK.
                builder.setSingleChoiceItems(mUserAgent, selectedUserAgent
                ) { _, which ->
                    SharedPref.set(prefs, "TOR_USER_AGENT", which)
                    SharedPref.set(prefs, "TOR_USER_AGENT_NAME", mUserAgent[which])
                    findViewById<AppCompatTextView>(R.id.tvTorUserAgent).text = mUserAgent[which]

                }

                // OK reads the stored name again, which is the same text the item listener already
                // set; if nothing was ever chosen, the default is "Default".
                builder.setPositiveButton("OK"
                ) { dialog, _ ->
                    findViewById<AppCompatTextView>(R.id.tvTorUserAgent).text =
                        prefs.getString("TOR_USER_AGENT_NAME", "Default")

                    dialog.dismiss()
                }

                val dialog = builder.create()
                dialog.show()
                dialog.getButton(DialogInterface.BUTTON_POSITIVE)
                    .setTextColor(ContextCompat.getColor(this, R.color.colorPrimary))

            }

            findViewById<LinearLayout>(R.id.llGetNewIdentity) -> {

                // An Intent with the action "newnym" is sent to OrbotService; getip below then
                // queries the public address again to update the IP label.
                val intent = Intent(this@TorBrowserSettingsActivity, OrbotService::class.java)
                intent.action = "newnym"
                startService(intent)
                Toast.makeText(this@TorBrowserSettingsActivity,getString(R.string.newnym),Toast.LENGTH_LONG).show()
                getip()
            }

            findViewById<LinearLayout>(R.id.llTorClearCache) -> {
                // No cache is cleared here. The activity only sets a RESULT_OK result carrying
                // clearcache=true for the activity that started it, so the request is lost if a
                // later setResult replaces this result before the screen closes.
                val intent = Intent()
                intent.putExtra("clearcache", true)
                setResult(Activity.RESULT_OK, intent)

                Toast.makeText(this@TorBrowserSettingsActivity,getString(R.string.msg_clear_cached),Toast.LENGTH_LONG).show()

            }

            findViewById<LinearLayout>(R.id.llSetPassCode) -> {

                // PasscodeActivity is told through isFrom whether a passcode already exists
                // ("change_passcode") or must be created ("set_passcode").
                if (prefs.getBoolean("IS_PASSCODE_SET", false)) {
                    startActivity(
                        Intent(
                            this@TorBrowserSettingsActivity,
                            PasscodeActivity::class.java
                        ).putExtra("isFrom", "change_passcode")
                    )
                } else {
                    startActivity(
                        Intent(
                            this@TorBrowserSettingsActivity,
                            PasscodeActivity::class.java
                        ).putExtra("isFrom", "set_passcode")
                    )

                }
            }
        }

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_settings)


        setToolbar(getString(R.string.lbl_setting), false, R.color.colorWhite, R.color.colorPrimary)
        // prefs must be assigned before the switch defaults and listeners below use it.
        prefs = getSharedPreferences(packageName, MODE_PRIVATE)

        findViewById<LinearLayout>(R.id.llTorSettingSeachEngine).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.llTorUserAgent).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.llTorClearCache).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.llGetNewIdentity).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.llSetPassCode).setOnClickListener(this)

        // The defaults when a key is missing are: cookies, cookie blocking, history and JavaScript
        // on; image blocking and the passcode lock off.
        findViewById<SwitchCompat>(R.id.SwitchTorCookies).isChecked = prefs.getBoolean(
            "TOR_ENABLE_COOKIES",
            true
        )
        findViewById<SwitchCompat>(R.id.SwtichTorBlockCookies).isChecked = prefs.getBoolean(
            "TOR_BLOCK_COOKIES",
            true
        )
        findViewById<SwitchCompat>(R.id.SwitchTorHistory).isChecked = prefs.getBoolean(
            "TOR_BROWSING_HISTORY",
            true
        )
        findViewById<SwitchCompat>(R.id.SwitchTorJavaScript).isChecked = prefs.getBoolean(
            "TOR_ENABLE_JAVASCRIPT",
            true
        )
        findViewById<SwitchCompat>(R.id.SwtichTorBlockImages).isChecked = prefs.getBoolean(
            "TOR_BLOCK_IMAGES",
            false
        )
        findViewById<SwitchCompat>(R.id.SwitchPasscodeLock).isChecked = prefs.getBoolean(
            "ENABLE_PASSCODE",
            false
        )

        // The listeners are attached only after every isChecked value is loaded, so loading the
        // stored state does not trigger them. The index order is 0 block cookies, 1 cookies, 2
        // history, 3 JavaScript, 4 block images, which is not the order in which the switches are
        // read above.
        findViewById<SwitchCompat>(R.id.SwtichTorBlockCookies)
            .setOnCheckedChangeListener(TorSettingsToggleListener(0, this))
        findViewById<SwitchCompat>(R.id.SwitchTorCookies)
            .setOnCheckedChangeListener(TorSettingsToggleListener(1, this))
        findViewById<SwitchCompat>(R.id.SwitchTorHistory)
            .setOnCheckedChangeListener(TorSettingsToggleListener(2, this))
        findViewById<SwitchCompat>(R.id.SwitchTorJavaScript)
            .setOnCheckedChangeListener(TorSettingsToggleListener(3, this))
        findViewById<SwitchCompat>(R.id.SwtichTorBlockImages)
            .setOnCheckedChangeListener(TorSettingsToggleListener(4, this))

        // Turning the switch on only shows the set-passcode row. Turning it off while
        // ENABLE_PASSCODE is stored as true opens PasscodeActivity with "disable_passcode";
        // otherwise it just hides the row.
        findViewById<SwitchCompat>(R.id.SwitchPasscodeLock)
            .setOnCheckedChangeListener { _, isChecked ->
                if (isChecked) {
                    findViewById<LinearLayout>(R.id.llSetPassCode).visibility=View.VISIBLE

                } else {
                    val isPassCodeEnable =
                        prefs.getBoolean("ENABLE_PASSCODE", false)

                    if (isPassCodeEnable) {

                        startActivity(
                            Intent(
                                this@TorBrowserSettingsActivity,
                                PasscodeActivity::class.java
                            ).putExtra("isFrom", "disable_passcode")
                        )
                    } else {
                        findViewById<LinearLayout>(R.id.llSetPassCode).visibility=View.GONE

                    }
                }
            }

        findViewById<AppCompatTextView>(R.id.tvTorSettingsSearchEngine).text =
            prefs.getString("TOR_SEARCH_ENGINE_NAME", "DuckDuckGo")
        findViewById<AppCompatTextView>(R.id.tvTorUserAgent).text =
            prefs.getString("TOR_USER_AGENT_NAME", "Default")


      // The IP lookup runs once per creation; it runs again only when a new identity is requested.
      getip()
    }

    override fun onResume() {
        super.onResume()
        // This runs after returning from PasscodeActivity. For example, if disabling was not
        // completed, ENABLE_PASSCODE is still true and the switch flips back on. Setting isChecked
        // can trigger the listener above, which is why the visibility is set again afterwards, so
        // the stored flag decides the final visibility.
        findViewById<SwitchCompat>(R.id.SwitchPasscodeLock).isChecked = prefs.getBoolean(
            "ENABLE_PASSCODE",
            false
        )
        val isEnable = prefs.getBoolean(
            "ENABLE_PASSCODE",
            false
        )
        if (isEnable) {
            findViewById<LinearLayout>(R.id.llSetPassCode).visibility=View.VISIBLE

        } else {
            findViewById<LinearLayout>(R.id.llSetPassCode).visibility=View.GONE

        }


        val isPasswordSet =
            prefs.getBoolean("IS_PASSCODE_SET", false)
        // The row label follows IS_PASSCODE_SET, which is the same flag onClick uses to choose
        // between change_passcode and set_passcode.
        if (isPasswordSet) {
            findViewById<AppCompatTextView>(R.id.tvSetPassCode)
                .text = getString(R.string.lbl_settings_change_password)
        } else {
            findViewById<AppCompatTextView>(R.id.tvSetPassCode)
                .text = getString(R.string.lbl_settings_set_password)

        }
    }

}
