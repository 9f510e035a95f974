package com.dordezo.androidkeepsolidcommon.commonsdk.transport.api.okhttp;

import okhttp3.Call;
import okhttp3.EventListener;

/**
 * The OkHttp event listener of the HTTP stack; it records no events.
 */
public class EventListenerFactory {

	public static class Factory implements EventListener.Factory {
		@Override
		public EventListener create(Call call) {
			return EventListener.NONE;
		}
	}
}
