/*
 * Stand-in for the native Wise2 transport client, which no machine here runs. It reads the
 * endpoints OpenVpnConfigManager wrote and refuses a config it can't read, as the client would;
 * it forwards no traffic.
 */
package com.dordezo.androidkeepsolidcommon.vpnunlimitedsdk.vpn.transport.wise2;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

public class Wise2Client {

    private static String lastIp;

    public static synchronized boolean startClient(String wise2ConfigPath) {
        try {
            String text = new String(Files.readAllBytes(Paths.get(wise2ConfigPath)), StandardCharsets.UTF_8);
            Wise2Config config = new Wise2Config(new JSONObject(text));
            if (config.getEndpoints().isEmpty()) {
                return false;
            }
            lastIp = config.getEndpoints().get(0).getRemoteHost();
            return true;
        } catch (IOException | JSONException e) {
            return false;
        }
    }

    public static synchronized void stopClient() {
        lastIp = null;
    }

    public static synchronized String getLastIp() {
        return lastIp;
    }
}
