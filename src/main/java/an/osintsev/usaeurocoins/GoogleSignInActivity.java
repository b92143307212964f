/*
 * Links a Google account to Firebase Auth and keeps the public profile in step with it. onCreate
 * builds a Google sign-in client that asks for an ID token and shows whoever is already signed in;
 * ClickSignIn opens the account chooser, and onActivityResult turns the chosen account into a
 * Firebase credential. A successful sign-in stores the Google name if none is stored, refreshes
 * the screen and sends the profile, as ClickSave does after storing an edited name and city.
 * ClickSignOut signs out of both services and clears the stored profile values. updateUI is the
 * only place that switches the sign-in and sign-out buttons.
 */
package an.osintsev.usaeurocoins;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GoogleAuthProvider;
import com.parse.FunctionCallback;
import com.parse.ParseCloud;
import com.parse.ParseException;

import java.util.HashMap;

/**
 * Sign-in with Google into Firebase Auth; the Firebase uid is what the online screens send. While
 * signed in, the user gives the name and city other users see in the have/want/sell lists: they
 * are kept in "mysettings" (APP_PREFERENCES_DISPLAYNAME, APP_PREFERENCES_DEFCITY) and sent with
 * the photo to the server's user record (cloud function UpdateTime).
 */
public class GoogleSignInActivity extends Activity {

