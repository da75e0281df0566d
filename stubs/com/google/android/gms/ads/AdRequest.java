// Stand-in for Google Mobile Ads, which no registry here serves: no ad network is reached.
package com.google.android.gms.ads;

/**
 * A request carries nothing: the stand-in answers a load from the ad unit id alone.
 */
public class AdRequest {
    /** The code a load fails with when it can't be served, as without an ad unit id. */
    public static final int ERROR_CODE_INVALID_REQUEST = 1;

    /** Tells the listener, when there is one, how a load ended. */
    static void answer(AdListener listener, boolean loaded) {
        if (listener == null) {
            return;
        }
        if (loaded) {
            listener.onAdLoaded();
        } else {
            listener.onAdFailedToLoad(ERROR_CODE_INVALID_REQUEST);
        }
    }

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
