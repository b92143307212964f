/*
 * Backs up the coin table of a local SQLite database to Google Drive as a text file and restores
 * the table from such a file. onCreate starts Google sign-in, and only a successful result builds
 * the Drive client in mDriveServiceHelper and enables both buttons. Saving reads the rows into
 * four parallel lists on a background thread, then uploads four lines per row. Loading lets the
 * user pick a file, parses it back into the same lists and updates the table row by row in one
 * transaction. The lists, database and helper are shared fields: each task recreates them, and
 * CloseDB releases the connection.
 */
package an.osintsev.usaeurocoins;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.Scope;
import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.json.JsonFactory;
import com.google.api.client.json.jackson2.JacksonFactory;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.DriveScopes;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Scanner;

public class SaveDrive extends Activity {

    /**
     * Parallel per-row lists where index i holds row i's value, quality, comment and price;
     * copydataout fills them for a save and file parsing fills them for a load.
     */
    private ArrayList<Integer> my_count;
    private ArrayList<Integer> my_quality;
    private ArrayList<String> my_comment;
    private ArrayList<String> my_price;

    private SharedPreferences mSettings;
    private ExternalDbOpenHelper dbOpenHelper;
    private SQLiteDatabase database;
    int myProgress;
    ProgressBar myProgressBar;
    private Button Load,Save;
    /**
     * Chooses the ExternalDbOpenHelper constructor: 0 uses the two-argument form, and every other
     * value, including the -1 default, uses the three-argument form.
     */
    private int path = -1;


    private static final String TAG = "google-drive";
    private static final JsonFactory JSON_FACTORY = JacksonFactory.getDefaultInstance();

    private DriveServiceHelper mDriveServiceHelper;

    private final String APP_PREFERENCES = "mysettings";
    /**
     * Type string passed both to the file picker and to file creation, so the picker offers the
     * same type this class saves. NEW_FILENAME is the name given to the Drive file.
     */
    final String OLD_TYPE ="eurousa/db";
    final String NEW_FILENAME="eurousa";
    private final String  DB_NAME= "eurousa.db";

    public SaveDrive(){
        myProgress = 0;
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.savedrop);

        mSettings = getSharedPreferences(APP_PREFERENCES, Context.MODE_PRIVATE);
        path = mSettings.getInt(getResources().getString(R.string.APP_PREFERENCES_BASE_PATH),-1);
        setTitle("Google Drive");
        myProgressBar = findViewById(R.id.progressSave);
        myProgressBar.setVisibility(View.GONE);
        Save = findViewById(R.id.butSaveDrop);
        Load = findViewById(R.id.butLoadDrop);
        // Both actions need mDriveServiceHelper, so the buttons stay disabled until sign-in
        // succeeds.
        Load.setEnabled(false);
        Save.setEnabled(false);