    /**
     * Firebase session; getCurrentUser is null while signed out, and ClickSave relies on that.
     */
    private FirebaseAuth mAuth;
    /**
     * Google account client; it produces the chooser intent and is signed out together with
     * Firebase.
     */
    private GoogleSignInClient mGoogleSignInClient;
    private SharedPreferences mSettings;
    private TextView mStatus;
    /**
     * Editable name and city fields, filled from "mysettings" by updateUI.
     */
    private EditText mName, mCity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_google);
        mSettings = getSharedPreferences(MyCode.APP_PREFERENCES, Context.MODE_PRIVATE);
        mStatus = findViewById(R.id.status);
        mName = findViewById(R.id.displayname);
        mCity = findViewById(R.id.displaycity);

        // The ID token must be requested with the web client id, because firebaseAuthWithGoogle
        // builds its Firebase credential from that token.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(getString(R.string.default_web_client_id))
                .requestEmail()
                .build();
        mGoogleSignInClient = GoogleSignIn.getClient(this, gso);
        mAuth = FirebaseAuth.getInstance();
        // Shows a user who is still signed in from an earlier run.
        updateUI(mAuth.getCurrentUser());
    }

    public void ClickSignIn(View v) {
        startActivityForResult(mGoogleSignInClient.getSignInIntent(), MyCode.RC_SIGN_IN);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results for other request codes are left alone.
        if (requestCode == MyCode.RC_SIGN_IN) {
            // getResult throws ApiException when the chooser was cancelled or sign-in failed.
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            try {
                firebaseAuthWithGoogle(task.getResult(ApiException.class));
            } catch (ApiException e) {
                // no account chosen: stay signed out
                updateUI(null);
            }
        }
    }

    private void firebaseAuthWithGoogle(GoogleSignInAccount account) {
        // null for the access token; the ID token alone is enough for a Google credential.
        AuthCredential credential = GoogleAuthProvider.getCredential(account.getIdToken(), null);
        mAuth.signInWithCredential(credential).addOnCompleteListener(new OnCompleteListener<AuthResult>() {
            @Override
            public void onComplete(Task<AuthResult> task) {
                if (task.isSuccessful()) {
                    FirebaseUser user = task.getResult().getUser();
                    // the Google name is the first name others see
                    String name = mSettings.getString(getString(R.string.APP_PREFERENCES_DISPLAYNAME), "");
                    // Only an empty stored name is replaced, so a name saved with ClickSave
                    // survives later sign-ins.
                    if (name.equals("") && user.getDisplayName() != null) {
                        SharedPreferences.Editor editor = mSettings.edit();
                        editor.putString(getString(R.string.APP_PREFERENCES_DISPLAYNAME), user.getDisplayName());
                        editor.commit();
                    }
                    updateUI(user);
                    // Sent after the name is stored, so the server receives the seeded name.
                    SendProfile(user);
                } else {
                    Toast.makeText(GoogleSignInActivity.this, getString(R.string.msg_errore_token),
                            Toast.LENGTH_LONG).show();
                    updateUI(null);
                }
            }
        });
    }

    /** Keeps the name and city; the city must be given. */
    public void ClickSave(View v) {
        FirebaseUser user = mAuth.getCurrentUser();
        // Saving does nothing while signed out, as there is no uid to send.
        if (user == null) return;
        String city = mCity.getText().toString().trim();
        // The name may be empty, the city may not.
        if (city.equals("")) {
            Toast.makeText(this, getString(R.string.msg_nocity), Toast.LENGTH_LONG).show();
            return;
        }
        SharedPreferences.Editor editor = mSettings.edit();
        editor.putString(getString(R.string.APP_PREFERENCES_DISPLAYNAME), mName.getText().toString().trim());
        editor.putString(getString(R.string.APP_PREFERENCES_DEFCITY), city);
        editor.commit();
        // The same record is sent again, now with the edited values.
        SendProfile(user);
    }

    public void ClickSignOut(View v) {
        mAuth.signOut();
        // Signing out of the Google client too makes the next ClickSignIn offer the account
        // chooser again instead of reusing this account.
        mGoogleSignInClient.signOut();
        // the next user must not get this user's photo, name or city
        MyCode.SetDisplayImg("");
        // Both keys are removed, so updateUI and SendProfile read "" for them until the next
        // sign-in or save.
        mSettings.edit().remove(getString(R.string.APP_PREFERENCES_DISPLAYNAME))
                .remove(getString(R.string.APP_PREFERENCES_DEFCITY)).commit();
        updateUI(null);
    }

    /** The user record other users see: uid, name, city and photo. */
    private void SendProfile(FirebaseUser user) {
        // The server record is keyed by the Firebase uid; name and city come from the stored
        // preferences, not from the fields on screen.
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("UID", user.getUid());
        params.put("displayname", mSettings.getString(getString(R.string.APP_PREFERENCES_DISPLAYNAME), ""));
        params.put("city", mSettings.getString(getString(R.string.APP_PREFERENCES_DEFCITY), ""));
        params.put("img", MyCode.GetDisplayImg(user));
        params.put(getString(R.string.MyKey), DeCode.decode(getString(R.string.GarryKey),
                DeCode.GetKey(getString(R.string.TrueKey), getString(R.string.default_web_client_id).substring(4, 14))));
        // The call runs in the background; only a failure is reported, and not once the activity
        // is finishing.
        ParseCloud.callFunctionInBackground(getString(R.string.UpdateTime), params, new FunctionCallback<Object>() {
            public void done(Object result, ParseException e) {
                if (e != null && !isFinishing()) MyCode.alert(e.getMessage(), GoogleSignInActivity.this);
            }
        });
    }

    private void updateUI(FirebaseUser user) {
        if (user != null) {
            // Name and email on two lines, or the email alone when the account has no name.
            if (user.getDisplayName() != null) mStatus.setText(user.getDisplayName() + "\n" + user.getEmail());
            else mStatus.setText(user.getEmail());
            // The fields show the stored values, so unsaved edits are replaced each time the
            // signed-in state is shown.
            mName.setText(mSettings.getString(getString(R.string.APP_PREFERENCES_DISPLAYNAME), ""));
            mCity.setText(mSettings.getString(getString(R.string.APP_PREFERENCES_DEFCITY), ""));
            findViewById(R.id.sign_in_button).setVisibility(View.GONE);
            findViewById(R.id.sign_out_and_disconnect).setVisibility(View.VISIBLE);
        } else {
            mStatus.setText(getString(R.string.sign_out_status));
            findViewById(R.id.sign_in_button).setVisibility(View.VISIBLE);
            findViewById(R.id.sign_out_and_disconnect).setVisibility(View.GONE);
        }
    }
}
