/*
 * Holds one latitude/longitude pair, read from a JSON object and written back nested under a
 * "location" key.
 */
package com.dordezo.androidkeepsolidcommon.commonsdk.entities;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A server's location, from and to {"location": {"latitude", "longitude"}}.
 */
public class KSLocationCoordinate2D {

    private final double latitude;
    private final double longitude;

    /**
     * Expects the inner location object, not the outer one. A null object, or a missing field,
     * gives 0.
     */
    public KSLocationCoordinate2D(JSONObject location) {
        latitude = location == null ? 0 : location.optDouble("latitude", 0);
        longitude = location == null ? 0 : location.optDouble("longitude", 0);
    }

    public void appendToJson(JSONObject json) throws JSONException {
        json.put("location", new JSONObject().put("latitude", latitude).put("longitude", longitude));
    }

    @Override
    public String toString() {
        // Joins the two values with a comma, e.g. latitude 48.5 and longitude 2.25 give
        // "48.5,2.25".
        return latitude + "," + longitude;
    }
}
