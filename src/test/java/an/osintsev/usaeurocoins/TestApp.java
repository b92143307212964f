package an.osintsev.usaeurocoins;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.os.Looper;
import android.widget.AdapterView;
import android.widget.GridView;
import org.robolectric.RuntimeEnvironment;
import java.io.File;
import java.util.function.BooleanSupplier;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

/** Test helpers: start the app as the launcher does, and wait for its background work. */
public final class TestApp {
    private TestApp() {}

    public static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** The app's own settings file. */
    public static SharedPreferences settings() {
        return context().getSharedPreferences("mysettings", Context.MODE_PRIVATE);
    }

    /** Marks the full version as bought, as a purchase would. */
    public static void setBought(boolean bought) {
        settings().edit().putBoolean("typemozg", bought).commit();
    }

    /** Runs the main looper until the condition holds (AsyncTasks run on real threads). */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) fail("timed out");
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Launches MainActivity; returns the intent it hands to the home screen. */
    public static Intent launch() {
        // MainActivity2 looks for an internal catalogue at this fixed path, outside Robolectric's folders
        new File("/data/data/an.osintsev.usaeurocoins/databases/eurousa.db").delete();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(MainActivity2.class.getName(), next.getComponent().getClassName());
        return next;
    }

    /** Starts the app; on the first run answers the location dialog with its default choice. */
    public static MainActivity2 startHome() {
        MainActivity2 home = Robolectric.buildActivity(MainActivity2.class, launch()).setup().get();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        if (dialog != null && dialog.isShowing()) {
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        }
        GridView grid = home.findViewById(R.id.gvMain);
        waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() > 0);
        return home;
    }

    /** Taps an item of a list or grid as the user does. */
    public static void tap(AdapterView<?> list, int position) {
        list.performItemClick(null, position, position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The activity the given one started last, built and shown. */
    public static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }
}
