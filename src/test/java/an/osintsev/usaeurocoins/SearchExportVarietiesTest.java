/*
 * Drives the app in Robolectric through the search form, the coin varieties screen and the Excel
 * export, and asserts on the screens and files they produce. The helpers work in a fixed chain.
 * mark writes coin data straight into the catalogue database file. find walks from the home tile
 * through the form to a loaded result list. row and varietyRow build list rows through the
 * adapter. export runs a menu export through a simulated document picker and parses the written
 * .xls with jxl, and line reads its cells. The tests that mark coins do so after startHome, once
 * the catalogue file is in place.
 */
package an.osintsev.usaeurocoins;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import java.io.File;
import jxl.Sheet;
import jxl.Workbook;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Search form (home tile 4), coin varieties and the Excel export of the coin lists. */
@RunWith(RobolectricTestRunner.class)
public class SearchExportVarietiesTest {

    /** Stores a count, quality and comment in the catalogue, as marking a coin does. */
    static void mark(int id, int value, int quality, String comment) {
        // This is the same catalogue file the app reads and that
        // aMissingCatalogueShowsADatabaseErrorAndNoCoins deletes.
        File f = new File(TestApp.context().getExternalFilesDir(null), "eurousa.db");
        // Opened without the create flag, so if the file is absent this throws instead of making
        // an empty database.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(f.getPath(), null, SQLiteDatabase.OPEN_READWRITE);
        // The values are bound as arguments. An id that matches no row updates nothing, and no
        // error is raised.
        db.execSQL("update monets set value=?, quality=?, coment=? where _id=?", new Object[]{value, quality, comment, id});
        db.close();
    }

    /** Home tile 4, the form filled in, Find: the results screen once loaded. */
    private static SearchActivity find(MainActivity2 home, int razdel, int nominal, int value, String year) {
        // Position 4 of the home grid is the search tile. tap also idles the main looper so the
        // click's work has run.
        TestApp.tap((GridView) home.findViewById(R.id.gvMain), 4);
        // next asserts that the last started intent targets FindActivity, then builds and shows
        // that screen with the intent.
        FindActivity form = TestApp.next(home, FindActivity.class);
        ((Spinner) form.findViewById(R.id.spinRazdel)).setSelection(razdel);
        ((Spinner) form.findViewById(R.id.spinNominal)).setSelection(nominal);
        ((Spinner) form.findViewById(R.id.spinValue)).setSelection(value);
        ((EditText) form.findViewById(R.id.editYear)).setText(year);
        // Pressing Find is what starts SearchActivity with the form's choices.
        form.findViewById(R.id.butfind).performClick();
        SearchActivity search = TestApp.next(form, SearchActivity.class);
        ListView list = search.findViewById(R.id.gvMonet);
        // The list has no adapter until the results have loaded. waitFor polls the main looper for
        // up to 20 seconds, then fails.
        TestApp.waitFor(() -> list.getAdapter() != null);
        return search;
    }

    /**
     * Helper that returns the view the adapter builds for one list position.
     */
    private static View row(Activity screen, int position) {
        ListView list = screen.findViewById(R.id.gvMonet);
        // Passing a null convertView makes the adapter build a fresh row each call, so tests read
        // and click that row, not one laid out on screen.
        return list.getAdapter().getView(position, null, list);
    }

