// Stand-in for the StartApp SDK: Ad, the base of the loadable ads. A load answers on the main
// looper.
package com.startapp.android.publish.adsCommon;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.startapp.android.publish.adsCommon.adListeners.AdEventListener;

public abstract class Ad {
    protected final Context context;
    private String errorMessage;

    protected Ad(Context context) {
        this.context = context;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    protected void load(final AdEventListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // Nothing is fetched: the outcome depends only on StartAppSDK.noFill, where the
                // SDK requests a real ad over the network.
                errorMessage = StartAppSDK.noFill ? "No fill" : null;
                if (errorMessage == null) onLoaded();
                if (listener == null) return;
                if (errorMessage == null) listener.onReceiveAd(Ad.this);
                else listener.onFailedToReceiveAd(Ad.this);
            }
        });
    }

    protected void onLoaded() {
    }
}
