/*
 * Tests the launch path and the home screen. MainActivity sets the ad consents, sets up Parse and
 * hands off to MainActivity2. The home grid has 9 tiles on first run and fewer when settings hide
 * sections, and its drawer opens the collection, help and settings screens, with sign-in shown
 * only in Russian.
 */
package an.osintsev.usaeurocoins;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.widget.GridView;
import android.widget.TextView;
import com.google.android.material.navigation.NavigationView;
import com.yandex.mobile.ads.common.MobileAds;
import com.parse.ParseCloud;
import java.util.HashMap;
import java.util.Map;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowActivity;
import standin.Servers;

@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest {

    private static int tiles(MainActivity2 home) {
        return ((GridView) home.findViewById(R.id.gvMain)).getAdapter().getCount();
    }

    @Test
    public void startSetsAdConsentConnectsTheServerAndOpensTheHomeScreen() throws Exception {
        // The consent preference is written before the start, so MobileAds receives TRUE. Location
        // consent is never set and reads FALSE.
        TestApp.settings().edit().putBoolean("APP_Consent_Request", true).commit();
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(MobileAds.isInitialized());
        assertEquals(Boolean.TRUE, MobileAds.getUserConsent());
        assertEquals(Boolean.FALSE, MobileAds.getLocationConsent());    // never asked
        // Parse was set up with the decoded server address: a cloud call reaches the stand-in there
        Servers.start(1337, 0);
        // The local server runs on port 1337 only for this call, and finally stops it even when
        // the assertion fails. CheckSubscriptionsSeller with a UID parameter is expected to answer
        // FALSE.
        try {
            Map<String, Object> params = new HashMap<>();
            params.put("UID", "someone");
            assertEquals(Boolean.FALSE, ParseCloud.callFunction("CheckSubscriptionsSeller", params));
        } finally {
            Servers.stop();
        }
        assertEquals(MainActivity2.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // MainActivity starts MainActivity2 and then finishes itself.
        assertTrue(main.isFinishing());
    }

    @Test
    public void firstRunAsksWhereThenLaterStartsDoNot() {
        MainActivity2 home = TestApp.startHome();
        // After a first run the grid has 9 tiles under the plain app_name title, base path 1 is
        // stored, and eurousa.db exists in the external files directory.
        assertEquals(9, tiles(home));
        assertEquals(home.getString(R.string.app_name), home.getTitle().toString());
        assertEquals(1, TestApp.settings().getInt("APP_PREFERENCES_BASE_PATH", -1));
        assertTrue(new java.io.File(home.getExternalFilesDir(null), "eurousa.db").exists());

        ShadowAlertDialog.reset();
        // A second start with the settings left by the first shows a ProgressDialog as its latest
        // alert, and its grid fills later, so the test waits for 9 tiles.
        MainActivity2 again = Robolectric.buildActivity(MainActivity2.class, TestApp.launch()).setup().get();
        assertTrue(ShadowAlertDialog.getLatestAlertDialog() instanceof android.app.ProgressDialog);
        GridView grid = again.findViewById(R.id.gvMain);
        TestApp.waitFor(() -> grid.getAdapter().getCount() == 9);
    }

    @Test
    public void tilesFollowTheSettings() {
        MainActivity2 home = TestApp.startHome();
        Menu menu = ((NavigationView) home.findViewById(R.id.nav_view)).getMenu();
        // Settings is opened from the drawer for a result. The test switches off two sections in
        // the default preferences and returns RESULT_OK, after which home rebuilds its grid with 7
        // tiles.
        menu.performIdentifierAction(R.id.set, 0);
        ShadowActivity.IntentForResult settings = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(SettingActivity.class.getName(), settings.intent.getComponent().getClassName());
        PreferenceManager.getDefaultSharedPreferences(home).edit()
                .putBoolean("APP_PREFERENCES_FIND", false).putBoolean("APP_PREFERENCES_USA", false).commit();
        shadowOf(home).receiveResult(settings.intent, Activity.RESULT_OK, null);
        assertEquals(7, tiles(home));
        // each tile says its section's label, hidden sections leaving no gap: tile 1 is section 1, tile 4 section 5
        GridView grid = home.findViewById(R.id.gvMain);
        String[] labels = home.getResources().getStringArray(R.array.main_list);
        assertEquals(labels[1], ((TextView) grid.getAdapter().getView(0, null, grid).findViewById(R.id.label)).getText());
        assertEquals(labels[5], ((TextView) grid.getAdapter().getView(3, null, grid).findViewById(R.id.label)).getText());
    }

    @Test
    public void drawerOpensCollectionAndHelpButNoSignInInEnglish() {
        MainActivity2 home = TestApp.startHome();
        Menu menu = ((NavigationView) home.findViewById(R.id.nav_view)).getMenu();
        // In English the sign-in item is hidden, while the collection and help items start their
        // screens.
        assertFalse(menu.findItem(R.id.autorisation).isVisible());
        menu.performIdentifierAction(R.id.mycol, 0);
        assertEquals(MyCollectionActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        menu.performIdentifierAction(R.id.mhelp, 0);
        assertEquals(AboutActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    @Config(qualifiers = "ru")
    public void signInShowsInRussian() {
        MainActivity2 home = TestApp.startHome();
        Menu menu = ((NavigationView) home.findViewById(R.id.nav_view)).getMenu();
        // Under the ru qualifier the sign-in item is visible and starts GoogleSignInActivity.
        assertTrue(menu.findItem(R.id.autorisation).isVisible());
        menu.performIdentifierAction(R.id.autorisation, 0);
        assertEquals(GoogleSignInActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }
}
