/*
 * Touches are mapped through the inverse image matrix into bitmap pixels, so moving and clamping
 * work in those pixels. onDraw maps the rectangle forward through the image matrix to draw it. A
 * down picks the drag mode, later moves apply it, and lastX and lastY carry the previous point
 * between events. setImageBitmap must run before a touch, a draw or a crop, since each of them
 * reads bitmap.
 */
package com.dorvinia.crop;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * Shows a bitmap with a crop rectangle over it: a drag inside moves the rectangle, a drag at a
 * corner resizes it. The rectangle is kept in the bitmap's own pixels.
 */
public class CropImageView extends ImageView {

    /**
     * MOVE is 4, outside the corner codes 0 to 3, so it can never be read as a corner.
     */
    private static final int NONE = -1, MOVE = 4;
    /**
     * CORNER_DP is the reach of a corner in dp. MIN_SIZE is the smallest width and height, in
     * bitmap pixels, that a resize leaves.
     */
    private static final float CORNER_DP = 24, MIN_SIZE = 16;

    private final Paint paint = new Paint();
    private final RectF cropRect = new RectF();
    private Bitmap bitmap;
    // NONE, MOVE, or the corner being dragged: bit 0 the right side, bit 1 the bottom
    private int drag = NONE;
    private float lastX, lastY;

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
        paint.setColor(Color.WHITE);
    }

    @Override
    public void setImageBitmap(Bitmap bitmap) {
        super.setImageBitmap(bitmap);
        this.bitmap = bitmap;
        cropRect.set(0, 0, bitmap.getWidth(), bitmap.getHeight());
        // Insets a tenth on each side, so a 1000x800 bitmap starts with the rectangle 100,80 to
        // 900,720.
        cropRect.inset(bitmap.getWidth() / 10f, bitmap.getHeight() / 10f);
    }

    /** The part of the bitmap under the rectangle. */
    public Bitmap getCroppedImage() {
        // Each value is rounded on its own, turning the float rectangle into whole-pixel
        // arguments.
        return Bitmap.createBitmap(bitmap, Math.round(cropRect.left), Math.round(cropRect.top),
                Math.round(cropRect.width()), Math.round(cropRect.height()));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        RectF shown = new RectF();
        getImageMatrix().mapRect(shown, cropRect);
        // The image matrix maps into the content area, and the padding offset moves the result
        // into view coordinates, mirroring the subtraction in onTouchEvent.
        shown.offset(getPaddingLeft(), getPaddingTop());
        canvas.drawRect(shown, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // the touch in the bitmap's pixels
        float[] point = {event.getX() - getPaddingLeft(), event.getY() - getPaddingTop()};
        Matrix toBitmap = new Matrix();
        getImageMatrix().invert(toBitmap);
        toBitmap.mapPoints(point);
        float x = point[0], y = point[1];

        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            drag = cropRect.contains(x, y) ? MOVE : NONE;
            // Converts the reach from view pixels into bitmap pixels. At density 2 the reach is 48
            // view pixels, which is 96 bitmap pixels when the bitmap is shown at half size.
            float reach = toBitmap.mapRadius(CORNER_DP * getResources().getDisplayMetrics().density);
            // Runs after the contains test, so a corner in reach wins over a move, and a later
            // corner in reach wins over an earlier one. Bit 0 picks right over left and bit 1
            // picks bottom over top, so 0 is top-left and 3 is bottom-right.
            for (int corner = 0; corner < 4; corner++) {
                float cornerX = (corner & 1) == 0 ? cropRect.left : cropRect.right;
                float cornerY = (corner & 2) == 0 ? cropRect.top : cropRect.bottom;
                if (Math.hypot(x - cornerX, y - cornerY) <= reach) drag = corner;
            }
        } else if (event.getActionMasked() == MotionEvent.ACTION_MOVE && drag == MOVE) {
            // Clamps the step so the rectangle stays inside the bitmap. With left at 10, a drag of
            // -30 moves it by only -10.
            float dx = Math.max(-cropRect.left, Math.min(bitmap.getWidth() - cropRect.right, x - lastX));
            float dy = Math.max(-cropRect.top, Math.min(bitmap.getHeight() - cropRect.bottom, y - lastY));
            cropRect.offset(dx, dy);
            invalidate();
        } else if (event.getActionMasked() == MotionEvent.ACTION_MOVE && drag != NONE) {
            // The dragged side follows the touch but stays inside the bitmap and at least MIN_SIZE
            // away from the opposite side. The other sides don't move.
            if ((drag & 1) == 0) cropRect.left = Math.max(0, Math.min(x, cropRect.right - MIN_SIZE));
            else cropRect.right = Math.min(bitmap.getWidth(), Math.max(x, cropRect.left + MIN_SIZE));
            if ((drag & 2) == 0) cropRect.top = Math.max(0, Math.min(y, cropRect.bottom - MIN_SIZE));
            else cropRect.bottom = Math.min(bitmap.getHeight(), Math.max(y, cropRect.top + MIN_SIZE));
            invalidate();
        }
        // Also updated on down, so the first move measures from the down point.
        lastX = x;
        lastY = y;
        // Returns true for every event, so the view keeps getting the rest of the gesture.
        return true;
    }
}
