/*
 * Immutable description of one swipe menu button: its label, its background colour (from which
 * SwipeMenuView picks black or white text) and its width in pixels.
 */
package com.talletia.mifavor.androidx.widget.swipe;

/**
 * One button of a swipe menu.
 */
public class SwipeMenuItem {
    private final String mText;
    private final int mBackgroundColor;
    private final int mWidth;

    /**
     * @param width in pixels
     */
    public SwipeMenuItem(String text, int backgroundColor, int width) {
        mText = text;
        mBackgroundColor = backgroundColor;
        mWidth = width;
    }

    public String getText() {
        return mText;
    }

    public int getBackgroundColor() {
        return mBackgroundColor;
    }

    public int getWidth() {
        return mWidth;
    }
}
