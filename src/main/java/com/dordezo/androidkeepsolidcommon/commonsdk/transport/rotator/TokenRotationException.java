/*
 * An IOException subtype that carries only a message, with no cause.
 */
package com.dordezo.androidkeepsolidcommon.commonsdk.transport.rotator;

import java.io.IOException;

public final class TokenRotationException extends IOException {
	public TokenRotationException(String message) {
		super(message);
	}
}
