/*
 * Lists the coins matched by a search, loading rows from a local SQLite catalogue on a background
 * task into parallel per-row lists that the adapter reads by position. The caller passes the tail
 * of the SQL (sql_query) and a group id (id_general) in the intent; onCreate reads preferences and
 * may load a banner ad, then starts create_base, which counts and fills the rows, binds myAdapter
 * and finally calls UpdateMark to fetch have/want/buy marks from Parse Cloud. Row taps open editor
 * screens with the row position as request code, and onActivityResult writes the returned count,
 * quality, comment or price into the lists and then into the database through small AsyncTasks
 * that refresh the list. When mozg is true the menu exports the rows to an .xls document;
 * otherwise gated actions show a dialog leading to the purchase or day-pass screens.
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
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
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
import java.util.Map;

import jxl.Workbook;
import jxl.write.Label;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;
import jxl.write.WriteException;
import jxl.write.biff.RowsExceededException;

/**
 * Every database call builds a new helper, opens the database into the shared fields database and
 * dbOpenHelper and ends with CloseDB, so those fields hold a connection only for the length of one
 * call.
 */
public class SearchActivity extends AppCompatActivity {

    /**
     * Row count from the separate count query in fillcount; the title shows this number, not
     * namelist.size().
     */
    int ncount;
    /**
     * SQL tail from the intent, appended unchanged both to nQuery and to R.string.Query, so it
     * must be valid text to follow the joins of each (for example a WHERE clause).
     */
    String sql_query;
    /**
     * Appended after the name and year when the buy link is built in getView.
     */
    private String m_dvor = "";
    private myAdapter mAdapter;
    private SQLiteDatabase database;
    private ExternalDbOpenHelper dbOpenHelper;
    private final String DB_NAME = "eurousa.db";
    /**
     * Group id from the intent, -1 when the extra is absent; it picks the currency sign and
     * decides how fillData builds the name, mint and year texts.
     */
    private int id_general, TypeSelectMoney;
    int TypeSortMoney;
    private ListView gridview;
    /**
     * Parallel lists filled by fillData: index i of every list describes the same row, and
     * getView, the edit callbacks, the update tasks and the export all depend on that, so each row
     * must add exactly one element to every list.
     */
    private ArrayList<String> namelist, dvor, year, price, sub_namelist, s_comment, s_myprice, s_pic_revers;
    /**
     * idlist holds each row's _id (used for every UPDATE and for mark lookups), nnmonet the owned
     * count from column value, nquality a grade code where 1 to 8 map to icons and 0 or anything
     * else means no grade, and raritet picks the row background.
     */
    private ArrayList<Integer> idlist, nnmonet, nquality,id_generallist,raritet;
    /**
     * mSettings is the private file mysettings (base path, mozg flag, day-pass stamps); sp is the
     * default preference file holding the display switches read in onCreate.
     */
    private SharedPreferences mSettings, sp;
    /**
     * Shows the variant icon for rows whose id is listed in MyCode.idraznovid while true; it
     * starts true and is not changed here.
     */
    boolean b_showraznovid = true;
    private final String APP_PREFERENCES = "mysettings";
    private final String APP_PREFERENCES_TYPEMOZG = "typemozg";
    private final String APP_PREFERENCES_EXCELQUALITY = "excelquality";
    private final String APP_PREFERENCES_EXCELDVOR = "exceldvor";
    private final String APP_PREFERENCES_EXCELYEAR = "excelyear";
    private final String APP_PREFERENCES_EXCELCOUNT = "excelcount";
    private final String APP_PREFERENCES_EXCELCOMENT = "excelcoment";
    /**
     * showdollar is forced to false in onCreate, which keeps the buy icon invisible; mozg gates
     * export and the edit dialogs; the b_ flags mirror display switches from sp.
     */
    boolean showdollar = true, mozg = false, b_dvor = true, b_quality = true, b_circulation = true, b_comment = true;
    /**
     * Stored base location: 0 selects the two-argument ExternalDbOpenHelper constructor, any other
     * value, including the default -1, selects the three-argument one with 0.
     */
    private int path = -1;
    boolean b_priceedite = true;
    private final String ID = "_id";
    /**
     * Replaced in onCreate by the value of R.string.name.
     */
    private String NAME = "name_en";
    /**
     * Currency sign that GetPrice appends to catalogue prices; chosen in onCreate from id_general.
     */
    String znak = "";
    /**
     * When false UpdateMark returns at once, so no have/want/buy labels are fetched.
     */
    boolean  b_mark = false;
    /**
     * Count query over monets joined to subgeneral and general; sql_query is appended so the same
     * filter applies as in fillData.
     */
    final String nQuery = "select count(*) from monets INNER JOIN subgeneral On monets.id_subgeneral = subgeneral._id INNER JOIN general On subgeneral.id_general = general._id";

    /**
     * Local _ids marked as have, want or buy by the cloud calls in UpdateMark, kept only when the
     * id is among the loaded rows; getView shows the matching labels.
     */
    private ArrayList<Integer> id_have = new ArrayList<>(), id_want = new ArrayList<>(), id_buy = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        // The layout must be set before findViewById can find banner_view below.
        setContentView(R.layout.monet);

        mSettings = getSharedPreferences(APP_PREFERENCES, Context.MODE_PRIVATE);
        sp = PreferenceManager.getDefaultSharedPreferences(this);

        // Read before create_base starts, since every helper choice in the database methods
        // depends on it.
        path = mSettings.getInt(getResources().getString(R.string.APP_PREFERENCES_BASE_PATH), -1);
        mozg = mSettings.getBoolean(APP_PREFERENCES_TYPEMOZG, false);
        b_priceedite = sp.getBoolean(getString(R.string.APP_PREFERENCES_PRICEEDITE), false);
        b_mark = sp.getBoolean(getString(R.string.APP_PREFERENCES_MARKHAVEWANT), false);
        NAME = getResources().getString(R.string.name);


