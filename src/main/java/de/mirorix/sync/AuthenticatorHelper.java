/*
 * A minimal AbstractAccountAuthenticator: every request either returns null or throws
 * UnsupportedOperationException, so the account manager gets no intent, token or feature answer
 * from it.
 */
package de.mirorix.sync;

import android.accounts.AbstractAccountAuthenticator;
import android.accounts.Account;
import android.accounts.AccountAuthenticatorResponse;
import android.accounts.NetworkErrorException;
import android.content.Context;
import android.os.Bundle;

/**
 * Account authenticator of the sync account. The account is added and removed by the app itself
 * (SyncManager, explicitly and without password); the login runs through the community screens,
 * so the authenticator offers no login, tokens or features of its own.
 */
public class AuthenticatorHelper extends AbstractAccountAuthenticator {

    public AuthenticatorHelper(Context context) {
        super(context);
    }

    @Override
    public Bundle editProperties(AccountAuthenticatorResponse response, String accountType) {
        // Any call to edit properties fails with UnsupportedOperationException.
        throw new UnsupportedOperationException();
    }

    @Override
    public Bundle addAccount(AccountAuthenticatorResponse response, String accountType, String authTokenType,
            String[] requiredFeatures, Bundle options) throws NetworkErrorException {
        // Returns null and never uses the response, so no account is created through this path.
        return null;
    }

    @Override
    public Bundle confirmCredentials(AccountAuthenticatorResponse response, Account account, Bundle options)
            throws NetworkErrorException {
        // Credential confirmation behaves the same way: it returns null and makes no call on the
        // response.
        return null;
    }

    @Override
    public Bundle getAuthToken(AccountAuthenticatorResponse response, Account account, String authTokenType,
            Bundle options) throws NetworkErrorException {
        // Requests for tokens, token labels, credential updates and features all throw, so a
        // caller cannot get a token for this account from here.
        throw new UnsupportedOperationException();
    }

    @Override
    public String getAuthTokenLabel(String authTokenType) {
        throw new UnsupportedOperationException();
    }

    @Override
    public Bundle updateCredentials(AccountAuthenticatorResponse response, Account account, String authTokenType,
            Bundle options) throws NetworkErrorException {
        throw new UnsupportedOperationException();
    }

    @Override
    public Bundle hasFeatures(AccountAuthenticatorResponse response, Account account, String[] features)
            throws NetworkErrorException {
        throw new UnsupportedOperationException();
    }
}
