/*
 * Turns failed server responses into user-facing text by looking up the response code in a static
 * code-to-message table built from Android string resources. getInstance hands out one lazily
 * created provider, and init (or initMap) must run before getLocalizedResponse, because the lookup
 * reads the static table that only initMap fills. Successful responses pass through untouched.
 * Failed ones have their message replaced in place, with fallbacks to the server's own message and
 * then to the generic unknown-error text.
 */
package com.dordezo.androidkeepsolidcommon.commonsdk.api.transport;

import android.content.Context;
import android.text.TextUtils;
import android.util.SparseArray;

import com.dordezo.androidkeepsolidcommon.R;
import com.dordezo.androidkeepsolidcommon.commonsdk.protocol.KSDefaultResponse;

import static com.dordezo.androidkeepsolidcommon.commonsdk.utils.stringutils.StringUtils.getStringById;

public class KSDefaultLocalizedResponseProvider implements LocalizedResponseProvider {

    private static final String LOG_TAG = KSDefaultLocalizedResponseProvider.class.getSimpleName();

    /**
     * Single shared provider, created on the first getInstance call and reused afterwards.
     */
    private static KSDefaultLocalizedResponseProvider mInstance = null;

    /**
     * Static, so every caller shares one table; it is filled once by initMap and never rebuilt.
     */
    private static SparseArray<String> responses;

    private KSDefaultLocalizedResponseProvider() {
    }

    /**
     * Synchronized so that concurrent first calls still create only one instance.
     */
    public static synchronized KSDefaultLocalizedResponseProvider getInstance() {
        if (mInstance == null) {
            mInstance = new KSDefaultLocalizedResponseProvider();
        }
        return mInstance;
    }

    @Override
    public KSResponse getLocalizedResponse(KSResponse response) {
        // A null response is replaced by a fresh default response with code -1 and run through the
        // same path, so callers never get null back.
        if (null == response) {
            return getLocalizedResponse(new KSDefaultResponse(-1));
        }
        if (response.isResultSuccessful()) {
            return response;
        }
        //=========================================getting localized error
        String message;
        // Code 385 uses its table entry as a format pattern and fills it with the "activates_in"
        // parameter; if the table has no entry, the server's message becomes the pattern instead.
        if (response.getResponseCode() == 385) {
            message = String.format(responses.get(response.getResponseCode(), response.getResponseMessage()), response.getParams().get("activates_in"));
        } else {
            // Other codes try the table first, then the server's own message, then the -1 entry.
            // For example, code 999 with no table entry and an empty server message yields the
            // unknown-error text followed by " (999)".
            message = responses.get(response.getResponseCode());
            if (TextUtils.isEmpty(message)) {
                if (!TextUtils.isEmpty(response.getResponseMessage())) {
                    message = response.getResponseMessage();
                } else {
                    message = responses.get(-1) + " (" + response.getResponseCode() + ")";
                }
            }
        }
        // The incoming response object is changed and returned, not copied.
        response.setResponseMessage(message);
        return response;
    }

    /**
     * Strings are resolved immediately from the application context and stored as plain text, so
     * no context is kept.
     */
    public void init(Context context) {
        initMap(context.getApplicationContext());
    }

