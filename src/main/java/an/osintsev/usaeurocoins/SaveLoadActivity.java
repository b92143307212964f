/*
 * Backs up and restores the user's coin records. To save, a background task copies the rows of the
 * monets table whose value is above zero or whose comment or price is non-empty into
 * my_collection. The system picker is then asked for a file, and onActivityResult writes the list
 * as delimited text lines. To load, the picker returns a file whose name must contain usaeuro,
 * which is parsed back into my_collection. A second task then clears those columns on every row
 * and writes each record back by _id in one transaction, advancing the progress bar.
 * my_collection, collected, dbOpenHelper and database are shared between the UI thread and the
 * tasks, and the list must be filled before either the write or the restore runs.
 */
package an.osintsev.usaeurocoins;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.OpenableColumns;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Calendar;

public class SaveLoadActivity extends Activity {

    /**
     * Filled either by copydataout from the database or by parsing a chosen file, and cleared
     * before each fill; the save branch of onActivityResult and load_base both read it.
     */
    private ArrayList<Backup> my_collection = new ArrayList<Backup>(); // коллекция для загрузки, выгрузки базы
    /**
     * Set false at the start of copydataout and true only after the cursor is read and the
     * database closed, so a failed or partial read never reaches the file write.
     */
    private boolean collected = false; // my_collection holds the database's rows for a save

    private ExternalDbOpenHelper dbOpenHelper;

    private SQLiteDatabase database;
    final String DIR_SD = "usaeuro";
    private final String DB_NAME = "eurousa.db";

    int myProgress = 0;
    ProgressBar myProgressBar;

    /**
     * Stays -1 until onCreate reads the stored value. 0 selects the two-argument
     * ExternalDbOpenHelper constructor; any other value, including -1, selects the three-argument
     * one.
     */
    private int basePath = -1;

