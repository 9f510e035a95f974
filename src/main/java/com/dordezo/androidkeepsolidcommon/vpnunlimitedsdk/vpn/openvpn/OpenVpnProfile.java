/*
 * Turns one server's JSON description into an OpenVPN client config text, a JSON parameter string
 * for a local relay tunnel, and server details, and carries all of them across Android parcels.
 * The constructor builds everything up front in a fixed order and stores the results in fields, so
 * the getters only return them. The VPNUProtoConfig and optional Wise2Config decide where the
 * config's remote lines point: the real server addresses, or a local relay. Parcel writing and
 * reading mirror each other field by field.
 */
package com.dordezo.androidkeepsolidcommon.vpnunlimitedsdk.vpn.openvpn;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.dordezo.androidkeepsolidcommon.vpnunlimitedsdk.entities.VPNUProtoConfig;
import com.dordezo.androidkeepsolidcommon.vpnunlimitedsdk.vpn.transport.wise2.Wise2Config;

import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OpenVpnProfile implements Parcelable {

	private JSONObject sourceJson;

	private String ovpnConfig;

	public String getTunnelParams() {
		return tunnelParams;
	}

	private String tunnelParams;
	private ServerInfo serverInfo;
	private Wise2Config wise2Config;

	private VPNUProtoConfig protoConfig;

	/**
	 * Builds the config by concatenating directive lines. Raw client params, log, MTU and crypto
	 * options come first, followed by a fixed retry limit and, in the proxy and wise2 cases, the
	 * remotes. Next come the inline keys, then the direct remotes, then host routes. Missing "ca",
	 * "cert", "key", "addresses" or "endpoints" throws JSONException.
	 */
	private String buildOvpnConfig(JSONObject connectionParams) throws JSONException {

		final boolean isUseProxyBridge = connectionParams.optBoolean("useProxy", false);

		String config = "";
		// direct server remotes, appended after the inline keys
		String remotes = "";
		String ca = connectionParams.getString("ca");
		String cert = connectionParams.getString("cert");
		String key = connectionParams.getString("key");
		String tlsAuth = connectionParams.has("tls-auth") ? connectionParams.getString("tls-auth") : "";
		String scrambleKey = connectionParams.has("scramble_key") ? connectionParams.getString("scramble_key") : "";

		String cipher = connectionParams.has("cipher") ? connectionParams.getString("cipher") : null;
		String tlsCipher = connectionParams.has("tls-cipher") ? connectionParams.getString("tls-cipher") : null;
		String auth = connectionParams.has("auth") ? connectionParams.getString("auth") : null;
		String tlsVersionMin = connectionParams.has("tls-version-min") ? connectionParams.getString("tls-version-min") : null;
		// A value of -1 means the key is absent, and then no tun-mtu line is written.
		int tunMtu = connectionParams.optInt("tun-mtu", -1);
		Boolean mssfix = connectionParams.has("mssfix") ? connectionParams.getBoolean("mssfix") : null;
		String fragment = connectionParams.has("fragment") ? connectionParams.getString("fragment") : null;
		String ovpnClientParams = connectionParams.optString("ovpn_client_params", null);

		if (ovpnClientParams != null) {
			config += ovpnClientParams + "\n";
		}

		if(connectionParams.has("log-file")) {
			String logFile = connectionParams.getString("log-file");

			if (!TextUtils.isEmpty(logFile)) {
				config += "log " + logFile + "\n";
			}
		}

		if (tunMtu >= 0) {
			config += "tun-mtu " + tunMtu + "\n";
		}

		if (mssfix != null) {
			config += "mssfix\n";
		}

		if (fragment != null && !fragment.isEmpty()) {
			config += "fragment " + fragment + "\n";
		}

		if (cipher != null && !cipher.equals("")) {
			config += "cipher " + cipher + "\n";
		}

		if (tlsCipher != null && !tlsCipher.equals("")) {
			config += "tls-cipher " + tlsCipher + "\n";
		}

		if (auth != null && !auth.equals("")) {
			config += "auth " + auth + "\n";
		}

		if (tlsVersionMin != null && !tlsVersionMin.equals("")) {
			config += "tls-version-min " + tlsVersionMin + "\n";
		}

		config += "connect-retry-max 3\n";

		JSONArray addresses = connectionParams.getJSONArray("addresses");
		JSONArray endpoints = connectionParams.getJSONArray("endpoints");

		// With the proxy bridge, the only remote is the local relay on loopback over udp, and the
		// addresses are used only for the routes below.
		if(isUseProxyBridge) {
			config += "remote " + "127.0.0.1" + " " + "53230" + "\n proto " + "udp" + "\n";
		} else if (!protoConfig.isUseWise2()) {
			// when sdk transport not wise2, we ignore wise2 endpoints
			for (int i = 0; i < addresses.length(); i++) {
				JSONObject addr = addresses.getJSONObject(i);

				// Every address is paired with every endpoint. For example, 2 addresses and 3
				// endpoints give 6 remote/proto pairs.
				for (int j = 0; j < endpoints.length(); j++) {
					remotes += "remote " + addr.getString("ip") + " ";

					JSONObject endpoint = endpoints.getJSONObject(j);
					remotes += endpoint.getString("port") + "\n";
					remotes += "proto " + endpoint.getString("proto") + "\n";
				}
			}
		} else {
			// Only wise2 endpoints whose proto matches the configured transport become loopback
			// remotes, so this branch needs a non-null wise2Config.
			for (Wise2Config.Wise2Endpoint e : wise2Config.getEndpoints()) {
				if (protoConfig.isSameTransport(e.getProto())) {
					config += "remote " + "127.0.0.1" + " " + e.getPort() + "\n proto " + e.getProto() + "\n";
				}
			}
		}

		config += "<ca>\n" + ca + "\n</ca>\n";
		config += "<cert>\n" + cert + "\n</cert>\n";
		config += "<key>\n" + key + "\n</key>\n";

		if (tlsAuth.length() > 0) {
			config += "<tls-auth>\n" + tlsAuth + "\n</tls-auth>\n";
			// key-direction 1 is paired with the inline tls-auth block and is written only when
			// that block exists.
			config += "key-direction 1\n";
		}

		if (scrambleKey.length() > 0) {
			config += "scramble obfuscate " + scrambleKey + "\n";
		}

		config += remotes;

		// When remotes point at loopback, each real server address gets a /32 route through the
		// pre-VPN gateway. This keeps traffic to the server itself out of the tunnel.
		if (protoConfig.isUseWise2() || isUseProxyBridge) {
			for (int i = 0; i < addresses.length(); i++) {
				JSONObject addr = addresses.getJSONObject(i);
				config += "route " + addr.getString("ip") + " 255.255.255.255 net_gateway\n";
			}
		}

		return config;
	}

	/**
	 * Picks an address uniformly at random. An empty array makes nextInt(0) throw
	 * IllegalArgumentException.
	 */
	private String pickRandomIp(JSONArray addresses) throws JSONException {
		return addresses.getJSONObject(new Random()
				.nextInt(addresses.length())).getString("ip");
	}

	/**
	 * Produces the relay's settings as a JSON string. The TLS target is the server hostname plus
	 * one random address on port 443. max_package_size comes from "fragment", or 9000 when that
	 * key is absent. This needs serverInfo to be set first.
	 */
	public String buildTunnelParams(JSONObject connectionParams) throws JSONException {
		JSONObject tunParams = new JSONObject();
		int mtu = connectionParams.has("fragment") ? connectionParams.getInt("fragment") : 9000;

		tunParams.put("tls_sni", getServerInfo().getHostname());

		tunParams.put("tls_ip", pickRandomIp(connectionParams.getJSONArray("addresses")));
		tunParams.put("tls_port", 443);
		tunParams.put("max_queue_len", 1000);
		tunParams.put("max_package_size", mtu);
		tunParams.put("io_timeout_seconds", 20);
		tunParams.put("udp_server_port", 53230);

		return tunParams.toString();
	}

	public JSONObject getSourceJson() {
		return sourceJson;
	}

	/**
	 * Being an inner class, the config-file, country and server-id getters read the enclosing
	 * profile's sourceJson at call time instead of copying values.
	 */
	public class ServerInfo {

		private String hostname;
		private String regionFull;
		private String regionDescription;


		public ServerInfo(String hostname, String regionFull, String regionDescription) {
			this.hostname = hostname;
			this.regionFull = regionFull;
			this.regionDescription = regionDescription;
		}

		/**
		 * All three keys are required, and a missing one throws JSONException, which aborts
		 * profile construction.
		 */
		public ServerInfo(JSONObject json) throws JSONException {
			this.hostname = json.getString("hostname");
			this.regionFull = json.getString("region_full");
			this.regionDescription = json.getString("region_description");
		}


		public String getHostname() {
			return hostname;
		}

		public String getRegionDescription() {
			return regionDescription;
		}

		public String getRegionFull() {
			return regionFull;
		}

		public String getConfigFileName() {
			return sourceJson.optString("config_file_name", null);
		}

		public String getCountryIso() {
			return sourceJson.optString("country_iso", null);
		}

		public String getServerId() {
			return sourceJson.optString("server_id", null);
		}
	}

	public OpenVpnProfile(JSONObject sourceJson, VPNUProtoConfig protoConfig) throws JSONException {
		this(sourceJson, protoConfig, null);
	}

	/**
	 * Fields are assigned before the builders run because buildOvpnConfig reads protoConfig and
	 * wise2Config. serverInfo is created before buildTunnelParams, which asks it for the hostname.
	 */
	public OpenVpnProfile(JSONObject sourceJson, VPNUProtoConfig protoConfig, Wise2Config wise2Config) throws JSONException {
		this.protoConfig = protoConfig;
		this.wise2Config = wise2Config;
		this.sourceJson = sourceJson;
		ovpnConfig = buildOvpnConfig(sourceJson);
		serverInfo = createServerInfo(sourceJson);
		tunnelParams = buildTunnelParams(sourceJson);
	}

	private ServerInfo createServerInfo(JSONObject sourceJson) throws JSONException {
		return new ServerInfo(sourceJson);
	}

	public String getOvpnConfig() {
		return ovpnConfig;
	}

	public ServerInfo getServerInfo() {
		return serverInfo;
	}

	public VPNUProtoConfig getProtoConfig() {
		return protoConfig;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel parcel, int i) {
		parcel.writeString(ovpnConfig);
		// Only the three constructor fields of ServerInfo are written. The other ServerInfo values
		// live in sourceJson, which is written last.
		parcel.writeString(serverInfo.getHostname());
		parcel.writeString(serverInfo.getRegionFull());
		parcel.writeString(serverInfo.getRegionDescription());
		parcel.writeParcelable(protoConfig, i);
		parcel.writeParcelable(wise2Config, i);
		parcel.writeString(tunnelParams);
		parcel.writeString(sourceJson.toString());
	}

	/**
	 * Nothing is rebuilt here: the stored config and tunnel strings are taken as written, and
	 * ServerInfo is recreated from its three plain strings.
	 */
	public OpenVpnProfile(Parcel parcel) {
		ovpnConfig = parcel.readString();
		String hostname =  parcel.readString();
		String regionFull =  parcel.readString();
		String regionDescription =  parcel.readString();
		serverInfo = new ServerInfo(hostname, regionFull, regionDescription);

		protoConfig = parcel.readParcelable(VPNUProtoConfig.class.getClassLoader());
		wise2Config = parcel.readParcelable(Wise2Config.class.getClassLoader());
		tunnelParams = parcel.readString();
		// If the stored JSON text fails to parse, sourceJson is left null instead of failing the
		// whole unparcel, and ServerInfo's JSON-backed getters then have nothing to read.
		try {
			sourceJson = new JSONObject(parcel.readString());
		} catch (JSONException e) {
			e.printStackTrace();
			sourceJson = null;
		}
	}

	public Wise2Config getWise2Config() {
		return wise2Config;
	}

	/**
	 * Android uses this public static CREATOR to recreate profiles and arrays of them from a
	 * Parcel.
	 */
	public static final Creator<OpenVpnProfile> CREATOR
			= new Creator<OpenVpnProfile>() {
		public OpenVpnProfile createFromParcel(Parcel in) {
			return new OpenVpnProfile(in);
		}

		public OpenVpnProfile[] newArray(int size) {
			return new OpenVpnProfile[size];
		}
	};
}
