package com.talletia.mifavor.utils.overscroll;

import android.view.VelocityTracker;
import android.view.View;

import androidx.dynamicanimation.animation.SpringAnimation;

import com.talletia.mifavor.utils.overscroll.adapters.VerticalScrollDecoratorAdapter;

/**
 * Installs the vertical bounce on a scrolling view of the library.
 */
public class OverScrollDecoratorHelper {
    private static final float DEFAULT_DECELERATE_FACTOR = -2f;

    private final View mView;

    public OverScrollDecoratorHelper(View view) {
        mView = view;
    }

    /**
     * The decorator attaches itself as the view's touch listener, replacing any earlier one; on
     * release its spring takes the view's translationY back to 0.
     */
    public IOverScrollDecor setUpOverScroll() {
        return new VerticalOverScrollBounceEffectDecorator(
                new VerticalScrollDecoratorAdapter(mView), DEFAULT_DECELERATE_FACTOR,
                BaseOverScrollBounceEffectDecorator.DEFAULT_TOUCH_DRAG_MOVE_RATIO_FWD,
                BaseOverScrollBounceEffectDecorator.DEFAULT_TOUCH_DRAG_MOVE_RATIO_BCK,
                new SpringAnimation(mView, SpringAnimation.TRANSLATION_Y, 0f),
                VelocityTracker.obtain());
    }
}
