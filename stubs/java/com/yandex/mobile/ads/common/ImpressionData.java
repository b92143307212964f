// Stand-in for Yandex Mobile Ads SDK interface com.yandex.mobile.ads.common.ImpressionData. The
// stand-in reports no impressions.
package com.yandex.mobile.ads.common;

public interface ImpressionData {
}
