/*
 * Wraps one inflated row view and caches its child views by id, so an adapter can reuse rows and
 * set text, images, colours and click listeners by view id. obtain either inflates a new row,
 * whose constructor stores the holder in the root view's tag, or reads that tag back from a
 * recycled view. The setters all look up their view through getView and return the holder for
 * chaining.
 */
package com.privetor.adapter.baseAdapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.privetor.adapter.binder.HolderHelper;

public class ViewHolder implements HolderHelper {

    private final SparseArray<View> views;
    private Context context;
    private View rootView;

    private ViewHolder(Context context, ViewGroup parent,
                       int layoutRes, int position) {
        this.context = context;
        this.views = new SparseArray<View>();
        // The parent only supplies layout params here; the row is not attached, and the adapter
        // returns it to its caller.
        this.rootView = LayoutInflater.from(context).inflate(layoutRes,
                parent, false);
        // obtain depends on this tag when the row comes back as a convertView.
        rootView.setTag(this);
    }

    public static ViewHolder obtain(Context context, View view,
                                    ViewGroup viewGroup, int layout, int position) {
        ViewHolder viewHolder;
        if (view == null) {
            viewHolder = new ViewHolder(context, viewGroup, layout,
                    position);
        } else {
            // The layout argument is ignored on this path, so a recycled row keeps the layout it
            // was first inflated with.
            viewHolder = (ViewHolder) view.getTag();
        }
        return viewHolder;
    }

    /**
     * Each setter casts the found view to the widget type it needs, so an id naming another kind
     * of view throws ClassCastException.
     */
    @Override
    public HolderHelper setImage(int viewId, Bitmap bitmap) {
        ((ImageView) getView(viewId)).setImageBitmap(bitmap);
        return this;
    }


    @Override
    public HolderHelper setImageResource(int viewId, int imageResId) {
        ((ImageView) getView(viewId)).setImageResource(imageResId);
        return this;
    }

    @Override
    public View getItemView() {
        return rootView;
    }

    @Override
    public HolderHelper setOnClickListener(int viewId, View.OnClickListener clickListener) {
        getView(viewId).setOnClickListener(clickListener);
        return this;
    }

    @Override
    public HolderHelper setText(int viewId, CharSequence sequence) {
        ((TextView) getView(viewId)).setText(sequence);
        return this;
    }

    @Override
    public HolderHelper setTextColor(int viewId, int color) {
        ((TextView) getView(viewId)).setTextColor(color);
        return this;
    }

    @Override
    public <T extends View> T getView(int viewId) {
        // The first lookup of an id searches the row with findViewById and later lookups come from
        // the SparseArray. A null result is stored as well, but views.get still returns null for
        // it, so the search repeats.
        View view = views.get(viewId);
        if (view == null) {
            view = rootView.findViewById(viewId);
            views.put(viewId, view);
        }
        // Unchecked cast: the type the caller expects is not checked here, so a mismatch fails
        // where the result is used.
        return (T) view;
    }

    public View asView() {
        return rootView;
    }

}
