package app.pip.adapter;

import com.dorvinia.pipcamera.R;

public class ResourceArrays {

    public static final int[] frameIcons = {R.drawable.f1, R.drawable.f2, R.drawable.f3};

    /** For each frame in turn: the frame, its mask and its hint. */
    public static final int[] frameResources = {
            R.drawable.f1, R.drawable.ff1, R.drawable.fs1,
            R.drawable.f2, R.drawable.ff2, R.drawable.fs2,
            R.drawable.f3, R.drawable.ff3, R.drawable.fs3};

    /** Effect 0 is the original; the others are FilterHelper's. */
    public static final int[] effectIcons = {R.drawable.effect_original, R.drawable.effect_grayscale,
            R.drawable.effect_sepia, R.drawable.effect_invert, R.drawable.effect_posterize};

    public static final String[] effectNames = {"Original", "Grayscale", "Sepia", "Invert", "Posterize"};

    public static final int[] stickers = {R.drawable.sticker1, R.drawable.sticker2, R.drawable.sticker3};
}
