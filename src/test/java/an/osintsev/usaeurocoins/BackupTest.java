/*
 * Tests the backups of the coin marks (count, quality, comment and own price in table monets) to a
 * file and to a Drive server, reaching each screen from the home screen through settings. The
 * helpers mark and marks write and read rows straight in eurousa.db, so each test sets marks,
 * saves, changes them, loads and checks that the saved values came back. Requests the screen sends
 * to outside activities (document and account pickers) are taken with picker and answered through
 * Robolectric's receiveResult. Documents serves the one document whose name and bytes a test puts
 * in its static fields.
 */
package an.osintsev.usaeurocoins;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.provider.OpenableColumns;
import android.widget.TextView;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Calendar;
import java.util.List;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import standin.DriveServer;

/** The backups of the marks: to a file (SaveLoadActivity) and to Google Drive (SaveDrive), from settings. */
@RunWith(RobolectricTestRunner.class)
public class BackupTest {
    /**
     * Gives each test a fresh directory for its backup files, removed after the test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void fileBackupSavesTheMarksAndLoadPutsThemBack() throws Exception {
        SaveLoadActivity screen = fileScreen();
        // Rows 0, 300 and 450 get different marks so the load can be checked row by row; row 123
        // is left at zero until after the save.
        mark(0, 2, 5, "toned; rim nick", "12.5");
        mark(300, 1, 0, "", "");
        mark(450, 0, 3, "gift", "");

        screen.findViewById(R.id.butSave).performClick();
        ShadowActivity.IntentForResult create = picker(screen);
        assertEquals(Intent.ACTION_CREATE_DOCUMENT, create.intent.getAction());
        // The expected title is built from today's day, month and year without zero padding;
        // Calendar months start at zero, hence the +1, so day 5 of month index 2 gives
        // usaeuro_5_3_ followed by the year.
        Calendar now = Calendar.getInstance();
        String name = "usaeuro_" + now.get(Calendar.DAY_OF_MONTH) + "_" + (now.get(Calendar.MONTH) + 1)
                + "_" + now.get(Calendar.YEAR) + ".bup";
        assertEquals(name, create.intent.getStringExtra(Intent.EXTRA_TITLE));
        File file = folder.newFile(name);
        // Returning the file's Uri as the picker's result is what makes the screen write the
        // backup; the toast confirms it finished.
        shadowOf(screen).receiveResult(create.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        assertEquals(screen.getString(R.string.msg_save2), ShadowToast.getTextOfLatestToast());
        String text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        String d = screen.getString(R.string.delimeter);
        // A record is the coin id followed by each field, every one closed by the delimiter
        // string, and the record ends with CRLF.
        assertTrue(text, text.contains("0" + d + "2" + d + "5" + d + "toned; rim nick" + d + "12.5" + d + "\r\n"));

        // Marks changed after the save: the load must restore rows 0 and 300, and row 123, which
        // was zero at save time, must drop back to zero.
        mark(0, 7, 1, "", "3");
        mark(300, 0, 0, "", "");
        mark(123, 9, 2, "new", "");
        screen.findViewById(R.id.butLoad).performClick();
        ShadowActivity.IntentForResult open = picker(screen);
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, open.intent.getAction());
        shadowOf(screen).receiveResult(open.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        // The load finishes in the background, so the test waits for its toast before reading the
        // database.
        TestApp.waitFor(() -> screen.getString(R.string.msg_load).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("2|5|toned; rim nick|12.5", marks(0));
        assertEquals("1|0||", marks(300));
        assertEquals("0|3|gift|", marks(450));
        assertEquals("0|0||", marks(123));    // not in the file: reset
    }

    @Test
    public void fileWhoseNameLacksUsaeuroOrThatHoldsNoRecordIsRefused() throws Exception {
        SaveLoadActivity screen = fileScreen();
        // The content is a well-formed record, but the name lacks usaeuro, so the screen refuses
        // it with the loaderrtype dialog and row 0 stays unmarked.
        File other = folder.newFile("notes.bup");
        Files.write(other.toPath(), "0;9;1;;;\r\n".getBytes(StandardCharsets.UTF_8));
        screen.findViewById(R.id.butLoad).performClick();
        shadowOf(screen).receiveResult(picker(screen).intent, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(other)));
        TestApp.waitFor(() -> ShadowDialog.getLatestDialog() != null);
        assertEquals(screen.getString(R.string.loaderrtype), message(ShadowDialog.getLatestDialog()));
        assertEquals("0|0||", marks(0));

        // A correctly named but empty file holds no record; the screen shows a toast starting with
        // errorany and changes nothing.
        File empty = folder.newFile("usaeuro_1_1_2026.bup");
        screen.findViewById(R.id.butLoad).performClick();
        shadowOf(screen).receiveResult(picker(screen).intent, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(empty)));
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith(screen.getString(R.string.errorany)));
        assertEquals("0|0||", marks(0));
    }

    @Test
    public void aSaveAnsweredAfterTheScreenIsRecreatedStillHoldsTheMarks() throws Exception {
        fileScreen();
        ActivityController<SaveLoadActivity> controller = Robolectric.buildActivity(SaveLoadActivity.class).setup();
        mark(0, 2, 5, "gift", "");
        controller.get().findViewById(R.id.butSave).performClick();
        ShadowActivity.IntentForResult create = picker(controller.get());
        // Recreating the activity while the outside picker is open means the result reaches a new
        // instance; the save must still write the marks set before the click.
        SaveLoadActivity again = controller.recreate().get();    // rotated while the host's picker is open
        File file = folder.newFile("usaeuro_1_1_2026.bup");
        shadowOf(again).receiveResult(create.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        String d = again.getString(R.string.delimeter);
        String text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        assertTrue(text, text.contains("0" + d + "2" + d + "5" + d + "gift" + d));
    }

    @Test
    public void driveBackupUploadsTheMarksAndLoadPutsThemBack() throws Exception {
        // Port 0 lets the server pick a free port; its url is stored under driveurl so SaveDrive
        // sends its requests there.
        DriveServer drive = new DriveServer();
        drive.start(0);
        try {
            TestApp.settings().edit().putString("driveurl", drive.url()).commit();
            SaveDrive screen = driveScreen();
            // An answer carrying an account name counts as a signed-in user, which turns both
            // buttons on.
            signIn(screen, new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, "collector@example.org"));
            assertTrue(screen.findViewById(R.id.butSaveDrop).isEnabled());
            assertTrue(screen.findViewById(R.id.butLoadDrop).isEnabled());
            mark(0, 2, 5, "first strike", "12.5");
            mark(450, 0, 3, "gift", "");

            screen.findViewById(R.id.butSaveDrop).performClick();
            TestApp.waitFor(() -> screen.getString(R.string.msg_save2).equals(message(ShadowDialog.getLatestDialog())));
            // The upload must create exactly one file named eurousa.
            List<String> ids = drive.findIds("eurousa");
            assertEquals(1, ids.size());
            String text = new String(drive.content(ids.get(0)), StandardCharsets.UTF_8);
            // The Drive format is four CRLF-ended lines per coin in row order (count, quality,
            // comment, own price), so the first coin gives 2, 5, first strike, 12.5 and the next
            // unmarked one gives 0, 0 and two empty lines.
            assertTrue(text.startsWith("2\r\n5\r\nfirst strike\r\n12.5\r\n0\r\n0\r\n\r\n\r\n"));
            SQLiteDatabase db = db();
            // Split with limit -1 keeps the empty piece after the final CRLF, so the piece count
            // minus one equals the line count; two coins, for example, give 8 lines, 9 pieces, and
            // 8 = 2 × 4.
            assertEquals(DatabaseUtils.queryNumEntries(db, "monets") * 4, text.split("\r\n", -1).length - 1);
            db.close();

            mark(0, 7, 1, "", "3");
            mark(123, 9, 2, "new", "");
            screen.findViewById(R.id.butLoadDrop).performClick();
            // Loading from Drive asks for confirmation first; the positive button is what sends
            // the document request.
            ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            ShadowActivity.IntentForResult open = picker(screen);
            assertEquals(Intent.ACTION_OPEN_DOCUMENT, open.intent.getAction());
            assertEquals("eurousa/db", open.intent.getType());
            // The provider is given the uploaded bytes and registered under host.documents, so the
            // returned content Uri resolves to it.
            Documents.name = "eurousa";
            Documents.content = drive.content(ids.get(0));
            Robolectric.setupContentProvider(Documents.class, "host.documents");
            shadowOf(screen).receiveResult(open.intent, Activity.RESULT_OK,
                    new Intent().setData(Uri.parse("content://host.documents/1")));
            TestApp.waitFor(() -> screen.getString(R.string.msg_load).equals(ShadowToast.getTextOfLatestToast()));
            assertEquals("2|5|first strike|12.5", marks(0));
            assertEquals("0|3|gift|", marks(450));
            assertEquals("0|0||", marks(123));

            // an edited file whose count line is no number is refused and loads nothing
            screen.findViewById(R.id.butLoadDrop).performClick();
            ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // A first line that is not a number makes the load fail with a NumberFormatException
            // shown in a dialog; row 0 keeps the values of the previous load.
            Documents.content = "two\r\n5\r\n\r\n\r\n".getBytes(StandardCharsets.UTF_8);
            shadowOf(screen).receiveResult(picker(screen).intent, Activity.RESULT_OK,
                    new Intent().setData(Uri.parse("content://host.documents/1")));
            TestApp.waitFor(() -> String.valueOf(message(ShadowDialog.getLatestDialog())).contains("NumberFormatException"));
            assertEquals("2|5|first strike|12.5", marks(0));
        } finally {
            drive.stop();
        }
    }

    @Test
    public void cancelledDriveSignInLeavesBothButtonsOff() {
        SaveDrive screen = driveScreen();
        // An answer without KEY_ACCOUNT_NAME leads to an error dialog, and both buttons stay
        // disabled.
        signIn(screen, new Intent());    // the host's account picker was cancelled: no e-mail
        assertNotNull(message(ShadowDialog.getLatestDialog()));
        assertFalse(screen.findViewById(R.id.butSaveDrop).isEnabled());
        assertFalse(screen.findViewById(R.id.butLoadDrop).isEnabled());
    }

    private static SaveDrive driveScreen() {
        MainActivity2 home = TestApp.startHome();
        SettingActivity settings = SettingsTest.drawer(home, R.id.set, SettingActivity.class);
        SettingsTest.click(settings, SettingsTest.pref(settings, R.string.SaveDrop));
        return TestApp.next(settings, SaveDrive.class);
    }

    /** Answers the sign-in the screen asked the host for. */
    private static void signIn(SaveDrive screen, Intent answer) {
        ShadowActivity.IntentForResult asked = picker(screen);
        shadowOf(screen).receiveResult(asked.intent, Activity.RESULT_OK, answer);
        // Running the main looper's queued work lets the screen react to the answer before the
        // caller checks the buttons.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The host's document provider: the one document the test put there. */
    public static class Documents extends ContentProvider {
        /**
         * Static because the framework creates the provider instance; a test must set both fields
         * before the screen queries or opens the document, and query reads content.length.
         */
        static String name;
        static byte[] content;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Any Uri gets the same single row with display name and size, whatever projection or
            // selection is asked for.
            MatrixCursor c = new MatrixCursor(new String[]{OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE});
            c.addRow(new Object[]{name, content.length});
            return c;
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            try {
                // The bytes are copied to a temporary file so a read-only descriptor can be handed
                // out; an IOException is rethrown as FileNotFoundException, the only checked
                // exception openFile declares.
                File f = File.createTempFile("doc", null);
                Files.write(f.toPath(), content);
                return ParcelFileDescriptor.open(f, ParcelFileDescriptor.MODE_READ_ONLY);
            } catch (IOException e) {
                throw new FileNotFoundException(e.toString());
            }
        }

        @Override
        public String getType(Uri uri) {
            return "eurousa/db";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    private static SaveLoadActivity fileScreen() {
        MainActivity2 home = TestApp.startHome();
        SettingActivity settings = SettingsTest.drawer(home, R.id.set, SettingActivity.class);
        SettingsTest.click(settings, SettingsTest.pref(settings, R.string.SaveLoad));
        return TestApp.next(settings, SaveLoadActivity.class);
    }

    /** The document picker the screen asked the host for, once its background work is done. */
    private static ShadowActivity.IntentForResult picker(Activity screen) {
        // Started intents with an explicit component are the app's own screens and are taken off
        // the queue and skipped; the wait ends at the first implicit intent, which is a request to
        // the host.
        TestApp.waitFor(() -> {
            ShadowActivity.IntentForResult started = shadowOf(screen).peekNextStartedActivityForResult();
            // screens of the app started on the way here are not the host's picker
            if (started != null && started.intent.getComponent() != null) shadowOf(screen).getNextStartedActivityForResult();
            return started != null && started.intent.getComponent() == null;
        });
        // Taking the request off the queue leaves the next call free to find the following one.
        return shadowOf(screen).getNextStartedActivityForResult();
    }

    private static String message(Dialog dialog) {
        // Gives null when there is no dialog or no message view, which is why callers compare with
        // equals on the expected string or wrap it in String.valueOf.
        TextView text = dialog == null ? null : (TextView) dialog.findViewById(android.R.id.message);
        return text == null ? null : text.getText().toString();
    }

    private static SQLiteDatabase db() {
        // Opens the same database file the app uses, read-write; each helper closes it after use.
        return SQLiteDatabase.openDatabase(new File(TestApp.context().getExternalFilesDir(null), "eurousa.db").getPath(),
                null, SQLiteDatabase.OPEN_READWRITE);
    }

    static void mark(int id, int count, int quality, String comment, String myprice) {
        SQLiteDatabase db = db();
        db.execSQL("update monets set value=?, quality=?, coment=?, myprice=? where _id=?",
                new Object[]{count, quality, comment, myprice, id});
        db.close();
    }

    /** count|quality|comment|own price of one coin. */
    private static String marks(int id) {
        SQLiteDatabase db = db();
        Cursor c = db.rawQuery("select value, quality, coment, myprice from monets where _id=?",
                new String[]{Integer.toString(id)});
        c.moveToFirst();
        // Empty comment or price shows as nothing between the bars, so an unmarked coin reads
        // 0|0||.
        String s = c.getInt(0) + "|" + c.getInt(1) + "|" + c.getString(2) + "|" + c.getString(3);
        c.close();
        db.close();
        return s;
    }
}
