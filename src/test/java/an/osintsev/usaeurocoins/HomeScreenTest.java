package an.osintsev.usaeurocoins;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.widget.GridView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest {
    @Test
    public void firstRunBuildsTheCatalogueAndShowsNineTiles() {
        MainActivity2 home = TestApp.startHome();
        GridView grid = home.findViewById(R.id.gvMain);
        assertEquals(9, grid.getAdapter().getCount());
        assertEquals(1, TestApp.settings().getInt("APP_PREFERENCES_BASE_PATH", -1));
        TestApp.tap(grid, 0);
        TestApp.next(home, RegularActivity.class);
    }
}
