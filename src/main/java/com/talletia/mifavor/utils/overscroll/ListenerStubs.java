/*
 * Two empty listeners, one for each over-scroll listener interface, so a decorator can always call
 * a listener without a null check.
 */
package com.talletia.mifavor.utils.overscroll;

/**
 * Listeners that do nothing, installed while no listener is set.
 */
public class ListenerStubs {
    /**
     * Ignores every state change.
     */
    public static class OverScrollStateListenerStub implements IOverScrollStateListener {
        @Override
        public void onOverScrollStateChange(IOverScrollDecor decor, int oldState, int newState) {
        }
    }

    /**
     * Ignores every offset update.
     */
    public static class OverScrollUpdateListenerStub implements IOverScrollUpdateListener {
        @Override
        public void onOverScrollUpdate(IOverScrollDecor decor, int state, float offset) {
        }
    }
}
