/*
 * Holds one VPN server's display and status data, built either directly or from a backend JSON
 * dictionary that fills missing keys with fallback values. Identity is region plus name, used by
 * isSame, equals and hashCode. The exception is a server named Optimal: it equals every other
 * Optimal server and loses its coordinates on parsing. toJSON writes back only part of the state,
 * under keys isStreaming and vps that the JSON constructor does not read.
 */
package com.dordezo.androidkeepsolidcommon.vpnunlimitedsdk.entities;

import android.graphics.Bitmap;

import com.dordezo.androidkeepsolidcommon.commonsdk.entities.KSLocationCoordinate2D;

import org.json.JSONException;
import org.json.JSONObject;

public class VPNUServer {

    /**
     * isOptimal treats a server whose name matches this exactly, case-sensitively, as the optimal
     * pseudo-server.
     */
    public static final String OPTIMAL_SERVER_NAME = "Optimal";
    /**
     * Priority assigned when the JSON has no priority key.
     */
    public static final int DEFAULT_PRIORITY = -1;

    private KSLocationCoordinate2D coordinates;
    private String name;
    private String description;
    private String region;
    private String iconUrl;
    private Bitmap iconBitmap;
    private String streamingUrl;
    private boolean isStreaming;
    private boolean vps;
    private boolean free;
    private DeployStatus deployStatus;
    private double normalizedWorkload;
    private boolean p2pRestricted;
    private int priority;

    /**
     * Leaves priority at 0 rather than DEFAULT_PRIORITY, and leaves deployStatus null, which
     * getDeployStatus reports as READY. isVps is unboxed into the primitive field.
     */
    public VPNUServer(KSLocationCoordinate2D coordinates, String name, String description, String region, Boolean isVps) {
        this.coordinates = coordinates;
        this.name = name;
        this.description = description;
        this.region = region;
        this.vps = isVps;
    }

    public VPNUServer(JSONObject serverDict) throws JSONException {
        coordinates = new KSLocationCoordinate2D(serverDict.optJSONObject("location"));
        name = serverDict.has("name") ? serverDict.getString("name") : "Unknown";
        description = serverDict.has("description") ? serverDict.getString("description") : "Unknown";
        region = serverDict.has("region") ? serverDict.getString("region") : "Unknown";
        // getString and getInt throw JSONException on a value that is present but can't be
        // converted, and the constructor passes it on.
        priority = serverDict.has("priority") ? serverDict.getInt("priority") : DEFAULT_PRIORITY;

        free = serverDict.optBoolean("isFree");

        // A missing stage defaults to 10, which fromBackVal maps to READY.
        deployStatus = DeployStatus.fromBackVal(serverDict.optInt("stage", 10));

        // Stored inverted, so a missing or false p2p_allowed makes the server restricted.
        p2pRestricted = !serverDict.optBoolean("p2p_allowed", false);

        streamingUrl = serverDict.optString("stream_url", null);
        // The explicit isNull check keeps getDouble from throwing on a JSON null. Both a missing
        // value and a null give 0.0.
        normalizedWorkload = serverDict.has("network_load_normalized") && !serverDict.isNull("network_load_normalized") ? serverDict.getDouble("network_load_normalized") : 0.0;
        iconUrl = serverDict.optString("flag_http_2x", null);

        // Runs after name is set, because isOptimal reads it; optimal servers keep no location.
        if (isOptimal()) coordinates = null;
    }

    @Override
    public boolean equals(Object serverObj) {

        if (serverObj != null && serverObj instanceof VPNUServer) {
            VPNUServer server = (VPNUServer) serverObj;

            // Two Optimal servers are always equal, even in different regions. Other servers
            // compare by region and name.
            return isSame(server) || server.isOptimal() && isOptimal();
        }

        return false;
    }

    public KSLocationCoordinate2D getCoordinates() {
        return coordinates;
    }

    public DeployStatus getDeployStatus() {
        // Falls back to READY when no status was set, as with the direct constructor.
        return deployStatus == null ? DeployStatus.READY : deployStatus;
    }

    public String getDescription() {
        return description;
    }

    public String getDescriptionStr() {
        // An optimal server shows its name, the constant Optimal, in place of the description.
        return isOptimal() ? getName() : description;
    }

