/*
 * Drives the two coin-table screens under Robolectric: the euro country list reached from home
 * tile 6 and the USA series list from tile 5, each opening a grid with one row per year and one
 * column per denomination or mint. Tests first mark coins, either directly through
 * SearchExportVarietiesTest.mark or through the catalogue screens. They then open a table and
 * check each cell's picture resource, background and label, and tap cells to see which coin id
 * OldFullMonetActivity receives. Without the full version some list entries only toast msg_fullver
 * and start nothing. The export tests write the Austria grid through the menu's file picker and
 * read the sheet back with jxl.
 */
package an.osintsev.usaeurocoins;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import jxl.Sheet;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Euro tables (home tile 6) and USA tables (home tile 5). */
@RunWith(RobolectricTestRunner.class)
public class CoinTablesTest {

    /**
     * Rows come from table_main only, so row 0 is the first year row; the column headings sit in
     * the separate table_header layout and are read directly by the tests.
     */
    private static TableRow row(android.app.Activity table, int r) {
        return (TableRow) ((TableLayout) table.findViewById(R.id.table_main)).getChildAt(r);
    }

    private static String label(TableRow row, int c) {
        return ((TextView) row.getChildAt(c)).getText().toString();
    }

    /**
     * Compares by the resource id Robolectric records for the drawable, so a test can check a cell
     * against R.drawable constants such as valueone_unc or valuezero without comparing bitmaps.
     */
    private static int picture(TableRow row, int c) {
        return shadowOf(((ImageView) row.getChildAt(c)).getDrawable()).getCreatedFromResId();
    }

    /**
     * Reads the cell's background the same way; the tests treat it as the cell's frame, for
     * example image1 or image3.
     */
    private static int frame(TableRow row, int c) {
        return shadowOf(row.getChildAt(c).getBackground()).getCreatedFromResId();
    }

    /** The coin a cell tap opens in OldFullMonetActivity. */
    private static int opens(android.app.Activity table, TableRow row, int c) {
        // Each call pops one started intent, so a cell that starts nothing leaves a null intent
        // and the following getComponent call fails. A missing id extra yields -1.
        row.getChildAt(c).performClick();
        Intent intent = shadowOf(table).getNextStartedActivity();
        assertEquals(OldFullMonetActivity.class.getName(), intent.getComponent().getClassName());
        return intent.getIntExtra("an.osintsev.usaeurocoins.id_monet", -1);
    }

    private static TableList euroTables(MainActivity2 home) {
        // Tile 6 of the home grid is the euro tables entry.
        TestApp.tap((GridView) home.findViewById(R.id.gvMain), 6);
        return TestApp.next(home, TableList.class);
    }

    @Test
    public void euroTablesOpenFreeCountriesAndShowTheMarks() {
        MainActivity2 home = TestApp.startHome();
        // Marks are stored before the list opens, so the table shows them when it first draws: in
        // the 2002 row, column 1 shows valueone_unc and opens coin 430, and column 2 shows
        // valuemore.
        SearchExportVarietiesTest.mark(430, 1, 6, "");
        SearchExportVarietiesTest.mark(431, 3, 0, "");
        TableList countries = euroTables(home);
        ListView list = countries.findViewById(R.id.listTable);
        // The list holds 23 countries; index 22, Vatican, is the last one.
        assertEquals(23, list.getAdapter().getCount());
        // In the free version index 2 is locked: the tap starts nothing and shows msg_fullver,
        // while indexes 0, 1 and 7 open their tables.
        TestApp.tap(list, 2);
        assertNull(shadowOf(countries).getNextStartedActivity());
        assertEquals(countries.getString(R.string.msg_fullver), ShadowToast.getTextOfLatestToast());
        TestApp.tap(list, 0);
        assertEquals("Andorra (Андорра)", TestApp.next(countries, TableActivity.class).getTitle().toString());
        TestApp.tap(list, 7);
        assertEquals("Germany (Германия)", TestApp.next(countries, TableActivity.class).getTitle().toString());

        TestApp.tap(list, 1);
        TableActivity austria = TestApp.next(countries, TableActivity.class);
        assertEquals("Austria (Австрия)", austria.getTitle().toString());
        TableRow header = (TableRow) ((TableLayout) austria.findViewById(R.id.table_header)).getChildAt(0);
        // The Austria header has nine cells, and cell 8 holds the €2 heading.
        assertEquals(9, header.getChildCount());
        assertEquals("€2", label(header, 8));
        TableRow y2002 = row(austria, 0);
        assertEquals("2002", label(y2002, 0));
        assertEquals(R.drawable.valueone_unc, picture(y2002, 1));
        assertEquals(R.drawable.valuemore, picture(y2002, 2));
        // Column 3 has no mark, so it shows valuezero.
        assertEquals(R.drawable.valuezero, picture(y2002, 3));
        assertEquals(R.drawable.image1, frame(y2002, 1));
        assertEquals(430, opens(austria, y2002, 1));
    }

