package com.dordezo.androidkeepsolidcommon.commonsdk.transport.network.core;

/**
 * A failed exchange: the server's response when there was one (an HTTP error status), else null
 * and the cause (no connection, a timeout).
 */
public class RequestError extends Exception {
	public final NetworkResponse networkResponse;

	public RequestError(NetworkResponse response) {
		super("HTTP " + response.statusCode);
		this.networkResponse = response;
	}

	public RequestError(Throwable cause) {
		super(cause);
		this.networkResponse = null;
	}
}
