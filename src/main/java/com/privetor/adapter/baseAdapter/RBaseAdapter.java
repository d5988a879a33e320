/*
 * Feeds a RecyclerView with at most one header, then the items, then at most one footer, tracked
 * by two flags and two views instead of lists. Item rows are inflated from one layout and filled
 * by the subclass's convert. Header and footer rows are wrapped as given and never bound. The list
 * is held by reference, so addItems and setItems work on the caller's list, and both refresh the
 * whole list.
 */
package com.privetor.adapter.baseAdapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * 不适合添加多个header和footer
 * @param <T>
 */
public abstract class RBaseAdapter<T> extends RecyclerView.Adapter<RViewHolder> {
    protected LayoutInflater inflater;
    private Context context;
    private List<T> items;
    private int layoutId;
    boolean hasHeader = false;
    View headerView;
    boolean hasFooter = false;
    View footerView;

    public RBaseAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        // A fresh view has no id, so this is View.NO_ID until setLayoutId supplies a layout.
        this.layoutId =new LinearLayout(this.context).getId();
        this.items = new ArrayList<>();
    }
     public View getFooterView() {
        return footerView;
    }

    public View getHeaderView() {
        return headerView;
    }

    public abstract void convert(RViewHolder helper, T item);

    @Override
    public void onBindViewHolder(RViewHolder holder, int position) {
        if (hasHeader && position == 0)
            return;
        // The footer sits right after the last item: with a header and three items it is position
        // 4.
        if (hasFooter && position == items.size() + (hasHeader ? 1 : 0)) {
            return;
        }
        // Item positions shift down by one when a header is present, so position 2 reads
        // items.get(1).
        convert(holder, items.get(position - (hasHeader ? 1 : 0)));
    }

    private static final int TYPE_ITEM = 0;
    private static final int TYPE_HEADER = 1;
    private static final int TYPE_FOOTER = 2;

    @Override
    public int getItemViewType(int position) {
        if (hasHeader && position == 0)
            return TYPE_HEADER;
        if (hasFooter && position == items.size() + (hasHeader ? 1 : 0))
            return TYPE_FOOTER;
        return TYPE_ITEM;
    }

    @Override
    public RViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (hasHeader && viewType == TYPE_HEADER) {
            return new RViewHolder(headerView);
        }
        if (hasFooter && viewType == TYPE_FOOTER) {
            return new RViewHolder(footerView);
        }
        // RViewHolder.inflate does not use its viewType argument, so every item row comes from
        // layoutId.
        RViewHolder viewHolder = RViewHolder.inflate(context, parent, layoutId, viewType);
        return viewHolder;
    }

    /**
     * Replaces any earlier footer in the single slot; nothing is notified, so an attached list
     * shows the new footer only after a later notify.
     */
    public void addFooterView(View footerView) {
        this.hasFooter = true;
        this.footerView = footerView;
    }

    public void addHeaderView(View headerView) {
        // Replaces any earlier header, and without a notify; every item position shifts by one
        // once the flag is set.
        this.hasHeader = true;
        this.headerView = headerView;
    }

    public void setLayoutId(int layoutId) {
        this.layoutId = layoutId;
    }


    @Override
    public int getItemCount() {
        return items.size() + (hasHeader ? 1 : 0) + (hasFooter ? 1 : 0);
    }
    public List<T> getItems() {
        return items;
    }

    public void addItems(List<T> tList) {
        items.addAll(tList);
        notifyDataSetChanged();
    }

    public void setItems(List<T> tList) {
        items = tList;
        notifyDataSetChanged();
    }

    public RBaseAdapter(Context context, List<T> items) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.layoutId =new LinearLayout(this.context).getId();
        this.items = items;
    }

    public RBaseAdapter(Context context, List<T> items, int layoutId) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.layoutId = layoutId;
        this.items = items;
    }

    public RBaseAdapter(Context context, int layoutId) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.layoutId = layoutId;
        this.items = new ArrayList<>();
    }
}
