/*
 * Fetches the account status with one "account_status" API request and parses the reply message as
 * a JSON object into a KSAccountStatus. The request builder decides whether to attach the access
 * token, based on the token the transport holds when the request is built.
 */
package com.dordezo.androidkeepsolidcommon.commonsdk.api.managers.services;

import com.dordezo.androidkeepsolidcommon.commonsdk.api.exceptions.KSException;
import com.dordezo.androidkeepsolidcommon.commonsdk.api.transport.KSRequest;
import com.dordezo.androidkeepsolidcommon.commonsdk.api.transport.KSTransport;
import com.dordezo.androidkeepsolidcommon.commonsdk.entities.KSAccountStatus;
import com.dordezo.androidkeepsolidcommon.commonsdk.protocol.KSDefaultResponse;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks the VPN API for the account status: the signed-in account's with its access token, else
 * this device's, which has no paid time.
 */
public class KSDefaultAccountManager implements KSAccountManager {

    private final KSTransport transport;

    public KSDefaultAccountManager(KSTransport transport) {
        this.transport = transport;
    }

    @Override
    public KSAccountStatus getStatus() throws KSException {
        KSRequest request = transport.getRequestBuilder().buildAPIRequest("account_status");
        String message = transport.sendRequest(request).getResponseMessage();
        try {
            return new KSAccountStatus(new JSONObject(message));
        } catch (JSONException e) {
            // A reply that is not a JSON object becomes a KSException whose response has code 1000
            // and the parser's message. Callers can therefore handle it like any other failed
            // request.
            throw new KSException(new KSDefaultResponse(e, 1000));
        }
    }
}
