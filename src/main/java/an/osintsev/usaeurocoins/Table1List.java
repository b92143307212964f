/*
 * Shows a two-level expandable list of coin denominations as groups and their series as children,
 * and opens Table1Activity for a chosen series. onCreate sets mozg from the stored "typemozg" flag
 * or from a date match, then calls initData and hands its group titles and child lists to
 * MyExpandableAdapter. The adapter and the child-click listener both index the jagged arrays
 * fRazdel and mId by [groupPosition][childPosition], so those arrays must keep the same shape as
 * the child lists. While mozg is false, only children whose fRazdel entry is true are drawn blue
 * and open; the rest are gray and show a toast.
 */
package an.osintsev.usaeurocoins;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

public class Table1List extends Activity {
	
	/**
	 * When true, every child is drawn blue and opens its table, whatever fRazdel holds; it is set
	 * only in onCreate.
	 */
	boolean mozg=false;
	private List<String> mListForGroup;
    private HashMap<String, List<String>> mMapForChild;
    private ExpandableListView mExpandableListView;
    private MyExpandableAdapter mAdapter;
     
    private ListView gridview;
    private SharedPreferences mSettings;
    
    /**
     * Child-level flags in the same shape as the lists built in initData, with sizes
     * 1,1,2,1,1,5,4; a true entry makes that child usable even when mozg is false, e.g. [2][1]
     * (Mercury) is false and so gives a toast.
     */
    public boolean[][] fRazdel={{true},{true},{true,false},{true},{true},{true,false,false,false,false},{true,true,true,false}};
    /**
     * Table ids sent as an Intent extra to Table1Activity, in the same [group][child] shape as
     * fRazdel; e.g. group 5, child 0 (Morgan) sends 83.
     */
    public int[][] mId={{59},{73},{77,76},{79},{82},{83,69,68,67,62},{12,2,10,8}};
    
    private final String APP_PREFERENCES = "mysettings";
    private final String APP_PREFERENCES_TYPEMOZG   = "typemozg";
    
    @Override
	    public void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	        setContentView(R.layout.table_main1);
	        
	        setTitle(getResources().getString(R.string.action_table));   
	        
	        
	        mSettings = getSharedPreferences(APP_PREFERENCES, Context.MODE_PRIVATE);
	        // A missing key leaves mozg false, and the stored boolean is used only if present.
	        if (mSettings.contains(APP_PREFERENCES_TYPEMOZG)) {
	        	mozg=mSettings.getBoolean(APP_PREFERENCES_TYPEMOZG,false)? true : false;
	        } else {mozg=false;}
	        
	    	
	    	// Second way to set mozg: the current WEEK_OF_YEAR must equal the int stored under the
	    	// ADSMONTH key and DAY_OF_MONTH must equal the ADSDAY value.
	    	if (!mozg)
	    	{
	    		// Both default to 0, and DAY_OF_MONTH starts at 1, so with nothing stored the
	    		// match below cannot succeed.
	    		int adsDay=mSettings.getInt(getString(R.string.APP_PREFERENCES_ADSDAY), 0);
	    		int adsMonth=mSettings.getInt(getString(R.string.APP_PREFERENCES_ADSMONTH), 0);
	    		Calendar calend=Calendar.getInstance();
	            Integer curentWeek=calend.get(Calendar.WEEK_OF_YEAR);
	            Integer curentDay=calend.get(Calendar.DAY_OF_MONTH);
	        		
	        		// The Integer values are unboxed for ==, so this is a numeric comparison; e.g.
	        		// stored 12 and 5 match only on the 5th of a month falling in week 12.
	        		if ((curentWeek==adsMonth)&&(curentDay==adsDay))
	        		{
	        			mozg=true;	
	        		}
	    	}
	        mExpandableListView = (ExpandableListView) findViewById(R.id.expListView);
	         
