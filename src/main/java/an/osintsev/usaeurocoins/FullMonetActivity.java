/*
 * Shows the full details of one coin read from a local SQLite database and lets a signed-in user
 * mark it as had, wanted or for sale. onCreate reads the coin and section ids from the intent and
 * the settings, then calls fillData before attaching the adapter, because myAdapter reads listdata
 * on every call. fillData loads both pictures, fills listdata with label and value pairs, and
 * derives price. When a Firebase user is signed in, HaveWantBuy asks a Parse Cloud function for
 * counts and shows them on the three buttons. ClickHave, ClickWant and ClickBuy pass the coin data
 * to editor activities, and onActivityResult refreshes the counts when they return OK.
 */
package an.osintsev.usaeurocoins;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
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
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.auth.FirebaseAuth;
import com.parse.FunctionCallback;
import com.parse.ParseCloud;
import com.parse.ParseException;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

public class FullMonetActivity extends AppCompatActivity {
    private final String DB_NAME="eurousa.db";
    private final String APP_PREFERENCES="mysettings";
    private SQLiteDatabase database;
    private ExternalDbOpenHelper dbOpenHelper;

    private ListView gridview;
    private myAdapter mAdapter;

    private SharedPreferences mSettings;
    private SharedPreferences sp;
    /**
     * Both ids come from intent extras and are -1 when the extra is absent; id_general selects the
     * euro or USA branch in onCreate and indexes the save_razdel array in the click handlers.
     */
    private int id_monet,id_general;
    private String sub_namelist;

    /**
     * Offset chosen in onCreate from MyCode.IDHelper, euro or USA; it is added to id_monet in
     * every id sent to the editor activities and to the cloud function, so the same local _id maps
     * to different ids per region.
     */
    private int DELETE=0;
    boolean b_dvor=true;
    boolean b_circulation=true;

    private FirebaseAuth mAuth;
    private Button butHave;
    private Button butWant;
    private Button butBuy;

    private String NAME="name_en";
    private String NameSplav="splav_en";

    /**
     * Database location flag read from settings in onCreate; -1 when the key is missing, so any
     * value other than 0 takes the three-argument helper constructor in fillData.
     */
    private int path=-1;
    /**
     * Picture names of the coin row, set in fillData and forwarded unchanged to the editor
     * activities; null when the row has no picture.
     */
    String str_revers="";
    String str_avers="";
    /**
     * Summary strings forwarded to the editors; info_year ends up as the year, a space and the
     * dvor value, for example year 1999 and dvor X give "1999 X".
     */
    private String info_year="";
    private String info_name="";
    /**
     * Taken from the quality column; only ClickBuy forwards it.
     */
    private int my_qulity=0;
    /**
     * Derived at the end of fillData from the price or nominal columns times kyrs; -2 marks a zero
     * price on a row whose raritet is 2.
     */
    private float price=0;

    /**
     * Holds alternating pairs: each even index is a label and the following odd index its value,
     * which the adapter relies on for row colouring.
     */
    private ArrayList<String> listdata;

    /**
     * Price multiplier; the 60 is replaced in onCreate by the euro or USA integer resource before
     * fillData uses it.
     */
    Integer kyrs=60;

