package com.inhouse.adslibrary;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Stand-in for the in-house ads library's "more apps" strip: its server can't be had here, so it
 * shows only its header and never lists an app.
 */
public class MoreAppAd extends LinearLayout {

    public static TextView headerView;

    public MoreAppAd(Context context, AttributeSet attrs) {
        super(context, attrs);
        headerView = new TextView(context);
        addView(headerView);
    }

    public void showCachedApps(String developer) {
    }

    public void loadApps(String packageName, String developer) {
    }

    public static void applyTypeface(Typeface typeface, int style) {
        headerView.setTypeface(typeface, style);
    }
}
