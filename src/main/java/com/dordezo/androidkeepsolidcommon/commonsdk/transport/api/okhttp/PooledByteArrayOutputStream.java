/*
 * Byte output stream whose backing array comes from a ByteArrayPool and is handed back to the pool
 * when it is replaced, closed or finalized.
 */
package com.dordezo.androidkeepsolidcommon.commonsdk.transport.api.okhttp;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * A {@link ByteArrayOutputStream} variant which uses a {@link ByteArrayPool} to store its data.
 */
public class PooledByteArrayOutputStream extends ByteArrayOutputStream {

	private final ByteArrayPool pool;

	/**
	 * Constructs a PooledByteArrayOutputStream with data backed by the given pool.
	 */
	public PooledByteArrayOutputStream(ByteArrayPool pool, int overhead) {
		this.pool = pool;
		// Requests at least 256 bytes, even when overhead is smaller.
		this.buf = pool.getBuf(Math.max(overhead, 256));
	}

	/**
	 * Grows by requesting twice the needed size: with count 200 and a 256-byte buffer, writing 100
	 * bytes needs 300, so a 600-byte array is requested, the 200 bytes are copied and the old
	 * array is returned to the pool.
	 */
	private void ensureCapacity(int length) {
		int required;
		if ((required = this.count + length) > this.buf.length) {
			byte[] newBuf = this.pool.getBuf(required * 2);
			System.arraycopy(this.buf, 0, newBuf, 0, this.count);
			this.pool.returnBuf(this.buf);
			this.buf = newBuf;
		}

	}

	@Override
	public void close() throws IOException {
		this.pool.returnBuf(this.buf);
		this.buf = null;
		super.close();
	}

	@Override
	public void finalize() {
		this.pool.returnBuf(this.buf);
	}

	@Override
	public synchronized void write(int value) {
		this.ensureCapacity(1);
		super.write(value);
	}

	@Override
	public synchronized void write(byte[] buffer, int offset, int length) {
		this.ensureCapacity(length);
		super.write(buffer, offset, length);
	}
}
