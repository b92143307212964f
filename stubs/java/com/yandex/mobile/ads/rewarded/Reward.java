// Stand-in for Yandex Mobile Ads SDK interface com.yandex.mobile.ads.rewarded.Reward (the reward a
// rewarded ad gives; the app reads none of its fields).
package com.yandex.mobile.ads.rewarded;

public interface Reward {
}
