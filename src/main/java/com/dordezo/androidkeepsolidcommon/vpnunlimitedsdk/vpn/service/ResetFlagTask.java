/*
 * Timer task that clears the receiver's ignore-events flag so that VpnActionReceiver handles
 * notification actions again.
 */
package com.dordezo.androidkeepsolidcommon.vpnunlimitedsdk.vpn.service;

import java.util.TimerTask;

public class ResetFlagTask extends TimerTask {

    public final VpnActionReceiver receiver;

    public ResetFlagTask(VpnActionReceiver receiver) {
        this.receiver = receiver;
    }

    @Override
    public void run() {
        VpnActionReceiver.setIgnoreEvents(this.receiver, false);
    }
}
