/*
 * Edits a price string that arrives in an extra and sends it back. Accepted text must be empty or
 * parse as a float, and it returns with RESULT_CODE_SET_PRICE. Cancel finishes without setting a
 * result.
 */
package an.osintsev.usaeurocoins;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

public class EditePrice extends Activity {

	private String text_edite, nametilt;
	TextView t_edite, t_info;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.priceedite);
		// The keyboard starts hidden until the field is tapped.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		t_edite = (TextView) findViewById(R.id.e_edite);

		// получаем Intent, который вызвал это Activity
		Intent intent = getIntent();
		text_edite = intent.getStringExtra("an.osintsev.usaeurocoins.edite");
		nametilt = intent.getStringExtra("an.osintsev.usaeurocoins.name_monet");

		t_info = (TextView) findViewById(R.id.textInfoEdite);
		t_info.setText(getResources().getString(R.string.editeprice));

		t_edite.setText(text_edite);
		setTitle(nametilt);
	}

	public void button_Click(View v) {
		switch (v.getId()) {
			case R.id.edite_ok:
				Intent intent;
				try {
					intent = new Intent();
					// Empty text passes unchecked. "12.5" parses, but "12,5" throws; the catch
					// then shows a toast and the activity stays open without a result.
					if(!t_edite.getText().toString().equals(""))
					{
						// проверка корректности введённого числа
						Float.parseFloat(t_edite.getText().toString());

					}
					intent.putExtra("an.osintsev.usaeurocoins.edite", t_edite.getText().toString());
					setResult(MyCode.RESULT_CODE_SET_PRICE, intent);
					finish();
				} catch (Throwable e) {
					Toast.makeText(this,  getResources().getString(R.string.msg_editeprice)+" .", Toast.LENGTH_LONG).show();
				}
				break;
			case R.id.edite_cancel:
				finish();
				break;
		}
	}
}
