/*
 * Drives the coin lists under Robolectric and checks each mark the user sets (count, quality,
 * comment, own price) against the catalogue database row it lands in. Each test opens a list
 * through the statically imported browsing helpers and clicks a control in a row. Where the list
 * starts an editor for a result, the test builds that editor from the started intent, works it,
 * and hands its result back with answer. waitStored then polls the database until the write
 * appears. Reopening the list from its own intent checks that the marks are read back, and passing
 * the list's result to its parent screen checks the parent's counts.
 */
package an.osintsev.usaeurocoins;

import static an.osintsev.usaeurocoins.BrowseCatalogueTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Marking coins (count, quality, comment, own price) in the coin lists, as stored in the catalogue. */
@RunWith(RobolectricTestRunner.class)
public class MarkCoinsTest {
    // Indian Head cents 1900 (_id 96) and 1901 (97); Belgian 1 cent 2008 (438)

    /** A column of one coin as the catalogue file holds it (null while the file is busy). */
    private static String stored(int id, String column) {
        // A fresh helper is opened and closed on every read, so each check sees what the app last
        // wrote and leaves no open handle behind for the app's own writes.
        ExternalDbOpenHelper helper = new ExternalDbOpenHelper(TestApp.context(), "eurousa.db", 0);
        try {
            return DatabaseUtils.stringForQuery(helper.openDataBase(),
                    "select " + column + " from monets where _id=?", new String[] {"" + id});
        } catch (RuntimeException e) {
            // A failed read turns into null rather than an error, so waitStored keeps polling
            // instead of aborting the test.
            return null;
        } finally {
            helper.close();
        }
    }

    static void waitStored(int id, String column, String value) {
        // value is the receiver of equals, so a null from stored simply counts as not yet written.
        TestApp.waitFor(() -> value.equals(stored(id, column)));
    }

    static void click(ListView list, int position, int id) {
        // Clicks the child view with the given id inside the row at position, not the row itself,
        // so each test can aim at the count, quality, comment or price control.
        row(list, position).findViewById(id).performClick();
        // The condition is true at once; the call is only a step that gives work posted by the
        // click a chance to run before the test checks anything.
        TestApp.waitFor(() -> true);
    }

