// Stand-in for Google Mobile Ads' com.google.android.gms.ads.AdView (the ad service can't be
// reached here). An empty view that can be placed in layouts. Nothing loads: each loadAd ends, on
// the main thread, with the listener's onAdFailedToLoad(ERROR_CODE_NO_FILL), and the view stays empty;
// after destroy no pending load reports back.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private AdListener adListener;
    private AdSize adSize;
    private String adUnitId;

    public AdView(Context context) {
        super(context);
    }

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdRequest adRequest) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                Log.d("Ads", "banner ad " + adUnitId + " (" + adSize + ") not loaded: ads are not available here");
                if (adListener != null) {
                    adListener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
                }
            }
        });
    }

    public void destroy() {
        handler.removeCallbacksAndMessages(null);
        adListener = null;
    }
}