	        // Must run before the adapter is built, because it creates the group list and child
	        // map that the adapter keeps by reference.
	        initData();
	        mAdapter = new MyExpandableAdapter(this, mListForGroup, mMapForChild);
	        mExpandableListView.setAdapter(mAdapter);
	        mExpandableListView.setOnChildClickListener(myOnChildClickListener);
	        mExpandableListView.setOnGroupClickListener(myOnGroupClickListener);
	        mExpandableListView.setOnGroupCollapseListener(myOnGroupCollapseListener);
	        mExpandableListView.setOnGroupExpandListener(myOnGroupExpandListener);
	         
	    }
		
	 /**
	  * Builds seven group titles and one child list per group, keyed in mMapForChild by the title
	  * string; list order here fixes the positions used to index fRazdel and mId.
	  */
	 private void initData() {
	        mListForGroup = new ArrayList<String>();
	        mMapForChild = new HashMap<String, List<String>>();
	         
	        //Номинал
	        mListForGroup.add("Cents (0.01$)");
	        mListForGroup.add("Nickels (0.05$)");
	        mListForGroup.add("Dimes (0.10$)");
	        mListForGroup.add("Quarters (0.25$)");
	        mListForGroup.add("Half Dollars (0.50$)");
	        mListForGroup.add("Dollars (1.00$)");
	        // The last group title comes from resources; it must differ from the six literal
	        // titles, or its put would replace another group's children in the map.
	        mListForGroup.add(getResources().getString(R.string.commemorative));
	       
	        //Подкатегории
	        List<String> subCat1 = new ArrayList<String>();
	        subCat1.add("Lincoln (1909-2024)");
	        
	        List<String> subCat2 = new ArrayList<String>();
	        subCat2.add("Buffalo (1913-1938)");
	        
	        List<String> subCat3 = new ArrayList<String>();
	        subCat3.add("Barber (1892-1916)");
	        subCat3.add("Mercury (1916-1945)");
	       
	       
	        List<String> subCat4 = new ArrayList<String>();
	        subCat4.add("Barber (1892-1916)");
	        
	        List<String> subCat5 = new ArrayList<String>();
	        subCat5.add("Barber (1892-1915)");
	        
	        List<String> subCat6 = new ArrayList<String>();
	        subCat6.add("Morgan (1878-1921)");
	        subCat6.add("Peace (1921-1935)");
	        subCat6.add("Eisenhowe (1971-1978)");
	        subCat6.add("Susan B Anthony (1979-1981,1999)");
	        subCat6.add("Sacagawea (2000-2008)");
	      
	        List<String> subCat7 = new ArrayList<String>();
	        // Picks entries 14, 13, 11, 12 of the resource array in that order, so the display
	        // order differs from the array order; the array must have at least 15 items.
	        subCat7.add(getResources().getStringArray(R.array.ListUsaTable)[14]);
	        subCat7.add(getResources().getStringArray(R.array.ListUsaTable)[13]);
	        subCat7.add(getResources().getStringArray(R.array.ListUsaTable)[11]);
	        subCat7.add(getResources().getStringArray(R.array.ListUsaTable)[12]);
	       
	        //Закидываем в лист ключ групп + соответствующая ему ArrayList с подкатегориями 
	        mMapForChild.put(mListForGroup.get(0), subCat1);
	        // Each title is mapped to its list; a title absent from the map would make the
	        // adapter's map lookup return null and fail on .get or .size.
	        mMapForChild.put(mListForGroup.get(1), subCat2);
	        mMapForChild.put(mListForGroup.get(2), subCat3);
	        mMapForChild.put(mListForGroup.get(3), subCat4);
	        mMapForChild.put(mListForGroup.get(4), subCat5);
	        mMapForChild.put(mListForGroup.get(5), subCat6);
	        mMapForChild.put(mListForGroup.get(6), subCat7);
	       
	 
	 }

 
	    /**
	     * Handles a tap on a series row and either starts the detail screen or explains why not.
	     */
	    private ExpandableListView.OnChildClickListener myOnChildClickListener = new ExpandableListView.OnChildClickListener() {
	        public boolean onChildClick(ExpandableListView parent, View v,
	                int groupPosition, int childPosition, long id) {
	            // Same test as the color test in getChildView, so blue rows are exactly the ones
	            // that open.
	            if ((mozg)||(fRazdel[groupPosition][childPosition]))
	            {
	            	Intent intent = new Intent(Table1List.this,Table1Activity.class);
		    		intent.putExtra("an.osintsev.usaeurocoins.Table.id_general", mId[groupPosition][childPosition]);
		            startActivity(intent);
	            }
	            else
	            {
	            	Toast.makeText(Table1List.this, getResources().getString(R.string.msg_fullver), Toast.LENGTH_LONG).show(); 
	            }
	            
	            // Returning true marks the click as handled in both branches.
	            return true;
	        }
	    };
	    
	    private ExpandableListView.OnGroupClickListener myOnGroupClickListener = new ExpandableListView.OnGroupClickListener() {
	        public boolean onGroupClick(ExpandableListView parent, View v,
	                int groupPosition, long id) {
	             
	            // Returning false lets the list perform its default expand or collapse on a group
	            // tap.
	            return false;
	        }
	    };
	     
	    private ExpandableListView.OnGroupCollapseListener myOnGroupCollapseListener = new ExpandableListView.OnGroupCollapseListener() {
	        public void onGroupCollapse(int groupPosition) {
	             
	        }
	    };
	     
	    private ExpandableListView.OnGroupExpandListener myOnGroupExpandListener = new ExpandableListView.OnGroupExpandListener() {
	        public void onGroupExpand(int groupPosition) {
	             
	        }
	    };
    
    // Класс ListAdapter для ExpandableListView
    public class MyExpandableAdapter extends BaseExpandableListAdapter {
    	
        /**
         * Used only to get the inflater service for new row views.
         */
        private Context context;
        private List<String> listGroup;
        private HashMap<String, List<String>> listChild;
         
        /**
         * Stores the caller's list and map without copying, so later changes to them show up in
         * the adapter.
         */
        public MyExpandableAdapter(Context pContext, List<String> pListGroup, HashMap<String, List<String>> pListChild) {
        	context = pContext;
            listGroup = pListGroup;
            listChild = pListChild;
        }
        
        // Получить дочерний объект (SubItem) с заданной позицией для заданной группы
        @Override
        public Object getChild(int groupPosition, int childPosition) {
            // Looks up the group's title, then the child list under that title, then the item at
            // childPosition.
            return listChild.get(listGroup.get(groupPosition)).get(childPosition);
        }
         
        // id дочернего элемента - его позиция в группе
        @Override
        public long getChildId(int arg0, int arg1) {
            // The second argument is the child position, which becomes the id; ids are not stable
            // (see hasStableIds).
            return arg1;
        }
         
        // Вернуть View дочернего элемента для заданной группы
        @Override
        public View getChildView(int groupPosition, int childPosition,
                boolean isLastChild, View convertView, ViewGroup parent) {
            // Inflates a new row only when the list offers no recycled view; otherwise the
            // recycled view is filled again.
            if (convertView == null) {
            	LayoutInflater infalInflater =
                        (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = infalInflater.inflate(R.layout.table_chaild, null);
            }
            TextView textFackListProd = (TextView)convertView.findViewById(R.id.nameChaild);
            
            textFackListProd.setText((String)getChild(groupPosition, childPosition));
            // Both branches set a color because a recycled view keeps the color from its previous
            // row.
            if ((mozg)||(fRazdel[groupPosition][childPosition]))
            	 textFackListProd.setTextColor(getResources().getColor(R.color.Blue));
            else
            	 textFackListProd.setTextColor(getResources().getColor(R.color.Gray2));
            
            return convertView;
            
        }
        // Получить количество дочерних подгрупп для указанной группы
        public int getChildrenCount(int groupPosition) {
            // Sizes come from the map, so they match fRazdel only while initData and the arrays
            // stay in step.
            return listChild.get(listGroup.get(groupPosition)).size();
        }
     
        // Получить данные, связанные с данным индексом группы
        @Override
        public Object getGroup(int groupPosition) {
            return listGroup.get(groupPosition);
        }
     
        // Получить количество групп
        @Override
        public int getGroupCount() {
            return listGroup.size();
        }
     
        /**
         * The group's position is used as its id.
         */
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }
     
        // Получить объект view, показывающий группу
        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            // Recycles group views the same way as getChildView.
            if (convertView == null) {
            	LayoutInflater infalInflater =
                        (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = infalInflater.inflate(R.layout.table_seria, null);
            }
             
            String textXMLGroup =  (String)getGroup(groupPosition);
            
            Resources res = context.getResources();
            
            
            TextView tGroup=(TextView)convertView.findViewById(R.id.nameSeria);
            tGroup.setText(textXMLGroup);
           
            return convertView;
        }
     
        @Override
        public boolean hasStableIds() {
            // Ids are plain positions, so the list is told not to rely on them across data
            // changes.
            return false;
        }
         
        @Override
        public boolean isChildSelectable(int arg0, int arg1) {
            return true;
        }
     
    }
    
    
    
}
