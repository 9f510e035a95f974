/*
 * Keeps one set of SDK services for the whole process and wires them together in prepare; every
 * getter returns null until prepare has run. Preferences are set up first, then the shared
 * transport, then a request builder that holds the transport and is handed back to it, so each one
 * refers to the other. The localized response provider is attached to the transport and the
 * request queue is started. Finally the authorizer, account manager and purchase manager are all
 * built on that same transport, so they share its request builder and its stored session.
 */
package com.dordezo.androidkeepsolidcommon.commonsdk.api;

import android.content.Context;

import com.dordezo.androidkeepsolidcommon.commonsdk.api.managers.services.KSAccountManager;
import com.dordezo.androidkeepsolidcommon.commonsdk.api.managers.services.KSAuthorizer;
import com.dordezo.androidkeepsolidcommon.commonsdk.api.managers.services.KSDefaultAccountManager;
import com.dordezo.androidkeepsolidcommon.commonsdk.api.managers.services.KSDefaultAuthorizer;
import com.dordezo.androidkeepsolidcommon.commonsdk.api.managers.services.KSDefaultPurchaseManager;
import com.dordezo.androidkeepsolidcommon.commonsdk.api.managers.services.KSPurchaseManager;
import com.dordezo.androidkeepsolidcommon.commonsdk.api.transport.KSDefaultLocalizedResponseProvider;
import com.dordezo.androidkeepsolidcommon.commonsdk.api.transport.KSRequestBuilder;
import com.dordezo.androidkeepsolidcommon.commonsdk.api.transport.KSTransport;
import com.dordezo.androidkeepsolidcommon.commonsdk.api.transport.LocalizedResponseProvider;
import com.dordezo.androidkeepsolidcommon.commonsdk.protocol.KSDefaultRequestBuilder;
import com.dordezo.androidkeepsolidcommon.commonsdk.protocol.KSDefaultRequestTransport;
import com.dordezo.androidkeepsolidcommon.commonsdk.transport.TransportManager;
import com.dordezo.androidkeepsolidcommon.commonsdk.utils.KSPreferencesManager;

/**
 * Entry point of the common SDK: prepare sets up the preferences, the transport with its request
 * builder and localized responses, the started request queue, and the account managers.
 */
public class KSFacade {

    private static KSFacade instance;

    private KSDefaultRequestTransport transport;
    private KSRequestBuilder requestBuilder;
    private LocalizedResponseProvider responsesContainer;
    private KSAuthorizer authorizer;
    private KSAccountManager accountManager;
    private KSPurchaseManager purchaseManager;

    private KSFacade() {
    }

    /**
     * Creates the instance lazily; because the method is synchronized, two threads calling it at
     * once still get the same instance.
     */
    public static synchronized KSFacade getInstance() {
        if (instance == null)
            instance = new KSFacade();
        return instance;
    }

    /**
     * host is the application's id, secret signs its requests.
     */
    public void prepare(Context context, String host, String secret, String appVersion, int companyId, int partnerId) {
        // Preferences get the application context rather than the caller's context, so a passed
        // activity is not kept by this singleton.
        KSPreferencesManager.getInstance().init(context.getApplicationContext());

        transport = KSDefaultRequestTransport.getInstance();
        transport.init(context.getApplicationContext());
        // The builder adds host, secret-based signature, version, company and partner id to each
        // request it builds. Setting it on the transport next lets the managers, which call
        // transport.getRequestBuilder(), use this same builder.
        requestBuilder = new KSDefaultRequestBuilder(transport, host, secret, appVersion, companyId, partnerId);
        transport.setRequestBuilder(requestBuilder);

        KSDefaultLocalizedResponseProvider.getInstance().init(context);
        // Goes through the setter, which now finds a non-null transport and forwards the provider
        // to it. A provider set before prepare is replaced here by the default one.
        setResponsesContainer(KSDefaultLocalizedResponseProvider.getInstance());

        // Started only after the transport has its request builder and its response provider.
        TransportManager.getInstance().start();

        // Each manager keeps this transport reference. Calling prepare again makes new managers,
        // so references fetched earlier keep pointing to the old ones.
        authorizer = new KSDefaultAuthorizer(transport);
        accountManager = new KSDefaultAccountManager(transport);
        purchaseManager = new KSDefaultPurchaseManager(transport);
    }

    /**
     * Returns null until prepare has run.
     */
    public KSTransport getRequestTransport() {
        return transport;
    }

    public KSRequestBuilder getRequestBuilder() {
        return requestBuilder;
    }

    public KSAuthorizer getAuthorizer() {
        return authorizer;
    }

    public KSAccountManager getAccountManager() {
        return accountManager;
    }

    public KSPurchaseManager getPurchaseManager() {
        return purchaseManager;
    }

    public void setResponsesContainer(LocalizedResponseProvider responsesContainer) {
        this.responsesContainer = responsesContainer;
        // Before prepare the transport is null, so the provider is only stored here, and prepare
        // later overwrites it.
        if (transport != null)
            transport.setLocalizedResponseProvider(responsesContainer);
    }

    public LocalizedResponseProvider getResponsesContainer() {
        return responsesContainer;
    }
}
