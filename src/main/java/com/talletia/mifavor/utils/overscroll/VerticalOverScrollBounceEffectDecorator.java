/*
 * Supplies the vertical axis to the base bounce decorator. It reads finger motion and the current
 * offset along Y, and it moves the view by setting translationY. The two factory methods and the
 * two translate methods override hooks of the base decorator, which receives the adapter, ratios,
 * spring and velocity tracker through the constructor.
 */
package com.talletia.mifavor.utils.overscroll;

import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;

import androidx.dynamicanimation.animation.SpringAnimation;

import com.talletia.mifavor.utils.overscroll.adapters.IOverScrollDecoratorAdapter;

/**
 * Bounces the view along its vertical axis: the over-scroll offset is its translationY.
 */
public class VerticalOverScrollBounceEffectDecorator extends BaseOverScrollBounceEffectDecorator {

    protected static class MotionAttributesVertical extends BaseMotionAttributes {
        @Override
        protected boolean init(View view, MotionEvent e) {
            // The finger's movement is measured from the oldest sample batched into this event.
            if (e.getHistorySize() == 0) {
                // With no batched history there is no earlier sample to measure from, so the event
                // gives no movement.
                return false;
            }
            // Only pointer 0 is read. For example, a current Y of 500 and an oldest batched Y of
            // 480 give a delta of 20, which is a downward move, so mDir is true.
            mDeltaOffset = e.getY(0) - e.getHistoricalY(0, 0);
            // The view's present translationY is the over-scroll offset already applied.
            mAbsOffset = view.getTranslationY();
            // True when the finger moves down, towards the view's end.
            mDir = mDeltaOffset > 0;
            return true;
        }
    }

    protected static class AnimationAttributesVertical extends BaseAnimationAttributes {
        @Override
        protected void init(View view) {
            mAbsOffset = view.getTranslationY();
            // The view's full height is stored as the bound for the animated offset.
            mMaxOffset = view.getHeight();
        }
    }

    public VerticalOverScrollBounceEffectDecorator(IOverScrollDecoratorAdapter adapter,
            float backDecelerateFactor, float touchDragRatioFwd, float touchDragRatioBck,
            SpringAnimation animation, VelocityTracker velocityTracker) {
        super(adapter, backDecelerateFactor, touchDragRatioFwd, touchDragRatioBck, animation,
                velocityTracker);
    }

    @Override
    protected BaseMotionAttributes createMotionAttributes() {
        return new MotionAttributesVertical();
    }

    @Override
    protected BaseAnimationAttributes createAnimationAttributes() {
        return new AnimationAttributesVertical();
    }

    @Override
    protected void translateView(View view, float newRelOffset) {
        // Moves only the view and leaves any event untouched.
        view.setTranslationY(newRelOffset);
    }

    @Override
    protected void translateViewAndEvent(View view, float newRelOffset, MotionEvent e) {
        view.setTranslationY(newRelOffset);
        // Also shifts the event's Y coordinate by the same amount, unlike translateView, which
        // moves only the view.
        e.offsetLocation(0f, newRelOffset);
    }
}
