package com.talletia.mifavor.utils.overscroll.adapters;

import android.view.View;

/**
 * Tells the over-scroll decorator where the decorated view's content stands.
 */
public interface IOverScrollDecoratorAdapter {
    View getView();

    /**
     * @return true when the content cannot scroll further towards its start
     */
    boolean isInAbsoluteStart();

    /**
     * @return true when the content cannot scroll further towards its end
     */
    boolean isInAbsoluteEnd();
}
