package app.pip.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;

public class BitmapHelper {

    /**
     * The picture at uri, sampled down only while it stays at least width pixels wide; null when
     * the file is not a picture.
     */
    public static Bitmap loadBitmap(Uri uri, Context context, int width) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        decode(uri, context, options);
        int sampleSize = 1;
        while (options.outWidth / (sampleSize * 2) >= width) sampleSize *= 2;
        options = new BitmapFactory.Options();
        options.inSampleSize = sampleSize;
        return decode(uri, context, options);
    }

    private static Bitmap decode(Uri uri, Context context, BitmapFactory.Options options) throws IOException {
        InputStream in = context.getContentResolver().openInputStream(uri);
        try {
            return BitmapFactory.decodeStream(in, null, options);
        } finally {
            in.close();
        }
    }

    /** A copy of the bitmap at percent opacity. */
    public static Bitmap adjustBitmap(Context context, Bitmap bitmap, int percent) {
        Bitmap result = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Paint paint = new Paint();
        paint.setAlpha(percent * 255 / 100);
        new Canvas(result).drawBitmap(bitmap, 0, 0, paint);
        return result;
    }
}
