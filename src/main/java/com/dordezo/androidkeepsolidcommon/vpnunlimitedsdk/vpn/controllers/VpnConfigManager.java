/*
 * Turns VPN server and protocol choices into VpnConfiguration objects for IKEv2, OpenVPN, Wise and
 * WireGuard, either from a reply fetched through KSTransport or from a protocol JSON given by the
 * caller. getConfiguration fetches first; the raw reply is parsed before it is saved as the single
 * SavedConfig preference, and if the fetch throws, that saved reply is reused only when its region
 * and protocol match and it is under seven days old. buildConfiguration rebuilds the same JSON
 * shape the server returns ({"config": ..., optional "wise2_config"}), so both paths share the
 * IKEv2 and OpenVPN parsers. Each non-WireGuard parse first asks createLogFilePath for a new log
 * path, which also prunes old OpenVPN logs; logDirectory must be set beforehand or no log path is
 * used.
 */
package com.dordezo.androidkeepsolidcommon.vpnunlimitedsdk.vpn.controllers;

import android.text.TextUtils;

import com.dordezo.androidkeepsolidcommon.commonsdk.api.exceptions.KSException;
import com.dordezo.androidkeepsolidcommon.commonsdk.api.transport.KSRequest;
import com.dordezo.androidkeepsolidcommon.commonsdk.api.transport.KSRequestBuilder;
import com.dordezo.androidkeepsolidcommon.commonsdk.api.transport.KSResponse;
import com.dordezo.androidkeepsolidcommon.commonsdk.api.transport.KSTransport;
import com.dordezo.androidkeepsolidcommon.commonsdk.protocol.KSDefaultResponse;
import com.dordezo.androidkeepsolidcommon.commonsdk.utils.KSPreferencesManager;
import com.dordezo.androidkeepsolidcommon.commonsdk.utils.LogUtils;
import com.dordezo.androidkeepsolidcommon.vpnunlimitedsdk.entities.VPNUProtoConfig;
import com.dordezo.androidkeepsolidcommon.vpnunlimitedsdk.entities.VPNUServer;
import com.dordezo.androidkeepsolidcommon.vpnunlimitedsdk.entities.VpnConfiguration;
import com.dordezo.androidkeepsolidcommon.vpnunlimitedsdk.vpn.ikev2.Ikev2Config;
import com.dordezo.androidkeepsolidcommon.vpnunlimitedsdk.vpn.openvpn.OpenVpnProfile;
import com.dordezo.androidkeepsolidcommon.vpnunlimitedsdk.vpn.transport.wise2.Wise2Config;
import com.dordezo.androidkeepsolidcommon.vpnunlimitedsdk.vpn.wireguard.WireguardConfigParser;
import com.dordezo.androidkeepsolidcommon.vpnunlimitedsdk.vpn.wireguard.WireguardException;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class handles provider specific vpn configuration fetching and parsing
 */
public class VpnConfigManager {

    /**
     * Returned by getTag.
     */
    private final static String TAG = "a";

    /**
     * Emptied by clearConfigCache.
     */
    private HashMap<SavedConfig, VpnConfiguration> mConfigCache;
    private final KSTransport mTransport;
    private final KSRequestBuilder mRequestBuilder;
    private String logDirectory;

    /**
     * One persisted server reply together with the region, protocol and creation time used to
     * decide whether it can be reused.
     */
    public static class SavedConfig {
        private String region;
        private long timestamp;
        private VPNUProtoConfig protoConfig;
        private String response;

        public SavedConfig(String region, long timestamp, VPNUProtoConfig protoConfig, String response) {
            this.region = region;
            this.timestamp = timestamp;
            this.protoConfig = protoConfig;
            this.response = response;
        }

        /**
         * Rebuilds a config written by toJson; missing keys give an empty region and response and
         * a timestamp of 0, which isExpired treats as long past.
         */
        public SavedConfig(JSONObject jsonObject) {
            region = jsonObject.optString("region");
            timestamp = jsonObject.optLong("timestamp", 0);
            protoConfig = new VPNUProtoConfig(jsonObject.optString("protoConfig"));
            response = jsonObject.optString("response");
        }

        /**
         * Stamps the reply with the current time so its seven-day lifetime starts at the moment it
         * was fetched.
         */
        public static SavedConfig create(VPNUServer server, VPNUProtoConfig protoConfig, String response) {
            return new SavedConfig(server.getRegion(), System.currentTimeMillis(), protoConfig, response);
        }

