/*
 * Every request goes through build, which creates a KSDefaultRequest for the endpoint and action,
 * then adds the shared application parameters and a signature. API requests also decide, at build
 * time, whether to use the access token, from what the transport holds at that moment. Auth
 * requests leave that flag at its default, off.
 */
package com.dordezo.androidkeepsolidcommon.commonsdk.protocol;

import android.text.TextUtils;

import com.dordezo.androidkeepsolidcommon.commonsdk.api.transport.KSRequest;
import com.dordezo.androidkeepsolidcommon.commonsdk.api.transport.KSRequestBuilder;
import com.dordezo.androidkeepsolidcommon.commonsdk.api.transport.KSTransport;
import com.dordezo.androidkeepsolidcommon.commonsdk.utils.jni.VPNUUtils;

/**
 * Adds the application's id ("host"), version, company and partner ids to every request, and a
 * signature of the action made with the application's secret. API requests carry the session
 * when one is stored.
 */
public class KSDefaultRequestBuilder implements KSRequestBuilder {

    private final KSTransport transport;
    private final String host;
    private final String secret;
    private final String appVersion;
    private final int companyId;
    private final int partnerId;

    public KSDefaultRequestBuilder(KSTransport transport, String host, String secret, String appVersion, int companyId, int partnerId) {
        this.transport = transport;
        this.host = host;
        this.secret = secret;
        this.appVersion = appVersion;
        this.companyId = companyId;
        this.partnerId = partnerId;
    }

    @Override
    public KSRequest buildAPIRequest(String action) {
        KSRequest request = build(KSRequest.VPNURequestEndpointType.VPNURequestEndpointTypeVpnuAPI, action);
        // Checked once, here. A token stored after the request is built does not switch the flag
        // on, and an empty or null token leaves it off.
        request.setUseAccessToken(!TextUtils.isEmpty(transport.getAccessToken()));
        return request;
    }

    @Override
    public KSRequest buildAuthRequest(String action) {
        return build(KSRequest.VPNURequestEndpointType.VPNURequestEndpointTypeSimplexAuth, action);
    }

    private KSRequest build(KSRequest.VPNURequestEndpointType type, String action) {
        KSDefaultRequest request = new KSDefaultRequest(type, action);
        request.putParameterObject("host", host);
        request.putParameterObject("version", appVersion);
        // Integers become text through putParameterObject, e.g. companyId 12 becomes "12".
        request.putParameterObject("company_id", companyId);
        request.putParameterObject("partner_id", partnerId);
        // The input to VPNUUtils.calculateKey is host and action joined with no separator, e.g.
        // host "abc" and action "login" give "abclogin", passed together with the secret. The
        // signature therefore changes with the action but not with the other parameter values.
        request.putParameterObject("sign", VPNUUtils.calculateKey(host + action, secret));
        return request;
    }
}
