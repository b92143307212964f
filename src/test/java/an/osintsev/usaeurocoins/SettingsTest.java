/*
 * Reaches the settings, my-collection and help screens through the home screen's drawer and checks
 * what each shows and how it acts back on home. drawer taps a menu item and builds the screen it
 * started. pref looks a preference up by the string resource holding its key, and click taps that
 * preference's row in the settings list as a user would. The collection test writes its coin marks
 * with BackupTest's helper and switches a section off in the default shared preferences before
 * opening the screen.
 */
package an.osintsev.usaeurocoins;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.backup.BackupManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import com.google.android.material.navigation.NavigationView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBackupManager;

/** Settings, my collection, help and the settings backup, each reached from the home screen's drawer. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    @Test
    public void settingsShowTheChosenEntriesAndTheTilesFollow() {
        MainActivity2 home = TestApp.startHome();
        SettingActivity settings = drawer(home, R.id.set, SettingActivity.class);
        String[] sizes = settings.getResources().getStringArray(R.array.StrSize);
        String[] sorts = settings.getResources().getStringArray(R.array.StrNameSort);
        ListPreference size = (ListPreference) pref(settings, R.string.APP_PREFERENCES_SIZE_TEXT);
        ListPreference sort = (ListPreference) pref(settings, R.string.APP_PREFERENCES_TYPESORTMONEY);
        assertEquals(sizes[3], size.getSummary());   // unset: the size_text index
        assertEquals(sorts[0], sort.getSummary());

        // Tapping the sort preference opens its choice dialog, and item 2 is picked.
        click(settings, sort);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        // Runs the work the dialog click posted, so the summary and stored value are updated
        // before they are read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(sorts[2], sort.getSummary());
        // The choice is saved as the string "2", not as an int.
        assertEquals("2", PreferenceManager.getDefaultSharedPreferences(settings)
                .getString(settings.getString(R.string.APP_PREFERENCES_TYPESORTMONEY), null));

        CheckBoxPreference usa = (CheckBoxPreference) pref(settings, R.string.APP_PREFERENCES_USA);
        assertTrue(usa.isChecked());
        click(settings, usa);
        assertFalse(usa.isChecked());

        // back on the home screen (request 50007) the USA regular tile is gone
        settings.onBackPressed();
        // Home started settings for a result. Handing back RESULT_CANCELED makes home react to the
        // changed settings: the grid drops to 8 tiles, and tile 0 now opens the section grid
        // directly instead of RegularActivity.
        Intent asked = shadowOf(home).getNextStartedActivityForResult().intent;
        shadowOf(home).receiveResult(asked, Activity.RESULT_CANCELED, null);
        GridView grid = home.findViewById(R.id.gvMain);
        assertEquals(8, grid.getAdapter().getCount());
        TestApp.tap(grid, 0);
        assertEquals(Colection.class.getName(),
                shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void myCollectionCountsTheMarksOfEachEnabledSection() {
        MainActivity2 home = TestApp.startHome();
        BackupTest.mark(300, 2, 0, "", "");        // USA regular, catalogue price 38.7
        BackupTest.mark(301, 1, 0, "", "100");     // USA regular, own price 100 instead of 240
        BackupTest.mark(401, 5, 0, "", "");        // USA regular, price 0: counted, not priced
        BackupTest.mark(0, 4, 0, "", "");          // USA commemorative, price 0.5
        BackupTest.mark(500, 3, 0, "", "");        // Euro circulation, face value 1
        BackupTest.mark(501, 1, 0, "", "");        // Euro circulation, face value 2
        // With the euro commemorative section switched off, no line for it appears below.
        PreferenceManager.getDefaultSharedPreferences(home).edit()
                .putBoolean(home.getString(R.string.APP_PREFERENCES_EURO_COM), false).commit();

        MyCollectionActivity mycol = drawer(home, R.id.mycol, MyCollectionActivity.class);
        String[] names = mycol.getResources().getStringArray(R.array.main_list_set);
        // Worked totals: USA regular has 2+1+5=8 coins of 3 kinds, priced 2×38.7+100+0=177.40.
        // Commemorative has 4 of 1 kind at 0.5, giving 2.00. Euro circulation has 3+1=4 coins of 2
        // kinds, with face value 3×1+1×2=5.00€.
        assertEquals(mycol.getString(R.string.mycollection) + ":\n\n"
                + names[0] + ": 8(3) 177.40\n"
                + names[1] + ": 4(1) 2.00\n"
                + names[2] + ": 4(2) N=5.00€\n",
                ((TextView) mycol.findViewById(R.id.textstat)).getText().toString());
        mycol.findViewById(R.id.butexitmycollection).performClick();
        assertTrue(mycol.isFinishing());
    }

    @Test
    public void helpShowsItsTextRatesAndCloses() {
        MainActivity2 home = TestApp.startHome();
        AboutActivity about = drawer(home, R.id.mhelp, AboutActivity.class);
        assertEquals(about.getString(R.string.confid),
                ((TextView) about.findViewById(R.id.textConf)).getText().toString());
        // The rate button opens the htt link with ACTION_VIEW and leaves the help screen open.
        about.findViewById(R.id.goapp).performClick();
        Intent rate = shadowOf(about).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals(Uri.parse(about.getString(R.string.htt)), rate.getData());
        assertFalse(about.isFinishing());
        about.findViewById(R.id.butexit).performClick();
        assertTrue(about.isFinishing());
    }

    @Test
    public void leavingHomeWithBackAsksForASettingsBackup() {
        MainActivity2 home = TestApp.startHome();
        // The manifest names MyBackupAgent as the backup agent.
        assertEquals(MyBackupAgent.class.getName(), home.getApplicationInfo().backupAgentName);
        ShadowBackupManager backup = shadowOf(new BackupManager(home));
        assertFalse(backup.isDataChanged());
        // Leaving home with back calls BackupManager.dataChanged, which the shadow records.
        home.onBackPressed();
        assertTrue(backup.isDataChanged());
    }

    /** Taps a drawer item of the home screen; returns the screen it started. */
    static <T extends Activity> T drawer(MainActivity2 home, int item, Class<T> type) {
        NavigationView nav = home.findViewById(R.id.nav_view);
        // Runs the item's action with flags 0, as a drawer tap does. next then asserts which
        // screen was started and builds it.
        nav.getMenu().performIdentifierAction(item, 0);
        return TestApp.next(home, type);
    }

    static Preference pref(SettingActivity settings, int key) {
        // The key is looked up by its text, so this gives null if no preference with that key is
        // on the screen.
        return settings.findPreference(settings.getString(key));
    }

    /** Taps a row of the settings list as the user does. */
    static void click(SettingActivity settings, Preference p) {
        // Waits for the settings list to get its adapter, since rows can only be found once it
        // exists.
        TestApp.waitFor(() -> settings.getListView().getAdapter() != null);
        ListView list = settings.getListView();
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Rows are matched by identity with the given preference object.
            if (adapter.getItem(i) == p) {
                // The tap goes through the list's item-click handling, which is how the
                // preference's own click runs.
                TestApp.tap(list, i);
                return;
            }
        }
        // Fails if the preference has no row in the list.
        fail("no row for " + p.getKey());
    }
}
