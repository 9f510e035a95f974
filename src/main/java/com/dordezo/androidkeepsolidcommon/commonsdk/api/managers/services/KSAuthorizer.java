package com.dordezo.androidkeepsolidcommon.commonsdk.api.managers.services;

import com.dordezo.androidkeepsolidcommon.commonsdk.api.exceptions.KSException;
import com.dordezo.androidkeepsolidcommon.commonsdk.entities.KSAccountUserInfo;

/**
 * Signs in and registers accounts; a success leaves the session's tokens with the transport.
 */
public interface KSAuthorizer {

    KSAccountUserInfo authorizeWithLogin(String login, String password) throws KSException;

    /** Signs in to an account registered with a temporary login, which has no password. */
    KSAccountUserInfo authorizeWithTemporaryLogin(String login) throws KSException;

    KSAccountUserInfo registerWithLogin(String login, String password, boolean subscribe) throws KSException;

    /** Registers a temporary login; the password may be null. */
    KSAccountUserInfo registerWithTemporaryLogin(String login, String password) throws KSException;
}