    public Bitmap getIconBitmap() {
        return iconBitmap;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public String getName() {
        return name;
    }

    public double getNormalizedWorkload() {
        return normalizedWorkload;
    }

    public int getPriority() {
        return priority;
    }

    public String getRegion() {
        return region;
    }

    public String getSquareIconURL() {
        // Replaces every XXHDPI substring, case-sensitively; for example .../flag_XXHDPI.png
        // becomes .../flag_winphone.png. iconUrl must be non-null.
        return iconUrl.replace("XXHDPI", "winphone");
    }

    public String getStreamingUrl() {
        return streamingUrl;
    }

    public String getUniqueStringId() {
        // Plain concatenation with no separator: region EU and name Paris give EUParis.
        return getRegion() + getName();
    }

    @Override
    public int hashCode() {
        // All optimal servers get the same hash, matching equals, which treats any two optimal
        // servers as equal.
        return isOptimal() ? OPTIMAL_SERVER_NAME.hashCode() : getUniqueStringId().hashCode();
    }

    public boolean isFree() {
        return free;
    }

    public boolean isOptimal() {
        return getName().equals(OPTIMAL_SERVER_NAME);
    }

    public boolean isP2pRestricted() {
        return p2pRestricted;
    }

    /**
     * Unlike equals, this does not special-case optimal servers, so two Optimal entries in
     * different regions are not the same here.
     */
    public boolean isSame(Object serverObj) {
        if (serverObj != null && serverObj instanceof VPNUServer) {
            VPNUServer server = (VPNUServer) serverObj;
            return server.getRegion().equals(getRegion()) && server.getName().equals(getName());
        }
        return false;
    }

    public boolean isStreaming() {
        return isStreaming;
    }

    public boolean isVps() {
        return vps;
    }

    public void setCoordinates(KSLocationCoordinate2D coordinates) {
        this.coordinates = coordinates;
    }

    public void setDeployStatus(DeployStatus deployStatus) {
        this.deployStatus = deployStatus;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setFree(boolean free) {
        this.free = free;
    }

    public void setIconBitmap(Bitmap iconBitmap) {
        this.iconBitmap = iconBitmap;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNormalizedWorkload(double normalizedWorkload) {
        this.normalizedWorkload = normalizedWorkload;
    }

    public void setP2pRestricted(boolean p2pRestricted) {
        this.p2pRestricted = p2pRestricted;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public void setStreaming(boolean streaming) {
        isStreaming = streaming;
    }

    public void setStreamingUrl(String streamingUrl) {
        this.streamingUrl = streamingUrl;
    }

    public void setVps(boolean vps) {
        this.vps = vps;
    }

    /**
     * Coordinates are added only when present, so optimal servers parsed from JSON write none. vps
     * becomes 1 or 0, while isFree and isStreaming stay booleans. Priority, deploy status,
     * workload, p2p and the streaming URL are not written.
     */
    public JSONObject toJSON() throws JSONException {
        JSONObject jsonObject = new JSONObject();

        if (coordinates != null) {
            coordinates.appendToJson(jsonObject);
        }
        jsonObject.put("name", name);
        jsonObject.put("description", description);
        jsonObject.put("region", region);
        jsonObject.put("flag_http_2x", iconUrl);
        jsonObject.put("isStreaming", isStreaming);
        jsonObject.put("vps", vps ? 1 : 0);
        jsonObject.put("isFree", free);

        return jsonObject;
    }

    @Override
    public String toString() {
        return "Server: " + name + ", " + region + ", " + description + ", " + coordinates;
    }

    /**
     * numVal runs from 0 to 2 and is separate from the backend stage codes read by fromBackVal.
     */
    public enum DeployStatus {
        PURCHASED(0),
        DEPLOY(1),
        READY(2);

        private int numVal;

        DeployStatus(int numVal) {
            this.numVal = numVal;
        }

        // Maps the backend "stage" code to a deploy status.
        public static DeployStatus fromBackVal(int stage) {
            // Stage 1 gives PURCHASED, 2 and 5 give DEPLOY, and 4 and 10 give READY. Any other
            // stage, such as 3, also gives DEPLOY. For example, stage 10 yields READY, whose
            // getNumVal is 2.
            switch (stage) {
                case 1:
                    return PURCHASED;
                case 2:
                case 5:
                    return DEPLOY;
                case 4:
                case 10:
                    return READY;
            }
            return DEPLOY;
        }

        public int getNumVal() {
            return numVal;
        }
    }
}
