package standin.accountservice;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * STAND-IN for the account service that the common SDK talks to (sign-in and registration,
 * sessions, account status with paid time, purchase validation, the VPN server list and VPN
 * configurations). The real service can't be had here, so this small HTTP server on loopback
 * does that work for the SDK: it keeps accounts and sessions in memory and builds the server
 * list and configurations from its data file, servers.json.
 *
 * The SDK reaches it only through its own base-URL setting (the stored URL rotator result):
 * every endpoint is getBaseUrl(). Each request is a JSON object of strings with an "action";
 * each reply is HTTP 200 with {"response": code, ...}, the codes the SDK maps. Actions:
 * register, login, temporary_register, temporary_login, refresh_token_login (authorization);
 * account_status, validate_purchase, servers, configinfo, wireguard_client_config (VPN API).
 * "servers" answers {"servers": [...]}, the objects VPNUServer reads (streaming ones have a
 * "stream_url"); "configinfo" answers {"config": {...}} for OpenVpnProfile; and
 * "wireguard_client_config" answers {"wireguard_config": {"interface": {"private_key", "address",
 * "dns"}, "peer": {"public_key", "endpoint", "allowed_ips"}}}.
 * New and anonymous accounts have no paid time; only addPaidTime, a test's own call, gives some.
 * VPN configurations go only to a signed-in account with paid time left (else code 344).
 * Purchase validation always refuses (code 343): it stands for the store's purchase check.
 * setAvailable(false), a test's own call, makes every action fail with code 505 (the service's
 * database is down), an error reply that reaches the SDK's error path without URL rotation.
 */
public final class AccountServiceStandIn {

    private static final int OK = 200;
    private static final int INVALID_CREDENTIALS = 302;
    private static final int USER_EXISTS = 310;
    private static final int INVALID_PURCHASE = 343;
    private static final int NO_PAID_TIME = 344;
    private static final int INVALID_REQUEST = 501;
    private static final int INVALID_PARAMS = 502;
    private static final int SESSION_EXPIRED = 503;

    private final HttpServer server;
    private final JSONObject data;
    private final SecureRandom random = new SecureRandom();
    private final Map<String, Account> accounts = new ConcurrentHashMap<>();
    private final Map<String, String> accessTokens = new ConcurrentHashMap<>();
    private final Map<String, String> refreshTokens = new ConcurrentHashMap<>();
    private volatile boolean available = true;

    private static final class Account {
        final String password;
        final boolean guest;
        volatile long paidUntil;

        Account(String password, boolean guest) {
            this.password = password;
            this.guest = guest;
        }
    }

