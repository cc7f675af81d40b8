/*
 * Stand-in for the Google Mobile Ads SDK's NativeAd: a loaded native ad that carries nothing to draw.
 */
package com.google.android.gms.ads.nativead;

public class NativeAd {

    public interface OnNativeAdLoadedListener {
        void onNativeAdLoaded(NativeAd nativeAd);
    }
}
