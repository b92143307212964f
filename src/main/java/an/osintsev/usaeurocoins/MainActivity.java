/*
 * Startup activity that shows no screen of its own. It reads two consent flags from private
 * preferences and passes them to the ad SDK before initializing it. It then configures Parse with
 * an application id and server address that are decoded from resource strings, using keys returned
 * by the native methods. Finally it opens MainActivity2 and finishes itself.
 */
package an.osintsev.usaeurocoins;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.parse.Parse;
import com.yandex.mobile.ads.common.InitializationListener;
import com.yandex.mobile.ads.common.MobileAds;

public class MainActivity extends Activity {

    /**
     * These are implemented in the native library loaded below and are given slices of the web
     * client id resource.
     */
    private native String stringFromJNI(String inputer);
    private native String stringServerFromJNI(String inputer);

    private final String APP_PREFERENCES = "mysettings";

    // Used to load the 'usaeurocoins' library on application startup.
    static {
        System.loadLibrary("usaeurocoins");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        SharedPreferences mSettings = getSharedPreferences(APP_PREFERENCES, Context.MODE_PRIVATE);
        // Both flags read as false until something stores them under these resource-named keys.
        boolean myConsent = mSettings.getBoolean(getResources().getString(R.string.APP_Consent_Request), false);
        boolean loc = mSettings.getBoolean(getResources().getString(R.string.APP_Location_Request), false);

        // Consent is set before initialize so the ad SDK starts with these values.
        MobileAds.setUserConsent(myConsent);
        MobileAds.setLocationConsent(loc);

        // The listener is empty, so nothing here waits for the ad SDK to finish initializing.
        InitializationListener listener = () -> {
        };

        MobileAds.initialize(this, listener);
        // The substrings (0 to 8 and 3 to 10) need default_web_client_id to be at least 10
        // characters, or substring throws and startup fails.
        Parse.initialize(new Parse.Configuration.Builder(this)
                .applicationId(DeCode.decode(getResources().getString(R.string.applicationid2),
                        stringFromJNI(this.getString(R.string.default_web_client_id).substring(0, 8)) ))
                .server(DeCode.decode(getResources().getString(R.string.server),
                        stringServerFromJNI(this.getString(R.string.default_web_client_id).substring(3, 10)) ))
                .enableLocalDataStore()
                .build());

        Intent intent = new Intent(this, MainActivity2.class);
        startActivity(intent);
        // Finishing here means Back from MainActivity2 does not return to this activity.
        this.finish();
    }
}
