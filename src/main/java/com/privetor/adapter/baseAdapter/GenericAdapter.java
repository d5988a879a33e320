/*
 * Adapts a list of items to an AdapterView by getting a ViewHolder for each position through
 * ViewHolder.obtain and handing it, the item and the position to a PositionBinder. The list is
 * kept in items and the row layout id in parentId. Both are set by a constructor and can be
 * replaced later with setItems, withItems or setParentId. A renderer must be set before the first
 * getView, because getView calls it for every row it returns.
 */
package com.privetor.adapter.baseAdapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import com.privetor.adapter.binder.ItemSource;
import com.privetor.adapter.binder.PositionBinder;

import java.util.ArrayList;
import java.util.List;

public class GenericAdapter<T> extends BaseAdapter implements ItemSource<BaseAdapter> {
    protected LayoutInflater inflater;
    private Context context;
    /**
     * Passed to ViewHolder.obtain as the layout resource inflated for new rows. The constructors
     * without a parentId argument take it from the id of a newly created LinearLayout.
     */
    private int parentId;
    PositionBinder<? super T> renderer;
    private List<? super T> items;


    public GenericAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        parentId = new LinearLayout(this.context).getId();
        items=new ArrayList<>();
    }


    private ViewHolder createHolder(int position, View convertView, ViewGroup container) {
        return ViewHolder.obtain(context, convertView, container, parentId, position);
    }

    public GenericAdapter<T> setRenderer(PositionBinder<? super T> renderer) {
        this.renderer = renderer;
        return this;
    }


    @Override
    public List getItems() {
        return items;
    }

    @Override
    public void addItems(List list) {
        // Appends to whichever list is current, so a list given through a constructor or setItems
        // is changed in place.
        items.addAll(list);
        notifyDataSetChanged();
    }

    @Override
    public void setItems(List items) {
        // Keeps the caller's list reference rather than copying it, then notifies observers so the
        // view rebinds.
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public void notifyChanged() {
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public T getItem(int position) {
        return (T) items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are just positions, so an item's id changes when items before it are inserted or
        // removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A non-null convertView already carries its holder in its tag, so the row is reused
        // instead of inflated again.
        ViewHolder holder = createHolder(position, convertView, parent);
        renderer.convert(holder, getItem(position), position);
        return holder.getItemView();
    }

    public GenericAdapter<T> setParentId(int parentId) {
        this.parentId = parentId;
        return this;
    }

    public GenericAdapter<T> withItems(List items) {
        // Unlike setItems this does not call notifyDataSetChanged, so an attached view is not
        // refreshed until a later notify.
        this.items = items;
        return this;
    }


    public GenericAdapter(Context context, List items) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        parentId = new LinearLayout(this.context).getId();
        this.items = items;
    }


    public GenericAdapter(Context context, List items, int parentId) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.parentId = parentId;
        this.items = items;
    }

    public GenericAdapter(Context context, int parentId) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.parentId = parentId;
        items = new ArrayList<>();
    }

    @Override
    public BaseAdapter getDataSource() {
        return this;
    }

}
