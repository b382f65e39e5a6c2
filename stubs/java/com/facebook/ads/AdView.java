// Stand-in for Facebook Audience Network: the banner view. A load answers on the main looper with
// a plain placeholder (a solid bar with a short text), or with "no fill".
package com.facebook.ads;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

public class AdView extends TextView implements Ad {
    private final String placementId;
    private AdListener adListener;

    public AdView(Context context, String placementId, AdSize adSize) {
        super(context);
        this.placementId = placementId;
        setGravity(Gravity.CENTER);
        setTextColor(Color.WHITE);
        setMinimumHeight((int) (adSize.getHeight() * getResources().getDisplayMetrics().density));
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd() {
        AdSettings.post(new Runnable() {
            @Override
            public void run() {
                if (adListener == null) return;
                if (AdSettings.noFill) {
                    adListener.onError(AdView.this, AdError.NO_FILL);
                    return;
                }
                setBackgroundColor(0xFF3B5998);
                setText("Test ad " + placementId);
                // No impression or click is ever reported here, while the SDK calls
                // onLoggingImpression once the banner is shown.
                adListener.onAdLoaded(AdView.this);
            }
        });
    }

    public void destroy() {
        adListener = null;
    }
}
