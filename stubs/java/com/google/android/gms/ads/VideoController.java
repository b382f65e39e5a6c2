// Stand-in for Google Mobile Ads: VideoController (placeholder ads hold no video).
package com.google.android.gms.ads;

public class VideoController {
    /**
     * This always returns false, and the callbacks below are never stored or called; the real
     * controller reports and follows the ad's video.
     */
    public boolean hasVideoContent() {
        return false;
    }

    public void setVideoLifecycleCallbacks(VideoLifecycleCallbacks callbacks) {
    }

    public static abstract class VideoLifecycleCallbacks {
        public void onVideoEnd() {
        }
    }
}
