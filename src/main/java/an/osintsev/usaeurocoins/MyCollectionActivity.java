/*
 * Builds a text summary of the coin collection from a local SQLite database and shows it in one
 * TextView. onCreate reads from the default preferences which of four sections are enabled. For
 * each enabled section it calls a count method and then a total method, and appends one line. Each
 * fill method opens its own database through ExternalDbOpenHelper and runs one query filtered on
 * general._id (greater than 2, or equal to 0, 2 or 1 depending on the section). It writes its
 * result string into a field and ends with CloseDB, so the database and helper fields hold a
 * connection only during a single method.
 */
package an.osintsev.usaeurocoins;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import java.math.BigDecimal;

public class MyCollectionActivity extends Activity {

    private final String DB_NAME = "eurousa.db";
    private TextView stat;
    /**
     * Shared by all fill methods, but non-null only between openDataBase and CloseDB inside one of
     * them.
     */
    private SQLiteDatabase database;
    private ExternalDbOpenHelper dbOpenHelper;
    int nn = 0, kk = 0;
    boolean b_dvor = true;
    /**
     * Stored base-path choice: 0 selects the two-argument ExternalDbOpenHelper constructor, and
     * any other value, including the default -1, selects the three-argument one.
     */
    private int path = -1;
    /**
     * Set only by the fill methods: null if the section is disabled, and an empty string if the
     * query or parsing failed.
     */
    String priceUsaReg, priceUsaCom, priceEuroCom, priceEvroReg;
    String allmonetUsaReg, allmonetUsaCom, allmonetEuroReg, allmonetEuroCom;
    private final String APP_PREFERENCES =
            "mysettings";
    private SharedPreferences mSettings;
    SharedPreferences sp;
    String text;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mycollection);

        sp = PreferenceManager.getDefaultSharedPreferences(this);
        mSettings = getSharedPreferences(APP_PREFERENCES, Context.MODE_PRIVATE);
        path = mSettings.getInt(getResources().getString(R.string.APP_PREFERENCES_BASE_PATH), -1);
        b_dvor = sp.getBoolean(getString(R.string.APP_PREFERENCES_DVOR), true);
        // Index i decides the i-th block below and the i-th entry of main_list_set; each one
        // defaults to true, so a missing preference shows its section.
        boolean[] Boxstart = new boolean[]{sp.getBoolean(getString(R.string.APP_PREFERENCES_USA), true), sp.getBoolean(getString(R.string.APP_PREFERENCES_USA_COM), true), sp.getBoolean(getString(R.string.APP_PREFERENCES_EURO), true), sp.getBoolean(getString(R.string.APP_PREFERENCES_EURO_COM), true)};
        stat = (TextView) findViewById(R.id.textstat);
        text = getResources().getString(R.string.mycollection) + ":\n\n";

        // Count first, then total; each call opens and closes the database on its own, so no state
        // passes between them.
        if (Boxstart[0]) {
            fillallmonetUsaReg();
            fillpriceUsaReg();
            text += getResources().getStringArray(R.array.main_list_set)[0] + ": " + allmonetUsaReg + " " + priceUsaReg + "\n";
        }
        if (Boxstart[1]) {
            fillallmonetUsaCom();
            fillpriceUsaCom();
            text += getResources().getStringArray(R.array.main_list_set)[1] + ": " + allmonetUsaCom + " " + priceUsaCom + "\n";
        }
        if (Boxstart[2]) {
            fillallmonetEuroReg();
            fillpriceEoroReg();
            // This line labels its total with N= and a euro sign because fillpriceEoroReg sums
            // nominal times quantity rather than prices.
            text += getResources().getStringArray(R.array.main_list_set)[2] + ": " + allmonetEuroReg + " N=" + priceEvroReg + "€\n";

        }
        if (Boxstart[3]) {
            fillallmonetEuroCom();
            fillpriceEuroCom();
            text += getResources().getStringArray(R.array.main_list_set)[3] + ": " + allmonetEuroCom + " " + priceEuroCom + "\n";

        }


        stat.setText(text);
    }

    /**
     * Any click routed to this method closes the screen.
     */
    public void onClick(View v) {
        finish();
    }

    /**
     * Sums monets.value and counts the rows with value above 0 for general._id greater than 2;
     * rows valued 2, 1 and 5 give "8(3)". The aggregate returns one row, which the loop reads.
     */
    private void fillallmonetUsaReg() {

        int kk = 0, nn = 0;

        try {
            allmonetUsaReg = "";

            if (path == 0)
                dbOpenHelper = new ExternalDbOpenHelper(this, DB_NAME);
            else
                dbOpenHelper = new ExternalDbOpenHelper(this, DB_NAME, 0);


            database = dbOpenHelper.openDataBase();
            Cursor cursor = null;

            //Construct your raw query

            cursor = database.rawQuery("select sum(monets.value),count(monets.value) from monets INNER JOIN subgeneral On monets.id_subgeneral = subgeneral._id INNER JOIN general On subgeneral.id_general = general._id where general._id>2 and monets.value>0", null);
            while (cursor.moveToNext()) {
                kk = cursor.getInt(0);
                nn = cursor.getInt(1);
            }
            cursor.close();

            allmonetUsaReg = Integer.toString(kk) + "(" + Integer.toString(nn) + ")";

        } catch (Throwable e) {
            // On failure the field stays empty, and CloseDB below still runs because it sits
            // outside the try.
            Toast.makeText(this, getResources().getString(R.string.errordb) + e.toString(), Toast.LENGTH_LONG).show();
        }
        CloseDB();
    }

    /**
     * Totals quantity times price for general._id greater than 2, using myprice when it is
     * non-empty and price otherwise. Rows (value 3, price "1.50", myprice "") and (value 2, price
     * "10", myprice "12") give 4.5 + 24 = 28.5, shown as "28.50". A null myprice or unparsable
     * text throws, which leaves priceUsaReg empty.
     */
    private void fillpriceUsaReg() {

        double result = 0;

        Cursor cursor = null;
        try {
            priceUsaReg = "";

            if (path == 0)
                dbOpenHelper = new ExternalDbOpenHelper(this, DB_NAME);
            else
                dbOpenHelper = new ExternalDbOpenHelper(this, DB_NAME, 0);


            database = dbOpenHelper.openDataBase();

            //Construct your raw query
            cursor = database.rawQuery("select monets.nominal,monets.price,monets.value,monets.myprice,monets.id_subgeneral,monets.quality,monets._id from monets INNER JOIN subgeneral On monets.id_subgeneral = subgeneral._id INNER JOIN general On subgeneral.id_general = general._id where general._id>2 and monets.price>0 and monets.value>0", null);
            while (cursor.moveToNext()) {
                int k1 = cursor.getInt(2);

                String VP = cursor.getString(1);
                String MyP = cursor.getString(3);
                // An int times a float gives a float product, which is then added to the double
                // total.
                result += k1 * (MyP.equals("") ? Float.parseFloat(VP) : Float.parseFloat(MyP));
            }
            cursor.close();
            // new BigDecimal(double) takes the exact binary value, then HALF_UP rounds it to two
            // decimals, so 28.5 prints as 28.50.
            priceUsaReg = new BigDecimal(result).setScale(2, BigDecimal.ROUND_HALF_UP).toString();

        } catch (Throwable e) {
            // Closes a cursor opened before the exception so that it does not stay open after
            // CloseDB.
            if (cursor != null) cursor.close();
            Toast.makeText(this, getResources().getString(R.string.errordb) + e.toString(), Toast.LENGTH_LONG).show();
        }
        CloseDB();
    }

    /**
     * Same count as fillallmonetUsaReg but for general._id equal to 0, with the result in the same
     * "sum(count)" form.
     */
    private void fillallmonetUsaCom() {

        int kk = 0, nn = 0;

        try {
            allmonetUsaCom = "";

            if (path == 0)
                dbOpenHelper = new ExternalDbOpenHelper(this, DB_NAME);
            else
                dbOpenHelper = new ExternalDbOpenHelper(this, DB_NAME, 0);


            database = dbOpenHelper.openDataBase();
            Cursor cursor = null;

            //Construct your raw query

            cursor = database.rawQuery("select sum(monets.value),count(monets.value) from monets INNER JOIN subgeneral On monets.id_subgeneral = subgeneral._id INNER JOIN general On subgeneral.id_general = general._id where general._id=0 and monets.value>0", null);
            while (cursor.moveToNext()) {
                kk = cursor.getInt(0);
                nn = cursor.getInt(1);
            }
            cursor.close();

            allmonetUsaCom = Integer.toString(kk) + "(" + Integer.toString(nn) + ")";

        } catch (Throwable e) {
            Toast.makeText(this, getResources().getString(R.string.errordb) + e.toString(), Toast.LENGTH_LONG).show();
        }
        CloseDB();
    }

    /**
     * Count for general._id equal to 1, in the "sum(count)" form.
     */
    private void fillallmonetEuroCom() {

        int kk = 0, nn = 0;

        try {
            allmonetEuroCom = "";

            if (path == 0)
                dbOpenHelper = new ExternalDbOpenHelper(this, DB_NAME);
            else
                dbOpenHelper = new ExternalDbOpenHelper(this, DB_NAME, 0);


            database = dbOpenHelper.openDataBase();
            Cursor cursor = null;

            //Construct your raw query

            cursor = database.rawQuery("select sum(monets.value),count(monets.value) from monets INNER JOIN subgeneral On monets.id_subgeneral = subgeneral._id INNER JOIN general On subgeneral.id_general = general._id where general._id=1 and monets.value>0", null);
            while (cursor.moveToNext()) {
                kk = cursor.getInt(0);
                nn = cursor.getInt(1);
            }
            cursor.close();

            allmonetEuroCom = Integer.toString(kk) + "(" + Integer.toString(nn) + ")";

        } catch (Throwable e) {
            Toast.makeText(this, getResources().getString(R.string.errordb) + e.toString(), Toast.LENGTH_LONG).show();
        }
        CloseDB();
    }

    /**
     * Count for general._id equal to 2, covering the same rows that fillpriceEoroReg totals.
     */
    private void fillallmonetEuroReg() {

        int kk = 0, nn = 0;

        try {
            allmonetEuroReg = "";

            if (path == 0)
                dbOpenHelper = new ExternalDbOpenHelper(this, DB_NAME);
            else
                dbOpenHelper = new ExternalDbOpenHelper(this, DB_NAME, 0);


            database = dbOpenHelper.openDataBase();
            Cursor cursor = null;

            //Construct your raw query

            cursor = database.rawQuery("select sum(monets.value),count(monets.value) from monets INNER JOIN subgeneral On monets.id_subgeneral = subgeneral._id INNER JOIN general On subgeneral.id_general = general._id where general._id=2 and monets.value>0", null);
            while (cursor.moveToNext()) {
                kk = cursor.getInt(0);
                nn = cursor.getInt(1);
            }
            cursor.close();

            allmonetEuroReg = Integer.toString(kk) + "(" + Integer.toString(nn) + ")";

        } catch (Throwable e) {
            Toast.makeText(this, getResources().getString(R.string.errordb) + e.toString(), Toast.LENGTH_LONG).show();
        }
        CloseDB();
    }

    /**
     * Totals nominal times value for general._id equal to 2, with no price filter. Rows (nominal
     * 0.5, value 4) and (nominal 2, value 1) give 2 + 2, shown as "4.00".
     */
    private void fillpriceEoroReg() {

        double result = 0;

        try {
            priceEvroReg = "";

            if (path == 0)
                dbOpenHelper = new ExternalDbOpenHelper(this, DB_NAME);
            else
                dbOpenHelper = new ExternalDbOpenHelper(this, DB_NAME, 0);


            database = dbOpenHelper.openDataBase();
            Cursor cursor = null;

            //Construct your raw query
            cursor = database.rawQuery("select monets.nominal,monets.value from monets INNER JOIN subgeneral On monets.id_subgeneral = subgeneral._id INNER JOIN general On subgeneral.id_general = general._id where general._id=2 and monets.value>0", null);
            while (cursor.moveToNext()) {
                int k1 = cursor.getInt(1);

                float VP = cursor.getFloat(0);

                result += k1 * VP;
            }
            cursor.close();
            priceEvroReg = new BigDecimal(result).setScale(2, BigDecimal.ROUND_HALF_UP).toString();

        } catch (Throwable e) {
            Toast.makeText(this, getResources().getString(R.string.errordb) + e.toString(), Toast.LENGTH_LONG).show();
        }
        CloseDB();
    }

    /**
     * Same pricing rule as fillpriceUsaReg for general._id equal to 0: myprice overrides price
     * when it is non-empty.
     */
    private void fillpriceUsaCom() {

        double result = 0;

        Cursor cursor = null;
        try {
            priceUsaCom = "";

            if (path == 0)
                dbOpenHelper = new ExternalDbOpenHelper(this, DB_NAME);
            else
                dbOpenHelper = new ExternalDbOpenHelper(this, DB_NAME, 0);


            database = dbOpenHelper.openDataBase();

            //Construct your raw query
            cursor = database.rawQuery("select monets.nominal,monets.price,monets.value,monets.myprice,monets.id_subgeneral,monets.quality,monets._id from monets INNER JOIN subgeneral On monets.id_subgeneral = subgeneral._id INNER JOIN general On subgeneral.id_general = general._id where general._id=0 and monets.price>0 and monets.value>0", null);
            while (cursor.moveToNext()) {
                int k1 = cursor.getInt(2);

                String VP = cursor.getString(1);
                String MyP = cursor.getString(3);
                // Float.parseFloat rejects text such as "1,5", which ends the loop and leaves
                // priceUsaCom empty.
                result += k1 * (MyP.equals("") ? Float.parseFloat(VP) : Float.parseFloat(MyP));
            }
            cursor.close();
            priceUsaCom = new BigDecimal(result).setScale(2, BigDecimal.ROUND_HALF_UP).toString();

        } catch (Throwable e) {
            if (cursor != null) cursor.close();
            Toast.makeText(this, getResources().getString(R.string.errordb) + e.toString(), Toast.LENGTH_LONG).show();
        }
        CloseDB();
    }

    /**
     * Same pricing rule for general._id equal to 1.
     */
    private void fillpriceEuroCom() {

        double result = 0;

        Cursor cursor = null;
        try {
            priceEuroCom = "";

            if (path == 0)
                dbOpenHelper = new ExternalDbOpenHelper(this, DB_NAME);
            else
                dbOpenHelper = new ExternalDbOpenHelper(this, DB_NAME, 0);


            database = dbOpenHelper.openDataBase();

            //Construct your raw query
            cursor = database.rawQuery("select monets.nominal,monets.price,monets.value,monets.myprice,monets.id_subgeneral,monets.quality,monets._id from monets INNER JOIN subgeneral On monets.id_subgeneral = subgeneral._id INNER JOIN general On subgeneral.id_general = general._id where general._id=1 and monets.price>0 and monets.value>0", null);
            while (cursor.moveToNext()) {
                int k1 = cursor.getInt(2);

                String VP = cursor.getString(1);
                String MyP = cursor.getString(3);
                // A parse failure here leaves priceEuroCom empty, and the cursor is closed in the
                // catch.
                result += k1 * (MyP.equals("") ? Float.parseFloat(VP) : Float.parseFloat(MyP));
            }
            cursor.close();
            priceEuroCom = new BigDecimal(result).setScale(2, BigDecimal.ROUND_HALF_UP).toString();

        } catch (Throwable e) {
            if (cursor != null) cursor.close();
            Toast.makeText(this, getResources().getString(R.string.errordb) + e.toString(), Toast.LENGTH_LONG).show();
        }
        CloseDB();
    }

    /**
     * Closes the database before its helper and nulls both fields, so a second call with nothing
     * open does nothing. Each fill method relies on this to release its connection before the next
     * one creates a new helper.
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

}
