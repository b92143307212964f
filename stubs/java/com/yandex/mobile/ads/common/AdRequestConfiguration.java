// Stand-in for Yandex Mobile Ads SDK class com.yandex.mobile.ads.common.AdRequestConfiguration
// (interstitial / rewarded request for one ad unit). The stand-in serves blanks for any unit.
package com.yandex.mobile.ads.common;

public final class AdRequestConfiguration {

    private AdRequestConfiguration() {
    }

    public static final class Builder {

        public Builder(String adUnitId) {
        }

        public AdRequestConfiguration build() {
            return new AdRequestConfiguration();
        }
    }
}
