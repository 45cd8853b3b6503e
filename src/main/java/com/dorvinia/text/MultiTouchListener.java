package com.dorvinia.text;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * Drags, pinch-scales and rotates the view it is set on. On down it brings the view to the front
 * and shows its border.
 */
public class MultiTouchListener implements View.OnTouchListener {

    public interface TouchCallbackListener {
        void onTouchCallback(View v);

        void onTouchUpCallback(View v);
    }

    private boolean enabled = true;
    private GestureDetector gestureDetector;
    private TouchCallbackListener touchCallbackListener;
    // the pointers of the last event (at most two), in the parent's coordinates
    private float[] lastPoints;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setGestureDetector(GestureDetector gestureDetector) {
        this.gestureDetector = gestureDetector;
    }

    public void setOnTouchCallbackListener(TouchCallbackListener listener) {
        touchCallbackListener = listener;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) bringToFront(view);
        // After bringToFront, as the gestures take the last child as the touched view; before the
        // border, as they clear the borders when the touched view changes.
        if (gestureDetector != null) gestureDetector.onTouchEvent(event);
        if (action == MotionEvent.ACTION_DOWN) {
            if (touchCallbackListener != null) touchCallbackListener.onTouchCallback(view);
            if (view instanceof StickerView) ((StickerView) view).setBorderVisibility(true);
            if (view instanceof TextStickerView) ((TextStickerView) view).setBorderVisibility(true);
        }
        if (enabled) move(view, event);
        if (action == MotionEvent.ACTION_UP && touchCallbackListener != null) {
            touchCallbackListener.onTouchUpCallback(view);
        }
        return true;
    }

    protected void bringToFront(View view) {
        view.bringToFront();
    }

    /** One pointer drags the view; two also scale and turn it. */
    private void move(View view, MotionEvent event) {
        float[] points = new float[Math.min(2, event.getPointerCount()) * 2];
        for (int i = 0; i < points.length / 2; i++) {
            points[i * 2] = event.getX(i);
            points[i * 2 + 1] = event.getY(i);
        }
        view.getMatrix().mapPoints(points);
        float[] last = lastPoints;
        lastPoints = points;
        // a new or a lifted pointer starts the gesture again
        if (event.getActionMasked() != MotionEvent.ACTION_MOVE || last == null || last.length != points.length) return;

        float dx = points[0] - last[0], dy = points[1] - last[1];
        if (points.length == 4) {
            float scale = span(points) / span(last);
            view.setScaleX(view.getScaleX() * scale);
            view.setScaleY(view.getScaleY() * scale);
            view.setRotation(view.getRotation() + angle(points) - angle(last));
            dx = (dx + points[2] - last[2]) / 2;
            dy = (dy + points[3] - last[3]) / 2;
        }
        view.setTranslationX(view.getTranslationX() + dx);
        view.setTranslationY(view.getTranslationY() + dy);
    }

    private static float span(float[] points) {
        return (float) Math.hypot(points[2] - points[0], points[3] - points[1]);
    }

    private static float angle(float[] points) {
        return (float) Math.toDegrees(Math.atan2(points[3] - points[1], points[2] - points[0]));
    }
}
