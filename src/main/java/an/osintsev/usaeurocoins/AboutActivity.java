/*
 * Shows the about screen and turns web addresses in the text view into tappable links. One handler
 * closes the screen and the other opens a viewer on an address taken from a string resource.
 */
package an.osintsev.usaeurocoins;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.util.Linkify;
import android.view.View;
import android.widget.TextView;

public class AboutActivity extends Activity {

    TextView confText;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.about);
        confText = (TextView) findViewById(R.id.textConf);
        // Linkify scans the text the layout already put in the view, so it has to run after
        // setContentView and findViewById.
        Linkify.addLinks(confText, Linkify.WEB_URLS);
    }

    /**
     * Public with a single View argument, so a layout can bind it as a click handler.
     */
    public void onClick(View v) {
        finish();
    }

    public void onClickOsenka(View v) {

        Intent marketIntent = new Intent(Intent.ACTION_VIEW);
// Get link from string.xml
        marketIntent.setData(Uri.parse(getResources().getString(R.string.htt)));
        startActivity(marketIntent);
    }

}
