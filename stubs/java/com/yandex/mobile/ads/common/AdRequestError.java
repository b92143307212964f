// Stand-in for Yandex Mobile Ads SDK class com.yandex.mobile.ads.common.AdRequestError. The
// stand-in loaders never fail, so nothing in the stand-in creates one.
package com.yandex.mobile.ads.common;

public class AdRequestError {

    private final int code;

    public AdRequestError(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
