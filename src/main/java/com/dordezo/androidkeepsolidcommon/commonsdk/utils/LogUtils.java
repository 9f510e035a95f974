package com.dordezo.androidkeepsolidcommon.commonsdk.utils;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Formats request and response data for the log.
 */
public class LogUtils {

    /** Indents JSON text; anything that is not JSON is returned as given. */
    public static String prepareJson(String text) {
        if (text == null)
            return null;
        try {
            String trimmed = text.trim();
            return trimmed.startsWith("[") ? new JSONArray(trimmed).toString(2) : new JSONObject(trimmed).toString(2);
        } catch (Exception e) {
            return text;
        }
    }

    /** Puts each entry of a map's "{a=1, b=2}" text on its own line. */
    public static String prepareMap(String text) {
        return text == null ? null : text.replace(", ", ",\n");
    }
}
