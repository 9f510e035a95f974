package com.dordezo.androidkeepsolidcommon.commonsdk.utils.encryption;

/**
 * Encrypts preference keys and values.
 */
public interface EncryptionManager {

    String encrypt(String value);

    String decrypt(String value);
}
