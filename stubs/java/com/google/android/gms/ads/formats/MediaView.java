// Stand-in for Google Mobile Ads: the native media view (shows the placeholder image).
package com.google.android.gms.ads.formats;

import android.content.Context;
import android.widget.ImageView;

/**
 * An ImageView here, unlike the real MediaView, which is a FrameLayout.
 */
public class MediaView extends ImageView {
    public MediaView(Context context) {
        super(context);
    }
}
