package com.prisavik.mobileads;

/**
 * Events will be called back for VKAdView
 */
public interface VKAdViewListener {
    /**
     * type is a RequestAdsType value. onFinalError carries no type because it ends the whole
     * attempt.
     */
    void onLoaded(int type);

    void onError(int type);

    void onClicked(int type);

    void onFinalError();
}
