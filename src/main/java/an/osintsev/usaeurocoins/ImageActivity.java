/*
 * Shows a web page or image, whose URL comes in through an intent extra, in a zoomable WebView,
 * with a progress dialog that stays up until the page finishes loading. The window is marked
 * secure. The lifecycle overrides pass pause and resume on to the WebView, then release it and any
 * dialog still showing when the activity is destroyed.
 */
package an.osintsev.usaeurocoins;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

public class ImageActivity extends Activity {
    String http = "";
    private WebView picView;
    ProgressDialog WaitingDialog;


    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rule);
        // FLAG_SECURE keeps the window's content out of screenshots and the recent-apps preview.
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                WindowManager.LayoutParams.FLAG_SECURE);
        Intent intent = getIntent(); // получаем сам интент
        http = intent.getStringExtra("an.osintsev.usaeurocoins.img");
        // The dialog is indeterminate and shown before loading starts; onPageFinished or onDestroy
        // dismisses it.
        WaitingDialog = ProgressDialog.show(this, getResources().getString(R.string.imagehead), getResources().getString(R.string.createbody), true);
        picView = findViewById(R.id.picview);
        // A fully transparent background lets the layout behind show through while the page loads.
        picView.setBackgroundColor(0x00000000);
        WebSettings webSettings = picView.getSettings();
        webSettings.setDefaultTextEncodingName("utf-8");
        webSettings.setJavaScriptEnabled(true);
        // Cached copies are used when present, so reopening an image can skip the network.
        webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        picView.getSettings().setBuiltInZoomControls(true);
        picView.getSettings().setUseWideViewPort(true);
        // A 1 percent initial scale together with the wide viewport opens the page fully zoomed
        // out, fitting its width to the screen.
        picView.setInitialScale(1);
        picView.setWebViewClient(new WebViewClient(){
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(picView, url);
                // Page-finished callbacks can repeat, so the dialog is dismissed only if it is
                // still showing.
                if (WaitingDialog != null && WaitingDialog.isShowing()){
                    WaitingDialog.dismiss();
                }
            }
        });
        try{
            picView.loadUrl(http);
        }
        catch (final Throwable e){
            runOnUiThread(new Runnable() {
                public void run() {
                    // A load failure is reported to the user as a long toast instead of closing
                    // the activity.
                    Toast.makeText(ImageActivity.this, "Error: " + e.toString(), Toast.LENGTH_LONG).show();
                }
            });
        }
    }

    @Override
    public void onPause(){
        super.onPause();
        if (picView !=null){
            picView.onPause();
        }

    }

    @Override
    public void onResume(){
        super.onResume();
        if (picView !=null){
            picView.onResume();
        }

    }

    @Override
    public void onDestroy(){
        if (picView !=null){
            picView.destroy();
        }
        if (WaitingDialog != null && WaitingDialog.isShowing()){
            WaitingDialog.dismiss();
        }
        super.onDestroy();
    }

    @Override
    public void finish(){
        ((ViewGroup)this.getWindow().getDecorView()).removeAllViews();
        super.finish();
    }

}
