/*
 * Walks the shipped catalogue from the home tiles through section grids and nominal lists down to
 * coin lists and coin details, checking titles, owned/total counts and row texts against the
 * catalogue data. The static helpers are the shared steps: colection and open navigate screen to
 * screen, row forces a list to lay out so its row views exist, setting writes a preference before
 * the screens read it, and choose answers a menu's choice dialog. Other tests cover the settings
 * that change what is listed: circulation off, sort order and the count filter, the locale of the
 * details, the banner after purchase and a missing database file.
 */
package an.osintsev.usaeurocoins;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;
import com.google.firebase.auth.FirebaseAuth;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Browsing the shipped catalogue (assets/eurousa.sql) from the home tiles down to the coin lists. */
@RunWith(RobolectricTestRunner.class)
public class BrowseCatalogueTest {

    /** The row view at a position, laid out as the list shows it. */
    static View row(AdapterView<?> list, int position) {
        // The adapter is set once the screen's data has loaded, so the layout below waits for it.
        TestApp.waitFor(() -> list.getAdapter() != null);
        // Forcing an exact 1080 by 30000 pixel size makes the list create a child view for each
        // row that fits; with the list at its top, child index equals position, and a row beyond
        // that height gives null.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(30000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 30000);
        return list.getChildAt(position);
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    static ListView coins(Activity list) {
        ListView coins = list.findViewById(R.id.gvMonet);
        // Waits until the coin list has its adapter, since its data loads after the screen opens.
        TestApp.waitFor(() -> coins.getAdapter() != null);
        return coins;
    }

    /** Home tile (and for tile 0 the denomination group) opened from the app's start. */
    static Colection colection(int tile, int group) {
        MainActivity2 home = TestApp.startHome();
        TestApp.tap(home.findViewById(R.id.gvMain), tile);
        // Tiles other than 0 open the section grid directly; tile 0 first shows the denomination
        // groups, where group picks the section screen.
        if (tile != 0) return TestApp.next(home, Colection.class);
        RegularActivity regular = TestApp.next(home, RegularActivity.class);
        TestApp.tap(regular.findViewById(R.id.gvMainRegular), group);
        return TestApp.next(regular, Colection.class);
    }

    static <T extends Activity> T open(Activity from, int id, int position, Class<T> type) {
        AdapterView<?> list = from.findViewById(id);
        // The row is laid out before the tap so the tapped position has a view.
        row(list, position);
        TestApp.tap(list, position);
        return TestApp.next(from, type);
    }

    /** A setting of the settings screen. */
    static void setting(int key, Object value) {
        String name = TestApp.context().getString(key);
        SharedPreferences.Editor e = PreferenceManager.getDefaultSharedPreferences(TestApp.context()).edit();
        (value instanceof Boolean ? e.putBoolean(name, (Boolean) value) : e.putString(name, (String) value)).commit();
    }

    static void choose(int item) {
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        // Selects the dialog's list item, then the positive button applies it.
        shadowOf(dialog).clickOnItem(item);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestApp.waitFor(() -> true);
    }

    @Test
    public void usaRegularCoins() {
        MainActivity2 home = TestApp.startHome();
        TestApp.tap(home.findViewById(R.id.gvMain), 0);
        RegularActivity regular = TestApp.next(home, RegularActivity.class);
        GridView groups = regular.findViewById(R.id.gvMainRegular);
        assertEquals(9, groups.getAdapter().getCount());
        TestApp.tap(groups, 1);
        Colection cents = TestApp.next(regular, Colection.class);
        GridView sections = cents.findViewById(R.id.gvMain);
        View first = row(sections, 0);
        assertEquals("Cents", cents.getTitle()); // id_general 4
        assertEquals("Indian Head (1859-1909)", text(first, R.id.date));
        // Counts read owned/total; with no marks the owned part is 0, here out of 12 coins.
        assertEquals("0/12", text(first, R.id.nnmon));
        assertEquals("0/47", text(row(sections, 1), R.id.nnmon));
        MonetActivity list = open(cents, R.id.gvMain, 0, MonetActivity.class);
        ListView coins = coins(list);
        View coin = row(coins, 0);
        assertEquals(12, coins.getAdapter().getCount());
        assertEquals("Indian Head Cent", text(coin, R.id.namemonet));
        assertEquals("1900", text(coin, R.id.myear));
        assertEquals("P", text(coin, R.id.namedvor));
        assertEquals("Price 0.41$", text(coin, R.id.price));
        assertEquals("0", text(coin, R.id.nmonet));
    }

    @Test
    public void usaAndEuroCommemorativeCoins() {
        Colection usa = colection(1, 0);
        View first = row(usa.findViewById(R.id.gvMain), 0);
        assertEquals("USA commemorative coins", usa.getTitle());
        assertEquals("50 State Quarters (P)", text(first, R.id.date));
        assertEquals("0/10", text(first, R.id.nnmon));
        ListView coins = coins(open(usa, R.id.gvMain, 0, MonetActivity.class));
        View coin = row(coins, 0);
        assertEquals("Delaware", text(coin, R.id.namemonet));
        assertEquals("1999", text(coin, R.id.myear));
        assertEquals("P", text(coin, R.id.namedvor));
        assertEquals("Price 0.5$", text(coin, R.id.price));

        Colection euro = colection(3, 0);
        first = row(euro.findViewById(R.id.gvMain), 0);
        assertEquals("Euro commemorative coins", euro.getTitle());
        assertEquals("Belgium", text(first, R.id.date));
        assertEquals("0/5", text(first, R.id.nnmon));
        MonetActivity belgium = open(euro, R.id.gvMain, 0, MonetActivity.class);
        coin = row(coins(belgium), 1);
        assertEquals("Belgium", belgium.getTitle());
        assertEquals("Atomium", text(coin, R.id.namemonet));
        assertEquals("2006", text(coin, R.id.myear));
        assertEquals("Price 3€", text(coin, R.id.price));
    }

    @Test
    public void euroCirculationByNominal() {
        Colection euro = colection(2, 0);
        View belgium = row(euro.findViewById(R.id.gvMain), 2);
        assertEquals("Euro circulation coins", euro.getTitle());
        assertEquals("Belgium", text(belgium, R.id.date));
        // With circulation on (the default) the section counts 160 coins; with it off the same row
        // shows 0/8.
        assertEquals("0/160", text(belgium, R.id.nnmon));
        Book_Main book = open(euro, R.id.gvMain, 2, Book_Main.class);
        ListView nominals = book.findViewById(R.id.gvMain);
        assertEquals("Belgium", book.getTitle());
        assertEquals(8, nominals.getAdapter().getCount());
        assertEquals("1 cent", text(row(nominals, 0), R.id.namewebN));
        assertEquals("0/20", text(row(nominals, 0), R.id.nnmonN));
        SearchActivity found = open(book, R.id.gvMain, 0, SearchActivity.class);
        ListView coins = coins(found);
        // The title is the searchres text with the number of coins found appended, here 20.
        assertEquals(found.getString(R.string.searchres) + 20, found.getTitle());
        assertEquals(20, coins.getAdapter().getCount());
        String[] years = {"2008", "1999", "2009"};
        for (int i = 0; i < 3; i++) {
            assertEquals("1 cent", text(row(coins, i), R.id.namemonet));
            assertEquals(years[i], text(row(coins, i), R.id.myear));
            assertEquals("Price Face value", text(row(coins, i), R.id.price));
        }
    }

    @Test
    public void euroCirculationOffListsOnlyShownCoins() {
        // With circulation off, the section opens a plain coin list of 8 coins, one per nominal,
        // with an empty year, instead of the nominal list.
        setting(R.string.APP_PREFERENCES_Circulation, false);
        Colection euro = colection(2, 0);
        assertEquals("0/8", text(row(euro.findViewById(R.id.gvMain), 2), R.id.nnmon));
        ListView coins = coins(open(euro, R.id.gvMain, 2, MonetActivity.class));
        assertEquals(8, coins.getAdapter().getCount());
        assertEquals("1 cent", text(row(coins, 0), R.id.namemonet));
        assertEquals("", text(row(coins, 0), R.id.myear));
        assertEquals("2 euro", text(row(coins, 7), R.id.namemonet));
    }

    @Test
    public void filterAndSortOrderChooseTheCoins() {
        // Under this sort value the section's 12 coins run from 1909 at the top to 1900 at the
        // bottom.
        setting(R.string.APP_PREFERENCES_TYPESORTMONEY, "2");
        Colection cents = colection(0, 1);
        MonetActivity list = open(cents, R.id.gvMain, 0, MonetActivity.class);
        ListView coins = coins(list);
        assertEquals("1909", text(row(coins, 0), R.id.myear));
        assertEquals("S", text(row(coins, 1), R.id.namedvor));
        assertEquals("1900", text(row(coins, 11), R.id.myear));
        // Clicking the count of the second row raises it from 0 to 1, which the filters below rely
        // on.
        row(coins, 1).findViewById(R.id.nmonet).performClick();
        TestApp.waitFor(() -> "1".equals(text(row(coins, 1), R.id.nmonet)));

        shadowOf(list).clickMenuItem(R.id.mcount);
        choose(2); // in the collection
        // Only the one marked coin is in the collection; missing then leaves 12 − 1 = 11, and no
        // coin has a count above 1.
        assertEquals(1, coins.getAdapter().getCount());
        assertEquals("S", text(row(coins, 0), R.id.namedvor));
        shadowOf(list).clickMenuItem(R.id.mcount);
        choose(1); // missing
        assertEquals(11, coins.getAdapter().getCount());
        shadowOf(list).clickMenuItem(R.id.mcount);
        choose(3); // duplicates
        assertEquals(0, coins.getAdapter().getCount());

        // the nominal list's menu filters the euro search the same way
        Colection euro = colection(2, 0);
        Book_Main book = open(euro, R.id.gvMain, 2, Book_Main.class);
        // A filter chosen on the nominal list carries into the search it opens: no euro coin is
        // marked, so missing lists all 20 and in the collection lists none.
        shadowOf(book).clickMenuItem(R.id.mcount);
        choose(1); // missing
        ListView found = coins(open(book, R.id.gvMain, 0, SearchActivity.class));
        assertEquals(20, found.getAdapter().getCount());
        assertEquals("2018", text(row(found, 0), R.id.myear));
        assertEquals("1999", text(row(found, 19), R.id.myear));
        shadowOf(book).clickMenuItem(R.id.mcount);
        choose(2); // in the collection
        assertEquals(0, coins(open(book, R.id.gvMain, 0, SearchActivity.class)).getAdapter().getCount());
    }

    /**
     * Label and value pairs of the details list; the null slots (name, alloy and the price label
     * at index 16) depend on coin and locale and are filled by assertDetails.
     */
    private static final String[] LINCOLN_1955 = {"Name", null, "Year", "1955", "Mint", "P",
            "Mintage", "330958200", "Alloy", null, "Weight", "3.11 g", "Diameter", "19 mm",
            "Thickness", "1.52 mm", null, "0.27"};

    private static void assertDetails(ListView list, String name, String alloy) {
        String[] rows = new String[list.getAdapter().getCount()];
        for (int i = 0; i < rows.length; i++) rows[i] = text(row(list, i), R.id.StrText);
        String[] expected = LINCOLN_1955.clone();
        expected[1] = name;
        expected[9] = alloy;
        // The price label is the pricestr text followed by the grade (VF).
        expected[16] = TestApp.context().getString(R.string.pricestr) + "(VF)";
        assertArrayEquals(expected, rows);
    }

    @Test
    public void coinDetailsInEnglish() {
        MonetActivity lincoln = open(colection(0, 1), R.id.gvMain, 1, MonetActivity.class);
        // Clicking a coin's picture opens its details; in English it leads to
        // OldFullMonetActivity.
        row(coins(lincoln), 46).findViewById(R.id.iconmonet).performClick();
        OldFullMonetActivity details = TestApp.next(lincoln, OldFullMonetActivity.class);
        assertDetails(details.findViewById(R.id.GridMonet), "Lincoln Cent", "bronze");
    }

    @Test
    @Config(qualifiers = "ru")
    public void coinDetailsInRussianHideHaveWantSellWhenSignedOut() {
        // Signed out, the have, want and sell buttons must be hidden.
        FirebaseAuth.getInstance().signOut();
        MonetActivity lincoln = open(colection(0, 1), R.id.gvMain, 1, MonetActivity.class);
        row(coins(lincoln), 46).findViewById(R.id.iconmonet).performClick();
        // The started intent is taken from the queue and launched by hand; its coin id extra is
        // checked first.
        Intent intent = shadowOf(lincoln).getNextStartedActivityForResult().intent;
        assertEquals(657, intent.getIntExtra("an.osintsev.usaeurocoins.id_monet", -1));
        FullMonetActivity details = Robolectric.buildActivity(FullMonetActivity.class, intent).setup().get();
        assertDetails(details.findViewById(R.id.GridMonet), "Цент «Линкольн»", "бронза");
        assertEquals(View.INVISIBLE, details.findViewById(R.id.buthave).getVisibility());
        assertEquals(View.INVISIBLE, details.findViewById(R.id.butwant).getVisibility());
        assertEquals(View.GONE, details.findViewById(R.id.butbyimonet).getVisibility());
    }

    @Test
    public void listsShowTheBannerOnlyWhileNotBought() {
        Colection euro = colection(2, 0);
        MonetActivity free = open(colection(1, 0), R.id.gvMain, 0, MonetActivity.class);
        coins(free);
        assertEquals(View.VISIBLE, free.findViewById(R.id.banner_view).getVisibility());
        SearchActivity found = open(open(euro, R.id.gvMain, 2, Book_Main.class), R.id.gvMain, 0,
                SearchActivity.class);
        coins(found);
        assertEquals(View.VISIBLE, found.findViewById(R.id.banner_view).getVisibility());

        // After the purchase flag is set, a newly opened list hides its banner.
        TestApp.setBought(true);
        MonetActivity paid = open(colection(1, 0), R.id.gvMain, 0, MonetActivity.class);
        coins(paid);
        assertEquals(View.GONE, paid.findViewById(R.id.banner_view).getVisibility());
    }

    /** With the catalogue file gone (storage removed), the section list reports a database error. */
    @Test
    public void aMissingCatalogueShowsADatabaseError() {
        MainActivity2 home = TestApp.startHome();
        // Deleting the database file after start-up makes the next section list load nothing and
        // show a toast beginning with the errordb text.
        new java.io.File(home.getExternalFilesDir(null), "eurousa.db").delete();
        TestApp.tap(home.findViewById(R.id.gvMain), 1);
        GridView sections = TestApp.next(home, Colection.class).findViewById(R.id.gvMain);
        TestApp.waitFor(() -> sections.getAdapter() != null);
        assertEquals(0, sections.getAdapter().getCount());
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith(home.getString(R.string.errordb)));
    }
}
