package com.dordezo.androidkeepsolidcommon.vpnunlimitedsdk.vpn.wireguard;

/**
 * A WireGuard configuration the server sent that cannot be used.
 */
public class WireguardException extends Exception {

    public WireguardException(String message) {
        super(message);
    }
}
