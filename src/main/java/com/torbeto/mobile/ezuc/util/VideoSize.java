/*
 * Holds a width and height that are set once in the constructor and read back through two getters;
 * nothing checks the values.
 */
package com.torbeto.mobile.ezuc.util;

/** A video resolution in pixels. */
public class VideoSize {
    private final int mWidth;
    private final int mHeight;

    public VideoSize(int width, int height) {
        mWidth = width;
        mHeight = height;
    }

    public int getWidth() {
        return mWidth;
    }

    public int getHeight() {
        return mHeight;
    }
}