    /** The row whose variety icon shows (coin 657 in the 1955 cents). */
    private static View varietyRow(Activity screen) {
        ListView list = screen.findViewById(R.id.gvMonet);
        // Scans positions in order and returns the first row whose variety icon is visible.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = row(screen, i);
            if (row.findViewById(R.id.iconraznovid).getVisibility() == View.VISIBLE) return row;
        }
        // Reaching here means no row has a variety, which fails the calling test.
        throw new AssertionError("no variety icon");
    }

    /** Picks the menu item, hands back a file as the host's picker would; the sheet jxl reads. */
    static Sheet export(Activity screen, int item, int request, String title) throws Exception {
        // Drives the activity's options-menu handler as if the item were chosen.
        shadowOf(screen).clickMenuItem(item);
        // The export must ask for a document. If it doesn't, pick is null and the next line fails
        // (the locked case checks for that null instead).
        ShadowActivity.IntentForResult pick = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(request, pick.requestCode);
        assertEquals(Intent.ACTION_CREATE_DOCUMENT, pick.intent.getAction());
        // The suggested name is the given prefix followed by three underscore-separated numbers
        // and .xls, e.g. with an empty prefix "3_14_15.xls".
        assertTrue(pick.intent.getStringExtra(Intent.EXTRA_TITLE).matches(title + "\\d+_\\d+_\\d+\\.xls"));
        // Stands in for the picker: a file: Uri in the app's files folder is returned as the
        // chosen document, so the app writes the workbook there.
        File doc = new File(screen.getFilesDir(), "picked.xls");
        shadowOf(screen).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(doc)));
        assertEquals(screen.getString(R.string.msg_excelsave), ShadowToast.getTextOfLatestToast());
        // getSheet gives null when no sheet has that name, which the next assert turns into a
        // failure.
        Sheet sheet = Workbook.getWorkbook(doc).getSheet("Page1");
        assertNotNull(sheet);
        return sheet;
    }

    /**
     * Reads every column of one row as text. Cells beyond a row's last value come back as empty
     * strings.
     */
    private static String[] line(Sheet sheet, int row) {
        String[] s = new String[sheet.getColumns()];
        for (int i = 0; i < s.length; i++) s[i] = sheet.getCell(i, row).getContents();
        return s;
    }

    @Test
    public void findShowsTheCatalogueCoinsThatMatch() {
        MainActivity2 home = TestApp.startHome();
        // The arguments are spinner positions (section 0, nominal 1, value 0) and the year typed
        // into the form.
        SearchActivity search = find(home, 0, 1, 0, "1955");
        Intent sent = search.getIntent();
        assertEquals(3, sent.getIntExtra("an.osintsev.usaeurocoins.id_general", -1));
        // The search screen receives its filter as a ready-made where-clause, not as the raw form
        // fields.
        assertTrue(sent.getStringExtra("an.osintsev.usaeurocoins.sql_query").startsWith(" where "));
        // the catalogue's 1955 cents: Lincoln D, S and P
        assertEquals(3, ((ListView) search.findViewById(R.id.gvMonet)).getAdapter().getCount());
        // The title is the searchres text with the result count appended.
        assertEquals(search.getString(R.string.searchres) + "3", search.getTitle().toString());
        for (int i = 0; i < 3; i++) {
            assertEquals("0.01$ Lincoln Cent", ((TextView) row(search, i).findViewById(R.id.namemonet)).getText().toString());
            assertEquals("1955", ((TextView) row(search, i).findViewById(R.id.myear)).getText().toString());
        }
    }

    @Test
    public void findFiltersBySectionAndHaveStateAndShowsEmptyResults() {
        MainActivity2 home = TestApp.startHome();
        // Two coins are marked: 434 with count 2 and 2 with count 1. The filter below must keep
        // only the first.
        mark(434, 2, 0, "");
        mark(2, 1, 0, "");
        // euro coins in the collection: only the marked Austrian 20 cent, not the USA quarter
        SearchActivity search = find(home, 2, 0, 2, "");
        assertEquals(2, search.getIntent().getIntExtra("an.osintsev.usaeurocoins.id_general", -1));
        assertEquals(1, ((ListView) search.findViewById(R.id.gvMonet)).getAdapter().getCount());
        assertEquals("20 cents", ((TextView) row(search, 0).findViewById(R.id.namemonet)).getText().toString());

        // No catalogue coin has year 1800. The list is empty and the title ends in 0.
        SearchActivity none = find(home, 0, 0, 0, "1800");
        assertEquals(0, ((ListView) none.findViewById(R.id.gvMonet)).getAdapter().getCount());
        assertEquals(none.getString(R.string.searchres) + "0", none.getTitle().toString());
    }

    @Test
    public void varietyIconListsTheVarietiesAndOpensTheirPictures() throws Exception {
        // Sets the full-version flag before home starts; the locked behaviour without it is
        // checked in withoutFullVersionTheCentsListLocksExportAndVarieties.
        TestApp.setBought(true);
        MainActivity2 home = TestApp.startHome();
        SearchActivity search = find(home, 0, 1, 0, "1955");
        // With the full version, the variety icon opens the varieties screen for that coin instead
        // of a dialog.
        varietyRow(search).findViewById(R.id.iconraznovid).performClick();
        RaznovidActivity varieties = TestApp.next(search, RaznovidActivity.class);
        ListView list = varieties.findViewById(R.id.gvMonet);
        TestApp.waitFor(() -> list.getAdapter() != null);
        assertEquals(2, list.getAdapter().getCount());
        assertNotNull(((ImageView) row(varieties, 0).findViewById(R.id.iconrevers)).getDrawable());
        View second = row(varieties, 1);
        assertEquals("Variety 2", ((TextView) second.findViewById(R.id.namerevers)).getText().toString());
        assertEquals("Wide date on the reverse", ((TextView) second.findViewById(R.id.inforevers)).getText().toString());
        assertNotNull(((ImageView) second.findViewById(R.id.iconrevers)).getDrawable());
        assertNotNull(((ImageView) second.findViewById(R.id.iconavers)).getDrawable());
        assertNull(ShadowToast.getLatestToast());

        // Tapping a variety's obverse picture opens ImageActivity, which shows it in a WebView.
        second.findViewById(R.id.iconavers).performClick();
        ImageActivity image = TestApp.next(varieties, ImageActivity.class);
        String url = shadowOf((WebView) image.findViewById(R.id.picview)).getLastLoadedUrl();
        assertEquals("file:///android_asset/razn/657_3.jpg", url);
        // Opening the asset throws IOException if the picture isn't packaged, so this proves the
        // loaded URL points at a real file.
        image.getAssets().open(url.substring("file:///android_asset/".length())).close();
    }

    @Test
    @Config(qualifiers = "ru")
    public void varietiesInRussianComeFromRaznRu() {
        TestApp.setBought(true);
        MainActivity2 home = TestApp.startHome();
        SearchActivity search = find(home, 0, 1, 0, "1955");
        varietyRow(search).findViewById(R.id.iconraznovid).performClick();
        RaznovidActivity varieties = TestApp.next(search, RaznovidActivity.class);
        ListView list = varieties.findViewById(R.id.gvMonet);
        TestApp.waitFor(() -> list.getAdapter() != null);
        assertEquals("Разновидность 1", ((TextView) row(varieties, 0).findViewById(R.id.namerevers)).getText().toString());
    }

    @Test
    public void searchExportWritesTheShownCoinsWithTheirMarks() throws Exception {
        TestApp.setBought(true);
        MainActivity2 home = TestApp.startHome();
        // Quality numbers become grade text in the sheet: coin 657 (count 2, quality 6) is row 3,
        // "UNC" with its comment. Coin 655 (count 1, quality 3) is row 1, "F".
        mark(657, 2, 6, "rim nick");
        mark(655, 1, 3, "");
        // The search export uses menu item smexcel and request code 61013.
        Sheet sheet = export(find(home, 0, 1, 0, "1955"), R.id.smexcel, 61013, "");
        assertArrayEquals(new String[]{"Name", "Mint", "Year", "Quality", "Count", "Comment"}, line(sheet, 0));
        // A header row plus the three 1955 cents. The unmarked S coin in row 2 is not checked.
        assertEquals(4, sheet.getRows());
        assertArrayEquals(new String[]{"0.01$ Lincoln Cent", "D", "1955", "F", "1", ""}, line(sheet, 1));
        assertArrayEquals(new String[]{"0.01$ Lincoln Cent", "P", "1955", "UNC", "2", "rim nick"}, line(sheet, 3));
    }

    @Test
    public void coinListExportIsFreeForCommemorativeSections() throws Exception {
        // No full-version flag is set here, yet the export below still goes ahead.
        MainActivity2 home = TestApp.startHome();
        mark(3, 1, 8, "gift");
        // Home tile 1 opens the section grid; its first tile opens that section's coin list.
        TestApp.tap((GridView) home.findViewById(R.id.gvMain), 1);
        Colection sections = TestApp.next(home, Colection.class);
        GridView grid = sections.findViewById(R.id.gvMain);
        TestApp.waitFor(() -> grid.getAdapter() != null);
        TestApp.tap(grid, 0);
        MonetActivity coins = TestApp.next(sections, MonetActivity.class);
        ListView list = coins.findViewById(R.id.gvMonet);
        TestApp.waitFor(() -> list.getAdapter() != null);
        Sheet sheet = export(coins, R.id.mexcel, 61013, "");
        assertEquals("Name", sheet.getCell(0, 0).getContents());
        // One sheet row per listed coin, plus the header.
        assertEquals(list.getAdapter().getCount() + 1, sheet.getRows());
        // Coin 3 marked (count 1, quality 8, "gift") lands in row 4 as quality "Proof".
        assertArrayEquals(new String[]{"Georgia", "P", "1999", "Proof", "1", "gift"}, line(sheet, 4)); // the mint the list shows
    }

    @Test
    public void withoutFullVersionTheCentsListLocksExportAndVarieties() {
        MainActivity2 home = TestApp.startHome();
        // The path to the cents list is home tile 0, the regular grid's tile 1, then the section
        // grid's tile 1.
        TestApp.tap((GridView) home.findViewById(R.id.gvMain), 0);
        RegularActivity regular = TestApp.next(home, RegularActivity.class);
        TestApp.tap((GridView) regular.findViewById(R.id.gvMainRegular), 1);
        Colection sections = TestApp.next(regular, Colection.class);
        GridView grid = sections.findViewById(R.id.gvMain);
        TestApp.waitFor(() -> grid.getAdapter() != null);
        TestApp.tap(grid, 1);
        MonetActivity lincoln = TestApp.next(sections, MonetActivity.class);
        // Empties the queue of started activities, so the null check after the variety tap sees
        // only what that tap starts.
        shadowOf(lincoln).clearNextStartedActivities();
        ListView list = lincoln.findViewById(R.id.gvMonet);
        TestApp.waitFor(() -> list.getAdapter() != null);

        varietyRow(lincoln).findViewById(R.id.iconraznovid).performClick();
        // Without the full version, no varieties screen is started; a dialog with the variety
        // title and the full-version message appears.
        assertNull(shadowOf(lincoln).getNextStartedActivity());
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(lincoln.getString(R.string.raznovid), shadowOf(dialog).getTitle().toString());
        assertEquals(lincoln.getString(R.string.msg_fullver), shadowOf(dialog).getMessage().toString());

        shadowOf(lincoln).clickMenuItem(R.id.mexcel);
        // The export menu likewise starts no document picker and shows a dialog titled with the
        // save-to-Excel text.
        assertNull(shadowOf(lincoln).getNextStartedActivityForResult());
        dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(lincoln.getString(R.string.saveexcel), shadowOf(dialog).getTitle().toString());
    }

    @Test
    public void aMissingCatalogueShowsADatabaseErrorAndNoCoins() {
        MainActivity2 home = TestApp.startHome();
        // Deletes the catalogue after home has started, so only the search screen meets the
        // missing file.
        new File(home.getExternalFilesDir(null), "eurousa.db").delete();
        SearchActivity search = find(home, 0, 1, 0, "1955");
        assertEquals(0, ((ListView) search.findViewById(R.id.gvMonet)).getAdapter().getCount());
        // The search still opens, with no coins, and reports the database error in a toast.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith(search.getString(R.string.errordb)));
    }
}
