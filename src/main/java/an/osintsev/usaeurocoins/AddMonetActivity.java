/*
 * Edits only a coin count, shown under the coin name as the title, and returns it under
 * RESULT_CODE_SET_COUNT rather than RESULT_OK. The count field is changed by the plus and minus
 * buttons, by typing through afterTextChanged and by the Enter or O key. Every path applies the
 * same background rule: above one, below one and exactly one each get their own drawable.
 */
package an.osintsev.usaeurocoins;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

public class AddMonetActivity extends Activity implements TextWatcher {

    /**
     * Working value returned on OK; -1 when the extra is missing.
     */
    private int count;
    private String coinName;
    EditText countEdit;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.addmonet);

        countEdit = (EditText) findViewById(R.id.kolmonet);
        DigitsKeyListener digitsKeyListener = DigitsKeyListener.getInstance();
        countEdit.setKeyListener(digitsKeyListener);
        // The watcher is added before setText below, so the initial value already goes through
        // afterTextChanged.
        countEdit.addTextChangedListener(this);
        count = getIntent().getIntExtra("an.osintsev.usaeurocoins.kol_monet", -1);
        coinName = getIntent().getStringExtra("an.osintsev.usaeurocoins.name_monet");
        setTitle(coinName);
        countEdit.setText(Integer.toString(count));

        countEdit.setOnKeyListener(new EditText.OnKeyListener() {
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // && binds tighter than ||, so KEYCODE_O matches on any action, while Enter
                // matches only on key down.
                if ((event.getAction() == KeyEvent.ACTION_DOWN)
                        && (keyCode == KeyEvent.KEYCODE_ENTER)
                        || (keyCode == KeyEvent.KEYCODE_O)) {

                    if (!countEdit.getText().toString().equals("")) {
                        try {

                            // An out-of-range digit string makes parseInt throw; the toast appears
                            // and count is left unchanged.
                            count = Integer.parseInt(countEdit.getText()
                                    .toString());
                            if (count > 1)
                                countEdit.setBackgroundResource(R.drawable.buttonedit1);
                            if (count < 1)
                                countEdit.setBackgroundResource(R.drawable.buttonedit2);
                            if (count == 1)
                                countEdit.setBackgroundResource(R.drawable.buttonedit0);
                        } catch (Throwable th) {
                            Toast.makeText(AddMonetActivity.this,
                                    getResources().getString(R.string.msg_moneta),
                                    Toast.LENGTH_LONG).show();

                        }
                    }
                    // Consumes the key so the EditText does not process it further.
                    return true;
                }
                return false;
            }
        });
        ImageView minusButton = (ImageView) findViewById(R.id.left);
        ImageView plusButton = (ImageView) findViewById(R.id.right);

        // For example, a starting count of 1 gives buttonedit0, and 0 or -1 gives buttonedit2.
        if (count > 1)
            countEdit.setBackgroundResource(R.drawable.buttonedit1);
        if (count < 1)
            countEdit.setBackgroundResource(R.drawable.buttonedit2);

        if (count == 1)
            countEdit.setBackgroundResource(R.drawable.buttonedit0);
        plusButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // No upper bound; setText triggers afterTextChanged, which parses the same number
                // back.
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

                // Minus never goes below 0. A -1 start stays -1 on minus, and plus turns it into
                // 0.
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
     * Cancel finishes without setResult, so the caller receives RESULT_CANCELED.
     */
    public void button_Click(View view) {
        int id = view.getId();

        if (id == R.id.ok) {
            Intent intent = new Intent();
            // Key spelled "kol.monet" with a dot, unlike the "kol_monet" input key.
            intent.putExtra("an.osintsev.usaeurocoins.kol.monet", count);
            setResult(MyCode.RESULT_CODE_SET_COUNT, intent);

            finish();

        } else if (id == R.id.cancel) {
            finish();
        }
    }

    public void beforeTextChanged(CharSequence s, int start, int count,
            int after) {
    }

    public void onTextChanged(CharSequence s, int start, int before,
            int count) {
    }

    /**
     * Empty text sets count to 0 with the below-one background. Unparsable text shows a toast and
     * keeps the last count.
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
                Toast.makeText(AddMonetActivity.this,
                        getResources().getString(R.string.msg_moneta),
                        Toast.LENGTH_LONG).show();

            }
        } else {
            count = 0;

            countEdit.setBackgroundResource(R.drawable.buttonedit2);
        }
    }

}
