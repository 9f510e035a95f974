/*
 * Runnable that, when run, calls disableVPN on the service held by the VpnActionReceiver it was
 * built with.
 */
package com.dordezo.androidkeepsolidcommon.vpnunlimitedsdk.vpn.service;

public class DisableVpnRunnable implements Runnable {

    public final VpnActionReceiver receiver;

    public DisableVpnRunnable(VpnActionReceiver receiver) {
        this.receiver = receiver;
    }

    @Override
    public void run() {
        // Runs off the receiver's thread, like EnableVpnRunnable.
        receiver.service.disableVPN();
    }
}
