/*
 * A mutable request that holds an endpoint type, an action, a method (POST unless changed), string
 * parameters and headers. It also holds two flags, use-access-token and clear-tokens, for the
 * transport to read. The action is kept both as a field and as the "action" parameter. A set
 * access token is just another parameter entry.
 */
package com.dordezo.androidkeepsolidcommon.commonsdk.protocol;

import android.text.TextUtils;

import com.dordezo.androidkeepsolidcommon.commonsdk.api.transport.KSRequest;

import java.util.HashMap;

/**
 * The request KSDefaultRequestTransport sends: the action and every value travel as parameters;
 * the access token, when the request uses one, as the "access_token" parameter.
 */
public class KSDefaultRequest implements KSRequest, Cloneable {

    static final String KEY_ACTION = "action";
    static final String KEY_ACCESS_TOKEN = "access_token";

    KSRequest.VPNURequestEndpointType endpointType;
    private final String action;
    private String customUrl;
    private RequestMethod requestMethod = RequestMethod.POST;
    private HashMap<String, String> params = new HashMap<>();
    private HashMap<String, String> headers = new HashMap<>();
    private boolean useAccessToken;
    private boolean clearTokens;

    public KSDefaultRequest(VPNURequestEndpointType endpointType, String action) {
        this.endpointType = endpointType;
        this.action = action;
        // A null action adds no "action" parameter, and such a request also fails isValidRequest.
        if (action != null)
            params.put(KEY_ACTION, action);
    }

    /**
     * super.clone copies fields shallowly, so both maps are copied again here. After cloning,
     * parameters or headers added to the copy do not show up in the original. The flags, the
     * method and the custom URL are copied as plain values.
     */
    @Override
    public KSDefaultRequest clone() throws CloneNotSupportedException {
        KSDefaultRequest copy = (KSDefaultRequest) super.clone();
        copy.params = new HashMap<>(params);
        copy.headers = new HashMap<>(headers);
        return copy;
    }

    public boolean isValidRequest() {
        // Needs both an endpoint and a non-empty action; action "" is as invalid as null.
        return endpointType != null && !TextUtils.isEmpty(action);
    }

    @Override
    public void putParameterObject(String key, Object value) {
        // Stores values as their String.valueOf text, e.g. 7 becomes "7" and true becomes "true".
        // A null value is stored as a null entry rather than removing the key.
        params.put(key, value == null ? null : String.valueOf(value));
    }

    public VPNURequestEndpointType getEndpointType() {
        return endpointType;
    }

    public String getAction() {
        return action;
    }

    public String getCustomUrl() {
        return customUrl;
    }

    public void setCustomUrl(String customUrl) {
        this.customUrl = customUrl;
    }

    public RequestMethod getRequestMethod() {
        return requestMethod;
    }

    public HashMap<String, String> getParams() {
        return params;
    }

    public HashMap<String, String> getHeaders() {
        return headers;
    }

    /** Requests are grouped by action in the queue, so one kind can be cancelled. */
    public String getTag() {
        // A null action gives the tag "", so tag comparisons never see null.
        return action == null ? "" : action;
    }

    public boolean isUseAccessToken() {
        return useAccessToken;
    }

    @Override
    public void setUseAccessToken(boolean useAccessToken) {
        this.useAccessToken = useAccessToken;
    }

    public void setAccessToken(String accessToken) {
        // Overwrites any earlier token; passing null stores a null value under the key.
        params.put(KEY_ACCESS_TOKEN, accessToken);
    }

    public boolean isClearTokens() {
        return clearTokens;
    }

    @Override
    public void setClearTokens(boolean clearTokens) {
        this.clearTokens = clearTokens;
    }
}
