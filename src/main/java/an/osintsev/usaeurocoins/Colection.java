/*
 * Shows one section of the coin catalogue as a grid of subsections, where each tile has a picture,
 * a label and a collected/total count. A background AsyncTask fills five parallel lists from
 * SQLite: first the subsection ids, names and dvor values, then the section title, the totals and
 * the collected counts. Its UI-thread completion then installs the adapter that reads those lists
 * by position. Each fill method opens its own database handle and releases it through CloseDB.
 * Tapping a tile opens a detail activity, and a RESULT_OK reply to the SHOWMONET request recounts
 * only the collected numbers and redraws the grid.
 */
package an.osintsev.usaeurocoins;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import java.io.InputStream;
import java.util.ArrayList;

public class Colection extends AppCompatActivity {

	private final String DB_NAME = "eurousa.db";  		// имя бд
	private final String ID = "_id";
	private String NAME = "name_en";
	private GridView gridview;
	private String nametilt;
	private myAdapter mAdapter;
	private SQLiteDatabase database;

	private int id_general;


	/**
	 * countmonet, allmonet, idlist, namelist and dvorlist all share one index, the grid position,
	 * and getView reads each of them with the same position, so they are expected to hold the same
	 * number of entries.
	 */
	private ArrayList<Integer> countmonet = new ArrayList<Integer>();	// количество введенных монет
	private ArrayList<Integer> allmonet = new ArrayList<Integer>();		// общее количество монет
	private ArrayList<Integer> idlist = new ArrayList<Integer>();
	private ArrayList<String> namelist = new ArrayList<String>();
	private ArrayList<String> dvorlist = new ArrayList<String>();
	private static int show_ads = 0;
	private SharedPreferences sp;
	private final String APP_PREFERENCES_TYPEMOZG = "typemozg"; 	// тип мозга (значение по умолчанию)
	private final String APP_PREFERENCES = "mysettings"; 			// название файла с настройками

	private SharedPreferences mSettings;
	boolean mozg=false,
			b_dvor = true,
            b_circulation = true;

	float  dpi =1;


	/**
	 * The database loading runs in doInBackground. Everything that touches views waits for
	 * onPostExecute, which runs on the UI thread.
	 */
	private class create_base extends AsyncTask<Void, Void, Void> {

		ProgressDialog WaitingDialog;

		/* выполняется перед запуском задачи */
		@Override
		protected void onPreExecute() {
			WaitingDialog = ProgressDialog.show(Colection.this,getResources().getString(R.string.mycollectionhead),
					getResources().getString(R.string.createbody),true);
		}
		/*метод для выполнения работы в отдельном потоке */
		@Override
		protected Void doInBackground(Void... arg0) {

			// fillData must run before both count methods, because they loop over the idlist it
			// builds; fillTilt does not depend on it.
			fillData();
			fillTilt();
			fillallmonet();
			fillcountmonet();
			return null;
		}

		/* выполняется в UI-потоке после завершения doInBackground */
		protected void onPostExecute(Void result) {

			// nametilt is still null here if no general row matched id_general.
			setTitle(nametilt);
			mAdapter = new myAdapter(Colection.this);
			gridview.setAdapter(mAdapter);
			adjustGridView();
			gridview.setOnItemClickListener(gridviewOnItemClickListener);

			// The dialog is dismissed only if it still exists and is showing.
			if (WaitingDialog!=null&&WaitingDialog.isShowing()) WaitingDialog.dismiss();
		}
	}
	/**
	 * The background step is empty, so the recount and redraw in onPostExecute both run on the UI
	 * thread.
	 */
	private class update_base extends AsyncTask<Void, Void, Void> {
		@Override
		protected Void doInBackground(Void... arg0) {
			return null;
		}
		protected void onPostExecute(Void result) {

			// mAdapter stays null until create_base has finished, so a result that arrives earlier
			// skips the recount.
			if(mAdapter!=null){
		    	fillcountmonet();
				mAdapter.notifyDataSetChanged();
		    }
		}

	}
	private ExternalDbOpenHelper dbOpenHelper;
    /**
     * The default is -1 when the preference is absent. Only 0 selects the two-argument
     * ExternalDbOpenHelper constructor; any other value, -1 included, uses the three-argument one.
     */
    private int path=-1;
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
		setContentView(R.layout.colection);