        // The banner is loaded only without mozg; the whole setup sits in a catch-all so an ad
        // failure cannot stop the screen from opening.
        if (!mozg) {
            try {
                final BannerAdView mAdViewyandex = (BannerAdView) findViewById(R.id.banner_view);
                // Создание экземпляра рекламного запроса
                mAdViewyandex.setAdUnitId(getString(R.string.adYandex));
                mAdViewyandex.setAdSize(getAdSize());
                final AdRequest adRequest = new AdRequest.Builder().build();
                mAdViewyandex.loadAd(adRequest);
                // The banner is made visible only after a load succeeds and hidden when loading
                // fails, so a failed request leaves no empty space.
                mAdViewyandex.setBannerAdEventListener(new BannerAdEventListener() {
                    @Override
                    public void onAdLoaded() {
                        mAdViewyandex.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onAdFailedToLoad(AdRequestError error) {
                        mAdViewyandex.setVisibility(View.GONE);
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
            } catch (Throwable t) {
            }
        }

        // Day pass: mozg becomes true for this session when the stored ADSMONTH equals the current
        // WEEK_OF_YEAR and the stored ADSDAY equals the current DAY_OF_MONTH. With stored values
        // 12 and 5, only a day that is in week 12 and is the 5th qualifies. The Integer values
        // unbox against the ints, so values are compared, not references.
        if (!mozg) {
            int adsday = mSettings.getInt(getString(R.string.APP_PREFERENCES_ADSDAY), 0);
            int adsmonth = mSettings.getInt(getString(R.string.APP_PREFERENCES_ADSMONTH), 0);
            Calendar calendar = Calendar.getInstance();
            Integer curmonth = calendar.get(Calendar.WEEK_OF_YEAR);
            Integer curday = calendar.get(Calendar.DAY_OF_MONTH);
            if ((curmonth == adsmonth) && (curday == adsday)) mozg = true;
        }

        // Both extras must be set by the launching screen; a missing id_general becomes -1, which
        // fillData treats as a group with no sub_name prefix.
        sql_query = getIntent().getStringExtra("an.osintsev.usaeurocoins.sql_query");
        id_general = getIntent().getIntExtra("an.osintsev.usaeurocoins.id_general", -1);

        // Only group 1 gets the euro sign; every other value, including -1, gets the dollar sign.
        if (id_general != 1) znak = "$";
        else znak = "€";
        // Forced off regardless of settings, so getView keeps the buy icon INVISIBLE.
        showdollar = false;
        b_dvor = sp.getBoolean(getString(R.string.APP_PREFERENCES_DVOR), true);
        b_quality = sp.getBoolean(getString(R.string.APP_PREFERENCES_QUALITY), true);
        b_circulation = sp.getBoolean(getString(R.string.APP_PREFERENCES_Circulation), true);
        b_comment = sp.getBoolean(getString(R.string.APP_PREFERENCES_COMMENT), true);
        // Any failure while getting the auth instance is swallowed here.
        try {
            mAuth = FirebaseAuth.getInstance();
        } catch (Throwable t) { }
        // Counting and loading run off the UI thread; the list, title and marks appear only when
        // create_base finishes.
        new create_base().execute();
    }

    /**
     * Builds an inline banner as wide as the screen and one fifth of its height, in dp. Example:
     * 1080 x 2400 px at density 2.75 gives 393 x 873 dp after rounding, and 873/5 in integer
     * division gives a 393 x 174 banner.
     */
    private BannerAdSize getAdSize() {
        // Get the display's density scale factor (pixelsPerDp).
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        int adWidthPixels = displayMetrics.widthPixels;
        int adHeightPixels = displayMetrics.heightPixels;

        float density = displayMetrics.density;
        // Pixels divided by density give dp; rounding turns the float result into the whole dp the
        // ad size needs.
        int adHeightDp = Math.round(adHeightPixels/density);
        int adWidthDp = Math.round(adWidthPixels/density);
        // Баннер во всю ширину экрана и высотой в пятую часть экрана
        return BannerAdSize.inlineSize(this, adWidthDp, adHeightDp/5);
    }

    private FirebaseAuth mAuth;
    /**
     * Rebuilds the have/want/buy marks from three chained cloud calls, each started only from the
     * previous call's callback: want, then have, then buy. It returns at once unless b_mark and
     * mozg are set and a user is signed in. The three lists are cleared first, and notifyData runs
     * only after the third call succeeds, so after any failure the marks gathered so far show only
     * when something else refreshes the list.
     */
    private void UpdateMark(){
        if (!b_mark || !mozg || (mAuth.getCurrentUser() == null)) return;
        final int DELETE;
        // Server ids carry a per-group offset: groups 1 and 2 use DELETEURO, all others DELETEUSA.
        // With an offset D the query asks for ids from D-1 to D+99999, and a returned id D+42 maps
        // back to local row 42.
        if(id_general==1 || id_general==2) DELETE=MyCode.IDHelper.DELETEURO;
        else DELETE=MyCode.IDHelper.DELETEUSA;
        id_want.clear();
        id_have.clear();
        id_buy.clear();
        Map<String,Object> map = new HashMap<>();
        map.put("id_user",mAuth.getCurrentUser().getUid());
        map.put("max",99999+DELETE);
        map.put("min",DELETE-1);
        // Adds a parameter named by R.string.MyKey whose value DeCode builds from string resources
        // and a substring (characters 4 to 13) of default_web_client_id; the same value is rebuilt
        // for each of the three calls.
        map.put(getResources().getString(R.string.MyKey),
                DeCode.decode(getString(R.string.GarryKey),
                DeCode.GetKey(getString(R.string.TrueKey), getString(R.string.default_web_client_id).substring(4,14))));
        ParseCloud.callFunctionInBackground(getResources().getString(R.string.GetWantID), map, new FunctionCallback<List<ParseObject>>() {
            public void done(List<ParseObject> list, ParseException e) {
                // For the want step both an error and a null list stop the chain, so have and buy
                // are not fetched either.
                if (e == null && list != null) {
                    for (ParseObject parseObject : list) {
                        final int n = parseObject.getInt(getResources().getString(R.string.idMonet))-DELETE;
                        // Ids outside this result set are dropped, so the mark lists stay no
                        // larger than idlist; contains is a linear search per returned object.
                        if (idlist.contains(n)) id_want.add(n);
                    }
                    Map<String,Object> map = new HashMap<>();
                    map.put("id_user",mAuth.getCurrentUser().getUid());
                    map.put("max",DELETE+99999);
                    map.put("min",DELETE-1);
                    map.put(getResources().getString(R.string.MyKey),
                            DeCode.decode(getString(R.string.GarryKey),
                            DeCode.GetKey(getString(R.string.TrueKey),
                            getString(R.string.default_web_client_id).substring(4,14))));
                    ParseCloud.callFunctionInBackground(getResources().getString(R.string.GetHaveID), map, new FunctionCallback<List<ParseObject>>() {
                        public void done(List<ParseObject> list, ParseException e) {
                            // For the have and buy steps only an error stops the chain; a null
                            // list adds nothing and the next step still runs.
                            if (e == null) {
                                if (list != null) {
                                    for (ParseObject parseObject : list) {
                                        final int n = parseObject.getInt(getResources().getString(R.string.idMonet))-DELETE;
                                        if (idlist.contains(n)) id_have.add(n);
                                    }
                                }
                                Map<String,Object> map = new HashMap<>();
                                map.put("id_user",mAuth.getCurrentUser().getUid());
                                map.put("max",DELETE+99999);
                                map.put("min",DELETE-1);
                                map.put(getResources().getString(R.string.MyKey),
                                        DeCode.decode(getString(R.string.GarryKey),
                                        DeCode.GetKey(getString(R.string.TrueKey),
                                        getString(R.string.default_web_client_id).substring(4,14))));
                                ParseCloud.callFunctionInBackground(getResources().getString(R.string.GetBuyID), map, new FunctionCallback<List<ParseObject>>() {
                                    public void done(List<ParseObject> list, ParseException e) {
                                        if (e == null) {
                                            if (list != null) {
                                                for (ParseObject parseObject : list) {
                                                    final int n = parseObject.getInt(getResources().getString(R.string.idMonet))-DELETE;
                                                    if (idlist.contains(n)) id_buy.add(n);
                                                }
                                            }
                                            // The single refresh point of the chain, reached only
                                            // after all three calls returned without error.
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
     * The null check covers calls made before create_base has created the adapter; those calls
     * change nothing on screen.
     */
    private synchronized void notifyData() {
        if (mAdapter != null) mAdapter.notifyDataSetChanged();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        MenuInflater menuInflater = getMenuInflater();
        // R.menu.excel supplies the smexcel item handled below.
        menuInflater.inflate(R.menu.excel, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.

        int id = item.getItemId();

        // The up button closes this screen and returns to the caller.
        if (id == android.R.id.home) {
            finish();
        } else if (id == R.id.smexcel) {
            // With mozg the system file picker is opened with a suggested name of the form
            // day_month_year.xls; Calendar.MONTH counts from 0, hence the +1, so the 5th of the
            // third month gives 5_3_<year>.xls. The chosen document comes back in onActivityResult
            // under SaveFile_REQUEST_CODE.
            if (mozg) {
                    Intent intent = new Intent(Intent.ACTION_CREATE_DOCUMENT);
                    intent.addCategory(Intent.CATEGORY_OPENABLE);
                    intent.setType("application/x-excel");
                    Calendar calendar = Calendar.getInstance();
                    String curmonth = Integer.toString(calendar.get(Calendar.MONTH)+1);
                    Integer curyear = calendar.get(Calendar.YEAR);
                    Integer curday = calendar.get(Calendar.DAY_OF_MONTH);
                    String data = Integer.toString(curday) + "_" + curmonth + "_" + Integer.toString(curyear)+".xls";
                    intent.putExtra(Intent.EXTRA_TITLE, data);
                    startActivityForResult(intent, MyCode.SaveFile_REQUEST_CODE);
            } else {
                // Without mozg an upgrade dialog is shown instead: OK just closes it, the neutral
                // button opens the purchase screen and the positive button the day-pass screen,
                // both returning under request code 50010.
                AlertDialog.Builder ad = new AlertDialog.Builder(this, R.style.MyAlertDialog);
                ad.setTitle(getResources().getString(R.string.saveexcel)); // заголовок
                ad.setMessage(getResources().getString(R.string.msg_fullver)); // сообщение
                ad.setNegativeButton(android.R.string.ok, null);
                ad.setNeutralButton(getResources().getString(R.string.byionlyfull), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int arg1) {
                        GotoFullversionBuy();
                    }
                });
                ad.setPositiveButton(getResources().getString(R.string.byidayfull), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int arg1) {
                        GotoFullversionOnDay();
                    }
                });
                ad.create().show();
            }
        }
        return true;
    }

    /**
     * Loads the search result off the UI thread behind a non-cancellable progress dialog, then
     * builds the list on the UI thread.
     */
    private class create_base extends AsyncTask<Void, Void, Void> {
        ProgressDialog WaitingDialog;

        @Override
        protected void onPreExecute() {
            // the first thing is to show the "waiting dialog"
            WaitingDialog = ProgressDialog.show(SearchActivity.this,
                    getResources().getString(R.string.searchhead),
                    getResources().getString(R.string.createbody), true);
        }

        @Override
        protected Void doInBackground(Void... params) {
            // The count must be taken before fillData; each method opens and closes the database
            // on its own, so the two never share a connection.
            ncount = fillcount();
            fillData();
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // Runs on the UI thread; the adapter is created only here, after every parallel list
            // has been filled.
            gridview = (ListView) findViewById(R.id.gvMonet);
            mAdapter = new myAdapter(SearchActivity.this);
            gridview.setAdapter(mAdapter);
            // The title shows the result of the count query, which is 0 when counting failed even
            // if rows were loaded.
            setTitle(getResources().getString(R.string.searchres) + Integer.toString(ncount));
            if (null != WaitingDialog && WaitingDialog.isShowing()) {
                // close whatever is "waiting dialog"
                WaitingDialog.dismiss();
            }
            // Called after mAdapter exists so that the notifyData at the end of the cloud chain
            // can refresh the list.
            UpdateMark();
        }
    }

    /**
     * Runs nQuery plus sql_query and returns the value of the last row read, 0 when there are no
     * rows or when anything throws. It runs on a background thread, so the error toast is posted
     * to the UI thread. CloseDB sits outside the try so the connection is closed on both paths.
     */
    private int fillcount() {
        int n = 0;
        try {
            if (path == 0) dbOpenHelper = new ExternalDbOpenHelper(this, DB_NAME);
            else dbOpenHelper = new ExternalDbOpenHelper(this, DB_NAME, 0);
            database = dbOpenHelper.openDataBase();
            String Query = nQuery+sql_query;
            Cursor cursor = database.rawQuery(Query, null);
            while (cursor.moveToNext()) {
                n = cursor.getInt(0);
            }
            cursor.close();
        } catch (Throwable t) {
            runOnUiThread(new Runnable() {
                public void run() {
                    Toast.makeText(SearchActivity.this, getResources().getString(R.string.errordb) + t.toString(), Toast.LENGTH_LONG).show();
                }
            });
        }
        CloseDB();
        return n;
    }


    /**
     * Price text for a row: null when the catalogue price is empty, the user's own price as stored
     * (no sign added) when one is set, else the catalogue price with znak appended. Example: price
     * 15, no user price and znak $ give 15$; a user price of 12 gives 12.
     */
    private String GetPrice(int position) {
        String _s = "";
        if (price.get(position).equals("")) return null;
        if (!s_myprice.get(position).equals("")) return s_myprice.get(position);
        else {
            _s = price.get(position) + znak;
            return _s;
        }
    }

    /**
     * Start value for the price editor: null when the catalogue price is empty, the user price
     * when set, otherwise the catalogue price with -1 (no catalogue price) replaced by 0. Example:
     * price -1 and no user price give 0; price 20 gives 20.
     */
    private String GetPriceEdite(String _price, String _myprice) {
        if (_price.equals("")) return null;
        if (!_myprice.equals("")) return _myprice;
        else return _price.equals("-1") ? "0" : _price;
    }

    /**
     * Saves the user price of one row. The price is a bound argument while the integer id is
     * concatenated into the statement. The write runs in a transaction that endTransaction commits
     * only if setTransactionSuccessful was reached; an SQLException inside it is shown as a toast.
     * Calling CloseDB in the outer finally and again at the end is harmless because CloseDB nulls
     * the fields.
     */
    private void SetMypriceMonet(int rowid, String myprice) {
        try {
            if (path == 0) dbOpenHelper = new ExternalDbOpenHelper(this, DB_NAME);
            else dbOpenHelper = new ExternalDbOpenHelper(this, DB_NAME, 0);
            database = dbOpenHelper.openDataBase();
            String Rquery = "update monets set myprice=?" +
                    " WHERE " + ID + "=" + Integer.toString(rowid);
            try {
                database.beginTransaction();
                // String.valueOf on a null String resolves to the Object overload, so a null price
                // is stored as the text null.
                database.execSQL(Rquery, new Object[]{String.valueOf(myprice)});
                database.setTransactionSuccessful();
            } catch (final SQLException e) {
                runOnUiThread(new Runnable() {
                    public void run() {
                        Toast.makeText(SearchActivity.this, e.toString(),
                                Toast.LENGTH_LONG).show();
                    }
                });
            } finally {
                database.endTransaction();
            }
        } catch (Throwable t) {
            try {
                runOnUiThread(new Runnable() {
                    public void run() {
                        Toast.makeText(SearchActivity.this, getResources().getString(R.string.errordb) + t.toString(),
                                Toast.LENGTH_LONG).show();
                    }
                });
            } finally {
                CloseDB();
            }
        }
        CloseDB();
    }

    /**
     * Fills all parallel lists from R.string.Query plus sql_query. New lists are created on each
     * call, so a second run replaces the rows instead of appending. Columns are looked up by name
     * for every row, so the query must return _id, id_general, value, raritet, name, sub_name,
     * mint, dvor, price, year, quality, coment, myprice and pic_revers, plus nominal for group 3.
     * Any exception ends the loop with the rows read so far, shows a toast on the UI thread and is
     * logged.
     */
    private void fillData() {
        try {
            if (path == 0) dbOpenHelper = new ExternalDbOpenHelper(this, DB_NAME);
            else dbOpenHelper = new ExternalDbOpenHelper(this, DB_NAME, 0);
            sub_namelist = new ArrayList<>();
            namelist = new ArrayList<>();
            dvor = new ArrayList<>();
            year = new ArrayList<>();
            price = new ArrayList<>();
            idlist = new ArrayList<>();
            raritet = new ArrayList<>();
            nnmonet = new ArrayList<>();
            nquality = new ArrayList<>();
            s_comment = new ArrayList<>();
            s_myprice = new ArrayList<>();
            s_pic_revers = new ArrayList<>();
            id_generallist = new ArrayList<>();
            database = dbOpenHelper.openDataBase();
            String Query = getResources().getString(R.string.Query) + sql_query;
            Cursor cursor = database.rawQuery(Query, null);
            while (cursor.moveToNext()) {
                int idcol = cursor.getColumnIndex(ID);
                int id = cursor.getInt(idcol);
                int idgcol = cursor.getColumnIndex("id_general");
                id_generallist.add(cursor.getInt(idgcol));
                int colIndex = cursor.getColumnIndex("value");
                int n = cursor.getInt(colIndex);
                nnmonet.add(n);
                idlist.add(id);
                colIndex = cursor.getColumnIndex("raritet");
                int r = cursor.getInt(colIndex);
                raritet.add(r);
                String s;
                // set the value
                if (id_general != 3) {
                    colIndex = cursor.getColumnIndex("name");
                    s = cursor.getString(colIndex);
                    namelist.add(s);
                }else {
                    colIndex = cursor.getColumnIndex("nominal");
                    s = cursor.getString(colIndex)+"$";
                    colIndex = cursor.getColumnIndex("name");
                    s = s + " " +  cursor.getString(colIndex);
                    namelist.add(s);
                }
                s = "";
                // Groups 1 and 2 start the mint text with sub_name and a space.
                if (id_general > 0 && id_general < 3) {
                    colIndex = cursor.getColumnIndex("sub_name");
                    s = cursor.getString(colIndex) + " ";
                }
                // Only group 2 keeps its sub_name for FullMonetActivity; other groups get an empty
                // string so the list stays aligned.
                if (id_general == 2) {
                    colIndex = cursor.getColumnIndex("sub_name");
                    sub_namelist.add(cursor.getString(colIndex));
                } else sub_namelist.add("");
                colIndex = cursor.getColumnIndex("mint");
                String item = cursor.getString(colIndex);
                // The mint text is appended unless it is null; for group 2 it is added only when
                // b_circulation is on.
                if ((item!=null) && (b_circulation || (id_general != 2))) s = s + item;
                // The dvor column is appended directly, with no separator, only when b_dvor is on,
                // the group is not 3 and circulation data is allowed for the group. Example for
                // group 1: sub_name S, mint M and dvor D give S MD; with mint null it is S D.
                if (!b_dvor) dvor.add(s);
                else {
                    if ((b_circulation || (id_general != 2)) && (id_general != 3)) {
                        colIndex = cursor.getColumnIndex("dvor");
                        dvor.add(s + cursor.getString(colIndex));
                    } else dvor.add(s);
                }
                colIndex = cursor.getColumnIndex("price");
                price.add(cursor.getString(colIndex));
                colIndex = cursor.getColumnIndex("year");
                String strcol =  cursor.getString(colIndex);
                // Group 2 hides the year when b_circulation is off; a null year becomes an empty
                // string for every group.
                if (!b_circulation && (id_general == 2)) year.add("");
                else {
                    if (strcol!=null) year.add(strcol);
                    else year.add("");
                }
                colIndex = cursor.getColumnIndex("quality");
                nquality.add(cursor.getInt(colIndex));
                colIndex = cursor.getColumnIndex("coment");
                // The comment may be null here; getView and the export both check for that.
                s_comment.add(cursor.getString(colIndex));
                colIndex = cursor.getColumnIndex("myprice");
                s_myprice.add(cursor.getString(colIndex));
                colIndex = cursor.getColumnIndex("pic_revers");
                s_pic_revers.add(cursor.getString(colIndex));
            }
            cursor.close();
        } catch (Throwable t) {
            runOnUiThread(new Runnable() {
                public void run() {
                    Toast.makeText(SearchActivity.this,
                            getResources().getString(R.string.errordb) + t.toString(),
                            Toast.LENGTH_LONG).show();
                }
            });
            Log.e(getClass().toString(), t.toString());
        }
        CloseDB();
    }

    /**
     * Adapter over the parallel lists; getItem and getItemId both return the position, and every
     * row is bound by index into those lists.
     */
    public class myAdapter extends BaseAdapter {
        private LayoutInflater mLayoutInflater;

        public myAdapter(Context context) {
            mLayoutInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            // The row count is the size of namelist, so the other lists must be at least as long.
            return namelist.size();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        public String getString(int position) {
            return namelist.get(position).toString();
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // A ViewHolder keeps references to children views to avoid un-necessary calls
            // to findViewById() on each row.
            ViewHolderMonet holder;

            // When convertView is not null, we can reuse it directly, there is no need
            // to reinflate it. We only inflate a new View when the convertView supplied
            // by ListView is null.
            if (convertView == null) {
                // Views are reused by the ListView, so every listener below is attached again on
                // each bind to capture the current position.
                convertView = mLayoutInflater.inflate(R.layout.item_monet, null);

                // Creates a ViewHolder and store references to the children views
                // we want to bind data to.
                holder = new ViewHolderMonet();
                holder.ipen = (ImageView) convertView.findViewById(R.id.iconPensil);
                holder.image = (ImageView) convertView.findViewById(R.id.iconmonet);
                holder.imageByi = (ImageView) convertView.findViewById(R.id.iconbuy);
                holder.iquality = (ImageView) convertView.findViewById(R.id.iconQuality);
                holder.icomment = (ImageView) convertView.findViewById(R.id.comment);
                holder.imageRaznovid = (ImageView) convertView.findViewById(R.id.iconraznovid);
                holder.nmonet = (TextView) convertView.findViewById(R.id.namemonet);
                holder.nmon = (TextView) convertView.findViewById(R.id.nmonet);
                holder.myear = (TextView) convertView.findViewById(R.id.myear);
                holder.mdvor = (TextView) convertView.findViewById(R.id.namedvor);
                holder.pri = (TextView) convertView.findViewById(R.id.price);
                holder.have = (TextView) convertView.findViewById(R.id.have);
                holder.want = (TextView) convertView.findViewById(R.id.want);
                holder.buy = (TextView) convertView.findViewById(R.id.buy);
                convertView.setTag(holder);
            } else {
                // Get the ViewHolder back to get fast access to the row's views.
                holder = (ViewHolderMonet) convertView.getTag();
            }
            // The pencil shows only with price editing on, yet its listener is attached either
            // way.
            if (!b_priceedite) holder.ipen.setVisibility(View.GONE);
            else holder.ipen.setVisibility(View.VISIBLE);
            // Opens EditePrice seeded by GetPriceEdite with the row position as request code; the
            // new price returns under RESULT_CODE_SET_PRICE.
            holder.ipen.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String edite = GetPriceEdite(
                            price.get(position).toString(),
                            s_myprice.get(position).toString());
                    Intent intent = new Intent(
                            SearchActivity.this, EditePrice.class);
                    intent.putExtra("an.osintsev.usaeurocoins.edite", edite);
                    intent.putExtra("an.osintsev.usaeurocoins.name_monet",
                            namelist.get(position).toString() + " " + year.get(position).toString());
                    startActivityForResult(intent, position);
                }
            });

            // The variant icon appears only for ids listed in MyCode.idraznovid and only while
            // b_showraznovid is true; other rows hide it because views are reused.
            if (MyCode.idraznovid.indexOf(idlist.get(position)) != -1) {
                if (b_showraznovid)
                    holder.imageRaznovid.setVisibility(View.VISIBLE);
                else
                    holder.imageRaznovid.setVisibility(View.GONE);
            }else{
                holder.imageRaznovid.setVisibility(View.GONE);
            }
            // The info_year extra is read from holder.mdvor at click time, so it carries the mint
            // text bound to this row further down.
            holder.imageRaznovid.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    //Проверяем, доступна ли полная версия
                    if (mozg) {
                        Intent intent = new Intent(
                                SearchActivity.this, RaznovidActivity.class);
                        intent.putExtra("an.osintsev.usaeurocoins.id_monet", idlist.get(position));
                        intent.putExtra("an.osintsev.usaeurocoins.info_year", year.get(position).toString()+" "+holder.mdvor.getText().toString());
                        intent.putExtra("an.osintsev.usaeurocoins.info_name", namelist.get(position).toString());
                        startActivity(intent);
                    } else {
                        AlertDialog.Builder ad = new AlertDialog.Builder(SearchActivity.this, R.style.MyAlertDialog);
                        ad.setTitle(getResources().getString(R.string.raznovid)); // заголовок
                        ad.setMessage(getResources().getString(R.string.msg_fullver)); // сообщение
                        ad.setNegativeButton(android.R.string.ok, null);
                        ad.setNeutralButton(getResources().getString(R.string.byionlyfull), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int arg1) {
                                GotoFullversionBuy();
                            }
                        });
                        ad.setPositiveButton(getResources().getString(R.string.byidayfull), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int arg1) {
                                GotoFullversionOnDay();
                            }
                        });
                        ad.create().show();
                    }
                }
            });

            // showdollar is false after onCreate, so this branch sets INVISIBLE, which keeps the
            // icon's space in the layout.
            if (showdollar) {
                holder.imageByi.setVisibility(View.VISIBLE);
            } else {
                holder.imageByi.setVisibility(View.INVISIBLE);
            }
            // A filled notepad marks a non-empty comment; null or empty comments get the outline
            // icon.
            if (s_comment.get(position)!=null) {
                if (!s_comment.get(position).toString().equals(""))
                    holder.icomment.setImageResource(R.drawable.notepad);
                else
                    holder.icomment.setImageResource(R.drawable.notepad_wb);
            }else {
                holder.icomment.setImageResource(R.drawable.notepad_wb);
            }


            // Each label depends on a linear search of its mark list by the row's _id; the lists
            // stay empty until UpdateMark's chain fills them.
            if (id_have.indexOf(idlist.get(position)) != -1) holder.have.setVisibility(View.VISIBLE);
            else holder.have.setVisibility(View.GONE);
            if (id_want.indexOf(idlist.get(position)) != -1) holder.want.setVisibility(View.VISIBLE);
            else holder.want.setVisibility(View.GONE);
            if (id_buy.indexOf(idlist.get(position)) != -1) holder.buy.setVisibility(View.VISIBLE);
            else holder.buy.setVisibility(View.GONE);

            // With comments on, a tap opens AddCommentActivity (mozg) seeded with the current
            // comment or an empty string, or the upgrade dialog; with comments off the icon is
            // INVISIBLE and keeps its space.
            if (b_comment) {
                holder.icomment.setVisibility(View.VISIBLE);
                holder.icomment.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (mozg) {
                            String _comment = "";
                            if (s_comment.get(position)!=null)_comment = s_comment.get(position).toString();
                            Intent intent = new Intent(
                            SearchActivity.this, AddCommentActivity.class);
                    intent.putExtra("an.osintsev.usaeurocoins.comment", _comment);
                    intent.putExtra("an.osintsev.usaeurocoins.name_monet",
                            namelist.get(position).toString() + " " + year.get(position).toString());
                    startActivityForResult(intent, position);
                        } else {
                            AlertDialog.Builder ad = new AlertDialog.Builder(SearchActivity.this, R.style.MyAlertDialog);
                            ad.setTitle(getResources().getString(R.string.Comment)); // заголовок
                            ad.setMessage(getResources().getString(R.string.msg_fullver)); // сообщение
                            ad.setNegativeButton(android.R.string.ok, null);
                            ad.setNeutralButton(getResources().getString(R.string.byionlyfull), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int arg1) {
                                    GotoFullversionBuy();
                                }
                            });
                            ad.setPositiveButton(getResources().getString(R.string.byidayfull), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int arg1) {
                                    GotoFullversionOnDay();
                                }
                            });
                            ad.create().show();
                        }
                    }
                });
            }else{
                holder.icomment.setVisibility(View.INVISIBLE);
            }



            // Codes 1 to 8 map to the grade icons G, VG, F, VF, XF, UNC, BU and Proof; 0 or any
            // other value shows the empty grade icon.
            switch (nquality.get(position)) {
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
                    holder.iquality.setImageResource(R.drawable.q_zero);
                    break;
            }
            // The grade icon is shown and clickable only when grades are enabled and at least one
            // coin is owned; otherwise it is INVISIBLE.
            if (b_quality && (nnmonet.get(position)>0)) {
                holder.iquality.setVisibility(View.VISIBLE);
                holder.iquality.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (mozg) {
                            Intent intent = new Intent(
                                    SearchActivity.this, AddQualityActivity.class);
                            intent.putExtra("an.osintsev.usaeurocoins.quality", nquality.get(position));
                            intent.putExtra("an.osintsev.usaeurocoins.name_monet",
                                    namelist.get(position).toString() + " " + year.get(position).toString());
                            startActivityForResult(intent, position);
                        } else {
                            AlertDialog.Builder ad = new AlertDialog.Builder(SearchActivity.this, R.style.MyAlertDialog);
                            ad.setTitle(getResources().getString(R.string.Quality)); // заголовок
                            ad.setMessage(getResources().getString(R.string.msg_fullver)); // сообщение
                            ad.setNegativeButton(android.R.string.ok, null);
                            ad.setNeutralButton(getResources().getString(R.string.byionlyfull), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int arg1) {
                                    GotoFullversionBuy();
                                }
                            });
                            ad.setPositiveButton(getResources().getString(R.string.byidayfull), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int arg1) {
                                    GotoFullversionOnDay();
                                }
                            });
                            ad.create().show();
                        }
                    }
                });
            }else {
                holder.iquality.setVisibility(View.INVISIBLE);
            }

            // When R.string.name equals name_ru the detail screen FullMonetActivity opens for a
            // result, and RESULT_OK from it reloads the marks; otherwise OldFullMonetActivity
            // opens without a result.
            holder.image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (getResources().getString(R.string.name).equals("name_ru")) {
                        Intent intent = new Intent(SearchActivity.this, FullMonetActivity.class);
                        intent.putExtra("an.osintsev.usaeurocoins.id_monet", idlist.get(position));
                        intent.putExtra("an.osintsev.usaeurocoins.id_general", id_generallist.get(position));
                        intent.putExtra("an.osintsev.usaeurocoins.sub_namelist",
                                sub_namelist.get(position));
                        startActivityForResult(intent, MyCode.FullMonet_REQUEST_CODE);
                    }else{
                        Intent intent = new Intent(SearchActivity.this, OldFullMonetActivity.class);
                        intent.putExtra("an.osintsev.usaeurocoins.id_monet", idlist.get(position));
                        startActivity(intent);
                    }
                }
            });

            // A tap on a zero count sets it to 1 at once and saves it in the background; any other
            // count opens AddMonetActivity, whose new value returns under RESULT_CODE_SET_COUNT.
            holder.nmon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (nnmonet.get(position)==0) {
                        nnmonet.set(position, 1);
                        new updatemonet_base().execute(position);
                    }else {
                        Intent intent = new Intent(
                                SearchActivity.this, AddMonetActivity.class);
                        intent.putExtra("an.osintsev.usaeurocoins.kol_monet", nnmonet.get(position));
                        intent.putExtra("an.osintsev.usaeurocoins.name_monet",
                                namelist.get(position).toString() + " " + year.get(position).toString());
                        startActivityForResult(intent, position);
                    }
                }
            });


            // The picture is read from assets on the UI thread at each bind; a failure leaves the
            // row without an image.
            holder.image.setImageDrawable(GetImageDrawable(position));
            holder.nmonet.setText(namelist.get(position).toString());
            holder.myear.setText(year.get(position).toString());
            if (dvor.get(position) != null)
                holder.mdvor.setText(dvor.get(position).toString());
            else
                holder.mdvor.setText("");
            // Exactly one of the three backgrounds applies: more than one coin, fewer than one, or
            // exactly one.
            holder.nmon.setText(nnmonet.get(position).toString());
            if (nnmonet.get(position) > 1)
                holder.nmon.setBackgroundResource(R.drawable.buttonedit1);
            if (nnmonet.get(position) < 1)
                holder.nmon.setBackgroundResource(R.drawable.buttonedit2);
            if (nnmonet.get(position) == 1)
                holder.nmon.setBackgroundResource(R.drawable.buttonedit0);
            // The link is R.string.buyhttp followed by the shown name, the shown year and m_dvor,
            // each with a trailing space, and a partner parameter; the name and year are read from
            // the row's views at click time.
            holder.imageByi.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    final Intent intent = new Intent(Intent.ACTION_VIEW);

                    StringBuffer webLink = new StringBuffer(getResources().getString(R.string.buyhttp));
                    webLink.append(holder.nmonet.getText().toString()+" ");
                    webLink.append(holder.myear.getText().toString()+" ");
                    webLink.append(m_dvor+"&partner=PARTNER_ID");
                    intent.setData(Uri.parse(webLink.toString()));
                    startActivity(intent);


                }
            });

            // Cleared first because a reused row keeps the text of its previous position.
            holder.pri.setText("");
            // Rarity 1 and 2 differ only in background. A catalogue price of -1 means no price:
            // then the user price is shown only when editing is on. In the default case a price of
            // 0 shows the nominal label instead of 0$.
            switch(raritet.get(position)) {
                case 1:
                    holder.image.setBackgroundResource(R.drawable.image2);
                    if (!price.get(position).toString().equals("-1"))
                        holder.pri.setText(getResources().getString(R.string.price) +
                                " " + GetPrice(position));
                    else if(b_priceedite) holder.pri.setText(getResources().getString(R.string.price) +
                            " " + s_myprice.get(position));
                    break;
                case 2:
                    holder.image.setBackgroundResource(R.drawable.image3);
                    if (!price.get(position).toString().equals("-1"))
                        holder.pri.setText(getResources().getString(R.string.price) +
                                " " + GetPrice(position));
                    else if(b_priceedite) holder.pri.setText(getResources().getString(R.string.price) +
                            " " + s_myprice.get(position));
                    break;
                default:
                    holder.image.setBackgroundResource(R.drawable.image1);
                    if (!price.get(position).toString().equals("-1")) {
                        if (!price.get(position).toString().equals("0"))
                            holder.pri.setText(getResources().getString(R.string.price) +
                                    " " + GetPrice(position));
                        else
                            holder.pri.setText(getResources().getString(R.string.price) +
                                    " " + getResources().getString(R.string.nominal));
                    } else if (b_priceedite)
                        holder.pri.setText(getResources().getString(R.string.price) +
                                " " + s_myprice.get(position));
                    break;
            }

            // Green marks a row whose price was set by the user.
            if (!s_myprice.get(position).equals(""))
                holder.pri.setTextColor(getResources().getColor(R.color.Green));
            else
                holder.pri.setTextColor(getResources().getColor(R.color.Black));
            return convertView;
        }
    }

    /**
     * Holds the child views of one row so getView can rebind a reused row without calling
     * findViewById again.
     */
    static class ViewHolderMonet {
        ImageView image;
        ImageView imageByi;
        ImageView iquality;
        ImageView ipen;
        ImageView imageRaznovid;
        ImageView icomment;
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
     * Opens the asset named by the row's pic_revers plus .gif and decodes it. On any failure a
     * toast is shown and null is returned, which clears the row's image.
     */
    private Drawable GetImageDrawable(int position) {
        Drawable drawable = null;
        try {
            InputStream ims;
                ims = this.getAssets().open(s_pic_revers.get(position) + ".gif");
            drawable = Drawable.createFromStream(ims, null);
            ims.close();
        } catch (Throwable t) {
            Toast.makeText(this, getResources().getString(R.string.errorimg) + t.toString(), Toast.LENGTH_LONG).show();
        }
        return drawable;

    }

    /**
     * Writes the owned count of one row; both values are ints, so building the statement by
     * concatenation yields plain numbers.
     */
    private void SetCountMonet(int rowid, int count) {
        try {
            String Rquery = "update monets set value=" + Integer.toString(count) +
                    " WHERE " + ID + "=" + Integer.toString(rowid);
            if (path == 0) dbOpenHelper = new ExternalDbOpenHelper(this, DB_NAME);
            else dbOpenHelper = new ExternalDbOpenHelper(this, DB_NAME, 0);
            database = dbOpenHelper.openDataBase();
            database.execSQL(Rquery);
        } catch (Throwable t) {
            runOnUiThread(new Runnable() {
                public void run() {
                    Toast.makeText(SearchActivity.this,
                            getResources().getString(R.string.errordb) + t.toString(),
                            Toast.LENGTH_LONG).show();
                }
            });
        }
        CloseDB();
    }

    /**
     * Writes the grade code of one row; called on its own and also from updatemonet_base when a
     * count drops to zero.
     */
    private void SetQualityMonet(int rowid, int quality) {
        try {
            String Rquery = "update monets set quality=" + Integer.toString(quality) +
                    " WHERE " + ID + "=" + Integer.toString(rowid);
            if (path == 0) dbOpenHelper = new ExternalDbOpenHelper(this, DB_NAME);
            else dbOpenHelper = new ExternalDbOpenHelper(this, DB_NAME, 0);
            database = dbOpenHelper.openDataBase();
            database.execSQL(Rquery);
        } catch (Throwable t) {
            runOnUiThread(new Runnable() {
                public void run() {
                    Toast.makeText(SearchActivity.this,
                            getResources().getString(R.string.errordb) + t.toString(),
                            Toast.LENGTH_LONG).show();
                }
            });
        }
        CloseDB();
    }

    /**
     * Saves the comment as a bound argument; as with the price, a null comment becomes the text
     * null through String.valueOf.
     */
    private void SetCommentMonet(int rowid, String comment) {
        try {
            if (path == 0) dbOpenHelper = new ExternalDbOpenHelper(this, DB_NAME);
            else dbOpenHelper = new ExternalDbOpenHelper(this, DB_NAME, 0);
            database = dbOpenHelper.openDataBase();
            String Rquery = "update monets set coment=?" +
                    " WHERE " + ID + "=" + Integer.toString(rowid);
            database.execSQL(Rquery, new Object[]{String.valueOf(comment)});
        } catch (Throwable t) {
            runOnUiThread(new Runnable() {
                public void run() {
                    Toast.makeText(SearchActivity.this,
                            getResources().getString(R.string.errordb) + t.toString(),
                            Toast.LENGTH_LONG).show();
                }
            });
        }
        CloseDB();
    }

    /**
     * Saves the count of the row whose position is params[0]. A count of zero also resets the
     * grade to 0 in both the database and nquality, so the list and the stored row stay in step;
     * the list refreshes afterwards.
     */
    private class updatemonet_base extends AsyncTask<Integer, Void, Void> {

        @Override
        protected Void doInBackground(Integer... params) {
            SetCountMonet(idlist.get(params[0]), nnmonet.get(params[0]));
            if (nnmonet.get(params[0])==0) {
                SetQualityMonet(idlist.get(params[0]), 0);
                nquality.set(params[0], 0);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            notifyData();
        }
    }

    /**
     * Saves the row's user price from s_myprice in the background, then refreshes the list.
     */
    private class updateprice_base extends AsyncTask<Integer, Void, Void> {

        @Override
        protected Void doInBackground(Integer... params) {
            SetMypriceMonet(idlist.get(params[0]), s_myprice.get(params[0]));
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            notifyData();
        }
    }

    /**
     * Saves the row's comment from s_comment in the background, then refreshes the list.
     */
    private class updatecomment_base extends AsyncTask<Integer, Void, Void> {

        @Override
        protected Void doInBackground(Integer... params) {
            SetCommentMonet(idlist.get(params[0]), s_comment.get(params[0]));
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            notifyData();
        }
    }

    /**
     * Saves the row's grade code from nquality in the background, then refreshes the list.
     */
    private class updatequality_base extends AsyncTask<Integer, Void, Void> {

        @Override
        protected Void doInBackground(Integer... params) {
            SetQualityMonet(idlist.get(params[0]), nquality.get(params[0]));
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            notifyData();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 50010) {
            // After an upgrade screen mozg is read again, including the day-pass test from
            // onCreate, so the gated actions unlock without reopening this screen.
            mozg = mSettings.getBoolean(APP_PREFERENCES_TYPEMOZG, false);
            if (!mozg) {
                int adsday = mSettings.getInt(getString(R.string.APP_PREFERENCES_ADSDAY), 0);
                int adsmonth = mSettings.getInt(getString(R.string.APP_PREFERENCES_ADSMONTH), 0);
                Calendar calendar = Calendar.getInstance();
                Integer curmonth = calendar.get(Calendar.WEEK_OF_YEAR);
                Integer curday = calendar.get(Calendar.DAY_OF_MONTH);
                if ((curmonth == adsmonth) && (curday == adsday)) mozg = true;
            }
        } else {
            if (requestCode == MyCode.FullMonet_REQUEST_CODE) {
                if (resultCode == RESULT_OK) UpdateMark();
            }
            if (resultCode == MyCode.RESULT_CODE_SET_COUNT) {
                if (data != null) {
                    // -1 is the marker for a missing value; only a real count is stored and saved.
                    int n = data.getIntExtra("an.osintsev.usaeurocoins.kol.monet", -1);
                    if (n != -1) {
                        nnmonet.set(requestCode, n);
                        new updatemonet_base().execute(requestCode);
                    }
                }
            }
            if (resultCode == MyCode.RESULT_CODE_SET_QUALITY) {
                if (data != null) {
                    int st = data.getIntExtra("an.osintsev.usaeurocoins.quality", -1);
                    if (st!=-1) {
                        // The grade is stored in the list first so the background task and the
                        // next refresh read the new value.
                        nquality.set(requestCode, st);
                        new updatequality_base().execute(requestCode);
                    }
                }
            }
            if (resultCode == MyCode.RESULT_CODE_SET_COMMENT) {
                if (data != null) {
                    // Unlike count and grade, the comment is stored and saved even when the extra
                    // is absent.
                    String st = data.getStringExtra("an.osintsev.usaeurocoins.comment");
                    s_comment.set(requestCode, st);
                    new updatecomment_base().execute(requestCode);
                }
            }
            if (resultCode == MyCode.RESULT_CODE_SET_PRICE) {
                if (data != null) {
                    String st = data.getStringExtra("an.osintsev.usaeurocoins.edite");
                    s_myprice.set(requestCode, st);
                    new updateprice_base().execute(requestCode);
                }
            }

            // The export writes the workbook to a File obtained through FileUtil.from for the
            // chosen document, then copies that file's bytes into the document through the content
            // resolver.
            if ((requestCode == MyCode.SaveFile_REQUEST_CODE) && (resultCode == RESULT_OK)) {
                if (data != null) {
                    try {
                        File outputFile = FileUtil.from(SearchActivity.this, data.getData());
                        // создаем документ
                        WritableWorkbook book = Workbook.createWorkbook(outputFile);
                        // Создаем страницу для работы
                        WritableSheet sheet = book.createSheet("Page1", 0);

                        //Создаем заголовки
                        int x = 0, y = 0;
                        Label label;
                        try {
                            // The header has six columns: name, mint, year, grade, count and
                            // comment; each cell has its own try so one failure does not stop the
                            // rest.
                            label = new Label(x, y, getResources().getString(R.string.name_monet));
                            sheet.addCell(label);
                            // x advances only after a successful addCell, so a failed cell shifts
                            // the following cells of that row one column to the left.
                            x++;
                        } catch (RowsExceededException e) {
                            Toast.makeText(this, "Error: " + e.toString(), Toast.LENGTH_LONG).show();
                            e.printStackTrace();
                        } catch (WriteException e) {
                            Toast.makeText(this, "Error: " + e.toString(), Toast.LENGTH_LONG).show();
                            e.printStackTrace();
                        }
                        try {
                            label = new Label(x, y, getResources().getString(R.string.dvor));
                            sheet.addCell(label);
                            x++;
                        } catch (RowsExceededException e) {
                            Toast.makeText(this, "Error: " + e.toString(), Toast.LENGTH_LONG).show();
                            e.printStackTrace();
                        } catch (WriteException e) {
                            Toast.makeText(this, "Error: " + e.toString(), Toast.LENGTH_LONG).show();
                            e.printStackTrace();
                        }
                        try {
                            label = new Label(x, y, getResources().getString(R.string.year));
                            sheet.addCell(label);
                            x++;
                        } catch (RowsExceededException e) {
                            Toast.makeText(this, "Error: " + e.toString(), Toast.LENGTH_LONG).show();
                            e.printStackTrace();
                        } catch (WriteException e) {
                            Toast.makeText(this, "Error: " + e.toString(), Toast.LENGTH_LONG).show();
                            e.printStackTrace();
                        }
                        try {
                            label = new Label(x, y, getResources().getString(R.string.Quality));
                            sheet.addCell(label);
                            x++;
                        } catch (RowsExceededException e) {
                            Toast.makeText(this, "Error: " + e.toString(), Toast.LENGTH_LONG).show();
                            e.printStackTrace();
                        } catch (WriteException e) {
                            Toast.makeText(this, "Error: " + e.toString(), Toast.LENGTH_LONG).show();
                            e.printStackTrace();
                        }
                        try {
                            label = new Label(x, y, getResources().getString(R.string.Count));
                            sheet.addCell(label);
                            x++;
                        } catch (RowsExceededException e) {
                            Toast.makeText(this, "Error: " + e.toString(), Toast.LENGTH_LONG).show();
                            e.printStackTrace();
                        } catch (WriteException e) {
                            Toast.makeText(this, "Error: " + e.toString(), Toast.LENGTH_LONG).show();
                            e.printStackTrace();
                        }
                        try {
                            label = new Label(x, y, getResources().getString(R.string.Comment));
                            sheet.addCell(label);
                        } catch (RowsExceededException e) {
                            Toast.makeText(this, "Error: " + e.toString(), Toast.LENGTH_LONG).show();
                            e.printStackTrace();
                        } catch (WriteException e) {
                            Toast.makeText(this, "Error: " + e.toString(), Toast.LENGTH_LONG).show();
                            e.printStackTrace();
                        }
                        //Создаем остальные ячейки
                        for (int i = 0; i < idlist.size(); i++) {
                            y = i + 1;
                            x = 0;
                            try {
                                label = new Label(x, y, namelist.get(i).toString());
                                sheet.addCell(label);
                                x++;
                            } catch (RowsExceededException e) {
                                Toast.makeText(this, "Error: " + e.toString(), Toast.LENGTH_LONG).show();
                                e.printStackTrace();
                            } catch (WriteException e) {
                                Toast.makeText(this, "Error: " + e.toString(), Toast.LENGTH_LONG).show();
                                e.printStackTrace();
                            }
                            try {
                                // The mint text is written exactly as shown in the list, including
                                // any sub_name and dvor parts.
                                label = new Label(x, y, dvor.get(i).toString());
                                sheet.addCell(label);
                                x++;
                            } catch (RowsExceededException e) {
                                Toast.makeText(this, "Error: " + e.toString(), Toast.LENGTH_LONG).show();
                                e.printStackTrace();
                            } catch (WriteException e) {
                                Toast.makeText(this, "Error: " + e.toString(), Toast.LENGTH_LONG).show();
                                e.printStackTrace();
                            }
                            try {
                                label = new Label(x, y, year.get(i).toString());
                                sheet.addCell(label);
                                x++;
                            } catch (RowsExceededException e) {
                                Toast.makeText(this, "Error: " + e.toString(), Toast.LENGTH_LONG).show();
                                e.printStackTrace();
                            } catch (WriteException e) {
                                Toast.makeText(this, "Error: " + e.toString(), Toast.LENGTH_LONG).show();
                                e.printStackTrace();
                            }
                            // The grade code becomes the same short text as the list icons; 0 or
                            // an unknown code leaves the cell empty.
                            int quality = nquality.get(i);
                            String quali = "";
                            switch (quality) {
                                case 1:
                                    quali = "G";
                                    break;
                                case 2:
                                    quali = "VG";
                                    break;
                                case 3:
                                    quali = "F";
                                    break;
                                case 4:
                                    quali = "VF";
                                    break;
                                case 5:
                                    quali = "XF";
                                    break;
                                case 6:
                                    quali = "UNC";
                                    break;
                                case 7:
                                    quali = "BU";
                                    break;
                                case 8:
                                    quali = "Proof";
                                    break;
                                default:
                                    break;
                            }

                            try {
                                label = new Label(x, y, quali);
                                sheet.addCell(label);
                                x++;
                            } catch (RowsExceededException e) {
                                Toast.makeText(this, "Error: " + e.toString(), Toast.LENGTH_LONG).show();
                                e.printStackTrace();
                            } catch (WriteException e) {
                                Toast.makeText(this, "Error: " + e.toString(), Toast.LENGTH_LONG).show();
                                e.printStackTrace();
                            }
                            try {
                                label = new Label(x, y, nnmonet.get(i).toString());
                                sheet.addCell(label);
                                x++;
                            } catch (RowsExceededException e) {
                                Toast.makeText(this, "Error: " + e.toString(), Toast.LENGTH_LONG).show();
                                e.printStackTrace();
                            } catch (WriteException e) {
                                Toast.makeText(this, "Error: " + e.toString(), Toast.LENGTH_LONG).show();
                                e.printStackTrace();
                            }
                            String com ="";
                            // A null comment is written as an empty cell.
                            if (s_comment.get(i)!=null) com = s_comment.get(i).toString();
                            try {
                                label = new Label(x, y, com);
                                sheet.addCell(label);
                            } catch (RowsExceededException e) {
                                Toast.makeText(this, "Error: " + e.toString(), Toast.LENGTH_LONG).show();
                                e.printStackTrace();
                            } catch (WriteException e) {
                                Toast.makeText(this, "Error: " + e.toString(), Toast.LENGTH_LONG).show();
                                e.printStackTrace();
                            }
                        }
                        // Записываем все в файл
                        book.write();
                        // Закрываем книгу
                        try {
                            book.close();
                        } catch (WriteException e) {
                            Toast.makeText(this, "Error: " + e.toString(), Toast.LENGTH_LONG).show();
                            e.printStackTrace();
                        }
                        // Копируем созданный файл в выбранный пользователем документ
                        InputStream in = null;
                        OutputStream out = null;

                        // Copies in 1 KB chunks; the success toast shows only after the whole file
                        // is copied, and closing errors are ignored so both streams get their
                        // close attempt.
                        try {
                            in = new FileInputStream(outputFile);
                            out = getContentResolver().openOutputStream(data.getData());

                            byte[] buffer = new byte[1024];
                            int read;
                            while ((read = in.read(buffer)) != -1) {
                                out.write(buffer, 0, read);
                            }

                            Toast.makeText(this, getResources().getString(R.string.msg_excelsave),
                                    Toast.LENGTH_LONG).show();

                        } catch (IOException e) {
                            Toast.makeText(this, "Error: " + e.toString(), Toast.LENGTH_LONG).show();
                        } finally {

                            if (out != null) {
                                try {
                                    out.close();
                                } catch (IOException e) {
                                }
                            }
                            if (in != null) {
                                try {
                                    in.close();
                                } catch (IOException e) {
                                }
                            }

                        }

                    } catch (IOException e) {
                        Toast.makeText(this, "Error: " + e.toString(), Toast.LENGTH_LONG).show();

                        e.printStackTrace();
                    }

                }
            }
        }

    }

    /**
     * Closes and nulls both shared fields; the null checks make repeated calls harmless, which the
     * methods above rely on.
     */
    public void CloseDB() {
        if (database != null) {
            database.close();
            database = null;
        }
        if (dbOpenHelper != null) {
            dbOpenHelper.close();
            dbOpenHelper = null;
        }
    }



    /**
     * Opens the day-pass screen under request code 50010, after which onActivityResult reads mozg
     * again.
     */
    private void GotoFullversionOnDay() {
        Intent intent = new Intent(this, AdsActivity.class);
        startActivityForResult(intent, 50010);
    }

    /**
     * Opens the purchase screen under the same request code 50010, so it is handled like the day
     * pass.
     */
    private void GotoFullversionBuy() {
        Intent intent = new Intent(this, FullVersion.class);
        startActivityForResult(intent, 50010);
    }
}
