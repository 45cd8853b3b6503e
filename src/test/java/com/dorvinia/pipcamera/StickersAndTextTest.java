/*
 * Robolectric tests of the stickers and text laid over the picture in the PIP editor. Stickers are
 * added from the res_vault list; a drag moves only the topmost view under the finger, a tap moves
 * the border to the view it hits, and the vertical seek bar turns only the bordered view. Text
 * goes through TextActivity: editText runs that activity and feeds its result back to the editor,
 * and a double tap on a text view sends its current text there for editing. A save is checked to
 * carry the stickers into the written file.
 */
package com.dorvinia.pipcamera;

import static com.dorvinia.pipcamera.AppFlow.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.dorvinia.text.StickerView;
import com.dorvinia.text.TextStickerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StickersAndTextTest {

    /**
     * findViewHolderForAdapterPosition gives null for an item not yet laid out, so the list must
     * be shown and idled first.
     */
    private static void addSticker(PipActivity pip, int position) {
        RecyclerView list = pip.findViewById(R.id.res_vault);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        idle();
    }

    /** Runs TextActivity with the intent the editor started, types text, taps done, hands the result back. */
    private static void editText(PipActivity pip, String text) {
        // Must follow right after the tap that started TextActivity, since getNextStartedActivity
        // takes that intent off the queue.
        Intent request = shadowOf(pip).getNextStartedActivity();
        assertEquals(TextActivity.class.getName(), request.getComponent().getClassName());
        TextActivity editor = start(TextActivity.class, request);
        ((EditText) editor.findViewById(R.id.edit_text)).setText(text);
        editor.findViewById(R.id.done).performClick();
        // Delivers TextActivity's result code and intent to the editor as if that activity had
        // returned.
        shadowOf(pip).receiveResult(request, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
        idle();
    }

    /**
     * Two taps at one point, each a down then an up.
     */
    private static void doubleTap(View canvas, float x, float y) {
        for (int tap = 0; tap < 2; tap++) {
            touch(canvas, MotionEvent.ACTION_DOWN, x, y);
            touch(canvas, MotionEvent.ACTION_UP, x, y);
        }
    }

    @Test
    public void stickersAreAddedMovedSelectedTurnedAndSaved() throws Exception {
        PipActivity pip = openPip(picture(400, 300));
        ViewGroup stickers = pip.findViewById(R.id.sticker_container);
        View canvas = pip.findViewById(R.id.main_frame), bar = pip.findViewById(R.id.layout_seekbar);
        // The idle lets the list lay out before addSticker looks up its items.
        pip.findViewById(R.id.btn_smiley).performClick();
        idle();
        addSticker(pip, 0);
        addSticker(pip, 1);
        StickerView circle = (StickerView) stickers.getChildAt(0), triangle = (StickerView) stickers.getChildAt(1);
        // The newest sticker takes the border from the earlier one, and the seek bar appears.
        assertFalse(circle.getBorderVisbilty());
        assertTrue(triangle.getBorderVisbilty());
        assertEquals(View.VISIBLE, bar.getVisibility());

        // A 60 px move to the left: the triangle ends at x 30, so it began at x 90.
        drag(canvas, 160, 120, 100, 120);                       // the newest, on top
        assertEquals(30, triangle.getX(), 0.5);
        // With the triangle moved away, a tap at 200 hits only the circle, and the border moves to
        // it.
        touch(canvas, MotionEvent.ACTION_DOWN, 200, 120);        // only the circle is there now
        touch(canvas, MotionEvent.ACTION_UP, 200, 120);
        assertTrue(circle.getBorderVisbilty());
        assertFalse(triangle.getBorderVisbilty());

        // Dragging from 90% to 40% of the bar's height raises progress above 90; the circle's
        // rotation in degrees equals the progress, and the triangle stays at 0.
        drag(bar, bar.getWidth() / 2f, bar.getHeight() * 0.9f, bar.getWidth() / 2f, bar.getHeight() * 0.4f);   // up
        assertTrue(PipActivity.verticalSeekBar.getProgress() > 90);
        assertEquals(PipActivity.verticalSeekBar.getProgress(), circle.getRotation(), 0);
        assertEquals(0, triangle.getRotation(), 0);

        pip.findViewById(R.id.btn_save).performClick();
        Bitmap saved = BitmapFactory.decodeFile(nextStarted(pip).getStringExtra("uri"));
        // The saved file shows one colour at the circle's spot and another where the moved
        // triangle lies.
        assertColor(0xFFFFEB3B, saved.getPixel(200, 120));
        assertColor(0xFFF44336, saved.getPixel(80, 170));
    }

    @Test
    public void textIsAddedEditedOnDoubleTapAndTurned() throws Exception {
        PipActivity pip = openPip(picture(400, 300));
        ViewGroup stickers = pip.findViewById(R.id.sticker_container);
        View canvas = pip.findViewById(R.id.main_frame);
        pip.findViewById(R.id.btn_text).performClick();
        editText(pip, "Hello");
        pip.findViewById(R.id.btn_text).performClick();
        // Empty text adds no view, so only "Hello" remains.
        editText(pip, "");
        assertEquals(1, stickers.getChildCount());
        TextStickerView text = (TextStickerView) stickers.getChildAt(0);
        assertEquals("Hello", text.getText().toString());

        doubleTap(canvas, 160, 120);
        // peek leaves the intent queued for editText to take.
        assertEquals("Hello", shadowOf(pip).peekNextStartedActivity().getStringExtra("text"));
        editText(pip, "World");
        // The edit changes the existing view; no second view is added.
        assertEquals(1, stickers.getChildCount());
        assertEquals("World", text.getText().toString());

        assertTrue(text.getBorderVisbilty());
        // The edited view keeps the border, so the bar turns it.
        PipActivity.verticalSeekBar.setProgress(45);
        assertEquals(45, text.getRotation(), 0);
    }

    @Test
    public void anEditReplacesTheTextOfTheTappedViewAndOnlyTheBorderedOneTurns() throws Exception {
        PipActivity pip = openPip(picture(400, 300));
        ViewGroup stickers = pip.findViewById(R.id.sticker_container);
        View canvas = pip.findViewById(R.id.main_frame);
        pip.findViewById(R.id.btn_text).performClick();
        editText(pip, "first");
        TextStickerView first = (TextStickerView) stickers.getChildAt(0);
        // The first text is moved 100 px to the left, so the second appears at the centre without
        // covering it.
        drag(canvas, 160, 120, 60, 120);
        pip.findViewById(R.id.btn_text).performClick();
        editText(pip, "second");
        TextStickerView second = (TextStickerView) stickers.getChildAt(1);

        // 20,120 lies over the first text only, so the edit and the border go to it and the bar
        // turns it alone.
        doubleTap(canvas, 20, 120);                              // only the first one is there
        editText(pip, "edited");
        assertEquals("edited", first.getText().toString());
        assertEquals("second", second.getText().toString());
        assertTrue(first.getBorderVisbilty());
        assertFalse(second.getBorderVisbilty());
        PipActivity.verticalSeekBar.setProgress(30);
        assertEquals(30, first.getRotation(), 0);
        assertEquals(0, second.getRotation(), 0);
    }
}
