package com.dordezo.androidkeepsolidcommon.commonsdk.api.exceptions;

import com.dordezo.androidkeepsolidcommon.commonsdk.api.transport.KSResponse;

/**
 * The server asks for a second authentication factor.
 */
public class KSTFAException extends KSException {

    public KSTFAException(KSResponse response) {
        super(response);
    }
}
