/*
 * Builds a picture-in-picture edit of the image passed in the launch Intent and hands the saved
 * result to the share screen. The image is loaded into an adjusted background copy and an unmasked
 * foreground inside a masked frame, which the user can move, restyle with frame, effect and
 * opacity panels, and decorate with stickers and text views. Checked state lives in the tags of
 * plain TextViews, and `needTutorial` blocks most input until the tutorial fragment finishes.
 * Setup order matters: `onCreate` finds `seekBarContainer` before `initViews`, `initViews` before
 * `loadImages`, and fills `panelViews` before the first `showPanel`. Saving snapshots the frame,
 * may add a logo, writes it on a worker thread and then opens `ShareImageActivity`.
 */
package com.dorvinia.pipcamera;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.pip.adapter.EffectAdapter;
import app.pip.adapter.FrameAdapter;
import app.pip.adapter.ResourceArrays;
import app.pip.adapter.StickerAdapter;
import app.pip.touch.PipTouchListener;
import app.pip.touch.TouchActionCallback;
import app.pip.util.BitmapHelper;
import app.pip.util.FilterHelper;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.h6ah4i.android.widget.verticalseekbar.VerticalSeekBar;
import com.inhouse.adslibrary.InHouseAds;
import com.dorvinia.fragment.TutorialFragment;
import com.dorvinia.text.ComponentInfo;
import com.dorvinia.text.MultiTouchListener;
import com.dorvinia.text.StickerView;
import com.dorvinia.text.TextInfo;
import com.dorvinia.text.TextStickerView;
import com.dorvinia.view.MaskableFrameLayout;

import common.image.util.ImageUtils;

import java.io.IOException;

import jp.co.cyberagent.android.gpuimage.GPUImage;

/**
 * Pip Activity that edits the received image and then opens the sharing screen.
 */
