/*
 * Models one rotator entry read from JSON: a domain plus five nullable service URLs. Values arrive
 * by reflective deserialization, and equals, hashCode and toString all cover the same six fields,
 * so nodes compare by value.
 */
package com.dordezo.androidkeepsolidcommon.commonsdk.transport.rotator

import com.google.gson.annotations.SerializedName

@Suppress("unused")
class RotatorNode {

    @SerializedName("domain")
    var domain: String? = null
        private set

    @SerializedName("api_vp")
    var apiVp: String? = null
        private set

    @SerializedName("auth_sx")
    var authSx: String? = null
        private set

    @SerializedName("api_sx")
    var apiSx: String? = null
        private set

    @SerializedName("api_lite")
    var apiLite: String? = null
        private set

    @SerializedName("api_fw")
    var apiFirewall: String? = null
        private set

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is RotatorNode) return false

        if (domain != other.domain) return false
        if (apiVp != other.apiVp) return false
        if (authSx != other.authSx) return false
        if (apiSx != other.apiSx) return false
        if (apiLite != other.apiLite) return false
        if (apiFirewall != other.apiFirewall) return false

        return true
    }

    /**
     * Requires domain to be non-null; other fields hash as 0 when null, so a node with only domain
     * set hashes to domain.hashCode() times 31^5.
     */
    override fun hashCode(): Int {
        var result = domain!!.hashCode()
        result = 31 * result + (apiVp?.hashCode() ?: 0)
        result = 31 * result + (authSx?.hashCode() ?: 0)
        result = 31 * result + (apiSx?.hashCode() ?: 0)
        result = 31 * result + (apiLite?.hashCode() ?: 0)
        result = 31 * result + (apiFirewall?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "RotatorNode(domain=$domain, apiVp=$apiVp, authSx=$authSx, apiSx=$apiSx, apiLite=$apiLite, apiFirewall=$apiFirewall)"
    }


}