        public VPNUProtoConfig getProtoConfig() {
            return protoConfig;
        }

        public String getResponse() {
            return response;
        }

        public long getTimestamp() {
            return timestamp;
        }

        public String getRegion() {
            return region;
        }

        // Saved config must be relevant for no more than 7 days
        public boolean isExpired() {
            // The limit is 604,800,000 ms, small enough for int arithmetic; a config saved eight
            // days ago is expired, and a timestamp later than the current clock gives a negative
            // difference and never expires.
            return (System.currentTimeMillis() - getTimestamp()) >= 7 * 24 * 60 * 60 * 1000;
        }

        @Override
        public int hashCode() {
            // Built from region and the protocol's text, so two configs for "de" with the same
            // protocol hash alike whatever their timestamp or reply.
            return (region + ":" + protoConfig.toString()).hashCode();
        }

        @Override
        public boolean equals(Object obj) {
            return obj instanceof SavedConfig && obj.hashCode() == hashCode();
        }

        /**
         * Returns null if any put fails, so callers receive either a complete object or nothing.
         */
        public JSONObject toJson() {
            JSONObject json = new JSONObject();
            try {
                json.put("region", region);
                json.put("timestamp", timestamp);
                json.put("protoConfig", protoConfig.getProtoString());
                json.put("response", response);
                return json;
            } catch (JSONException e) {
                return null;
            }
        }
    }

    public void setLogDirectory(String logDirectory) {
        this.logDirectory = logDirectory;
    }

    public VpnConfigManager(KSTransport transport) {
        mTransport = transport;
        mRequestBuilder = mTransport.getRequestBuilder();
        mConfigCache = new HashMap<>();
    }

    public void clearConfigCache() {
        mConfigCache.clear();
    }

    /**
     * Network first: on success the fresh reply is also saved; on KSException the saved reply is
     * parsed instead, and the original exception is rethrown when nothing usable is saved.
     */
    public VpnConfiguration getConfiguration(VPNUServer server, VPNUProtoConfig proto, boolean cached) throws KSException {
        VpnConfiguration configuration;
        try {
            configuration = fetchConfig(server, proto);
        } catch (KSException ex) {
            String configJson = loadCachedConfig(server, proto);
            if (configJson != null) {
                configuration = parseResponse(server, configJson, proto);
            } else {
                throw ex;
            }
        }
        return configuration;
    }

    /**
     * Only one config is stored under the preference key, so a fetch for another region or
     * protocol replaces it and this lookup then returns null.
     */
    private String loadCachedConfig(VPNUServer server, VPNUProtoConfig proto) {
        JSONObject configJson = KSPreferencesManager.getInstance().getJSONPreference(SAVED_CONFIG_PREF_KEY);
        SavedConfig config = null;
        if (configJson != null) {
            config = new SavedConfig(configJson);
        }
        if (config != null && config.getProtoConfig().equals(proto) && config.getRegion().equals(server.getRegion()) && !config.isExpired()) {
            return config.getResponse();
        }
        return null;
    }

    /**
     * Maps the "protocol" field: "ikev2" gives IKEV2, any value containing "wise" gives WISE (with
     * Wise2 for "wise-2" or "wise2"), and everything else, such as "openvpn", gives OVPN.
     * Transport is set only for "tcp" or "udp". Nothing is saved to the preference, and JSON or
     * null errors become KSException code 1000.
     */
    public VpnConfiguration buildConfiguration(VPNUServer server, JSONObject proto) throws KSException {
        try {
            VpnConfiguration configuration;
            VPNUProtoConfig protoConfig = new VPNUProtoConfig(null);
            // Throws JSONException when "protocol" is absent, which is then reported as code 1000.
            String protocolType = proto.getString("protocol");
            String protocol = proto.optString("proto", null);

            if (protocolType.equals("ikev2")) {
                protoConfig.setProtocolType(VPNUProtoConfig.ProtocolType.IKEV2);
            } else if (protocolType.contains("wise")) {
                protoConfig.setProtocolType(VPNUProtoConfig.ProtocolType.WISE);
                if (protocolType.equals("wise-2") || protocolType.equals("wise2")) {
                    protoConfig.setUseWise2(true);
                }
            } else {
                protoConfig.setProtocolType(VPNUProtoConfig.ProtocolType.OVPN);
            }
            if (protocol != null) {
                if (protocol.equals("tcp")) {
                    protoConfig.setTransport(VPNUProtoConfig.Transport.TCP);
                } else if (protocol.equals("udp")) {
                    protoConfig.setTransport(VPNUProtoConfig.Transport.UDP);
                }
            }
            // Called before parsing, so old OpenVPN logs are pruned even if building then fails.
            String logFilePath = createLogFilePath(protoConfig.getProtocolType());
            switch (protoConfig.getProtocolType()) {
                case WISE:
                case OVPN:
                    // Wise uses the OpenVPN profile too; a wise2_config carried through
                    // buildOpenVpnJson can switch Wise2 on in parseOvpnJson.
                    configuration = parseOvpnJson(buildOpenVpnJson(server, proto, protocol), protoConfig, logFilePath);
                    break;
                case IKEV2:
                    configuration = parseIkev2Json(buildIkev2Json(server, proto), protoConfig, logFilePath);
                    break;
                default:
                    configuration = null;
                    break;
            }
            return configuration;
        } catch (JSONException | NullPointerException ex) {
            ex.printStackTrace();
            throw new KSException(new KSDefaultResponse(ex, 1000));
        }
    }

