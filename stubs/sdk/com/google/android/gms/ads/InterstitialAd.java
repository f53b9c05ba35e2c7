// Stand-in for Google Mobile Ads' com.google.android.gms.ads.InterstitialAd (the ad service can't
// be reached here). Nothing loads: each loadAd ends, on the main thread, with the listener's
// onAdFailedToLoad(ERROR_CODE_NO_FILL), so the screens' own no-ad paths run; show() shows nothing.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public final class InterstitialAd {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private String adUnitId;
    private AdListener adListener;
    private boolean loading;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public boolean isLoading() {
        return loading;
    }

    public boolean isLoaded() {
        return false;
    }

    public void loadAd(AdRequest adRequest) {
        loading = true;
        handler.post(new Runnable() {
            @Override
            public void run() {
                loading = false;
                Log.d("Ads", "interstitial " + adUnitId + " not loaded: ads are not available here");
                if (adListener != null) {
                    adListener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
                }
            }
        });
    }

    public void show() {
        Log.d("Ads", "interstitial " + adUnitId + " not shown: none is loaded");
    }
}
