package com.dordezo.androidkeepsolidcommon.commonsdk.transport.api.okhttp;

import com.dordezo.androidkeepsolidcommon.commonsdk.transport.network.core.Cache;

/**
 * This class implements Null for cache data. It do not use any storages or etc.
 */
public class NullCache implements Cache {

	/**
	 * Always a miss, because nothing is ever stored.
	 */
	@Override
	public Entry get(String key) {
		return null;
	}

	@Override
	public void clear() {

	}

	/**
	 * Discards the entry; get will not return it later.
	 */
	@Override
	public void put(String key, Entry entry) {

	}
}
