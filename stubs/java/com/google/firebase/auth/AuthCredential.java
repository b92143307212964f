// Stand-in for Firebase Auth class com.google.firebase.auth.AuthCredential: carries the Google ID
// token to FirebaseAuth.signInWithCredential.
package com.google.firebase.auth;

public class AuthCredential {

    final String idToken;

    AuthCredential(String idToken) {
        this.idToken = idToken;
    }
}
