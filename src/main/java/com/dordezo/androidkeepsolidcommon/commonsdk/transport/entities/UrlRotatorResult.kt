/*
 * Holds rotated service URLs, each with a FromToken flag, and answers which URL serves a UrlType
 * and whether a set of rotator API types has every URL it needs.
 */
package com.dordezo.androidkeepsolidcommon.commonsdk.transport.entities

import com.dordezo.androidkeepsolidcommon.commonsdk.transport.rotator.UrlRotator

data class UrlRotatorResult(
    val apiVpFromToken: Boolean = false,
    val apiVp: String? = null,

    val authSxFromToken: Boolean = false,
    val authSx: String? = null,

    val apiSxFromToken: Boolean = false,
    val apiSx: String? = null,

    val apiLiteFromToken: Boolean = false,
    val apiLite: String? = null,

    val apiFirewallFromToken: Boolean = false,
    val apiFirewall: String? = null,
) {

    /**
     * Only AUTH_SIMPLEX, API_VPNU and API_SIMPLEX map to a URL; any other type, or null, yields
     * null, so apiLite and apiFirewall are never returned here.
     */
    fun getUrlByType(type: UrlType?): String? {
        return when (type) {
            UrlType.AUTH_SIMPLEX -> {
                authSx
            }
            UrlType.API_VPNU -> {
                apiVp
            }
            UrlType.API_SIMPLEX -> {
                apiSx
            }
            else -> null
        }
    }

    /**
     * An empty set is valid; DEFAULT needs apiVp and authSx (not apiSx), and each further type
     * ANDs its own URL, so {DEFAULT, LITE} with apiLite = "" gives false.
     */
    fun isUrlsValid(apiTypes: Set<UrlRotator.ROTATOR_API_TYPE>): Boolean {
        var isValid = true

        if (apiTypes.contains(UrlRotator.ROTATOR_API_TYPE.DEFAULT)) {
            isValid = !apiVp.isNullOrEmpty() && !authSx.isNullOrEmpty()
        }
        if (apiTypes.contains(UrlRotator.ROTATOR_API_TYPE.LITE)) {
            isValid = isValid && !apiLite.isNullOrEmpty()
        }
        if (apiTypes.contains(UrlRotator.ROTATOR_API_TYPE.FIREWALL)) {
            isValid = isValid && !apiFirewall.isNullOrEmpty()
        }

        return isValid
    }
}
