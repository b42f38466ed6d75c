/*
 * Subclasses the androidx RecyclerView so that each instance builds its own SpringAnimationCommon
 * on translationY at rest 0, links it to the hosting activity and installs the vertical
 * over-scroll bounce. The spring flag is cleared when system animations are off and is then handed
 * to the helper. The sink queries forward to the helper, which looks up the activity's
 * AppBarLayout once the view is attached.
 */
package com.talletia.mifavor.androidx.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;

import androidx.dynamicanimation.animation.SpringAnimation;

import com.talletia.mifavor.utils.SpringAnimationCommon;
import com.talletia.mifavor.utils.overscroll.OverScrollDecoratorHelper;
import com.talletia.mifavor.widget.Util;

/**
 * Adds the over-scroll bounce and the app bar sink of the library to the androidx RecyclerView.
 */
public class RecyclerView extends androidx.recyclerview.widget.RecyclerView {
    private static final String TAG = "Z#View-SpringRV";

    private SpringAnimationCommon mSpringAnimationCommon;
    private boolean mIsUseSpring = true;
    private int mInterruptDirection = 1;
    private boolean mItemViewSwipeEnabled = false;

    public RecyclerView(Context context) {
        this(context, null);
    }

    public RecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mSpringAnimationCommon = new SpringAnimationCommon();
        // The spring moves translationY with its rest at 0, the same property the over-scroll
        // decorator moves.
        mSpringAnimationCommon.initSpringAnimation(this, SpringAnimation.TRANSLATION_Y, 0.0f);
        // The return value is dropped because the call is made for its side effect: the helper
        // stores the activity, which the sink queries need in order to find the app bar. A context
        // that wraps no activity leaves it null, and sink support stays off.
        mSpringAnimationCommon.getActivityByContext(getContext());
        // The spring runs only while the system's animations are on.
        mIsUseSpring = mIsUseSpring && Util.getDispalyMotionEffect(context);
        mSpringAnimationCommon.setIsUseSpring(mIsUseSpring);
        // The returned decorator is not kept, because it attaches itself to this view as the touch
        // listener.
        new OverScrollDecoratorHelper(this).setUpOverScroll();
        Log.d(TAG, "RecyclerView out. mIsUseSpring = " + mIsUseSpring);
    }

    /**
     * Only kept: the library has no item swipe to dismiss.
     */
    public void setItemViewSwipeEnabled(boolean enabled) {
        mItemViewSwipeEnabled = enabled;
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
        // isSupportSink starts the app bar lookup only once the view is attached, so before
        // attachment both calls give the no-bar answer and this returns true.
        return !isSupportSink() || mSpringAnimationCommon.isAppBarCollapsed();
    }
}
