/*
 * Calls enableVPN on the receiver's service on whichever thread runs it, and logs any KSException
 * instead of passing it on.
 */
package com.dordezo.androidkeepsolidcommon.vpnunlimitedsdk.vpn.service;

import com.dordezo.androidkeepsolidcommon.commonsdk.api.exceptions.KSException;

public class EnableVpnRunnable implements Runnable {

    public final VpnActionReceiver receiver;

    public EnableVpnRunnable(VpnActionReceiver receiver) {
        this.receiver = receiver;
    }

    @Override
    public void run() {
        try {
            receiver.service.enableVPN();
        } catch (KSException e) {
            e.printStackTrace();
        }
    }
}
