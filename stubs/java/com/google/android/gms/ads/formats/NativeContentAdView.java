// Stand-in for Google Mobile Ads: NativeContentAdView.
package com.google.android.gms.ads.formats;

import android.content.Context;
import android.view.View;

public class NativeContentAdView extends NativeAdView {
    private View logoView;

    public NativeContentAdView(Context context) {
        super(context);
    }

    /**
     * Only keeps the view for getLogoView, where the SDK also registers it as the ad's logo view.
     */
    public void setLogoView(View view) {
        logoView = view;
    }

    public View getLogoView() {
        return logoView;
    }
}
