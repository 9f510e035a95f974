package com.dordezo.androidkeepsolidcommon.commonsdk.api.transport;

/**
 * Builds requests that carry the application's common parameters.
 */
public interface KSRequestBuilder {

    /** A request to the VPN API. */
    KSRequest buildAPIRequest(String action);

    /** A request to the authorization service. */
    KSRequest buildAuthRequest(String action);
}
