/*
 * Shows a grid of nine coin groups, each with a picture and a title, and opens Colection for the
 * tapped group. Three parallel arrays indexed by grid position supply the picture, the category id
 * passed on and the title, so they must keep the same order. adjustGridView sizes the columns from
 * the cdpi string resource, and a click listener forwards the chosen id.
 */
package an.osintsev.usaeurocoins;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

public class RegularActivity extends AppCompatActivity {

    private GridView gridview;

    private myAdapter mAdapter;

    private SharedPreferences mSettings;
    /**
     * Pictures in grid order; entry n belongs with mID[n] and mstr[n].
     */
    private Integer[] mThumbIds = {
            R.drawable.halfcents, R.drawable.cents, R.drawable.twocents,
            R.drawable.nickels, R.drawable.halfdimes, R.drawable.dimes,
            R.drawable.quarters, R.drawable.halfdollars, R.drawable.dollars,
    };
    /**
     * Category ids sent to Colection as id_general. For example, index 1 ("Cents") sends 4.
     */
    private Integer[] mID = {3,4,5,6,7,8,9,10,11};
    private String[] mstr = {"Half Cents","Cents", "Two & Three Cents","Nickels", "Half Dimes" ,
            "Dimes","Quarters" , "Half Dollars", "Dollars"};

    private final String APP_PREFERENCES = "mysettings";
    private final String APP_PREFERENCES_TYPEMOZG = "typemozg";
    boolean  mozg = false;
    float dpi = 1;

    public RegularActivity(){
    }

    @Override
    protected void onCreate(Bundle saveInstanceState) {
        super.onCreate(saveInstanceState);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);


        setContentView(R.layout.regular);

        mSettings = getSharedPreferences(APP_PREFERENCES, Context.MODE_PRIVATE);
        mozg = mSettings.getBoolean(APP_PREFERENCES_TYPEMOZG, false);

        setTitle(getResources().getString(R.string.app_usa));


        // cdpi is stored as a string resource and parsed here, so a non-numeric value throws
        // NumberFormatException during creation.
        dpi=Float.parseFloat(getResources().getString(R.string.cdpi));
        gridview = (GridView) findViewById(R.id.gvMainRegular);
        mAdapter = new myAdapter(this);
        gridview.setAdapter(mAdapter);

        adjustGridView();
        gridview.setOnItemClickListener(gridviewOnItemClickListener);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()){
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void adjustGridView() {

        gridview.setNumColumns(GridView.AUTO_FIT);

        // These spacings, like the column width below, are in pixels.
        gridview.setVerticalSpacing(15);
        gridview.setHorizontalSpacing(15);
        int w;

        // Width is 225 divided by cdpi, truncated to an int; a cdpi of 2 gives 112 pixels.
        // STRETCH_COLUMN_WIDTH then widens the columns to fill the row.
        w=(int)(225/dpi);

        gridview.setColumnWidth(w);
        gridview.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
    }

    private AdapterView.OnItemClickListener gridviewOnItemClickListener =
            new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View itemClicked,
                                        int position, long id) {
                    // Passes the category id of the tapped cell, not its position.
                    Intent inte = new Intent(RegularActivity.this, Colection.class);
                    inte.putExtra("an.osintsev.usaeurocoins.id_general", mID[position]);

                    startActivity(inte);

                }
            };

    public class myAdapter extends BaseAdapter {
        private LayoutInflater mLayoutInflater;

        public myAdapter(Context context) {
            mLayoutInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            // The count comes from mID, so mThumbIds and mstr need at least as many entries.
            return mID.length;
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
            return mstr[position];
        }

        @Override
        public View getView(int position, View v, ViewGroup p) {
            View view = v;
            TextView name;
            ImageView imag;

            if (view == null) {
                view = mLayoutInflater.inflate(R.layout.regular_collection, null);
            }

            // Background, picture and title are set on every bind, so a recycled cell shows its
            // current position.
            view.setBackgroundResource(R.drawable.grid2);
            imag = (ImageView) view.findViewById(R.id.iconreg);
            imag.setImageResource(mThumbIds[position]);

            name = (TextView) view.findViewById(R.id.namereg);
            name.setText(mstr[position]);

            return view;
        }
    }
    /**
     * Finishes the activity directly; the home button reaches this through onOptionsItemSelected.
     */
    @Override
    public void onBackPressed() {
        finish();
    }

}
