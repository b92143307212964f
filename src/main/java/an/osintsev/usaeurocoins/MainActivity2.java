/*
 * Shows the app's main screen: a navigation drawer and a grid of section tiles, each of which
 * opens another activity. On creation it reads settings to decide which of nine sections are
 * enabled (mBool) and which database location to use (path: -1 none, 0 internal, 1 external). When
 * no usable location is stored, it asks the user through a dialog. Once a location is known,
 * create_base prepares the database on a background thread, then fills listRazdel with the enabled
 * section indices and rebuilds the grid adapter. The adapter and the click listener both map grid
 * positions through listRazdel into the fixed section order of mThumbIds and the main_list array,
 * and results from the settings screen and from request code 50010 recompute the flags and refresh
 * the grid.
 */
package an.osintsev.usaeurocoins;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class MainActivity2 extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {

    /**
     * mSettings is the private "mysettings" store holding TYPEMOZG, the ads day and week values
     * and the chosen base path; sp is the default store holding the section switches and the
     * circulation switch.
     */
    private SharedPreferences mSettings;
    private SharedPreferences sp;
    Menu menu;
    /**
     * MyBackupAgent registers this same file name for backup, so values written here are included
     * when onBackPressed requests a backup.
     */
    private final String APP_PREFERENCES = "mysettings";
    private final String APP_PREFERENCES_TYPEMOZG = "typemozg";

    private GridView gridview;
    private myAdapter mAdapter;
    private ExternalDbOpenHelper dbOpenHelper;

    private final String DB_NAME = "eurousa.db";


    /**
     * One flag per section, in the order of mThumbIds and the main_list array; index 7 mirrors
     * !mega_mozg, index 8 mirrors !mozg, and index 6 also needs b_circulation.
     */
    final boolean[] mBool = new boolean[9];
    /**
     * Enabled section indices in ascending order, rebuilt by getCountRazdel; grid position p shows
     * section listRazdel.get(p). Example: with only flags 0, 2 and 4 set the list is [0, 2, 4], so
     * position 1 shows section 2.
     */
    private ArrayList<Integer> listRazdel = new ArrayList<>();
    boolean mozg = false;
    boolean mega_mozg = false;
    boolean b_circulation=true;
    float dpi = 1.0f;

    /**
     * Database location: -1 means none chosen or usable, 0 the internal databases folder, 1 the
     * app's external files directory.
     */
    private int path=-1;


    /**
     * checksd, checkinternal and checkbaseint switch off storage options in ShowSD; TypeSelectPath
     * holds the selected row of that dialog.
     */
    boolean checksd=true;
    boolean checkinternal=true;
    boolean checkbaseint=true;
    int TypeSelectPath = 0;

    /**
     * Indexed by section number, not by grid position.
     */
    private Integer[] mThumbIds = {
            R.drawable.usa,R.drawable.usaub,R.drawable.euro,R.drawable.euroub,
            R.drawable.find,R.drawable.ttable1,R.drawable.ttable,R.drawable.fullver,
            R.drawable.admob
    };
    private Integer[] mID = {
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();

        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        menu = navigationView.getMenu();

        mSettings = getSharedPreferences(APP_PREFERENCES, MODE_PRIVATE);
        sp = PreferenceManager.getDefaultSharedPreferences(this);
        mega_mozg = mSettings.getBoolean(APP_PREFERENCES_TYPEMOZG, false);
        b_circulation = sp.getBoolean(getString(R.string.APP_PREFERENCES_Circulation), true);
        String local_dpi= getResources().getString(R.string.dpi);
        // Parsed from a string resource; a non-numeric value makes Float.parseFloat throw and
        // stops onCreate.
        dpi = Float.parseFloat(local_dpi);

        // mozg becomes true when mega_mozg is set, or when the stored ADSDAY and ADSMONTH values
        // equal today's day of month and week of year; otherwise it keeps its false initial value.
        if (mega_mozg==false) {
            int day = mSettings.getInt(getString(R.string.APP_PREFERENCES_ADSDAY), 0);
            int month = mSettings.getInt(getString(R.string.APP_PREFERENCES_ADSMONTH), 0);

            final Calendar calendar = Calendar.getInstance();
            Integer local_month = calendar.get(Calendar.WEEK_OF_YEAR);
            Integer local_day = calendar.get(Calendar.DATE);

            if (local_month == month && local_day == day) {
                mozg = true;
            }

        }
        else{
            mozg=true;
        }



        // Every switch defaults to true, so with no saved preferences sections 0 to 6 are shown,
        // plus 7 and 8 depending on mega_mozg and mozg.
        mBool[0] = sp.getBoolean(getString(R.string.APP_PREFERENCES_USA), true);
        mBool[1] = sp.getBoolean(getString(R.string.APP_PREFERENCES_USA_COM), true);
        mBool[2] = sp.getBoolean(getString(R.string.APP_PREFERENCES_EURO), true);
        mBool[3] = sp.getBoolean(getString(R.string.APP_PREFERENCES_EURO_COM), true);
        mBool[4] = sp.getBoolean(getString(R.string.APP_PREFERENCES_FIND), true);
        mBool[5]=  sp.getBoolean(getString(R.string.APP_PREFERENCES_TABLEUSA), true);
        mBool[6]=  (sp.getBoolean(getString(R.string.APP_PREFERENCES_TABLEEURO), true)&&b_circulation);
        mBool[7] = !mega_mozg;
        mBool[8] = !mozg;
        if (mozg)
            setTitle(getResources().getString(R.string.app_name_full));
        else
            setTitle(getResources().getString(R.string.app_name));

        path = mSettings.getInt(getResources().getString(R.string.APP_PREFERENCES_BASE_PATH), -1);
        // For a stored -1 or 0, the internal file is checked. A readable file with no stored
        // choice adopts internal and persists 0. A stored 0 with a missing or unreadable file
        // falls back to -1 and clears checkbaseint, so ShowSD will not offer internal as the
        // last-resort option. A stored -1 with no file stays -1.
        if (path<1){
            try {
                // The doubled slashes are harmless because java.io.File collapses repeated
                // separators.
                final String TARGET_BASE_DB_PATH = String.format("//data//data//%s//databases//", getPackageName().toString());
                File mainDBFile = new File(TARGET_BASE_DB_PATH, DB_NAME);
                if (!mainDBFile.exists() || !mainDBFile.canRead()) {
                    if (path==0){
                        path=-1;
                        checkbaseint=false;
                    }
                }else{
                    if (path==-1){
                        path=0;
                        SharedPreferences.Editor editor = mSettings.edit();
                        editor.putInt(getString(R.string.APP_PREFERENCES_BASE_PATH), 0);
                        editor.commit();
                    }
                }
            }catch (Throwable ignored) {
                // Any failure here leaves no location, which leads to the selection dialog below.
                path=-1;
            }
        }
        // A stored external choice survives only if storage is mounted and the file exists and is
        // readable; otherwise path becomes -1 and checksd is cleared so ShowSD will not offer
        // external.
        if (path==1){
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                try {
                    getPackageName().toString();
                    File dir = getExternalFilesDir(null);
                    String ANDROID_BASE_DB_PATH=dir.getAbsolutePath();
                    File mainDBFile = new File(ANDROID_BASE_DB_PATH, DB_NAME);
                    if (!mainDBFile.exists() || !mainDBFile.canRead()) {
                        path=-1;
                        checksd=false;
                    }
                } catch (Throwable ignored) {
                    path=-1;
                    checksd=false;
                }
            }else{
                path=-1;
                checksd=false;
            }
        }


        // The adapter is attached while listRazdel is still empty, so the grid has no tiles until
        // create_base's onPostExecute fills the list.
        gridview = findViewById(R.id.gvMain);
        mAdapter = new myAdapter(this);
        gridview.setAdapter(mAdapter);
        adjustGridView();
        gridview.setOnItemClickListener(gridviewOnItemClickListener);


        // Without a location the user is asked; otherwise the database is prepared straight away.
        if (path==-1){
            // On Android 6.0+ with mounted external storage, internal storage is not offered
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                checkinternal=false;
            }

            ShowSD();
        }else{
            new create_base().execute();
        }


        // The sign-in drawer item is visible only when the name resource equals "name_ru".
        if (!getResources().getString(R.string.name).equals("name_ru")){
            //autorisation
            menu.findItem(R.id.autorisation).setVisible(false);
        }else{
            menu.findItem(R.id.autorisation).setVisible(true);
        }
    }
    /**
     * Builds a single-choice dialog of storage locations; title holds the labels and sdlist the
     * matching path values at the same index.
     */
    private void ShowSD(){

        ArrayList <String> title=new ArrayList<>();
        final ArrayList <Integer> sdlist=new ArrayList<>();

        if (checkinternal) {
            title.add(getResources().getString(R.string.internal));
            sdlist.add(0);
        }

        // External is offered when storage is mounted and the database file is either absent or
        // present and readable; a present but unreadable file hides the option.
        if ((checksd)&&(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))){

            File dir = getExternalFilesDir(null);
            String ANDROID_BASE_DB_PATH=dir.getAbsolutePath();
            File mainDBFile = new File(ANDROID_BASE_DB_PATH, DB_NAME);
            if( mainDBFile.exists() ) {
                if( mainDBFile.canRead() ) {
                    title.add(getResources().getString(R.string.external));
                    sdlist.add(1);
                }
            }else{
                title.add(getResources().getString(R.string.external));
                sdlist.add(1);
            }
        }

        TypeSelectPath=title.size()-1;
        // If nothing was offered, internal is added as a fallback unless onCreate found the stored
        // internal file missing (checkbaseint false).
        if (TypeSelectPath<0){
            checkinternal=true;
            if (checkbaseint) {
                title.add(getResources().getString(R.string.internal));
                sdlist.add(0);
            }
        }

        String[] items = title.toArray(new String[title.size()]);
        // The last option is preselected. Example: items [internal, external] give index 1, so
        // pressing OK right away stores path 1.
        TypeSelectPath=items.length-1;
        // With no option left, the activity cannot work, so it shows a message and finishes.
        if (TypeSelectPath<0){
            Toast.makeText(this, getResources().getString(R.string.msg_nopath), Toast.LENGTH_LONG).show();
            finish();
        }else{
            final AlertDialog.Builder b = new AlertDialog.Builder(this);
            b.setTitle(R.string.base_path);
            // The dialog cannot be dismissed by back or outside taps; Cancel finishes the
            // activity.
            b.setCancelable(false);
            b.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton){
                    MainActivity2.this.finish();
                }
            });
            b.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton){
                    // Stores the sdlist value of the selected row both in preferences and in path,
                    // then starts database preparation.
                    if (TypeSelectPath>=0) {
                        SharedPreferences.Editor editor = mSettings.edit();
                        editor.putInt(getString(R.string.APP_PREFERENCES_BASE_PATH), sdlist.get(TypeSelectPath));
                        editor.commit();
                        path=sdlist.get(TypeSelectPath);
                    }
                    if (path!=-1) {
                        new create_base().execute();
                    }
                }
            });
            // A tap only records the row; nothing is saved until OK is pressed.
            b.setSingleChoiceItems(items, TypeSelectPath, new DialogInterface.OnClickListener(){
                @Override
                public void onClick(DialogInterface dialogInterface, int item) {
                    TypeSelectPath=item;
                }
            });
            AlertDialog dialog = b.create();
            dialog.show();
        }

    }


    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Each matching item launches its screen; the drawer is closed and true returned for any
        // item, matched or not.
        int id = item.getItemId();



        if (id == R.id.set) {
            Intent intent = new Intent(MainActivity2.this, SettingActivity.class);
            // Started for a result so onActivityResult can reload the section switches when
            // settings close.
            startActivityForResult(intent,MyCode.REQUEST_CODE_SETTING);

        }

        if (id == R.id.mycol){
            Intent intent = new Intent(MainActivity2.this, MyCollectionActivity.class);
            startActivity(intent);

        }

        if (id == R.id.mhelp){
            Intent intent = new Intent(MainActivity2.this, AboutActivity.class);
            startActivity(intent);

        }



        if (id == R.id.autorisation){
            Intent intent = new Intent(MainActivity2.this, GoogleSignInActivity.class);
            startActivity(intent);

        }

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Back from settings: the switches are re-read, then getCountRazdel must run before
        // notifyDataSetChanged so getCount and getView see the new list.
        if (requestCode == MyCode.REQUEST_CODE_SETTING) {
            b_circulation = sp.getBoolean(getString(R.string.APP_PREFERENCES_Circulation), true);

            mBool[0] = sp.getBoolean(getString(R.string.APP_PREFERENCES_USA), true);
            mBool[1] = sp.getBoolean(getString(R.string.APP_PREFERENCES_USA_COM), true);
            mBool[2] = sp.getBoolean(getString(R.string.APP_PREFERENCES_EURO), true);
            mBool[3] = sp.getBoolean(getString(R.string.APP_PREFERENCES_EURO_COM), true);
            mBool[4] = sp.getBoolean(getString(R.string.APP_PREFERENCES_FIND), true);
            mBool[5]=  sp.getBoolean(getString(R.string.APP_PREFERENCES_TABLEUSA), true);
            mBool[6]=  (sp.getBoolean(getString(R.string.APP_PREFERENCES_TABLEEURO), true)&&b_circulation);
            mBool[7] = !mega_mozg;
            mBool[8] = !mozg;

            if (mAdapter != null){
                getCountRazdel();
                mAdapter.notifyDataSetChanged();
            }
        }

        // Code 50010 is used by both the full-version and ads screens; on return, mega_mozg and
        // mozg are re-evaluated, which updates the title and sections 7 and 8.
        if (requestCode == 50010) {

            mega_mozg = mSettings.getBoolean(APP_PREFERENCES_TYPEMOZG, false);
            if (mega_mozg==false) {
                int day = mSettings.getInt(getString(R.string.APP_PREFERENCES_ADSDAY), 0);
                int month = mSettings.getInt(getString(R.string.APP_PREFERENCES_ADSMONTH), 0);

                final Calendar calendar = Calendar.getInstance();
                Integer local_month = calendar.get(Calendar.WEEK_OF_YEAR);
                Integer local_day = calendar.get(Calendar.DATE);

                if (local_month == month && local_day == day) {
                    mozg = true;
                }

            }
            else{
                mozg=true;
            }

            mBool[7] = !mega_mozg;
            mBool[8] = !mozg;
            if (mozg)
                setTitle(getResources().getString(R.string.app_name_full));
            else
                setTitle(getResources().getString(R.string.app_name));
            if (mAdapter != null){
                getCountRazdel();
                mAdapter.notifyDataSetChanged();
            }

        }
    }


    /**
     * Columns auto-fit the width at 170/dpi pixels each (dpi 2.0 gives 85), and the stretch mode
     * widens them to share the leftover space; spacing is 10 pixels.
     */
    private void adjustGridView() {
        gridview.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
        gridview.setNumColumns(GridView.AUTO_FIT);
        int gridWidth=(int) (170/dpi);
        gridview.setColumnWidth(gridWidth);
        gridview.setVerticalSpacing(10);
        gridview.setHorizontalSpacing(10);
    }


    /**
     * Prepares the database off the UI thread while an indeterminate progress dialog is shown,
     * then builds the grid.
     */
    private class create_base extends AsyncTask<Void, Void, Void> {

        ProgressDialog WaitingDialog;

        protected void onPreExecute(){
            // The three-string show overload creates a dialog that the user cannot cancel.
            if (WaitingDialog == null)
                WaitingDialog = ProgressDialog.show(MainActivity2.this,getResources().getString(R.string.createhead), getResources().getString(R.string.createbody), true);

        }

        @Override
        protected void onPostExecute(Void result) {
            // Runs on the UI thread after the background step, even when it failed, so the grid is
            // still built from the current flags.
            getCountRazdel();
            mAdapter = new myAdapter(MainActivity2.this);
            gridview.setAdapter(mAdapter);
            adjustGridView();
            gridview.setOnItemClickListener(gridviewOnItemClickListener);
            if (WaitingDialog!=null) {
                if (WaitingDialog.isShowing()) {
                    WaitingDialog.dismiss();
                }
            }
        }

        @Override
        protected Void doInBackground(Void... params) {


            try {
                // Path 0 uses the two-argument helper constructor; any other value uses the
                // three-argument one.
                if (path==0){
                    dbOpenHelper = new ExternalDbOpenHelper(MainActivity2.this, DB_NAME);
                }else{
                    dbOpenHelper = new ExternalDbOpenHelper(MainActivity2.this, DB_NAME,0);
                }
                dbOpenHelper.updateDataBase();
                if (dbOpenHelper != null) {
                    dbOpenHelper.close();
                    dbOpenHelper = null;
                }

            } catch (final Throwable t) {
                // A toast must be shown on the UI thread, so the error is posted there; the text
                // is errordb followed by the throwable's toString.
                MainActivity2.this.runOnUiThread(new Runnable() {
                    public void run() {

                        Toast.makeText(MainActivity2.this, getString(R.string.errordb) +t.toString(), Toast.LENGTH_LONG)
                                .show();
                    }
                });
            }

            return null;
        }


    };



    /**
     * Caches the icon view so recycled cells skip that lookup; the label is still looked up on
     * each bind.
     */
    static class ViewHolderMain {
        ImageView image;
    }
    public class myAdapter extends BaseAdapter {

        private LayoutInflater mLayoutInflater;
        public myAdapter(Context context) {
            mLayoutInflater = LayoutInflater.from(context);
        }


        @Override
        public int getCount() {
            // One tile per enabled section.
            return listRazdel.size();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolderMain holder;

            if (convertView == null) {
                convertView = mLayoutInflater.inflate(R.layout.general_colection, null);
                holder = new ViewHolderMain();

                holder.image = convertView.findViewById(R.id.icon);
                convertView.setTag(holder);
            } else {

                holder = (ViewHolderMain) convertView.getTag();
            }

            convertView.setBackgroundResource(R.drawable.grid2);


            // The position is translated through listRazdel to a section index. That index picks
            // the icon from mThumbIds and, through this adapter's own getString(int) rather than
            // Context.getString, the label from main_list.
            holder.image.setImageResource(mThumbIds[listRazdel.get(position)]);
            ((TextView) convertView.findViewById(R.id.label)).setText(getString(listRazdel.get(position)));


            return convertView;
        }

        /**
         * Inside this adapter this method hides the activity's getString(int), so the argument
         * here is an index into main_list, not a resource ID.
         */
        public String getString(int position) {
            return getResources().getStringArray(R.array.main_list)[position];
        }
    }


    /**
     * Each branch compares the section index found at the clicked position; sections 1, 2 and 3
     * open the same Colection screen with id_general extras 0, 2 and 1.
     */
    private AdapterView.OnItemClickListener gridviewOnItemClickListener = new AdapterView.OnItemClickListener() {
        public void onItemClick(AdapterView<?> parent, View v, int position, long id) {

            if (listRazdel.get(position)==0) {
                Intent intent = new Intent(MainActivity2.this, RegularActivity.class);
                startActivity(intent);

            }

            if (listRazdel.get(position)==1) {
                Intent intent = new Intent(MainActivity2.this, Colection.class);
                intent.putExtra("an.osintsev.usaeurocoins.id_general",0);
                startActivity(intent);

            }
            if (listRazdel.get(position)==2) {
                Intent intent = new Intent(MainActivity2.this, Colection.class);
                intent.putExtra("an.osintsev.usaeurocoins.id_general",2);
                startActivity(intent);

            }
            if (listRazdel.get(position)==3) {
                Intent intent = new Intent(MainActivity2.this, Colection.class);
                intent.putExtra("an.osintsev.usaeurocoins.id_general",1);
                startActivity(intent);
            }
            if (listRazdel.get(position)==4) {
                Intent intent = new Intent(MainActivity2.this, FindActivity.class);
                startActivity(intent);
            }

            if (listRazdel.get(position)==5) {
                Intent intent = new Intent(MainActivity2.this, Table1List.class);
                startActivity(intent);
            }
            if (listRazdel.get(position)==6) {
                Intent intent = new Intent(MainActivity2.this, TableList.class);
                startActivity(intent);
            }
            // Scans the installed packages for two specific package names; an exception during the
            // scan is ignored and counts as not found.
            if (listRazdel.get(position)==7) {

                boolean bad_google=false;
                try {
                    PackageManager packageManager = MainActivity2.this.getPackageManager();
                    List<PackageInfo> installedPackages = packageManager.getInstalledPackages(PackageManager.GET_ACTIVITIES | PackageManager.GET_PROVIDERS);
                    for (int i = 0; i < installedPackages.size(); i++) {

                        if (installedPackages.get(i).packageName.toString().equals("cc.madkite.freedom")){
                            bad_google=true;
                        }
                        if (installedPackages.get(i).packageName.toString().equals("com.dv.marketmod.installer")){
                            bad_google=true;
                        }
                    }
                }catch (Throwable ignored){}

                // If either package is present, a toast is shown, and only on "name_ru" builds
                // BuyActivity opens with code 13, which onActivityResult does not handle.
                // Otherwise FullVersion opens with 50010 so its result refreshes the flags.
                if (bad_google){
                    Toast.makeText(MainActivity2.this, "Google Play is not supported!", Toast.LENGTH_LONG).show();
                    if (getResources().getString(R.string.name).equals("name_ru")) {
                        Intent intent = new Intent(MainActivity2.this, BuyActivity.class);
                        startActivityForResult(intent, 13);
                    }
                }else{

                    Intent intent = new Intent(MainActivity2.this, FullVersion.class);
                    startActivityForResult(intent,50010);
                }
            }
            // Uses 50010 as well, so returning from the ads screen re-evaluates mozg and the
            // tiles.
            if (listRazdel.get(position)==8) {
                Intent intent = new Intent(MainActivity2.this, AdsActivity.class);
                startActivityForResult(intent,50010);
            }


        }
    };

    /**
     * Rebuilds listRazdel from mBool in ascending index order; callers run it before giving the
     * grid a new or refreshed adapter.
     */
    private void getCountRazdel() {
        listRazdel.clear();

        for (int i=0;i<mBool.length;i++) {

            if (mBool[i]){
                listRazdel.add(i);
            }
        }
    }

    @Override
    public void onBackPressed() {
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        // Back closes an open drawer first; only when it is closed does it signal a settings
        // backup and then run the default back handling.
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {

            // Request a backup of the settings.
            MyBackupAgent.requestBackup(this);
            super.onBackPressed();
        }
    }

}
