/*
 * Cancels every queued and running OkHttpClient call whose request tag equals the given string.
 */
package com.dordezo.androidkeepsolidcommon.commonsdk.transport.rotator

import okhttp3.OkHttpClient

fun OkHttpClient.cancelCallsByTag(tag: String) {
    "stopAllRequestByTag tag=$tag"
    for (call in dispatcher().queuedCalls()) {
        if (call.request().tag() == tag) {
            call.cancel()
        }
    }
    // In-flight calls are cancelled too, not only pending ones.
    for (call in dispatcher().runningCalls()) {
        if (call.request().tag() == tag) {
            call.cancel()
        }
    }
}
