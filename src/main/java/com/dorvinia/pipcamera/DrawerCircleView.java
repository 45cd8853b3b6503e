/*
 * Draws a white stroked circle at the centre and radius given to the last show call. A posted
 * runnable sets the view GONE once HIDE_DELAY has passed.
 */
package com.dorvinia.pipcamera;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Shows the outline of the clear circle of the blur screen.
 */
public class DrawerCircleView extends View {

    /**
     * In milliseconds.
     */
    private static final long HIDE_DELAY = 1000;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float radius, x, y;

    private final Runnable hide = new Runnable() {
        @Override
        public void run() {
            setVisibility(GONE);
        }
    };

    public DrawerCircleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
        paint.setColor(Color.WHITE);
    }

    /** Draws the circle; with hideSoon it hides itself shortly after, else it stays. */
    public void show(float radius, float x, float y, boolean hideSoon) {
        this.radius = radius;
        this.x = x;
        this.y = y;
        invalidate();
        // Drops any pending hide first, so repeated calls keep the circle until one second after
        // the last call made with hideSoon. A call without hideSoon cancels the hide altogether.
        removeCallbacks(hide);
        if (hideSoon) postDelayed(hide, HIDE_DELAY);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawCircle(x, y, radius, paint);
    }
}
