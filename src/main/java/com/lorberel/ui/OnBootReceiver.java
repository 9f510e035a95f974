/*
 * Starts OrbotService with the boot action at most once per process, and only while the
 * pref_start_boot preference, which defaults to true, is on.
 */
package com.lorberel.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.lorberel.ui.utils.EncryptionUtilsKt;

import org.torproject.android.service.OrbotService;

public class OnBootReceiver extends BroadcastReceiver {
    /**
     * Static, so it resets only when the process restarts.
     */
    public static boolean sReceivedBoot = false;

    @Override
    public void onReceive(Context context, Intent intent) {

        if (EncryptionUtilsKt.prefs.getBoolean("pref_start_boot", true) && !sReceivedBoot) {
            Intent serviceIntent = new Intent(context, OrbotService.class);
            serviceIntent.setAction("org.torproject.android.intent.action.START_BOOT");
            // Android 8.0 and later need startForegroundService to start a service from the
            // background.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                context.startForegroundService(serviceIntent);
            } else {
                context.startService(serviceIntent);
            }
            sReceivedBoot = true;
        }
    }
}
