/*
 * Base for requests. Subclasses must supply parseNetworkResponse, which turns a NetworkResponse
 * into a RequestResult holding a value or an error, and deliverResponse, which receives the value.
 * Everything else has defaults: no extra headers and no params, so no body; the form content type;
 * a 2500 ms timeout while no retry policy is set; and caching on. Cancelling only sets a flag that
 * isCanceled reports.
 */
package com.dordezo.androidkeepsolidcommon.commonsdk.transport.network.core;

import com.dordezo.androidkeepsolidcommon.commonsdk.api.transport.KSRequest;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Collections;
import java.util.Map;

/**
 * A request that the queue runs over HTTP: method, endpoint type, URL, headers and body, and how
 * its response is parsed and delivered. A failure goes to the error callback.
 */
public abstract class ApiRequest<T> {

	private static final String PARAMS_ENCODING = "UTF-8";
	/**
	 * Used by getTimeout until setRetryPolicy supplies a policy.
	 */
	private static final int DEFAULT_TIMEOUT_MS = 2500;

	private final int method;
	private final KSRequest.VPNURequestEndpointType endpointType;
	private final String url;
	private final RequestResult.ErrorCallback errorListener;
	private RetryPolicy retryPolicy;
	private boolean shouldCache = true;
	/**
	 * Volatile so that a cancel made on one thread is seen by isCanceled on another.
	 */
	private volatile boolean canceled;
	private Object tag;

	public ApiRequest(int method, KSRequest.VPNURequestEndpointType endpointType, String url, RequestResult.ErrorCallback errorListener) {
		this.method = method;
		this.endpointType = endpointType;
		this.url = url;
		this.errorListener = errorListener;
	}

	public abstract RequestResult<T> parseNetworkResponse(NetworkResponse response);

	public abstract void deliverResponse(T response);

	/**
	 * With no error callback the error is dropped without any notice.
	 */
	public void deliverError(RequestError error) {
		if (errorListener != null)
			errorListener.onFailure(error);
	}

	public int getMethod() {
		return method;
	}

	public KSRequest.VPNURequestEndpointType getEndpointType() {
		return endpointType;
	}

	public String getUrl() {
		return url;
	}

	public Object getTag() {
		return tag;
	}

	public void setTag(Object tag) {
		this.tag = tag;
	}

	public Map<String, String> getHeaders() {
		return Collections.emptyMap();
	}

	/**
	 * Null means no body; subclasses that send form fields override this, and getBody encodes what
	 * it returns.
	 */
	public Map<String, String> getParams() {
		return null;
	}

	public String getContentType() {
		return "application/x-www-form-urlencoded; charset=" + PARAMS_ENCODING;
	}

	/** The parameters, form-encoded; null when there are none. */
	public byte[] getBody() {
		Map<String, String> params = getParams();
		// Both null and an empty map give a null body, not an empty array.
		if (params == null || params.isEmpty())
			return null;
		StringBuilder encoded = new StringBuilder();
		try {
			for (Map.Entry<String, String> entry : params.entrySet()) {
				if (encoded.length() > 0)
					encoded.append('&');
				// Keys and values are form-encoded in the map's iteration order, so {"a b": "x&y"}
				// becomes "a+b=x%26y", and a null value gives "a b" with nothing after the '='.
				encoded.append(URLEncoder.encode(entry.getKey(), PARAMS_ENCODING)).append('=')
						.append(URLEncoder.encode(entry.getValue() == null ? "" : entry.getValue(), PARAMS_ENCODING));
			}
			return encoded.toString().getBytes(PARAMS_ENCODING);
		} catch (UnsupportedEncodingException e) {
			// Every Java platform must support UTF-8, so this exception cannot arise in practice.
			throw new RuntimeException(e);
		}
	}

	/** Milliseconds, from the retry policy. */
	public long getTimeout() {
		// A policy built with 5000 as its initial timeout gives 5000 here.
		return retryPolicy == null ? DEFAULT_TIMEOUT_MS : retryPolicy.getCurrentTimeout();
	}

	public void setRetryPolicy(RetryPolicy retryPolicy) {
		this.retryPolicy = retryPolicy;
	}

	public void setShouldCache(boolean shouldCache) {
		this.shouldCache = shouldCache;
	}

	public boolean shouldCache() {
		return shouldCache;
	}

	public void cancel() {
		canceled = true;
	}

	public boolean isCanceled() {
		return canceled;
	}
}