		mSettings = getSharedPreferences(APP_PREFERENCES, Context.MODE_PRIVATE);
        sp = PreferenceManager.getDefaultSharedPreferences(this);
		mozg = mSettings.getBoolean(APP_PREFERENCES_TYPEMOZG, false);

        path = mSettings.getInt(getResources().getString(R.string.APP_PREFERENCES_BASE_PATH), -1);

        // b_dvor affects both the subsection filter in fillData and the label suffix in getView.
        // b_circulation, together with id_general 2, affects the show=1 count filter and which
        // activity a tap opens.
        b_dvor = sp.getBoolean(getString(R.string.APP_PREFERENCES_DVOR),true);
        b_circulation = sp.getBoolean(getString(R.string.APP_PREFERENCES_Circulation),true);

        Intent intent = getIntent();
        // id_general falls back to -1 when the extra is absent.
        id_general = intent.getIntExtra("an.osintsev.usaeurocoins.id_general", -1);

		NAME = getResources().getString(R.string.name);
		// dpi is read from a string resource and is used only to scale the column width; a
		// non-numeric value would make parseFloat throw here.
		dpi = Float.parseFloat(getResources().getString(R.string.cdpi));

		gridview = (GridView) findViewById(R.id.gvMain);
		// The task starts only after gridview is found, because its onPostExecute sets the adapter
		// on it.
		new create_base().execute();
	}
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The up arrow is handled like back, and back finishes the activity.
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }


	/**
	 * Sections 1 and 2 use .png pictures and the others use .gif, so subsection 15 in section 3
	 * loads titul/15.gif. On any failure it shows a toast with the exception text and returns
	 * null, which clears the image. It is called from getView, so the asset is read again every
	 * time a row is bound.
	 */
	private Drawable GetImageDrawable(int id_subgeneral){

		Drawable d = null;
		InputStream is;
		String fpict;

		try
		{
			String str = ".gif";
			if(id_general==1||id_general==2)
				str = ".png";

			fpict ="titul/"+Integer.toString(id_subgeneral) +str;
			is = getAssets().open(fpict);

			d = Drawable.createFromStream(is, null);
			is.close();

		}
		catch (Throwable e)
		{
			Toast.makeText(this, getResources().getString(R.string.errorimg)+ e.toString(), Toast.LENGTH_LONG).show();
		}
		return d;
	}

	/* Подсчёт собранных монет по каждому разделу */
	private void fillcountmonet() {
		// Makes one query per idlist entry and appends the results in idlist order, so each count
		// lines up with its grid position. For example, a subsection with 10 rows, 3 of them with
		// value>0, gets 3 here and 10 in allmonet, and the tile shows "3/10".
		countmonet.clear();
		Cursor cursor;
		try
		{
			if(path ==0)
				dbOpenHelper = new ExternalDbOpenHelper(this,DB_NAME);
			else
				dbOpenHelper = new ExternalDbOpenHelper(this,DB_NAME, 0);

			database = dbOpenHelper.openDataBase();

			String Circulation="";
			// In section 2 with the circulation setting off, both count methods count only rows
			// with show=1, so the numerator and the denominator use the same set of rows.
			if(!b_circulation&&id_general==2){
				Circulation = " and show=1 ";
			}

			for(int i=0;i<idlist.size();i++)
			{
				String sql = "select count("+ ID+")" +
						"from monets " +
						"where id_subgeneral="+ Integer.toString(idlist.get(i).intValue())
						+ " and value>0"
						+ Circulation
						;
				cursor = database.rawQuery(sql, null);

				while (cursor.moveToNext())
				{
					countmonet.add(cursor.getInt(0));
				}
				cursor.close();
			}

		}
		catch (Throwable e) {
			// When called from create_base this runs off the UI thread, so the toast is posted
			// through runOnUiThread.
			runOnUiThread(new Runnable() {
				public void run() {
					Toast.makeText(Colection.this, getResources().getString(R.string.errordb)+e.toString(), Toast.LENGTH_LONG).show();
				}
			});
		}
		// CloseDB runs after the try/catch, so the handle is released whether or not a query
		// failed.
		CloseDB();
	}
	/* Подсчёт общего количества монет по каждому разделу */
	private void fillallmonet() {
		// Uses the same per-subsection query as fillcountmonet but without the value>0 condition,
		// which gives the denominator.
		allmonet.clear();
		Cursor cursor;
		try
		{
            if(path ==0)
                dbOpenHelper = new ExternalDbOpenHelper(this,DB_NAME);
            else
                dbOpenHelper = new ExternalDbOpenHelper(this,DB_NAME, 0);

			database = dbOpenHelper.openDataBase();

			String Circulation = "";
			if(!b_circulation&&id_general==2){
				Circulation = " and show=1 ";
			}

			for(int i=0;i<idlist.size();i++)
			{
				String sql = "select count("+ ID+")" +
						"from monets " +
						"where id_subgeneral="+ Integer.toString(idlist.get(i).intValue())+Circulation;

				cursor = database.rawQuery(sql, null);

				while (cursor.moveToNext())
				{
					allmonet.add(cursor.getInt(0));
				}
				cursor.close();
			}

		}
		catch (Throwable e) {
			runOnUiThread(new Runnable() {
				public void run() {
					Toast.makeText(Colection.this, getResources().getString(R.string.errordb)+e.toString(), Toast.LENGTH_LONG).show();
				}
			});
		}
		CloseDB();
	}
	/* Метод вывода списка */
	private void fillData() {
		//Очищаем список от старых значений
		namelist.clear();
		dvorlist.clear();
		idlist.clear();
		Cursor cursor;
		try
		{   if(path ==0)
                dbOpenHelper = new ExternalDbOpenHelper(this,DB_NAME);
            else
                dbOpenHelper = new ExternalDbOpenHelper(this,DB_NAME, 0);

			database = dbOpenHelper.openDataBase();

			String du = "";
			// With b_dvor off, only subsections with show=0 are listed.
			if(!b_dvor){
				du = " and show=0 ";
			}

			String name ="";
			// For section 1 the order becomes "sort ASC, <NAME> ASC, _id ASC"; other sections skip
			// the name key and order by sort, then _id.
			if(id_general == 1 ||id_general==2) // сортируем наборы и лесенки по названию
				name = NAME + " ASC,";
			String sql = "select "+ ID+","+NAME+",dvor,sort"+
					" from subgeneral"
					+ " where id_general=" + Integer.toString(id_general)+du+
					" ORDER BY sort ASC,"+name + ID + " ASC";
			//Выполняем запрос к БД
			cursor = database.rawQuery(sql, null);

			while (cursor.moveToNext())
			{

				// Columns are looked up by name, matching the _id, NAME, dvor and sort fields in
				// the select list.
				idlist.add(cursor.getInt(cursor.getColumnIndex(ID)));
				namelist.add(cursor.getString(cursor.getColumnIndex(NAME)));
				// A null dvor is stored as "", so the single equals("") check in getView covers
				// both cases.
				String s=cursor.getString(cursor.getColumnIndex("dvor"));
				if(s!=null)
					dvorlist.add(s);
				else
					dvorlist.add("");
			}
			cursor.close();

		}
		catch (Throwable e) {
			runOnUiThread(new Runnable() {
				public void run() {
					Toast.makeText(Colection.this, getResources().getString(R.string.errordb)+e.toString(), Toast.LENGTH_LONG).show();
				}
			});
		}
		CloseDB();
	}
	/* Получение заголовка раздела */
	private void fillTilt() {
		// Reads the title from the general row whose _id equals id_general. If several rows match,
		// the last one wins; if none match, nametilt keeps its earlier value.
		Cursor cursor;
		try
		{	if(path ==0)
                dbOpenHelper = new ExternalDbOpenHelper(this,DB_NAME);
            else
                dbOpenHelper = new ExternalDbOpenHelper(this,DB_NAME, 0);

			database = dbOpenHelper.openDataBase();

			String sql = "select "+ NAME+
					" from general"
					+ " where "+ ID +"=" + Integer.toString(id_general);
			//Выполняем запрос к БД
			cursor = database.rawQuery(sql, null);

			while (cursor.moveToNext())
			{

				nametilt=cursor.getString(cursor.getColumnIndex(NAME));
			}
			cursor.close();

		}
		catch (Throwable e) {
			runOnUiThread(new Runnable() {
				public void run() {
					Toast.makeText(Colection.this, getResources().getString(R.string.errordb)+e.toString(), Toast.LENGTH_LONG).show();
				}
			});
		}
		CloseDB();
	}



	private void adjustGridView() {
		gridview.setNumColumns(GridView.AUTO_FIT);
		gridview.setVerticalSpacing(15);
		gridview.setHorizontalSpacing(15);
		// With dpi 2 the column width is 100 px. AUTO_FIT fits as many columns as that width
		// allows, and STRETCH_COLUMN_WIDTH widens them to fill the row.
		gridview.setColumnWidth((int)(200/dpi));
		gridview.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);

	}

	/**
	 * Book_Main opens only in section 2 with the circulation setting on, and it receives the tile
	 * position both as the nominal extra and as the request code. Every other tap opens
	 * MonetActivity with SHOWMONET_REQUEST_CODE, the code onActivityResult acts on.
	 */
	private AdapterView.OnItemClickListener gridviewOnItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			if(b_circulation&&id_general==2)
			{
				Intent intent = new Intent(Colection.this, Book_Main.class);
				intent.putExtra("an.osintsev.usaeurocoins.id_subgeneral", idlist.get(position));
				intent.putExtra("an.osintsev.usaeurocoins.nominal", position);
				startActivityForResult(intent, position);
			}else{
				Intent intent = new Intent(Colection.this, MonetActivity.class);
				intent.putExtra("an.osintsev.usaeurocoins.id_subgeneral", idlist.get(position));
				intent.putExtra("an.osintsev.usaeurocoins.id_general", id_general);
				startActivityForResult(intent, MyCode.SHOWMONET_REQUEST_CODE);
			}
			//После закрытия дочернего окна обрабатываем результат
		}
	};
	/**********************************************************************************************/
	static class ViewHolderCollection {
		ImageView image;
		TextView date;
		TextView monet;
	}

	/**********************************************************************************************/
	public class myAdapter extends BaseAdapter {
		private LayoutInflater mLayoutInflater;

		public myAdapter(Context context) {

			mLayoutInflater = LayoutInflater.from(context);
		}

		public int getCount() {
			return namelist.size();
		}

		/**
		 * Returns the position itself rather than a record.
		 */
		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public String getString(int position) {
			return namelist.get(position).toString();
		}

		public View getView(final int position, View convertView,ViewGroup parent) {

			ViewHolderCollection holder;
			if (convertView == null) {
				convertView = mLayoutInflater.inflate(R.layout.item_colection,null);
				holder = new ViewHolderCollection();
				holder.image 	 = (ImageView)convertView.findViewById(R.id.icon);
				holder.date  	 = (TextView) convertView.findViewById(R.id.date);
				holder.monet 	 = (TextView) convertView.findViewById(R.id.nnmon);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolderCollection) convertView.getTag();
			}
			holder.image.setImageDrawable(GetImageDrawable(idlist.get(position).intValue()));


			String s;
			// With b_dvor on and a dvor value of "D", the label reads "Name (D)"; with an empty
			// dvor, only the name is shown.
			if(b_dvor&&!dvorlist.get(position).toString().equals(""))
			{
				s = namelist.get(position).toString()+ " ("
						+ dvorlist.get(position).toString()+")";
			}else {
				s = namelist.get(position).toString();
			}
			holder.date.setText(s);

			holder.monet.setText(countmonet.get(position).toString()+"/"+allmonet.get(position).toString());

			// buttonedit1 marks a complete subsection, when the two counts are equal (0/0
			// included); any other ratio gets buttonedit2.
			if(countmonet.get(position).intValue()==allmonet.get(position).intValue())
				holder.monet.setBackgroundResource(R.drawable.buttonedit1);
			else
				holder.monet.setBackgroundResource(R.drawable.buttonedit2);

			return convertView;
		}
	}


	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Only a RESULT_OK reply to SHOWMONET_REQUEST_CODE triggers a refresh; replies under any
		// other request code fall through.
		if (requestCode == MyCode.SHOWMONET_REQUEST_CODE) {
			// Ответ от MonetActivity

			// Если данные изменились, обновляем счётчики
			if (resultCode == RESULT_OK) {

				new update_base().execute();
			}
		}
	}//onActivityResult
	/*
     * закрывает БД и освобождает от нее ресуры
     *
	 */
	public void CloseDB() {
		// Nulling both fields makes the next fill build a fresh helper and makes repeated CloseDB
		// calls harmless.
		if (null != database) {
			database.close();
			database = null;
		}
		if (dbOpenHelper != null) {
			dbOpenHelper.close();
			dbOpenHelper = null;
		}
	}

    @Override
    public void onBackPressed() {
        // Finishes the activity directly rather than using the default back handling.
        finish();
    }
}
