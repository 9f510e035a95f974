/*
 * Parses the Wise2 transport's endpoint list from JSON, writes it back in the same form, and
 * passes it through a Parcel as that JSON string. Endpoints keep the order of the JSON array; only
 * the local port can change after parsing, and toJson reflects such changes.
 */
package com.dordezo.androidkeepsolidcommon.vpnunlimitedsdk.vpn.transport.wise2;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The Wise2 transport's endpoints: each forwards a local port, which OpenVPN connects to, to a
 * remote host and port.
 */
public class Wise2Config implements Parcelable {

    public static class Wise2Endpoint {
        private final String proto;
        private final String remoteHost;
        private final int remotePort;
        /**
         * Not final because setLocalPort may replace the port after parsing; getPort and
         * getLocalPort both return it.
         */
        private int localPort;
        private final int localMux;
        private final int remoteMux;

        Wise2Endpoint(JSONObject json) throws JSONException {
            // proto, remote_host, remote_port and local_port are required and throw JSONException
            // when absent; the mux values default to 0.
            proto = json.getString("proto");
            remoteHost = json.getString("remote_host");
            remotePort = json.getInt("remote_port");
            localPort = json.getInt("local_port");
            localMux = json.optInt("local_mux");
            remoteMux = json.optInt("remote_mux");
        }

        JSONObject toJson() throws JSONException {
            return new JSONObject().put("proto", proto).put("remote_host", remoteHost).put("remote_port", remotePort)
                    .put("local_port", localPort).put("local_mux", localMux).put("remote_mux", remoteMux);
        }

        public String getProto() {
            return proto;
        }

        /**
         * The port OpenVPN connects to: the local end of the transport.
         */
        public int getPort() {
            return localPort;
        }

        public String getRemoteHost() {
            return remoteHost;
        }

        public int getRemotePort() {
            return remotePort;
        }

        public int getLocalMux() {
            return localMux;
        }

        public int getRemoteMux() {
            return remoteMux;
        }

        public int getLocalPort() {
            return localPort;
        }

        public void setLocalPort(int localPort) {
            this.localPort = localPort;
        }
    }

    private final List<Wise2Endpoint> endpoints = new ArrayList<>();

    /**
     * A missing endpoints key throws; an empty array yields a config with no endpoints, and one
     * malformed entry fails the whole construction.
     */
    public Wise2Config(JSONObject json) throws JSONException {
        JSONArray array = json.getJSONArray("endpoints");
        for (int i = 0; i < array.length(); i++) {
            endpoints.add(new Wise2Endpoint(array.getJSONObject(i)));
        }
    }

    public List<Wise2Endpoint> getEndpoints() {
        // Returns the internal list itself, so changes made through it show in toJson and equals.
        return endpoints;
    }

    public JSONObject toJson() throws JSONException {
        JSONArray array = new JSONArray();
        for (Wise2Endpoint endpoint : endpoints) {
            array.put(endpoint.toJson());
        }
        return new JSONObject().put("endpoints", array);
    }

    @Override
    public boolean equals(Object other) {
        try {
            // Equality compares the serialized JSON strings, so endpoint order matters; a
            // serialization error counts as unequal.
            return other instanceof Wise2Config && ((Wise2Config) other).toJson().toString().equals(toJson().toString());
        } catch (JSONException e) {
            return false;
        }
    }

    @Override
    public int hashCode() {
        // Equal configs serialize alike and so have the same endpoint count, which keeps this
        // consistent with equals; configs of equal length share a hash.
        return endpoints.size();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        try {
            dest.writeString(toJson().toString());
        } catch (JSONException e) {
            // If serialization fails, an empty endpoint list is written so the reading side still
            // gets parseable JSON.
            dest.writeString("{\"endpoints\":[]}");
        }
    }

    public static final Creator<Wise2Config> CREATOR = new Creator<Wise2Config>() {
        @Override
        public Wise2Config createFromParcel(Parcel in) {
            try {
                return new Wise2Config(new JSONObject(in.readString()));
            } catch (JSONException e) {
                // Unparseable data yields null instead of throwing, so callers reading from the
                // Parcel must handle a null config.
                return null;
            }
        }

        @Override
        public Wise2Config[] newArray(int size) {
            return new Wise2Config[size];
        }
    };
}
