package com.dorvinia.pipcamera;

import android.graphics.Bitmap;
import android.view.View;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app under Robolectric, its host here: launches MainActivity and writes a PNG of its
 * window. Surefire's default includes skip it; run it with
 *   mvn -q test -Dtest=ScreenshotProgram          (-Dshot=path to choose the file)
 */
@RunWith(RobolectricTestRunner.class)
public class ScreenshotProgram {

    @Test
    public void run() throws Exception {
        String out = System.getProperty("shot", "target/program-shot.png");
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        View window = home.getWindow().getDecorView();
        try (FileOutputStream file = new FileOutputStream(out)) {
            AppFlow.render(window).compress(Bitmap.CompressFormat.PNG, 100, file);
        }
        System.out.println("ScreenshotProgram: MainActivity " + window.getWidth() + "x" + window.getHeight() + " -> " + out);
    }
}
