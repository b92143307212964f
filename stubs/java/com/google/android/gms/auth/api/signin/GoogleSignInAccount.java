// Stand-in for Google Sign-In class com.google.android.gms.auth.api.signin.GoogleSignInAccount: the
// account the host's picker handed back. Its id is derived from the e-mail, and its ID token is an
// unsigned token whose middle part is the Base64 (URL-safe) JSON {sub, email, name, picture} that
// the FirebaseAuth stand-in reads.
package com.google.android.gms.auth.api.signin;

import android.accounts.Account;
import android.util.Base64;

import org.json.JSONObject;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.Locale;

public class GoogleSignInAccount {

    private final String id;
    private final String email;
    private final String displayName;
    private final String photoUrl;

    GoogleSignInAccount(String email, String displayName, String photoUrl) {
        this.email = email;
        this.displayName = displayName;
        this.photoUrl = photoUrl;
        this.id = idFor(email);
    }

    public Account getAccount() {
        return new Account(email, "com.google");
    }

    public String getIdToken() {
        try {
            JSONObject claims = new JSONObject();
            claims.put("sub", id);
            claims.put("email", email);
            if (displayName != null) claims.put("name", displayName);
            if (photoUrl != null) claims.put("picture", photoUrl);
            return part("{\"alg\":\"none\"}") + "." + part(claims.toString()) + ".";
        } catch (Exception e) {
            return null;
        }
    }

    private static String part(String json) throws Exception {
        return Base64.encodeToString(json.getBytes("UTF-8"),
                Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
    }

    /** 21 decimal digits, the same for the same e-mail (case ignored). */
    private static String idFor(String email) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5")
                    .digest(email.toLowerCase(Locale.ROOT).getBytes("UTF-8"));
            String digits = new BigInteger(1, digest).toString() + "000000000000000000000";
            return "1" + digits.substring(0, 20);
        } catch (Exception e) {
            return "100000000000000000000";
        }
    }
}
