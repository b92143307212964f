/*
 * Edits one collection entry: a coin count, a quality grade and a free-text comment, all seeded
 * from intent extras and handed back as a RESULT_OK intent when OK is pressed. The count lives in
 * the count field. The plus and minus buttons, typing (through afterTextChanged) and the Enter or
 * O key all change it, and each path recolours the edit box with the same three-way rule. The
 * grade is picked in AddQualityActivity, started for a result, and onActivityResult stores the
 * answer. When the quality preference is off, the icon and label are hidden and the incoming grade
 * is returned unchanged.
 */
package an.osintsev.usaeurocoins;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

public class AddActivity extends Activity implements TextWatcher {

    /**
     * count is the working value returned on OK. quality is a grade index, with 1 to 8 mapped to
     * icons. coinId is only echoed back to the caller, and entryId is only passed to the info
     * screen.
     */
    private int count, quality, coinId, entryId;
    private String coinName, comment;
    EditText countEdit;
    ImageView qualityIcon;
    TextView commentText, nameText, qualityLabel;
    private SharedPreferences prefs;
    /**
     * Read from preferences in onCreate; it decides whether the grade icon is shown and tappable.
     */
    boolean showQuality=true;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        countEdit = (EditText)findViewById(R.id.kolmonet);
        qualityIcon = (ImageView) findViewById(R.id.iconQuality);
        commentText = (TextView)findViewById(R.id.e_comment);
        nameText=(TextView)findViewById(R.id.textName);
        qualityLabel  = (TextView)findViewById(R.id.textQ);
        prefs= PreferenceManager.getDefaultSharedPreferences(this);
        showQuality = prefs.getBoolean(getString(R.string.APP_PREFERENCES_QUALITY), true);
        // Each missing int extra falls back to -1. A count of -1 is shown as "-1" with the
        // below-one background until plus is pressed.
        count = getIntent().getIntExtra("an.osintsev.usaeurocoins.kol_monet", -1);
        coinId = getIntent().getIntExtra("an.osintsev.usaeurocoins.id_monet", -1);
        entryId = getIntent().getIntExtra("an.osintsev.usaeurocoins.id", -1);
        quality = getIntent().getIntExtra("an.osintsev.usaeurocoins.quality", -1);
        comment = getIntent().getStringExtra("an.osintsev.usaeurocoins.comment");
        coinName = getIntent().getStringExtra("an.osintsev.usaeurocoins.name_monet");
        nameText.setText(coinName);
        // line breaks are stored as "(%*)"
        commentText.setText(comment.replace("(%*)", "\n"));
        if (showQuality) {
        // Grades 1 to 8 each get their own icon, and 0, -1 or any other value shows the q_zero
        // icon.
        switch (quality){
            case 1 : qualityIcon.setImageResource(R.drawable.q_g); break;
            case 2 : qualityIcon.setImageResource(R.drawable.q_vg); break;
            case 3 : qualityIcon.setImageResource(R.drawable.q_f); break;
            case 4 : qualityIcon.setImageResource(R.drawable.q_vf); break;
            case 5 : qualityIcon.setImageResource(R.drawable.q_xf); break;
            case 6 : qualityIcon.setImageResource(R.drawable.q_unc); break;
            case 7 : qualityIcon.setImageResource(R.drawable.q_bu); break;
            case 8 : qualityIcon.setImageResource(R.drawable.q_proof); break;
            default : qualityIcon.setImageResource(R.drawable.q_zero); break;
        }
        // The picker gets the current grade and coin name, and its choice comes back through
        // onActivityResult.
        qualityIcon.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent in = new Intent(AddActivity.this,
                        AddQualityActivity.class);
                in.putExtra("an.osintsev.usaeurocoins.quality", quality);
                in.putExtra("an.osintsev.usaeurocoins.name_monet", coinName);
                startActivityForResult(in, MyCode.REQUEST_CODE_SET_QUALITY);
            }
        });
        } else {
            qualityIcon.setVisibility(View.GONE);
            qualityLabel.setVisibility(View.GONE);
        }

        // The default DigitsKeyListener lets through only digits 0 to 9, with no sign and no
        // decimal point.
        DigitsKeyListener digitsKeyListener = DigitsKeyListener.getInstance();
        countEdit.setKeyListener(digitsKeyListener);
        // The watcher is added before setText, so the initial text already runs afterTextChanged
        // and sets count and background.
        countEdit.addTextChangedListener(this);
        countEdit.setText(Integer.toString(count));
        countEdit.setOnKeyListener(new EditText.OnKeyListener() {
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Since && binds tighter than ||, this reads as (key down and Enter) or KEYCODE_O
                // on any action.
                if ((event.getAction() == KeyEvent.ACTION_DOWN)
                        && (keyCode == KeyEvent.KEYCODE_ENTER)
                        || (keyCode == KeyEvent.KEYCODE_O)) {

                    // Empty text is skipped here, because afterTextChanged has already set count
                    // to 0 for it.
                    if (!countEdit.getText().toString().equals("")) {
                        try {

                            // parseInt throws for a digit string beyond int range, for example
                            // "99999999999". The toast then shows and count keeps its previous
                            // value.
                            count = Integer.parseInt(countEdit.getText()
                                    .toString());
                            if (count > 1)
                                countEdit.setBackgroundResource(R.drawable.buttonedit1);
                            if (count < 1)
                                countEdit.setBackgroundResource(R.drawable.buttonedit2);
                            if (count == 1)
                                countEdit.setBackgroundResource(R.drawable.buttonedit0);
                        } catch (Throwable th) {
                            Toast.makeText(AddActivity.this,
                                    getResources().getString(R.string.msg_moneta),
                                    Toast.LENGTH_LONG).show();

                        }
                    }
                    // Returning true consumes the key, so the EditText does not also handle it.
                    return true;
                }
                return false;
            }
        });
        ImageView minusButton = (ImageView) findViewById(R.id.left);
        ImageView plusButton = (ImageView) findViewById(R.id.right);

        // Background rule: above one uses buttonedit1, below one uses buttonedit2, exactly one
        // uses buttonedit0. For example, 0 gives buttonedit2 and 3 gives buttonedit1.
        if (count > 1)
            countEdit.setBackgroundResource(R.drawable.buttonedit1);
        if (count < 1)
            countEdit.setBackgroundResource(R.drawable.buttonedit2);

        if (count == 1)
            countEdit.setBackgroundResource(R.drawable.buttonedit0);
        plusButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // There is no upper bound. setText then fires afterTextChanged, which parses back
                // the same value.
                count++;
                countEdit.setText(Integer.toString(count));
                if (count > 1)
                    countEdit.setBackgroundResource(R.drawable.buttonedit1);
                if (count < 1)
                    countEdit.setBackgroundResource(R.drawable.buttonedit2);

                if (count == 1)
                    countEdit.setBackgroundResource(R.drawable.buttonedit0);
            }
        });
        minusButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // Minus stops at 0, so a count of -1 from a missing extra stays -1 on minus and
                // becomes 0 on plus.
                if (count > 0) {
                    count--;
                    countEdit.setText(Integer.toString(count));
                    if (count > 1)
                        countEdit.setBackgroundResource(R.drawable.buttonedit1);
                    if (count < 1)
                        countEdit.setBackgroundResource(R.drawable.buttonedit2);

                    if (count == 1)
                        countEdit.setBackgroundResource(R.drawable.buttonedit0);
                }

            }
        });
    }

    /**
     * Buttons are told apart by view id. Cancel finishes without setResult, so the caller gets the
     * default RESULT_CANCELED.
     */
    public void button_Click(View view) {
        int id = view.getId();

        if (id == R.id.ok) {
            Intent intent = new Intent();
            intent.putExtra("an.osintsev.usaeurocoins.id_monet", coinId);
            // The result key uses "kol.monet" with a dot, unlike the "kol_monet" input key, so
            // callers must read this spelling.
            intent.putExtra("an.osintsev.usaeurocoins.kol.monet", count);
            intent.putExtra("an.osintsev.usaeurocoins.quality", quality );
            // Newlines are encoded back to "(%*)", which reverses the decoding done in onCreate.
            intent.putExtra("an.osintsev.usaeurocoins.comment", commentText.getText().toString() .replace("\n", "(%*)"));
            setResult(RESULT_OK, intent);

            finish();

        } else if (id == R.id.cancel) {
            finish();
        }
    }

    /**
     * Required by TextWatcher; only afterTextChanged does any work.
     */
    public void beforeTextChanged(CharSequence s, int start, int count,
                                  int after) {
    }

    public void onTextChanged(CharSequence s, int start, int before,
                              int count) {
    }

    /**
     * Keeps count in step with the typed text. Empty text means 0 with the below-one background,
     * and a parse failure shows a toast and leaves count as it was.
     */
    public void afterTextChanged(Editable s) {

        if (!countEdit.getText().toString().equals("")) {
            try {
                count = Integer.parseInt(countEdit.getText().toString());
                if (count > 1)
                    countEdit.setBackgroundResource(R.drawable.buttonedit1);
                if (count < 1)
                    countEdit.setBackgroundResource(R.drawable.buttonedit2);
                if (count == 1)
                    countEdit.setBackgroundResource(R.drawable.buttonedit0);
            } catch (Throwable th) {
                Toast.makeText(AddActivity.this,
                        getResources().getString(R.string.msg_moneta),
                        Toast.LENGTH_LONG).show();

            }
        } else {
            count = 0;

            countEdit.setBackgroundResource(R.drawable.buttonedit2);
        }
    }

    /**
     * Opens the detail screen with entryId under the id_monet key, not coinId.
     */
    public void info_Click(View view) {
        Intent in = new Intent(this, OldFullMonetActivity.class);
        in.putExtra("an.osintsev.usaeurocoins.id_monet", entryId);
        startActivity(in);

    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // AddQualityActivity answers with result code 60001
        if (requestCode == MyCode.REQUEST_CODE_SET_QUALITY && resultCode == MyCode.RESULT_CODE_SET_QUALITY && data != null) {
            // A missing extra sets quality to -1. The icon is then left as it was, but OK will
            // return -1.
            quality = data.getIntExtra("an.osintsev.usaeurocoins.quality", -1);
            if (quality!=-1)
            switch (quality){
                case 1 : qualityIcon.setImageResource(R.drawable.q_g); break;
                case 2 : qualityIcon.setImageResource(R.drawable.q_vg); break;
                case 3 : qualityIcon.setImageResource(R.drawable.q_f); break;
                case 4 : qualityIcon.setImageResource(R.drawable.q_vf); break;
                case 5 : qualityIcon.setImageResource(R.drawable.q_xf); break;
                case 6 : qualityIcon.setImageResource(R.drawable.q_unc); break;
                case 7 : qualityIcon.setImageResource(R.drawable.q_bu); break;
                case 8 : qualityIcon.setImageResource(R.drawable.q_proof); break;
                default : qualityIcon.setImageResource(R.drawable.q_zero); break;
            }

        }

    }
}
