/*
 * Builds Gson instances, optionally writing null fields.
 */
package com.dordezo.androidkeepsolidcommon.commonsdk.transport.rotator

import com.google.gson.Gson
import com.google.gson.GsonBuilder

object GsonFactory {

    fun createGson(serializeNulls: Boolean = false): Gson {
        val gsonBuilder = GsonBuilder()
        // Without this, Gson omits null-valued fields from output.
        if (serializeNulls) gsonBuilder.serializeNulls()
        return gsonBuilder.create()
    }
}
