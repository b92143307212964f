// Stand-in for Yandex Mobile Ads SDK class com.yandex.mobile.ads.interstitial.InterstitialAd. A
// blank ad: show() reports onAdShown and then onAdDismissed on the main looper, to the listener set
// before show().
package com.yandex.mobile.ads.interstitial;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd {

    private InterstitialAdEventListener listener;

    InterstitialAd() {
    }

    public void setAdEventListener(InterstitialAdEventListener listener) {
        this.listener = listener;
    }

    public void show(Activity activity) {
        final InterstitialAdEventListener listener = this.listener;
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) listener.onAdShown();
            }
        });
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) listener.onAdDismissed();
            }
        });
    }
}
