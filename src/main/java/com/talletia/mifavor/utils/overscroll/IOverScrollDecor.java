package com.talletia.mifavor.utils.overscroll;

import android.view.View;

/**
 * An over-scroll effect installed on a view.
 */
public interface IOverScrollDecor {
    View getView();

    void setOverScrollStateListener(IOverScrollStateListener listener);

    void setOverScrollUpdateListener(IOverScrollUpdateListener listener);

    /**
     * 0 idle, 1 and 2 over-scrolling (by the start direction), 3 bouncing back.
     */
    int getCurrentState();

    boolean getIsBeingDragged();

    boolean getIsInsitu();

    void detach();
}
