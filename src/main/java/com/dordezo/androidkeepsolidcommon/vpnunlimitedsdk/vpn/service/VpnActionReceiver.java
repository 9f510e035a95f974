/*
 * Turns the notification's toggle and cancel broadcasts into work on the service, dropping any
 * action that arrives while a reset is pending. Enabling and disabling run on new threads through
 * the runnables, and a Timer later runs ResetFlagTask to clear the flag. Cancel detaches the
 * manager's listeners, broadcasts code 1, suppresses the notification, disables the VPN if active,
 * stops the service and broadcasts ACTION_VPN_DISABLED.
 */
package com.dordezo.androidkeepsolidcommon.vpnunlimitedsdk.vpn.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dordezo.androidkeepsolidcommon.vpnunlimitedsdk.entities.VpnStatus;

import java.util.Timer;

/**
 * Handles the toggle and cancel actions sent from the service notification.
 */
public class VpnActionReceiver extends BroadcastReceiver {

    // Ignores further actions for one second after an action is received
    private volatile boolean ignoreEvents = false;
    /**
     * A single Timer thread runs every ResetFlagTask scheduled by this receiver.
     */
    private Timer timer = new Timer();

    public final VPNUService service;

    public VpnActionReceiver(VPNUService service) {
        this.service = service;
    }

    private void scheduleReset() {
        // The flag is raised before the task is scheduled, so any event arriving meanwhile returns
        // at the top of onReceive.
        ignoreEvents = true;
        timer.schedule(new ResetFlagTask(this), 1000);
    }

    public static boolean setIgnoreEvents(VpnActionReceiver receiver, boolean ignoreEvents) {
        receiver.ignoreEvents = ignoreEvents;
        return ignoreEvents;
    }

    private void startDisableThread() {
        new Thread(new DisableVpnRunnable(this)).start();
    }

    private void startEnableThread() {
        new Thread(new EnableVpnRunnable(this)).start();
    }

    private void handleDisableAction() {
        if (VPNUService.isVpnActive(service)) {
            startDisableThread();
        }

        // The reconnect controller is told code 1 even when nothing was active, and only then is
        // the service stopped.
        VPNUService.getReconnectController(service).onVpnStatusChanged(new VpnStatus(1));
        VPNUService.stopSelfService(service);
    }

    private void sendDisableBroadcast() {
        Intent intent = new Intent(VpnServiceConstants.ACTION_VPN_DISABLED);
        intent.setPackage(service.getApplicationContext().getPackageName());
        service.getApplicationContext().sendBroadcast(intent);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (ignoreEvents) {
            return;
        }

        VPNUService.checkAppProcessRunning(service);

        scheduleReset();

        if (intent.getAction().equals(VPNUService.getToggleActionName())) {

            // Toggle disables when isVpnActive holds, requesting a status broadcast first, and
            // enables otherwise.
            if (VPNUService.isVpnActive(service)) {
                VPNUService.sendStatusRequest(service);
                startDisableThread();

            } else {
                startEnableThread();
            }

        } else if (intent.getAction().equals(VPNUService.getCancelActionName())) {
            // The listeners are detached first so that status changes during shutdown no longer
            // reach the service's broadcasts and notification.
            VPNUService.getVpnManager(service).setThreadListener(null);
            VPNUService.getVpnManager(service).setStatusListener(null);

            VPNUService.notifyStatus(service, new VpnStatus(1));

            VPNUService.setSuppressNotification(service, true);

            handleDisableAction();

            sendDisableBroadcast();
        }
    }
}
