package com.dordezo.androidkeepsolidcommon.commonsdk.api.exceptions;

/**
 * A stored refresh token has expired, so the session cannot be renewed with it.
 */
public class TokenExpiredException extends Exception {

    public TokenExpiredException(String message) {
        super(message);
    }
}
