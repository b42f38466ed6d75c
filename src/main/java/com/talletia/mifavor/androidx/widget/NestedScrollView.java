/*
 * Extends the AndroidX nested scroll view with a spring on vertical translation and an over-scroll
 * decor set up at construction. The spring runs only when both mIsUseSpring and the display-motion
 * setting allow it. During a gesture, dispatchTouchEvent stops any running spring on ACTION_DOWN
 * and zeroes the offset total. onOverScrolled then feeds the helper a running offset and edge
 * notifications, and fling passes the velocity to the helper before the normal fling.
 */
package com.talletia.mifavor.androidx.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import androidx.dynamicanimation.animation.SpringAnimation;

import com.talletia.mifavor.utils.SpringAnimationCommon;
import com.talletia.mifavor.utils.overscroll.IOverScrollDecor;
import com.talletia.mifavor.utils.overscroll.OverScrollDecoratorHelper;
import com.talletia.mifavor.widget.Util;

public class NestedScrollView extends androidx.core.widget.NestedScrollView {
    private static final String TAG = "Z#View-SpringNSV";

    /**
     * Running offset sent to the spring helper: it falls as scrollY grows and rises as it shrinks,
     * counted in steps of 20 pixels.
     */
    private int mTotalyDy = 0;
    // scrollY / 20 at the last onOverScrolled: mTotalyDy takes its changes.
    private int mLastScrollDy = 0;
    private SpringAnimationCommon mSpringAnimationCommon;
    /**
     * Starts true but is ANDed with mIsDispalyMotion both in the constructor and in setUseSpring,
     * so the spring can never be on while the display-motion setting is off.
     */
    private boolean mIsUseSpring = true;
    private boolean isScrolledToTop = true;
    private boolean isScrolledToBottom = false;
    private OverScrollDecoratorHelper mOverScrollDecoratorHelper = null;
    private boolean mIsDispalyMotion = true;
    /**
     * Decor returned by setUpOverScroll; getIsBeingDragged reads the drag state from it, and
     * restoreTouchListener replaces it.
     */
    private IOverScrollDecor iOverScrollDecor = null;
    /**
     * Defaults to 1; in this class it is only stored and read back through its setter and getter.
     */
    private int mInterruptDirection = 1;

    public NestedScrollView(Context context) {
        this(context, null);
    }

    public NestedScrollView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NestedScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        Log.d(TAG, "NestedScrollView in, context = " + context);

        mSpringAnimationCommon = new SpringAnimationCommon();
        mSpringAnimationCommon.initSpringAnimation(this, SpringAnimation.TRANSLATION_Y, 0.0f);
        mSpringAnimationCommon.getActivityByContext(getContext());
        mIsDispalyMotion = Util.getDispalyMotionEffect(context);
        mIsUseSpring = mIsUseSpring && mIsDispalyMotion;
        mSpringAnimationCommon.setIsUseSpring(mIsUseSpring);

        mOverScrollDecoratorHelper = new OverScrollDecoratorHelper(this);
        if (null != mOverScrollDecoratorHelper) {
            iOverScrollDecor = mOverScrollDecoratorHelper.setUpOverScroll();
        }
        Log.d(TAG, "NestedScrollView out. mIsDispalyMotion = " + mIsDispalyMotion + ", mIsUseSpring = " + mIsUseSpring);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        // Touch handling is left entirely to the superclass; the override only logs the result and
        // action.
        boolean ret = super.onTouchEvent(event);

        Log.d(TAG, "++++++++onTouchEvent out, return ret=" + ret + ",action=" + action);
        return ret;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        int action = event.getAction();
        boolean ret = super.onInterceptTouchEvent(event);

