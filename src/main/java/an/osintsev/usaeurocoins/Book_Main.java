/*
 * Lists eight nominal rows, from 1 cent to 2 euro, for the subsection whose id arrives in the
 * intent, each row showing an owned/total count and an obverse image. Three parallel arrays
 * indexed by row position supply the label (mName), the asset image name (fRazdel) and the SQL
 * nominal value (mNominal). The title comes from one database query in onCreate, and each row's
 * counts come from two more in getView. All of these queries share the database and dbOpenHelper
 * fields and release them through CloseDB. Tapping a row builds a WHERE/ORDER BY clause and opens
 * SearchActivity; its result and the availability dialog both redraw the list.
 */
package an.osintsev.usaeurocoins;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import java.io.InputStream;

public class Book_Main extends AppCompatActivity {
    private final String DB_NAME = "eurousa.db";

    private SQLiteDatabase database;
    private ExternalDbOpenHelper dbOpenHelper;

    /**
     * The arrays must keep the same length and order, because getCount uses mName.length and one
     * position indexes all three. For example, position 3 is "10 cents", with image avers/55.gif
     * and nominal 0.1.
     */
    String[] mName={"1 cent","2 cents","5 cents", "10 cents","20 cents","50 cents","1 euro","2 euro"};
    public String[] fRazdel ={"52","53","54","55","56","57","58","50"};
    String[] mNominal={"0.01","0.02","0.05","0.1","0.2","0.5","1","2"};
    /**
     * Name of the column that titles are read from; onCreate replaces it with the R.string.name
     * resource.
     */
    private String NAME= "name_en";

    /**
     * Set in onCreate from preferences. A value of 0 selects the two-argument ExternalDbOpenHelper
     * constructor; any other value, including the default -1, selects the three-argument one.
     */
    private int path = -1;

    private SharedPreferences mSettings;
    private SharedPreferences sp;
    private final String APP_PREFERENCES = "mysettings";

    /**
     * Taken from the intent, with defaults of -1 and 0. It is concatenated unquoted into every SQL
     * string.
     */
    private int id_subgeneral;
    private int id_nominal;
    private String nametilt;

    private ListView gridview;

    private myAdapter mAdapter;

