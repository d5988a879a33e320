/*
 * Adds one shared listener to each row's SwipeLayout as the row is attached. The listener keeps
 * openLayouts in step with the open and close reports, and in Single mode it closes the other open
 * rows when one opens. closeAllItems and closeItem work from that set. closeItem maps a layout
 * back to its row through the RecyclerView's view holder.
 */
package com.privetor.component.swipe.adapters;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.privetor.component.swipe.SwipeLayout;
import com.privetor.component.swipe.util.Attributes;

import java.util.HashSet;
import java.util.Set;

/**
 * A RecyclerView adapter whose rows hold a SwipeLayout (found by getSwipeLayoutResourceId). It
 * knows which rows are open, can close one or all, and in Single mode keeps one open at a time.
 */
public abstract class RecyclerSwipeAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {
    /**
     * Holds layouts, not positions, since RecyclerView reuses a row's views for other positions.
     */
    private final Set<SwipeLayout> openLayouts = new HashSet<>();
    private Attributes.Mode mode = Attributes.Mode.Single;

    private final SwipeLayout.SwipeListener tracker = new SwipeLayout.SwipeListener() {
        @Override
        public void onOpen(SwipeLayout layout) {
            if (mode == Attributes.Mode.Single) {
                // Loops over an array copy because close(true) without an animation reports
                // onClose at once, which removes from the set during the loop.
                for (SwipeLayout other : openLayouts.toArray(new SwipeLayout[0])) {
                    if (other != layout) {
                        other.close(true);
                    }
                }
            }
            openLayouts.add(layout);
        }

        @Override
        public void onClose(SwipeLayout layout) {
            openLayouts.remove(layout);
        }
    };

    /** The id of the SwipeLayout inside the row at position. */
    public abstract int getSwipeLayoutResourceId(int position);

    @Override
    public void onViewAttachedToWindow(VH holder) {
        super.onViewAttachedToWindow(holder);
        SwipeLayout layout = findSwipeLayout(holder);
        if (layout != null) {
            // addSwipeListener skips a listener already present, so reattaching a recycled row
            // does not register the tracker twice.
            layout.addSwipeListener(tracker);
        }
    }

    private SwipeLayout findSwipeLayout(RecyclerView.ViewHolder holder) {
        // Without an adapter position no id lookup is tried; the item view itself is used when it
        // is a SwipeLayout.
        int position = holder.getAdapterPosition();
        View view = position == RecyclerView.NO_POSITION ? null : holder.itemView.findViewById(getSwipeLayoutResourceId(position));
        if (view == null && holder.itemView instanceof SwipeLayout) {
            view = holder.itemView;
        }
        return view instanceof SwipeLayout ? (SwipeLayout) view : null;
    }

    public void setMode(Attributes.Mode mode) {
        this.mode = mode;
    }

    public Attributes.Mode getMode() {
        return mode;
    }

    public void closeAllItems() {
        for (SwipeLayout layout : openLayouts.toArray(new SwipeLayout[0])) {
            layout.close(true);
        }
        // Cleared at once, so rows still animating shut are already gone from the set; their later
        // onClose removes nothing.
        openLayouts.clear();
    }

    /** Closes the row at position when it is open and on screen. */
    public void closeItem(int position) {
        // Layouts with no holder are skipped and stay in the set.
        for (SwipeLayout layout : openLayouts.toArray(new SwipeLayout[0])) {
            RecyclerView.ViewHolder holder = findHolder(layout);
            if (holder != null && holder.getAdapterPosition() == position) {
                layout.close(true);
                openLayouts.remove(layout);
            }
        }
    }

    private RecyclerView.ViewHolder findHolder(View view) {
        View child = view;
        // Climbs to the view whose parent is the RecyclerView, which is the row's item view. It
        // returns null when the chain of parents ends without one.
        while (child.getParent() instanceof View && !(child.getParent() instanceof RecyclerView)) {
            child = (View) child.getParent();
        }
        return child.getParent() instanceof RecyclerView ? ((RecyclerView) child.getParent()).getChildViewHolder(child) : null;
    }
}
