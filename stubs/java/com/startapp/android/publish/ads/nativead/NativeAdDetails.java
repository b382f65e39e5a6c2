// Stand-in for the StartApp SDK: one native ad, a plain placeholder (short texts, solid images).
package com.startapp.android.publish.ads.nativead;

import android.content.Context;
import android.graphics.Bitmap;

public class NativeAdDetails {
    public String getTitle() {
        return "Test native ad";
    }

    public String getDescription() {
        return "A placeholder ad from the StartApp stand-in";
    }

    public String getCategory() {
        return "Apps";
    }

    public float getRating() {
        return 4f;
    }

    public Bitmap getImageBitmap() {
        return solidImage(150);
    }

    public Bitmap getSecondaryImageBitmap() {
        return solidImage(340);
    }

    /**
     * Reports nothing in this stub; in the SDK this records the impression.
     */
    public void sendImpression(Context context) {
    }

    /**
     * Opens and reports nothing here, while the SDK's sendClick takes the user to the ad.
     */
    public void sendClick(Context context) {
    }

    private static Bitmap solidImage(int size) {
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xFFE65100);
        return bitmap;
    }
}
