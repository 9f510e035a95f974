/*
 * Builds one Gson through GsonFactory on first use and returns that same instance every time.
 */
package com.dordezo.androidkeepsolidcommon.commonsdk.transport.rotator

import com.google.gson.Gson

/**
 * The rotator's shared Gson.
 */
object GsonUtil {

    private val gson: Gson = GsonFactory.createGson()

    fun getGson(): Gson = gson
}
