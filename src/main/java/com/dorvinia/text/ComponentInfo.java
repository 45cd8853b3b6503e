/*
 * Holds a sticker's place, size, rotation and resource. StickerView.setComponentInfo reads posX
 * and posY as its x and y, width and height as its layout size, resId as its image and rotation as
 * its turn.
 */
package com.dorvinia.text;

/** Where and how a sticker is shown. */
public class ComponentInfo {

    /**
     * Every field starts at Java's default of 0 until its setter runs, so resId is 0 on a fresh
     * instance.
     */
    private int posX, posY, width, height, resId;
    private float rotation;
    /**
     * Only has a setter, so nothing can read it back through this class.
     */
    private String type;

    public int getPosX() {
        return posX;
    }

    public void setPosX(int posX) {
        this.posX = posX;
    }

    public int getPosY() {
        return posY;
    }

    public void setPosY(int posY) {
        this.posY = posY;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public float getRotation() {
        return rotation;
    }

    public void setRotation(float rotation) {
        this.rotation = rotation;
    }

    public int getResId() {
        return resId;
    }

    public void setResId(int resId) {
        this.resId = resId;
    }

    public void setType(String type) {
        this.type = type;
    }
}
