package com.dorvinia.text;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.dorvinia.pipcamera.PipActivity;

/**
 * Shows the drawable of its ComponentInfo at its place and size, turned by its rotation; a border
 * marks the selected sticker.
 */
public class StickerView extends ImageView {

    public StickerView(Context context) {
        super(context);
        setScaleType(ScaleType.FIT_XY);
    }

    public void setComponentInfo(ComponentInfo info) {
        setImageResource(info.getResId());
        setLayoutParams(new RelativeLayout.LayoutParams(info.getWidth(), info.getHeight()));
        setX(info.getPosX());
        setY(info.getPosY());
        setRotation(info.getRotation());
    }

    public void setBorderVisibility(boolean visible) {
        showBorder(this, visible);
    }

    public boolean getBorderVisbilty() {
        return getForeground() != null;
    }

    /** Turns the sticker to progress degrees. */
    public void applyProgress(int progress) {
        setRotation(progress);
    }

    /**
     * The border of a selected sticker or text: a white outline over the view. The PIP editor's
     * vertical bar, which turns the selected view, shows with it.
     */
    static void showBorder(View view, boolean visible) {
        GradientDrawable border = null;
        if (visible) {
            border = new GradientDrawable();
            border.setStroke(Math.round(2 * view.getResources().getDisplayMetrics().density), Color.WHITE);
            PipActivity.seekBarContainer.setVisibility(View.VISIBLE);
        }
        view.setForeground(border);
    }
}
