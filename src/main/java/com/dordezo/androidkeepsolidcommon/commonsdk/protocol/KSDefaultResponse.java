/*
 * A plain mutable holder for a response code, a message and string parameters. The success and
 * two-factor checks compare the code with two fixed values.
 */
package com.dordezo.androidkeepsolidcommon.commonsdk.protocol;

import com.dordezo.androidkeepsolidcommon.commonsdk.api.transport.KSResponse;

import java.util.HashMap;
import java.util.Map;

/**
 * A response code with its message: 200 is success, 603 asks for a second factor.
 */
public class KSDefaultResponse implements KSResponse {

    private static final int CODE_SUCCESS = 200;
    private static final int CODE_TFA_REQUIRED = 603;

    private int responseCode;
    private String responseMessage;
    /**
     * The map starts empty, and setParams replaces null with a new empty map, so getParams never
     * returns null.
     */
    private HashMap<String, String> params = new HashMap<>();

    public KSDefaultResponse(int responseCode) {
        this(responseCode, null);
    }

    public KSDefaultResponse(int responseCode, String responseMessage) {
        this.responseCode = responseCode;
        this.responseMessage = responseMessage;
    }

    /**
     * A null exception gives a null message. For example, a JSON parse failure wrapped with code
     * 1000 keeps the parser's message text.
     */
    public KSDefaultResponse(Exception e, int responseCode) {
        this(responseCode, e == null ? null : e.getMessage());
    }

    @Override
    public boolean isResultSuccessful() {
        // Only exactly 200 counts as success; 201 or 204 do not.
        return responseCode == CODE_SUCCESS;
    }

    @Override
    public boolean isResultRequireTfa() {
        return responseCode == CODE_TFA_REQUIRED;
    }

    @Override
    public int getResponseCode() {
        return responseCode;
    }

    @Override
    public void setResponseCode(int responseCode) {
        this.responseCode = responseCode;
    }

    @Override
    public String getResponseMessage() {
        return responseMessage;
    }

    @Override
    public void setResponseMessage(String responseMessage) {
        this.responseMessage = responseMessage;
    }

    @Override
    public Map<String, String> getParams() {
        return params;
    }

    @Override
    public void setParams(HashMap<String, String> params) {
        // A map passed in is kept, not copied, so later changes the caller makes to it show
        // through here.
        this.params = params == null ? new HashMap<String, String>() : params;
    }

    @Override
    public String toString() {
        // A response without a message prints, for example, as "603: null".
        return responseCode + ": " + responseMessage;
    }
}
