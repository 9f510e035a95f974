package com.dordezo.androidkeepsolidcommon.commonsdk.transport.api.okhttp;

import com.dordezo.androidkeepsolidcommon.commonsdk.transport.network.core.ApiRequest;

import java.io.IOException;
import java.util.Map;

/**
 * Runs one request over HTTP and returns the raw response.
 */
public abstract class BaseHttpStack {

	public abstract HttpResponse execute(ApiRequest<?> request, Map<String, String> additionalHeaders) throws IOException;
}
