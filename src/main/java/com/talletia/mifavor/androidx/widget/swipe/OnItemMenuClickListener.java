package com.talletia.mifavor.androidx.widget.swipe;

public interface OnItemMenuClickListener {
    /**
     * @param adapterPosition the item whose menu was clicked
     * @param menuPosition the index of the clicked menu item
     */
    void onItemMenuClick(int adapterPosition, int menuPosition);
}
