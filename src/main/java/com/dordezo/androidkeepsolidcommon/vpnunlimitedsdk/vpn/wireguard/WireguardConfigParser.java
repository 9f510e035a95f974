/*
 * Checks a server-sent WireGuard config and flattens its interface and peer into one JSONObject,
 * which it wraps in a WireguardConfig for the controller to read.
 */
package com.dordezo.androidkeepsolidcommon.vpnunlimitedsdk.vpn.wireguard;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the "wireguard_config" object of a wireguard_client_config response: an "interface"
 * (private_key, address) and a "peer" (public_key, endpoint as host:port, allowed_ips).
 */
public class WireguardConfigParser {

    /**
     * Missing or mistyped fields throw JSONException from the getters, and bad keys or a bad
     * endpoint throw WireguardException; in either case nothing is built.
     */
    public static WireguardConfig parse(JSONObject wireguardConfig) throws JSONException, WireguardException {
        JSONObject iface = wireguardConfig.getJSONObject("interface");
        JSONObject peer = wireguardConfig.getJSONObject("peer");
        requireKey(iface.getString("private_key"));
        requireKey(peer.getString("public_key"));
        String endpoint = peer.getString("endpoint");
        int colon = endpoint.lastIndexOf(':');
        // The last colon splits host from port, so a host that contains colons stays whole; -1
        // means no colon and 0 means an empty host, and both are rejected.
        if (colon <= 0 || !endpoint.substring(colon + 1).matches("\\d{1,5}")) {
            throw new WireguardException("Endpoint needs host:port: " + endpoint);
        }
        String address = iface.getString("address");
        JSONObject json = new JSONObject();
        json.put("private_key", iface.getString("private_key"));
        // Drops any prefix length, so a value shaped like 'a/32' is stored as 'a'.
        json.put("address", address.contains("/") ? address.substring(0, address.indexOf('/')) : address);
        json.put("public_key", peer.getString("public_key"));
        json.put("endpoint_host", endpoint.substring(0, colon));
        // Cannot fail, because the port was already checked to be one to five digits.
        json.put("endpoint_port", Integer.parseInt(endpoint.substring(colon + 1)));
        json.put("allowed_ips", peer.optString("allowed_ips", "0.0.0.0/0"));
        return new WireguardConfig(json);
    }

    // WireGuard keys are 32 bytes, written as 44 characters of Base64
    private static void requireKey(String key) throws WireguardException {
        if (!key.matches("[A-Za-z0-9+/]{43}=")) {
            throw new WireguardException("Not a WireGuard key");
        }
    }
}