    public SparseArray<String> initMap(Context applicationContext) {
        // Only the first call builds the table. Later calls return it unchanged, even with a
        // different context or locale.
        if (responses == null) {
            responses = new SparseArray<>();
            responses.put(200, "S_SUCCESS_SERV");
            // Entries built with String.format have their own numeric code filled into the
            // resource text; the plain entries use the resource text as is.
            responses.put(500, String.format(getStringById(applicationContext, R.string.S_GENERAL_ERROR), 500));
            responses.put(501, String.format(getStringById(applicationContext, R.string.S_INVALID_REQUEST_SERV), 501));
            responses.put(502, String.format(getStringById(applicationContext, R.string.S_INVALID_PARAMS), 502));
            responses.put(505, String.format(getStringById(applicationContext, R.string.S_INVALID_DB_CONNECTION_SERV), 505));
            responses.put(305, String.format(getStringById(applicationContext, R.string.S_ENCRYPTYON_FAILURE_SERV), 305));
            responses.put(306, String.format(getStringById(applicationContext, R.string.S_INVALID_URL_SERV), 306));
            responses.put(343, String.format(getStringById(applicationContext, R.string.S_INVALID_PURCHASE_SERV), 343));
            responses.put(504, getStringById(applicationContext, R.string.S_INVALID_USERNAME_SERV));
            responses.put(301, getStringById(applicationContext, R.string.S_ALREADY_CONFIRMED_SERV));
            responses.put(303, getStringById(applicationContext, R.string.S_LOGIN_ATTEMPTS_EXCEEDED_SERV));
            responses.put(308, getStringById(applicationContext, R.string.S_TOO_MUCH_REGS));
            responses.put(361, getStringById(applicationContext, R.string.S_TOO_MUCH_MAIL));
            responses.put(309, getStringById(applicationContext, R.string.S_TOO_MANY_DEVICES));
            responses.put(310, getStringById(applicationContext, R.string.S_USER_ALREADY_EXIST));
            responses.put(311, getStringById(applicationContext, R.string.S_NEED_CONFIRM_EMAIL));
            responses.put(323, getStringById(applicationContext, R.string.S_FAST_LOGIN_SOCIAL_ERROR));
            responses.put(313, getStringById(applicationContext, R.string.S_USER_BANNED));
            responses.put(314, getStringById(applicationContext, R.string.S_USER_DELETED));
            responses.put(327, getStringById(applicationContext, R.string.S_PROFILE_IS_INCORRECT));
            // The -1 entry is the fallback text that getLocalizedResponse uses for unknown codes.
            responses.put(-1, getStringById(applicationContext, R.string.VPNU_ERROR_UNKNOWN));
            responses.put(1000, getStringById(applicationContext, R.string.VPNU_UNEXPECTED_SERVER_RESPONSE));
            responses.put(1500, getStringById(applicationContext, R.string.VPNU_NOT_SUPPORTED));
            responses.put(302, getStringById(applicationContext, R.string.VPNU_ERROR_INVALID_CREDENTIALS));
            responses.put(2003, getStringById(applicationContext, R.string.VPNU_SERVER_ITEM_REGION_EMPTY));
            responses.put(2500, getStringById(applicationContext, R.string.VPNU_SESSION_DEATH_CANT_RECOVER));
            responses.put(3001, getStringById(applicationContext, R.string.VPNU_LOGINPASS_EMPTY));
            responses.put(407, getStringById(applicationContext, R.string.S_VPNU_PROXY_AUTHENTICATION_REQUIRED_CODE));
            responses.put(604, getStringById(applicationContext, R.string.S_INVALID_2FA_TOKEN));
            responses.put(606, getStringById(applicationContext, R.string.S_INVALID_2FA_BACKUP_CODE));
            // Stored as literal English text rather than read from resources, so it is not
            // localized.
            responses.put(307, "Invalid code!");
            responses.put(607, getStringById(applicationContext, R.string.S_2FA_EXCEED_MAX_ATTEMPTS));
            responses.put(-1997, String.format(getStringById(applicationContext, R.string.S_AUTH_ERROR), -1997));
            responses.put(608, getStringById(applicationContext, R.string.S_TOO_MUCH_MAIL));
            responses.put(-1998, "Cancelled by user");
            responses.put(611, getStringById(applicationContext, R.string.S_EXPIRED_2FA_TOKEN));
            // Kept as an unformatted pattern because getLocalizedResponse fills it with the
            // "activates_in" parameter of each response.
            responses.put(385, getStringById(applicationContext, R.string.S_WRONG_PASSWORD_IMPUT_LIMIT));
            responses.put(616, getStringById(applicationContext, R.string.S_FAST_LOGIN_SOCIAL_ERROR));
            responses.put(615, getStringById(applicationContext, R.string.S_FAST_LOGIN_2FA_ERROR));
        }
        return responses;
    }
}
