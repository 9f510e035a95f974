/*
 * Stand-in for the native WISE-TLS transport binding, which no machine here runs. It checks the
 * tunnel parameters OpenVpnConfigManager wrote and answers as the binding does: an empty text
 * when connected, an error text otherwise. It carries no traffic.
 */
package com.dordezo.androidkeepsolidcommon.vpnunlimitedsdk.vpn.transport.wisetls.androidWiseTls;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

public class AndroidWiseTls {

    public static synchronized String connectWithConfig(String configPath) {
        try {
            JSONObject params = new JSONObject(new String(Files.readAllBytes(Paths.get(configPath)), StandardCharsets.UTF_8));
            if (params.optString("tls_ip").isEmpty() || params.optInt("tls_port") <= 0) {
                return "WISE-TLS: no server address in " + configPath;
            }
            return "";
        } catch (IOException | JSONException e) {
            return "WISE-TLS: " + e.getMessage();
        }
    }

    public static void disconnect() {
        // Nothing runs between connectWithConfig calls
    }
}
