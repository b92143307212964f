package an.osintsev.usaeurocoins;

import android.view.Menu;
import android.view.MenuItem;
import android.widget.GridView;
import android.widget.TextView;
import com.google.android.material.navigation.NavigationView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import standin.Servers;

/**
 * The README's start command (not part of the test suite: its name matches no test pattern).
 * Starts the stand-in servers, launches MainActivity as the launcher does and prints the home screen.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
    @Test
    public void start() throws Exception {
        Servers.start(1337, 0);
        try {
            MainActivity2 home = TestApp.startHome();
            StringBuilder out = new StringBuilder("\n=== Home screen ===\nTitle: " + home.getTitle() + "\nTiles:\n");
            GridView grid = home.findViewById(R.id.gvMain);
            for (int i = 0; i < grid.getAdapter().getCount(); i++) {
                TextView label = grid.getAdapter().getView(i, null, grid).findViewById(R.id.label);
                out.append("  ").append(i + 1).append(". ").append(label.getText()).append('\n');
            }
            out.append("Drawer:\n");
            Menu menu = ((NavigationView) home.findViewById(R.id.nav_view)).getMenu();
            for (int i = 0; i < menu.size(); i++) {
                MenuItem item = menu.getItem(i);
                if (item.isVisible()) out.append("  - ").append(item.getTitle()).append('\n');
            }
            System.out.println(out);
        } finally {
            Servers.stop();
        }
    }
}
