package common.image.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.os.Environment;

import com.dorvinia.pipcamera.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class ImageUtils {

    private static final Map<String, Typeface> typefaces = new HashMap<>();

    /** The font of the asset file, made once. */
    public static Typeface getTypeface(Context context, String asset) {
        Typeface typeface = typefaces.get(asset);
        if (typeface == null) {
            typeface = Typeface.createFromAsset(context.getAssets(), asset);
            typefaces.put(asset, typeface);
        }
        return typeface;
    }

    /**
     * A blurred copy of the whole bitmap: shrunk by a quarter of the radius and stretched back
     * with filtering, as many times as passes.
     */
    public static Bitmap blur(Bitmap bitmap, int passes, int radius) {
        int factor = Math.max(1, radius / 4);
        Bitmap result = bitmap;
        for (int i = 0; i < passes; i++) {
            Bitmap small = Bitmap.createScaledBitmap(result, Math.max(1, bitmap.getWidth() / factor),
                    Math.max(1, bitmap.getHeight() / factor), true);
            result = Bitmap.createScaledBitmap(small, bitmap.getWidth(), bitmap.getHeight(), true);
        }
        return result;
    }

    /** A new bitmap: the picture with the logo in its bottom-right corner. */
    public static Bitmap addLogo(Bitmap picture, Bitmap logo) {
        Bitmap result = picture.copy(Bitmap.Config.ARGB_8888, true);
        new Canvas(result).drawBitmap(logo, picture.getWidth() - logo.getWidth(),
                picture.getHeight() - logo.getHeight(), null);
        return result;
    }

    /** Writes the bitmap as a new PNG into Pictures/(app name) and returns the file's path. */
    public static String saveBitmap(Context context, Bitmap bitmap) throws IOException {
        File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                context.getString(R.string.app_name));
        folder.mkdirs();
        File file = new File(folder, "IMG_" + System.currentTimeMillis() + ".png");
        FileOutputStream out = new FileOutputStream(file);
        try {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } finally {
            out.close();
        }
        return file.getPath();
    }
}
