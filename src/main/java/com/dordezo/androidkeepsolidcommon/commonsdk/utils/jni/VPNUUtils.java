/*
 * Computes an HMAC-SHA1 of a message under a string key and returns it as lowercase hex, or an
 * empty string when building the key or MAC fails.
 */
package com.dordezo.androidkeepsolidcommon.commonsdk.utils.jni;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.spongycastle.util.Strings;
import org.spongycastle.util.encoders.Hex;

public class VPNUUtils {
    private static final String LOG_TAG = "VPNUUtils";

    public static String calculateKey(String message, String keyString) {
        Mac mac;
        try {
            SecretKeySpec hmacKey = new SecretKeySpec(keyString.getBytes(), "HmacSHA1");
            mac = Mac.getInstance("HmacSHA1");
            mac.init(hmacKey);
        } catch (Exception ex) {
            ex.printStackTrace();
            return "";
        }
        // Both strings are encoded with the platform default charset, and the 20-byte MAC becomes
        // 40 hex characters.
        byte[] bytes = mac.doFinal(message.getBytes());
        return Strings.fromByteArray(Hex.encode(bytes, 0, bytes.length));
    }
}
