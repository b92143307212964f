/*
 * Shows a fixed full about layout, and its click handler just closes the screen.
 */
package an.osintsev.usaeurocoins;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

public class AboutFull extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.aboutfull2);

    }

    public void onClick(View v) {
        finish();
    }

}