        Log.d(TAG, "++++++++onInterceptTouchEvent out, return ret=" + ret + ",action=" + action);
        return ret;
    }

    @Override
    public void fling(int velocityY) {
        Log.d(TAG, "fling+++++++++++++++++++++, velocityY = " + velocityY + ", canScrollUp = "
                + canScrollVertically(-1) + ", canScrollDown = "
                + canScrollVertically(1) + ", IsBeingDragged = " + getIsBeingDragged());
        // While the over-scroll decor reports a drag, the fling is dropped completely: neither the
        // spring helper nor the superclass sees it.
        if (getIsBeingDragged()) {
            Log.w(TAG, "fling+++++++++++++++++++++, ignore fling, velocityY = " + velocityY);
        } else {
            // The spring helper gets the velocity first, then the superclass runs its normal fling
            // with the same velocity.
            if (mIsUseSpring) {
                if (null != mSpringAnimationCommon) {
                    mSpringAnimationCommon.fling(velocityY);
                }
            }
            super.fling(velocityY);
        }
    }

    @Override
    protected void onOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY) {
        super.onOverScrolled(scrollX, scrollY, clampedX, clampedY);

        // A clamp at scrollY 0 marks the top; a clamp at any other scrollY is taken as the bottom,
        // so at most one flag is true.
        if (scrollY == 0) {
            isScrolledToTop = clampedY;
            isScrolledToBottom = false;
        } else {
            isScrolledToTop = false;
            isScrolledToBottom = clampedY;
        }
        // Integer division truncates, so scrollY 0 to 19 gives 0 and 45 gives 2. Example: with
        // mLastScrollDy 0, scrollY 45 makes mTotalyDy 0 - (2 - 0) = -2; a later scrollY 65 gives
        // dy 3 and mTotalyDy -2 - (3 - 2) = -3.
        int dy = (scrollY / 20);
        Log.w(TAG, "onOverScrolled ++ scrollX=" + scrollX + ", scrollY=" + scrollY
                + ", dy=" + dy + ", clampedX=" + clampedX + ", clampedY=" + clampedY
                + ", isScrolledToTop=" + isScrolledToTop + ", isScrolledToBottom=" + isScrolledToBottom);
        // scrollY is a distance from the top, so the total takes only its change since the last
        // call. It is reset only on ACTION_DOWN in dispatchTouchEvent, so it spans one gesture.
        mTotalyDy = mTotalyDy - (dy - mLastScrollDy);
        // mLastScrollDy is not cleared on ACTION_DOWN, so the first change in a new gesture is
        // measured against the last scrollY of the previous one.
        mLastScrollDy = dy;
        mSpringAnimationCommon.setScrollOffsetY(mTotalyDy);
        // The helper gets the first child with code 1003 only at an edge and only while it reports
        // the app bar collapsed; with no child it only logs.
        if (isScrolledToBottom || isScrolledToTop) {
            if (mSpringAnimationCommon.isAppBarCollapsed()) {
                View childView = getChildAt(0);
                if (null != childView) {
                    mSpringAnimationCommon.onScrollStateChanged(childView, 1003);
                } else {
                    Log.w(TAG, "onOverScrolled============= childView is null.");
                }
            }
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (null == mSpringAnimationCommon) {
            Log.w(TAG, "====================== dispatchTouchEvent error. mSpringAnimationCommon is null. ");
            return super.dispatchTouchEvent(ev);
        }
        int action = ev.getAction();
        float translationY = getTranslationY();
        boolean ret;
        if (action == MotionEvent.ACTION_DOWN) {
            // A new touch stops a running spring and moves the view to the spring's final
            // position, so it is not left mid-translation. (skipToEnd would only jump on the next
            // frame, which cancel stops, and would leave that jump pending for the next spring.)
            if (mSpringAnimationCommon.getSpringAnimation().isRunning()) {
                mSpringAnimationCommon.getSpringAnimation().cancel();
                setTranslationY(mSpringAnimationCommon.getSpringAnimation().getSpring().getFinalPosition());
                Log.i(TAG, "====================== dispatchTouchEvent, translationY = " + translationY + ", skip To End and cancel!");
            }
            // The helper is told about the new touch only after any running spring has been
            // stopped.
            mSpringAnimationCommon.dispatchTouchEvent();
            mTotalyDy = 0;
        }

        ret = super.dispatchTouchEvent(ev);

        Log.d(TAG, "+++++++++++++++++++= dispatchTouchEvent out. action = " + action + ", ret = " + ret + ", translationY = " + translationY);
        return ret;
    }

    public void setDampingRatio(String dampingRatio){
        try {
            Log.d(TAG, "setDampingRatio dampingRatio = " + dampingRatio);
            // Text that does not parse as a float is logged with its stack trace, and the helper
            // keeps its previous value; the stiffness and slip setters below behave the same way.
            float value = Float.parseFloat(dampingRatio);
            mSpringAnimationCommon.setDampingRatio(value);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
    }
    public void setStiffness(String stiffness){
        try {
            Log.d(TAG, "setStiffness stiffness = " + stiffness);
            float value = Float.parseFloat(stiffness);
            mSpringAnimationCommon.setStiffness(value);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
    }

    public void setSlipAmplitude(String slipAmplitude){
        try {
            Log.d(TAG, "setSlipAmplitude slipAmplitude = " + slipAmplitude);
            float value = Float.parseFloat(slipAmplitude);
            mSpringAnimationCommon.setSlipAmplitude(value);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
    }

    public void setUseSpring(boolean useSpring) {
        // Passing true has no effect while the display-motion setting is off; the result is pushed
        // to the helper so that its own flag matches.
        mIsUseSpring = useSpring && mIsDispalyMotion;
        if (null != mSpringAnimationCommon) {
            mSpringAnimationCommon.setIsUseSpring(mIsUseSpring);
        }
        Log.d(TAG, "setUseSpring mIsUseSpring = " + mIsUseSpring);
    }

    public void setInterruptSlideDirection(int direction) {
        mInterruptDirection = direction;
    }

    public int getInterruptSlideDirection() {
        return mInterruptDirection;
    }

    public void restoreTouchListener() {
        if (null == mOverScrollDecoratorHelper) {
            mOverScrollDecoratorHelper = new OverScrollDecoratorHelper(this);
        }
        if (null != mOverScrollDecoratorHelper) {
            iOverScrollDecor = mOverScrollDecoratorHelper.setUpOverScroll();
        }
        Log.d(TAG, "restore Touch Listener = " + iOverScrollDecor);
    }

    public boolean getUseSpring() {
        return mIsUseSpring;
    }

    public void setDragAmplitude(String dragAmplitude){
        try {
            Log.d(TAG, "setDragAmplitude dragAmplitude = " + dragAmplitude);
            // Parsed as an integer, unlike the other setters, so text such as 1.5 throws
            // NumberFormatException and is ignored after logging.
            int value = Integer.valueOf(dragAmplitude);
            mSpringAnimationCommon.setDragAmplitude(value);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
    }

    /**
     * whether support sink
     * @return
     */
    public boolean isSupportSink() {
        return null != mSpringAnimationCommon ? mSpringAnimationCommon.isSupportSink() : false;
    }

    /**
     * whether sink is disable
     * @return
     */
    public boolean isDisableSink() {
        return null != mSpringAnimationCommon ? mSpringAnimationCommon.isDisableSink() : false;
    }

    /**
     * whether the AppBar Layout is expanded
     * @return
     */
    public boolean isExpanded() {
        // Without sink support, this method and isCollapsed both return true, so a caller cannot
        // tell the two states apart in that case.
        if (!isSupportSink()) {
            Log.d(TAG, "isExpanded don't support sink. return true.");
            return true;
        }
        return null != mSpringAnimationCommon ? mSpringAnimationCommon.isAppBarExpanded() : false;
    }

    /**
     * whether the AppBar Layout is collapsed
     * @return
     */
    public boolean isCollapsed() {
        if (!isSupportSink()) {
            Log.d(TAG, "isCollapsed don't support sink. return true.");
            return true;
        }
        return null != mSpringAnimationCommon ? mSpringAnimationCommon.isAppBarCollapsed() : false;
    }

    public boolean getIsBeingDragged() {
        // Drag state comes from the over-scroll decor rather than from the superclass; with no
        // decor it reports false.
        if (null != iOverScrollDecor) {
            return iOverScrollDecor.getIsBeingDragged();
        }
        return false;
    }

}
