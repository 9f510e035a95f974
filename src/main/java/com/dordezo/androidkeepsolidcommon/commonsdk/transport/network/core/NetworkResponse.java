package com.dordezo.androidkeepsolidcommon.commonsdk.transport.network.core;

import java.util.Map;

/**
 * The status, headers and whole body of an HTTP response.
 */
public class NetworkResponse {
	public final int statusCode;
	public final byte[] data;
	/** Header names are case-insensitive; a repeated header keeps its last value. */
	public final Map<String, String> headers;

	public NetworkResponse(int statusCode, byte[] data, Map<String, String> headers) {
		this.statusCode = statusCode;
		this.data = data;
		this.headers = headers;
	}
}
