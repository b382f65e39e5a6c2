// Stand-in for Play Services Vision's Frame (com.google.android.gms.vision): the picture handed to a detector.
package com.google.android.gms.vision;

import android.graphics.Bitmap;

public class Frame {
    private Bitmap bitmap;

    private Frame() {
    }

    public static class Builder {
        private final Frame frame = new Frame();

        public Builder setBitmap(Bitmap bitmap) {
            frame.bitmap = bitmap;
            return this;
        }

        /**
         * The frame is returned even if no bitmap was set; the real builder throws in that case.
         */
        public Frame build() {
            return frame;
        }
    }
}
