/*
 * Adds a spring-backed bounce to list and scroll views when they are dragged past their first or
 * last content edge. It attaches itself as the view's touch listener and turns off the platform
 * overscroll glow. Each touch is passed to the current state object: the idle state detects a drag
 * at an edge, the over-scrolling state moves the view by the scaled finger delta, and the
 * bounce-back state starts the spring from the release velocity. All three share the start
 * attributes, the dragging and at-rest flags and the drag ratios. Subclasses supply the motion and
 * animation attributes and perform the actual view translation.
 */
package com.talletia.mifavor.utils.overscroll;

import android.util.Log;
import android.util.Property;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;

import androidx.dynamicanimation.animation.DynamicAnimation;
import androidx.dynamicanimation.animation.SpringAnimation;

import com.talletia.mifavor.androidx.widget.NestedScrollView;
import com.talletia.mifavor.androidx.widget.RecyclerView;
import com.talletia.mifavor.utils.Utils;
import com.talletia.mifavor.utils.overscroll.adapters.IOverScrollDecoratorAdapter;
import com.talletia.mifavor.widget.GridView;
import com.talletia.mifavor.widget.ISpringView;
import com.talletia.mifavor.widget.ListView;
import com.talletia.mifavor.widget.ScrollView;

/**
 * <pre>
 * 描 述:   实现列表类控件滑动的背景弹性效果
 * </pre>
 */
