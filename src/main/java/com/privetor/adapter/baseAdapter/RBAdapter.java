/*
 * Lays out a RecyclerView as any number of header views, then the data items, then any number of
 * footer views, all in one adapter position space. Header and footer rows get negative view types
 * that encode their position, and onCreateViewHolder decodes these back to the View to wrap. All
 * item rows share TYPE_ITEM and are inflated from one layout. Only item rows are bound, through an
 * ItemBinder given the holder and the item. Grid and staggered-grid layouts give header and footer
 * rows the full width.
 */
package com.privetor.adapter.baseAdapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.privetor.adapter.binder.ItemBinder;
import com.privetor.adapter.binder.ItemSource;
import com.branerio.adapter.interfaces.RefreshAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * can header and footer
 *
 * @param <T>
 */
public class RBAdapter<T> extends RecyclerView.Adapter<RViewHolder> implements ItemSource<RecyclerView.Adapter<RViewHolder>>, RefreshAdapter<RecyclerView.Adapter<RViewHolder>> {
    private Context context;
    private List<? super T> items;
    private int layoutId;
    /**
     * Header types are this value times 1000 minus the position, and footer types are TYPE_FOOTER
     * times 1000 minus the position, which keeps both below TYPE_ITEM.
     */
    public static final int TYPE_HEADER = -2;
    public static final int TYPE_FOOTER = -3;
    public static final int TYPE_ITEM = 1;
    List<View> headerViews = new ArrayList<>();
    List<View> footerViews = new ArrayList<>();
    /**
     * Must be set before item rows are bound, since onBindViewHolder calls it without a null
     * check.
     */
    ItemBinder<? super T> bindListener;

    public RBAdapter(Context context) {
        this(context, null);
    }

    public RBAdapter(Context context, List<? super T> items) {
        this(context, items, 0);
    }

    public RBAdapter(Context context, List<? super T> items, int layoutId) {
        this.context = context;
        // Zero means no layout was given; the substitute from a new view's getId is View.NO_ID, so
        // setLayoutId must supply a layout before item rows are created.
        this.layoutId = layoutId == 0 ? new LinearLayout(this.context).getId() : layoutId;
        this.items = items == null ? new ArrayList<>() : items;
    }

    int getItemType(int position) {
        // Decodes a view type: TYPE_ITEM and above are items, -3000 and below are footers, and
        // anything between is a header; so -2001 is a header and -3007 a footer.
        return position >= TYPE_ITEM ? TYPE_ITEM : position <= TYPE_FOOTER * 1000 ? TYPE_FOOTER : TYPE_HEADER;
    }

    int computeViewType(int position, int type) {
        // A header at position 1 gives -2000 - 1 = -2001; a footer at position 7 gives -3000 - 7 =
        // -3007.
        return type * 1000 - position;
    }

    /**
     * 可添加多个header和footer
     *
     * @param view
     * @return
     */
    @Override
    public RBAdapter<T> addFooterView(View view) {
        // A view already present is ignored; nothing is notified, so an attached list picks up the
        // new view on a later notify.
        if (footerViews.contains(view)) return this;
        this.footerViews.add(view);
        return this;
    }

    /**
     * 可添加多个header和footer
     *
     * @param view
     * @return
     */
    @Override
    public RBAdapter<T> addHeaderView(View view) {
        if (headerViews.contains(view)) return this;
        this.headerViews.add(view);
        return this;
    }

    public RBAdapter<T> setBindListener(ItemBinder<? super T> bindListener) {
        this.bindListener = bindListener;
        return this;
    }

    int toViewIndex(int type) {
        // Inverts computeViewType using the current counts: with 2 headers and 5 items, -3007
        // gives 7 - 2 - 5 = 0, the first footer, and -2001 gives header 1.
        return type <= TYPE_FOOTER * 1000 ? (TYPE_FOOTER * 1000 - type) - headerViews.size() - items.size() : -(type - TYPE_HEADER * 1000);
    }

    public List<View> getFooterViews() {
        return footerViews;
    }

    public List<View> getHeaderViews() {
        return headerViews;
    }

    public RBAdapter<T> setLayoutId(int layoutId) {
        this.layoutId = layoutId;
        return this;
    }

    public RBAdapter<T> setDataList(List tList) {
        this.items = tList;
        return this;
    }

    @Override
    public void onBindViewHolder(RViewHolder holder, int position) {
        if (position >= headerViews.size() &&
                position < headerViews.size() + items.size()) {
            // Only positions inside the item range are bound, shifted down by the header count;
            // header and footer views are shown as supplied.
            bindListener.convert(holder, (T) items.get(position - headerViews.size()));
        }
    }

    @Override
    public RViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (getItemType(viewType)) {
            case TYPE_FOOTER:
                return new RViewHolder(footerViews.get(toViewIndex(viewType)));
            case TYPE_HEADER:
                return new RViewHolder(headerViews.get(toViewIndex(viewType)));
            default:
                return RViewHolder.inflate(context, parent, layoutId, -1);
        }
    }

    @Override
    public void onViewAttachedToWindow(RViewHolder holder) {
        int position = holder.getLayoutPosition();
        if (position >= headerViews.size() &&
                position < headerViews.size() + items.size()) {
            super.onViewAttachedToWindow(holder);
        } else {
            ViewGroup.LayoutParams lp = holder.itemView.getLayoutParams();
            // Rows outside the item range span every column of a staggered grid.
            if (lp != null && lp instanceof StaggeredGridLayoutManager.LayoutParams) {
                ((StaggeredGridLayoutManager.LayoutParams) lp).setFullSpan(true);
            }
        }
    }


    public void removeHeaderView(View header) {
        int index = headerViews.indexOf(header);
        if (index == -1) return;
        headerViews.remove(index);
        // The removed header's adapter position equals its index in headerViews.
        this.notifyItemRemoved(index);
    }

    @Override
    public List<? super T> getItems() {
        return items;
    }

    @Override
    public void addItems(List tList) {
        items.addAll(tList);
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
    public RecyclerView.Adapter<RViewHolder> getDataSource() {
        return this;
    }

    @Override
    public int getItemCount() {
        return items.size() + headerViews.size() + footerViews.size();
    }

    @Override
    public int getItemViewType(int position) {
        if (position < headerViews.size()) {
            return computeViewType(position, TYPE_HEADER);
        } else if (position >= headerViews.size() + items.size()) {
            return computeViewType(position, TYPE_FOOTER);
        } else {
            return TYPE_ITEM;
        }
    }


    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        if (manager instanceof GridLayoutManager) {
            final GridLayoutManager gridLayoutManager = (GridLayoutManager) manager;
            final GridLayoutManager.SpanSizeLookup spanSizeLookup = gridLayoutManager.getSpanSizeLookup();
            // Wraps the existing lookup: header and footer positions take the whole span count,
            // and item positions defer to the previous lookup with their adapter position, or take
            // one column if there is no previous lookup.
            gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    int spanCount = gridLayoutManager.getSpanCount();
                    if (position < headerViews.size()) return spanCount;
                    else if (position >= headerViews.size() + items.size())
                        return spanCount;
                    else return spanSizeLookup != null ? spanSizeLookup.getSpanSize(position) : 1;
                }
            });
            gridLayoutManager.setSpanCount(gridLayoutManager.getSpanCount());
        } else super.onAttachedToRecyclerView(recyclerView);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
