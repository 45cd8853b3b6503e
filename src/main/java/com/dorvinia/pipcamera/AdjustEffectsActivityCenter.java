/*
 * Lets the user pick one of five blur effects for the image handed over in
 * CropActivity.sourceBitmap and keep a soft-edged circle around a chosen point sharp. The activity
 * then saves the result and opens a share screen. onCreate fits the image to the screen as
 * cropBitmap, sizes the layout to it, and starts a BlurTask. That task renders effects from the
 * full-size sourceBitmap in the background and scales the chosen one to cropBitmap's size as
 * scaledEffectBitmap, which drawBlurOverlay needs. Touches, the size seekbar and effect buttons
 * share touchX, touchY and brushRadius, and redraw the overlay through drawBlurOverlay. The
 * selected effect is stored as yes/no flags in the "MY_PREFS_NAME" preferences, which onCreate,
 * onTouch and BlurTask read back.
 */
package com.dorvinia.pipcamera;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.inhouse.adslibrary.InHouseAds;

import common.image.util.ImageUtils;
import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.GPUImageBoxBlurFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageGlassSphereFilter;
import jp.co.cyberagent.android.gpuimage.GPUImagePixelationFilter;

public class AdjustEffectsActivityCenter extends Activity implements View.OnClickListener, SeekBar.OnSeekBarChangeListener, SeekBar.OnTouchListener {
    //Unscaled result of the last blur task
    static Bitmap previewBitmap;

    //Source bitmap and the initial blur bitmaps
    Bitmap sourceBitmap, lineBlurBitmap, glassBlurBitmap, boxBlurBitmap, pixelBlurBitmap;

    //Bitmap fitted to the screen and the last captured image
    static Bitmap cropBitmap;
    public static Bitmap capturedBitmap;

    //Imageviews used for overlays
    ImageView previewImage, overlayImage;

    //Selected blur bitmap and its copy scaled to the image size
    Bitmap effectBitmap, scaledEffectBitmap;

    //Variables needed for sharing
    String shareUri;
    /**
     * Written on the main thread before the save thread starts, then read by that thread.
     */
    Bitmap shareBitmap;

    //When set, the activity finishes on resume
    Boolean finishPending = false;

    //Text apear to show user that he can tap on the image to edit
    TextView tapHintView;

    //variables needed for Initial Blur Bitmaps
    ImageView thumbnail1, thumbnail2, thumbnail3, thumbnail4, thumbnail5;

    //Overlay image drawer
    DrawerCircleView drawerView;

    //Declare all buttons in this class
    Button doneButton, backButton;

    //Size and transparency seekbars
    SeekBar sizeSeekBar, transparencySeekBar;

    //footer layout which has all blur initial blur options
    RelativeLayout footerLayout;

    //Layout holding the image and its overlay, used for saving and sharing
    RelativeLayout captureLayout;

    //Offset added to the transparency seekbar value
    int initialValue = 1, alphaValue;
    /**
     * Radius in preview pixels of the circle left sharp; onPostExecute replaces it on first load,
     * then the size seekbar drives it.
     */
    int brushRadius = 250;
    /**
     * onCreate sets this to initialValue + 1, which is 2, before computeRadius runs.
     */
    int divisor = 4;
    //This is a variable needed for blur effects
    float blurRadius = 60;
    /**
     * Last touch point in overlay coordinates. Both are 0 before any touch, and the line blur in
     * BlurTask treats that as no touch. The first BlurTask result moves them to the image centre.
     */
    float touchX = 0, touchY = 0;
    //adview instance
    AdView adView;
    LinearLayout logoLayout;
    /**
     * Paired by index with blurLabels, so the button and label at the same index are highlighted
     * together.
     */
    private View[] blurButtons = new View[5];
    private TextView[] blurLabels = new TextView[5];
    //Set once the user has touched the image
    Boolean touched = false;
    /**
     * Static, so these outlive the activity instance; onBackPressed resets both.
     */
    static Boolean imageTouched = false, cropActivityStart = false;
    int imageWidth = 0, imageHeight = 0;
    Bitmap simpleBlurBitmap;
    /**
     * Filled by readScreenMetrics, which must run before fitToScreen reads them.
     */
    static float screenWidth, screenHeight;
    SharedPreferences defaultPrefs, prefs;
    SharedPreferences.Editor prefsEditor;
    String mode;
    InterstitialAd interstitialAd;
    /**
     * needsSetup gates the one-time UI setup after the first result. needsBlurLoad is false while
     * a BlurTask is running, so overlapping tasks are not started. needsBlurGenerate makes the
     * first task build all five effects.
     */
    boolean needsSetup = true, needsBlurLoad = true, needsBlurGenerate = true;

