package com.lorberel.ui.utils

import android.content.Context
import android.content.SharedPreferences
import android.webkit.WebView
import info.guardianproject.netcipher.webkit.WebkitProxy

/** The Tor side's shared preferences, set by LorbeRel.attachBaseContext. */
@JvmField
var prefs: SharedPreferences? = null

/** The Tor side's multi-process preferences, the same file LorbeRel.attachBaseContext opens. */
fun getSharedPrefs(context: Context): SharedPreferences =
    prefs ?: context.getSharedPreferences(
        "org.torproject.android_preferences",
        Context.MODE_PRIVATE or Context.MODE_MULTI_PROCESS
    ).also { prefs = it }

/** Points the WebView's traffic at the Tor HTTP proxy; throws when the proxy can't be set. */
fun setProxy(appClass: String, context: Context, webView: WebView, host: String, port: Int) =
    WebkitProxy.setProxy(appClass, context, webView, host, port)

/** Takes the proxy off again, for the pages that load without Tor. */
fun resetProxy(appClass: String, context: Context) = WebkitProxy.resetProxy(appClass, context)

/**
 * The hidden strings stay hidden: nothing is decoded here, and the text stands as it is, so a
 * caller that wants a host name gets none.
 */
@Suppress("UNUSED_PARAMETER")
fun String.decrypt(key: String): String = this