    /**
     * Region is sent as the hostname and the VPS flag as "1" or "0".
     */
    private VpnConfiguration fetchWireguardConfig(VPNUServer server) throws KSException {
        KSRequest serviceRequest = mRequestBuilder.buildAPIRequest("wireguard_client_config");
        serviceRequest.putParameterObject("hostname", server.getRegion());
        serviceRequest.putParameterObject("is_vps", server.isVps() ? "1" : "0");

        KSResponse response = mTransport.sendRequest(serviceRequest);

        // Parsing happens before saving, so a reply that fails to parse throws and never replaces
        // the saved config.
        VpnConfiguration configuration = parseWireguardResponse(response.getResponseMessage(), server);
        saveConfigCache(SavedConfig.create(server, new VPNUProtoConfig("wireguard"), response.getResponseMessage()));

        return configuration;
    }

    private VpnConfiguration parseWireguardResponse(String response, VPNUServer server) throws KSException {
        try {
            JSONObject json = new JSONObject(response);
            VpnConfiguration config = parseWireguardJson(json);
            config.getWireguardConfiguration().setName(server.getName());
            // A missing description, or the literal text "null", is stored as an empty string.
            String serverDesc = server.getDescription() == null || server.getDescription().equals("null") ? "" : server.getDescription();
            config.getWireguardConfiguration().setDescription(serverDesc);
            return config;
        } catch (JSONException | WireguardException e) {
            e.printStackTrace();
            throw new KSException(new KSDefaultResponse(e, 1000));
        }
    }

    private VpnConfiguration fetchConfig(VPNUServer server, VPNUProtoConfig proto) throws KSException {
        // Rejects an empty region with error 2003 before any request is sent.
        if (TextUtils.isEmpty(server.getRegion())) {
            throw mTransport.getLocalizedException(2003);
        }
        if (proto.getProtocolType().equals(VPNUProtoConfig.ProtocolType.WIREGUARD)) {
            return fetchWireguardConfig(server);
        }

        KSRequest serviceRequest = mRequestBuilder.buildAPIRequest("configinfo");
        serviceRequest.putParameterObject("protocol", proto.getProtoString());
        serviceRequest.putParameterObject("region", server.getRegion());

        KSResponse response = mTransport.sendRequest(serviceRequest);

        LogUtils.prepareJson(response.getResponseMessage());
        // As with WireGuard, parsing before saving keeps unparseable replies out of the saved
        // config.
        VpnConfiguration configuration = parseResponse(server, response.getResponseMessage(), proto);
        saveConfigCache(SavedConfig.create(server, proto, response.getResponseMessage()));

        return configuration;
    }

    private final static String SAVED_CONFIG_PREF_KEY = "SAVED_CONFIG_PREF_KEY";

    private void saveConfigCache(SavedConfig cachedConfig) {
        KSPreferencesManager.getInstance().saveJSONPreference(SAVED_CONFIG_PREF_KEY, cachedConfig.toJson());
    }

