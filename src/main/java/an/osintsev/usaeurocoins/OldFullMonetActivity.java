/*
 * Shows the full record of one coin, chosen by the id in the launching intent, as a list of label
 * and value rows. onCreate reads the id, the column names from resources and the display
 * preferences, then calls fillData. fillData opens the database, queries the monets table, sets
 * the pic_avers and pic_revers images and appends label/value pairs to listdata. The adapter is
 * attached only after that. The adapter reads listdata directly, so fillData must run before
 * setAdapter, and the database and helper are opened and closed inside fillData.
 */
package an.osintsev.usaeurocoins;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.InputStream;
import java.util.ArrayList;

public class OldFullMonetActivity extends Activity{

    private SQLiteDatabase database;
    private ExternalDbOpenHelper dbOpenHelper;
    private final String DB_NAME = "eurousa.db";
    /**
     * Flat list of alternating entries: each even index holds a label string and the next odd
     * index holds its value. The adapter's row shading relies on this pairing.
     */
    private ArrayList<String> listdata;
    private myAdapter mAdapter;
    private ListView gridview;
    private int id_monet;
    private SharedPreferences mSettings;
    private final String APP_PREFERENCES = "mysettings";
    boolean b_dvor = true, b_circulation = true;
    private String nametilt;
    private SharedPreferences sp;
    /**
     * Defaults only: onCreate replaces both with the name and splavname string resources, so the
     * columns read follow the resource set in use.
     */
    private String NAME="name_en", NameSplav="splav_en";
    /**
     * Stays -1 until onCreate reads it. Only the value 0 selects the two-argument
     * ExternalDbOpenHelper constructor in fillData.
     */
    private int path=-1;

    @Override
    public void onCreate(Bundle saveInstanceState){
        super.onCreate(saveInstanceState);

        setContentView(R.layout.oldfullinfo);

        // A missing extra yields -1, which is still put into the query in fillData.
        id_monet=getIntent().getIntExtra("an.osintsev.usaeurocoins.id_monet",-1);

        NAME = getResources().getString(R.string.name);
        NameSplav = getResources().getString(R.string.splavname);

        mSettings = getSharedPreferences(APP_PREFERENCES, Context.MODE_PRIVATE);
        // The preference key is itself a string resource, and a missing value leaves path at -1.
        path = mSettings.getInt(getResources().getString(R.string.APP_PREFERENCES_BASE_PATH), -1);

        sp = PreferenceManager.getDefaultSharedPreferences(this);
        b_dvor=sp.getBoolean(getString(R.string.APP_PREFERENCES_DVOR), true);
        // b_circulation decides whether fillData adds the year and dvor rows.
        b_circulation=sp.getBoolean(getString(R.string.APP_PREFERENCES_Circulation), true);

        // fillData fills listdata and the two image views, so it must run after setContentView and
        // before the adapter is created.
        fillData();
        gridview = (ListView) findViewById(R.id.GridMonet);
        gridview.setAdapter(new myAdapter(this));
    }

