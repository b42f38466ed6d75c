package com.talletia.mifavor.androidx.widget.swipe;

import android.content.Context;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * The menu of one item, filled by a SwipeMenuCreator; its items stand side by side.
 */
public class SwipeMenu {
    private final SwipeMenuLayout mLayout;
    private final List<SwipeMenuItem> mMenuItems = new ArrayList<>();

    public SwipeMenu(SwipeMenuLayout layout) {
        mLayout = layout;
    }

    /**
     * For the creator's resources.
     */
    public Context getContext() {
        return mLayout.getContext();
    }

    public void addMenuItem(SwipeMenuItem item) {
        mMenuItems.add(item);
    }

    public List<SwipeMenuItem> getMenuItems() {
        return mMenuItems;
    }

    public boolean hasMenuItems() {
        return !mMenuItems.isEmpty();
    }

    public int getOrientation() {
        return LinearLayout.HORIZONTAL;
    }
}
