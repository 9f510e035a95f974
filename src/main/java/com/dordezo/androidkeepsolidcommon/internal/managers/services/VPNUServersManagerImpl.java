/*
 * Fetches the server list through KSTransport and builds one VPNUServer from each JSON entry.
 * getStreamingServers runs a fresh fetch and keeps only the servers that have a streaming URL,
 * marking each one it keeps. Nothing is cached, so every call sends a new request.
 */
package com.dordezo.androidkeepsolidcommon.internal.managers.services;

import com.dordezo.androidkeepsolidcommon.commonsdk.api.exceptions.KSException;
import com.dordezo.androidkeepsolidcommon.commonsdk.api.transport.KSResponse;
import com.dordezo.androidkeepsolidcommon.commonsdk.api.transport.KSTransport;
import com.dordezo.androidkeepsolidcommon.commonsdk.protocol.KSDefaultResponse;
import com.dordezo.androidkeepsolidcommon.vpnunlimitedsdk.api.managers.services.VPNUServersManager;
import com.dordezo.androidkeepsolidcommon.vpnunlimitedsdk.entities.VPNUServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads the server list from the VPN API: action "servers", answered with {"servers": [...]}.
 */
public class VPNUServersManagerImpl implements VPNUServersManager {

    private static final String SERVERS_ACTION = "servers";

    private final KSTransport transport;

    public VPNUServersManagerImpl(KSTransport transport) {
        this.transport = transport;
    }

    @Override
    public List<VPNUServer> getServers() throws KSException {
        KSResponse response = transport.sendRequest(transport.getRequestBuilder().buildAPIRequest(SERVERS_ACTION));
        try {
            // A body that is not a JSON object, a missing "servers" array or an entry that is not
            // an object throws JSONException. A single bad entry therefore fails the whole list.
            JSONArray array = new JSONObject(response.getResponseMessage()).getJSONArray("servers");
            List<VPNUServer> servers = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                servers.add(new VPNUServer(array.getJSONObject(i)));
            }
            return servers;
        } catch (JSONException e) {
            // Parse failures are reported as a KSException with code 1000 that wraps the JSON
            // error; transport failures pass through unchanged.
            throw new KSException(new KSDefaultResponse(e, 1000));
        }
    }

    @Override
    public List<VPNUServer> getStreamingServers() throws KSException {
        List<VPNUServer> streaming = new ArrayList<>();
        // Fetches again rather than reusing an earlier list, so each call costs a request.
        for (VPNUServer server : getServers()) {
            if (server.getStreamingUrl() != null) {
                // The flag is set on objects newly built by this fetch; no earlier list is
                // changed.
                server.setStreaming(true);
                streaming.add(server);
            }
        }
        return streaming;
    }
}
