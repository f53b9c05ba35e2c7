// Stand-in for Google Mobile Ads' com.google.android.gms.ads.AdListener (the ad service can't be
// reached here). With the stand-in ads nothing ever loads, so only onAdFailedToLoad is ever called.
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }
}