    /**
     * Set after the first setResult so repeated returns from the editors do not build a new result
     * intent each time.
     */
    private boolean save_intent=false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fullinfo);

        Intent intentmain_Activity = getIntent();
        this.id_monet=intentmain_Activity.getIntExtra("an.osintsev.usaeurocoins.id_monet",-1);
        this.id_general=intentmain_Activity.getIntExtra("an.osintsev.usaeurocoins.id_general",-1);
        sub_namelist=intentmain_Activity.getStringExtra("an.osintsev.usaeurocoins.sub_namelist");
        NAME=getResources().getString(R.string.name);
        NameSplav=getResources().getString(R.string.splavname);

        // Sections 1 and 2 take the euro rate and offset; every other value, including the -1
        // default, takes the USA ones.
        if (id_general==1 || id_general==2){
            kyrs=getResources().getInteger(R.integer.kursevro);
            DELETE=MyCode.IDHelper.DELETEURO;
        }else{
            DELETE=MyCode.IDHelper.DELETEUSA;
            kyrs=getResources().getInteger(R.integer.kursusa);
        }

        // получаем наши настройки пути
        mSettings = getSharedPreferences(APP_PREFERENCES, Context.MODE_PRIVATE);
        this.path = mSettings.getInt(this.getResources().getString(R.string.APP_PREFERENCES_BASE_PATH),-1);
        sp = PreferenceManager.getDefaultSharedPreferences(this);// стандартный файл настроек он с ключами
        // b_circulation decides whether the year and dvor rows are shown and whether info_year is
        // filled.
        b_dvor=sp.getBoolean(this.getString(R.string.APP_PREFERENCES_DVOR),true);
        b_circulation =sp.getBoolean(this.getString(R.string.APP_PREFERENCES_Circulation),true);

        butHave=(Button)findViewById(R.id.buthave);
        butWant=(Button)findViewById(R.id.butwant);
        butBuy=(Button)findViewById(R.id.butbyimonet);
        // Must run before setAdapter, since getCount returns listdata.size() and listdata is
        // created here.
        fillData();
        gridview = (ListView) findViewById(R.id.GridMonet);
        gridview.setAdapter(new myAdapter(this));
        // если пользователь не авторизован, скрываем кнопки.
        try {
            mAuth = FirebaseAuth.getInstance();
            // если пользователь зашел то мы все разрешаем
            if (mAuth.getCurrentUser()!=null) {
                HaveWantBuy();
            }else{
                // INVISIBLE keeps the space of the have and want buttons in the layout, while GONE
                // removes the buy button entirely until HaveWantBuy shows it.
                butHave.setVisibility(View.INVISIBLE);
                butWant.setVisibility(View.INVISIBLE);
                butBuy.setVisibility(View.GONE);
            }
        } catch (Throwable ex) {
        }

    }

    /**
     * Opens the database, reads the coin row, fills the two image views and listdata, computes
     * price, then closes everything through CloseDB whether or not the read failed.
     */
    private void fillData() {//заполнение таблици

        this.listdata=new ArrayList();

        ImageView ivAvers = (ImageView) findViewById(R.id.iconavers);
        ImageView ivRevers = (ImageView) findViewById(R.id.iconrevers);
        Cursor cursor = null;
        try{
            if (this.path==0) dbOpenHelper = new ExternalDbOpenHelper(this, DB_NAME);
            else dbOpenHelper = new ExternalDbOpenHelper(this, DB_NAME,0);
            database = dbOpenHelper.openDataBase();

            // The loop accepts any number of matching rows: listdata would collect each row's
            // pairs in turn, while the picture, info and price fields keep the last row's values.
            String sql="select * from monets where _id="+this.id_monet+" ORDER BY _id ASC";
            cursor = database.rawQuery(sql, null);
            String name;

            while (cursor.moveToNext()) {

                // показываю ревс
                str_revers= cursor.getString(cursor.getColumnIndex("pic_revers"));
                // The column value plus ".gif" names a file in the app assets, for example "abc"
                // opens "abc.gif"; a null name hides the view instead.
                if (str_revers!=null) {// если нет картинки то скрываем
                    InputStream ims = getAssets().open(str_revers+".gif");
                    Drawable d = Drawable.createFromStream(ims, null);
                    ims.close();
                    ivRevers.setVisibility(View.VISIBLE);
                    ivRevers.setImageDrawable(d); }
                else ivRevers.setVisibility(View.GONE);

                //показываем аверс
                // если нет картинки то скрываем
                str_avers= cursor.getString(cursor.getColumnIndex("pic_avers"));
                if (str_avers!=null) {
                    InputStream ims = getAssets().open(str_avers+".gif");
                    Drawable d = Drawable.createFromStream(ims, null);
                    ims.close();
                    ivAvers.setVisibility(View.VISIBLE);
                    ivAvers.setImageDrawable(d); }
                else ivAvers.setVisibility(View.GONE);

                name = cursor.getString(cursor.getColumnIndex(this.NAME));
                // The name row is added only for a non-empty value, so info_name stays "" when the
                // localized name column is empty.
                if (name != null && !name.equals("")) {
                    listdata.add(getResources().getString(R.string.name_monet));
                    listdata.add(name);
                    info_name=name;
                }


                //год
                name = cursor.getString(cursor.getColumnIndex("year"));
                if (name != null) {
                    if (b_circulation) {
                        listdata.add(getResources().getString(R.string.year));
                        listdata.add(name);
                        info_year=name;
                    }
                }

                Integer intname = cursor.getInt(cursor.getColumnIndex("quality"));
                if (intname != null) {
                    my_qulity=intname;
                }else my_qulity=0;

                name = cursor.getString(cursor.getColumnIndex("dvor"));
                // Unlike the rows below, an empty dvor string is skipped; when present it is also
                // appended to info_year after a space.
                if (name != null && b_circulation) {
                    if (!name.equals("")){
                        listdata.add(getResources().getString(R.string.dvor));
                        listdata.add(name);
                        info_year=info_year+" "+name;
                    }
                }

                // These rows are skipped only on null, so an empty string still produces a label
                // with a blank value row.
                name = cursor.getString(cursor.getColumnIndex("tiraz"));
                if (name != null) {
                    listdata.add(getResources().getString(R.string.tiraz));
                    listdata.add(name);
                }

                name = cursor.getString(cursor.getColumnIndex(this.NameSplav));
                if (name != null) {
                    listdata.add(getResources().getString(R.string.splav));
                    listdata.add(name);
                }

                name = cursor.getString(cursor.getColumnIndex("massa"));
                if (name != null) {
                    listdata.add(getResources().getString(R.string.massa));
                    listdata.add(name);
                }

                name = cursor.getString(cursor.getColumnIndex("diametr"));
                if (name != null) {
                    listdata.add(getResources().getString(R.string.diametr));
                    listdata.add(name);
                }

                name = cursor.getString(cursor.getColumnIndex("tolshcina"));
                if (name != null) {
                    listdata.add(getResources().getString(R.string.tolshcina));
                    listdata.add(name);
                }
                name = cursor.getString(cursor.getColumnIndex("info"));
                if (name != null) {
                    listdata.add(getResources().getString(R.string.info));
                    listdata.add(name);
                }

                // выводим цену-------------------------------------
                // проверяем выводить ли цену если нет то не выводим
                // для текущей составляем строку
                int type_price=cursor.getInt(cursor.getColumnIndex("type_price"));
                String strPrice="";
                switch (type_price)
                {
                    case 1: strPrice="F"; break;
                    case 2: strPrice="VF"; break;
                    case 3: strPrice="XF"; break;
                    case 4: strPrice="UNC"; break;
                    case 5: strPrice="Proof only"; break;
                }
                // A non-empty myprice takes precedence over price; in either branch "0" and "-1"
                // suppress the price row, so for type_price 3 and myprice "12" the rows are
                // label+"(XF)" and "12".
                name = cursor.getString(cursor.getColumnIndex("myprice"));
                if(!name.equals("")) {
                    if (!name.equals("0") && !name.equals("-1")) {
                        listdata.add(getResources().getString(R.string.pricestr) + "(" + strPrice + ")");
                        listdata.add(name);
                    }
                }else{
                    name = cursor.getString(cursor.getColumnIndex("price"));
                    if (!name.equals("0") && !name.equals("-1")) {
                        listdata.add(getResources().getString(R.string.pricestr) + "(" + strPrice + ")");
                        listdata.add(name);
                    }
                }//--------------------------------------------


                // The forwarded price always comes from the price column, not myprice: with kyrs
                // 60, price "2.5" gives 150, and price "-1" with nominal 0.25 gives 0.25*60+1 =
                // 16.
                name = cursor.getString(cursor.getColumnIndex("price"));
                Float. parseFloat(name);
                if (!name.equals("-1"))
                    price= Float. parseFloat(name)*kyrs;
                else price=cursor.getFloat(cursor.getColumnIndex("nominal"))*kyrs+1;

                Integer intRaritet = cursor.getInt(cursor.getColumnIndex("raritet"));
                if (intRaritet!=null) if (price==0 && intRaritet==2) price=-2;
            }
            cursor.close();
        }catch (Throwable ex) {
            if (cursor != null) cursor.close();
            Toast.makeText(this, getResources().getString(R.string.errordb) + ex.toString(), Toast.LENGTH_LONG).show();
        }
        CloseDB();
    }

    /**
     * Closing nulls each field, so a second call does nothing.
     */
    public void CloseDB(){
        if (database!=null) {database.close(); database=null; }
        if (dbOpenHelper!=null) {dbOpenHelper.close(); dbOpenHelper=null;}
    }

    public void ClickClose(View v){
        finish();
    }

    /**
     * Opens WantActivity in want mode (type 1) with the offset id, a section caption and the coin
     * summary; without a signed-in user only a toast is shown.
     */
    public void ClickWant(View v){
        if (mAuth.getCurrentUser()!=null) {

            String ss="";
            // The bounds check makes an unknown or -1 section produce an empty caption, so the
            // extra becomes " " followed by sub_namelist.
            if (this.id_general>=0 && this.id_general< getResources().getStringArray(R.array.save_razdel).length) {
                ss=getResources().getStringArray(R.array.save_razdel)[this.id_general];
            }
            Intent intentSaveEdit=new Intent(this, WantActivity.class); //создаем намерение Intent класс того Активити кот. мы запускаем
            intentSaveEdit.putExtra("an.osintsev.usaeurocoins.id_monet",DELETE+this.id_monet);// имя параметра и его значение будут переданы вызванной активити
            intentSaveEdit.putExtra("an.osintsev.usaeurocoins.type",1);
            intentSaveEdit.putExtra("an.osintsev.usaeurocoins.id_general",ss+" "+this.sub_namelist);
            intentSaveEdit.putExtra("an.osintsev.usaeurocoins.statusmonet","WantMonet");
            intentSaveEdit.putExtra("an.osintsev.usaeurocoins.statususer","WantUser");
            intentSaveEdit.putExtra("an.osintsev.usaeurocoins.strrevers",str_revers);
            intentSaveEdit.putExtra("an.osintsev.usaeurocoins.stravers",str_avers);
            intentSaveEdit.putExtra("an.osintsev.usaeurocoins.info_year",info_year);
            intentSaveEdit.putExtra("an.osintsev.usaeurocoins.info_name",info_name);
            intentSaveEdit.putExtra("an.osintsev.usaeurocoins.price",price);

            startActivityForResult(intentSaveEdit, MyCode.WantFullMonet_REQUEST_CODE); // запускаем вызванное активити с кодом запроса
        }else Toast.makeText(this, getResources().getString(R.string.msg_autorization), Toast.LENGTH_LONG).show();
    }

    /**
     * Same as ClickWant but in have mode (type 0) with the have status keys and its own request
     * code.
     */
    public void ClickHave(View v){
        if (mAuth.getCurrentUser()!=null) {

            String ss="";
            if (this.id_general>=0 && this.id_general< getResources().getStringArray(R.array.save_razdel).length) {
                ss=getResources().getStringArray(R.array.save_razdel)[this.id_general];
            }
            Intent intentSaveEdit=new Intent(this, WantActivity.class); //создаем намерение Intent класс того Активити кот. мы запускаем
            intentSaveEdit.putExtra("an.osintsev.usaeurocoins.id_monet",DELETE+this.id_monet);// имя параметра и его значение будут переданы вызванной активити
            intentSaveEdit.putExtra("an.osintsev.usaeurocoins.type",0);
            intentSaveEdit.putExtra("an.osintsev.usaeurocoins.id_general",ss+" "+this.sub_namelist);
            intentSaveEdit.putExtra("an.osintsev.usaeurocoins.statusmonet","HaveMonet");
            intentSaveEdit.putExtra("an.osintsev.usaeurocoins.statususer","HaveUser");
            intentSaveEdit.putExtra("an.osintsev.usaeurocoins.strrevers",str_revers);
            intentSaveEdit.putExtra("an.osintsev.usaeurocoins.stravers",str_avers);
            intentSaveEdit.putExtra("an.osintsev.usaeurocoins.info_year",info_year);
            intentSaveEdit.putExtra("an.osintsev.usaeurocoins.info_name",info_name);
            intentSaveEdit.putExtra("an.osintsev.usaeurocoins.price",price);

            startActivityForResult(intentSaveEdit, MyCode.HaveFullMonet_REQUEST_CODE); // запускаем вызванное активити с кодом запроса
        }else Toast.makeText(this, getResources().getString(R.string.msg_autorization), Toast.LENGTH_LONG).show();
    }

    /**
     * Opens WantBuyActivity instead, without the status keys but with the quality value added.
     */
    public void ClickBuy(View v){
        if (mAuth.getCurrentUser()!=null) {

            String ss="";
            if (this.id_general>=0 && this.id_general< getResources().getStringArray(R.array.save_razdel).length) {
                ss=getResources().getStringArray(R.array.save_razdel)[this.id_general];
            }
            Intent intentSaveEdit=new Intent(this, WantBuyActivity.class); //создаем намерение Intent класс того Активити кот. мы запускаем
            intentSaveEdit.putExtra("an.osintsev.usaeurocoins.id_monet",DELETE+this.id_monet);// имя параметра и его значение будут переданы вызванной активити
            intentSaveEdit.putExtra("an.osintsev.usaeurocoins.type",0);
            intentSaveEdit.putExtra("an.osintsev.usaeurocoins.id_general",ss+" "+this.sub_namelist);
            intentSaveEdit.putExtra("an.osintsev.usaeurocoins.strrevers",str_revers);
            intentSaveEdit.putExtra("an.osintsev.usaeurocoins.stravers",str_avers);
            intentSaveEdit.putExtra("an.osintsev.usaeurocoins.info_year",info_year);
            intentSaveEdit.putExtra("an.osintsev.usaeurocoins.info_name",info_name);
            intentSaveEdit.putExtra("an.osintsev.usaeurocoins.price",price);
            intentSaveEdit.putExtra("an.osintsev.usaeurocoins.qulity",this.my_qulity);

            startActivityForResult(intentSaveEdit, MyCode.BuyMonet_REQUEST_CODE); // запускаем вызванное активити с кодом запроса
        }else Toast.makeText(this, getResources().getString(R.string.msg_autorization), Toast.LENGTH_LONG).show();
    }

