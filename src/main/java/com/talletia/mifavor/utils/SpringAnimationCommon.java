package com.talletia.mifavor.utils;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.dynamicanimation.animation.DynamicAnimation;
import androidx.dynamicanimation.animation.SpringAnimation;

import com.google.android.material.appbar.AppBarLayout;

/**
 * The spring of a scrolling view of the library, and its "sink": the answers about the
 * Material AppBarLayout in the view's activity.
 */
public class SpringAnimationCommon {
    private static final String TAG = "Z#SpringAnimCommon";
    private static final float DEFAULT_SLIP_AMPLITUDE = 0.1f;
    private static final int DEFAULT_DRAG_AMPLITUDE = 200;

    private View mView;
    private SpringAnimation mSpringAnimation;
    private Activity mActivity;
    private AppBarLayout mAppBarLayout;
    private boolean mAppBarLookedUp = false;
    private boolean mIsUseSpring = true;
    private float mSlipAmplitude = DEFAULT_SLIP_AMPLITUDE;
    private int mDragAmplitude = DEFAULT_DRAG_AMPLITUDE;
    private int mScrollOffsetY = 0;

    public void initSpringAnimation(View view, DynamicAnimation.ViewProperty property,
            float finalPosition) {
        mView = view;
        mSpringAnimation = new SpringAnimation(view, property, finalPosition);
    }

    public SpringAnimation getSpringAnimation() {
        return mSpringAnimation;
    }

    public void setDampingRatio(float dampingRatio) {
        mSpringAnimation.getSpring().setDampingRatio(dampingRatio);
    }

    public void setStiffness(float stiffness) {
        mSpringAnimation.getSpring().setStiffness(stiffness);
    }

    /**
     * Scales a fling's velocity into the spring's start velocity.
     */
    public void setSlipAmplitude(float slipAmplitude) {
        mSlipAmplitude = slipAmplitude;
    }

    /**
     * Bounds, in pixels, how far the spring may take the view from its final position.
     */
    public void setDragAmplitude(int dragAmplitude) {
        mDragAmplitude = dragAmplitude;
    }

    public void setIsUseSpring(boolean isUseSpring) {
        mIsUseSpring = isUseSpring;
    }

    /**
     * The scroll progress of the current gesture; 0 when it has not moved the content.
     */
    public void setScrollOffsetY(int scrollOffsetY) {
        mScrollOffsetY = scrollOffsetY;
    }

    /**
     * A new touch starts a new gesture.
     */
    public void dispatchTouchEvent() {
        mScrollOffsetY = 0;
    }

    /**
     * A fling that the content cannot follow any further makes the view overshoot against it,
     * and the spring settles it back.
     *
     * @param velocity pixels per second, positive towards the bottom
     */
    public void fling(int velocity) {
        if (!mIsUseSpring || mView == null || velocity == 0) {
            return;
        }
        if (mView.canScrollVertically(velocity > 0 ? 1 : -1)) {
            Log.d(TAG, "fling, the content scrolls on. velocity = " + velocity);
            return;
        }
        float finalPosition = mSpringAnimation.getSpring().getFinalPosition();
        mSpringAnimation.setMinValue(finalPosition - mDragAmplitude);
        mSpringAnimation.setMaxValue(finalPosition + mDragAmplitude);
        mSpringAnimation.setStartVelocity(-velocity * mSlipAmplitude);
        mSpringAnimation.start();
        Log.d(TAG, "fling, spring started. velocity = " + velocity);
    }

    public Activity getActivityByContext(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                mActivity = (Activity) context;
                return mActivity;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    /**
     * The activity's layout is known once the view is attached, so the bar is looked up then.
     */
    private AppBarLayout getAppBarLayout() {
        if (!mAppBarLookedUp && mActivity != null && mView != null
                && mView.isAttachedToWindow()) {
            mAppBarLookedUp = true;
            mAppBarLayout = findAppBarLayout(mActivity.findViewById(android.R.id.content));
            Log.d(TAG, "getAppBarLayout, appBarLayout = " + mAppBarLayout);
        }
        return mAppBarLayout;
    }

    private static AppBarLayout findAppBarLayout(View view) {
        if (view instanceof AppBarLayout) {
            return (AppBarLayout) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                AppBarLayout appBarLayout = findAppBarLayout(group.getChildAt(i));
                if (appBarLayout != null) {
                    return appBarLayout;
                }
            }
        }
        return null;
    }

    /**
     * How far the bar is collapsed, from 0 down to minus its total scroll range.
     */
    private static int getAppBarOffset(AppBarLayout appBarLayout) {
        ViewGroup.LayoutParams params = appBarLayout.getLayoutParams();
        if (params instanceof CoordinatorLayout.LayoutParams) {
            CoordinatorLayout.Behavior behavior = ((CoordinatorLayout.LayoutParams) params).getBehavior();
            if (behavior instanceof AppBarLayout.Behavior) {
                return ((AppBarLayout.Behavior) behavior).getTopAndBottomOffset();
            }
        }
        return 0;
    }

    public boolean isSupportSink() {
        return getAppBarLayout() != null;
    }

    public boolean isDisableSink() {
        AppBarLayout appBarLayout = getAppBarLayout();
        return appBarLayout == null || appBarLayout.getTotalScrollRange() == 0;
    }

    public boolean isAppBarExpanded() {
        AppBarLayout appBarLayout = getAppBarLayout();
        return appBarLayout != null && getAppBarOffset(appBarLayout) == 0;
    }

    public boolean isAppBarCollapsed() {
        AppBarLayout appBarLayout = getAppBarLayout();
        return appBarLayout != null
                && -getAppBarOffset(appBarLayout) >= appBarLayout.getTotalScrollRange();
    }

    /**
     * Called when the view reaches an edge while the bar is collapsed: at the top the bar opens
     * again, sliding when this gesture scrolled the content up to it, at once when it did not.
     *
     * @param firstChild the view's first child, null in an empty list
     * @param source who calls: 1001 a list come to rest, 1003 a clamped over-scroll
     */
    public void onScrollStateChanged(View firstChild, int source) {
        AppBarLayout appBarLayout = getAppBarLayout();
        Log.d(TAG, "onScrollStateChanged, source = " + source + ", firstChild = " + firstChild
                + ", scrollOffsetY = " + mScrollOffsetY);
        if (appBarLayout != null && !mView.canScrollVertically(-1)) {
            appBarLayout.setExpanded(true, mScrollOffsetY != 0);
        }
    }
}
