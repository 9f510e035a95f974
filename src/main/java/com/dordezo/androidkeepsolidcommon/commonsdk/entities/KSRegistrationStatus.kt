/*
 * Reads a registration status code from the JSON "status" field; the companion constants name the
 * expected values.
 */
package com.dordezo.androidkeepsolidcommon.commonsdk.entities

import org.json.JSONObject

class KSRegistrationStatus(jsonObject: JSONObject) {

    @StatusType
    val status: Int = jsonObject.getInt("status")

    companion object {

        const val NOT_REGISTERED = 1
        const val USER_WITH_PASSWORD = 2
        const val FL_ENDPOINT = 3

        @Retention(AnnotationRetention.SOURCE)
        annotation class StatusType

    }
}
