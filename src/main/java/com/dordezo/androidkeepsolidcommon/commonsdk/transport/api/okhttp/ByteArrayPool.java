package com.dordezo.androidkeepsolidcommon.commonsdk.transport.api.okhttp;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps returned byte arrays, up to a total size, to be handed out again by getBuf.
 */
public class ByteArrayPool {

	private final List<byte[]> buffers = new ArrayList<>();
	private final int sizeLimit;
	private int currentSize;

	public ByteArrayPool(int sizeLimit) {
		this.sizeLimit = sizeLimit;
	}

	/** A pooled array of at least len bytes, or a new one. */
	public synchronized byte[] getBuf(int len) {
		for (int i = 0; i < buffers.size(); i++) {
			byte[] buf = buffers.get(i);
			if (buf.length >= len) {
				currentSize -= buf.length;
				buffers.remove(i);
				return buf;
			}
		}
		return new byte[len];
	}

	/** Null, or an array larger than the pool, is ignored. */
	public synchronized void returnBuf(byte[] buf) {
		if (buf == null || buf.length > sizeLimit)
			return;
		buffers.add(buf);
		currentSize += buf.length;
		while (currentSize > sizeLimit) {
			currentSize -= buffers.remove(0).length;
		}
	}
}
