// Stand-in for Google Mobile Ads: the native ad base. Its assets are a plain placeholder: a short
// text and a solid image.
package com.google.android.gms.ads.formats;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.google.android.gms.ads.VideoController;

public abstract class NativeAd {
    final VideoController videoController = new VideoController();
    final Image image = new Image() {
        @Override
        public Drawable getDrawable() {
            Bitmap bitmap = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(0xFF1565C0);
            return new BitmapDrawable(Resources.getSystem(), bitmap);
        }
    };

    public VideoController getVideoController() {
        return videoController;
    }

    /**
     * Headline, body and call to action are the same fixed strings for every ad here, where the
     * real ad returns the assets it was served.
     */
    public CharSequence getHeadline() {
        return "Test native ad";
    }

    public CharSequence getBody() {
        return "A placeholder ad from the AdMob stand-in";
    }

    public CharSequence getCallToAction() {
        return "Open";
    }

    public static abstract class Image {
        public abstract Drawable getDrawable();
    }
}