//------------------------адаптер для вывода списка в таблицу -----------------------
    public class myAdapter extends BaseAdapter {//--для таблицы
        private LayoutInflater mLayoutInflater;

        public myAdapter(Context context) {
            mLayoutInflater = LayoutInflater.from(context);
        }

        public int getCount() {
            return listdata.size();// количество элементов
        }
        /**
         * Returns the position itself, not the text; getString gives the text.
         */
        public Object getItem(int position) {
            return position;
        }
        public String getString(int position) {
            return listdata.get(position).toString();
        }
        public long getItemId(int position) {
            return position;
        }
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = convertView;
            // A recycled row is reused as is and only its text and colour are replaced.
            if (v == null) v = mLayoutInflater.inflate(R.layout.fullmonet_item, null);// если пусто,то присоединим layuot к convertView
            ((TextView)v.findViewById(R.id.StrText)).setText(listdata.get(position).toString());
            // Odd positions, which hold values, get white and even positions, which hold labels,
            // get light grey, so each label and value pair reads as a unit.
            if ((position&1)==1) v.setBackgroundColor(0xFFFFFFFF);  else  v.setBackgroundColor(0xFFCCCCCC);// четный нечетный
            return v;
        }
    }


// обрабатываем результат вызванного активити
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
                // The three request codes are handled the same way: on RESULT_OK the parent
                // receives OK once and the counts are fetched again.
                super.onActivityResult(requestCode, resultCode, data);
                if (requestCode == MyCode.WantFullMonet_REQUEST_CODE) {
                    if (resultCode == Activity.RESULT_OK) {
                        if (!save_intent) {
                            setResult(Activity.RESULT_OK, new Intent());
                            save_intent=true;
                        }
                        HaveWantBuy();
                    }
                }
                if (requestCode == MyCode.HaveFullMonet_REQUEST_CODE) {
                    if (resultCode == Activity.RESULT_OK) {
                        if (!save_intent) {
                            setResult(Activity.RESULT_OK, new Intent());
                            save_intent=true;
                        }
                        HaveWantBuy();
                    }
                }

                if (requestCode == MyCode.BuyMonet_REQUEST_CODE) {
                    if (resultCode == Activity.RESULT_OK) {
                        if (!save_intent) {
                            setResult(Activity.RESULT_OK, new Intent());
                            save_intent=true;
                        }
                        HaveWantBuy();
                    }
                }
    }

    /**
     * Sends the offset coin id and one more entry to the cloud function named by a string
     * resource, then writes the returned want, have and buy counts into the button captions and
     * makes all three visible.
     */
    public void HaveWantBuy(){
        //подсчитаем количество хотим и имею
        //формируем парамерры для передачи.
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("idMonet", DELETE+id_monet);
        // The entry's key is a string resource and its value is built by DeCode from three string
        // resources, using characters 4 to 13 of default_web_client_id.
        map.put(this.getResources().getString(R.string.MyKey), DeCode.decode(getString(R.string.GarryKey),DeCode.GetKey(getString(R.string.TrueKey),getString(R.string.default_web_client_id).substring(4, 14)))   );
        ParseCloud.callFunctionInBackground(getResources().getString(R.string.GetCountWantHaveBuy), map, new FunctionCallback<HashMap>() {
            public void done(HashMap map, ParseException e) {
                // On an error or a null result the buttons keep their previous captions and
                // visibility.
                if (e == null) {
                    if (map != null) {
                        Integer  intwant=(Integer)map.get("want");
                        Integer inthave=(Integer)map.get("have");
                        Integer intBuy=(Integer)map.get("buy");
                        // Each caption is the resource text followed by the count in brackets, for
                        // example a have count of 3 gives the label plus "(3)".
                        butHave.setText(getResources().getString(R.string.bHaveMonet)+"("+Long.toString(inthave)+")");
                        butHave.setVisibility(View.VISIBLE);
                        butWant.setText(getResources().getString(R.string.bWantMonet)+"("+Long.toString(intwant)+")");
                        butWant.setVisibility(View.VISIBLE);
                        butBuy.setText(getResources().getString(R.string.bBuyMonet)+"("+Long.toString(intBuy)+")");
                        butBuy.setVisibility(View.VISIBLE);

                    }
                }
            }
        });
    }

}
