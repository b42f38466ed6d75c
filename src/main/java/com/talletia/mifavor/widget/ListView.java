/*
 * A list view that passes flings, touch presses and a rough scroll distance to a spring helper
 * that animates its vertical translation, and fits an overscroll decorator once an adapter is set.
 * The spring is used only when both the caller's flag and the system motion-effect setting allow
 * it. This is checked in the constructor and again in setUseSpring. Each press stops a running
 * spring at its final position and clears the running offset. Scroll callbacks then turn recorded
 * item heights and tops into a distance in item heights and pass its running change to the helper.
 * A fling reaches the spring only while the overscroll decorator reports no drag.
 */
package com.talletia.mifavor.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.util.SparseArray;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListAdapter;

import androidx.dynamicanimation.animation.SpringAnimation;

import com.talletia.mifavor.utils.SpringAnimationCommon;
import com.talletia.mifavor.utils.overscroll.IOverScrollDecor;
import com.talletia.mifavor.utils.overscroll.OverScrollDecoratorHelper;

public class ListView extends android.widget.ListView implements ISpringView{
    private static final String TAG = "Z#View-SpringLV";

    /**
     * Created once in the constructor and never replaced; it holds the TRANSLATION_Y spring that
     * flings, presses and scroll offsets all drive.
     */
    private SpringAnimationCommon mSpringAnimationCommon;
    /**
     * Null until setAdapter or restoreTouchListener builds it. setAdapter builds a fresh one on
     * every call, while restoreTouchListener keeps an existing one.
     */
    private OverScrollDecoratorHelper mOverScrollDecoratorHelper;
    private GestureDetector mGestureDetector;
    /**
     * Running offset given to setScrollOffsetY. It falls by each rise in the item-height scroll
     * distance and is set back to 0 on every ACTION_DOWN, so it counts from the latest press.
     */
    private int mTotalyDy = 0;
    // The scrolled distance, in item heights, at the last onScroll: mTotalyDy takes the changes.
    private int mLastScrollDy = 0;
    private boolean mIsUseSpring = true;//是否用弹簧效果
    private boolean mIsDispalyMotion = true;//受无障碍当前设置限制，如果为true， 再受上一个参数控制生效，否则弹簧效果关闭

    /**
     * While this is null, getIsBeingDragged reports false, so a fling made before an adapter is
     * set can reach the spring.
     */
    private IOverScrollDecor iOverScrollDecor = null;
    /**
     * Starts at 1; the two accessors below store and return it without checking the value.
     */
    private int mInterruptDirection = 1;
    
    /**
     * Every other constructor ends here. mIsUseSpring starts true, so the combined flag is simply
     * the system motion setting, and the helper is given that result.
     */
    public ListView(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
        Log.d(TAG, "ListView in, context = " + context);
        mSpringAnimationCommon = new SpringAnimationCommon();
        mSpringAnimationCommon.initSpringAnimation(this, SpringAnimation.TRANSLATION_Y, 0);
        mSpringAnimationCommon.getActivityByContext(getContext());
        mIsDispalyMotion= Util.getDispalyMotionEffect(context);
        mIsUseSpring = mIsUseSpring && mIsDispalyMotion;
        mSpringAnimationCommon.setIsUseSpring(mIsUseSpring);
        mGestureDetector = new GestureDetector(getContext(), new TouchGesture());
        Log.d(TAG, "ListView out. mIsDispalyMotion = " + mIsDispalyMotion + ", mIsUseSpring = " + mIsUseSpring);
    }

    public ListView(Context context) {
        // Chains through the three-argument constructor with the platform list style, then to the
        // four-argument one with no style resource.
        this(context, null);
    }

