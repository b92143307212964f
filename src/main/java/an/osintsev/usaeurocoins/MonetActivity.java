/*
 * Shows the coins of one subsection, read from a local SQLite database, as a filtered list. Each
 * row lets the user change its count, quality, comment and own price, and the changes are written
 * back in AsyncTasks. The list can also be exported to an .xls file or sent row by row to Parse
 * cloud functions. onCreate reads preferences and intent extras and starts create_base, which
 * fills parallel lists in the background and then builds the listRazdel filter, the adapter and
 * the have/want/buy marks. Every edit activity is started with the row's list index as its request
 * code, and onActivityResult uses that code to update the matching entry in the parallel lists
 * before saving it.
 */
package an.osintsev.usaeurocoins;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.parse.FunctionCallback;
import com.parse.ParseCloud;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.yandex.mobile.ads.banner.BannerAdEventListener;
import com.yandex.mobile.ads.banner.BannerAdSize;
import com.yandex.mobile.ads.banner.BannerAdView;
import com.yandex.mobile.ads.common.AdRequest;
import com.yandex.mobile.ads.common.AdRequestError;
import com.yandex.mobile.ads.common.ImpressionData;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import jxl.Workbook;
import jxl.write.Label;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;
import jxl.write.WriteException;
import jxl.write.biff.RowsExceededException;

/**
 * Holds the activity's state in fields shared by the adapter, the AsyncTasks and the cloud
 * callbacks. The row lists are null until fillData runs, so anything that indexes them must wait
 * until create_base has finished.
 */
public class MonetActivity extends AppCompatActivity {
    /**
     * Name of the key column, used in each SELECT and in the WHERE clause of every update
     * statement.
     */
    private static final String ID = "_id";
    /**
     * Row data from the monets table, kept as parallel lists that fillData fills in query order.
     * Index n means the same row in every list, so any change must keep all of them the same
     * length and order, because listRazdel entries and request codes are these indices.
     */
    private ArrayList<Integer> idlist;
    /**
     * Holds the value column, which is the count shown on each row. getCountRazdel filters on it,
     * and exchange sends it as nnmonet.
     */
    private ArrayList<Integer> nnmonet;
    private ArrayList<String> namelist;
    private ArrayList<String> year;
    private ArrayList<String> price;
    private ArrayList<String> dvorlist;
    private ArrayList<String> s_comment;
    private ArrayList<String> s_myprice;
    /**
     * Holds the pic_revers column. It is the asset file name before ".gif" for the row image, and
     * exchange sends it as Pic.
     */
    private ArrayList<String> s_pic_revers;
    /**
     * Holds the raritet column. getView gives 1 and 2 their own image backgrounds, and any other
     * value takes the default branch. In exchange, a 2 with a zero price sends the price as -2.
     */
    private ArrayList<Integer> raritet;
    /**
     * Holds the quality column. Values 0 to 8 map to icons in getView and to letters in the
     * export; any other value shows the zero icon and exports as an empty cell.
     */
    private ArrayList<Integer> nquality;
    private ListView gridview;
    /**
     * Count of collections: the stored preference plus one. exchange sends it with every record.
     */
    int CollectionCount;
    /**
     * Index into R.array.NameSort, which supplies the ORDER BY text of fillData's query.
     */
    int TypeSortMoney;
    /**
     * Stays null until create_base.onPostExecute runs, which is why notifyData and monet_show
     * check it first.
     */
    private myAdapter mAdapter;
    /**
     * Backed by the "mysettings" file and holds the database location, the mozg flag, the ad
     * day/week keys and names. The default preferences in sp hold the display options.
     */
    private SharedPreferences mSettings;
    private SharedPreferences sp;
    /**
     * Mint text from the subgeneral row, read by fillTilt. When id_general is below 2 it stands
     * for every row's mint, both in the view and in the export. getView resets it to "" when it is
     * null or when mint display is off.
     */
    private String m_dvor;
    /**
     * Subsection name from fillTilt. It becomes the activity title, is appended to Razdel in
     * exchange when id_general is 1, and is passed to FullMonetActivity in that same case.
     */
    private String nametilt;
    /**
     * Selects which monets rows fillData loads. It is -1 when the intent has no extra.
     */
    private int id_subgeneral;
    /**
     * Catalogue selector from the intent, -1 when absent. It picks the currency sign, the cloud id
     * base and rate, where mint text comes from, whether showdollar applies, and when export is
     * allowed.
     */
    private int id_general;
    /**
     * Current filter choice, 0 to 3, applied by getCountRazdel. Any other value yields an empty
     * list.
     */
    private int TypeSelectMoney;
    private final String DB_NAME = "eurousa.db";
    /**
     * Reassigned by each database method and cleared by CloseDB in its finally block, so no open
     * handle is kept between calls.
     */
    private SQLiteDatabase database;
    private ExternalDbOpenHelper dbOpenHelper;
    /**
     * Indices into the parallel lists for the rows that pass the TypeSelectMoney filter. Adapter
     * position p shows row listRazdel.get(p), and the export walks the same order.
     */
    private ArrayList<Integer> listRazdel = new ArrayList<Integer>();

    // настройки для сохранения в excel
    private final String APP_PREFERENCES = "mysettings";
    /**
     * Key in mSettings for the stored mozg flag, read in onCreate and again in onActivityResult
     * after request code 50010.
     */
    private final String APP_PREFERENCES_TYPEMOZG = "typemozg";
    private final String APP_PREFERENCES_EXCELQUALITY = "excelquality";
    private final String APP_PREFERENCES_EXCELDVOR = "exceldvor";
    private final String APP_PREFERENCES_EXCELYEAR = "excelyear";
    private final String APP_PREFERENCES_EXCELCOUNT = "excelcount";
    private final String APP_PREFERENCES_EXCELCOMENT = "excelcoment";
    /**
     * Shows the buy icon. It is only possible when id_general is 0, the preference is on, and
     * R.string.name is "name_ru".
     */
    boolean showdollar = true;
    /**
     * When false, the comment, quality and variant actions show a dialog offering
     * GotoFullversionBuy and GotoFullversionOnDay instead, export is refused for id_general 3 and
     * above, and the banner is loaded. It is set from the stored flag, or made true when the
     * stored ad day and week match today.
     */
    boolean mozg = false;
    boolean b_dvor = true;
    boolean b_quality = true;
    boolean b_circulation = true;
    boolean b_comment = true;
    /**
     * Currency sign appended to a catalogue price by GetPrice: "$" by default, "€" when id_general
     * is 1.
     */
    String znak = "";
    /**
     * No shown code assigns this field after its initializer, so variant icons depend only on
     * MyCode.idraznovid.
     */
    boolean b_showraznovid = true;

    /**
     * Column holding the localized coin name. It is replaced in onCreate by the R.string.name
     * value and used in both SELECTs.
     */
    private String NAME = "name_en";
    /**
     * Database location read from mSettings with -1 as default. Only 0 selects the two-argument
     * ExternalDbOpenHelper constructor; any other value, including -1, uses the three-argument
     * one.
     */
    private int path = -1; // путь к ДБ
    /**
     * Shows the pencil icon and lets rows whose catalogue price is "-1" display the user's own
     * price.
     */
    boolean b_priceedite = true;
    private String defcity = "";

    private String display_name = "";
    /**
     * Controls the exchange menu item. It is turned off when no Firebase user is signed in or when
     * the stored mozg flag is false.
     */
    boolean b_showexchange = false;
    /**
     * Enables UpdateMark, which fetches the have/want/buy marks from the cloud.
     */
    boolean b_mark = false;
    private FirebaseAuth mAuth;
    /**
     * Local coin ids, with the cloud base removed, returned by the cloud functions and also
     * present in idlist. getView shows the have, want and buy labels by membership in these lists.
     */
    private ArrayList<Integer> id_have = new ArrayList<Integer>();
    private ArrayList<Integer> id_want = new ArrayList<Integer>();
    private ArrayList<Integer> id_buy = new ArrayList<Integer>();

