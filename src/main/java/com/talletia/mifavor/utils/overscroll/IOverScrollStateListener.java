/*
 * Notified when an over-scroll decorator moves between states, with the old and new state codes.
 */
package com.talletia.mifavor.utils.overscroll;

public interface IOverScrollStateListener {
    void onOverScrollStateChange(IOverScrollDecor decor, int oldState, int newState);
}