    /**
     * Indices read from the default preferences, where they are stored as strings. TypeSortMoney
     * indexes R.array.NameSortFull, and TypeSelectMoney chooses the value filter, 0 to 3.
     */
    int TypeSortMoney;
    int TypeSelectMoney;
    String Query;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //включим стрелку назад
        ActionBar actionBar = getSupportActionBar();
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);

        setContentView(R.layout.book_main);
        mSettings = getSharedPreferences(APP_PREFERENCES, Context.MODE_PRIVATE);
        //получим путь от куда читаем базу
        path = mSettings.getInt(getResources().getString(R.string.APP_PREFERENCES_BASE_PATH),-1);

        Intent intent = getIntent();
        id_subgeneral = intent.getIntExtra("an.osintsev.usaeurocoins.id_subgeneral", -1);
        id_nominal = intent.getIntExtra("an.osintsev.usaeurocoins.nominal", 0);

        NAME = getResources().getString(R.string.name);

        fillTilt();//имя раздела

        //получим тип сортировки и отображения ковтны монет
        sp = PreferenceManager.getDefaultSharedPreferences(this);
        // Integer.parseInt throws if a stored value is not numeric; monet_show writes the select
        // value through Integer.toString.
        TypeSortMoney = Integer.parseInt(sp.getString(getString(R.string.APP_PREFERENCES_TYPESORTMONEY), "0"));
        TypeSelectMoney = Integer.parseInt(sp.getString(getString(R.string.APP_PREFERENCES_TYPESELECTMONEY), "0"));

        setTitle(nametilt);

        gridview = findViewById(R.id.gvMain);

        mAdapter = new myAdapter(Book_Main.this);
        gridview.setAdapter(mAdapter);
        gridview.setOnItemClickListener(gridviewOnItemClickListener);

    }


    /**
     * Builds the clause for SearchActivity. Example: with TypeSelectMoney 2, id_subgeneral 7 and
     * row 3, it gives " where general._id=2  and monets.id_subgeneral=7 and monets.nominal=0.1 and
     * monets.value>0  ORDER BY " followed by NameSortFull[TypeSortMoney]. A TypeSelectMoney
     * outside 0..3 leaves the filter empty.
     */
    private AdapterView.OnItemClickListener gridviewOnItemClickListener = new AdapterView.OnItemClickListener() {
        public void onItemClick(AdapterView<?> parent, View v, int position, long id) {

            String s_value="";
            switch (TypeSelectMoney) {
                case 0:
                    s_value=""; break;
                case 1:
                    s_value=" and monets.value=0 "; break;
                case 2:
                    s_value=" and monets.value>0 "; break;
                case 3:
                    s_value=" and monets.value>1 "; break;
            }
            Query = " where "; //делаем строку запроса
            Query += "general._id=" + Integer.toString(2) +"  and monets.id_subgeneral=" +
                    Integer.toString(id_subgeneral) + " and monets.nominal=" +
                    mNominal[position] + s_value;

            Query = Query + " ORDER BY " + getResources().getStringArray(R.array.NameSortFull)[TypeSortMoney];

            Intent intent = new Intent(Book_Main.this, SearchActivity.class);
            intent.putExtra("an.osintsev.usaeurocoins.sql_query", Query); //передаем QUERY
            intent.putExtra("an.osintsev.usaeurocoins.id_general", 2); //раздел
            // The row position is passed as the request code. onActivityResult ignores it and only
            // redraws, so any counts changed in SearchActivity show up.
            startActivityForResult(intent, position);
        }};

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.nominal, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Returns true for every item, including ones not handled here.
        int itemId = item.getItemId();
        if (itemId == R.id.mcount) {
            monet_show();
        } else if (itemId == android.R.id.home) {
            onBackPressed();
        }
        return true;
    }

    /**
     * Lets the user pick the value filter. A tap changes TypeSelectMoney at once, but only OK
     * stores it and redraws the list.
     */
    private void monet_show() { //показ окна выбора отображаемых монет
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getResources().getString(R.string.Nalichie));

        builder.setNegativeButton(android.R.string.cancel,  null);

        builder.setPositiveButton(android.R.string.yes,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                        SharedPreferences.Editor editor = sp.edit();
                        editor.putString(getString(R.string.APP_PREFERENCES_TYPESELECTMONEY),Integer.toString(TypeSelectMoney));
                        editor.commit();
                        //перерисуем таблицу
                        if (mAdapter != null) {
                            mAdapter.notifyDataSetChanged();
                        }
                    }
                }
        );

        builder.setSingleChoiceItems(getResources().getStringArray(R.array.monet_style), TypeSelectMoney,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int item) {
                        TypeSelectMoney = item;
                    }
                }
        );

        // OK has stored the choice by now; Cancel or Back leave the stored one in force.
        builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
            public void onDismiss(DialogInterface dialog) {
                TypeSelectMoney = Integer.parseInt(sp.getString(getString(R.string.APP_PREFERENCES_TYPESELECTMONEY), "0"));
            }
        });

        AlertDialog alert = builder.create();
        alert.show();
    }


    /**
     * Sets nametilt from the last matching row; if no row matches it stays null. A failure shows a
     * toast, and CloseDB runs after the try on both paths.
     */
    private void fillTilt() { //кверим имя раздела для отображения

        try {//кверим в базу
            //обычная база
            if (path == 0) {
                dbOpenHelper = new ExternalDbOpenHelper(this, DB_NAME);
            } else //файловая
            {dbOpenHelper = new ExternalDbOpenHelper(this, DB_NAME, 0);}

            database = dbOpenHelper.openDataBase();

            String sql = "select "+NAME+" from subgeneral where _id=" + id_subgeneral;
            Cursor cursor = database.rawQuery(sql, null);

            while (cursor.moveToNext()) {
                nametilt = cursor.getString(cursor.getColumnIndex(NAME));
            }
            cursor.close();

        } catch (Throwable t) {
            Toast.makeText(this,
                    getResources().getString(R.string.errordb) + t.toString(), Toast.LENGTH_LONG)
                    .show();
        }
        CloseDB();
    }

    /**
     * Counts this subsection's coins of the given nominal with value>0 and returns the count as
     * text, or "" if the query fails. It opens and closes its own connection, so every call pays
     * for a database open.
     */
    private String GetCountMonet(String s_nominal) { //кверим кол-во монет данного номинала в наличии


        String bn = "";
        try {//кверим в базу
            //обычная база
            if (path == 0) {
                dbOpenHelper = new ExternalDbOpenHelper(this, DB_NAME);
            } else //файловая
            {dbOpenHelper = new ExternalDbOpenHelper(this, DB_NAME, 0);}
            database = dbOpenHelper.openDataBase();


            String sql = "select count(monets._id) from monets INNER JOIN subgeneral On monets.id_subgeneral = subgeneral._id where subgeneral._id="+
                    id_subgeneral +" and monets.nominal="+ s_nominal+" and value>0" ;

            Cursor cursor = database.rawQuery(sql, null);
            while (cursor.moveToNext()) {
                bn = cursor.getString(0);
            }
            cursor.close();
        } catch (Throwable t) {
            Toast.makeText(this,
                    getResources().getString(R.string.errordb) + t.toString(), Toast.LENGTH_LONG)
                    .show();
        }
        CloseDB();
        return bn;
    }

    /**
     * Same as GetCountMonet without the value filter, giving the total number of coins for the
     * nominal.
     */
    private String GetAllMonet(String s_nominal) { //кверим общее кол-во монет данного номинала


        String bn = "";
        try {//кверим в базу
            //обычная база
            if (path == 0) {
                dbOpenHelper = new ExternalDbOpenHelper(this, DB_NAME);
            } else //файловая
            {dbOpenHelper = new ExternalDbOpenHelper(this, DB_NAME, 0);}
            database = dbOpenHelper.openDataBase();


            String sql = "select count(monets._id) from monets INNER JOIN subgeneral On monets.id_subgeneral = subgeneral._id where subgeneral._id="+
                    id_subgeneral +" and monets.nominal="+ s_nominal  ;

            Cursor cursor = database.rawQuery(sql, null);
            while (cursor.moveToNext()) {
                bn = cursor.getString(0);
            }
            cursor.close();
        } catch (Throwable t) {
            Toast.makeText(this,
                    getResources().getString(R.string.errordb) + t.toString(), Toast.LENGTH_LONG)
                    .show();
        }
        CloseDB();
        return bn;
    }




    public class myAdapter extends BaseAdapter {
        private LayoutInflater mLayoutInflater;


        public int getCountRazdel() {
            return mName.length;
        }

        public myAdapter(Context context) {
            mLayoutInflater = LayoutInflater.from(context);

        }
         @Override
        public int getCount() {
            return getCountRazdel();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        /**
         * Inside myAdapter, an unqualified getString(int) call resolves to this method rather than
         * to the Activity's resource lookup.
         */
        public String getString(int position) {
            return mName[position];
        }


        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Runs both count queries on every bind, so notifyDataSetChanged recomputes the counts
         * from the database.
         */
        @Override
         public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            Drawable img = null;

            if (view == null) {
                view = mLayoutInflater.inflate(R.layout.nominal_colection, null);
            }

            ImageView iconwebN = view
                    .findViewById(R.id.iconwebN);

            TextView namewebn = view.findViewById(R.id.namewebN);
            TextView nnmonn = view.findViewById(R.id.nnmonN);



            String iN=GetCountMonet(mNominal[position]);
            String Amn=GetAllMonet(mNominal[position]);
            nnmonn.setText(iN+"/"+Amn);

            // Equal strings mean every coin of the nominal is owned: "4/4" gets buttonedit1 and
            // "2/4" gets buttonedit2. "0/0", and "/" from two failed queries, also compare equal.
            if (iN.equals(Amn))  nnmonn
                    .setBackgroundResource(R.drawable.buttonedit1);
            else nnmonn
                    .setBackgroundResource(R.drawable.buttonedit2);



            namewebn.setText(mName[position]);


            // If the asset cannot be read, img stays null and setImageDrawable(null) clears any
            // image left on a recycled view.
            try { //читаем изображение аверса
                InputStream fraw = getAssets().open("avers/" + fRazdel[position] + ".gif");
                img = Drawable.createFromStream(fraw, null);
                fraw.close();

            } catch (Throwable t) { //ошибка
                Toast.makeText(Book_Main.this,
                        "Ошибка при вычитывании изображения: " + t.toString(), Toast.LENGTH_LONG)
                        .show();
            }
            iconwebN.setImageDrawable(img);
            return view;
        }

    }

    @Override//получим результат
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //обновляем адаптер при необходимости
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }


    /**
     * Closes both shared fields and sets them to null so the next query method starts with a new
     * helper; a second call does nothing.
     */
    public void CloseDB() {
        if (database!=null)
            {
                database.close();
                database=null;
            }

        if (dbOpenHelper!=null)
            {
                dbOpenHelper.close();
                dbOpenHelper=null;
            }
    }

}