    /** The catalogue holds each coin at the id its table cell names, in later rows too. */
    @Test
    public void aCoinMarkedInItsCountryListShowsInItsTableCell() {
        // The full version is turned on first so that the catalogue entries used below are open.
        TestApp.setBought(true);
        Colection euro = BrowseCatalogueTest.colection(2, 0);
        // Latvia is grid position 15 in the euro catalogue but position 11 in the table list, so
        // the two screens order countries differently.
        Book_Main latvia = BrowseCatalogueTest.open(euro, R.id.gvMain, 15, Book_Main.class);
        assertEquals("Latvia", latvia.getTitle());
        SearchActivity cents = BrowseCatalogueTest.open(latvia, R.id.gvMain, 0, SearchActivity.class);
        // Tapping the first coin's nmonet view stores a count of 1 for coin 3572; waitStored
        // blocks until the database holds it, because the tables read only the stored value.
        MarkCoinsTest.click(BrowseCatalogueTest.coins(cents), 0, R.id.nmonet);
        MarkCoinsTest.waitStored(3572, "value", "1");
        SearchExportVarietiesTest.mark(2424, 2, 0, "");

        TableList countries = euroTables(TestApp.startHome());
        ListView list = countries.findViewById(R.id.listTable);
        TestApp.tap(list, 11);
        TableActivity table = TestApp.next(countries, TableActivity.class);
        assertEquals("Latvia (Латвия)", table.getTitle().toString());
        assertEquals(R.drawable.valueone, picture(row(table, 0), 1));
        // Row 3, column 8 has no mark, so it stays valuezero.
        assertEquals(R.drawable.valuezero, picture(row(table, 3), 8));
        assertEquals(3572, opens(table, row(table, 0), 1));
        // Reopening Austria checks a later row: row 8 is 2010, where coin 2424, marked with 2,
        // shows valuemore.
        TestApp.tap(list, 1);
        table = TestApp.next(countries, TableActivity.class);
        TableRow y2010 = row(table, 8);
        assertEquals("2010", label(y2010, 0));
        assertEquals(R.drawable.valuemore, picture(y2010, 1));
        assertEquals(R.drawable.valuezero, picture(y2010, 2));
        assertEquals(2424, opens(table, y2010, 1));
    }

    @Test
    public void fullVersionOpensEveryCountry() {
        TestApp.setBought(true);
        TableList countries = euroTables(TestApp.startHome());
        // With the full version, index 22, which would be locked otherwise, opens like the rest.
        TestApp.tap((ListView) countries.findViewById(R.id.listTable), 22);
        assertEquals("Vatican (Ватикан)", TestApp.next(countries, TableActivity.class).getTitle().toString());
    }

    @Test
    public void tableExportWritesTheGridAsShown() throws Exception {
        MainActivity2 home = TestApp.startHome();
        SearchExportVarietiesTest.mark(437, 2, 0, "");
        TableList countries = euroTables(home);
        TestApp.tap((ListView) countries.findViewById(R.id.listTable), 1);
        TableActivity austria = TestApp.next(countries, TableActivity.class);
        // The export writes what the grid shows, as text: row 0 holds the headings, with 1c in
        // column 1. Row 1 is 2002, where the unmarked cell reads 0 and coin 437's mark of 2
        // appears in column 8. There are 18 rows in all.
        Sheet sheet = SearchExportVarietiesTest.export(austria, R.id.menucsv, 50006, "Austria_");
        assertEquals(18, sheet.getRows());
        assertEquals("1c", sheet.getCell(1, 0).getContents());
        assertEquals("2002", sheet.getCell(0, 1).getContents());
        assertEquals("0", sheet.getCell(1, 1).getContents());
        assertEquals("2", sheet.getCell(8, 1).getContents());
    }

