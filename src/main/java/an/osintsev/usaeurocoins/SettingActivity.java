/*
 * Shows the settings screen from R.xml.settings and keeps the summaries of five list preferences
 * matched to their stored values. Each stored string is parsed as an index into its own string
 * array, once in onCreate and again on every shared-preference change. Two nested screens open
 * SaveLoadActivity and SaveDrive when clicked. The change listener is registered in onCreate after
 * the preference fields are looked up, and removed in onDestroy.
 */
package an.osintsev.usaeurocoins;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;

// настройки
public class SettingActivity extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * Default shared preferences, read by both onCreate and the change callback.
     */
    SharedPreferences sp;
    private ListPreference TShowMoney, TSortMoney, TCollection, TSize, TShowTable, TSpeed;
    private PreferenceScreen TSave, TDrop;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        addPreferencesFromResource(R.xml.settings);

        // запрос данных
        sp = PreferenceManager.getDefaultSharedPreferences(this);

        TShowMoney = (ListPreference)findPreference(getResources().getString(R.string.APP_PREFERENCES_TYPESELECTMONEY));
        // List values are stored as strings holding an index, with "0" when unset; a stored "2"
        // shows the third entry of monet_style.
        int i_s = Integer.parseInt(sp.getString(getString(R.string.APP_PREFERENCES_TYPESELECTMONEY), "0"));
        TShowMoney.setSummary(getResources().getStringArray(R.array.monet_style)[i_s]);

        TSortMoney = (ListPreference)findPreference(getResources().getString(R.string.APP_PREFERENCES_TYPESORTMONEY));
        i_s = Integer.parseInt(sp.getString(getString(R.string.APP_PREFERENCES_TYPESORTMONEY), "0"));
        TSortMoney.setSummary(getResources().getStringArray(R.array.StrNameSort)[i_s]);

        TCollection = (ListPreference)findPreference(getResources().getString(R.string.APP_PREFERENCES_COUNT_COLLECTION));
        // -1 means nothing is stored yet; the default index then comes from the size_collection
        // string resource, parsed as an integer.
        i_s = Integer.parseInt(sp.getString(getString(R.string.APP_PREFERENCES_COUNT_COLLECTION), "-1"));
        if (i_s==-1) i_s=Integer.parseInt(getResources().getString(R.string.size_collection));
        TCollection.setSummary(getResources().getStringArray(R.array.StrCollection)[i_s]);

        TSave = (PreferenceScreen) this.findPreference(getResources().getString(R.string.SaveLoad));
        TDrop = (PreferenceScreen) this.findPreference(getResources().getString(R.string.SaveDrop));

        TSize = (ListPreference)findPreference(getResources().getString(R.string.APP_PREFERENCES_SIZE_TEXT));
        i_s = Integer.parseInt(sp.getString(getString(R.string.APP_PREFERENCES_SIZE_TEXT), "-1"));
        if (i_s==-1) i_s=Integer.parseInt(getResources().getString(R.string.size_text));
        TSize.setSummary(getResources().getStringArray(R.array.StrSize)[i_s]);

        TShowTable = (ListPreference)findPreference(getResources().getString(R.string.APP_PREFERENCES_TYPESHOWTABLE));
        i_s = Integer.parseInt(sp.getString(getString(R.string.APP_PREFERENCES_TYPESHOWTABLE), "0"));
        TShowTable.setSummary(getResources().getStringArray(R.array.StrNameTableShow)[i_s]);

        // Registered only after every summary field is assigned, because the callback uses all of
        // them.
        sp.registerOnSharedPreferenceChangeListener(this);

        // переходы сохранение/Загрузка
        // BackUp
        TSave.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            public boolean onPreferenceClick(Preference arg0) {
                Intent intent = new Intent(SettingActivity.this, SaveLoadActivity.class);
                startActivity(intent);
                // Returning false lets the framework's own click handling continue after the
                // activity is started.
                return false;
            }
        });
        // SaveDrive
        TDrop.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            public boolean onPreferenceClick(Preference arg0) {
                Intent intent = new Intent(SettingActivity.this, SaveDrive.class);
                startActivity(intent);
                return false;
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Removed before super.onDestroy so no callback reaches this activity after it is gone.
        sp.unregisterOnSharedPreferenceChangeListener(this);
        super.onDestroy();
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences arg0, String arg1) {
        int i_s = Integer.parseInt(sp.getString(getString(R.string.APP_PREFERENCES_TYPESELECTMONEY), "0"));
        TShowMoney.setSummary(getResources().getStringArray(R.array.monet_style)[i_s]);

        i_s = Integer.parseInt(sp.getString(getString(R.string.APP_PREFERENCES_TYPESORTMONEY), "0"));
        TSortMoney.setSummary(getResources().getStringArray(R.array.StrNameSort)[i_s]);

        i_s = Integer.parseInt(sp.getString(getString(R.string.APP_PREFERENCES_COUNT_COLLECTION), "-1"));
        if (i_s==-1) i_s=Integer.parseInt(getResources().getString(R.string.size_collection));
        TCollection.setSummary(getResources().getStringArray(R.array.StrCollection)[i_s]);

        i_s = Integer.parseInt(sp.getString(getString(R.string.APP_PREFERENCES_SIZE_TEXT), "-1"));
        if (i_s==-1) i_s=Integer.parseInt(getResources().getString(R.string.size_text));
        TSize.setSummary(getResources().getStringArray(R.array.StrSize)[i_s]);

        i_s = Integer.parseInt(sp.getString(getString(R.string.APP_PREFERENCES_TYPESHOWTABLE), "0"));
        TShowTable.setSummary(getResources().getStringArray(R.array.StrNameTableShow)[i_s]);

    }

    @Override
    public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {
        super.onPreferenceTreeClick(preferenceScreen, preference);

        // A nested PreferenceScreen shows its content in a dialog, and getDialog returns null
        // until that dialog exists, hence the check.
        if (preference!=null && preference instanceof PreferenceScreen)
        {
            PreferenceScreen preferenceScreen1 = (PreferenceScreen)preference;
            if (preferenceScreen1.getDialog()!=null)
            {
                // give the nested screen's dialog the same background as this window
                Drawable currentBackground = this.getWindow().getDecorView().getBackground();
                // newDrawable from the constant state gives the dialog its own drawable instance
                // instead of attaching one drawable object to two windows.
                preferenceScreen1.getDialog().getWindow().getDecorView().setBackgroundDrawable(currentBackground.getConstantState().newDrawable());
            }
        }
        // The super call's result is discarded, and false is returned in every case.
        return false;
    }


}
