/*
 * Stand-in for the Google Mobile Ads SDK's AdListener: the callbacks of a native ad load.
 */
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdFailedToLoad(LoadAdError adError) {
    }
}
