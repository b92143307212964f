package an.osintsev.usaeurocoins;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Typeface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Shows one USA series as a grid of year rows by mint columns, built from the catalogue's coins of
 * that series (monets.id_subgeneral). Each cell is pictured as in TableActivity, by the coin's count,
 * quality and rarity, and a tap opens OldFullMonetActivity for the coin.
 */
public class Table1Activity extends Activity {

    /**
     * The series, a subgeneral._id, sent by Table1List.
     */
    private int id_general;

    TableLayout table;
    TableLayout header;

    /**
     * Parallel lists, one entry per coin of the series, in year order.
     */
    private ArrayList<Integer> idlist;
    private ArrayList<Integer> raritetlist;
    private ArrayList<Integer> valuelist;
    private ArrayList<Integer> qualitylist;
    private ArrayList<String> yearlist;
    private ArrayList<String> dvorlist;

    /**
     * The columns: every mint mark of the series once, sorted. A coin without its own mark takes
     * the series' mark ("" when neither has one).
     */
    private ArrayList<String> mints;
    /**
     * The rows: a year label and, per column of mints, the index of the coin in idlist or -1. A
     * year gets a second row when two of its coins share a mint.
     */
    private ArrayList<String> rowyear;
    private ArrayList<int[]> rowcoin;

    private String nametilt = "";
    private String NAME = "name_en";

    private final String DB_NAME = "eurousa.db";
    private ExternalDbOpenHelper dbOpenHelper;
    private SQLiteDatabase database;

    private final String APP_PREFERENCES = "mysettings";
    private SharedPreferences mSettings;
    SharedPreferences sp;
    boolean b_quality = true;
    private int path = -1;
    private int size_text = 10;
    /**
     * Text size in sp by the index stored in APP_PREFERENCES_SIZE_TEXT, as in TableActivity.
     */
    private int[] sizes = {6, 8, 9, 10, 12, 14, 16, 20, 24};

