package com.prisavik.mobileads;

/**
 * Defines the type of an Ad
 *
 */
public class RequestAdsType {
    public static final int NONE = 0;
    public static final int ADMOB = 1;
    public static final int FB = 2;
    /**
     * STARTAPP is 4, not 3. MAX_AD_TYPE counts the types, not the largest value.
     */
    public static final int STARTAPP = 4;

    //number of Ads Type
    public static final int MAX_AD_TYPE = 3;
}
