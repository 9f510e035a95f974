/*
 * Enumerates the placeholder kinds a project string template may contain, each with the literal
 * token that getKey returns for search and replace.
 */
package com.dordezo.androidkeepsolidcommon.commonsdk.utils.stringutils;

public enum StringKey {

    COMPANY_NAME,
    PRODUCT_NAME,
    SUPPORT_ADDRESS,
    PRIVACY_LINK,
    POLICY_LINK,
    TELL_FRIEND_LINK,
    FAQ_LINK,
    FEEDBACK_ADDRESS,
    DOWNLOADS_LINK,
    APP_WEBSITE_LINK,
    APP_SHARE_LINK,
    KEY_AGE_CERT_LINK,
    KEY_DATA_USAGE_LINK,
    KEY_USER_OFFICE_2FA_LINK,
    ;

    /**
     * Most tokens are the constant name prefixed with KEY_, while constants already starting with
     * KEY_ return their own name. StringUtils replaces tokens in values() order, so declaration
     * order sets replacement order.
     */
    public String getKey() {
        switch (this) {
            case COMPANY_NAME:
                return "KEY_COMPANY_NAME";
            case PRODUCT_NAME:
                return "KEY_PRODUCT_NAME";
            case SUPPORT_ADDRESS:
                return "KEY_SUPPORT_ADDRESS";
            case PRIVACY_LINK:
                return "KEY_PRIVACY_LINK";
            case POLICY_LINK:
                return "KEY_POLICY_LINK";
            case TELL_FRIEND_LINK:
                // The token is plural, KEY_TELL_FRIEND_LINKS, unlike the constant name.
                return "KEY_TELL_FRIEND_LINKS";
            case FAQ_LINK:
                return "KEY_FAQ_LINK";
            case DOWNLOADS_LINK:
                return "KEY_DOWNLOADS_LINK";
            case APP_WEBSITE_LINK:
                return "KEY_APP_WEBSITE_LINK";
            case APP_SHARE_LINK:
                return "KEY_APP_SHARE_LINK";
            case FEEDBACK_ADDRESS:
                return "KEY_FEEDBACK_ADDRESS";
            case KEY_AGE_CERT_LINK:
                return "KEY_AGE_CERT_LINK";
            case KEY_DATA_USAGE_LINK:
                return "KEY_DATA_USAGE_LINK";
            case KEY_USER_OFFICE_2FA_LINK:
                return "KEY_USER_OFFICE_2FA_LINK";

            // Not reached while every constant has a case above.
            default:
                return "";
        }
    }
}
