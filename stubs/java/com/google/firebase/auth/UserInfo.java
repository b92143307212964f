// Stand-in for Firebase Auth interface com.google.firebase.auth.UserInfo (a user's profile as one
// sign-in provider gives it).
package com.google.firebase.auth;

import android.net.Uri;

public interface UserInfo {
    Uri getPhotoUrl();
}
