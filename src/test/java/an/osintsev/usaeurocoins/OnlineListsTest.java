/*
 * Runs the app under the "ru" resource qualifier against servers started before each test and
 * stopped after it, and checks sign-in, the per-coin have / want / sell user lists, the tags these
 * lists put on coin rows, and auto exchange. Tests reach screens the way a user does: they sign in
 * through the drawer with a faked account-picker answer, open the first quarters section, tap a
 * coin picture for its details, and open a list from a details button. Each screen started for a
 * result is built from the intent its parent started, and its result is passed back by back. The
 * server helper calls the same cloud functions directly to seed other users' entries and to read
 * back what the app sent. Signing out in both the setup and the teardown keeps the FirebaseAuth
 * user from carrying over between tests.
 */
package an.osintsev.usaeurocoins;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProviderClient;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import androidx.appcompat.widget.Toolbar;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.material.navigation.NavigationView;
import com.google.firebase.auth.FirebaseAuth;
import java.awt.image.BufferedImage;
import java.io.File;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import javax.imageio.ImageIO;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import standin.Servers;

/** Sign-in and the online have / want / sell lists, marks and auto exchange (ru, where the app shows them). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "ru")
public class OnlineListsTest {
    // 50 State Quarters (P): Delaware 1999 (_id 0, on the server 200000), Pennsylvania (1), New Jersey (2)

    @Before
    public void start() throws Exception {
        // The FirebaseAuth instance is shared, so a user left signed in by an earlier test would
        // change which buttons and lists appear.
        FirebaseAuth.getInstance().signOut();
        Servers.start(1337, 0);
        // Android creates the providers the manifest declares when the app starts (Picasso's gets its context so)
        ContentProviderClient picasso = TestApp.context().getContentResolver()
                .acquireContentProviderClient("an.osintsev.usaeurocoins.com.squareup.picasso");
        // Only the acquisition matters; the client is released at once and is null-checked in case
        // the authority does not resolve.
        if (picasso != null) picasso.close();
    }

    @After
    public void stop() {
        FirebaseAuth.getInstance().signOut();
        Servers.stop();
    }

    private static View row(AdapterView<?> list, int position) {
        // Rows exist only once the screen's asynchronous load has set an adapter.
        TestApp.waitFor(() -> list.getAdapter() != null);
        // The exact 1080 by 30000 pixel size is tall enough for every row to be laid out, so child
        // index equals adapter position while the list is scrolled to the top.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(30000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 30000);
        return list.getChildAt(position);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static int icon(View view, int id) {
        return shadowOf(((ImageView) view.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /** The drawer's sign-in screen; with an e-mail the host's account picker answers, without one it is cancelled. */
    private static GoogleSignInActivity signIn(MainActivity2 home, String email) {
        Menu menu = ((NavigationView) home.findViewById(R.id.nav_view)).getMenu();
        menu.performIdentifierAction(R.id.autorisation, 0);
        // TestApp.next builds the GoogleSignInActivity that the drawer item started from home.
        GoogleSignInActivity google = TestApp.next(home, GoogleSignInActivity.class);
        if (email != null) pickAccount(google, email);
        return google;
    }

    private static void pickAccount(GoogleSignInActivity google, String email) {
        google.findViewById(R.id.sign_in_button).performClick();
        Intent ask = shadowOf(google).getNextStartedActivityForResult().intent;
        Intent answer = new Intent();
        if (email != null) {
            answer.putExtra(AccountManager.KEY_ACCOUNT_NAME, email).putExtra(GoogleSignIn.EXTRA_DISPLAY_NAME,
                    Character.toUpperCase(email.charAt(0)) + email.substring(1, email.indexOf('@')));
        }
        // With email null the answer is still RESULT_OK but carries no account, and the first test
        // expects the user to stay signed out.
        shadowOf(google).receiveResult(ask, Activity.RESULT_OK, answer);
        TestApp.waitFor(() -> true);
    }

    private static String uid() {
        // Throws NullPointerException when nobody is signed in, so call it only after a successful
        // sign-in.
        return FirebaseAuth.getInstance().getCurrentUser().getUid();
    }

    /** The first section of USA commemorative coins, from the home tile. */
    private static MonetActivity quarters(MainActivity2 home) {
        // Home tile 1 opens the USA collection; row(sections, 0) waits for the section list to
        // load and lays it out so that tap has a row to hit.
        TestApp.tap(home.findViewById(R.id.gvMain), 1);
        Colection usa = TestApp.next(home, Colection.class);
        AdapterView<?> sections = usa.findViewById(R.id.gvMain);
        row(sections, 0);
        TestApp.tap(sections, 0);
        MonetActivity list = TestApp.next(usa, MonetActivity.class);
        row(list.findViewById(R.id.gvMonet), 0);
        return list;
    }

    /** Tap on the coin picture: the coin's details. */
    private static FullMonetActivity details(Activity list, int position) {
        row(list.findViewById(R.id.gvMonet), position).findViewById(R.id.iconmonet).performClick();
        FullMonetActivity full = Robolectric.buildActivity(FullMonetActivity.class,
                shadowOf(list).getNextStartedActivityForResult().intent).setup().get();
        // Signed in, the sell button becomes visible once the coin's counts have arrived; signed
        // out it never does, so the second condition stops the wait from hanging.
        TestApp.waitFor(() -> full.findViewById(R.id.butbyimonet).getVisibility() == View.VISIBLE
                || FirebaseAuth.getInstance().getCurrentUser() == null);
        return full;
    }

    /** One of the details' buttons; the list screen it opens, loaded. */
    private static <T extends Activity> T open(FullMonetActivity full, int button, Class<T> type) {
        full.findViewById(button).performClick();
        T screen = Robolectric.buildActivity(type, shadowOf(full).getNextStartedActivityForResult().intent)
                .setup().get();
        // The add / remove button is shown once the list has loaded, so it serves as the loaded
        // signal.
        TestApp.waitFor(() -> screen.findViewById(R.id.fab).getVisibility() == View.VISIBLE);
        return screen;
    }

    /** Presses the add / remove button (the app ignores presses within a second of the last one). */
    private static void press(Activity screen) throws InterruptedException {
        // 1100 ms is just over the one-second window, so back-to-back presses in a test are never
        // ignored.
        Thread.sleep(1100);
        screen.findViewById(R.id.fab).performClick();
    }

    /** Presses it and waits for the list to show the given number of rows. */
    private static void fab(Activity screen, int id, int rows) throws InterruptedException {
        press(screen);
        ListView list = screen.findViewById(id);
        // The visible button and the expected row count together show that the server's answer has
        // been applied to the list.
        TestApp.waitFor(() -> screen.findViewById(R.id.fab).getVisibility() == View.VISIBLE
                && list.getAdapter().getCount() == rows);
    }

    /** Back from a screen that was started for a result. */
    private static void back(Activity parent, Activity child) {
        // Back sets the child's result; Robolectric does not deliver it, so it is passed to the
        // parent by hand, and the parent then updates its counts or tags.
        child.onBackPressed();
        shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(),
                shadowOf(child).getResultIntent());
        TestApp.waitFor(() -> true);
    }

    private static void waitText(Activity screen, int id, String value) {
        // The lookup searches the whole window's decor view, so views in the action bar can be
        // found as well.
        TestApp.waitFor(() -> value.equals(text(screen.getWindow().getDecorView(), id)));
    }

    /** Runs a cloud function on the server, as another user's app (or this user's other device) would. */
    private static String server(String function, Object... pairs) {
        Map<String, Object> p = new HashMap<>();
        // Arguments alternate between key and value: ("UID", "boris", "idMonet", 200000) becomes
        // {UID=boris, idMonet=200000}. An odd count makes the last key index past the end, and a
        // non-String key fails the cast.
        for (int i = 0; i < pairs.length; i += 2) p.put((String) pairs[i], pairs[i + 1]);
        return Servers.parse().call(function, p);
    }

    private static String ids(String function) {
        // The bounds bracket the quarters' server ids 200000 to 200002 and exclude the euro id
        // 300003.
        return server(function, "id_user", uid(), "min", 199999, "max", 299999);
    }

    /** The user record the server keeps (what other users see in the lists). */
    private static JSONObject profile(String uid) {
        try {
            // Sending UpdateTime with only UID returns the stored record as JSON, so reading it
            // leaves name and city unchanged.
            return new JSONObject(server("UpdateTime", "UID", uid));
        } catch (JSONException e) {
            // A reply that is not JSON fails the test instead of being handled by the caller.
            throw new AssertionError(e);
        }
    }

    private static void setting(int key, boolean value) {
        // commit writes synchronously, so the setting is in place before the next screen reads it.
        PreferenceManager.getDefaultSharedPreferences(TestApp.context()).edit()
                .putBoolean(TestApp.context().getString(key), value).commit();
    }

    /** The list's menu, as its action bar holds it. */
    private static Menu menu(Activity list) {
        // Lets work posted to the main looper run first, so the toolbar's menu has been built and
        // its visibility updated before it is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // The menu is read from the AppCompat action bar toolbar in the decor view, the one the
        // list inflates its options into.
        return ((Toolbar) list.getWindow().getDecorView()
                .findViewById(androidx.appcompat.R.id.action_bar)).getMenu();
    }

    /** The have / want / sell tags a coin row shows, e.g. "have want". */
    private static String tags(ListView coins, int position) {
        View coin = row(coins, position);
        String tags = "";
        if (coin.findViewById(R.id.have).getVisibility() == View.VISIBLE) tags += " have";
        if (coin.findViewById(R.id.want).getVisibility() == View.VISIBLE) tags += " want";
        if (coin.findViewById(R.id.buy).getVisibility() == View.VISIBLE) tags += " sell";
        // Tags are appended in the fixed order have, want, sell, each with a leading space, which
        // trim then removes; a row with no tags gives "".
        return tags.trim();
    }

    @Test
    public void signInShowsTheUserKeepsNameAndCityAndSignOutClearsIt() {
        MainActivity2 home = TestApp.startHome();
        // Signing in with null only opens the screen, so the test can check the signed-out state
        // before any account is picked.
        GoogleSignInActivity google = signIn(home, null);
        TextView status = google.findViewById(R.id.status);
        assertEquals(google.getString(R.string.sign_out_status), status.getText().toString());
        // A picker answer without an account must leave nobody signed in.
        pickAccount(google, null);
        assertNull(FirebaseAuth.getInstance().getCurrentUser());

        pickAccount(google, "anna@example.com");
        String uid = uid();
        // After sign-in the status shows the display name and the e-mail on two lines, and the
        // sign-in button is hidden.
        assertEquals("Anna\nanna@example.com", status.getText().toString());
        assertEquals(View.GONE, google.findViewById(R.id.sign_in_button).getVisibility());
        EditText name = google.findViewById(R.id.displayname);
        EditText city = google.findViewById(R.id.displaycity);
        assertEquals("Anna", name.getText().toString());
        // The name taken from Google is also sent to the server profile, which other users see.
        TestApp.waitFor(() -> "Anna".equals(profile(uid).optString("displayname")));
        name.setText("Анна К.");
        // The save control is taken as the third child of the city field's parent.
        View save = ((ViewGroup) city.getParent()).getChildAt(2);
        save.performClick();
        // Saving with an empty city is refused with the msg_nocity toast; the next save, with a
        // city, writes both name and city.
        assertEquals(google.getString(R.string.msg_nocity), ShadowToast.getTextOfLatestToast());
        city.setText("Тверь");
        save.performClick();
        TestApp.waitFor(() -> "Тверь".equals(profile(uid).optString("city")));
        assertEquals("Анна К.", profile(uid).optString("displayname"));

        google.findViewById(R.id.sign_out_button).performClick();
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertEquals(google.getString(R.string.sign_out_status), status.getText().toString());
        assertEquals(View.VISIBLE, google.findViewById(R.id.sign_in_button).getVisibility());

        // the next account starts from its own Google name and no city
        pickAccount(google, "boris@example.com");
        String next = uid();
        assertNotEquals(uid, next);
        assertEquals("Boris", name.getText().toString());
        assertEquals("", city.getText().toString());
        TestApp.waitFor(() -> "Boris".equals(profile(next).optString("displayname")));
        assertEquals("", profile(next).optString("city"));
    }

    @Test
    public void haveAndWantListTheUsersAndTheButtonAddsAndRemoves() throws Exception {
        File png = File.createTempFile("boris", ".png");
        png.deleteOnExit();
        // A 60 by 40 PNG in a temporary file becomes Boris's photo via a file: URL, so the list
        // can load a real image.
        ImageIO.write(new BufferedImage(60, 40, BufferedImage.TYPE_INT_RGB), "png", png);
        server("UpdateTime", "UID", "boris", "displayname", "Борис", "city", "Тула", "img", "file://" + png.getPath());
        server("AddHave", "UID", "boris", "idMonet", 200000, "NameMonet", "Делавэр");
        MainActivity2 home = TestApp.startHome();
        signIn(home, "anna@example.com");
        MonetActivity list = quarters(home);
        FullMonetActivity full = details(list, 0);
        // Boris's have entry for 200000 (local coin 0) shows as "Have(1)" on the details buttons.
        assertEquals("Have(1)", text(full.getWindow().getDecorView(), R.id.buthave));
        assertEquals("Want(0)", text(full.getWindow().getDecorView(), R.id.butwant));
        assertEquals("Sell(0)", text(full.getWindow().getDecorView(), R.id.butbyimonet));

        WantActivity have = open(full, R.id.buthave, WantActivity.class);
        assertEquals("Have", have.getTitle().toString());
        ListView users = have.findViewById(R.id.list_of_want);
        View boris = row(users, 0);
        assertEquals(1, users.getAdapter().getCount());
        assertEquals("Борис", text(boris, R.id.message_text));
        assertEquals("Тула", text(boris, R.id.message_user));
        // The time stamp is expected as dd-mm-yyyy followed by hh:mm:ss in brackets.
        assertTrue(text(boris, R.id.message_time).matches("\\d\\d-\\d\\d-20\\d\\d \\(\\d\\d:\\d\\d:\\d\\d\\)"));
        ImageView photo = boris.findViewById(R.id.fotouser);
        // The pre-draw dispatch lets an image load that waits for the view's layout begin.
        photo.getViewTreeObserver().dispatchOnPreDraw();
        // Polls for at most 200 rounds of 50 ms of looper time plus 10 ms of real sleep, so the
        // background load can finish.
        for (int i = 0; i < 200 && photo.getDrawable() == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50)); // Picasso batches its answers
            Thread.sleep(10);
        }
        assertEquals("PicassoDrawable", photo.getDrawable().getClass().getSimpleName()); // not the error image
        assertEquals(R.drawable.bfloat, icon(have.getWindow().getDecorView(), R.id.fab));

        // Adding the signed-in user puts Anna first in the list, highlighted in Blue2, and
        // switches the button icon from bfloat to bminus.
        fab(have, R.id.list_of_want, 2);
        View anna = row(users, 0);
        assertEquals("Anna", text(anna, R.id.message_text));
        assertEquals(have.getResources().getColor(R.color.Blue2), ((ColorDrawable) anna.getBackground()).getColor());
        assertEquals(R.drawable.bminus, icon(have.getWindow().getDecorView(), R.id.fab));
        back(full, have);
        // After returning, the details refresh their counts: Boris plus Anna gives "Have(2)".
        waitText(full, R.id.buthave, "Have(2)");

        WantActivity want = open(full, R.id.butwant, WantActivity.class);
        assertEquals("Want", want.getTitle().toString());
        // Want adds and then removes Anna; each step is checked through GetWantID, and the button
        // goes back to bfloat.
        fab(want, R.id.list_of_want, 1);
        assertTrue(ids("GetWantID").contains("\"idMonet\":200000"));
        fab(want, R.id.list_of_want, 0);
        assertEquals(R.drawable.bfloat, icon(want.getWindow().getDecorView(), R.id.fab));
        back(full, want);
        assertEquals("[]", ids("GetWantID"));
        // The details report RESULT_OK to their own parent once a list has been changed.
        assertEquals(Activity.RESULT_OK, shadowOf(full).getResultCode());
    }

    @Test
    public void signedOutTheDetailsAskToSignInAndTheListsClose() {
        MainActivity2 home = TestApp.startHome();
        GoogleSignInActivity google = signIn(home, "anna@example.com");
        MonetActivity list = quarters(home);
        FullMonetActivity full = details(list, 0);
        full.findViewById(R.id.buthave).performClick();
        // The have and sell intents are captured while signed in so they can be replayed after
        // sign-out.
        Intent have = shadowOf(full).getNextStartedActivityForResult().intent;
        full.findViewById(R.id.butbyimonet).performClick();
        Intent sell = shadowOf(full).getNextStartedActivityForResult().intent;

        google.findViewById(R.id.sign_out_button).performClick();
        // A list screen opened without a signed-in user finishes at once during setup.
        assertTrue(Robolectric.buildActivity(WantActivity.class, have).setup().get().isFinishing());
        assertTrue(Robolectric.buildActivity(WantBuyActivity.class, sell).setup().get().isFinishing());
        full.findViewById(R.id.butwant).performClick();
        // The details screen opened before sign-out stays open but answers the want button with
        // the msg_autorization toast instead of opening a list.
        assertEquals(full.getString(R.string.msg_autorization), ShadowToast.getTextOfLatestToast());
        full = details(list, 0);
        // Details opened after sign-out hide the have button and remove the sell button from the
        // layout.
        assertEquals(View.INVISIBLE, full.findViewById(R.id.buthave).getVisibility());
        assertEquals(View.GONE, full.findViewById(R.id.butbyimonet).getVisibility());
    }

    @Test
    public void sellNeedsASubscriptionThenAnOfferIsListedAndRemoved() throws Exception {
        // Boris is subscribed, so his offer for 200000 at 300 with quality 6 can be listed.
        Servers.parse().subscribe("boris");
        server("UpdateTime", "UID", "boris", "displayname", "Борис", "city", "Тула");
        server("AddBuy", "UID", "boris", "idMonet", 200000, "Price", 300, "Qulity", 6, "Comment", "фото: http://example.com/d.jpg");
        MainActivity2 home = TestApp.startHome();
        signIn(home, "anna@example.com");
        FullMonetActivity full = details(quarters(home), 0);
        assertEquals("Sell(1)", text(full.getWindow().getDecorView(), R.id.butbyimonet));

        WantBuyActivity sell = open(full, R.id.butbyimonet, WantBuyActivity.class);
        assertEquals("Sell", sell.getTitle().toString());
        ListView offers = sell.findViewById(R.id.list_of_buy);
        View boris = row(offers, 0);
        assertEquals("Борис", text(boris, R.id.message_text));
        assertEquals("Price 300", text(boris, R.id.info_price));
        // Quality 6 shows the q_unc icon in an offer row.
        assertEquals(R.drawable.q_unc, icon(boris, R.id.iQuality));
        TextView comment = boris.findViewById(R.id.message_comment);
        // The link inside the offer comment is turned into a URLSpan that can be clicked.
        assertEquals("http://example.com/d.jpg",
                ((Spanned) comment.getText()).getSpans(0, comment.length(), URLSpan.class)[0].getURL());
        // no seller subscription: the offer is refused
        press(sell);
        assertEquals(sell.getString(R.string.msgpodpiska), text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), android.R.id.message));
        assertEquals(1, offers.getAdapter().getCount());
        assertEquals(View.VISIBLE, sell.findViewById(R.id.fab).getVisibility());

        Servers.parse().subscribe(uid());
        // A fresh sell screen is opened after subscribing, so it starts from a new state.
        sell = open(full, R.id.butbyimonet, WantBuyActivity.class);
        sell.findViewById(R.id.iconQuality).performClick();
        AddQualityActivity quality = Robolectric.buildActivity(AddQualityActivity.class,
                shadowOf(sell).getNextStartedActivityForResult().intent).setup().get();
        TestApp.tap(quality.findViewById(R.id.gvMain), 5);
        back(sell, quality);
        // The quality picked at index 5 shows as q_xf both on the sell screen and in the new row.
        assertEquals(R.drawable.q_xf, icon(sell.getWindow().getDecorView(), R.id.iconQuality));
        // an empty or too large price is refused and the button stays for another try
        ((EditText) sell.findViewById(R.id.input)).setText("");
        press(sell);
        assertEquals(View.VISIBLE, sell.findViewById(R.id.fab).getVisibility());
        ((EditText) sell.findViewById(R.id.input)).setText("99999999999");
        press(sell);
        assertEquals(sell.getString(R.string.msg_moneta), ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, sell.findViewById(R.id.fab).getVisibility());
        ((EditText) sell.findViewById(R.id.input)).setText("150");
        ((EditText) sell.findViewById(R.id.inputcomment)).setText(" обмен ");
        offers = sell.findViewById(R.id.list_of_buy);
        fab(sell, R.id.list_of_buy, 2);
        View anna = row(offers, 0);
        assertEquals("Anna", text(anna, R.id.message_text));
        assertEquals("Price 150", text(anna, R.id.info_price));
        // Surrounding spaces are trimmed from the comment before it is shown.
        assertEquals("обмен", text(anna, R.id.message_comment));
        assertEquals(R.drawable.q_xf, icon(anna, R.id.iQuality));
        // While the user's own offer is listed the price input is hidden, and removing the offer
        // shows it again.
        assertEquals(View.INVISIBLE, sell.findViewById(R.id.input).getVisibility());
        fab(sell, R.id.list_of_buy, 1);
        assertEquals(View.VISIBLE, sell.findViewById(R.id.input).getVisibility());
        back(full, sell);
        waitText(full, R.id.butbyimonet, "Sell(1)");
        assertEquals(Activity.RESULT_OK, shadowOf(full).getResultCode());
    }

    @Test
    public void coinListsTagWhatTheServerListsForThisUser() throws Exception {
        TestApp.setBought(true);
        // Tags appear only when this setting is on and the full version is bought.
        setting(R.string.APP_PREFERENCES_MARKHAVEWANT, true);
        MainActivity2 home = TestApp.startHome();
        signIn(home, "anna@example.com");
        server("AddHave", "UID", uid(), "idMonet", 200000);
        // The subscription comes before AddBuy, since the sell test shows that offers without one
        // are refused.
        Servers.parse().subscribe(uid());
        server("AddBuy", "UID", uid(), "idMonet", 200002, "Price", 5, "Qulity", 0, "Comment", "");
        // 300003 shares local id 3 with the fourth quarter, and row 3 must stay untagged, so tags
        // are matched on the full server id.
        server("AddWant", "UID", uid(), "idMonet", 300003); // a euro coin with the same local id
        MonetActivity list = quarters(home);
        ListView coins = list.findViewById(R.id.gvMonet);
        TestApp.waitFor(() -> tags(coins, 0).equals("have"));
        assertEquals("", tags(coins, 1));
        assertEquals("sell", tags(coins, 2));
        assertEquals("", tags(coins, 3));

        // wanted from the coin's details: the list follows on return
        FullMonetActivity full = details(list, 1);
        WantActivity want = open(full, R.id.butwant, WantActivity.class);
        fab(want, R.id.list_of_want, 1);
        back(full, want);
        back(list, full);
        TestApp.waitFor(() -> tags(coins, 1).equals("want"));

        // the search results tag the same coins
        TestApp.tap(home.findViewById(R.id.gvMain), 4);
        FindActivity find = TestApp.next(home, FindActivity.class);
        ((Spinner) find.findViewById(R.id.spinRazdel)).setSelection(1);
        find.findViewById(R.id.butfind).performClick();
        SearchActivity found = TestApp.next(find, SearchActivity.class);
        ListView results = found.findViewById(R.id.gvMonet);
        // The wait includes the adapter check, so the test does not measure a list whose results
        // have not arrived yet.
        TestApp.waitFor(() -> results.getAdapter() != null && tags(results, 2).equals("sell"));
        assertEquals("Делавэр", text(row(results, 0), R.id.namemonet));
        assertEquals("have", tags(results, 0));
        assertEquals("want", tags(results, 1));
        assertEquals("", tags(results, 3));

        // only with the full version
        TestApp.setBought(false);
        // A new list built from the same intent, now without the full version, must not fetch tags
        // at all.
        MonetActivity free = Robolectric.buildActivity(MonetActivity.class, list.getIntent()).setup().get();
        ListView freeCoins = free.findViewById(R.id.gvMonet);
        row(freeCoins, 0);
        // Around 50 rounds of 20 ms give any answer time to arrive, so an empty result means no
        // tags, not a slow server.
        for (int i = 0; i < 50; i++) { // time for answers that must not come
            TestApp.waitFor(() -> true);
            Thread.sleep(20);
        }
        assertEquals("", tags(freeCoins, 0));
    }

    @Test
    public void autoExchangeSendsTheListAndTheServerHoldsWhatTheCommentsSay() {
        TestApp.setBought(true);
        setting(R.string.APP_PREFERENCES_AUTOEXCHANGE, true);
        setting(R.string.APP_PREFERENCES_MARKHAVEWANT, true);
        MainActivity2 home = TestApp.startHome();
        ExternalDbOpenHelper helper = new ExternalDbOpenHelper(home, "eurousa.db", 0);
        SQLiteDatabase db = helper.openDataBase();
        // The comments are written straight into the database; the exchange word makes a coin
        // "have", the search word makes it "want", and a comment with both words gives both.
        db.execSQL("update monets set coment=? where _id=0", new Object[] {"Обмен, 2 шт"});
        db.execSQL("update monets set coment=? where _id=1", new Object[] {"Ищу"});
        db.execSQL("update monets set coment=? where _id=2", new Object[] {"обмен или ищу лучше"});
        // Coin 1 loses its catalogue price; it still has to reach the want list.
        db.execSQL("update monets set price='' where _id=1"); // a coin without a catalogue price
        helper.close();
        // signed out, no exchange
        assertFalse(menu(quarters(home)).findItem(R.id.mexchange).isVisible());

        signIn(home, "anna@example.com");
        MonetActivity list = quarters(home);
        assertTrue(menu(list).findItem(R.id.mexchange).isVisible());
        menu(list).performIdentifierAction(R.id.mexchange, 0);
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestApp.waitFor(() -> list.getString(R.string.msg_makeexchange).equals(ShadowToast.getTextOfLatestToast()));
        String have = ids("GetHaveID");
        String want = ids("GetWantID");
        // Coin 0 is only in have, coin 1 only in want, and coin 2 is in both, which matches the
        // three comments.
        assertTrue(have.contains("\"idMonet\":200000") && have.contains("\"idMonet\":200002"));
        assertFalse(have.contains("\"idMonet\":200001"));
        assertTrue(want.contains("\"idMonet\":200001") && want.contains("\"idMonet\":200002"));
        assertFalse(want.contains("\"idMonet\":200000"));
        ListView coins = list.findViewById(R.id.gvMonet);
        TestApp.waitFor(() -> tags(coins, 2).equals("have want"));
        assertEquals("have", tags(coins, 0));
        assertEquals("want", tags(coins, 1));
        // Coin 3 has no comment and stays untagged.
        assertEquals("", tags(coins, 3));

        // without the full version, no exchange
        TestApp.setBought(false);
        MonetActivity free = Robolectric.buildActivity(MonetActivity.class, list.getIntent()).setup().get();
        // Turning the full version off hides the exchange item on a freshly built list.
        assertFalse(menu(free).findItem(R.id.mexchange).isVisible());
    }
}
