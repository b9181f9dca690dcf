// Stand-in for Google Play services' GoogleAuthUtil: tokens come from the device's AccountManager only.
package com.google.android.gms.auth;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AuthenticatorException;
import android.accounts.OperationCanceledException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.io.IOException;

public class GoogleAuthUtil {

    private static final String ACCOUNT_TYPE = "com.google";

    /** Blocking; not on the main thread. No token unless the AccountManager holds one for the account. */
    public static String getToken(Context context, String accountName, String scope)
            throws IOException, UserRecoverableAuthException, GoogleAuthException {
        Bundle result;
        try {
            // A token comes only from the platform AccountManager for a com.google account, with
            // the scope passed as the token type, where the library asks Google Play services for
            // it.
            result = AccountManager.get(context).getAuthToken(new Account(accountName, ACCOUNT_TYPE), scope,
                    null, false, null, null).getResult();
        } catch (OperationCanceledException | AuthenticatorException e) {
            throw new GoogleAuthException(e.toString());
        }
        Intent intent = result.getParcelable(AccountManager.KEY_INTENT);
        if (intent != null) {
            throw new UserRecoverableAuthException("NeedPermission", intent);
        }
        String token = result.getString(AccountManager.KEY_AUTHTOKEN);
        if (token == null) {
            throw new GoogleAuthException("no token for " + accountName);
        }
        return token;
    }

    public static void clearToken(Context context, String token) {
        AccountManager.get(context).invalidateAuthToken(ACCOUNT_TYPE, token);
    }
}
