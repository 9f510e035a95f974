/*
 * Application entry point that, on each process start, registers a string provider, prepares the
 * VPN facade, and passes the stored list of disallowed apps to the facade as its excluded apps.
 * attachBaseContext runs before onCreate and opens the shared preferences store once.
 */
package com.lorberel;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;

import com.dordezo.androidkeepsolidcommon.commonsdk.utils.stringutils.KSStringProviderManager;
import com.dordezo.androidkeepsolidcommon.vpnunlimitedsdk.api.VPNUFacade;
import com.lorberel.sdk.VPNUAsyncFacade;
import com.lorberel.ui.utils.EncryptionUtilsKt;
import com.lorberel.ui.utils.PreferencesManager;
import com.lorberel.utils.VpnStringProvider;

import java.util.ArrayList;

public class LorbeRel extends Application {

    @Override
    public void onCreate() {
        super.onCreate();

        KSStringProviderManager.getInstance().init(new VpnStringProvider());
        VPNUFacade.getInstance()
                .prepare(getApplicationContext(), "YOUR_APP_ID", "YOUR_APP_SECRET", "2.0.8");

        VPNUAsyncFacade.getInstance();

        PreferencesManager.getInstance().context = this;

        // The stored list is copied into a fresh ArrayList before being handed to
        // setExcludedAppsList. The split-tunneling query on the next line discards its result.
        ArrayList<String> list = new ArrayList<>(PreferencesManager.getInstance().getDisAllowedAppList());
        VPNUFacade.getInstance().getNetworkPrefsManager().isSplitTunnelingEnabled();
        VPNUFacade.getInstance().getNetworkPrefsManager().setExcludedAppsList(list);
    }

    @Override
    public void attachBaseContext(Context newBase) {
        // Opened only if still unset, with the private and multi-process mode flags combined.
        if (null == EncryptionUtilsKt.prefs) {
            EncryptionUtilsKt.prefs = newBase.getSharedPreferences(
                    "org.torproject.android_preferences",
                    Context.MODE_PRIVATE | Context.MODE_MULTI_PROCESS
            );
        }
        super.attachBaseContext(newBase);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

}
