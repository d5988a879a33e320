/*
 * Adapts a list of items to a ListView-style BaseAdapter whose rows all come from one layout,
 * leaving subclasses to fill each row in convert. getView asks ViewHolder.obtain for a holder
 * built from the stored context, layout id and position, passes it with the item at that position
 * to convert, and returns the holder's view. The list is held by reference, so the list given to a
 * constructor or setItems is the one addItems appends into, and both mutators refresh attached
 * views.
 */
package com.privetor.adapter.baseAdapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 普通列表适配器实现
 * @param <T>
 */
public abstract class AbstractListAdapter<T> extends BaseAdapter {
    protected LayoutInflater inflater;
    private Context context;
    private List<T> items;
    private int layoutId;

    private ViewHolder createItemHolder(int position, View convertView, ViewGroup parent) {
        return ViewHolder.obtain(context, convertView, parent, layoutId, position);
    }

    public AbstractListAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        // A freshly created view carries no id, so this resolves to View.NO_ID; a real layout must
        // come through setLayoutId before rows are drawn.
        this.layoutId =new LinearLayout(this.context).getId();
        this.items = new ArrayList<>();
    }

    public abstract void convert(ViewHolder helper, T item);

    /**
     * Appends into whichever list is currently held, which may be the caller's own list.
     */
    public void addItems(List<T> item) {
        this.items.addAll(item);
        notifyDataSetChanged();
    }

    public void setItems(List<T> item) {
        this.items = item;
        notifyDataSetChanged();
    }

    public List<T> getItems() {
        return items;
    }

    public void setLayoutId(int layoutId) {
        this.layoutId = layoutId;
    }

    public AbstractListAdapter(Context context, List<T> items) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.layoutId =new LinearLayout(this.context).getId();
        this.items = items;
    }

    public AbstractListAdapter(Context context, List<T> items, int layoutId) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.layoutId = layoutId;
        this.items = items;
    }

    public AbstractListAdapter(Context context, int layoutId) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.layoutId = layoutId;
        this.items = new ArrayList<>();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are row positions, so a row's id changes when items are inserted or removed ahead of
        // it.
        return position;
    }

    @SuppressWarnings("unchecked")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = createItemHolder(position, convertView, parent);
        convert(holder, (T) getItem(position));
        return holder.asView();
    }
}
