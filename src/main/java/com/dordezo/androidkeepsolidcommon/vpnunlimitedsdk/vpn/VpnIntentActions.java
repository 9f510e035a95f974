package com.dordezo.androidkeepsolidcommon.vpnunlimitedsdk.vpn;

/**
 * Intent actions of the VPN SDK. They are fixed strings, since static initialisers read them
 * before any context exists; dialogLaunchAction is the one KSDefaultDialogActivity's manifest
 * filter names.
 */
public class VpnIntentActions {

    private static final String PREFIX = "com.dordezo.androidkeepsolidcommon.vpnunlimitedsdk.";

    private static VpnIntentActions instance;

    public final String statusNotificationAction = PREFIX + "STATUS_NOTIFICATION";
    public final String dialogLaunchAction = PREFIX + "LAUNCH_DIALOG";
    public final String contentAction = PREFIX + "NOTIFICATION_CONTENT";
    public final String serviceStartAction = PREFIX + "SERVICE_STARTED";
    public final String serviceStopAction = PREFIX + "SERVICE_STOPPED";
    public final String toggleAction = PREFIX + "TOGGLE_VPN";
    public final String cancelAction = PREFIX + "CANCEL_VPN";

    private VpnIntentActions() {
    }

    public static synchronized VpnIntentActions getInstance() {
        if (instance == null) {
            instance = new VpnIntentActions();
        }
        return instance;
    }
}
