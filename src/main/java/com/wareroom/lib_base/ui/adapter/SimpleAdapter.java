/*
 * A RecyclerView adapter base that keeps its own copy of the rows and maps adapter positions onto
 * it, shifted by one when a header layout is set. While that copy is empty, a single placeholder
 * row is shown instead of items. Subclasses fill rows through convert and bindHeader and react to
 * taps through onItemClick. SimpleViewHolder gives them cached view lookups, and setData refreshes
 * the whole list.
 */
package com.wareroom.lib_base.ui.adapter;

import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.recyclerview.widget.RecyclerView;

import com.wareroom.lib_base.R;

import java.util.ArrayList;
import java.util.List;

/**
 * One item layout, an optional header row at position 0 (headerLayoutId != 0), and one full-width
 * empty row (TYPE_EMPTY) while there is no data.
 */
public abstract class SimpleAdapter<T> extends RecyclerView.Adapter<SimpleAdapter.SimpleViewHolder> {
    private static final int TYPE_HEADER = 1;
    private static final int TYPE_ITEM = 2;
    public static final int TYPE_EMPTY = 3;

    private final int layoutId;
    private final int headerLayoutId;
    /**
     * setData copies the caller's elements in, but getData hands out this live list, so edits made
     * through it show only after a notify call.
     */
    private final List<T> data = new ArrayList<>();

    public SimpleAdapter(int layoutId, int headerLayoutId) {
        this.layoutId = layoutId;
        this.headerLayoutId = headerLayoutId;
    }

    public List<T> getData() {
        return data;
    }

    public void setData(List<T> list) {
        data.clear();
        if (list != null) data.addAll(list);
        notifyDataSetChanged();
    }

    public abstract void convert(SimpleViewHolder viewHolder, int position, T itemData);

    public abstract void bindHeader(SimpleViewHolder viewHolder);

    public abstract void onItemClick(T data, int position);

    /** The text of the empty row. */
    protected CharSequence getEmptyText() {
        return "暂无数据";
    }

    private int headerCount() {
        return headerLayoutId != 0 ? 1 : 0;
    }

    @Override
    public int getItemCount() {
        // There is always at least one row besides the header: a header with no data gives 1 + 1 =
        // 2, and no header with three items gives 0 + 3 = 3.
        return headerCount() + Math.max(data.size(), 1);
    }

    @Override
    public int getItemViewType(int position) {
        if (position < headerCount()) return TYPE_HEADER;
        // Every position past the header is the placeholder while data is empty, matching the
        // single non-header row counted by getItemCount.
        return data.isEmpty() ? TYPE_EMPTY : TYPE_ITEM;
    }

    @Override
    public SimpleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        int layout = viewType == TYPE_HEADER ? headerLayoutId : viewType == TYPE_EMPTY ? R.layout.base_item_empty : layoutId;
        SimpleViewHolder holder = new SimpleViewHolder(LayoutInflater.from(parent.getContext()).inflate(layout, parent, false));
        if (viewType == TYPE_ITEM) {
            holder.itemView.setOnClickListener(v -> {
                // The position is read at tap time rather than captured here, because the holder
                // is reused for other rows. NO_POSITION (-1), or a list that has shrunk, falls
                // outside the bounds check and the tap is ignored.
                int index = holder.getBindingAdapterPosition() - headerCount();
                if (index >= 0 && index < data.size()) onItemClick(data.get(index), index);
            });
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(SimpleViewHolder holder, int position) {
        int type = holder.getItemViewType();
        // The empty branch casts the whole row to TextView, so the root view of base_item_empty
        // must be a TextView.
        if (type == TYPE_HEADER) {
            bindHeader(holder);
        } else if (type == TYPE_EMPTY) {
            ((TextView) holder.itemView).setText(getEmptyText());
        } else {
            // Removes the header offset, so with a header, adapter position 1 is data index 0.
            int index = position - headerCount();
            convert(holder, index, data.get(index));
        }
    }

    public static class SimpleViewHolder extends RecyclerView.ViewHolder {
        /**
         * Caches findViewById results per id, so repeated binds of the same holder skip the tree
         * search.
         */
        private final SparseArray<View> views = new SparseArray<>();

        public SimpleViewHolder(View itemView) {
            super(itemView);
        }

        @SuppressWarnings("unchecked")
        public <V extends View> V getView(int viewId) {
            View view = views.get(viewId);
            if (view == null) {
                view = itemView.findViewById(viewId);
                views.put(viewId, view);
            }
            // Unchecked cast whose type is inferred at the call site, so asking for the wrong view
            // class fails there with a ClassCastException.
            return (V) view;
        }

        public void setText(int viewId, CharSequence text) {
            TextView view = getView(viewId);
            if (view != null) view.setText(text);
        }

        public void setTextColor(int viewId, @ColorInt int color) {
            TextView view = getView(viewId);
            if (view != null) view.setTextColor(color);
        }
    }
}
