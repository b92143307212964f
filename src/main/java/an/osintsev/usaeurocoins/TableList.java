/*
 * Shows a flat list of 23 country rows and opens TableActivity with a table id for the chosen row.
 * onCreate sets mozg from the stored "typemozg" flag or from a week/day match, then attaches
 * myAdapter and the item-click listener. The rows are driven by the parallel arrays mDate, mId and
 * Id, all indexed by list position, with the row count taken from mName. While mozg is false, only
 * positions 0, 1 and 7 are drawn black and open; the others are gray and show a toast.
 */
package an.osintsev.usaeurocoins;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Calendar;

public class TableList extends Activity {
    private ListView gridview;
    private myAdapter mAdapter;
    private SharedPreferences mSettings;
    private static final String APP_PREFERENCES = "mysettings";
    private final String APP_PREFERENCES_TYPEMOZG = "typemozg";
    boolean mozg=false;
    /**
     * Only its length is used, as the row count; every parallel array must have the same 23
     * entries.
     */
    String[] mName = {"Андорра","Австрия","Бельгия","Кипр","Эстония","Финляндия","Франция","Германия","Греция","Ирландия","Италия",
    		"Латвия","Литва","Люксембург","Мальта","Монако","Нидерланды","Португалия","Сан-Марино","Словакия","Словения","Испания","Ватикан"
    		};
    
    /**
     * Year range shown in each row's second text view, by position.
     */
    String[] mDate = {"2014-2018","2002-2018","1999-2018","2008-2018","2011-2018","1999-2018","1999-2018","2002-2014","2002-2018","2002-2017",
    		"2002-2017","2014-2018","2015-2018","2002-2019","2008-2017","2001-2019","1999-2018","2002-2018","2002-2019","2009-2019","2007-2019",
    		"1999-2018","2002-2019"
    };
    
    /**
     * Table id passed to TableActivity for each position; e.g. position 7 sends 40.
     */
    int[] mId = {92,38,39,45,56,54,55,40,41,42,44,89,91,46,47,48,49,50,51,52,53,43,57};
    /**
     * Index into both ListEuroTable string arrays for each position; position 0 reads entry 22 and
     * the rest read one less than their position.
     */
    int[] Id = {22,0,1,2,3,4,5,6,7,8,9,10,11,12,13,14,15,16,17,18,19,20,21};
    @Override
	    public void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	        setContentView(R.layout.table_main);
	        
	        mSettings = getSharedPreferences(APP_PREFERENCES, Context.MODE_PRIVATE);
	        if (mSettings.contains(APP_PREFERENCES_TYPEMOZG)) {
	        	mozg=mSettings.getBoolean(APP_PREFERENCES_TYPEMOZG,false)? true : false;
	        } else {mozg=false;}
	        
	    	
	    	// Same rule as in Table1List: the current WEEK_OF_YEAR and DAY_OF_MONTH must equal the
	    	// stored ADSMONTH and ADSDAY ints, which default to 0 and so never match when unset.
	    	if (!mozg)
	    	{
	    		int adsDay=mSettings.getInt(getString(R.string.APP_PREFERENCES_ADSDAY), 0);
	    		int adsMonth=mSettings.getInt(getString(R.string.APP_PREFERENCES_ADSMONTH), 0);
	    		Calendar calend=Calendar.getInstance();
	            Integer curentWeek=calend.get(Calendar.WEEK_OF_YEAR);
	            Integer curentDay=calend.get(Calendar.DAY_OF_MONTH);
	        		
	        		if ((curentWeek==adsMonth)&&(curentDay==adsDay))
	        		{
	        			mozg=true;	
	        		}
	    	}
	    	gridview = (ListView) findViewById(R.id.listTable);
	        mAdapter = new myAdapter(this);
	        gridview.setAdapter(mAdapter);
	        gridview.setOnItemClickListener(gridviewOnItemClickListener);
	        setTitle(getResources().getString(R.string.action_table));   
	}
    	
	    private AdapterView.OnItemClickListener gridviewOnItemClickListener
        = new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Uses the same condition as getView's coloring, so black rows open and gray rows
				// give the toast; e.g. position 2 with mozg false shows the message.
				if ((mozg)||(position<2)||(position==7)){
					Intent intent = new Intent(TableList.this,TableActivity.class);
		    		intent.putExtra("an.osintsev.usaeurocoins.Table.id_general", mId[position]);
		            startActivity(intent);	
				}
				else
				{
					Toast.makeText(TableList.this, getResources().getString(R.string.msg_fullver), Toast.LENGTH_LONG).show(); 
				}
			}
	    };
	    
	    /**
	     * Reads the outer activity's arrays and mozg directly; it holds no data of its own.
	     */
	    public class myAdapter extends BaseAdapter {
	    	
	    	private LayoutInflater mLayoutInflater;
	    	
	    	public myAdapter(Context context)
	    	{
	    		mLayoutInflater=LayoutInflater.from(context);
	    	}
	        @Override
	        public int getCount() {
	            // The row count comes from mName, so mDate, mId and Id must be at least this long.
	            return mName.length;
	        }
	
	        @Override
	        public Object getItem(int position) {
	            // Returns the position itself, boxed, rather than row data.
	            return position;
	        }
	        
	        /**
	         * Builds the same label as getView: the English entry followed directly by the Russian
	         * entry at Id[position], with no separator.
	         */
	        public String getString(int position) {
	            return getResources().getStringArray(R.array.ListEuroTableEn)[Id[position]]+getResources().getStringArray(R.array.ListEuroTableRu)[Id[position]];
	        }
	
	        @Override
	        public long getItemId(int position) {
	            return position;
	        }
	
	        @Override
	        public View getView(int position, View convertView, ViewGroup parent) {
	        	
	        	// Inflates only when no recycled view is given; a recycled view gets its texts and
	        	// colors set again below.
	        	if(convertView == null) {
                    convertView = mLayoutInflater.inflate(R.layout.table_colection, null);
                }
	        	TextView tv=(TextView)convertView.findViewById(R.id.nameTable);
	        	tv.setText(getResources().getStringArray(R.array.ListEuroTableEn)[Id[position]]+getResources().getStringArray(R.array.ListEuroTableRu)[Id[position]]);
	        	TextView tv2=(TextView)convertView.findViewById(R.id.yearTable);
	        	tv2.setText(mDate[position]);
	        	// Both branches set both colors because recycled views keep the colors of their
	        	// previous row.
	        	if ((mozg)||(position<2)||(position==7))
	        	{
	        		tv.setTextColor(getResources().getColor(R.color.Black));
		        	tv2.setTextColor(getResources().getColor(R.color.Black));
	        	}
	        	else		        	
	        	{
	        		tv.setTextColor(getResources().getColor(R.color.Gray2));
		        	tv2.setTextColor(getResources().getColor(R.color.Gray2));
	        	}
	        	return convertView;
	        }
	    }
}
