/*
 * Contract for the object that sends requests to the server and keeps the authentication state
 * around them: access tokens and their refresh, the stored account, the connection pool, the
 * social-auth delegate, the request builder and the provider that localizes error responses.
 */
package com.dordezo.androidkeepsolidcommon.commonsdk.api.transport;

import android.accounts.AccountsException;
import android.content.Context;

import com.dordezo.androidkeepsolidcommon.commonsdk.api.exceptions.KSException;
import com.dordezo.androidkeepsolidcommon.commonsdk.api.exceptions.TokenExpiredException;
import com.dordezo.androidkeepsolidcommon.commonsdk.protocol.auth.KSAuthDataSource;
import com.dordezo.androidkeepsolidcommon.commonsdk.protocol.auth.social.KSSocialAuthDelegate;

public interface KSTransport {

    void forceRefreshToken() throws KSException, NullPointerException;

    /**
     * Variant that refreshes the token using credentials from the given data source instead of the
     * stored ones.
     */
    void forceRefreshToken(KSAuthDataSource dataSource) throws KSException, NullPointerException;

    void clearAuthData();

    void clearConnectionPool();

    Context getContext();

    String getAccessToken();

    boolean isHasAuthData();

    KSResponse sendRequest(KSRequest request) throws KSException;

    void trySetAccountByLogin(String login) throws SecurityException, AccountsException, TokenExpiredException, KSException, NullPointerException;

    KSSocialAuthDelegate getAuthDelegate();

    void setAuthDelegate(KSSocialAuthDelegate authDelegate);

    KSRequestBuilder getRequestBuilder();

    void setRequestBuilder(KSRequestBuilder requestBuilder);

    void cancelAllRequests();

    /**
     * Builds an exception whose message is the localized text for the given response code.
     */
    KSException getLocalizedException(int code);

    /**
     * Lets callers swap in a provider, such as KSDefaultLocalizedResponseProvider, to change how
     * error responses are worded.
     */
    void setLocalizedResponseProvider(LocalizedResponseProvider provider);
}
