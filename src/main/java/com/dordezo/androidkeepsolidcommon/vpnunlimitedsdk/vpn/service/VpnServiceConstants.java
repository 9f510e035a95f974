package com.dordezo.androidkeepsolidcommon.vpnunlimitedsdk.vpn.service;

import com.dordezo.androidkeepsolidcommon.vpnunlimitedsdk.api.managers.vpn.VPNUConfigurator;
import com.dordezo.androidkeepsolidcommon.vpnunlimitedsdk.vpn.VpnIntentActions;

/**
 * Preference keys and broadcasts of the VPN service. The status broadcast is the one
 * VPNUConfigurator documents: STATUS_NOTIFICATION_ACTION with the code under STATUS_KEY.
 */
public class VpnServiceConstants {

    public static final String PREF_PROTOCOL_TYPE = "PREF_PROTOCOL_TYPE";

    public static final String ACTION_STATUS_CHANGED = VpnIntentActions.getInstance().statusNotificationAction;

    public static final String EXTRA_STATUS_CODE = VPNUConfigurator.STATUS_KEY;

    public static final String ACTION_STATUS_REQUEST = "com.dordezo.androidkeepsolidcommon.vpnunlimitedsdk.STATUS_REQUEST";

    public static final String ACTION_VPN_DISABLED = "com.dordezo.androidkeepsolidcommon.vpnunlimitedsdk.VPN_DISABLED";

    public static final String ACTION_VPN_ENABLED = "com.dordezo.androidkeepsolidcommon.vpnunlimitedsdk.VPN_ENABLED";
}
