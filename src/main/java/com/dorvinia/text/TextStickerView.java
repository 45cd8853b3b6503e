package com.dorvinia.text;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.RelativeLayout;
import android.widget.TextView;

import common.image.util.ImageUtils;

/**
 * Shows the text of its TextInfo in its colours and font, at its place and size, turned by its
 * rotation; a border marks the selected text.
 */
public class TextStickerView extends TextView {

    private TextInfo textInfo;

    public TextStickerView(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
    }

    public void setTextInfo(TextInfo info) {
        textInfo = info;
        setText(info.getText());
        setTextColor(withAlpha(info.getTextColor(), Color.alpha(info.getTextColor()) * info.getTextAlpha() / 100));
        setShadowLayer(info.getShadowProgress(), 0, 0, info.getShadowColor());
        setBackgroundColor(withAlpha(info.getBgColor(), Color.alpha(info.getBgColor()) * info.getBgAlpha() / 255));
        if (!info.getFontName().isEmpty()) {
            setTypeface(ImageUtils.getTypeface(getContext(), info.getFontName()));
        }
        setLayoutParams(new RelativeLayout.LayoutParams(info.getWidth(), info.getHeight()));
        setX(info.getX());
        setY(info.getY());
        setRotation(info.getRotation());
    }

    /** The info with the text's current place and turn. */
    public TextInfo getTextInfo() {
        textInfo.setX(getX());
        textInfo.setY(getY());
        textInfo.setRotation(getRotation());
        return textInfo;
    }

    public void setBorderVisibility(boolean visible) {
        StickerView.showBorder(this, visible);
    }

    public boolean getBorderVisbilty() {
        return getForeground() != null;
    }

    /** Turns the text to progress degrees. */
    public void applyProgress(int progress) {
        setRotation(progress);
    }

    private static int withAlpha(int color, int alpha) {
        return (color & 0x00FFFFFF) | (alpha << 24);
    }
}
