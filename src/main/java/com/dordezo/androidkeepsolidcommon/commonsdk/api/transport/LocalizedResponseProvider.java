package com.dordezo.androidkeepsolidcommon.commonsdk.api.transport;

/**
 * Turns the code of a failed response into the text shown to the user.
 */
public interface LocalizedResponseProvider {

    KSResponse getLocalizedResponse(KSResponse response);
}
