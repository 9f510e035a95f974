/*
 * Static helpers over a response's header map: parseCharset reads the charset parameter of
 * Content-Type, and parseCacheHeaders wraps a NetworkResponse in a Cache.Entry. A null header map
 * is accepted by both.
 */
package com.dordezo.androidkeepsolidcommon.commonsdk.transport.api.okhttp;

import com.dordezo.androidkeepsolidcommon.commonsdk.transport.network.core.Cache;
import com.dordezo.androidkeepsolidcommon.commonsdk.transport.network.core.NetworkResponse;

import java.util.Map;

/**
 * Reads the charset and the cache fields of a response's headers.
 */
public class HttpHeaderParser {

	private static final String DEFAULT_CHARSET = "ISO-8859-1";

	/** The charset named in Content-Type, or HTTP's default ISO-8859-1. */
	public static String parseCharset(Map<String, String> headers) {
		String contentType = headers == null ? null : headers.get("Content-Type");
		if (contentType != null) {
			for (String param : contentType.split(";")) {
				// Each parameter is split at its first '=', so "text/html; charset=UTF-8" yields
				// the pair "charset" and "UTF-8" and returns "UTF-8".
				String[] pair = param.trim().split("=", 2);
				if (pair.length == 2 && pair[0].equalsIgnoreCase("charset"))
					return pair[1].trim();
			}
		}
		return DEFAULT_CHARSET;
	}

	public static Cache.Entry parseCacheHeaders(NetworkResponse response) {
		Cache.Entry entry = new Cache.Entry();
		// The entry holds the response's own body array and header map, and only the ETag is read
		// from the headers.
		entry.data = response.data;
		entry.responseHeaders = response.headers;
		entry.etag = response.headers == null ? null : response.headers.get("ETag");
		return entry;
	}
}
