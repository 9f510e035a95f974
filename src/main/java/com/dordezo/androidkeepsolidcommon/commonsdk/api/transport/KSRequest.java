package com.dordezo.androidkeepsolidcommon.commonsdk.api.transport;

/**
 * A request to one of the service's endpoints, made by a KSRequestBuilder.
 */
public interface KSRequest {

    void putParameterObject(String key, Object value);

    void setClearTokens(boolean clearTokens);

    void setUseAccessToken(boolean useAccessToken);

    enum VPNURequestEndpointType {
        VPNURequestEndpointTypeSimplexAuth,
        VPNURequestEndpointTypeVpnuAPI,
        VPNURequestEndpointTypeSimplexAPI,
        VPNURequestEndpointTypeCustom
    }

    /** HTTP methods, by the codes the HTTP stack understands. */
    enum RequestMethod {
        GET(0),
        POST(1);

        private final int value;

        RequestMethod(int value) {
            this.value = value;
        }

        public int value() {
            return value;
        }
    }
}