    /**
     * Shared by fresh and saved replies: WireGuard goes to its own parser, IKEV2 to
     * parseIkev2Json, and every other type, including WISE, to parseOvpnJson.
     */
    private VpnConfiguration parseResponse(VPNUServer server, String jsonResponse, VPNUProtoConfig protoConfig) throws KSException {
        if (protoConfig.getProtocolType().equals(VPNUProtoConfig.ProtocolType.WIREGUARD)) {
            return parseWireguardResponse(jsonResponse, server);
        }
        try {
            String logFilePath = createLogFilePath(protoConfig.getProtocolType());
            JSONObject json = new JSONObject(jsonResponse);
            VpnConfiguration configuration;
            if (protoConfig.getProtocolType() == VPNUProtoConfig.ProtocolType.IKEV2) {
                configuration = parseIkev2Json(json, protoConfig, logFilePath);
            } else {
                configuration = parseOvpnJson(json, protoConfig, logFilePath);
            }
            return configuration;
        } catch (JSONException e) {
            e.printStackTrace();
            throw new KSException(new KSDefaultResponse(e, 1000));
        }
    }

    private VpnConfiguration parseWireguardJson(JSONObject jsonResponse) throws JSONException, WireguardException {
        JSONObject wireguardJson = jsonResponse.getJSONObject("wireguard_config");
        // The resulting protocol is always WireGuard over UDP, whatever config the caller passed.
        return new VpnConfiguration(WireguardConfigParser.parse(wireguardJson), new VPNUProtoConfig(VPNUProtoConfig.ProtocolType.WIREGUARD, VPNUProtoConfig.Transport.UDP));
    }

    private VpnConfiguration parseIkev2Json(JSONObject jsonResponse, VPNUProtoConfig protoConfig, String log) throws JSONException {
        // The "config" object is changed in place when a log path is given, so the caller's JSON
        // gains a "log-file" entry.
        JSONObject config = jsonResponse.getJSONObject("config");
        if (!TextUtils.isEmpty(log)) {
            config.put("log-file", log);
        }
        Ikev2Config ikev2Config = new Ikev2Config(config);
        return new VpnConfiguration(ikev2Config, protoConfig);
    }

    private VpnConfiguration parseOvpnJson(JSONObject jsonResponse, VPNUProtoConfig protoConfig, String log) throws JSONException {
        JSONObject config = jsonResponse.getJSONObject("config");
        if (!TextUtils.isEmpty(log)) {
            config.put("log-file", log);
        }
        VpnConfiguration configuration;
        // Only a WISE protocol with a "wise2_config" object gets a Wise2Config; the protoConfig
        // passed in is then switched to Wise2, changing the caller's object too. For OVPN any
        // wise2_config is ignored.
        if (protoConfig.getProtocolType() == VPNUProtoConfig.ProtocolType.WISE && jsonResponse.optJSONObject("wise2_config") != null) {
            Wise2Config wiseConfig = new Wise2Config(jsonResponse.getJSONObject("wise2_config"));
            protoConfig.setUseWise2(true);
            configuration = new VpnConfiguration(new OpenVpnProfile(config, protoConfig, wiseConfig), protoConfig);
        } else {
            configuration = new VpnConfiguration(new OpenVpnProfile(config, protoConfig), protoConfig);
        }
        return configuration;
    }

    /**
     * Copies every field except hosts, password, va_login and protocol into "config"; region_full
     * and region_description are put first, so same-named proto fields overwrite them.
     */
    private JSONObject buildIkev2Json(VPNUServer server, JSONObject proto) throws JSONException {

        JSONObject config = new JSONObject();
        config.put("region_full", server.getName());
        config.put("region_description", server.getDescription());
        Iterator<String> it = proto.keys();
        while (it.hasNext()) {
            String key = it.next();
            if (!key.equals("hosts") && !key.equals("password") && !key.equals("va_login") && !key.equals("protocol")) {
                config.put(key, proto.get(key));
            }
        }
        JSONArray addresses = new JSONArray();
        JSONArray hosts = proto.getJSONArray("hosts");
        for (int i = 0; i < hosts.length(); i++) {
            JSONObject address = new JSONObject();
            address.put("ip", hosts.getString(i));
            addresses.put(address);
        }
        config.put("addresses", addresses);

        JSONObject jsonResponse = new JSONObject();
        // Wrapped under "config" to match the server reply shape that parseIkev2Json reads.
        jsonResponse.put("config", config);
        return jsonResponse;
    }

    public static String getTag() {
        return TAG;
    }

