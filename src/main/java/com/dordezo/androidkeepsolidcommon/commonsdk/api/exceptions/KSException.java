package com.dordezo.androidkeepsolidcommon.commonsdk.api.exceptions;

import com.dordezo.androidkeepsolidcommon.commonsdk.api.transport.KSResponse;

/**
 * A failed request: the response carries the code and the (localized) message shown to the user.
 */
public class KSException extends Exception {

    private final KSResponse response;

    public KSException(KSResponse response) {
        super(response == null ? null : response.getResponseMessage());
        this.response = response;
    }

    public KSResponse getResponse() {
        return response;
    }
}