public abstract class BaseOverScrollBounceEffectDecorator implements IOverScrollDecor,
        View.OnTouchListener {

    /**
     * Drag ratios divide the finger delta, so 1.0 moves the view one pixel per pixel of finger
     * travel, while 4.5 would turn a 9 px delta into 2 px.
     */
    public static final float DEFAULT_TOUCH_DRAG_MOVE_RATIO_FWD = 1.0f;
    public static final float DEFAULT_TOUCH_DRAG_MOVE_RATIO_FWD_MAX = 4.5f;
    public static final float DEFAULT_TOUCH_DRAG_MOVE_RATIO_BCK = 1.0f;
    public static final float DEFAULT_TOUCH_DRAG_MOVE_RATIO_BCK_MAX = 4.5f;
    /**
     * Fraction of the screen size used for both thresholds below.
     */
    private static final float DRAG_RATIO = 0.3f;

    public static final String TAG = "Z#QScrollBaseDecorator";
    /**
     * Written by the idle state when an edge drag begins and read by the over-scrolling state.
     * Because of this, the start offset and direction stay fixed for the rest of that drag.
     */
    protected final OverScrollStartAttributes mStartAttr = new OverScrollStartAttributes();

    /**
     * One instance of each state exists for the decorator's lifetime, and transitions just swap
     * mCurrentState between them.
     */
    protected final BounceBackState mBounceBackState;
    protected final OverScrollingState mOverScrollingState;
    protected final IdleState mIdleState;

    protected final IOverScrollDecoratorAdapter mViewAdapter;
    // 阈值
    protected final float mHeightTreshold;
    /**
     * Both thresholds are 30% of the screen size, so a 2000 px tall screen gives a height
     * threshold of 600.
     */
    protected final float mWidthTreshold;
    /**
     * Always points to one of the three state objects above; it is replaced only through
     * issueStateTransition.
     */
    protected IDecoratorState mCurrentState;

    /**
     * Both listeners start as no-op stubs, and the setters put a stub back on null, so callbacks
     * can be invoked without null checks.
     */
    protected IOverScrollStateListener mStateListener = new ListenerStubs.OverScrollStateListenerStub();
    protected IOverScrollUpdateListener mUpdateListener = new ListenerStubs.OverScrollUpdateListenerStub();

    /**
     * Set once the over-scrolling state has actually translated the view. Bounce-back starts the
     * spring only when this is true, and it is cleared when the spring ends or a touch is released
     * in idle.
     */
    private boolean mIsBeingDragged = false;
    /**
     * Overwritten by the OverScrollingState constructor with the caller's ratios, and reset to the
     * defaults after every bounce-back entry.
     */
    private float mTouchDragRatioFwd = DEFAULT_TOUCH_DRAG_MOVE_RATIO_FWD;
    private float mTouchDragRatioBck = DEFAULT_TOUCH_DRAG_MOVE_RATIO_BCK;

    /**
     * May be null; the end listener and detach check for this.
     */
    private final SpringAnimation mSpringAnimation;
    private final VelocityTracker mVelocityTracker;

    public BaseOverScrollBounceEffectDecorator(IOverScrollDecoratorAdapter adapter,
            float backDecelerateFactor, float touchDragRatioFwd, float touchDragRatioBck,
            SpringAnimation animation, VelocityTracker velocityTracker) {
        // The adapter must be assigned before getView() is called further down in this
        // constructor.
        mViewAdapter = adapter;
        mSpringAnimation = animation;
        mVelocityTracker = velocityTracker;

        // The state constructors call the abstract create*Attributes factories here. This happens
        // before any subclass constructor body has run, so subclass instance fields are still
        // unassigned at that point.
        mBounceBackState = new BounceBackState(backDecelerateFactor);
        // Runs after the field initializers, so the ratios passed in here replace the defaults for
        // the first drag.
        mOverScrollingState = new OverScrollingState(touchDragRatioFwd, touchDragRatioBck);

        mIdleState = new IdleState();
        mHeightTreshold = Utils.getScreenHeight(getView().getContext()) * DRAG_RATIO;
        mWidthTreshold = Utils.getScreenWidth(getView().getContext()) * DRAG_RATIO;

        // Every gesture starts from idle.
        mCurrentState = mIdleState;

        if (mSpringAnimation != null) {
            mSpringAnimation.addEndListener(new DynamicAnimation.OnAnimationEndListener() {
                @Override
                public void onAnimationEnd(DynamicAnimation animation, boolean canceled,
                        float value, float velocity) {
                    // Once the spring settles, the view counts as no longer dragged, and the
                    // decorator returns to idle. This fires even if bounce-back has already
                    // switched to idle, so idle entry runs a second time.
                    mIsBeingDragged = false;
                    Log.i(TAG, "on Animation End. +++++++++++++++++++++ mIsBeingDragged = "
                            + mIsBeingDragged);
                    mSpringAnimation.cancel();
                    issueStateTransition(mIdleState);
                }
            });
        } else {
            Log.w(TAG, "Over Scroll Bounce Effect DecoratorBase error, mSpringAnimation is null.");
        }

        // Runs last, once all states exist, because touch events may reach this listener as soon
        // as it is installed.
        attach();
        Log.d(TAG, "Base OverScroll Bounce Effect Decorator out. mHeightTreshold  = "
                + mHeightTreshold + ", mWidthTreshold = " + mWidthTreshold);
    }

    /**
     * The new divisor applies from the next move event, but only until the next bounce-back resets
     * it to the default. It must be nonzero, or the float division yields infinity or NaN.
     */
    public void setmTouchDragRatioFwd(float ratio) {
        mTouchDragRatioFwd = ratio;
    }

    public void setmTouchDragRatioBck(float ratio) {
        mTouchDragRatioBck = ratio;
    }

    // 触摸事件回调

    /**
     * @see View.OnTouchListener
     *
     * 接收触摸事件，做相应的处理
     *
     * @param v {@code View}
     * @param event {@code MotionEvent}
     * @return 是否处理该触摸事件
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Views whose type is not queried by getIsUseSpring, or that report false, are left
        // entirely to their own touch handling.
        boolean useSpring = getIsUseSpring(mViewAdapter.getView());
        if (!useSpring) {
            Log.i(TAG, "onTouch out ++++++++++++ false, Animation is not supported, action "
                    + event.getAction() + ", isUseSpring " + useSpring + ", view is " + v);
            return false;
        }
        // Every event the listener handles, ACTION_DOWN included, is recorded so that bounce-back
        // can read the release velocity.
        mVelocityTracker.addMovement(event);
        boolean stateRet = false;
        // getAction() is compared directly with the constants, so ACTION_DOWN and any other action
        // fall to default and return false.
        switch (event.getAction()) {
            case MotionEvent.ACTION_MOVE:
                // 转换状态处理手势
                stateRet = mCurrentState.handleMoveTouchEvent(event);
                break;
            case MotionEvent.ACTION_UP:
                stateRet = mCurrentState.handleUpOrCancelTouchEvent(event);
                break;
            case MotionEvent.ACTION_CANCEL:
                // 转换状态处理手势
                stateRet = mCurrentState.handleUpOrCancelTouchEvent(event);
                break;
            default:
                break;
        }
        Log.d(TAG,
                "onTouch out ++++++++++++ , action = " + event.getAction() + ", stateRet = "
                        + stateRet);
        return stateRet;
    }

    @Override
    public void setOverScrollStateListener(IOverScrollStateListener listener) {
        // A null listener is replaced by the no-op stub rather than stored.
        if (null == listener) {
            mStateListener = new ListenerStubs.OverScrollStateListenerStub();
        } else {
            mStateListener = listener;
        }
    }

    @Override
    public void setOverScrollUpdateListener(IOverScrollUpdateListener listener) {
        if (null == listener) {
            mUpdateListener = new ListenerStubs.OverScrollUpdateListenerStub();
        } else {
            mUpdateListener = listener;
        }
    }

    @Override
    public int getCurrentState() {
        // Returns 0 for idle, 1 or 2 for over-scrolling depending on the start direction, and 3
        // for bounce-back.
        return mCurrentState.getStateId();
    }

    @Override
    public View getView() {
        return mViewAdapter.getView();
    }

    @Override
    public boolean getIsBeingDragged() {
        return mIsBeingDragged;
    }

    /**
     * True while the view's translation is within about 1e-4 of zero on both axes, as measured by
     * the idle state. The over-scrolling state uses it to skip the first move after a drag starts
     * from rest.
     */
    private boolean mInsitu = true;

    @Override
    public boolean getIsInsitu() {
        return mInsitu;
    }

    /**
     * mCurrentState is updated before the entry handler runs. This lets an entry handler that
     * transitions again, as bounce-back does to idle, leave its own target as the final state; if
     * the order were reversed, the outer assignment would overwrite it.
     */
    protected void issueStateTransition(IDecoratorState newState) {
        final IDecoratorState oldState = mCurrentState;

        mCurrentState = newState;
        newState.handleEntryTransition(oldState);
    }

    /**
     * The platform's own overscroll is disabled so that only this decorator's translation shows at
     * the edges.
     */
    protected void attach() {
        getView().setOnTouchListener(this);
        getView().setOverScrollMode(View.OVER_SCROLL_NEVER);
    }

    @Override
    public void detach() {
        // Stops any running spring and drops the tracked velocity samples; the current state is
        // not changed.
        if (mSpringAnimation != null) {
            mSpringAnimation.cancel();
        }

        if (mVelocityTracker != null) {
            mVelocityTracker.clear();
        }

        if (mCurrentState != mIdleState) {
            Log.w(TAG,
                    "Decorator detached while over-scroll is in effect. You might want to add a precondition of that getCurrentState()==STATE_IDLE, first.");
        }
    }

    /**
     * Only the listed widget types are queried; any other view reports false, and the same pattern
     * holds for the three helpers below.
     */
    private boolean isSupprtSink(View child) {
        boolean ret = false;
        if (child instanceof RecyclerView) {
            ret = ((RecyclerView) child).isSupportSink();
        } else if (child instanceof ISpringView) {
            ret = ((ISpringView) child).isSupportSink();
        } else if (child instanceof GridView) {
            ret = ((GridView) child).isSupportSink();
        } else if (child instanceof ScrollView) {
            ret = ((ScrollView) child).isSupportSink();
        } else if (child instanceof NestedScrollView) {
            ret = ((NestedScrollView) child).isSupportSink();
        }
        return ret;
    }

    private boolean isDisableSink(View child) {
        boolean ret = false;
        if (child instanceof RecyclerView) {
            ret = ((RecyclerView) child).isDisableSink();
        } else if (child instanceof ISpringView) {
            ret = ((ISpringView) child).isDisableSink();
        } else if (child instanceof ListView) {
            ret = ((ListView) child).isDisableSink();
        } else if (child instanceof GridView) {
            ret = ((GridView) child).isDisableSink();
        } else if (child instanceof ScrollView) {
            ret = ((ScrollView) child).isDisableSink();
        } else if (child instanceof NestedScrollView) {
            ret = ((NestedScrollView) child).isDisableSink();
        }
        return ret;
    }

    private boolean isCollapsed(View child) {
        boolean ret = false;
        if (child instanceof RecyclerView) {
            ret = ((RecyclerView) child).isCollapsed();
        } else if (child instanceof ISpringView) {
            ret = ((ISpringView) child).isCollapsed();
        } else if (child instanceof ScrollView) {
            ret = ((ScrollView) child).isCollapsed();
        } else if (child instanceof GridView) {
            ret = ((GridView) child).isCollapsed();
        } else if (child instanceof NestedScrollView) {
            ret = ((NestedScrollView) child).isCollapsed();
        }
        return ret;
    }

    private boolean getIsUseSpring(View child) {
        boolean ret = false;
        if (child instanceof RecyclerView) {
            ret = ((RecyclerView) child).getUseSpring();
        } else if (child instanceof ISpringView) {
            ret = ((ISpringView) child).getUseSpring();
        } else if (child instanceof GridView) {
            ret = ((GridView) child).getUseSpring();
        } else if (child instanceof ScrollView) {
            ret = ((ScrollView) child).getUseSpring();
        } else if (child instanceof NestedScrollView) {
            ret = ((NestedScrollView) child).getUseSpring();
        }
        return ret;
    }

    /**
     * 获取滑动控件划动允许的方向
     *
     * 0 none both;
     * -1 upward slide is permitted;
     * -2 downward slide is permitted
     *
     * @param view 滑动控件
     * @return int
     */
    private int getInterruptSlideDirection(View view) {
        // Defaults to 1 for views of other types. Since 1 is neither 0, -1 nor -2, the interrupt
        // check in the over-scrolling state never stops those views.
        int ret = 1;

        if (view instanceof RecyclerView) {
            ret = ((RecyclerView) view).getInterruptSlideDirection();
        } else if (view instanceof ListView) {
            ret = ((ListView) view).getInterruptSlideDirection();
        } else if (view instanceof GridView) {
            ret = ((GridView) view).getInterruptSlideDirection();
        } else if (view instanceof ScrollView) {
            ret = ((ScrollView) view).getInterruptSlideDirection();
        } else if (view instanceof NestedScrollView) {
            ret = ((NestedScrollView) view).getInterruptSlideDirection();
        }
        return ret;
    }

    /**
     * Returns true only for a RecyclerView whose layout manager scrolls horizontally but not
     * vertically; a null layout manager gives false.
     */
    private boolean isHorizontallyRecyclerView(View view) {
        boolean ret = false;
        if (view instanceof RecyclerView) {
            androidx.recyclerview.widget.RecyclerView.LayoutManager layoutManager =
                    ((RecyclerView) view).getLayoutManager();
            if (layoutManager != null) {
                if (layoutManager.canScrollHorizontally() && !layoutManager.canScrollVertically()) {
                    ret = true;
                }
            }
        }
        return ret;
    }

    /**
     * {@code OverScrollDecorator}中默认支持的状态
     *
     * 默认管理的状态包括:
     * <p>1.IDLE;
     * <p>2.手指跟随状态;
     * <p>3.手指回弹状态，自动还原到IDLE状态。
     */
    protected interface IDecoratorState {

        /**
         * 触屏按下和移动时会调用这个方法处理
         *
         * @param e 收到的手势
         * @return 是否要处理这个手势
         */
        boolean handleMoveTouchEvent(MotionEvent e);

        /**
         * 触屏释放和取消（指被更外层的容易截住）时的处理方法
         *
         * @param e 收到的手势
         * @return 是否要处理这个手势
         */
        boolean handleUpOrCancelTouchEvent(MotionEvent e);

        /**
         * 进入该状态时的处理方法
         *
         * @param oldState 上个状态
         */
        void handleEntryTransition(IDecoratorState oldState);

        /**
         * 获取当前状态ID
         *
         * @return 当前状态ID
         */
        int getStateId();
    }

    /**
     * mAbsOffset is always set to 0 when a drag starts, and mPointerId holds the id of the first
     * pointer at that moment.
     */
    protected static class OverScrollStartAttributes {

        protected float mAbsOffset;//绝对偏移量
        protected boolean mDir;//方向，正向or负向
        protected int mPointerId;
    }

    /**
     * Created once by the bounce-back state; mProperty defaults to vertical translation.
     */
    protected static abstract class BaseAnimationAttributes {

        public float mAbsOffset;
        public float mMaxOffset;
        public Property<View, Float> mProperty = View.TRANSLATION_Y;

        protected abstract void init(View view);
    }

    /**
     * Filled in by init on each move event; a false return makes the caller skip that event.
     */
    protected static abstract class BaseMotionAttributes {

        public float mDeltaOffset;//差值
        public float mAbsOffset;//绝对值
        public boolean mDir;

        /**
         * 根据视图与手势计算偏移与方向
         *
         * @return 是否初始化成功
         */
        protected abstract boolean init(View view, MotionEvent e);
    }

    /**
     * 默认的Idle状态
     *
     */
    protected class IdleState implements IDecoratorState {

        private static final String TAG = "Z#QScroll-IdleSta";

        /**
         * This state has its own motion attributes, separate from those of the over-scrolling
         * state, so each computes its own offsets from the event.
         */
        final BaseMotionAttributes mMoveAttr;

        public IdleState() {
            mMoveAttr = createMotionAttributes();
        }

        @Override
        public boolean handleMoveTouchEvent(MotionEvent e) {
            final View view = mViewAdapter.getView();
            // 计算手指试图滚动的方向
            final boolean initalized = mMoveAttr.init(view, e);

            // If the motion cannot be measured, the decorator stays idle and lets the view handle
            // the event.
            if (!initalized) {
                Log.i(TAG, "handle Move Touch Event return true. TAG 00");
                return false;
            }

            if (view != null) {
                float transX = view.getTranslationX();
                float transY = view.getTranslationY();
                // Checks whether the view is at rest on both axes before a possible drag starts;
                // the result decides whether the over-scrolling state skips its first move.
                if (-1.0E-4 < transX && transX < 1.0E-4) {
                    if (-1.0E-4 < transY && transY < 1.0E-4) {
                        mInsitu = true;
                    } else {
                        mInsitu = false;
                    }
                } else {
                    mInsitu = false;
                }
                Log.d(TAG, "handle Move Touch Event. mInsitu = " + mInsitu + ", transY = " + transY
                        + ", transX = " + transX);
            }

            // 当前视图可承载滚动、且指向视图边界则转换到下一个滚动状态
            boolean canScroll = mViewAdapter.isInAbsoluteStart() && mMoveAttr.mDir
                    || mViewAdapter.isInAbsoluteEnd() && !mMoveAttr.mDir;

            // An edge drag starts only when the view is at its absolute start with mDir true, or
            // at its absolute end with mDir false.
            if (canScroll) {
                // The first pointer's id is stored so that the over-scrolling state can bounce
                // back if a different pointer leads later events.
                mStartAttr.mPointerId = e.getPointerId(0);
                // The start offset is always zero, so later offsets in the over-scrolling state
                // are measured against 0.
                mMoveAttr.mAbsOffset = 0f;
                mStartAttr.mAbsOffset = mMoveAttr.mAbsOffset;
                mStartAttr.mDir = mMoveAttr.mDir;
                Log.d(TAG, "handle Move Touch Event return true, StartAttr.mAbsOffset  = "
                        + mStartAttr.mAbsOffset + ", mDir = " + mStartAttr.mDir);
                issueStateTransition(mOverScrollingState);// 设为滚动状态
                // The same event is handed straight to the new state, so the first edge move is
                // not lost.
                return mOverScrollingState.handleMoveTouchEvent(e);// 交给滚动状态处理
            } else {
                Log.w(TAG, "handle Move Touch Event return false, mDir = " + mStartAttr.mDir
                        + ", isInAbsoluteStart()" + mViewAdapter.isInAbsoluteStart()
                        + ", isInAbsoluteEnd = " + mViewAdapter.isInAbsoluteEnd());
            }

            return false;
        }

        @Override
        public boolean handleUpOrCancelTouchEvent(MotionEvent event) {
            // A release while idle clears the dragged flag, which covers a touch that lands while
            // a spring is still running.
            mIsBeingDragged = false;
            Log.d(TAG,
                    "handle Up Or Cancel Touch Event. mIsBeingDragged = " + mIsBeingDragged);
            return false;
        }

        @Override
        public void handleEntryTransition(IDecoratorState oldState) {
            // Reports the previous state's id and 0. After a bounce-back that had no drag, this is
            // the only notification sent.
            mStateListener.onOverScrollStateChange(BaseOverScrollBounceEffectDecorator.this,
                    oldState.getStateId(), getStateId());
            Log.d(TAG, "handle Entry Transition out. mIsBeingDragged = " + mIsBeingDragged
                    + ", mInsitu = " + mInsitu);
            Log.d(TAG,
                    "+++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++ idle end");
        }

        @Override
        public int getStateId() {
            return 0;
        }
    }

    protected class OverScrollingState implements IDecoratorState {

        private static final String TAG = "Z#QScroll-ScrolingStat";

        final BaseMotionAttributes mMoveAttr = createMotionAttributes();
        /**
         * Holds 0 until the first entry into this state, then 1 or 2 depending on the start
         * direction.
         */
        int mCurrDragState;

        /**
         * Writes the outer decorator's drag ratios, not fields of this state.
         */
        public OverScrollingState(float dragRatioFwd, float dragRatioBck) {
            mTouchDragRatioFwd = dragRatioFwd;
            mTouchDragRatioBck = dragRatioBck;
        }

        @Override
        public int getStateId() {
            return mCurrDragState;
        }

        @Override
        public boolean handleMoveTouchEvent(MotionEvent e) {
            final View view = mViewAdapter.getView();

            if (view == null) {
                Log.i(TAG, "handle Move Touch Event return true. view is null.");
                return true;
            }

            // Stops parent containers from taking over the gesture while the view is being pulled.
            if (view.getParent() != null) {
                view.getParent().requestDisallowInterceptTouchEvent(true);
            }

            // When a different pointer leads the event, the drag ends and the view bounces back.
            if (mStartAttr.mPointerId != e.getPointerId(0)) {
                // 进入回弹状态
                issueStateTransition(mBounceBackState);
                return true;
            }

            if (!mMoveAttr.init(view, e)) {
                return true;
            }
            // The first move after a drag starts from rest only clears the flag and returns false,
            // so no translation is applied for that event.
            if (mInsitu) {
                mInsitu = false;
                Log.d(TAG,
                        "++++++++++++++ start translate View, kip first setTranslationY. mInsitu = "
                                + mInsitu);
                return false;
            }

            final float deltaOffset;
            // Finger motion in the start direction uses the forward ratio, and motion against it
            // uses the backward ratio. For example, a delta of 30 with a ratio of 1.5 moves the
            // view 20.
            if (mMoveAttr.mDir == mStartAttr.mDir) {
                deltaOffset = mMoveAttr.mDeltaOffset / mTouchDragRatioFwd;
            } else {
                deltaOffset = mMoveAttr.mDeltaOffset / mTouchDragRatioBck;
            }

            // The new offset is the current offset reported by init plus the scaled delta.
            final float newRelOffset = mMoveAttr.mAbsOffset + deltaOffset;

            int direction = getInterruptSlideDirection(view);
            Log.d(TAG, "SmDir = " + mStartAttr.mDir + ", MmDir = " + mMoveAttr.mDir
                    + ", mTouchDragRatioFwd = " + mTouchDragRatioFwd + ", mTouchDragRatioBck = "
                    + mTouchDragRatioBck + ", newOffset = " + newRelOffset + ", S.mAbsOffset = "
                    + mStartAttr.mAbsOffset + ", deltaOffset = " + deltaOffset + ", newOffset = "
                    + newRelOffset + ", interruptDirection = " + direction);

            // Lets the drag continue unless the direction is 0, or mDir is true with the offset at
            // or past the start and direction -1, or mDir is false with the offset at or below the
            // start and direction -2. In those cases the else branch returns false.
            if (0 != direction && (!mMoveAttr.mDir ||
                    !(newRelOffset
                            >= mStartAttr.mAbsOffset) || -1 != direction)
                    && (mMoveAttr.mDir ||
                    !(newRelOffset
                            <= mStartAttr.mAbsOffset) || -2 != direction)) {
                // Detects a drag that has come back across its start offset. For example, with a
                // start direction of true, start offset 0 and current offset 10, a reverse delta
                // of -15 gives -5, which is at most 0. The view is then placed back at the start
                // offset, listeners get 0, and the decorator returns to idle.
                if (mStartAttr.mDir&& !mMoveAttr.mDir&& newRelOffset <= mStartAttr.mAbsOffset || !mStartAttr.mDir&& mMoveAttr.mDir&& newRelOffset >= mStartAttr.mAbsOffset) {// 实时更新手指位与View偏移之间的差值
                    translateViewAndEvent(view, mStartAttr.mAbsOffset, e);
                    Log.d(TAG,
                            "+++++++++++ translate ViewAndEvent setTranslationY View And Event out. mAbsOffset = "
                                    + mStartAttr.mAbsOffset + ", newOffset = " + newRelOffset);
                    mUpdateListener.onOverScrollUpdate(BaseOverScrollBounceEffectDecorator.this,
                            mCurrDragState, 0f);
                    issueStateTransition(mIdleState);
                    return true;
                }
                // 取消弹性动画
                if (mSpringAnimation != null && mSpringAnimation.isRunning()) {
                    // A spring still running from an earlier release is stopped so that it does
                    // not fight the finger.
                    mSpringAnimation.cancel();
                    Log.i(TAG, "cancel spring animation...");
                }

                // 是否支持折叠
                boolean isCollapsed = isCollapsed(view);
                boolean isSupprtedSink = isSupprtSink(view);
                boolean isDisabledSink = isDisableSink(view);
                boolean isHRV = isHorizontallyRecyclerView(view);
                // For non-horizontal views that support sinking and do not disable it, the view is
                // moved only when the offset falls below the start and the view is collapsed. In
                // every other case the event goes back to the view.
                if (!isHRV && isSupprtedSink && !isDisabledSink &&
                        (newRelOffset >= mStartAttr.mAbsOffset || !isCollapsed)) {
                    Log.d(TAG, "Supprt Sink but Dragdown is not supported, newOffset="
                            + newRelOffset + ", mAbsOffset=" + mStartAttr.mAbsOffset + ",isHRV = "
                            + isHRV + ",isCollapsed = " + isCollapsed + ",isSupprtedSink = "
                            + isSupprtedSink + ",isDisabledSink = " + isDisabledSink + ",mInsitu="
                            + mInsitu);
                    return false;
                }

                // 实时更新滚动偏移
                translateView(view, newRelOffset);
                // Listeners receive the current state id (1 or 2) and the same offset that was
                // just applied.
                mUpdateListener.onOverScrollUpdate(BaseOverScrollBounceEffectDecorator.this,
                        mCurrDragState, newRelOffset);
                Log.d(TAG,
                        "translateView setTranslationY View out. newOffset=" + newRelOffset
                                + ", mAbsOffset=" + mStartAttr.mAbsOffset + ",isHRV = " + isHRV
                                + ",isCollapsed = " + isCollapsed + ",isSupprtedSink = "
                                + isSupprtedSink + ",isDisabledSink = " + isDisabledSink
                                + ",mInsitu=" + mInsitu);
                // Marks a real drag, so that bounce-back will start the spring on release.
                mIsBeingDragged = true;
                mInsitu = false;

            } else {
                // 触发中断动作

                Log.i(TAG, "need interrupt slide, interruptDirection = " + direction);
                // Returning false here leaves the event to the view.
                return false;
            }

            return true;
        }

        @Override
        public boolean handleUpOrCancelTouchEvent(MotionEvent e) {
            // 进入 Bounce back 状态
            Log.d(TAG,
                    "handle Up Or Cancel Touch Event to transition State. mIsBeingDragged = "
                            + mIsBeingDragged);
            // Any release or cancel hands off to bounce-back, which switches on to idle right
            // away. The event itself is returned unconsumed.
            issueStateTransition(mBounceBackState);
            return false;
        }

        @Override
        public void handleEntryTransition(IDecoratorState oldState) {
            // The state id is fixed here from the start direction: 1 when it is true and 2 when it
            // is false.
            mCurrDragState = mStartAttr.mDir ? 1 : 2;
            mStateListener.onOverScrollStateChange(BaseOverScrollBounceEffectDecorator.this,
                    oldState.getStateId(), getStateId());
            Log.d(TAG, "handle Entry Transition out. mIsBeingDragged = " + mIsBeingDragged
                    + ", mInsitu = " + mInsitu + ",  scrolling end...");
        }
    }

    protected abstract BaseMotionAttributes createMotionAttributes();

    protected abstract BaseAnimationAttributes createAnimationAttributes();

    /**
     * 控制视图位移动画状态
     *
     * 处理控制视图、指向背书被控视图释放时的动画。
     */
    protected class BounceBackState implements IDecoratorState {

        private static final String TAG = "Z#QScroll-BounceSta";

        protected final float mDecelerateFactor;// 阻尼
        /**
         * Twice the given factor, so 0.5 gives 1.0.
         */
        protected final float mDoubleDecelerateFactor;
        protected final BaseAnimationAttributes mAnimAttributes;

        public BounceBackState(float decelerateFactor) {
            mDecelerateFactor = decelerateFactor;
            mDoubleDecelerateFactor = decelerateFactor * 2f;
            // Uses the abstract factory during the outer constructor, like the motion attributes.
            mAnimAttributes = createAnimationAttributes();
        }

        @Override
        public void handleEntryTransition(IDecoratorState oldState) {
            try {
                Log.d(TAG,
                        "handle Entry Transition in. mIsBeingDragged = " + mIsBeingDragged);
                /*
             * Take care of bouncing when in overscrolling state only. Skip otherwise.
             */
                if (mIsBeingDragged) {
                    // The spring starts only after a drag that actually moved the view; otherwise
                    // this state passes straight through to idle without notifying listeners.
                    mStateListener.onOverScrollStateChange(
                            BaseOverScrollBounceEffectDecorator.this, oldState.getStateId(),
                            getStateId());
                    // Units of 1000 give the velocity in pixels per second, the same unit the
                    // spring takes as its start velocity.
                    mVelocityTracker.computeCurrentVelocity(1000);
                    // Tip 松手时的速度
                    float velocity = 0;
                    float translateY = mViewAdapter.getView().getTranslationY();
                    // If the vertical translation is effectively zero, the drag is treated as
                    // horizontal and the X velocity is used; otherwise the Y velocity is used.
                    if (-0.00001 < translateY && translateY < 0.00001) {
                        velocity = mVelocityTracker.getXVelocity();
                    } else {
                        velocity = mVelocityTracker.getYVelocity();
                    }
                    Log.d(TAG,
                            "handle Entry Transition. mSpringAnimation start ++++ velocity = "
                                    + velocity + ", translationY = " + translateY);
                    mSpringAnimation.setStartVelocity(velocity);
                    // A spring that is already running keeps going with the new start velocity
                    // instead of being restarted.
                    if (!mSpringAnimation.isRunning()) {
                        mSpringAnimation.start();
                    }
                    // Clearing the tracker stops this gesture's samples from affecting the next
                    // release.
                    mVelocityTracker.clear();
                }
                Log.d(TAG,
                        "handle Entry Transition out. mIsBeingDragged = " + mIsBeingDragged);
                // Idle becomes current before this method returns, so a running spring no longer
                // blocks touches; its end listener later transitions to idle again.
                issueStateTransition(mIdleState);
                // The drag ratios return to their defaults, dropping any values passed to the
                // constructor or setters.
                mTouchDragRatioFwd = DEFAULT_TOUCH_DRAG_MOVE_RATIO_FWD;
                mTouchDragRatioBck = DEFAULT_TOUCH_DRAG_MOVE_RATIO_BCK;
            } catch (Exception e) {
                // Any exception is logged and swallowed. If it is thrown before the hand-off to
                // idle, this state stays current.
                Log.e(TAG, "handleEntryTransition error, e = ", e);
            }
        }

        @Override
        public boolean handleMoveTouchEvent(MotionEvent e) {
            // 不处理当前状态听到的手势
            Log.d(TAG, "handle Move Touch Event.");
            // While this state is current, move events are consumed without moving the view.
            return true;
        }

        @Override
        public boolean handleUpOrCancelTouchEvent(MotionEvent e) {
            // 不处理当前状态听到的手势
            Log.d(TAG,
                    "handle Up Or Cancel Touch Event. mIsBeingDragged = " + mIsBeingDragged);
            // Releases are likewise consumed while this state is current.
            return true;
        }

        @Override
        public int getStateId() {
            return 3;
        }
    }

    /**
     * 译自背景滚动进度偏移
     *
     * 译自并实时更新控制视图呈现的滚动偏移
     *
     * @param view 被控视图
     * @param newRelOffset 写入View的新偏移
     */
    protected abstract void translateView(View view, float newRelOffset);

    /**
     * 译自背景滚动进度偏移并发送给手指触屏当前位置
     *
     * 译自并同时实时更新控制视图呈现的滚动偏移、手指触屏位置与手势稍早按下的位置之间的差值
     *
     * @param view 被控视图
     * @param newRelOffset 写入 View 的新偏移
     * @param e 当前手势
     */
    protected abstract void translateViewAndEvent(View view, float newRelOffset,
            MotionEvent e);

}
