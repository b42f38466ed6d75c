package com.talletia.mifavor.widget;

/**
 * A scrolling view with the library's spring and app bar sink.
 */
public interface ISpringView {
    void setUseSpring(boolean use);

    boolean getUseSpring();

    boolean isSupportSink();

    boolean isDisableSink();

    boolean isCollapsed();

    boolean getIsBeingDragged();
}
