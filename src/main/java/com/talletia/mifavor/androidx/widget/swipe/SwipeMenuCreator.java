package com.talletia.mifavor.androidx.widget.swipe;

public interface SwipeMenuCreator {
    /**
     * Fills the menu of the item at this position; a menu left empty is not shown.
     */
    void onCreateMenu(SwipeMenu swipeMenu, int position);
}
