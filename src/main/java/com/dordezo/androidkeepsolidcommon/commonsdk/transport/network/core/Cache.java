package com.dordezo.androidkeepsolidcommon.commonsdk.transport.network.core;

import java.util.Map;

/**
 * A store of responses by request key.
 */
public interface Cache {

	Entry get(String key);

	void put(String key, Entry entry);

	void clear();

	/** A stored response: its body, its ETag and its headers. */
	class Entry {
		public byte[] data;
		public String etag;
		public Map<String, String> responseHeaders;
	}
}
