/*
 * Checks the three ways the full version unlocks: the purchase screen from home tile 7, backed by
 * a test billing store; the code-entry screen shown in Russian; and the one-day unlock earned by
 * watching ads from tile 8. Screens started for a result are built from the recorded intent by
 * open. Their result is fed back to the caller by back, so tests can check how the caller reacts,
 * for example through its tile count and title. The "typemozg" preference is read as the permanent
 * unlock flag, and the ad unlock is checked through the stored week and day instead.
 */
package an.osintsev.usaeurocoins;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;
import com.android.billingclient.api.TestStore;
import com.android.billingclient.api.Purchase;
import com.yandex.mobile.ads.common.MobileAds;
import com.yandex.mobile.ads.rewarded.RewardedAd;
import java.util.Calendar;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Full version: purchase screen (tile 7, lists' dialog), activation code (ru), one-day unlock by ads (tile 8). */
@RunWith(RobolectricTestRunner.class)
public class FullVersionTest {

    private static String sku() {
        return TestApp.context().getString(R.string.mSkuId);
    }

    private static String str(int id) {
        return TestApp.context().getString(id);
    }

    @After
    public void emptyTheStore() {
        // Resets the store's purchase state after each test, so a purchase set in one test does
        // not carry into the next.
        TestStore.setPurchaseState(sku(), Purchase.PurchaseState.UNSPECIFIED_STATE);
    }

    private static void idle() {
        // Runs queued main-thread tasks so billing callbacks, toasts and dialogs have happened
        // before the next assertion.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The screen `from` started for a result, checked. */
    private static IntentForResult started(Activity from, Class<?> type, int request) {
        // Checks both the target class and the request code; the purchase and ads screens both use
        // 50010, so only the class tells them apart.
        IntentForResult started = shadowOf(from).getNextStartedActivityForResult();
        assertEquals(type.getName(), started.intent.getComponent().getClassName());
        assertEquals(request, started.requestCode);
        return started;
    }

    /** The screen `from` started for a result, checked and built. */
    private static <T extends Activity> T open(Activity from, Class<T> type, int request, IntentForResult[] keep) {
        IntentForResult started = started(from, type, request);
        // keep, when given, receives the recorded request so back can later return the screen's
        // result to its caller.
        if (keep != null) keep[0] = started;
        // Robolectric records a started activity but does not create it, so the screen is built
        // here from the recorded intent, and any extras it carries reach the screen.
        T screen = Robolectric.buildActivity(type, started.intent).setup().get();
        idle();
        return screen;
    }

    /** The closed screen's result handed back to its caller. */
    private static void back(Activity caller, IntentForResult started, Activity closed) {
        // The closed screen must have called finish itself. Its result code is read from the
        // shadow and passed on with no data intent.
        assertTrue(closed.isFinishing());
        shadowOf(caller).receiveResult(started.intent, shadowOf(closed).getResultCode(), null);
        idle();
    }

    private static void click(Activity screen, int id) {
        screen.findViewById(id).performClick();
        idle();
    }

    /** The word an image button writes over its plain colour. */
    private static String word(Activity screen, int id) {
        Canvas canvas = new Canvas();
        // The button draws its word onto the canvas rather than holding it in a TextView, so the
        // test draws the view into a Robolectric canvas and reads the first text drawn.
        screen.findViewById(id).draw(canvas);
        return shadowOf(canvas).getDrawnTextEvent(0).text;
    }

    private static int tiles(MainActivity2 home) {
        return ((GridView) home.findViewById(R.id.gvMain)).getAdapter().getCount();
    }

    /** The first coin list (home tile 1, first section). */
    private static MonetActivity coinList(MainActivity2 home) {
        TestApp.tap(home.findViewById(R.id.gvMain), 1);
        Colection sections = TestApp.next(home, Colection.class);
        GridView grid = sections.findViewById(R.id.gvMain);
        // The section grid and the coin list fill their adapters later, so each wait keeps the tap
        // from hitting an empty grid or list.
        TestApp.waitFor(() -> grid.getAdapter() != null);
        TestApp.tap(grid, 0);
        MonetActivity list = TestApp.next(sections, MonetActivity.class);
        ListView coins = list.findViewById(R.id.gvMonet);
        TestApp.waitFor(() -> coins.getAdapter() != null && coins.getAdapter().getCount() > 0);
        return list;
    }

    private static void tapComment(MonetActivity list) {
        ListView coins = list.findViewById(R.id.gvMonet);
        // Builds the first row's view from the adapter and clicks its comment control. Without the
        // full version or an ad unlock, the click opens a dialog; with either, it starts
        // AddCommentActivity.
        coins.getAdapter().getView(0, null, coins).findViewById(R.id.comment).performClick();
        idle();
    }

    private static void answerDialog(int button) {
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(button).performClick();
        idle();
    }

    @Test
    public void tileSevenOpensThePurchaseScreenAndAnUnpaidStoreLeavesItLocked() {
        MainActivity2 home = TestApp.startHome();
        TestApp.tap(home.findViewById(R.id.gvMain), 7);
        FullVersion full = open(home, FullVersion.class, 50010, null);
        // In the default English locale the code option is hidden; the Russian tests expect it to
        // be visible.
        assertEquals(View.GONE, full.findViewById(R.id.codepro).getVisibility());
        assertEquals(str(R.string.word_buy), word(full, R.id.googlepro));
        // With an unspecified store state the buy button toasts msg_notbuy, leaves the flag unset
        // and keeps the screen open.
        click(full, R.id.googlepro);
        assertEquals(str(R.string.msg_notbuy), ShadowToast.getTextOfLatestToast());
        assertFalse(TestApp.settings().getBoolean("typemozg", false));
        assertFalse(full.isFinishing());
        // The ads button starts AdsActivity.
        click(full, R.id.adspro);
        assertEquals(AdsActivity.class.getName(),
                shadowOf(full).getNextStartedActivity().getComponent().getClassName());
        click(full, R.id.aboutfull);
        AboutFull about = TestApp.next(full, AboutFull.class);
        click(about, R.id.butexit);
        assertTrue(about.isFinishing());
    }

    @Test
    public void aPaidPurchaseUnlocksAndTheHomeDropsBothTiles() {
        MainActivity2 home = TestApp.startHome();
        TestApp.tap(home.findViewById(R.id.gvMain), 7);
        IntentForResult[] started = new IntentForResult[1];
        FullVersion full = open(home, FullVersion.class, 50010, started);
        // The purchase is set only after the screen has opened, so the unlock comes from the buy
        // tap and not from the check made at open.
        TestStore.setPurchaseState(sku(), Purchase.PurchaseState.PURCHASED);
        click(full, R.id.googlepro);
        assertTrue(TestApp.settings().getBoolean("typemozg", false));
        assertEquals(str(R.string.msg_fullversion), ShadowToast.getTextOfLatestToast());
        back(home, started[0], full);
        // After the result comes back, home drops from 9 tiles to 7, without the purchase and ads
        // tiles, and its title becomes app_name_full.
        assertEquals(7, tiles(home));
        assertEquals(str(R.string.app_name_full), home.getTitle().toString());
    }

    @Test
    public void aPurchaseFoundAtOpenIsRestoredButAPendingOneUnlocksNothing() {
        MainActivity2 home = TestApp.startHome();
        // A purchase that is pending when the screen opens shows PENDING_purchased, keeps the
        // screen open and sets no flag.
        TestStore.setPurchaseState(sku(), Purchase.PurchaseState.PENDING);
        TestApp.tap(home.findViewById(R.id.gvMain), 7);
        FullVersion full = open(home, FullVersion.class, 50010, null);
        assertEquals(str(R.string.PENDING_purchased), ShadowToast.getTextOfLatestToast());
        assertFalse(full.isFinishing());
        assertFalse(TestApp.settings().getBoolean("typemozg", false));

        // A completed purchase found at open is restored: the screen toasts msg_fullrest, sets the
        // flag and finishes without any tap.
        TestStore.setPurchaseState(sku(), Purchase.PurchaseState.PURCHASED);
        TestApp.tap(home.findViewById(R.id.gvMain), 7);
        full = open(home, FullVersion.class, 50010, null);
        assertEquals(str(R.string.msg_fullrest), ShadowToast.getTextOfLatestToast());
        assertTrue(full.isFinishing());
        assertTrue(TestApp.settings().getBoolean("typemozg", false));
    }

    @Test
    public void theListsDialogOpensBothScreensAndAPurchaseUnlocksTheList() {
        MonetActivity list = coinList(TestApp.startHome());
        tapComment(list);
        // The dialog's positive button starts AdsActivity and its neutral button starts
        // FullVersion, both with 50010. Once the purchase result returns, the same comment tap
        // goes straight to AddCommentActivity.
        answerDialog(DialogInterface.BUTTON_POSITIVE);
        started(list, AdsActivity.class, 50010);
        tapComment(list);
        answerDialog(DialogInterface.BUTTON_NEUTRAL);
        TestStore.setPurchaseState(sku(), Purchase.PurchaseState.PURCHASED);
        IntentForResult[] started = new IntentForResult[1];
        FullVersion full = open(list, FullVersion.class, 50010, started);
        back(list, started[0], full);
        tapComment(list);
        assertEquals(AddCommentActivity.class.getName(),
                shadowOf(list).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    @Config(qualifiers = "ru")
    public void withAPatchingAppInstalledTileSevenOpensTheCodeScreen() {
        // With a package of this name installed, tile 7 toasts that Google Play is unsupported and
        // opens BuyActivity with request 13 in place of FullVersion.
        PackageInfo patcher = new PackageInfo();
        patcher.packageName = "cc.madkite.freedom";
        shadowOf(TestApp.context().getPackageManager()).installPackage(patcher);
        MainActivity2 home = TestApp.startHome();
        TestApp.tap(home.findViewById(R.id.gvMain), 7);
        assertEquals("Google Play is not supported!", ShadowToast.getTextOfLatestToast());
        open(home, BuyActivity.class, 13, null);
    }

    private static FullVersion purchaseScreen() {
        MainActivity2 home = TestApp.startHome();
        TestApp.tap(home.findViewById(R.id.gvMain), 7);
        return open(home, FullVersion.class, 50010, null);
    }

    /** BuyActivity reached from the purchase screen's code choice (ru). */
    private static BuyActivity codeScreen(FullVersion full) {
        // In Russian the code option is visible, and its tap opens BuyActivity.
        assertEquals(View.VISIBLE, full.findViewById(R.id.codepro).getVisibility());
        click(full, R.id.codepro);
        return TestApp.next(full, BuyActivity.class);
    }

    private static String shownId(BuyActivity buy) {
        return ((TextView) buy.findViewById(R.id.textID)).getText().toString();
    }

    @Test
    @Config(qualifiers = "ru")
    public void theCodeScreenShowsTheAccountAsIdAndRejectsAWrongCode() {
        BuyActivity buy = codeScreen(purchaseScreen());
        // BuyActivity first asks for an account with request 50001. The chosen name is
        // lower-cased, shown after "Ваш ID: " and saved under "myid".
        IntentForResult picker = shadowOf(buy).getNextStartedActivityForResult();
        assertEquals(50001, picker.requestCode);
        shadowOf(buy).receiveResult(picker.intent, Activity.RESULT_OK,
                new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, "Coin.Fan@Example.com"));
        assertEquals("Ваш ID: coin.fan@example.com", shownId(buy));
        assertEquals("coin.fan@example.com", TestApp.settings().getString("myid", ""));
        ((EditText) buy.findViewById(R.id.e_KOD)).setText("zzzzzz");
        click(buy, R.id.buy_ok);
        assertEquals("Неверный код", ShadowToast.getTextOfLatestToast());
        assertTrue(buy.isFinishing());
        assertFalse(TestApp.settings().getBoolean("typemozg", false));
    }

    @Test
    @Config(qualifiers = "ru")
    public void withoutAnAccountTheIdIsTheDeviceHashKeptForLaterAndAnEmptyCodeChangesNothing() {
        FullVersion full = purchaseScreen();
        BuyActivity buy = codeScreen(full);
        IntentForResult picker = shadowOf(buy).getNextStartedActivityForResult();
        // Cancelling the account picker makes the screen build its id itself, as eight lowercase
        // hex digits, and save it under "myid".
        shadowOf(buy).receiveResult(picker.intent, Activity.RESULT_CANCELED, null);
        String id = TestApp.settings().getString("myid", "");
        assertTrue(id, id.matches("[0-9a-f]{8}"));
        assertEquals("Ваш ID: " + id, shownId(buy));

        // Earlier starts are cleared so the next check sees only what the second screen starts;
        // having found "myid" saved, it asks for no account.
        shadowOf(buy).clearNextStartedActivities();
        BuyActivity again = codeScreen(full);
        assertNull(shadowOf(again).getNextStartedActivity());
        assertEquals("Ваш ID: " + id, shownId(again));
        // An empty code closes the screen with no toast and no unlock.
        click(again, R.id.buy_ok);
        assertNull(ShadowToast.getTextOfLatestToast());
        assertTrue(again.isFinishing());
        assertFalse(TestApp.settings().getBoolean("typemozg", false));
    }

    @Test
    public void tileEightUnlocksTodayAfterBothAdsAndKeepsTheConsent() {
        MainActivity2 home = TestApp.startHome();
        // Ad consent is FALSE until the consent dialog has been answered.
        assertEquals(Boolean.FALSE, MobileAds.getUserConsent());
        TestApp.tap(home.findViewById(R.id.gvMain), 8);
        IntentForResult[] started = new IntentForResult[1];
        AdsActivity ads = open(home, AdsActivity.class, 50010, started);
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog())
                .getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        idle();
        // The neutral button of the consent dialog stores both APP_SHOW_APPLY_ADS and
        // APP_Consent_Request as true.
        assertTrue(TestApp.settings().getBoolean(str(R.string.APP_SHOW_APPLY_ADS), false));
        assertTrue(TestApp.settings().getBoolean(str(R.string.APP_Consent_Request), false));

        // Starting both ads does nothing by itself. The unlock is written only when the rewarded
        // ad reports its reward: the current week of the year under APP_PREFERENCES_ADSMONTH, and
        // the day of the month under APP_PREFERENCES_ADSDAY.
        click(ads, R.id.table);
        click(ads, R.id.video);
        assertFalse(ads.isFinishing());
        assertFalse(TestApp.settings().contains(str(R.string.APP_PREFERENCES_ADSDAY)));
        RewardedAd.lastShownForTest().fireRewardForTest();
        idle();
        Calendar today = Calendar.getInstance();
        assertEquals(today.get(Calendar.WEEK_OF_YEAR),
                TestApp.settings().getInt(str(R.string.APP_PREFERENCES_ADSMONTH), 0));
        assertEquals(today.get(Calendar.DAY_OF_MONTH),
                TestApp.settings().getInt(str(R.string.APP_PREFERENCES_ADSDAY), 0));
        back(home, started[0], ads);
        // Home then drops only the ads tile, going to 8 tiles with the full title. "typemozg"
        // stays false because this unlock is kept only by the stored day.
        assertEquals(8, tiles(home));
        assertEquals(str(R.string.app_name_full), home.getTitle().toString());
        assertFalse(TestApp.settings().getBoolean("typemozg", false));

        // On that day, euro list index 2, locked otherwise, opens its table and the comment tap
        // goes straight to AddCommentActivity.
        TestApp.tap(home.findViewById(R.id.gvMain), 6);
        TableList tables = TestApp.next(home, TableList.class);
        TestApp.tap(tables.findViewById(R.id.listTable), 2);
        TestApp.next(tables, TableActivity.class);
        MonetActivity list = coinList(home);
        tapComment(list);
        assertEquals(AddCommentActivity.class.getName(),
                shadowOf(list).getNextStartedActivity().getComponent().getClassName());

        // A fresh launch passes the stored consent to MobileAds, which now reports TRUE.
        TestApp.launch();
        assertEquals(Boolean.TRUE, MobileAds.getUserConsent());
    }

    @Test
    public void theConsentIsAskedOnceAndOneAdAloneUnlocksNothing() {
        MainActivity2 home = TestApp.startHome();
        TestApp.tap(home.findViewById(R.id.gvMain), 8);
        AdsActivity ads = open(home, AdsActivity.class, 50010, null);
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog())
                .getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        // The negative button stores the consent request as false.
        assertFalse(TestApp.settings().getBoolean(str(R.string.APP_Consent_Request), true));
        // One rewarded video alone does not close the screen, so the test finishes it by hand.
        click(ads, R.id.video);
        RewardedAd.lastShownForTest().fireRewardForTest();
        idle();
        assertFalse(ads.isFinishing());
        ads.finish();

        TestApp.tap(home.findViewById(R.id.gvMain), 8);
        // Dialog tracking is reset so a null latest dialog proves that the consent dialog is not
        // shown again; the table ad alone also leaves ADSDAY unwritten.
        ShadowDialog.reset();
        ads = open(home, AdsActivity.class, 50010, null);
        assertNull(ShadowDialog.getLatestDialog());
        click(ads, R.id.table);
        assertFalse(ads.isFinishing());
        assertFalse(TestApp.settings().contains(str(R.string.APP_PREFERENCES_ADSDAY)));
    }
}
