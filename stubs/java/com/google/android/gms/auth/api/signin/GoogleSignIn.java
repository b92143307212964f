// Stand-in for Google Sign-In class com.google.android.gms.auth.api.signin.GoogleSignIn
// (play-services-auth and the GoogleSignIn* classes of play-services-base are left out of the build).
// The account picker is the host's: getSignInIntent() asks for it, and the result Intent the host
// hands back names the chosen account:
//   AccountManager.KEY_ACCOUNT_NAME ("authAccount"): the account's e-mail (required);
//   GoogleSignIn.EXTRA_DISPLAY_NAME / GoogleSignIn.EXTRA_PHOTO_URL: its name / photo URL (optional).
// No Intent, or one without an e-mail (picker cancelled), gives a failed Task (ApiException 12501,
// "sign-in cancelled").
package com.google.android.gms.auth.api.signin;

import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public final class GoogleSignIn {

    public static final String EXTRA_DISPLAY_NAME = "an.standin.signin.displayName";
    public static final String EXTRA_PHOTO_URL = "an.standin.signin.photoUrl";

    private GoogleSignIn() {
    }

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient();
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        String email = data == null ? null : data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
        if (email == null || email.isEmpty()) {
            return Tasks.forException(new ApiException(new Status(12501)));
        }
        return Tasks.forResult(new GoogleSignInAccount(email,
                data.getStringExtra(EXTRA_DISPLAY_NAME), data.getStringExtra(EXTRA_PHOTO_URL)));
    }
}
