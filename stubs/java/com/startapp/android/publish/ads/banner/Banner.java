// Stand-in for the StartApp SDK: Banner. It loads itself when created, as the SDK's does, and
// answers on the main looper with a plain placeholder (a solid bar with a short text), or with
// "no fill".
package com.startapp.android.publish.ads.banner;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.startapp.android.publish.adsCommon.Ad;
import com.startapp.android.publish.adsCommon.StartAppAd;
import com.startapp.android.publish.adsCommon.adListeners.AdEventListener;

public class Banner extends TextView {
    private BannerListener bannerListener;

    public Banner(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        setTextColor(Color.WHITE);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (bannerListener != null) bannerListener.onClick(Banner.this);
            }
        });
        new StartAppAd(context).loadAd(new AdEventListener() {
            @Override
            public void onReceiveAd(Ad ad) {
                setBackgroundColor(0xFFE65100);
                setText("Test StartApp banner");
                if (bannerListener != null) bannerListener.onReceiveAd(Banner.this);
            }

            @Override
            public void onFailedToReceiveAd(Ad ad) {
                if (bannerListener != null) bannerListener.onFailedToReceiveAd(Banner.this);
            }
        });
    }

    public void setBannerListener(BannerListener listener) {
        bannerListener = listener;
    }

    public void hideBanner() {
        setVisibility(GONE);
    }
}