    /**
     * Only files whose names start with "openvpn-log" are considered, so IKEv2 logs are never
     * removed here.
     */
    private void cleanupLogFiles() {
        ArrayList<File> logList = new ArrayList<>();
        File logDir = new File(logDirectory);
        // When logDirectory is not a directory the list stays empty and nothing is deleted.
        if (logDir.isDirectory()) {
            File[] list = logDir.listFiles();
            for (int i = 0; i < list.length; i++) {
                if (list[i].getName().startsWith("openvpn-log"))
                    logList.add(list[i]);
            }
        }
        Collections.sort(logList, new Comparator<File>() {
            @Override
            public int compare(final File object1, final File object2) {
                String index1 = getLogIndex(object1);
                String index2 = getLogIndex(object2);
                // Indexes are compared as numbers, the highest first. An empty or unparseable index
                // makes the pair compare as equal.
                if (!TextUtils.isEmpty(index1) && !TextUtils.isEmpty(index2)) {
                    try {
                        return Long.valueOf(Long.parseLong(index2)).compareTo(Long.parseLong(index1));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                return 0;
            }
        });
        // Only the first four log files are kept
        for (int i = 0; i < logList.size(); i++) {
            // The list is sorted by descending index, so the files with the four highest indexes
            // (the newest) survive.
            if (i >= 4) {
                logList.get(i).delete();
            }
        }
    }

    private String getLogIndex(File file) {
        // Takes the text between "openvpn-log-" and ".log", e.g. "openvpn-log-1700000000000.log"
        // gives "1700000000000", the creation time in milliseconds.
        return file.getName().split("openvpn-log-")[1].split("\\.log")[0];
    }

    /**
     * Returns null when no log directory is set, which makes the parsers skip the "log-file"
     * entry. Otherwise it names a file that is not created here, like
     * "<dir>/ikev2-log-<millis>.log".
     */
    private String createLogFilePath(VPNUProtoConfig.ProtocolType protocolType) {
        if (!TextUtils.isEmpty(logDirectory)) {
            cleanupLogFiles();
            String filePrefix;
            switch (protocolType) {
                case IKEV2:
                    filePrefix = "ikev2-log";
                    break;
                case OVPN:
                case WISE:
                    filePrefix = "openvpn-log";
                    break;
                default:
                    // Types other than IKEv2, OpenVPN and Wise get an empty prefix, giving a name
                    // such as "-<millis>.log".
                    filePrefix = "";
                    break;
            }
            File file = new File(logDirectory, filePrefix + "-" + System.currentTimeMillis() + ".log");
            return file.getAbsolutePath();
        }
        return null;
    }

    private JSONObject buildOpenVpnJson(VPNUServer server, JSONObject proto, String protocol) throws JSONException {

        JSONObject config = new JSONObject();
        config.put("region_full", server.getName());
        config.put("region_description", server.getDescription());
        // Read before the copy loop because wise2_config is skipped there and moved to the top
        // level further down.
        JSONObject wise2Config = proto.optJSONObject("wise2_config");
        Iterator<String> it = proto.keys();
        while (it.hasNext()) {
            String key = it.next();
            // Fields consumed below (hosts, ports, proto) or carried elsewhere (protocol,
            // wise2_config) are left out of "config".
            if (!key.equals("hosts") && !key.equals("ports") && !key.equals("proto") && !key.equals("protocol") && !key.equals("wise2_config")) {
                config.put(key, proto.get(key));
            }
        }
        // Each port becomes an endpoint with the shared transport, e.g. ports [443, 1194] with
        // "udp" give [{"proto":"udp","port":443},{"proto":"udp","port":1194}]; with a null
        // protocol, org.json leaves "proto" out of each endpoint.
        JSONArray ports = proto.getJSONArray("ports");
        JSONArray endPoints = new JSONArray();
        for (int i = 0; i < ports.length(); i++) {
            JSONObject point = new JSONObject();
            point.put("proto", protocol);
            point.put("port", ports.getInt(i));
            endPoints.put(point);
        }
        config.put("endpoints", endPoints);

        JSONArray addresses = new JSONArray();
        JSONArray hosts = proto.getJSONArray("hosts");
        for (int i = 0; i < hosts.length(); i++) {
            JSONObject address = new JSONObject();
            address.put("ip", hosts.getString(i));
            addresses.put(address);
        }
        config.put("addresses", addresses);

        JSONObject jsonResponse = new JSONObject();
        jsonResponse.put("config", config);
        // Placed beside "config" because parseOvpnJson looks for wise2_config at the top level.
        if (wise2Config != null) {
            jsonResponse.put("wise2_config", wise2Config);
        }
        return jsonResponse;
    }
}
