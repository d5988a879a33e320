/*
 * Adapts a list to a ListView-style BaseAdapter built from one row layout, with row filling handed
 * to a pluggable ItemBinder rather than a subclass. Through ItemSource it exposes the list and
 * returns itself as the data source, so callers can load, append and refresh without knowing the
 * concrete adapter. Setters return the adapter, so binder, layout and list can be chained after
 * construction. The binder must be set before the first getView, which calls it without a null
 * check.
 */
package com.privetor.adapter.baseAdapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import com.privetor.adapter.binder.ItemBinder;
import com.privetor.adapter.binder.ItemSource;

import java.util.ArrayList;
import java.util.List;

public class GenericListAdapter<T> extends BaseAdapter implements ItemSource<BaseAdapter> {
    ItemBinder<? super T> itemBinder;
    protected LayoutInflater inflater;
    private Context context;
    /**
     * A lower-bounded list can hold a list of any supertype of T; getItem casts elements back to T
     * without checking.
     */
    private List<? super T> items;
    private int layoutId;

    private ViewHolder createItemHolder(int position, View convertView, ViewGroup parent) {
        return ViewHolder.obtain(context, convertView, parent, layoutId, position);
    }

    public GenericListAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        // A new view has no id, so this is View.NO_ID until setLayoutId supplies a layout.
        this.layoutId =new LinearLayout(this.context).getId();
        this.items = new ArrayList<>();
    }

    public GenericListAdapter<T> setItemBinder(ItemBinder<? super T> itemBinder) {
        this.itemBinder = itemBinder;
        return this;
    }

    public List getItems() {
        return items;
    }

    public void addItems(List list) {
        this.items.addAll(list);
        notifyDataSetChanged();
    }

    @Override
    public void setItems(List tList) {
        items = tList;
        notifyDataSetChanged();
    }

    @Override
    public void notifyChanged() {
        notifyDataSetChanged();
    }

    @Override
    public BaseAdapter getDataSource() {
        return this;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @SuppressWarnings("unchecked")
    @Override
    public T getItem(int position) {
        return (T) items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = createItemHolder(position, convertView, parent);
        itemBinder.convert(holder, getItem(position));
        return holder.getItemView();
    }

    public GenericListAdapter<T> setLayoutId(int layoutId) {
        this.layoutId = layoutId;
        return this;
    }

    /**
     * Swaps the list without notifying, so attached views keep their old rows until a call such as
     * notifyChanged.
     */
    public GenericListAdapter<T> setItemList(List tList) {
        this.items = tList;
        return this;
    }

    public GenericListAdapter(Context context, List<? super T> items) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.layoutId =new LinearLayout(this.context).getId();
        this.items = items;
    }

    public GenericListAdapter(Context context, List<? super T> items, int layoutId) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.layoutId = layoutId;
        this.items = items;
    }

    public GenericListAdapter(Context context, int layoutId) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.layoutId = layoutId;
        this.items = new ArrayList<>();
    }
}
