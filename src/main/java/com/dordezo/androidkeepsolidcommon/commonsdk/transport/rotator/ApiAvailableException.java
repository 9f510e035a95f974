package com.dordezo.androidkeepsolidcommon.commonsdk.transport.rotator;

/**
 * A candidate base URL failed its availability probe.
 */
public final class ApiAvailableException extends Exception {
	public ApiAvailableException(String message) {
		super(message);
	}
}
