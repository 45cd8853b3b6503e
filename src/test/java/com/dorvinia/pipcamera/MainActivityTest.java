/*
 * Checks the home screen's two entry points and the ad rules. A picked picture opens the editor
 * for each button, and a cancelled pick opens nothing. The banner is hidden without a network and
 * no ad is made when ads are disabled, while the layout still fits.
 */
package com.dorvinia.pipcamera;

import static com.dorvinia.pipcamera.AppFlow.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void pipAndBlurOpenTheirEditorWithThePickedPictureAndACancelledPickStaysHome() throws Exception {
        // A small picture suffices, since only the intents are checked.
        Uri picture = picture(40, 30);
        Intent pip = pickFromHome(R.id.btn_pip, picture);
        assertEquals(PipActivity.class.getName(), pip.getComponent().getClassName());
        assertEquals(picture, pip.getData());
        Intent blur = pickFromHome(R.id.btn_blur, picture);
        assertEquals(CropActivity.class.getName(), blur.getComponent().getClassName());
        assertEquals(picture, blur.getData());

        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        home.findViewById(R.id.btn_pip).performClick();
        Intent pick = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        assertEquals("image/*", pick.getType());
        // A cancelled result carries no data and must start no activity.
        shadowOf(home).receiveResult(pick, Activity.RESULT_CANCELED, null);
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    @Test
    public void theBannerIsHiddenOfflineAndNoAdIsMadeWhenAdsAreDisabled() throws Exception {
        Uri picture = picture(400, 300);
        PipActivity online = openPip(picture);
        assertEquals(View.VISIBLE, online.findViewById(R.id.adView).getVisibility());
        // Robolectric reports a connected network by default, so the banner shows and an
        // interstitial is built.
        assertNotNull(online.mInterstitialAd);

        ConnectivityManager connectivity = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the app treat the device as offline.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        CropActivity offline = start(CropActivity.class, pickFromHome(R.id.btn_blur, picture));
        assertEquals(View.GONE, offline.findViewById(R.id.adView).getVisibility());
        View bar = offline.findViewById(R.id.crop_bar);
        assertTrue(offline.findViewById(R.id.cropimage).getHeight() > 0);
        assertTrue(offline.findViewById(R.id.done_crop).getHeight() > 0);
        // The crop bar's bottom edge meets its parent's, so Done sits at the bottom even with the
        // banner gone.
        assertEquals(((View) bar.getParent()).getHeight(), bar.getBottom());     // Done at the bottom

        disableAds();
        PipActivity adFree = openPip(picture);
        assertEquals(View.GONE, adFree.findViewById(R.id.adView).getVisibility());
        assertNull(adFree.mInterstitialAd);
        // With no ad, the bottom bar still lies below the canvas rather than over it.
        assertTrue(adFree.findViewById(R.id.bottom_bar).getTop() >= adFree.findViewById(R.id.main_frame).getBottom());
    }
}