public class PipActivity extends Activity implements View.OnClickListener, MultiTouchListener.TouchCallbackListener,
        SeekBar.OnSeekBarChangeListener, TouchActionCallback {

    /**
     * Request code shared by `openTextEditor`, the double-tap editor launch and
     * `onActivityResult`, so results from both entry points are told apart from the share screen's
     * code 3.
     */
    private static final int EDIT_TEXT_REQ_CODE = 9082;

    //radio buttons and panels
    private LinearLayout pipPanel, effectPanel, backgroundPanel, smileyPanel;
    /**
     * Toggle-style "radios" for moving the frame or the image; a radio's state is the tag string
     * "checked" or "unchecked", not a widget state, so always go through `isChecked`/`setChecked`.
     */
    private TextView frameRadio, imageRadio;
    /**
     * Mutually exclusive targets for effects: foreground, background or both images; `onClick`
     * keeps exactly one of the three checked.
     */
    private TextView foregroundRadio, backgroundRadio, bothRadio;

    //The progress of the seekbar is applied to the background image
    private SeekBar opacitySeekBar;

    //frames, images and effects bitmaps
    private ImageView bgImage;
    /**
     * Shows the unfiltered original, or a filtered render of it, inside the masked PIP frame.
     */
    private ImageView mainImage;
    /**
     * Overlay drawable of the current frame; changed in step with the mask and hint from the same
     * frame resource triple.
     */
    private ImageView frameImage;

    //hint image shown while the frame or the image radio is checked
    private ImageView hintImage;

    //keep references to the image bitmaps so they could be reused
    private Bitmap originalBitmap, filteredBitmap;

    //frame layouts
    private FrameLayout mainFrame, pipFrame;
    /**
     * Holds every sticker and text view; the double-tap and down handlers treat its last child as
     * the text view being edited or selected.
     */
    private RelativeLayout stickerContainer;
    /**
     * Clips the PIP content to the current frame's mask drawable.
     */
    private MaskableFrameLayout pipMaskFrame;

    //utility
    int viewWidth, squareSize, canvasWidth, canvasHeight, imageWidth;
    /**
     * Loaded once in `onCreate` and replayed on every panel change.
     */
    private Animation slideUpAnimation, rightInAnimation;
    /**
     * The four bottom toolbar items, in the order pip, effect, background, smiley; index matches
     * the `showPanel` id.
     */
    private View[] panelViews;
    /**
     * Marks which panel the result strip is showing, so picking the same panel again does not
     * replay the slide-up animation.
     */
    private boolean[] panelVisible;

    //result of the operations will be saved as an image and that image's path and bitmap is stored here
    String savedImagePath;
    /**
     * Bitmap that the background thread writes to storage; set just before the thread starts.
     */
    Bitmap finalBitmap;

    //many google admob variables
    AdView adView;
    /**
     * Created only when ads were enabled at creation time; otherwise it stays null and is only
     * read behind the same preference check.
     */
    InterstitialAd mInterstitialAd;
    /**
     * Default shared preferences; "isAdsDisabled" is read again on resume and on save, so a change
     * made elsewhere takes effect without recreating the activity.
     */
    SharedPreferences defaultPrefs;

    /**
     * Hint drawable of the current frame, shown while the image radio is checked; replaced on each
     * frame click.
     */
    private int hintDrawable = R.drawable.fs1;

    /**
     * Hidden logo view that is made visible only long enough to capture its drawing cache during
     * save.
     */
    LinearLayout logoLayout;
    /**
     * Container of the result strip; hidden until the first `showPanel` call makes it visible.
     */
    private RelativeLayout resultLayout;
    /**
     * One horizontal list reused by the frame, effect and smiley panels by swapping adapters.
     */
    private RecyclerView resultRecycler;
    private FrameAdapter frameAdapter;
    private StickerAdapter smileyAdapter;
    private EffectAdapter effectAdapter;

    // the vertical seekbar and its container are shown for the selected text or sticker
    public static LinearLayout seekBarContainer;
    /**
     * Static so other classes can reach it; its tag "seekV" is what `onProgressChanged` checks.
     */
    public static VerticalSeekBar verticalSeekBar;

    /**
     * Last vertical seekbar value, restored when another sticker or text view is selected; 0 is
     * never restored.
     */
    private int seekProgress;

    //tutorial variables
    private boolean needTutorial = true;
    /**
     * Private "MyPrefs" store holding the "needForTut" flag, separate from the default preferences
     * used for ads.
     */
    SharedPreferences prefs;
    /**
     * Set only by `showTutorial`; the tutorial callbacks and the opacity seekbar call into it
     * while `needTutorial` is true.
     */
    private TutorialFragment tutorialFragment;

    //stuff related to edititing of text when double tap is encountered
    boolean editingText = false;
    /**
     * Shared by every text view's touch listener so double-tap opens the editor and down selects
     * the view.
     */
    GestureDetector gestureDetector = null;
    /**
     * The sticker or text view last reported as touched; a different view clears all borders
     * before becoming selected.
     */
    private View selectedView;
    /**
     * Static copy of the captured frame without the logo, set on each save.
     */
    public static Bitmap snapshotBitmap;

    /**
     * Handles the text editor result: builds a TextInfo from the returned extras, falling back to
     * the defaults given here for any key missing, then either updates the edited text view or
     * adds a new one.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        //on success
        if (resultCode == Activity.RESULT_OK) {
            Log.e("gtext is", data + " ," + requestCode);
            //if the request code is for text activity
            if (requestCode == EDIT_TEXT_REQ_CODE) {
                // Assumes `data` carries extras whenever the result is OK.
                Bundle bundle = data.getExtras();
                TextInfo textInfo = new TextInfo();
                textInfo.setX(bundle.getInt("X", 0));
                textInfo.setY(bundle.getInt("Y", 0));
                textInfo.setWidth(bundle.getInt("wi", Utils.dpToPx(this, 200)));
                textInfo.setHeight(bundle.getInt("he", Utils.dpToPx(this, 200)));
                textInfo.setText(bundle.getString("text", ""));
                textInfo.setFontName(bundle.getString("fontName", ""));
                textInfo.setTextColor(bundle.getInt("tColor", Color.parseColor("#4149b6")));
                textInfo.setTextAlpha(bundle.getInt("tAlpha", 100));
                textInfo.setShadowColor(bundle.getInt("shadowColor", Color.parseColor("#7641b6")));
                textInfo.setShadowProgress(bundle.getInt("shadowProg", 5));
                textInfo.setBgColor(bundle.getInt("bgColor", 0));
                textInfo.setBgDrawable(bundle.getString("bgDrawable", "0"));
                textInfo.setBgAlpha(bundle.getInt("bgAlpha", 255));
                textInfo.setRotation(bundle.getFloat("rotation", 0.0f));

                // Editing mode was set by the double-tap handler, which read its values from the
                // last child of the container, so the same last child is updated here.
                if (editingText) {
                    TextStickerView textView = (TextStickerView) stickerContainer.getChildAt(stickerContainer.getChildCount() - 1);
                    textView.setTextInfo(textInfo);
                    editingText = false;
                } else {
                    // New text views get a MultiTouchListener wired to the shared gesture detector
                    // rather than to this activity's touch callback, so selection for them comes
                    // from `onDown`.
                    TextStickerView textView = new TextStickerView(this);
                    stickerContainer.addView(textView);
                    textView.setTextInfo(textInfo);
                    MultiTouchListener touchListener = new MultiTouchListener();
                    touchListener.setEnabled(true);
                    touchListener.setGestureDetector(gestureDetector);
                    textView.setOnTouchListener(touchListener);
                }

            }
        } else if (requestCode == EDIT_TEXT_REQ_CODE) {
            editingText = false;
        }
    }

    /**
     * Routes all toolbar, radio and panel clicks; every click is ignored while the tutorial is
     * running, including back.
     */
    @Override
    public void onClick(View v) {
        if (needTutorial) return;
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                break;
            // Borders are cleared first so selection outlines do not end up in the saved snapshot.
            case R.id.btn_save:
                clearBorders();
                saveAndShare();
                break;
            case R.id.radio_frame:
                clearBorders();
                toggleFrame();
                break;
            case R.id.radio_image:
                clearBorders();
                toggleBackground();
                break;
            // Clicking an already checked target leaves it checked; a different one unchecks the
            // other two, so exactly one target stays active.
            case R.id.radio_foreground:
                clearBorders();
                if (!isChecked(foregroundRadio)) {
                    setChecked(foregroundRadio, true);
                    setChecked(backgroundRadio, false);
                    setChecked(bothRadio, false);
                }
                break;
            case R.id.radio_background:
                clearBorders();
                if (!isChecked(backgroundRadio)) {
                    setChecked(foregroundRadio, false);
                    setChecked(backgroundRadio, true);
                    setChecked(bothRadio, false);
                }
                break;
            case R.id.radio_both:
                clearBorders();
                if (!isChecked(bothRadio)) {
                    setChecked(foregroundRadio, false);
                    setChecked(backgroundRadio, false);
                    setChecked(bothRadio, true);
                }
                break;
            // Each panel button selects the matching result strip through `showPanel` and shows
            // only its own option row, sliding it in from the right.
            case R.id.btn_pip:
                clearBorders();
                showPanel(0);
                pipPanel.setVisibility(View.VISIBLE);
                effectPanel.setVisibility(View.GONE);
                backgroundPanel.setVisibility(View.GONE);
                smileyPanel.setVisibility(View.GONE);
                pipPanel.startAnimation(rightInAnimation);
                break;
            case R.id.btn_effect:
                clearBorders();
                showPanel(1);
                pipPanel.setVisibility(View.GONE);
                effectPanel.setVisibility(View.VISIBLE);
                backgroundPanel.setVisibility(View.GONE);
                smileyPanel.setVisibility(View.GONE);
                effectPanel.startAnimation(rightInAnimation);
                break;
            case R.id.btn_bg:
                clearBorders();
                showPanel(2);
                pipPanel.setVisibility(View.GONE);
                effectPanel.setVisibility(View.GONE);
                backgroundPanel.setVisibility(View.VISIBLE);
                smileyPanel.setVisibility(View.GONE);
                backgroundPanel.startAnimation(rightInAnimation);
                break;
            case R.id.btn_smiley:
                clearBorders();
                showPanel(3);
                pipPanel.setVisibility(View.GONE);
                effectPanel.setVisibility(View.GONE);
                backgroundPanel.setVisibility(View.GONE);
                smileyPanel.setVisibility(View.VISIBLE);
                smileyPanel.startAnimation(rightInAnimation);
                break;
            // Opens the editor for a new text; the result arrives in `onActivityResult` with
            // `editingText` false.
            case R.id.btn_text:
                clearBorders();
                openTextEditor();
                break;
            default:
                break;
        }
    }

    /**
     * Initialization
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Runs full-screen with no title bar before the content view is set, as the window feature
        // must be requested before `setContentView`.
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_pip);


        //ads related stuff
        defaultPrefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        adView = (AdView) findViewById(R.id.adView);
        // Ads load only when not disabled; with no network at start the banner is hidden, though
        // its request is still made.
        boolean isAdsDisable = defaultPrefs.getBoolean("isAdsDisabled", false);
        if (!isAdsDisable) {
            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);
            // check network
            if (!isNetworkAvailable()) {
                adView.setVisibility(View.GONE);
            }
            //initialize and load interstial ad
            mInterstitialAd = new InterstitialAd(this);
            mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
            loadInterstitialAd();
        }

        // Read before `initViews`, because `initViews` decides from it whether to enter frame mode
        // and the posted layout pass decides whether to show the tutorial.
        prefs = getSharedPreferences("MyPrefs", MODE_PRIVATE);
        needTutorial = prefs.getBoolean("needForTut", true);

        // Must be assigned before `initViews`, whose radio clicks can reach `clearBorders`, which
        // hides this container.
        seekBarContainer = (LinearLayout) findViewById(R.id.layout_seekbar);


        //initialize views
        initViews();

        //load images
        loadImages();

        //vertical seekbar initializtion

        verticalSeekBar = (VerticalSeekBar) findViewById(R.id.seekBar2);

        // The panel arrays must exist before `showPanel(0)`, which highlights through `panelViews`
        // and updates `panelVisible`.
        panelViews = new View[4];
        panelVisible = new boolean[]{false, false, false, false};
        panelViews[0] = findViewById(R.id.lay_pip);
        panelViews[1] = findViewById(R.id.lay_effect);
        panelViews[2] = findViewById(R.id.lay_bg);
        panelViews[3] = findViewById(R.id.lay_smiley);
        slideUpAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_up);
        rightInAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.right_in);
        showPanel(0);

        // One asset font is applied to the toolbar title and all toggle labels.
        Typeface font = Typeface.createFromAsset(getAssets(), "lanenar.ttf");
        ((TextView) findViewById(R.id.txt_toolbar)).setTypeface(font);
        frameRadio.setTypeface(font);
        imageRadio.setTypeface(font);
        foregroundRadio.setTypeface(font);
        backgroundRadio.setTypeface(font);
        bothRadio.setTypeface(font);
        ((TextView) findViewById(R.id.rad_bg)).setTypeface(font);
        ((TextView) findViewById(R.id.rad_stck)).setTypeface(font);


        //initialize the gesture detector used by editable text views
        initGestureDetector();


        // The activity itself listens; the tag lets `onProgressChanged` tell this bar apart by its
        // "seekV" tag.
        verticalSeekBar.setOnSeekBarChangeListener(this);
        verticalSeekBar.setTag("seekV");

    }

    /**
     * Applies the vertical seekbar progress to the selected text views and stickers
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean b) {
        // Remembers the value, then applies it to whichever views are currently selected.
        if (seekBar.getTag().equals("seekV")) {
            seekProgress = progress;
            rotateView(progress);
        }
    }

    /**
     * Applies the progress value to every text or sticker view whose border is visible, which is
     * how selection is marked; unselected views keep their state.
     */
    private void rotateView(int r) {
        int count = stickerContainer.getChildCount();

        for (int i = 0; i < count; i++) {
            View view = stickerContainer.getChildAt(i);
            if (view instanceof TextStickerView) {
                TextStickerView textView = (TextStickerView) view;
                if (textView.getBorderVisbilty()) {
                    textView.applyProgress(r);
                }
            }
            if (view instanceof StickerView) {
                StickerView editableImage = (StickerView) view;
                if (editableImage.getBorderVisbilty()) {
                    editableImage.applyProgress(r);
                }
            }
        }
    }

    // resume the activty and check if ads are disabled to avoid laying out empty view
    @Override
    protected void onResume() {
        // Hides the banner if ads were turned off while the activity was in the background, so no
        // empty ad space is laid out.
        super.onResume();
        if (defaultPrefs.getBoolean("isAdsDisabled",false)){
            adView.setVisibility(View.GONE);
        }
    }


    @Override
    public void onStartTrackingTouch(SeekBar seekbar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekbar) {

    }

    /**
     * Called by a sticker's MultiTouchListener: a newly touched view clears the borders of all
     * others, then the vertical seekbar is shown and set to the last remembered value.
     */
    @Override
    public void onTouchCallback(View v) {
        if (v != selectedView) {
            clearBorders();
            selectedView = v;
        }
        seekBarContainer.setVisibility(View.VISIBLE);
        // A remembered 0 is not pushed back, so the bar keeps whatever position it already shows.
        if (seekProgress != 0) {
            verticalSeekBar.setProgress(seekProgress);
        }
    }

    @Override
    public void onTouchUpCallback(View v) {

    }

    /**
     * sets the panel's adapter i.e effect adapter or smiley adapter to the recycler view
     * sets the visibility of panels
     */
    private void showPanel(int id) {
        // Detaching first means the strip never keeps showing the old panel's items while the
        // layout changes below.
        recyclerSetAdapterNull();
        resultRecycler.setVisibility(View.VISIBLE);
        opacitySeekBar.setVisibility(View.GONE);
        // When the strip is already up, the animation replays only on a switch to a different
        // panel, and the flags are reset so only the new id is marked; when hidden, it is shown
        // and animated. Ids outside 0 to 3 fall outside the flag array.
        if (resultLayout.getVisibility() == View.VISIBLE) {
            if (!panelVisible[id]) {
                panelVisible = new boolean[]{false, false, false, false};
                panelVisible[id] = true;
                resultLayout.startAnimation(slideUpAnimation);
            }
        } else {
            panelVisible[id] = true;
            resultLayout.setVisibility(View.VISIBLE);
            resultLayout.startAnimation(slideUpAnimation);
        }
        if (id == 0) {
            resultRecycler.setAdapter(frameAdapter);
            highlightPanel(R.id.lay_pip);
        } else if (id == 1) {
            resultRecycler.setAdapter(effectAdapter);
            highlightPanel(R.id.lay_effect);
        } else if (id == 2) {
            // The background panel has no list; it swaps the strip for the opacity seekbar
            // instead.
            resultRecycler.setVisibility(View.GONE);
            opacitySeekBar.setVisibility(View.VISIBLE);
            highlightPanel(R.id.lay_bg);
        } else if (id == 3) {
            resultRecycler.setAdapter(smileyAdapter);
            highlightPanel(R.id.lay_smiley);
        }
    }

    private void recyclerSetAdapterNull() {
        resultRecycler.setAdapter(null);
    }


    /**
     * Builds the detector given to text views: double-tap opens the editor for the last child of
     * the container, and down selects that child and shows the vertical seekbar.
     */
    private void initGestureDetector() {
        gestureDetector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public void onLongPress(MotionEvent e) {
                super.onLongPress(e);
            }

            @Override
            public boolean onDoubleTap(MotionEvent event) {
                // Set before the editor opens so `onActivityResult` updates this view instead of
                // adding a new one.
                editingText = true;
                TextInfo textInfo = ((TextStickerView) stickerContainer.getChildAt(stickerContainer.getChildCount() - 1)).getTextInfo();
                Intent intent = new Intent(PipActivity.this, TextActivity.class);
                Bundle bundle = new Bundle();
                // The keys mirror those read in `onActivityResult`, so an unchanged result
                // restores the same view; X and Y are cut to whole pixels here.
                bundle.putInt("X", (int) textInfo.getX());
                bundle.putInt("Y", (int) textInfo.getY());
                bundle.putInt("wi", textInfo.getWidth());
                bundle.putInt("he", textInfo.getHeight());
                bundle.putString("text", textInfo.getText());
                bundle.putString("fontName", textInfo.getFontName());
                bundle.putInt("tColor", textInfo.getTextColor());
                bundle.putInt("tAlpha", textInfo.getTextAlpha());
                bundle.putInt("shadowColor", textInfo.getShadowColor());
                bundle.putInt("shadowProg", textInfo.getShadowProgress());
                bundle.putString("bgDrawable", textInfo.getBgDrawable());
                bundle.putInt("bgColor", textInfo.getBgColor());
                bundle.putInt("bgAlpha", textInfo.getBgAlpha());
                bundle.putFloat("rotation", textInfo.getRotation());

                intent.putExtras(bundle);
                startActivityForResult(intent, EDIT_TEXT_REQ_CODE);
                return true;
            }

            @Override
            public boolean onDoubleTapEvent(MotionEvent e) {
                // Consuming the whole double-tap sequence keeps the extra events from reaching
                // other handlers.
                return true;
            }

            @Override
            public boolean onDown(MotionEvent e) {
                // Selection follows the last child, as the detector does not know which text view
                // it is attached to.
                if (stickerContainer.getChildAt(stickerContainer.getChildCount() - 1) != selectedView) {
                    clearBorders();
                    selectedView = stickerContainer.getChildAt(stickerContainer.getChildCount() - 1);
                }
                seekBarContainer.setVisibility(View.VISIBLE);
                return true;
            }
        });
    }


    /**
     * initialize views
     */
    private void initViews() {
        // Finds all views and wires listeners; the opacity seekbar is set up first because
        // `loadImages` later sets its progress.
        findViewById(R.id.btn_back).setOnClickListener(this);
        findViewById(R.id.btn_save).setOnClickListener(this);
        initSeekBar();
        bgImage = (ImageView) findViewById(R.id.img_bg);
        mainImage = (ImageView) findViewById(R.id.img_main);
        frameImage = (ImageView) findViewById(R.id.frame_image);
        hintImage = (ImageView) findViewById(R.id.img_hint);
        mainFrame = (FrameLayout) findViewById(R.id.main_frame);
        pipFrame = (FrameLayout) findViewById(R.id.pip_frame_layout);
        stickerContainer = (RelativeLayout) findViewById(R.id.sticker_container);
        pipMaskFrame = (MaskableFrameLayout) findViewById(R.id.pip_frame);
        logoLayout = (LinearLayout) findViewById(R.id.logo_ll);
        // Touching the background leaves both move modes: hints are removed, both PIP touch
        // listeners detached and selection cleared. Returning false lets the touch carry on to
        // other handlers.
        bgImage.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (needTutorial) return false;
                setChecked(frameRadio, false);
                setChecked(imageRadio, false);
                hintImage.setBackgroundResource(0);

                pipFrame.setOnTouchListener(null);
                mainImage.setOnTouchListener(null);

                seekBarContainer.setVisibility(View.GONE);
                clearBorders();
                return false;
            }
        });

        // Posted so it runs after layout, when the frame's width is known; the frame is then made
        // square, and the tutorial, which needs that width, starts only here.
        mainFrame.post(new Runnable() {
            @Override
            public void run() {
                viewWidth = mainFrame.getWidth();
                squareSize = viewWidth;

                ViewGroup.LayoutParams layoutParams = mainFrame.getLayoutParams();
                layoutParams.height = squareSize;
                mainFrame.setLayoutParams(layoutParams);

                if (needTutorial) showTutorial();
            }
        });

        resultLayout = (RelativeLayout) findViewById(R.id.res_layout);

        resultRecycler = (RecyclerView) findViewById(R.id.res_vault);
        resultRecycler.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        resultRecycler.setLayoutManager(layoutManager);

        frameRadio = (TextView) findViewById(R.id.radio_frame);
        imageRadio = (TextView) findViewById(R.id.radio_image);
        foregroundRadio = (TextView) findViewById(R.id.radio_foreground);
        backgroundRadio = (TextView) findViewById(R.id.radio_background);
        bothRadio = (TextView) findViewById(R.id.radio_both);
        frameRadio.setOnClickListener(this);
        imageRadio.setOnClickListener(this);
        foregroundRadio.setOnClickListener(this);
        backgroundRadio.setOnClickListener(this);
        bothRadio.setOnClickListener(this);

        pipPanel = (LinearLayout) findViewById(R.id.radio1);
        effectPanel = (LinearLayout) findViewById(R.id.radio2);
        backgroundPanel = (LinearLayout) findViewById(R.id.radio3);
        smileyPanel = (LinearLayout) findViewById(R.id.radio4);

        // Sets the default effect target; during the tutorial this click is swallowed by
        // `onClick`, and `onFinish` repeats it. Outside the tutorial the frame radio also starts
        // in move mode.
        foregroundRadio.performClick();
        if (!needTutorial) {
            frameRadio.performClick();
        }


    }

    /**
     * load the received image and set up the adapters
     */
    private void loadImages() {
        // Loads the launch image at screen width, fills both image views and works out the canvas
        // size used to centre new stickers and text, then builds the three panel adapters.
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int height = displayMetrics.heightPixels;
        int width = displayMetrics.widthPixels;

        // on null pointer or Image stream error
        // finish the activty
        try {
            // A failure to read the stream or a null along the way shows an error toast and
            // finishes; returning here keeps the adapters from being built on a missing bitmap.
            originalBitmap = BitmapHelper.loadBitmap(getIntent().getData(), this, width);
            // The background starts from an immutable copy, adjusted with 50 to match the opacity
            // seekbar's initial value set at the end of this method.
            filteredBitmap = originalBitmap.copy(originalBitmap.getConfig(), false);
            bgImage.setImageBitmap(BitmapHelper.adjustBitmap(this, filteredBitmap, 50));
            mainImage.setImageBitmap(originalBitmap);
        } catch (IOException e) {
            e.printStackTrace();
            Toast.makeText(this, getResources().getString(R.string.error), Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        catch (NullPointerException e) {
            e.printStackTrace();
            Toast.makeText(this, getResources().getString(R.string.error), Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        Bitmap mainBitmap = Utils.getScaledBitmap(this, originalBitmap);
        int originalWidth = mainBitmap.getWidth();
        int originalHeight = mainBitmap.getHeight();
        // A narrower image is widened to the screen and its height grows by the same pixel
        // difference, not proportionally: a 900x1200 image on a 1080-wide screen gives a 1080x1380
        // canvas, while a 1200-wide one keeps its own size.
        if (originalWidth < width) {
            imageWidth = width;
            originalHeight += width - originalWidth;
        } else {
            imageWidth = originalWidth;
        }
        canvasWidth = imageWidth;
        canvasHeight = originalHeight;

        // First frame: its mask and overlay are applied before any frame is picked.
        pipMaskFrame.setMask(R.drawable.ff1);
        frameImage.setBackgroundResource(R.drawable.f1);


        //initialize recycler adapters
        frameAdapter = new FrameAdapter(this, ResourceArrays.frameIcons, ResourceArrays.frameResources);
        frameAdapter.setOnFrameClickListener(new FrameAdapter.OnFrameClickListener() {
            @Override
            public void onFrameClick(int pos, int id) {
                // Each frame uses three consecutive resource entries: overlay, mask and hint. With
                // pos counted from 1, pos 2 reads indices 3, 4 and 5.
                if (needTutorial) return;
                frameImage.setBackgroundResource(ResourceArrays.frameResources[(pos - 1) * 3]);
                pipMaskFrame.setMask(ResourceArrays.frameResources[(pos - 1) * 3 + 1]);
                hintDrawable = ResourceArrays.frameResources[(pos - 1) * 3 + 2];
                if (isChecked(imageRadio))
                    hintImage.setBackgroundResource(hintDrawable);

                // Resets any move, scale or rotation of the PIP frame so the new mask lines up
                // with its overlay.
                pipFrame.setScaleX(1);
                pipFrame.setScaleY(1);
                pipFrame.setRotation(0);
                pipFrame.setX(0);
                pipFrame.setY(0);
            }
        });

        effectAdapter = new EffectAdapter(this, ResourceArrays.effectIcons, ResourceArrays.effectNames, originalBitmap);
        effectAdapter.setOnEffectClickListener(new EffectAdapter.OnEffectClickListener() {
            @Override
            public void onEffectClick(int pos, int effect) {
                // Effect 0 restores the original on the checked targets; storing it as
                // `filteredBitmap` makes later opacity changes start from the unfiltered image.
                if (effect == 0) {
                    if (isChecked(backgroundRadio) || isChecked(bothRadio)) {
                        filteredBitmap = originalBitmap;
                        bgImage.setImageBitmap(BitmapHelper.adjustBitmap(PipActivity.this, originalBitmap, opacitySeekBar.getProgress()));
                    }
                    if (isChecked(foregroundRadio) || isChecked(bothRadio))
                        mainImage.setImageBitmap(originalBitmap);
                    return;
                }

                // Each target gets its own GPUImage pass over the original, so "both" renders the
                // filter twice. Only the background result is kept in `filteredBitmap`, for the
                // opacity seekbar to reuse.
                if (isChecked(backgroundRadio) || isChecked(bothRadio)) {
                    GPUImage gpuimage = new GPUImage(PipActivity.this);
                    gpuimage.setFilter(FilterHelper.getFilter(PipActivity.this, effect));
                    gpuimage.requestRender();
                    filteredBitmap = gpuimage.getBitmapWithFilterApplied(originalBitmap);
                    bgImage.setImageBitmap(BitmapHelper.adjustBitmap(PipActivity.this, filteredBitmap, opacitySeekBar.getProgress()));
                }
                if (isChecked(foregroundRadio) || isChecked(bothRadio)) {
                    GPUImage gpuimage = new GPUImage(PipActivity.this);
                    gpuimage.setFilter(FilterHelper.getFilter(PipActivity.this, effect));
                    gpuimage.requestRender();
                    mainImage.setImageBitmap(gpuimage.getBitmapWithFilterApplied(originalBitmap));
                }
            }
        });

        smileyAdapter = new StickerAdapter(this, ResourceArrays.stickers, ResourceArrays.stickers);
        smileyAdapter.setOnStickerClickListener(new StickerAdapter.OnStickerClickListener() {
            @Override
            public void onStickerClick(int pos, int smiley) {
                // Clearing first leaves only the new sticker with a visible border.
                clearBorders();
                addSticker(smiley);

            }
        });

        // Setting progress here does not redraw, since only a released drag refreshes the
        // background.
        opacitySeekBar.setProgress(50);
    }

    /**
     * True only when there is an active network that reports itself connected.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager)
                getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    // request for interestial ad
    private void loadInterstitialAd() {
        AdRequest adRequest = new AdRequest.Builder().build();
        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * Hides all editing aids, captures the square frame, adds the logo unless ads are off, saves
     * on a worker thread behind a modal dialog and, once it closes, opens the share screen and may
     * show an ad.
     */
    private void saveAndShare() {
        seekBarContainer.setVisibility(View.GONE);
        clearBorders();
        hintImage.setBackgroundResource(0);
        setChecked(frameRadio, false);
        setChecked(imageRadio, false);

        //grab the main frame
        mainFrame.setDrawingCacheEnabled(true);
        // The bitmap is copied while the drawing cache is enabled, because disabling the cache
        // releases the cached bitmap.
        Bitmap bgBitmap = Bitmap.createBitmap(mainFrame.getDrawingCache());
        mainFrame.setDrawingCacheEnabled(false);

        //just grab logo image
        logoLayout.setVisibility(View.VISIBLE);
        logoLayout.setDrawingCacheEnabled(true);
        final Bitmap logoBitmap = Bitmap.createBitmap(logoLayout.getDrawingCache());
        logoLayout.setDrawingCacheEnabled(false);
        logoLayout.setVisibility(View.GONE);

        //keep the snapshot of the main frame
        snapshotBitmap = bgBitmap;

        if (defaultPrefs.getBoolean("isAdsDisabled", false))
            finalBitmap = bgBitmap;
        else
            finalBitmap = ImageUtils.addLogo(bgBitmap, logoBitmap);
        final ProgressDialog progressDialog = ProgressDialog.show(PipActivity.this, "",
                getString(R.string.plzwait), true);
        progressDialog.setCancelable(false);
        // Saving runs off the UI thread behind a modal dialog. The one-second sleep keeps the
        // dialog up after the write, and dismissing it opens the share screen, or tells of a
        // failed save.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                // stays null when the save fails
                savedImagePath = null;
                try {
                    savedImagePath = ImageUtils.saveBitmap(PipActivity.this, finalBitmap);
                    Thread.sleep(1000);
                } catch (Exception e) {
                }
                // `Dialog.dismiss` can be called from any thread, so the dismiss listener below
                // runs on the UI thread.
                progressDialog.dismiss();
            }
        });

        thread.start();

        progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (savedImagePath == null) {
                    Toast.makeText(PipActivity.this, getString(R.string.save_error), Toast.LENGTH_SHORT).show();
                    return;
                }
                // Request code 3 marks the share screen; the path travels as a plain string extra.
                Intent intent = new Intent(PipActivity.this, ShareImageActivity.class);
                intent.putExtra("uri", savedImagePath);
                intent.putExtra("activity", "PipActivity");
                startActivityForResult(intent, 3);

                // With ads enabled, a loaded interstitial is shown; otherwise an in-house ad is
                // shown if ready, or loaded for a later save.
                if (!defaultPrefs.getBoolean("isAdsDisabled", false)) {
                    if (mInterstitialAd.isLoaded())
                        mInterstitialAd.show();
                    else {
                        if (InHouseAds.isAdLoaded()) {
                            InHouseAds.showAd(getApplicationContext(), getPackageName(),
                                    getResources().getString(R.string.dev_name));
                        } else {
                            new InHouseAds(getApplicationContext(), getPackageName(),
                                    getResources().getString(R.string.dev_name)).loadAd();
                        }
                    }
                }
            }
        });
    }


    /**
     * display tutorial
     */
    private void showTutorial() {
        // Starts the tutorial fragment sized to the measured frame width; its callbacks drive the
        // real UI through each step, and input stays blocked until `onFinish`.
        needTutorial = true;
        tutorialFragment = new TutorialFragment();
        tutorialFragment.setTutorialListener(new TutorialFragment.TutorialListener() {
            @Override
            public void onShowEffects() {
                showPanel(1);
                pipPanel.setVisibility(View.GONE);
                effectPanel.setVisibility(View.VISIBLE);
                backgroundPanel.setVisibility(View.GONE);
                smileyPanel.setVisibility(View.GONE);
                effectPanel.startAnimation(rightInAnimation);
            }

            @Override
            public void onToggleFrame() {
                toggleFrame();
                if (isChecked(frameRadio)) {
                    // During the tutorial the frame gets a listener whose touch-up tells the
                    // fragment the frame was moved, so the tutorial can go on.
                    PipTouchListener touchListener = new PipTouchListener(PipActivity.this);
                    touchListener.setTouchCallback(new PipTouchListener.TouchCallback() {
                        @Override
                        public void onTouchCallback(View v) {
                        }

                        @Override
                        public void onTouchUpCallback(View v) {
                            tutorialFragment.onFrameMoved();
                        }
                    });
                    pipFrame.setOnTouchListener(touchListener);
                }
            }

            @Override
            public void onShowBackground() {
                showPanel(2);
                pipPanel.setVisibility(View.GONE);
                effectPanel.setVisibility(View.GONE);
                backgroundPanel.setVisibility(View.VISIBLE);
                smileyPanel.setVisibility(View.GONE);
                backgroundPanel.startAnimation(rightInAnimation);
            }

            @Override
            public void onFinish() {
                // Removing the fragment, clearing the flag and persisting it means the tutorial
                // does not run again; the foreground click now passes `onClick`'s tutorial check.
                getFragmentManager().beginTransaction().remove(tutorialFragment).commit();
                needTutorial = false;
                SharedPreferences.Editor editor = prefs.edit();
                editor.putBoolean("needForTut", needTutorial);
                editor.commit();
                foregroundRadio.performClick();
            }

            @Override
            public void onToggleImage()
            {
                toggleBackground();
                // Same as the frame step, but the image is moved and its touch-up advances the
                // tutorial.
                if (isChecked(imageRadio)) {
                    PipTouchListener touchListener = new PipTouchListener(PipActivity.this);
                    touchListener.setTouchCallback(new PipTouchListener.TouchCallback() {
                        @Override
                        public void onTouchCallback(View v) {
                        }

                        @Override
                        public void onTouchUpCallback(View v) {
                            tutorialFragment.onImageMoved();
                        }
                    });
                    mainImage.setOnTouchListener(touchListener);
                }
            }
        });
        Bundle bundle = new Bundle();
        // The fragment gets the square frame width measured in the posted layout pass.
        bundle.putInt("width", viewWidth);
        tutorialFragment.setArguments(bundle);
        getFragmentManager().beginTransaction().replace(R.id.tutorial_container, tutorialFragment).commit();
    }



    /**
     * hides the seekbar and the borders of text views and stickers
     */
    public void clearBorders() {
        // Deselects everything: hides the vertical seekbar and turns off the border of every
        // sticker and text view.
        seekBarContainer.setVisibility(View.GONE);
        int count = stickerContainer.getChildCount();
        for (int i = 0; i < count; i++) {
            View view = stickerContainer.getChildAt(i);
            if (view instanceof TextStickerView) {
                ((TextStickerView) view).setBorderVisibility(false);
            }
            if (view instanceof StickerView) {
                ((StickerView) view).setBorderVisibility(false);
            }
        }
    }

    /**
     * Black background on the toolbar item whose id matches, transparent on the rest.
     */
    public void highlightPanel(int id){
        for(int i=0; i < panelViews.length; i++){
            if(panelViews[i].getId()==id){
                panelViews[i].setBackgroundColor(Color.BLACK);
                continue;
            }
            else{
                panelViews[i].setBackgroundColor(Color.TRANSPARENT);
            }
        }
    }


    public void initSeekBar()
    {
        opacitySeekBar = (SeekBar) findViewById(R.id.seekbar);
        // The thumb is tinted black by multiplying its colours.
        opacitySeekBar.getThumb().setColorFilter(Color.BLACK, PorterDuff.Mode.MULTIPLY);
        opacitySeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            // The background is redrawn only when the drag ends, from the current filtered bitmap,
            // not on every step; the tutorial is told of the change.
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                bgImage.setImageBitmap(BitmapHelper.adjustBitmap(PipActivity.this, filteredBitmap, opacitySeekBar.getProgress()));
                if (needTutorial) tutorialFragment.onSeekBarChanged();
            }
        });
    }

    /**
     * add Sticker to sticker container
     *
     * @param smiley selected smiley from the sticker adapter
     */
    private void addSticker(int smiley) {
        // Centres a 140dp square on the canvas: if `dpToPx(70)` is 140 px, a 1080x1380 canvas
        // places it at (400, 550).
        ComponentInfo info = new ComponentInfo();
        info.setPosX(canvasWidth/2 - Utils.dpToPx(this, 70));
        info.setPosY(canvasHeight/2 - Utils.dpToPx(this, 70));
        info.setWidth(Utils.dpToPx(this, 140));
        info.setHeight(Utils.dpToPx(this, 140));
        info.setRotation(0.0f);
        info.setResId(smiley);
        info.setType("STICKER");

        StickerView imageView = new StickerView(this);
        imageView.setComponentInfo(info);
        stickerContainer.addView(imageView);
        // Stickers report touches to this activity, which drives selection and the vertical
        // seekbar.
        MultiTouchListener touchListener = new MultiTouchListener();
        touchListener.setEnabled(true);
        touchListener.setOnTouchCallbackListener(this);
        imageView.setOnTouchListener(touchListener);
        // The new sticker starts selected, so the vertical seekbar applies to it.
        imageView.setBorderVisibility(true);
    }
    /**
     * Toggles image move mode: on, it shows the frame hint inset by 25 px, makes the main image
     * draggable and leaves frame mode; off, it removes the hint and the drag listener.
     */
    public void toggleBackground() {
        if (!isChecked(imageRadio)) {
            clearBorders();
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT);
            layoutParams.setMargins(25, 25, 25, 25);

            hintImage.setLayoutParams(layoutParams);
            hintImage.setBackgroundResource(hintDrawable);
            hintImage.setTag("sb");

            // Both listeners are detached first so only one of frame or image can be dragged at a
            // time.
            pipFrame.setOnTouchListener(null);
            mainImage.setOnTouchListener(null);
            mainImage.setOnTouchListener(new PipTouchListener(PipActivity.this));

            setChecked(imageRadio, true);
            setChecked(frameRadio, false);

        } else {

            setChecked(imageRadio, false);
            hintImage.setBackgroundResource(0);
            hintImage.setTag("0");
            mainImage.setOnTouchListener(null);
        }
    }

    /**
     * Toggles frame move mode: on, it shows a full-size hint, makes the PIP frame draggable and
     * leaves image mode; off, it removes the hint and the drag listener.
     */
    public void toggleFrame() {
        if (!isChecked(frameRadio)) {
            clearBorders();
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT);
            layoutParams.setMargins(0, 0, 0, 0);

            hintImage.setLayoutParams(layoutParams);
            hintImage.setBackgroundResource(R.drawable.h1);
            hintImage.setTag("h1");
            pipFrame.setOnTouchListener(null);
            mainImage.setOnTouchListener(null);
            pipFrame.setOnTouchListener(new PipTouchListener(PipActivity.this));

            setChecked(frameRadio, true);
            setChecked(imageRadio, false);
        } else {

            setChecked(frameRadio, false);
            hintImage.setBackgroundResource(0);
            hintImage.setTag("0");
            pipFrame.setOnTouchListener(null);
        }
    }

    /**
     * From API 23 the context's own `getColor` is used; older versions fall back to the Resources
     * call.
     */
    private int getColorCompat(int resId) {
        int color;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            color = getColor(resId);
        } else {
            color = getResources().getColor(resId);
        }

        return color;
    }

    /**
     * start textActivty activty for a result i.e text editing
     */
    private void openTextEditor() {
        // Opens the editor for a new, empty 200dp text box centred on the canvas, white on black
        // shadow; its keys match those read back in `onActivityResult`.
        Intent intent = new Intent(this, TextActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("X", canvasWidth / 2 - Utils.dpToPx(this, 100));
        bundle.putInt("Y", canvasHeight / 2 - Utils.dpToPx(this, 100));

        bundle.putInt("wi", Utils.dpToPx(this, 200));
        bundle.putInt("he", Utils.dpToPx(this, 200));
        bundle.putString("text", "");
        bundle.putString("fontName", "");
        bundle.putInt("tColor", Color.WHITE);
        bundle.putInt("tAlpha", 100);
        bundle.putInt("shadowColor", Color.BLACK);
        bundle.putInt("shadowProg", 5);
        bundle.putInt("bgDrawable", 0);
        bundle.putInt("bgColor", 0);
        bundle.putInt("bgAlpha", 255);
        bundle.putFloat("rotation", 0);

        intent.putExtras(bundle);
        startActivityForResult(intent, EDIT_TEXT_REQ_CODE);
    }


    //helper methods
    private boolean isChecked(TextView radioButton) {
        // A radio counts as checked only when its tag reads "checked".
        if ("checked".equals(radioButton.getTag().toString())) return true;
        return false;
    }

    /**
     * Keeps the tag and background colour in step, as the tag is the only record of the state.
     */
    private void setChecked(TextView radioButton, boolean b) {
        if (b) {
            radioButton.setTag("checked");
            radioButton.setBackgroundColor(this.getColorCompat(R.color.enable));
        } else {
            radioButton.setTag("unchecked");
            radioButton.setBackgroundColor(this.getColorCompat(R.color.disable));
        }
    }


    /**
     * Moving the frame or image under the touch listener deselects stickers and text, which also
     * hides the vertical seekbar.
     */
    @Override
    public void onTouchAction(int action) {
        // Only a move clears the borders; other actions are ignored.
        if(action == MotionEvent.ACTION_MOVE) clearBorders();
    }
}
