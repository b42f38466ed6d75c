/*
 * Subclasses Android's ScrollView so that each instance builds its own SpringAnimationCommon on
 * translationY at rest 0, links it to the hosting activity and installs the vertical over-scroll
 * bounce. The spring flag is cleared when system animations are off and is then handed to the
 * helper. The sink queries forward to the helper, which looks up the activity's AppBarLayout once
 * the view is attached.
 */
package com.talletia.mifavor.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;

import androidx.dynamicanimation.animation.SpringAnimation;

import com.talletia.mifavor.utils.SpringAnimationCommon;
import com.talletia.mifavor.utils.overscroll.OverScrollDecoratorHelper;

/**
 * Adds the over-scroll bounce and the app bar sink of the library to Android's ScrollView.
 */
public class ScrollView extends android.widget.ScrollView {
    private static final String TAG = "Z#View-SpringScrollView";

    private SpringAnimationCommon mSpringAnimationCommon;
    private boolean mIsUseSpring = true;
    private int mInterruptDirection = 1;

    public ScrollView(Context context) {
        this(context, null);
    }

    public ScrollView(Context context, AttributeSet attrs) {
        // Goes through the platform's scrollViewStyle theme attribute, so an inflated view gets
        // the theme's default scroll styling.
        this(context, attrs, android.R.attr.scrollViewStyle);
    }

    public ScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mSpringAnimationCommon = new SpringAnimationCommon();
        mSpringAnimationCommon.initSpringAnimation(this, SpringAnimation.TRANSLATION_Y, 0.0f);
        // The return value is dropped because the helper keeps the activity it finds. Without an
        // activity in the context chain, sink support stays off.
        mSpringAnimationCommon.getActivityByContext(getContext());
        // The spring runs only while the system's animations are on.
        mIsUseSpring = mIsUseSpring && Util.getDispalyMotionEffect(context);
        mSpringAnimationCommon.setIsUseSpring(mIsUseSpring);
        // The decorator attaches itself to this view as the touch listener, so it is not kept
        // here.
        new OverScrollDecoratorHelper(this).setUpOverScroll();
        Log.d(TAG, "ScrollView out. mIsUseSpring = " + mIsUseSpring);
    }

    public boolean getUseSpring() {
        return mIsUseSpring;
    }

    public int getInterruptSlideDirection() {
        return mInterruptDirection;
    }

    public boolean isSupportSink() {
        return mSpringAnimationCommon.isSupportSink();
    }

    public boolean isDisableSink() {
        return mSpringAnimationCommon.isDisableSink();
    }

    /**
     * Without sink support, this reports true.
     */
    public boolean isCollapsed() {
        // Before the view is attached, no app bar has been looked up, so this returns true.
        return !isSupportSink() || mSpringAnimationCommon.isAppBarCollapsed();
    }
}
