/*
 * Defines the per-project names, addresses and links that subclasses must supply, and routes a
 * StringKey to the matching getter so callers can look values up by key. StringUtils reaches an
 * instance through KSStringProviderManager and calls getProjectStringByKey for each placeholder it
 * finds in a template.
 */
package com.dordezo.androidkeepsolidcommon.commonsdk.utils.stringutils;

public abstract class KSStringProvider {

    abstract public String getCompanyName();

    abstract public String getProductName();

    abstract public String getSupportAddress();

    abstract public String getPrivacyLink();

    abstract public String getEuaLink();

    abstract public String getTellFriendLinks();

    abstract public String getFAQLink();

    abstract public String getDownloadsLink();

    abstract public String getAppWebsiteLink();

    abstract public String getAppShareLink();

    abstract public String getFeedbackAddress();

    abstract public String getAgeCertificationLink();

    abstract public String getDataUsageLink();

    abstract public String getUserOffice2FaLink();

    /**
     * Each of the fourteen StringKey constants has its own case, and a null key throws from the
     * switch rather than reaching the default.
     */
    public String getProjectStringByKey(StringKey key) {
        switch (key) {
            case COMPANY_NAME:
                return getCompanyName();
            case PRODUCT_NAME:
                return getProductName();
            case SUPPORT_ADDRESS:
                return getSupportAddress();
            case PRIVACY_LINK:
                return getPrivacyLink();
            // POLICY_LINK is served by getEuaLink, not by a getter named after it.
            case POLICY_LINK:
                return getEuaLink();
            case TELL_FRIEND_LINK:
                return getTellFriendLinks();
            case FAQ_LINK:
                return getFAQLink();
            case DOWNLOADS_LINK:
                return getDownloadsLink();
            case APP_WEBSITE_LINK:
                return getAppWebsiteLink();
            case APP_SHARE_LINK:
                return getAppShareLink();
            case FEEDBACK_ADDRESS:
                return getFeedbackAddress();
            case KEY_AGE_CERT_LINK:
                return getAgeCertificationLink();
            case KEY_DATA_USAGE_LINK:
                return getDataUsageLink();
            case KEY_USER_OFFICE_2FA_LINK:
                return getUserOffice2FaLink();

            // Reached only by a constant added to StringKey without a case here, which then
            // resolves to an empty string.
            default:
                return "";
        }
    }
}
