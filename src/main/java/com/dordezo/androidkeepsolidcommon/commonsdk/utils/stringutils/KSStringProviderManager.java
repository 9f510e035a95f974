/*
 * A lazily created, process-wide holder for the provider. getStringProvider returns null until
 * init is called, and a later init replaces the earlier provider.
 */
package com.dordezo.androidkeepsolidcommon.commonsdk.utils.stringutils;

/**
 * Holds the application's KSStringProvider, which fills the KEY_* tokens of SDK strings.
 */
public class KSStringProviderManager {

    private static KSStringProviderManager instance;

    private KSStringProvider stringProvider;

    private KSStringProviderManager() {
    }

    /**
     * Synchronized so that two threads calling at once still share a single instance.
     */
    public static synchronized KSStringProviderManager getInstance() {
        if (instance == null)
            instance = new KSStringProviderManager();
        return instance;
    }

    public void init(KSStringProvider stringProvider) {
        this.stringProvider = stringProvider;
    }

    public KSStringProvider getStringProvider() {
        return stringProvider;
    }
}