    /**
     * Reads the selected coin row and turns each usable column into a label/value pair. Any
     * exception while opening, querying or loading assets is shown as a toast starting with the
     * errordb text, and CloseDB runs after both success and failure.
     */
    private void fillData(){

        listdata=new ArrayList<String>();

        ImageView iconavers, iconrevers;

        iconavers = (ImageView) findViewById(R.id.iconavers);
        iconrevers = (ImageView) findViewById(R.id.iconrevers);

        Cursor cursor=null;
        try{
            if(path==0){
                dbOpenHelper = new ExternalDbOpenHelper(this, DB_NAME);
            }else{
                dbOpenHelper = new ExternalDbOpenHelper(this, DB_NAME, 0);
            }
            database = dbOpenHelper.openDataBase();
            // The id is an int, so the concatenated SQL can only contain digits and possibly a
            // minus sign at that spot.
            String  sql="select * from monets where _id="+id_monet+" ORDER BY _id ASC";
            cursor=database.rawQuery(sql, null);

            // Each matching row sets both images and appends its pairs. With several rows, the
            // images would show the last row while listdata holds the pairs of all of them.
            while(cursor.moveToNext()){
                String str;

                Drawable drw;
                // Image names are stored without extension, so ".gif" is added and the file is
                // opened from the asset root. A null column hides the view with GONE.
                str=cursor.getString(cursor.getColumnIndex("pic_revers"));
                if(str!=null){
                    InputStream istr = getAssets().open(str+".gif");
                    drw = Drawable.createFromStream(istr, null);
                    istr.close();
                    iconrevers.setVisibility(View.VISIBLE);
                    iconrevers.setImageDrawable(drw);
                }else
                    iconrevers.setVisibility(View.GONE);
                str=cursor.getString(cursor.getColumnIndex("pic_avers"));
                if(str!=null){
                    InputStream istr = getAssets().open(str+".gif");
                    drw = Drawable.createFromStream(istr, null);
                    istr.close();
                    iconavers.setVisibility(View.VISIBLE);
                    iconavers.setImageDrawable(drw);
                }else
                    iconavers.setVisibility(View.GONE);


                str=cursor.getString(cursor.getColumnIndex(NAME));
                // The name row is skipped for null and for empty text. tiraz, splav and the later
                // columns are skipped only on null.
                if(str!=null&&!str.equals("")){
                    listdata.add(getResources().getString(R.string.name_monet));
                    listdata.add(str);
                }
                str=cursor.getString(cursor.getColumnIndex("year"));
                // The year and dvor rows appear only while the circulation preference is on, and
                // dvor is also skipped when empty.
                if(str!=null&&b_circulation){
                    listdata.add(getResources().getString(R.string.year));
                    listdata.add(str);
                }
                str=cursor.getString(cursor.getColumnIndex("dvor"));
                if(str!=null&&b_circulation&&!str.equals("")){
                    listdata.add(getResources().getString(R.string.dvor));
                    listdata.add(str);
                }
                str=cursor.getString(cursor.getColumnIndex("tiraz"));
                if(str!=null){
                    listdata.add(getResources().getString(R.string.tiraz));
                    listdata.add(str);
                }

                str=cursor.getString(cursor.getColumnIndex(NameSplav));
                if(str!=null){
                    listdata.add(getResources().getString(R.string.splav));
                    listdata.add(str);
                }
                str=cursor.getString(cursor.getColumnIndex("massa"));
                if(str!=null){
                    listdata.add(getResources().getString(R.string.massa));
                    listdata.add(str);
                }
                str=cursor.getString(cursor.getColumnIndex("diametr"));
                if(str!=null){
                    listdata.add(getResources().getString(R.string.diametr));
                    listdata.add(str);
                }
                str=cursor.getString(cursor.getColumnIndex("tolshcina"));
                if(str!=null){
                    listdata.add(getResources().getString(R.string.tolshcina));
                    listdata.add(str);
                }
                str=cursor.getString(cursor.getColumnIndex("info"));
                if(str!=null){
                    listdata.add(getResources().getString(R.string.info));
                    listdata.add(str);
                }

                String type_price;
                // Maps the grade code to the text shown in parentheses after the price label. For
                // example, code 4 gives "UNC", so the label becomes the pricestr text followed by
                // "(UNC)". Any code outside 1 to 5 gives empty parentheses.
                switch (cursor.getInt(cursor.getColumnIndex("type_price"))){
                    default:
                        type_price="";
                        break;
                    case 5:
                        type_price="Proof only";
                        break;
                    case 4:
                        type_price="UNC";
                        break;
                    case 3:
                        type_price="XF";
                        break;
                    case 2:
                        type_price="VF";
                        break;
                    case 1:
                        type_price="F";
                        break;
                }
                //  цена
                str=cursor.getString(cursor.getColumnIndex("myprice"));

                // myprice wins over price: a non-empty myprice is shown unless it is "0" or "-1".
                // Only an empty myprice falls back to the price column, which uses the same
                // filter. So a myprice of "0" shows no price row even when price holds a value.
                if(!str.equals("")){
                    if(!str.equals("0")&&!str.equals("-1")){
                        listdata.add(getResources().getString(R.string.pricestr)+"("+type_price+")");
                        listdata.add(str);
                    }
                }else{
                    str=cursor.getString(cursor.getColumnIndex("price"));
                    if(!str.equals("0")&&!str.equals("-1")){
                        listdata.add(getResources().getString(R.string.pricestr)+"("+type_price+")");
                        listdata.add(str);
                    }

                };
            }

            cursor.close();
        }catch (Throwable t) {
            // The cursor can still be open when the failure happened while reading a row.
            if(cursor!=null) cursor.close();
            Toast.makeText(this,getResources().getString(R.string.errordb) + t.toString(), Toast.LENGTH_LONG).show();
        }
        // Reached on both paths, so the connection never outlives this method.
        CloseDB();
    }

    /**
     * Binds listdata to the ListView, one text row per entry.
     */
    public class myAdapter extends BaseAdapter {
        private LayoutInflater mLayoutInflater;

        public myAdapter(Context context) {
            mLayoutInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return listdata.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position, not the entry; getString returns the text.
            return position;
        }

        public String getString(int position){
            return listdata.get(position).toString();
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View v, ViewGroup p) {

            View view = v;
            TextView name;

            // Reuses the recycled row the list passes in and inflates fullmonet_item only when
            // there is none.
            if(view == null) {
                view = mLayoutInflater.inflate(R.layout.fullmonet_item, null);
            }

            name = (TextView) view.findViewById(R.id.StrText);
            name.setText(listdata.get(i).toString());

            // Even positions are labels and odd positions are their values, so the two shades mark
            // each pair as label then value.
            if ((i&1)==1) // same as i%2==1
                view.setBackgroundColor(0xFFFFFFFF); //   white
            else
                view.setBackgroundColor(0xFFCCCCCC); //   gray

            return view;
        }
    }
    /**
     * Closes the database before its helper and nulls both fields, so a second call does nothing.
     */
    public void CloseDB(){

        if(database!=null){
            database.close();
            database=null;
        }
        if(dbOpenHelper!=null){
            dbOpenHelper.close();
            dbOpenHelper=null;
        }

    }
    /**
     * Ends the activity. The View parameter matches the signature of a layout onClick handler.
     */
    public void ClickClose(View view){
        finish();
    }
}
