package com.inhouse.adslibrary;

import android.content.Context;

/**
 * Stand-in for the in-house ads library's "more apps" interstitial: its server can't be had here,
 * so the app list is never cached and the interstitial is never ready.
 */
public class MoreAppInterstitial {

    public MoreAppInterstitial(Context context, String packageName, String developer) {
    }

    public void loadAndShow() {
    }

    public static boolean isAppListCached() {
        return false;
    }

    public static boolean isInterstitialReady() {
        return false;
    }

    public static void showInterstitial(Context context, String packageName, String developer) {
    }
}
