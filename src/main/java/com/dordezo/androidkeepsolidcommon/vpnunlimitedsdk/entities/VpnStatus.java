package com.dordezo.androidkeepsolidcommon.vpnunlimitedsdk.entities;

/**
 * VPN status code: 0 inactive, 1 disconnected, 2 to 6 connecting, 7 connected, 11 waiting for
 * network.
 */
public class VpnStatus {

    private final int statusCode;

    public VpnStatus(int statusCode) {
        this.statusCode = statusCode;
    }

    public int getStatusCode() {
        return statusCode;
    }

    /**
     * True while a connection is being set up.
     */
    public boolean isIntermediateState() {
        return statusCode >= 2 && statusCode <= 6;
    }

    /**
     * Connection progress in percent, rising from code 2 towards 7.
     */
    public int getConnectionProgress() {
        if (statusCode == 7) {
            return 100;
        }
        return isIntermediateState() ? (statusCode - 1) * 100 / 6 : 0;
    }

    @Override
    public String toString() {
        switch (statusCode) {
            case 7:
                return "Connected";
            case 11:
                return "Waiting for network";
            default:
                return isIntermediateState() ? "Connecting" : "Disconnected";
        }
    }
}
