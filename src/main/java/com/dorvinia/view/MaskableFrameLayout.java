/*
 * Clips the layout's drawn children to a bitmap mask. The children are drawn into an offscreen
 * layer, and the mask, stretched to the view's full size, is drawn over them with DST_IN, so child
 * pixels stay only where the mask is opaque. Until setMask is called, the children draw unchanged.
 */
package com.dorvinia.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * A FrameLayout whose children show only where its mask, stretched over the layout, is opaque.
 */
public class MaskableFrameLayout extends FrameLayout {

    /**
     * Bitmap filtering smooths the mask when it is stretched to a size different from its own.
     */
    private final Paint maskPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private Bitmap mask;

    public MaskableFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // DST_IN keeps the destination (the children) scaled by the source's alpha, so the mask's
        // colours never show, only its opacity.
        maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
    }

    public void setMask(int drawable) {
        // Decodes the resource again on every call; invalidate then makes the next draw use the
        // new mask.
        mask = BitmapFactory.decodeResource(getResources(), drawable);
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // The layer isolates the children, so DST_IN cuts only them and not whatever the parent
        // drew beneath this view.
        int layer = canvas.saveLayer(0, 0, getWidth(), getHeight(), null);
        super.dispatchDraw(canvas);
        if (mask != null) canvas.drawBitmap(mask, null, new Rect(0, 0, getWidth(), getHeight()), maskPaint);
        // Restoring the layer composites the masked children onto the real canvas.
        canvas.restoreToCount(layer);
    }
}
