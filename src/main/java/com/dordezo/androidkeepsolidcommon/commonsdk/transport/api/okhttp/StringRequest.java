/*
 * Turns a response body into a String and hands it to a success callback. parseNetworkResponse
 * decodes with the charset taken from the headers, falls back to the platform default charset when
 * that name is unsupported, and attaches cache data built from the same response. cancel clears
 * the callback under the lock, so a deliverResponse that runs afterwards delivers nothing.
 */
package com.dordezo.androidkeepsolidcommon.commonsdk.transport.api.okhttp;

import com.dordezo.androidkeepsolidcommon.commonsdk.api.transport.KSRequest;
import com.dordezo.androidkeepsolidcommon.commonsdk.transport.network.core.ApiRequest;
import com.dordezo.androidkeepsolidcommon.commonsdk.transport.network.core.NetworkResponse;
import com.dordezo.androidkeepsolidcommon.commonsdk.transport.network.core.RequestResult;

import java.io.UnsupportedEncodingException;

/**
 * A {@link ApiRequest} implementation for a String response.
 */
public class StringRequest extends ApiRequest<String> {
	private final Object lock = new Object();
	private RequestResult.SuccessCallback<String> listener;

	/**
	 * The SuccessCallback receives delivered strings; the ErrorCallback is handed to the base
	 * class.
	 */
	public StringRequest(KSRequest.VPNURequestEndpointType type, int method, String url,
						 RequestResult.SuccessCallback<String> listener, RequestResult.ErrorCallback errorListener) {
		super(method, type, url, errorListener);
		this.listener = listener;
	}

	@Override
	public RequestResult<String> parseNetworkResponse(NetworkResponse response) {
		String parsed;
		try {
			parsed = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
		} catch (UnsupportedEncodingException e) {
			parsed = new String(response.data);
		}

		return RequestResult.success(parsed, HttpHeaderParser.parseCacheHeaders(response));
	}

	@Override
	public void cancel() {
		super.cancel();
		synchronized (this.lock) {
			this.listener = null;
		}
	}

	@Override
	public void deliverResponse(String response) {
		RequestResult.SuccessCallback<String> currentListener;
		synchronized (this.lock) {
			// Reads the callback under the lock but calls it outside, so the callback never runs
			// while holding the lock and a concurrent cancel is not held up by it.
			currentListener = this.listener;
		}

		if (currentListener != null) {
			currentListener.onResponse(response);
		}
	}
}
