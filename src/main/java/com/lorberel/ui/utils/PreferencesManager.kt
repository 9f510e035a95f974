/*
 * Process-wide singleton wrapping one named SharedPreferences file opened in multi-process mode.
 * The context field must be set before any read or write, since every access unwraps it with !!.
 * Writes go through commit, where the mode field chooses between a blocking commit and a
 * background apply.
 */
package com.lorberel.ui.utils

import android.content.Context
import android.content.SharedPreferences

import java.util.HashSet

class PreferencesManager private constructor() {

    @JvmField
    var context: Context? = null
    var mode: MODE

    init {
        mode = MODE.SYNC
    }

    enum class MODE {
        SYNC,
        ASYNC
    }

    /**
     * Returns an empty set when no disallowed apps are stored.
     */
    val disAllowedAppList: Set<String> get() {
        return getInstance()!!.context!!.applicationContext.getSharedPreferences("vpnusample", Context.MODE_MULTI_PROCESS)
                .getStringSet("VPN_DISALLOWED_APPS", HashSet<String>())!!
    }

    fun getPreference(key: String, defaultValue: String): String {
        return context!!.applicationContext.getSharedPreferences("vpnusample", Context.MODE_MULTI_PROCESS).getString(key, defaultValue)!!
    }

    fun savePreference(key: String, value: String) {
        val editor = context!!.applicationContext.getSharedPreferences("vpnusample", Context.MODE_MULTI_PROCESS).edit()
        editor.putString(key, value)
        commit(editor)
    }

    fun commit(editor: SharedPreferences.Editor) {
        // SYNC, the default, blocks until the write reaches disk, while ASYNC queues it and
        // returns at once.
        when (mode) {
            MODE.SYNC -> editor.commit()
            MODE.ASYNC -> editor.apply()
        }
    }

    companion object {

        private var instance: PreferencesManager? = null

        @JvmStatic
        @Synchronized
        fun getInstance(): PreferencesManager? {
            if (instance == null) {
                instance = PreferencesManager()
            }
            return instance
        }
    }
}