    private AccountServiceStandIn(JSONObject data) throws IOException {
        this.data = data;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Starts a server on a free loopback port with the servers of servers.json. */
    public static AccountServiceStandIn start() throws IOException {
        try (InputStream in = AccountServiceStandIn.class.getResourceAsStream("servers.json")) {
            if (in == null)
                throw new IOException("servers.json is missing");
            return new AccountServiceStandIn(new JSONObject(new String(readAll(in), StandardCharsets.UTF_8)));
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }

    public String getBaseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/api/v1";
    }

    public void stop() {
        server.stop(0);
    }

    /** Gives an account paid time (for tests). */
    public void addPaidTime(String login, long seconds) {
        Account account = accounts.get(login);
        long now = System.currentTimeMillis() / 1000;
        account.paidUntil = Math.max(account.paidUntil, now) + seconds;
    }

    /** When false, every action answers code 505 (for tests). */
    public void setAvailable(boolean available) {
        this.available = available;
    }

    /** Ends every access token, as their expiry would; refresh tokens stay valid. */
    public void expireSessions() {
        accessTokens.clear();
    }

    private void handle(HttpExchange exchange) throws IOException {
        JSONObject reply;
        try {
            JSONObject request = new JSONObject(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8));
            reply = available ? answer(request.optString("action"), request)
                    : error(505, "The service is temporarily unavailable");
        } catch (JSONException e) {
            reply = error(INVALID_REQUEST, "The request is not JSON");
        }
        byte[] body = reply.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private JSONObject answer(String action, JSONObject request) throws JSONException {
        String login = request.optString("login");
        String password = request.optString("password", null);
        switch (action) {
            case "register":
            case "temporary_register": {
                boolean guest = action.equals("temporary_register");
                if (login.isEmpty() || (!guest && (password == null || password.isEmpty())))
                    return error(INVALID_PARAMS, "Login and password are required");
                if (accounts.putIfAbsent(login, new Account(password, guest)) != null)
                    return error(USER_EXISTS, "The user already exists");
                return session(login);
            }
            case "login": {
                Account account = accounts.get(login);
                if (account == null || account.password == null || !account.password.equals(password))
                    return error(INVALID_CREDENTIALS, "Invalid login or password");
                return session(login);
            }
            case "temporary_login": {
                Account account = accounts.get(login);
                if (account == null || !account.guest)
                    return error(INVALID_CREDENTIALS, "Unknown temporary login");
                return session(login);
            }
            case "refresh_token_login": {
                String owner = refreshTokens.remove(request.optString("refresh_token"));
                if (owner == null)
                    return error(SESSION_EXPIRED, "The session has expired");
                return session(owner);
            }
            case "account_status":
                return accountStatus(request);
            case "validate_purchase": {
                JSONObject refusal = signedIn(request);
                return refusal != null ? refusal : error(INVALID_PURCHASE, "The purchase could not be verified");
            }
            case "servers":
                return ok().put("servers", serverList());
            case "configinfo":
            case "wireguard_client_config": {
                JSONObject refusal = signedIn(request);
                if (refusal == null && accounts.get(accessTokens.get(request.getString("access_token"))).paidUntil
                        <= System.currentTimeMillis() / 1000)
                    refusal = error(NO_PAID_TIME, "The account has no paid time left");
                if (refusal != null)
                    return refusal;
                return action.equals("configinfo") ? configInfo(request.optString("region"), request.optString("protocol"))
                        : wireguardConfig(request.optString("hostname"));
            }
            default:
                return error(INVALID_REQUEST, "Unknown action " + action);
        }
    }

    private JSONObject session(String login) throws JSONException {
        Account account = accounts.get(login);
        String accessToken = token();
        String refreshToken = token();
        accessTokens.put(accessToken, login);
        refreshTokens.put(refreshToken, login);
        return ok().put("access_token", accessToken).put("refresh_token", refreshToken)
                .put("username", login).put("is_guest", account.guest);
    }

    /** Null when the request carries a live session, else the refusal. */
    private JSONObject signedIn(JSONObject request) throws JSONException {
        if (!request.has("access_token"))
            return error(INVALID_PARAMS, "Sign in first");
        if (!accessTokens.containsKey(request.getString("access_token")))
            return error(SESSION_EXPIRED, "The session has expired");
        return null;
    }

    /** The signed-in account's paid time, or none for a device that has not signed in. */
    private JSONObject accountStatus(JSONObject request) throws JSONException {
        long paidUntil = 0;
        if (request.has("access_token")) {
            String login = accessTokens.get(request.getString("access_token"));
            if (login == null)
                return error(SESSION_EXPIRED, "The session has expired");
            paidUntil = accounts.get(login).paidUntil;
        }
        long secondsLeft = Math.max(0, paidUntil - System.currentTimeMillis() / 1000);
        return ok().put("expired_date", paidUntil).put("seconds_left", secondsLeft)
                .put("is_expired", secondsLeft == 0).put("is_trial", false)
                .put("protocols", data.getJSONArray("protocols"));
    }

    /** The servers of the data file as the client reads them, without the keys kept here. */
    private JSONArray serverList() throws JSONException {
        JSONArray servers = data.getJSONArray("servers");
        JSONArray list = new JSONArray();
        for (int i = 0; i < servers.length(); i++) {
            JSONObject server = new JSONObject(servers.getJSONObject(i).toString());
            server.remove("ip");
            server.remove("public_key");
            list.put(server);
        }
        return list;
    }

    private JSONObject findServer(String region) throws JSONException {
        JSONArray servers = data.getJSONArray("servers");
        for (int i = 0; i < servers.length(); i++) {
            if (servers.getJSONObject(i).getString("region").equals(region))
                return servers.getJSONObject(i);
        }
        return null;
    }

    private JSONObject configInfo(String region, String protocol) throws JSONException {
        JSONObject server = findServer(region);
        if (server == null || !data.getJSONArray("protocols").toString().contains("\"" + protocol + "\""))
            return error(INVALID_PARAMS, "Unknown region or protocol");
        JSONObject openvpn = data.getJSONObject("openvpn");
        JSONObject config = new JSONObject()
                .put("addresses", new JSONArray().put(new JSONObject().put("ip", server.getString("ip"))))
                .put("endpoints", openvpn.getJSONArray("endpoints"))
                .put("ca", openvpn.getString("ca"))
                .put("cert", openvpn.getString("cert"))
                .put("key", openvpn.getString("key"))
                .put("cipher", openvpn.getString("cipher"))
                .put("auth", openvpn.getString("auth"))
                .put("hostname", region + "." + data.getString("domain"))
                .put("region_full", server.getString("name"))
                .put("region_description", server.getString("description"));
        return ok().put("config", config);
    }

    /** A client address and a new client key for the server of this region. */
    private JSONObject wireguardConfig(String region) throws JSONException {
        JSONObject server = findServer(region);
        if (server == null)
            return error(INVALID_PARAMS, "Unknown region");
        JSONObject wireguard = data.getJSONObject("wireguard");
        byte[] key = new byte[32];
        random.nextBytes(key);
        String address = wireguard.getString("network") + "." + (1 + random.nextInt(254)) + "." + (2 + random.nextInt(253)) + "/32";
        JSONObject config = new JSONObject()
                .put("interface", new JSONObject().put("private_key", Base64.getEncoder().encodeToString(key))
                        .put("address", address).put("dns", wireguard.getString("dns")))
                .put("peer", new JSONObject().put("public_key", server.getString("public_key"))
                        .put("endpoint", server.getString("ip") + ":" + wireguard.getInt("port"))
                        .put("allowed_ips", "0.0.0.0/0"));
        return ok().put("wireguard_config", config);
    }

    private String token() {
        byte[] bytes = new byte[24];
        random.nextBytes(bytes);
        return Base64.getUrlEncoder().withoutPadding().encodeToString(bytes);
    }

    private static JSONObject ok() throws JSONException {
        return new JSONObject().put("response", OK);
    }

    private static JSONObject error(int code, String text) {
        try {
            return new JSONObject().put("response", code).put("error", text);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int count;
        while ((count = in.read(buffer)) != -1)
            out.write(buffer, 0, count);
        return out.toByteArray();
    }
}
