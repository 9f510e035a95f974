package com.dordezo.androidkeepsolidcommon.commonsdk.transport.network.core;

/**
 * The parsed result of a request, a value or an error, and the callbacks that receive them.
 */
public class RequestResult<T> {

	/** Receives the parsed value of a successful request. */
	public interface SuccessCallback<T> {
		void onResponse(T response);
	}

	/** Receives the failure of a request. */
	public interface ErrorCallback {
		void onFailure(RequestError error);
	}

	public final T result;
	public final Cache.Entry cacheEntry;
	public final RequestError error;

	private RequestResult(T result, Cache.Entry cacheEntry, RequestError error) {
		this.result = result;
		this.cacheEntry = cacheEntry;
		this.error = error;
	}

	public static <T> RequestResult<T> success(T result, Cache.Entry cacheEntry) {
		return new RequestResult<>(result, cacheEntry, null);
	}

	public static <T> RequestResult<T> error(RequestError error) {
		return new RequestResult<>(null, null, error);
	}

	public boolean isSuccess() {
		return error == null;
	}
}
