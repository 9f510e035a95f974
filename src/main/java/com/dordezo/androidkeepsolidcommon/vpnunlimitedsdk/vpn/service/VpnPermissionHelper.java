package com.dordezo.androidkeepsolidcommon.vpnunlimitedsdk.vpn.service;

import android.content.Context;
import android.net.VpnService;
import android.os.Looper;

import com.dordezo.androidkeepsolidcommon.vpnunlimitedsdk.dialogs.AsyncDialogsManager;
import com.dordezo.androidkeepsolidcommon.vpnunlimitedsdk.dialogs.DialogActivity;

/**
 * The user's consent to run a VPN.
 */
public class VpnPermissionHelper {

    public static boolean hasPermission(Context context) {
        return VpnService.prepare(context) == null;
    }

    /**
     * Asks the user through the dialog activity and waits for the answer. The answer arrives on
     * the main thread, so from there this refuses instead of waiting forever.
     */
    public static boolean requestPermission(Context context) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            return false;
        }
        try {
            return AsyncDialogsManager.showDialog(context, DialogActivity.DIALOG.OBTAIN_LAUNCH_VPN_PERMISSION) != null;
        } catch (InterruptedException e) {
            return false;
        }
    }
}
