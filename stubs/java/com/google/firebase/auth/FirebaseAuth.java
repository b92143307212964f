// Stand-in for Firebase Auth class com.google.firebase.auth.FirebaseAuth (firebase-auth is not served
// by the registry). One process-wide instance; no user is signed in at start. signInWithCredential
// takes a Google credential whose ID token comes from the Google Sign-In stand-in and signs that
// Google account in; signOut clears the user. The user lives in memory only, for the life of the
// process (tests that need "signed out" call signOut() first).
package com.google.firebase.auth;

import android.net.Uri;
import android.util.Base64;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import org.json.JSONObject;

import java.security.MessageDigest;

public class FirebaseAuth {

    private static final FirebaseAuth INSTANCE = new FirebaseAuth();

    private FirebaseUser currentUser;

    private FirebaseAuth() {
    }

    public static FirebaseAuth getInstance() {
        return INSTANCE;
    }

    public FirebaseUser getCurrentUser() {
        return currentUser;
    }

    /**
     * The ID token is the one GoogleSignInAccount.getIdToken() gives: its middle part is the
     * Base64 (URL-safe) JSON of the account (sub, email, name, picture). The uid is derived from
     * the Google account id, so the same account always gets the same uid.
     */
    public Task<AuthResult> signInWithCredential(AuthCredential credential) {
        try {
            String[] parts = credential.idToken.split("\\.");
            JSONObject claims = new JSONObject(new String(
                    Base64.decode(parts[1], Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING), "UTF-8"));
            String sub = claims.getString("sub");
            String picture = claims.optString("picture", "");
            final FirebaseUser user = new FirebaseUser(uidFor(sub),
                    claims.optString("name", null),
                    claims.optString("email", null),
                    picture.isEmpty() ? null : Uri.parse(picture));
            currentUser = user;
            return Tasks.<AuthResult>forResult(new AuthResult() {
                @Override
                public FirebaseUser getUser() {
                    return user;
                }
            });
        } catch (Exception e) {
            return Tasks.forException(new Exception("The supplied auth credential is malformed.", e));
        }
    }

    public void signOut() {
        currentUser = null;
    }

    private static String uidFor(String googleId) throws Exception {
        byte[] digest = MessageDigest.getInstance("SHA-256").digest(("google.com:" + googleId).getBytes("UTF-8"));
        StringBuilder sb = new StringBuilder();
        for (byte b : digest) {
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.substring(0, 28);
    }
}
