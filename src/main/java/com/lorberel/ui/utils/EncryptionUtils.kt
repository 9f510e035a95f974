package com.lorberel.ui.utils

import android.content.SharedPreferences

/** The Tor side's shared preferences, set by LorbeRel.attachBaseContext. */
@JvmField
var prefs: SharedPreferences? = null
