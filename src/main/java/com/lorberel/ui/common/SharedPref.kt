/*
 * Keeps settings in one private SharedPreferences file named after the package. Callers get it
 * from init and pass it to set, which writes by the value's runtime type, and to get, which reads
 * by the reified type of the default. Either method throws UnsupportedOperationException for any
 * other type.
 */
package com.lorberel.ui.common

import android.app.Activity
import android.content.Context
import android.content.SharedPreferences
import androidx.core.content.edit

object SharedPref {
    fun init(context: Context): SharedPreferences {
        return context.getSharedPreferences(context.packageName, Activity.MODE_PRIVATE)
    }

    /**
     * The cast is unchecked, so every element of a stored Set is assumed to be a String.
     */
    @Suppress("UNCHECKED_CAST")
    fun set(prefs: SharedPreferences, key: String, value: Any?) = with(prefs) {
        // The String? branch comes first and also matches null, so a null value goes through
        // putString, which Android treats as removing the key.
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

    // Reads a preference by the reified type of its default; a null default reads as -1 or false.
    @Suppress("UNCHECKED_CAST")
    inline fun <reified T : Any> get(prefs: SharedPreferences, key: String, defaultValue: T?): T? =
        when (T::class) {
            // Only String keeps a null default; get<Int>(prefs, "k", null) on a missing key
            // returns -1.
            String::class -> prefs.getString(key, defaultValue as? String) as T?
            Int::class -> prefs.getInt(key, defaultValue as? Int ?: -1) as T?
            Boolean::class -> prefs.getBoolean(key, defaultValue as? Boolean ?: false) as T?
            Float::class -> prefs.getFloat(key, defaultValue as? Float ?: -1.0f) as T?
            Long::class -> prefs.getLong(key, defaultValue as? Long ?: -1L) as T?
            else -> throw UnsupportedOperationException("Not yet implemented")
        }
}
