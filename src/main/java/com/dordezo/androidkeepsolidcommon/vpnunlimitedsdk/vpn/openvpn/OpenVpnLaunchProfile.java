/*
 * Carries the paths, server identity and flags needed to launch OpenVPN and converts them to and
 * from JSON so they can be persisted. The JSON constructor and toJson use the same key names, so a
 * profile written with toJson reads back with the same values as long as protoConfigString is set.
 * enabled and wiseProtocol are not constructor arguments: they start false and are set through
 * setters or restored from JSON.
 */
package com.dordezo.androidkeepsolidcommon.vpnunlimitedsdk.vpn.openvpn;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The persisted OpenVPN launch profile: where the config, executable and management socket are,
 * which server it is for, and whether the user has the VPN enabled.
 */
public class OpenVpnLaunchProfile {

    private String configFilePath;
    private String execFilePath;
    private String nativeLibraryDir;
    private String managementSocketPath;
    private String configFileName;
    private String countryIso;
    private String serverId;
    /**
     * The only field the JSON constructor requires: getString throws JSONException when the key is
     * absent.
     */
    private String protoConfigString;
    private boolean useWise2;
    private String wiseTlsConfigPath;
    private JSONObject sourceJson;
    private boolean enabled;
    private boolean wiseProtocol;

    public OpenVpnLaunchProfile(String configFilePath, String execFilePath, String nativeLibraryDir, String managementSocketPath,
                                String configFileName, String countryIso, String serverId, String protoConfigString,
                                boolean useWise2, String wiseTlsConfigPath, JSONObject sourceJson) {
        this.configFilePath = configFilePath;
        this.execFilePath = execFilePath;
        this.nativeLibraryDir = nativeLibraryDir;
        this.managementSocketPath = managementSocketPath;
        this.configFileName = configFileName;
        this.countryIso = countryIso;
        this.serverId = serverId;
        this.protoConfigString = protoConfigString;
        this.useWise2 = useWise2;
        this.wiseTlsConfigPath = wiseTlsConfigPath;
        this.sourceJson = sourceJson;
    }

    public OpenVpnLaunchProfile(JSONObject json) throws JSONException {
        // Every other key is optional: missing strings become null, missing flags false, and a
        // missing sourceJson null.
        this(json.optString("configFilePath", null), json.optString("execFilePath", null),
                json.optString("nativeLibraryDir", null), json.optString("managementSocketPath", null),
                json.optString("configFileName", null), json.optString("countryIso", null),
                json.optString("serverId", null), json.getString("protoConfigString"),
                json.optBoolean("useWise2"), json.optString("wiseTlsConfigPath", null),
                json.optJSONObject("sourceJson"));
        // Read after the delegated constructor, which has no parameters for these two flags.
        enabled = json.optBoolean("enabled");
        wiseProtocol = json.optBoolean("wiseProtocol");
    }

    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        // put with a null value removes the key rather than storing JSON null, so null fields are
        // simply absent and read back as null through optString(key, null).
        json.put("configFilePath", configFilePath);
        json.put("execFilePath", execFilePath);
        json.put("nativeLibraryDir", nativeLibraryDir);
        json.put("managementSocketPath", managementSocketPath);
        json.put("configFileName", configFileName);
        json.put("countryIso", countryIso);
        json.put("serverId", serverId);
        json.put("protoConfigString", protoConfigString);
        json.put("useWise2", useWise2);
        json.put("wiseTlsConfigPath", wiseTlsConfigPath);
        json.put("sourceJson", sourceJson);
        json.put("enabled", enabled);
        json.put("wiseProtocol", wiseProtocol);
        return json;
    }

    public String getConfigFilePath() {
        return configFilePath;
    }

    /**
     * With setWiseProtocol and setEnabled, one of three setters; all other fields stay as
     * constructed.
     */
    public void setExecutablePath(String execFilePath) {
        this.execFilePath = execFilePath;
    }

    public void setWiseProtocol(boolean wiseProtocol) {
        this.wiseProtocol = wiseProtocol;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public JSONObject getSourceJson() {
        return sourceJson;
    }

    public String getProtoConfigString() {
        return protoConfigString;
    }

    public boolean isUseWise2() {
        return useWise2;
    }

    public String getWiseTlsConfigPath() {
        return wiseTlsConfigPath;
    }

    public String getServerHost() {
        // Reads hostname from the server JSON the profile was built from; null when either is
        // absent.
        return sourceJson == null ? null : sourceJson.optString("hostname", null);
    }

    public String getServerIp() {
        // Walks sourceJson.addresses[0].ip and returns null if any step is missing, for example
        // when there is no addresses array or its first entry is not an object.
        JSONArray addresses = sourceJson == null ? null : sourceJson.optJSONArray("addresses");
        JSONObject first = addresses == null ? null : addresses.optJSONObject(0);
        return first == null ? null : first.optString("ip", null);
    }
}
