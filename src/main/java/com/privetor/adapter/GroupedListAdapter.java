/*
 * Shows grouped data as one flat list in which each group takes one header position followed by
 * one position per item. rebuildIndex records the header positions and the total count from the
 * LinkedHashMap, so groups appear in insertion order. getItemAt maps an item position back to its
 * group and offset. getView inflates the caller's layout and detaches either its group view or its
 * item view as the row; bindItem fills item rows. When the map changes, notifyDataSetChanged must
 * be called so the index is rebuilt before the list redraws.
 */
package com.privetor.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.annotation.LayoutRes;

import com.privetor.activity.R;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 有分组的列表
 * <p>
 * 将数据按组分好，布局里写好分组和列表项的样子
 * 传进构造函数就行了
 *
 */
public abstract class GroupedListAdapter<T> extends BaseAdapter {
    public static final int TYPE_HEADER = 0;
    public static final int TYPE_ITEM = 1;

    /**
     * Maps header positions to group titles; a position with no entry is an item row.
     */
    private SparseArray<String> titles = new SparseArray<>();
    private int count = 0;
    private int layoutRes;
    private LinkedHashMap<String, List<T>> groups;
    protected Context context;

    public GroupedListAdapter(Context context, LinkedHashMap<String, List<T>> groups, @LayoutRes int layoutRes) {
        this.context = context;
        this.groups = groups;
        this.layoutRes = layoutRes;
        rebuildIndex();
    }

    /**
     * 重新索引数据
     */
    private void rebuildIndex() {
        if (groups == null)
            return;
        titles.clear();
        int i = 0;
        for (Map.Entry<String, List<T>> e : groups.entrySet()) {
            titles.put(i++, e.getKey());
            // i runs past each header and its items. For groups A:[x,y] and B:[z], headers land at
            // 0 and 3, x, y and z at 1, 2 and 4, and count ends at 5.
            count = (i += e.getValue().size());
        }
        // The loop does not run for an empty map, so the count from an earlier build would remain
        // without this reset.
        if (groups.size() == 0)
            count = 0;
    }

    /**
     * Walks back to the nearest header. In the example above, position 4 stops at header 3 (B) and
     * returns item 4-3-1=0, which is z.
     */
    public T getItemAt(int position) {
        String group = "";
        int i = position;
        while (i > 0) {
            i--;
            group = titles.get(i);
            if (group != null)
                break;
        }
        return groups.get(group).get(position - i - 1);
    }

    protected String getGroupTitle(int position) {
        return titles.get(position);
    }

    /**
     * 绑定数据到列表项
     *
     * @param view 列表项布局
     * @param data 数据
     */
    public abstract void bindItem(View view, T data);

    @Override
    public int getCount() {
        return count;
    }

    @Override
    public Object getItem(int position) {
        return titles.get(position) != null ? titles.get(position) : getItemAt(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return titles.get(position) != null ? TYPE_HEADER : TYPE_ITEM;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            View root = LayoutInflater.from(context).inflate(layoutRes, parent, false);
            // Only the matching child of the inflated layout is used. It is removed from its
            // parent so it can become a list row, and a recycled view of the same type skips this
            // step.
            convertView = root.findViewById(getItemViewType(position) == TYPE_HEADER ? R.id.group : R.id.item);
            ((ViewGroup) convertView.getParent()).removeView(convertView);
        }

        View view;
        if (getItemViewType(position) == TYPE_HEADER) {
            view = convertView;
            ((TextView) view).setText(getGroupTitle(position));
        } else {
            view = convertView;
            bindItem(view, getItemAt(position));
        }
        // The detached view still has layout params meant for its old parent, so list-row params
        // are set each time.
        view.setLayoutParams(new AbsListView.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        return view;
    }

    @Override
    public boolean isEnabled(int position) {
        // Headers are not clickable; only item rows are.
        return titles.get(position) == null;
    }

    @Override
    public void notifyDataSetChanged() {
        rebuildIndex();
        super.notifyDataSetChanged();
    }
}
