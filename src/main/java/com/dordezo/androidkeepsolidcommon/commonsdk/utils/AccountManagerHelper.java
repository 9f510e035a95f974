/*
 * Keeps login accounts in the Android AccountManager under an account type read from a string
 * resource. Each account stores the creating app's package name and an auth type as user data, and
 * a refresh token as an auth token of type TOKEN_TYPE_RH. getAccountsByType lists these accounts,
 * getAccountByLogin picks one by name, and the public methods look up, save or remove accounts
 * through it.
 */
package com.dordezo.androidkeepsolidcommon.commonsdk.utils;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AuthenticatorException;
import android.accounts.OperationCanceledException;
import android.content.Context;
import android.os.Bundle;

import com.dordezo.androidkeepsolidcommon.commonsdk.entities.KSIDAccount;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class AccountManagerHelper {

	private static final String UDATA_KEY_CREATOR = "creator_package_id";
	private static final String UDATA_KEY_AUTH_TYPE = "auth_type";
	private static final String TOKEN_TYPE_RH = "token_rh";

	/**
	 * Returns the first account whose name equals login; when providedCreatorId is non-null, the
	 * stored creator id must match it too. Returns null if none matches.
	 */
	private static Account getAccountByLogin(Context context, String login, String providedCreatorId) {
		ArrayList<KSIDAccount> accounts = getAccountsByType(context.getApplicationContext());
		if (accounts.size() > 0) {
			for (KSIDAccount account : accounts) {
				if (account.getAccount().name.equals(login)) {
					if (providedCreatorId == null || providedCreatorId.equals(account.getCreatorId())) {
						return account.getAccount();
					}
				}
			}
		}
		return null;
	}

	public static JSONObject getAccountInfoJSON(Context context, String login) {
		AccountManager accountManager = AccountManager.get(context.getApplicationContext());

		Account selectedAccount = AccountManagerHelper.getAccountByLogin(context, login, null);

		if (selectedAccount == null)
			return null;

		JSONObject accountData = null;
		try {
			// Blocks until the token is returned, so this must not run on the main thread.
			// Authenticator, IO and cancel failures happen before accountData is created, so they
			// end in a null result.
			String refreshToken = accountManager.blockingGetAuthToken(selectedAccount,
					TOKEN_TYPE_RH, false);
			accountData = new JSONObject();
			accountData.put("login", selectedAccount.name);
			accountData.put("refresh_token", refreshToken);
			return accountData;
		} catch (JSONException | AuthenticatorException | IOException | OperationCanceledException e) {
			e.printStackTrace();
		}
		return accountData;
	}

	/**
	 * Returns a single space when the resource is missing or the lookup throws, since resId stays
	 * 0 in both cases.
	 */
	private static String getAccountType(Context context) {
		int resId = 0;
		try {
			resId = context.getApplicationContext().getResources().getIdentifier("vpn_sdk_authenticator_type", "string", context.getApplicationContext().getPackageName());
		} catch (Exception e) {
			//ignored
		}
		if (resId == 0) {
			return " ";
		}
		return context.getString(resId);
	}

	public static ArrayList<KSIDAccount> getAccountsByType(Context context) {
		// Returns an empty list whenever this check fails, before AccountManager is touched.
		if (!SXDevAppInfoManager.isSuitableForXAuth()) {
			return new ArrayList<>();
		}

		AccountManager accountManager = AccountManager.get(context.getApplicationContext());
		ArrayList<KSIDAccount> result = new ArrayList<>();

		Account[] accountArray = accountManager.getAccountsByType(getAccountType(context));

		if (accountArray.length == 0) {
			return result;
		}

		for (Account account : accountArray) {
			String creatorId = accountManager.getUserData(account, UDATA_KEY_CREATOR);
			String authType = accountManager.getUserData(account, UDATA_KEY_AUTH_TYPE);
			result.add(new KSIDAccount(account, creatorId, authType));
		}
		return result;
	}

	public static void removeAccount(Context context, String login) {
		AccountManager accountManager = AccountManager.get(context);
		// Passing this app's package name as creator means only accounts this app created are
		// removed.
		Account selectedAccount = getAccountByLogin(context, login,
				context.getApplicationContext().getPackageName());

		if (selectedAccount != null) {
			accountManager.removeAccountExplicitly(selectedAccount);
		}
	}

	public static void saveAccount(Context context, String login, int authType, String refreshToken) {
		AccountManager accountManager = AccountManager.get(context.getApplicationContext());

		// Matches by login regardless of creator, so an account made by another package is updated
		// here: its auth type is overwritten and its creator id kept.
		Account account = AccountManagerHelper.getAccountByLogin(context, login, null);

		if (account == null) {
			Bundle userData = new Bundle();
			userData.putString(UDATA_KEY_CREATOR, context.getApplicationContext().getPackageName());
			// authType is stored as its decimal string, so 2 becomes "2".
			userData.putString(UDATA_KEY_AUTH_TYPE, String.valueOf(authType));
			account = new Account(login, getAccountType(context.getApplicationContext()));
			accountManager.addAccountExplicitly(account, null, userData);
		} else {
			accountManager.setUserData(account, UDATA_KEY_AUTH_TYPE, String.valueOf(authType));
		}

		accountManager.setAuthToken(account, TOKEN_TYPE_RH, refreshToken);
	}

}