    /**
     * Takes the shorter side of cropBitmap divided by divisor, using integer division. For
     * example, 1200x800 with divisor 2 gives 400, and 801x1000 gives 400. With no cropBitmap it
     * falls back to the stored imageHeight, which is 0 until a bitmap has been measured.
     * drawBlurOverlay later overwrites blurRadius with its own value.
     */
    private float computeRadius() {
        if (cropBitmap != null) {
            imageWidth = cropBitmap.getWidth();
            imageHeight = cropBitmap.getHeight();
            if (imageWidth > imageHeight) {
                blurRadius = imageHeight / divisor;
            } else if (imageHeight > imageWidth) {
                blurRadius = imageWidth / divisor;
            } else if (imageHeight == imageWidth) {
                blurRadius = imageWidth / divisor;
            }
        } else {
            blurRadius = imageHeight / divisor;
            Log.e("complete else  <200 , w=" + imageWidth, "h=" + imageHeight);
        }
        return blurRadius;
    }

    /**
     * Returns false when there is no active network, as well as when it is not connected.
     */
    private boolean isNetworkConnected() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = cm.getActiveNetworkInfo();

        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_add_overlays);

        //Show ads only if the user has not disabled ads
        defaultPrefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        adView = (AdView) findViewById(R.id.adView);
        // The banner and interstitial are set up only when ads are enabled. interstitialAd stays
        // null otherwise, and every later use of it is behind the same preference check.
        if (!defaultPrefs.getBoolean("isAdsDisabled", false)) {
            // Create an ad request.
            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);
            // The ad is still requested when offline; only the banner view is hidden.
            if (!isNetworkConnected()) {
                adView.setVisibility(View.GONE);
            }
            //new Interstitial ad class instance
            interstitialAd = new InterstitialAd(this);
            interstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
            loadInterstitialAd();
        }
        tapHintView = (TextView) findViewById(R.id.tap_to_touch);
        tapHintView.setTypeface(ImageUtils.getTypeface(this, "lanenar.ttf"), Typeface.BOLD);
        backButton = (Button) findViewById(R.id.back);
        backButton.setOnClickListener(this);
        drawerView = (DrawerCircleView) findViewById(R.id.drawView);

        //A drawer view used to show the selected size of the blurred area
        drawerView.setVisibility(View.GONE);
        previewImage = (ImageView) findViewById(R.id.imageView);
        captureLayout = (RelativeLayout) findViewById(R.id.complete_image);
        overlayImage = (ImageView) findViewById(R.id.overlay_image);
        sizeSeekBar = (SeekBar) findViewById(R.id.seekbar);
        sizeSeekBar.getThumb().setColorFilter(Color.BLACK, PorterDuff.Mode.MULTIPLY);
        logoLayout = (LinearLayout) findViewById(R.id.logo_ll);
        footerLayout = (RelativeLayout) findViewById(R.id.footer);
        thumbnail1 = (ImageView) findViewById(R.id.img1);
        thumbnail2 = (ImageView) findViewById(R.id.img2);
        thumbnail3 = (ImageView) findViewById(R.id.img3);
        thumbnail4 = (ImageView) findViewById(R.id.img4);
        thumbnail5 = (ImageView) findViewById(R.id.img5);
        blurButtons[0] = findViewById(R.id.imag_blur_line);
        blurButtons[1] = findViewById(R.id.imag_blur_simple);
        blurButtons[2] = findViewById(R.id.imag_blur_glassrine);
        blurButtons[3] = findViewById(R.id.imag_blur_box);
        blurButtons[4] = findViewById(R.id.imag_blur_pixl);
        blurLabels[0] = (TextView) findViewById(R.id.txtx2);
        blurLabels[1] = (TextView) findViewById(R.id.txtx1);
        blurLabels[2] = (TextView) findViewById(R.id.txtx3);
        blurLabels[3] = (TextView) findViewById(R.id.txtx4);
        blurLabels[4] = (TextView) findViewById(R.id.txtx5);
        blurButtons[0].setOnClickListener(this);
        blurButtons[1].setOnClickListener(this);
        blurButtons[2].setOnClickListener(this);
        blurButtons[3].setOnClickListener(this);
        blurButtons[4].setOnClickListener(this);
        // Read the screen width and height
        readScreenMetrics();

        transparencySeekBar = (SeekBar) findViewById(R.id.overlay_transparency);
        transparencySeekBar.getThumb().setColorFilter(Color.BLACK, PorterDuff.Mode.MULTIPLY);
        // Max 254 plus initialValue 1 gives alphas from 1 to 255. Progress 170 maps to 171,
        // matching the initial alpha set below.
        transparencySeekBar.setMax(254);
        transparencySeekBar.setProgress(170);
        // The radius is computed on the unfitted image, before fitToScreen replaces cropBitmap.
        cropBitmap = CropActivity.sourceBitmap;
        divisor = initialValue + 1;
        blurRadius = computeRadius();
        transparencySeekBar.setOnSeekBarChangeListener(this);
        doneButton = (Button) findViewById(R.id.done);
        doneButton.setOnClickListener(this);
        overlayImage.setAlpha(171);

        // From here on, cropBitmap is the screen-fitted copy. The capture layout is sized to it so
        // that touch coordinates on the overlay map one-to-one onto its pixels.
        cropBitmap = fitToScreen(cropBitmap);

        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) captureLayout.getLayoutParams();
        layoutParams.width = cropBitmap.getWidth();
        layoutParams.height = cropBitmap.getHeight();
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        captureLayout.setLayoutParams(layoutParams);

        // The full-resolution image; every filter runs on it, and results are scaled down to
        // cropBitmap's size.
        sourceBitmap = CropActivity.sourceBitmap;
        prefsEditor = getSharedPreferences("MY_PREFS_NAME", MODE_PRIVATE).edit();
        prefs = getSharedPreferences("MY_PREFS_NAME", MODE_PRIVATE);

        String line = prefs.getString("line", null);
        String simple = prefs.getString("simple", null);
        String glass = prefs.getString("glass", null);
        String box = prefs.getString("box", null);

        // A missing "line" key means no choice was ever stored, so line is selected and saved.
        // Once line is "no", onClick has written all five keys together, so the other reads find
        // values. Pixel is the fallback when none of the first four is "yes".
        if (line != null) {
            if (line.equals("yes")) {
                highlightBlurButton(R.id.imag_blur_line);
            } else if (simple.equals("yes")) {
                highlightBlurButton(R.id.imag_blur_simple);
            } else if (glass.equals("yes")) {
                highlightBlurButton(R.id.imag_blur_glassrine);
            } else if (box.equals("yes")) {
                highlightBlurButton(R.id.imag_blur_box);
            } else {
                highlightBlurButton(R.id.imag_blur_pixl);
            }
        } else {
            highlightBlurButton(R.id.imag_blur_line);
            prefsEditor.putString("line", "yes");
            prefsEditor.commit();
        }

        // Mode "1" marks the first load, so onPostExecute also shows the size circle.
        if (needsBlurLoad) {
            new BlurTask().execute("1");
            needsBlurLoad = false;
        }
        overlayImage.setOnTouchListener(this);
    }

    /**
     * The size seekbar redraws the clear circle at the last touch point with the new radius. The
     * transparency seekbar sets the overlay alpha to 1 + progress, so 0 gives 1 and 254 gives 255.
     * The size listener is attached only in onPostExecute, after scaledEffectBitmap exists.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean b) {
        int id = seekBar.getId();
        switch (id) {
            case R.id.seekbar:
                brushRadius = progress;
                drawerView.setVisibility(View.VISIBLE);
                drawerView.show(brushRadius, touchX, touchY, false);
                drawBlurOverlay(brushRadius, touchX, touchY);
                break;
            case R.id.overlay_transparency:
                alphaValue = initialValue + progress;
                overlayImage.setAlpha(alphaValue);
                break;
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    /**
     * Hides the size circle when either seekbar is released.
     */
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        drawerView.setVisibility(View.GONE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (finishPending) {
            finish();
            finishPending = false;
        }
        //Remove the ads if the user has disabled ads
        if (defaultPrefs.getBoolean("isAdsDisabled", false)) {
            adView.setVisibility(View.GONE);
        }
    }

    /**
     * Clears the static flags, which would otherwise keep their values into the next instance of
     * this activity.
     */
    @Override
    public void onBackPressed() {
        cropActivityStart = false;
        imageTouched = false;
        finish();
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        switch (id) {
            case R.id.done:
                //Get the bitmap of the image layout
                captureLayout.setDrawingCacheEnabled(true);
                Bitmap bitmap = Bitmap.createBitmap(captureLayout.getDrawingCache());
                captureLayout.setDrawingCacheEnabled(false);
                //Make logolayout visible, obtain its bitmap and remove it after that immediately
                logoLayout.setVisibility(View.VISIBLE);
                logoLayout.setDrawingCacheEnabled(true);
                Bitmap logo = Bitmap.createBitmap(logoLayout.getDrawingCache());
                logoLayout.setDrawingCacheEnabled(false);
                logoLayout.setVisibility(View.GONE);

                //Keep the captured image for later use
                capturedBitmap = bitmap;
                //If the user has disabled ads then dont add logo
                if (defaultPrefs.getBoolean("isAdsDisabled", false)) {
                    shareBitmap = bitmap;
                } else {
                    shareBitmap = ImageUtils.addLogo(bitmap, logo);
                }

                // Not cancelable, so only the save thread dismisses it, and the dismiss listener
                // runs once per save.
                final ProgressDialog progressDialog = ProgressDialog.show(AdjustEffectsActivityCenter.this, "", getString(R.string.plzwait), true);
                progressDialog.setCancelable(false);
                new Thread(new Runnable() {
                    public void run() {
                        // stays null when the save fails
                        shareUri = null;
                        try {
                            shareUri = ImageUtils.saveBitmap(AdjustEffectsActivityCenter.this, shareBitmap);
                            // Keeps the wait dialog up one second past the save. Any exception is
                            // caught, so the dialog is always dismissed.
                            Thread.sleep(1000);
                        } catch (Exception e) {
                        }
                        progressDialog.dismiss();
                    }
                }).start();
                // The thread may dismiss the dialog at any moment, but the dismiss callback is
                // handled on the main thread. That thread is still busy here, so this listener is
                // always registered before the dismissal is delivered. The share screen opens only
                // after the save has finished; a thrown save leaves shareUri null and is told.
                progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    public void onDismiss(DialogInterface dialog) {
                        if (shareUri == null) {
                            Toast.makeText(AdjustEffectsActivityCenter.this, getString(R.string.save_error), Toast.LENGTH_SHORT).show();
                            return;
                        }
                        Intent shareIntent = new Intent(AdjustEffectsActivityCenter.this, ShareImageActivity.class);
                        shareIntent.putExtra("uri", shareUri);
                        shareIntent.putExtra("activity", "AdjustEffect");
                        startActivityForResult(shareIntent, 3);
                        // Ads are shown after the share screen has been started. The interstitial
                        // is preferred; otherwise an in-house ad is shown if one is ready, or
                        // loaded for next time.
                        if (!defaultPrefs.getBoolean("isAdsDisabled", false)) {
                            if (interstitialAd.isLoaded()) {
                                interstitialAd.show();
                            } else {
                                if (InHouseAds.isAdLoaded())
                                    InHouseAds.showAd(getApplicationContext(), getPackageName(), getResources().getString(R.string.dev_name));
                                else
                                    (new InHouseAds(getApplicationContext(), getPackageName(), getResources().getString(R.string.dev_name))).loadAd();
                            }
                        }
                    }
                });
                break;

            // Each effect case writes all five flags so that exactly one is "yes". onTouch and
            // BlurTask branch on these flags. setBlurBitmap then shows the matching bitmap, or a
            // toast if that bitmap has not been built yet.
            case R.id.imag_blur_line:
                highlightBlurButton(R.id.imag_blur_line);
                prefsEditor.putString("simple", "no");
                prefsEditor.putString("line", "yes");
                prefsEditor.putString("glass", "no");
                prefsEditor.putString("box", "no");
                prefsEditor.putString("pixl", "no");
                prefsEditor.commit();
                setBlurBitmap(lineBlurBitmap);
                break;
            case R.id.imag_blur_simple:
                highlightBlurButton(R.id.imag_blur_simple);
                prefsEditor.putString("simple", "yes");
                prefsEditor.putString("line", "no");
                prefsEditor.putString("glass", "no");
                prefsEditor.putString("box", "no");
                prefsEditor.putString("pixl", "no");
                prefsEditor.commit();
                setBlurBitmap(simpleBlurBitmap);
                break;
            case R.id.imag_blur_glassrine:
                highlightBlurButton(R.id.imag_blur_glassrine);
                prefsEditor.putString("simple", "no");
                prefsEditor.putString("line", "no");
                prefsEditor.putString("glass", "yes");
                prefsEditor.putString("box", "no");
                prefsEditor.putString("pixl", "no");
                prefsEditor.commit();
                setBlurBitmap(glassBlurBitmap);
                break;
            case R.id.imag_blur_pixl:
                highlightBlurButton(R.id.imag_blur_pixl);
                prefsEditor.putString("simple", "no");
                prefsEditor.putString("line", "no");
                prefsEditor.putString("glass", "no");
                prefsEditor.putString("box", "no");
                prefsEditor.putString("pixl", "yes");
                prefsEditor.commit();
                setBlurBitmap(pixelBlurBitmap);
                break;
            case R.id.imag_blur_box:
                highlightBlurButton(R.id.imag_blur_box);
                prefsEditor.putString("simple", "no");
                prefsEditor.putString("line", "no");
                prefsEditor.putString("glass", "no");
                prefsEditor.putString("box", "yes");
                prefsEditor.putString("pixl", "no");
                prefsEditor.commit();
                setBlurBitmap(boxBlurBitmap);
                break;

            case R.id.back:
                finish();
                break;
        }
    }

    /**
     * The coordinates are relative to overlayImage, which is sized to cropBitmap, so they are
     * preview pixels. In line mode the blur itself is centred on the touch, so a new BlurTask is
     * started. The needsBlurLoad guard skips further starts during a drag until that task posts
     * its result. Other modes only move the clear circle, so they redraw immediately. Returning
     * true consumes the gesture so move and up events keep arriving.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {

        touchX = event.getX();
        touchY = event.getY();

        String simple = prefs.getString("simple", "No name defined");
        String line = prefs.getString("line", "No name defined");
        String glass = prefs.getString("glass", "No name defined");
        String box = prefs.getString("box", "No name defined");

        if (simple.equals("yes")) {
            drawBlurOverlay(brushRadius, touchX, touchY);
        } else if (line.equals("yes")) {
            if (this.needsBlurLoad) {
                new BlurTask().execute("");
                this.needsBlurLoad = false;
            }
        } else if (glass.equals("yes")) {
            drawBlurOverlay(brushRadius, touchX, touchY);
        } else if (box.equals("yes")) {
            drawBlurOverlay(brushRadius, touchX, touchY);
        } else {
            drawBlurOverlay(brushRadius, touchX, touchY);
        }
        // Once any touch happens, the tap hint is hidden for good; nothing in this class shows it
        // again.
        touched = true;
        if (touched) {
            tapHintView.setVisibility(View.INVISIBLE);
        }

        int actionType = event.getAction();
        // The circle outline is shown only when the finger lifts, centred on the final point.
        if (actionType == MotionEvent.ACTION_UP) {
            drawerView.setVisibility(View.VISIBLE);
            drawerView.show(brushRadius, touchX, touchY, true);
        }
        return true;
    }

    //Scales the bitmap to fit the screen while keeping its aspect ratio
    private Bitmap fitToScreen(Bitmap realImage) {
        float ratio1 = 0f, ratio2 = 0f, fitWidth = 0f, fitHeight = 0f;
        float initialWidth = realImage.getWidth();
        float initialHeight = realImage.getHeight();
        ratio1 = initialWidth / initialHeight;
        ratio2 = initialHeight / initialWidth;
        Log.e("Original Width  " + initialWidth, "Original Height " + initialHeight);
        Log.e("Original Screen Width  " + screenWidth, "Original Screen Height " + screenHeight);
        Log.e(" Original ratio1  " + ratio1, " Originalratio2" + ratio2);
        if (initialWidth > initialHeight) {
            fitWidth = screenWidth;
            fitHeight = fitWidth * ratio2;
            Log.e("ratio1  " + ratio1, "ratio2 " + ratio2);

        } else if (initialHeight > initialWidth) {
            fitHeight = screenHeight;
            fitWidth = fitHeight * ratio1;
            if (fitWidth > screenWidth) {
                fitWidth = screenWidth;
                fitHeight = fitWidth * ratio2;
            }
            Log.e("ratio1  " + ratio1, "ratio2 " + ratio2);

        } else {
            fitWidth = screenWidth;
            fitHeight = fitWidth * ratio2;
            Log.e("ratio1  " + ratio1, "ratio2 " + ratio2);

        }
        // The (int) casts truncate the fitted size. Drawing through a scale matrix with
        // FILTER_BITMAP_FLAG gives a filtered downscale onto the new ARGB_8888 canvas.
        Bitmap scaledBitmap = Bitmap.createBitmap((int) fitWidth, (int) fitHeight, Bitmap.Config.ARGB_8888);
        float ratioX = fitWidth / realImage.getWidth();
        float ratioY = fitHeight / realImage.getHeight();
        Matrix scaleMatrix = new Matrix();
        scaleMatrix.setScale(ratioX, ratioY, 0, 0);
        Canvas canvas = new Canvas(scaledBitmap);
        canvas.setMatrix(scaleMatrix);
        canvas.drawBitmap(realImage, 0, 0, new Paint(Paint.FILTER_BITMAP_FLAG));
        cropBitmap = scaledBitmap;
        return cropBitmap;
    }

    /**
     * onPreExecute shows a wait dialog on the main thread. doInBackground builds the selected
     * effect from sourceBitmap off the main thread, including the GPUImage renders. onPostExecute
     * scales the result to the preview and redraws. The argument is stored in the activity's mode
     * field so onPostExecute can tell the first load ("1") from a touch reload ("").
     */
    private class BlurTask extends AsyncTask<String, Void, Bitmap> {

        ProgressDialog progressDialog;
        Bitmap resultBitmap;

        protected void onPreExecute() {
            progressDialog = new ProgressDialog(AdjustEffectsActivityCenter.this);
            progressDialog.setMessage(getResources().getString(R.string.plzwait));
            progressDialog.show();
        }

        protected Bitmap doInBackground(String... strings) {
            mode = strings[0];
            String simple = prefs.getString("simple", "No name defined");
            String line = prefs.getString("line", "No name defined");
            String glass = prefs.getString("glass", "No name defined");
            String box = prefs.getString("box", "No name defined");

            // The selected effect is rebuilt on every run. The other four are built only on the
            // first run, so their thumbnails and buttons have bitmaps, and later runs leave them
            // as they were.
            if (simple.equals("yes")) {
                simpleBlurBitmap = ImageUtils.blur(sourceBitmap, 1, 60);
                resultBitmap = simpleBlurBitmap;
                if (needsBlurGenerate) {
                    lineBlurBitmap = LineBlurFilter.apply(sourceBitmap, sourceBitmap.getWidth() / 2, sourceBitmap.getHeight() / 2, 0.02f);
                    glassBlurBitmap = createGlassBitmap();
                    boxBlurBitmap = createBoxBitmap();
                    pixelBlurBitmap = createPixelBitmap();
                    needsBlurGenerate = false;
                }
            } else if (line.equals("yes")) {
                // Before any touch both coordinates are 0, so the blur centres on the middle of
                // the source instead of its corner. A touch on the fitted preview is scaled to the
                // source's pixels.
                if (touchX != 0 && touchY != 0) {
                    // For example, a 540-pixel-wide preview over a 2000-pixel-wide source maps
                    // touchX 270 to 1000.
                    lineBlurBitmap = LineBlurFilter.apply(sourceBitmap, touchX * sourceBitmap.getWidth() / cropBitmap.getWidth(),
                            touchY * sourceBitmap.getHeight() / cropBitmap.getHeight(), 0.02f);
                } else {
                    lineBlurBitmap = LineBlurFilter.apply(sourceBitmap, sourceBitmap.getWidth() / 2, sourceBitmap.getHeight() / 2, 0.02f);
                }
                resultBitmap = lineBlurBitmap;
                if (needsBlurGenerate) {
                    simpleBlurBitmap = ImageUtils.blur(sourceBitmap, 1, 60);
                    glassBlurBitmap = createGlassBitmap();
                    boxBlurBitmap = createBoxBitmap();
                    pixelBlurBitmap = createPixelBitmap();
                    needsBlurGenerate = false;
                }
            } else if (glass.equals("yes")) {
                glassBlurBitmap = createGlassBitmap();
                resultBitmap = glassBlurBitmap;
                if (needsBlurGenerate) {
                    simpleBlurBitmap = ImageUtils.blur(sourceBitmap, 1, 60);
                    lineBlurBitmap = LineBlurFilter.apply(sourceBitmap, sourceBitmap.getWidth() / 2, sourceBitmap.getHeight() / 2, 0.02f);
                    boxBlurBitmap = createBoxBitmap();
                    pixelBlurBitmap = createPixelBitmap();
                    needsBlurGenerate = false;
                }

            } else if (box.equals("yes")) {
                boxBlurBitmap = createBoxBitmap();
                resultBitmap = boxBlurBitmap;
                if (needsBlurGenerate) {
                    simpleBlurBitmap = ImageUtils.blur(sourceBitmap, 1, 60);
                    lineBlurBitmap = LineBlurFilter.apply(sourceBitmap, sourceBitmap.getWidth() / 2, sourceBitmap.getHeight() / 2, 0.02f);
                    glassBlurBitmap = createGlassBitmap();
                    pixelBlurBitmap = createPixelBitmap();
                    needsBlurGenerate = false;
                }

            } else {
                pixelBlurBitmap = createPixelBitmap();
                resultBitmap = pixelBlurBitmap;
                if (needsBlurGenerate) {
                    simpleBlurBitmap = ImageUtils.blur(sourceBitmap, 1, 60);
                    lineBlurBitmap = LineBlurFilter.apply(sourceBitmap, sourceBitmap.getWidth() / 2, sourceBitmap.getHeight() / 2, 0.02f);
                    glassBlurBitmap = createGlassBitmap();
                    boxBlurBitmap = createBoxBitmap();
                    needsBlurGenerate = false;
                }
            }
            return resultBitmap;
        }

        /**
         * effectBitmap and previewBitmap keep the full-size result, while scaledEffectBitmap is
         * rescaled to cropBitmap's size without filtering. Every later overlay redraw uses that
         * scaled copy.
         */
        protected void onPostExecute(Bitmap bitmap) {
            progressDialog.dismiss();

            scaledEffectBitmap = bitmap;
            effectBitmap = bitmap;
            previewBitmap = scaledEffectBitmap;

            scaledEffectBitmap = Bitmap.createScaledBitmap(bitmap, cropBitmap.getWidth(), cropBitmap.getHeight(), false);
            overlayImage.setImageBitmap(scaledEffectBitmap);
            // On the first result only, the preview, seekbar, thumbnails and footer are set up.
            // max ends up as half the scaled height, and the brush starts at half of that. For
            // example, a 540-pixel-high preview gives max 270 and brush 135, centred. The listener
            // is attached after setProgress, so that initial progress change is not handled as a
            // user change.
            if (needsSetup) {
                previewImage.setImageBitmap(cropBitmap);
                float max = scaledEffectBitmap.getHeight() / 2;
                max = max > (scaledEffectBitmap.getHeight() / 2) ? max : (scaledEffectBitmap.getHeight() / 2);
                sizeSeekBar.setMax((int) (max));
                brushRadius = (int) (max / 2f);
                sizeSeekBar.setProgress(brushRadius);
                sizeSeekBar.setOnSeekBarChangeListener(AdjustEffectsActivityCenter.this);
                touchX = scaledEffectBitmap.getWidth() / 2;
                touchY = scaledEffectBitmap.getHeight() / 2;
                drawBlurOverlay(brushRadius, touchX, touchY);
                // Thumbnails one to five show the simple, line, glass, box and pixel effects, in
                // that order.
                thumbnail1.setImageBitmap(simpleBlurBitmap);
                thumbnail2.setImageBitmap(lineBlurBitmap);
                thumbnail3.setImageBitmap(glassBlurBitmap);
                thumbnail4.setImageBitmap(boxBlurBitmap);
                thumbnail5.setImageBitmap(pixelBlurBitmap);
                footerLayout.setVisibility(View.VISIBLE);
                needsSetup = false;
            } else {
                drawBlurOverlay(brushRadius, touchX, touchY);
            }
            if (mode.equals("1")) {
                drawerView.setVisibility(View.VISIBLE);
                drawerView.show(brushRadius, touchX, touchY, true);
            }
            // Re-allows touches to start another BlurTask now that this one has finished.
            needsBlurLoad = true;
        }
    }

    /**
     * Applies the selected background and white text to the button whose id matches, and the
     * unselected style with black text to all the others. An id that matches no button leaves all
     * five unselected.
     */
    public void highlightBlurButton(int buttonId) {
        for (int i = 0; i < blurButtons.length; i++) {
            if (blurButtons[i].getId() == buttonId) {
                blurButtons[i].setBackgroundResource(R.drawable.crop_buttons);
                blurLabels[i].setTextColor(getResources().getColor(R.color.white));
            } else {
                blurButtons[i].setBackgroundResource(R.drawable.new_crop_btn);
                blurLabels[i].setTextColor(getResources().getColor(R.color.black));
            }
        }
    }

    //This method will get Screen width and height
    public void readScreenMetrics() {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        screenWidth = displayMetrics.widthPixels;
        screenHeight = displayMetrics.heightPixels;
    }

    /**
     * Builds a new overlay the size of scaledEffectBitmap. It first paints a filled circle of
     * radius size at (x, y), softened by a blur mask, then draws the effect with SRC_OUT. The
     * effect therefore shows everywhere except inside the circle, where the sharp preview
     * underneath shows through, with a soft edge. The softness is a tenth of the screen width, for
     * example 108 on a 1080-wide screen. The returned bitmap is scaledEffectBitmap unchanged.
     */
    private Bitmap drawBlurOverlay(int size, float x, float y) {
        brushRadius = size;
        blurRadius = screenWidth/10;

        Paint paint = new Paint();

        paint.setStyle(Paint.Style.FILL);
        paint.setMaskFilter(new BlurMaskFilter(blurRadius, BlurMaskFilter.Blur.NORMAL));
        paint.setAntiAlias(true);

        Bitmap maskedBitmap = Bitmap.createBitmap(scaledEffectBitmap.getWidth(), scaledEffectBitmap.getHeight(), Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(maskedBitmap);

        Path path = new Path();

        path.addCircle(x, y, brushRadius, Path.Direction.CW);
        canvas.drawPath(path, paint);

        // SRC_OUT keeps each effect pixel in proportion to how transparent the circle left that
        // spot. The mask filter is cleared so the effect bitmap itself is drawn unblurred.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OUT));
        paint.setMaskFilter(null);
        canvas.drawBitmap(scaledEffectBitmap, 0, 0, paint);

        overlayImage.setImageBitmap(maskedBitmap);

        return scaledEffectBitmap;
    }

    /**
     * Each call creates a new GPUImage and renders the box blur of sourceBitmap into a new bitmap,
     * after passing 200 to FilterAdjuster for this filter. It is called from BlurTask's background
     * thread.
     */
    private Bitmap createBoxBitmap() {
        GPUImage gpuImage = new GPUImage(this);
        GPUImageBoxBlurFilter filter = new GPUImageBoxBlurFilter();
        gpuImage.setFilter(filter);
        FilterAdjuster adjuster = new FilterAdjuster(filter);
        adjuster.adjust(200);
        gpuImage.requestRender();
        return gpuImage.getBitmapWithFilterApplied(sourceBitmap);

    }

    /**
     * Same steps as createBoxBitmap, with the glass sphere filter and 100 passed to
     * FilterAdjuster.
     */
    private Bitmap createGlassBitmap() {
        GPUImage gpuImage = new GPUImage(this);
        GPUImageGlassSphereFilter filter = new GPUImageGlassSphereFilter();
        gpuImage.setFilter(filter);
        FilterAdjuster adjuster = new FilterAdjuster(filter);
        adjuster.adjust(100);
        gpuImage.requestRender();
        return gpuImage.getBitmapWithFilterApplied(sourceBitmap);
    }

    /**
     * Same steps as createBoxBitmap, with the pixelation filter and 10 passed to FilterAdjuster.
     */
    private Bitmap createPixelBitmap() {
        GPUImage gpuImage = new GPUImage(this);
        GPUImagePixelationFilter filter = new GPUImagePixelationFilter();
        gpuImage.setFilter(filter);
        FilterAdjuster adjuster = new FilterAdjuster(filter);
        adjuster.adjust(10);
        gpuImage.requestRender();
        return gpuImage.getBitmapWithFilterApplied(sourceBitmap);

    }

    //Shows the given blur bitmap as the overlay
    private void setBlurBitmap(Bitmap bitmap) {
        if (bitmap != null) {
            scaledEffectBitmap = bitmap;
            scaledEffectBitmap = Bitmap.createScaledBitmap(scaledEffectBitmap, cropBitmap.getWidth(), cropBitmap.getHeight(), false);
            overlayImage.setImageBitmap(scaledEffectBitmap);
            drawBlurOverlay(brushRadius, touchX, touchY);
            drawerView.setVisibility(View.VISIBLE);
            drawerView.show(brushRadius, touchX, touchY, true);
        } else {
            Toast.makeText(this, getResources().getString(R.string.blur_select), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Called only from onCreate's ads-enabled branch, right after interstitialAd is created.
     */
    private void loadInterstitialAd() {
        AdRequest adRequest = new AdRequest.Builder().build();
        interstitialAd.loadAd(adRequest);
    }
}
