package com.dordezo.androidkeepsolidcommon.commonsdk.protocol.auth.social;

/**
 * Handles sign-in through a social network; the transport only keeps it.
 */
public interface KSSocialAuthDelegate {
}
