/*
 * Supplies fixed, app-specific strings to the shared KSStringProvider base: a company name, a
 * product name and a privacy-policy link. The remaining links and addresses are not supplied, so
 * each of those overrides returns null or an empty string.
 */
package com.lorberel.utils

import com.dordezo.androidkeepsolidcommon.commonsdk.utils.stringutils.KSStringProvider

class VpnStringProvider: KSStringProvider() {
    override fun getCompanyName(): String {
        return "Example Company"
    }

    override fun getProductName(): String {
        return "VPN"
    }

    override fun getDataUsageLink(): String {
        return ""
    }

    override fun getAgeCertificationLink(): String {
        return ""
    }

    /**
     * Overrides declared as String? return null, and those declared as String return a fixed
     * value.
     */
    override fun getUserOffice2FaLink(): String? {
        return null
    }

    override fun getPrivacyLink(): String {
        return "http://privacy-host.example/privacy-policy.html"
    }

    override fun getAppWebsiteLink(): String? {
        return null
    }

    override fun getEuaLink(): String? {
        return null
    }

    override fun getDownloadsLink(): String? {
        return null
    }

    override fun getAppShareLink(): String? {
        return null
    }

    override fun getTellFriendLinks(): String? {
        return null
    }

    override fun getSupportAddress(): String {
        return ""
    }

    override fun getFeedbackAddress(): String? {
        return null
    }

    override fun getFAQLink(): String? {
        return null
    }

}
