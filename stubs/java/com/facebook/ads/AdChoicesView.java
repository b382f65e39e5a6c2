// Stand-in for Facebook Audience Network: the AdChoices mark.
package com.facebook.ads;

import android.content.Context;
import android.widget.TextView;

public class AdChoicesView extends TextView {
    public AdChoicesView(Context context, NativeAd nativeAd, boolean expandable) {
        super(context);
        // This shows plain text, and tapping it opens nothing, unlike the SDK's mark, which opens
        // the AdChoices page.
        setText("AdChoices");
    }
}
