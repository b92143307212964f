package an.osintsev.usaeurocoins;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

/**
 * Edits a comment passed in by intent, turning "(%*)" into newlines for display and back again on
 * OK. OK returns the text under RESULT_CODE_SET_COMMENT, while cancel finishes without setting a
 * result. The title shows the coin name.
 */
public class AddCommentActivity extends Activity {

	TextView commentText;

	private String comment, coinName;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.comment);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		commentText = (TextView) findViewById(R.id.e_comment);
		comment = getIntent().getStringExtra("an.osintsev.usaeurocoins.comment");
		coinName = getIntent().getStringExtra("an.osintsev.usaeurocoins.name_monet");
		commentText.setText(comment.replace("(%*)", "\n"));
		setTitle(coinName);

	}

	public void button_Click(View view) {
		int id = view.getId();

		if (id == R.id.com_ok) {
			Intent intent = new Intent();
			// Re-encoding keeps raw newlines out of the returned text, matching the decoding done
			// in onCreate.
			intent.putExtra("an.osintsev.usaeurocoins.comment", commentText.getText().toString().replace("\n", "(%*)"));
			setResult(MyCode.RESULT_CODE_SET_COMMENT, intent);

			finish();

		} else if (id == R.id.com_cancel) {
			finish();
		}
	}

}
