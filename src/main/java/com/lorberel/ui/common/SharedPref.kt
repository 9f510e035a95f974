@file:JvmName("SharedPref")

package com.lorberel.ui.common

import android.app.Activity
import android.content.Context
import android.content.SharedPreferences
import androidx.core.content.edit

/**
 * The file is named after the package, and MODE_PRIVATE keeps it readable only by this app.
 */
fun init(context: Context): SharedPreferences {
    return context.getSharedPreferences(context.packageName, Activity.MODE_PRIVATE)
}

@Suppress("UNCHECKED_CAST")
operator fun SharedPreferences.set(key: String, value: Any?) {
    // Each branch opens its own edit, applied asynchronously; null matches String? and removes the
    // key; Set elements must be Strings.
    when (value) {
        is String? -> edit { putString(key, value) }
        is Int -> edit { putInt(key, value) }
        is Boolean -> edit { putBoolean(key, value) }
        is Float -> edit { putFloat(key, value) }
        is Long -> edit { putLong(key, value) }
        is Set<*> -> edit { putStringSet(key, value as MutableSet<String>) }
        else ->
            throw UnsupportedOperationException(
                "Not yet implemented"
            )
    }
}
