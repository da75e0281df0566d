// Stand-in for Google Mobile Ads, which no registry here serves: no ad network is reached.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;

/**
 * A banner. A load is answered on the main looper: loaded when the ad unit id is set, else failed.
 * A loaded banner loads again every 60 seconds while it is not paused or destroyed, as served
 * banners refresh.
 */
public class AdView extends View {
    static final long REFRESH_MILLIS = 60000;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private String adUnitId = "";
    private AdListener adListener;
    private boolean paused;

    private final Runnable refresh = new Runnable() {
        @Override
        public void run() {
            if (paused) {
                handler.postDelayed(this, REFRESH_MILLIS);
            } else {
                loadAd(new AdRequest.Builder().build());
            }
        }
    };

    public AdView(Context context) {
        super(context);
        setBackgroundColor(0xFFE0E0E0);
    }

    /** A smart banner spans the width and, on a phone, is 50dp high. */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec),
                Math.round(50 * getResources().getDisplayMetrics().density));
    }

    public void setAdSize(AdSize adSize) {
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
                boolean loaded = !TextUtils.isEmpty(adUnitId);
                if (loaded) {
                    handler.postDelayed(refresh, REFRESH_MILLIS);
                }
                AdRequest.answer(adListener, loaded);
            }
        });
    }

    public void pause() {
        paused = true;
    }

    public void resume() {
        paused = false;
    }

    public void destroy() {
        handler.removeCallbacksAndMessages(null);
    }
}
