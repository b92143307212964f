// Stand-in for Yandex Mobile Ads SDK class com.yandex.mobile.ads.common.AdError (a failed show).
// The stand-in ads never fail to show, so nothing in the stand-in creates one.
package com.yandex.mobile.ads.common;

public class AdError {
}