    /**
     * Pictures by quality 0..8 (0 and unknown: the plain one; 7 and 8 share the proof one).
     */
    private int[] imageOne = {R.drawable.valueone, R.drawable.valueone_g, R.drawable.valueone_vg,
            R.drawable.valueone_f, R.drawable.valueone_vf, R.drawable.valueone_xf,
            R.drawable.valueone_unc, R.drawable.valueone_proof, R.drawable.valueone_proof};
    private int[] imageMore = {R.drawable.valuemore, R.drawable.valuemore_g, R.drawable.valuemore_vg,
            R.drawable.valuemore_f, R.drawable.valuemore_vf, R.drawable.valuemore_xf,
            R.drawable.valuemore_unc, R.drawable.valuemore_proof, R.drawable.valuemore_proof};

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.table_general);

        idlist = new ArrayList<Integer>();
        raritetlist = new ArrayList<Integer>();
        valuelist = new ArrayList<Integer>();
        qualitylist = new ArrayList<Integer>();
        yearlist = new ArrayList<String>();
        dvorlist = new ArrayList<String>();

        table = (TableLayout) findViewById(R.id.table_main);
        header = (TableLayout) findViewById(R.id.table_header);
        table.setStretchAllColumns(true);
        table.setShrinkAllColumns(true);
        header.setStretchAllColumns(true);
        header.setShrinkAllColumns(true);

        id_general = getIntent().getIntExtra("an.osintsev.usaeurocoins.Table.id_general", -1);

        mSettings = getSharedPreferences(APP_PREFERENCES, Context.MODE_PRIVATE);
        sp = PreferenceManager.getDefaultSharedPreferences(this);
        path = mSettings.getInt(getResources().getString(R.string.APP_PREFERENCES_BASE_PATH), -1);
        b_quality = sp.getBoolean(getString(R.string.APP_PREFERENCES_QUALITY), true);
        int i_size = Integer.parseInt(sp.getString(getString(R.string.APP_PREFERENCES_SIZE_TEXT), "-1"));
        if (i_size == -1) {
            i_size = Integer.parseInt(getResources().getString(R.string.size_text));
        }
        if ((i_size >= 0) && (i_size < sizes.length)) size_text = sizes[i_size];
        NAME = getResources().getString(R.string.name);

        FillDate();
        setTitle(nametilt);
        MakeGrid();
        CreateTable();
    }

    /**
     * Loads the series' name and its coins. On any Throwable it shows errordb and the grid shows
     * what was read before the failure.
     */
    public void FillDate() {
        try {
            if (path == 0) {
                dbOpenHelper = new ExternalDbOpenHelper(this, DB_NAME);
            } else {
                dbOpenHelper = new ExternalDbOpenHelper(this, DB_NAME, 0);
            }
            database = dbOpenHelper.openDataBase();
            String[] args = {Integer.toString(id_general)};

            Cursor cursor = database.rawQuery("select " + NAME + " from subgeneral where _id=?", args);
            while (cursor.moveToNext()) {
                nametilt = cursor.getString(0);
            }
            cursor.close();

            // Cursor indexes: 0 _id, 1 raritet, 2 value, 3 quality, 4 year, 5 the coin's mint,
            // 6 the series' mint (the commemorative series keep theirs there, as MonetActivity reads it).
            String query = "select monets._id,monets.raritet,monets.value,monets.quality,monets.year,monets.dvor,subgeneral.dvor " +
                    "from monets INNER JOIN subgeneral On monets.id_subgeneral = subgeneral._id " +
                    "where monets.id_subgeneral=? order by monets.year,monets._id";
            Cursor dbCursor = database.rawQuery(query, args);
            while (dbCursor.moveToNext()) {
                idlist.add(dbCursor.getInt(0));
                raritetlist.add(dbCursor.getInt(1));
                valuelist.add(dbCursor.getInt(2));
                qualitylist.add(dbCursor.getInt(3));
                String s = dbCursor.getString(4);
                yearlist.add(s == null ? "" : s);
                s = dbCursor.getString(5);
                if ((s == null) || s.equals("")) s = dbCursor.getString(6);
                dvorlist.add(s == null ? "" : s);
            }
            dbCursor.close();
        } catch (Throwable t) {
            Toast.makeText(this, getResources().getString(R.string.errordb) + t.toString(), Toast.LENGTH_LONG).show();
        }
        CloseDB();
    }

    /**
     * Lays the loaded coins out in rows and columns: each coin goes into the last row of its year
     * whose cell for its mint is still free, otherwise into a new row of that year.
     */
    public void MakeGrid() {
        mints = new ArrayList<String>();
        for (int i = 0; i < dvorlist.size(); i++) {
            if (!mints.contains(dvorlist.get(i))) mints.add(dvorlist.get(i));
        }
        Collections.sort(mints);

        rowyear = new ArrayList<String>();
        rowcoin = new ArrayList<int[]>();
        for (int i = 0; i < idlist.size(); i++) {
            int col = mints.indexOf(dvorlist.get(i));
            int last = rowyear.size() - 1;
            if ((last == -1) || !rowyear.get(last).equals(yearlist.get(i)) || (rowcoin.get(last)[col] != -1)) {
                int[] cells = new int[mints.size()];
                for (int j = 0; j < cells.length; j++) cells[j] = -1;
                rowyear.add(yearlist.get(i));
                rowcoin.add(cells);
                last++;
            }
            rowcoin.get(last)[col] = i;
        }
    }

    /**
     * Builds the header row of mint marks and one row per grid row: the year label and one
     * picture per mint, sized like TableActivity's (12% for the year, the rest shared).
     */
    public void CreateTable() {
        int width = getWindowManager().getDefaultDisplay().getWidth();
        int cellwidth = mints.size() > 0 ? (int) (width * 0.88 / mints.size()) : 0;

        TableRow row = new TableRow(this);
        row.setGravity(Gravity.CENTER);
        TextView header_year = new TextView(this);
        header_year.setText("");
        header_year.setWidth((int) (width * 0.12));
        row.addView(header_year);
        for (int i = 0; i < mints.size(); i++) {
            TextView text = new TextView(this);
            text.setText(mints.get(i));
            text.setTypeface(Typeface.SERIF, Typeface.BOLD);
            text.setGravity(Gravity.CENTER_HORIZONTAL);
            text.setTextSize(size_text);
            text.setBackgroundResource(R.drawable.buttoneditzero);
            text.setWidth(cellwidth);
            row.addView(text);
        }
        header.addView(row);

        for (int i_string = 0; i_string < rowyear.size(); i_string++) {
            TableRow row_string = new TableRow(this);
            row_string.setGravity(Gravity.CENTER);
            TextView year_string = new TextView(this);
            year_string.setWidth((int) (width * 0.12));
            year_string.setGravity(Gravity.RIGHT);
            year_string.setText(rowyear.get(i_string));
            year_string.setTextSize(size_text);
            year_string.setTypeface(Typeface.DEFAULT_BOLD);
            row_string.addView(year_string);
            for (int i_col = 0; i_col < mints.size(); i_col++) {
                int index = rowcoin.get(i_string)[i_col];
                ImageView image = new ImageView(this);
                image.setMinimumWidth(cellwidth);
                if (index == -1) {
                    // No coin of this year and mint.
                    image.setImageResource(R.drawable.net);
                } else {
                    switch (valuelist.get(index)) {
                        case 0:
                            image.setImageResource(R.drawable.valuezero);
                            break;
                        case 1:
                            image.setImageResource(GetImage(imageOne, qualitylist.get(index)));
                            break;
                        default:
                            image.setImageResource(GetImage(imageMore, qualitylist.get(index)));
                            break;
                    }
                    switch (raritetlist.get(index)) {
                        case 1:
                            image.setBackgroundResource(R.drawable.image2);
                            break;
                        case 2:
                            image.setBackgroundResource(R.drawable.image3);
                            break;
                        default:
                            image.setBackgroundResource(R.drawable.image1);
                            break;
                    }
                    final int id_monet = idlist.get(index);
                    image.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent_fullmonet = new Intent(Table1Activity.this, OldFullMonetActivity.class);
                            intent_fullmonet.putExtra("an.osintsev.usaeurocoins.id_monet", id_monet);
                            startActivity(intent_fullmonet);
                        }
                    });
                }
                row_string.addView(image);
            }
            table.addView(row_string);
        }
    }

    /**
     * The picture for a quality from one of the two sets; the plain one when the quality setting
     * is off or the quality is not 1..8.
     */
    public int GetImage(int[] images, int quality) {
        if (!b_quality || (quality < 0) || (quality >= images.length)) return images[0];
        return images[quality];
    }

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