    /**
     * Reads every setting before create_base starts, because fillData and the adapter depend on
     * NAME, path, TypeSortMoney, TypeSelectMoney and the display flags. The ad-day check runs
     * after the banner setup, so a matching day unlocks features but the banner still loads, and
     * the exchange flag has already been decided by then.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        setContentView(R.layout.monet);

        // где бд лежит
        mSettings = getSharedPreferences(APP_PREFERENCES, Context.MODE_PRIVATE);
        String KEY = getResources().getString(R.string.APP_PREFERENCES_BASE_PATH);
        path = mSettings.getInt(KEY, -1); // путь к бд
        sp = PreferenceManager.getDefaultSharedPreferences(this);
        mozg = mSettings.getBoolean(APP_PREFERENCES_TYPEMOZG, false);

        NAME = getResources().getString(R.string.name);
        m_dvor = "";
        // редактировать ли цену
        b_priceedite = sp.getBoolean(
            this.getString(R.string.APP_PREFERENCES_PRICEEDITE), false);

        // The banner is only set up when the stored flag is false. Any Throwable during setup is
        // swallowed, so an ad failure never stops the screen from loading.
        if (!mozg) {
            try {
                // Yandex
                final BannerAdView mAdViewyandex = findViewById(R.id.banner_view);
                // Set ad unit ID.
                mAdViewyandex.setAdUnitId(getString(R.string.adYandex));
                // Calculate optimal ad size and apply it
                mAdViewyandex.setAdSize(getAdSize());
                // Initialize a request to load an ad.
                final AdRequest adRequest = new AdRequest.Builder().build();
                // Load an ad
                mAdViewyandex.loadAd(adRequest);
                // Called when an ad is loaded
                mAdViewyandex.setBannerAdEventListener(new BannerAdEventListener() {
                    @Override
                    public void onAdLoaded() {
                        // Display banner
                        mAdViewyandex.setVisibility(View.VISIBLE);
                        // the activity is already gone: release the banner
                        if (isDestroyed()) {
                            if (mAdViewyandex != null) {
                                mAdViewyandex.destroy();
                            }
                        }
                    }

                    @Override
                    public void onAdFailedToLoad(AdRequestError error) {
                    }

                    @Override
                    public void onAdClicked() {
                    }

                    @Override
                    public void onLeftApplication() {
                    }

                    @Override
                    public void onReturnedToApplication() {
                    }

                    @Override
                    public void onImpression(ImpressionData impressionData) {
                    }
                });

                
            } catch (Throwable e) {
            }
        }


        // возможность автоматического обмена
        b_showexchange = sp.getBoolean(
            this.getString(R.string.APP_PREFERENCES_AUTOEXCHANGE), false);
        // отмечать то что есть и ищу
        b_mark = sp.getBoolean(
            this.getString(R.string.APP_PREFERENCES_MARKHAVEWANT), false);
        // A Firebase failure is swallowed here, and with no signed-in user the exchange menu stays
        // hidden.
        try {
            mAuth = FirebaseAuth.getInstance();
            FirebaseUser currentUser = mAuth.getCurrentUser();
            if (currentUser == null) {
                b_showexchange = false;
            }
        } catch (Throwable e) {

        }
        // This check runs before the ad-day check below, so a mozg value made true by the ad day
        // does not bring back the exchange menu.
        if (!mozg) b_showexchange = false;

        // Compares today's week of the year with the stored ADSMONTH value and today's day of the
        // month with ADSDAY. Only when both match is mozg made true for this visit. Stored
        // defaults of 0 never match, since both calendar fields start at 1.
        if (!mozg) {
            int adsDay = mSettings.getInt(
                    this.getString(R.string.APP_PREFERENCES_ADSDAY), 0);
            int adsMonth = mSettings.getInt(
                    this.getString(R.string.APP_PREFERENCES_ADSMONTH), 0);
            Calendar calendar = Calendar.getInstance();
            Integer month = calendar.get(Calendar.WEEK_OF_YEAR);
            Integer day = calendar.get(Calendar.DATE);
            if (month == adsMonth) {
                if (day == adsDay) {
                    mozg = true;
                }

            }
        }

        // Both extras default to -1. With id_subgeneral -1 the query normally finds no rows, and
        // the screen shows an empty list.
        id_subgeneral = this.getIntent().getIntExtra(
            "an.osintsev.usaeurocoins.id_subgeneral", -1);

        id_general = this.getIntent().getIntExtra(
            "an.osintsev.usaeurocoins.id_general", -1);
        znak = "$";

        if (id_general == 1) {
            znak = "€";
        }

        // List preferences store their choice as a string, so it is parsed here. The default "0"
        // means no filter.
        TypeSelectMoney = Integer.parseInt(sp.getString(
            this.getString(R.string.APP_PREFERENCES_TYPESELECTMONEY), "0"));

        defcity = mSettings.getString(
            getResources().getString(R.string.APP_PREFERENCES_DEFCITY), "");

        display_name = mSettings.getString(
            this.getString(R.string.APP_PREFERENCES_DISPLAYNAME), "");

        TypeSortMoney = Integer.parseInt(sp.getString(
            this.getString(R.string.APP_PREFERENCES_TYPESORTMONEY), "0"));

        // The stored value is zero-based, so a stored "0" gives 1 and "2" gives 3.
        CollectionCount = 1 + Integer.parseInt(sp.getString(
            this.getString(R.string.APP_PREFERENCES_COUNT_COLLECTION), "0"));

        // For id_general 0 the buy icon needs both the user preference and the Russian name
        // column. Every other catalogue hides it.
        if (id_general == 0) {
            showdollar = sp.getBoolean(
                this.getString(R.string.APP_PREFERENCES_SHOWDOLLAR), true);
            showdollar = showdollar
                    && getResources().getString(R.string.name)
                    .equals("name_ru");
        } else {
            showdollar = false;
        }

        b_dvor = sp.getBoolean(
            this.getString(R.string.APP_PREFERENCES_DVOR), true);
        b_quality = sp.getBoolean(
            this.getString(R.string.APP_PREFERENCES_QUALITY), true);
        b_circulation = sp
                .getBoolean(
                    this.getString(R.string.APP_PREFERENCES_Circulation), true);
        b_comment = sp.getBoolean(
            this.getString(R.string.APP_PREFERENCES_COMMENT), true);
        // Loads the rows off the UI thread. Until this task's onPostExecute runs, the row lists
        // and mAdapter are null.
        new create_base().execute();
    }

    /**
     * Converts the screen size from pixels to dp and asks for an inline banner as wide as the
     * screen and at most a fifth of its height. For example, 1080x2340 px at density 2.75 gives
     * 393x851 dp, so the width is 393 and the maximum height is 851/5 = 170 dp by integer
     * division.
     */
    private BannerAdSize getAdSize() {
        // Determine the screen width (less decorations) to use for the ad width.
        DisplayMetrics outMetrics = getResources().getDisplayMetrics();

        float heightPixels = outMetrics.heightPixels;
        float density = outMetrics.density;
        int screenHeight = Math.round(heightPixels / density);

        float widthPixels = outMetrics.widthPixels;
        int screenWidth = Math.round(widthPixels / density);

        int adWidth = screenWidth;
        // Calculate the optimal ad width for the current device.
        return BannerAdSize.inlineSize(this, adWidth, screenHeight / 5);
    }

