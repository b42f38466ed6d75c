/*
 * Callback for a tap on a list item, given the tapped view and its position.
 */
package com.talletia.mifavor.androidx.widget.swipe;

import android.view.View;

public interface OnItemClickListener {
    void onItemClick(View view, int position);
}
