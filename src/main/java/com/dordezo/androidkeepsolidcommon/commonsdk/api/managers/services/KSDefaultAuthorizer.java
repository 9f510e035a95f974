/*
 * Maps each sign-in and registration call to an auth-service action ("login", "temporary_login",
 * "register", "temporary_register"). One helper fills in the login and password, and every reply
 * is parsed the same way into a KSAccountUserInfo. Requests come from the transport's current
 * request builder, so they carry its application parameters and signature.
 */
package com.dordezo.androidkeepsolidcommon.commonsdk.api.managers.services;

import com.dordezo.androidkeepsolidcommon.commonsdk.api.exceptions.KSException;
import com.dordezo.androidkeepsolidcommon.commonsdk.api.transport.KSRequest;
import com.dordezo.androidkeepsolidcommon.commonsdk.api.transport.KSTransport;
import com.dordezo.androidkeepsolidcommon.commonsdk.entities.KSAccountUserInfo;
import com.dordezo.androidkeepsolidcommon.commonsdk.protocol.KSDefaultResponse;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends the sign-in and registration actions to the authorization service.
 */
public class KSDefaultAuthorizer implements KSAuthorizer {

    private final KSTransport transport;

    public KSDefaultAuthorizer(KSTransport transport) {
        this.transport = transport;
    }

    @Override
    public KSAccountUserInfo authorizeWithLogin(String login, String password) throws KSException {
        return send(request("login", login, password));
    }

    @Override
    public KSAccountUserInfo authorizeWithTemporaryLogin(String login) throws KSException {
        // Passing null as the password makes the helper leave the "password" parameter out
        // entirely.
        return send(request("temporary_login", login, null));
    }

    @Override
    public KSAccountUserInfo registerWithLogin(String login, String password, boolean subscribe) throws KSException {
        KSRequest request = request("register", login, password);
        // The flag travels as a string, e.g. subscribe true gives subscribe=1 and false gives
        // subscribe=0.
        request.putParameterObject("subscribe", subscribe ? "1" : "0");
        return send(request);
    }

    @Override
    public KSAccountUserInfo registerWithTemporaryLogin(String login, String password) throws KSException {
        return send(request("temporary_register", login, password));
    }

    /**
     * Builds an auth-endpoint request for the given action. The login is always put, even when
     * null, while a null password is skipped.
     */
    private KSRequest request(String action, String login, String password) {
        KSRequest request = transport.getRequestBuilder().buildAuthRequest(action);
        request.putParameterObject("login", login);
        if (password != null)
            request.putParameterObject("password", password);
        return request;
    }

    /**
     * The reply message must parse as a JSON object; a parse failure becomes a KSException with
     * code 1000 and the parser's message. A reply without "username" gives a null user name rather
     * than an error.
     */
    private KSAccountUserInfo send(KSRequest request) throws KSException {
        String message = transport.sendRequest(request).getResponseMessage();
        try {
            return new KSAccountUserInfo(new JSONObject(message));
        } catch (JSONException e) {
            throw new KSException(new KSDefaultResponse(e, 1000));
        }
    }
}
