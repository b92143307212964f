// Stand-in for Yandex Mobile Ads SDK class com.yandex.mobile.ads.rewarded.RewardedAd. A blank ad:
// show() reports onAdShown and then onAdDismissed on the main looper, and never rewards by itself.
// Only test code may give the reward: RewardedAd.lastShownForTest().fireRewardForTest().
package com.yandex.mobile.ads.rewarded;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class RewardedAd {

    private static RewardedAd lastShown;

    private RewardedAdEventListener listener;
    private boolean shown;

    RewardedAd() {
    }

    public void setAdEventListener(RewardedAdEventListener listener) {
        this.listener = listener;
    }

    public void show(Activity activity) {
        shown = true;
        lastShown = this;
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

    /** For tests only: the ad whose show() was called last, or null. */
    public static RewardedAd lastShownForTest() {
        return lastShown;
    }

    /**
     * For tests only: gives the reward of a shown ad, calling the listener's onRewarded now.
     * Does nothing if the ad was not shown or has no listener.
     */
    public void fireRewardForTest() {
        if (shown && listener != null) {
            listener.onRewarded(new Reward() {
            });
        }
    }
}
