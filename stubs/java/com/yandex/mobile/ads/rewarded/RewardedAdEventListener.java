// Stand-in for Yandex Mobile Ads SDK interface com.yandex.mobile.ads.rewarded.RewardedAdEventListener.
package com.yandex.mobile.ads.rewarded;

import com.yandex.mobile.ads.common.AdError;
import com.yandex.mobile.ads.common.ImpressionData;

public interface RewardedAdEventListener {
    void onAdShown();

    void onAdFailedToShow(AdError adError);

    void onAdDismissed();

    void onRewarded(Reward reward);

    void onAdClicked();

    void onAdImpression(ImpressionData impressionData);
}
