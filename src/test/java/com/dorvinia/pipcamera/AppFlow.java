/*
 * Test helpers that walk the app the way a user does: pickFromHome feeds a picture through the
 * home screen's picker and returns the editor's intent, and start builds that screen and runs the
 * main looper. Touches share static event times so DOWN, MOVE and UP form one gesture, and waitFor
 * or nextStarted poll the looper for results made on worker threads. The remaining helpers write
 * pictures, set preferences, render views and compare bitmaps or colours.
 */
package com.dorvinia.pipcamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Drives the app as its users do, from MainActivity, under Robolectric. */
class AppFlow {

    /**
     * Only eventTime gets the start value; downTime stays 0 until the first ACTION_DOWN, and both
     * carry over from one test to the next.
     */
    private static long downTime, eventTime = SystemClock.uptimeMillis();

    static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /** A PNG file: red grows to the right, green downwards, and blue squares make a checkerboard. */
    static Uri picture(int width, int height) throws IOException {
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // Red and green scale with position, and blue alternates in 16-pixel squares. For
                // example, at x = 20, y = 5 in a 400x300 picture, red = 20*255/400 = 12, green =
                // 5*255/300 = 4, and (1 + 0) % 2 * 255 gives blue 255.
                pixels[y * width + x] = Color.rgb(x * 255 / width, y * 255 / height, (x / 16 + y / 16) % 2 * 255);
            }
        }
        File file = File.createTempFile("picture", ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // A file: Uri, so the activities read it straight from disk.
        return Uri.fromFile(file);
    }

    /** Taps the home screen's button, picks uri, and returns the intent of the editor it starts. */
    static Intent pickFromHome(int button, Uri uri) {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        home.findViewById(button).performClick();
        // The first started intent is the picker. Feeding it the Uri as an OK result lets the home
        // screen launch the editor. getNextStartedActivity consumes each intent, and it returns
        // null when nothing else was started.
        Intent pick = shadowOf(home).getNextStartedActivity();
        shadowOf(home).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(uri));
        return shadowOf(home).getNextStartedActivity();
    }

    static <T extends Activity> T start(Class<T> screen, Intent intent) {
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        idle();
        return activity;
    }

    /** PipActivity with the picture, the tutorial already done. */
    static PipActivity openPip(Uri picture) {
        // commit writes the flag synchronously, before the activity is built and reads it.
        app().getSharedPreferences("MyPrefs", Context.MODE_PRIVATE).edit().putBoolean("needForTut", false).commit();
        return start(PipActivity.class, pickFromHome(R.id.btn_pip, picture));
    }

    static void disableAds() {
        android.preference.PreferenceManager.getDefaultSharedPreferences(app()).edit().putBoolean("isAdsDisabled", true).commit();
    }

    /** A plain file where the app's pictures folder goes, so that saving there fails. */
    static void blockPictures() throws IOException {
        File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                app().getString(R.string.app_name));
        // The real folder is moved aside so that a plain file can take its exact path. The mkdirs
        // call ensures Pictures exists, and the assert fails the test if the file could not be
        // made.
        folder.renameTo(new File(folder.getPath() + ".old"));
        folder.getParentFile().mkdirs();
        assertTrue(folder.createNewFile());
    }

    static void idle() {
        // Runs every task queued on the main looper, including work that worker threads have
        // posted back.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until done holds, for work done on other threads. */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Tries at most 300 times, 50 ms apart, which is about 15 seconds. The final assert fails
        // the test if done still does not hold.
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            idle();
        }
        assertTrue(done.getAsBoolean());
    }

    /** The activity that the screen started, once its worker thread is done. */
    static Intent nextStarted(Activity activity) throws InterruptedException {
        // peek leaves the intent queued, so the get that follows can consume it.
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    static void touch(View view, int action, float x, float y) {
        eventTime += 100;
        // A DOWN starts a new gesture. MOVE and UP reuse its downTime, and each event is 100 ms
        // later than the last.
        if (action == MotionEvent.ACTION_DOWN) downTime = eventTime;
        MotionEvent event = MotionEvent.obtain(downTime, eventTime, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
        // Lets the looper run any work that the touch posted.
        idle();
    }

    static void drag(View view, float fromX, float fromY, float toX, float toY) {
        touch(view, MotionEvent.ACTION_DOWN, fromX, fromY);
        touch(view, MotionEvent.ACTION_MOVE, toX, toY);
        touch(view, MotionEvent.ACTION_UP, toX, toY);
    }

    static Bitmap render(View view) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    static Bitmap bitmapOf(Drawable drawable) {
        return ((BitmapDrawable) drawable).getBitmap();
    }

    static void assertShows(int drawable, Drawable shown) {
        assertTrue(bitmapOf(shown).sameAs(BitmapFactory.decodeResource(app().getResources(), drawable)));
    }

    static void assertColor(int expected, int actual) {
        // Compares each byte separately, with shifts 0, 8, 16 and 24 for blue, green, red and
        // alpha, allowing a difference of 3. For example, 0xFFFFC107 against 0xFFFFC309 passes,
        // since blue 7 vs 9 is within 3.
        for (int shift = 0; shift < 32; shift += 8) {
            assertEquals(Integer.toHexString(actual), (expected >>> shift) & 255, (actual >>> shift) & 255, 3);
        }
    }
}
