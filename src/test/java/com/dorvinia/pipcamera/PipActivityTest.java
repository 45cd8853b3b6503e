/*
 * Exercises the picture-in-picture editor. The picture sits in a frame over a faded copy of
 * itself, and a list switches frames or effects. Radios choose which layers an effect changes and
 * whether a drag moves the frame or the picture. Opacity, saving and exclusive radio state are
 * also covered. Every test starts through openPip, which skips the tutorial, and reads colours at
 * one sample point of the image views' bitmaps.
 */
package com.dorvinia.pipcamera;

import static com.dorvinia.pipcamera.AppFlow.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;

import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PipActivityTest {

    private static void clickItem(PipActivity pip, int position) {
        RecyclerView list = pip.findViewById(R.id.res_vault);
        // Assumes the item is laid out; findViewHolderForAdapterPosition gives null for items that
        // are not.
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    private static int pixel(PipActivity pip, int view) {
        // The bitmap must be at least 101 pixels on each side for this sample.
        return bitmapOf(((ImageView) pip.findViewById(view)).getDrawable()).getPixel(100, 100);
    }

    private static boolean isGray(int color) {
        return Color.red(color) == Color.green(color) && Color.green(color) == Color.blue(color);
    }

    @Test
    public void opensThePictureInFrameOneOverItsFadedBackground() throws Exception {
        PipActivity pip = openPip(picture(400, 300));
        pip.findViewById(R.id.radio_frame).performClick();       // hides the frame-move hint
        View canvas = pip.findViewById(R.id.main_frame);
        int size = canvas.getWidth();
        // The canvas is square.
        assertEquals(size, canvas.getHeight());
        // The background starts at about half opacity, 127 within 1.
        assertEquals(127, Color.alpha(pixel(pip, R.id.img_bg)), 1);

        Bitmap shot = render(canvas);
        assertEquals(255, Color.alpha(shot.getPixel(size / 2, size / 2)));      // the picture, in the mask
        assertColor(0xFFFFC107, shot.getPixel(size * 125 / 640, size / 2));     // frame 1's ring
    }

    @Test
    public void aFileThatIsNotAPictureShowsTheErrorAndCloses() throws Exception {
        File text = File.createTempFile("notes", ".png");
        Files.write(text.toPath(), "not a picture".getBytes());
        PipActivity pip = openPip(Uri.fromFile(text));
        assertEquals(pip.getString(R.string.error), ShadowToast.getTextOfLatestToast());
        assertTrue(pip.isFinishing());
    }

    @Test
    public void pickingAFrameChangesFrameMaskAndHintAndResetsTheFrame() throws Exception {
        PipActivity pip = openPip(picture(400, 300));
        View canvas = pip.findViewById(R.id.main_frame), frame = pip.findViewById(R.id.pip_frame_layout);
        // Frame mode is on at the start, so this drag moves the frame before the image mode is
        // chosen.
        drag(canvas, 160, 160, 200, 180);
        pip.findViewById(R.id.radio_image).performClick();
        View mask = pip.findViewById(R.id.pip_frame);
        // A quarter of the way in, inside the first frame's mask but outside the second frame's
        // round one.
        int corner = mask.getWidth() / 4;
        assertEquals(255, Color.alpha(render(mask).getPixel(corner, corner)));

        clickItem(pip, 1);
        assertShows(R.drawable.f2, pip.findViewById(R.id.frame_image).getBackground());
        assertShows(R.drawable.fs2, pip.findViewById(R.id.img_hint).getBackground());
        assertEquals(0, Color.alpha(render(mask).getPixel(corner, corner)));     // outside the round mask
        // Picking a frame puts the frame back at its start, undoing the drag.
        assertEquals(0, frame.getTranslationX(), 0);
        assertEquals(0, frame.getTranslationY(), 0);
    }

    @Test
    public void theRadiosMoveTheFrameOrThePictureAndTheBackgroundEndsBoth() throws Exception {
        PipActivity pip = openPip(picture(400, 300));
        View canvas = pip.findViewById(R.id.main_frame), frame = pip.findViewById(R.id.pip_frame_layout);
        View image = pip.findViewById(R.id.img_main), hint = pip.findViewById(R.id.img_hint);

        drag(canvas, 160, 160, 200, 180);                       // frame mode is on at the start
        // The frame follows the finger: (40, 20) matches the drag from (160, 160) to (200, 180).
        assertEquals(40, frame.getTranslationX(), 0.5);
        assertEquals(20, frame.getTranslationY(), 0.5);
        assertShows(R.drawable.h1, hint.getBackground());

        pip.findViewById(R.id.radio_image).performClick();
        drag(canvas, 160, 160, 130, 160);
        assertEquals(-30, image.getTranslationX(), 0.5);
        assertEquals(40, frame.getTranslationX(), 0.5);
        assertShows(R.drawable.fs1, hint.getBackground());

        // After the frame moved by (40, 20), the point (5, 5) lies outside it, so the touch goes
        // to the background. That clears the mode, and the next drag moves nothing.
        drag(canvas, 5, 5, 60, 60);                              // outside the moved frame: the background
        assertEquals("unchecked", pip.findViewById(R.id.radio_image).getTag());
        assertNull(hint.getBackground());
        drag(canvas, 160, 160, 100, 100);
        assertEquals(-30, image.getTranslationX(), 0.5);
        assertEquals(40, frame.getTranslationX(), 0.5);
    }

    @Test
    public void effectsChangeTheCheckedLayersAndEffectZeroRestoresThem() throws Exception {
        PipActivity pip = openPip(picture(400, 300));
        int original = pixel(pip, R.id.img_main);
        pip.findViewById(R.id.btn_effect).performClick();
        idle();

        int background = pixel(pip, R.id.img_bg);
        // Effects 1 to 4 change only the main image while the foreground radio is checked.
        for (int effect = 1; effect < 5; effect++) {             // foreground is checked
            clickItem(pip, effect);
            assertNotEquals(original, pixel(pip, R.id.img_main));
            assertEquals(background, pixel(pip, R.id.img_bg));
        }
        clickItem(pip, 1);
        assertTrue(isGray(pixel(pip, R.id.img_main)));

        pip.findViewById(R.id.radio_background).performClick();
        clickItem(pip, 3);
        background = pixel(pip, R.id.img_bg);
        assertEquals(127, Color.alpha(background), 1);
        // Effect 3 on the background is expected to invert each channel of the original sample
        // while keeping the half alpha.
        assertColor(Color.argb(127, 255 - Color.red(original), 255 - Color.green(original), 255 - Color.blue(original)), background);
        assertTrue(isGray(pixel(pip, R.id.img_main)));

        pip.findViewById(R.id.radio_both).performClick();
        clickItem(pip, 0);
        assertEquals(original, pixel(pip, R.id.img_main));
        // & binds before |, so this is (original & 0x00FFFFFF) | 0x7F000000. For example,
        // 0xFF336699 becomes 0x7F336699.
        assertColor(original & 0x00FFFFFF | 127 << 24, pixel(pip, R.id.img_bg));
    }

    @Test
    public void releasingTheOpacityBarKeepsTheBackgroundsEffect() throws Exception {
        PipActivity pip = openPip(picture(400, 300));
        int original = pixel(pip, R.id.img_main);
        pip.findViewById(R.id.btn_effect).performClick();
        idle();
        pip.findViewById(R.id.radio_background).performClick();
        clickItem(pip, 1);
        pip.findViewById(R.id.btn_bg).performClick();
        SeekBar bar = pip.findViewById(R.id.seekbar);
        bar.setProgress(80);
        // setProgress does not call onStopTrackingTouch, so the test calls it directly to apply
        // the opacity.
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        // 204 equals 80 * 255 / 100. The gray check then shows the effect survived the change.
        assertEquals(204, Color.alpha(pixel(pip, R.id.img_bg)));
        assertTrue(isGray(pixel(pip, R.id.img_bg)));

        pip.findViewById(R.id.btn_effect).performClick();
        idle();
        clickItem(pip, 0);
        pip.findViewById(R.id.btn_bg).performClick();
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        // The bar is still at 80, so the restored original colour gets alpha 204.
        assertColor(original & 0x00FFFFFF | 204 << 24, pixel(pip, R.id.img_bg));
    }

    @Test
    public void savingWritesTheCanvasWithTheLogoUnlessAdsAreDisabled() throws Exception {
        Uri picture = picture(400, 300);
        PipActivity pip = openPip(picture);
        pip.findViewById(R.id.btn_save).performClick();
        Intent share = nextStarted(pip);
        assertEquals(ShareImageActivity.class.getName(), share.getComponent().getClassName());
        assertEquals("PipActivity", share.getStringExtra("activity"));
        Bitmap saved = BitmapFactory.decodeFile(share.getStringExtra("uri"));
        Bitmap canvas = PipActivity.snapshotBitmap;
        int right = canvas.getWidth() - 2, bottom = canvas.getHeight() - 2;
        assertEquals(canvas.getPixel(2, 2), saved.getPixel(2, 2));
        // The canvas's top-left corner is compared with the saved PNG, and it must come out fully
        // opaque.
        assertEquals(255, Color.alpha(saved.getPixel(2, 2)));                   // the faded background, over black
        assertColor(pip.getColor(R.color.header_color), saved.getPixel(right, bottom));

        disableAds();
        pip = openPip(picture);
        pip.findViewById(R.id.btn_save).performClick();
        saved = BitmapFactory.decodeFile(nextStarted(pip).getStringExtra("uri"));
        assertTrue(saved.sameAs(PipActivity.snapshotBitmap));

        blockPictures();
        // A new local is needed because pip is reassigned and a lambda can capture only
        // effectively final variables.
        PipActivity failing = openPip(picture);
        failing.findViewById(R.id.btn_save).performClick();
        waitFor(() -> failing.getString(R.string.save_error).equals(ShadowToast.getTextOfLatestToast()));
        // A failed save shows the error and opens no share screen.
        assertNull(shadowOf(failing).getNextStartedActivity());
    }

    @Test
    public void radiosAndMoveModesExcludeEachOther() throws Exception {
        PipActivity pip = openPip(picture(400, 300));
        int[] effectRadios = {R.id.radio_foreground, R.id.radio_background, R.id.radio_both};
        for (int clicked : effectRadios) {
            pip.findViewById(clicked).performClick();
            for (int radio : effectRadios) {
                // Radio state is kept in the view tag as "checked" or "unchecked"; one click must
                // leave exactly one effect radio checked.
                assertEquals(radio == clicked ? "checked" : "unchecked", pip.findViewById(radio).getTag());
            }
        }
        pip.findViewById(R.id.radio_image).performClick();
        // The image and frame move modes turn each other off.
        assertEquals("unchecked", pip.findViewById(R.id.radio_frame).getTag());
        pip.findViewById(R.id.radio_frame).performClick();
        assertEquals("unchecked", pip.findViewById(R.id.radio_image).getTag());
        assertEquals("checked", pip.findViewById(R.id.radio_frame).getTag());
    }
}
