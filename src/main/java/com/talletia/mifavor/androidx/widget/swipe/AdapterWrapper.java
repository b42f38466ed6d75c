/*
 * Wraps another RecyclerView adapter and forwards counts, view types, ids, binding and lifecycle
 * callbacks to it. Each created holder gets click and long-click listeners that report its adapter
 * position at event time. When a SwipeMenuCreator is set before holders are created, each item
 * view is moved into an inflated swipe container, which reflection makes the holder's itemView.
 * Binding builds a per-position SwipeMenu for those items before the wrapped adapter binds.
 */
package com.talletia.mifavor.androidx.widget.swipe;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.talletia.extres.R;

import java.lang.reflect.Field;
import java.util.List;

public class AdapterWrapper extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final String TAG = "Z#Swipe-AdapterWper";
    private RecyclerView.Adapter mAdapter;
    private SwipeMenuCreator mSwipeMenuCreator;
    private OnItemMenuClickListener mOnItemMenuClickListener;
    private OnItemClickListener mOnItemClickListener;
    private OnItemLongClickListener mOnItemLongClickListener;
    private LayoutInflater mInflater;
    private int mRgbColor = 0;

    public AdapterWrapper(Context context, RecyclerView.Adapter adapter) {
        this.mInflater = LayoutInflater.from(context);
        this.mAdapter = adapter;
        mRgbColor = context.getResources().getColor(android.R.color.transparent);
        Log.d(TAG, "AdapterWrapper out. mRgbColor = " + mRgbColor);
    }

    public RecyclerView.Adapter getOriginAdapter() {
        return mAdapter;
    }

    public void setSwipeMenuCreator(SwipeMenuCreator swipeMenuCreator) {
        this.mSwipeMenuCreator = swipeMenuCreator;
    }

    public void setOnItemMenuClickListener(OnItemMenuClickListener onItemMenuClickListener) {
        this.mOnItemMenuClickListener = onItemMenuClickListener;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.mOnItemClickListener = onItemClickListener;
    }

    public void setOnItemLongClickListener(OnItemLongClickListener onItemLongClickListener) {
        this.mOnItemLongClickListener = onItemLongClickListener;
    }

    @Override
    public int getItemCount() {
        // A null wrapped adapter yields an empty list; getItemViewType falls back to 0 in that
        // case.
        return getContentItemCount();
    }

    private int getContentItemCount() {
        return mAdapter != null ? mAdapter.getItemCount() : 0;
    }

    @Override
    public int getItemViewType(int position) {
        return mAdapter != null ? mAdapter.getItemViewType(position) : 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The listeners go on the wrapped adapter's own item view, before any swipe container is
        // wrapped around it, so they fire for taps on the content itself.
        final RecyclerView.ViewHolder viewHolder = mAdapter.onCreateViewHolder(parent, viewType);
        Log.d(TAG, "+++++++++++++ onCreateViewHolder in. +++++++++++++ , viewHolder = " + viewHolder);
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "itemView onClick in.");
                if (null != mOnItemClickListener) {
                    // The position is read at click time rather than captured here, so it follows
                    // later moves; it can be RecyclerView.NO_POSITION while a layout update is
                    // pending.
                    mOnItemClickListener.onItemClick(v, viewHolder.getAdapterPosition());
                }
            }
        });

        viewHolder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                Log.d(TAG, "itemView onLongClick in.");
                if (null != mOnItemLongClickListener) {
                    mOnItemLongClickListener.onItemLongClick(v, viewHolder.getAdapterPosition());
                }
                // The long click is always consumed, even when no listener is set, so no click
                // follows it.
                return true;
            }
        });

        // Without a creator the holder keeps its original itemView; setting the creator later does
        // not wrap holders that already exist.
        if (null == mSwipeMenuCreator) {
            Log.d(TAG, "onCreateViewHolder out. mSwipeMenuCreator is null. viewHolder = " + viewHolder);
            return viewHolder;
        }
        try {
            View childView = mInflater.inflate(R.layout.x_recycler_view_item, parent, false);
            ViewGroup container = childView.findViewById(R.id.swipe_content);

            // A view can have only one parent, so the item view is detached from any current
            // parent before it goes into the container.
            if (viewHolder.itemView != null) {
                ViewGroup itemParent = (ViewGroup) viewHolder.itemView.getParent();
                if (null != itemParent) {
                    itemParent.removeView(viewHolder.itemView);
                }
            }
            container.addView(viewHolder.itemView);
            container.setBackgroundColor(mRgbColor);
            // getDeclaredField sees only the fields of that exact class, so the search climbs to
            // the class just below Object, where itemView is declared for holders derived from
            // RecyclerView.ViewHolder.
            Class<?> supperClass = getSupperClass(viewHolder.getClass());
            Field itemviewField = supperClass.getDeclaredField("itemView");
            if (!itemviewField.isAccessible()) {
                itemviewField.setAccessible(true);
            }
            // itemView is final, so the holder is pointed at the inflated container through
            // reflection with access forced; RecyclerView then lays out the container instead of
            // the original view.
            itemviewField.set(viewHolder, childView);

        } catch (Exception e) {
            // Any failure is logged and the holder is still returned, possibly without its
            // container.
            Log.e(TAG, "onCreateViewHolder error e = ", e);
        }
        Log.d(TAG, "+++++++++++++ onCreateViewHolder out. +++++++++++++ ");
        return viewHolder;
    }

    /**
     * Example: for MyHolder extends BaseHolder extends RecyclerView.ViewHolder, the recursion
     * visits MyHolder, BaseHolder and ViewHolder, and returns ViewHolder because its superclass is
     * Object.
     */
    private Class<?> getSupperClass(Class<?> c) {
        Class<?> cc = c.getSuperclass();
        if (null != cc && !cc.equals(Object.class)) {
            return getSupperClass(cc);
        }
        return c;
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        Log.d(TAG, "+++++++++++++ onBindViewHolder holder = " + viewHolder + ", position = " + position);
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position, List<Object> payloads) {
        Log.d(TAG, "+++++++++++++ onBindViewHolder. position = " + position + ", holder = " + viewHolder);
        View view = viewHolder.itemView;
        if (view instanceof SwipeMenuLayout && null != mSwipeMenuCreator) {
            SwipeMenuLayout layout = (SwipeMenuLayout) view;
            SwipeMenu swipeMenu = new SwipeMenu(layout);
            // The creator fills a fresh menu for this position on every bind, so each position can
            // get different items.
            mSwipeMenuCreator.onCreateMenu(swipeMenu, position);

            SwipeMenuView menuView = (SwipeMenuView) layout.getChildAt(0);
            // A menu with no items or no click listener instead clears any buttons left over from
            // a recycled holder.
            if (swipeMenu.hasMenuItems() && null != mOnItemMenuClickListener) {
                menuView.setOrientation(swipeMenu.getOrientation());
                menuView.createMenu(viewHolder, swipeMenu, mOnItemMenuClickListener);
                Log.d(TAG, "+++++++++++++ onBindViewHolder create Menu. position = " + position);
            } else {
                if (menuView.getChildCount() > 0) {
                    menuView.removeAllViews();
                    Log.d(TAG, "+++++++++++++ onBindViewHolder remove All Views. position = " + position);
                }
            }

            // A recycled holder may still show the open menu from its previous position, so that
            // menu is closed before rebinding.
            if (layout.isMenuOpen()) {
                Log.d(TAG, "+++++++++++++ onBindViewHolder item menuLayout. position = " + position);
                layout.closeMenu();
            }
        } else {
            Log.d(TAG, "+++++++++++++ onBindViewHolder isn't SwipeMenuLayout.");
        }
        mAdapter.onBindViewHolder(viewHolder, position, payloads);
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        Log.d(TAG, "on Attached To RecyclerView. recyclerView = " + recyclerView);
        // The cast requires this wrapper to be attached to the library's own RecyclerView
        // subclass.
        com.talletia.mifavor.androidx.widget.RecyclerView swipeRecyclerView =
                (com.talletia.mifavor.androidx.widget.RecyclerView) recyclerView;
        swipeRecyclerView.setItemViewSwipeEnabled(false); // close itemViewSwipe
        mAdapter.onAttachedToRecyclerView(swipeRecyclerView);
        RecyclerView.LayoutManager layoutManager = swipeRecyclerView.getLayoutManager();
        if (layoutManager instanceof GridLayoutManager) {
            GridLayoutManager gridLayoutManager = (GridLayoutManager) layoutManager;
            final GridLayoutManager.SpanSizeLookup originLookup = gridLayoutManager.getSpanSizeLookup();
            // The replacement lookup only delegates to the original one, falling back to a span of
            // 1 when there is none.
            gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    return null != originLookup ? originLookup.getSpanSize(position) : 1;
                }
            });
        }
    }

    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        mAdapter.onViewAttachedToWindow(holder);
    }

    @Override
    public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
        mAdapter.onViewDetachedFromWindow(holder);
    }

    @Override
    public final void setHasStableIds(boolean hasStableIds) {
        super.setHasStableIds(hasStableIds);
    }

    @Override
    public long getItemId(int position) {
        return mAdapter.getItemId(position);
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        mAdapter.onViewRecycled(holder);
    }

    @Override
    public boolean onFailedToRecycleView(RecyclerView.ViewHolder holder) {
        return mAdapter.onFailedToRecycleView(holder);
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        mAdapter.onDetachedFromRecyclerView(recyclerView);
    }

    @Override
    public void registerAdapterDataObserver(RecyclerView.AdapterDataObserver observer) {
        super.registerAdapterDataObserver(observer);
    }

    @Override
    public void unregisterAdapterDataObserver(RecyclerView.AdapterDataObserver observer) {
        super.unregisterAdapterDataObserver(observer);
    }

    private int getColorWithAlpha(float alpha, int baseColor) {
        // Alpha 0..1 is scaled to 0..255, clamped, and placed in the top byte over baseColor's
        // RGB; for example 0.5 with 0xFF112233 gives 127 and 0x7F112233. Adding works because the
        // two parts share no bits.
        int a = Math.min(255, Math.max(0, (int) (alpha * 255))) << 24;
        int rgb = 0x00ffffff & baseColor;
        return a + rgb;
    }
}
