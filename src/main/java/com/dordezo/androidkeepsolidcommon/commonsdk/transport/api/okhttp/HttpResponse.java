package com.dordezo.androidkeepsolidcommon.commonsdk.transport.api.okhttp;

import com.dordezo.androidkeepsolidcommon.commonsdk.transport.network.core.HeaderEntry;

import java.io.InputStream;
import java.util.Collections;
import java.util.List;

/**
 * A wrapper class for an HTTP response.
 */
public final class HttpResponse {
	/**
	 * A http response Status-Code
	 */
	private final int statusCode;

	/**
	 * The content length for the response entity
	 */
	private final int contentLength;

	/**
	 * The headers returned from server
	 */
	private final List<HeaderEntry> headers;

	/**
	 * The server returned response entity as stream
	 */
	private final InputStream body;

	/**
	 * Keeps the caller's header list as given; the getter wraps it read-only but does not copy it,
	 * so later changes to that list still show.
	 */
	public HttpResponse(int statusCode, List<HeaderEntry> headers, int contentLength, InputStream body) {
		this.statusCode = statusCode;
		this.headers = headers;
		this.contentLength = contentLength;
		this.body = body;
	}

	public final InputStream getBody() {
		return this.body;
	}

	public final int getContentLength() {
		return this.contentLength;
	}

	/**
	 * Read-only view: callers cannot add or remove headers through it.
	 */
	public final List<HeaderEntry> getHeaders() {
		return Collections.unmodifiableList(this.headers);
	}

	public final int getStatusCode() {
		return this.statusCode;
	}
}
