package an.osintsev.usaeurocoins;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

/**
 * The search form: section, nominal, have state and year. Find builds the WHERE clause that
 * SearchActivity appends to its select, and opens SearchActivity with it.
 */
public class FindActivity extends Activity {

    /**
     * Parallel to R.array.razdel_list: the condition on general._id of each section, and the
     * section code SearchActivity formats the rows by (3 USA regular, 0 USA commemorative,
     * 2 euro circulation, 1 euro commemorative).
     */
    String[] mRazdel = {"general._id>2", "general._id=0", "general._id=2", "general._id=1"};
    int[] mIdGeneral = {3, 0, 2, 1};
    /**
     * Parallel to R.array.nominal_style. Entry 0 is any nominal; the others are compared with
     * monets.nominal as in Book_Main.
     */
    String[] mNominal = {"", "0.01", "0.02", "0.05", "0.1", "0.2", "0.25", "0.5", "1", "2", "5", "10"};
    /**
     * Parallel to R.array.date_list: all coins, missing (count 0), in the collection (count above
     * 0), duplicates (count above 1), the same filters Book_Main builds.
     */
    String[] mValue = {"", " and monets.value=0", " and monets.value>0", " and monets.value>1"};

    private Spinner spinRazdel, spinNominal, spinValue;
    private EditText editYear;
    private SharedPreferences sp;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.find);

        sp = PreferenceManager.getDefaultSharedPreferences(this);

        spinRazdel = (Spinner) findViewById(R.id.spinRazdel);
        spinNominal = (Spinner) findViewById(R.id.spinNominal);
        spinValue = (Spinner) findViewById(R.id.spinValue);
        editYear = (EditText) findViewById(R.id.editYear);
        Button butfind = (Button) findViewById(R.id.butfind);
        butfind.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Find();
            }
        });
    }

    /**
     * Only fixed literals and the year as a parsed integer go into the SQL text, because
     * SearchActivity pastes it into its query without bind arguments. A year that is not a
     * whole number shows msg_year and nothing is searched.
     */
    private void Find() {
        int razdel = spinRazdel.getSelectedItemPosition();
        int nominal = spinNominal.getSelectedItemPosition();
        int value = spinValue.getSelectedItemPosition();

        String Query = " where " + mRazdel[razdel];
        if (nominal > 0) Query += " and monets.nominal=" + mNominal[nominal];
        String s_year = editYear.getText().toString().trim();
        if (!s_year.equals("")) {
            int year;
            try {
                year = Integer.parseInt(s_year);
            } catch (NumberFormatException e) {
                Toast.makeText(this, getResources().getString(R.string.msg_year), Toast.LENGTH_LONG).show();
                return;
            }
            Query += " and monets.year='" + Integer.toString(year) + "'";
        }
        Query += mValue[value];

        // The user's sort order, as Book_Main adds it.
        int TypeSortMoney = Integer.parseInt(sp.getString(getString(R.string.APP_PREFERENCES_TYPESORTMONEY), "0"));
        Query += " ORDER BY " + getResources().getStringArray(R.array.NameSortFull)[TypeSortMoney];

        Intent intent = new Intent(FindActivity.this, SearchActivity.class);
        intent.putExtra("an.osintsev.usaeurocoins.sql_query", Query);
        intent.putExtra("an.osintsev.usaeurocoins.id_general", mIdGeneral[razdel]);
        startActivity(intent);
    }
}
