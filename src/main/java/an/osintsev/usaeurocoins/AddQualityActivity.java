/*
 * Lists the quality grades from the ListQuality string array, each with an icon, and returns the
 * tapped row's position as the grade under RESULT_CODE_SET_QUALITY. Row index and grade are the
 * same number: row 0 gets the q_zero icon and rows 1 to 8 get the icons AddActivity uses for those
 * grades. The title is the coin name passed in.
 */
package an.osintsev.usaeurocoins;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

public class AddQualityActivity extends Activity {
    private myAdapter adapter;
    private ListView gridview;
    private String coinName;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.book_main);
        coinName = getIntent().getStringExtra("an.osintsev.usaeurocoins.name_monet");
        setTitle(coinName);
        gridview = (ListView) findViewById(R.id.gvMain);
        adapter = new myAdapter(this);
        gridview.setAdapter(adapter);
        gridview.setOnItemClickListener(gridviewOnItemClickListener);
    }

    private AdapterView.OnItemClickListener gridviewOnItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View v, int position,
                long id) {

            // Every tapped row qualifies, including row 0, so grade 0 can be chosen.
            if (position >= 0) {
                Intent intent = new Intent();
                intent.putExtra("an.osintsev.usaeurocoins.quality", position);
                setResult(MyCode.RESULT_CODE_SET_QUALITY, intent);

                finish();
            }
        }
    };

    public class myAdapter extends BaseAdapter {
        private LayoutInflater mLayoutInflater;

        public myAdapter(Context context) {
            mLayoutInflater = LayoutInflater.from(context);
        }

        /**
         * Re-reads the string array on each call, so the row count always equals the array length.
         */
        public int getCountRazdel()  {
            return getResources().getStringArray(R.array.ListQuality).length;
        }
        public int getCount() {
            return this.getCountRazdel();
        }

        /**
         * Items are identified only by position, which doubles as the grade value.
         */
        public Object getItem(int position) {

            return position;
        }

        /**
         * Throws for a position outside the array.
         */
        public String getString(int position) {

            return getResources().getStringArray(R.array.ListQuality)[position];
        }

        public long getItemId(int position) {
            return position;
        }

        /**
         * A recycled row still holds old values, so both text and icon are set on every call.
         * Positions above 8 fall back to q_zero.
         */
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = convertView;
            if (v==null)  {
                v = mLayoutInflater.inflate(R.layout.quality_item, null);}

            TextView t = (TextView)v.findViewById(R.id.qtext);
            t.setText(getResources().getStringArray(R.array.ListQuality)[position]);
            ImageView i =  (ImageView)v.findViewById(R.id.qicon);
            switch (position){
                case 1 : i.setImageResource(R.drawable.q_g); break;
                case 2 : i.setImageResource(R.drawable.q_vg); break;
                case 3 : i.setImageResource(R.drawable.q_f); break;
                case 4 : i.setImageResource(R.drawable.q_vf); break;
                case 5 : i.setImageResource(R.drawable.q_xf); break;
                case 6 : i.setImageResource(R.drawable.q_unc); break;
                case 7 : i.setImageResource(R.drawable.q_bu); break;
                case 8 : i.setImageResource(R.drawable.q_proof); break;
                default : i.setImageResource(R.drawable.q_zero); break;
            }

            return v;
        }

    }

}
