package com.inhouse.adslibrary;

import android.content.Context;

/**
 * Stand-in for the in-house ads library's full-screen ad: its server can't be had here, so no ad
 * ever loads.
 */
public class InHouseAds {

    public InHouseAds(Context context, String packageName, String developer) {
    }

    public void loadAd() {
    }

    public static boolean isAdLoaded() {
        return false;
    }

    public static void showAd(Context context, String packageName, String developer) {
    }
}
