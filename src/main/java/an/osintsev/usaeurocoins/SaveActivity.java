/*
 * Lets the user choose which of five columns to export and a file name, then hands the target
 * folder and file name back to the calling activity. The column choices live in the "mysettings"
 * shared preferences: onCreate copies them into the checkboxes, and onClickCheck writes a box back
 * as soon as it is clicked, so nothing else has to save them. button_Click either returns the
 * result and closes, or keeps the screen open with a message when the name is empty.
 */
package an.osintsev.usaeurocoins;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

public class SaveActivity extends Activity {
    /**
     * Folder name appended to the external storage root to build the path shown in textPath and
     * returned on OK.
     */
    final String DIR_SD = "Report";
    private final String APP_PREFERENCES = "mysettings";
    /**
     * Keys for the five column choices; a missing key reads as true, so with no stored choices
     * every column starts checked.
     */
    private final String APP_PREFERENCES_EXCELQUALITY = "excelquality";
    private final String APP_PREFERENCES_EXCELDVOR = "exceldvor";
    private final String APP_PREFERENCES_EXCELYEAR = "excelyear";
    private final String APP_PREFERENCES_EXCELCOUNT = "excelcount";
    private final String APP_PREFERENCES_EXCELCOMENT = "excelcoment";

    EditText file;
    TextView textPath;
    CheckBox CDvor, CYear, CQuality, CCount, CComent;
    private String path;
    private SharedPreferences mSettings;
    /**
     * Copies of the stored choices; only onCreate sets them, and later clicks change the
     * checkboxes and preferences, not these fields.
     */
    boolean b_dvor = true, b_quality = true, b_year = true, b_count = true, b_coment = true;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.csv_save);
        // Keeps the soft keyboard closed on entry even though the screen has a text field.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        mSettings = getSharedPreferences(APP_PREFERENCES, Context.MODE_PRIVATE);
        b_dvor = mSettings.getBoolean(APP_PREFERENCES_EXCELDVOR, true);
        b_quality = mSettings.getBoolean(APP_PREFERENCES_EXCELQUALITY, true);
        b_year = mSettings.getBoolean(APP_PREFERENCES_EXCELYEAR, true);
        b_count = mSettings.getBoolean(APP_PREFERENCES_EXCELCOUNT, true);
        b_coment = mSettings.getBoolean(APP_PREFERENCES_EXCELCOMENT, true);
        CDvor = findViewById(R.id.excelDvor);
        CDvor.setChecked(b_dvor);
        CYear = findViewById(R.id.excelYear);
        CYear.setChecked(b_year);
        CQuality = findViewById(R.id.excelQuality);
        CQuality.setChecked(b_quality);
        CCount = findViewById(R.id.excelCount);
        CCount.setChecked(b_count);
        CComent = findViewById(R.id.excelComent);
        CComent.setChecked(b_coment);

        file = findViewById(R.id.e_file);
        textPath = findViewById(R.id.textPath);

        setTitle(getResources().getString(R.string.saveexcel));

        // This text is both what the user sees and what button_Click returns as the folder, so
        // changing it changes the caller's result.
        textPath.setText(Environment.getExternalStorageDirectory().getAbsolutePath() + "/"+DIR_SD);
    }
    /**
     * Saves only the checkbox whose id matches; isChecked already gives the state after the click.
     * commit writes synchronously, so the choice is stored before the screen can close. Ids
     * outside the switch are ignored.
     */
    public void onClickCheck(View v) {
        switch (v.getId()) {
            case R.id.excelDvor:
                SharedPreferences.Editor edit2 = mSettings.edit();
                edit2.putBoolean(APP_PREFERENCES_EXCELDVOR, CDvor.isChecked());
                edit2.commit();
                break;
            case R.id.excelQuality:
                SharedPreferences.Editor edit3 = mSettings.edit();
                edit3.putBoolean(APP_PREFERENCES_EXCELQUALITY, CQuality.isChecked());
                edit3.commit();
                break;
            case R.id.excelYear:
                SharedPreferences.Editor edit4 = mSettings.edit();
                edit4.putBoolean(APP_PREFERENCES_EXCELYEAR, CYear.isChecked());
                edit4.commit();
                break;
            case R.id.excelCount:
                SharedPreferences.Editor edit5 = mSettings.edit();
                edit5.putBoolean(APP_PREFERENCES_EXCELCOUNT, CCount.isChecked());
                edit5.commit();
                break;
            case R.id.excelComent:
                SharedPreferences.Editor edit6 = mSettings.edit();
                edit6.putBoolean(APP_PREFERENCES_EXCELCOMENT, CComent.isChecked());
                edit6.commit();
                break;
        }
    }
    public void button_Click (View v){
        switch (v.getId()) {
            case R.id.oksave:
                Intent openFR = new Intent();

                // Only an empty box is rejected; any other text gets ".xls" appended, so "coins"
                // goes back as "coins.xls".
                if (!file.getText().toString().equals("")) {
                    openFR.putExtra("an.osintsev.usaeurocoins.path",
                            textPath.getText().toString());
                    openFR.putExtra("an.osintsev.usaeurocoins.file",
                            file.getText().toString() + ".xls");
                    // The caller tells this result apart by MyCode.RESULT_CODE_SET_EXCEL; Cancel
                    // finishes without setting one, which leaves the default RESULT_CANCELED.
                    setResult(MyCode.RESULT_CODE_SET_EXCEL, openFR);
                    finish();
                }
                else
                {
                    Toast.makeText(this, getResources().getString(R.string.msg_filename),Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.cancelsave:
                finish();

                break;

        }
    }
}
