/*
 * Robolectric tests of the share screen reached by saving in the PIP editor. They cover the
 * preview of the saved file, the share chooser, the store and feedback links, back and home, the
 * paid watermark removal, and a picture opened from the history. openShare builds each screen by
 * tapping save in a fresh editor and starting ShareImageActivity with the intent the editor sent;
 * that intent's "uri" extra is a file path. LegacyMediaStore keeps every insert, so a test can
 * read what was sent to the media store after the picture is rewritten.
 */
package com.dorvinia.pipcamera;

import static com.dorvinia.pipcamera.AppFlow.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvinia.pipcamera.util.IabHelper;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ShareImageActivityTest {

    /**
     * The media store of the Android versions this target-28 app was made for, which takes a file's
     * path (_data); Robolectric's own follows Android 10's scoped storage and refuses it.
     */
    public static class LegacyMediaStore extends ContentProvider {
        /**
         * Each insert's values, kept in call order so a test can read the first with get(0).
         */
        final List<ContentValues> inserted = new ArrayList<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            inserted.add(values);
            // The new row's id is the list size after adding, so the first insert yields the given
            // uri with /1 and the second with /2.
            return ContentUris.withAppendedId(uri, inserted.size());
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** The share screen after a save in the PIP editor. */
    private static ShareImageActivity openShare() throws Exception {
        // A 400x300 picture is opened in the editor; save makes it start an activity, and that
        // intent is reused to start the share screen.
        PipActivity pip = openPip(picture(400, 300));
        pip.findViewById(R.id.btn_save).performClick();
        return start(ShareImageActivity.class, nextStarted(pip));
    }

    /**
     * Casts the latest dialog to AlertDialog, so it throws if another kind of dialog is on top;
     * the idle lets the click's work finish before the caller checks.
     */
    private static void answer(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        idle();
    }

    private static boolean adsDisabled() {
        // Reads the flag the purchase writes; false when it was never written.
        return PreferenceManager.getDefaultSharedPreferences(app()).getBoolean("isAdsDisabled", false);
    }

    @Test
    public void showsTheSavedPictureAndSharesRatesAndLeaves() throws Exception {
        ShareImageActivity share = openShare();
        File file = new File(share.getIntent().getStringExtra("uri"));
        ImageView preview = share.findViewById(R.id.image);
        // Matching widths show the preview was loaded from the saved file.
        assertEquals(BitmapFactory.decodeFile(file.getPath()).getWidth(), preview.getDrawable().getIntrinsicWidth());

        share.findViewById(R.id.btn_share).performClick();
        // Share wraps an ACTION_SEND in a chooser, and the inner intent travels as EXTRA_INTENT.
        Intent chooser = shadowOf(share).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/*", send.getType());
        // The stream is a file Uri of the same path the screen was given.
        assertEquals(Uri.fromFile(file), send.getParcelableExtra(Intent.EXTRA_STREAM));
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).startsWith(share.getString(R.string.sharetext)));

        share.findViewById(R.id.btn_more).performClick();
        assertTrue(shadowOf(share).getNextStartedActivity().getDataString().contains("developer?id=Dorvinia"));
        share.findViewById(R.id.btn_rate).performClick();
        answer(DialogInterface.BUTTON_POSITIVE);
        assertTrue(shadowOf(share).getNextStartedActivity().getDataString().endsWith("details?id=com.dorvinia.pipcamera"));
        // A negative answer to the rating dialog opens a second dialog, whose positive button
        // starts the mail intent checked below.
        share.findViewById(R.id.btn_rate).performClick();
        answer(DialogInterface.BUTTON_NEGATIVE);
        answer(DialogInterface.BUTTON_POSITIVE);                  // feedback, by mail
        Intent mail = shadowOf(share).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto", mail.getData().getScheme());

        // finish only marks the activity as finishing, so its views still take the home tap that
        // follows.
        share.findViewById(R.id.btn_back).performClick();
        assertTrue(share.isFinishing());
        share.findViewById(R.id.btn_home).performClick();
        Intent home = shadowOf(share).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        // CLEAR_TOP brings back the existing home screen rather than stacking a new one on the
        // share screen.
        assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
    }

    @Test
    public void removingTheWatermarkTakesAPurchaseThenRewritesThePictureWithoutTheLogo() throws Exception {
        ShareImageActivity share = openShare();
        File file = new File(share.getIntent().getStringExtra("uri"));
        // The bytes before any purchase, kept to prove a failed purchase leaves the file
        // untouched.
        byte[] withLogo = Files.readAllBytes(file.toPath());

        share.findViewById(R.id.remove_watermark).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(((TextView) dialog.findViewById(R.id.remove_watermark_msg)).getText().toString().contains("$0.99"));
        dialog.findViewById(R.id.watch_ad).performClick();        // the stand-in answers unpaid
        idle();
        // IabHelper ends every purchase unpaid unless allowNextPurchase was called, so the flag
        // stays false, the button row stays and the file is unchanged.
        assertFalse(adsDisabled());
        assertEquals(View.VISIBLE, share.findViewById(R.id.lay_btn).getVisibility());
        assertArrayEquals(withLogo, Files.readAllBytes(file.toPath()));

        // The provider must be registered before the purchase tap so that the rewrite's insert
        // reaches it.
        LegacyMediaStore mediaStore = new LegacyMediaStore();
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, mediaStore);
        // IabHelper clears this flag once a purchase ends, so it covers only the tap below.
        IabHelper.allowNextPurchase();
        share.findViewById(R.id.remove_watermark).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.watch_ad).performClick();
        idle();
        assertTrue(adsDisabled());
        // String.valueOf turns a missing toast into "null", so startsWith never throws; the wait
        // lasts until the saved-to-folder toast appears, which comes only after the rewrite.
        waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith(share.getString(R.string.savedtofolder)));
        // The rewritten file matches the editor's snapshot pixel for pixel, which means the logo
        // is gone.
        assertTrue(BitmapFactory.decodeFile(file.getPath()).sameAs(PipActivity.snapshotBitmap));
        // The media store receives the file's absolute path as _data.
        assertEquals(file.getAbsolutePath(), mediaStore.inserted.get(0).getAsString(MediaStore.Images.Media.DATA));
        assertEquals(View.GONE, share.findViewById(R.id.lay_watermark).getVisibility());
        assertEquals(View.GONE, share.findViewById(R.id.lay_btn).getVisibility());
        // The flag is kept in preferences, so an editor opened later also hides its banner.
        assertEquals(View.GONE, openPip(picture(40, 30)).findViewById(R.id.adView).getVisibility());

        // A second share screen opened while ads are disabled.
        ShareImageActivity adFree = openShare();                 // no banner: the screen keeps its layout
        int toolbarBottom = adFree.findViewById(R.id.toolbar).getBottom();
        View preview = adFree.findViewById(R.id.image), actions = adFree.findViewById(R.id.lay_actions);
        assertEquals(View.GONE, adFree.findViewById(R.id.adView).getVisibility());
        // Without the banner, the preview and the action row still have height and stay below the
        // toolbar.
        assertTrue(preview.getHeight() > 0 && preview.getTop() >= toolbarBottom);
        assertTrue(adFree.findViewById(R.id.btn_share).getHeight() > 0 && actions.getTop() >= toolbarBottom);
    }

    @Test
    public void aPictureFromTheHistoryHasNoWatermarkControls() throws Exception {
        // The "SavedHistory" extra marks a picture opened from the history rather than one just
        // saved.
        Intent history = new Intent(app(), ShareImageActivity.class)
                .putExtra("uri", picture(40, 30).getPath()).putExtra("activity", "SavedHistory");
        ShareImageActivity share = start(ShareImageActivity.class, history);
        assertEquals(View.GONE, share.findViewById(R.id.lay_watermark).getVisibility());
        assertEquals(View.GONE, share.findViewById(R.id.lay_btn).getVisibility());
    }
}