    @Test
    public void tableExportThatCannotBeWrittenShowsTheError() {
        TableList countries = euroTables(TestApp.startHome());
        TestApp.tap((ListView) countries.findViewById(R.id.listTable), 1);
        TableActivity austria = TestApp.next(countries, TableActivity.class);
        // The menu item starts a document picker for a result. The test answers it with a file Uri
        // whose registered stream throws on its first byte, so the write fails partway.
        shadowOf(austria).clickMenuItem(R.id.menucsv);
        Intent pick = shadowOf(austria).getNextStartedActivityForResult().intent;
        Uri doc = Uri.fromFile(new File(austria.getFilesDir(), "picked.xls"));
        shadowOf(austria.getContentResolver()).registerOutputStream(doc, new OutputStream() {
            @Override
            public void write(int b) throws IOException {
                throw new IOException("No space left on device");
            }
        });
        shadowOf(austria).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(doc));
        // The toast is errorany followed by the exception's toString, class name included.
        assertEquals(austria.getString(R.string.errorany) + "java.io.IOException: No space left on device",
                ShadowToast.getTextOfLatestToast());
    }

    private static Table1List usaTables(MainActivity2 home) {
        // Tile 5 opens the USA series list, an expandable list with 7 groups.
        TestApp.tap((GridView) home.findViewById(R.id.gvMain), 5);
        Table1List series = TestApp.next(home, Table1List.class);
        assertEquals(7, ((ExpandableListView) series.findViewById(R.id.expListView)).getExpandableListAdapter().getGroupCount());
        return series;
    }

    /** Taps a series in its group as the user does. */
    private static void tapSeries(Table1List series, int group, int child) {
        ExpandableListView list = series.findViewById(R.id.expListView);
        // The group is expanded first because a child has a flat list position only while its
        // group is open. performItemClick then receives that position, as a user tap would.
        list.expandGroup(group);
        list.performItemClick(null, list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, child)), 0);
    }

    @Test
    public void usaTablesOpenFreeSeriesAndShowTheCatalogueGrid() {
        MainActivity2 home = TestApp.startHome();
        // Coin 657 is marked with 1 and coin 656 with 2; in the 1955 row they show as valueone_unc
        // in column 2 and valuemore in column 3.
        SearchExportVarietiesTest.mark(657, 1, 6, "");
        SearchExportVarietiesTest.mark(656, 2, 0, "");
        Table1List series = usaTables(home);
        // Group 2, child 1 is locked in the free version, so it only toasts msg_fullver.
        tapSeries(series, 2, 1);
        assertNull(shadowOf(series).getNextStartedActivity());
        assertEquals(series.getString(R.string.msg_fullver), ShadowToast.getTextOfLatestToast());

        tapSeries(series, 0, 0);
        Table1Activity lincoln = TestApp.next(series, Table1Activity.class);
        assertEquals("Lincoln (1909-2024)", lincoln.getTitle().toString());
        TableRow header = (TableRow) ((TableLayout) lincoln.findViewById(R.id.table_header)).getChildAt(0);
        // The Lincoln header names mints, with D in column 1 and S in column 3. The table has 16
        // rows, from 1909 in row 0 to 1955 in row 15.
        assertEquals("D", label(header, 1));
        assertEquals("S", label(header, 3));
        assertEquals(16, ((TableLayout) lincoln.findViewById(R.id.table_main)).getChildCount());
        TableRow y1909 = row(lincoln, 0);
        assertEquals("1909", label(y1909, 0));
        // Column 1 of 1909 shows the net drawable rather than a count picture, and column 3 has
        // the image3 frame.
        assertEquals(R.drawable.net, picture(y1909, 1));
        assertEquals(R.drawable.image3, frame(y1909, 3));
        TableRow y1955 = row(lincoln, 15);
        assertEquals("1955", label(y1955, 0));
        assertEquals(R.drawable.valuezero, picture(y1955, 1));
        assertEquals(R.drawable.valueone_unc, picture(y1955, 2));
        assertEquals(R.drawable.valuemore, picture(y1955, 3));
        assertEquals(657, opens(lincoln, y1955, 2));
    }

    @Test
    public void usaCommemorativeSeriesTakeTheSeriesMint() {
        Table1List series = usaTables(TestApp.startHome());
        // Group 6 holds the commemorative series. Its tables have a two-cell header whose only
        // mint column is P, and the first cell opens id 0.
        tapSeries(series, 6, 0);
        Table1Activity states = TestApp.next(series, Table1Activity.class);
        assertEquals("50 State Quarters", states.getTitle().toString());
        TableRow header = (TableRow) ((TableLayout) states.findViewById(R.id.table_header)).getChildAt(0);
        assertEquals(2, header.getChildCount());
        assertEquals("P", label(header, 1));
        assertEquals(0, opens(states, row(states, 0), 1));
    }
}
