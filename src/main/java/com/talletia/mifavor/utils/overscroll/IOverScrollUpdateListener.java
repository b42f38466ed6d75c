package com.talletia.mifavor.utils.overscroll;

public interface IOverScrollUpdateListener {
    /**
     * @param offset the view's new over-scroll offset, in pixels
     */
    void onOverScrollUpdate(IOverScrollDecor decor, int state, float offset);
}
