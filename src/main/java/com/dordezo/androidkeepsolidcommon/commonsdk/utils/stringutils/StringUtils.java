/*
 * Takes a template string, directly or from Android resources, and replaces each KEY_ token in it
 * with the value the current KSStringProvider returns.
 */
package com.dordezo.androidkeepsolidcommon.commonsdk.utils.stringutils;

import android.content.Context;
import android.content.res.Resources;

public class StringUtils {
    private static final String LOG_TAG = "StringUtils";

    public static String convertString(String templateString) {
        return replaceKsKeys(templateString);
    }

    public static String getStringById(Context context, int resourceId) {
        if (context == null) {
            return "";
        }

        String templateString = context.getString(resourceId);
        return replaceKsKeys(templateString);
    }

    public static String getStringById(Resources resources, int resourceId) {
        if (resources == null) {
            return "";
        }

        String templateString = resources.getString(resourceId);
        return replaceKsKeys(templateString);
    }

    private static String replaceKsKeys(String projectString) {
        StringKey[] keys = StringKey.values();

        String convertedString = projectString;
        for (StringKey key  : keys) {
            // Tests the original text, so a token that appears only inside a substituted value is
            // left as is. For example, "Welcome to KEY_PRODUCT_NAME" with product name Foo becomes
            // "Welcome to Foo".
            if (projectString.contains(key.getKey())) {
                String value = KSStringProviderManager.getInstance().getStringProvider().getProjectStringByKey(key);
                // replace swaps every occurrence, and a null provider value becomes an empty
                // string.
                convertedString = convertedString.replace(key.getKey(), value == null ? "" : value);
            }
        }

        return convertedString;
    }
}
