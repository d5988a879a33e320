/*
 * Wraps one RecyclerView row and implements HolderHelper, so binders can set text, colours, images
 * and click listeners by child view id. Child lookups go through getView, which searches the row
 * with findViewById once per id and caches the result. Each setter returns the holder for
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

import androidx.recyclerview.widget.RecyclerView;

import com.privetor.adapter.binder.HolderHelper;

public class RViewHolder extends RecyclerView.ViewHolder implements HolderHelper {
    private View rootView;
    private Context context;
    /**
     * Cache of child views keyed by view id, filled lazily by getView.
     */
    private SparseArray<View> views;

    public RViewHolder(View itemView) {
        super(itemView);
        rootView = itemView;
        views = new SparseArray<>();
    }

    public static RViewHolder inflate(Context context,
                                       ViewGroup parent, int layoutId, int viewType) {
        // Inflated against the parent for its layout params but not attached, since RecyclerView
        // attaches rows itself.
        View itemView = LayoutInflater.from(context).inflate(layoutId, parent, false);
        return new RViewHolder(itemView);
    }

    @Override
    public HolderHelper setImage(int viewId, Bitmap bm) {
        View view = getView(viewId);
        ((ImageView) view).setImageBitmap(bm);
        return this;
    }

    @Override
    public HolderHelper setImageResource(int viewId, int resId) {
        ImageView view = getView(viewId);
        view.setImageResource(resId);
        return this;
    }

    @Override
    public View getItemView() {
        return itemView;
    }

    @Override
    public HolderHelper setOnClickListener(int viewId, View.OnClickListener listener) {
        getView(viewId).setOnClickListener(listener);
        return this;
    }

    @Override
    public HolderHelper setText(int viewId, CharSequence text) {
        TextView textView = getView(viewId);
        textView.setText(text);
        return this;
    }

    @Override
    public HolderHelper setTextColor(int viewId, int textColor) {
        TextView view = getView(viewId);
        view.setTextColor(textColor);
        return this;
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends View> T getView(int viewId) {
        View view = views.get(viewId);
        if (view == null) {
            // A missing id yields null, which is stored but still reads back as null, so the
            // search repeats on every call for that id.
            view = rootView.findViewById(viewId);
            views.put(viewId, view);
        }
        // Unchecked cast: the caller's target type must match the actual view, or a
        // ClassCastException follows at the assignment.
        return (T) view;
    }

    public View getRootView() {
        return rootView;
    }

}