    private SharedPreferences mSettings;       // настройки программы
    private final String APP_PREFERENCES = "mysettings";        // общие настройки

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.saveload);

        setTitle(getResources().getString(R.string.backup));

        mSettings = getSharedPreferences(APP_PREFERENCES, Context.MODE_PRIVATE); // загружаем общие настройки
        // определяем - с какой базой работать
        basePath = mSettings.getInt(getResources().getString(R.string.APP_PREFERENCES_BASE_PATH), -1);

        // Hidden until load_base shows it during a restore; the save path uses a ProgressDialog
        // instead.
        myProgressBar = findViewById(R.id.progressLoad);
        myProgressBar.setVisibility(View.GONE);
    }

    /**
     * Dispatches by view id. butSave starts the collect-then-pick save flow and butLoad opens the
     * picker for a file to restore; any other id does nothing.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.butSave:
                // Просто сохраним обратно файл
                writeFileSD();
                break;
            case R.id.butLoad:
                // создадим коллескцию из файла и вызовем создание новой базы
                readFileSD();
                break;
        }
    }

    // сохранение данных в файл
    void writeFileSD() {
        new save_base().execute(); // создадим резервную коллекцию
    }

    void readFileSD() {
        Intent intent = new Intent();
        // ACTION_OPEN_DOCUMENT with CATEGORY_OPENABLE asks the system picker for a text file; its
        // URI comes back in onActivityResult under LoadFile_REQUEST_CODE.
        intent.setAction(Intent.ACTION_OPEN_DOCUMENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("text/*");
        startActivityForResult(intent, MyCode.LoadFile_REQUEST_CODE);

    }

    /**
     * Normally runs on the save_base worker thread, but onActivityResult also calls it directly on
     * the UI thread. Any Throwable is reported through a toast posted with runOnUiThread, because
     * a toast cannot be shown from a thread without a looper; collected then stays false.
     */
    void copydataout() {
        try {
            collected = false;
            if (basePath == 0)
                dbOpenHelper = new ExternalDbOpenHelper(this, DB_NAME);
            else
                dbOpenHelper = new ExternalDbOpenHelper(this, DB_NAME, 0);

            database = dbOpenHelper.openDataBase();
            // When openDataBase returns null nothing is read, collected stays false, and
            // onPostExecute opens no save picker.
            if (database != null) {

                my_collection.clear();

                // Rows left out here are still restored correctly, because load_base first resets
                // every row to zero and empty before applying the backup.
                String selectFavorites = "SELECT _id,value,quality,coment,myprice from monets where value>0 or LENGTH(coment)>0 or LENGTH(myprice)>0";

                Cursor c_favorites = database.rawQuery(selectFavorites, null);

                while (c_favorites.moveToNext()) {
                    Backup my_elem = new Backup();
                    my_elem.my_id = c_favorites.getInt(c_favorites.getColumnIndex("_id"));
                    my_elem.my_count = c_favorites.getInt(c_favorites.getColumnIndex("value"));
                    my_elem.my_quality = c_favorites.getInt(c_favorites.getColumnIndex("quality"));
                    my_elem.my_comment = c_favorites.getString(c_favorites.getColumnIndex("coment"));
                    // Null comments and prices become empty strings; otherwise string
                    // concatenation in the save step would write the text null into those fields.
                    if (my_elem.my_comment == null) my_elem.my_comment = "";
                    my_elem.my_price = c_favorites.getString(c_favorites.getColumnIndex("myprice"));
                    if (my_elem.my_price == null) my_elem.my_price = "";
                    my_collection.add(my_elem);

                }
                c_favorites.close();
                if (database != null) database.close();
                if (dbOpenHelper != null) dbOpenHelper.close();
                collected = true;
            }
        } catch (final Throwable e) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    Toast.makeText(SaveLoadActivity.this, getString(R.string.errorsave) + e.toString(), Toast.LENGTH_LONG).show();
                }
            });
        }
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    /**
     * Collects the rows off the UI thread and then asks where to save them. The bytes are written
     * only when the 61013 result arrives; a screen recreated meanwhile collects the rows again then.
     */
    private class save_base extends AsyncTask<Void, Void, Void> {

        ProgressDialog WaitingDialog;

        @Override
        protected void onPreExecute() {
            // Indeterminate because the number of rows is not known until the query has run.
            WaitingDialog = ProgressDialog.show(SaveLoadActivity.this,
                    getResources().getString(R.string.savehead),
                    getResources().getString(R.string.createbody), true);
        }

        @Override
        protected void onPostExecute(Void result) {
            // The dialog is dismissed before the collected check, so a failed read still clears
            // it; copydataout has already shown its error.
            if (WaitingDialog != null && WaitingDialog.isShowing()) WaitingDialog.dismiss();
            if (!collected) return;

            Intent intent = new Intent(Intent.ACTION_CREATE_DOCUMENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.setType("text/plain");
            // Calendar.MONTH counts from 0, hence the +1, and no number is zero-padded: day 7 with
            // MONTH 0 gives usaeuro_7_1_ followed by the year and .bup. The load branch requires
            // the usaeuro part.
            Calendar calendar = Calendar.getInstance();
            String month = Integer.toString(calendar.get(Calendar.MONTH) + 1);
            intent.putExtra(Intent.EXTRA_TITLE,
                    "usaeuro_"
                            + Integer.toString(calendar.get(Calendar.DAY_OF_MONTH)) + "_"
                            + month + "_"
                            + Integer.toString(calendar.get(Calendar.YEAR))
                            + ".bup");
            startActivityForResult(intent, MyCode.SaveFile_REQUEST_CODE);

        }

        @Override
        protected Void doInBackground(Void... voids) {
            // Only the database read runs here; the file itself is written later on the UI thread,
            // once the picker returns a URI.
            copydataout();
            return null;
        }
    }

    // код возврата при перезаписи базы
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent resultData) {
        super.onActivityResult(requestCode, resultCode, resultData);
        // Each branch acts only on RESULT_OK, so cancelling either picker changes nothing.
        if (requestCode == MyCode.SaveFile_REQUEST_CODE && resultCode == RESULT_OK) {
            // The result data contains a URI for the document created
            if (!collected) copydataout();
            if (resultData != null && collected) {
                OutputStream out = null;
                try {
                    out = getContentResolver().openOutputStream(resultData.getData());
                    String tmp_string = "";
                    String s = getString(R.string.delimeter); // разделитель
                    // Every field is followed by the delimiter and every record by CRLF. With
                    // delimiter D, the record 12, 3, 1, "", "" becomes 12D3D1DD followed by
                    // another D and CRLF. The load branch splits on the same two separators.
                    for (int i = 0; i < my_collection.size(); i++) {
                        tmp_string += my_collection.get(i).my_id + s;
                        tmp_string += my_collection.get(i).my_count + s;
                        tmp_string += my_collection.get(i).my_quality + s;
                        tmp_string += my_collection.get(i).my_comment + s;
                        tmp_string += my_collection.get(i).my_price + s;
                        tmp_string += "\r\n";
                    }
                    // getBytes uses the platform default charset, and the load branch decodes with
                    // ByteArrayOutputStream.toString, also the default charset, so both must
                    // agree.
                    out.write(tmp_string.getBytes());
                    Toast.makeText(SaveLoadActivity.this, R.string.msg_save2, Toast.LENGTH_LONG).show();
                } catch (IOException e) {
                    Toast.makeText(SaveLoadActivity.this, getString(R.string.errorsave) + e.toString(), Toast.LENGTH_LONG).show();
                } finally {
                    try {
                        // A failure while closing is ignored, because the write has already
                        // succeeded or its error has already been shown.
                        if (out != null) out.close();
                    }
                    catch (IOException e) {}
                }

            }
        }

        if (requestCode == MyCode.LoadFile_REQUEST_CODE && resultCode == RESULT_OK) {
            if (resultData != null) {
                // Only names containing usaeuro, as the save step suggests them, are accepted; any
                // other file shows an alert and leaves the database untouched.
                if (getFileName(resultData.getData()).contains("usaeuro")) {
                    InputStream inputStream = null;
                    try {
                        inputStream = getContentResolver().openInputStream(resultData.getData());
                        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                        int bufferSize = 1024;
                        byte[] buffer = new byte[bufferSize];
                        int len = 0;
                        // Copies the whole file into memory in 1024-byte chunks until read returns
                        // -1.
                        while ((len = inputStream.read(buffer)) != -1) {
                            byteArrayOutputStream.write(buffer, 0, len);
                        }

                        my_collection.clear();
                        // String.split drops trailing empty strings, so the CRLF after the last
                        // record adds no empty record.
                        String[] result_load = byteArrayOutputStream.toString().split("\r\n");
                        for (int i = 0; i < result_load.length; i++) {
                            // split treats the delimiter resource as a regular expression.
                            // Trailing empty fields are dropped too, so a record with empty
                            // comment and price yields three parts, and those two Backup fields
                            // keep whatever value a new Backup has.
                            String[] coin = result_load[i].split(getString(R.string.delimeter)); // коснанта в xml
                            Backup my_elem = new Backup();
                            // Parts map by position: 0 id, 1 count, 2 quality, 3 comment, 4 price.
                            // Parts beyond index 4 are ignored.
                            for (int j = 0; j < coin.length; j++) {
                                if (j == 0) my_elem.my_id = Integer.parseInt(coin[j]);
                                if (j == 1) my_elem.my_count = Integer.parseInt(coin[j]);
                                if (j == 2) my_elem.my_quality = Integer.parseInt(coin[j]);
                                if (j == 3) my_elem.my_comment = coin[j];
                                if (j == 4) my_elem.my_price = coin[j];
                            }

                            my_collection.add(my_elem);
                        }
                        // load_base reads my_collection from its worker thread, so the list must
                        // not be refilled until the task has finished.
                        new load_base().execute(); // код для загрузки в базу
                    } catch (IOException | NumberFormatException e) {
                        // A read error or a non-numeric id, count or quality stops the load before
                        // load_base starts, so a half-parsed list never reaches the database.
                        Toast.makeText(SaveLoadActivity.this, getString(R.string.errorany) + e.toString(), Toast.LENGTH_LONG).show();
                    } finally {
                        try {
                            if (inputStream != null)
                                inputStream.close();
                        } catch (IOException e) {
                        }
                    }
                }
                else // ошибочное имя файла
                {
                    MyCode.alert(getString(R.string.loaderrtype), SaveLoadActivity.this);
                }
            }
        }
    }

    /**
     * Writes my_collection into the database, with the progress bar counting one step per record.
     */
    private class load_base extends AsyncTask<Void, Integer, Void> {
        @Override
        protected void onPreExecute() {
            myProgressBar.setVisibility(View.VISIBLE);
            myProgress = 0;
            // The maximum equals the record count, so with 40 records the bar is full when
            // progress 40 arrives.
            myProgressBar.setMax(my_collection.size());
        }

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                if (basePath == 0)
                    dbOpenHelper = new ExternalDbOpenHelper(SaveLoadActivity.this, DB_NAME);
                else
                    dbOpenHelper = new ExternalDbOpenHelper(SaveLoadActivity.this, DB_NAME, 0);
                database = dbOpenHelper.openDataBase(); // получим базу
                if (database != null) {
                    try {
                        // The reset and all per-record updates share one transaction. If any
                        // statement throws, setTransactionSuccessful is skipped and endTransaction
                        // rolls everything back, leaving the previous data.
                        database.beginTransaction();

                        // обнулим от прошлых значений
                        String s = "update monets set value=0, quality=0, coment='', myprice='' WHERE _id>-1";
                        database.execSQL(s);

                        for (int i = 0; i < my_collection.size(); i++) {
                            // формируем строку для запроса
                            s = "update monets set value=?, quality=?, coment=?, myprice=? WHERE _id=?";
                            database.execSQL(s, new Object[]{
                                    Integer.toString(my_collection.get(i).my_count),
                                    Integer.toString(my_collection.get(i).my_quality),
                                    my_collection.get(i).my_comment,
                                    my_collection.get(i).my_price,
                                    Integer.toString(my_collection.get(i).my_id)});
                            // i+1, so after the first record the bar reads 1 and after the last it
                            // equals the maximum.
                            publishProgress(i + 1);
                        }

                        // Reached only after the reset and every update have succeeded.
                        database.setTransactionSuccessful();

                    } finally {
                        database.endTransaction();
                        if (database != null) database.close();
                        if (dbOpenHelper != null) dbOpenHelper.close();
                    }
                }
            } catch (final Throwable e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        Toast.makeText(SaveLoadActivity.this, getString(R.string.errordb) + e.toString(), Toast.LENGTH_LONG).show();
                    }
                });

                // Returning here skips the success toast below.
                return null;
            }
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(SaveLoadActivity.this, R.string.msg_load, Toast.LENGTH_LONG).show();
                }
            });

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // Runs after both success and failure, because doInBackground catches its own errors.
            myProgressBar.setVisibility(View.GONE); // чтобы ничего не мелькало
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            myProgressBar.setProgress(values[0]);

        }

    }

    /**
     * Uses the provider's DISPLAY_NAME for content URIs; otherwise, or when that gives null, the
     * last segment of uri.getPath() is used, so /a/b/usaeuro_1.bup yields usaeuro_1.bup.
     */
    private String getFileName(Uri uri) {
        String result = null;
        if (uri.getScheme().equals("content")) {
            Cursor cursor = getContentResolver().query(uri, null, null, null, null);
            try {
                if (cursor != null && cursor.moveToFirst()) {
                    result = cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME));
                }
            } finally {
                cursor.close();
            }
        }
        if (result == null) {
            result = uri.getPath();
            int cut = result.lastIndexOf('/');
            if (cut != -1) {
                result = result.substring(cut + 1);
            }
        }
        return result;
    }

}
