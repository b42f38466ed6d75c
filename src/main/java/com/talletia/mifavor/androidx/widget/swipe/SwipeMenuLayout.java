package com.talletia.mifavor.androidx.widget.swipe;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * Holds an item's swipe menu behind its content: its first child is the SwipeMenuView, its
 * second the content, which a horizontal drag slides aside to show the menu.
 */
public class SwipeMenuLayout extends FrameLayout {
    private final int mTouchSlop;
    private float mDownX;
    private float mDownY;
    private float mStartOffset;
    private boolean mIsDragging = false;

    public SwipeMenuLayout(Context context) {
        this(context, null);
    }

    public SwipeMenuLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public boolean isMenuOpen() {
        return getChildAt(1).getTranslationX() != 0f;
    }

    public void closeMenu() {
        setContentOffset(0f);
    }

    private void setContentOffset(float offset) {
        getChildAt(1).setTranslationX(offset);
        // Hidden while closed, so that it never shows through a transparent item.
        getChildAt(0).setVisibility(offset == 0f ? View.INVISIBLE : View.VISIBLE);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return trackDrag(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        trackDrag(ev);
        return true;
    }

    /**
     * Follows a gesture, and returns true while it slides the content.
     */
    private boolean trackDrag(MotionEvent ev) {
        float menuWidth = getChildAt(0).getWidth();
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                mDownY = ev.getY();
                mStartOffset = getChildAt(1).getTranslationX();
                mIsDragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = ev.getX() - mDownX;
                if (!mIsDragging && menuWidth > 0 && Math.abs(dx) > mTouchSlop
                        && Math.abs(dx) > Math.abs(ev.getY() - mDownY)) {
                    mIsDragging = true;
                    // The list keeps off the gesture while the content slides.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                if (mIsDragging) {
                    setContentOffset(Math.max(-menuWidth, Math.min(0f, mStartOffset + dx)));
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mIsDragging) {
                    mIsDragging = false;
                    // Past half of the menu's width it opens, else it closes.
                    setContentOffset(-getChildAt(1).getTranslationX() > menuWidth / 2f
                            ? -menuWidth : 0f);
                    return true;
                }
                break;
            default:
                break;
        }
        return mIsDragging;
    }
}