    /** What the list started last for a result, checked to be the given screen. */
    private static Intent started(Activity list, Class<?> type) {
        // Takes the most recent activity the list started for a result; the class-name check fails
        // the test if a different screen was opened.
        Intent intent = shadowOf(list).getNextStartedActivityForResult().intent;
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** The editor the list started for a result, shown. */
    private static <T extends Activity> T editor(Activity list, Class<T> type) {
        // setup takes the editor through create, start and resume, so its views are filled from
        // the intent's extras before the test reads them.
        return Robolectric.buildActivity(type, started(list, type)).setup().get();
    }

    /** The same list opened anew. */
    private static ListView reopen(Activity list) {
        // A new instance built from the same intent re-reads everything from the database, so its
        // rows show only what was stored, not what the old instance still holds in memory.
        return coins(Robolectric.buildActivity(list.getClass(), list.getIntent()).setup().get());
    }

    /** Hands the finished editor's answer back to the list, as the system does. */
    private static void answer(Activity list, Activity editor) {
        // Requiring the editor to be finishing makes sure it has already set the result code and
        // intent that are forwarded to the list.
        assertTrue(editor.isFinishing());
        shadowOf(list).receiveResult(editor.getIntent(), shadowOf(editor).getResultCode(),
                shadowOf(editor).getResultIntent());
    }

    private static int icon(ListView list, int position, int id) {
        // Returns the drawable resource id the row's image was created from, so tests can compare
        // it with R.drawable constants.
        return shadowOf(((ImageView) row(list, position).findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void countsInTheCoinListAreStoredAndCounted() {
        // The full version is on, so the quality control opens its editor rather than the
        // full-version dialog.
        TestApp.setBought(true);
        Colection cents = colection(0, 1);
        MonetActivity list = open(cents, R.id.gvMain, 0, MonetActivity.class);
        ListView coins = coins(list);
        click(coins, 0, R.id.nmonet);
        waitStored(96, "value", "1");
        TestApp.waitFor(() -> "1".equals(text(row(coins, 0), R.id.nmonet))); // redrawn after the write

        // Quality is set while the count is 1; the grid item tapped at index 6 is expected to be
        // stored as quality 6.
        click(coins, 0, R.id.iconQuality);
        AddQualityActivity quality = editor(list, AddQualityActivity.class);
        TestApp.tap(quality.findViewById(R.id.gvMain), 6);
        answer(list, quality);
        waitStored(96, "quality", "6");

        click(coins, 0, R.id.nmonet);
        AddMonetActivity count = editor(list, AddMonetActivity.class);
        // The count editor starts from the stored count, and the right button raises it by one,
        // from 1 to 2 here.
        assertEquals("1", ((EditText) count.findViewById(R.id.kolmonet)).getText().toString());
        count.findViewById(R.id.right).performClick();
        count.findViewById(R.id.ok).performClick();
        answer(list, count);
        waitStored(96, "value", "2");
        TestApp.waitFor(() -> "2".equals(text(row(coins, 0), R.id.nmonet))); // redrawn after the write

        // Cancel changes nothing; 0 also clears the quality
        click(coins, 0, R.id.nmonet);
        count = editor(list, AddMonetActivity.class);
        count.findViewById(R.id.cancel).performClick();
        answer(list, count);
        // Tapping coin 97 from 0 writes 1; once that write shows, the cancelled edit of coin 96
        // must already have been handled, so the following check of "2" proves that nothing was
        // written.
        click(coins, 1, R.id.nmonet);
        waitStored(97, "value", "1");
        assertEquals("2", stored(96, "value"));
        click(coins, 0, R.id.nmonet);
        count = editor(list, AddMonetActivity.class);
        ((EditText) count.findViewById(R.id.kolmonet)).setText("0");
        count.findViewById(R.id.ok).performClick();
        answer(list, count);
        // Saving a count of 0 also resets quality to "0"; quality is polled first and value is
        // then read once.
        waitStored(96, "quality", "0");
        assertEquals("0", stored(96, "value"));

        // the section's count follows on return, and the marks survive reopening the list
        assertEquals(Activity.RESULT_OK, shadowOf(list).getResultCode());
        // The list's RESULT_OK is passed to the sections screen by hand; afterwards only coin 97
        // still has a count, so the first section shows "1/12".
        shadowOf(cents).receiveResult(list.getIntent(), Activity.RESULT_OK, null);
        TestApp.waitFor(() -> "1/12".equals(text(row(cents.findViewById(R.id.gvMain), 0), R.id.nnmon)));
        ListView again = reopen(list);
        assertEquals("0", text(row(again, 0), R.id.nmonet));
        assertEquals("1", text(row(again, 1), R.id.nmonet));
    }

    @Test
    public void ownPriceIsStoredOnlyAsANumber() {
        // The price-editing setting makes the pencil control available in each row.
        setting(R.string.APP_PREFERENCES_PRICEEDITE, true);
        MonetActivity list = open(colection(0, 1), R.id.gvMain, 0, MonetActivity.class);
        ListView coins = coins(list);
        click(coins, 0, R.id.iconPensil);
        EditePrice price = editor(list, EditePrice.class);
        EditText field = price.findViewById(R.id.e_edite);
        // The editor opens with the coin's current price, "0.41" for this row.
        assertEquals("0.41", field.getText().toString());
        field.setText("cheap");
        price.findViewById(R.id.edite_ok).performClick();
        // Text that is not a number keeps the editor open and only shows the msg_editeprice toast,
        // so nothing reaches the database.
        assertFalse(price.isFinishing());
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith(price.getString(R.string.msg_editeprice)));
        field.setText("1.5");
        price.findViewById(R.id.edite_ok).performClick();
        answer(list, price);
        waitStored(96, "myprice", "1.5");

        ListView again = reopen(list);
        // The reopened row reads the own price back and shows it after the price label.
        assertEquals(list.getString(R.string.price) + " 1.5", text(row(again, 0), R.id.price));
    }

    @Test
    public void commentAndQualityAskForTheFullVersionUntilBought() {
        // Without setBought(true) the full version is off, so the comment and quality controls
        // show dialogs instead of opening editors.
        MonetActivity list = open(colection(0, 1), R.id.gvMain, 0, MonetActivity.class);
        ListView coins = coins(list);
        click(coins, 0, R.id.comment);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(list.getString(R.string.Comment), shadowOf(dialog).getTitle().toString());
        assertEquals(list.getString(R.string.msg_fullver), shadowOf(dialog).getMessage().toString());
        // The neutral button of the comment dialog opens the FullVersion screen.
        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        TestApp.waitFor(() -> true);
        started(list, FullVersion.class);

        // The count is tapped before quality, as in the first test, where quality was set on a
        // coin whose count was 1.
        click(coins, 0, R.id.nmonet);
        click(coins, 0, R.id.iconQuality);
        dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(list.getString(R.string.Quality), shadowOf(dialog).getTitle().toString());
        // In the quality dialog the positive button opens AdsActivity instead.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestApp.waitFor(() -> true);
        started(list, AdsActivity.class);
        // Neither dialog wrote a comment; the column stays at its empty value.
        assertEquals("", stored(96, "coment"));
    }

    @Test
    public void commentIsStoredWhenBought() {
        TestApp.setBought(true);
        MonetActivity list = open(colection(0, 1), R.id.gvMain, 0, MonetActivity.class);
        ListView coins = coins(list);
        // notepad_wb marks a coin without a comment; after saving, the reopened row shows notepad.
        assertEquals(R.drawable.notepad_wb, icon(coins, 0, R.id.comment));
        click(coins, 0, R.id.comment);
        AddCommentActivity comment = editor(list, AddCommentActivity.class);
        ((EditText) comment.findViewById(R.id.e_comment)).setText("worn\nrim nick");
        comment.findViewById(R.id.com_ok).performClick();
        answer(list, comment);
        // The line break typed in the editor is stored as the marker "(%*)" between the two lines.
        waitStored(96, "coment", "worn(%*)rim nick");

        ListView again = reopen(list);
        assertEquals(R.drawable.notepad, icon(again, 0, R.id.comment));
    }

    @Test
    public void marksInTheEuroSearchListAreStored() {
        TestApp.setBought(true);
        setting(R.string.APP_PREFERENCES_PRICEEDITE, true);
        // Goes from the euro collection's tile at index 2 into Book_Main, then from its first row
        // into the search list that holds coin 438.
        Book_Main book = open(colection(2, 0), R.id.gvMain, 2, Book_Main.class);
        SearchActivity list = open(book, R.id.gvMain, 0, SearchActivity.class);
        ListView coins = coins(list);
        click(coins, 0, R.id.nmonet);
        // The search list follows the same rules as the coin list: the first tap on a zero count
        // stores 1, and the next tap opens the editor.
        waitStored(438, "value", "1");

        click(coins, 0, R.id.nmonet);
        AddMonetActivity count = editor(list, AddMonetActivity.class);
        count.findViewById(R.id.right).performClick();
        count.findViewById(R.id.ok).performClick();
        answer(list, count);
        waitStored(438, "value", "2");

        click(coins, 0, R.id.iconQuality);
        AddQualityActivity quality = editor(list, AddQualityActivity.class);
        // Quality index 8 is stored as 8; the reopened row shows it with the q_proof icon.
        TestApp.tap(quality.findViewById(R.id.gvMain), 8);
        answer(list, quality);
        waitStored(438, "quality", "8");

        click(coins, 0, R.id.comment);
        AddCommentActivity comment = editor(list, AddCommentActivity.class);
        ((EditText) comment.findViewById(R.id.e_comment)).setText("roll");
        comment.findViewById(R.id.com_ok).performClick();
        answer(list, comment);
        waitStored(438, "coment", "roll");

        click(coins, 0, R.id.iconPensil);
        EditePrice price = editor(list, EditePrice.class);
        assertEquals("0", ((EditText) price.findViewById(R.id.e_edite)).getText().toString());
        ((EditText) price.findViewById(R.id.e_edite)).setText("0.2");
        price.findViewById(R.id.edite_ok).performClick();
        answer(list, price);
        waitStored(438, "myprice", "0.2");

        // the nominal list recounts on return, and the marks survive reopening the search
        shadowOf(book).receiveResult(list.getIntent(), Activity.RESULT_CANCELED, null);
        // The nominal list recounts even though it receives RESULT_CANCELED, so its count does not
        // depend on the result code; coin 438 makes it "1/20".
        assertEquals("1/20", text(row(book.findViewById(R.id.gvMain), 0), R.id.nnmonN));
        ListView again = reopen(list);
        assertEquals("2", text(row(again, 0), R.id.nmonet));
        assertEquals(R.drawable.q_proof, icon(again, 0, R.id.iconQuality));
        assertEquals(R.drawable.notepad, icon(again, 0, R.id.comment));
        // an own price shows green (a catalogue price of 0 keeps the face-value label)
        assertEquals(list.getResources().getColor(R.color.Green),
                ((android.widget.TextView) row(again, 0).findViewById(R.id.price)).getCurrentTextColor());
    }

    /** A count or comment that can't be stored (catalogue file gone) shows a database error. */
    @Test
    public void aFailedMarkInTheSearchListShowsADatabaseError() {
        TestApp.setBought(true);
        Book_Main book = open(colection(2, 0), R.id.gvMain, 2, Book_Main.class);
        SearchActivity list = open(book, R.id.gvMain, 0, SearchActivity.class);
        ListView coins = coins(list);
        // Deleting the catalogue file from the app's external files directory makes the next write
        // fail.
        new java.io.File(list.getExternalFilesDir(null), "eurousa.db").delete();
        String error = list.getString(R.string.errordb);
        click(coins, 0, R.id.nmonet);
        // String.valueOf turns a missing toast into the text "null", so the check stays false
        // instead of throwing until the error toast appears.
        TestApp.waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith(error));
        // Clearing the toasts means the second wait can only pass on a toast from the failed
        // comment write, not on the one left by the count.
        ShadowToast.reset();
        click(coins, 0, R.id.comment);
        AddCommentActivity comment = editor(list, AddCommentActivity.class);
        ((EditText) comment.findViewById(R.id.e_comment)).setText("roll");
        comment.findViewById(R.id.com_ok).performClick();
        answer(list, comment);
        TestApp.waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith(error));
    }
}