        requestSignIn();
    }

    /**
     * Asks for email and the DRIVE_FILE scope, which limits Drive access to files the app creates
     * or the user opens with it.
     */
    private void requestSignIn() {
        GoogleSignInOptions signInOptions =
                new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                        .requestEmail()
                        .requestScopes(new Scope(DriveScopes.DRIVE_FILE))
                        .build();
        GoogleSignInClient client = GoogleSignIn.getClient(this, signInOptions);

        // The result of the sign-in Intent is handled in onActivityResult.
        startActivityForResult(client.getSignInIntent(), MyCode.RC_SIGN_IN);
    }

    /**
     * On success, enables the buttons and builds a Drive client using the same DRIVE_FILE scope.
     * The root URL comes from the "driveurl" preference and falls back to Drive.DEFAULT_ROOT_URL.
     * On failure it only shows an alert, so the buttons stay disabled.
     */
    private void handleSignInResult(Intent result) {
        GoogleSignIn.getSignedInAccountFromIntent(result)
                .addOnSuccessListener(googleAccount -> {

                    Load.setEnabled(true);
                    Save.setEnabled(true);

                    // Use the authenticated account to sign in to the Drive service.
                    GoogleAccountCredential credential =
                            GoogleAccountCredential.usingOAuth2(
                                    this, Collections.singleton(DriveScopes.DRIVE_FILE));
                    credential.setSelectedAccount(googleAccount.getAccount());
                    Drive googleDriveService =
                            new Drive.Builder(
                                    AndroidHttp.newCompatibleTransport(),
                                    JSON_FACTORY,
                                    credential)
                                    .setApplicationName(getResources().getString(R.string.app_name))
                                    .setRootUrl(mSettings.getString("driveurl", Drive.DEFAULT_ROOT_URL))
                                    .build();


                    mDriveServiceHelper = new DriveServiceHelper(googleDriveService);

                })
                .addOnFailureListener(exception -> MyCode.alert(exception.toString(),this));
    }



    //просмотр контента google drive
    private void openFilePicker() {
        // Does nothing until sign-in has created the helper.
        if (mDriveServiceHelper != null) {

            Intent pickerIntent = mDriveServiceHelper.createFilePickerIntent(OLD_TYPE);

            startActivityForResult(pickerIntent, MyCode.REQUEST_CODE_OPENDRIVE);
        }
    }
    //Заполнение массивов исходными данными из БД
    void copydataout() {
        try {
            if (path==0) {
                dbOpenHelper = new ExternalDbOpenHelper(this, DB_NAME);
            } else {
                dbOpenHelper = new ExternalDbOpenHelper(this, DB_NAME, 0);
            }

            database = dbOpenHelper.openDataBase();
            if (database != null) {

                my_count = new ArrayList<Integer>();
                my_quality = new ArrayList<Integer>();
                my_comment = new ArrayList<String>();
                my_price = new ArrayList<String>();
                Cursor cur = database.rawQuery("SELECT value,quality,coment,myprice from monets ORDER BY _id ASC", null);
                while (cur.moveToNext()) {
                    my_count.add(cur.getInt(cur.getColumnIndex("value")));
                    my_quality.add(cur.getInt(cur.getColumnIndex("quality")));
                    String coment = cur.getString(cur.getColumnIndex("coment"));
                    if(coment!=null)
                        my_comment.add(coment);
                    else
                        my_comment.add("");
                    String mine = cur.getString(cur.getColumnIndex("myprice"));
                    if(mine!=null)
                        my_price.add(mine);
                    else
                        my_price.add("");
                }
                cur.close();
            }
        } catch (final Throwable t) {
            my_count = null; // nothing to upload
            runOnUiThread(new Runnable() {

                public void run() {
                    Toast.makeText(SaveDrive.this,getResources().getString(R.string.errordb)+ t.toString(), Toast.LENGTH_LONG)
                            .show();
                }
            });
        } finally
        {
            CloseDB();
        }
    }
    /**
     * Handles resultCode
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent resultData) {

        // A sign-in result is handled only with RESULT_OK and non-null data; a cancelled sign-in
        // leaves the buttons disabled. A picker result opens the file only when it carries a Uri.
        switch (requestCode) {
            case MyCode.RC_SIGN_IN:
                // Handles the result of the sign-in Intent
                if (resultCode == Activity.RESULT_OK && resultData != null) {
                    handleSignInResult(resultData);
                }
                break;
            case MyCode.REQUEST_CODE_OPENDRIVE:
                if (resultCode == Activity.RESULT_OK) {

                    Uri uri = null;
                    if (resultData != null) {
                        uri = resultData.getData();
                        if (uri != null) {
                            openFileFromFilePicker(uri);
                        }
                    }
                }
                break;
        }

    }

    /**
     * Reads the picked document through the helper, then replaces all four lists with its parsed
     * lines. A parse error shows an alert and returns before load_drive starts, so the database is
     * not touched.
     */
    private void openFileFromFilePicker(Uri uri) {
        if (mDriveServiceHelper != null) {


            mDriveServiceHelper.openFileUsingStorageAccessFramework(getContentResolver(), uri)
                    .addOnSuccessListener(nameAndContent ->  {


                        my_count = new ArrayList<Integer>();
                        my_quality = new ArrayList<Integer>();
                        my_comment = new ArrayList<String>();
                        my_price = new ArrayList<String>();

                        int i;

                        String name = nameAndContent.first;
                        String content = nameAndContent.second;
                        Scanner scan = new Scanner(content);
                        i=0;

                        // Line i goes to list i % 4: 0 is count, 1 is quality, 2 is comment and 3
                        // is price. For example, 8 lines give 2 rows. A file cut short leaves the
                        // later lists shorter than my_count. A count or quality line that is not
                        // a number loads nothing.
                        try {
                            while (scan.hasNextLine()) {
                                String line = scan.nextLine();
                                if (i%4==0)
                                    my_count.add(Integer.parseInt(line));
                                if(i%4==1)
                                    my_quality.add(Integer.parseInt(line));
                                if(i%4==2)
                                    my_comment.add(line);
                                if(i%4==3)
                                    my_price.add(line);
                                i++;
                            }
                        } catch (NumberFormatException e) {
                            MyCode.alert(e.toString(), this);
                            return;
                        }
                        // The update starts only after every line has parsed.
                        new load_drive().execute();

                    })
                    .addOnFailureListener( exception ->
                            MyCode.alert(exception.toString(),this)
                            );

        }
    }

    public void onClickSave(View view) {

        new save_drive().execute();
    }
    public void onClickLoad(View view)
    {

        // Restoring overwrites the table, so the picker opens only after the user confirms; "no"
        // just closes the dialog.
        new AlertDialog.Builder(SaveDrive.this)
                .setTitle(getResources().getString(R.string.backup))
                .setMessage(getResources().getString(R.string.tLoadDrop))
                .setNegativeButton(android.R.string.no, null)
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface arg0, int arg1) {
                        openFilePicker();
                    }
                }).create().show();

    }
    /**
     * doInBackground reads the database through copydataout. onPostExecute then runs on the UI
     * thread, where it builds the text and starts the upload while a spinner dialog is shown.
     */
    private class save_drive extends AsyncTask<Void, Void,Void> {

        ProgressDialog WaitingDialog;


        @Override
        protected void onPreExecute() {
            WaitingDialog = ProgressDialog.show(SaveDrive.this,
                    getResources().getString(R.string.savehead),
                   getResources().getString(R.string.createbody), true);
        }

        @Override
        protected void onPostExecute(Void result) {

            // Skips the upload when sign-in has not finished or the read failed and set my_count
            // to null; the dialog below is dismissed either way.
            if (mDriveServiceHelper != null && my_count != null) {
                int size1 = my_count.size();
                int size2 = my_quality.size();
                int size4 = my_price.size();
                // The comment list is not compared, but copydataout adds one comment for every row
                // it adds to the other lists.
                if ((size1 == size2)&&
                        (size2 == size4)&&
                        (size1 == size4)) {
                    // Four CRLF-terminated lines per row, in the order the loader's i % 4 parser
                    // expects. For example, 2 rows give 8 lines, and Scanner.nextLine treats each
                    // "\r\n" as one separator.
                    StringBuilder sb = new StringBuilder();
                    int i;
                    for (i = 0; i < my_count.size(); i++) {
                        sb.append(my_count.get(i).toString() + "\r\n");
                        sb.append(my_quality.get(i).toString() + "\r\n");
                        sb.append(my_comment.get(i) + "\r\n");
                        sb.append(my_price.get(i) + "\r\n");
                    }
                    mDriveServiceHelper.createsaveFile(NEW_FILENAME, sb.toString(), OLD_TYPE)
                            .addOnSuccessListener(n -> MyCode.alert(getResources().getString(R.string.msg_save2), SaveDrive.this))
                            .addOnFailureListener(e -> Toast.makeText(SaveDrive.this, getResources().getString(R.string.msg_errordrive), Toast.LENGTH_LONG).show());
                }
                else
                {
                    // onPostExecute already runs on the UI thread, so this toast runs right away.
                    runOnUiThread(new Runnable() {

                        public void run() {
                            Toast.makeText(SaveDrive.this, R.string.msg_errordrive, Toast.LENGTH_LONG)
                                    .show();
                        }
                    });
                }
            }
            // Closes the spinner whether or not an upload was started.
            if (WaitingDialog != null) {
                if (WaitingDialog.isShowing()) {
                    WaitingDialog.dismiss();
                }
            }
        }

        @Override
        protected Void doInBackground(Void... voids) {

            copydataout();
            return null;
        }

    }
    /**
     * Writes the parsed lists into monets. The progress bar's maximum is the row count, and after
     * each update it is set to i + 1, so it reaches the maximum on the last row.
     */
    private class load_drive extends AsyncTask<Void, Integer, Void> {
        @Override
        protected void onPreExecute() {
            myProgressBar.setVisibility(View.VISIBLE);
            myProgress = 0;
            myProgressBar.setMax(my_count.size());
        }
        @Override
        protected void onPostExecute(Void result) {
            myProgressBar.setVisibility(View.GONE);
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                if (path==0) {
                    dbOpenHelper = new ExternalDbOpenHelper(SaveDrive.this, DB_NAME);
                } else {
                    dbOpenHelper = new ExternalDbOpenHelper(SaveDrive.this, DB_NAME, 0);
                }
                database = dbOpenHelper.openDataBase();
                if (database != null) {
                    try {
                        database.beginTransaction();

                        // Row i of the file updates the record with _id = i, so the file's first
                        // row goes to _id 0.
                        for (int i = 0; i < my_count.size(); i++) {

                            String qr = "";
                            // Text values are bound as arguments so quotes in them stay literal
                            Object[] args;
                            // Which columns are written depends on which lists reach full length.
                            // For example, 10 lines give counts 3, 3, 2, 2, so the second branch
                            // sets value and quality; 11 lines give 3, 3, 3, 2, so the third also
                            // sets coment. Numbers are concatenated into the SQL, and text is
                            // bound as arguments.
                            if (my_count.size() != my_quality.size()) {
                                qr = "update monets set value=" + Integer.toString(my_count.get(i)) +
                                        " WHERE _id=" + Integer.toString(i);
                                args = new Object[0];
                            } else if (my_count.size() != my_comment.size()) {
                                qr = "update monets set value=" + Integer.toString(my_count.get(i)) +
                                        ", quality=" + Integer.toString(my_quality.get(i)) +
                                        " WHERE _id=" + Integer.toString(i);
                                args = new Object[0];
                            } else if (my_count.size() != my_price.size()) {
                                qr = "update monets set value=" + Integer.toString(my_count.get(i)) +
                                        ", quality=" + Integer.toString(my_quality.get(i)) +
                                        ", coment=?" +
                                        " WHERE _id=" + Integer.toString(i);
                                args = new Object[]{my_comment.get(i)};
                            } else {
                                qr = "update monets set value=" + Integer.toString(my_count.get(i)) +
                                        ", quality=" + Integer.toString(my_quality.get(i)) +
                                        ", coment=?" +
                                            ", myprice=?" +
                                            " WHERE _id=" + Integer.toString(i);
                                args = new Object[]{my_comment.get(i), my_price.get(i)};
                            }
                            database.execSQL(qr, args);
                            publishProgress(i + 1);

                        }

                        // Reached only if every update succeeded; endTransaction without it rolls
                        // back, so one failing row leaves the whole table unchanged.
                        database.setTransactionSuccessful();
                    } finally {
                        database.endTransaction();
                        CloseDB();
                    }
                }

            } catch (final Throwable t) {
                // Shows the error and returns, so the success toast below is not shown.
                runOnUiThread(new Runnable() {

                    public void run() {
                        Toast.makeText(SaveDrive.this,getResources().getString(R.string.errordb)+ t.toString(), Toast.LENGTH_LONG)
                                .show();
                    }
                });

                return null;
            }
            // Reached when no exception was thrown while opening or updating.
            runOnUiThread(new Runnable() {

                public void run() {
                    Toast.makeText(SaveDrive.this, R.string.msg_load, Toast.LENGTH_LONG)
                            .show();
                }
            });

        return null;
        }

        /**
         * Runs on the UI thread with the value passed to publishProgress.
         */
        protected void onProgressUpdate(Integer... c) {
            super.onProgressUpdate(c);
                myProgressBar.setProgress(c[0]);
        }

        }


    /**
     * Nulls both fields after closing them, so a second call does nothing.
     */
    public void CloseDB() {
        if (database != null) {
            database.close();
            database = null;
        }
        if(dbOpenHelper != null)
        {
            dbOpenHelper.close();
            dbOpenHelper = null;
        }
    }

}
