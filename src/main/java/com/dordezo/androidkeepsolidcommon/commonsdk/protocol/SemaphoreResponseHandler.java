/*
 * Finishes a transport request for a caller that waits on a semaphore: it builds the final
 * response, localizes errors other than two-factor prompts, stores the result, then releases the
 * semaphore.
 */
package com.dordezo.androidkeepsolidcommon.commonsdk.protocol;

import com.dordezo.androidkeepsolidcommon.commonsdk.api.transport.KSResponse;

import java.util.concurrent.Semaphore;

/**
 * Response handler that prepares the final response and releases the waiting semaphore
 **/
public class SemaphoreResponseHandler extends KSDefaultRequestTransport.ResponseHandler {
    public final KSDefaultRequest request;
    public final Semaphore semaphore;
    public final KSDefaultRequestTransport transport;

    public SemaphoreResponseHandler(KSDefaultRequestTransport transport, KSDefaultRequest request, Semaphore semaphore) {
        // ResponseHandler is an inner class of KSDefaultRequestTransport, so the superclass
        // constructor is bound to this transport instance.
        transport.super();
        this.transport = transport;
        this.request = request;
        this.semaphore = semaphore;
    }

    @Override
    public void onComplete() {
        KSResponse newResponse = null;
        if (this.isSuccessful()) {
            // Only successful responses go through server-response preparation; failures are kept
            // as received.
            newResponse = this.transport.prepareServerResponse(this.request, this.getResponse());
        } else {
            newResponse = this.getResponse();
        }

        // Localize error if allowed
        if (!newResponse.isResultSuccessful() && !newResponse.isResultRequireTfa())
            newResponse = this.transport.localizeRequestError(newResponse);
        this.setResponse(newResponse);
        // Release comes after setResponse so a thread returning from acquire reads the final
        // response.
        this.semaphore.release();
    }
}
