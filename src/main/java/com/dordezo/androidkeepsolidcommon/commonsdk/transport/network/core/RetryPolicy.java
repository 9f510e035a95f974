/*
 * Holds a timeout, a retry count and a backoff factor, all fixed at construction.
 * getCurrentTimeout always returns the initial timeout, which ApiRequest.getTimeout reads as
 * milliseconds.
 */
package com.dordezo.androidkeepsolidcommon.commonsdk.transport.network.core;

/**
 * A request's timeout and retry settings.
 */
public class RetryPolicy {
	private final int initialTimeoutMs;
	private final int maxRetries;
	private final float backoffMultiplier;

	public RetryPolicy(int initialTimeoutMs, int maxRetries, float backoffMultiplier) {
		this.initialTimeoutMs = initialTimeoutMs;
		this.maxRetries = maxRetries;
		this.backoffMultiplier = backoffMultiplier;
	}

	public int getCurrentTimeout() {
		return initialTimeoutMs;
	}
}