    /**
     * Redraws the list when the adapter exists. It is called from the AsyncTasks' onPostExecute
     * and from the last cloud callback, and those can fire before create_base has built the
     * adapter.
     */
    private synchronized void notifyData() {
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Runs three cloud queries in a chain (want, then have, then buy), each started from the
     * previous one's success callback, and redraws the list once after the last. Each returned id
     * has the base removed and is kept only if it is in idlist, so UpdateMark must run after
     * fillData. An error in any step ends the chain without a redraw.
     */
    private void UpdateMark() {
        if (!b_mark) return;
        if (!mozg) return;
        if (mAuth.getCurrentUser() == null) return;

        int base;
        // The cloud stores ids offset by a per-catalogue base: the euro base for id_general 1 and
        // 2, and the USA base otherwise. The same base is used in exchange.
        if (id_general == 1 || id_general == 2) {
            base = MyCode.IDHelper.DELETEURO;
        } else {
            base = MyCode.IDHelper.DELETEUSA;
        }

        // Cleared before the queries so that a rerun replaces the marks instead of adding
        // duplicates. Until the chain ends, the adapter may draw rows without marks.
        id_want.clear();
        id_have.clear();
        id_buy.clear();

        final int DELETE = base;
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("id_user", mAuth.getCurrentUser().getUid());
        // Asks for ids strictly between base-1 and base+99999, which covers local ids from 0 to
        // 99998 once shifted. For example, local id 15 is stored as base+15 and turned back into
        // 15 below.
        params.put("max", DELETE + 99999);
        params.put("min", DELETE - 1);


        // Adds a parameter whose name comes from R.string.MyKey and whose value DeCode builds from
        // string resources. Each cloud call in this file repeats this step.
        String key = getResources().getString(R.string.MyKey);
        String partOfKey = DeCode.GetKey(
                getString(R.string.TrueKey),
                getString(R.string.default_web_client_id).substring(4, 14));
        String realkey = DeCode.decode(
                getString(R.string.GarryKey), partOfKey);
        params.put(key, realkey);


        ParseCloud
                .callFunctionInBackground(
                        getResources().getString(R.string.GetWantID),
                        params, new FunctionCallback<List<ParseObject>>() {
                            public void done(List<ParseObject> list, ParseException e) {
                                // The want list is filled only on success with a non-null list. On
                                // failure the have and buy queries are not started.
                                if (e == null && list != null) {
                                    for (ParseObject object : list) {
                                        String col_id_monet = getResources()
                                                .getString(R.string.idMonet);
                                        // base 200000 || 300000
                                        int id = object
                                                .getInt(col_id_monet)
                                                - DELETE;
                                        // Ids from other subsections of the same catalogue fall in
                                        // the same range, so they are dropped here.
                                        if (idlist.contains(id)) {
                                            id_want.add(id);
                                        }
                                    }
                                    HashMap<String, Object> params1 = new HashMap<String, Object>();
                                    params1.put("id_user",  mAuth.getCurrentUser().getUid());
                                    params1.put("max", DELETE + 99999);
                                    params1.put("min", DELETE - 1);

                                    String key1 = getResources().getString(R.string.MyKey);
                                    String partOfKey1 = DeCode.GetKey(
                                            getString(R.string.TrueKey),
                                            getString(R.string.default_web_client_id).substring(4, 14));
                                    String realkey1 = DeCode.decode(
                                            getString(R.string.GarryKey), partOfKey1);
                                    params1.put(key1, realkey1);

                                    ParseCloud
                                            .callFunctionInBackground(
                                                    getResources().getString(R.string.GetHaveID),
                                                    params1,
                                                    new FunctionCallback<List<ParseObject>>() {
                                                        public void done(List<ParseObject> list1, ParseException e1) {
                                                            // A null list still goes on to the buy query; only
                                                            // an error stops the chain.
                                                            if (e1 == null) {
                                                                if (list1 != null) {
                                                                    for (ParseObject object1 : list1) {
                                                                        String col_id_monet1 = getResources()
                                                                                .getString(R.string.idMonet);
                                                                        int id1 = object1.getInt(col_id_monet1) - DELETE;
                                                                        if (idlist.contains(id1)) {
                                                                            id_have.add(id1);
                                                                        }
                                                                    }
                                                                }

                                                                HashMap<String, Object> params2 = new HashMap<String, Object>();
                                                                params2.put("id_user", mAuth.getCurrentUser().getUid());
                                                                params2.put("max", DELETE + 99999);
                                                                params2.put("min", DELETE - 1);

                                                                String key2 = getResources().getString(R.string.MyKey);
                                                                String partOfKey2 = DeCode.GetKey(
                                                                        getString(R.string.TrueKey),
                                                                        getString(R.string.default_web_client_id).substring(4, 14));
                                                                String realkey2 = DeCode.decode(
                                                                        getString(R.string.GarryKey), partOfKey2);
                                                                params2.put(key2, realkey2);

                                                                ParseCloud
                                                                        .callFunctionInBackground(
                                                                                getResources().getString(R.string.GetBuyID),
                                                                                params2,
                                                                                new FunctionCallback<List<ParseObject>>() {
                                                                                    public void done(List<ParseObject> list2, ParseException e2) {
                                                                                        // notifyData is called only when the buy query
                                                                                        // succeeds, even though the want and have results
                                                                                        // were already stored.
                                                                                        if (e2 == null) {
                                                                                            if (list2 != null) {
                                                                                                for (ParseObject object2 : list2) {
                                                                                                    String col_id_monet2 = getResources()
                                                                                                            .getString(R.string.idMonet);
                                                                                                    int id2 = object2.getInt(col_id_monet2) - DELETE;
                                                                                                    if (idlist.contains(id2)) {
                                                                                                        id_buy.add(id2);
                                                                                                    }
                                                                                                }
                                                                                            }
                                                                                            notifyData();
                                                                                        }
                                                                                    }
                                                                                });
                                                            }
                                                        }
                                                    });
                                }
                            }
                        });


    }

    /**
     * The exchange item's visibility is fixed from b_showexchange, which onCreate has already set,
     * since this runs after onCreate.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.monet, menu);

        MenuItem exchange = menu.findItem(R.id.mexchange);
        if (b_showexchange)
            exchange.setVisible(true);
        else
            exchange.setVisible(false);

        return true;
    }

    /**
     * Writes the user's own price for one row inside a transaction, binding the text as a
     * parameter and building the id into the SQL. It runs on an updateprice_base background
     * thread, which is why failures are reported through runOnUiThread.
     */
    private void SetMypriceMonet(int id_monet, String price) {
        String Path = DB_NAME;
        try {
            if (path == 0) {
                dbOpenHelper = new ExternalDbOpenHelper(this, Path);
            } else {
                dbOpenHelper = new ExternalDbOpenHelper(this, Path, 0);
            }
            database = dbOpenHelper.openDataBase();

            String sqlquery = "update monets set myprice=? WHERE "
                    + ID + "=" + Integer.toString(id_monet);
            // If execSQL throws, the transaction is never marked successful, so endTransaction in
            // the finally block rolls it back before CloseDB runs.
            try {
                database.beginTransaction();
                database.execSQL(sqlquery, new Object[]{String.valueOf(price)});
                database.setTransactionSuccessful();
            } catch (final SQLException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(MonetActivity.this, e.toString(),
                                Toast.LENGTH_LONG).show();
                    }
                });
            } finally {
                database.endTransaction();
            }

        } catch (final Throwable e) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(
                            MonetActivity.this,
                            getResources().getString(R.string.errordb)
                                    + e.toString(), Toast.LENGTH_LONG).show();
                }
            });
        } finally {
            CloseDB();
        }
    }

    /**
     * Builds the price text for a row by list index. It returns null when the catalogue price is
     * empty. The user's own price wins when it is set; otherwise the catalogue price gets the
     * currency sign. For example, price "2.5" with own price "" gives "2.5$", and with own price
     * "3" gives "3".
     */
    private String GetPrice(int position) {

        if (price.get(position).equals("")) return null;
        String p = "";
        if (!s_myprice.get(position).equals(""))
            p = s_myprice.get(position);
        else
            p = price.get(position) + znak;

        return p;
    }

    /**
     * Handles the menu. Home closes the screen, export asks for a target document, count opens the
     * filter dialog, and exchange asks for confirmation before sending every row to the cloud.
     */
    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {

        
        switch (item.getItemId()) {
            case (android.R.id.home):
                finish();
                break;
            case R.id.mexcel:
                // Export is open to id_general 0 to 2 in every case, and to the other catalogues
                // only when mozg is true.
                if ((mozg) || (id_general < 3)) {
                    Intent intent = new Intent(
                            Intent.ACTION_CREATE_DOCUMENT);
                    intent.addCategory(Intent.CATEGORY_OPENABLE);
                    intent.setType("application/x-excel");
                    Calendar c = Calendar.getInstance();

                    // Calendar.MONTH counts from 0, so 1 is added. The suggested file name is
                    // day_month_year.xls with no zero padding.
                    String month = Integer.toString(c.get(Calendar.MONTH) + 1);

                    intent.putExtra(Intent.EXTRA_TITLE,
                            c.get(Calendar.DAY_OF_MONTH) + "_" + month + "_"
                                    + c.get(Calendar.YEAR) + ".xls");
                    // The chosen document is written in onActivityResult under
                    // SaveFile_REQUEST_CODE.
                    startActivityForResult(intent, MyCode.SaveFile_REQUEST_CODE);
                } else {
                    new AlertDialog.Builder(this,
                            R.style.MyAlertDialog)
                            .setTitle(
                                    getResources().getString(R.string.saveexcel))
                            .setMessage(
                                    getResources().getString(
                                            R.string.msg_fullver))
                            .setNegativeButton(android.R.string.ok, null)
                            .setNeutralButton(
                                    getResources().getString(
                                            R.string.byionlyfull),
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog,
                                                            int id) {
                                            GotoFullversionBuy();
                                        }
                                    })
                            .setPositiveButton(
                                    getResources().getString(
                                            R.string.byidayfull),
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog,
                                                            int id) {
                                            GotoFullversionOnDay();
                                        }
                                    }).create().show();
                }

                break;
            case R.id.mcount:
                monet_show();
                break;
            case R.id.mexchange:
                // автоматически обменять
                AlertDialog.Builder builder2 = new AlertDialog.Builder(
                        this);
                builder2.setTitle(
                        getResources().getString(R.string.autoexchangestr))
                        .setMessage(
                                getResources().getString(
                                        R.string.msg_exchangestr))
                        .setNegativeButton(android.R.string.cancel, null)
                        .setPositiveButton(android.R.string.yes,
                                new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                        // Starts the recursive upload at row 0. The item is then
                                        // hidden so the same menu cannot start a second run.
                                        exchange(0);
                                        item.setVisible(false);
                                    }
                                }).create().show();

                break;
            default:
                break;
        }
        return true;
    }

    /**
     * Sends one record per row in idlist order, using the whole loaded list rather than only the
     * filtered rows. The next row is sent only from the previous row's success callback, so an
     * error stops the run at that row. After the last row it refreshes the marks and shows a
     * toast. It returns at once when no user is signed in or no rows are loaded.
     */
    private void exchange(final int i) {
        if (mAuth.getCurrentUser() != null) {
            if (idlist.size() > 0) {

            } else
                return;
        } else {
            return;
        }


        if (i < idlist.size()) {
            // общая запись
            int kurs = 1;
            int need = MyCode.IDHelper.DELETEUSA;
            if (id_general == 1 || id_general == 2) {
                need = MyCode.IDHelper.DELETEURO;
                kurs = getResources().getInteger(R.integer.kursevro);
            } else {
                kurs = getResources().getInteger(R.integer.kursusa);
            }

            final int base = need;
            int mkurs = kurs;

            // A new non-cancelable spinner is shown for each row with its position, for example
            // "2/40" for the second of 40 rows. The cloud callback dismisses it.
            final ProgressDialog WaitingDialog = new ProgressDialog(MonetActivity.this, R.style.MyAlertDialog);
            WaitingDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            WaitingDialog.setMessage(Integer.toString(i + 1)+"/"+Integer.toString(idlist.size()));
            WaitingDialog.setCancelable(false); // disable dismiss by tapping outside of the dialog
            WaitingDialog.show();

            // идем дальше если есть
            String comment = "";
            if (s_comment.get(i) != null) {
                comment = s_comment.get(i);
            }

            // The section label is taken from R.array.save_razdel at position id_general. If
            // id_general is outside the array, the label is empty.
            String Razdel = "";
            if (id_general >= 0
                    && id_general < getResources().getStringArray(
                    R.array.save_razdel).length) {
                Razdel = getResources().getStringArray(R.array.save_razdel)[id_general];

            }

            if (id_general == 1) {
                Razdel = Razdel + " " + nametilt;
            }

            String Year = year.get(i);
            float Price = 0;
            // The catalogue price is sent unchanged only when the countryname resource is
            // "name_en". Otherwise it is multiplied by the integer rate, e.g. price "2.5" with
            // rate 90 gives 225.0. An empty price (no catalogue price) is sent as 0.
            if (price.get(i).equals("")) {
                Price = 0;
            } else if (getResources().getString(R.string.countryname).equals("name_en")) {
                Price = Float.parseFloat(price.get(i));
            } else {
                Price = Float.parseFloat(price.get(i));
                Price = mkurs * Price;
            }

            // A raritet 2 row with no usable price is sent with the price -2 instead of 0.
            if (raritet.get(i) != null) {
                if ((Price == 0) && (raritet.get(i) == 2)) {
                    Price = -2;
                }
            }

            // Uses the same mint rule as getView: the subsection's mint for id_general below 2
            // when mint display is on, and the row's own mint for id_general 2 and above.
            String Dvor = "";
            if ((b_dvor) || (id_general >= 2)) {
                if (id_general < 2) {
                    if (m_dvor != null) {
                        Dvor = m_dvor;
                    }
                } else {
                    if (dvorlist.get(i) != null) {
                        Dvor = dvorlist.get(i).toString();
                    }
                }

            }

            // fillData never stores a null mint, so the mint is appended for every row. For
            // example, year "1999" with Dvor "D" gives "1999 D", and with Dvor "" gives "1999 "
            // with a trailing space.
            if (dvorlist.get(i) != null) {
                Year = Year + " " + Dvor;
            }


            HashMap<String, Object> params2 = new HashMap<String, Object>();
            // The cloud id is base plus the local id, the same shift that UpdateMark undoes.
            params2.put("idMonet", base + idlist.get(i));
            params2.put("NameMonet", namelist.get(i));
            params2.put("Pic", s_pic_revers.get(i));
            params2.put("Price", Price);
            params2.put("Razdel", Razdel);
            params2.put("YearMint", Year);
            params2.put("nnmonet", nnmonet.get(i));
            params2.put("CollectionCount", CollectionCount);
            params2.put("UID",  mAuth.getCurrentUser().getUid());
            // добавляю have && want
            if (comment.toLowerCase().contains("обмен")) {
                params2.put("have", 1);
            } else {
                params2.put("have", 0);
            }

            if (comment.toLowerCase().contains("ищу")) {
                params2.put("want", 1);
            } else {
                params2.put("want", 0);
            }
            String key2 = getResources().getString(R.string.MyKey);
            String partOfKey2 = DeCode.GetKey(
                    getString(R.string.TrueKey),
                    getString(R.string.default_web_client_id).substring(4, 14));
            String realkey2 = DeCode.decode(
                    getString(R.string.GarryKey), partOfKey2);
            params2.put(key2, realkey2);

            ParseCloud
                    .callFunctionInBackground(
                            getResources().getString(R.string.SetFond),
                            params2, new FunctionCallback<List<ParseObject>>() {
                                // The spinner is dismissed first in both outcomes. An error shows
                                // an alert and ends the run; success moves on to the next row.
                                public void done(List<ParseObject> list, ParseException e) {
                                    if (WaitingDialog != null && WaitingDialog.isShowing()) {
                                        WaitingDialog.dismiss();
                                    }
                                    if (e != null) {
                                        MyCode.alert(e.getMessage(), MonetActivity.this);
                                    } else {
                                        exchange(i + 1);
                                    }
                                }
                            });

        } else {
            UpdateMark();
            Toast.makeText(MonetActivity.this, getResources().getString(R.string.msg_makeexchange), Toast.LENGTH_LONG).show();
        }

    }

    /**
     * Shows a single-choice dialog of filters. Picking an item changes TypeSelectMoney at once,
     * but only Yes saves it and rebuilds listRazdel. After Cancel, the picked value stays in
     * memory unsaved and preselected the next time the dialog opens.
     */
    private void monet_show() {
        AlertDialog.Builder builderx = new AlertDialog.Builder(this);
        builderx.setTitle(getResources().getString(R.string.Nalichie));
        builderx.setNegativeButton(android.R.string.cancel, null);
        builderx.setPositiveButton(android.R.string.yes,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        SharedPreferences.Editor editor = sp.edit();
                        editor.putString(
                                getString(R.string.APP_PREFERENCES_TYPESELECTMONEY),
                                Integer.toString(TypeSelectMoney));
                        editor.commit();
                        if (mAdapter != null) {
                            getCountRazdel();
                            mAdapter.notifyDataSetChanged();
                        }
                    }
                });
        builderx.setSingleChoiceItems(
                getResources().getStringArray(R.array.monet_style),
                TypeSelectMoney, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        TypeSelectMoney = which;
                    }
                });
        builderx.create().show();
    }

    /**
     * Loads every monets row of the subsection into fresh parallel lists, one element per list per
     * row, so the indices stay aligned. The lists are replaced before the database opens, so a
     * failure leaves them empty or partly filled rather than null. Any error is shown as a toast,
     * and CloseDB always runs.
     */
    private void fillData() {

        String Path = DB_NAME;
        try {
            if (path == 0) {
                dbOpenHelper = new ExternalDbOpenHelper(this, Path);
            } else {
                dbOpenHelper = new ExternalDbOpenHelper(this, Path, 0);
            }

            namelist = new ArrayList<String>();
            year = new ArrayList<String>();
            price = new ArrayList<String>();
            dvorlist = new ArrayList<String>();
            idlist = new ArrayList<Integer>();
            raritet = new ArrayList<Integer>();
            nnmonet = new ArrayList<Integer>();
            nquality = new ArrayList<Integer>();
            s_comment = new ArrayList<String>();
            s_myprice = new ArrayList<String>();
            s_pic_revers = new ArrayList<String>();
            database = dbOpenHelper.openDataBase();

            String where = "";
            // When circulation display is off in catalogue 2, only rows with show=1 are loaded,
            // and their year and mint are stored as empty strings.
            if (!b_circulation && (id_general == 2)) {
                where = " and show=1 ";
            }

            // The query is assembled from NAME, the integer id_subgeneral and an ORDER BY clause
            // taken from R.array.NameSort at TypeSortMoney. An index outside that array throws and
            // ends in the toast below.
            String sqlquery = "select _id,"
                    + NAME
                    + ",raritet,price,year,value,quality,dvor,coment,myprice,pic_revers from monets where id_subgeneral="
                    + id_subgeneral + where + " ORDER BY "
                    + getResources().getStringArray(R.array.NameSort)[TypeSortMoney];
            Cursor friendlist = database.rawQuery(sqlquery, null);

            // Null year, mint and comment values are stored as "", but price, myprice and
            // pic_revers are stored as returned. Code that calls equals on those three relies on
            // the database holding non-null values.
            while (friendlist.moveToNext()) {
                int id_monet;
                // сколько их всего
                int value;

                int q;
                String temp;

                id_monet = friendlist.getInt(friendlist
                        .getColumnIndex(ID));

                // кол
                value = friendlist
                        .getInt(friendlist
                                .getColumnIndex("value"));
                nnmonet.add(value);

                idlist.add(id_monet);

                // raritet
                int rarite = friendlist.getInt(friendlist
                        .getColumnIndex("raritet"));
                raritet.add(rarite);

                namelist.add(friendlist.getString(friendlist.getColumnIndex(NAME)));

                price.add(friendlist.getString(friendlist.getColumnIndex("price")));

                temp = friendlist.getString(friendlist.getColumnIndex("year"));

                if (!b_circulation && (id_general == 2)) {
                    year.add("");
                } else {
                    if (temp != null) {
                        year.add(temp);
                    }else{
                        year.add("");
                    }
                }


                // quality
                q = friendlist.getInt(friendlist.getColumnIndex("quality"));
                nquality.add(q);

                temp = friendlist.getString(friendlist.getColumnIndex("coment"));
                if (temp == null) {
                    s_comment.add("");
                } else {
                    s_comment.add(temp);
                }

                temp = friendlist.getString(friendlist.getColumnIndex("dvor"));

                if (!b_circulation && (id_general == 2)) {
                    dvorlist.add("");
                } else {
                    if (temp != null) {
                        dvorlist.add(temp);
                    }else{
                        dvorlist.add("");
                    }
                }


                s_myprice.add(friendlist.getString(friendlist.getColumnIndex("myprice")));

                s_pic_revers.add(friendlist.getString(friendlist.getColumnIndex("pic_revers")));

            }
            friendlist.close();

        } catch (final Throwable e) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(
                            MonetActivity.this,
                            getResources().getString(R.string.errordb)
                                    + e.toString(), Toast.LENGTH_LONG).show();
                }
            });
        } finally {
            CloseDB();
        }
    }

    /**
     * Chooses the starting text for the price editor. It returns null when the catalogue price is
     * empty and the own price when one is set. Otherwise it returns the catalogue price, with "-1"
     * turned into "0"; for example, price "-1" with own price "" gives "0".
     */
    private String GetPriceEdite(String price, String myprice) {
        if (price.equals("")) return null;
        if (!myprice.equals("")) return myprice;
        if (price.equals("-1")) {
            price = "0";
        }
        return price;
    }

    /**
     * Reads the subsection's name and mint into nametilt and m_dvor. If the query returned several
     * rows the last one would win; if it returns none, both keep their previous values.
     */
    private void fillTilt() {// заполняем массив

        String Path = DB_NAME;
        try {
            if (path == 0) {
                dbOpenHelper = new ExternalDbOpenHelper(this, Path);
            } else {
                dbOpenHelper = new ExternalDbOpenHelper(this, Path, 0);
            }
            database = dbOpenHelper.openDataBase();
            String sqlquery = "select " + NAME + ",dvor from subgeneral where _id="
                    + id_subgeneral;

            Cursor friendlist = database.rawQuery(sqlquery, null);

            while (friendlist.moveToNext()) {
                nametilt = friendlist.getString(friendlist
                        .getColumnIndex(NAME));
                m_dvor = friendlist.getString(friendlist
                        .getColumnIndex("dvor"));
            }
            friendlist.close(); // закрываем
        } catch (final Throwable e) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(
                            MonetActivity.this,
                            getResources().getString(R.string.errordb)
                                    + e.toString(), Toast.LENGTH_LONG).show();
                }
            });
        } finally {
            CloseDB();
        }
    }

    /**
     * Loads the row image synchronously from assets as pic_revers plus ".gif". On failure it shows
     * a toast and returns null, which leaves the ImageView empty. It runs on the UI thread from
     * getView for each bound row.
     */
    private Drawable GetImageDrawable(int position) {
        Drawable d = null;
        String fileName = s_pic_revers.get(position) + ".gif";
        InputStream ims;
        try {
            ims = getAssets().open(fileName);
            Drawable loaded = Drawable.createFromStream(ims, null);
            ims.close();
            d = loaded;
        } catch (Throwable ex) {
            Toast.makeText(
                    this,
                    getResources().getString(R.string.errorimg)
                            + ex.toString(), Toast.LENGTH_LONG).show();
        }
        return d;

    } // GetImageDrawable

    /**
     * Writes a row's count by building the values into the SQL. On success it marks the activity
     * result RESULT_OK.
     */
    private void SetCountMonet(int id_monet, int val) {

        String Path = DB_NAME;

        try {
            if (path == 0) {
                dbOpenHelper = new ExternalDbOpenHelper(this, Path);
            } else {
                dbOpenHelper = new ExternalDbOpenHelper(this, Path, 0);
            }
            database = dbOpenHelper.openDataBase();

            String sqlquery = "update monets set value=" + Integer.toString(val)
                    + " WHERE " + ID + "=" + Integer.toString(id_monet);

            database.execSQL(sqlquery);
            // Tells whoever started this activity that a count changed.
            setResult(RESULT_OK);

        } catch (final Throwable e) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(
                            MonetActivity.this,
                            getResources().getString(R.string.errordb)
                                    + e.toString(), Toast.LENGTH_LONG).show();
                }
            });
        } finally {
            CloseDB();
        }
    }

    /**
     * Writes a row's quality the same way. updatemonet_base calls it with 0 when a count drops to
     * zero.
     */
    private void SetQualityMonet(int id_monet, int val) {

        String Path = DB_NAME;
        try {
            if (path == 0) {
                dbOpenHelper = new ExternalDbOpenHelper(this, Path);
            } else {
                dbOpenHelper = new ExternalDbOpenHelper(this, Path, 0);
            }
            database = dbOpenHelper.openDataBase();

            String sqlquery = "update monets set quality=" + Integer.toString(val)
                    + " WHERE " + ID + "=" + Integer.toString(id_monet);

            database.execSQL(sqlquery);

        } catch (final Throwable e) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(
                            MonetActivity.this,
                            getResources().getString(R.string.errordb)
                                    + e.toString(), Toast.LENGTH_LONG).show();
                }
            });
        } finally {
            CloseDB();
        }
    }

    /**
     * Writes a row's comment, binding the text as a parameter so quotes in it do not break the
     * statement.
     */
    private void SetCommentMonet(int id_monet, String val) {

        String Path = DB_NAME;

        try {
            if (path == 0) {
                dbOpenHelper = new ExternalDbOpenHelper(this, Path);
            } else {
                dbOpenHelper = new ExternalDbOpenHelper(this, Path, 0);
            }
            database = dbOpenHelper.openDataBase();

            String sqlquery = "update monets set coment=?"
                    + " WHERE " + ID + "=" + Integer.toString(id_monet);

            database.execSQL(sqlquery, new Object[]{String.valueOf(val)});

        } catch (final Throwable e) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(
                            MonetActivity.this,
                            getResources().getString(R.string.errordb)
                                    + e.toString(), Toast.LENGTH_LONG).show();
                }
            });
        } finally {
            CloseDB();
        }
    }

    /**
     * Rebuilds listRazdel from nnmonet. Case 0 keeps every row, 1 keeps count 0, 2 keeps count
     * above 0, and 3 keeps count above 1. For example, counts [0,1,3] give [0,1,2], [0], [1,2] and
     * [2] for the four cases. Any other TypeSelectMoney leaves the list empty.
     */
    private void getCountRazdel() {
        listRazdel.clear();
        switch (TypeSelectMoney) {
            case 0:
                for (int i = 0; i < nnmonet.size(); i++) {
                    listRazdel.add(i);
                }
                break;
            case 1:
                for (int i = 0; i < nnmonet.size(); i++) {
                    if (nnmonet.get(i) == 0) {
                        listRazdel.add(i);
                    }
                }

                break;
            case 2:
                for (int i = 0; i < nnmonet.size(); i++) {
                    if (nnmonet.get(i) > 0) {
                        listRazdel.add(i);
                    }
                }

                break;
            case 3:
                for (int i = 0; i < nnmonet.size(); i++) {
                    if (nnmonet.get(i) > 1) {
                        listRazdel.add(i);
                    }
                }

                break;
        }

    }

    /**
     * Saves the count held in nnmonet for the row index passed as the only argument. A count of
     * zero also resets the row's quality to 0, both in the database and in nquality, so a removed
     * coin keeps no grade.
     */
    private class updatemonet_base extends AsyncTask<Integer, Void, Void> {

        @Override
        protected void onPostExecute(Void result) {
            notifyData();
        }

        @Override
        protected Void doInBackground(Integer... arg0) {
            SetCountMonet(idlist.get(arg0[0]), nnmonet.get(arg0[0]));
            if (nnmonet.get(arg0[0]) == 0) {
                SetQualityMonet(idlist.get(arg0[0]), 0);
                nquality.set(arg0[0], 0);
            }
            return null;
        }

    } // Update

    /**
     * Saves the quality already placed in nquality by onActivityResult for the given row index,
     * then redraws the list.
     */
    private class updatequality_base extends AsyncTask<Integer, Void, Void> {

        public updatequality_base() {
            super();
        }

        @Override
        protected void onPostExecute(Void result) {
            notifyData();
        }

        @Override
        protected Void doInBackground(Integer... arg0) {
            SetQualityMonet(idlist.get(arg0[0]), nquality.get(arg0[0]));

            return null;
        }

    } // Update

    /**
     * Saves the own price already placed in s_myprice for the given row index, then redraws the
     * list.
     */
    private class updateprice_base extends AsyncTask<Integer, Void, Void> {

        @Override
        protected void onPostExecute(Void result) {
            notifyData();
        }

        @Override
        protected Void doInBackground(Integer... arg0) {
            SetMypriceMonet(idlist.get(arg0[0]), s_myprice.get(arg0[0]));
            return null;
        }

    } // Update

    /**
     * Saves the comment already placed in s_comment for the given row index, then redraws the
     * list.
     */
    private class updatecomment_base extends AsyncTask<Integer, Void, Void> {

        @Override
        protected void onPostExecute(Void result) {
            notifyData();
        }

        @Override
        protected Void doInBackground(Integer... arg0) {
            SetCommentMonet(idlist.get(arg0[0]), s_comment.get(arg0[0]));

            return null;
        }

    } // Update

    /**
     * Loads the screen's data behind a modal progress dialog: fillData and then fillTilt run in
     * the background, and the results are applied on the UI thread.
     */
    private class create_base extends AsyncTask<Void, Void, Void> {
        ProgressDialog WaitingDialog;

        public create_base() {
            super();
        }

        @Override
        protected void onPreExecute() {
            WaitingDialog = ProgressDialog
                    .show(MonetActivity.this,
                            getResources().getString(
                                    R.string.mycollectionhead),
                            getResources().getString(
                                    R.string.createbody), true);
        }

        /**
         * The filter must be built before the adapter, because getCount reads listRazdel.
         * UpdateMark runs last because it matches cloud ids against the freshly loaded idlist.
         */
        @Override
        protected void onPostExecute(Void result) {
            getCountRazdel();

            gridview = (ListView) findViewById(R.id.gvMonet);
            mAdapter = new myAdapter(MonetActivity.this);
            gridview.setAdapter(mAdapter);
            MonetActivity.this.setTitle(nametilt);
            if (WaitingDialog != null && WaitingDialog.isShowing()) {
                WaitingDialog.dismiss();
            }
            UpdateMark();
        }

        @Override
        protected Void doInBackground(Void... arg0) {
            fillData();
            fillTilt();
            return null;
        }

    } // create_base

    /**
     * Adapter whose positions are indices into listRazdel. Each call translates a position p to
     * the row index listRazdel.get(p) before reading any parallel list.
     */
    public class myAdapter extends BaseAdapter {
        private LayoutInflater mLayoutInflater;

        public myAdapter(Context context) {
            mLayoutInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return listRazdel.size();
        }

        /**
         * Returns the position itself rather than a row object; the rows are read from the
         * parallel lists.
         */
        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Returns the name of the row shown at the given adapter position.
         */
        public String getString(int position) {
            String temp = "";
            temp = namelist.get(listRazdel.get(position)).toString();
            return temp;
        }

        /**
         * Binds one row. Reused views keep their old state, so every visibility, text, image and
         * click listener is set again on each call, and position is captured as final for the
         * listeners. Edit activities get the row index (not the position) as their request code.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolderMonet holder;

            // если в прежнем элементе listView
            if (convertView == null) {

                // будем создавать
                convertView = mLayoutInflater.inflate(R.layout.item_monet,
                        null);
                holder = new ViewHolderMonet();

                holder.ipen = (ImageView) convertView
                        .findViewById(R.id.iconPensil);
                holder.image = (ImageView) convertView
                        .findViewById(R.id.iconmonet);
                holder.imageByi = (ImageView) convertView
                        .findViewById(R.id.iconbuy);
                holder.iquality = (ImageView) convertView
                        .findViewById(R.id.iconQuality);
                holder.icomment = (ImageView) convertView
                        .findViewById(R.id.comment);
                holder.imageRaznovid = (ImageView) convertView
                        .findViewById(R.id.iconraznovid);
                holder.nmonet = (TextView) convertView
                        .findViewById(R.id.namemonet);
                holder.nmon = (TextView) convertView
                        .findViewById(R.id.nmonet);
                holder.myear = (TextView) convertView.findViewById(R.id.myear);
                holder.mdvor = (TextView) convertView
                        .findViewById(R.id.namedvor);
                holder.pri = (TextView) convertView.findViewById(R.id.price);
                holder.have = (TextView) convertView.findViewById(R.id.have);
                holder.want = (TextView) convertView.findViewById(R.id.want);
                holder.buy = (TextView) convertView.findViewById(R.id.buy);
                // сохраняем
                convertView.setTag(holder);
            } else {
                holder = (ViewHolderMonet) convertView.getTag();
            }

            if (!b_priceedite) {
                holder.ipen.setVisibility(View.GONE);
            } else {
                holder.ipen.setVisibility(View.VISIBLE);
            }
            // The pencil opens EditePrice with the text from GetPriceEdite and "name year" as its
            // title.
            holder.ipen.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String edite = GetPriceEdite(price.get(listRazdel.get(position)),
                            s_myprice.get(listRazdel.get(position)));
                    Intent intent = new Intent(MonetActivity.this,
                            EditePrice.class);
                    intent.putExtra("an.osintsev.usaeurocoins.edite", edite);

                    intent.putExtra(
                            "an.osintsev.usaeurocoins.name_monet",
                            namelist.get(listRazdel.get(position)).toString()
                                    + " "
                                    + year.get(listRazdel.get(position)).toString()
                    );

                    MonetActivity.this.startActivityForResult(intent, listRazdel.get(position));
                }
            });


            // The variant icon appears only for ids listed in MyCode.idraznovid.
            if (MyCode.idraznovid.indexOf(idlist.get(listRazdel
                    .get(position))) != -1) {
                if (b_showraznovid) {
                    holder.imageRaznovid.setVisibility(View.VISIBLE);
                } else {
                    holder.imageRaznovid.setVisibility(View.GONE);
                }

            } else {
                holder.imageRaznovid.setVisibility(View.GONE);
            }

            // Captured so the click listeners can read the mint text this bind puts into the view.
            final ViewHolderMonet finalHolder = holder;
            holder.imageRaznovid.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (mozg) {
                        Intent intent2 = new Intent(
                                MonetActivity.this,
                                RaznovidActivity.class);
                        intent2.putExtra("an.osintsev.usaeurocoins.id_monet",
                                idlist.get(listRazdel.get(position)));
                        intent2.putExtra("an.osintsev.usaeurocoins.info_year",
                                year.get(listRazdel.get(position)).toString()
                                        + " " + finalHolder.mdvor.getText().toString());
                        intent2.putExtra("an.osintsev.usaeurocoins.info_name",
                                namelist.get(listRazdel.get(position))
                                        .toString());
                        MonetActivity.this.startActivity(intent2);
                    } else {
                        new AlertDialog.Builder(MonetActivity.this,
                                R.style.MyAlertDialog)
                                .setTitle(
                                        getResources().getString(
                                                R.string.raznovid))
                                .setMessage(
                                        getResources().getString(
                                                R.string.msg_fullver))
                                .setNegativeButton(android.R.string.ok, null)
                                .setNeutralButton(
                                        getResources().getString(
                                                R.string.byionlyfull),
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(
                                                    DialogInterface dialog, int id) {
                                                GotoFullversionBuy();
                                            }
                                        })
                                .setPositiveButton(
                                        getResources().getString(
                                                R.string.byidayfull),
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(
                                                    DialogInterface dialog, int id) {
                                                GotoFullversionOnDay();
                                            }
                                        }).create().show();
                    }
                }
            });

            if (showdollar) {
                holder.imageByi.setVisibility(View.VISIBLE);
            } else {
                holder.imageByi.setVisibility(View.INVISIBLE);
            }

            // A filled notepad icon marks a non-empty comment; an empty or null comment shows the
            // blank one.
            if (s_comment.get(listRazdel.get(position)) != null) {

                if (!s_comment.get(listRazdel.get(position)).toString()
                        .equals("")) {
                    holder.icomment.setImageResource(R.drawable.notepad);
                } else {
                    holder.icomment.setImageResource(R.drawable.notepad_wb);
                }
            } else {
                holder.icomment.setImageResource(R.drawable.notepad_wb);
            }

            // Membership in the lists filled by UpdateMark decides which of the have, want and buy
            // labels are shown.
            if (id_have.indexOf(idlist.get(listRazdel.get(position))) != -1) {
                holder.have.setVisibility(View.VISIBLE);
            } else {
                holder.have.setVisibility(View.GONE);
            }

            if (id_want.indexOf(idlist.get(listRazdel.get(position))) != -1) {
                holder.want.setVisibility(View.VISIBLE);
            } else {
                holder.want.setVisibility(View.GONE);
            }

            if (id_buy.indexOf(idlist.get(listRazdel.get(position))) != -1) {
                holder.buy.setVisibility(View.VISIBLE);
            } else {
                holder.buy.setVisibility(View.GONE);
            }

            // When comments are disabled the icon is made INVISIBLE, not GONE, so the row layout
            // keeps its space.
            if (b_comment) {
                holder.icomment.setVisibility(View.VISIBLE);
                holder.icomment.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mozg) {
                            String sc2 = "";
                            if (s_comment.get(listRazdel.get(position)) != null) {
                                sc2 = s_comment.get(listRazdel.get(position)).toString();
                            }

                            Intent intent = new Intent(MonetActivity.this,
                                    AddCommentActivity.class);
                            intent.putExtra("an.osintsev.usaeurocoins.comment", sc2);
                            intent.putExtra(
                                    "an.osintsev.usaeurocoins.name_monet",
                                    namelist.get(listRazdel.get(position)).toString()
                                            + " "
                                            + year.get(listRazdel.get(position)).toString()
                                            + " " + finalHolder.mdvor.getText().toString());

                            MonetActivity.this.startActivityForResult(intent, listRazdel.get(position));
                        } else {
                            new AlertDialog.Builder(MonetActivity.this,
                                    R.style.MyAlertDialog)
                                    .setTitle(
                                            getResources().getString(
                                                    R.string.Comment))
                                    .setMessage(
                                            getResources().getString(
                                                    R.string.msg_fullver))
                                    .setNegativeButton(android.R.string.ok, null)

                                    .setNeutralButton(getResources().getString(R.string.byionlyfull),
                                            new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int id) {
                                                    GotoFullversionBuy();
                                                }
                                            })
                                    .setPositiveButton(getResources().getString(R.string.byidayfull),
                                            new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int id) {
                                                    GotoFullversionOnDay();
                                                }
                                            }).create().show();
                        }
                    }
                });

            } else {
                holder.icomment.setVisibility(View.INVISIBLE);
            }

            // Maps the quality code 0 to 8 to a grade icon; any other value falls back to the zero
            // icon.
            switch (nquality.get(listRazdel.get(position))) {
                case 0:
                    holder.iquality
                            .setImageResource(R.drawable.q_zero);
                    break;
                case 1:
                    holder.iquality.setImageResource(R.drawable.q_g);
                    break;
                case 2:
                    holder.iquality.setImageResource(R.drawable.q_vg);
                    break;
                case 3:
                    holder.iquality.setImageResource(R.drawable.q_f);
                    break;
                case 4:
                    holder.iquality.setImageResource(R.drawable.q_vf);
                    break;
                case 5:
                    holder.iquality.setImageResource(R.drawable.q_xf);
                    break;
                case 6:
                    holder.iquality.setImageResource(R.drawable.q_unc);
                    break;
                case 7:
                    holder.iquality.setImageResource(R.drawable.q_bu);
                    break;
                case 8:
                    holder.iquality.setImageResource(R.drawable.q_proof);
                    break;
                default:
                    holder.iquality
                            .setImageResource(R.drawable.q_zero);
                    break;
            }

            // The quality icon is only shown and clickable when the count is above 0.
            if (b_quality) {
                if (nnmonet.get(listRazdel.get(position)) > 0) {
                    holder.iquality
                            .setVisibility(View.VISIBLE);
                    holder.iquality
                            .setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (mozg) {

                                        Intent intent2 = new Intent(
                                                MonetActivity.this,
                                                AddQualityActivity.class);
                                        intent2.putExtra(
                                                "an.osintsev.usaeurocoins.quality",
                                                nquality.get(listRazdel
                                                        .get(position)));
                                        intent2.putExtra(
                                                "an.osintsev.usaeurocoins.name_monet",
                                                namelist.get(
                                                        listRazdel.get(position))
                                                        .toString()
                                                        + " "
                                                        + year.get(
                                                        listRazdel.get(position))
                                                        .toString());

                                        MonetActivity.this.startActivityForResult(intent2, listRazdel.get(position));
                                    } else {
                                        new AlertDialog.Builder(MonetActivity.this,
                                                R.style.MyAlertDialog)
                                                .setTitle(
                                                        getResources().getString(
                                                                R.string.Quality))
                                                .setMessage(
                                                        getResources()
                                                                .getString(
                                                                        R.string.msg_fullver))
                                                .setNegativeButton(
                                                        android.R.string.ok, null)
                                                .setNeutralButton(getResources().getString(R.string.byionlyfull),
                                                        new DialogInterface.OnClickListener() {
                                                            @Override
                                                            public void onClick(
                                                                    DialogInterface dialog, int id) {
                                                                GotoFullversionBuy();
                                                            }
                                                        })
                                                .setPositiveButton(getResources().getString(R.string.byidayfull),
                                                        new DialogInterface.OnClickListener() {
                                                            @Override
                                                            public void onClick(
                                                                    DialogInterface dialog, int id) {
                                                                GotoFullversionOnDay();
                                                            }
                                                        }).create().show();
                                    }

                                }
                            });

                } else {
                    holder.iquality
                            .setVisibility(View.INVISIBLE);
                }
            } else {
                holder.iquality.setVisibility(View.INVISIBLE);
            }


            // With the Russian name column, the image opens FullMonetActivity for a result, and a
            // RESULT_OK from it refreshes the marks. Otherwise it opens OldFullMonetActivity
            // without a result.
            holder.image.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (getResources().getString(R.string.name).equals("name_ru")) {
                        Intent intent = new Intent(MonetActivity.this, FullMonetActivity.class);
                        intent.putExtra("an.osintsev.usaeurocoins.id_monet",
                                idlist.get(listRazdel.get(position)));

                        intent.putExtra("an.osintsev.usaeurocoins.id_general", id_general);

                        if (id_general == 1) {
                            intent.putExtra("an.osintsev.usaeurocoins.sub_namelist", nametilt);
                        } else {
                            intent.putExtra("an.osintsev.usaeurocoins.sub_namelist", "");
                        }

                        MonetActivity.this.startActivityForResult(intent, MyCode.FullMonet_REQUEST_CODE);
                    } else {
                        Intent intent2 = new Intent(MonetActivity.this, OldFullMonetActivity.class);
                        intent2.putExtra("an.osintsev.usaeurocoins.id_monet", idlist.get(listRazdel.get(position)));
                        MonetActivity.this.startActivity(intent2);
                    }

                }
            });

            // A tap on a zero count sets it to 1 straight away and saves it. Any other count opens
            // AddMonetActivity, whose result is applied in onActivityResult.
            holder.nmon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (nnmonet.get(listRazdel.get(position)) == 0) {
                        nnmonet.set(listRazdel.get(position), 1);
                        new updatemonet_base().execute(listRazdel.get(position));
                    } else {
                        Intent intent1 = new Intent(MonetActivity.this,
                                AddMonetActivity.class);
                        intent1.putExtra("an.osintsev.usaeurocoins.kol_monet",
                                nnmonet.get(listRazdel.get(position)));
                        String resDvor = "";
                        // Only catalogues above 2 add the row's mint to the editor title.
                        if ((id_general > 2)
                                && (dvorlist.get(listRazdel.get(position)) != null)) {
                            resDvor = " "
                                    + dvorlist.get(listRazdel.get(position))
                                    .toString();
                        }

                        intent1.putExtra("an.osintsev.usaeurocoins.name_monet",
                                namelist.get(listRazdel.get(position))
                                        .toString()
                                        + " "
                                        + year.get(listRazdel.get(position))
                                        .toString() + resDvor);
                        MonetActivity.this.startActivityForResult(intent1, listRazdel.get(position));
                    }
                }
            });

            Drawable draw = GetImageDrawable(listRazdel.get(position));

            holder.image.setImageDrawable(draw);

            holder.nmonet.setText(namelist.get(listRazdel.get(position))
                    .toString());

            if (year.get(listRazdel.get(position)) != null) {
                holder.myear.setText(year.get(listRazdel.get(position)).toString());

            } else {
                holder.myear.setText("");
            }

            // dvor
            if ((b_dvor) || (id_general >= 2)) {

                if (id_general < 2) {
                    if (m_dvor != null) {
                        holder.mdvor.setText(m_dvor);

                    } else {
                        holder.mdvor.setText("");
                        m_dvor = "";
                    }
                } else {
                    if (dvorlist.get(listRazdel.get(position)) != null) {
                        holder.mdvor.setText(
                                dvorlist.get(listRazdel.get(position)).toString());
                    } else {
                        holder.mdvor.setText("");
                    }
                }
            } else {
                holder.mdvor.setText("");
                m_dvor = "";
            }

            holder.nmon.setText(nnmonet.get(listRazdel.get(position)).toString());

            // The count button background reflects the count: one style for more than 1, another
            // for 0 or less, and a third for exactly 1.
            if (nnmonet.get(listRazdel.get(position)) > 1) {
                holder.nmon.setBackgroundResource(R.drawable.buttonedit1);
            }

            if (nnmonet.get(listRazdel.get(position)) < 1) {
                holder.nmon.setBackgroundResource(R.drawable.buttonedit2);
            }
            if (nnmonet.get(listRazdel.get(position)) == 1) {
                holder.nmon.setBackgroundResource(R.drawable.buttonedit0);
            }

            // Opens a browser search built from the displayed name and year plus a mint string,
            // using the same mint rule as the export.
            holder.imageByi.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    String resDvor = "";
                    if (id_general < 2) {
                        resDvor = m_dvor;
                    } else {
                        if (dvorlist.get(listRazdel.get(position)) != null) {
                            resDvor = dvorlist.get(listRazdel.get(position)).toString();
                        }

                    }

                    intent.setData(Uri.parse(getResources().getString(R.string.buyhttp)
                            + holder.nmonet.getText().toString()
                            + " "
                            + holder.myear.getText().toString()
                            + " " + resDvor
                            + "&partner=PARTNER_ID"));
                    startActivity(intent);
                }
            });


            // Cleared first so that a reused view never keeps the previous row's price when no
            // branch below sets one.
            holder.pri.setText("");

            // Rows with raritet 1 or 2 show their price whenever it is not "-1". Default rows also
            // show a price, except that "0" is shown as the nominal text. A "-1" price shows the
            // own price only when price editing is enabled.
            switch (raritet.get(listRazdel.get(position))) {

                case 1:
                    holder.image.setBackgroundResource(R.drawable.image2);

                    if (!price.get(listRazdel.get(position)).toString().equals("-1")) {
                        holder.pri.setText(  getResources().getString(
                                        R.string.price)
                                        + " "
                                        + GetPrice(listRazdel.get(position))


                        );

                    } else {
                        // если не была задана цена
                        if (b_priceedite) {
                            holder.pri.setText(  getResources().getString(
                                    R.string.price)
                                    + " "
                                    + s_myprice.get(listRazdel.get(position))

                            );
                        }
                    }

                    break;
                case 2:
                    holder.image.setBackgroundResource(R.drawable.image3);

                    if (!price.get(listRazdel.get(position)).toString().equals("-1")) {
                        holder.pri.setText(getResources().getString(
                                R.string.price) + " "
                                + GetPrice(listRazdel.get(position))
                        );
                    } else {
                        // если не была задана цена
                        if (b_priceedite) {
                            holder.pri.setText(getResources().getString(
                                    R.string.price) + " "
                                    + s_myprice.get(listRazdel.get(position))
                            );
                        }
                    }

                    break;

                default:
                    holder.image.setBackgroundResource(R.drawable.image1);

                    if (!price.get(listRazdel.get(position)).toString().equals("-1")) {
                        if (!price.get(listRazdel.get(position)).toString().equals("0")) {
                            holder.pri.setText(getResources().getString(
                                R.string.price) + " "
                                + GetPrice(listRazdel.get(position))

                            );

                        } else {
                            holder.pri.setText(getResources().getString(
                                R.string.price) + " "
                                + getResources().getString(
                                    R.string.nominal)
                            );
                        }
                    } else {
                        // если не была задана цена
                        if (b_priceedite) {
                            holder.pri.setText(getResources().getString(
                                R.string.price) + " "
                                + s_myprice.get(listRazdel.get(position))

                            );
                        }
                    }
                    break;
            }

            // Green marks rows whose price comes from the user rather than the catalogue.
            if (!s_myprice.get(listRazdel.get(position)).equals("")) {
                holder.pri.setTextColor(getResources().getColor(R.color.Green));
            } else {
                holder.pri.setTextColor(getResources().getColor(R.color.Black));
            }


            return convertView;
        }// getView

    } // myAdapter

    /**
     * Caches one row's views in the row's tag, so getView looks them up only when it inflates a
     * new row.
     */
    static class ViewHolderMonet {
        ImageView ipen;
        ImageView image;
        ImageView iquality;
        ImageView icomment;
        ImageView imageByi;
        ImageView imageRaznovid;

        TextView nmonet;
        TextView nmon;
        TextView myear;
        TextView mdvor;
        TextView pri;
        TextView have;
        TextView want;
        TextView buy;
    }

    /**
     * Request code 50010 comes back from the two unlock screens and reloads mozg. Other codes are
     * either the fixed FullMonet and SaveFile codes or a row index. The four edit result codes
     * write into the parallel list at that index and save it in an AsyncTask.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent resultData) {

        super.onActivityResult(requestCode, resultCode, resultData);
        if (requestCode == 50010) {
            mozg = mSettings.getBoolean(APP_PREFERENCES_TYPEMOZG, false);
            // Repeats the ad day/week check from onCreate, so a day unlocked on the AdsActivity
            // screen takes effect without reopening this activity.
            if (!mozg) {
                int adsDay = mSettings.getInt(
                        this.getString(R.string.APP_PREFERENCES_ADSDAY), 0);
                int adsMonth = mSettings.getInt(
                        this.getString(R.string.APP_PREFERENCES_ADSMONTH), 0);
                Calendar calendar = Calendar.getInstance();
                Integer month = calendar.get(Calendar.WEEK_OF_YEAR);
                Integer day = calendar.get(Calendar.DATE);
                if (month == adsMonth) {
                    if (day == adsDay) {
                        mozg = true;
                    }

                }
            }

        } else {

            if ((requestCode == MyCode.FullMonet_REQUEST_CODE) && (resultCode == RESULT_OK)) {
                //обновим маркировку
                UpdateMark();
            }

            // the request code is the row index that was edited
            if ((resultCode == MyCode.RESULT_CODE_SET_COUNT) && (resultData != null)) {
                // -1 means the extra is missing, and then nothing is changed.
                int kol = resultData
                        .getIntExtra("an.osintsev.usaeurocoins.kol.monet", -1);

                if (kol != -1) {
                    nnmonet.set(requestCode, kol);
                    new updatemonet_base().execute(requestCode);
                }


            }

            if ((resultCode == MyCode.RESULT_CODE_SET_QUALITY) && (resultData != null)) {
                int q = resultData.getIntExtra(
                        "an.osintsev.usaeurocoins.quality", -1);

                if (q != -1) {
                    nquality.set(requestCode, q);
                    new updatequality_base().execute(requestCode);
                }


            }

            // The comment is stored as returned, so a result without the extra writes a null
            // comment.
            if ((resultCode == MyCode.RESULT_CODE_SET_COMMENT) && (resultData != null)) {
                String s = resultData
                        .getStringExtra("an.osintsev.usaeurocoins.comment");
                s_comment.set(requestCode, s);
                new updatecomment_base().execute(requestCode);

            }

            if ((resultCode == MyCode.RESULT_CODE_SET_PRICE) && (resultData != null)) {
                String s = resultData
                        .getStringExtra("an.osintsev.usaeurocoins.edite");
                s_myprice.set(requestCode, s);
                new updateprice_base().execute(requestCode);
            }


            // Writes the filtered list to a temporary File given by FileUtil for the chosen URI,
            // using the jxl workbook API. The bytes are then copied into the document's output
            // stream.
            if (requestCode == MyCode.SaveFile_REQUEST_CODE && resultCode == RESULT_OK) {

                // The result data contains a URI for the document or directory
                // that
                // the user selected.
                if (resultData != null) {
                    WritableWorkbook workbook = null;
                    File file = null;
                    try {
                        file = FileUtil.from(MonetActivity.this, resultData.getData());

                        workbook = Workbook.createWorkbook(file);
                        WritableSheet sheet1 = workbook.createSheet("Page1", 0);
                        // Each header cell moves the column only when it was added, so a failed
                        // header shifts the later headers one column left.
                        int col = 0;
                        try {
                            Label label0 = new Label(col, 0,    getResources()
                                .getString(R.string.name_monet));
                            sheet1.addCell(label0);
                            col++;
                        } catch (RowsExceededException e) {
                            Toast.makeText(this, "Error: " + e.toString(),
                                Toast.LENGTH_LONG).show();
                            e.printStackTrace();
                        } catch (WriteException e) {
                            Toast.makeText(this, "Error: " + e.toString(),
                                Toast.LENGTH_LONG).show();
                            e.printStackTrace();
                        }


                        try {
                            Label label0 =   new Label(col, 0, getResources()
                                .getString(R.string.dvor));
                            sheet1.addCell(label0);
                            col++;
                        } catch (RowsExceededException e) {
                            Toast.makeText(this, "Error: " + e.toString(),
                                Toast.LENGTH_LONG).show();
                            e.printStackTrace();
                        } catch (WriteException e) {
                            Toast.makeText(this, "Error: " + e.toString(),
                                Toast.LENGTH_LONG).show();
                            e.printStackTrace();
                        }


                        try {
                            Label label0 = new Label(col, 0,  getResources()
                                .getString(R.string.year));
                            sheet1.addCell(label0);
                            col++;
                        } catch (RowsExceededException e) {
                            Toast.makeText(this, "Error: " + e.toString(),
                                Toast.LENGTH_LONG).show();
                            e.printStackTrace();
                        } catch (WriteException e) {
                            Toast.makeText(this, "Error: " + e.toString(),
                                Toast.LENGTH_LONG).show();
                            e.printStackTrace();
                        }


                        try {
                            Label label0 = new Label(col, 0,     getResources()
                                .getString(R.string.Quality));
                            sheet1.addCell(label0);
                            col++;
                        } catch (RowsExceededException e) {
                            Toast.makeText(this, "Error: " + e.toString(),
                                Toast.LENGTH_LONG).show();
                            e.printStackTrace();
                        } catch (WriteException e) {
                            Toast.makeText(this, "Error: " + e.toString(),
                                Toast.LENGTH_LONG).show();
                            e.printStackTrace();
                        }


                        try {
                            Label label0 =  new Label(col, 0,       getResources()
                                .getString(R.string.Count));
                            sheet1.addCell(label0);
                            col++;
                        } catch (RowsExceededException e) {
                            Toast.makeText(this, "Error: " + e.toString(),
                                Toast.LENGTH_LONG).show();
                            e.printStackTrace();
                        } catch (WriteException e) {
                            Toast.makeText(this, "Error: " + e.toString(),
                                Toast.LENGTH_LONG).show();
                            e.printStackTrace();
                        }



                        try {
                            Label label0 = new Label(col, 0,      getResources().getString(R.string.Comment));
                            sheet1.addCell(label0);
                            col++;
                        } catch (RowsExceededException e) {
                            Toast.makeText(this, "Error: " + e.toString(),
                                Toast.LENGTH_LONG).show();
                            e.printStackTrace();
                        } catch (WriteException e) {
                            Toast.makeText(this, "Error: " + e.toString(),
                                Toast.LENGTH_LONG).show();
                            e.printStackTrace();
                        }


                        // Exports only the filtered rows, in display order, on sheet rows 1 onward
                        // below the header. Each cell has its own try, so a failed cell is
                        // reported and the row goes on.
                        for (int i = 0; i < listRazdel.size(); i++) {
                            int k = 0;
                            try {
                                Label label0 = new Label(k, i + 1,
                                        namelist.get(listRazdel.get(i))
                                                .toString()
                                );
                                sheet1.addCell(label0);
                                k++;
                            } catch (RowsExceededException e) {
                                Toast.makeText(this, "Error: " + e.toString(),
                                        Toast.LENGTH_LONG).show();
                                e.printStackTrace();
                            } catch (WriteException e) {
                                Toast.makeText(this, "Error: " + e.toString(),
                                        Toast.LENGTH_LONG).show();
                                e.printStackTrace();
                            }

                            String dvor = "";
                            // For catalogues 0 and 1 the subsection's mint mark is written,
                            // otherwise the row's own.
                            if (id_general < 2) {
                                dvor = m_dvor;
                            } else {
                                if (dvorlist.get(listRazdel.get(i)) != null) {
                                    dvor = dvorlist.get(listRazdel.get(i)).toString();
                                }

                            }

                            try {
                                Label label0 = new Label(k, i + 1,

                                        dvor
                                );
                                String mdvor = dvorlist.get(listRazdel.get(i)).toString();

                                sheet1.addCell(label0);
                                k++;
                            } catch (RowsExceededException e) {
                                Toast.makeText(this, "Error: " + e.toString(),
                                        Toast.LENGTH_LONG).show();
                                e.printStackTrace();
                            } catch (WriteException e) {
                                Toast.makeText(this, "Error: " + e.toString(),
                                        Toast.LENGTH_LONG).show();
                                e.printStackTrace();
                            }

                            try {
                                Label label0 = new Label(k, i + 1,

                                        year.get(listRazdel.get(i))
                                                .toString());
                                sheet1.addCell(label0);
                                k++;
                            } catch (RowsExceededException e) {
                                Toast.makeText(this, "Error: " + e.toString(),
                                        Toast.LENGTH_LONG).show();
                                e.printStackTrace();
                            } catch (WriteException e) {
                                Toast.makeText(this, "Error: " + e.toString(),
                                        Toast.LENGTH_LONG).show();
                                e.printStackTrace();
                            }


                            // Quality 0 and any code outside 1 to 8 export as an empty cell.
                            String qname = "";
                            switch (nquality.get(listRazdel.get(i))) {
                                case 0:
                                    break;
                                case 1:
                                    qname = "G";
                                    break;
                                case 2:
                                    qname = "VG";
                                    break;
                                case 3:
                                    qname = "F";
                                    break;
                                case 4:
                                    qname = "VF";
                                    break;
                                case 5:
                                    qname = "XF";
                                    break;
                                case 6:
                                    qname = "UNC";
                                    break;
                                case 7:
                                    qname = "BU";
                                    break;
                                case 8:
                                    qname = "Proof";
                                    break;
                            }

                            try {
                                Label label0 = new Label(k, i + 1,

                                        qname);
                                sheet1.addCell(label0);
                                k++;
                            } catch (RowsExceededException e) {
                                Toast.makeText(this, "Error: " + e.toString(),
                                        Toast.LENGTH_LONG).show();
                                e.printStackTrace();
                            } catch (WriteException e) {
                                Toast.makeText(this, "Error: " + e.toString(),
                                        Toast.LENGTH_LONG).show();
                                e.printStackTrace();
                            }


                            try {
                                Label label0 = new Label(k, i + 1,

                                        nnmonet.get(listRazdel.get(i))
                                                .toString()
                                );
                                sheet1.addCell(label0);
                                k++;
                            } catch (RowsExceededException e) {
                                Toast.makeText(this, "Error: " + e.toString(),
                                        Toast.LENGTH_LONG).show();
                                e.printStackTrace();
                            } catch (WriteException e) {
                                Toast.makeText(this, "Error: " + e.toString(),
                                        Toast.LENGTH_LONG).show();
                                e.printStackTrace();
                            }

                            String mcom = "";
                            if (s_comment.get(listRazdel.get(i)) != null) {
                                mcom = s_comment.get(listRazdel.get(i)).toString();
                            }

                            try {
                                Label label0 = new Label(k, i + 1,
                                        mcom);
                                sheet1.addCell(label0);
                                k++;
                            } catch (RowsExceededException e) {
                                Toast.makeText(this, "Error: " + e.toString(),
                                        Toast.LENGTH_LONG).show();
                                e.printStackTrace();
                            } catch (WriteException e) {
                                Toast.makeText(this, "Error: " + e.toString(),
                                        Toast.LENGTH_LONG).show();
                                e.printStackTrace();
                            }

                        }


                        // write must come before close, since jxl produces the file content in
                        // write.
                        workbook.write();
                        try {
                            workbook.close();
                        } catch (WriteException e) {
                            Toast.makeText(this, "Error: " + e.toString(),
                                Toast.LENGTH_LONG).show();
                            e.printStackTrace();
                        }

                    } catch (IOException e1) {
                        Toast.makeText(this, "Error: " + e1.toString(),
                            Toast.LENGTH_LONG).show();
                        e1.printStackTrace();
                        return;
                    }


                    // Save the document data to outPut.
                    FileInputStream inf = null;
                    OutputStream outPut = null;
                    try {

                        outPut = getContentResolver().openOutputStream(
                                resultData.getData());
                        inf = new FileInputStream(file);
                        byte[] buffer = new byte[1024];
                        int len;
                        while ((len = inf.read(buffer)) != -1) {
                            outPut.write(buffer, 0, len);
                        }
                        Toast.makeText(this,
                                getResources().getString(R.string.msg_excelsave),
                                Toast.LENGTH_LONG).show();
                    } catch (IOException e) {
                        Toast.makeText(this, "Error: " + e.toString(),
                            Toast.LENGTH_LONG).show();
                    } finally {
                        // Both streams are closed even if the copy failed, and errors while
                        // closing are ignored.
                        try {
                            if (outPut != null) outPut.close();
                            if (inf != null) inf.close();
                        } catch (IOException e) {
                        }
                    }

                }
            }
        }

    }

    /**
     * Opens AdsActivity with request code 50010, so that onActivityResult rereads mozg when it
     * returns.
     */
    private void GotoFullversionOnDay() {

        Intent intent = new Intent(this, AdsActivity.class);
        startActivityForResult(intent, 50010);
    }

    /**
     * Opens FullVersion with the same request code 50010, so that the stored flag is reread on
     * return.
     */
    private void GotoFullversionBuy() {

        Intent intent = new Intent(this, FullVersion.class);
        startActivityForResult(intent, 50010);

    }

    /**
     * Closes and clears both database handles, so calling it again, or after a failed open, does
     * nothing.
     */
    public void CloseDB() {
        // закрываем БД
        if (database != null) {
            database.close();
            database = null;
        }

        if (dbOpenHelper != null) {
            dbOpenHelper.close();
            dbOpenHelper = null;
        }
    }

}
