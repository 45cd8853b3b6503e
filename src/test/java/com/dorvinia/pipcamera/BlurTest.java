/*
 * Exercises the blur path from the home screen: a crop screen whose Done passes the crop on, then
 * a blur screen. That screen shows a blurred overlay with a clear circle, offers five variants as
 * thumbnails, remembers the chosen one, and saves through a worker thread. The tests read the
 * screens' static bitmaps (sourceBitmap, previewBitmap, capturedBitmap) as the state they share.
 * openBlur waits for the first blur before any test touches the blur screen.
 */
package com.dorvinia.pipcamera;

import static com.dorvinia.pipcamera.AppFlow.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dorvinia.crop.CropImageView;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BlurTest {

    /**
     * Index-aligned with THUMBNAILS: button i shows variant i, and index 1 is the line blur, index
     * 2 the glass one.
     */
    private static final int[] BUTTONS = {R.id.imag_blur_simple, R.id.imag_blur_line, R.id.imag_blur_glassrine,
            R.id.imag_blur_box, R.id.imag_blur_pixl};
    private static final int[] THUMBNAILS = {R.id.img1, R.id.img2, R.id.img3, R.id.img4, R.id.img5};

    private static CropActivity openCrop(Uri picture) {
        return start(CropActivity.class, pickFromHome(R.id.btn_blur, picture));
    }

    /** Blur's way from the home screen: the crop, then the blur screen once its first blur is ready. */
    private static AdjustEffectsActivityCenter openBlur(Uri picture) throws Exception {
        CropActivity crop = openCrop(picture);
        crop.findViewById(R.id.done_crop).performClick();
        AdjustEffectsActivityCenter blur = start(AdjustEffectsActivityCenter.class, shadowOf(crop).getNextStartedActivity());
        // Footer visibility is taken as the sign that the first blur, made off the main thread, is
        // ready.
        waitFor(() -> blur.findViewById(R.id.footer).getVisibility() == View.VISIBLE);
        return blur;
    }

    private static Bitmap overlay(AdjustEffectsActivityCenter blur) {
        return bitmapOf(((ImageView) blur.findViewById(R.id.overlay_image)).getDrawable());
    }

    private static Bitmap thumbnail(AdjustEffectsActivityCenter blur, int index) {
        return bitmapOf(((ImageView) blur.findViewById(THUMBNAILS[index])).getDrawable());
    }

    /** The overlay, outside the clear circle, shows that variant of the picture. */
    private static void assertShowsVariant(AdjustEffectsActivityCenter blur, int index) {
        Bitmap overlay = overlay(blur);
        // Unfiltered scaling samples thumbnail pixels without mixing them, so one pixel can be
        // compared exactly.
        Bitmap variant = Bitmap.createScaledBitmap(thumbnail(blur, index), overlay.getWidth(), overlay.getHeight(), false);
        // Near the top, well away from the clear circle in the middle.
        int x = overlay.getWidth() / 2, y = 3;
        assertEquals(variant.getPixel(x, y), overlay.getPixel(x, y));
    }

    @Test
    public void doneCropsTheMovedAndResizedRectangleAndBackCloses() throws Exception {
        CropActivity crop = openCrop(picture(400, 300));
        CropImageView view = crop.findViewById(R.id.cropimage);
        Bitmap shown = CropActivity.sourceBitmap;
        // Screen pixels per bitmap pixel, used to turn the screen-space drag distances back into
        // bitmap distances.
        float scale = view.getImageMatrix().mapRadius(1);
        // The test takes the initial crop rectangle to span 10% to 90% of the picture, as the
        // expected bounds below assume.
        float[] corner = {shown.getWidth() * 0.9f, shown.getHeight() * 0.9f};
        view.getImageMatrix().mapPoints(corner);

        // Starts 50 px inside the bottom-right corner, so the whole rectangle moves rather than
        // resizing.
        drag(view, corner[0] - 50, corner[1] - 50, corner[0] - 30, corner[1] - 40);      // moves it by (20, 10)
        // Starts at the corner's moved position, so only that corner moves: right ends 10 px left
        // of the original corner, bottom 10 px up.
        drag(view, corner[0] + 20, corner[1] + 10, corner[0] - 10, corner[1] - 10);      // its corner by (-30, -20)
        crop.findViewById(R.id.done_crop).performClick();

        // For example, with a 400x300 picture shown at scale 2, left = 40 + 10 = 50, top = 30 + 5
        // = 35, right = 360 - 5 = 355 and bottom = 270 - 5 = 265.
        float left = shown.getWidth() * 0.1f + 20 / scale, top = shown.getHeight() * 0.1f + 10 / scale;
        float right = shown.getWidth() * 0.9f - 10 / scale, bottom = shown.getHeight() * 0.9f - 10 / scale;
        Bitmap expected = Bitmap.createBitmap(shown, Math.round(left), Math.round(top),
                Math.round(right - left), Math.round(bottom - top));
        // Done replaces the static sourceBitmap with the crop; shown still holds the picture from
        // before.
        assertTrue(expected.sameAs(CropActivity.sourceBitmap));
        Intent next = shadowOf(crop).getNextStartedActivity();
        assertEquals(AdjustEffectsActivityCenter.class.getName(), next.getComponent().getClassName());

        crop = openCrop(picture(400, 300));
        crop.findViewById(R.id.back).performClick();
        assertTrue(crop.isFinishing());
    }

    @Test
    public void aFileThatCannotBeReadOrIsNotAPictureShowsTheErrorAndCloses() throws Exception {
        File text = File.createTempFile("notes", ".png");
        Files.write(text.toPath(), "not a picture".getBytes());
        // A path that does not exist and a file of text named .png each take the error path.
        for (File file : new File[]{new File(text.getParent(), "missing.png"), text}) {
            CropActivity crop = openCrop(Uri.fromFile(file));
            assertEquals(crop.getString(R.string.error), ShadowToast.getTextOfLatestToast());
            assertTrue(crop.isFinishing());
        }
    }

    @Test
    public void theLineBlurLeavesAClearCircleThatTheTouchAndTheBarsChange() throws Exception {
        AdjustEffectsActivityCenter blur = openBlur(picture(400, 300));
        int width = overlay(blur).getWidth(), height = overlay(blur).getHeight();
        // The middle of the overlay is fully transparent (the clear circle), while a corner is
        // fully opaque.
        assertEquals(0, Color.alpha(overlay(blur).getPixel(width / 2, height / 2)));
        assertEquals(255, Color.alpha(overlay(blur).getPixel(2, 2)));
        assertShowsVariant(blur, 1);
        for (int i = 0; i < 5; i++) assertTrue(thumbnail(blur, i).getWidth() > 0);

        View image = blur.findViewById(R.id.overlay_image);
        touch(image, MotionEvent.ACTION_DOWN, width / 5f, height / 2f);
        touch(image, MotionEvent.ACTION_UP, width / 5f, height / 2f);
        // The overlay is redrawn off the main thread, so the test polls until the circle has moved
        // to the tap.
        waitFor(() -> Color.alpha(overlay(blur).getPixel(width / 5, height / 2)) == 0);
        // The old centre's far side is opaque again, to within 2.
        assertEquals(255, Color.alpha(overlay(blur).getPixel(width / 2 + height / 2, height / 2)), 2);
        Bitmap source = blur.sourceBitmap, line = AdjustEffectsActivityCenter.previewBitmap;   // sharp at the touch
        // Maps overlay coordinates to source ones, which gives one fifth of the source's width and
        // half its height: (80, 150) for a 400x300 source.
        int x = Math.round(width / 5f * source.getWidth() / width), y = Math.round(height / 2f * source.getHeight() / height);
        // The line blur leaves the source unchanged under the circle's centre.
        assertEquals(source.getPixel(x, y), line.getPixel(x, y));

        Bitmap before = overlay(blur);
        ((SeekBar) blur.findViewById(R.id.seekbar)).setProgress(10);
        // Changing the blur bar makes a different overlay bitmap.
        assertFalse(before.sameAs(overlay(blur)));
        assertEquals(View.VISIBLE, blur.findViewById(R.id.drawView).getVisibility());
        ((SeekBar) blur.findViewById(R.id.overlay_transparency)).setProgress(50);
        // A transparency progress of 50 is expected to give an image alpha of 51.
        assertEquals(51, ((ImageView) image).getImageAlpha());
    }

    @Test
    public void eachBlurButtonShowsItsOwnVariantOfThePicture() throws Exception {
        AdjustEffectsActivityCenter blur = openBlur(picture(400, 300));
        for (int i = 0; i < 5; i++) {
            blur.findViewById(BUTTONS[i]).performClick();
            assertShowsVariant(blur, i);
            Bitmap variant = thumbnail(blur, i), source = blur.sourceBitmap;
            int changed = 0;
            for (int y = 0; y < source.getHeight(); y += 4) {
                for (int x = 0; x < source.getWidth(); x += 4) {
                    // Every fourth pixel in each direction, which is about W*H/16 samples.
                    if (variant.getPixel(x, y) != source.getPixel(x, y)) changed++;
                }
            }
            // More than a quarter of the samples must differ: over 1875 of the 7500 samples for
            // 400x300.
            assertTrue("blur " + i, changed > source.getWidth() * source.getHeight() / 16 / 4);
        }
    }

    @Test
    public void theChosenBlurIsRememberedForTheNextVisit() throws Exception {
        Uri picture = picture(400, 300);
        // crop_buttons marks the chosen blur and new_crop_btn the others.
        AdjustEffectsActivityCenter blur = openBlur(picture);     // none saved: line
        assertShows(R.drawable.crop_buttons, blur.findViewById(R.id.imag_blur_line).getBackground());
        assertShows(R.drawable.new_crop_btn, blur.findViewById(R.id.imag_blur_glassrine).getBackground());
        blur.findViewById(R.id.imag_blur_glassrine).performClick();

        // A fresh visit restores the glass blur chosen before: its button, its label in white, and
        // its variant in the overlay.
        blur = openBlur(picture);
        assertShows(R.drawable.crop_buttons, blur.findViewById(R.id.imag_blur_glassrine).getBackground());
        assertShows(R.drawable.new_crop_btn, blur.findViewById(R.id.imag_blur_line).getBackground());
        assertEquals(Color.WHITE, ((TextView) blur.findViewById(R.id.txtx3)).getCurrentTextColor());
        assertShowsVariant(blur, 2);
    }

    @Test
    public void doneSavesTheBlurredPictureWithTheLogoUnlessAdsAreDisabled() throws Exception {
        AdjustEffectsActivityCenter blur = openBlur(picture(400, 300));
        blur.findViewById(R.id.done).performClick();
        Intent share = nextStarted(blur);
        assertEquals(ShareImageActivity.class.getName(), share.getComponent().getClassName());
        // The share screen gets the caller's name and the saved file's path as extras.
        assertEquals("AdjustEffect", share.getStringExtra("activity"));
        Bitmap saved = BitmapFactory.decodeFile(share.getStringExtra("uri"));
        Bitmap captured = AdjustEffectsActivityCenter.capturedBitmap;
        assertEquals(captured.getPixel(2, 2), saved.getPixel(2, 2));
        // The logo sits in the bottom-right corner, so that pixel takes the header colour, to
        // within 3.
        assertColor(blur.getColor(R.color.header_color), saved.getPixel(saved.getWidth() - 2, saved.getHeight() - 2));

        disableAds();
        blur.findViewById(R.id.done).performClick();
        saved = BitmapFactory.decodeFile(nextStarted(blur).getStringExtra("uri"));
        // With ads disabled, no logo is added and the file matches the captured bitmap exactly.
        assertTrue(saved.sameAs(AdjustEffectsActivityCenter.capturedBitmap));

        blockPictures();
        blur.findViewById(R.id.done).performClick();
        // With the folder path blocked, saving fails; the toast comes from the worker, hence the
        // wait, and no share screen opens.
        waitFor(() -> blur.getString(R.string.save_error).equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(blur).getNextStartedActivity());
    }
}
