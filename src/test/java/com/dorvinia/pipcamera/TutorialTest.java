/*
 * A Robolectric test of the first-launch tutorial in the PIP editor. While it runs, the effects
 * button is inert. Its steps move the frame, then the picture inside it, then use the background
 * seek bar, and then show the effects. Tapping done empties the overlay, selects the foreground
 * tab and writes needForTut as false to MyPrefs, so the next launch starts without it.
 */
package com.dorvinia.pipcamera;

import static com.dorvinia.pipcamera.AppFlow.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TutorialTest {

    @Test
    public void theFirstLaunchRunsTheTutorialToItsEndAndTheNextShowsNone() throws Exception {
        Uri picture = picture(400, 300);
        PipActivity pip = start(PipActivity.class, pickFromHome(R.id.btn_pip, picture));
        ViewGroup tutorial = pip.findViewById(R.id.tutorial_container);
        View canvas = pip.findViewById(R.id.main_frame), effects = pip.findViewById(R.id.radio2);
        // A first launch shows exactly one tutorial view.
        assertEquals(1, tutorial.getChildCount());
        pip.findViewById(R.id.btn_effect).performClick();         // inert while the tutorial runs
        assertEquals(View.GONE, effects.getVisibility());

        drag(canvas, 160, 160, 200, 160);                         // 1: the frame
        // The frame moves with the drag: 200 minus 160 gives 40.
        assertEquals(40, pip.findViewById(R.id.pip_frame_layout).getTranslationX(), 0.5);
        drag(canvas, 160, 160, 130, 160);                         // 2: the picture in it
        // The second drag moves the picture rather than the frame: 130 minus 160 gives -30.
        assertEquals(-30, pip.findViewById(R.id.img_main).getTranslationX(), 0.5);
        SeekBar bar = pip.findViewById(R.id.seekbar);             // 3: the background
        assertEquals(View.VISIBLE, bar.getVisibility());
        // Calling the listener's stop-tracking directly ends this step without dragging the bar.
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        assertEquals(View.VISIBLE, effects.getVisibility());     // 4: the effects, and its button
        tutorial.findViewById(R.id.tutorial_done).performClick();
        idle();

        assertEquals(0, tutorial.getChildCount());
        assertEquals("checked", pip.findViewById(R.id.radio_foreground).getTag());
        // The default is true, so false proves that done wrote the preference.
        assertFalse(app().getSharedPreferences("MyPrefs", Context.MODE_PRIVATE).getBoolean("needForTut", true));
        pip.findViewById(R.id.btn_pip).performClick();
        // Once the tutorial is over, the pip button hides the effects panel again.
        assertEquals(View.GONE, effects.getVisibility());

        pip = start(PipActivity.class, pickFromHome(R.id.btn_pip, picture));
        // The preference now set, a new editor shows no tutorial.
        assertEquals(0, ((ViewGroup) pip.findViewById(R.id.tutorial_container)).getChildCount());
    }
}
