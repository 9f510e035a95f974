/*
 * Holds one account's session in a single cached instance, which getInstance loads lazily from a
 * JSON preference and saveInstance writes back. Only the login, both tokens and the guest flag are
 * saved; the request builder and the social auth delegate live only in memory. An instance
 * restored from preferences has no request builder, so setRequestBuilder must be called before
 * buildUpdateSessionRequest.
 */
package com.dordezo.androidkeepsolidcommon.commonsdk.protocol.auth;

import com.dordezo.androidkeepsolidcommon.commonsdk.api.transport.KSRequest;
import com.dordezo.androidkeepsolidcommon.commonsdk.api.transport.KSRequestBuilder;
import com.dordezo.androidkeepsolidcommon.commonsdk.protocol.auth.social.KSSocialAuthDelegate;
import com.dordezo.androidkeepsolidcommon.commonsdk.utils.KSPreferencesManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The signed-in account: its login and session tokens. The saved instance lives in the SDK
 * preferences and is picked up by getInstance.
 */
public class KSAuthDataSource {

    private static final String PREF_AUTH_DATA = "KS_AUTH_DATA_PREF";
    private static final String KEY_LOGIN = "login";
    private static final String KEY_ACCESS_TOKEN = "access_token";
    private static final String KEY_REFRESH_TOKEN = "refresh_token";
    private static final String KEY_GUEST = "is_guest";
    private static final String ACTION_REFRESH_TOKEN_LOGIN = "refresh_token_login";

    /**
     * The cached session. It is null until one is loaded or saved, and again after removeInstance.
     */
    private static KSAuthDataSource instance;

    private KSRequestBuilder requestBuilder;
    private KSSocialAuthDelegate authDelegate;
    private String login;
    private String accessToken;
    private String refreshToken;
    private boolean guest;

    public KSAuthDataSource(KSRequestBuilder requestBuilder, String login) {
        this.requestBuilder = requestBuilder;
        this.login = login;
    }

    /** Reads {"login", "refresh_token"} as the account store gives them, plus the saved fields. */
    public KSAuthDataSource(JSONObject json) throws JSONException {
        // getString throws when "login" is missing, so such data is rejected. The other keys are
        // optional and default to null tokens and guest false.
        login = json.getString(KEY_LOGIN);
        refreshToken = json.optString(KEY_REFRESH_TOKEN, null);
        accessToken = json.optString(KEY_ACCESS_TOKEN, null);
        guest = json.optBoolean(KEY_GUEST);
    }

    public static synchronized KSAuthDataSource getInstance() {
        if (instance == null) {
            // Reads preferences, so KSPreferencesManager must be initialised before the first
            // call.
            JSONObject saved = KSPreferencesManager.getInstance().getJSONPreference(PREF_AUTH_DATA);
            try {
                // If nothing is saved, or the saved data cannot be read, the instance stays null
                // and the next call reads the preference again.
                if (saved != null)
                    instance = new KSAuthDataSource(saved);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return instance;
    }

    public static synchronized void saveInstance(KSAuthDataSource dataSource) {
        // The cache is replaced before the write, so getInstance returns this instance even if
        // building the JSON fails.
        instance = dataSource;
        try {
            // org.json drops a key whose value is null, so a null token is saved as absent and
            // reads back as null.
            KSPreferencesManager.getInstance().saveJSONPreference(PREF_AUTH_DATA, new JSONObject()
                    .put(KEY_LOGIN, dataSource.login)
                    .put(KEY_ACCESS_TOKEN, dataSource.accessToken)
                    .put(KEY_REFRESH_TOKEN, dataSource.refreshToken)
                    .put(KEY_GUEST, dataSource.guest));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static synchronized void removeInstance() {
        instance = null;
        // Clears both the cache and the saved preference, so the next getInstance returns null.
        KSPreferencesManager.getInstance().clearPreference(PREF_AUTH_DATA);
    }

    /** The refresh_token_login request that trades the refresh token for new tokens. */
    public KSRequest buildUpdateSessionRequest() {
        // Uses the auth endpoint, so the request carries the application parameters and signature
        // but leaves the access-token flag off. A null refresh token is stored as a null
        // parameter.
        KSRequest request = requestBuilder.buildAuthRequest(ACTION_REFRESH_TOKEN_LOGIN);
        request.putParameterObject(KEY_LOGIN, login);
        request.putParameterObject(KEY_REFRESH_TOKEN, refreshToken);
        return request;
    }

    public void setRequestBuilder(KSRequestBuilder requestBuilder) {
        this.requestBuilder = requestBuilder;
    }

    public String getLogin() {
        return login;
    }

    public void setLogin(String login) {
        this.login = login;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public void setRefreshToken(String refreshToken) {
        this.refreshToken = refreshToken;
    }

    public void setGuest(boolean guest) {
        this.guest = guest;
    }

    public KSSocialAuthDelegate getAuthDelegate() {
        return authDelegate;
    }

    public void setAuthDelegate(KSSocialAuthDelegate authDelegate) {
        this.authDelegate = authDelegate;
    }
}
