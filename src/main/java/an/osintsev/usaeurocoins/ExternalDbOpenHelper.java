package an.osintsev.usaeurocoins;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * The catalogue database file (eurousa.db). The two-argument constructor places it in the app's
 * databases folder, the path MainActivity2 checks; the three-argument one in
 * getExternalFilesDir(null). updateDataBase builds the file from the SQL text in
 * assets/eurousa.sql when it does not exist yet; an existing file holds the user's marks and is
 * left alone.
 */
public class ExternalDbOpenHelper {
    private static final String SQL_ASSET = "eurousa.sql";

    private final Context context;
    private final File dbFile;
    private SQLiteDatabase database;

    public ExternalDbOpenHelper(Context context, String dbName) {
        this.context = context;
        dbFile = new File(String.format("//data//data//%s//databases//", context.getPackageName()), dbName);
    }

    public ExternalDbOpenHelper(Context context, String dbName, int external) {
        this.context = context;
        dbFile = new File(context.getExternalFilesDir(null), dbName);
    }

    /**
     * Runs the asset statement by statement: a statement ends with a line that ends in ";", and
     * lines starting with "--" are comments. A build that fails removes the file again, so the
     * next start builds it anew.
     */
    public void updateDataBase() throws IOException {
        if (dbFile.exists()) return;
        dbFile.getParentFile().mkdirs();
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(dbFile, null);
        boolean built = false;
        try {
            db.beginTransaction();
            BufferedReader in = new BufferedReader(new InputStreamReader(context.getAssets().open(SQL_ASSET), "UTF-8"));
            try {
                StringBuilder statement = new StringBuilder();
                String line;
                while ((line = in.readLine()) != null) {
                    if (line.startsWith("--")) continue;
                    statement.append(line).append('\n');
                    if (line.trim().endsWith(";")) {
                        db.execSQL(statement.toString());
                        statement.setLength(0);
                    }
                }
            } finally {
                in.close();
            }
            db.setTransactionSuccessful();
            built = true;
        } finally {
            if (db.inTransaction()) db.endTransaction();
            db.close();
            if (!built) SQLiteDatabase.deleteDatabase(dbFile);
        }
    }

    public SQLiteDatabase openDataBase() {
        database = SQLiteDatabase.openDatabase(dbFile.getPath(), null, SQLiteDatabase.OPEN_READWRITE);
        return database;
    }

    public void close() {
        if (database != null && database.isOpen()) database.close();
    }
}
