package com.talletia.mifavor.utils.overscroll.adapters;

import android.view.View;

/**
 * Serves every vertically scrolling view: its start and end are where it can scroll no further
 * up or down.
 */
public class VerticalScrollDecoratorAdapter implements IOverScrollDecoratorAdapter {
    private final View mView;

    public VerticalScrollDecoratorAdapter(View view) {
        mView = view;
    }

    @Override
    public View getView() {
        return mView;
    }

    @Override
    public boolean isInAbsoluteStart() {
        return !mView.canScrollVertically(-1);
    }

    @Override
    public boolean isInAbsoluteEnd() {
        return !mView.canScrollVertically(1);
    }
}
