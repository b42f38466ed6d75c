package com.talletia.mifavor.androidx.widget.swipe;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

/**
 * Shows the buttons of an item's swipe menu.
 */
public class SwipeMenuView extends LinearLayout {
    public SwipeMenuView(Context context) {
        this(context, null);
    }

    public SwipeMenuView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void createMenu(final RecyclerView.ViewHolder viewHolder, SwipeMenu swipeMenu,
            final OnItemMenuClickListener listener) {
        removeAllViews();
        List<SwipeMenuItem> items = swipeMenu.getMenuItems();
        for (int i = 0; i < items.size(); i++) {
            SwipeMenuItem item = items.get(i);
            TextView button = new TextView(getContext());
            button.setText(item.getText());
            button.setGravity(Gravity.CENTER);
            button.setBackgroundColor(item.getBackgroundColor());
            // Dark text on a light button, white on a dark one.
            button.setTextColor(Color.luminance(item.getBackgroundColor()) > 0.5f
                    ? Color.BLACK : Color.WHITE);
            final int menuPosition = i;
            // The item's position is read when the click happens, so it follows moves.
            button.setOnClickListener(v ->
                    listener.onItemMenuClick(viewHolder.getAdapterPosition(), menuPosition));
            addView(button, new LayoutParams(item.getWidth(), LayoutParams.MATCH_PARENT));
        }
    }
}
