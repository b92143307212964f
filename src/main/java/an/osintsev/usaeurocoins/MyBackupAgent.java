package an.osintsev.usaeurocoins;

import android.app.backup.BackupAgentHelper;
import android.app.backup.BackupHelper;
import android.app.backup.BackupManager;
import android.app.backup.SharedPreferencesBackupHelper;
import android.content.Context;
import android.content.SharedPreferences;

/**
 * Backs up the "mysettings" preferences file that MainActivity2 uses for its own settings.
 */
public class MyBackupAgent extends BackupAgentHelper {
    private SharedPreferences mSettings;

    @Override
    public void onCreate() {
        // The name must stay equal to APP_PREFERENCES in MainActivity2, or the wrong file is
        // backed up.
        mSettings = getSharedPreferences("mysettings", Context.MODE_PRIVATE);

        // We want our backup agent to make use of the helper class
        // SharedPreferencesBackupHelper.
        BackupHelper settingsBackupHelper = new SharedPreferencesBackupHelper(this, "mysettings");
        /*
         Here we must use addHelper to add the settings BackupHelper
         addHelper is a method of BackupAgentHelper which takes two
         arguments, a String key, and our settingsBackupHelper.

         The String key can be any non-empty String value which uniquely identifies the
         BackupHelper within the backup.
         */
        addHelper("myprefs", settingsBackupHelper);
    }

    /**
     * Only marks the data as changed; the system decides when the backup actually runs.
     */
    public static void requestBackup(Context context) {
        // Notify the backup manager that the data has changed.
        BackupManager backupManager = new BackupManager(context);
        backupManager.dataChanged();
    }


}
