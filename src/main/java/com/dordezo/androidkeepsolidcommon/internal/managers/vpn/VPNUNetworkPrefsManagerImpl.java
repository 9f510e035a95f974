/*
 * Saves the split-tunnelling switch and the excluded package names in KSPreferencesManager.
 * Nothing is kept in this object, so every call reads or writes the shared preferences directly.
 */
package com.dordezo.androidkeepsolidcommon.internal.managers.vpn;

import android.content.Context;

import com.dordezo.androidkeepsolidcommon.commonsdk.utils.KSPreferencesManager;
import com.dordezo.androidkeepsolidcommon.vpnunlimitedsdk.api.managers.vpn.VPNUNetworkPrefsManager;

import java.util.HashSet;
import java.util.List;

/**
 * Stores the excluded apps and their switch where VPNUService.getVpnBuilder reads them.
 */
public class VPNUNetworkPrefsManagerImpl implements VPNUNetworkPrefsManager {

    private static final String EXCLUDED_APPS_LIST_KEY = "EXCLUDED_APPS_LIST_KEY";
    private static final String EXCLUDED_APPS_ENABLED_KEY = "EXCLUDED_APPS_ENABLED_KEY";

    public VPNUNetworkPrefsManagerImpl(Context context) {
        // The values go through KSPreferencesManager, which KSFacade.prepare has set up
    }

    @Override
    public boolean isSplitTunnelingEnabled() {
        // Reads the same key that setSplitTunnelingEnabled writes.
        return KSPreferencesManager.getInstance().getBooleanPreference(EXCLUDED_APPS_ENABLED_KEY);
    }

    @Override
    public void setSplitTunnelingEnabled(boolean enabled) {
        KSPreferencesManager.getInstance().saveBooleanPreference(EXCLUDED_APPS_ENABLED_KEY, enabled);
    }

    @Override
    public void setExcludedAppsList(List<String> packages) {
        // Copying into a HashSet drops duplicate package names and any order. A null list throws
        // NullPointerException in the HashSet constructor. Unlike the switch, the set is written
        // through the multi-process save.
        KSPreferencesManager.getInstance().saveStringSetPreferenceMultiProcess(EXCLUDED_APPS_LIST_KEY, new HashSet<>(packages));
    }
}