    public ListView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.listViewStyle);
    }

    public ListView(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        super.setAdapter(adapter);
        mOverScrollDecoratorHelper = new OverScrollDecoratorHelper(this);
        if(mOverScrollDecoratorHelper != null) {
            iOverScrollDecor = mOverScrollDecoratorHelper.setUpOverScroll();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        Log.d(TAG, "+++++++++++++++++++ onTouchEvent ev = " + ev.getAction());
        if(mGestureDetector != null) {
            mGestureDetector.onTouchEvent(ev);
        }
        return super.onTouchEvent(ev);
    }

    private class TouchGesture extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            Log.d(TAG, "onFling+++++++++++++++++++++" +
                    ", velocityX = " + velocityX+
                    ", velocityY = " + velocityY+
                    ", canScrollUp = " + canScrollVertically(-1) +
                    ", canScrollDown = " + canScrollVertically(1) +
                    ", IsBeingDragged = " + getIsBeingDragged());
            // While the overscroll decor is dragging, the fling is left to it. Otherwise the
            // velocity is negated, so an upward finger fling (negative velocityY) reaches the
            // helper as a positive value.
            if(!getIsBeingDragged()) {
                if (mIsUseSpring && mSpringAnimationCommon != null) {
                    mSpringAnimationCommon.fling((int) -velocityY);
                }
            } else {
                Log.w(TAG, "fling+++++++++++++++++++++, ignore fling, velocityY = " + velocityY);
                return false;
            }
            return true;
        }
    }

    /**
     * Height and top of an item's view the last time it was the first visible child. top is
     * negative when the item is partly scrolled off the top.
     */
    static class ItemRecod {
        int height = 0;
        int top = 0;
    }
    /**
     * Keyed by adapter position and filled only by onScrollX. A position never seen as the first
     * child stays absent and adds nothing in getScrollerY.
     */
    private SparseArray<ItemRecod> recordSp = new SparseArray<>(0);
    private int mCurrentfirstVisibleItem = 0;

    /**
     * Same logic as the scroll listener installed in onFinishInflate, driven by whoever calls it.
     * On idle with the app bar collapsed, the first visible child goes to the helper, or null when
     * the list is empty.
     */
    public void onScrollStateChangedX(AbsListView listView, int state) {
        Log.d(TAG, "onScrollStateChanged in, state = " + state);
        if (!mIsUseSpring || mSpringAnimationCommon == null) {
            Log.w(TAG, "onScrollStateChanged don't use animation, mIsUseSpring = " + mIsUseSpring);
            return;
        }

        if(state == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && mSpringAnimationCommon.isAppBarCollapsed()) {
            Log.w(TAG, "onScrollStateChanged, state = " + state +
                    ", canScrollUp = " + canScrollVertically(-1) +
                    ", canScrollDown = " + canScrollVertically(1));
            View view = getChildAt(0);//获取某一位置的视图，其中i以“0”为起点，起点就是我们屏幕所能看到的第一个item

            mSpringAnimationCommon.onScrollStateChanged(view, 1001);
        } else {
            Log.d(TAG, "onScrollStateChanged out, state = " + state);
        }
    }

    /**
     * Does nothing while the list has no children. When the first child has zero height, it is
     * recorded but the offset is left alone, which also keeps the division below from dividing by
     * zero.
     */
    public void onScrollX(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        mCurrentfirstVisibleItem = firstVisibleItem;
        View firstView = view.getChildAt(0);
        if (null != firstView) {
            ItemRecod itemRecod = recordSp.get(firstVisibleItem);
            if (null == itemRecod) {
                itemRecod = new ItemRecod();
            }
            itemRecod.height = firstView.getHeight();
            itemRecod.top = firstView.getTop();
            // If the key exists, append replaces its value; a key above all others is simply added
            // at the end.
            recordSp.append(firstVisibleItem, itemRecod);
            if (null != itemRecod && itemRecod.height != 0) {
                // Item-height units, truncated: items 0 and 1 recorded at 100 px and item 2 first
                // with top -30 give 200 - (-30) = 230, and 230 / 100 = 2. That is a distance from
                // the top, so mTotalyDy drops only by its change since the last callback.
                int dy = getScrollerY() / firstView.getHeight();
                mTotalyDy -= dy - mLastScrollDy;
                mLastScrollDy = dy;
                Log.w(TAG, "onScrolled+++++ mTotalyDy = " + mTotalyDy+", dy = " + dy + ", height = " + itemRecod.height);
                mSpringAnimationCommon.setScrollOffsetY(mTotalyDy);
            }
        }
    }
    /**
     * Approximate pixels scrolled past the top: the recorded heights of all positions before the
     * first visible one, minus that item's top. Unrecorded positions count as height 0, so items
     * skipped in a fast fling shrink the result, and an unrecorded first item counts as top 0.
     */
    private int getScrollerY() {
        int height = 0;
        for (int i = 0; i < mCurrentfirstVisibleItem; i++) {
            ItemRecod itemRecod = recordSp.get(i);
            // 累积已记录项目的高度
            if (null != itemRecod) {
                // 当前返回的高度 ， 就是许多项目的总高度。
                height += itemRecod.height;
            }
        }
        ItemRecod itemRecod = recordSp.get(mCurrentfirstVisibleItem);
        if (null == itemRecod) {
            itemRecod = new ItemRecod();
        }
        // 所有子项目的高度 减去 当前第一项自己的top。
        return height - itemRecod.top;

    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        Log.d(TAG, "onFinishInflate in. mIsUseSpring = " + mIsUseSpring);
        if(mIsUseSpring) {
            setOnScrollListener(new OnScrollListener() {
                // This listener keeps its own record map and first-item index, apart from the
                // same-named fields used by onScrollX, but it shares mTotalyDy and mLastScrollDy
                // with them.
                private SparseArray<ItemRecod> recordSp = new SparseArray<>(0);
                private int mCurrentfirstVisibleItem = 0;
                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {
                    Log.d(TAG, "onScrollStateChanged in, state = " + scrollState);
                    // Re-checked at every state change, since setUseSpring can turn the spring off
                    // after installation; onScroll has no such check.
                    if (!mIsUseSpring || mSpringAnimationCommon == null) {
                        Log.w(TAG, "onScrollStateChanged don't use animation, mIsUseSpring = "
                                            + mIsUseSpring);
                        return;
                    }

                    if(scrollState == SCROLL_STATE_IDLE && mSpringAnimationCommon.isAppBarCollapsed()) {
                        Log.w(TAG, "onScrollStateChanged, state = " + scrollState +
                                ", canScrollUp = " + canScrollVertically(-1) +
                                ", canScrollDown = " + canScrollVertically(1));
                        View firstView = getChildAt(0);//获取某一位置的视图，其中i以“0”为起点，起点就是我们屏幕所能看到的第一个item

                        mSpringAnimationCommon.onScrollStateChanged(firstView, 1001);
                    } else {
                        Log.d(TAG, "onScrollStateChanged out, state = " + scrollState);
                    }
                }

                @Override
                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                    mCurrentfirstVisibleItem = firstVisibleItem;
                    View firstView = view.getChildAt(0);
                    if (null == firstView) return;
                    ItemRecod itemRecod = recordSp.get(firstVisibleItem);
                    if (null == itemRecod) {
                        itemRecod = new ItemRecod();
                    }
                    itemRecod.height = firstView.getHeight();
                    itemRecod.top = firstView.getTop();
                    recordSp.append(firstVisibleItem, itemRecod);
                    if (null != itemRecod && itemRecod.height != 0) {
                        // getScrollY here resolves to the listener's own method below, not
                        // View.getScrollY, because the innermost class declaring that name is
                        // searched first.
                        int dy = getScrollY() / firstView.getHeight();
                        mTotalyDy -= dy - mLastScrollDy;
                        mLastScrollDy = dy;
                        mSpringAnimationCommon.setScrollOffsetY(mTotalyDy);
                    }
                }

                private int getScrollY() {
                    int height = 0;
                    for (int i = 0; i < mCurrentfirstVisibleItem; i++) {
                        ItemRecod itemRecod = recordSp.get(i);
                        // 累积已记录项目的高度
                        if (null != itemRecod) {
                            // 当前返回的高度 ， 就是许多项目的总高度。
                            height += itemRecod.height;
                        }
                    }
                    ItemRecod itemRecod = recordSp.get(mCurrentfirstVisibleItem);
                    if (null == itemRecod) {
                        itemRecod = new ItemRecod();
                    }
                    // 所有子项目的高度 减去 当前第一项自己的top。
                    return height - itemRecod.top;

                }

                class ItemRecod {
                    int height = 0;
                    int top = 0;
                }
            });
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if(mSpringAnimationCommon == null) {
            Log.w(TAG, "====================== dispatchTouchEvent error. mSpringAnimationCommon is null. ");
            return super.dispatchTouchEvent(ev);
        }
        float translationY = getTranslationY();
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            if(mSpringAnimationCommon.getSpringAnimation().isRunning()) {
                // Cancelled, then set to the end value at once: skipToEnd would only jump on the
                // next frame, which cancel stops.
                mSpringAnimationCommon.getSpringAnimation().cancel();
                setTranslationY(mSpringAnimationCommon.getSpringAnimation().getSpring().getFinalPosition());
                Log.i(TAG, "====================== dispatchTouchEvent. ev = " + ev.getAction() +
                        ", translationY = " + translationY + ", skip To End and cancel!");
            }
            // The helper learns of the press before the list itself handles the event.
            mSpringAnimationCommon.dispatchTouchEvent();
            mTotalyDy = 0;
        } else {
            Log.d(TAG, "====================== dispatchTouchEvent other. ev = " + ev.getAction() +
                    ", translationY = " + translationY);
        }
        boolean ret = super.dispatchTouchEvent(ev);
        Log.d(TAG, "+++++++++++++++++++= dispatchTouchEvent out.ev = " + ev.getAction() + ", ret = " + ret);
        return ret;
    }

    /**
     * Parses the string and forwards it. A non-numeric value only prints a stack trace and keeps
     * the old ratio, while null throws NullPointerException from Float.parseFloat.
     */
    public void setDampingRatio(String damping) {
        try {
            Log.d(TAG, "setDampingRatio dampingRatio = " + damping);
            float dampingRatio = Float.parseFloat(damping);
            mSpringAnimationCommon.setDampingRatio(dampingRatio);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same parsing as setDampingRatio: "1500" sets 1500f, while "abc" changes nothing.
     */
    public void setStiffness(String stiffness) {
        try {
            Log.d(TAG, "setStiffness stiffness = " + stiffness);
            float stiffnessValue = Float.parseFloat(stiffness);
            mSpringAnimationCommon.setStiffness(stiffnessValue);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same parsing and failure handling as setDampingRatio.
     */
    public void setSlipAmplitude(String slip) {
        try {
            Log.d(TAG, "setSlipAmplitude slipAmplitude = " + slip);
            float slipAmplitude = Float.parseFloat(slip);
            mSpringAnimationCommon.setSlipAmplitude(slipAmplitude);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setUseSpring(boolean use) {
        mIsUseSpring = use && mIsDispalyMotion;
        if (mSpringAnimationCommon != null) {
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

    /**
     * Keeps an existing helper but always re-runs setUpOverScroll, replacing the stored decor.
     */
    public void restoreTouchListener() {
        if(mOverScrollDecoratorHelper == null) {
            mOverScrollDecoratorHelper = new OverScrollDecoratorHelper(this);
        }
        if(mOverScrollDecoratorHelper != null) {
            iOverScrollDecor = mOverScrollDecoratorHelper.setUpOverScroll();
        }
        Log.d(TAG, "restore Touch Listener = " + iOverScrollDecor);
    }

    @Override
    public boolean getUseSpring() {
        return mIsUseSpring;
    }

    /**
     * Needs a whole number: "1.5" fails like any non-integer and only prints a stack trace.
     * Integer.valueOf also rejects null with NumberFormatException, so null is caught here too.
     */
    public void setDragAmplitude(String drag) {
        try {
            Log.d(TAG, "setDragAmplitude dragAmplitude = " + drag);
            int dragAmplitude = Integer.valueOf(drag);
            mSpringAnimationCommon.setDragAmplitude(dragAmplitude);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean isSupportSink() {
        boolean IsSupprtSink = false;
        if (mSpringAnimationCommon != null) {
            IsSupprtSink = mSpringAnimationCommon.isSupportSink();
        }
        Log.d(TAG, "isSupprtSink out. isSupport = " + IsSupprtSink);
        return IsSupprtSink;
    }

    @Override
    public boolean isDisableSink() {
        boolean IsDisableSink = false;
        if (mSpringAnimationCommon != null) {
            IsDisableSink = mSpringAnimationCommon.isDisableSink();
        }
        Log.d(TAG, "isDisableSink out. isSupport = " + IsDisableSink);
        return IsDisableSink;
    }

    /**
     * Answers true without asking the helper when sink is unsupported, so in that case isExpanded
     * and isCollapsed both report true.
     */
    public boolean isExpanded() {
        if(!isSupportSink()) {
            Log.d(TAG, "isExpanded don't support sink. return true.");
            return true;
        }
        boolean isExpanded = false;
        if (mSpringAnimationCommon != null) {
            isExpanded = mSpringAnimationCommon.isAppBarExpanded();
        }
        Log.d(TAG, "isExpanded out. isExpanded = " + isExpanded);
        return isExpanded;
    }

    @Override
    public boolean isCollapsed() {
        if(!isSupportSink()) {
            Log.d(TAG, "isCollapsed don't support sink. return true.");
            return true;
        }
        boolean isCollapsed = false;
        if (mSpringAnimationCommon != null) {
            isCollapsed = mSpringAnimationCommon.isAppBarCollapsed();
        }
        Log.d(TAG, "isCollapsed out. isCollapsed = " + isCollapsed);
        return isCollapsed;
    }

    @Override
    public boolean getIsBeingDragged() {
        if(iOverScrollDecor != null) {
            return iOverScrollDecor.getIsBeingDragged();
        }
        return false;
    }
}
