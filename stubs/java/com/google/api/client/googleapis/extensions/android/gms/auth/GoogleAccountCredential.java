// Stand-in for GoogleAccountCredential of google-api-client-android (which asks Google Play services
// for an OAuth token at request time, and that can't run here): only the members SaveDrive calls.
// Every request of the Drive client gets a stand-in bearer header naming the selected account;
// no token is fetched from anywhere.
package com.google.api.client.googleapis.extensions.android.gms.auth;

import android.accounts.Account;
import android.content.Context;

import com.google.api.client.http.HttpRequest;
import com.google.api.client.http.HttpRequestInitializer;

import java.util.Collection;

public class GoogleAccountCredential implements HttpRequestInitializer {

    private Account selectedAccount;

    private GoogleAccountCredential() {
    }

    public static GoogleAccountCredential usingOAuth2(Context context, Collection<String> scopes) {
        return new GoogleAccountCredential();
    }

    public final GoogleAccountCredential setSelectedAccount(Account selectedAccount) {
        this.selectedAccount = selectedAccount;
        return this;
    }

    @Override
    public void initialize(HttpRequest request) {
        String name = selectedAccount == null ? "" : selectedAccount.name;
        request.getHeaders().setAuthorization("Bearer standin." + name);
    }
}
